/*
 * Value record pairing a dropped-event count with its reason; both fields are final and set only
 * by the constructor.
 */
package unnamed;

/** A log record of dropped events: how many, and why. See {@link LogEventEncoder}. */
public final class LogEvent {
    public final long eventsDroppedCount;
    public final String reason;

    public LogEvent(long eventsDroppedCount, String reason) {
        this.eventsDroppedCount = eventsDroppedCount;
        this.reason = reason;
    }
}
