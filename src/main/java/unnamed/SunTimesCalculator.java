/*
 * Finds the sunrise Julian date of the solar day that contains a given JD, together with the
 * correction to apply to that sunrise. It chooses the location and time-zone offset by
 * solar_day_type and rounds to the day's midnight JD. It then gets the sun events from AstroUtils,
 * with neighbour-day retries and normalisation. If jd falls before that sunrise, the whole
 * computation is repeated for the previous day.
 */
package unnamed;

import com.teltavio.corelib.Current;

public final class SunTimesCalculator {

  public double riseJd;
  public double setJd;
  public double noonJd;
  public short solarDayType;
  public double jdCorrectionTZ;
  public double jdCorrectionSunrise;
  public double jdMidnight;
  public boolean celestial;
  public short locationIndex;
  public double borderInterval;

  // Returns the sunrise JD of the solar day containing jd and the daylight correction for it.
  public static double[] calculateRiseSetJd(double jd, double tzCorrection, int solar_day_type) {
    // tzCorrection shifts jd before it is rounded to the day's midnight JD.
    double midnightJd = AstroUtils.roundToHalfDay(jd + tzCorrection);

    double latitude;
    double longitude;
    double jdCorrectionTZ_;
    // Type 1 uses a fixed location from DateFormats and an offset of 5.5 hours as a fraction of a
    // day; every other type reads the location and offset from Current.
    if (solar_day_type != 1) {
      latitude = Double.parseDouble(Current.latitude);
      longitude = Double.parseDouble(Current.longitude);
      jdCorrectionTZ_ = Current.jdCorrectionTZ;
    } else {
      // фиксированная локация, часовой пояс +5:30
      jdCorrectionTZ_ = 0.22916666666666666;
      latitude = DateFormats.mayapurLatitude;
      longitude = DateFormats.mayapurLongitude;
    }

    GeoLocation location = new GeoLocation();
    location.latitude = Math.toRadians(latitude);
    location.longitude = Math.toRadians(longitude);

    // Retries for a missing sunrise (-1) try +1, -1, +3 and then -3 days from midnightJd.
    TithiTimeResult sunPos = AstroUtils.computeAstroResult(midnightJd, location);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(midnightJd + 1, location);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(midnightJd - 1, location);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(midnightJd + 3, location);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(midnightJd - 3, location);

    // Times are fractions of a day after midnightJd; a value above 1 loses one day.
    double riseJd = sunPos.sunrise;
    if (riseJd > 1)
      riseJd -= 1d;
    if (riseJd + jdCorrectionTZ_ > 1)
      riseJd = riseJd + jdCorrectionTZ_ - jdCorrectionTZ_ - 1;

    // The sunset retries are nested so that each later date is tried only while the sunset is
    // still missing, in the same +1, -1, +3, -3 order, starting from the result kept for sunrise.
    if (sunPos.sunset == -1) {
      sunPos = AstroUtils.computeAstroResult(midnightJd + 1, location);
      if (sunPos.sunset == -1) {
        sunPos = AstroUtils.computeAstroResult(midnightJd - 1, location);
        if (sunPos.sunset == -1) {
          sunPos = AstroUtils.computeAstroResult(midnightJd + 3, location);
          if (sunPos.sunset == -1)
            sunPos = AstroUtils.computeAstroResult(midnightJd - 3, location);
        }
      }
    }

    double setJd = sunPos.sunset;
    if (setJd > 1)
      setJd -= 1d;
    if (setJd + jdCorrectionTZ_ > 1)
      setJd = setJd + jdCorrectionTZ_ - jdCorrectionTZ_ - 1;

    // Noon is the midpoint of sunrise and sunset, with sunset moved to the next day when it is not
    // after sunrise; for example, rise 0.25 and set 0.75 give 0.5.
    double noon = ((setJd > riseJd ? setJd : setJd + 1) + riseJd) / 2;
    // Celestial mode puts sunrise 0.25 day, or six hours, before noon.
    if (Current.CalculationsAlgorithmCelestial == true)
      riseJd = noon - 0.25;

    // Types 1, 2 and 3 use the fixed 5.5-hour correction; other types derive the correction from
    // the time-zone offset at the absolute sunrise JD.
    double jdCorrectionSunrize_ = solar_day_type != 1 && solar_day_type != 2 && solar_day_type != 3
      ? LunarCalendar.applyDaylightShiftAt(jdCorrectionTZ_, midnightJd + riseJd)
      : 0.22916666666666666;
    // Absolute sunrise JD; for example, jd at midnightJd + 0.1 with a rise of 0.25 falls before
    // sunrise and so belongs to the previous solar day.
    double sunriseJd = riseJd + midnightJd;

    // Восход ещё не наступил - берём предыдущие сутки.
    if (jd < sunriseJd) {
      // The previous day repeats the same lookup one day earlier, choosing the location again by
      // type and applying its own retries and normalisation.
      double previousMidnightJd = midnightJd - 1D;

      double previousLatitude;
      double previousLongitude;
      double previousCorrectionTZ;
      if (solar_day_type != 1) {
        previousLatitude = Double.parseDouble(Current.latitude);
        previousLongitude = Double.parseDouble(Current.longitude);
        previousCorrectionTZ = Current.jdCorrectionTZ;
      } else {
        previousLongitude = DateFormats.mayapurLongitude;
        previousLatitude = DateFormats.mayapurLatitude;
        previousCorrectionTZ = 0.22916666666666666;
      }

      GeoLocation previousLocation = new GeoLocation();
      previousLocation.latitude = Math.toRadians(previousLatitude);
      previousLocation.longitude = Math.toRadians(previousLongitude);

      TithiTimeResult previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd, previousLocation);

      if (previousSunPos.sunrise == -1)
        previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd + 1, previousLocation);

