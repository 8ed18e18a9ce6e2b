/*
 * Shows one character inside a sized square box whose background is either a plain frame or a
 * state selector. The two-argument constructor inflates the layout, then reads color, text size,
 * box size and the selector choice from the TianziView attributes and posts a TianZiCenterTask.
 * The one-argument constructor only inflates, leaving the layout's defaults in place. setTextSize
 * resizes the text and the box together, and setPressed and setBackgroundResource act on the inner
 * box rather than on this FrameLayout.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.FontUtils;

/**
 * 汉字方框显示组件
 */
public class TianZiView extends FrameLayout {
    
    /**
     * Both fields are set by inflateView: hanziText is the character label and textParent the box
     * around it.
     */
    TextView hanziText;
    View textParent;
    
    public TianZiView(Context context) {
        super(context);
        
        inflateView(context);
    }
    
    public TianZiView(Context context, AttributeSet attrs) {        
        super(context, attrs);
        
        initAttributes(context, attrs);
    }
    
    /**
     * Attributes are read by index in the order color, font size, box size, selector flag. With
     * density 2.0 and no attributes set, the text is 80 px and the box 96 px, in color
     * rgb(51,51,51). The casts need an Activity context.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        inflateView(context);
        Typeface font = FontUtils.getTypeface(context, FontUtils.TYPE_HANZI);
        TypedArray hanziTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TianziView);
        int fontColor = hanziTypedArray.getColor(0, Color.argb(255, 51, 51, 51));
        float fontSize = hanziTypedArray.getDimension(1, AppUtils.getScreenDensity((Activity) context) * 40);
        float backgroundSize = hanziTypedArray.getDimension(2, AppUtils.getScreenDensity((Activity) context) * 48);
        boolean useTianZiGeSelector = hanziTypedArray.getBoolean(3, false);
        // Recycled only after all four values are read, since a TypedArray cannot be used after
        // recycle.
        hanziTypedArray.recycle();
        
        hanziText.setTextColor(fontColor);
        hanziText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // The cast to FrameLayout.LayoutParams requires text_parent's direct parent in the layout
        // to be a FrameLayout.
        LayoutParams params = (LayoutParams) textParent.getLayoutParams();
        params.height = (int)backgroundSize;
        params.width = (int)backgroundSize;
        textParent.setLayoutParams(params);
        if (useTianZiGeSelector) {
            textParent.setBackgroundResource(R.drawable.tian_zi_ge_selector);
        } else {
            textParent.setBackgroundResource(R.drawable.hanzi_bg);
        }
        hanziText.setTypeface(font);
        // Handler() uses the current thread's looper, so the task runs in a later message, after
        // the constructor has returned.
        Handler handler = new Handler();
        Runnable task = new TianZiCenterTask(this);
        handler.post(task);
    }
    
    private void inflateView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // When a root is given, inflate attaches the layout to this view and returns this view
        // itself, which is why the FrameLayout cast holds.
        FrameLayout view = (FrameLayout) mInflater.inflate(R.layout.tian_zi_view, this);
        hanziText = (TextView) view.findViewById(R.id.text_view);
        textParent = view.findViewById(R.id.text_parent);
    }
    
    public void setHanziText(String text) {
        hanziText.setText(text);
    }
    
    public void setHanziText(CharSequence text) {
        hanziText.setText(text);
    }
    
    /**
     * Sends the pressed state to the box only and skips super, so the selector background reacts
     * while this view's own pressed state stays unchanged.
     */
    @Override
    public void setPressed(boolean pressed) {
        textParent.setPressed(pressed);
    }
    
    // 设置方框中字体的大小
    public void setTextSize(int size) {
        // Takes pixels, not sp, because of COMPLEX_UNIT_PX.
        hanziText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        LayoutParams params = (LayoutParams) textParent.getLayoutParams();
        // The box edge is six fifths of the text size with integer division: 50 gives 60, and 47
        // gives 282/5 = 56.
        params.height = size * 6 / 5;
        params.width = size * 6 / 5;
        textParent.setLayoutParams(params);
        
        // Queued on textParent, so the retry task runs after this call returns and the new layout
        // params are set.
        textParent.post(new TianZiCenterRetryTask(this));
    }
    
    @Override
    public void setBackgroundResource(int resId) {
        textParent.setBackgroundResource(resId);
    }
    
}
