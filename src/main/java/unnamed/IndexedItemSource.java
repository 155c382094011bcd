/*
 * Base for fixed-size item sources: subclasses supply getItem, while the count and the colour are
 * set once when the source is made.
 */
package unnamed;

/** A fixed number of items reached by index, all shown in one colour. */
public abstract class IndexedItemSource {
    public final int count;
    public final int color;

    public IndexedItemSource(int count, int color) {
        this.count = count;
        this.color = color;
    }

    /** The item at index, 0 &lt;= index &lt; count. */
    public abstract Object getItem(int index);
}
