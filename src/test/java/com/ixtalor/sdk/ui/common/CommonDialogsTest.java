/*
 * Exercises the shared dialogs directly on a bare Robolectric activity and its platform
 * FragmentManager, with no login. It covers a MsgAlertDialog without a cancel button, the
 * TimeSelectorDialog's day range and returned value, the ArrayWheelAdapter refresh, and the
 * anti-addiction alert dispatcher. Dialogs are looked up by tag after idling the main looper.
 * NumberPicker changes are pushed through the picker's own listener, because setValue alone does
 * not reach the dialog. Callbacks write into local arrays or the clicks list, and the asserts then
 * read those.
 */
package com.ixtalor.sdk.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The common dialogs' own branches: an alert without cancel, the date picker's result and its wheel
 * adapter, and the alert dispatcher that reaches only the latest anti-addiction Builder.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private Activity activity;
    private FragmentManager fm;
    /**
     * Records which confirm callbacks ran, in order. JUnit makes a new test instance per test, so
     * the list starts empty each time.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes a plain Activity through create, start and resume, so fragment
        // transactions can commit on its manager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fm = activity.getFragmentManager();
    }

    /**
     * Idles first so pending transactions apply. Returns the alert tagged with its class's simple
     * name, or null once it is removed or being removed.
     */
    private MsgAlertDialog shown() {
        TestHost.idle();
        Fragment f = fm.findFragmentByTag(MsgAlertDialog.class.getSimpleName());
        return f != null && f.isAdded() && !f.isRemoving() ? (MsgAlertDialog) f : null;
    }

    @Test
    public void msgAlertWithoutCancelShowsOnlyTheDefaultConfirm() {
        new MsgAlertDialog.Builder().setMessage("二维码已失效，请重新支付！").setCancelButtonEnable(false).show(fm);
        MsgAlertDialog dialog = shown();
        // The cancel button is gone, and the confirm button keeps its default label.
        assertEquals(View.GONE, TestHost.view(dialog, "msg_alert_cancel").getVisibility());
        assertEquals("确定", TestHost.<TextView>view(dialog, "msg_alert_confirm").getText().toString());
        TestHost.click(dialog, "msg_alert_confirm");
        // Confirm dismisses the alert, so the lookup now returns null.
        assertNull(shown());
    }

    @Test
    public void timeSelectorGivesTheChosenDayAndKeepsItInTheMonth() {
        final String[] result = {null};
        // getDefault shows the dialog on fm with the given title. The callback receives the
        // confirmed date as a string.
        TimeSelectorDialog dialog = TimeSelectorDialog.getDefault(fm, "充值起始时间")
                .setOnCompletedCallbacks(new Callback.Callable<String>() {
                    @Override
                    public void call(String value) {
                        result[0] = value;
                    }
                });
        TestHost.idle();
        assertEquals("充值起始时间", TestHost.<TextView>view(dialog, "time_selector_title").getText().toString());
        NumberPicker year = TestHost.view(dialog, "time_selector_year");
        NumberPicker month = TestHost.view(dialog, "time_selector_month");
        NumberPicker day = TestHost.view(dialog, "time_selector_day");
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // 31 March, then February of last year: the day list shrinks and the day is kept inside it
        month.setValue(2);
        // pick reports each change, so the dialog rebuilds its day list.
        pick(month, 2);
        day.setValue(30);
        // Steps back one year. The February chosen next belongs to that year, so its length
        // follows whether last year was a leap year.
        year.setValue(year.getValue() - 1);
        pick(year, year.getValue());
        month.setValue(1);
        pick(month, 1);
        Calendar feb = Calendar.getInstance();
        feb.set(lastYear, Calendar.FEBRUARY, 1);
        // 28 or 29. With 29, for example, the day picker's max value is 28 and the kept day shows
        // 29日.
        int lastDay = feb.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(lastDay - 1, day.getMaxValue());
        // The 31st chosen earlier was clamped to February's last day instead of being dropped.
        assertEquals(lastDay + "日", day.getDisplayedValues()[day.getValue()]);

        TestHost.click(dialog, "time_selector_confirm");
        // RebateApplyFragment reads the result this way
        String date = DateHelper.formatDate(DateHelper.findDateByTimestamp(result[0]), "yyyy-MM-dd");
        assertEquals(String.format("%d-02-%d", lastYear, lastDay), date);
        // Confirm also dismisses the dialog. The removal may still be running or may already be
        // done.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    /** The caller edits the list it built the adapter with and hands that same list back. */
    @Test
    public void wheelAdapterTakesBackTheListItWasBuiltWith() {
        // A mutable copy, because the test appends to it.
        List<Integer> days = new ArrayList<>(Arrays.asList(1, 2));
        ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<>(days);
        days.add(3);
        // setDataChanged gets the same list instance the adapter was built with. Afterwards the
        // count is 3, and the caller's list still holds exactly 1, 2, 3.
        adapter.setDataChanged(days);
        assertEquals(3, adapter.getItemsCount());
        assertEquals(Arrays.asList(1, 2, 3), days);
    }

    /** NumberPicker.setValue does not call the listener; a user scroll does. */
    private static void pick(NumberPicker picker, int value) {
        try {
            // The listener is a private field, so reflection reads it and calls it the way a
            // scroll would. The same value is passed as both the old and the new value.
            java.lang.reflect.Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) f.get(picker)).onValueChange(picker, value, value);
        } catch (Exception e) {
            // Any reflection failure becomes a test failure with its cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    public void alertDispatcherReachesOnlyTheLatestBuilder() {
        // Two Builders are created with confirm buttons and never shown. The dispatcher has to
        // keep only the second one.
        new AntiAddictionAlertDialog.Builder().setConfirmButton("关闭", new Callback.Callable<Activity>() {
            @Override
            public void call(Activity a) {
                clicks.add("old");
            }
        });
        new AntiAddictionAlertDialog.Builder().setConfirmButton("关闭", new Callback.Callable<Activity>() {
            @Override
            public void call(Activity a) {
                clicks.add("new");
            }
        });
        // Across the two notifications exactly one confirm callback runs, and it is the newer
        // Builder's, giving [new]. The older Builder's callback never runs.
        AntiAddictionAlertDispatcher.with().notifyCallbackEvent(true, activity);
        AntiAddictionAlertDispatcher.with().notifyCallbackEvent(false, activity);
        assertEquals("[new]", clicks.toString());
    }
}
