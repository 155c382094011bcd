/*
 * Holds the Key type used to index listeners; the class itself cannot be instantiated.
 */
package unnamed;

import java.util.Objects;

/** Names for registered listeners. */
public final class ListenerRegistry {
    private ListenerRegistry() {
    }

    /** Identifies one registered listener: the listener object and the kind of events it gets. */
    public static final class Key {
        public final Object listener;
        public final String type;

        public Key(Object listener, String type) {
            this.listener = listener;
            this.type = type;
        }

        /** Same listener object (by identity) and same type. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            // The listener is compared by identity, not equals, so two equal but distinct listener
            // objects stay separate; a null type throws here.
            return listener == other.listener && type.equals(other.type);
        }

        @Override
        public int hashCode() {
            // identityHashCode matches the identity check in equals, so equal keys always hash
            // alike.
            return 31 * System.identityHashCode(listener) + type.hashCode();
        }
    }
}
