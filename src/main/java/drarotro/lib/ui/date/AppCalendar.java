/*
 * Adapts AppDatePicker for callers that keep chosen dates in a map keyed by CalendarSelectType;
 * show looks up the key and passes that date's Persian form to the package-private show.
 */
package drarotro.lib.ui.date;

import android.content.Context;

import java.util.HashMap;

import drarotro.lib.model.Date;

/**
 * The Persian date picker that opens on an earlier chosen date, as the counters use it.
 */
public class AppCalendar extends AppDatePicker {

    public enum CalenderViewType {
        DIALOG
    }

    public enum CalendarSelectType {
        SELECTED
    }

    public AppCalendar(Context context, CalenderViewType viewType) {
        super(context);
    }

    /**
     * Opens on the Persian date stored under selectType in selectList, or on today when there is
     * none.
     */
    public void show(DateCallBack callBack, CalendarSelectType selectType, HashMap<CalendarSelectType, Date> selectList) {
        Date selected = selectList != null ? selectList.get(selectType) : null;
        // isMin is false here, so the year picker reaches back a hundred years before today.
        show(callBack, "انتخاب تاریخ", false, selected != null ? selected.getPersian() : null);
    }
}
