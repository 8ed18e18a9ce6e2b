/*
 * Hosts the find section in one container that shows either a FoundContentFragment or a
 * FindPagerFragment, replacing the container's content on each switch. Both children are created
 * lazily on first use, then kept in fields and reused. Each child gets the same TabSwitchListener,
 * which calls back into switchTab. The view takes focus and listens for back, which returns to the
 * first page. refreshMain, reloadMain and isPlazaRefreshing let outside callers reach the two
 * children through those fields, and they do nothing for a child that has not been created yet.
 */
package com.kk.kkyuwen.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kk.kkyuwen.R;

public class FindMainFragment extends Fragment implements View.OnKeyListener {
    private static final int TAB_FRIEND = 2;
    private static final int TAB_PLAZA = 2;
    private static final int TAB_MAIN = 1;
    private static final String TAG = "FindMainFragment";
    private RelativeLayout container;
    private FoundContentFragment mainFragment;
    private FragmentManager fragmentManager;
    private static final String TAG_PLAZA = "tag_plaza";
    private static final String TAG_MAIN = "tag_main";
    private static final String TAG_NEWS = "tag_news";
    public static final int ACTION_TAB_MAIN = 100;
    public static final int ACTION_TAB_PLAZA = 101;
    public static final int ACTION_TAB_PLAZA_REFRESH = 102;
    private FindPagerFragment plazaFragment;
    /**
     * A single dispatcher is shared by both children, so either child can request a switch to the
     * other.
     */
    private TabSwitchListener tabListener= new TabSwitchDispatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back always returns to tab 1, and returning false leaves the event unconsumed so other
        // handlers still see it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            switchTab(1);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_find_main, null);
        this.container = (RelativeLayout) inflate.findViewById(R.id.find_main_fragment_container);
        // fragmentManager and container are only set here, so switchTab can run only after
        // onCreateView.
        this.fragmentManager = getFragmentManager();
        // Back on this tab comes here and returns to the main page.
        inflate.setFocusableInTouchMode(true);
        inflate.requestFocus();
        inflate.setOnKeyListener(this);
        // Each new view starts on the first page, reusing the existing child instance when there
        // is one.
        switchTab(1);
        return inflate;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after another tab: back comes here once more.
        if (!hidden && getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Replacing swaps out the whole container, so only one child's view exists at a time while
     * both instances stay in their fields. Values other than 1 and 2 commit an empty transaction.
     */
    final void switchTab(int tabType) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        switch (tabType) {
            case 1:
                if (this.mainFragment == null) {
                    this.mainFragment = new FoundContentFragment();
                    this.mainFragment.setTabListener(this.tabListener);
                }
                transaction.replace(this.container.getId(), this.mainFragment, TAG_MAIN);
                break;
            case 2:
                if (this.plazaFragment == null) {
                    this.plazaFragment = new FindPagerFragment();
                    // FindPagerFragment hands this listener to its record pages while building its
                    // view, so it is set before the transaction below attaches the fragment.
                    this.plazaFragment.setKeyListener(this.tabListener);
                }
                transaction.replace(this.container.getId(), this.plazaFragment, TAG_PLAZA);
                break;
        }
       transaction.commit();
    }

    /**
     * Nothing happens until the main page has been created.
     */
    public void refreshMain() {
        if (this.mainFragment != null) {
            this.mainFragment.onBackgroundReset();
        }
    }

    /**
     * The main page gets stopPlayback before showPlaza, so playback is ended before its content
     * changes.
     */
    public void reloadMain() {
        if (this.mainFragment != null) {
            this.mainFragment.stopPlayback();
            this.mainFragment.showPlaza();
        }
        // Another tab stops the plaza's playing too.
        if (this.plazaFragment != null) {
            this.plazaFragment.stopAllPlaying();
        }
    }

    /**
     * Reports whether either plaza record page is playing media, not whether a refresh is running.
     * It returns false before the plaza exists.
     */
    public boolean isPlazaRefreshing() {
         if(plazaFragment==null){
             return false;
         }
         return plazaFragment.isMediaPlaying();
    }

    /**
     * Receives one of the ACTION_TAB_* codes; TabSwitchDispatcher maps them onto switchTab.
     */
    interface TabSwitchListener {
        void onTabRequested(int i);
    }
}
