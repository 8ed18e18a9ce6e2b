/*
 * Tests the profile screens of a logged-in user: sex, birthday, nickname, school, portrait, and
 * the forced logout that follows an expired session. profile and juniorSchools store a session
 * with loggedIn before building the activity, so its requests to BackendStub carry the user's
 * cookie. waitIdle then waits until requesting_image is no longer visible, the sign that the
 * answer was handled. Assertions check both the AccountApi.User the server changed and what the
 * screen and the cached profile show.
 */
package com.kk.kkyuwen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.EditActivity;
import com.kk.kkyuwen.activity.LocationActivity;
import com.kk.kkyuwen.activity.UserInfoActivity;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.start.Start;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestBase {

    /**
     * Reads a view's text; it pairs with the base class's writer of the same name.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The session is stored first, so the activity is built with the user already logged in.
     */
    UserInfoActivity profile(AccountApi.User u) {
        loggedIn(u);
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    /**
     * A request in flight is marked by requesting_image being visible, so this polls until the
     * image is hidden.
     */
    static void waitIdle(Activity a) {
        waitFor(() -> a.findViewById(R.id.requesting_image).getVisibility() != View.VISIBLE);
    }

    @Test
    public void sexAndBirthdayAreSavedAndShown() throws Exception {
        AccountApi.User u = user("13600000001", "secret1");
        UserInfoActivity a = profile(u);
        click(a, R.id.user_info_sex);
        // Choosing female saves the sex code "2" and shows "女".
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_female_id).performClick();
        waitIdle(a);
        assertEquals("2", u.sex);
        assertEquals("女", text(a, R.id.user_info_sex_text));

        click(a, R.id.user_info_birth);
        // The year wheel counts from 1950, so index 2012 - 1950 = 62 selects 2012. Month index 1
        // is February, and day index 28 is the 29th.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.birth_dialog_year)).setCurrentItem(2012 - 1950);
        ((WheelView) d.findViewById(R.id.birth_dialog_month)).setCurrentItem(1);
        // February 2012 has 29 days: the day wheel follows the month.
        assertEquals(29, ((WheelView) d.findViewById(R.id.birth_dialog_day)).getAdapter().getItemsCount());
        ((WheelView) d.findViewById(R.id.birth_dialog_day)).setCurrentItem(28);
        d.findViewById(R.id.birth_dialog_ok).performClick();
        waitIdle(a);
        // The birthday is kept as a string: the millisecond time of that date's local midnight.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2012-02-29").getTime() + "", u.birth);
        assertEquals("2012-02-29", text(a, R.id.user_info_birth_text));
        // The cached profile JSON carries the new birthday too.
        assertTrue(SettingDao.getInfo(context).contains(u.birth));
    }

    @Test
    public void nicknameThroughEditActivity() {
        AccountApi.User u = user("13600000002", "secret1");
        UserInfoActivity a = profile(u);
        click(a, R.id.user_info_name_edit);
        // The nickname edit starts EditActivity for a result, and the test builds that activity
        // from the same intent.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditActivity e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals("小明", text(e, R.id.edit_content_edittext));
        text(e, R.id.edit_content_edittext, "小红");
        click(e, R.id.edit_svae_btn);
        waitFor(e::isFinishing);
        // Saving in EditActivity changes the name on the server before the result returns.
        assertEquals("小红", u.uname);
        // Hands EditActivity's result back to the profile, as the system would, so the profile
        // shows the new name.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertEquals("小红", text(a, R.id.user_info_name_text));
    }

    @Test
    public void schoolIsPickedFromPagedAreas() {
        AccountApi.User u = user("13600000003", "secret1");
        LocationActivity a = juniorSchools(u);
        ListView list = (ListView) a.findViewById(R.id.location_list_content);
        waitIdle(a);
        // The test clicks the province first, then the district, waiting for each level to load.
        row(list, "北京市").performClick();
        waitIdle(a);
        row(list, "海淀区").performClick();
        waitIdle(a);
        // 12 schools: a page of 10, then 2; the short page ends the paging.
        assertEquals(10, schools(list));
        // Clicking the loader footer fetches the second page, which holds 2 schools.
        more(a, list);
        assertEquals(12, schools(list));
        // The loader footer, second from last, is hidden once a page comes back short.
        assertEquals(View.GONE, list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list).getVisibility());
        row(list, "海淀区第12初级中学").performClick();
        waitFor(a::isFinishing);
        // Picking a school saves it with the province as the city and returns it to the caller.
        assertEquals("海淀区第12初级中学", u.school);
        assertEquals("北京市", u.city);
        assertEquals("海淀区第12初级中学", shadowOf(a).getResultIntent().getStringExtra("school"));
    }

    @Test
    @Config(shadows = Start.Places.class)
    public void nearbySchoolsFollowTheGpsFix() {
        // The location permission plus a simulated GPS fix let the screen look up nearby schools,
        // with Start.Places shadowed for this test.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.959);
        fix.setLongitude(116.298);
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
        LocationActivity a = juniorSchools(user("13600000007", "secret1"));
        ListView list = (ListView) a.findViewById(R.id.location_list_content);
        // Waits until 12 rows named like the district's schools have loaded.
        waitFor(() -> schools(list) == 12);
        // the nearby rows lead, between their header and the area list's
        assertEquals("海淀区第1初级中学", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.location_item_name)).getText().toString());
    }

    @Test
    public void ownSchoolIsAddedThroughEdit() {
        AccountApi.User u = user("13600000006", "secret1");
        LocationActivity a = juniorSchools(u);
        ListView list = (ListView) a.findViewById(R.id.location_list_content);
        waitIdle(a);
        // The last row is the "add my school" footer; its add line opens EditActivity.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.location_item_add_line).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditActivity e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        text(e, R.id.edit_content_edittext, "阳光小学");
        click(e, R.id.edit_svae_btn);
        waitFor(e::isFinishing);
        assertEquals("阳光小学", u.school);
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // Returning from the edit also finishes the school screen, with the typed school in its
        // result.
        assertTrue(a.isFinishing());
        assertEquals("阳光小学", shadowOf(a).getResultIntent().getStringExtra("school"));
    }

    /** The school screen of a logged-in user, its junior grade chosen. */
    LocationActivity juniorSchools(AccountApi.User u) {
        loggedIn(u);
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.location_list_content);
        // Row 0 holds the grade choice, and this click picks the junior grade.
        list.getAdapter().getView(0, null, list).findViewById(R.id.location_container_grade).performClick();
        return a;
    }

    /** The row (area or school) with that name. */
    static View row(ListView list, String name) {
        // Only rows before the footers are searched, each built afresh with getView. The test
        // fails when no row has that name.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View line = list.getAdapter().getView(i, null, list).findViewById(R.id.location_item_line);
            // Rows without location_item_line, such as headers, are skipped.
            if (line != null && name.equals(((TextView) line.findViewById(R.id.location_item_name)).getText().toString())) {
                return line;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static int schools(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.location_item_name);
            // Counts rows whose name starts with "海淀区第", the district's school names; headers and
            // other areas are not counted.
            n += name != null && name.getText().toString().startsWith("海淀区第") ? 1 : 0;
        }
        return n;
    }

    static void more(LocationActivity a, ListView list) {
        // The footers: the page loader, then "add my school".
        list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list).performClick();
        // Waits until the requested page has arrived.
        waitIdle(a);
    }

    @Test
    public void portraitFromTheCameraIsUploaded() {
        AccountApi.User u = user("13600000005", "secret1");
        UserInfoActivity a = profile(u);
        click(a, R.id.user_info_portarit_pressed);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera returns a 300 × 200 photo, which is not square, as the "data" extra.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitIdle(a);
        // the server keeps the square PNG and answers its URL, which the profile now shows
        assertTrue(u.thumb.startsWith("http://images.example/avatar/" + u.uid));
        byte[] png = BackendStub.files().get(u.thumb.substring("http://".length()));
        // 0x89 is the first byte of the PNG signature, so the upload was PNG-encoded.
        assertEquals(0x89, png[0] & 0xff);
        assertEquals(u.thumb, UserManager.getUserInfo().getThumb());
        // The uploaded portrait is cached under the MD5 hex of its URL, the same name that logout
        // deletes.
        assertTrue(new File(UserManager.getCacheDir() + "image/"
                + AppUtils.toMd5Hex(u.thumb.getBytes())).exists());
    }

    @Test
    public void expiredSessionForcesLogout() {
        AccountApi.User u = user("13600000004", "secret1");
        UserInfoActivity a = profile(u);
        // Clearing every session makes the server reject the next request as coming from a
        // logged-out user.
        BackendStub.sessions().clear();
        final List<String> got = new ArrayList<String>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        }, new IntentFilter("broadcast_forced_offline"));
        // Changing the sex sends the request that meets the expired session.
        click(a, R.id.user_info_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_male_id).performClick();
        waitIdle(a);
        // The rejection brings up the forced logout dialog.
        assertEquals(a.getString(R.string.forced_logout_dialog_text), dialogMessage());
        dialogClick(R.id.dialog_positive);
        assertEquals("", SettingDao.getKkssid(context));
        // Confirming the dialog clears the cookie and sends exactly one forced-offline broadcast.
        assertEquals(1, got.size());
        // the profile of the user just cleared closes
        assertTrue(a.isFinishing());
    }
}
