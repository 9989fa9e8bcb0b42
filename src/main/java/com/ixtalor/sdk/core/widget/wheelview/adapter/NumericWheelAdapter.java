package com.ixtalor.sdk.core.widget.wheelview.adapter;

/**
 * The numeric wheel adapter
 *
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    // Values
    private final int minValue;
    private final int maxValue;

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive, so 1 to 12 gives 12 items; when min is greater than max the
        // count is zero or negative.
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        // Out-of-range indexes return 0 rather than throwing, so 0 cannot tell a real value apart
        // from a miss.
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int indexOf(Integer o) {
        try {
            // A null argument fails on unboxing and yields -1, as does a value outside the range.
            return o >= minValue && o <= maxValue ? o - minValue : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
