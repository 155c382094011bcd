/*
 * Provides static helpers, most of which read or write shared static fields of Current.
 * initNameArrays builds the masa, deity and Ekadashi name lists from resources, splicing in extra
 * entries when Current.chandravarsha has an extra month, and sizes fastEkadashiArray_ to match;
 * loadFastEkadashiText then reads that array by 1-based index with the same leap layout.
 * applyUiLanguage resolves the interface language, stores it in Current.language for
 * getLanguageDisplayName, and passes it to createLocaleContext. scheduleReminder and
 * cancelReminders build the same broadcast PendingIntent to AlarmReceiver and set the reminder
 * flags in Current to opposite values. The remaining methods validate coordinate strings, return a
 * Julian day per year, register a notification channel, delete files, render text and tint the
 * system bars.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.ekadashi.AlarmReceiver;
import com.teltavio.ekadashi.R;
import com.mhuss.AstroLib.AstroDate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 Utility methods for dates, locations, resources, notifications and the UI.
 */
public final class EkadashiUtils {

    /**
     * Indexed by year minus 1894, so indices 0 to 220 cover the years 1894 to 2114;
     * getMoonJulianDay reads it directly for those years.
     */
    public static final double[] julianDayTable = {2.412909091528146E06, 2.413263651592967E06, 2.4136477234045123E06,
            2.4140023945297743E06, 2.4143568953251913E06, 2.4147407632760815E06, 2.4150948420606307E06,
            2.4154488367475346E06, 2.41583264017E06, 2.4161870094105694E06, 2.4165416171650854E06,
            2.4169257055571442E06, 2.4172803457380873E06, 2.4176347662676875E06, 2.418018603503419E06,
            2.418372622532095E06, 2.4187563482141485E06, 2.419110499309342E06, 2.41946494614724E06,
            2.4198489976133695E06, 2.4202036798808565E06, 2.4205582731178305E06, 2.4209422272825744E06,
            2.421296415799347E06, 2.4216801483358988E06, 2.422034154070331E06, 2.422388384275775E06,
            2.4227723469305756E06, 2.4231269686939334E06, 2.4234816419254E06, 2.4238656880964413E06,
            2.424220098428272E06, 2.424603917421912E06, 2.4249579341682475E06, 2.425311977697456E06,
            2.425695824525858E06, 2.426050291244642E06, 2.426404942245259E06, 2.426789026627007E06,
            2.427143615741834E06, 2.4274979352367255E06, 2.4278817308662124E06, 2.428235718550634E06,
            2.4286194675846486E06, 2.428973719635426E06, 2.429328250882783E06, 2.4297123153982535E06,
            2.43006699152689E06, 2.430421514533109E06, 2.430805422972564E06, 2.431159519967817E06,
            2.4315432400002005E06, 2.431897300071173E06, 2.4322516362738535E06, 2.4326356327858297E06,
            2.4329902942792214E06, 2.433344940944363E06, 2.433728952100639E06, 2.434083260547703E06,
            2.4344372916755853E06, 2.434821030369232E06, 2.4351751544242622E06, 2.4355590502610067E06,
            2.4359135992090027E06, 2.4362682701635966E06, 2.4366523358889804E06, 2.437006852095653E06,
            2.4373610666277288E06, 2.437744831031687E06, 2.4380988262301213E06, 2.4384826177599975E06,
            2.438836975822907E06, 2.4391915738840164E06, 2.4395756403239514E06, 2.4399302872265107E06,
            2.440284721145051E06, 2.440668579065907E06, 2.4410226076385635E06, 2.441376634187714E06,
            2.4417604824702987E06, 2.442114919574925E06, 2.4424989426079085E06, 2.442853620897554E06,
            2.443208218572693E06, 2.4435921816663225E06, 2.4439463859915887E06, 2.444300375845267E06,
            2.444684141650685E06, 2.4450383657687153E06, 2.4454223113005995E06, 2.4457769243005663E06,
            2.4461315934968535E06, 2.4465156274100696E06, 2.446870051637203E06, 2.4472241685762233E06,
            2.44760791643877E06, 2.4479619583725263E06, 2.448316268253856E06, 2.4487002634016536E06,
            2.4490549078413583E06, 2.449438966148914E06, 2.449793560636382E06, 2.45014789201798E06,
            2.4505316993422434E06, 2.4508856916076913E06, 2.4512397918363353E06, 2.4516236987178507E06,
            2.451978225482982E06, 2.4523622684570523E06, 2.4527169418492652E06, 2.4530714694922795E06,
            2.4534553752693785E06, 2.453809484208718E06, 2.4541634714212627E06, 2.4545472789142793E06,
            2.454901610800456E06, 2.4552561940012295E06, 2.4556402580090356E06, 2.4559949036383256E06,
            2.4563788952976745E06, 2.4567332154708877E06, 2.457087255073709E06, 2.457471001878635E06,
            2.457825121960929E06, 2.4581795369650833E06, 2.458563572475886E06, 2.458918242525901E06,
            2.4593022847098038E06, 2.4596568051928417E06, 2.4600110293650255E06, 2.460394793230316E06,
            2.4607487892005527E06, 2.4611029859832707E06, 2.461486948348215E06, 2.46184154693262E06,
            2.4621962165544713E06, 2.4625802488138294E06, 2.4629346885828064E06, 2.4633185335201994E06,
            2.463672569003632E06, 2.4640265916679823E06, 2.4644104471822944E06, 2.46476488293353E06,
            2.4651195207141014E06, 2.465503591161189E06, 2.4658581922403285E06, 2.466242134467011E06,
            2.4665963479503104E06, 2.4669503415816026E06, 2.467334102838977E06, 2.467688321592202E06,
            2.4680428294545137E06, 2.468426894790016E06, 2.468781568546731E06, 2.4691361110289865E06,
            2.4695200175473676E06, 2.4698741425445913E06, 2.47025787647933E06, 2.4706119143409305E06,
            2.4709662164954054E06, 2.471350224633566E06, 2.471704874241772E06, 2.472059529251175E06,
            2.4724435326475087E06, 2.472797871421592E06, 2.4731816597480355E06, 2.4735356551320176E06,
            2.473889747766321E06, 2.474273651381481E06, 2.474628178149629E06, 2.4749828479744866E06,
            2.4753669156108275E06, 2.4757214516121773E06, 2.4760756975482577E06, 2.476459457321583E06,
            2.4768134429503633E06, 2.4771972315038303E06, 2.4775515559647516E06, 2.4779061389522674E06,
            2.4782902220201707E06, 2.4786448777026013E06, 2.4789993395351814E06, 2.4793831945854733E06,
            2.479737240169582E06, 2.4801209634914957E06, 2.4804750755014326E06, 2.480829480985441E06,
            2.481213522451675E06, 2.4815682001590063E06, 2.48192281780773E06, 2.482306785846793E06,
            2.4826610201081038E06, 2.4830150170381246E06, 2.483398758781017E06, 2.4837529443024984E06,
            2.4841368912359653E06, 2.484491489742413E06, 2.4848461681434866E06, 2.485230221555385E06,
            2.4855846736138803E06, 2.485938818414486E06, 2.486322551509801E06, 2.4866765699413912E06,
            2.4870603973755683E06, 2.487414824116016E06, 2.4877694605559423E06, 2.488153547606491E06,
            2.48850816241333E06, 2.4888625283133015E06, 2.4892463373516793E06, 2.489600334688192E06,
            2.489954401581437E06, 2.4903382763928827E06, 2.4906927738306075E06, 2.4910768353622686E06,
            2.4914315181688163E06, 2.4917860757727446E06, 2.492170001333298E06, 2.492524137264357E06,
            2.4928781176812025E06, 2.4932618899924774E06};

