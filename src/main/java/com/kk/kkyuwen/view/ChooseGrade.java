/*
 * Six grade images that each report one grade, 1 to 6, to GradeSelectListener and log a matching
 * analytics event. clickLocked lets only the first tap through, and later taps are ignored until
 * reset() unlocks the view and makes it visible again. The listener must be set before any tap.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;

public class ChooseGrade extends LinearLayout implements View.OnClickListener {
    private ImageView gradeImage1;
    private ImageView gradeImage2;
    private ImageView gradeImage3;
    private ImageView gradeImage4;
    private ImageView gradeImage5;
    private ImageView gradeImage6;
    private GradeSelectListener listener;
    /**
     * Set by the first tap and cleared only by reset, which stops repeated taps from selecting
     * several grades.
     */
    private boolean clickLocked;
    private Context context;

    public interface GradeSelectListener {
        public void onGradeSelected(int grade);
    }

    public ChooseGrade(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ChooseGrade(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setActionListener(GradeSelectListener listener) {
        this.listener = listener;
    }

    public void reset() {
        setVisibility(View.VISIBLE);
        clickLocked = false;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.choose_grade, this, true);
        gradeImage1 = (ImageView) view.findViewById(R.id.grad1);
        gradeImage2 = (ImageView) view.findViewById(R.id.grad2);
        gradeImage3 = (ImageView) view.findViewById(R.id.grad3);
        gradeImage4 = (ImageView) view.findViewById(R.id.grad4);
        gradeImage5 = (ImageView) view.findViewById(R.id.grad5);
        gradeImage6 = (ImageView) view.findViewById(R.id.grad6);
        gradeImage1.setOnClickListener(this);
        gradeImage2.setOnClickListener(this);
        gradeImage3.setOnClickListener(this);
        gradeImage4.setOnClickListener(this);
        gradeImage5.setOnClickListener(this);
        gradeImage6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickLocked) {
            return;
        }
        // The lock is taken before the listener runs. A second tap during its work is dropped.
        clickLocked = true;

        switch (v.getId()) {
            case R.id.grad1:
                listener.onGradeSelected(1);
                Analytics.onEvent(context, "guide_1st");
                break;
            case R.id.grad2:
                listener.onGradeSelected(2);
                Analytics.onEvent(context, "guide_2nd");
                break;
            case R.id.grad3:
                listener.onGradeSelected(3);
                Analytics.onEvent(context, "guide_3rd");
                break;
            case R.id.grad4:
                listener.onGradeSelected(4);
                Analytics.onEvent(context, "guide_4th");
                break;
            case R.id.grad5:
                listener.onGradeSelected(5);
                Analytics.onEvent(context, "guide_5th");
                break;
            case R.id.grad6:
                listener.onGradeSelected(6);
                Analytics.onEvent(context, "guide_6th");
                break;
        }
    }
}
