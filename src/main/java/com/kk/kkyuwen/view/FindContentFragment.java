/*
 * Loads a paged list of voice recordings from a URL built from the settings given before the view
 * is created, shows it in a MultiListView and plays the recordings one after another. loadPage
 * sends a Volley request whose PlazaLoadListener and PlazaErrorListener handle the reply. Each row
 * looks up its lesson name in kewenCache and asks DataManager through a KewenQueryCallback when
 * the name is missing. RecordPlayer owns the single AudioPlayer and the playing index, which the
 * play card, the row buttons and the card handler all share. A login receiver stays registered
 * from onCreateView to onDestroyView.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.BasicResp;
import com.kk.kkyuwen.net.bean.PlazaRecordResp;
import com.kk.kkyuwen.net.bean.VoiceRecordResp;
import com.kk.kkyuwen.net.request.BeanRequest;
import com.kk.kkyuwen.network.UserSession;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One page of the recordings plaza: a pull-to-refresh, load-more list of recordings that plays
 * them in turn. FindPagerFragment gives it its URL, parameters and page type.
 */
public class FindContentFragment extends Fragment implements MultiListView.ListViewListener {
    /**
     * Page size sent with each request; onLoadMore also uses it to tell whether the last page came
     * full.
     */
    static final int PAGE_SIZE = 20;
    /** A book's id, grade, term, press and its catalog of lessons (BookDao's flags). */
    static final long BOOK_FIELDS = BookDao.FLAG_ID | BookDao.FLAG_GRADE_ID | BookDao.FLAG_TERM
            | BookDao.FLAG_PRESS_ID | BookDao.FLAG_CATALOG;
    static final String PRAISE_URL = "http://api.example/voice/praise.do?vid=";
    static final String SHARE_URL = "http://activity.example/s/app/share/index.html";

    /**
     * Pairs a server record with the player item that RecordPlayer loads: the adapter binds the
     * record, and playback uses the item.
     */
    public static class RecordItem {
        VoiceRecordResp record;
        AudioPlayer.PlayItem mediaItem;
    }

