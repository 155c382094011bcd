/*
 * Takes an encoded object's fields one at a time, either as a long value or as a nested object.
 */
package unnamed;

import java.io.IOException;

/** Receives the fields of an object being encoded, each under its {@link FieldDescriptor}. */
public interface ObjectEncoderContext {
    void add(FieldDescriptor field, long value) throws IOException;

    void addObject(FieldDescriptor field, Object value) throws IOException;
}
