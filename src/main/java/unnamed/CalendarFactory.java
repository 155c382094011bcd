/*
 * Gives the date picker calendars in UTC, whatever the device's time zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/** Makes the UTC calendars the date picker works with. */
public final class CalendarFactory {
    private CalendarFactory() {
    }

    /**
     * A new UTC calendar set to the same instant as source, or cleared (the epoch) when source is
     * null.
     */
    public static Calendar createCalendar(Calendar source) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (source == null) {
            // clear unsets every field, which leaves the calendar at the epoch in UTC.
            calendar.clear();
        } else {
            // Only the instant is copied; the new calendar stays in UTC even if source uses
            // another zone.
            calendar.setTimeInMillis(source.getTimeInMillis());
        }
        return calendar;
    }
}
