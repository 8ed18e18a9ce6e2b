/*
 * A card view that inflates a fixed layout with a name, a romanized name and a detail line, and
 * lets callers pick one of three background styles by type constant. setBackgroundSelector applies
 * the pressed-state selector drawable for a type, and setBackground applies the plain drawable.
 * Text setters write straight through to the inflated TextViews.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.DebugUtils;

public class MaterialCoverView extends LinearLayout {	
	/**
	 * Type codes accepted by setBackgroundSelector and setBackground.
	 */
	public static final int TYPE_GENERAL = 1;
	public static final int TYPE_SMALL = 2;
	public static final int TYPE_MIDDLE = 3;
	private Context context;
	private LinearLayout coverLine;
	private TextView nameText;
	private TextView pinyinText;
	private TextView detailText;

	public MaterialCoverView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MaterialCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the lookups below find its children.
		layoutInflater.inflate(R.layout.material_cover, this);
		coverLine = (LinearLayout) findViewById(R.id.material_cover_line);
		nameText = (TextView) findViewById(R.id.meterial_cover_name_id);
		pinyinText = (TextView) findViewById(R.id.meterial_cover_name_pinyin_id);
		detailText = (TextView) findViewById(R.id.meterial_cover_detail_id);
	}
	
	public void setBackgroundSelector(int type) {
		// Preset to the general selector, so an unknown type, after the DebugUtils call, still
		// gets the general background.
		int drawableId = R.drawable.material_general_selector;
		switch (type) {
			case TYPE_GENERAL:
				drawableId = R.drawable.material_general_selector;
				break;
			case TYPE_SMALL:
				drawableId = R.drawable.material_small_selector;
				break;
			case TYPE_MIDDLE:
				drawableId = R.drawable.material_middle_selector;
				break;
			default:
				DebugUtils.throwIfDebuggableWithCode(type);
				break;
		}
		coverLine.setBackgroundResource(drawableId);
	}
	
	public void setBackground(int type) {
		// Same fallback as setBackgroundSelector: unknown types get the general drawable.
		int drawableId = R.drawable.material_general;
		switch (type) {
			case TYPE_GENERAL:
				drawableId = R.drawable.material_general;
				break;
			case TYPE_SMALL:
				drawableId = R.drawable.material_small;
				break;
			case TYPE_MIDDLE:
				drawableId = R.drawable.material_middle;
				break;
			default:
				DebugUtils.throwIfDebuggableWithCode(type);
				break;
		}
		coverLine.setBackgroundResource(drawableId);
	}
	
	public void setTextName(String text) {
		nameText.setText(text);
	}
	
	public void setTextPinyin(String text) {
		pinyinText.setText(text);
	}
	
	public void setTextDetail(String text) {
		detailText.setText(text);
	}
}
