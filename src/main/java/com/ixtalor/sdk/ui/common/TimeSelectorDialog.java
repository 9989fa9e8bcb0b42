package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalor.sdk.core.widget.wheelview.adapter.NumericWheelAdapter;
import com.ixtalor.sdk.core.widget.wheelview.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择弹框（年/月/日），结果为所选日期 0 点的时间戳字符串（秒）
 */
public class TimeSelectorDialog extends BaseDialogFragment {

    private static final String EXTRA_TITLE = "time_selector_title";
    // 可选的年份跨度：今年及之前的年份
    private static final int YEAR_SPAN = 5;

    private Callback.Callable<String> callback;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumericWheelAdapter yearAdapter;
    private final NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
    // Days change with the year and month, so they live in an array adapter that is refilled.
    private final ArrayWheelAdapter<Integer> dayAdapter = new ArrayWheelAdapter<>(new ArrayList<Integer>());

    /**
     * 创建并显示
     */
    public static TimeSelectorDialog getDefault(FragmentManager fm, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        TimeSelectorDialog dialog = new TimeSelectorDialog();
        dialog.showDialog(fm, TimeSelectorDialog.class.getSimpleName(), bundle);
        return dialog;
    }

    public TimeSelectorDialog setOnCompletedCallbacks(Callback.Callable<String> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_time_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView titleView = findViewById(view, "time_selector_title");
        titleView.setText(bundle.getString(EXTRA_TITLE, ""));
        yearPicker = findViewById(view, "time_selector_year");
        monthPicker = findViewById(view, "time_selector_month");
        dayPicker = findViewById(view, "time_selector_day");
        dismissOnClick(findViewById(view, "time_selector_cancel"));
        findViewById(view, "time_selector_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.call(getSelectedTimestamp());
                }
            }
        });
    }

    @Override
    protected void initData() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        yearAdapter = new NumericWheelAdapter(year - YEAR_SPAN, year);
        bind(yearPicker, yearAdapter, "年");
        bind(monthPicker, monthAdapter, "月");
        yearPicker.setValue(yearAdapter.indexOf(year));
        monthPicker.setValue(monthAdapter.indexOf(today.get(Calendar.MONTH) + 1));
        refreshDays();
        dayPicker.setValue(dayAdapter.indexOf(today.get(Calendar.DAY_OF_MONTH)));
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshDays();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
    }

    /**
     * Refills the day adapter for the selected year and month, keeping the day when it still
     * exists (31 -> 30 in April).
     */
    private void refreshDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selected(yearPicker, yearAdapter), selected(monthPicker, monthAdapter) - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = dayAdapter.getItemsCount() > 0 ? selected(dayPicker, dayAdapter) : 1;
        List<Integer> days = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            days.add(i);
        }
        dayAdapter.setDataChanged(days);
        bind(dayPicker, dayAdapter, "日");
        dayPicker.setValue(Math.min(day, max) - 1);
    }

    private static <T> void bind(NumberPicker picker, WheelAdapter<T> adapter, String unit) {
        String[] labels = new String[adapter.getItemsCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = adapter.getItem(i) + unit;
        }
        // The old labels are cleared first: NumberPicker rejects a range longer than its labels.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
    }

    private static <T> T selected(NumberPicker picker, WheelAdapter<T> adapter) {
        return adapter.getItem(picker.getValue());
    }

    /**
     * 所选日期 0 点的时间戳（秒）
     */
    private String getSelectedTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selected(yearPicker, yearAdapter), selected(monthPicker, monthAdapter) - 1,
                selected(dayPicker, dayAdapter));
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }
}
