/*
 * Exercises the download button of DetailNullView under three network states set on the shadow
 * ConnectivityManager: mobile data, none and Wi-Fi. On mobile data a tap opens a confirm dialog,
 * and each of its buttons is checked in turn. With no network a tap only shows a toast. On Wi-Fi a
 * tap starts a view intent for the dict package's market page, which the test makes resolvable
 * first.
 */
package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.DetailNullView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Returns the text of the TextView with that id in the dialog; if the id is missing the call
     * throws a NullPointerException, and if the view is not a TextView it throws a
     * ClassCastException.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** On mobile data the kkdict download asks first: the ConfirmDialog shows its text, and each button runs its own listener. */
    @Test
    public void confirmDialogButtonsRunTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected mobile network with subtype 0, marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The view is never attached to a window; its button is clicked directly.
        View download = new DetailNullView(activity).findViewById(R.id.detail_null_download_button);

        download.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.mobiledata_download_kkdict_package), text(dialog, R.id.dialog_message));
        assertEquals(activity.getString(R.string.yes), text(dialog, R.id.dialog_positive));
        assertEquals(activity.getString(R.string.no), text(dialog, R.id.dialog_negative));

        dialog.findViewById(R.id.dialog_negative).performClick(); // cancel: the next tap asks again
        assertFalse(dialog.isShowing());
        download.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Cancelling leaves no state behind, so the second tap builds a new dialog.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        again.findViewById(R.id.dialog_positive).performClick(); // confirm: the download is under way
        assertFalse(again.isShowing());
        download.performClick();
        // After confirming, a tap opens no dialog: the latest is still the confirmed one, and the
        // toast reports the download in progress.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.package_downloading), ShadowToast.getTextOfLatestToast());
    }

    /** A tap without a network only says so; on Wi-Fi the next tap opens kkdict's market page. */
    @Test
    public void downloadTappedOfflineStartsOnceOnline() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        View download = new DetailNullView(activity).findViewById(R.id.detail_null_download_button);
        download.performClick();
        assertEquals(activity.getString(R.string.trade_without_network), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtils.DICT_PACKAGE));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.market";
        store.activityInfo.name = "com.example.market.Details";
        // The market intent is given a resolving activity in the shadow package manager before the
        // tap.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        download.performClick();
        // Only the data URI is compared, so the activity chosen to handle the intent does not
        // matter.
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
