/*
 * Shows the voice recordings of the current book as a list and lets the user download entries one
 * at a time or several at once, and delete downloaded ones. onCreate queues a config request, and
 * each onResume starts a DataManager query whose callback fills items. VoiceAdapter draws two row
 * kinds from that flat list: header rows (TYPE_VOICE) that show groupName, and entry rows
 * (TYPE_GROUP) whose status controls come from DownloadItem.state. Download and delete progress
 * arrives as local broadcasts; DownloadStateReceiver writes each one into the matching item and
 * passes it to the handler through postItemUpdate, and refreshItemView rebinds just that row.
 * Multi-select mode replaces the status controls with checkboxes and gathers picks in
 * selectedItems, which the start button hands to VoiceResourceManager.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.download.VoiceResourceManager;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.VoiceComparisonRequest;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the back, multi-select and start buttons, and tells them apart by comparing
 * the clicked view with each stored field.
 */
public class VoiceDownloadActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private Typeface typeface;
    private ListView listView;
    /**
     * Switches multi-select mode; its label reads multiselect outside the mode and cancel inside
     * it.
     */
    TextView multiselectButton;

    private TextView startDownloadButton;

    /**
     * Flat backing list for the adapter, in display order; a header and its entries are linked
     * only by an equal groupName, so every item needs a non-null groupName for the equals calls in
     * the check listeners.
     */
    ArrayList<DownloadItem> items;
    SparseArray<String> idToNameMap;
    SparseArray<Boolean> idToCheckedMap;

    public static final String PARAM_BOOK_ID = "param_book_id";

    /**
     * Entries picked in multi-select mode; addSelected admits only STATE_NOT_DOWNLOADED or
     * STATE_UPGRADE items and no item twice, and the list is emptied on every resume and after a
     * batch download starts.
     */
    private ArrayList<DownloadItem> selectedItems;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Read by every row bind, so each change to it is followed by adapter.notifyDataSetChanged()
     * to redraw the visible rows in the other mode.
     */
    private boolean multiSelectMode;
    private DownloadStateReceiver downloadReceiver;
    /**
     * Receives the items posted by postItemUpdate; what it does with them is up to
     * VoiceDownloadHandler.
     */
    private Handler handler = new VoiceDownloadHandler(this);

    VoiceAdapter adapter;

    /**
     * Row model shared by the adapter, the broadcast receiver and the check listeners, which all
     * change its public fields in place; state takes one of the nine STATE_ values, 0 to 8.
     */
    public static class DownloadItem {
        public static final int TYPE_VOICE = 1;
        public static final int TYPE_GROUP = 2;
        public static final int STATE_IDLE = 0;
        public static final int STATE_NOT_DOWNLOADED = 1;
        public static final int STATE_WAITING = 2;
        public static final int STATE_DOWNLOADING = 3;
        public static final int STATE_DELETE_FAILED = 4;
        public static final int STATE_DELETE_WAITING = 5;
        public static final int STATE_DOWNLOADED = 6;
        public static final int STATE_DELETING = 7;
        public static final int STATE_UPGRADE = 8;

        public String kewenName;
        public String kewenNumber;
        public String groupName;
        public String extraInfo;
        public int itemType;
        /**
         * Written from broadcasts through updateItemStatus and read by applyItemState,
         * bindItemView, addSelected and canSelectItem to pick controls and decide what can be
         * selected.
         */
        public int state;
        /**
         * Percentage shown as text in the downloading and delete-waiting states; for example 42
         * shows "42%", and a negative value shows empty text. A successful finish sets 100, and
         * most other transitions set 0.
         */
        public int progress;
        /**
         * Key used by findItemById to match broadcast ids, and the value passed to
         * VoiceResourceManager.downloadVoice and to the delete prompt.
         */
        public int id;
        public int sortOrder;
        /**
         * Selection flag of a single entry row, which drives its checkbox.
         */
        public boolean checked;
        /**
         * Mirror of a group's header checkbox, written on the header and on every entry that
         * shares its groupName.
         */
        public boolean groupChecked;
        public boolean marked;
        /**
         * Adapter index from the most recent getView; refreshItemView uses it to find the
         * on-screen row, so it is only as current as that last bind.
         */
        public int position;

        public DownloadItem() {
        }

        /**
         * Header-row form: id stays 0 and kewenName stays null.
         */
        public DownloadItem(int itemType, String groupName) {
            this.itemType = itemType;
            this.groupName = groupName;
        }

        /**
         * Entry-row form, carrying the id that broadcasts and downloads refer to.
         */
        public DownloadItem(int itemType, int id, String kewenName,
                String kewenNumber, String groupName, int sortOrder) {
            this.itemType = itemType;
            this.id = id;
            this.kewenName = kewenName;
            this.kewenNumber = kewenNumber;
            this.groupName = groupName;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Cached child views of an entry row, stored in the row's tag by getKewenNameView; header rows
     * carry no holder, which refreshItemView relies on to skip them.
     */
    private class ViewHolder {
        TextView kewenNameText;
        TextView kewenNumberText;

        FrameLayout statusLine;
        TextView statusText;
        ImageView downloadImage;
        ImageView continueImage;

        ProgressBar downloadProgress;
        ProgressBar deleteProgress;
        TextView stepText;
        ImageView upgradeImage;

        CheckBox checkBox;
    }

    /**
     * Registers the broadcast receiver here and removes it only in onDestroy, so state changes are
     * applied to items even while the activity is paused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_download);
        resources = getResources();
        backButton = (Button) findViewById(R.id.voice_download_button_title);
        multiselectButton = (TextView) findViewById(R.id.voice_download_check_btn);
        listView = (ListView) findViewById(R.id.voice_download_listview_id);
        startDownloadButton = (TextView) findViewById(R.id.voice_download_start_download);
        // The empty view stays visible while items is empty, for example until the query started
        // in onResume returns.
        listView.setEmptyView(findViewById(R.id.voice_download_listview_emptyview));
        backButton.setOnClickListener(this);
        multiselectButton.setOnClickListener(this);
        startDownloadButton.setOnClickListener(this);
        adapter = new VoiceAdapter();
        // The multi-select button starts hidden, and nothing here shows it again.
        multiselectButton.setVisibility(View.INVISIBLE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new ArrayList<DownloadItem>();
        items = new ArrayList<DownloadItem>();
        idToNameMap = new SparseArray<String>();
        idToCheckedMap = new SparseArray<Boolean>();
        // items is assigned before the adapter is attached, because getCount reads it on the first
        // layout pass.
        listView.setAdapter(adapter);
        typeface = FontUtils.getTypeface(this, FontUtils.TYPE_HANZI);
        registerDownloadReceiver();
        requestAudioConfig(UserManager.getDbCache(this).bookId);
    }

    // 在OnCreate()中 ,申请语音配置文件
    private void requestAudioConfig(int bookId) {
        // The request path is a fixed base followed by the book id and ".json"; for example bookId
        // 12 ends in "12.json".
        String jsonName = "http://voice-cdn.example/kewen/audioconfig/download/"
                + bookId;
        String fullName = jsonName + ".json";
        // The response goes to VoiceSizeListener and failures go to VoiceDownloadErrorListener,
        // and both keep a reference to this activity.
        VoiceComparisonRequest request = new VoiceComparisonRequest(fullName,
                new VoiceSizeListener(this), new VoiceDownloadErrorListener(this));
        // Queued on the shared request queue, so the result arrives later and onCreate does not
        // wait for it.
        RequestQueueManager.getQueue(this).add(request);
    }

    /**
     * multiSelectMode outlives a pause, so the button label and the start button's visibility are
     * set again here to match it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (multiSelectMode) {
            multiselectButton.setText(R.string.cancel);
            startDownloadButton.setVisibility(View.VISIBLE);
        } else {
            multiselectButton.setText(R.string.multiselect);
            startDownloadButton.setVisibility(View.GONE);
        }
        selectedItems.clear();
        int userId = UserManager.getDbCache(this).bookId;
        // Reloads the list on every resume with the fixed arguments shown; the rows arrive through
        // VoiceListLoadCallback, which receives this activity.
        DataManager.getInstance().queryDownloadItems(11004,
                this, UserManager.getDbCache(this), 24289L, new VoiceListLoadCallback(this));
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy() so that no broadcast is delivered to a
        // finishing activity.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // While in multi-select mode, back only leaves the mode, the same way onBackPressed does;
        // outside the mode it closes the screen.
        if (v.equals(backButton)) {
            if (multiSelectMode) {
                multiselectButton.setText(R.string.multiselect);
                startDownloadButton.setVisibility(View.GONE);
                multiSelectMode = false;
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        } else if (v.equals(startDownloadButton)) {
            // With nothing selected, a toast is shown and the screen stays in multi-select mode.
            if (selectedItems.size() > 0) {
                multiselectButton.setText(R.string.multiselect);
                startDownloadButton.setVisibility(View.GONE);
                multiSelectMode = false;
                // Rows are redrawn in status mode before the downloads start; their new states
                // arrive later through broadcasts.
                adapter.notifyDataSetChanged();
                VoiceResourceManager downloadHelper = new VoiceResourceManager();
                // The book id from the cache is passed as the user id argument, and each selected
                // item is started as its own download.
                int userId = UserManager.getDbCache(this).bookId;
                for (DownloadItem item : selectedItems) {
                    downloadHelper.downloadVoice(this, userId, item.id);
                }
                // Must run after the loop, because it empties selectedItems.
                clearSelection();
            } else {
                Toast.makeText(this,
                        R.string.no_checked_voice_download_toast_text, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.equals(multiselectButton)) {
            if (multiSelectMode) {
                multiselectButton.setText(R.string.multiselect);
                startDownloadButton.setVisibility(View.GONE);
                multiSelectMode = false;
            } else {
                multiselectButton.setText(R.string.cancel);
                startDownloadButton.setVisibility(View.VISIBLE);
                multiSelectMode = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears checked and groupChecked on each selected entry, then on every header (TYPE_VOICE)
     * whose groupName belongs to a selected entry, so the header checkboxes are cleared too. A
     * group name can appear more than once in selectedGroups, which does not change the contains
     * test. The method does not notify the adapter.
     */
    private void clearSelection() {
        List<String> selectedGroups = new ArrayList<String>();
        for (DownloadItem item : selectedItems) {
            selectedGroups.add(item.groupName);
            item.groupChecked = false;
            item.checked = false;
        }
        for (DownloadItem item : items) {
            if (item.itemType == DownloadItem.TYPE_VOICE) {
                if (selectedGroups.contains(item.groupName)) {
                    item.groupChecked = false;
                    item.checked = false;
                }
            }
        }
        selectedItems.clear();
    }

    /**
     * Same exit from multi-select mode as the back button, so the system back key leaves the mode
     * before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (multiSelectMode) {
            multiselectButton.setText(R.string.multiselect);
            startDownloadButton.setVisibility(View.GONE);
            multiSelectMode = false;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves two row layouts without overriding getViewTypeCount, so each builder checks the root
     * id of a recycled view and inflates a new one when the view belongs to the other kind.
     */
    class VoiceAdapter extends BaseAdapter {
        final VoiceDownloadActivity activity = VoiceDownloadActivity.this;

        /**
         * These listener instances are shared by every entry row; bindItemView puts the row's item
         * in the tag of the download and upgrade images outside multi-select mode, and clears the
         * download image's tag inside it.
         */
        private View.OnClickListener downloadClickListener = new VoiceDownloadItemClickListener(
                this);
        private View.OnClickListener deleteClickListener = new VoiceUpdateItemClickListener(
                this);

        private VoiceAdapter() {
        }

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
        public View getView(int position, View view, ViewGroup parent) {
            // Stores the position on every bind so that later broadcasts can find the row again.
            DownloadItem item = items.get(position);
            item.position = position;
            if (item.itemType == DownloadItem.TYPE_VOICE) {
                return getUnitNameView(position, view, item);
            } else if (item.itemType == DownloadItem.TYPE_GROUP) {
                return getKewenNameView(position, view, item);
            } else {
                return view;
            }
        }

        /**
         * A recycled view is reused only if its root id matches the entry layout; typeface and
         * image listeners are set once at inflation because they are the same for every item, and
         * everything that depends on the item is set in bindItemView.
         */
        private View getKewenNameView(int position, View view, DownloadItem item) {
            ViewHolder holder;
            if (view == null
                    || view.getId() != R.id.voice_download_listview_group_view_name_view) {
                view = inflater
                        .inflate(
                                R.layout.voice_download_item_kewen_name_view, null);
                holder = new ViewHolder();
                holder.kewenNumberText = (TextView) view
                        .findViewById(R.id.voice_download_listview_group_kewen_number);
                holder.kewenNameText = (TextView) view
                        .findViewById(R.id.voice_download_listview_group_kewen_name_view_kewen_name);
                holder.statusLine = (FrameLayout) view
                        .findViewById(R.id.voice_download_status_line);
                holder.downloadImage = (ImageView) view
                        .findViewById(R.id.image_download);
                holder.upgradeImage = (ImageView) view
                        .findViewById(R.id.image_upgrade);
                holder.downloadProgress = (ProgressBar) view
                        .findViewById(R.id.progress_download);
                holder.deleteProgress = (ProgressBar) view
                        .findViewById(R.id.progress_delete);
                holder.continueImage = (ImageView) view
                        .findViewById(R.id.image_continue);
                holder.stepText = (TextView) view.findViewById(R.id.text_download_step);
                holder.statusText = (TextView) view
                        .findViewById(R.id.voice_download_status_text);
                holder.checkBox = (CheckBox) view
                        .findViewById(R.id.voice_download_listview_group_kewen_name_view_check);
                holder.kewenNumberText.setTypeface(typeface);
                holder.kewenNameText.setTypeface(typeface);
                holder.downloadImage.setOnClickListener(downloadClickListener);
                holder.upgradeImage.setOnClickListener(deleteClickListener);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            bindItemView(view, item, holder);
            return view;
        }

        /**
         * Yes/no prompt whose positive listener receives the item and the dialog, and whose
         * negative listener receives the dialog.
         */
        final void showConfirmDialog(DownloadItem item, int promptResId) {
            ConfirmDialog dlg = new ConfirmDialog(VoiceDownloadActivity.this);
            dlg.setMessage(promptResId);
            dlg.setNegativeText(R.string.no);
            dlg.setPositiveText(R.string.yes);
            dlg.setNegativeListener(new VoiceDialogCancelListener(this, dlg));
            dlg.setPositiveListener(new VoiceDownloadConfirmListener(this, item, dlg));
            dlg.show();
        }

        /**
         * Returns quietly for a null item or when AppUtils.checkDownloadVoiceSpace fails. An id of
         * zero or less is reported through DebugUtils, and the download call still runs if that
         * call returns.
         */
        final void downloadVoice(DownloadItem item) {
            if (item == null) {
                return;
            }
            if (!AppUtils.checkDownloadVoiceSpace(VoiceDownloadActivity.this)) {
                return;
            }
            if (item.id <= 0) {
                DebugUtils.throwIfDebuggableWithCode(item.id);
            }
            VoiceResourceManager downloadHelper = new VoiceResourceManager();
            int userId = UserManager.getDbCache(VoiceDownloadActivity.this).bookId;
            downloadHelper.downloadVoice(VoiceDownloadActivity.this, userId, item.id);
        }

        /**
         * Header rows keep no holder and look up their views on every bind. A new
         * GroupCheckListener is attached on each bind so it points at this row's item.
         */
        private View getUnitNameView(int position, View view, DownloadItem item) {
            if (view == null
                    || view.getId() != R.id.favorite_listview_group_view_unit_name_line) {
                view = inflater.inflate(
                        R.layout.favorite_listview_group_unit_name_view, null);
            }
            TextView nameText = (TextView) view
                    .findViewById(R.id.favorite_listview_group_view_unit_name_text);
            CheckBox checkBox = (CheckBox) view
                    .findViewById(R.id.favorite_listview_group_view_unit_name_check);
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameText
                    .getLayoutParams();
            if (multiSelectMode) {
                // The checkbox shows exactly when canSelectItem returns false, that is, when the
                // group still holds an entry in STATE_NOT_DOWNLOADED.
                boolean canSelect = canSelectItem(item);
                if (!canSelect) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnClickListener(new GroupCheckListener(item));
                    if (item.groupChecked) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    // INVISIBLE keeps the checkbox's space, so group names stay lined up whether
                    // or not the box is shown.
                    checkBox.setVisibility(View.INVISIBLE);
                }
                nameParams.setMargins(0, 0, 0, 0);
                nameText.setLayoutParams(nameParams);
            } else {
                // Outside the mode the checkbox takes no space and the left margin from dimens
                // indents the name in its place.
                checkBox.setVisibility(View.GONE);
                nameParams.setMargins(
                        resources.getDimensionPixelSize(R.dimen.list_item_margin_left),
                        0, 0, 0);
                nameText.setLayoutParams(nameParams);
            }
            nameText.setTypeface(typeface);
            nameText.setText(item.groupName);
            return view;
        }

        /**
         * Scans every entry row (TYPE_GROUP) with the same groupName and returns false at the
         * first one in STATE_NOT_DOWNLOADED. For example, a group holding one DOWNLOADED and one
         * NOT_DOWNLOADED entry gives false, while a group with only DOWNLOADED or UPGRADE entries
         * gives true.
         */
        private boolean canSelectItem(DownloadItem item) {
            boolean result = true;
            for (DownloadItem sameItem : items) {
                if (sameItem.itemType == DownloadItem.TYPE_GROUP) {
                    if (sameItem.groupName.equals(item.groupName)) {
                        if (sameItem.state == DownloadItem.STATE_NOT_DOWNLOADED) {
                            result = false;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        private class GroupCheckListener implements View.OnClickListener {
            private DownloadItem item;

            public GroupCheckListener(DownloadItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // The header's groupChecked is read once before the loop, so every member of the
                // group flips to the same value.
                boolean checked = item.groupChecked;
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    DownloadItem sameItem = items.get(i);
                    if (sameItem.groupName.equals(item.groupName)) {
                        // Entries get both flags and are added to or removed from the selection;
                        // addSelected still drops downloaded ones, so those become checked without
                        // being selected.
                        if (sameItem.itemType == DownloadItem.TYPE_GROUP) {
                            sameItem.groupChecked = !checked;
                            sameItem.checked = !checked;
                            if (sameItem.checked) {
                                addSelected(sameItem);
                            } else {
                                removeSelected(sameItem);
                            }
                        } else {
                            // Headers only carry groupChecked, the value their checkbox reads.
                            sameItem.groupChecked = !checked;
                        }
                    }
                }
                // Redraws every row so the header and the entry checkboxes show their new values.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles one entry. On check, it marks the whole group as checked once every other entry in
     * the group is checked. On uncheck, it clears the group's flag on every item that shares the
     * groupName.
     */
    private class ItemCheckListener implements View.OnClickListener {
        private DownloadItem item;

        public ItemCheckListener(DownloadItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (!item.checked) {
                item.checked = true;
                boolean checkParent = true;
                for (DownloadItem sameItem : items) {
                    if (sameItem.itemType == DownloadItem.TYPE_GROUP) {
                        if (sameItem.groupName.equals(item.groupName)) {
                            // The clicked entry is left out by comparing kewenName, so entries of
                            // the same group need non-null names, and any other entry with the
                            // same name is skipped as well.
                            if (!sameItem.kewenName.equals(item.kewenName)) {
                                if (!sameItem.checked) {
                                    checkParent = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The adapter is notified only when the group's flag changes; otherwise the tapped
                // checkbox already shows its own new state.
                if (checkParent) {
                    for (DownloadItem sameItem : items) {
                        if (sameItem.groupName.equals(item.groupName)) {
                            sameItem.groupChecked = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                addSelected(item);
            } else {
                item.checked = false;
                for (DownloadItem sameItem : items) {
                    if (sameItem.groupName.equals(item.groupName)) {
                        sameItem.groupChecked = false;
                    }
                }
                adapter.notifyDataSetChanged();
                removeSelected(item);
            }
        }
    }

    /**
     * A new long-click listener carrying this item's id is attached on each bind, because recycled
     * rows can show a different item.
     */
    private void bindItemView(View view, DownloadItem item, ViewHolder holder) {
        view.setOnLongClickListener(new DeleteLongClickListener(item.id));

        LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) holder.kewenNumberText
                .getLayoutParams();

        if (multiSelectMode) {
            holder.statusLine.setVisibility(View.GONE);
            // Only these two states get a checkbox, the same two that addSelected accepts.
            if (item.state == DownloadItem.STATE_NOT_DOWNLOADED
                    || item.state == DownloadItem.STATE_UPGRADE) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnClickListener(new ItemCheckListener(item));
                if (item.checked) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            // The right margin is kept and only the left margin changes between the two modes.
            numberParams.setMargins(0, 0, numberParams.rightMargin, 0);
            holder.kewenNumberText.setLayoutParams(numberParams);
            holder.downloadImage.setTag(null);
            // Long press and the pressed background are turned off in multi-select mode; outside
            // it, applyItemState sets both for each state.
            view.setLongClickable(false);
            view.setBackgroundResource(android.R.color.transparent);
        } else {
            holder.statusLine.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            numberParams.setMargins(
                    resources.getDimensionPixelSize(R.dimen.list_item_margin_left), 0,
                    numberParams.rightMargin, 0);
            holder.kewenNumberText.setLayoutParams(numberParams);
            holder.downloadImage.setTag(item);
            holder.upgradeImage.setTag(item);
            applyItemState(view, holder, item);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Examples: "3" is shown, while "3a" or a null number fails to parse, is caught, and shows
        // empty text.
        try {
            // 判断该值是否为数字,否则置为空
            int kewenNumber = Integer.parseInt(item.kewenNumber);
            viewHolder.kewenNumberText.setText(item.kewenNumber);
        } catch (Exception e) {
            viewHolder.kewenNumberText.setText("");
        }
        viewHolder.kewenNameText.setText(item.kewenName);
    }

    /**
     * Each case sets every status control, so a recycled row keeps nothing from the item it showed
     * before. The downloading and delete-waiting cases look the same, but the delete-waiting case
     * leaves the progress views unclickable.
     */
    private void applyItemState(View view, ViewHolder holder, DownloadItem item) {
        switch (item.state) {
        case DownloadItem.STATE_WAITING: {
            view.setLongClickable(false);
            view.setBackgroundResource(android.R.color.transparent);

            holder.statusText.setText(R.string.setting_download_waitint_text);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.downloadImage.setVisibility(View.GONE);
            holder.continueImage.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            // The progress bar is hidden in this state, and only the waiting text and an empty
            // step text are shown.
            holder.downloadProgress.setClickable(true);
            holder.deleteProgress.setVisibility(View.GONE);
            holder.stepText.setVisibility(View.VISIBLE);
            holder.stepText.setClickable(true);
            holder.stepText.setText("");
            holder.upgradeImage.setVisibility(View.GONE);
            holder.upgradeImage.setClickable(false);
            break;
        }
        case DownloadItem.STATE_DOWNLOADING: {
            view.setLongClickable(false);
            view.setBackgroundResource(android.R.color.transparent);

            holder.statusText.setText("");
            holder.statusText.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
            holder.continueImage.setVisibility(View.GONE);
            // Only the step text carries the percentage; the bar's value is not set here.
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setClickable(true);
            holder.deleteProgress.setVisibility(View.GONE);
            holder.stepText.setVisibility(View.VISIBLE);
            holder.stepText.setClickable(true);
            String progressText = "";
            if (item.progress >= 0) {
                progressText = item.progress + "%";
            } else {
                progressText = "";
            }
            holder.stepText.setText(progressText);
            holder.upgradeImage.setVisibility(View.GONE);
            holder.upgradeImage.setClickable(false);
            break;
        }
        // This state changes nothing, so the row keeps whatever visibility and clickability
        // the last bind gave it, including from a recycled row of another item.
        case DownloadItem.STATE_IDLE: {
            break;
        }
        case DownloadItem.STATE_DELETE_WAITING: {
            view.setLongClickable(false);
            view.setBackgroundResource(android.R.color.transparent);

            holder.statusText.setText("");
            holder.statusText.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
            holder.continueImage.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setClickable(false);
            holder.deleteProgress.setVisibility(View.GONE);
            holder.stepText.setVisibility(View.VISIBLE);
            holder.stepText.setClickable(false);
            String progressText = "";
            if (item.progress >= 0) {
                progressText = item.progress + "%";
            } else {
                progressText = "";
            }
            holder.stepText.setText(progressText);
            holder.upgradeImage.setVisibility(View.GONE);
            holder.upgradeImage.setClickable(false);
            break;
        }
        // Only downloaded or upgradable rows accept a long press, which opens the delete prompt.
        // A failed delete leaves the entry in place, so it is shown as downloaded.
        case DownloadItem.STATE_DELETE_FAILED:
        case DownloadItem.STATE_DOWNLOADED: {
            view.setLongClickable(true);
            view.setBackgroundResource(R.drawable.button_default_selector);

            holder.statusText.setText(R.string.setting_download_ok_text);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.downloadImage.setVisibility(View.GONE);
            holder.continueImage.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadProgress.setClickable(false);
            holder.deleteProgress.setVisibility(View.GONE);
            holder.stepText.setVisibility(View.GONE);
            holder.stepText.setClickable(false);
            holder.stepText.setText("");
            holder.upgradeImage.setVisibility(View.GONE);
            holder.upgradeImage.setClickable(false);
            break;
        }
        case DownloadItem.STATE_DELETING: {
            view.setLongClickable(false);
            view.setBackgroundResource(android.R.color.transparent);

            holder.statusText.setText("");
            holder.statusText.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
            holder.continueImage.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadProgress.setClickable(false);
            // Deleting shows its own progress view and no percentage.
            holder.deleteProgress.setVisibility(View.VISIBLE);
            holder.stepText.setVisibility(View.GONE);
            holder.stepText.setClickable(false);
            holder.stepText.setText("");
            holder.upgradeImage.setVisibility(View.GONE);
            holder.upgradeImage.setClickable(false);
            break;
        }
        case DownloadItem.STATE_NOT_DOWNLOADED: {
            view.setLongClickable(false);
            view.setBackgroundResource(android.R.color.transparent);

            holder.statusText.setText("");
            holder.statusText.setVisibility(View.GONE);
            // Only this state shows the download image, whose click is handled by the shared
            // downloadClickListener.
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.continueImage.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadProgress.setClickable(false);
            holder.deleteProgress.setVisibility(View.GONE);
            holder.stepText.setVisibility(View.GONE);
            holder.stepText.setClickable(false);
            holder.stepText.setText("");
            holder.upgradeImage.setVisibility(View.GONE);
            holder.upgradeImage.setClickable(false);
            break;
        }
        case DownloadItem.STATE_UPGRADE: {
            view.setLongClickable(true);
            view.setBackgroundResource(R.drawable.button_default_selector);

            holder.statusText.setText("");
            holder.statusText.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
            holder.continueImage.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadProgress.setClickable(false);
            holder.deleteProgress.setVisibility(View.GONE);
            holder.stepText.setVisibility(View.GONE);
            holder.stepText.setClickable(false);
            holder.stepText.setText("");
            // Only the upgrade state shows this image and makes it clickable; the shared listener
            // attached to it reads the item from its tag.
            holder.upgradeImage.setVisibility(View.VISIBLE);
            holder.upgradeImage.setClickable(true);
            break;
        }
        default: {
            // An unknown state is reported through DebugUtils and the row is left as it was.
            DebugUtils.throwIfDebuggableWithCode(item.state);
        }
        }
    }

    /**
     * contains relies on equals, which DownloadItem does not override, so duplicates are found by
     * object identity.
     */
    private void addSelected(DownloadItem item) {
        if (item.state == DownloadItem.STATE_NOT_DOWNLOADED
                || item.state == DownloadItem.STATE_UPGRADE) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
    }

    /**
     * Does nothing when the item is not in the list.
     */
    private void removeSelected(DownloadItem item) {
        selectedItems.remove(item);
    }

    /**
     * Listens for six action names on LocalBroadcastManager, so it receives only broadcasts sent
     * inside this process.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_voice_start");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_voice_step");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_voice_finished");
        filter.addAction("com.kk.kkyuwen.action.broadcast_delete_start");
        filter.addAction("com.kk.kkyuwen.action.broadcast_delete_finished");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_voice_waiting");
        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                filter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Maps each action to a new state: waiting gives WAITING; start gives DOWNLOADING at 0; step
     * gives DOWNLOADING at the sent step; finished gives DOWNLOADED at 100 or NOT_DOWNLOADED.
     * Download actions carry the id as an int extra.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DownloadItem changeItem = null;
            if (action.equals("com.kk.kkyuwen.action.broadcast_download_voice_waiting")) {
                int voiceId = intent.getIntExtra(
                        "param_download_voice_kewen_id", 0);
                changeItem = updateItemStatus(voiceId, 0, DownloadItem.STATE_WAITING);
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_voice_start")) {
                int voiceId = intent.getIntExtra(
                        "param_download_voice_kewen_id", 0);
                changeItem = updateItemStatus(voiceId, 0,
                        DownloadItem.STATE_DOWNLOADING);
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_voice_step")) {
                int voiceId = intent.getIntExtra(
                        "param_download_voice_kewen_id", 0);
                int step = intent.getIntExtra(
                        "param_download_voice_step", 0);
                changeItem = updateItemStatus(voiceId, step,
                        DownloadItem.STATE_DOWNLOADING);
            } else if (action
                    .equals("com.kk.kkyuwen.action.broadcast_download_voice_finished")) {
                int voiceId = intent.getIntExtra(
                        "param_download_voice_kewen_id", 0);
                boolean result = intent.getBooleanExtra(
                        "param_download_voice_result", false);
                if (result) {
                    changeItem = updateItemStatus(voiceId, 100,
                            DownloadItem.STATE_DOWNLOADED);
                } else {
                    changeItem = updateItemStatus(voiceId, 0,
                            DownloadItem.STATE_NOT_DOWNLOADED);
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_delete_start")) {
                // Delete broadcasts carry the id as a string extra, which is parsed to an int
                // here.
                String itemId = intent
                        .getStringExtra("param_delete_param");
                int voiceId = Integer.valueOf(itemId);
                changeItem = updateItemStatus(voiceId, 0, DownloadItem.STATE_DELETING);
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_delete_finished")) {
                String itemId = intent
                        .getStringExtra("param_delete_param");
                int voiceId = Integer.valueOf(itemId);
                boolean result = intent.getBooleanExtra(
                        "param_delete_result", false);
                // A successful delete returns the entry to not downloaded. A failed delete sets a
                // state that shows the row as downloaded again.
                if (result) {
                    changeItem = updateItemStatus(voiceId, 0,
                            DownloadItem.STATE_NOT_DOWNLOADED);
                } else {
                    changeItem = updateItemStatus(voiceId, 0, DownloadItem.STATE_DELETE_FAILED);
                }
            }
            // Only an item that was found gets posted to the handler; unknown ids stop here.
            if (changeItem != null) {
                postItemUpdate(changeItem);
            }
        }
    }

    /**
     * Changes the matched item in place and returns it, or returns null when no item has that id;
     * it does not redraw anything itself.
     */
    private DownloadItem updateItemStatus(int id, int progress, int state) {
        DownloadItem item = findItemById(id);
        if (item != null) {
            item.progress = progress;
            item.state = state;
        }
        return item;
    }

    /**
     * Linear scan that returns the first item with the id. An empty list returns null without a
     * report, so broadcasts that arrive before the list loads are dropped quietly; an id missing
     * from a loaded list is reported through DebugUtils.
     */
    private DownloadItem findItemById(int id) {
        if (items == null || items.size() == 0) {
            return null;
        }
        for (DownloadItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        DebugUtils.throwIfDebuggableWithCode(id);
        return null;
    }

    /**
     * Holds the id captured at bind time, so the prompt refers to the item the row showed at that
     * moment.
     */
    private class DeleteLongClickListener implements View.OnLongClickListener {

        private int itemId;

        public DeleteLongClickListener(int id) {
            this.itemId = id;
        }

        @Override
        public boolean onLongClick(View v) {
            showDeleteConfirm(R.string.delete_kewen_voice_prompt,
                    UserManager.getDbCache(VoiceDownloadActivity.this).bookId, itemId);
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }

    /**
     * Wraps the item in a message for the handler.
     */
    public void postItemUpdate(DownloadItem item) {
        Message msg = handler.obtainMessage();
        msg.obj = item;
        msg.sendToTarget();
    }

    /**
     * Rebinds only a row that is on screen, mapping the item's last adapter position to a child
     * index. For example, position 12 with first 10 and last 17 gives child 2; items off screen
     * are drawn on their next getView.
     */
    final void refreshItemView(DownloadItem item) {
        if (item != null) {
            int position = item.position;
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            int relative = position - first;
            if (position >= first && position <= last) {
                View view = listView.getChildAt(relative);
                ViewHolder holder = (ViewHolder) view.getTag();
                // Header rows have no ViewHolder in their tag, so they are skipped here.
                if (holder != null) {
                    bindItemView(view, item, holder);
                }
            }
        }
    }

    /**
     * The positive button is handled by VoiceNetworkClickListener, which receives the book id
     * passed as userId and the item id; the negative button is handled by
     * VoiceDownloadCancelListener with the dialog.
     */
    private void showDeleteConfirm(int promptResId, int userId, int itemId) {
        ConfirmDialog dlg = new ConfirmDialog(this);
        dlg.setMessage(getResources().getString(promptResId));
        dlg.setNegativeText(R.string.no);
        dlg.setPositiveText(R.string.yes);
        dlg.setNegativeListener(new VoiceDownloadCancelListener(this, dlg));
        dlg.setPositiveListener(new VoiceNetworkClickListener(this, userId, itemId, dlg));
        dlg.show();
    }
}
