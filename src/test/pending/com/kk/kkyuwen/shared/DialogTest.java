package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The forced-logout ConfirmDialog shows its message and buttons; each button runs its own listener. */
    @Test
    public void confirmDialogButtonsRunTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserManager.setUserToken("UDBSESSIONID=s1");
        AppUtils.showForcedLogoutDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.forced_logout_dialog_text), text(dialog, R.id.dialog_message));
        assertEquals(activity.getString(R.string.ok), text(dialog, R.id.dialog_positive));
        assertEquals(activity.getString(R.string.forced_logout_login), text(dialog, R.id.dialog_negative));

        dialog.findViewById(R.id.dialog_positive).performClick(); // logs out here
        assertFalse(dialog.isShowing());
        assertTrue(TextUtils.isEmpty(UserManager.getUserToken()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        AppUtils.showForcedLogoutDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative).performClick(); // logs in again
        assertFalse(dialog.isShowing());
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
