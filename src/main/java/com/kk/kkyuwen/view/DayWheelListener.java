/*
 * Rebuilds the day wheel when the watched wheel changes, so the day range fits the selected month
 * and year. newVal is taken as an offset from BirthdayPickerDialog.BASE_YEAR, and the month is
 * read from the host's month wheel.
 */
package com.kk.kkyuwen.view;

import java.util.List;

class DayWheelListener implements BirthdayPickerDialog.OnWheelChangedListener {
    final BirthdayPickerDialog host;
    final List longMonths;
    final List shortMonths;

    DayWheelListener(BirthdayPickerDialog host, List longMonths, List shortMonths) {
        this.host = host;
        this.longMonths = longMonths;
        this.shortMonths = shortMonths;
    }

    @Override
    public void onChanged(WheelView wv, int oldVal, int newVal) {
        int year = BirthdayPickerDialog.BASE_YEAR + newVal;
        // getCurrentItem is zero-based, so the lists are searched for the decimal string of the
        // 1-based month. They must therefore hold strings such as "12", not Integers.
        if (longMonths.contains(String.valueOf(host.monthWheel.getCurrentItem() + 1))) {
            host.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (shortMonths.contains(String.valueOf(host.monthWheel.getCurrentItem() + 1))) {
            host.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else if ((year % 4 != 0 || year % 100 == 0) && year % 400 != 0) {
            host.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
        } else {
            host.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
        }
    }
}
