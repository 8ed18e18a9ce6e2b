/*
 * Lists the user's recordings: local takes read from the database, followed by the released ones
 * fetched page by page from pageUrl, all held in records. The RecordAdapter draws each row and
 * hands button taps, keyed by ItemTag codes, back to the play, upload, delete, share and lesson
 * methods here. Lesson names are looked up lazily through getKewenInfo and cached in kewenCache.
 * One PoemPlayController plays a single take at a time; its events redraw the rows and are
 * rebroadcast locally. onCreateView must run first, because every method relies on the views, the
 * context and the player it sets up.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.LocalRecordInfo;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.media.PoemPlayController;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.BasicResp;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.net.request.LoginStatusRequest;
import com.kk.kkyuwen.net.request.ReleaseRecordRequest;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.LocalRecordTable;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.ShareHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * My recordings: the local takes (local_record) merged with the ones released on the server, page
 * by page. Each row plays, uploads (local only), opens its lesson, deletes or shares.
 */
public class MyReleaseFragment extends Fragment implements PoemPlayController.PlayEventListener {

    public static final String TAG = "MyReleaseFragment";
    /**
     * Rows asked for per server page; loadMore also uses it to tell whether the last page came
     * back full.
     */
    static final int PAGE_SIZE = 20;
    static final String DELETE_URL = "http://api.example/voice/delete.do";
    /** What a row and the lesson screen show of a lesson. */
    static final long LESSON_FIELDS = KewenTextQuery.FLAG_NAME | KewenTextQuery.FLAG_BOOK_ID
            | KewenTextQuery.FLAG_GRADE_ID | KewenTextQuery.FLAG_TERM | KewenTextQuery.FLAG_PRESS_ID
            | KewenTextQuery.FLAG_UNIT | KewenTextQuery.FLAG_UNIT_NUMBER | KewenTextQuery.FLAG_LESSION;

    /** A row button's position and code: 11 play, 12 upload, 14 lesson, 15 delete, 16 share. */
    static class ItemTag {
        /**
         * Index into records at the time the row was bound.
         */
        int position;
        /**
         * One of the button codes listed above, which tells the shared click listener which action
         * to run.
         */
        int viewType;

        ItemTag(int position, int viewType) {
            this.position = position;
            this.viewType = viewType;
        }
    }

    Context context;
    /**
     * Lessons keyed by kewen id; getKewenInfo reads it before starting any lookup.
     */
    SparseArray<KewenRecord> kewenCache = new SparseArray<KewenRecord>();
    BaseAdapter adapter;
    /**
     * Local takes come first, then released rows in page order; the adapter indexes straight into
     * this list.
     */
    List<MyReleaseRecordInfo> records = new ArrayList<MyReleaseRecordInfo>();
    /** Pages asked for and not answered yet. */
    Set<Integer> loadedPages = new HashSet<Integer>();
    View loadingImage;
    View emptyView;
    MultiListView listView;
    boolean loadingMore;
    ShareHelper resultHandler;

    private String pageUrl;
    /**
     * Kewen ids already looked up, so a row that is redrawn does not start the same three lookups
     * again.
     */
    private final Set<Integer> requestedKewenIds = new HashSet<Integer>();
    /**
     * Runs on the main thread, so postRefresh's two runnables execute in the order they were
     * posted.
     */
    private final Handler handler = new Handler();
    private UserInfoChangeReceiver receiver;
    private PoemPlayController player;
    private MyReleaseRecordInfo playing;

    public static MyReleaseFragment newInstance() {
        return new MyReleaseFragment();
    }

    public void setPageUrl(String url) {
        pageUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Activity is kept as the context for toasts, dialogs, requests and broadcasts. Each
        // of those guards on it or assumes the view exists.
        context = getActivity();
        View root = inflater.inflate(R.layout.fragment_mine_content, container, false);
        listView = (MultiListView) root.findViewById(R.id.mine_record_list);
        loadingImage = root.findViewById(R.id.mine_record_loading);
        emptyView = root.findViewById(R.id.mine_record_empty);
        adapter = new RecordAdapter(this);
        // The adapter reads records and playing from this fragment, so it must be set before
        // reload fills them.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecordItemClickListener(this));
        // Pulling down rebuilds the whole list from page 1; reaching the last row asks loadMore
        // for the next server page.
        listView.setOnRefreshListener(new MultiListView.ListViewListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        resultHandler = new ShareHelper(getActivity());
        player = PoemPlayController.getInstance(context);

        // Record changes, login, avatar and name updates, and logout all rebuild the list through
        // the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action_broadcast_record_data_changed");
        filter.addAction("param_login_success_getuserinfo");
        filter.addAction("com.kk.kkyuwen.action_broadcast_update_portarit");
        filter.addAction("com.kk.kkyuwen.action_broadcast_update_uname");
        filter.addAction("broadcast_logout");
        receiver = new UserInfoChangeReceiver(this);
        // Registered here and removed in onDestroyView, so it lives exactly as long as the view.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        reload();
        return root;
    }

    @Override
    public void onDestroyView() {
        // This order matters: unregister first, then drop the current take from the player, then
        // clear the listener, so no play event reaches a fragment whose views are gone.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        if (playing != null) {
            player.removePoem(playing.mPoemPlayInfo);
        }
        player.setListener(null);
        super.onDestroyView();
    }

