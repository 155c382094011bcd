/*
 * Pair type that stores no elements: any two Pair instances compare equal, all hash to 0, and all
 * print as Pair{null null}.
 */
package unnamed;

import java.util.Objects;

public final class Pair<F, S> {

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        // Both elements are always null.
        return Objects.equals(null, null) && Objects.equals(null, null);
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override public final String toString() {
        return "Pair{"
                + null
                + " "
                + null
                + "}";
    }
}
