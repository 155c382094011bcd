package unnamed;

import android.icu.util.ULocale;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
  /**
   * Shared instance over an empty LocaleList, returned for null or empty input.
   */
  public static final LocaleListCompat EMPTY = new LocaleListCompat(new PlatformLocaleList(LocaleListApi.create()));

  public final LocaleListImpl impl;

  public LocaleListCompat(PlatformLocaleList locales) {
    this.impl = locales;
  }

  public static LocaleListCompat forLanguageTags(String list) {
    if (list == null || list.isEmpty()) {
      return EMPTY;
    }
    // The limit of -1 keeps trailing empty tags; "en,fr," yields three tags.
    final String[] tags = list.split(",", -1);
    final Locale[] localeArray = new Locale[tags.length];
    for (int i = 0; i < localeArray.length; i++) {
      localeArray[i] = LocaleUtils.forTag(tags[i]);
    }
    return new LocaleListCompat(new PlatformLocaleList(LocaleListApi.create(localeArray)));
  }

  @Override
  public boolean equals(Object other) {
    // Equality and hashCode both come from impl alone.
    if (!(other instanceof LocaleListCompat)) {
      return false;
    }

    LocaleListCompat o = (LocaleListCompat) other;
    return this.impl.equals(o.impl);
  }

  @Override
  public int hashCode() {
    return this.impl.hashCode();
  }

  @Override
  public String toString() {
    return this.impl.toString();
  }

  /**
   * Thin wrappers over android.os.LocaleList.
   */
  public static final class LocaleListApi {
    public static LocaleList create(Locale... list) {
      return new LocaleList(list);
    }

    public static LocaleList getAdjustedDefault() {
      return LocaleList.getAdjustedDefault();
    }

    public static LocaleList getDefault() {
      return LocaleList.getDefault();
    }
  }

  public static final class LocaleUtils {
    // Pseudo-locales; they never match any other locale.
    public static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

    public static Locale forTag(String locale) {
      return Locale.forLanguageTag(locale);
    }

    /**
     * Returns true if two {@link Locale} are considered to be equal for the purpose of
     * locale lookup. Returns false otherwise.
     *
     * @param locale1 the first locale
     * @param locale2 the second locale
     * @return true if the two locales are the same, false otherwise.
     */
    public static boolean isSameLocale(Locale locale1, Locale locale2) {
      // Checks run in order: exact match, language mismatch, pseudo-locales, then script
      // comparison.
      if (locale1.equals(locale2)) {
        return true;
      }
      if (!locale1.getLanguage().equals(locale2.getLanguage())) {
        return false;
      }
      // A pseudo-locale matches only an identical locale, which equals has already caught above.
      for (Locale pseudoLocale : PSEUDO_LOCALES) {
        if (pseudoLocale.equals(locale1)) {
          return false;
        }
      }
      for (Locale pseudoLocale : PSEUDO_LOCALES) {
        if (pseudoLocale.equals(locale2)) {
          return false;
        }
      }
      // Scripts are compared after likely subtags are added. Only an empty script on locale1 falls
      // back to the country check.
      String script1 = ULocale.addLikelySubtags(ULocale.forLocale(locale1)).getScript();
      if (script1.isEmpty()) {
        // If script is empty, make sure that there is no country,
        // or that they are the same.
        String country1 = locale1.getCountry();
        return country1.isEmpty() || country1.equals(locale2.getCountry());
      }
      return script1.equals(ULocale.addLikelySubtags(ULocale.forLocale(locale2)).getScript());
    }
  }
}
