/*
 * Base for the app's activities that ties push start-up, analytics and MIUI status-bar handling to
 * the lifecycle. onCreate starts the push agent and, on MIUI 6 or later, switches to the
 * dark-status theme. onResume reports the page and an event, reapplies the status-bar style from
 * the stored darkStatusBar flag, and makes the layout root fit system windows. onPause closes the
 * page report. Subclasses must call setDarkStatusBar before super.onResume, because onResume reads
 * the flag then; enableDarkStatusBar and disableDarkStatusBar apply a style at once without
 * storing it.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseActivity extends BaseVolumnDialogActivity {

    /**
     * Style reapplied on every resume; it stays false unless a subclass sets it, so by default
     * applyStatusBarStyle receives false.
     */
    private boolean darkStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // The theme is set after super.onCreate but before a subclass calls setContentView, so the
        // subclass layout is built with it.
        if ( AppUtils.isMiui6Plus() ) {
            setTheme(R.style.Theme_darkStatus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        Analytics.onResume(this);
        Analytics.onEvent(this, "true_activity_resume");
        if ( AppUtils.isMiui6Plus() ) {
            applyStatusBarStyle(darkStatusBar);

            // Let the layout's root view leave room for the transparent status bar
            ViewGroup mDecor = (ViewGroup) this.getWindow().getDecorView();
            // The walk expects the decor view to hold a wrapper whose second child is the content
            // frame; the first child of that frame is the activity's own layout root.
            ViewGroup mContentWrapper = (ViewGroup) mDecor.getChildAt(0);
            ViewGroup mContentView = (ViewGroup) mContentWrapper.getChildAt(1);
            View mRealContent = mContentView.getChildAt(0);
            // Null when the activity has not set a content view yet.
            if ( mRealContent != null ) {
                mRealContent.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        Analytics.onPause(this);
    }

    protected void setDarkStatusBar(boolean flag) {
        darkStatusBar = flag;
    }

    protected void enableDarkStatusBar() {
        applyStatusBarStyle(true);
    }

    protected void disableDarkStatusBar() {
        applyStatusBarStyle(false);
    }

    // MIUI status bar flags are only reachable through reflection
    private void applyStatusBarStyle( boolean flag ) {
        if ( AppUtils.isMiui6Plus() ) {
            Window window = getWindow() ;
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0 ;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                darkModeFlag = field.getInt(layoutParams);
                Field registeredFiled = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int registeredDarkModeFlag = registeredFiled.getInt(layoutParams);
                Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                // When true, the transparent flag is passed as both arguments, then 0 together
                // with the dark-mode flag; when false, the two flags ORed together are passed as
                // both arguments.
                if ( flag ) {
                    extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag);
                    extraFlagMethod.invoke(window, 0, registeredDarkModeFlag);
                } else {
                    extraFlagMethod.invoke(window, darkModeFlag | registeredDarkModeFlag, darkModeFlag | registeredDarkModeFlag);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both overloads show a short toast, one from a string resource id and one from plain text.
     */
    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
