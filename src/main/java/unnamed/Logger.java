/*
 * Single-method sink; ComponentBuilder supplies one that writes each message at info level.
 */
package unnamed;

/** Where a component writes its log lines. */
public interface Logger {
    void log(String message);
}