    /**
     * Lesson records by lesson id; the adapter reads names from it, and the play card gets the
     * same map.
     */
    final SparseArray<KewenTextQuery.KewenRecord> kewenCache = new SparseArray<KewenTextQuery.KewenRecord>();
    /** Lesson ids whose book is being asked for. */
    final Set<Integer> pageRecords = new HashSet<Integer>();
    final List<RecordItem> items = new ArrayList<RecordItem>();
    final BaseAdapter adapter = new RecordAdapter();
    final RecordPlayer recordPlayer = new RecordPlayer();
    boolean keepUserCard;
    MultiListView listView;
    String sourceTag = "";
    private Context context;
    private FindMainFragment.TabSwitchListener keyListener;
    private View userCardView;
    /** Holds the card in the list's header, so a new list can take the card on. */
    private FrameLayout cardHolder;
    /**
     * Query parameters, appended in insertion order before page and size.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Compared with FindPagerFragment's action constants by the is...Mode methods.
     */
    private int pageType;
    private String url;
    private View loginNotice;
    private View loadFail;
    private View emptyFriends;
    private LoginReceiver loginReceiver;
    private PlayDialog playCard;
    /**
     * Index into items of the row whose play card is open; the handler plays or resumes this row.
     */
    private int cardPosition;
    /** The play card's button: what 4 plays its row, 5 pauses. */
    private final Handler cardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Play on the row that is already loaded resumes it instead of reloading; play on any
            // other row starts it afresh; pause needs a live player. The card then shows the state
            // in msg.what whether or not a branch ran.
            if (msg.what == 4 && recordPlayer.index == cardPosition && recordPlayer.player != null) {
                recordPlayer.player.resume();
            } else if (msg.what == 4) {
                recordPlayer.play(cardPosition);
            } else if (msg.what == 5 && recordPlayer.player != null) {
                recordPlayer.player.pause();
            }
            playCard.setPlayState(msg.what);
        }
    };

    public void setKeyListener(FindMainFragment.TabSwitchListener listener) {
        this.keyListener = listener;
    }

    public void setUserCardView(View view) {
        this.userCardView = view;
    }

    public void setParams(LinkedHashMap<String, String> params) {
        this.params = params;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_find_content, container, false);
        listView = (MultiListView) view.findViewById(R.id.find_content_list);
        loginNotice = view.findViewById(R.id.find_login_notice);
        loadFail = view.findViewById(R.id.find_load_fail);
        emptyFriends = view.findViewById(R.id.find_empty_friends);
        loadFail.setOnClickListener(new RetryClickListener(this));
        // The user card goes in only on the recommend page; a card still held by another parent is
        // detached first, since a view can have only one parent.
        if (userCardView != null && isUserInfoMode()) {
            if (userCardView.getParent() != null) {
                ((ViewGroup) userCardView.getParent()).removeView(userCardView);
            }
            cardHolder = new FrameLayout(context);
            cardHolder.addView(userCardView);
            listView.addHeaderView(cardHolder);
            // Closing removes only the header from the list; cardHolder stays set.
            userCardView.findViewById(R.id.user_card_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUserCard();
                }
            });
        }
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Header rows come first among the list's positions, so subtracting their count
                // gives the items index; a header tap gives a negative index, which showPlayCard
                // ignores.
                showPlayCard(position - listView.getHeaderViewsCount(), row);
            }
        });
        loginReceiver = new LoginReceiver(this);
        // Either a login-with-user-info broadcast or an info-complete broadcast reaches
        // LoginReceiver, which holds this fragment.
        IntentFilter filter = new IntentFilter("param_login_success_getuserinfo");
        filter.addAction("com.kk.kkyuwen.action_broadcast_info_complete");
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, filter);
        // The first page loads as soon as the view exists, so url and params must be set before
        // then; a null url loads nothing.
        reload();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering and stopping here pair with onCreateView, so the receiver and the player
        // do not outlive the view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        recordPlayer.stop();
        super.onDestroyView();
    }

    /** Loads the first page again; the user card shows who is logged in. */
    void reload() {
        // cardHolder is non-null only when the card was added, so other pages skip this. The
        // avatar loads only for a logged-in user, while the name is set either way.
        if (cardHolder != null) {
            ((TextView) userCardView.findViewById(R.id.user_card_name)).setText(UserSession.getUname());
            if (UserSession.isLoggedIn()) {
                ImageLoaderManager.getInstance(context).displayCircleImage(AppUtils.getAvatarUrl(UserSession.getUid()),
                        (CircleImageView) userCardView.findViewById(R.id.user_card_head), R.drawable.found_head_default);
            }
        }
        // Any earlier failure view or empty-friends view is hidden before the new request goes
        // out.
        loadFail.setVisibility(View.GONE);
        emptyFriends.setVisibility(View.GONE);
        loadPage(1);
    }

    private void loadPage(int page) {
        if (url == null) {
            return;
        }
        // Builds url?k1=v1&k2=v2&page=P&size=20; with no params the result is url?page=P&size=20.
        StringBuilder sb = new StringBuilder(url).append('?');
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("page=").append(page).append("&size=").append(PAGE_SIZE);
        BeanRequest<PlazaRecordResp> request = new BeanRequest<PlazaRecordResp>(sb.toString(), PlazaRecordResp.class,
                new PlazaLoadListener(this, page > 1, page, url), new PlazaErrorListener(this, page));
        // Tagging with the base url puts every page request of this list under one tag in the
        // queue.
        request.setTag(url);
        RequestQueueManager.getQueue(context).add(request);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /** The next page, while the pages so far came full. */
    @Override
    public void onLoadMore() {
        // An empty list or a short last page means there is nothing more to load: 40 items ask for
        // page 3, while 45 items stop.
        if (items.isEmpty() || items.size() % PAGE_SIZE != 0) {
            listView.stopLoadMore();
            return;
        }
        loadPage(items.size() / PAGE_SIZE + 1);
    }

    boolean isUserInfoMode() {
        return pageType == FindPagerFragment.ACTION_RECOMMEND;
    }

    boolean isRecordMode() {
        return pageType == FindPagerFragment.ACTION_FRIEND_LIST;
    }

    boolean isNoResultMode() {
        return pageType == FindPagerFragment.ACTION_NEWS;
    }

    boolean isSearchMode() {
        return pageType == FindPagerFragment.ACTION_PUBLISH;
    }

    void showLoginNotice(boolean show) {
        loginNotice.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showLoadFail() {
        loadFail.setVisibility(View.VISIBLE);
    }

    void showEmptyFriends() {
        emptyFriends.setVisibility(View.VISIBLE);
    }

    void removeUserCard() {
        if (cardHolder != null) {
            listView.removeHeaderView(cardHolder);
        }
    }

    void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public boolean isMediaPlaying() {
        return recordPlayer.player != null && recordPlayer.player.isPlaying();
    }

    /** Stops the playing and shows the rows again (the page is left). */
    public void refreshAdapter() {
        recordPlayer.stop();
        adapter.notifyDataSetChanged();
    }

    /** The floating play card of a row: who read, the book, the lesson, play and pause. */
    void showPlayCard(int position, View row) {
        // Positions outside items, such as header taps, are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The card is built once and reused; it shares kewenCache, and its extra button only hides
        // it.
        if (playCard == null) {
            playCard = new PlayDialog(context, cardHandler);
            playCard.setItemMap(kewenCache);
            playCard.setExtraClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playCard.hide();
                }
            });
        }
        cardPosition = position;
        VoiceRecordResp record = items.get(position).record;
        int[] location = new int[2];
        row.getLocationOnScreen(location);
        // The row's on-screen y, the second element of location, becomes the card's anchor.
        playCard.setAnchorY(location[1]);
        playCard.setPlayData(record.getUname(), record.getUid(), record.getKewen(), record.getThumb(), record.getGradeId());
        // State 4 (playing) only when this row is RecordPlayer's row and the player is playing;
        // otherwise 0, the same value resetCard sets.
        playCard.setPlayState(recordPlayer.index == position && isMediaPlaying() ? 4 : 0);
        playCard.show();
    }

    /** Praises a row's recording; without a session the phone login opens. */
    void praise(final VoiceRecordResp record) {
        RequestQueueManager.getQueue(context).add(new BeanRequest<BasicResp>(PRAISE_URL + record.getVid(),
                BasicResp.class, new Response.Listener<BasicResp>() {
            @Override
            public void onResponse(BasicResp resp) {
                // On success the count and the flag are changed locally and the list is redrawn
                // without a refetch; any status other than 200 or -304 is ignored.
                if (resp.getStatus() == 200) {
                    record.setPraised(true);
                    record.setPraise(record.getPraise() + 1);
                    adapter.notifyDataSetChanged();
                } else if (resp.getStatus() == -304) {
                    startActivity(new Intent(context, PhoneLoginActivity.class));
                }
            }
        }, new PlazaErrorListener(this, 0)));
    }

    /** "Name read lesson" with the recording's link, on the platform picked. */
    static void share(final Activity activity, VoiceRecordResp record, String kewenName) {
        // The lesson name falls back to the record's own vname when the cache has none.
        final String text = activity.getString(R.string.share_yuwen_title, record.getUname(),
                kewenName != null ? kewenName : record.getVname());
        // The link is the share page with uid and then vid appended through UrlBuilder.
        final String link = UrlBuilder.appendParam(UrlBuilder.appendParam(SHARE_URL, "uid", record.getUid()),
                "vid", record.getVid());
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setCallback(new ShareDialog.OnShareTargetListener() {
            @Override
            public void onShareTarget(ShareHelper.SharePlatform target) {
                // The app name is the title, and a fixed image goes with the text and the link.
                new ShareHelper(activity).share(target, activity.getString(R.string.app_name), text,
                        R.drawable.share_image, link);
            }
        });
        dialog.show();
    }

    /** A recording's row as the plaza and the found page show it: avatar, name, praise count and share. */
    static void bindRow(final Activity activity, View row, final VoiceRecordResp record, final String kewenName) {
        ImageLoaderManager.getInstance(activity).displayCircleImage(AppUtils.getAvatarUrl(record.getUid()),
                (CircleImageView) row.findViewById(R.id.found_item_head), R.drawable.found_head_default);
        ((TextView) row.findViewById(R.id.found_item_name)).setText(record.getUname());
        TextView praise = (TextView) row.findViewById(R.id.found_item_praise);
        // The praise view shows the count and is selected when this user has already praised the
        // recording.
        praise.setText(String.valueOf(record.getPraise()));
        praise.setSelected(record.isPraised());
        // The listener is set on each bind, so a recycled row shares the record it now shows, not
        // the old one.
        row.findViewById(R.id.found_item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity, record, kewenName);
            }
        });
    }

    /** Plays the list in turn from its first recording. */
    public void playRecordList() {
        // play(0) destroys any current player first; on an empty list it only stops.
        recordPlayer.play(0);
    }

    /** Plays the rows one after another and tells FindPagerFragment's icon and the play card. */
    class RecordPlayer implements AudioPlayer.StateListener {
        /**
         * The only player; null before anything has loaded and after stop.
         */
        AudioPlayer player;
        /**
         * items index of the row being played, −1 when none; stop broadcasts only if it was set.
         */
        int index = -1;

        /** A new player for each row, as the player's own callers do; destroy sends no callback. */
        void play(int position) {
            // Past the end, as after the last row completes, playback stops and the stop broadcast
            // goes out.
            if (position >= items.size()) {
                stop();
                return;
            }
            if (player != null) {
                player.destroy();
            }
            // index changes before load, so callbacks for the new item match items.get(index) in
            // onStateChanged.
            index = position;
            player = new AudioPlayer(context);
            player.setListener(this);
            AudioPlayer.PlayItem item = items.get(position).mediaItem;
            // The item is marked loading before load; its later states arrive through
            // onStateChanged.
            item.playState = AudioPlayer.STATE_LOADING;
            player.load(item);
            send("com.kk.kkyuwen.action_broadcast_record_playing_start");
        }

        void stop() {
            if (player != null) {
                // The current item is marked completed and forwarded to the activity before the
                // player goes.
                if (player.item != null) {
                    player.item.playState = AudioPlayer.STATE_COMPLETED;
                    forward(player.item, 0);
                }
                player.destroy();
                player = null;
            }
            // Stopping with nothing started sends no broadcast and leaves the card as it is.
            if (index >= 0) {
                resetCard();
                index = -1;
                send("com.kk.kkyuwen.action_broadcast_record_playing_stop");
            }
        }

        /** The load failed: the first page is asked for again. */
        void retry() {
            reload();
        }

        /** Prepared starts the row; its end, or a row that fails, goes on to the next. */
        @Override
        public void onStateChanged(AudioPlayer.PlayItem item, int duration) {
            // Every state is forwarded first, even for an old or foreign item; only the current
            // row's item then drives playback.
            forward(item, duration);
            if (index < 0 || index >= items.size() || item != items.get(index).mediaItem) {
                return;
            }
            // Prepared starts playback. Completed or error resets the card and moves to index + 1,
            // which stops after the last row: with 3 rows, row 2 ending calls play(3) and then
            // stop.
            if (item.playState == AudioPlayer.STATE_PREPARED) {
                player.start();
            } else if (item.playState == AudioPlayer.STATE_COMPLETED || item.playState == AudioPlayer.STATE_ERROR) {
                resetCard();
                play(index + 1);
            }
        }

        /** The play card of the row that stopped or ended shows play again. */
        private void resetCard() {
            // Only a card opened on the playing row is reset; a card showing another row keeps its
            // state.
            if (playCard != null && index == cardPosition) {
                playCard.setPlayState(0);
            }
        }

        /** The main screen shows its volume tip while the plaza plays. */
        private void forward(AudioPlayer.PlayItem item, int duration) {
            // Only an activity that implements the player's listener gets the states; nothing is
            // forwarded otherwise, including when the fragment is detached and getActivity is
            // null.
            if (getActivity() instanceof AudioPlayer.StateListener) {
                ((AudioPlayer.StateListener) getActivity()).onStateChanged(item, duration);
            }
        }

        private void send(String action) {
            // Broadcasts go through LocalBroadcastManager, so only receivers in this app get them.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; all texts and listeners are set again below.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.found_plaza_item, parent, false);
            final VoiceRecordResp record = items.get(position).record;
            // With no cached lesson, the row shows the record's vname for now.
            KewenTextQuery.KewenRecord kewen = kewenCache.get(record.getKewen());
            bindRow(getActivity(), row, record, kewen != null ? kewen.name : null);
            ((TextView) row.findViewById(R.id.found_item_kewen)).setText(kewen != null ? kewen.name : record.getVname());
            // A lookup starts once per lesson id: the set's add returns false on repeats, so
            // rebinding rows sends no second query, and records without a book id never query.
            if (kewen == null && record.getBookId() > 0 && pageRecords.add(record.getKewen())) {
                DataManager.getInstance().queryBookWithKewens(11004, context, record.getBookId(), BOOK_FIELDS,
                        new KewenQueryCallback(FindContentFragment.this, record.getKewen()));
            }
            row.findViewById(R.id.found_item_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's play button starts at this row, and the sequence then goes on
                    // through the later rows.
                    recordPlayer.play(position);
                }
            });
            row.findViewById(R.id.found_item_praise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise(record);
                }
            });
            return row;
        }
    }
}
