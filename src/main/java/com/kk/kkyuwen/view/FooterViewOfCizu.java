/*
 * Footer with a single button whose taps are forwarded to a FooterButtonClickListener. It must be
 * built with an Activity context, and the listener must be set before the button is tapped.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kk.kkyuwen.R;

public class FooterViewOfCizu extends LinearLayout implements View.OnClickListener {

    private Context context;

    private Button baiduSearchButton;

    private FooterButtonClickListener clickListener;

    public FooterViewOfCizu(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FooterViewOfCizu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setFooterButtonClickListener(FooterButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The cast throws ClassCastException for a non-Activity context; inflate with a non-null root
     * returns that root, so layout is this view itself.
     */
    private void initViews() {
        LinearLayout layout = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(
                R.layout.footer_cizu, this);
        baiduSearchButton = (Button) layout
                .findViewById(R.id.footer_cizu_baidu_search_button_id);
        baiduSearchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(baiduSearchButton)) {
            // A tap before setFooterButtonClickListener calls a null listener and throws
            // NullPointerException.
            clickListener.onButtonClick();
        }
    }

    public interface FooterButtonClickListener {
        public void onButtonClick();
    }

}
