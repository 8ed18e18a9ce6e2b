/*
 * Finishes as soon as it is shown: onCreate reports the app start to the push agent, and onResume
 * logs analytics and then calls onBackPressed. onBackPressed hands control to
 * ShellHandler.handleBack and does not call the default back handling.
 */
package com.kk.kkyuwen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.kk.kkyuwen.log.Analytics;
import com.kk.shell.core.ShellHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SystemSettingActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Any exception from the push agent is ignored, so the activity still opens.
            PushAgent.getInstance(this).onAppStart();
        }catch(Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "system_setting_resume");

        MobclickAgent.onPageStart(getClass().getName());
        Analytics.onResumeWithConfig(this);

        try{
            // Leaves right after logging the resume. Any exception from the back handling is
            // caught and ignored.
            onBackPressed();
        }catch(Exception e){

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getName());
        Analytics.onPauseWithConfig(this);

    }

    @Override
    public void onBackPressed() {
        ShellHandler.handleBack(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
