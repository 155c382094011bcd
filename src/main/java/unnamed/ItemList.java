/*
 * Access by index only: valid indices run from 0 to size() - 1.
 */
package unnamed;

/** A list of items reached by index. */
public interface ItemList {
    int size();

    Object get(int index);
}
