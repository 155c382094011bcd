/*
 * Works on the shared LunarCalendar in Current.chandravarsha. The constructor computes the given
 * tithi and the ones 1, 2 and 4 places after it, reads their types and sunrise times from the
 * masa, sets the FastState flags and picks a Julian day. That day seeds two SolarDayCalculator
 * objects, for the chosen day and the next, and the LocalDate in date. updateFastWindow must run
 * after construction and derives the window fields from the next day's sunrise and sunset.
 */
package unnamed;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.Masa;
import com.mhuss.AstroLib.AstroDate;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Places one Ekadashi fast on the Gregorian calendar for a masa number and a one-based tithi number, then
 * works out the fast window times.
 */
public final class EkadashiFastCalc {

    public final FastState state;
    public int masaNumber = 0;
    public int tithiNumber = 0;
    /**
     * True when the chosen day comes before the start of the masa's 16th tithi, that is, within
     * its first fifteen.
     */
    public boolean inFirstHalf = true;

    public LocalDate date = null;
    /**
     * These five fields stay 0 until updateFastWindow fills them.
     */
    public double lastSunrise = 0.0;
    public double tithiEnd = 0.0;
    public double startTime = 0.0;
    public double midpoint = 0.0;
    public double tithiFraction = 0.0;

    /**
     * Same value as state.value, the Julian day chosen in the constructor.
     */
    public final double jd;
    public final SolarDayCalculator sunriseA;
    public final SolarDayCalculator sunriseB;

    /**
     * Set when the calendar's primeLocation is on and passed to each masa getter in the
     * constructor. updateFastWindow passes false instead.
     */
    public boolean useLocalTime = false;

    public EkadashiFastCalc(int masaNumber, int tithiNumber) {
        LunarCalendar lc = Current.chandravarsha;
        if (lc.primeLocation) {
            useLocalTime = true;
        }

        this.masaNumber = masaNumber;
        this.tithiNumber = tithiNumber;

        // Starts as a plain fast day, and the classification below may clear isFastDay and set one
        // other flag.
        FastState newState = new FastState();
        newState.isFastDay = true;
        newState.isSecondDay = false;
        newState.hasNextDayRule = false;
        newState.isPrimary = false;
        newState.isLeapAdjusted = false;
        this.state = newState;

        // The getters take a zero-based index, while computeTithi takes the one-based value, hence
        // tithiNumber here and dvadasiIndex + 1 below.
        int ekadashiIndex = tithiNumber - 1;

        lc.computeTithi(masaNumber, tithiNumber);
        Masa masa = Current.chandravarsha.getMonth(masaNumber);
        double tithiSunrise = masa.getAppointedTithiSunriseLT(ekadashiIndex, useLocalTime);
        double tithiStart = masa.getStartTimeOfTithiLT(ekadashiIndex, useLocalTime);

        int dvadasiIndex = AstroUtils.addModulo30(ekadashiIndex, 1);

        Current.chandravarsha.computeTithi(masaNumber, dvadasiIndex + 1);
        double next_tithiSunrise = masa.getAppointedTithiSunriseLT(dvadasiIndex, useLocalTime);

        int trayodasiIndex = AstroUtils.addModulo30(dvadasiIndex, 1);

        Current.chandravarsha.computeTithi(masaNumber, trayodasiIndex + 1);
        // pakshaEndIndex lies four positions after ekadashiIndex: the last tithi of the paksha.
        int pakshaEndIndex = AstroUtils.addModulo30(trayodasiIndex, 2);

        Current.chandravarsha.computeTithi(masaNumber, pakshaEndIndex + 1);

        // Checks run in order and the first match wins. A type-2 Ekadashi sets isPrimary, which
        // puts the fast one day after its sunrise. A type-1 Dvadasi keeps the fast day and sets
        // isLeapAdjusted. A type-2 last tithi of the paksha, or a type-1 Ekadashi, moves the fast
        // to the Dvadasi sunrise.
        if (masa.getTypeOfGivenTithiInt(ekadashiIndex, useLocalTime) == 2) {
            this.state.isFastDay = false;
            this.state.isPrimary = true;
        } else if (masa.getTypeOfGivenTithiInt(dvadasiIndex, useLocalTime) == 1) {
            this.state.isFastDay = true;
            this.state.isLeapAdjusted = true;
        } else if (masa.getTypeOfGivenTithiInt(pakshaEndIndex, useLocalTime) == 2) {
            this.state.isFastDay = false;
            this.state.isSecondDay = true;
        } else if (masa.getTypeOfGivenTithiInt(ekadashiIndex, useLocalTime) == 1) {
            this.state.isFastDay = false;
        } else {
            // Otherwise the decision rests on how long before its appointed sunrise the Ekadashi
            // began.
            double jd_between = tithiSunrise - tithiStart;

            // A gap of more than 1.5 days is treated as impossible and aborts with an
            // AssertionError.
            if (jd_between > 1.5) {
                throw new AssertionError("appointEkadashiFastToGregorianCalendar: jd_between > JD_THRESHOLD_BETWEEN_SUNRISES");
            }

            double THRESHOLD_MIN_96_DIV_1440_DAYS = 96.0 / 1440.0;  // 96 minutes
            if (jd_between > 0) {
                // Example: an Ekadashi that began 72 minutes (0.05 day) before sunrise gives 0.05
                // < 0.0667, so the fast moves to the Dvadasi sunrise.
                if (jd_between < THRESHOLD_MIN_96_DIV_1440_DAYS) {
                    this.state.isFastDay = false;
                }
                else if (masa.getTypeOfGivenTithiInt(dvadasiIndex, useLocalTime) == 2) {
                    this.state.isFastDay = false;
                    this.state.hasNextDayRule = true;
                }
            }
        }

        /* Choose the date. */
        if (this.state.isPrimary) {
            // For isPrimary, one whole day is added to the rounded Ekadashi sunrise.
            this.state.value = AstroUtils.roundToHalfDay(tithiSunrise) + 1.0;
        } else if (this.state.isFastDay) {
            this.state.value = AstroUtils.roundToHalfDay(tithiSunrise);
        } else {
            this.state.value = AstroUtils.roundToHalfDay(next_tithiSunrise);
        }

        double thisEkadashiBeginsBeforeSunrise = this.state.value;
        jd = thisEkadashiBeginsBeforeSunrise;
        sunriseA = new SolarDayCalculator(thisEkadashiBeginsBeforeSunrise);
        // This calculator covers the following day, and updateFastWindow reads its sunrise and
        // sunset.
        sunriseB = new SolarDayCalculator(thisEkadashiBeginsBeforeSunrise + 1);

        AstroDate tempDate = new AstroDate(this.state.value + 0.5);
        // AstroDate's c, b and a go to LocalDate.of as year, month and day.
        date = LocalDate.of(tempDate.c, tempDate.b, tempDate.a);
        inFirstHalf = this.state.value < Current.chandravarsha.getTithiStart(masaNumber, 15 + 1);

    }



