/*
 * Encodes a LogEvent through an object encoder context. Two field descriptors are built once in
 * the static block, each tagged with a Protobuf property that carries its field number, and encode
 * writes the event's dropped-events count and its reason under them.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

/**
 * Encoder for {@link LogEvent}.
 */
public final class LogEventEncoder implements ObjectEncoder {
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    public static final FieldDescriptor eventsDroppedCountDescriptor;

    static {
        // The count uses field number 1 and the reason uses 3; each descriptor gets an
        // unmodifiable copy of its property map, keyed by the Protobuf annotation class.
        ProtobufTag eventsDroppedCountTag = new ProtobufTag(1);
        HashMap eventsDroppedCountProperties = new HashMap<>();
        eventsDroppedCountProperties.put(Protobuf.class, eventsDroppedCountTag);
        eventsDroppedCountDescriptor = new FieldDescriptor("eventsDroppedCount",
                Collections.unmodifiableMap(new HashMap<>(eventsDroppedCountProperties)));
        ProtobufTag reasonTag = new ProtobufTag(3);
        HashMap reasonProperties = new HashMap<>();
        reasonProperties.put(Protobuf.class, reasonTag);
        reasonDescriptor = new FieldDescriptor("reason",
                Collections.unmodifiableMap(new HashMap<>(reasonProperties)));
    }

    public static final FieldDescriptor reasonDescriptor;

    @Override
    public final void encode(Object object, Object encoderContext) throws IOException {
        // Both casts throw ClassCastException when the arguments are not a LogEvent and an
        // ObjectEncoderContext.
        LogEvent event = (LogEvent) object;
        ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
        context.add(eventsDroppedCountDescriptor, event.eventsDroppedCount);
        context.addObject(reasonDescriptor, event.reason);
    }
}
