/*
 * Maps FindMainFragment's ACTION_TAB_* codes onto its switchTab: 100 shows the main page, and 101
 * and 102 show the plaza. Any other code does nothing.
 */
package com.kk.kkyuwen.view;

class TabSwitchDispatcher implements FindMainFragment.TabSwitchListener {
    final FindMainFragment host;

    TabSwitchDispatcher(FindMainFragment host) {
        this.host = host;
    }

    @Override
    public void onTabRequested(int tab) {
        switch (tab) {
            case 100:
                host.switchTab(1);
                break;
            case 101:
                host.switchTab(2);
                break;
            case 102:
                host.switchTab(2);
                break;
        }
    }
}
