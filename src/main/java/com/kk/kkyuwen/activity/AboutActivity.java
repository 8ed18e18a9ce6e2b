/*
 * Shows the about screen: the version label, an update check, a link to the user agreement, and
 * two hidden gestures for support. Taps go to onClick, which tells the source view apart by
 * comparing it with the stored fields. A long press on the channel row goes to onLongClick, which
 * shows a build-type toast and logs both push registration ids. The icon tap counter clickCount is
 * the only state kept between taps.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.SignatureUtils;
import com.kk.kkyuwen.util.UserManager;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    private static final String TAG = "AboutActivity";

    private Button backButton;
    private ImageView iconView;
    private TextView userProtocolView;
    private Button checkUpdateButton;
    private View channelView;

    /**
     * Counts icon taps for the lifetime of this activity and is never reset, so the copy happens
     * at taps 3, 6, 9 and so on.
     */
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        initViews();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.button_back);
        iconView = (ImageView) findViewById(R.id.image_icon);
        TextView textView = (TextView) findViewById(R.id.version_tv_id);
        checkUpdateButton = (Button) findViewById(R.id.button_check_update);
        channelView = findViewById(R.id.view_channel);
        userProtocolView = (TextView) findViewById(R.id.text_user_protocol);

        textView.setText("v" + UserManager.appVersionName);

        backButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        checkUpdateButton.setOnClickListener(this);
        channelView.setOnLongClickListener(this);
        userProtocolView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(checkUpdateButton)) {
            // Without a connection Beta.checkUpgrade is skipped and a toast is shown instead; the
            // analytics event below is sent in both cases.
            if (NetworkStateChecker.isNetworkConnected(this)) {
                Beta.checkUpgrade();
            } else {
                Toast.makeText(this, R.string.about_without_network, Toast.LENGTH_SHORT).show();
            }
            com.kk.kkyuwen.log.Analytics.onEvent(this, "mine_setting_about_check_update_click");
        } else if (v.equals(userProtocolView)) {
            Intent intent = new Intent(this, UserProtocolActivity.class);
            startActivity(intent);
        } else if (v.equals(iconView)) {
            clickCount++;

            // Every third tap on the icon copies the push registration ids
            if (clickCount % 3 == 0) {
                PushAgent pushAgent = PushAgent.getInstance(this);
                String umPushId = pushAgent.getRegistrationId();

                String xiaomiPushId = MiPushClient.getRegId(this);

                // Joins the two push ids into one labelled text, which then replaces whatever is
                // on the system clipboard.
                String idString = "UMengPushDeviceToken: " + umPushId + "\nXiaomiPushRegId: " + xiaomiPushId;

                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(idString);

                Toast.makeText(this, "Push Key Copied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.equals(channelView)) {
            String channel = AppUtils.getChannel(this);

            // Builds text such as "<channel>(Release)", "<channel>(Release Piracy)" or
            // "<channel>(Debug)"; the signature comparison runs only for non-debuggable builds.
            String toastText = channel + "(";
            if (!DebugUtils.isDebuggable()) {
                toastText += "Release";

                // A release build signed with another key is marked as pirated
                if (!getSignatureMd5().equals("47f4637cfb4fee7e91debefab92c5e31")) {
                    toastText += " Piracy";
                }
            } else {
                toastText += "Debug";
            }

            toastText += ")";
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();

            PushAgent pushAgent = PushAgent.getInstance(this);
            String umPushId = pushAgent.getRegistrationId();
            Log.i(TAG, "UMengPushDeviceToken: " + umPushId);

            String xiaomiPushId = MiPushClient.getRegId(this);
            Log.i(TAG, "XiaomiPushRegId: " + xiaomiPushId);
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    /**
     * Hashes only the first signature returned for this package, and gives an empty string when
     * the lookup returns null or no signatures.
     */
    private String getSignatureMd5() {
        Signature[] signatures = SignatureUtils.getSignatures(this, getPackageName());
        if (signatures == null || signatures.length == 0) {
            return "";
        }

        return SignatureUtils.toMd5(signatures[0].toByteArray());
    }

}
