/*
 * Computes sunrise, sunset and solar noon for one day, as fractions of a day after a given
 * midnight Julian date, using the location and time-zone offset held in Current. The constructor
 * does all of the work, including retrying neighbouring dates when an event is missing and
 * normalising the times. getSunriseLocalTime and print only read the stored fields.
 */
package unnamed;

import android.util.Log;

import com.teltavio.corelib.Current;

public class SolarDayCalculator {

  public double latitude = 0; // широта локации
  public double jdCorrectionTZ_ = 0;
  public double jdCorrectionSunrize_ = 0; // коррекция времени суток
  public double riseSun = 0; // Время утра восхода солнца
  public double setSun = 0; // Время вечера заката солнца
  public double noon = 0; // Время полудня, когда солнце в зенит в локальном времени
  public TithiTimeResult sunPos = new TithiTimeResult();
  public final int prime_location_index = 0;
  public final double jdMidnight; // юлианская дата - полночь.

  public SolarDayCalculator(double jdMidnight) {
    this.jdMidnight = jdMidnight;
    // Current.latitude and Current.longitude are strings; parseDouble throws NumberFormatException
    // on text that is not numeric.
    latitude = Double.parseDouble(Current.latitude);
    double longitude = Double.parseDouble(Current.longitude);
    jdCorrectionTZ_ = Current.jdCorrectionTZ;

    GeoLocation location_current = new GeoLocation();
    location_current.latitude = Math.toRadians(latitude);
    location_current.longitude = Math.toRadians(longitude);

    // A sunrise of -1 means none was found for that date; the retries try +1, -1, +3 and then -3
    // days, and stop at the first date that has a sunrise.
    sunPos = AstroUtils.computeAstroResult(jdMidnight, location_current);

    // При переезде на Север, когда солнце не встает в текущем часовом поясе -
    // ищем сутки, когда солнце встает.
    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight + 1, location_current);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight - 1, location_current);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight + 3, location_current);

    if (sunPos.sunrise == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight - 3, location_current);

    // A value above 1 is reduced by one day so the time falls within the day after midnight.
    riseSun = sunPos.sunrise;
    if (riseSun > 1)
      riseSun -= 1;
    if (riseSun + jdCorrectionTZ_ > 1)
      riseSun = riseSun + jdCorrectionTZ_ - jdCorrectionTZ_ - 1;

    // заполнить setSun JD закат солнца
    if (sunPos.sunset == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight + 1, location_current);

    // The sunset retries start from the result the sunrise search kept; riseSun is already stored,
    // so a retry here changes only the sunset that is used.
    if (sunPos.sunset == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight - 1, location_current);

    if (sunPos.sunset == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight + 3, location_current);

    if (sunPos.sunset == -1)
      sunPos = AstroUtils.computeAstroResult(jdMidnight - 3, location_current);

    setSun = sunPos.sunset;
    if (setSun > 1)
      setSun -= 1;

    if (setSun + jdCorrectionTZ_ > 1)
      setSun = setSun + jdCorrectionTZ_ - jdCorrectionTZ_ - 1D;

    // When sunset is not after sunrise it belongs to the next day; for example, rise 0.9 and set
    // 0.3 give noon (0.3 + 1 + 0.9) / 2 = 1.1.
    if (setSun > riseSun)
      noon = (setSun + riseSun) / 2;
    else
      noon = (setSun + 1D + riseSun) / 2; // Если закат вышел за сутки.

    // In celestial mode, sunrise and sunset are replaced by noon minus and plus 0.25 day, which is
    // six hours.
    if (Current.CalculationsAlgorithmCelestial == true) {
      riseSun = noon - 0.25;
      setSun  = noon + 0.25;
    }

    // The sunrise correction is the time-zone offset passed through
    // LunarCalendar.applyDaylightShiftAt at the absolute sunrise JD.
    this.jdCorrectionSunrize_ = LunarCalendar.applyDaylightShiftAt(jdCorrectionTZ_, this.jdMidnight + this.riseSun);
  }

  public final double getSunriseLocalTime() {
    // Wraps the sum back into one day; for example, rise 0.95 plus a correction of 0.125 gives
    // 1.075, which is returned as 0.075.
    double sunriseLocalTime = riseSun + jdCorrectionSunrize_;
    if (sunriseLocalTime > 1)
      sunriseLocalTime = sunriseLocalTime - 1;
    if (sunriseLocalTime < 0)
      sunriseLocalTime = sunriseLocalTime + 1;
    return sunriseLocalTime;
  }

  public final void print() {
    // Debug dump: the header, the footer and the offset in hours go to Log.e, and the other values
    // go to standard output, formatted by TimeFormatter.
    String str = "print(): SolarDay : " + jdMidnight
        + " -------------------------------------------------------------";
    Log.e("SolarDay", str);

    System.out.println(
        "3> calculateRiseSetSun(): " + TimeFormatter.formatJd(riseSun) + " " + String.valueOf(riseSun));

    System.out.println("prime_location_index = " + prime_location_index);
    System.out.println(
        "riseSun_ = " + TimeFormatter.formatJd(riseSun) + " " + String.valueOf(riseSun));
    System.out.println(
        "setSun_  = " + TimeFormatter.formatJd(setSun) + " " + String.valueOf(setSun));
    System.out.println("noon_    = " + TimeFormatter.formatJd(noon));

    AstroUtils.printJulianDate("jdMidnight start      : ", jdMidnight);
    AstroUtils.printJulianDate("jdMidnight_ + riseSun_: " + String.valueOf(riseSun), jdMidnight + riseSun);

    AstroUtils.printJulianDate("     LONG   sunrise LT: ", jdMidnight + riseSun + jdCorrectionSunrize_);
    System.out.println("  sum sunrise LT: = " + TimeFormatter.formatJd(riseSun + jdCorrectionSunrize_));

    System.out.println(
        "short sunrise LT: = " + TimeFormatter.formatJd(getSunriseLocalTime())
    );
    System.out.println(
        "short sunrise   : = " + TimeFormatter.formatJd(riseSun)
    );

    System.out.println(
        "Current.jdCorrectionTZ = " + TimeFormatter.formatJd(Current.jdCorrectionTZ)
      + ", jdCorrectionSunrize_ = " + TimeFormatter.formatJd(jdCorrectionSunrize_)
      + " (" + (jdCorrectionSunrize_ * 24) + ")"
    );

    Log.e("SolarDay", "Current.jdCorrectionTZ = "
      + String.format("%+.1f", Current.jdCorrectionTZ * 24));

    Log.e("SolarDay", "print(): SolarDay ------------------------------------------------------------- END");
  }
}
