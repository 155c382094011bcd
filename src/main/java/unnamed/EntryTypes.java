/*
 * The stored code of a type is its ordinal, so reordering or inserting constants changes what
 * existing stored codes mean.
 */
package unnamed;

/** The types of a stored {@link Entry}, by the code stored with it. */
public enum EntryTypes {
    DEFAULT,
    LOW,
    HIGH;

    /** The type stored as code (its ordinal); throws IllegalArgumentException for others. */
    public static EntryTypes typeFor(int code) {
        EntryTypes[] types = values();
        // Example: 2 gives HIGH, while 3 or -1 throws.
        if (code < 0 || code >= types.length) {
            throw new IllegalArgumentException("Unknown entry type code " + code);
        }
        return types[code];
    }
}
