/*
 * Shows the poems of the user's current textbook as one list grouped by unit, with a short note
 * under each poem. The screen picks a book id and asks DataManager for the book's details under
 * request id 11002. The callback turns the catalog into unit header rows and poem rows, refreshes
 * the adapter, and starts a background task that fills each poem row's note from the book's
 * database. If the first answer is not a valid book, one more query is sent with a book holding
 * only the id. The "more" button opens ConfigureBookActivity, and a different returned book id
 * reloads the list.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager.DataCallback;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KewenPoemListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code passed to startActivityForResult for ConfigureBookActivity and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_CHANGE_BOOK = 200;
	private static final String TAG = "KewenPoemListActivity";
    private TextView bookTitleText;

    /**
     * Last book delivered by a callback. LoadTranslationsTask reads its ids on a background
     * thread, and it is only started after this field holds a valid book.
     */
    BookDao.Book bookInfo;

    private ListView listView;
    private PoemListAdapter adapter;
    private View emptyView;
    View unitNameLayout;
    TextView unitNameText;

    /**
     * Both ids start equal. loadedBookId is compared with a returned id so the same book is not
     * reloaded, and currentBookId is the id the retry query uses.
     */
    private int loadedBookId;
    private int currentBookId;

    /**
     * Poems kept by buildRows, in catalog order, one entry per poem row.
     */
    ArrayList<Kewen> kewenList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kewen_poem_list);
		// The cached book id wins, and the intent extra is used only when the cached id is 0.
		currentBookId = UserManager.getDbCache(this).bookId;
        if (currentBookId == 0) {
            currentBookId = getIntent().getIntExtra("param_book_id",0);
        }
        loadedBookId = currentBookId;
        initViews();
        // Runs after initViews because loadBook writes into emptyView's text.
        loadBook();
	}
	
	private void initViews() {
        findViewById(R.id.image_back_btn).setOnClickListener(this);
        findViewById(R.id.book_poem_more_btn).setOnClickListener(this);
        bookTitleText= (TextView) findViewById(R.id.book_poem_book_text);

        listView = (ListView) findViewById(R.id.book_poem_list_content);
        adapter = new PoemListAdapter();
        emptyView = findViewById(R.id.listview_emptyview);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        if(listView.getFooterViewsCount() <= 0){
        	//滚动距离控制
			View v = new View(this);
			// The blank footer is 50dp tall, converted to pixels here. The count check keeps a
			// second footer from being added.
			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)AppUtils.dpToPx(this, 50)));
			listView.addFooterView(v);
		}
        // The footer is added before setAdapter, which older ListView versions require.
        listView.setAdapter(adapter);
        
        unitNameLayout = findViewById(R.id.book_poem_list_group_unit_name_layout);
        unitNameText = (TextView) findViewById(R.id.book_poem_list_group_unit_name_text);
	}
	private void loadBook() {
        BookDao.Book book = UserManager.getDbCache(this);
        // The query is built from the cached book, not from currentBookId. The callback acts only
        // on the same id, 11002.
        DataManager.getInstance().queryBookDetail(11002, this, book,
                31L, new InitialBookCallback());
        TextView emptyViewText = (TextView) emptyView.findViewById(R.id.listview_emptyview_text);
        emptyViewText.setText(R.string.catalog_empty_prompt_loading_text);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_btn:
			finish();
			break;
		case R.id.book_poem_more_btn:
			Intent intent = new Intent(this, ConfigureBookActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("requestcode", 201);
            // The chosen book comes back in onActivityResult under REQUEST_CHANGE_BOOK.
            startActivityForResult(intent, REQUEST_CHANGE_BOOK);
            Analytics.onEvent(this, "list_reelect");
			break;
		default:
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive id that differs from the book loaded last triggers a reload. A
        // cancelled result with no data is ignored.
        if(requestCode == REQUEST_CHANGE_BOOK && data != null) {
            int newlyChosenBookId = data.getIntExtra("param_book_id", 0);
            if (newlyChosenBookId > 0 && newlyChosenBookId != loadedBookId) {
                currentBookId = newlyChosenBookId;
                loadedBookId = newlyChosenBookId;
                loadBook();
            }
        }
    }

    /**
     * Handles the first book query. An invalid book leads to one retry, and null data only swaps
     * the empty-view prompt.
     */
    private class InitialBookCallback implements DataCallback {
        @Override
        public void onResult(int id, Object data) {
            switch (id) {
                case 11002:{
                    bookInfo = (BookDao.Book)data;
                    TextView emptyViewText = (TextView) emptyView.findViewById(R.id.listview_emptyview_text);
                    emptyViewText.setText(R.string.kewen_poem_empty_text);
                    if (bookInfo != null) {
                        if (bookInfo.isValid()) {
                            bookTitleText.setText(AppUtils.getBookName(KewenPoemListActivity.this, bookInfo));
                            buildRows(bookInfo.catalog);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                            // Started only after buildRows, because the task copies rows and
                            // kewenList when it is constructed.
                            startTranslationTask();
                        } else {
                            // Fallback query: a fresh Book carrying only currentBookId, answered
                            // by RetryBookCallback.
                            BookDao.Book book = new BookDao.Book();
                            book.bookId = currentBookId;
                            DataManager.getInstance().queryBookDetail(11002, KewenPoemListActivity.this, book,
                                    31L, new RetryBookCallback());
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Same as InitialBookCallback, except that an invalid book hides the unit header and goes to
     * DebugUtils instead of querying again.
     */
    private class RetryBookCallback implements DataCallback {
        @Override
        public void onResult(int id, Object data) {
            switch (id) {
                case 11002:{
                    bookInfo = (BookDao.Book)data;
                    TextView emptyViewText = (TextView) emptyView.findViewById(R.id.listview_emptyview_text);
                    emptyViewText.setText(R.string.kewen_poem_empty_text);
                    if (bookInfo != null) {
                        if (bookInfo.isValid()) {
                            bookTitleText.setText(AppUtils.getBookName(KewenPoemListActivity.this, bookInfo));
                            buildRows(bookInfo.catalog);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                            startTranslationTask();
                        } else {
                            if(unitNameLayout!=null)
                                unitNameLayout.setVisibility(View.GONE);
                            DebugUtils.throwIfDebuggableWithMessage(" My error:book is no valid。");
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Flat list the adapter shows, with unit header rows placed before the poems of each unit.
     */
    ArrayList<PoemRow> rows = new ArrayList<PoemRow>();
    public class PoemRow {
        public static final int TYPE_UNIT = 0;
        public static final int TYPE_KEWEN = 1;

        public int type;
        public Kewen kewen;
        /**
         * For a header row this is the unit name. For a poem row the constructor also stores the
         * poem's unit name here.
         */
        public String text;
        /**
         * Null until LoadTranslationsTask writes the extracted note.
         */
        public String translation;
        /**
         * Set when the next catalog entry belongs to another unit; getView then shows the divider
         * under the row.
         */
        public boolean isLastInUnit;

        private PoemRow(Kewen kewen) {
            this.kewen = kewen;
            this.type = TYPE_KEWEN;
            this.text = kewen.mUnitName;
        }

        private PoemRow(String unitName) {
            this.text = unitName;
            this.type = TYPE_UNIT;
        }
    }
    /**
     * Example: catalog [A(U1, type 1), B(U1, type 5), C(U2, type 1)] gives rows [U1 header, A,
     * B(last in unit), U2 header, C]. Null entries and entries whose mTypography is not 1 or 5 are
     * skipped.
     */
    private void buildRows(ArrayList<Kewen> catalog) {
        String prevUnitName = "";
        rows.clear();
        kewenList.clear();
        int size = catalog.size();
        for (int i = 0; i < size; i++) {
            Kewen kewen = catalog.get(i);
            if (kewen == null || (kewen.mTypography != 5
                    && kewen.mTypography != 1)) {
                continue;
            }
            // A header is added each time the unit name changes from the previous kept poem.
            if (!prevUnitName.equals(kewen.mUnitName)) {
                PoemRow unitRow = new PoemRow(kewen.mUnitName);
                rows.add(unitRow);
                prevUnitName = kewen.mUnitName;
            }
            PoemRow row = new PoemRow(kewen);
            rows.add(row);
            // Compares with the next raw catalog entry, which may be one the filter above later
            // skips.
            if (i + 1 < size && catalog.get(i + 1) != null && !prevUnitName.equals(catalog.get(i + 1).mUnitName)) {
                row.isLastInUnit = true;
            }
            // kewenList holds this book's poems: the input for the translation lookup and for
            // indexOfKewen.
            kewenList.add(kewen);
        }
        // Every header is followed by a poem row, so the last row is a poem row, and it never
        // draws the unit divider.
        if (!rows.isEmpty()) {
            PoemRow row = rows.get(rows.size() - 1);
            row.isLastInUnit = false;
        }
        
        if(!rows.isEmpty()){
        	if(unitNameLayout != null){
                unitNameLayout.setVisibility(View.VISIBLE);
            }
            if(unitNameText != null){
                // The fixed header above the list starts with the first row's unit name.
                unitNameText.setText(rows.get(0).text);
            }
        }else{
        	if(unitNameLayout != null)
        		unitNameLayout.setVisibility(View.GONE);
        }
    }

    private class PoemListAdapter extends BaseAdapter {
        private final int VIEW_TYPE_UNIT = 0;
        private final int VIEW_TYPE_KEWEN = 1;

        public Object getItem(int position) {
            return getRow(position);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        public PoemRow getRow(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps each row to one of the two view types, so a recycled view always carries the
            // holder that matches its row.
            return rows.get(position).type == PoemRow.TYPE_UNIT ? VIEW_TYPE_UNIT : VIEW_TYPE_KEWEN;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            UnitViewHolder unitViewHolder = null;
            KewenViewHolder kewenViewHolder = null;

            // A new view inflates the layout for its type and stores its holder as the tag. A
            // recycled view reuses the tag set here.
            if (convertView == null) {
                switch (type) {
                    case VIEW_TYPE_UNIT:{
                        unitViewHolder = new UnitViewHolder();
                        convertView = getLayoutInflater().inflate(R.layout.item_poem_list_unit, parent, false);
                        unitViewHolder.unitNameText = (TextView) convertView.findViewById(R.id.item_unit_name_text);
                        convertView.setTag(unitViewHolder);
                    }
                    break;
                    case VIEW_TYPE_KEWEN:{
                        kewenViewHolder = new KewenViewHolder();
                        convertView = getLayoutInflater().inflate(R.layout.item_poem_list_kewen, parent, false);
                        kewenViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_unit_kewen_name_text);
                        kewenViewHolder.authorText = (TextView) convertView.findViewById(R.id.item_unit_kewen_author_text);
                        kewenViewHolder.bottomDivider = convertView.findViewById(R.id.item_last_bottom);
                        kewenViewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.item_last_bottom_line);
                        convertView.setTag(kewenViewHolder);
                    }
                    break;
                    default:{
                        DebugUtils.throwIfDebuggable();
                    }
                    break;
                }
            } else {
                switch (type) {
                    case VIEW_TYPE_UNIT:{
                        unitViewHolder = (UnitViewHolder) convertView.getTag();
                    }
                    break;
                    case VIEW_TYPE_KEWEN:{
                        kewenViewHolder = (KewenViewHolder) convertView.getTag();
                    }
                    break;
                    default:{
                        DebugUtils.throwIfDebuggable();
                    }
                    break;
                }
            }

            PoemRow row = getRow(position);
            switch (type){
                case VIEW_TYPE_UNIT:{
                    unitViewHolder.unitNameText.setText(row.text);
                }
                break;
                case VIEW_TYPE_KEWEN:{
                    kewenViewHolder.titleText.setText(row.kewen.mKewenName);
                    if (!TextUtils.isEmpty(row.translation)) {
                        kewenViewHolder.authorText.setText(row.translation);
                    } else {
                        // Cleared explicitly because a recycled view may still show the previous
                        // poem's note.
                        kewenViewHolder.authorText.setText("");
                    }
                    // Divider and line visibility are set both ways, again because views are
                    // recycled.
                    if (row.isLastInUnit) {
                        kewenViewHolder.bottomDivider.setVisibility(View.VISIBLE);
                        kewenViewHolder.bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        kewenViewHolder.bottomDivider.setVisibility(View.GONE);
                        kewenViewHolder.bottomLine.setVisibility(View.GONE);
                    }
                }
                break;
                default: {
                    DebugUtils.throwIfDebuggable();
                }
                break;
            }
            return convertView;
        }
    }

    private class UnitViewHolder {
        TextView unitNameText;
    };

    private class KewenViewHolder {
        TextView titleText;
        TextView authorText;
        View bottomDivider;
        ImageView bottomLine;
    };
    
    /**
     * Field initializers run before onCreate, so both listeners exist when initViews attaches
     * them.
     */
    private AdapterView.OnItemClickListener itemClickListener = new PoemItemClickListener(this);
    
    private AbsListView.OnScrollListener scrollListener = new PoemScrollListener(this);

    /**
     * Linear search by mKewenId. Example: ids [7, 9, 4] and a poem with id 4 give 2. No match
     * returns 0, the same as a match at the first position.
     */
    int indexOfKewen(Kewen kewen) {
        int index = 0;
        int size = kewenList.size();
        for (int i = 0; i < size; i++) {
            Kewen k = kewenList.get(i);
            if (k.mKewenId == kewen.mKewenId) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void startTranslationTask() {
        LoadTranslationsTask task = new LoadTranslationsTask();
        // Above API 10 the task runs on AsyncTask's serial executor, so successive tasks run one
        // after another. On older versions it uses plain execute.
        if(Build.VERSION.SDK_INT > 10){
        	task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);	
        }else{
        	task.execute();	
        }
    }

    private class LoadTranslationsTask extends AsyncTask <Void,Void,Void>{
        /**
         * The copies are taken on the UI thread, so a later buildRows clearing the lists does not
         * disturb the loop. The PoemRow objects are shared, so notes written here reach the rows
         * the adapter shows.
         */
        private final ArrayList<Kewen> taskKewens = new ArrayList<Kewen>(kewenList);
        private final ArrayList<PoemRow> taskRows = new ArrayList<PoemRow>(rows);

        /**
         * Runs off the UI thread, reads bookInfo and copies of kewenList and rows taken when the
         * task was created, and writes row.translation. Each
         * record fills only the first text row with the same id.
         */
        protected Void doInBackground(Void... params) {
            // The database is chosen by a suffix built from the book's id, press, grade and term.
            BookDatabase db = BookDatabase.forName(
                    AppUtils.getBookSuffix(KewenPoemListActivity.this, bookInfo.bookId, bookInfo.pressId,
                            bookInfo.gradeId, bookInfo.term));
            java.util.List<KewenRecord> records = db.listKewenRecords(taskKewens, 35L);
            for (KewenRecord record : records) {
                for (PoemRow row : taskRows) {
                    if (row.type == PoemRow.TYPE_KEWEN && row.kewen != null &&
                            row.kewen.mKewenId == record.id) {
                        String note = record.content;
                        row.translation = extractNote(note, record.type);
                        break;
                    }
                }
            }
            return null;
        }
        
        /**
         * Runs on the UI thread, so the list redraws with the notes the background loop wrote.
         */
        protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
        	if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the text after the first '&' up to the next newline, or to the end if there is none.
     * For example, "title&note\nrest" gives "note". Type 1 uses the content directly; type 5
     * parses a JSON array and applies the same rule to the trimmed "v" string of its first object.
     * Any other type, empty content, or content without '&' gives "".
     */
    private String extractNote(String content, int type) {
        String note = "";
        if (TextUtils.isEmpty(content)) {
            return note;
        }

        // This check runs on the raw content for both types, so JSON without any '&' returns ""
        // before parsing.
        int index = content.indexOf('&');
        if (index < 0) {
            return note;
        }
        if (type == 1) {
            index = content.indexOf('&');
            if (index >= 0) {
                int endIndex = content.indexOf("\n", index);
                // The newline search starts at the '&', so a found newline always lies after it
                // and the note is the text strictly between them.
                if (endIndex > 0) {
                    if (endIndex > index) {
                        note = content.substring(index + 1, endIndex);
                    }
                } else {
                    note = content.substring(index + 1);
                }
            }
        } else if (type == 5) {
            try {
                JSONArray array = new JSONArray(content);
                if (0 < array.length()) {
                    JSONObject kewenObj = array.getJSONObject(0);
                    String temp = kewenObj.getString("v").trim();
                    index = temp.indexOf('&');
                    if (index >= 0) {
                        int endIndex = temp.indexOf("\n", index);
                        if (endIndex > 0) {
                            if (endIndex > index) {
                                note = temp.substring(index + 1, endIndex);
                            }
                        } else {
                            note = temp.substring(index + 1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Element 0 of a fresh Throwable's stack is this method's own frame, giving the
                // file and line for the report.
                StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
                Analytics.onErrorReport(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString());
            }
        }
        return note;
    }
}
