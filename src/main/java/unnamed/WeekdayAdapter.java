package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltavio.ekadashi.R;

import java.util.Calendar;
import java.util.Locale;

/**
 This adapter provides the columns of weekday names as seen in the
 horizontal header.
 */
public final class WeekdayAdapter extends BaseAdapter {
    /**
     The number of days in a week.
     */
    public final int daysInWeek;
    /**
     The day of the week with which the week is defined to begin, see
     {@link Calendar#setFirstDayOfWeek(int)}.
     */
    public final int firstDayOfWeek;
    /**
     The calendar with which the day indices and names are obtained.
     */
    public final Calendar calendar;
    /**
     Constructor, defines the number of days in the week and the first
     day of the week by obtaining an instance of a calendar and
     accessing its properties.
     */
    public WeekdayAdapter() {
        // daysInWeek is Calendar's maximum DAY_OF_WEEK, which is 7, and days are numbered 1
        // (SUNDAY) to 7 (SATURDAY).
        calendar = CalendarFactory.createCalendar(null);
        daysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        firstDayOfWeek = calendar.getFirstDayOfWeek();
    }
    /**
     Constructor with an explicitly given first day of the week.
     @param firstDayOfWeek the first day of the week, same numbering as
     {@link #firstDayOfWeek firstDayOfWeek}.
     */
    public WeekdayAdapter(int firstDayOfWeek) {
        // firstDayOfWeek is expected in the range 1..7. The wrap in getItem and getView only
        // corrects a single overflow past daysInWeek.
        calendar = CalendarFactory.createCalendar(null);
        daysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override public final int getCount() {
        return daysInWeek;
    }
    /**
     Computes the index with respect to the current first day of the week and
     returns the corresponding weekday.
     @return the requested weekday item
     */
    @Override public final Object getItem(int position) {
        // Positions 7 and above return null. Negative positions are not checked.
        if (position >= daysInWeek) {
            return null;
        }
        // This maps position 0 to firstDayOfWeek. Example: with firstDayOfWeek 2 (MONDAY),
        // position 6 becomes 8 and wraps to 1 (SUNDAY). The result is an Integer from 1 to 7.
        position += firstDayOfWeek;
        if (position > daysInWeek) {
            return position - daysInWeek;
        }
        return position;
    }

    @Override public final long getItemId(int position) {
        return 0;
    }
    /**
     Obtains the text view of the given day of the week. The horizontal
     index is counted from zero, beginning with the first day of the week
     (which returns index number zero).
     @return the requested text view item
     */
    @SuppressLint("WrongConstant")
    @Override public final View getView(int position, View convertView,
                                  ViewGroup parent) {
        TextView weekDay = (TextView) convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            weekDay = (TextView) inflater.inflate( R.layout.mtrl_calendar_day_of_week, parent, false);
        }
        // This is the same mapping as getItem.
        position += firstDayOfWeek;
        if (position > daysInWeek) {
            position -= daysInWeek;
        }
        // This mutates the shared calendar, so each call overwrites its day of week.
        calendar.set(Calendar.DAY_OF_WEEK, position);
        Configuration configuration = weekDay.getResources().getConfiguration();
        // The short label follows the view's resource locale. The content description below uses
        // Locale.getDefault, and its format string must take one argument.
        weekDay.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.NARROW_FORMAT,  configuration.locale));
        weekDay.setContentDescription(
                String.format(
                        parent.getContext().getString(R.string.mtrl_picker_day_of_week_column_header),
                        calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
        return weekDay;
    }
}
