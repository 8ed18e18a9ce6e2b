/*
 * Shows the signed-in user's friends, fetched from the server a page at a time, as a name list
 * with a letter bar and a floating section header. onCreate wires listener objects that each hold
 * this activity, shows the loading view and requests page 1; the list reply goes to
 * FriendListResponseListener. SortFriendsTask sorts a list in the background and then, on the main
 * thread, copies pendingFriends into friends, hands the indexer the new order and refreshes the
 * adapter. A long press leads to showDeleteConfirm, whose positive listener carries the row
 * position that deleteFriend and its reply listener both use.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.FriendListResp;
import com.kk.kkyuwen.net.request.FriendListRequest;
import com.kk.kkyuwen.net.request.FriendRelationRequest;
import com.kk.kkyuwen.util.SectionIndexer;
import com.kk.kkyuwen.util.UrlBuilder;
import com.kk.kkyuwen.view.ConfirmDialog;
import com.kk.kkyuwen.view.LetterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The friend list: every page collected, sorted by pinyin, with the side letter bar and the
 * floating section header; a row opens the friend's card, a long press deletes the friend.
 */
public class FriendsActivity extends BaseActivity {
    static final String FRIEND_LIST_URL = "http://api.example/friend/list.do";
    static final String DELETE_FRIEND_URL = "http://api.example/friend/delete.do";
    /**
     * Sent as the size parameter of every list request.
     */
    static final int PAGE_SIZE = 20;

    View loadingView;
    // Two list objects in the same order: the delete reply removes the same index from both.
    final List<FriendListResp.FriendInfoDetail> pendingFriends = new ArrayList<FriendListResp.FriendInfoDetail>();
    final List<FriendListResp.FriendInfoDetail> friends = new ArrayList<FriendListResp.FriendInfoDetail>();
    /**
     * Set to 1 in onCreate; loadPage takes its page as an argument, so advancing this counter is
     * up to the caller.
     */
    int currentPage;
    /**
     * Given the empty friends list in onCreate and pendingFriends after each sort, so after the
     * first sort it holds a different list object than the adapter does.
     */
    final SectionIndexer friendIndexer = new SectionIndexer();
    BaseAdapter adapter;
    ListView friendListView;
    /**
     * Twenty-seven entries: '#' followed by A to Z.
     */
    final char[] letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    LetterView letterView;
    View floatingHeader;
    TextView floatingLetterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        loadingView = findViewById(R.id.requesting_image);
        friendListView = (ListView) findViewById(R.id.friends_list);
        letterView = (LetterView) findViewById(R.id.friends_letter_view);
        floatingHeader = findViewById(R.id.friends_floating_header);
        floatingLetterView = (TextView) findViewById(R.id.friends_floating_letter);
        findViewById(R.id.friends_back_btn).setOnClickListener(v -> finish());
        adapter = new FriendsAdapter();
        friendListView.setAdapter(adapter);
        friendListView.setOnItemClickListener(new FriendsItemClickListener(this));
        friendListView.setOnItemLongClickListener(new FriendsItemLongClickListener(this));
        friendListView.setOnScrollListener(new FriendsScrollListener(this));
        letterView.setOnLetterChangeListener(new FriendsLetterListener(this));
        friendIndexer.setFriends(friends);
        // The loading view goes up before the first request; hiding it is left to the reply and
        // error listeners.
        loadingView.setVisibility(View.VISIBLE);
        currentPage = 1;
        loadPage(currentPage);
    }

    void loadPage(int page) {
        // For page 3 the request carries page 3 and then size 20, each appended by UrlBuilder.
        String url = UrlBuilder.appendParam(FRIEND_LIST_URL, "page", page + "");
        url = UrlBuilder.appendParam(url, "size", PAGE_SIZE + "");
        RequestQueueManager.getQueue(this).add(new FriendListRequest(url,
                new FriendListResponseListener(this), new FriendsErrorHideListener(this)));
    }

    void showNoDataView() {
        findViewById(R.id.friends_no_data).setVisibility(View.VISIBLE);
        floatingHeader.setVisibility(View.GONE); // no section to head
    }

    void deleteFriend(int position) {
        // The position indexes friends as it stands now, and the same position is passed to the
        // reply listener so it refers to the row the user confirmed.
        String url = UrlBuilder.appendParam(DELETE_FRIEND_URL, "uid", friends.get(position).getUid());
        RequestQueueManager.getQueue(this).add(new FriendRelationRequest(url,
                new FriendRelationResponseListener(this, position), new FriendsErrorListener(this)));
    }

    void openUserInfo(String uname, String uid) {
        startActivity(new Intent(this, FindUserInfoActivity.class)
                .putExtra("user_info_name", uname).putExtra("user_info_uid", uid));
    }

    void showDeleteConfirm(int position) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // The friend's name is formatted into the confirmation string resource.
        dialog.setMessage(getString(R.string.friends_delete_confirm, friends.get(position).getUname()));
        dialog.setPositiveListener(new FriendsDeleteClickListener(this, position, dialog));
        dialog.setNegativeListener(new FriendsDialogClickListener(this, dialog));
        dialog.show();
    }

    /** Sorts the collected pages off the main thread, then shows them. */
    class SortFriendsTask extends AsyncTask<List<FriendListResp.FriendInfoDetail>, Void, Void> {
        @Override
        protected Void doInBackground(List<FriendListResp.FriendInfoDetail>... lists) {
            // Sorts whichever list is passed, in place, on a background thread; onPostExecute then
            // shows pendingFriends, so the sorted order appears when that list is the one passed.
            Collections.sort(lists[0], new FriendInfoComparator(FriendsActivity.this));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread; friends stays the same object the adapter reads, so
            // clearing, refilling and notifying is enough to redraw.
            friends.clear();
            friends.addAll(pendingFriends);
            friendIndexer.setFriends(pendingFriends);
            adapter.notifyDataSetChanged();
        }
    }

    private class FriendsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only the name is rebound.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.friends_list_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.friends_item_name)).setText(friends.get(position).getUname());
            return convertView;
        }
    }
}
