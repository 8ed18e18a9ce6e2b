/*
 * Shows the startup screen and opens MainActivity once three conditions hold: a fixed 1800 ms
 * timer has fired, the caller has reported the update finished, and the caller has marked data
 * ready. The timer runs through SplashHandler. initViews arms it, onAttachedToWindow re-arms it if
 * it has not yet fired, and onDetachedFromWindow cancels it. setUpdateComplete, markReady and the
 * handler each set one flag and then test all three, so whichever arrives last starts the launch.
 * The host supplies update progress and failure text through the setters, and the view must be
 * built with an Activity context because the launch finishes that Activity.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * 启动页
 */
public class SplashView extends LinearLayout {
    
    /**
     * Minimum time the splash stays up; after it passes, the launch still waits for the other two
     * flags.
     */
    private static final int SPLASH_DELAY_MS = 1800;
    private static final int MSG_SHOW_SPLASH = 1;
    
    private LinearLayout updatingLayout;
    private TextView failedPromptView;
    private TextView failedReasonView;
    private ImageView bottomSpecImage;
    
    private SplashHandler delayHandler;
    /**
     * Set to true by the handler when the delayed message arrives; no code here clears it.
     */
    private boolean timerExpired;
    /**
     * Set only by setUpdateComplete(true); a later call with false leaves it true.
     */
    private boolean updateComplete;
    /**
     * Set by markReady and never cleared.
     */
    private boolean dataReady;
    
    /**
     * Kept from the constructor for inflation, the channel lookup and the launch, where it is cast
     * to Activity.
     */
    private Context context;
    
    public SplashView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    public void setFailedPrompt(int resId) {
        failedPromptView.setText(resId);
    }
    
    public void setFailedReason(int resId) {
        failedReasonView.setText(resId);
    }
    
    /**
     * INVISIBLE rather than GONE keeps the updating row's space in the layout, so nearby views do
     * not shift when it toggles.
     */
    public void setIsUpdating(boolean isUpdating) {
        if (isUpdating) {
            updatingLayout.setVisibility(View.VISIBLE);
        } else {
            updatingLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Only a true argument has any effect; false neither clears the flag nor launches. Example: if
     * the timer fired at 1800 ms and markReady already ran, calling this with true at 3000 ms
     * launches at once.
     */
    public void setUpdateComplete(boolean isComplete) {
        if (isComplete) {
            updateComplete = true;
            if (timerExpired && updateComplete && dataReady) {
                startMainActivity();
            }
        }
    }
    
    /**
     * Unlike the other two triggers, this also sets visibility: GONE when it completes the set and
     * launches, otherwise VISIBLE so the splash stays on screen while the timer or the update is
     * still pending.
     */
    public void markReady() {
        dataReady = true;
        if (timerExpired && updateComplete && dataReady) {
            setVisibility(View.GONE);
            startMainActivity();
        } else {
            setVisibility(View.VISIBLE);
        }
    }
    
    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the splash layout as children of this LinearLayout, so the
        // findViewById calls below can find its views.
        mInflater.inflate(R.layout.splash, this, true);
        updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
        failedPromptView = (TextView) findViewById(R.id.text_update_failed_prompt);
        failedReasonView = (TextView) findViewById(R.id.text_update_failed_reason);
        bottomSpecImage = (ImageView) findViewById(R.id.image_update_bottom_spec);
        setChannelImage();

        // Handler() binds to the looper of the thread running the constructor, so the timer
        // message and the flag change it makes run on that thread.
        delayHandler = new SplashHandler();
        delayHandler.sendEmptyMessageDelayed(MSG_SHOW_SPLASH, SPLASH_DELAY_MS);
    }
    
    /**
     * Redirects the flag to the splash_line child and skips super, so this call does not change
     * this view's own fitsSystemWindows setting.
     */
    @Override
    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        findViewById(R.id.splash_line).setFitsSystemWindows(fitsSystemWindows);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms the timer after a detach cancelled it; the hasMessages check stops the first
        // attach from queuing a second message beside the one initViews sent.
        if (!timerExpired && !delayHandler.hasMessages(MSG_SHOW_SPLASH)) {
            delayHandler.sendEmptyMessageDelayed(MSG_SHOW_SPLASH, SPLASH_DELAY_MS);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending timer so a detached view never launches; a later attach restarts a full
        // 1800 ms wait.
        delayHandler.removeMessages(MSG_SHOW_SPLASH);
        super.onDetachedFromWindow();
    }
    
    /**
     * Picks the bottom image from the distribution channel string; channels not listed keep
     * whatever the splash layout sets. getChannel must return non-null here, since equals is
     * called on its result.
     */
    private void setChannelImage() {
        String channel = AppUtils.getChannel(context);
        if (channel.equals("360SF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_360_sf);
        } else if (channel.equals("360HD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_360_hd);
        } else if (channel.equals("qqSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
        } else if (channel.equals("wandoujiaHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
        } else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
        } else if (channel.equals("baiduSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
        } else if (channel.equals("lenovoSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
        } else if (channel.equals("lenovoHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
        } else if (channel.equals("nearmeHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
        } else if (channel.equals("meizuSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
        } else if (channel.equals("taobaoSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
        } else if (channel.equals("taobaoHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
        } else if (channel.equals("huaweiSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
        } else if (channel.equals("Hzhi")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_hzhi);
        } else if (channel.equals("sougouSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
        } else if (channel.equals("xiaomiSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
        } else if (channel.equals("samsungSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
        }
    }
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the task
     * before it is shown. The splash Activity then finishes; the cast throws ClassCastException if
     * the context is not an Activity.
     */
    private void startMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        //launch to activity stack top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity)context).finish();
    }
    
    private class SplashHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_SPLASH:
                timerExpired = true;
                // Example: if the update and the data were both reported at 500 ms, this message
                // at 1800 ms is what launches; if the data arrives later, markReady launches
                // instead.
                if (timerExpired && updateComplete && dataReady) {
                    startMainActivity();
                }
                break;
            default:
                // Any other message code is passed to DebugUtils.throwIfDebuggableWithCode.
                DebugUtils.throwIfDebuggableWithCode(msg.what);
                break;
            }
        }
        
    }

}
