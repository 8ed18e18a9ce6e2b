/*
 * Shows one page-by-page list of released recordings for a lesson, PAGE_SIZE rows at a time, and
 * plays a tapped item through the shared PoemPlayController. refresh cancels this tab's requests,
 * clears records and requestedPages, and asks for page 1. Load-more asks for the next page only
 * while the list holds whole pages. Each request hands its page number to ReleaseTabRecordListener
 * or ReleaseTabErrorListener, which update records, requestedPages and the status views. Row
 * titles come from kewenInfoCache, whose lookups getView starts through getKewenInfo. The request
 * tag includes the content type, so each tab cancels only its own requests.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.MyReleaseRecordInfo;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.media.PoemPlayController;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.net.request.ReleaseRecordRequest;
import com.kk.kkyuwen.util.ApiSigner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One tab of a lesson's released recordings (mine, friends' or everyone's), page by page, with
 * playback.
 */
public class ReleaseTabFragment extends Fragment implements PoemPlayController.PlayEventListener {

    public static final String TAG = "ReleaseTabFragment";
    /**
     * Also decides whether another page can exist: a count that is not a multiple of 20 means the
     * last page was short.
     */
    static final int PAGE_SIZE = 20;

    Context context;
    /**
     * Keyed by kewen id; read by getKewenInfo, which passes both lookup listeners this fragment.
     */
    SparseArray<KewenTextQuery.KewenRecord> kewenInfoCache = new SparseArray<KewenTextQuery.KewenRecord>();
    BaseAdapter adapter;
    /**
     * Ids whose lookup has started; a failed add in getKewenInfo prevents a second lookup for the
     * same id.
     */
    Set<Integer> requestingKewenIds = new HashSet<Integer>();
    /** Pages asked for and not answered yet. */
    Set<Integer> requestedPages = new HashSet<Integer>();
    MultiListView listView;
    /**
     * Set when load-more starts; the error listener clears it.
     */
    boolean loadingMore;
    List<MyReleaseRecordInfo> records = new ArrayList<MyReleaseRecordInfo>();

    private String requestUrl;
    private int contentType;
    private int kewenId;
    private boolean toastEnabled;
    private View loadingView;
    private View noDataView;
    private View loadFailView;
    private View loginNotice;
    private final Handler handler = new Handler();
    private PoemPlayController player;
    /**
     * The item last handed to the player, or null when none is.
     */
    private MyReleaseRecordInfo playing;

    public static ReleaseTabFragment newInstance() {
        return new ReleaseTabFragment();
    }

    public void setRequestUrl(String url) {
        requestUrl = url;
    }

    /** ReleaseMainFragment.TAB_MY, TAB_FRIEND or TAB_OTHER. */
    public void setContentType(int type) {
        contentType = type;
    }

    public void setKewenId(int id) {
        kewenId = id;
    }

