/*
 * Shows three swipeable pages under a row of tab buttons: a recommended record list, a news list
 * and a friends' record list. Both record lists are FindContentFragment instances configured with
 * a URL, parameters, a page type and a source tag. Button taps and swipes both end in
 * FindPageChangeListener, which keeps currentTab and the button colours in step and refreshes
 * record pages that leave view. A local broadcast receiver, held from onCreate to onDestroy,
 * toggles an animated playing icon whose click plays the current page's list. Page fragments are
 * recovered by their pager tag when the view is rebuilt, and detached when this fragment is
 * removed.
 */
package com.kk.kkyuwen.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindSearchActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.activity.UserInfoActivity;
import com.kk.kkyuwen.entity.UserInfoDetail;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.util.LinkedHashMap;

public class FindPagerFragment extends Fragment implements View.OnClickListener {
    public static final int ACTION_RECOMMEND = 100;
    public static final int ACTION_FRIEND_LIST = 200;
    /**
     * ACTION_NEWS works out to 200 + 200/2 = 300, and ACTION_PUBLISH to 300 + 100 = 400.
     */
    public static final int ACTION_NEWS = ACTION_FRIEND_LIST + ACTION_FRIEND_LIST/2;
    public static final int ACTION_PUBLISH = ACTION_NEWS + ACTION_RECOMMEND;
    private ViewPager contentPager;
    private FindPagerAdapter pagerAdapter;
    private View searchButton;
    private Button recommendButton;
    private Button zixunButton;
    private Button friendPublishButton;
    private FindContentFragment recommendFragment;
    private NewsListFragment zixunFragment;
    private FindContentFragment friendFragment;
    private View userCardView;
    private ImageButton completeInfoButton;
    private static final String RECOMMEND_URL = "http://api.example/voice/recommend.do";
    private View cardRoot;
    private final static String LOG_TAG = FindPagerFragment.class.getSimpleName();
    ImageView playingIcon;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver playingReceiver;
    /**
     * Index of the selected page, from 0 to 2. FindPageChangeListener sets it, and the playing
     * icon's click reads it.
     */
    private int currentTab;
    private static final String FRIEND_RELEASE_URL="http://api.example/voice/friend_release.do";
    /**
     * Passed to both record pages in getItem; it stays null until setKeyListener is called.
     */
    private FindMainFragment.TabSwitchListener keyListener;

    /** FindMainFragment's tab listener, handed on to the list pages. */
    public void setKeyListener(FindMainFragment.TabSwitchListener listener) {
        this.keyListener = listener;
    }

    /**
     * Only the two record pages are asked; the news page is never consulted, and a page not yet
     * created counts as not playing.
     */
    public boolean isMediaPlaying() {
        return (recommendFragment != null && recommendFragment.isMediaPlaying())
                || (friendFragment != null && friendFragment.isMediaPlaying());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from onCreate until onDestroy, across any number of view recreations.
        registerPlayingReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_find_main_ori, null);
        this.searchButton = inflate.findViewById(R.id.find_search_btn);
        this.recommendButton = (Button) inflate.findViewById(R.id.find_recommend_btn);
        this.zixunButton = (Button) inflate.findViewById(R.id.find_zixun_btn);
        this.friendPublishButton = (Button) inflate.findViewById(R.id.find_friend_publish_btn);

        this.searchButton.setOnClickListener(this);
        this.recommendButton.setOnClickListener(this);
        this.zixunButton.setOnClickListener(this);
        this.friendPublishButton.setOnClickListener(this);

        playingIcon = (ImageView) inflate.findViewById(R.id.music_playing_view_img);
        ((AnimationDrawable) playingIcon.getDrawable()).start();
        playingIcon.setOnClickListener(this);

