package unnamed;

/** One item of a list supplied by an {@link ItemListSource}. */
public interface ListItem {
}
