/*
 * Hosts four tabs (study/home, found, mine, record) in one content container and switches them in
 * selectTab, which hides every fragment found by tag and then adds or shows the one for the index.
 * currentTab is the shared index: it is set from the launch intent, from tab clicks and from saved
 * state. currentBookId comes from an async setting lookup on each resume or from the user DB
 * cache, and is pushed into the home fragment. The record tab needs a book; with none it opens
 * ConfigureBookActivity and falls back to study. It also shows a one-time end prompt when an
 * online flag is "on", and needs two back presses within 2 seconds to exit.
 */
package com.kk.kkyuwen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DictPrefetcher;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.media.AudioPlayer;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.FeedbackManager;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.FindMainFragment;
import com.kk.kkyuwen.view.HomeFragment;
import com.kk.kkyuwen.view.MineMainFragment;
import com.kk.kkyuwen.view.RecordMainFragment;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, AudioPlayer.StateListener {
    private static final String TAG = "MainActivity";
    private static final boolean ENABLED = true;
    public static final String KEY_KEWEN_INDEX = "kewen_index";
    public static final String KEY_INDEX = "index";
    public static final String KEY_LAUNCH_CATEGORY = "launch_category";
    /**
     * Tags under which hideFragments finds fragments again after recreation; home is added under
     * TAG_CONTENT_HOME_GRID.
     */
    private static final String TAG_CONTENT_HOME = "tag_content_home";
    private static final String TAG_CONTENT_HOME_GRID = "tag_content_home_grid";
    private static final String TAG_CONTENT_RECORD = "tag_content_record";
    private static final String TAG_CONTENT_FOUND = "tag_content_found";
    private static final String TAG_CONTENT_MINE = "tag_content_mine";
    private RelativeLayout studyButton;
    private RelativeLayout recordButton;
    private RelativeLayout foundButton;
    private RelativeLayout mineButton;
    private ImageView studyImage;
    private ImageView recordImage;
    private ImageView foundImage;
    private ImageView mineImage;
    private TextView studyText;
    private TextView recordText;
    private TextView foundText;
    private TextView mineText;
    ImageView reddotImage;
    HomeFragment homeFragment;
    private FindMainFragment foundFragment;
    private MineMainFragment mineFragment;
    private RecordMainFragment recordFragment;
    /**
     * Tab index: 0 study, 1 found, 2 mine, 3 record. It is saved under KEY_INDEX and restored.
     */
    private int currentTab;
    private int initialKewenIndex;
    private FragmentManager fragmentManager;
    /**
     * true only while the study tab is shown; onResume passes it to setDarkStatusBar.
     */
    private boolean homeSelected;
    /**
     * 0 means no book is known yet; the record tab checks this before opening.
     */
    int currentBookId;
    /**
     * Time of the last back press that showed the exit hint; 0 at start, so the first press always
     * shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Given to the record fragment only when selectTab creates it.
     */
    private RecordMainFragment.RecordStateListener recordListener=new MainSlideToggleListener(this);
    View tabLine;
    /**
     * Set only by readOnlineConfig, which runs first in onCreate, so showEndPrompt at the end of
     * onCreate sees the final value.
     */
    private boolean endPromptEnabled;
    /**
     * Marks that the prompt was shown in this instance; the persisted flag lives separately in the
     * "end_prompt" preferences.
     */
    boolean promptShown;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readOnlineConfig();
        setContentView(R.layout.main);

        studyButton = (RelativeLayout) findViewById(R.id.main_study_button);
        recordButton = (RelativeLayout) findViewById(R.id.main_record_button);
        foundButton = (RelativeLayout) findViewById(R.id.main_found_button);
        mineButton = (RelativeLayout) findViewById(R.id.main_mine_button);
        studyImage = (ImageView) findViewById(R.id.image_study);
        recordImage = (ImageView) findViewById(R.id.image_record);
        foundImage = (ImageView) findViewById(R.id.image_found);
        mineImage = (ImageView) findViewById(R.id.image_mime);
        studyText = (TextView) findViewById(R.id.text_study);
        recordText = (TextView) findViewById(R.id.text_record);
        foundText = (TextView) findViewById(R.id.text_found);
        mineText = (TextView) findViewById(R.id.text_mime);
        reddotImage = (ImageView) findViewById(R.id.image_reddot);
        tabLine = findViewById(R.id.main_tab_line);
        studyButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        foundButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // Launch tab comes from the intent, defaulting to study (0).
        currentTab = getIntent().getIntExtra(KEY_INDEX, 0);
        initialKewenIndex = getIntent().getIntExtra(KEY_KEWEN_INDEX, 0);
        selectTab(currentTab);
        FeedbackManager.init(this);
        DictPrefetcher.checkDaily(this);
        homeSelected=true;
        showVolumeDialog();
        showEndPrompt();
    }

    @Override
    protected boolean isVolumeDialogEnabled() {
        // false until the found tab has been created; after that it follows the fragment's
        // plaza-refreshing state.
        if(foundFragment==null) {
            return false;
        }
        return foundFragment.isPlazaRefreshing();
    }

    @Override
    public void onStateChanged(AudioPlayer.PlayItem playItem, int message) {
        // Playing or progress states show the volume dialog, every other state hides it; the
        // message argument is not used.
        switch (playItem.playState) {
            case AudioPlayer.STATE_PLAYING:
            case AudioPlayer.STATE_PROGRESS:
                setVolumeDialogVisible(true);
                break;
            default:
                hideVolumeDialog();
                break;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_INDEX, currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reselects the saved tab before super; hideFragments then finds the re-attached fragments
        // by tag instead of making new ones.
        currentTab = savedInstanceState.getInt(KEY_INDEX);
        selectTab(currentTab);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The status bar style is set before super.onResume, using the tab last chosen.
        setDarkStatusBar(homeSelected);
        super.onResume();
        registerUserListener();
        // Read on every resume, so a book chosen elsewhere (settings) reaches home. The book setting
        // is answered through MainPreferenceListener, so currentBookId may still be 0 when the first
        // selectTab runs.
        loadBookInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int reqeustCode, int resultCode, Intent data) {
        super.onActivityResult(reqeustCode, resultCode, data);
        // Any RESULT_OK, including the book chooser started with code 203, reloads the book id
        // from the DB cache and passes it to the home fragment if it exists.
        if (resultCode == RESULT_OK) {
            currentBookId = UserManager.getDbCache(this).bookId;
            if (homeFragment != null) {
                homeFragment.updateBook(currentBookId);
            }
        }
    }

    /**
     * Clears every tab highlight, queues hides for all existing fragments, then adds or shows the
     * chosen one. Each case also notifies the other existing fragments: found gets refreshMain,
     * record releases its recording state, and mine is told to update.
     */
    private void selectTab(int index) {
        clearTabSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                enableDarkStatusBar();
                homeSelected=true;
                findViewById(R.id.root_main).setBackgroundResource(R.color.main_color);
                studyImage.setSelected(true);
                studyText.setSelected(true);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    homeFragment.setBookId(currentBookId);
                    transaction.add(R.id.conent_layout, homeFragment, TAG_CONTENT_HOME_GRID);
                } else {
                    homeFragment.setBookId(currentBookId);
                    transaction.show(homeFragment);
                }
                if (foundFragment != null) {
                    foundFragment.refreshMain();
                }
                if (recordFragment != null) {
                    recordFragment.releaseRecordingState();
                }
                if (mineFragment != null) {
                    mineFragment.notifyUpdateFragment();
                }
                // A nonzero "param_book_id" in the launch intent overrides the book and loads it
                // with -1; the intent stays the same, so this repeats on every switch to study.
                if(getIntent().getIntExtra("param_book_id", 0) != 0) {
                    homeFragment.setBookId(getIntent().getIntExtra("param_book_id", 0));
                    homeFragment.loadBook(-1);
                }
                break;
            case 1:
                disableDarkStatusBar();
                homeSelected=false;
                findViewById(R.id.root_main).setBackgroundResource(R.color.white);
                foundImage.setSelected(true);
                foundText.setSelected(true);
                if (foundFragment == null) {
                    foundFragment = new FindMainFragment();
                    transaction.add(R.id.conent_layout, foundFragment, TAG_CONTENT_FOUND);
                } else {
                    transaction.show(foundFragment);
                }
                if (recordFragment != null) {
                    recordFragment.releaseRecordingState();
                }
                if (mineFragment != null) {
                    mineFragment.notifyUpdateFragment();
                }
                break;
            case 2:
                disableDarkStatusBar();
                homeSelected=false;
                findViewById(R.id.root_main).setBackgroundResource(R.color.white);
                mineImage.setSelected(true);
                mineText.setSelected(true);
                if (mineFragment == null) {
                    mineFragment = new MineMainFragment();
                    transaction.add(R.id.conent_layout, mineFragment, TAG_CONTENT_MINE);
                } else {
                    transaction.show(mineFragment);
                }
                if (foundFragment != null) {
                    foundFragment.refreshMain();
                }
                if (recordFragment != null) {
                    recordFragment.releaseRecordingState();
                }
                break;
            case 3:
                if(currentBookId==0) {
                    // the async book load may not have answered yet
                    currentBookId = UserManager.getDbCache(this).bookId;
                }
                if(currentBookId==0) {
                    // no book chosen yet: ask for one and fall back to the study tab
                    Intent intent = new Intent(this, ConfigureBookActivity.class);
                    intent.putExtra("from", 5);
                    intent.putExtra("requestcode", 203);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The recursive selectTab(0) commits its own transaction; returning here drops
                    // the outer one, which only held hide operations.
                    startActivityForResult(intent, 203);
                    currentTab=0;
                    selectTab(currentTab);
                    return;
                } else {
                    disableDarkStatusBar();
                    homeSelected=false;
                    findViewById(R.id.root_main).setBackgroundResource(R.color.white);
                    recordImage.setSelected(true);
                    recordText.setSelected(true);
                    if (recordFragment == null) {
                        recordFragment = new RecordMainFragment();
                        recordFragment.setStateListener(recordListener);
                        transaction.add(R.id.conent_layout, recordFragment, TAG_CONTENT_RECORD);
                    } else {
                        transaction.show(recordFragment);
                    }
                    // Called on every switch to record, whether the fragment is new or only shown.
                    recordFragment.resetScreenTimeout();
                    if (foundFragment != null) {
                        foundFragment.refreshMain();
                    }
                    if (mineFragment != null) {
                        mineFragment.notifyUpdateFragment();
                    }
                }
                break;
            default:
                break;
        }
        // Allowing state loss lets the switch commit even after the state is saved, as in
        // onRestoreInstanceState or a result callback.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 清空上一次的选中状态。
     */
    private void clearTabSelection() {
        studyImage.setSelected(false);
        recordImage.setSelected(false);
        foundImage.setSelected(false);
        mineImage.setSelected(false);
        studyText.setSelected(false);
        recordText.setSelected(false);
        foundText.setSelected(false);
        mineText.setSelected(false);
    }

    /**
     * 隐藏所有fragment。因为首次启动，会显示第一个tab，所以先把所有已经添加的fragment隐藏起来才能够再次显示。
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // All four fields are re-read from the fragment manager, so after recreation they point at
        // restored fragments, and a tag with no fragment resets its field to null.
        foundFragment = (FindMainFragment) fragmentManager.findFragmentByTag(TAG_CONTENT_FOUND);
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_CONTENT_HOME_GRID);
        mineFragment = (MineMainFragment) fragmentManager.findFragmentByTag(TAG_CONTENT_MINE);
        recordFragment = (RecordMainFragment) fragmentManager.findFragmentByTag(TAG_CONTENT_RECORD);
        if (foundFragment != null) {
            transaction.hide(foundFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (recordFragment != null) {
            transaction.hide(recordFragment);
        }
    }

    @Override
    public void onClick(View view) {
        // Study, mine and record first reload the found fragment's main view; switching to found
        // does not. The analytics event is sent after the switch.
        if (view.equals(studyButton)) {
            stopFoundPlayback();
            currentTab = 0;
            selectTab(currentTab);
            Analytics.onEvent(this, "main_study_click");
        } else if (view.equals(foundButton)) {
            currentTab = 1;
            selectTab(currentTab);
            Analytics.onEvent(this, "main_found_click");
        } else if (view.equals(mineButton)) {
            stopFoundPlayback();
            currentTab = 2;
            selectTab(currentTab);
            Analytics.onEvent(this, "main_mine_click");
        } else if (view.equals(recordButton)) {
            stopFoundPlayback();
            currentTab = 3;
            selectTab(currentTab);
            Analytics.onEvent(this, "main_record_click");
        }
    }

    @Override
    public void onBackPressed() {
        // On the record tab the fragment may consume back. Otherwise a press more than 2000 ms
        // after the last hint shows the hint again, and a quicker one exits: hint at 10000 ms,
        // press at 11500 ms gives 1500 and exits, while a press at 13000 ms gives 3000 and shows
        // the hint.
        if(currentTab==3&&recordFragment!=null&&recordFragment.handleBackPressed()) {
        } else {
            if(System.currentTimeMillis()-lastBackPressTime>2000) {
                lastBackPressTime=System.currentTimeMillis();
                Toast.makeText(this, R.string.main_back_key_up_hint_text, Toast.LENGTH_SHORT).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void stopFoundPlayback() {
        if (foundFragment != null) {
            // Runs only when the found fragment exists; it reloads that fragment's main view.
            foundFragment.reloadMain();
        }
    }

    private void loadBookInfo() {
        AsyncDictDatabase asyncDb = AsyncDictDatabase.getInstance(this);
        // Requests int setting 1 asynchronously; MainPreferenceListener receives the answer and
        // holds this activity.
        asyncDb.requestGetIntSetting(1, this, new MainPreferenceListener(this));
    }


    private void registerUserListener() {
        // Asks FeedbackManager for the unread feedback count; MainUnreadCountCallback receives it
        // with this activity.
        FeedbackManager.getUnreadCount(new MainUnreadCountCallback(this));
    }

    private void showEndPrompt() {
        // Shown only when the online flag enabled it and the persisted flag is still false.
        if(!isEndPromptShown() && endPromptEnabled) {
            EndPromptDialog dialog=new EndPromptDialog(this);
            dialog.setConfirmListener(new MainMenuClickListener(this, dialog));
            dialog.setCancelListener(new MainActivityDismissListener(this,dialog));
            // The confirm button text depends on whether AppUtils reports the poem app as
            // installed.
            if(AppUtils.isPoemInstalled(this)) {
                dialog.setButtonText(R.string.end_prompt_button_know);
            } else {
                dialog.setButtonText(R.string.end_prompt_button);
            }
            dialog.show();
            promptShown =true;
        }
    }
    /**
     * Persists the flag isEndPromptShown reads, under "is_prompt" in the "end_prompt" preferences;
     * apply writes it asynchronously.
     */
    final void markEndPromptShown() {
        SharedPreferences sp=getSharedPreferences("end_prompt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("is_prompt", true);
        editor.apply();
    }
    private boolean isEndPromptShown() {
        SharedPreferences sp=getSharedPreferences("end_prompt", Context.MODE_PRIVATE);
        return sp.getBoolean("is_prompt", false);
    }
    private void readOnlineConfig() {
        OnlineConfigAgent agent=OnlineConfigAgent.getInstance();
        String value=agent.getConfigParams(this, "has_show_end");
        // Only the exact value "on" enables the prompt; null or any other value leaves it off.
        if("on".equals(value)) {
            endPromptEnabled=true;
        }
    }
    /**
     * Wraps a titleless Dialog that cannot be cancelled by back or an outside touch; both buttons
     * go through this class's onClick to the supplied listeners.
     */
    class EndPromptDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
        private final Dialog dialog;
        private Button confirmButton;
        private TextView closeButton;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;
        public EndPromptDialog(Context context) {
            dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_end_prompt);
            confirmButton=(Button) dialog.findViewById(R.id.button);
            closeButton=(TextView) dialog.findViewById(R.id.close_button);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        public void setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener=confirmListener;
        }
        public void setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener=cancelListener;
        }
        public void setButtonText(int res) {
            confirmButton.setText(res);
        }
        public void show() {
            confirmButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            dialog.setOnCancelListener(this);
            // Any exception from Dialog.show is caught and ignored, so showEndPrompt still sets
            // promptShown.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
        public void dismiss() {
            dialog.dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            
        }

        @Override
        public void onClick(View view) {
            // With a listener set, the click is passed on and dismissing is left to that listener;
            // without one, the dialog is simply dismissed.
            if(view.equals(confirmButton)) {
                if(confirmListener!=null) {
                    confirmListener.onClick(view);
                } else {
                    dismiss();
                }
            } else if(view.equals(closeButton)) {
                if(cancelListener!=null) {
                    cancelListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        }
    }
}