        this.contentPager = (ViewPager) inflate.findViewById(R.id.find_content_viewpager);
        // After a recreation, FragmentManager already holds the pager's fragments, also for a new
        // pager. Picking them up by tag keeps these fields pointing at the live instances instead
        // of new copies that would never be shown.
        restoreFragments(this.contentPager.getId());
        this.pagerAdapter = new FindPagerAdapter(getFragmentManager());
        // Its pages are in the manager that is running this view's transaction: restoring the
        // pager's saved page would fill it from inside that transaction, so each view starts on
        // the first page.
        this.contentPager.setSaveEnabled(false);
        // This matches the first page the pager shows, since its saved position is not restored.
        this.currentTab = 0;
        this.contentPager.setAdapter(this.pagerAdapter);
        this.contentPager.setOnPageChangeListener(new FindPageChangeListener());
        // A fresh user card is built for each view, and getItem hands it to the recommend page.
        this.userCardView = LayoutInflater.from(getActivity()).inflate(R.layout.user_info_card, (ViewGroup) null);
        this.completeInfoButton = (ImageButton) this.userCardView.findViewById(R.id.user_card_complete_info_btn);
        this.completeInfoButton.setOnClickListener(this);
        // Pages the manager already holds skip getItem in the adapter, so they are configured here
        // instead, with this view's user card.
        if (this.recommendFragment != null) {
            // getItem is called here only for its side effects; its return value is dropped.
            this.pagerAdapter.getItem(0);
        }
        if (this.friendFragment != null) {
            this.pagerAdapter.getItem(2);
        }
        if (this.cardRoot != null) {
            this.cardRoot.setOnClickListener(this);
        }
        return inflate;
    }

    /**
     * Listens for the start and stop actions that PlayingStateReceiver maps onto the playing icon.
     * Each call creates and registers a new receiver, so it runs once per instance to match the
     * single unregister in onDestroy.
     */
    private void registerPlayingReceiver() {
        if (this.broadcastManager == null) {
            this.broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action_broadcast_record_playing_start");
        filter.addAction("com.kk.kkyuwen.action_broadcast_record_playing_stop");
        this.playingReceiver = new PlayingStateReceiver(this);
        this.broadcastManager.registerReceiver(this.playingReceiver, filter);
    }

    /**
     * Does nothing if no receiver was registered.
     */
    private void unregisterPlayingReceiver() {
        if (this.broadcastManager != null && this.playingReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playingReceiver);
        }
    }

    /**
     * Looks up positions 0 to 2 under the tag FragmentPagerAdapter gives them, such as
     * "android:switcher:<pager id>:1" for the news page. Only fields whose fragment exists are
     * filled. The casts rely on getItem putting FindContentFragment at 0 and 2 and
     * NewsListFragment at 1.
     */
    private void restoreFragments(int containerId) {
        FragmentManager manager = getFragmentManager();
        for (int i = 0; i < 3; i++) {
            Fragment fragment = manager.findFragmentByTag(getFragmentTag(containerId, i));
            if (fragment != null) {
                if (i == 0) {
                    this.recommendFragment = (FindContentFragment) fragment;
                } else if (i == 1) {
                    this.zixunFragment = (NewsListFragment) fragment;
                } else if (i == 2) {
                    this.friendFragment = (FindContentFragment) fragment;
                }
            }
        }
    }

    /**
     * Colours the selected button blue and every other given button gray. Callers pass all three
     * buttons so that none keeps a stale colour.
     */
    private void highlightTab(Button checked, Button... buttons) {
        checked.setTextColor(getResources().getColor(R.color.blue_47a0e5));
        for (Button uncheck : buttons) {
            uncheck.setTextColor(getResources().getColor(R.color.text_gray_999999));
        }
    }

    /**
     * Calls refreshAdapter on both record pages, the same call FindPageChangeListener makes for
     * pages leaving view. The news page is left alone.
     */
    public void stopAllPlaying() {
        if (this.recommendFragment != null) {
            this.recommendFragment.refreshAdapter();
        }
        if (this.friendFragment != null) {
            this.friendFragment.refreshAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_playing_view_img:
                // currentTab decides which page plays. The news page at index 1 has nothing to
                // play, and a record page that was never created is skipped.
                if (this.currentTab == 0 && this.recommendFragment != null) {
                    this.recommendFragment.playRecordList();
                } else if (this.currentTab == 1) { }
                	else if (this.currentTab == 2 && this.friendFragment != null) {
                    this.friendFragment.playRecordList();
                }
                break;
            case R.id.user_card_complete_info_btn:
                // A logged-in user goes to UserInfoActivity; anyone else goes to
                // PhoneLoginActivity first.
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    getActivity().startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
                    getActivity().startActivity(intent);
                    return;
                }
            case R.id.find_recommend_btn:
                highlightTab(this.recommendButton, this.zixunButton, this.friendPublishButton);
                // setCurrentItem fires onPageSelected when the page actually changes, which sets
                // currentTab and reapplies the same highlight, so a tap and a swipe end in the
                // same state.
                this.contentPager.setCurrentItem(0);
                Analytics.onEvent(getActivity(), "find_recommend_click");
                return;
            case R.id.find_zixun_btn:
                highlightTab(this.zixunButton, this.recommendButton, this.friendPublishButton);
                this.contentPager.setCurrentItem(1);
                Analytics.onEvent(getActivity(), "find_zixun_click");
                return;
            case R.id.find_friend_publish_btn:
                highlightTab(this.friendPublishButton, this.zixunButton, this.recommendButton);
                this.contentPager.setCurrentItem(2);
                Analytics.onEvent(getActivity(), "find_friend_share_click");
                return;
            case R.id.find_search_btn:
                startActivity(new Intent(getActivity(), FindSearchActivity.class));
                return;
            default:
                return;
        }
    }

    /**
     * The item id equals the position, which is FragmentPagerAdapter's default, so getFragmentTag
     * gives the same tag the adapter assigned each page.
     */
    private long toItemId(int position) {
        return (long) position;
    }

    private String getFragmentTag(int viewId, int position) {
        return makeFragmentTag(viewId, toItemId(position));
    }

    // Same tag format FragmentPagerAdapter uses for the fragments it adds
    private static String makeFragmentTag(int viewId, long id) {
        // For example, viewId 7 and id 2 give "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    /** Back on the found page the pages leave with this pager, so that the next pager attaches them again. */
    @Override
    public void onDestroyView() {
        // isRemoving is true only when this fragment is being taken out, as when FindMainFragment
        // replaces it; a view that is merely rebuilt keeps its pages attached.
        // commitAllowingStateLoss lets the detach proceed even after the activity has saved its
        // state.
        if (isRemoving()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (Fragment page : new Fragment[] {recommendFragment, zixunFragment, friendFragment}) {
                if (page != null) {
                    transaction.detach(page);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unregisterPlayingReceiver();
        super.onDestroy();
    }

    /**
     * The pages live in the parent FragmentManager, tagged by the pager's view id, which is how
     * restoreFragments finds them again.
     */
    private class FindPagerAdapter extends FragmentPagerAdapter {
        public FindPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int index) {
            // Reuses any existing instance and reapplies all its settings on every call. This is
            // what lets onCreateView call getItem on restored pages just to configure them.
            Fragment fragment = null;
            if (index == 0) {
                if (FindPagerFragment.this.recommendFragment == null) {
                    FindPagerFragment.this.recommendFragment = new FindContentFragment();
                }
                FindPagerFragment.this.recommendFragment.setUserCardView(FindPagerFragment.this.userCardView);
                // All four parameters are present with empty values; LinkedHashMap keeps them in
                // insertion order.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("kewen", "");
                params.put("city", "");
                params.put("school", "");
                params.put("class", "");
                FindPagerFragment.this.recommendFragment.setParams(params);
                FindPagerFragment.this.recommendFragment.setPageType(FindPagerFragment.ACTION_RECOMMEND);
                FindPagerFragment.this.recommendFragment.setUrl(FindPagerFragment.RECOMMEND_URL);
                FindPagerFragment.this.recommendFragment.setSourceTag("find_zuo");
                FindPagerFragment.this.recommendFragment.setKeyListener(keyListener);
                fragment = FindPagerFragment.this.recommendFragment;
            } else if (index == 1) {
                // The news page takes no settings from here.
                if (FindPagerFragment.this.zixunFragment == null) {
                    FindPagerFragment.this.zixunFragment = new NewsListFragment();
                }
                fragment = FindPagerFragment.this.zixunFragment;
            } else if (index == 2) {
                if (FindPagerFragment.this.friendFragment == null) {
                    FindPagerFragment.this.friendFragment = new FindContentFragment();
                }
                // Unlike page 0, this page gets no user card and only the kewen and uid
                // parameters.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("kewen", "");
                params.put("uid", "");
                FindPagerFragment.this.friendFragment.setParams(params);
                FindPagerFragment.this.friendFragment.setPageType(FindPagerFragment.ACTION_FRIEND_LIST);
                FindPagerFragment.this.friendFragment.setUrl(FindPagerFragment.FRIEND_RELEASE_URL);
                FindPagerFragment.this.friendFragment.setSourceTag("find_right");
                FindPagerFragment.this.friendFragment.setKeyListener(keyListener);
                fragment = FindPagerFragment.this.friendFragment;
            } else {
                // Any index outside 0 to 2 reaches this call, and if the call returns, getItem
                // returns null.
                DebugUtils.throwIfDebuggable();
            }
            return fragment;
        }
    }

    public class FindPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * For each position, records currentTab, highlights its own button and refreshes the
		 * record pages that are not shown. Position 0 refreshes the friend page, position 1
		 * refreshes both record pages, and position 2 refreshes the recommend page. The news page
		 * is never refreshed.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				currentTab = 0;
				highlightTab(recommendButton, zixunButton, friendPublishButton);
				if(friendFragment!=null){
					friendFragment.refreshAdapter();
				}
			} else if (position == 1) {
				currentTab = 1;
				highlightTab(zixunButton, friendPublishButton, recommendButton);
				if(friendFragment!=null){
					friendFragment.refreshAdapter();
				}
				if(recommendFragment!=null){
					recommendFragment.refreshAdapter();
				}
				
			} else if (position == 2) {
				currentTab = 2;
				highlightTab(friendPublishButton, zixunButton, recommendButton);
				if(recommendFragment!=null){
					recommendFragment.refreshAdapter();
				}
			}
		}
    	
    }
    /**
     * Empties the stored session id and info, and clears the in-memory token and user. These are
     * the same steps PlazaLoadListener takes on status -304.
     */
    private void clearLoginInfo(){
      	SettingDao.setKkssid(getActivity(), "");
        SettingDao.setInfo(getActivity(), "");
        UserManager.setUserToken("");
        UserManager.setUserInfo((UserInfoDetail)null);
    }
}
