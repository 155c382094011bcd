package unnamed;

/** An entry that a {@link ProviderRegistry} holds while its lifecycle is at the wanted state. */
public interface RegistryEntry {
}
