/*
 * Pairs a field name with the annotation-keyed properties an encoder looks up.
 */
package unnamed;

import java.util.Map;

/**
 * Names one field for an {@link ObjectEncoder}, with properties keyed by annotation type (for
 * example the {@link Protobuf} tag under Protobuf.class).
 */
public final class FieldDescriptor {
    public final String name;
    /**
     * Stored as given and not copied, so later changes to the map show through.
     */
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }
}
