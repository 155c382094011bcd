/*
 * Holds a delay, a maximum allowed delay and a set of flags in final fields, returns them through
 * the ConfigValue.Base getters, and bases equality, hashing and the text form on all three values.
 */
package unnamed;

import java.util.Set;

public final class ConfigValueImpl extends ConfigValue.Base {
  public final long delta;
  public final long maxAllowedDelay;
  public final Set<ConfigValue.Flag> flags;

  public ConfigValueImpl(long delta, long maxAllowedDelay, Set<ConfigValue.Flag> flags) {
    this.delta = delta;
    this.maxAllowedDelay = maxAllowedDelay;
    this.flags = flags;
  }

  @Override
  public long getDelta() {
    return this.delta;
  }

  @Override
  public Set<ConfigValue.Flag> getFlags() {
    return this.flags;
  }

  @Override
  public long getMaxAllowedDelay() {
    return this.maxAllowedDelay;
  }

  @Override
  public boolean equals(Object o) {
    if(o == this) return true;
    // Equality accepts any ConfigValue.Base, not only this class, and compares through its
    // getters, so another implementation with the same three values counts as equal.
    if(o instanceof ConfigValue.Base) {
      ConfigValue.Base other = (ConfigValue.Base) o;
      return delta == other.getDelta()
        && maxAllowedDelay == other.getMaxAllowedDelay()
        && flags.equals(other.getFlags());
    } else return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field; a long is folded to an int by
    // XORing its high and low 32 bits.
    int h0 = 1;
    h0 *= 1000003;
    h0 ^= (int) (delta >>> 32 ^ delta);
    h0 *= 1000003;
    h0 ^= (int) (maxAllowedDelay >>> 32 ^ maxAllowedDelay);
    h0 *= 1000003;
    h0 ^= flags.hashCode();
    return h0;
  }

  @Override
  public String toString() {
    return ("ConfigValue{"
      + "delta="
      + delta
      + ", "
      + "maxAllowedDelay="
      + maxAllowedDelay
      + ", "
      + "flags="
      + flags) + ("}");
  }
}
