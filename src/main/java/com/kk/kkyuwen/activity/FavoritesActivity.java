/*
 * Shows the favorited dictation words of one book as an expandable list, grouped under unit header
 * rows and lesson rows, and lets the user open a word's detail, delete a favorite by long press,
 * start a sync, or enter an edit mode that collects words for a dictation. onResume queries the
 * shared CollectionManager with favoriteQuery. buildGroups turns a sorted result list into the
 * parallel `groups` lists and the flat `allDictations` list, which ExpandableAdapter then renders.
 * In edit mode, checkbox listeners update the unit and lesson flags on GroupItem and add or remove
 * words in `checkedDictations`. The dictation button hands that list to DictationActivity.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.sync.collection.CollectionListener;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.DictationItem;
import com.kk.kkyuwen.c.migration.DictationWord;
import com.kk.kkyuwen.c.migration.DictationWord.UnitComparator;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.c.migration.SyncPrefs;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.DictationUtil;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.ArrayList;

public class FavoritesActivity extends BaseActivity implements OnClickListener {
    public static final String paramBookId = "param_book_id";
    /**
     * Request codes are offsets from the class object's hash, so both codes share one base and
     * differ from each other by exactly one.
     */
    private static final int classId = FavoritesActivity.class.hashCode();
    static final int favoritesRequest = classId + 0;
    static final int deleteRequest = classId + 1;

    /**
     * When true, unit and lesson rows show checkboxes instead of the expand arrow. The review
     * button sets it and the back key clears it; the adapter reads it on every bind.
     */
    boolean editMode;
    /**
     * Tracks only the expanded state of the last group, which GroupClickListener expands and
     * collapses by hand.
     */
    private boolean groupExpanded;

    private ExpandableListView listView;
    ExpandableAdapter adapter;
    private ImageView syncButton, syncingIcon;
    private LayoutInflater inflater;
    private Button titleButton;
    TextView reviewText;
    TextView dictationText;

    /**
     * Words gathered from checked lessons, in the order they were checked. onResume empties it,
     * and it is passed unchanged to the dictation screen.
     */
    private ArrayList<Dictation> checkedDictations;
    /**
     * Backing data for ExpandableAdapter; buildGroups rebuilds it in place and onDestroy empties
     * it.
     */
    ListData groups;
    /**
     * Every favorite in list order, one entry per child row across all lesson groups, so a flat
     * child index from getChildView addresses the same word here.
     */
    private ArrayList<Dictation> allDictations;
    private Resources resources;
    private int mBook;
    private Typeface mHanziTypeface;
    private Typeface mPinyinTypeface;
    DictationItem favoriteQuery;
    UnitComparator favoriteLoader;
    private CollectionListener mSyncListener = null;

    /**
     * One row of the list: a unit header (TYPE_UNIT) or a lesson (TYPE_KEWEN). Lesson rows also
     * carry their unit's name, so listeners can find all rows of a unit by comparing unitName. The
     * checked flags drive the checkboxes in edit mode.
     */
    public static class GroupItem {
        public static final int TYPE_UNIT = 1;
        public static final int TYPE_KEWEN = 2;
        public int type;
        public String unitName;
        public String kewenName;
        public String kewenNumber;
        public int hanziCount;
        public int ciyuCount;
        public int number;
        public int order;
        public boolean unitChecked;
        public boolean kewenChecked;

        public GroupItem() {

        }

        public GroupItem(int type, String unit) {
            this.type = type;
            this.unitName = unit;
        }

        /**
         * Parameters map as sName to kewenName, nName to kewenNumber and acName to unitName, not
         * in the order the field declarations suggest.
         */
        public GroupItem(int type, int number, String sName, String nName, String acName, int order) {
            this.type = type;
            this.number = number;
            this.kewenName = sName;
            this.kewenNumber = nName;
            this.unitName = acName;
            this.order = order;
        }
    }

    /**
     * The two lists are parallel: childLists.get(i) holds the words shown under groups.get(i), and
     * a unit header's entry is an empty list, so both lists must always be added to and cleared
     * together.
     */
    public static class ListData {
        public ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
        public ArrayList<ArrayList<Dictation>> childLists = new ArrayList<ArrayList<Dictation>>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        // A missing or non-positive book id fails loudly in debuggable builds. Otherwise finish()
        // only schedules closing, and the setup below still runs, so the fields used by onResume
        // and onDestroy are initialised.
        mBook = getIntent().getIntExtra(paramBookId, 0);
        if (mBook <= 0) {
            DebugUtils.throwIfDebuggableWithMessage(" mBook == " + mBook);
            finish();
        }

        resources = this.getResources();
        titleButton = (Button) findViewById(R.id.button_title);
        listView = (ExpandableListView) findViewById(R.id.favorites_listview_id);
        reviewText = (TextView) findViewById(R.id.favorites_start_review);
        dictationText = (TextView) findViewById(R.id.favorites_start_dictation);
        syncButton = (ImageView) findViewById(R.id.fav_sync);
        syncingIcon = (ImageView) findViewById(R.id.fav_syncing);
        syncButton.setOnClickListener(this);
        listView.setOnChildClickListener(new ChildClickListener());
        listView.setOnGroupClickListener(new GroupClickListener());
        getLayoutInflater().inflate(R.layout.watermark, null);
        listView.setEmptyView(findViewById(R.id.favorites_listview_emptyview));
        titleButton.setOnClickListener(this);
        reviewText.setOnClickListener(this);
        dictationText.setOnClickListener(this);
        adapter = new ExpandableAdapter();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allDictations = new ArrayList<Dictation>();
        checkedDictations = new ArrayList<Dictation>();
        groups = new ListData();
        listView.setAdapter(adapter);
        mHanziTypeface = FontUtils.getTypeface(this, FontUtils.TYPE_HANZI);
        mPinyinTypeface = FontUtils.getTypeface(this, FontUtils.TYPE_PINYIN);
        // The query key is built from the book id as a string. Its id is also reused in
        // deleteFavorite to build the removal key.
        favoriteQuery = new DictationItem("" + mBook);
        favoriteLoader = new UnitComparator(true);
        // The listener stays registered on the shared CollectionManager until onDestroy
        // unregisters it.
        registerSyncListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selections do not survive leaving the screen; the list is re-queried right after.
        checkedDictations.clear();
        boolean isSync = AppUtils.isSyncEnabled(this);
        // With sync disabled, both the button and the progress icon are hidden. Otherwise their
        // state follows whether a sync is already running.
        if (!isSync) {
            syncButton.setVisibility(View.GONE);
            syncingIcon.setVisibility(View.GONE);
        } else {
            applyStatusBarStyle(CollectionManager.getInstance(this).isSyncing());
        }
        loadFavorites();
    }

    /**
     * The call returns no data itself. favoritesRequest tags this query, as distinct from
     * deleteRequest, which deleteFavorite uses for removals.
     */
    final void loadFavorites() {
        CollectionManager.getInstance(this).queryCollections(favoritesRequest, favoriteQuery);
    }

    /**
     * Swaps the sync button for the animated syncing icon while a sync runs, and back again
     * afterwards.
     */
    void applyStatusBarStyle(boolean isSync) {
        if (isSync) {
            syncButton.setVisibility(View.GONE);
            syncingIcon.setVisibility(View.VISIBLE);
            // The cast and start are guarded, so an icon drawable that is not an AnimationDrawable
            // leaves the icon static instead of crashing.
            try {
                AnimationDrawable a = (AnimationDrawable) syncingIcon.getDrawable();
                a.start();
            } catch (Exception e) {
            }
        } else {
            syncButton.setVisibility(View.VISIBLE);
            syncingIcon.setVisibility(View.GONE);
            try {
                AnimationDrawable a = (AnimationDrawable) syncingIcon.getDrawable();
                a.stop();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the singleton manager stops holding this
        // activity.
        CollectionManager.getInstance(this).unregisterListener(mSyncListener);
        if (groups.groups != null) {
            groups.groups.clear();
        }
        if (groups.childLists != null) {
            groups.childLists.clear();
        }
        // The adapter is notified after clearing so the list does not keep rows for data that is
        // gone.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(reviewText)) {
            // Entering edit mode collapses every group so the checkbox rows are what the user
            // sees. The review button is replaced by the dictation button.
            editMode = true;
            int groupCount = groups.groups.size();
            for (int i = 0; i < groupCount; i++) {
                listView.collapseGroup(i);
            }
            reviewText.setVisibility(View.GONE);
            dictationText.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (v.equals(dictationText)) {
            // Dictation starts only when at least one word is checked and DictationUtil reports
            // voice enabled. With nothing checked, a toast explains instead.
            if (checkedDictations.size() > 0) {
                if(DictationUtil.isVoiceEnabled(this)) {
                    Intent intent = new Intent(this, DictationActivity.class);
                    // The checked list travels as the "words" extra.
                    intent.putExtra("words", checkedDictations);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, R.string.no_checked_dictation_content_toast_text,
                        Toast.LENGTH_SHORT).show();
            }

            // Recorded on every click of the dictation button, whether or not the dictation screen
            // opened.
            Analytics.onEvent(this, "review_dictate_click");
        } else if (v.equals(syncButton)) {
            // Network is checked first, then login, which opens the phone login screen. Only then
            // does the sync start.
            if (!NetworkStateChecker.isNetworkConnected(this)) {
                Toast.makeText(this, R.string.without_network_toast_text,
                        Toast.LENGTH_SHORT).show();
            } else if (CollectionManager.getInstance(this).needLogin()) {
                startActivity(new Intent(this, PhoneLoginActivity.class));
                Toast.makeText(this, R.string.sync_need_login, Toast.LENGTH_SHORT).show();
            } else {
                // The syncing icon is shown right away, before the sync reports anything, using
                // the same guarded animation start as applyStatusBarStyle.
                syncButton.setVisibility(View.GONE);
                syncingIcon.setVisibility(View.VISIBLE);
                try {
                    AnimationDrawable a = (AnimationDrawable) syncingIcon.getDrawable();
                    a.start();
                } catch (Exception e) {
                }
                // Each manual sync gets a fresh id from IdGenerator and covers
                // SyncPrefs.SYNC_TYPES.
                SyncHelper.getInstance(this).sync(IdGenerator.nextId(), SyncPrefs.SYNC_TYPES, "click_fav");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and restores the review button; only outside edit mode does
        // it close the screen. Checked flags and checkedDictations are left as they are.
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
            reviewText.setVisibility(View.VISIBLE);
            dictationText.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private class GroupClickListener implements OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            boolean handled = false;
            if (groupPosition == groups.groups.size() - 1) {
                handled = true;
                if (groupExpanded) {
                    groupExpanded = false;
                    listView.collapseGroup(groupPosition);
                } else {
                    groupExpanded = true;
                    listView.expandGroup(groupPosition);
                }
                // The count is the flat item count of the list's adapter, passed to
                // setSelectedGroup after toggling.
                int count = listView.getAdapter().getCount();
                listView.setSelectedGroup(count);
            }
            return handled;
        }

    }

    private class DetailClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Intent intent = new Intent(FavoritesActivity.this, DetailSlidingActivity.class);
            intent.putParcelableArrayListExtra("list", allDictations);
            intent.putExtra("index", index);
            intent.putExtra("param_is_dictation", true);
            startActivity(intent);
        }

    }

    private class ChildClickListener implements OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // The tag is the flat index set in getChildView, so the detail screen opens at the
            // same word within allDictations.
            int index = (Integer) v.getTag();
            Intent intent = new Intent(FavoritesActivity.this, DetailSlidingActivity.class);
            intent.putParcelableArrayListExtra("list", allDictations);
            intent.putExtra("index", index);
            intent.putExtra("param_is_dictation", true);
            startActivity(intent);
            return true;
        }

    }

    class ItemLongClickListener implements OnLongClickListener {
        /**
         * Word chosen by the most recent long press. It is kept so deleteFavorite, run later from
         * the dialog's confirm listener, knows what to remove.
         */
        private Dictation dictation;

        private ItemLongClickListener() {
        }

        @Override
        public boolean onLongClick(View view) {
            // The tag holds the flat index into allDictations set in getChildView.
            final int index = (Integer) view.getTag();
            dictation = allDictations.get(index);
            final ConfirmDialog dialog = new ConfirmDialog(FavoritesActivity.this);
            dialog.setMessage(R.string.delete_favorites_item_longclick);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);

            // Both dialog buttons get this listener and the dialog, so the confirm path can call
            // deleteFavorite on it.
            dialog.setNegativeListener(new FavoritesCloseClickListener(this, dialog));
            dialog.setPositiveListener(new FavoritesConfirmClickListener(this, dialog));

            dialog.show();
            // Consumed, so the short click does not open the word when the finger lifts.
            return true;
        }

        /**
         * Removes the chosen word from the favorites by building a DictationWord key from the word
         * text and favoriteQuery's id, tagged with deleteRequest. A Dictation without word info is
         * skipped without any request.
         */
        final void deleteFavorite() {
            if (dictation.mWordInfo != null) {
                DictationWord expr = new DictationWord(dictation.mWordInfo.mWord, favoriteQuery.getId());
                CollectionManager.getInstance(FavoritesActivity.this).removeItem(deleteRequest, expr);
            }
        }
    }

    /**
     * Renders `groups` directly. Group and child ids are just positions and hasStableIds is false,
     * since every rebuild replaces the rows.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {

        private ExpandableAdapter() {
        }

        @Override
        public int getGroupCount() {
            return groups.groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Unit header groups have an empty child list, so they report zero children.
            return groups.childLists.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.childLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            View view = convertView;
            GroupItem group = groups.groups.get(groupPosition);
            // Both row layouts go through the same recycling pool, so each binder checks the
            // recycled view's id before reusing it.
            if (group.type == GroupItem.TYPE_UNIT) {
                view = bindUnitGroupView(groupPosition, view, group);
            } else if (group.type == GroupItem.TYPE_KEWEN) {
                view = bindKewenGroupView(groupPosition, isExpanded, view, group);
            }
            return view;
        }

        private View bindKewenGroupView(int groupPosition, boolean isExpanded, View convertView,
                GroupItem group) {
            ViewHolder holder;
            // A recycled view is reused only if its root id marks it as a lesson row. Otherwise a
            // lesson layout is inflated and its child views are cached in a ViewHolder tag.
            if (convertView == null
                    || convertView.getId() != R.id.favorite_listview_group_view_name_view) {
                View view = inflater.inflate(R.layout.favorite_listview_group_kewen_name_view,
                        null);
                holder = new ViewHolder();
                holder.numberView = (TextView) view.findViewById(R.id.favorite_listview_group_kewen_number);
                holder.nameView = (TextView) view
                        .findViewById(R.id.favorite_listview_group_kewen_name_view_kewen_name);
                holder.hanziCountView = (TextView) view
                        .findViewById(R.id.favorite_listview_group_kewen_name_view_hanzi_count);
                holder.ciyuCountView = (TextView) view
                        .findViewById(R.id.favorite_listview_group_kewen_name_view_ciyu_count);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.favorite_listview_group_kewen_name_view_image);
                holder.checkBox = (CheckBox) view
                        .findViewById(R.id.favorite_listview_group_kewen_name_view_check);
                holder.numberView.setTypeface(mHanziTypeface);
                holder.nameView.setTypeface(mHanziTypeface);
                holder.hanziCountView.setTypeface(mHanziTypeface);
                holder.ciyuCountView.setTypeface(mHanziTypeface);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The layout params object is changed in place on a recycled view, so both branches
            // below must set the left margin explicitly.
            LinearLayout.LayoutParams llp = (LayoutParams) holder.numberView.getLayoutParams();
            // In edit mode the arrow gives way to the checkbox and the number loses its left
            // margin. Outside edit mode the arrow returns with the standard list margin.
            if (editMode) {
                holder.imageView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // A new listener is created on each bind, capturing the flag as it is now.
                // notifyDataSetChanged therefore refreshes what the listener believes the current
                // state is.
                holder.checkBox.setOnClickListener(new KewenCheckListener(groupPosition,
                        group.kewenChecked));
                if (group.kewenChecked)
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
                llp.setMargins(0, 0, llp.rightMargin, 0);
                holder.numberView.setLayoutParams(llp);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                llp.setMargins(resources
                        .getDimensionPixelSize(R.dimen.list_item_margin_left), 0, llp.rightMargin, 0);
                holder.numberView.setLayoutParams(llp);
            }
            // This is the same holder as `holder`, read back from the view's tag.
            ViewHolder lHolder = (ViewHolder) convertView.getTag();
            // The lesson number is shown only if it parses as an integer. "12" is shown as is;
            // "12a" or null throws, is caught, and leaves the number blank.
            try {
                Integer.parseInt(group.kewenNumber);
                lHolder.numberView.setText(group.kewenNumber);
            } catch (Exception e) {
                lHolder.numberView.setText("");
            }
            lHolder.nameView.setText(group.kewenName);
            // The resource strings are format patterns that take the count, for example a lesson
            // with 3 hanzi favorites gets hanzi_count formatted with 3.
            String hanziCount = String.format(resources.getString(R.string.hanzi_count),
                    group.hanziCount);
            lHolder.hanziCountView.setText(hanziCount);
            String ciyuCount = String
                    .format(resources.getString(R.string.ciyu_count), group.ciyuCount);
            lHolder.ciyuCountView.setText(ciyuCount);
            // The arrow image is marked selected while the group is collapsed and unselected while
            // it is expanded.
            if (isExpanded) {
                lHolder.imageView.setSelected(false);
            } else {
                lHolder.imageView.setSelected(true);
            }
            return convertView;
        }

        private View bindUnitGroupView(int groupPosition, View convertView, GroupItem group) {
            View view = convertView;
            // Unit rows are reused only if the recycled view's root id marks it as a unit row.
            // This layout keeps no holder, so child views are looked up on every bind.
            if (view == null
                    || view.getId() != R.id.favorite_listview_group_view_unit_name_line) {
                view = inflater.inflate(R.layout.favorite_listview_group_unit_name_view, null);
            }
            TextView unitName = (TextView) view
                    .findViewById(R.id.favorite_listview_group_view_unit_name_text);
            CheckBox checkBox = (CheckBox) view
                    .findViewById(R.id.favorite_listview_group_view_unit_name_check);
            LinearLayout.LayoutParams llp = (LayoutParams) unitName.getLayoutParams();
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                // The listener captures the unit's checked flag at bind time; UnitCheckListener
                // flips every row of the unit based on it.
                checkBox.setOnClickListener(new UnitCheckListener(groupPosition, groups.groups
                        .get(groupPosition).unitChecked));
                if (group.unitChecked)
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
                llp.setMargins(0, 0, 0, 0);
                unitName.setLayoutParams(llp);
            } else {
                checkBox.setVisibility(View.GONE);
                llp.setMargins(resources
                        .getDimensionPixelSize(R.dimen.list_item_margin_left), 0, 0, 0);
                unitName.setLayoutParams(llp);
            }
            // Typeface and text are set on every bind because the row may be a recycled unit view.
            unitName.setTypeface(mHanziTypeface);
            unitName.setText(group.unitName);
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, final ViewGroup parent) {
            final View itemView;
            // Child rows have a single layout, so any recycled child view is reused without
            // checking its id.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.favorite_listview_child_item, null);
            } else {
                itemView = convertView;
            }
            LinearLayout content = (LinearLayout) itemView
                    .findViewById(R.id.expression_listview_item_content);
            ImageView shadow = (ImageView) itemView
                    .findViewById(R.id.expression_listview_item_cut_line);
            LinearLayout.LayoutParams llp = (LayoutParams) shadow.getLayoutParams();
            // The divider under the last child of a group runs full width; other dividers are
            // indented by kewen_sheng_zici_item_margin.
            if (childPosition == (getChildrenCount(groupPosition) - 1)) {
                llp.setMargins(0, 0, 0, 0);
            } else {
                llp.setMargins(resources.getDimensionPixelSize(R.dimen.kewen_sheng_zici_item_margin), 0, 0, 0);
            }
            shadow.setLayoutParams(llp);
            // Recycled rows still hold the columns of their previous word, so they are removed
            // before rebuilding.
            content.removeAllViews();
            Word child = groups.childLists.get(groupPosition).get(childPosition).mWordInfo;
            String pinyin = child.mWordPinyin;
            String character = child.mWord;
            // Pinyin syllables are separated by '%', one per character, so a two-character word is
            // expected to have pinyin with one '%' giving two entries.
            String[] pinyins = pinyin.split("%");
            char[] characters = character.toCharArray();
            int pinyinLenth = pinyins.length;
            // A mismatch only throws in debuggable builds. Otherwise the loop below runs over the
            // pinyin entries: extra characters beyond them are not shown, and extra pinyin entries
            // get a column with no character.
            if (pinyinLenth != characters.length) {
                StringBuffer sb = new StringBuffer();
                sb.append(character);
                sb.append(" pinyin is error!");
                DebugUtils.throwIfDebuggableWithMessage(sb.toString());
            }
            float pinyinSize = resources
                    .getDimension(R.dimen.expression_listview_item_hanzi_pinyin_size);
            float hanziSize = resources
                    .getDimension(R.dimen.expression_listview_item_hanzi_size);
            int hanziTextColor = resources
                    .getColor(R.color.app_main_text_color);
            int margin = resources
                    .getDimensionPixelSize(R.dimen.expression_listview_item_hanzi_width);
            // Builds one vertical column per syllable, with pinyin above and the matching
            // character below.
            for (int i = 0; i < pinyinLenth; i++) {
                LinearLayout pinyinHanziLayout = new LinearLayout(FavoritesActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pinyinHanziLayout.setOrientation(LinearLayout.VERTICAL);
                pinyinHanziLayout.setLayoutParams(layoutParams);

                TextView pinyinView = new TextView(FavoritesActivity.this);
                pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinyinSize);
                pinyinView.setTextColor(hanziTextColor);
                pinyinView.setGravity(Gravity.CENTER);
                pinyinView.setSingleLine(true);
                // Any '#' inside a syllable is shown as a comma.
                pinyinView.setText(pinyins[i].replaceAll("#", ","));
                // Pinyin and character views share the same fixed width, so each syllable stays
                // centred over its character.
                pinyinView.setWidth(margin);
                pinyinView.setTypeface(mPinyinTypeface);
                pinyinHanziLayout.addView(pinyinView);

                if (i < characters.length) {
                    TextView hanziView = new TextView(FavoritesActivity.this);
                    hanziView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hanziSize);
                    hanziView.setTextColor(hanziTextColor);
                    hanziView.setGravity(Gravity.CENTER);
                    hanziView.setTypeface(mHanziTypeface);
                    hanziView.setText(characters[i] + "");
                    hanziView.setWidth(margin);
                    pinyinHanziLayout.addView(hanziView);
                }

                content.addView(pinyinHanziLayout);
            }

            // Position of this child within the flat list of all favorites
            int index = 0;
            for (int i = 0; i < groupPosition; i++) {
                index += groups.childLists.get(i).size();
            }
            // Example: with groups [unit (0 children), lesson A (3), lesson B (2)], child 1 of
            // group 2 gets 0 + 3 + 1 = 4, which is the fifth entry of allDictations, because
            // buildGroups fills both in the same order.
            index += childPosition;

            // The flat index stored here is what the click, long-click and child-click listeners
            // read back with getTag.
            itemView.setTag(index);
            // Fresh listeners are attached on every bind; the long-click listener keeps its own
            // selected word.
            itemView.setOnLongClickListener(new ItemLongClickListener());
            itemView.setOnClickListener(new DetailClickListener());
            return itemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class UnitCheckListener implements OnClickListener {

            /**
             * Group index and its unit-checked flag as they were when the row was bound. The click
             * applies the opposite of `checked`.
             */
            private int position;
            private boolean checked;

            public UnitCheckListener(int pos, boolean check) {
                position = pos;
                checked = check;
            }

            @Override
            public void onClick(View v) {
                // Walks every group; rows belong to the unit when their unitName equals the
                // clicked unit's name, so units are matched by name, not by position.
                GroupItem group = groups.groups.get(position);
                int size = groups.groups.size();
                for (int i = 0; i < size; i++) {
                    if (groups.groups.get(i).unitName.equals(group.unitName)) {
                        int type = groups.groups.get(i).type;
                        if (type == GroupItem.TYPE_KEWEN) {
                            // Lesson rows of the unit get both the unit flag and their own lesson
                            // flag set to the new state. The header row gets only the unit flag.
                            groups.groups.get(i).unitChecked = !checked;
                            groups.groups.get(i).kewenChecked = !checked;
                        } else {
                            groups.groups.get(i).unitChecked = !checked;
                        }
                    }
                    // For every lesson group of that unit, its children are added to or removed
                    // from the checked words according to the new state.
                    if (groups.groups.get(i).type == GroupItem.TYPE_KEWEN
                            && groups.groups.get(i).unitName.equals(group.unitName)) {
                        if (!checked) {
                            addChecked(groups.childLists.get(i));
                        } else {
                            removeChecked(groups.childLists.get(i));
                        }
                    }
                }
                // Rebinding redraws all checkboxes and creates new listeners holding the new
                // states.
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Toggles one lesson and keeps its unit's flag in step: the unit counts as checked only
         * when all of its lessons are.
         */
        private class KewenCheckListener implements OnClickListener {

            private int position;
            private boolean checked;

            /**
             * `checked` starts as the lesson's flag at bind time and is flipped after each click,
             * so repeated clicks without a rebind alternate between checking and unchecking.
             */
            public KewenCheckListener(int pos, boolean check) {
                position = pos;
                checked = check;
            }

            @Override
            public void onClick(View v) {
                GroupItem group = groups.groups.get(position);
                // Checking: the lesson is marked first, then the other lessons of the same unit
                // (same unitName, different kewenName) are inspected.
                if (!checked) {
                    group.kewenChecked = true;
                    // Example: unit U has lessons L1 (checked) and L2 (unchecked). Clicking L2
                    // finds no unchecked sibling, so every row of U gets unitChecked and the list
                    // is refreshed.
                    boolean othersChecked = true;
                    for (GroupItem g : groups.groups) {
                        if (g.type == GroupItem.TYPE_KEWEN) {
                            if (g.unitName.equals(group.unitName) && !g.kewenName.equals(group.kewenName)) {
                                if (!g.kewenChecked) {
                                    othersChecked = false;
                                    break;
                                }
                            }
                        }
                    }
                    // When a sibling is still unchecked, no refresh happens; the checkbox has
                    // already toggled itself on screen.
                    if (othersChecked) {
                        for (GroupItem g : groups.groups) {
                            if (g.unitName.equals(group.unitName)) {
                                g.unitChecked = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    addChecked(groups.childLists.get(position));
                } else {
                    // Unchecking one lesson always clears the unit flag on every row of that unit,
                    // since the unit can no longer be fully checked.
                    group.kewenChecked = false;
                    for (GroupItem g : groups.groups) {
                        if (g.unitName.equals(group.unitName)) {
                            g.unitChecked = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    removeChecked(groups.childLists.get(position));
                }

                // Keeps this listener's view of the state in line with the flag just written to
                // the group.
                checked = !checked;
            }

        }

        private class ViewHolder {
            TextView numberView;
            TextView nameView;
            TextView hanziCountView;
            TextView ciyuCountView;
            ImageView imageView;
            CheckBox checkBox;
        }

    }

    /**
     * Appends every word of the list; a null or empty list changes nothing.
     */
    private void addChecked(ArrayList<Dictation> childList) {
        if (childList != null && childList.size() > 0) {
            checkedDictations.addAll(childList);
        }
    }

    private void removeChecked(ArrayList<Dictation> childList) {
        if (childList != null && childList.size() > 0) {
            for (Dictation e : childList) {
                // ArrayList.remove(Object) drops only the first element equal to each child, one
                // occurrence per child.
                checkedDictations.remove(e);
            }
        }
    }

    /**
     * The listener is built with this activity and kept in mSyncListener so onDestroy can
     * unregister the same instance.
     */
    private void registerSyncListener() {
        mSyncListener = new FavoritesSyncListener(this);
        CollectionManager.getInstance(this).registerListener(mSyncListener);

    }

    // Splits the sorted favorites into unit header groups, each followed by its lesson groups
    void buildGroups(ArrayList<CollectionItem> dictations) {
        // Rebuilds everything from scratch: allDictations and both parallel lists are cleared
        // first, and every GroupItem is new, so all checked flags start false.
        allDictations.clear();
        GroupItem unitGroup;
        ArrayList<Dictation> kewenChilds = null;
        if (groups.groups != null)
            groups.groups.clear();
        if (groups.childLists != null)
            groups.childLists.clear();
        String currUnit = "";
        String currKewen = "";
        // Grouping relies on the input being sorted so each unit's words, and each lesson's words
        // within it, are contiguous. A unit or lesson name that reappears later starts a new
        // group.
        int size = dictations.size();
        GroupItem kewenGroup = null;
        for (int i = 0; i < size; i++) {
            // Every item must be a DictationWord; the cast throws ClassCastException for any other
            // CollectionItem.
            DictationWord ddd = (DictationWord) dictations.get(i);
            Dictation dictation = new Dictation(ddd.toWordEntry());
            allDictations.add(dictation);
            // A new unit name adds a header with an empty child list, then the first lesson group
            // of that unit. The lesson branch is skipped, so a lesson name repeated in a new unit
            // still gets its own group.
            if (!currUnit.equals(ddd.unitName)) {
                currUnit = ddd.unitName;
                unitGroup = new GroupItem();
                unitGroup.type = GroupItem.TYPE_UNIT;
                unitGroup.unitName = ddd.unitName;
                groups.groups.add(unitGroup);
                ArrayList<Dictation> kewens = new ArrayList<Dictation>();
                groups.childLists.add(kewens);

                kewenGroup = new GroupItem();
                groups.groups.add(kewenGroup);
                kewenGroup.type = GroupItem.TYPE_KEWEN;
                kewenGroup.number = ddd.kewenId;
                kewenGroup.kewenName = ddd.kewenName;
                kewenGroup.kewenNumber = ddd.kewenNo;
                kewenGroup.unitName = ddd.unitName;
                kewenGroup.order = ddd.unitNo;
                currKewen = ddd.kewenName;
                // Type 4 increments hanziCount and types 1, 2 and 3 increment ciyuCount. A word of
                // any other type is still listed but counted in neither.
                if (ddd.type == 4) {
                    kewenGroup.hanziCount++;
                } else if (ddd.type == 2
                        || ddd.type == 1
                        || ddd.type == 3) {
                    kewenGroup.ciyuCount++;
                }

                kewenChilds = new ArrayList<Dictation>();
                groups.childLists.add(kewenChilds);
                kewenChilds.add(dictation);
            } else if (!currKewen.equals(ddd.kewenName)) {
                kewenGroup = new GroupItem();
                groups.groups.add(kewenGroup);
                kewenGroup.type = GroupItem.TYPE_KEWEN;
                kewenGroup.number = ddd.kewenId;
                kewenGroup.kewenName = ddd.kewenName;
                kewenGroup.kewenNumber = ddd.kewenNo;
                kewenGroup.unitName = ddd.unitName;
                kewenGroup.order = ddd.unitNo;
                currKewen = ddd.kewenName;
                if (ddd.type == 4) {
                    kewenGroup.hanziCount++;
                } else if (ddd.type == 2
                        || ddd.type == 1
                        || ddd.type == 3) {
                    kewenGroup.ciyuCount++;
                }

                kewenChilds = new ArrayList<Dictation>();
                groups.childLists.add(kewenChilds);
                kewenChilds.add(dictation);
            } else {
                if (ddd.type == 4) {
                    kewenGroup.hanziCount++;
                } else if (ddd.type == 2
                        || ddd.type == 1
                        || ddd.type == 3) {
                    kewenGroup.ciyuCount++;
                }
                // kewenChilds and kewenGroup are non-null here because the first item always takes
                // one of the two branches above.
                kewenChilds.add(dictation);
            }
        }
    }

}
