/*
 * Holds one protobuf field number as an immutable value.
 */
package unnamed;

/** A protobuf field number, stored in a {@link FieldDescriptor} under Protobuf.class. */
public final class ProtobufTag {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }
}
