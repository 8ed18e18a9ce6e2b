/*
 * Top-level release screen where three buttons and a ViewPager switch between three
 * ReleaseTabFragment pages. TabAdapter creates each page and stores it in the fragments array. The
 * page-change listener, click handler and phone callback then use that array to stop, refresh or
 * pause the pages. The value given to setType is handed to each page as its kewen id when the page
 * is created, so setType must run before the pager builds its pages. A call-state callback
 * registered in onCreate and removed in onDestroy pauses every page when the phone rings.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.CallStateMonitor;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

/**
 * Hosts three ReleaseTabFragment tabs in a ViewPager. Position 0 is TAB_MY, 1 is TAB_FRIEND and 2
 * is TAB_OTHER, and each tab has its own request URL.
 */
public class ReleaseMainFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ReleaseMainFragment.class.getSimpleName();
    /**
     * Content-type codes given to each page through setContentType; TabAdapter maps pager
     * positions onto them.
     */
    public static final int TAB_MY = 100;
    public static final int TAB_FRIEND = 200;
    public static final int TAB_OTHER = 400;

    private Button myButton;
    private Button friendButton;
    private Button otherButton;
    private ViewPager viewPager;
    private TabAdapter pagerAdapter;

    /**
     * Slot i holds the page at pager position i. It is filled when TabAdapter creates that page,
     * or by restoreFragments after recreation, and stays null until then.
     */
    private ReleaseTabFragment[] fragments = new ReleaseTabFragment[3];
    private ReleaseCallback callback;
    /**
     * Page currently shown. It is set for position 0 on creation and on each onPageSelected, and
     * read by isCurrentFragmentReady.
     */
    private ReleaseTabFragment currentFragment;
    /**
     * Not a tab code: TabAdapter passes it to each page's setKewenId.
     */
    private int type;
    private String myUrl = "http://api.example/voice/my_release.do";
    private String friendUrl = "http://api.example/voice/friend_release.do";
    private String otherUrl = "http://api.example/voice/other_release.do";

    /**
     * Kept so onDestroy can remove exactly the instance added in onCreate.
     */
    private PhoneStateCallback phoneStateCallback;

    public void setType(int type) {
        this.type = type;
    }

    public ReleaseMainFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        phoneStateCallback = new PhoneStateCallback();
        UserManager.phoneStateMonitor.addCallback(phoneStateCallback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params declared on the root element are not applied
        // from a container.
        View root = inflater.inflate(R.layout.fragment_release_main, null);
        root.findViewById(R.id.release_back_button).setOnClickListener(this);
        myButton = (Button) root.findViewById(R.id.release_my_btn);
        friendButton = (Button) root.findViewById(R.id.release_friend_publish_btn);
        otherButton = (Button) root.findViewById(R.id.release_other_publish_btn);

        myButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);

        //初始化ViewPager数据
        viewPager = (ViewPager) root.findViewById(R.id.release_content_viewpager);
        // A limit of 2 keeps all three pages alive around the current one, so their playback and
        // list state survive swiping.
        viewPager.setOffscreenPageLimit(2);

        // After recreation, FragmentPagerAdapter reattaches the existing pages by tag instead of
        // calling getItem. The array must therefore be refilled from those tags, or its slots
        // would stay null.
        if (savedInstanceState != null) {
            restoreFragments(viewPager.getId());
        }

        // The adapter and restoreFragments both use getFragmentManager, so the tags the adapter
        // writes are the ones searched after recreation.
        pagerAdapter = new TabAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());

        return root;
    }

    /**
     * True only when a current page exists and reports that it is playing; false before any page
     * has been created.
     */
    public boolean isCurrentFragmentReady() {
        return currentFragment == null ? false : currentFragment.isPlaying();
    }

    public interface ReleaseCallback {
        void onBackClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        // If the host activity does not implement ReleaseCallback, callback stays null and the
        // back button does nothing.
        if (activity instanceof ReleaseCallback) {
            callback = (ReleaseCallback) activity;
        }
        super.onAttach(activity);
    }

    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The selected page gets toasts enabled and its playback stopped, and the other two
            // are refreshed through pauseFragments. For example, selecting position 1 stops page 1
            // and refreshes pages 0 and 2.
            if (position == 0) {
                highlightTab(myButton, friendButton, otherButton);
                if (fragments[0] != null) {
                    fragments[0].setToastEnabled(true);
                    fragments[0].stopPlayback();
                }
                pauseFragments(1, 2);
            } else if (position == 1) {
                highlightTab(friendButton, myButton, otherButton);
                if (fragments[1] != null) {
                    fragments[1].setToastEnabled(true);
                    fragments[1].stopPlayback();
                }
                pauseFragments(0, 2);
            } else if (position == 2) {
                highlightTab(otherButton, friendButton, myButton);
                if (fragments[2] != null) {
                    fragments[2].setToastEnabled(true);
                    fragments[2].stopPlayback();
                }
                pauseFragments(0, 1);
            }

            // Indexes the array directly, so position must be 0 to 2; the slot may still be null
            // if that page has not been created yet.
            currentFragment = fragments[position];
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Colors the first button blue and the other two gray, so the argument order decides which tab
     * looks selected.
     */
    private void highlightTab(Button selectedButton, Button unselectedButton1,
                              Button unselectedButton2) {
        selectedButton.setTextColor(getResources().getColor(R.color.blue_47a0e5));
        unselectedButton1.setTextColor(getResources().getColor(R.color.text_gray_999999));
        unselectedButton2.setTextColor(getResources().getColor(R.color.text_gray_999999));
    }

    /**
     * Calls refresh on the pages at the two given indexes, skipping null slots.
     */
    private void pauseFragments(int first, int second) {
        if (fragments[first] != null) {
            fragments[first].refresh();
        }
        if (fragments[second] != null) {
            fragments[second].refresh();
        }
    }

    /**
     * Rebuilds the array from the pages the FragmentManager restored, looking each one up by the
     * tag FragmentPagerAdapter gave it; id is the ViewPager's view id.
     */
    private void restoreFragments(int id) {
        FragmentManager fm = getFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            final String name = getFragmentTag(id, i);
            Fragment f = fm.findFragmentByTag(name);
            if (f != null) {
                fragments[i] = (ReleaseTabFragment) f;
            }
        }
    }

    /**
     * Tab buttons highlight first and then move the pager. When the item actually changes,
     * setCurrentItem triggers onPageSelected, which highlights again and handles playback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.release_back_button:
                if (callback != null) {
                    callback.onBackClicked();
                }
                break;
            case R.id.release_my_btn:
                highlightTab(myButton, friendButton, otherButton);
                viewPager.setCurrentItem(0);
                Analytics.onEvent(getActivity(), "kewen_detail_record_my_click");
                break;
            case R.id.release_friend_publish_btn:
                highlightTab(friendButton, myButton, otherButton);
                viewPager.setCurrentItem(1);
                Analytics.onEvent(getActivity(), "kewen_record_friend_click");
                break;
            case R.id.release_other_publish_btn:
                highlightTab(otherButton, friendButton, myButton);
                viewPager.setCurrentItem(2);
                Analytics.onEvent(getActivity(), "kewen_record_other_click");
                break;
            default:
                DebugUtils.throwIfDebuggableWithMessage("ReleaseMainFragment onClick error");
                break;
        }
    }

    /**
     * Builds the tag FragmentPagerAdapter assigns to a page; for example, pager id 5 and index 2
     * give "android:switcher:5:2".
     */
    private String getFragmentTag(int pagerId, int index) {
        long id = toItemId(index);
        return makeSwitcherTag(pagerId, id);
    }

    private static String makeSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Matches FragmentPagerAdapter's default getItemId, which TabAdapter does not override and
     * which returns the position, so the rebuilt tags equal the adapter's.
     */
    private long toItemId(int index) {
        return index;
    }

    private class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the length of the fragments array.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no page under that position's tag, so array
            // slots and currentFragment are set here only on first creation.
            ReleaseTabFragment fragment = ReleaseTabFragment.newInstance();
            // Position 0, and any position not matched below, defaults to TAB_MY. For example,
            // position 2 gives TAB_OTHER, which then selects otherUrl.
            int type = TAB_MY;
            if (position == 1) {
                type = TAB_FRIEND;
            } else if (position == 2) {
                type = TAB_OTHER;
            }
            if (type == TAB_MY) {
                fragment.setRequestUrl(myUrl);
            } else if (type == TAB_FRIEND) {
                fragment.setRequestUrl(friendUrl);
            } else if (type == TAB_OTHER) {
                fragment.setRequestUrl(otherUrl);
            }
            fragment.setContentType(type);
            // The outer field set by setType is passed as the kewen id, not the tab code computed
            // above.
            fragment.setKewenId(ReleaseMainFragment.this.type);
            // Position 0 is the pager's initial page, so it becomes currentFragment with toasts
            // on; the other pages get toasts only when they are selected.
            if (position == 0) {
                fragments[0] = fragment;
                currentFragment = fragment;
                fragment.setToastEnabled(true);
            } else if (position == 1) {
                fragments[1] = fragment;
            } else if (position == 2) {
                fragments[2] = fragment;
            }
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback on every page that was created, then unregisters the call callback added
        // in onCreate.
        if (fragments != null) {
            for (ReleaseTabFragment fragment : fragments) {
                if (fragment != null) fragment.stopPlayback();
            }
        }
        UserManager.phoneStateMonitor.removeCallback(phoneStateCallback);
        super.onDestroy();
    }

    class PhoneStateCallback implements CallStateMonitor.CallStateCallback {

        @Override
        public void onCallIdle(String number) {

        }

        @Override
        public void onCallOffhook(String number) {

        }

        @Override
        public void onCallRinging(String number) {
            // A ringing call pauses playback on all created pages. Idle and off-hook do nothing,
            // so playback is not resumed automatically.
            if (fragments != null) {
                for (ReleaseTabFragment fragment : fragments) {
                    if (fragment != null) fragment.pausePlayback();
                }
            }
        }
    }
}
