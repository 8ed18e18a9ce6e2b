/*
 * Shows one explanation row inside a two-page ViewFlipper: page 0 is a text view for the row's own
 * content, and page 1 is a list of related rows. setKewenExplainInfo picks the page from the row's
 * nodeType. For the list page it sends request 11009 to DataManager, and the answer comes back to
 * this view through onResult. onResult stores the rows in explainList, which the inner adapter
 * reads for both its count and its titles, and then refreshes the list. If nothing came back, it
 * shows a toast and falls back to the content page.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.ExplainDao.ExplainRow;
import com.kk.kkyuwen.util.FontUtils;

import java.util.List;

/**
 *课文赏析 View
 */
public class KewenExplainView extends FrameLayout implements BookDataManager.DataCallback {
    Context context;
    private static final String TAG = "KewenExplainView";
    
    private TextView contentText;
    private ListView nodeListView;
	private ViewFlipper viewFlipper;
	private ExplainNodeAdapter nodeAdapter;

	/**
	 * Row most recently passed to setKewenExplainInfo; its kewenId and id drive the query, and its
	 * content is the fallback text when the query returns nothing.
	 */
	private ExplainRow explainInfo;
	/**
	 * Shared with the adapter; it is null until the first result, and each result replaces it,
	 * including with null.
	 */
	private List<ExplainRow> explainList;
	private Typeface typeface;
	
	
	public KewenExplainView(Context context) {
		this(context, null);
	}

	public KewenExplainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.kewen_explain_layout, this);
		initViews();
	}

	private void initViews() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper_id);
		viewFlipper.setDisplayedChild(0);
		typeface = FontUtils.getTypeface(context, FontUtils.TYPE_HANZI);
		contentText = (TextView) findViewById(R.id.kewen_explain_content_text);
		contentText.setTypeface(typeface);
		float mspace = context.getResources().getDimension(R.dimen.kewen_text_zhengwen_hangjianju);
		// The dimension is added to each line's height, which is then scaled by 1.2.
		contentText.setLineSpacing(mspace, 1.2f);
		
		nodeListView = (ListView) findViewById(R.id.kewen_explain_node_listview);
		nodeAdapter = new ExplainNodeAdapter();
		nodeListView.setAdapter(nodeAdapter);
		nodeListView.setOnItemClickListener(new ExplainItemClickListener(KewenExplainView.this));
	}
		
	public void setKewenExplainInfo(ExplainRow explainInfo){
		this.explainInfo = explainInfo;
		// A nodeType other than 1 or 2 leaves the displayed page and text as they were.
		if (explainInfo.nodeType == 2){
			viewFlipper.setDisplayedChild(0);
			contentText.setText(explainInfo.content + "\n\n");
		} else if (explainInfo.nodeType == 1) {
			// 显示listview
			viewFlipper.setDisplayedChild(1);
			
			//执行查询
			queryExplainList();
		}
		
	}

	private void queryExplainList() {
		// The request code here must match the case handled in onResult, because the result
		// comes back through this view's DataCallback.
		DataManager.getInstance().queryCizuRange(11009, context,
				explainInfo.kewenId, explainInfo.id, -1L, KewenExplainView.this);
	}
	
	@Override
	public void onResult(int type, Object data) {
		switch (type) {
			case 11009: {
				// The cast is unchecked; the callback data is taken to be a list of ExplainRow.
				explainList = (List<ExplainRow>) data;

				// A null result leaves getCount at zero, so the list has no rows even though
				// explainList was just replaced.
				if (explainList == null || explainList.isEmpty()) {
					 Toast.makeText(context, R.string.trans_query_result_empty,
							 Toast.LENGTH_SHORT).show();
					// 异常显示， 显示简单的content
					if (explainInfo != null
							&& !TextUtils.isEmpty(explainInfo.content)) {
						viewFlipper.setDisplayedChild(0);
						contentText.setText(explainInfo.content);
					}

				} else {
					if (nodeAdapter != null) {
						// Makes the ListView call getCount and getView again, so the newly stored
						// explainList is shown.
						nodeAdapter.notifyDataSetChanged();
					}
				}
				break;
			}

			default:
				break;
		}
	}
	
	private class ExplainNodeAdapter extends BaseAdapter {

		public ExplainNodeAdapter() {
		}

		@Override
		public int getCount() {
			// Zero rows before the first result or after a null one.
			return null == explainList ? 0 : explainList.size();
		}

		public ExplainRow getExplainInfo(int position) {
			return explainList.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getExplainInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered; a reused row just gets
				// its typeface and title reset below.
				convertView = LayoutInflater.from(context).inflate(R.layout.cizu_listview_item, parent, false);
			}
			ExplainRow explainRow = getExplainInfo(position);
			TextView titleText = (TextView) convertView.findViewById(R.id.cizu_listview_item_cizu);
			titleText.setTypeface(typeface);
			titleText.setText(explainRow.title);
			return convertView;
		}
	}
}
