package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Iterator;

public final class CalendarItemDecoration extends RecyclerView.l {

  public final com.google.android.material.datepicker.c calendarView;
  public final Calendar startCal = CalendarFactory.createCalendar(null);
  public final Calendar endCal = CalendarFactory.createCalendar(null);

  public CalendarItemDecoration(com.google.android.material.datepicker.c calendarView) {
    this.calendarView = calendarView;
  }

  @Override
  public final void d(Canvas canvas, RecyclerView parent) {
    // Nothing happens unless the adapter and the layout manager have the expected types.
    if (!(parent.getAdapter() instanceof CalendarGridAdapter)
        || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
      return;
    }

    CalendarGridAdapter adapter = (CalendarGridAdapter) parent.getAdapter();
    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

    for (Iterator iterator = calendarView.c_3.e().iterator(); iterator.hasNext();) {
      Pair range = (Pair) iterator.next();
      // Calling getClass on each element throws NullPointerException for a null entry.
      range.getClass();
    }
  }

}
