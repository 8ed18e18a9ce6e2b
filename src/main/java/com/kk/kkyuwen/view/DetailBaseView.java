/*
 * Base layout for detail pages that caches the context and resources at construction and keeps an
 * active flag set through setActive. setData, refresh, setPosition and release do nothing here and
 * are hooks for subclasses to override.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.kk.kkyuwen.entity.Dictation;

import java.util.ArrayList;

public class DetailBaseView extends LinearLayout {
    protected boolean active;
    protected Context context;
    protected Resources resources;

    public DetailBaseView(Context context) {
        super(context);
        init(context);
    }

    public DetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        resources = getResources();
    }

    public void setData(ArrayList<Dictation> data, int difficulty, boolean autoPlay, boolean saveCount) {

    }

    public void refresh() {

    }

    /**
     * Returns the id given by setId or the layout XML, or View.NO_ID if none was assigned.
     */
    public int getViewId() {
        return this.getId();
    }

    public void setPosition(int pos) {

    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public void release() {

    }

}
