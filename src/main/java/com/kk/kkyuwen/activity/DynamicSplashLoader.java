package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.DynamicSplashRet;
import com.kk.kkyuwen.net.request.DynamicPVRequest;
import com.kk.kkyuwen.net.request.DynamicSplashRequest;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.SplashView;

/**
 * The dynamic splash, asked for when the splash has no ad: shows the served image in the splash's
 * container for its time and reports the view; a tap opens its page in the event page, the skip
 * button or the end of its time lets the splash go on to the main screen.
 */
class DynamicSplashLoader implements Response.Listener<DynamicSplashRet>, Response.ErrorListener,
        View.OnClickListener, Runnable {
    private static final String APP_FLAG = "yuwen";
    private final SplashActivity activity;
    private final ViewGroup container;
    private final SplashView splashView;
    private final Handler handler = new Handler();
    private DynamicSplashRet.Data flash;
    private boolean done;

    DynamicSplashLoader(SplashActivity activity, ViewGroup container, SplashView splashView) {
        this.activity = activity;
        this.container = container;
        this.splashView = splashView;
    }

    void load() {
        RequestQueueManager.getQueue(activity).add(
                new DynamicSplashRequest(APP_FLAG, AppUtils.getChannel(activity), this, this));
    }

    @Override
    public void onResponse(DynamicSplashRet ret) {
        flash = ret == null ? null : ret.data;
        if (flash == null || !flash.needDisplay || TextUtils.isEmpty(flash.imgUrl) || activity.isFinishing()) {
            run();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dynamic_splash_layout, container, false);
        ImageLoaderManager.getInstance(activity).displayImage(flash.imgUrl,
                (ImageView) view.findViewById(R.id.dynamic_splash_image), 0);
        view.setOnClickListener(this);
        view.findViewById(R.id.dynamic_splash_ignore).setOnClickListener(this);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        handler.postDelayed(this, flash.displayMillis);
        RequestQueueManager.getQueue(activity).add(new DynamicPVRequest(APP_FLAG, AppUtils.getChannel(activity),
                flash.id, null, null));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        run();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dynamic_splash_ignore || flash.actType != 1 || TextUtils.isEmpty(flash.actValue)) {
            run();
            return;
        }
        // the page's back goes on to the main screen
        done = true;
        handler.removeCallbacks(this);
        Intent intent = new Intent(activity, EventActivity.class);
        intent.putExtra(EventActivity.EXTRA_URL, flash.actValue);
        intent.putExtra("from_splash", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The flash is over (or there is none): the splash goes on. */
    @Override
    public void run() {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(this);
        container.setVisibility(View.GONE);
        splashView.markReady();
    }
}
