package adapter;

import android.content.Context;

/**
 * Wheel items for the whole numbers from min to max, each formatted with the given format (plain
 * digits when none is given).
 */
public class NumberPickerAdapter extends PickerBaseAdapter {
    public int minValue;
    public int maxValue;
    public String format;

    public NumberPickerAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumberPickerAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(java.util.Locale.US, format, value) : Integer.toString(value);
    }
}
