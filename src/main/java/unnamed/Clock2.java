package unnamed;

/** A clock, in milliseconds. */
public interface Clock2 {
    long getTime();
}
