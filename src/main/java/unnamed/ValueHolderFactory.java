package unnamed;

public final class ValueHolderFactory {

  /**
   * Returns a new holder on every call, already set to value.
   */
  public static ValueHolder create(Value value) {
    ValueHolder holder = new ValueHolder<>();
    holder.setValue(value);
    return holder;
  }
}
