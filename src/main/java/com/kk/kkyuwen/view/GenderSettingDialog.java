/*
 * A title-less popup for choosing male or female. showWithGender binds the two option rows,
 * highlights the current choice and shows the dialog. A tap on either row swaps the highlights,
 * passes the localized gender string to the registered listener and dismisses the dialog. The
 * listener must be set before a tap, because onClick calls it without a null check.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.kk.kkyuwen.R;

public class GenderSettingDialog implements DialogInterface.OnCancelListener, View.OnClickListener{

	private Dialog dialog;
	private ImageView maleImage;
	private ImageView femaleImage;
	private View maleOption;
	private View femaleOption;
	private OnGenderSelectedListener listener;
	private Context context;
	public static interface OnGenderSelectedListener{
		public void onGenderSelected(String gender);
	}
	
	public void setOnGenderSelectedListener(OnGenderSelectedListener listener){
		this.listener = listener;
	}
	
	public GenderSettingDialog(Context context){
		this.dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gender_setting_popup);
		this.context = context;
	}
	
	/**
	 * Views are looked up here rather than in the constructor, so onClick depends on this having
	 * run first. gender must not be null, since equals is called on it. A value matching neither
	 * resource string leaves both images unhighlighted.
	 */
	public void showWithGender(String gender){
		maleOption = dialog.findViewById(R.id.gender_male_id);
		femaleOption = dialog.findViewById(R.id.gender_female_id);
		maleImage = (ImageView)dialog.findViewById(R.id.gender_male_image_id);
		femaleImage = (ImageView)dialog.findViewById(R.id.gender_female_image_id);
		
		maleOption.setOnClickListener(this);
		femaleOption.setOnClickListener(this);
		
		//根据用户选择设置对话框的选中
		if(gender.equals(context.getResources().getString(R.string.sex_male))){
			maleImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
		}else if(gender.equals(context.getResources().getString(R.string.sex_female))){
			femaleImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
		}
		
		dialog.setOnCancelListener(this);
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}

	/**
	 * A cancel reports nothing to the listener, so the previous gender stays in effect.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		// Both images are set here because showWithGender only highlights the selected one.
		if(v.equals(maleOption)){
			maleImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
			femaleImage.setBackgroundResource(R.drawable.fontsize_bg);
			listener.onGenderSelected(context.getResources().getString(R.string.sex_male));
			dismiss();
		}else if(v.equals(femaleOption)){
			maleImage.setBackgroundResource(R.drawable.fontsize_bg);
			femaleImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
			listener.onGenderSelected(context.getResources().getString(R.string.sex_female));
			dismiss();
		}
	}
}