    public void setToastEnabled(boolean enabled) {
        toastEnabled = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for loadPage, getKewenInfo and showToast, which run outside this method.
        context = getActivity();
        View root = inflater.inflate(R.layout.fragment_release_content, container, false);
        listView = (MultiListView) root.findViewById(R.id.release_record_list);
        loadingView = root.findViewById(R.id.release_record_loading);
        noDataView = root.findViewById(R.id.release_record_empty);
        loadFailView = root.findViewById(R.id.release_record_fail);
        loginNotice = root.findViewById(R.id.release_record_login);
        adapter = new RecordAdapter(this);
        listView.setOnRefreshListener(new MultiListView.ListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // With 40 records this asks for page 3; with 45 the last page was short, so
                // loading stops. With 0 records it asks for page 1, which loadPage skips while
                // page 1 is still awaited.
                if (records.size() % PAGE_SIZE != 0) {
                    listView.stopLoadMore();
                    return;
                }
                loadingMore = true;
                loadPage(records.size() / PAGE_SIZE + 1, true);
            }
        });
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        player = PoemPlayController.getInstance(context);
        // The first page is requested as soon as the view exists.
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Playback stops, the listener is detached and this tab's requests are cancelled, so
        // callbacks do not reach views being destroyed.
        stopPlayback();
        player.setListener(null);
        RequestQueueManager.cancelAll(requestTag());
        super.onDestroyView();
    }

    /** Page 1 again, the list replaced. */
    public void refresh() {
        // Before onCreateView there are no views, so setters and refresh can be called early
        // without effect.
        if (listView == null) {
            return;
        }
        // Cancelled first, so no reply to an older request can reach the list cleared below.
        RequestQueueManager.cancelAll(requestTag());
        requestedPages.clear();
        records.clear();
        noDataView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        loginNotice.setVisibility(View.GONE);
        setLoadingVisible(true);
        loadPage(1, false);
    }

    /** A page is asked for once while its answer is awaited. */
    void loadPage(int page, boolean append) {
        // add returns false while the page is still pending, so a second scroll to the same page
        // sends nothing.
        if (!requestedPages.add(page)) {
            return;
        }
        String url = requestUrl + "?kewen=" + kewenId + "&page=" + page + "&size=" + PAGE_SIZE;
        ReleaseRecordRequest request = new ReleaseRecordRequest(url,
                new ReleaseTabRecordListener(this, page, append, requestTag()),
                new ReleaseTabErrorListener(this, requestTag(), page));
        request.setTag(requestTag());
        RequestQueueManager.getQueue(context).add(request);
    }

    private String requestTag() {
        // Content type 2, for example, gives "ReleaseTabFragment2".
        return TAG + contentType;
    }

    void reloadDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed reload is skipped if the fragment has been removed in the meantime.
                if (isAdded()) {
                    refresh();
                }
            }
        }, 1000);
    }

    /** After -304 with nothing shown: the session is dropped and the tab asks to log in. */
    void showLoginNotice() {
        handler.post(new ReleaseTabLogoutRunnable(this));
        loginNotice.setVisibility(View.VISIBLE);
    }

    void showNoDataView() {
        noDataView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
    }

    void showLoadFailView() {
        loadFailView.setVisibility(View.VISIBLE);
    }

    void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void showToast(int resId) {
        // Toasts need both the flag and a context, which exists only after onCreateView.
        if (toastEnabled && context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    void playRecord(MyReleaseRecordInfo info) {
        // Tapping the item that is playing pauses it. Any other tap, including one on the same
        // item while it is paused, stops the current item and enqueues the tapped one.
        if (playing == info && isPlaying()) {
            player.pausePoem(info.mPoemPlayInfo);
            return;
        }
        stopPlayback();
        playing = info;
        player.setListener(this);
        player.enqueue(info.mPoemPlayInfo);
    }

    public boolean isPlaying() {
        // A track in progress counts as playing as well, so the row shows the pause icon.
        return playing != null && (playing.mPoemPlayInfo.playState == AudioPlayer.STATE_PLAYING
                || playing.mPoemPlayInfo.playState == AudioPlayer.STATE_PROGRESS);
    }

    public void pausePlayback() {
        if (isPlaying()) {
            player.pausePoem(playing.mPoemPlayInfo);
        }
    }

    public void stopPlayback() {
        if (playing != null) {
            player.removePoem(playing.mPoemPlayInfo);
            playing = null;
            if (adapter != null) {
                // Redraws the rows so the old item's icon goes back to play.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPlayEvent(AudioPlayer.PlayItem item, int progress, int duration, int extra) {
        // Only events for the current item redraw the list; progress and duration are not read.
        if (playing != null && item == playing.mPoemPlayInfo && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The cached lesson, or null while the book database and the server are asked for it. */
    KewenTextQuery.KewenRecord getKewenInfo(int id) {
        KewenTextQuery.KewenRecord cached = kewenInfoCache.get(id);
        if (cached != null || id <= 0 || !requestingKewenIds.add(id)) {
            return cached;
        }
        DataManager.getInstance().queryKewenRecord(12018, context, id, MyReleaseFragment.LESSON_FIELDS,
                new KewenCacheListener(this));
        String url = "http://api.example/" + ApiSigner.KEWEN_GET_PATH + "?" + ApiSigner.KEWEN_ID_PARAM + "="
                + id + "&" + ApiSigner.SIGN_PARAM + "=" + ApiSigner.sign(id);
        RequestQueueManager.getQueue(context).add(new KewenInfoRequest(url,
                new KewenInfoListener(this, id), new LogErrorListener(this)));
        return null;
    }

    static class RecordAdapter extends BaseAdapter {
        final ReleaseTabFragment owner;

        RecordAdapter(ReleaseTabFragment owner) {
            this.owner = owner;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_info_item, parent, false);
                // Share and delete are hidden once, at inflation, and recycled rows stay that way.
                convertView.findViewById(R.id.base_info_item_share_btn).setVisibility(View.GONE);
                convertView.findViewById(R.id.base_info_item_del_btn).setVisibility(View.GONE);
            }
            final MyReleaseRecordInfo info = owner.records.get(position);
            // May start a lookup during binding; while it returns null, the row shows info.rename.
            KewenTextQuery.KewenRecord kewen = owner.getKewenInfo(info.mKewenId);
            ((TextView) convertView.findViewById(R.id.base_info_username)).setText(info.uname);
            ((TextView) convertView.findViewById(R.id.base_info_kewen_name))
                    .setText(kewen != null ? kewen.name : info.rename);
            ((TextView) convertView.findViewById(R.id.base_info_record_publish_state))
                    .setText(String.valueOf(info.playCount));
            ((TextView) convertView.findViewById(R.id.base_info_item_count_btn)).setText(String.valueOf(info.praise));
            View play = convertView.findViewById(R.id.base_info_play_btn);
            // The pause icon shows only on the row whose item is playing now.
            play.setBackgroundResource(info == owner.playing && owner.isPlaying()
                    ? R.drawable.upload_play_pause_button_selector : R.drawable.upload_play_button_selector);
            // A new listener is set on each bind, so a recycled row plays the item it currently
            // shows.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.playRecord(info);
                }
            });
            return convertView;
        }
    }
}