    /**
     * Needs jd and sunriseB from the constructor and fills startTime, tithiFraction, lastSunrise,
     * midpoint and tithiEnd. dvadasiIndex and trayodasiIndex are zero-based, as in the
     * constructor, so trayodasiIndex is also the Dvadasi's one-based number for computeTithi.
     */
    public final void updateFastWindow() {
        // Julian day at which the following day begins. It converts day fractions into absolute
        // times and back in the comparisons below.
        double jd_next_sunrise = jd + 1.0;

        LunarCalendar lc = Current.chandravarsha;

        Masa masa = lc.getMonth(masaNumber);
        int dvadasiIndex = tithiNumber;
        int trayodasiIndex = dvadasiIndex + 1;
        int trayodasiNumber = dvadasiIndex + 2;
        // Computes the tithi two after the Ekadashi, and its start time becomes startTime.
        Current.chandravarsha.computeTithi(masaNumber, trayodasiNumber);
        startTime =  masa.getStartTimeOfTithiLT(trayodasiIndex, false);

        // The next day's daylight length. A negative value means sunset wrapped past midnight, so
        // a day is added to sunset, and that write stays in sunriseB.
        double tithiDivide = sunriseB.sunPos.sunset - sunriseB.sunPos.sunrise;
        // if interval is day boundary
        if (tithiDivide < 0) {
            sunriseB.sunPos.sunset += 1.0;
            tithiDivide = sunriseB.sunPos.sunset - sunriseB.sunPos.sunrise;
        }

        // Example: a local sunrise of 0.25 and a daylight length of 0.5 give 0.25 + 0.1667 =
        // 0.4167. The checks fold results outside the day back into the 0-to-1 range.
        tithiDivide /= 3;
        tithiFraction = sunriseB.getSunriseLocalTime() + tithiDivide;
        if (tithiFraction >= 1.0) {
            tithiFraction = tithiFraction - 1.0;
        }
        if (tithiFraction <= 0) {
            tithiFraction = tithiFraction + 1.0;
        }

        lastSunrise = sunriseB.getSunriseLocalTime();

        // Only on a plain fast day: midpoint is a quarter of the way from the Dvadasi start to
        // startTime. If that lies beyond the next sunrise, lastSunrise becomes midpoint's offset
        // from jd + 1.
        if (state.isFastDay) {
            if (state.isFastDay) {
                Current.chandravarsha.computeTithi(masaNumber, trayodasiIndex);
                double dvadasiStart =  masa.getStartTimeOfTithiLT(dvadasiIndex, false);

                midpoint = dvadasiStart + (startTime - dvadasiStart) / 4;  // a quarter of the way from dvadasiStart to startTime

            }

            if (midpoint > lastSunrise + jd_next_sunrise) {
                lastSunrise = midpoint - jd_next_sunrise;
            }
        }

        // tithiEnd starts at the one-third point. If startTime comes before that point on the next
        // day, tithiEnd takes startTime's offset from jd + 1 when that is later than lastSunrise,
        // and is then wrapped below 1.
        tithiEnd = tithiFraction;

        if (startTime < tithiEnd + jd_next_sunrise) {
            double tempEndAfter1night = startTime - jd_next_sunrise;
            if (lastSunrise < tempEndAfter1night) {
                tithiEnd = tempEndAfter1night;
            }
            if (tithiEnd >= 1.0) {
                tithiEnd = tithiEnd - 1.0;
            }
        }

    }

    public final int daysUntilFast(LocalDate today) {
        // Whole days between the dates, minus one. Today the 10th and a fast on the 13th gives 2,
        // and a fast tomorrow gives 0.
        return (int) (ChronoUnit.DAYS.between(today, date) - 1);
    }

    /**
     * Flags set by the constructor's classification, together with the chosen day.
     */
    public static final class FastState {
        public boolean isFastDay;
        public boolean isSecondDay;
        public boolean hasNextDayRule;
        public boolean isPrimary;
        public boolean isLeapAdjusted;
        // julian date
        public double value;
    }
}
