/*
 * Exercises MainActivity's bottom tabs, the record tab's need for a textbook, the two-press exit,
 * the end prompt driven by an online config flag, and the feedback red dot. Fragments are found by
 * tags made of tag_content_ plus a tab name. added counts how many of the four tags are present,
 * so a test can tell that switching tabs shows existing fragments instead of adding new ones.
 * Tests that change process-wide values, the config flag and FeedbackAPI.unreadCount, put them
 * back in finally so later tests start from the defaults.
 */
package com.kk.kkyuwen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.view.HomeFragment;
import com.kk.kkyuwen.view.MineMainFragment;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs: its tabs, the record tab's textbook check, back twice, the end prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainTest extends MainTestBase {

    /**
     * Counts fragments present under the four tab tags, 0 to 4; after opening home and mine it is
     * 2.
     */
    private static int added(FragmentActivity a) {
        int n = 0;
        for (String tag : new String[] {"home_grid", "found", "mine", "record"}) {
            n += a.getSupportFragmentManager().findFragmentByTag("tag_content_" + tag) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tabsKeepTheirFragmentsAcrossSwitchesAndRestores() {
        ActivityController<MainActivity> c = main();
        MainActivity a = c.get();
        // At start the study tab is selected and the home fragment is visible.
        assertTrue(a.findViewById(R.id.image_study).isSelected());
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("tag_content_home_grid");
        assertTrue(home instanceof HomeFragment && home.isVisible());
        tap(a, R.id.main_mine_button);
        Fragment mine = a.getSupportFragmentManager().findFragmentByTag("tag_content_mine");
        assertTrue(mine instanceof MineMainFragment && mine.isVisible());
        // Selecting mine hides home rather than removing it, which is why the same instance comes
        // back later.
        assertTrue(home.isHidden());
        assertTrue(a.findViewById(R.id.text_mime).isSelected());
        assertFalse(a.findViewById(R.id.text_study).isSelected());
        tap(a, R.id.main_study_button);
        tap(a, R.id.main_mine_button);
        // switching back shows the same fragments: none is added twice
        assertSame(home, a.getSupportFragmentManager().findFragmentByTag("tag_content_home_grid"));
        assertSame(mine, a.getSupportFragmentManager().findFragmentByTag("tag_content_mine"));
        // Only home and mine were ever opened, so the count is 2.
        assertEquals(2, added(a));

        // After recreate both tabs are restored and mine, last shown, is reselected; the count
        // stays 2, not doubled.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity b = c.get();
        assertTrue(b.findViewById(R.id.image_mime).isSelected());
        assertEquals(2, added(b));
        assertTrue(b.getSupportFragmentManager().findFragmentByTag("tag_content_mine").isVisible());
        assertTrue(b.getSupportFragmentManager().findFragmentByTag("tag_content_home_grid").isHidden());
    }

    @Test
    public void recordTabAsksForATextbookFirst() {
        MainActivity a = main().get();
        // Drains the intent started when the screen came up, so the next read is the record tab's.
        nextStarted();
        tap(a, R.id.main_record_button);
        Intent asked = nextStarted();
        assertEquals(ConfigureBookActivity.class.getName(), asked.getComponent().getClassName());
        // The record tab sends from 5, where the grid sends 2.
        assertEquals(5, asked.getIntExtra("from", 0));
        // the study tab stays
        assertTrue(a.findViewById(R.id.image_study).isSelected());
        assertFalse(a.findViewById(R.id.image_record).isSelected());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag_content_record"));

        // with a textbook set the tab opens
        SettingDao.setCurrentBookId(context, 1);
        MainActivity b = main().get();
        HomeFragment home = (HomeFragment) b.getSupportFragmentManager().findFragmentByTag("tag_content_home_grid");
        // A fresh main screen reads book 1 later, so the tab is tapped only once home reports it.
        waitFor(() -> home.getBookId() == 1);
        tap(b, R.id.main_record_button);
        assertTrue(b.findViewById(R.id.image_record).isSelected());
        assertTrue(b.getSupportFragmentManager().findFragmentByTag("tag_content_record").isVisible());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity a = main().get();
        // The first press only shows the hint toast.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.main_back_key_up_hint_text), ShadowToast.getTextOfLatestToast());
        // the timing is on the wall clock
        Thread.sleep(2100);
        // After more than two seconds this press counts as a first one again; a second press right
        // after finishes the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void endPromptShowsUntilItIsConfirmed() {
        // Turns the has_show_end parameter on; finally sets it back to null.
        OnlineConfigAgent.setConfigParams("has_show_end", "on");
        // a market app is installed
        ComponentName market = new ComponentName("market.example", "market.example.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(market, filter);
        try {
            MainActivity a = main().get();
            // Close dismisses the prompt without confirming it.
            View close = ShadowDialog.getLatestDialog().findViewById(R.id.close_button);
            close.performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // closed, not confirmed: the next start asks again; confirming opens the market
            main();
            ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
            // nextStartedOf skips intents until one with ACTION_VIEW, whose data is a market
            // details link.
            Intent opened = nextStartedOf(Intent.ACTION_VIEW);
            assertTrue(opened.getDataString().startsWith("market://details?id="));
            // Reset clears the latest dialog, so the null after the next start shows no prompt
            // appears once it is confirmed.
            ShadowDialog.reset();
            main();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            OnlineConfigAgent.setConfigParams("has_show_end", null);
        }
    }

    @Test
    public void feedbackRedDotFollowsTheUnreadAnswers() {
        // Two unread answers show the red dot on both the main screen and settings; once the count
        // is back to 0, a new main screen hides it.
        FeedbackAPI.unreadCount = 2;
        try {
            MainActivity a = main().get();
            assertEquals(View.VISIBLE, a.findViewById(R.id.image_reddot).getVisibility());
            SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(View.VISIBLE, s.findViewById(R.id.image_reddot).getVisibility());
        } finally {
            FeedbackAPI.unreadCount = 0;
        }
        assertEquals(View.INVISIBLE, main().get().findViewById(R.id.image_reddot).getVisibility());
    }
}
