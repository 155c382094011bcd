package unnamed;

/** Hands out shared components, such as {@link ComponentHolder}. */
public interface ComponentProvider {
}
