/*
 * Shows another user's card and lets the signed-in user send that user a friend request. onCreate
 * reads the uid and name from the intent, registers a local broadcast receiver for
 * "param_login_success_getuserinfo" and queues a details request for the uid. The add button
 * queues a make-friend request with the requesting view shown, and any other registered click
 * closes the screen. Replies and errors go to listener objects that each hold this activity, and
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.kk.kkyuwen.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.MakeFriendRetResp;
import com.kk.kkyuwen.net.request.BeanRequest;
import com.kk.kkyuwen.net.request.GetUserInfoDetailRequest;
import com.kk.kkyuwen.util.UrlBuilder;

/**
 * Another user's card (extras user_info_name, user_info_uid) with the add-friend button.
 */
public class FindUserInfoActivity extends BaseActivity implements View.OnClickListener {
    static final String USER_INFO_URL = "http://api.example/friend/user_info.do";
    static final String MAKE_FRIEND_URL = "http://api.example/friend/make_friend.do";

    View requestingView;
    TextView nameView, schoolView;
    ImageView headView;
    View addButton;
    private String uid;
    private FindUserInfoLoginReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_user);
        requestingView = findViewById(R.id.requesting_image);
        nameView = (TextView) findViewById(R.id.user_friend_card_name);
        schoolView = (TextView) findViewById(R.id.user_friend_card_school);
        headView = (ImageView) findViewById(R.id.user_friend_card_head);
        addButton = findViewById(R.id.user_friend_add_btn);
        addButton.setOnClickListener(this);
        findViewById(R.id.user_friend_back_btn).setOnClickListener(this);
        // The uid is read once and reused by both requests; the name is shown at once, before any
        // details reply arrives.
        uid = getIntent().getStringExtra("user_info_uid");
        nameView.setText(getIntent().getStringExtra("user_info_name"));
        loginReceiver = new FindUserInfoLoginReceiver(this);
        // Registered before the first request is queued; onDestroy unregisters this same instance,
        // so the field must keep the object registered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter("param_login_success_getuserinfo"));
        requestUserInfo();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /**
     * Package-private, so other classes in the package can call it again; the reply and any error
     * go to listener objects built around this activity.
     */
    void requestUserInfo() {
        RequestQueueManager.getQueue(this).add(new GetUserInfoDetailRequest(UrlBuilder.appendParam(USER_INFO_URL, "uid", uid),
                new FindUserInfoResponseListener(this), new FindUserInfoErrorListener(this)));
    }

    @Override
    public void onClick(View v) {
        // Only the add button sends a request; the one other view given this listener, the back
        // button, finishes the activity.
        if (v == addButton) {
            // The requesting view is shown before queuing, and this activity never hides it
            // itself, so hiding it is left to the listeners passed below.
            requestingView.setVisibility(View.VISIBLE);
            RequestQueueManager.getQueue(this).add(new BeanRequest<MakeFriendRetResp>(
                    UrlBuilder.appendParam(MAKE_FRIEND_URL, "uid", uid), MakeFriendRetResp.class,
                    new MakeFriendResponseListener(this), new FindUserInfoErrorWithProgressListener(this)));
        } else {
            finish();
        }
    }
}
