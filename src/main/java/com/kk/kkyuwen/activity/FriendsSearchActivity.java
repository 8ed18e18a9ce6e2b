/*
 * Searches users by keyword and lists them in a MultiListView with its header turned off and a
 * load-more listener set; tapping a result opens FindUserInfoActivity with the user's name and
 * uid. A search starts from the keyboard's editor action, handled by a listener holding this
 * activity. search() builds the request URL from keyword, page and size and gives the page and a
 * toast flag to the reply listener, while applyStatusBarStyle swaps between the hint and the
 * result list. A separate button opens ImportContactsActivity.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.FriendListResp;
import com.kk.kkyuwen.net.request.FriendListRequest;
import com.kk.kkyuwen.util.UrlBuilder;
import com.kk.kkyuwen.view.MultiListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds users by name, paged with load-more; a result opens the user's card.
 */
public class FriendsSearchActivity extends BaseActivity {
    static final String SEARCH_URL = "http://api.example/friend/search.do";
    /**
     * Sent as the size parameter of every search request.
     */
    static final int PAGE_SIZE = 20;

    EditText searchEdit;
    int currentPage;
    MultiListView listView;
    final List<FriendListResp.FriendInfoDetail> results = new ArrayList<FriendListResp.FriendInfoDetail>();
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_search);
        searchEdit = (EditText) findViewById(R.id.friends_search_edit);
        listView = (MultiListView) findViewById(R.id.friends_search_list);
        findViewById(R.id.friends_search_back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.add_friends_import_contacts_name).setOnClickListener(
                v -> startActivity(new Intent(this, ImportContactsActivity.class)));
        searchEdit.setOnEditorActionListener(new FriendsSearchEditorActionListener(this));
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        // Turns the list header off; the refresh listener set next is the load-more one.
        listView.setHeaderAble(false);
        listView.setOnRefreshListener(new FriendsSearchLoadMoreListener(this));
        listView.setOnItemClickListener(new FriendsSearchItemClickListener(this));
    }

    void search(String keyword, int page, boolean showToast) {
        // For keyword "li" and page 2 the URL gets keyword "li", page 2 and size 20 appended in
        // that order.
        String url = UrlBuilder.appendParam(SEARCH_URL, "keyword", keyword);
        url = UrlBuilder.appendParam(url, "page", page + "");
        url = UrlBuilder.appendParam(url, "size", PAGE_SIZE + "");
        // The page and the toast flag travel with the request, so the reply listener knows which
        // page it is handling and whether to show a toast.
        RequestQueueManager.getQueue(this).add(new FriendListRequest(url,
                new FriendsSearchResponseListener(this, page, showToast), new FriendsSearchErrorListener(this)));
    }

    /** True shows the search hint, false the results. */
    void applyStatusBarStyle(boolean hint) {
        // The hint and the list are never visible together: one is VISIBLE while the other is
        // GONE.
        findViewById(R.id.friends_search_hint).setVisibility(hint ? View.VISIBLE : View.GONE);
        listView.setVisibility(hint ? View.GONE : View.VISIBLE);
    }

    void openUserInfo(String uname, String uid) {
        startActivity(new Intent(this, FindUserInfoActivity.class)
                .putExtra("user_info_name", uname).putExtra("user_info_uid", uid));
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused; only the name is rebound.
                convertView = getLayoutInflater().inflate(R.layout.friends_list_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.friends_item_name)).setText(results.get(position).getUname());
            return convertView;
        }
    }
}
