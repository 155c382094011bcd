/*
 * RecyclerView decoration tied to a MaterialCalendar. On each draw it returns early unless the
 * grid uses a CalendarGridAdapter with a GridLayoutManager, and otherwise walks the date
 * selector's selected ranges.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialCalendar;

import java.util.Calendar;
import java.util.Iterator;

public final class CalendarItemDecoration extends RecyclerView.ItemDecoration {

  public final MaterialCalendar<?> calendarView;
  public final Calendar startCal = CalendarFactory.createCalendar(null);
  public final Calendar endCal = CalendarFactory.createCalendar(null);

  public CalendarItemDecoration(MaterialCalendar<?> calendarView) {
    this.calendarView = calendarView;
  }

  @Override
  public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    // Both checks guard the casts below, so any other adapter or layout manager makes the draw do
    // nothing.
    if (!(parent.getAdapter() instanceof CalendarGridAdapter)
        || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
      return;
    }

    CalendarGridAdapter adapter = (CalendarGridAdapter) parent.getAdapter();
    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

    for (Iterator iterator = calendarView.getDateSelector().getSelectedRanges().iterator(); iterator.hasNext();) {
      Pair range = (Pair) iterator.next();
      // getClass throws NullPointerException if the selector hands back a null range.
      range.getClass();
    }
  }

}
