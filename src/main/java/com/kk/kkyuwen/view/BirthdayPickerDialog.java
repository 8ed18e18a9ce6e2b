/*
 * Wraps a plain Dialog instead of extending one, inflating birth_dialog and keeping its three
 * WheelViews. show(date) turns a date into wheel indexes, and onClick turns the current indexes
 * back into a date. Each index is the value minus the adapter's start: year - BASE_YEAR, month -
 * 1, day - 1. The listeners added to the year and month wheels get the same two month lists. OK
 * and cancel share this class's single onClick.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.kk.kkyuwen.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Picks a birthday on three wheels (year, month, day); the day wheel follows the month's length.
 * OK hands the date as yyyy-MM-dd to the DateSelectedListener.
 */
public class BirthdayPickerDialog implements View.OnClickListener {
    /**
     * Both the first year on the wheel and the offset between a year and its index, so changing it
     * moves show and onClick together.
     */
    public static final int BASE_YEAR = 1950;

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public interface DateSelectedListener {
        void onDateSelected(View view, String date);
    }

    private final Dialog dialog;
    WheelView yearWheel, monthWheel, dayWheel;
    private final View okButton;
    private DateSelectedListener dateSelectedListener;
    private View.OnClickListener cancelListener;

    public BirthdayPickerDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.birth_dialog);
        yearWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_year);
        monthWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_month);
        dayWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_day);
        okButton = dialog.findViewById(R.id.birth_dialog_ok);
        okButton.setOnClickListener(this);
        dialog.findViewById(R.id.birth_dialog_cancel).setOnClickListener(this);
        // Month numbers are kept as strings for the wheel listeners; 2 is in neither list.
        List<String> longMonths = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        List<String> shortMonths = Arrays.asList("4", "6", "9", "11");
        // The year range ends at the current year, read once when the dialog is built.
        yearWheel.setAdapter(new NumericWheelAdapter(BASE_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCyclic(true);
        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        dayWheel.setCyclic(true);
        yearWheel.addChangingListener(new DayWheelListener(this, longMonths, shortMonths));
        monthWheel.addChangingListener(new DayCountWheelListener(this, longMonths, shortMonths));
    }

    public void setDateSelectedListener(DateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /** Shows the date given as yyyy-MM-dd, or 1 January ten years ago when it is empty. */
    public void show(String date) {
        // With no date, the wheels open on 1 January of the year ten before the current one.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10, month = 1, day = 1;
        if (!TextUtils.isEmpty(date)) {
            // A non-empty date must have three dash-separated numbers; anything else throws from
            // split indexing or parseInt.
            String[] parts = date.split("-");
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[2]);
        }
        // For example, "1960-03-15" puts the wheels at indexes 10, 2 and 14.
        yearWheel.setCurrentItem(year - BASE_YEAR);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // OK never closes the dialog; the listener has to call dismiss itself.
        if (v == okButton) {
            if (dateSelectedListener != null) {
                // Indexes 10, 2 and 14 format back to "1960-03-15", zero-padded to four, two and
                // two digits.
                dateSelectedListener.onDateSelected(v, String.format("%04d-%02d-%02d",
                        BASE_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
            }
        } else if (cancelListener != null) {
            // A cancel listener takes over completely, including closing the dialog; without one,
            // cancel just dismisses it.
            cancelListener.onClick(v);
        } else {
            dismiss();
        }
    }
}
