/*
 * Wraps a platform LocaleList and hands equals, hashCode and toString to it, so two wrappers of
 * equal lists are equal and hash alike.
 */
package unnamed;

import android.os.LocaleList;

/** A {@link LocaleListImpl} over android.os.LocaleList. */
public final class PlatformLocaleList implements LocaleListImpl {
    public final LocaleList locales;

    public PlatformLocaleList(LocaleList locales) {
        this.locales = locales;
    }

    @Override
    public boolean equals(Object other) {
        // A LocaleListImpl of any other class is never equal, even when it holds the same locales.
        return other instanceof PlatformLocaleList
                && locales.equals(((PlatformLocaleList) other).locales);
    }

    @Override
    public int hashCode() {
        return locales.hashCode();
    }

    @Override
    public String toString() {
        return locales.toString();
    }
}