    /** Local takes first (AsyncDictDatabase), then page 1 from the server when logged in. */
    void reload() {
        // Requests are tagged with pageUrl in loadPage, so this cancels every page still in flight
        // before the list is rebuilt.
        RequestQueueManager.cancelAll(pageUrl);
        // Clearing the set lets page 1 and later pages be asked for again after a refresh.
        loadedPages.clear();
        loadingImage.setVisibility(View.VISIBLE);
        AsyncDictDatabase.getInstance(context).requestGetBookFlag(1, context, new AsyncDatabase.Callback() {
            @Override
            public void onResult(int requestCode, Object result) {
                // The callback can arrive after the fragment has been detached; in that case its
                // views must not be touched.
                if (isAdded()) {
                    showLocalRecords((List<LocalRecordInfo>) result);
                }
            }
        });
    }

    /**
     * Rebuilds records from the local rows, then either fetches page 1 or ends the loading state
     * and shows the empty view.
     */
    void showLocalRecords(List<LocalRecordInfo> locals) {
        records.clear();
        for (LocalRecordInfo local : locals) {
            MyReleaseRecordInfo info = new MyReleaseRecordInfo();
            info.mId = local.mId;
            info.mKewenId = local.mKewenId;
            info.rename = local.rename;
            info.voiceUrl = local.localFile;
            info.vid = local.serverVid;
            // One's own takes: the reader is the logged-in user.
            info.uid = UserSession.getUid();
            info.uname = UserSession.getUname();
            info.recordTime = parseTime(local.recordTime);
            // The play item's index is the row's position at the moment it is added. For example,
            // the third local take gets index 2 and the tag TAG + "2".
            info.mPoemPlayInfo = new AudioPlayer.PlayItem(info.voiceUrl, records.size(), TAG + records.size());
            records.add(info);
        }
        // The local rows are shown at once, before any server page arrives.
        adapter.notifyDataSetChanged();
        if (UserSession.isLoggedIn() && pageUrl != null) {
            // The loading image stays visible here; ending it is left to whoever handles the page
            // response.
            loadPage(1);
        } else {
            loadingImage.setVisibility(View.GONE);
            listView.stopRefresh();
            emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** A page is asked for once while its answer is awaited. */
    void loadPage(int page) {
        // Set.add returns false for a page that is already in the set, so a second scroll to the
        // end cannot queue a duplicate request.
        if (!loadedPages.add(page)) {
            return;
        }
        // Example: page 2 becomes pageUrl + "?page=2&size=20".
        String url = pageUrl + "?page=" + page + "&size=" + PAGE_SIZE;
        ReleaseRecordRequest request = new ReleaseRecordRequest(url,
                new ReleaseRecordResponseListener(this, page, pageUrl),
                new ReleaseRecordErrorListener(this, pageUrl, page));
        request.setTag(pageUrl);
        RequestQueueManager.getQueue(context).add(request);
    }

    /** The next page, when the released rows so far fill whole pages. */
    void loadMore() {
        // Counts only rows with a server vid, so local takes do not shift the page arithmetic.
        int released = 0;
        for (MyReleaseRecordInfo info : records) {
            if (!TextUtils.isEmpty(info.vid)) {
                released++;
            }
        }
        // A partial last page means the server has nothing more, so loading stops. For example, 25
        // released rows gives 25 % 20 = 5, and loadMore stops.
        if (!UserSession.isLoggedIn() || released == 0 || released % PAGE_SIZE != 0) {
            listView.stopLoadMore();
            return;
        }
        loadingMore = true;
        // Example: 40 released rows are two full pages, so this asks for page 40 / 20 + 1 = 3.
        loadPage(released / PAGE_SIZE + 1);
    }

    /** After -304: the session is gone, so the list is shown again logged out. */
    void postRefresh() {
        // The logout runnable is posted first, so by the time reload runs the session is already
        // cleared and only local takes are fetched.
        handler.post(new LogoutRunnable(this));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached between posting and running.
                if (isAdded()) {
                    reload();
                }
            }
        });
    }

    void showToast(int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    void playRecord(MyReleaseRecordInfo info) {
        // A second tap on the take that is playing pauses it instead of restarting it.
        if (playing == info && isPlaying()) {
            player.pausePoem(info.mPoemPlayInfo);
            return;
        }
        // Only one take plays at a time, so the previous take's item leaves the player queue
        // before the new one is enqueued.
        if (playing != null) {
            player.removePoem(playing.mPoemPlayInfo);
        }
        playing = info;
        // The URL is set again on every play, so the item plays whatever voiceUrl holds now: a
        // local file path or a server URL.
        info.mPoemPlayInfo.setUrl(info.voiceUrl);
        player.setListener(this);
        player.enqueue(info.mPoemPlayInfo);
    }

    public boolean isPlaying() {
        // Both the playing and the progress states count as playing; paused, stopped and other
        // states do not.
        return playing != null && (playing.mPoemPlayInfo.playState == AudioPlayer.STATE_PLAYING
                || playing.mPoemPlayInfo.playState == AudioPlayer.STATE_PROGRESS);
    }

    /** The playing icon's tap: the last take goes on. */
    public void startAudioPlayback() {
        if (playing != null) {
            player.resumePoem(playing.mPoemPlayInfo);
        }
    }

    @Override
    public void onPlayEvent(AudioPlayer.PlayItem item, int progress, int duration, int extra) {
        // The controller is shared, so events for items from other screens are ignored, as are
        // events that arrive after the context is gone.
        if (playing == null || item != playing.mPoemPlayInfo || context == null) {
            return;
        }
        // Other screens learn of start and stop through local broadcasts, since they do not hold
        // this fragment.
        String action = isPlaying()
                ? "com.kk.kkyuwen.action_broadcast_mine_playing_start"
                : "com.kk.kkyuwen.action_broadcast_mine_playing_stop";
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        if (getActivity() instanceof AudioPlayer.StateListener) {
            ((AudioPlayer.StateListener) getActivity()).onStateChanged(item, item.playState);
        }
        // Redraws every row so that only the playing take shows the pause drawable.
        adapter.notifyDataSetChanged();
    }

    void uploadRecord(LocalRecordInfo info) {
        VoiceUploader uploader = new VoiceUploader(context);
        uploader.setRecordInfo(info);
        uploader.setShareListener(new RecordShareDelegate(this));
        uploader.show();
    }

    void openKewenInfo(MyReleaseRecordInfo info) {
        // If the lesson is not cached yet, this starts the lookup and returns null, so the tap
        // does nothing until the data has arrived.
        KewenRecord record = getKewenInfo(info.mKewenId, info.bookId);
        if (record == null) {
            return;
        }
        Kewen kewen = new Kewen(record);
        // The lesson screen takes a list plus an index; a single lesson is sent as a one-item list
        // at index 0.
        ArrayList<Kewen> list = new ArrayList<Kewen>();
        list.add(kewen);
        Intent intent = new Intent(context, KewenInfoActivity.class);
        intent.putExtra("param_grade_id", record.gradeId);
        intent.putExtra("param_press_id", record.pressId);
        intent.putExtra("unit_name", record.unit);
        intent.putParcelableArrayListExtra("kewen_list", list);
        intent.putExtra("kewen_list_index", 0);
        startActivity(intent);
    }

    /**
     * The position is captured when the dialog opens, and deleteRecord checks its bounds again
     * when confirmed.
     */
    void confirmDelete(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.confirm_delete_record);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.ok);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteRecord(position);
            }
        });
        dialog.show();
    }

    /** The local take and its file go at once; a released one also on the server. */
    void deleteRecord(int position) {
        // The position may be stale, for example after a reload while the dialog was open, so an
        // index outside the list is ignored.
        if (position < 0 || position >= records.size()) {
            return;
        }
        final MyReleaseRecordInfo info = records.get(position);
        // The take being deleted is stopped and forgotten, so later play events and isPlaying no
        // longer point at a removed row.
        if (info == playing) {
            player.removePoem(info.mPoemPlayInfo);
            playing = null;
        }
        // A positive mId marks a row backed by a local_record entry; that row's voiceUrl is the
        // path of its local file.
        if (info.mId > 0) {
            LocalRecordTable.deleteById(context, info.mId);
            new File(info.voiceUrl).delete();
        }
        // A failed server delete only shows a toast. The row is still removed below and is not put
        // back.
        if (!TextUtils.isEmpty(info.vid) && UserSession.isLoggedIn()) {
            RequestQueueManager.getQueue(context).add(new LoginStatusRequest(DELETE_URL + "?vid=" + info.vid,
                    new Response.Listener<BasicResp>() {
                        @Override
                        public void onResponse(BasicResp response) {
                            if (response.getStatus() != 200) {
                                showToast(R.string.del_record_fail);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showToast(R.string.del_record_fail);
                        }
                    }));
        }
        // Removed by identity rather than by position, so the row goes even if the list shifted
        // during the request.
        records.remove(info);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void showShareDialog(MyReleaseRecordInfo info) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setCallback(new RecordShareListener(this, info));
        dialog.show();
    }

    /** The cached lesson, or null while the book database and the server are asked for it. */
    KewenRecord getKewenInfo(int kewenId, int bookId) {
        // Order of checks: a cached lesson is returned; an invalid id (0 or less) or one already
        // requested returns the cache value, which is null. Only the first call for an id falls
        // through.
        KewenRecord cached = kewenCache.get(kewenId);
        if (cached != null || kewenId <= 0 || !requestedKewenIds.add(kewenId)) {
            return cached;
        }
        DataManager dm = DataManager.getInstance();
        // Three independent lookups: the local lesson row, the book with its lessons when a book
        // id is known, and the server record. Their listeners take the result from here.
        dm.queryKewenRecord(12018, context, kewenId, LESSON_FIELDS, new RecordDataLoadListener(this));
        if (bookId > 0) {
            dm.queryBookWithKewens(11004, context, bookId, FindContentFragment.BOOK_FIELDS, new KewenLoadCallback(this, kewenId));
        }
        String url = ApiSigner.signedUrl(ApiSigner.KEWEN_GET_PATH, ApiSigner.TEXT_ID_PARAM, kewenId);
        RequestQueueManager.getQueue(context).add(new KewenInfoRequest(url,
                new MyReleaseKewenInfoListener(this), new MyReleaseErrorLogListener(this)));
        // The caller draws the row with its rename until a later redraw finds the lesson in the
        // cache.
        return null;
    }

    private static long parseTime(String time) {
        try {
            // Parses local-record time strings in the pattern yyyy-MM-dd HH:mm:ss into epoch
            // milliseconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            // An unparsable string records time 0.
            return 0;
        } catch (NullPointerException e) {
            // A null time string makes parse throw here, and it also records time 0.
            return 0;
        }
    }

    /**
     * Draws each row from owner.records and sends every row button to one shared listener, which
     * tells the buttons apart by their ItemTag.
     */
    static class RecordAdapter extends BaseAdapter {
        final MyReleaseFragment owner;
        final RecordItemButtonListener buttonListener;

        RecordAdapter(MyReleaseFragment owner) {
            this.owner = owner;
            buttonListener = new RecordItemButtonListener(owner);
        }

        @Override
        public int getCount() {
            return owner.records.size();
        }

        @Override
        public Object getItem(int position) {
            return owner.records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every field and tag is set again below, so no
            // stale data survives.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_info_item, parent, false);
            }
            MyReleaseRecordInfo info = owner.records.get(position);
            // This also starts the lesson lookup for rows seen for the first time.
            KewenRecord kewen = owner.getKewenInfo(info.mKewenId, info.bookId);
            ((TextView) convertView.findViewById(R.id.base_info_username)).setText(info.uname);
            ((TextView) convertView.findViewById(R.id.base_info_kewen_name))
                    .setText(kewen != null ? kewen.name : info.rename);
            TextView state = (TextView) convertView.findViewById(R.id.base_info_record_publish_state);
            // A row without a server vid is a local take: its state text invites an upload, and
            // its praise count stays blank.
            boolean local = TextUtils.isEmpty(info.vid);
            state.setText(local ? R.string.click_to_upload : R.string.already_upload);
            state.setTextColor(owner.getResources().getColor(local ? R.color.record_to_upload_color
                    : R.color.text_gray_999999));
            ((TextView) convertView.findViewById(R.id.base_info_item_count_btn))
                    .setText(local ? "" : String.valueOf(info.praise));
            View play = convertView.findViewById(R.id.base_info_play_btn);
            // Only the row whose take is playing at this moment gets the pause drawable;
            // onPlayEvent redraws the list to keep this current.
            play.setBackgroundResource(info == owner.playing && owner.isPlaying()
                    ? R.drawable.upload_play_pause_button_selector : R.drawable.upload_play_button_selector);
            // Button codes here must match what RecordItemButtonListener expects: 12 upload, 11
            // play, 16 share, 15 delete.
            bind(state, position, 12);
            bind(play, position, 11);
            bind(convertView.findViewById(R.id.base_info_item_share_btn), position, 16);
            bind(convertView.findViewById(R.id.base_info_item_del_btn), position, 15);
            return convertView;
        }

        private void bind(View v, int position, int code) {
            // A new tag on each bind replaces the old one from the recycled row, so taps report
            // the current position.
            v.setTag(new ItemTag(position, code));
            v.setOnClickListener(buttonListener);
        }
    }
}
