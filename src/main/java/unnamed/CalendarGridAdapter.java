package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a calendar grid (one cell per year or day); {@link CalendarItemDecoration} draws only
 * over grids with such an adapter.
 */
public abstract class CalendarGridAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
}
