/*
 * Static helpers for Julian-day calendar arithmetic and for locating tithi times. The weekday
 * finders step day numbers from ColorMatrices.toJulianDay and then subtract a fixed fraction.
 * jdToCalendar splits a Julian day into year, month, day, hour, minute and second, and
 * printJulianDate formats that split. iterateTithiJd refines a Julian-day guess from PlanetSeries
 * and LunarModel longitudes, using tithiIndexTable to choose its target.
 */
package unnamed;

import com.mhuss.AstroLib.AstroDate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Clock;
import java.time.LocalDateTime;

public final class AstroUtils {

  /**
   * Maps each index from 0 to 29 to that index shifted by 15 modulo 30: 0 gives 15, 15 gives 0 and
   * 29 gives 14. An index outside 0 to 29 throws ArrayIndexOutOfBoundsException in iterateTithiJd.
   */
  public static final int[] tithiIndexTable = {
    15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
    11, 12, 13, 14
  };

  /**
   * Returns the truncated percentage of value's position strictly inside (start, end): start 10,
   * end 20 and value 15.7 give 57. A value on or outside either bound, or start >= end, gives 0.
   */
  public static int percentBetween(double start, double end, double value) {
    return start < value && value < end ? (int) (((value - start) * 100.0) / ((end - start))) : 0;
  }

  /**
   * Walks forward from the day number for (1, 11, year) to the first one whose remainder modulo 7
   * is 6, then subtracts 0.41666666666666663.
   */
  public static double novemberWeekdayJd(int year) {
    long julianDay = ColorMatrices.toJulianDay(1, 11, year);
    while (!(julianDay % 7 == 6)) julianDay++;
    return (julianDay * 1.0) - 0.41666666666666663;
  }

  /**
   * Uses the same search as novemberWeekdayJd, starting from (1, 4, year).
   */
  public static double aprilWeekdayJd(int year) {
    long julianDay = ColorMatrices.toJulianDay(1, 4, year);
    while (!(julianDay % 7 == 6)) julianDay++;
    return (julianDay * 1.0) - 0.41666666666666663;
  }

  /**
   * Walks backward from the day number for (31, 10, year) to the last one on or before it with
   * remainder 6 modulo 7, then subtracts 11/24.
   */
  public static double decemberLastWeekdayJd(int year) {
    long julianDay = ColorMatrices.toJulianDay(31, 10, year);
    while (!(julianDay % 7 == 6)) julianDay--;
    return (julianDay * 1.0) - (11.0 / 24.0);
  }

  /**
   * If the day for (1, 3, year) itself has remainder 6, the result is seven days after it.
   */
  public static double marchWeekdayJd(int year) {
    long julianDay = ColorMatrices.toJulianDay(1, 3, year);
    while (!(julianDay % 7 == 6)) julianDay++;
    // Move on to the second matching day.
    do julianDay++; while (!(julianDay % 7 == 6));
    return (julianDay * 1.0) - 0.41666666666666663;
  }

  public static double octoberWeekdayJd(int year) {
    long julianDay = ColorMatrices.toJulianDay(1, 10, year);
    while (!(julianDay % 7 == 6)) julianDay++;
    return (julianDay * 1.0) - 0.41666666666666663;
  }

  /**
   * Walks backward from (31, 3, year), like decemberLastWeekdayJd.
   */
  public static double marchLastWeekdayJd(int year) {
    long julianDay = ColorMatrices.toJulianDay(31, 3, year);
    while (!(julianDay % 7 == 6)) julianDay--;
    return (julianDay * 1.0) - (11.0 / 24.0);
  }

  public static AstroDate currentAstroDate() {
    // Reads the clock in the system default zone, so the AstroDate holds local time with fractions
    // of a second dropped.
    LocalDateTime now = LocalDateTime.now(Clock.systemDefaultZone());
    return new AstroDate(now.getDayOfMonth(), now.getMonthValue(), now.getYear(), now.getHour(),
            now.getMinute(), now.getSecond());
  }

