/*
 * Reads the phone numbers from the device contacts, sends them comma-joined to the server, and
 * lists the users that match, a page at a time with load-more. On API 23 and later the contacts
 * permission is asked for first, and a refusal closes the screen. load() serves both the first
 * page and later ones, and every reply or error ends in stopLoading. addFriend records the status
 * returned for a uid in relations, which the adapter reads to label and enable each row's button.
 */
package com.kk.kkyuwen.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.FriendListResp;
import com.kk.kkyuwen.net.bean.MakeFriendRetResp;
import com.kk.kkyuwen.net.request.BeanRequest;
import com.kk.kkyuwen.net.request.FriendListRequest;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UrlBuilder;
import com.kk.kkyuwen.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts matched against the server's users, paged with load-more; each user found
 * can be asked to be a friend.
 */
public class ImportContactsActivity extends BaseActivity {
    static final String CONTACTS_URL = "http://api.example/friend/contacts.do";
    /**
     * Sent as the size parameter of every request.
     */
    static final int PAGE_SIZE = 20;

    MultiListView listView;
    View loadingView, emptyView;
    /**
     * Moves only when a page comes back with data.
     */
    int currentPage;
    /** The contacts' numbers, comma-separated. */
    String phones = "";
    final List<FriendListResp.FriendInfoDetail> users = new ArrayList<FriendListResp.FriendInfoDetail>();
    /** Relation after an add (uid to 2 requested, 3 friends). */
    final Map<String, Integer> relations = new HashMap<String, Integer>();
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);
        findViewById(R.id.import_contacts_back_btn).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.import_contacts_empty);
        loadingView = findViewById(R.id.requesting_image);
        // The loading view takes the taps meant for the list under it.
        loadingView.setOnClickListener(new ImportContactsClickListener(this));
        listView = (MultiListView) findViewById(R.id.import_contacts_list);
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new ImportContactsLoadMoreListener(this));
        // Below API 23 the permission is granted at install, so contacts are read straight away.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the result handler below does not check the code.
            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 0);
        } else {
            doRefresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as a refusal and finishes the
        // activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doRefresh();
        } else {
            finish();
        }
    }

    /** Reads the contacts again and loads the first page. */
    void doRefresh() {
        StringBuilder numbers = new StringBuilder();
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor leaves phones empty, and page 1 is still requested.
        if (c != null) {
            while (c.moveToNext()) {
                // Keeps only digits and '+', so "(010) 123-45" becomes "01012345"; the comma goes
                // before every number but the first.
                numbers.append(numbers.length() > 0 ? "," : "").append(c.getString(0).replaceAll("[^0-9+]", ""));
            }
            c.close();
        }
        phones = numbers.toString();
        loadingView.setVisibility(View.VISIBLE);
        // Always restarts from page 1, whose reply replaces the list.
        load(1);
    }

    void doLoadMore() {
        // With currentPage 2 this asks for page 3; after an empty reply the counter stays at 2, so
        // the next load-more asks for page 3 again.
        load(currentPage + 1);
    }

    private void load(final int page) {
        String url = UrlBuilder.appendParam(CONTACTS_URL, "phones", phones);
        url = UrlBuilder.appendParam(url, "page", page + "");
        url = UrlBuilder.appendParam(url, "size", PAGE_SIZE + "");
        RequestQueueManager.getQueue(this).add(new FriendListRequest(url, response -> {
            if (response.getStatus() == 200) {
                // The old rows are cleared only when the new first page arrives, so they stay on
                // screen during a refresh.
                if (page == 1) {
                    users.clear();
                }
                // An empty page ends the list; the page counter stays.
                if (response.getData().size() > 0) {
                    currentPage = page;
                    users.addAll(response.getData());
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (response.getStatus() == -305) {
                AppUtils.showForcedLogoutDialog(this);
            } else {
                Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, so the loading view and both list indicators are reset whatever
            // the reply.
            stopLoading();
        }, error -> {
            Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            stopLoading();
        }));
    }

    private void stopLoading() {
        loadingView.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /** Sends the friend request; the row's button then shows the relation. */
    void addFriend(final String uid) {
        RequestQueueManager.getQueue(this).add(new BeanRequest<MakeFriendRetResp>(
                UrlBuilder.appendParam(FindUserInfoActivity.MAKE_FRIEND_URL, "uid", uid), MakeFriendRetResp.class,
                response -> {
                    if (response.getStatus() == 200) {
                        // Stores the status from the reply's data; the adapter shows 1 as addable,
                        // 3 as friends and any other value as requested.
                        relations.put(uid, response.getData().getStatus());
                        adapter.notifyDataSetChanged();
                    } else if (response.getStatus() == -305) {
                        AppUtils.showForcedLogoutDialog(this);
                    } else {
                        Toast.makeText(this, R.string.add_friend_fail, Toast.LENGTH_SHORT).show();
                    }
                }, error -> Toast.makeText(this, R.string.add_friend_fail, Toast.LENGTH_SHORT).show()));
    }

    private class ContactsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.import_contacts_item, parent, false);
            }
            final FriendListResp.FriendInfoDetail user = users.get(position);
            ((TextView) convertView.findViewById(R.id.import_contacts_item_name)).setText(user.getUname());
            Button add = (Button) convertView.findViewById(R.id.import_contacts_item_add);
            // A uid not in the map counts as 1; a stored 2 shows "requested" with the button
            // disabled.
            int relation = relations.containsKey(user.getUid()) ? relations.get(user.getUid()) : 1;
            add.setText(relation == 1 ? R.string.add_friend : relation == 3 ? R.string.contacts_friend : R.string.contacts_requested);
            add.setEnabled(relation == 1);
            // Rows are recycled, so the listener is set again on each bind to send this row's uid.
            add.setOnClickListener(v -> addFriend(user.getUid()));
            return convertView;
        }
    }
}
