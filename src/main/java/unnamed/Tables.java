package unnamed;

/** Helpers for reading database tables. */
public final class Tables {
    private Tables() {
    }

    /** Maps one value (e.g. a query's cursor) to another. */
    public interface Function<T, R> {
        R apply(T input);
    }
}
