/*
 * Process-wide mutable settings and caches that the rest of the app reads and writes directly as
 * static fields. They cover intent action names, calculation options, the selected and fused
 * location, theme resource ids, cached lunar name and date arrays, and marker fragments for stored
 * location and event JSON. There are no methods and no locking, so a value assigned anywhere is
 * seen everywhere, and fields left null or -1 here hold nothing until other code fills them.
 */
package com.teltavio.corelib;

import com.teltavio.ekadashi.R;
import com.mhuss.AstroLib.AstroDate;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.EkadashiFastCalc;
import unnamed.LunarCalendar;
import unnamed.SolarDayCalculator;

public class Current {

    /**
     * Intent action identifiers sharing one prefix; each must stay distinct because receivers tell
     * them apart by the full string.
     */
    static final public String ACTION_SHOW_FOR_MONTH = "com.teltavio.calendar.ACTION_SHOW_FOR_MONTH";
    static final public String ACTION_SHOW_HELP = "com.teltavio.calendar.ACTION_SHOW_HELP";
    static final public String ACTION_RESTART_PAGER_FOR_DATE = "com.teltavio.calendar.ACTION_RESTART_PAGER_FOR_DATE";
    static final public String ACTION_SET_ALARM = "com.teltavio.calendar.ACTION_SET_ALARM";

    static public boolean CalculationsAlgorithmCelestial = false;
    static public float CalculationsAlgorithmAyanamsha = 0.0f;
    static public String DialogFragmentFullScreenTextLanguage;
    static public int TextDescriptionFontSize = 0;
    static public Locale locale = Locale.ENGLISH;
    static public int dtfmt_index;

    static public AstroDate adLocalSelectedGRAY;
    static public boolean calendar_compatibility_ramanavami = true;
    static public boolean calendar_compatibility_two_main_holidays = true;
    static public int colorEkadashi, colorEkadashi50;
    static public LunarCalendar chandravarsha;
    static public double jdCorrectionTZ;
    static public String packageName, PACKAGE_VERSION_;
    static public int theme_index;

    static public int geoIndex = 0, dstIndex = -1;
    /**
     * The defaults of 100 and 200 lie outside the valid latitude range of ±90 and longitude range
     * of ±180 degrees; the float literals are widened to double.
     */
    static public double latitudeFused = 100.0f, longitudeFused = 200.0f, timeZoneFusedLocation = 13.0f;
    static public int indexCurrentLocation = -1, prime_location_index = 1;
    static public String nameFusedLocation = "", location = "", latitude = "", longitude = "", timeZone = "";
    static public boolean use_prime_location_for_my_events = false;
    static public String language = "en", appName, appTitle;

    static public boolean reminder_notifications_enable = true;
    static public boolean notifications_calendar_enable = true;
    static public boolean fill_monthview = true;

    static public int adapterMonthViewPosition = 0;

    /**
     * Sizes the per-masa arrays in Masa, whose tithi indexes run from 0 to 29.
     */
    static public final int TITHIS_IN_MASA = 30;
    static public final int MASA2D_SIZE = 13;       // size+1

    static public final int HOLIDAYS1_ARRAY_SIZE = 14;
    static public final int HOLIDAYS2_ARRAY_SIZE = 92;
    static public final int HOLIDAYS3_ARRAY_SIZE = 43;
    static public final int HOLIDAYS4_ARRAY_SIZE_MAX = 127;

    /**
     * Only the fourth holiday count is mutable; it starts at 0, and its upper bound is held
     * separately as the constant 127.
     */
    static public int HOLIDAYS4_ARRAY_SIZE = 0;
    static public final int HOLIDAYS4_DESCRIPTION_ITEM_SIZE = 512;

    static public final int LOCATIONS_LIST_MAX_SIZE = 64;

    static public String[] nameEkadashiArray_ = null;
    static public String[] tithiMasaArray_ = null;
    static public String[] nameMasaArray_ = null;
    static public String[] namePresidingDeityMasaArray_ = null;

    static public EkadashiFastCalc[] fastEkadashiArray_ = null;
    static public SolarDayCalculator[] solarDayAmavasyaArray_ = null;
    static public SolarDayCalculator[] solarDayPurnimaArray_ = null;

    static public ArrayList<LocalDate> datePurnimaArray_ = null;
    static public ArrayList<LocalDate> dateAmavasyaArray_ = null;
    static public ArrayList<LocalDate> dateEkadashiArray_ = null;

    // visible arrays
    static public ArrayList<ArrayList<ArrayDeque<Byte>>> visibleLunar2dArray_key_ = null;
    /**
     * Each cell of the outer list is an inner list whose elements are deques of Byte values; both
     * fields stay null until assigned elsewhere.
     */
    static public ArrayList<ArrayList<ArrayDeque<Byte>>> visibleLunar2dArray_type_ = null;
    static public ArrayList<Integer> visibleSolarArray_key_ = null;
    static public ArrayList<Integer> visibleSolarArray_type_ = null;

    static public String[] fast1Array_ = null;
    static public String[] fast2Array_ = null;

    static public int numPakshaForActionBar_ = -1;
    /**
     * Starts at -365 rather than 0 and is not final.
     */
    static public int numDaysBeforeFastForActionBar_ = -365;

    static public boolean keepPagerOnPause = false;

    static public int isDeepLinkAppRun;

    static public int GSON_FORMAT_VERSION_LOCATION_CURRENT = 2;
    static public String GSON_FORMAT_VERSION_LOCATION_PROGUARD = "\"a\":1";

    /**
     * The version-1 location marker is the same text as the version-1 event marker, while version
     * 2 uses the distinct key version_geo.
     */
    static public String GSON_FORMAT_LOCATION_VERSION_1 = "\"" + "version" + "\":1";
    static public String GSON_FORMAT_LOCATION_VERSION_2 = "\"" + "version_geo" + "\":2";

    static public int GSON_FORMAT_VERSION_EVENTS_CURRENT = 3;
    /**
     * Event versions 1 and 2 share the key version and differ only in the number, while version 3
     * switches to the key version_event.
     */
    static public String GSON_FORMAT_EVENT_VERSION_1 = "\"" + "version" + "\":1";
    static public String GSON_FORMAT_EVENT_VERSION_2 = "\"" + "version" + "\":2";
    static public String GSON_FORMAT_EVENT_VERSION_3 = "\"" + "version_event" + "\":3";

    static public boolean isFirstAppRun;

    static public boolean horizontalCalendarLayout = true;
    static public int firstDayOfWeek = 2;  //sunday = 1, monday = 2, tuesday = 3, ...

    static public int AppTheme = -1;
    static public int AppThemeBase = -1;
    static public int AppThemeRoundedCornersDialog = -1;
    /**
     * Starts as the resource id R.color.theme0, while the resolved theme ids beside it stay -1
     * until they are assigned.
     */
    static public int AppThemeColorRes = R.color.theme0;
    static public int AppThemeColor = -1;
}
