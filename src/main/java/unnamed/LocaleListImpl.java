package unnamed;

/**
 * What a {@link LocaleListCompat} wraps; equals, hashCode and toString follow the wrapped list.
 */
public interface LocaleListImpl {
}