    /**
     Returns the Julian day for the given year: taken from the table for the
     years 1894 to 2114, otherwise computed around 15 March of that year.
     @param year the year
     @return the Julian day
     */
    public static double getMoonJulianDay(int year) {
        // Each branch below assigns ret, so the initial 0 is never returned.
        double ret = 0;
        // Years 1894 to 2114 map directly to the table; earlier and later years fall through to
        // the computation below.
        if (year >= 1894 && year - 1894 <= 220) {
            // Example: year 2000 reads index 106, and year 2114 reads the last used index, 220.
            ret = julianDayTable[year - 1894];
        } else {
            // Outside the table, the starting point jd comes from an AstroDate built for day 15,
            // month 3 of the year.
            double jd = new AstroDate(15, 3, year).a();
            ret = AstroUtils.iterateTithiJd(0, jd);
            // diff is jd minus the first result, in days.
            double diff = jd - ret;
            if (diff > 15.0) {
                // take the following occurrence if it lies closer to 15 March
                double next = AstroUtils.iterateTithiJd(0, 44.2958832915 + ret);
                // The second candidate replaces ret only when next - jd is smaller than diff. When
                // diff is 15 days or less, no second search is made and the first result stands.
                if (diff > next - jd) {
                    ret = next;
                }
            }
        }
        return ret;
    }