  /**
   * Returns {year, month, day, hour, minute, second}. Because tz_hour is 0, the result stays on
   * jd_utc's time scale. Example: 2451545.0 gives jd0 2451545, N1 15, K3 2451558, K1 2453082, K2
   * 6715, N0 2452653 and then N1 14. That yields day 1, month 1 and year 2000, and the fraction
   * 0.500001 yields 12:00:00.
   */
  public static double[] jdToCalendar(double jd_utc) {
    double tz_hour = 0, jd;
    double[] cal_vec = new double[6];

    jd = jd_utc;
    jd += tz_hour / 24.0;

    double N0, N1, K1, K2, K3;
    double jd0;

    // Adding 0.5 turns the noon-based Julian day into a midnight-based day number, and 1e-8 keeps
    // a value just under an integer from flooring down.
    jd0 = Math.floor(jd + 0.5 + 1e-8);

    // Gregorian correction for dates from JD 2299161 on.
    if (jd0 < 2299161) K3 = jd0;
    else {
      N1 = Math.floor((jd0 - 1867216.25) / 36524.25);
      K3 = jd0 + 1 + N1 - Math.floor(N1 / 4);
    }

    K1 = K3 + 1524;
    K2 = Math.floor((K1 - 122.1) / 365.25);
    N0 = Math.floor(365.25 * K2);
    N1 = Math.floor((K1 - N0) / 30.6001);

    cal_vec[2] = (Math.round(K1 - N0 - Math.floor(30.6001 * N1)));
    cal_vec[1] = (Math.round(N1 - 1 - 12 * Math.floor(N1 / 14)));
    // floor((7 + month) / 10) is 0 for months 1 and 2 and 1 otherwise, so January and February
    // subtract 4715 from K2 and the other months subtract 4716.
    cal_vec[0] = (Math.round(K2 - 4715 - Math.floor((7 + cal_vec[1]) / 10)));

    jd += 0.5 + 0.000001;
    cal_vec[2] += jd - Math.floor(jd);
    double decpart = cal_vec[2] - Math.floor(cal_vec[2]);

    int round_upto = 0;
    double gap = 1 / (Math.pow(10, round_upto));
    double value = decpart;
    // With round_upto 0 the gap is one second. Half a second is added to the day fraction before
    // hours and minutes are truncated, and then subtracted again before the seconds are rounded.
    double half_gap = gap * 0.5;
    double sign = Math.signum(value);
    double abs_value = Math.abs(value);

    // Split the day fraction into hours, minutes and seconds.
    double format = abs_value + half_gap / (24 * 60 * 60);
    double hours = format * 24;
    double minutes = (hours - ((int) hours)) * 60;
    double dec_vec[] = new double[3];
    dec_vec[0] = sign * ((int) hours);
    dec_vec[1] = (int) minutes;
    dec_vec[2] = Math.round(((minutes - ((int) minutes)) * 60 - half_gap) / gap) * gap;
    // The day is floored only here, after its fraction has produced the time fields.
    cal_vec[2] = Math.floor(cal_vec[2]);
    System.arraycopy(dec_vec, 0, cal_vec, 3, dec_vec.length);
    return cal_vec;
  }

  public static TithiTimeResult computeAstroResult(double jd, GeoLocation geoLocation) {
    return AstroResults.compute(0, jd, geoLocation, new AstroQuery(0, jd, geoLocation));
  }

  public static double roundToHalfDay(double jd) {
    double decpart = jd - Math.floor(jd);
    return decpart == 0.5 ? jd : decpart > 0.5 ? Math.floor(jd) + 0.5 : Math.floor(jd) - 0.5;
  }

  public static int addModulo30(int x, int y) {
    int res = x + y;
    res = res >= 30 ? res - 30 : res;
    res = res < 0 ? res + 30 : res;
    return res;
  }

