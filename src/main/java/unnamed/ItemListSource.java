/*
 * Abstract base whose subclasses supply a list of ListItem objects.
 */
package unnamed;

import java.util.List;

public abstract class ItemListSource {
    public abstract List<ListItem> getItems();
}
