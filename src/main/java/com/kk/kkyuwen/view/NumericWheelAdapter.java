/*
 * Feeds a wheel the whole numbers from min to max as strings; the count is max - min + 1. Example:
 * min 1 and max 12 give 12 items, "1" at index 0 and "12" at index 11.
 */
package com.kk.kkyuwen.view;

/**
 * The whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        // An index outside 0 to count - 1 gives null rather than a number past the range.
        return index >= 0 && index < getItemsCount() ? Integer.toString(min + index) : null;
    }
}
