/*
 * Shows a two-page message screen, with notifications on page 0 and friend requests on page 1 of a
 * ViewPager, and a text tab above each page. Tab clicks and page swipes both go through
 * highlightTab, so the tab colours follow the selected page. The intent extras "messageNewCount"
 * and "friendReqNewCount" are read once in onCreate and decide the starting page and whether the
 * red dot shows.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.view.MessageContentFragment;
import com.kk.kkyuwen.view.MessageNotifyFragment;

public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener{
    private static final String TAG = "MessageActivity";
    /** The new-message counts (NotificationCountsResp: req gives friendReqNewCount, msg messageNewCount). */
    public static final String COUNTS_URL = "http://api.example/notice/count.do";

    private Button mBackButton;
    private TextView mNotificationButton;
    private TextView mFriendReqButton;
    private View mNotificationRedDot;
    private ViewPager mViewPager;

    private MessagePagerAdapter mAdapter;

    private int mNotificationCount;
    private int mFriendReqCount;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
               
        setContentView(R.layout.activity_message_layout);

        mBackButton = (Button)findViewById(R.id.message_back_button);
        mBackButton.setOnClickListener(this);
        mViewPager = (ViewPager)findViewById(R.id.message_content_viewpager);
        // FragmentPagerAdapter asks getItem for each page's fragment and keeps the created
        // fragments in this manager.
        mAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new PageChangeListener());

        mNotificationButton = (TextView)findViewById(R.id.message_notification_btn);
        mFriendReqButton = (TextView)findViewById(R.id.message_friend_req_btn);
        mNotificationButton.setOnClickListener(this);
        mFriendReqButton.setOnClickListener(this);
        mNotificationRedDot = findViewById(R.id.message_notification_red_right);
        // Missing extras default to 0. With both counts at 0, updateBadges changes nothing, so
        // page 0 stays selected.
        mNotificationCount = getIntent().getIntExtra("messageNewCount", 0);
        mFriendReqCount = getIntent().getIntExtra("friendReqNewCount", 0);
        // This must run after the pager and its adapter are set, because it may call
        // setCurrentItem(1).
        updateBadges(mNotificationCount, mFriendReqCount);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
           case R.id.message_back_button:
                finish();
                break;
            case R.id.message_notification_btn:
                // The page index passed to setCurrentItem must match the fragment order in
                // MessagePagerAdapter.getItem.
                highlightTab(mNotificationButton, mFriendReqButton);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.message_friend_req_btn:
                highlightTab(mFriendReqButton, mNotificationButton);
                // The red dot is hidden only by this tab click. Swiping to page 1 goes through
                // PageChangeListener, which leaves the dot as it is.
                mNotificationRedDot.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the first tab to blue and the second to gray. Every caller passes both tabs, so exactly
     * one tab is highlighted.
     */
    private void highlightTab(TextView highLight, TextView lowLight){
        highLight.setTextColor(getResources().getColor(R.color.blue_47a0e5));
        lowLight.setTextColor(getResources().getColor(R.color.text_gray_999999));
    }

    private class MessagePagerAdapter extends FragmentPagerAdapter{

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // There are always two pages, and every setCurrentItem call in this class uses index 0
            // or 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets the notification fragment and any other position gets the content
            // fragment, so index 1 is the friend-request page.
            return position == 0 ? new MessageNotifyFragment() : new MessageContentFragment();
        }
        
    }

    // With only friend requests pending, open that tab; with both pending, mark it with the red dot
    private void updateBadges(int notificationCount, int friendReqCount){
        // For example, counts 3 and 2 show the red dot and leave page 0 selected. Counts 0 and 2
        // highlight the friend tab and select page 1. Counts 3 and 0, or 0 and 0, change nothing.
        if(notificationCount > 0){
            if(friendReqCount > 0){
                mNotificationRedDot.setVisibility(View.VISIBLE);
            }
        }else{
            if(friendReqCount > 0){
                highlightTab(mFriendReqButton, mNotificationButton);
                mViewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * This listener fires when the user swipes between pages, and keeps the tab colours matched to
     * the page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Only 0 and 1 can arrive here, because getCount returns 2.
            if(pos == 0){
                highlightTab(mNotificationButton, mFriendReqButton);
            }else if(pos == 1){
                highlightTab(mFriendReqButton, mNotificationButton);
            }
        }

    }
}
