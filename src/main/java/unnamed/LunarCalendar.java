/*
 * Builds a lunar year of 12 or 13 months around a given date and, on request, fills in each
 * tithi's start, end and sunrise data. The constructor finds the year whose new-year day is not
 * after the given date. It sets the static daylight window for that year and steps from the year
 * start to each month start. It adds a thirteenth month when the hard-coded reference date for the
 * era year falls between two month starts. computeTithi caches a TithiTimes in each Masa's
 * arrTithi, using getTithiStart for lazily stored start times and applyDaylightShiftAt for the
 * static window. getMonthForDay searches months by their first midnights. The static fields are
 * shared by all instances and rewritten by every construction.
 */
package unnamed;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.Masa;
import com.mhuss.AstroLib.AstroDate;

import java.time.LocalDate;

public final class LunarCalendar {

    /**
     * Input date; LocalDate.of below takes year, month and day from its c, b and a fields.
     */
    public final AstroDate startDate;
    public final double julianDay;
    /**
     * julianDay less zoneOffset, plus one extra hour when julianDay lies in the daylight window
     * for the date's year.
     */
    public final double adjustedJulianDay;
    public final LocalDate gregorianDate;
    /**
     * Not final; passed to dstCorrection as the base correction.
     */
    public double zoneOffset;
    /**
     * Values 1, 2 and 3 select a daylight rule set in dstCorrection and setDstRange; any other
     * value means no daylight shift.
     */
    public final int calculationMode;
    /**
     * Result of getMoonJulianDay for the chosen year; it also becomes monthStarts[0].
     */
    public double yearStart;
    public LocalDate newYearDate;

    public boolean hasExtraMonth;
    /**
     * Holds one more entry than there are months: 13 for a 12-month year, 14 when the extra month
     * is added, so each month has an end boundary.
     */
    public double[] monthStarts;
    public Masa[] months;
    /**
     * 0-based index of the month whose span holds the era reference date, or -1 when there is
     * none.
     */
    public int leapMonthIndex;
    public boolean primeLocation = false;
    /**
     * The chosen year less 1486, used as the key of the reference-date table.
     */
    public final int eraYear;

    /**
     * Static, so it holds the year of the last calendar constructed.
     */
    public static int yearNumber;
    /**
     * The constructor sets it to -1 first and then to 12 or 13 once the month count is known.
     */
    public int monthCount = 12;
    /**
     * Static end boundary used for any tithi whose following tithi falls past the last month.
     */
    public static double nextYearStart;
    /**
     * Static daylight window written by setDstRange; a rangeStart of 0 means no window.
     */
    public static double rangeStart;
    public static double rangeEnd;
    public static double nextRangeStart;
    /**
     * Sunrise data of the last month's 30th tithi, set at the end of the constructor.
     */
    public static double lastMonthEnd;

