/*
 * Resizes the day wheel of a BirthdayPickerDialog to 31, 30, 29 or 28 entries whenever the
 * observed wheel changes, judging by the two month lists and the selected year.
 */
package com.kk.kkyuwen.view;

import java.util.List;

class DayCountWheelListener implements BirthdayPickerDialog.OnWheelChangedListener
{
	final BirthdayPickerDialog pickerHolder;
	final List thirtyOneDayMonths;
	final List thirtyDayMonths;
	
	DayCountWheelListener(BirthdayPickerDialog dialog, List thirtyOneDays, List thirtyDays)
	{
		this.pickerHolder = dialog;
		this.thirtyOneDayMonths = thirtyOneDays;
		this.thirtyDayMonths = thirtyDays;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		// The wheel index is zero-based, so index 0 becomes month 1.
		int i = newValue + 1;
		// Both lists hold month numbers as strings, so the int is turned into a string before
		// contains. A month in neither list gets 29 or 28 days by the leap rule on BASE_YEAR plus
		// the year wheel index: divisible by 4 and not by 100, or divisible by 400. For example,
		// 2000 gives 29 and 1900 gives 28.
		if (this.thirtyOneDayMonths.contains("" + i))
			pickerHolder.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		else if (this.thirtyDayMonths.contains("" + i))
			pickerHolder.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		else if ((0x0 == (0x3 & (pickerHolder.yearWheel.getCurrentItem() + BirthdayPickerDialog.BASE_YEAR))) && (0x0 != (pickerHolder.yearWheel.getCurrentItem() + BirthdayPickerDialog.BASE_YEAR) % 100)
				|| (0x0 == (pickerHolder.yearWheel.getCurrentItem() + BirthdayPickerDialog.BASE_YEAR) % 400))
			pickerHolder.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		else
			pickerHolder.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
	}
}
