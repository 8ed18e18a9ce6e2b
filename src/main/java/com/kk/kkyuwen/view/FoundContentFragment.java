/*
 * Builds the found tab's main page and keeps it filled from the network. onCreateView wires the
 * three material covers, the game tiles and the plaza entry, then calls showPlaza, which queues a
 * news request and a request for recommended recordings. Results come back to uiHandler: message 2
 * carries the news list and message 3 the recordings. For each recording, resolveLessons looks its
 * lesson up in the database; lessonMissed moves a lesson that was not found on to a book query and
 * then to the server. Once recordIndex reaches the number of recordings, message 4 draws the rows.
 * Playing a row replaces any player already running.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.activity.NewsDetailActivity;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.NewsResp;
import com.kk.kkyuwen.net.bean.PlazaRecordResp;
import com.kk.kkyuwen.net.bean.VoicePlayResp;
import com.kk.kkyuwen.net.bean.VoiceRecordResp;
import com.kk.kkyuwen.net.request.BeanRequest;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The found tab's main page: the material covers, the news, a few plaza recordings with their
 * lessons, and the entry to the plaza.
 */
public class FoundContentFragment extends Fragment implements View.OnClickListener {
    /**
     * Request targets: the news, the first page of three recommended recordings, and the play
     * endpoint, to which play appends a recording's vid.
     */
    static final String NEWS_URL = "http://api.example/news/found.do";
    static final String RECORDS_URL = "http://api.example/voice/recommend.do?page=1&size=3";
    static final String PLAY_URL = "http://api.example/voice/play.do?vid=";

    /** The dictionary app's game modules and their tiles. */
    static final String[] GAMES = {"clear_away", "dekaron", "flappy_word", "hitmole", "magic18"};
    /**
     * Parallel to GAMES by index: onCreateView pairs GAMES[i] with GAME_IDS[i] for i below
     * GAMES.length, so both arrays must keep the same length and order.
     */
    static final int[] GAME_IDS = {R.id.found_game_clear_away, R.id.found_game_dekaron, R.id.found_game_flappy_word,
            R.id.found_game_hitmole, R.id.found_game_magic18};

