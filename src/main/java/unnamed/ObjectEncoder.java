/*
 * Writes an object's fields into the context passed alongside it.
 */
package unnamed;

import java.io.IOException;

/** Writes the fields of an object into an {@link ObjectEncoderContext}. */
public interface ObjectEncoder {
    void encode(Object object, Object encoderContext) throws IOException;
}
