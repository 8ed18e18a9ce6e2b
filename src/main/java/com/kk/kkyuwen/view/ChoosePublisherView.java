package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.PressDao.PressRow;

import java.util.List;

/**
 * This class is to create a view that helps to select publisher.
 */
public class ChoosePublisherView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	/**
	 * Lists presses; tapping a row reports that press's id.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private List<PressRow> publishers;
	private PublisherAdapter adapter;
	private OnPublisherClickListener listener;

	public ChoosePublisherView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ChoosePublisherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * This method inflates the layout and sets up the publisher list.
	 */
	public void initViews() {
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.configure_publisher_choose_view, this);
		listView = (ListView) view.findViewById(R.id.configure_publisher_list);
		// Removing the divider leaves any row separation to the item layout.
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
	}

	/**
	 * This method binds the PublisherAdapter to the ListView
	 */
	public void bindAdapter() {
		// Nothing is bound until setInfoList has supplied a list. The adapter reads the publishers
		// field live.
		if (publishers != null) {
			adapter = new PublisherAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This methods clears the list of publishers.
	 */
	public void clearPublishers() {
		if (publishers != null) {
			// Empties the caller's list too, since setInfoList keeps its reference. bindAdapter
			// must have run first, as adapter is used without a null check.
			publishers.removeAll(publishers);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This methods set the listener to ChoosePublisherView
	 */
	public void setOnPublisherClickListener(OnPublisherClickListener cl) {
		listener = cl;
	}



	/**
	 * This method is to set the publisherInfos list.
	 */
	public void setInfoList(List<PressRow> list) {
		// The reference is kept, not a copy. Call bindAdapter afterwards to show it.
		publishers = list;
	}

	/**
	 * This class acts as the Adapter to the List of PublisherInfos.
	 */
	private class PublisherAdapter extends BaseAdapter {

		public int getCount() {
			return publishers.size();
		}

		public Object getItem(int pos) {
			return publishers.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.configure_publisher_item_view, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.publisher_item_tv);
				// Save the holder as tag
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position past the end leaves the reused row's old name in place.
			if (publishers != null && position < publishers.size()) {
				// Show the publisher name
				holder.nameText.setText(publishers.get(position).name);
			}
			return convertView;
		}
	}

	/**
	 * This class will be used by the PublisherAdapter class.
	 */
	private static class ViewHolder {
		TextView nameText;
	}

	public interface OnPublisherClickListener {
		public void onPublisherSelected(int pressId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (publishers != null) {
			// Reports the press's own id, not the list position. A listener must be set before any
			// tap.
			int pressId = publishers.get(position).id;
			listener.onPublisherSelected(pressId);
		}
	}
}