    /** Lessons resolved (or given up) in the current batch of recordings. */
    static int recordIndex;
    Context context;
    boolean isDownloading;
    /**
     * Resolved lessons keyed by String.valueOf(kewen id). resolveLessons counts an id already here
     * as done without a lookup, and showRecords reads lesson names from it.
     */
    final Map<String, KewenTextQuery.KewenRecord> kewenCache = new HashMap<String, KewenTextQuery.KewenRecord>();
    /**
     * The current batch. lessonMissed searches it for a lesson's book id and compares recordIndex
     * with its size.
     */
    List<VoiceRecordResp> voiceRecords = new ArrayList<VoiceRecordResp>();
    private FindMainFragment.TabSwitchListener tabListener;
    private LinearLayout newsList;
    private LinearLayout recordList;
    private AudioPlayer player;
    /**
     * A Handler built without a looper uses the looper of the thread that constructs this
     * fragment.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 2 is a news list for showNews, 3 a list of recordings for resolveLessons, and 4
            // draws the rows of voiceRecords. The casts are unchecked, so a sender must put the
            // matching list in obj.
            if (msg.what == 2) {
                showNews((List<NewsResp.News>) msg.obj);
            } else if (msg.what == 3) {
                resolveLessons((List<VoiceRecordResp>) msg.obj);
            } else if (msg.what == 4) {
                showRecords();
            }
        }
    };

    /** Lets this page ask FindMainFragment for the plaza. */
    public void setTabListener(FindMainFragment.TabSwitchListener listener) {
        this.tabListener = listener;
    }

    Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set only here, which is why showPlaza refuses to run before the view exists.
        context = getActivity();
        View view = inflater.inflate(R.layout.home_found, container, false);
        int[] ids = {R.id.found_material_general, R.id.found_material_small, R.id.found_material_middle};
        int[] names = {R.string.home_found_study_name_1, R.string.home_found_study_name_2, R.string.home_found_study_name_3};
        int[] details = {R.string.home_found_study_description_1, R.string.home_found_study_description_2,
                R.string.home_found_study_description_3};
        int[] types = {MaterialCoverView.TYPE_GENERAL, MaterialCoverView.TYPE_SMALL, MaterialCoverView.TYPE_MIDDLE};
        // The three arrays above are read together by index. Each cover gets its background type,
        // name and description, and all three share the same kind of click listener.
        for (int i = 0; i < 3; i++) {
            MaterialCoverView cover = (MaterialCoverView) view.findViewById(ids[i]);
            cover.setBackgroundSelector(types[i]);
            cover.setTextName(getString(names[i]));
            cover.setTextDetail(getString(details[i]));
            cover.setOnClickListener(new MaterialClickListener(this));
        }
        for (int i = 0; i < GAMES.length; i++) {
            // Copied to a final local so each tile's listener keeps its own module name.
            final String game = GAMES[i];
            view.findViewById(GAME_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGame(game);
                }
            });
        }
        newsList = (LinearLayout) view.findViewById(R.id.found_news_list);
        recordList = (LinearLayout) view.findViewById(R.id.found_record_list);
        view.findViewById(R.id.found_plaza_entry).setOnClickListener(this);
        // Called last, after newsList and recordList are set, so this first load actually runs.
        showPlaza();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the plaza entry is registered with this listener. Without a tab listener the click
        // does nothing.
        if (v.getId() == R.id.found_plaza_entry && tabListener != null) {
            tabListener.onTabRequested(FindMainFragment.ACTION_TAB_PLAZA);
        }
    }

    /** Loads the news and the recordings again (once the page has its view). */
    public void showPlaza() {
        // Before onCreateView there is no context and no list to fill, so a call at that point is
        // ignored. onCreateView calls this again itself.
        if (newsList == null) {
            return;
        }
        // Both requests go out together and answer independently, so the news and the recordings
        // may appear in either order.
        RequestQueueManager.getQueue(context).add(new BeanRequest<NewsResp>(NEWS_URL, NewsResp.class,
                new NewsResponseHandler(this, new Message()), new NoOpErrorListener(this)));
        RequestQueueManager.getQueue(context).add(new BeanRequest<PlazaRecordResp>(RECORDS_URL,
                PlazaRecordResp.class, new PlazaRecordResponseListener(this), new IgnoreErrorListener(this)));
    }

    public void onBackgroundReset() {
        stopPlayback();
    }

    public void stopPlayback() {
        // After the first call player is null, so later calls do nothing.
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    boolean isDictGameReady() {
        // Both conditions are needed; otherwise openGame offers the download dialog instead.
        return AppUtils.isDictInstalled(context) && AppUtils.isDictVersionSupported(context);
    }

    /** A game is a module of the dictionary app, as the material is. */
    void openGame(String game) {
        if (isDictGameReady()) {
            AppUtils.openDictModule(context, game);
        } else {
            showDownloadDialog();
        }
    }

    void showDownloadDialog() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // Wi-Fi and non-Wi-Fi connections get different wording. Both button listeners receive the
        // dialog so they can close it.
        dialog.setMessage(NetworkStateChecker.isWifi(context) ? R.string.detail_download_kkdict_dialog_wifi_text_found
                : R.string.detail_download_kkdict_dialog_3g_text_found);
        dialog.setPositiveText(R.string.ok);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveListener(new DownloadConfirmListener(this, dialog));
        dialog.setNegativeListener(new DismissClickListener(this, dialog));
        dialog.show();
    }

    void openKewen(KewenTextQuery.KewenRecord record) {
        // KewenInfoActivity gets a one-item list with index 0, so it opens straight on this
        // lesson.
        ArrayList<Kewen> list = new ArrayList<Kewen>();
        list.add(new Kewen(record));
        Intent intent = new Intent(context, KewenInfoActivity.class);
        intent.putExtra("param_grade_id", record.gradeId);
        intent.putExtra("param_press_id", record.pressId);
        intent.putExtra("unit_name", record.unit);
        intent.putParcelableArrayListExtra("kewen_list", list);
        intent.putExtra("kewen_list_index", 0);
        startActivity(intent);
    }

    private void showNews(List<NewsResp.News> news) {
        // Clears the previous titles, so a repeated showPlaza does not stack duplicates.
        newsList.removeAllViews();
        for (final NewsResp.News item : news) {
            TextView title = new TextView(context);
            title.setText(item.title);
            // A title opens its article, as the plaza's news page does.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("artic_id", item.id);
                    intent.putExtra("share_title", item.title);
                    startActivity(intent);
                }
            });
            newsList.addView(title);
        }
    }

    /** Each lesson is looked up in the database, then in its book, then on the server. */
    private void resolveLessons(List<VoiceRecordResp> records) {
        // A new batch: the count restarts at zero, and lessonMissed looks up book ids in this
        // list.
        voiceRecords = records;
        recordIndex = 0;
        // With nothing to resolve, no lookup would ever send message 4, so the empty row list is
        // drawn at once.
        if (records.isEmpty()) {
            showRecords();
        }
        for (VoiceRecordResp record : records) {
            // A cached lesson skips every lookup, because stage 3 only counts it as done. Example:
            // three cached recordings bring recordIndex to 1, 2 and 3, and message 4 is sent on
            // the third.
            if (kewenCache.containsKey(String.valueOf(record.getKewen()))) {
                lessonMissed(record.getKewen(), 3);
            } else {
                // Stage 1 is the local database. KewenInfoDbCallback carries the lesson id for the
                // later stages.
                DataManager.getInstance().queryKewenRecord(12018, context, record.getKewen(),
                        MyReleaseFragment.LESSON_FIELDS, new KewenInfoDbCallback(this, record.getKewen()));
            }
        }
    }

    /** A lookup at the given stage found nothing: tries the next, or counts the lesson as done. */
    void lessonMissed(int kewenId, int stage) {
        // bookId stays 0 when no recording in the batch has this lesson. If several recordings do,
        // the last one's book id wins.
        int bookId = 0;
        for (VoiceRecordResp record : voiceRecords) {
            if (record.getKewen() == kewenId) {
                bookId = record.getBookId();
            }
        }
        // Stage 1 missed and the recording names a book, so that book is searched. Stage 1 without
        // a book, or stage 2, falls through to the server.
        if (stage == 1 && bookId > 0) {
            DataManager.getInstance().queryBookWithKewens(11004, context, bookId, FindContentFragment.BOOK_FIELDS, new KewenDbCallback(this, kewenId));
        } else if (stage < 3) {
            // Server stage, a signed URL with the lesson id as the text id.
            String url = ApiSigner.signedUrl(ApiSigner.KEWEN_GET_PATH, ApiSigner.TEXT_ID_PARAM, kewenId);
            RequestQueueManager.getQueue(context).add(new KewenInfoRequest(url,
                    new KewenInfoResponseListener(this, kewenId), new ErrorLogListener(this)));
        } else if (++recordIndex == voiceRecords.size()) {
            uiHandler.sendEmptyMessage(4);
        }
    }

    private void showRecords() {
        // Rows are rebuilt from voiceRecords each time; kewenCache decides which rows show a
        // clickable lesson name.
        recordList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final VoiceRecordResp record : voiceRecords) {
            View row = inflater.inflate(R.layout.found_plaza_item, recordList, false);
            FoundItemHolder holder = new FoundItemHolder();
            holder.owner = this;
            // An unresolved lesson gives null here. The row is then bound without a name, and its
            // lesson field gets no text and no click.
            KewenTextQuery.KewenRecord kewen = kewenCache.get(String.valueOf(record.getKewen()));
            FindContentFragment.bindRow(getActivity(), row, record, kewen != null ? kewen.name : null);
            TextView lesson = (TextView) row.findViewById(R.id.found_item_kewen);
            if (kewen != null) {
                lesson.setText(kewen.name);
                lesson.setOnClickListener(new KewenItemClickListener(holder, kewen));
            }
            row.findViewById(R.id.found_item_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(record);
                }
            });
            recordList.addView(row);
        }
    }

    /** A new player for each recording; it starts once prepared. */
    private void play(VoiceRecordResp record) {
        // Destroys the previous player first, so only one recording sounds at a time.
        stopPlayback();
        final AudioPlayer p = new AudioPlayer(context);
        player = p;
        // p is the local, so this listener only ever starts the player it was attached to, never a
        // later one stored in the field.
        p.setListener(new AudioPlayer.StateListener() {
            @Override
            public void onStateChanged(AudioPlayer.PlayItem item, int duration) {
                if (item.playState == AudioPlayer.STATE_PREPARED) {
                    p.start();
                }
            }
        });
        // The item's index is the row's position in voiceRecords, and its tag is "found" plus the
        // vid.
        AudioPlayer.PlayItem item = new AudioPlayer.PlayItem(record.getVoice(), voiceRecords.indexOf(record), "found" + record.getVid());
        item.playState = AudioPlayer.STATE_LOADING;
        p.load(item);
        // Alongside playback, a request for this vid goes to the play endpoint, and its result is
        // handled by VoicePlayResponseListener.
        RequestQueueManager.getQueue(context).add(new BeanRequest<VoicePlayResp>(PLAY_URL + record.getVid(),
                VoicePlayResp.class, new VoicePlayResponseListener(this), new SilentErrorListener(this)));
    }

    /**
     * Gives the lesson click listener a route back to this fragment.
     */
    static class FoundItemHolder {
        FoundContentFragment owner;
    }
}
