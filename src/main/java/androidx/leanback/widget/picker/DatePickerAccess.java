package androidx.leanback.widget.picker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reaches DatePicker's package-private column indices and dates for the library copy in
 * app.callbacks.DelayedAction (kind 22, the posted spinner update), which lives outside this
 * package.
 */
public final class DatePickerAccess {
    /** The date fields of the day, month and year columns, in that order (DatePicker's own order). */
    public static final int[] DATE_FIELDS = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};

    private DatePickerAccess() {
    }

    public static int dayIndex(DatePicker picker) {
        return picker.mColDayIndex;
    }

    public static int monthIndex(DatePicker picker) {
        return picker.mColMonthIndex;
    }

    public static int yearIndex(DatePicker picker) {
        return picker.mColYearIndex;
    }

    public static ArrayList<PickerColumn> columns(DatePicker picker) {
        return picker.mColumns;
    }

    public static Calendar minDate(DatePicker picker) {
        return picker.mMinDate;
    }

    public static Calendar maxDate(DatePicker picker) {
        return picker.mMaxDate;
    }

    public static Calendar currentDate(DatePicker picker) {
        return picker.mCurrentDate;
    }
}
