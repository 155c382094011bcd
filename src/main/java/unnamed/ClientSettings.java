package unnamed;

/** The settings a {@link ClientWrapper} is made with. */
public interface ClientSettings {
}