  /**
   * Moves jdTithi until the moon-minus-sun elongation, measured in days of a 29.530588861-day
   * month, equals tithiAmanta thirtieths of that month. The loop stops once a step is at most one
   * second or after 10 passes.
   */
  public static double iterateTithiJd(int tithi, double jdTithi) {
    int tithiIntAmanta;
    double tithiAmanta;

    tithiIntAmanta = tithiIndexTable[tithi];

    if (tithiIntAmanta >= 30) throw new AssertionError("iterate: tithiIntAmanta >= 30");

    tithiAmanta = tithiIntAmanta; // Amanta based tithis.

    double best_guess = jdTithi, diff = 0;
    int sign_changed = 0, change_count = 0;
    final double diff_threshold = 1.0 / (24 * 60 * 60);
    final double half_month = 0.5 * 29.530588861;

    do {
      // Julian centuries from JD 2451545.0, the time argument for both the sun and moon series.
      double centuries = (best_guess - 2451545.0) / 36525.0;
      double sun_long_guess = PlanetSeries.evaluate(centuries, 3, 1) + Math.PI;
      LunarModel moon = new LunarModel();
      moon.series = new LunarSeries();
      moon.setTime(centuries);
      double moon_long_guess = -1;
      // If longitude() throws, the pass goes on with -1 as the moon longitude.
      try {
        moon_long_guess = moon.longitude();
      } catch (CalculationException e) {
        // Keep the default longitude.
      }

      // Two pi minus (sun minus moon), reduced into [0, 2π), equals moon minus sun modulo a full
      // turn.
      double curr_diff_moon = 2 * Math.PI - (sun_long_guess - moon_long_guess);
      curr_diff_moon =
          curr_diff_moon - Math.floor(curr_diff_moon / (2 * Math.PI)) * (2 * Math.PI);
      if (curr_diff_moon < 0) curr_diff_moon += 2 * Math.PI; // For possible -ve values.

      double res = curr_diff_moon / (2 * Math.PI) * 29.530588861;

      // sign_changed is 0 only on the first pass, so the half-month jump happens at most once.
      // Example: tithiAmanta 20 targets 19.687 days, and res 18.687 makes diff -1, which moves
      // best_guess one day later.
      if (tithiAmanta >= 15) {
        if (res > 0 && res < half_month && sign_changed == 0) {
          best_guess -= half_month;
          diff = half_month;
        } else if (res > 0 && res < half_month) {
          if (tithiAmanta == 29) {
            best_guess -= res;
            diff = res;
          } else {
            diff = 29.530588861 * tithiAmanta / 30.0 - res;
            best_guess += diff;
          }
        } else {
          diff = res - 29.530588861 * tithiAmanta / 30.0;
          best_guess -= diff;
        }
        sign_changed = 1;
      } else if (tithiAmanta < 15) {
        if (res > half_month && res < 29.9 && sign_changed == 0) {
          best_guess += half_month;
          diff = half_month;
        } else if (res > half_month && res < 29.9) {
          // Amanta 0 targets the full month length rather than 0, so a guess in the second half
          // moves forward to the end of the cycle.
          double target = tithiAmanta != 0 ? 29.530588861 * tithiAmanta / 30.0 : 29.530588861;
          diff = target - res;
          best_guess += diff;
        } else {
          diff = res - 29.530588861 * tithiAmanta / 30.0;
          best_guess -= diff;
        }
        sign_changed = 1;
      }

      change_count += 1;
    } while (Math.abs(diff) > diff_threshold && change_count < 10);
    return best_guess;
  }

  /**
   * %02.0f rounds each field to a whole number and still prints all four year digits. The string
   * is both printed to standard output and returned.
   */
  public static String printJulianDate(String prefix, double jd) {
    double[] cal = AstroUtils.jdToCalendar(jd);
    Object[] args = {cal[0], cal[1], cal[2], cal[3], cal[4], cal[5]};
    String buf =
        String.format(
            "%02.0f-%02.0f-%02.0f %02.0f:%02.0f:%02.0f", args);
    System.out.println(prefix + " " + buf);
    return buf;
  }

  public static double round3Decimals(double d) {
    // Rounds the decimal form given by BigDecimal.valueOf with HALF_UP: 1.2345 gives 1.235 and
    // -1.2345 gives -1.235.
    return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).doubleValue();
  }
}
