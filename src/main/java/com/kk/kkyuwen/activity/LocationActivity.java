/*
 * Lets the user pick a school in steps: first a grade, then areas and schools fetched page by page
 * from a school-list service, plus a nearby-school search fed by a location client. onCreate shows
 * two grade rows. Clicking one sets schoolType, clears the rows, adds a footer for entering a
 * school by hand, sets up locating where the ABI allows, and requests the top-level area list. The
 * shared items list backs ItemAdapter, whose row type picks each layout; an area row narrows
 * areaId and restarts paging, while a school row sends the choice to the user-info service. A
 * forced-offline local broadcast closes the screen.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.entity.LocationDetail;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.LocationDetailRequest;
import com.kk.kkyuwen.net.request.UpdateUserInfoRequest;
import com.kk.kkyuwen.util.AbiUtils;
import com.kk.kkyuwen.util.UrlBuilder;
import com.kk.kkyuwen.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.OnActionListener {

    /**
     * Request code for EditActivity; onActivityResult only acts on results carrying this code.
     */
    private static final int REQUEST_EDIT = 1;
    private final int defaultGrade = 1;
    private static final int REQUEST_SCHOOL = 2;

    PullRefreshListView listView;
    private TextView backButton;
    TextView titleName;
    /**
     * Rows backing ItemAdapter; replaced wholesale by loadGradeItems, on a grade click and on an
     * area click.
     */
    List<ListItem> items;
    List<LocationDetail> nearbySchools;
    List<LocationDetail> schoolDetails;
    BaseAdapter adapter;
    /**
     * Created only in initLocation, so it stays null when the ABI check fails or no grade was
     * chosen; onDestroy checks for that.
     */
    private com.baidu.location.l locationClient;
    private LocationCallback locationCallback;
    /**
     * Area whose schools are paged by onFooterLoading; set from the clicked area row's id.
     */
    private int areaId;
    /**
     * 1-based page sent with each area list request; incremented by footer loading and reset to 1
     * when a new area is clicked.
     */
    private int pageId = 1;
    /**
     * 1 for the junior grade label, 2 for anything else; sent with both the area list and nearby
     * requests.
     */
    private int schoolType;
    /**
     * Sent as the page size of the nearby request, so one request asks for every nearby school at
     * once.
     */
    private static final int MAX_SIZE = Integer.MAX_VALUE;
    /**
     * Set by the first area or school row click ItemAdapter accepts; while it is true, further row
     * clicks do nothing.
     */
    boolean clickLocked;
    View loadingView;
    /**
     * Comma-terminated trail of every area id clicked, e.g. clicking areas 12 then 34 gives
     * "12,34,"; handed to EditActivity as idString.
     */
    private String schoolIds;
    private ForcedOfflineReceiver forcedOfflineReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        items = new ArrayList<ListItem>();
        backButton = (TextView) findViewById(R.id.location_title_back_button);
        titleName = (TextView) findViewById(R.id.location_title_name);
        listView = (PullRefreshListView) findViewById(R.id.location_list_content);
        loadingView = findViewById(R.id.requesting_image);
        backButton.setOnClickListener(this);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Both pull actions are switched off, so paging through onFooterLoading only happens if
        // something re-enables the footer.
        listView.resetHeader();
        listView.resetFooter();
        listView.setHeaderCanRefresh(false);
        listView.setFooterCanRefresh(false);
        listView.setOnActionListener(this);
        // Must follow the setAdapter call above, because loadGradeItems calls
        // adapter.notifyDataSetChanged.
        loadGradeItems();
        schoolIds = "";
        registerForcedOfflineReceiver();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.i();
        }
        // Unregistered before super.onDestroy so the local receiver cannot finish an already
        // destroyed activity.
        unregisterForcedOfflineReceiver();
        super.onDestroy();
    }

    @Override
    public void onHeaderRefreshing(PullRefreshListView view) {

    }

    @Override
    public void onFooterLoading(PullRefreshListView view) {
        Log.d("PULLREFRESH", "onFooterLoading: ");
        // Moves to the next page of the current area; requestSchools reads pageId from the field,
        // so the increment has to come first.
        pageId++;
        requestSchools(areaId);
    }

    /**
     * Replaces all rows with the junior and senior grade rows, whose value is the label string;
     * the grade click handler compares that tag to the junior string.
     */
    private void loadGradeItems() {
        ListItem item = new ListItem(ListItem.TYPE_GRADE);
        if (items != null) {
            items.clear();
        }
        item.value = getResources().getString(R.string.school_grade_junior);
        items.add(item);
        item = new ListItem(ListItem.TYPE_GRADE);
        item.value = getResources().getString(R.string.school_grade_senior);
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    private void initLocation() {
        // On devices without armeabi-v7a support no client is made and no nearby rows are added,
        // so only the area list appears.
        if (!AbiUtils.isAbiSupported("armeabi-v7a")) {
            return;
        }
        locationClient = new com.baidu.location.l(getApplicationContext());
        locationCallback = new LocationCallback();
        locationClient.b(locationCallback);
        startLocating();
        // Appended right after onClick cleared items, these become rows 0, 1 and 2; the try-again
        // handler relies on the loading row sitting at index 1.
        items.add(new ListItem(ListItem.TYPE_NEARBY_TEXT));
        items.add(new ListItem(ListItem.TYPE_LOADING, true));
        items.add(new ListItem(ListItem.TYPE_CHOOSE_TEXT));
    }

    /**
     * Builds the area list URL from areaId, schoolType and the current pageId; results go to
     * listeners holding this activity, and the loading view is shown as the request is queued.
     */
    private void requestSchools(int areaId) {
        String url = UrlBuilder.appendParam("http://school-api.example/area/list.do", "areaId", areaId + "");
        url = UrlBuilder.appendParam(url, "schoolType", schoolType + "");
        url = UrlBuilder.appendParam(url, "pageId", pageId + "");
        LocationDetailRequest request = new LocationDetailRequest(url, new SchoolListSuccessListener(this), new LocationNetworkErrorListener(this));
        RequestQueueManager.getQueue(this).add(request);
        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * Called from LocationCallback with page 0 and MAX_SIZE as size; failures go to
     * LocationToastErrorListener rather than the network error listener used for area lists.
     */
    private void requestNearbySchools(String province, String city, String district, int page) {
        String url = UrlBuilder.appendParam("http://school-api.example/area/location.do", "province", province);
        url = UrlBuilder.appendParam(url, "city", city);
        url = UrlBuilder.appendParam(url, "district", district);
        url = UrlBuilder.appendParam(url, "pageId", page + "");
        url = UrlBuilder.appendParam(url, "size", MAX_SIZE + "");
        url = UrlBuilder.appendParam(url, "schoolType", schoolType + "");
        LocationDetailRequest request = new LocationDetailRequest(url, new NearbySchoolSuccessListener(this), new LocationToastErrorListener(this));
        RequestQueueManager.getQueue(this).add(request);
    }

    /**
     * Dereferences locationClient, so it must run after initLocation created the client; the
     * try-again row reuses the same client through this method.
     */
    private void startLocating() {
        com.baidu.location.n option = new com.baidu.location.n();
        option.a(com.baidu.location.n.a_2.Hight_Accuracy);
        option.a("gcj02");
        option.a(true);
        locationClient.a(option);
        locationClient.h();
    }

    /**
     * Turns each ListItem into a view by its type; a recycled view is reused only when its root id
     * matches the layout of that type, otherwise a fresh layout is inflated.
     */
    private class ItemAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            if (i > items.size()) {
                return null;
            } else {
                return items.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i > items.size()) {
                return null;
            }
            ListItem item = items.get(i);
            switch (item.type) {
                case ListItem.TYPE_NEARBY_TEXT:
                    if (view != null && view.getId() == R.id.location_text_nearby_school) {
                        return view;
                    } else {
                        return LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_text_nearby_school, null);
                    }
                case ListItem.TYPE_SCHOOL:
                    if (view == null || view.getId() != R.id.location_item_line) {
                        view = LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_item_view, null);
                    }
                    TextView nameView = (TextView) view.findViewById(R.id.location_item_name);
                    View lineView = view.findViewById(R.id.location_item_line);
                    // The adapter itself handles school and area row clicks, reading the
                    // LocationDetail stored as the tag below.
                    lineView.setOnClickListener(this);
                    lineView.setTag(item.value);
                    nameView.setText(((LocationDetail) item.value).getName());
                    break;
                case ListItem.TYPE_LOADING:
                    if (view == null || view.getId() != R.id.location_empty_view) {
                        view = LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_content_location, null);
                    }
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.location_empty_progressbar);
                    TextView promptView = (TextView) view.findViewById(R.id.location_looking_prompt);
                    TextView tryAgain = (TextView) view.findViewById(R.id.location_try_again);
                    // true shows the spinner and searching text; false shows the error text and
                    // wires try-again to the activity's onClick.
                    Boolean showLoading = (Boolean) item.value;
                    if (showLoading) {
                        progressBar.setVisibility(View.VISIBLE);
                        promptView.setText(R.string.looking_for_school);
                        tryAgain.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        promptView.setText(R.string.looking_for_school_error);
                        tryAgain.setVisibility(View.VISIBLE);
                        tryAgain.setOnClickListener(LocationActivity.this);
                    }
                    break;
                case ListItem.TYPE_CHOOSE_TEXT:
                    if (view != null && view.getId() == R.id.location_text_choock_school) {
                        return view;
                    } else {
                        return LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_text_chook_school, null);
                    }
                case ListItem.TYPE_GRADE:
                    if (view == null || view.getId() != R.id.location_container_grade) {
                        view = LayoutInflater.from(LocationActivity.this).inflate(R.layout.location_text_choose_grade, null);
                    }
                    TextView gradeView = (TextView) view.findViewById(R.id.location_item_grade);
                    gradeView.setText((String) item.value);
                    // The tag is the grade label string, and the activity, not the adapter,
                    // handles this click under location_container_grade.
                    View container = view.findViewById(R.id.location_container_grade);
                    container.setOnClickListener(LocationActivity.this);
                    container.setTag(item.value);
                    break;
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            if (!clickLocked) {
                clickLocked = true;
                LocationDetail detail = (LocationDetail) v.getTag();
                if (detail.getType().equals("school")) {
                    selectSchool(detail.getName(), detail.getCity());
                } else {
                    items.clear();
                    schoolIds = schoolIds + detail.getAreaId() + ",";
                    areaId = Integer.parseInt(detail.getAreaId());
                    pageId = 1;
                    requestSchools(Integer.parseInt(detail.getAreaId()));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_title_back_button:
                finish();
                break;
            // Re-runs locating and, when at least two rows exist, swaps row 1 for a fresh loading
            // row so the spinner shows again.
            case R.id.location_try_again:
                startLocating();
                if (items.size() > 1) {
                    items.remove(1);
                    items.add(1, new ListItem(ListItem.TYPE_LOADING, true));
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.location_item_add_line:
                // Opens manual entry with type 1 and the trail of visited area ids; its result
                // returns through onActivityResult with REQUEST_EDIT.
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("idString", schoolIds);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.location_container_grade:
                String gradeString = (String) view.getTag();
                // Any tag other than the junior label counts as senior, giving schoolType 2.
                if (getResources().getString(R.string.school_grade_junior).equals(gradeString)) {
                    schoolType = 1;
                    Analytics.onEvent(this, "my_info_junior_click");
                } else {
                    schoolType = 2;
                    Analytics.onEvent(this, "my_info_senior_click");
                }
                // Grade rows are dropped, then the footer and nearby rows are added, then the
                // top-level list is requested with area id 0.
                items.clear();
                showAddSchoolRow();
                initLocation();
                requestSchools(0);
                break;
        }
    }

    /** After the grade, a footer row lets the user add a school the lists don't have. */
    private void showAddSchoolRow() {
        View addView = LayoutInflater.from(this).inflate(R.layout.location_item_add_view, null);
        // The add row's click is handled by the activity's onClick under location_item_add_line.
        addView.findViewById(R.id.location_item_add_line).setOnClickListener(this);
        listView.addFooterView(addView);
    }

    /**
     * Sends school name and city as the user-info parameters; the name also travels to the success
     * listener.
     */
    private void selectSchool(String name, String city) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("school", name);
        params.put("city", city);
        updateUserInfo(params, name);
    }

    /**
     * Sets RESULT_OK with the school under "school" and closes this screen.
     */
    void returnResult(String school) {
        Intent intent = new Intent();
        intent.putExtra("school", school);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is accepted as long as data is present and the request code is
        // REQUEST_EDIT.
        if (data != null) {
            if (requestCode == REQUEST_EDIT) {
                returnResult(data.getStringExtra("school"));
            }
        }
    }

    public class LocationCallback implements com.baidu.location.d {
        @Override
        public void a(BDLocation bdLocation) {
            locationClient.i();
            //省
            String s = bdLocation.t();
            //市
            String s1 = bdLocation.u();
            //区
            String s2 = bdLocation.y();
            // Passes the three address parts read from the BDLocation as province, city and
            // district, asking for page 0.
            requestNearbySchools(s, s1, s2, 0);
        }
    }

    /**
     * type picks the layout in getView; value holds a String label for TYPE_GRADE, a
     * LocationDetail for TYPE_SCHOOL, a Boolean for TYPE_LOADING, and stays null for the two text
     * headers.
     */
    class ListItem {
        public static final int TYPE_NEARBY_TEXT = 1;
        public static final int TYPE_LOADING = 2;
        public static final int TYPE_CHOOSE_TEXT = 3;
        public static final int TYPE_SCHOOL = 4;
        public static final int TYPE_GRADE = 5;
        public int type;
        public Object value;

        ListItem(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        ListItem(int type) {
            this.type = type;
        }
    }

    /**
     * Posts the parameters to the user-info endpoint; LocationUpdateListener gets the school name
     * and the loading view is shown while the request is queued.
     */
    private void updateUserInfo(Map<String, String> params, String schoolName) {
        String url = "http://school-api.example/info/set_user_info.do";
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(url, params, new LocationUpdateListener(this, schoolName), new LocationResetErrorListener(this));
        RequestQueueManager.getQueue(this).add(request);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach it.
     */
    private void registerForcedOfflineReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_forced_offline");
        forcedOfflineReceiver = new ForcedOfflineReceiver();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LocationActivity.this);
        lbm.registerReceiver(forcedOfflineReceiver, filter);
    }

    private void unregisterForcedOfflineReceiver() {
        if (forcedOfflineReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LocationActivity.this);
            lbm.unregisterReceiver(forcedOfflineReceiver);
        }
    }

    private class ForcedOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only for the "broadcast_forced_offline" action, the one action in the
            // filter.
            if (intent.getAction().equals("broadcast_forced_offline")) {
                LocationActivity.this.finish();
            }
        }
    }
}
