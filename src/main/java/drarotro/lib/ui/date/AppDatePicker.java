/*
 * show builds three NumberPickers for year, month and day, links them so the day range follows the
 * chosen year and month, and shows them in an AlertDialog. Today is worked out in Persian first
 * and serves as the default start date and, with isMin, as the earliest allowed date. The dialog
 * is kept in a field so isShowing and dismiss act on the last one shown; each show builds a new
 * one.
 */
package drarotro.lib.ui.date;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import drarotro.lib.BaseApplication;
import drarotro.lib.util.PersianCalendar;

/**
 * A dialog with year, month and day pickers on the Persian calendar. The picked date goes to the
 * DateCallBack as its Persian and Georgian arrays.
 */
public class AppDatePicker {

    private final Context context;
    private AlertDialog dialog;

    public AppDatePicker(Context context) {
        this.context = context;
    }

    /**
     * Opens on today. isMin makes today the earliest date that can be picked.
     */
    public void show(DateCallBack callBack, String title, boolean isMin) {
        show(callBack, title, isMin, null);
    }

    /**
     * selected, a Persian {year, month, day}, is shown first instead of today.
     */
    void show(final DateCallBack callBack, String title, final boolean isMin, int[] selected) {
        // Calendar counts months from 0, hence the +1 before converting.
        Calendar calendar = Calendar.getInstance();
        final int[] today = PersianCalendar.toPersian(new int[]{calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)});
        int[] date = selected != null ? selected : today;

        // With today in 1403 the year range is 1303 to 1413, or 1403 to 1413 when isMin is set.
        final NumberPicker year = picker(isMin ? today[0] : today[0] - 100, today[0] + 10, date[0]);
        final NumberPicker month = picker(1, 12, date[1]);
        final NumberPicker day = picker(1, PersianCalendar.monthLength(date[0], date[1]), date[2]);
        // The day range follows the month, so Esfand has 30 days only in a leap year.
        NumberPicker.OnValueChangeListener listener = (picker, oldValue, newValue) ->
                day.setMaxValue(PersianCalendar.monthLength(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(listener);
        month.setOnValueChangedListener(listener);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(year);
        layout.addView(month);
        layout.addView(day);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("ثبت", (dialogInterface, i) -> {
                    int[] persian = {year.getValue(), month.getValue(), day.getValue()};
                    // Packing a date as year*10000+month*100+day keeps its order, e.g. 1403/2/5
                    // becomes 14030205. isMin limits only the year picker, so an earlier month or
                    // day of this year is replaced by today here.
                    if (isMin && persian[0] * 10000 + persian[1] * 100 + persian[2] < today[0] * 10000 + today[1] * 100 + today[2]) {
                        persian = today;
                    }
                    callBack.onResult(persian, PersianCalendar.toGeorgian(persian), BaseApplication.getLanguage());
                })
                .setNegativeButton("بازگشت", null)
                .show();
    }

    /**
     * The range is set before the value, since NumberPicker clamps the value into its current
     * range.
     */
    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
