/*
 * Ties push start-up, page analytics and MIUI status-bar styling to the lifecycle, as BaseActivity
 * does, but without its resume event or toast helpers. On MIUI 6 or later, onCreate applies the
 * dark-status theme. onResume reapplies the style held in darkStatusBar, then marks the layout
 * root to fit system windows. Subclasses set that field through setDarkStatusBar before
 * super.onResume; enableDarkStatusBar and disableDarkStatusBar restyle at once without changing
 * it.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseFragmentActivity extends BaseVolumnDialogActivity {

    private boolean darkStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        if ( AppUtils.isMiui6Plus() ) {
            setTheme(R.style.Theme_darkStatus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        Analytics.onResume(this);
        if ( AppUtils.isMiui6Plus() ) {
            // The flag is read here on each resume, so a value set later takes effect only on the
            // next resume.
            applyStatusBarStyle(darkStatusBar);

            // Let the layout's root view leave room for the transparent status bar
            ViewGroup mDecor = (ViewGroup) this.getWindow().getDecorView();
            // The first child of the decor holds the content frame as its second child, and that
            // frame's first child is the subclass layout root, which setContentView must already
            // have supplied.
            ViewGroup mContentWrapper = (ViewGroup) mDecor.getChildAt(0);
            ViewGroup mContentView = (ViewGroup) mContentWrapper.getChildAt(1);
            View mRealContent = mContentView.getChildAt(0);
            mRealContent.setFitsSystemWindows(true);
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
    private void applyStatusBarStyle(boolean flag) {
        if (AppUtils.isMiui6Plus()) {
            Window window = getWindow();
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                darkModeFlag = field.getInt(layoutParams);
                Field registeredFiled = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int registeredDarkModeFlag = registeredFiled.getInt(layoutParams);
                Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                // When true, the transparent flag is passed as both arguments, then 0 with the
                // dark-mode flag as the second; when false, both flags ORed together are passed as
                // both arguments.
                if (flag) {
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

}
