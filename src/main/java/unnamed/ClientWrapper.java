package unnamed;

import com.google.android.libraries.places.internal.zzke;

/** Holds the settings, tag and collaborators used by a client, with a {@link ComponentProvider}. */
public final class ClientWrapper<T> implements Client<T> {
  public final ClientSettings settings;
  public final String tag;
  public final TimeSource timeSource;
  public final zzke serializer;
  public final ComponentProvider dispatcher;

  /**
   * Stores the collaborators as passed, with no checks. The tag is always "LE" rather than taken
   * from a parameter.
   */
  public ClientWrapper(ClientSettings settings, TimeSource timeSource,
                zzke serializer, ComponentProvider dispatcher) {
    this.settings = settings;
    this.tag = "LE";
    this.timeSource = timeSource;
    this.serializer = serializer;
    this.dispatcher = dispatcher;
  }
}