    /**
     * Runs the year build in a fixed order: daylight window, new-year date (possibly one year
     * earlier), month starts and extra-month check, Masa objects, first midnights, then the
     * closing tithi. Location and zone values are read from Current throughout, so Current must be
     * set before construction. computeTithi and getTithiStart read months, monthStarts and
     * monthCount, so those are assigned before any tithi work.
     */
    public LunarCalendar(AstroDate startDate, double zoneOffset, int calculationMode) {
        this.startDate = startDate;

        this.zoneOffset = zoneOffset;
        // Assigned before the dstCorrection call below, which reads calculationMode; in the other
        // order the mode would still read 0 and no hour would be added.
        this.calculationMode = calculationMode;
        this.julianDay = startDate.a();
        this.adjustedJulianDay = julianDay - dstCorrection(this.zoneOffset, julianDay, this.startDate.c);

        this.gregorianDate = LocalDate.of(this.startDate.c, this.startDate.b, this.startDate.a);

        int currentYear = this.startDate.c;
        // applyDaylightShiftAt below reads this static window, so it must be set before the
        // new-year date is computed.
        setDstRange(currentYear);

        this.yearStart = EkadashiUtils.getMoonJulianDay(currentYear);
        // The rounded value is the day base; the sunrise fraction found below is added to it.
        double jd = AstroUtils.roundToHalfDay(yearStart);

        double lat = Double.parseDouble(Current.latitude);
        double lon = Double.parseDouble(Current.longitude);
        double tzCorr = Current.jdCorrectionTZ;
        GeoLocation location = new GeoLocation();
        location.latitude = Math.toRadians(lat);
        location.longitude = Math.toRadians(lon);

        // Retry on neighbouring days when no sunrise or sunset is found
        TithiTimeResult sunPos = AstroUtils.computeAstroResult(jd, location);
        if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd + 1, location);
        if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd - 1, location);
        if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd + 3, location);
        if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd - 3, location);
        double sunriseEst = sunPos.sunrise;
        // Reduces the sunrise to a fraction of a day, then takes off one more day when adding
        // tzCorr would pass 1. Example: sunrise 0.95 with tzCorr 0.2 gives 1.15, so the estimate
        // becomes -0.05.
        if (sunriseEst > 1) sunriseEst--;
        double jd2 = sunriseEst + tzCorr;
        if (jd2 > 1) sunriseEst = jd2 - tzCorr - 1;
        if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd + 1, location);
        if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd - 1, location);
        if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd + 3, location);
        if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd - 3, location);
        double sunsetEst = sunPos.sunset;
        if (sunsetEst > 1) sunsetEst--;
        double jd3 = sunsetEst + tzCorr;
        if (jd3 > 1) sunsetEst = jd3 - tzCorr - 1;
        // A sunset at or before the sunrise moves one day later so the midpoint lies between them;
        // sunrise 0.3 and sunset 0.1 give sunset 1.1 and midpoint 0.7.
        if (!(sunsetEst > sunriseEst)) sunsetEst++;
        double fraction = (sunriseEst + sunsetEst) / 2.0;
        // With the celestial setting the day starts a quarter day before the sunrise–sunset
        // midpoint instead of at the computed sunrise.
        if (Current.CalculationsAlgorithmCelestial) sunriseEst = fraction - 0.25;
        double dstCalcAdjustedJD = jd + sunriseEst;
        // applyDaylightShiftAt returns tzCorr, or tzCorr plus one hour inside the window, so this
        // gives the local time.
        dstCalcAdjustedJD += applyDaylightShiftAt(tzCorr, dstCalcAdjustedJD);
        AstroDate tpStartDayDate = new AstroDate(dstCalcAdjustedJD + 0.5);
        this.newYearDate = LocalDate.of(tpStartDayDate.c, tpStartDayDate.b, tpStartDayDate.a);
        // The date lies before this year's start, so the previous year applies
        if (this.gregorianDate.isBefore(this.newYearDate)) {
            // Steps back one year and repeats the computation with that year's daylight window, so
            // yearStart, the window and newYearDate all refer to the same year; the new date is
            // not compared with the input date again.
            currentYear--;
            setDstRange(currentYear);
            this.yearStart = EkadashiUtils.getMoonJulianDay(currentYear);
            jd = AstroUtils.roundToHalfDay(this.yearStart);

            double lat2 = Double.parseDouble(Current.latitude);
            double lon2 = Double.parseDouble(Current.longitude);
            double tzCorr2 = Current.jdCorrectionTZ;
            GeoLocation location2 = new GeoLocation();
            location2.latitude = Math.toRadians(lat2);
            location2.longitude = Math.toRadians(lon2);

            sunPos = AstroUtils.computeAstroResult(jd, location2);
            if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd + 1, location2);
            if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd - 1, location2);
            if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd + 3, location2);
            if (sunPos.sunrise == -1) sunPos = AstroUtils.computeAstroResult(jd - 3, location2);
            double sunriseEst2 = sunPos.sunrise;
            if (sunriseEst2 > 1) sunriseEst2--;
            double jd4 = sunriseEst2 + tzCorr2;
            if (jd4 > 1) sunriseEst2 = jd4 - tzCorr2 - 1;
            if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd + 1, location2);
            if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd - 1, location2);
            if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd + 3, location2);
            if (sunPos.sunset == -1) sunPos = AstroUtils.computeAstroResult(jd - 3, location2);
            double sunsetEst2 = sunPos.sunset;
            if (sunsetEst2 > 1) sunsetEst2--;
            double jd5 = sunsetEst2 + tzCorr2;
            if (jd5 > 1) sunsetEst2 = jd5 - tzCorr2 - 1;
            if (!(sunsetEst2 > sunriseEst2)) sunsetEst2++;
            double fraction2 = (sunriseEst2 + sunsetEst2) / 2.0;
            if (Current.CalculationsAlgorithmCelestial) sunriseEst2 = fraction2 - 0.25;
            double dstCalcAdjustedJD2 = jd + sunriseEst2;
            dstCalcAdjustedJD2 += applyDaylightShiftAt(tzCorr2, dstCalcAdjustedJD2);
            AstroDate tpStartDayDate2 = new AstroDate(dstCalcAdjustedJD2 + 0.5);
            this.newYearDate = LocalDate.of(tpStartDayDate2.c, tpStartDayDate2.b, tpStartDayDate2.a);
        }
        // Static, so later reads, including the nextYearStart lookup at the end of this
        // constructor, see the last calendar built.
        yearNumber = currentYear;
        // Era year counted from 1486
        currentYear -= 1486;
        this.eraYear = currentYear;
        hasExtraMonth = false;
        // Sized for 12 months plus the start after the last one; replaced by a 14-entry array
        // below when an extra month is found.
        monthStarts = new double[13];
        months = null;
        leapMonthIndex = -1;
        monthCount = -1;
        primeLocation = false;
        // Only index value 1 turns on the second, fixed-location set of first midnights.
        if (Current.prime_location_index == 1) primeLocation = true;
        // Reference dates of era years that contain an extra month
        AstroDate eraReferenceDate;
        // Era years missing from this table get no reference date and so never receive an extra
        // month.
        switch (eraYear) {
            case 627:
                eraReferenceDate = new AstroDate(16, 4, 2113);
                break;
            case 624:
                eraReferenceDate = new AstroDate(18, 6, 2110);
                break;
            case 621:
                eraReferenceDate = new AstroDate(21, 7, 2107);
                break;
            case 619:
                eraReferenceDate = new AstroDate(17, 3, 2105);
                break;
            case 616:
                eraReferenceDate = new AstroDate(17, 5, 2102);
                break;
            case 613:
                eraReferenceDate = new AstroDate(18, 7, 2099);
                break;
            case 610:
                eraReferenceDate = new AstroDate(18, 8, 2096);
                break;
            case 608:
                eraReferenceDate = new AstroDate(15, 4, 2094);
                break;
            case 605:
                eraReferenceDate = new AstroDate(17, 6, 2091);
                break;
            case 602:
                eraReferenceDate = new AstroDate(19, 7, 2088);
                break;
            case 600:
                eraReferenceDate = new AstroDate(16, 3, 2086);
                break;
            case 597:
                eraReferenceDate = new AstroDate(17, 5, 2083);
                break;
            case 594:
                eraReferenceDate = new AstroDate(17, 7, 2080);
                break;
            case 591:
                eraReferenceDate = new AstroDate(18, 9, 2077);
                break;
            case 589:
                eraReferenceDate = new AstroDate(16, 4, 2075);
                break;
            case 586:
                eraReferenceDate = new AstroDate(17, 6, 2072);
                break;
            case 583:
                eraReferenceDate = new AstroDate(19, 7, 2069);
                break;
            case 581:
                eraReferenceDate = new AstroDate(16, 3, 2067);
                break;
            case 578:
                eraReferenceDate = new AstroDate(17, 5, 2064);
                break;
            case 575:
                eraReferenceDate = new AstroDate(17, 7, 2061);
                break;
            case 572:
                eraReferenceDate = new AstroDate(18, 9, 2058);
                break;
            case 570:
                eraReferenceDate = new AstroDate(15, 4, 2056);
                break;
            case 567:
                eraReferenceDate = new AstroDate(17, 6, 2053);
                break;
            case 564:
                eraReferenceDate = new AstroDate(18, 8, 2050);
                break;
            case 562:
                eraReferenceDate = new AstroDate(15, 3, 2048);
                break;
            case 559:
                eraReferenceDate = new AstroDate(17, 5, 2045);
                break;
            case 556:
                eraReferenceDate = new AstroDate(18, 7, 2042);
                break;
            case 553:
                eraReferenceDate = new AstroDate(19, 9, 2039);
                break;
            case 551:
                eraReferenceDate = new AstroDate(16, 5, 2037);
                break;
            case 548:
                eraReferenceDate = new AstroDate(17, 6, 2034);
                break;
            case 545:
                eraReferenceDate = new AstroDate(18, 8, 2031);
                break;
            case 543:
                eraReferenceDate = new AstroDate(15, 3, 2029);
                break;
            case 540:
                eraReferenceDate = new AstroDate(17, 5, 2026);
                break;
            case 537:
                eraReferenceDate = new AstroDate(18, 7, 2023);
                break;
            case 534:
                eraReferenceDate = new AstroDate(18, 9, 2020);
                break;
            case 532:
                eraReferenceDate = new AstroDate(16, 5, 2018);
                break;
            case 529:
                eraReferenceDate = new AstroDate(17, 6, 2015);
                break;
            case 526:
                eraReferenceDate = new AstroDate(18, 8, 2012);
                break;
            case 524:
                eraReferenceDate = new AstroDate(15, 4, 2010);
                break;
            case 521:
                eraReferenceDate = new AstroDate(17, 5, 2007);
                break;
            case 518:
                eraReferenceDate = new AstroDate(18, 7, 2004);
                break;
            case 515:
                eraReferenceDate = new AstroDate(18, 9, 2001);
                break;
            case 513:
                eraReferenceDate = new AstroDate(16, 5, 1999);
                break;
            case 510:
                eraReferenceDate = new AstroDate(16, 6, 1996);
                break;
            case 507:
                eraReferenceDate = new AstroDate(18, 8, 1993);
                break;
            case 505:
                eraReferenceDate = new AstroDate(15, 4, 1991);
                break;
            case 502:
                eraReferenceDate = new AstroDate(16, 5, 1988);
                break;
            case 499:
                eraReferenceDate = new AstroDate(18, 7, 1985);
                break;
            case 496:
                eraReferenceDate = new AstroDate(18, 9, 1982);
                break;
            case 494:
                eraReferenceDate = new AstroDate(15, 5, 1980);
                break;
            case 491:
                eraReferenceDate = new AstroDate(17, 7, 1977);
                break;
            case 488:
                eraReferenceDate = new AstroDate(18, 8, 1974);
                break;
            case 486:
                eraReferenceDate = new AstroDate(14, 4, 1972);
                break;
            case 483:
                eraReferenceDate = new AstroDate(15, 6, 1969);
                break;
            case 480:
                eraReferenceDate = new AstroDate(19, 7, 1966);
                break;
            case 478:
                eraReferenceDate = new AstroDate(14, 3, 1964);
                break;
            case 477:
                eraReferenceDate = new AstroDate(18, 10, 1963);
                break;
            case 475:
                eraReferenceDate = new AstroDate(15, 5, 1961);
                break;
            case 472:
                eraReferenceDate = new AstroDate(17, 7, 1958);
                break;
            case 469:
                eraReferenceDate = new AstroDate(18, 8, 1955);
                break;
            case 467:
                eraReferenceDate = new AstroDate(14, 4, 1953);
                break;
            case 464:
                eraReferenceDate = new AstroDate(16, 6, 1950);
                break;
            case 461:
                eraReferenceDate = new AstroDate(19, 7, 1947);
                break;
            case 459:
                eraReferenceDate = new AstroDate(14, 3, 1945);
                break;
            case 456:
                eraReferenceDate = new AstroDate(16, 5, 1942);
                break;
            case 453:
                eraReferenceDate = new AstroDate(17, 7, 1939);
                break;
            case 450:
                eraReferenceDate = new AstroDate(17, 8, 1936);
                break;
            case 448:
                eraReferenceDate = new AstroDate(14, 4, 1934);
                break;
            case 445:
                eraReferenceDate = new AstroDate(16, 6, 1931);
                break;
            case 442:
                eraReferenceDate = new AstroDate(18, 7, 1928);
                break;
            case 439:
                eraReferenceDate = new AstroDate(13, 2, 1926);
                break;
            case 437:
                eraReferenceDate = new AstroDate(16, 5, 1923);
                break;
            case 434:
                eraReferenceDate = new AstroDate(16, 7, 1920);
                break;
            case 431:
                eraReferenceDate = new AstroDate(17, 9, 1917);
                break;
            case 429:
                eraReferenceDate = new AstroDate(15, 4, 1915);
                break;
            case 426:
                eraReferenceDate = new AstroDate(16, 6, 1912);
                break;
            case 423:
                eraReferenceDate = new AstroDate(18, 7, 1909);
                break;
            case 420:
                eraReferenceDate = new AstroDate(13, 2, 1907);
                break;
            case 418:
                eraReferenceDate = new AstroDate(16, 5, 1904);
                break;
            case 415:
                eraReferenceDate = new AstroDate(16, 7, 1901);
                break;
            case 412:
                eraReferenceDate = new AstroDate(16, 9, 1898);
                break;
            case 410:
                eraReferenceDate = new AstroDate(13, 5, 1896);
                break;
            default:
                eraReferenceDate = null;
                break;
        }
        double epochJD;
        // With no reference date epochJD stays 0.0; as long as month starts are positive Julian
        // days, the test in the loop below never matches.
        if (eraReferenceDate != null) epochJD = eraReferenceDate.a();
        else epochJD = 0.0;
        monthStarts[0] = yearStart;
        int leapIndex = -1;
        // Each start comes from iterateTithiJd with index 0, seeded 44.2958832915 days (1.5 ×
        // 29.530588861) after the previous start.
        for (int i = 1; i < 13; i++) {
            monthStarts[i] = AstroUtils.iterateTithiJd(0, monthStarts[i - 1] + 44.2958832915);
            // Records the month whose span holds the reference date. Example: monthStarts[5] = 100
            // and monthStarts[6] = 129.5 with a reference of 110 give leapIndex 5.
            if (monthStarts[i] > epochJD && monthStarts[i - 1] < epochJD) leapIndex = i - 1;
        }
        // A 14th start is computed the same way so the added month also has an end boundary.
        if (leapIndex >= 0) {
            leapMonthIndex = leapIndex;
            double[] ms13 = new double[14];
            System.arraycopy(monthStarts, 0, ms13, 0, 13);
            ms13[13] = AstroUtils.iterateTithiJd(0, monthStarts[12] + 44.2958832915);
            monthStarts = ms13;
            hasExtraMonth = true;
        }
        monthCount = hasExtraMonth ? 13 : 12;
        months = new Masa[monthCount];
        // Masa numbers are 1-based; each month takes its own start from monthStarts.
        for (int i = 0; i < monthCount; i++) {
            months[i] = new Masa(i + 1, monthStarts[i]);
        }
        // Each month's first day comes from the sunrise of tithi 1. When that tithi is type 1,
        // which computeTithi sets when both of its ends lead to the same sunrise, tithi 2 is
        // computed and its sunrise is used instead. Each value is rounded with roundToHalfDay
        // before it is stored.
        int m = 0;
        while (m < monthCount) {
            int monthNum = m + 1;
            computeTithi(monthNum, 1);
            Masa mObj = months[m];
            double midnight;
            if (mObj.getTypeOfGivenTithiInt(0, false) != 1) {
                midnight = mObj.getAppointedTithiSunriseLT(0, false);
                midnight = AstroUtils.roundToHalfDay(midnight);
                mObj.setFirstMidnight(midnight, false);
                // Stored only under primeLocation, which follows the same index check that makes
                // computeTithi fill the extended data.
                if (primeLocation) {
                    midnight = mObj.getAppointedTithiSunriseLT(0, true);
                    midnight = AstroUtils.roundToHalfDay(midnight);
                    mObj.setFirstMidnight(midnight, true);
                }
            } else {
                computeTithi(monthNum, 2);
                midnight = mObj.getAppointedTithiSunriseLT(1, false);
                midnight = AstroUtils.roundToHalfDay(midnight);
                mObj.setFirstMidnight(midnight, false);
                if (primeLocation) {
                    midnight = mObj.getAppointedTithiSunriseLT(1, true);
                    midnight = AstroUtils.roundToHalfDay(midnight);
                    mObj.setFirstMidnight(midnight, true);
                }
            }
            // monthNum is one above m, so this moves to the next 0-based index.
            m = monthNum;
        }
        // Must be set before the tithi-30 call below, since computeTithi uses nextYearStart as the
        // end when adjustMasa gives a month beyond monthCount.
        nextYearStart = EkadashiUtils.getMoonJulianDay(yearNumber + 1);
        computeTithi(monthCount, 30);
        lastMonthEnd = months[monthCount - 1].getAppointedTithiSunriseLT(29, false);
    }

    /**
     * Returns base, or base plus one hour (1/24 day) when jd lies between the start and end days
     * or on or after next year's start day. It computes the same dates as setDstRange for
     * calculationMode but leaves the static fields untouched. For a mode outside 1 to 3, start
     * stays 0 and base is returned. Example: in mode 2 with jd inside the range, 0.2 becomes about
     * 0.2417.
     */
    public final double dstCorrection(double base, double jd, int year) {
        double start = 0.0, end = 0.0, next = 0.0;
        int mode = calculationMode;
        if (mode == 1) {
            start = AstroUtils.marchLastWeekdayJd(year);
            end = AstroUtils.decemberLastWeekdayJd(year);
            next = AstroUtils.marchLastWeekdayJd(year + 1);
        } else if (mode == 2) {
            start = AstroUtils.marchWeekdayJd(year);
            end = AstroUtils.novemberWeekdayJd(year);
            next = AstroUtils.marchWeekdayJd(year + 1);
        } else if (mode == 3) {
            start = AstroUtils.octoberWeekdayJd(year - 1);
            end = AstroUtils.aprilWeekdayJd(year);
            next = AstroUtils.octoberWeekdayJd(year);
        }
        // Days after the end date but before next year's start get base unchanged; any day from
        // next year's start on gets the extra hour.
        return (start > 0 && ((start <= jd && jd <= end) || (next <= jd))) ? (base + (1.0 / 24.0)) : base;
    }

    /**
     * Fills and caches one TithiTimes for a 1-based month and tithi number; a repeat call returns
     * at once. The tithi runs from its start to the start of the following tithi, found with
     * addModulo30 and adjustMasa. Sunrises are computed from both boundaries with the local
     * correction, and one of three cases picks the sunrise to record. The result is stored only at
     * the end, so a failure midway leaves the slot empty.
     */
    public final void computeTithi(int month, int tithiNumber) {
        Masa masa = months[month - 1];
        if (masa.arrTithi[tithiNumber - 1] != null) return;

        double startJulianDay = masa.getStartTimeOfGivenTithiInt(tithiNumber - 1);
        // A stored 0.0 means the start is not known yet; getTithiStart computes and caches it.
        if (startJulianDay == 0.0) startJulianDay = getTithiStart(month, tithiNumber);

        // nextIndex is 0-based; nextIndex + 1 turns it back into the 1-based number getTithiStart
        // takes.
        int nextIndex = AstroUtils.addModulo30(tithiNumber - 1, 1);
        int nextMonth = EkadashiUtils.adjustMasa(month, tithiNumber - 1, nextIndex);
        double nextStart = nextMonth > monthCount ? nextYearStart : getTithiStart(nextMonth, nextIndex + 1);

        TithiTimes result = new TithiTimes();
        result.extended = false;
        result.startTime = startJulianDay;
        result.endTime = nextStart;
        double utcCorr = Current.jdCorrectionTZ;
        result.extended = false;

        // extended turns on the fixed-location pass at the end.
        if (Current.prime_location_index == 1) result.extended = true;
        result.startTzCorrection = utcCorr;

        // With a positive dstIndex each boundary gets its own correction, so a tithi crossing a
        // window edge can use different offsets at start and end.
        if (Current.dstIndex > 0)
            result.startTzCorrection = applyDaylightShiftAt(utcCorr, startJulianDay);

        // Element 0 is used as the sunrise and element 1 as its zone correction, so their sum is
        // the sunrise in local time.
        double[] sunTimes = SunTimesCalculator.calculateRiseSetJd(startJulianDay, result.startTzCorrection, 0);

        result.endTzCorrection = utcCorr;
        if (Current.dstIndex > 0)
            result.endTzCorrection = applyDaylightShiftAt(utcCorr, nextStart);

        double[] nextSunTimes = SunTimesCalculator.calculateRiseSetJd(nextStart, result.endTzCorrection, 0);

        double adjStartTime = sunTimes[0] + sunTimes[1];
        double adjEndTime = nextSunTimes[0] + nextSunTimes[1];
        // The boundaries themselves in local time, compared with the sunrises found from them.
        double limit1 = result.startTzCorrection + startJulianDay;
        double limit2 = nextStart + result.endTzCorrection;

        // Type 1: both boundaries lead to the same sunrise, which is recorded.
        if (adjStartTime == adjEndTime) {
            result.type = 1;
            result.sunrise = sunTimes[0];
            result.sunriseTzCorrection = sunTimes[1];
        } else if (adjStartTime < limit1 && adjEndTime < limit2 && (adjEndTime - adjStartTime) > 1.5) {
            // Type 2: both sunrises come before their boundaries and lie more than 1.5 days apart,
            // so the sunrise of the day after the first one is computed directly. Example:
            // adjStartTime 100.25 (limit1 100.4) and adjEndTime 101.95 (limit2 102.1) differ by
            // 1.7, and the search day is roundToHalfDay(101.25).
            result.type = 2;
            double jdMidnightLT_trialEstimate=AstroUtils.roundToHalfDay(adjStartTime + 1);
            double jdSunR, jdSunS, jdSunNoon;
            double latitude_trialEstimate = Double.parseDouble(Current.latitude);
            double longitude_trialEstimate = Double.parseDouble(Current.longitude);
            double jdUTCCorrection_trialEstimate = Current.jdCorrectionTZ;
            GeoLocation location = new GeoLocation();
            location.latitude=Math.toRadians(latitude_trialEstimate);
            location.longitude=Math.toRadians(longitude_trialEstimate);
            // Same neighbour-day fallback, day-fraction handling and celestial rule as in the
            // constructor.
            TithiTimeResult sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate, location);
            if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 1, location);
            if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 1, location);
            if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 3, location);
            if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 3, location);
            jdSunR = sunPos.sunrise;
            if (jdSunR>1.0) jdSunR -= 1.0;
            double jdSunRShifted = jdSunR + jdUTCCorrection_trialEstimate;
            if (jdSunRShifted>1.0) jdSunR = jdSunRShifted - jdUTCCorrection_trialEstimate -1.0;
            if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 1, location);
            if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 1, location);
            if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 3, location);
            if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 3, location);
            jdSunS = sunPos.sunset;
            if (jdSunS>1.0) jdSunS -= 1.0;
            double jdSunSShifted = jdSunS + jdUTCCorrection_trialEstimate;
            if (jdSunSShifted>1.0) jdSunS = jdSunSShifted - jdUTCCorrection_trialEstimate -1.0;
            if (!(jdSunS>jdSunR)) jdSunS++;
            jdSunNoon = (jdSunR+jdSunS)/2.0;
            if (Current.CalculationsAlgorithmCelestial) jdSunR = jdSunNoon - 0.25;
            // jdSunNoon now holds the day base plus the sunrise fraction, which becomes
            // result.sunrise.
            jdSunNoon=jdMidnightLT_trialEstimate+jdSunR;
            // The correction, with the extra hour inside the window, is kept apart from the
            // sunrise, as in the other two cases.
            double sunriseTzCorrection = applyDaylightShiftAt(jdUTCCorrection_trialEstimate, jdSunNoon);
            result.sunrise = jdSunNoon;
            result.sunriseTzCorrection = sunriseTzCorrection;

        } else {
            // Otherwise the sunrise found from the end boundary is used.
            result.sunrise = nextSunTimes[0];
            result.sunriseTzCorrection = nextSunTimes[1];
        }

        // Same calculation for the fixed prime location
        if (result.extended) {
            // Repeats the three-case choice with the fixed 0.22916666666666666-day correction and
            // last argument 1, and never applies the daylight window. Only typeExtended and
            // sunriseExtended are filled.
            double[] sunRiseSet4LTPP = SunTimesCalculator.calculateRiseSetJd(startJulianDay, 0.22916666666666666, 1);
            double[] sunRiseSet4LTPN = SunTimesCalculator.calculateRiseSetJd(nextStart, 0.22916666666666666, 1);
            adjStartTime = sunRiseSet4LTPP[0] + sunRiseSet4LTPP[1];
            adjEndTime = sunRiseSet4LTPN[0] + sunRiseSet4LTPN[1];
            limit1 = startJulianDay + 0.22916666666666666;
            limit2 = nextStart + 0.22916666666666666;
            if (adjStartTime == adjEndTime) {
                result.typeExtended=1;
                result.sunriseExtended = sunRiseSet4LTPP[0];
            } else if (adjStartTime < limit1 && adjEndTime < limit2 && (adjEndTime - adjStartTime) > 1.5) {
                result.typeExtended = 2;
                double jdSunRTbyC;
                double jdSunSTbyC;
                double jdSunNoonTbyC;
                double jdMidnightLT_trialEstimate=AstroUtils.roundToHalfDay(adjStartTime + 1);
                // Coordinates come from DateFormats rather than Current.
                double latitude_trialEstimate = DateFormats.mayapurLatitude;
                double longitude_trialEstimate = DateFormats.mayapurLongitude;
                double jdUTCCorrection_trialEstimate = 0.22916666666666666;
                GeoLocation location = new GeoLocation();
                location.latitude=Math.toRadians(latitude_trialEstimate);
                location.longitude=Math.toRadians(longitude_trialEstimate);
                TithiTimeResult sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate, location);
                if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 1, location);
                if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 1, location);
                if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 3, location);
                if (sunPos.sunrise==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 3, location);
                jdSunRTbyC= sunPos.sunrise;
                if (jdSunRTbyC>1.0) jdSunRTbyC -= 1.0;
                double jdSunRTbyCShifted = jdSunRTbyC + jdUTCCorrection_trialEstimate;
                if (jdSunRTbyCShifted>1.0) jdSunRTbyC = jdSunRTbyCShifted - jdUTCCorrection_trialEstimate -1.0;
                if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 1, location);
                if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 1, location);
                if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate + 3, location);
                if (sunPos.sunset==-1.0) sunPos = AstroUtils.computeAstroResult(jdMidnightLT_trialEstimate - 3, location);
                jdSunSTbyC = sunPos.sunset;
                if (jdSunSTbyC>1.0) jdSunSTbyC -= 1.0;
                double jdSunSTbyCShifted = jdSunSTbyC + jdUTCCorrection_trialEstimate;
                if (jdSunSTbyCShifted>1.0) jdSunSTbyC = jdSunSTbyCShifted - jdUTCCorrection_trialEstimate -1.0;
                if (!(jdSunSTbyC>jdSunRTbyC)) jdSunSTbyC++;
                jdSunNoonTbyC = (jdSunRTbyC+jdSunSTbyC)/2.0;
                if (Current.CalculationsAlgorithmCelestial) jdSunRTbyC = jdSunNoonTbyC - 0.25;
                jdSunNoonTbyC=jdMidnightLT_trialEstimate+jdSunRTbyC;
                result.sunriseExtended = jdSunNoonTbyC;
            } else {
                result.sunriseExtended = sunRiseSet4LTPN[0];
            }
        }
        // Storing last makes this slot the marker the early return checks.
        masa.arrTithi[tithiNumber-1]= result;
    }

    /**
     * Returns base, or base plus one hour when jd itself lies in the static window; with
     * rangeStart 0 base is returned.
     */
    public static double applyDaylightShift(double base, double jd) {
        return rangeStart > 0 && (rangeStart <= jd && jd <= rangeEnd || (nextRangeStart <= jd)) ? base + (1.0 / 24.0) : base;
    }

    /**
     * Tests jd + base, the local time, against the window. Example: base 0.2 and jd 100.9 test
     * 101.1, so with rangeStart 101.0 and rangeEnd 300 the result is about 0.2417, though jd alone
     * lies before the start.
     */
    public static double applyDaylightShiftAt(double base, double jd) {
        double testJd=jd+base;
        return rangeStart > 0 && (rangeStart <= testJd && testJd <= rangeEnd || (nextRangeStart <= testJd)) ? base + (1.0 / 24.0) : base;
    }

    /**
     * Returns a tithi's start for a 1-based month and tithi number, computing and caching it in
     * the Masa when the stored value is 0.0; returns -1 while months is not yet built. The search
     * is seeded at the month start plus the tithi's share of the 29.530588861-day span and a small
     * per-index offset.
     */
    public final double getTithiStart(int month, int tithiNumber) {
        if (months == null) return -1;
        double start = months[month - 1].getStartTimeOfGivenTithiInt(tithiNumber - 1);
        if (start == 0.0) {
            double nextMonthOffset = month > monthCount ? -1 : monthStarts[month - 1];
            double offset = 0;
            // Offsets by 0-based index: 0 and 15 add 2 days, 1 adds 1, 14 and 28 subtract 1, 29
            // subtracts 2, and the rest add nothing. Example: tithi 16 (index 15) is seeded at
            // monthStart + 14.7652944305 + 2.
            switch (tithiNumber - 1) {
                case 1:
                    offset = 1;
                    break;
                case 14:
                case 28:
                    offset = -1;
                    break;
                case 15:
                    offset = 2;
                    break;
                case 29:
                    offset = -2;
                    break;
                case 0:
                    offset = 2;
                    break;
            }
            double periodToIterate = (29.530588861 * (tithiNumber - 1)) / 30.0;
            double jd = AstroUtils.iterateTithiJd(tithiNumber - 1, nextMonthOffset + periodToIterate + offset);
            // Later calls and computeTithi's boundary lookups reuse this cached value.
            months[month - 1].setStartTimeOfGivenTithiInt(tithiNumber - 1, jd);
            return jd;
        }
        return start;
    }

    /**
     * number is 1-based; values above monthCount give null, and values below 1 index outside the
     * array.
     */
    public final Masa getMonth(int number) {
        return number > monthCount ? null : months[number - 1];
    }

    /**
     * Returns the month whose first midnight, in the set chosen by LT, is the last one not after
     * the rounded day; a day before the first month's midnight gets the first month. First
     * midnights must already be set, which the constructor does for every month.
     */
    public final Masa getMonthForDay(double jd, boolean LT) {
        double day = AstroUtils.roundToHalfDay(jd);
        int low = 0;
        int high = monthCount - 1;
        // Binary search for the last month whose first midnight is not after the day
        if (!(day >= months[high].getFirstMidnight(LT))) {
            for (; ; ) {
                // mid is half the range width, not an index; day stays below months[high]'s first
                // midnight. Example with 12 months and a day in index 4: high becomes 5, low moves
                // to 2, 3, then 4, mid reaches 0, and months[4] is returned.
                int mid = (high - low) / 2;
                if (mid == 0) return months[low];
                if (day < months[mid + low].getFirstMidnight(LT))
                    high = mid + low;
                else
                    low += mid;
            }
        }
        // Reached when the day is on or after the last month's first midnight.
        return months[high];
    }

    /**
     * Writes the static window read by both shift methods, using the same per-mode dates as
     * dstCorrection; mode 3 runs from October of the previous year to April. Any other mode zeroes
     * all three values, so both methods return base unchanged. The fields are static, so this
     * window applies to every instance until the next call.
     */
    public final void setDstRange(int year) {
        int mode = calculationMode;
        if (mode == 1) {
            rangeStart = AstroUtils.marchLastWeekdayJd(year);
            rangeEnd = AstroUtils.decemberLastWeekdayJd(year);
            nextRangeStart = AstroUtils.marchLastWeekdayJd(year + 1);
        } else if (mode == 2) {
            rangeStart = AstroUtils.marchWeekdayJd(year);
            rangeEnd     = AstroUtils.novemberWeekdayJd(year);
            nextRangeStart = AstroUtils.marchWeekdayJd(year + 1);
        } else if (mode == 3) {
            rangeStart = AstroUtils.octoberWeekdayJd(year - 1);
            rangeEnd = AstroUtils.aprilWeekdayJd(year);
            nextRangeStart = AstroUtils.octoberWeekdayJd(year);
        } else {
            rangeStart = 0.0;
            rangeEnd = 0.0;
            nextRangeStart = 0.0;
        }
    }

}
