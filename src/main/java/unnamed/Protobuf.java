/*
 * Runtime retention lets the tag number be read back by reflection while encoding.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a field with its protobuf field number; see {@link ProtobufTag}. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Protobuf {
    int tag();
}
