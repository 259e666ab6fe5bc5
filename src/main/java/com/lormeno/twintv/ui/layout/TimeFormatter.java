package com.lormeno.twintv.ui.layout;

import android.text.format.Time;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

/**
 * Formats times with the operator's day and month texts: fHour "20:15", fShort "12 Jan",
 * fShortDay "Mon 12 Jan", fShortYear "12 Jan 2024", fLong "Monday 12 January", fLongYear
 * "Monday 12 January 2024".
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(Time time, DateFormatStyle style) {
        if (style == DateFormatStyle.fHour) {
            return time.format("%H:%M");
        }
        // A copy is normalized, so fields moved by hand (monthDay += n) give the right weekday and
        // month.
        Time day = new Time(time);
        day.normalize(true);
        boolean isLong = style == DateFormatStyle.fLong || style == DateFormatStyle.fLongYear;
        String text = day.monthDay + " " + getText(isLong ? TextKey.dateTimeJanuary : TextKey.dateTimeJan, day.month);
        if (style != DateFormatStyle.fShort && style != DateFormatStyle.fShortYear) {
            // TextKey weekdays start on Monday, Time.weekDay on Sunday (0).
            text = getText(isLong ? TextKey.dateTimeMonday : TextKey.dateTimeMon, (day.weekDay + 6) % 7) + " " + text;
        }
        if (style == DateFormatStyle.fShortYear || style == DateFormatStyle.fLongYear) {
            text = text + " " + day.year;
        }
        return text;
    }

    /**
     * Today, Tomorrow or Yesterday for 0, 1 and -1 days from now; any other day as fShortDay.
     */
    public static String formatRelativeDay(int days) {
        if (days == 0) {
            return Application.getString(TextKey.dateTimeToday);
        } else if (days == 1) {
            return Application.getString(TextKey.dateTimeTomorrow);
        } else if (days == -1) {
            return Application.getString(TextKey.dateTimeYesterday);
        }
        Time time = new Time();
        time.setToNow();
        time.monthDay += days;
        return format(time, DateFormatStyle.fShortDay);
    }

    /**
     * The text of the key index places after first; TextKey keeps the days and months in order.
     */
    private static String getText(TextKey first, int index) {
        return Application.getString(TextKey.values()[first.ordinal() + index]);
    }
}