    /**
     * Accepts only values from -90 to 90 inclusive. Unparsable text is printed to standard output
     * and rejected, and "NaN" parses but fails both bounds. A null s makes parseDouble throw
     * NullPointerException, which is not caught here.
     */
    public static boolean isValidLatitude(String s) {
        double d;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            System.out.println("Error parsing latitude: " + e);
            return false;
        }
        return (-90.0 <= d && d <= 90.0);
    }

    /**
     * Same checks as isValidLatitude with the range -180 to 180 inclusive: "-122.4" passes and
     * "190" fails.
     */
    public static boolean isValidLongitude(String s) {
        double d;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            System.out.println("Error parsing longitude: " + e);
            return false;
        }
        return (-180.0 <= d && d <= 180.0);
    }

    /**
     * Accepts whole or fractional offsets from -12 to 12 inclusive, so "5.5" passes while "13" and
     * "+14" fail.
     */
    public static boolean isValidTimezone(String s) {
        double d;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            System.out.println("Error parsing timezone: " + e);
            return false;
        }
        return (-12.0 <= d && d <= 12.0);
    }

    /**
     * Registers one channel under a fixed id with default importance, badge, vibration and lights.
     * Its name comes from a string resource and its light colour from the colour resource colorId.
     * Registering again with the same id does not add a second channel.
     */
    public static void createNotificationChannel(final Context context, int colorId) {
        // Notifications must name this same id to be posted to this channel.
        final String CHANNEL_ID = "my_channel_01";
        final String CHANNEL_NAME = context.getResources().getString(R.string.title_holiday_type0);

        // Create a notification manager with which to post later
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        // Customize notification channel colour
        notificationChannel.setLightColor(ContextCompat.getColor(context, colorId));
        notificationChannel.canShowBadge();
        notificationChannel.setShowBadge(true);
        // Configure whether the notification channel has the capability to
        // display a badge, and enable vibration and lights.
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        // Bubbles exist only on API 29 (Q) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notificationChannel.setAllowBubbles(true);
        }
        // Finally register the channel with the notification manager
        notificationManager.createNotificationChannel(notificationChannel);
    }
    /**
     * Delete directory and contents.
     *
     * @param dir
     *            path to directory to delete
     * @return true if deletion succeeded.
     */
    public static boolean deleteRecursively(File dir) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. Each child goes through a recursive call, so nested directories are emptied
        // depth-first.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                // The first child that fails to delete stops the walk and returns false, leaving
                // any remaining children and the directory itself in place.
                if (!success) {
                    return false;
                }
            }
        }
        // For a plain file this is the only step. For a directory it runs only after every child
        // was deleted.
        return dir.delete();
    }

    /**
     * Fills the name arrays in Current from resources. Each resource array must hold at least as
     * many entries as the array it fills. When hasExtraMonth is set, the Ekadashi list needs at
     * least 26 names and the masa list at least 13, because indices 24, 25 and 12 are read.
     */
    public static void initNameArrays(Resources resources) {

        // Tithi labels are just the numbers "0" to "29".
        Current.tithiMasaArray_ = new String[30];
        for (int i = 0; i < Current.tithiMasaArray_.length; i++) {
            Current.tithiMasaArray_[i] = String.valueOf(i);
        }

        // Both arrays get one slot per month of Current.chandravarsha, so chandravarsha must be
        // set before this call.
        Current.nameMasaArray_ = new String[Current.chandravarsha.monthCount] ;
        Current.namePresidingDeityMasaArray_ =  new String[Current.chandravarsha.monthCount];
        // Each resource array must hold at least monthCount entries, or the copy loop throws
        // ArrayIndexOutOfBoundsException.
        String[] masa_array = resources.getStringArray(R.array.masa_name_array);
        String[] deity_array = resources.getStringArray(R.array.masa_presiding_deity_array);
        for (int i = 0; i < Current.nameMasaArray_.length; i++) {
            Current.nameMasaArray_[i] = masa_array[i];
            Current.namePresidingDeityMasaArray_[i] = deity_array[i];
        }

        /* Names of Ekadashi */
        Current.nameEkadashiArray_ = new String[2*Current.chandravarsha.monthCount];
        // Two Ekadashi names per month are copied in resource order, e.g. 24 names for a 12-month
        // year and 26 for a 13-month year.
        String[] ekadashi_array = resources.getStringArray(R.array.ekadashi_name_array);
        for (int i = 0; i < Current.nameEkadashiArray_.length; i++) {
            Current.nameEkadashiArray_[i] = ekadashi_array[i];
        }

        // In a year with an extra month, Ekadashi entries 24 and 25 and masa/deity entry 12 are
        // moved so they directly follow the leap month. Everything after them shifts later.
        if (Current.chandravarsha.hasExtraMonth) {
            // case of adhik masa
            String[] temp_ekadashi_array = new String [Current.nameEkadashiArray_.length];
            int i = 0;
            // Example with leapMonthIndex 2: positions 0..4 are copied, names 24 and 25 go to
            // positions 5 and 6, and the old 5..23 shift to 7..25. loadFastEkadashiText uses the
            // same layout, where 1-based indices 6 and 7 are the inserted pair.
            for (; i <= 2*Current.chandravarsha.leapMonthIndex; i++) {
                temp_ekadashi_array[i] = Current.nameEkadashiArray_[i];
            }
            temp_ekadashi_array[i] = Current.nameEkadashiArray_[24];
            temp_ekadashi_array[i+1] = Current.nameEkadashiArray_[25];
            i = i + 2;
            for (; i < temp_ekadashi_array.length; i++) {
                temp_ekadashi_array[i] = Current.nameEkadashiArray_[i-2];
            }

            Current.nameEkadashiArray_ = temp_ekadashi_array;

            String[] temp_masa_array = new String[Current.nameMasaArray_.length];
            String[] temp_deity_array = new String[Current.namePresidingDeityMasaArray_.length];
            int j = 0;
            // Example with leapMonthIndex 2: months 0..2 are copied, name 12 goes to position 3,
            // and the old 3..11 shift to 4..12.
            for (; j <= Current.chandravarsha.leapMonthIndex; j++) {
                temp_masa_array[j] = Current.nameMasaArray_[j];
                temp_deity_array[j] = Current.namePresidingDeityMasaArray_[j];
            }

            // The deity list receives the same splice as the masa list, so each deity stays paired
            // with its masa name at the same index.
            temp_masa_array[j] = Current.nameMasaArray_[12];
            temp_deity_array[j] = Current.namePresidingDeityMasaArray_[12];
            j = j + 1;
            for (; j < temp_masa_array.length; j++) {
                temp_masa_array[j] = Current.nameMasaArray_[j-1];
                temp_deity_array[j] = Current.namePresidingDeityMasaArray_[j-1];
            }

            Current.nameMasaArray_ = temp_masa_array;
            Current.namePresidingDeityMasaArray_ = temp_deity_array;
        }
        // One fast-calculation slot per Ekadashi name, all null until assigned.
        // loadFastEkadashiText returns an empty string for a null slot.
        Current.fastEkadashiArray_ = new EkadashiFastCalc[Current.nameEkadashiArray_.length];
        Arrays.fill(Current.fastEkadashiArray_, null);
    }

    /**
     * Maps Current.language to an entry of pref_lang_opts_arr in the fixed order en, bn, hi, uk,
     * pt, es, it, fr, de, nl, ru, hu, so "ru" gives entry 10. Any other code gives entry 0. The
     * resource array must keep this order, which is the same set applyUiLanguage accepts.
     */
    public static String getLanguageDisplayName(Resources resources) {
        String[] lang = resources.getStringArray(R.array.pref_lang_opts_arr);
        String retLang = lang[0];
        if (Current.language.equals("en")) {
            retLang = lang[0];
        } else if (Current.language.equals("bn")) {
            retLang = lang[1];
        } else if (Current.language.equals("hi")) {
            retLang = lang[2];
        } else if (Current.language.equals("uk")) {
            retLang = lang[3];
        } else if (Current.language.equals("pt")) {
            retLang = lang[4];
        } else if (Current.language.equals("es")) {
            retLang = lang[5];
        } else if (Current.language.equals("it")) {
            retLang = lang[6];
        } else if (Current.language.equals("fr")) {
            retLang = lang[7];
        } else if (Current.language.equals("de")) {
            retLang = lang[8];
        } else if (Current.language.equals("nl")) {
            retLang = lang[9];
        } else if (Current.language.equals("ru")) {
            retLang = lang[10];
        } else if (Current.language.equals("hu")) {
            retLang = lang[11];
        }
        return retLang;
    }

    /**
     * Returns year plus one when masa is 29 and paksha 0, year minus one when masa is 0 and paksha
     * 29, and year unchanged otherwise. For example, (2023, 29, 0) gives 2024 and (2023, 5, 0)
     * gives 2023.
     */
    public static int adjustMasa(final int year, final int masa, final int paksha) {
        int y = year;
        if (masa == 29 && paksha == 0) {
            y++;
        } else if (masa == 0 && paksha == 29) {
            y--;
        }
        return y;
    }

    /**
     * Matches exact, case-sensitive names and returns 1 to 14. Any other string, including
     * "ekadasi" in lower case, yields the default 15. A null s throws NullPointerException at the
     * first equals call.
     */
    public static short parseTithiNumber(final String s) {
        short tithiNum = 15;
        if (s.equals("Pratipat")) {
            tithiNum = 1;
        } else if (s.equals("Dvitiya")) {
            tithiNum = 2;
        } else if (s.equals("Tritiya")) {
            tithiNum = 3;
        } else if (s.equals("Caturthi")) {
            tithiNum = 4;
        } else if (s.equals("Pancami")) {
            tithiNum = 5;
        } else if (s.equals("Sasti")) {
            tithiNum = 6;
        } else if (s.equals("Saptami")) {
            tithiNum = 7;
        } else if (s.equals("Astami")) {
            tithiNum = 8;
        } else if (s.equals("Navami")) {
            tithiNum = 9;
        } else if (s.equals("Dasami")) {
            tithiNum = 10;
        } else if (s.equals("Ekadasi")) {
            tithiNum = 11;
        } else if (s.equals("Dvadasi")) {
            tithiNum = 12;
        } else if (s.equals("Trayodasi")) {
            tithiNum = 13;
        } else if (s.equals("Caturdasi")) {
            tithiNum = 14;
        }
        return tithiNum;
    }

    /**
     * Reads the raw resource for the Ekadashi at 1-based position index. Its name is "_" plus the
     * masa number plus "_11" for the first half or "_26" otherwise, e.g. "_4_11". Returns an empty
     * string when the slot is null, resource is null, or no raw resource has that name.
     */
    public static String loadFastEkadashiText(final Resources resource, int index) {
        final String RESOURCE_PREFIX = "_";

        // index is 1-based, so 0, or a value past the array length, throws
        // ArrayIndexOutOfBoundsException.
        EkadashiFastCalc nextEkadashi = Current.fastEkadashiArray_[index - 1];
        String resourceId = "";
        String htmlResourceString = "";
        if (nextEkadashi == null || resource == null) return htmlResourceString;
        if (Current.chandravarsha.hasExtraMonth) {
            // case of adhik masa
            int nameEkadashiIndex = 2 * (Current.chandravarsha.leapMonthIndex + 1);
            if (index <= (nameEkadashiIndex - 1)) {
                // before the adhik masa
                resourceId = RESOURCE_PREFIX + String.valueOf(nextEkadashi.masaNumber) + "_" + (nextEkadashi.inFirstHalf ? "11" : "26");
            } else if ( index == nameEkadashiIndex) {
                // first Ekadashi of the adhik masa
                resourceId = RESOURCE_PREFIX + "13_11";
            } else if ( index == (1+nameEkadashiIndex)) {
                // second Ekadashi of the adhik masa
                resourceId = RESOURCE_PREFIX + "13_26";
            } else if ( index > (1+nameEkadashiIndex) ) {
                // After the inserted month, the masa number (year) is one higher than the month's
                // own resource number, so one is subtracted.
                resourceId = RESOURCE_PREFIX + String.valueOf(nextEkadashi.masaNumber - 1) + "_" + (nextEkadashi.inFirstHalf ? "11" : "26");
            }

        } else {
            resourceId = RESOURCE_PREFIX + String.valueOf(nextEkadashi.masaNumber) + "_" + (nextEkadashi.inFirstHalf ? "11" : "26");
        }


        if (resourceId.isEmpty()) return htmlResourceString;

        InputStream inputStream = null;
        try {
            // getIdentifier returns 0 when Current.packageName has no raw resource of this name,
            // and the result then stays empty.
            final int identifier = resource.getIdentifier(resourceId, "raw", Current.packageName);
            if (identifier != 0) {
                inputStream = resource.openRawResource(identifier);

                if (inputStream != null) {
                    // The buffer is sized from available(). After each read, the whole buffer is
                    // decoded with the platform default charset and appended.
                    byte[] buffer = new byte[inputStream.available()];
                    while (inputStream.read(buffer) != -1)
                        htmlResourceString = htmlResourceString + new String(buffer);
                }
            }
        } catch (IOException e) {
            // On a read failure the error is logged and whatever text was gathered so far is
            // returned.
            Log.e("Utils", e.getMessage());
        } finally {

            // Closing in finally releases the stream on both success and failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("Utils", e.getMessage());
                }
            }
        }

        return htmlResourceString;
    }

    // Set locale to saved preference/system default
    public static Context applyUiLanguage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String language = sp.getString("ui_lang", "");
        String phoneLang = Locale.getDefault().getLanguage();
        // An empty ui_lang means no choice has been saved yet, so the device language stands in
        // for it.
        boolean langPrefIsEmpty = language.isEmpty();
        if (langPrefIsEmpty) {
            language = phoneLang;
        }

        // Only these twelve codes are kept, the same set getLanguageDisplayName maps; a device
        // language of "ja", for example, becomes "en".
        if (!language.equals("en") && !language.equals("bn") && !language.equals("hi") && !language.equals("uk")
                && !language.equals("pt") && !language.equals("es") && !language.equals("it") && !language.equals("fr")
                && !language.equals("de") && !language.equals("nl") && !language.equals("ru") && !language.equals("hu")) {
            language = "en";
        }
        // The resolved code is saved only when the preference was empty, so the first run fixes
        // the choice. A saved but unsupported code falls back to "en" in memory without being
        // overwritten.
        if (langPrefIsEmpty) {
            SharedPreferences.Editor e = sp.edit();
            e.putString("ui_lang", language);
            e.apply();
        }
        // getLanguageDisplayName reads this field, so it holds the resolved code from here on.
        Current.language = language;

        // The returned context carries the chosen locale in its configuration.
        return createLocaleContext(context, language);
    }

    /**
     * Sets one non-repeating wake-up alarm, which may fire while the device is idle, for the next
     * occurrence of hourOfDay:minute, or 01:10 when both are -1. It replaces any earlier reminder.
     * Example: called at 14:00 with 9 and 30, today's 09:30 has passed, so the alarm is set for
     * 09:30 tomorrow.
     */
    public static void scheduleReminder(Context context, final int hourOfDay, final int minute) {
        // create our alarm
        Calendar calendar = Calendar.getInstance();
        // Only the pair -1, -1 selects the default. A single -1 is handed to Calendar as it is.
        if (hourOfDay == -1 && minute == -1) {
            // default reminder time 01:10
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 10);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
        }

        // Zeroing seconds and milliseconds makes the alarm fire exactly on the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // if this time has already passed, set the time to tomorrow
        Calendar now = Calendar.getInstance();
        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1);
        }

        // These flags are set true here and false by cancelReminders.
        Current.reminder_notifications_enable = true;
        Current.notifications_calendar_enable = true;

        // The PendingIntent built next uses request code 0, an intent for AlarmReceiver and the
        // same flags as cancelReminders, so both methods refer to the same pending broadcast and
        // cancelling it first removes any earlier reminder.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Create pending intent to trigger AlarmReceiver when the alarm fires
        PendingIntent pi = PendingIntent.getBroadcast(context
                , 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel any previously scheduled reminder
        am.cancel(pi);

        // Register alarm with AlarmManager using RTC_WAKEUP
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * Sets Current.locale and the process default locale, and applies the locale to the given
     * context's existing resources in place. It then returns a new context built from the same
     * configuration.
     */
    public static Context createLocaleContext(Context context, final String lang) {
        Current.locale = new Locale(lang);
        Locale.setDefault(Current.locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Setting the locale before updateConfiguration makes the passed context's own resources
        // switch too, not only those of the returned context.
        config.locale = Current.locale;
        res.updateConfiguration(config, res.getDisplayMetrics());

        // setLocale on the same configuration also sets the locale list that
        // createConfigurationContext uses.
        config.setLocale(Current.locale);
        return context.createConfigurationContext(config);

    }
    /**
     * Draws the text in white at 40 px on a transparent ARGB_8888 bitmap sized to fit. Width comes
     * from measureText and height from ascent to descent, both truncated to int.
     */
    public static Bitmap textToBitmap(String text) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(40.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Using -ascent as the baseline places the tallest glyph tops at y 0.
        float baseline = -textPaint.ascent(); // ascent() is negative
        float width = textPaint.measureText(text) + 0.0f;
        float height = baseline + textPaint.descent() + 0.0f;
        Bitmap image = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);
        return image;
    }

    /**
     * Clears both reminder flags and cancels the alarm that scheduleReminder registered.
     */
    public static void cancelReminders(final Context context) {
        Current.reminder_notifications_enable = false;
        Current.notifications_calendar_enable = false;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code, intent and flags as in scheduleReminder find the same pending
        // broadcast. Cancelling the alarm and then the PendingIntent removes both.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Applies the colour resource to the status and navigation bars at 80% of its alpha, rounded,
     * keeping the RGB channels. An opaque colour (alpha 255) becomes alpha 204.
     */
    public static void setSystemBarColors(final Context context, final Window window, final int colorid) {
        int color = ContextCompat.getColor(context, colorid);
        int SYSTEM_BAR_ALPHA = Math.round(Color.alpha(color) * 0.8f);
        int barColor = Color.argb(
                SYSTEM_BAR_ALPHA,
                Color.red(color),
                Color.green(color),
                Color.blue(color));
        window.setNavigationBarColor(barColor);
        window.setStatusBarColor(barColor);
    }

}