      if (previousSunPos.sunrise == -1)
        previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd - 1, previousLocation);

      if (previousSunPos.sunrise == -1)
        previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd + 3, previousLocation);

      if (previousSunPos.sunrise == -1)
        previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd - 3, previousLocation);

      double previousRiseJd = previousSunPos.sunrise;
      if (previousRiseJd > 1)
        previousRiseJd -= 1d;
      if (previousRiseJd + previousCorrectionTZ > 1)
        previousRiseJd = previousRiseJd + previousCorrectionTZ - previousCorrectionTZ - 1;

      if (previousSunPos.sunset == -1) {
        previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd + 1, previousLocation);
        if (previousSunPos.sunset == -1) {
          previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd - 1, previousLocation);
          if (previousSunPos.sunset == -1) {
            previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd + 3, previousLocation);
            if (previousSunPos.sunset == -1)
              previousSunPos = AstroUtils.computeAstroResult(previousMidnightJd - 3, previousLocation);
          }
        }
      }

      double previousSetJd = previousSunPos.sunset;
      if (previousSetJd > 1)
        previousSetJd -= 1d;
      if (previousSetJd + previousCorrectionTZ > 1)
        previousSetJd = previousSetJd + previousCorrectionTZ - previousCorrectionTZ - 1;

      double previousNoon = ((previousSetJd > previousRiseJd ? previousSetJd : previousSetJd + 1) + previousRiseJd) / 2;
      if (Current.CalculationsAlgorithmCelestial == true)
        previousRiseJd = previousNoon - 0.25;

      jdCorrectionSunrize_ = solar_day_type != 1 && solar_day_type != 2 && solar_day_type != 3
        ? LunarCalendar.applyDaylightShiftAt(previousCorrectionTZ, previousMidnightJd + previousRiseJd)
        : 0.22916666666666666;
      // Both returned values then describe the previous day's sunrise.
      sunriseJd = previousMidnightJd + previousRiseJd;
    }
    // Index 0 is the sunrise JD and index 1 is the sunrise correction in days.
    return new double[]{sunriseJd, jdCorrectionSunrize_};
  }
}
