/*
 * Holds a named, typed entry with optional bytes; the fields are final, but the array is kept as
 * passed and not copied.
 */
package unnamed;

/** A stored entry: a name, a type and optional data bytes. */
public final class Entry {
    public final String name;
    public final EntryTypes type;
    public final byte[] data;

    public Entry(String name, EntryTypes type, byte[] data) {
        this.name = name;
        this.type = type;
        this.data = data;
    }

    /** Collects the parts of an Entry; build() throws NullPointerException without a name or type. */
    public static final class Builder {
        public String name;
        public EntryTypes type;
        /**
         * There is no setter, so data stays null unless assigned directly; build passes it along
         * as it is.
         */
        public byte[] data;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(EntryTypes type) {
            this.type = type;
            return this;
        }

        /**
         * Each call makes a new Entry from the current fields, so the builder can be reused or
         * changed between builds.
         */
        public Entry build() {
            if (name == null || type == null) {
                throw new NullPointerException("An entry needs a name and a type");
            }
            return new Entry(name, type, data);
        }
    }
}
