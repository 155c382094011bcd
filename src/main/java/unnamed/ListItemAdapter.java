/*
 * Indexed item source backed by an ItemList. Its count is fixed from the list's size at
 * construction, and getItem reads through to the list.
 */
package unnamed;

public final class ListItemAdapter extends IndexedItemSource {
    public final ItemList source;

    public ListItemAdapter(ItemList source, int color) {
        super(source.size(), color);
        this.source = source;
    }

    @Override
    public final Object getItem(int index) {
        return source.get(index);
    }
}
