/*
 * Runs a calendar regression check as an Android screen. For three fixed locations and Gaurabda
 * years 524 to 540 it computes tithi start times, sunrise times and appointed tithi dates, and
 * compares them with reference lines read from string-array resources. Every mismatch is logged
 * and collected into one report, which then replaces the placeholder text in the test_results
 * view. onCreate sets the layout, onStart shows the placeholder, onResume posts the whole run
 * after a delay, and onPause cancels a run that has not started yet. The run overwrites shared
 * settings in Current, and only the algorithm flag is reloaded from preferences at the end.
 */
package com.teltavio.corelib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.teltavio.ekadashi.R;
import com.mhuss.AstroLib.AstroDate;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AstroUtils;
import unnamed.EkadashiUtils;
import unnamed.ErrorLogUtil;
import unnamed.GeoLocation;
import unnamed.LunarCalendar;
import unnamed.ReportMerger;
import unnamed.StringAppendUtil;
import unnamed.StringBuilderUtil;
import unnamed.TithiTimeResult;

public class TestActivityCalendar extends Activity {

    private static final long MILLIS_IN_DAY = Duration.ofDays(1).toMillis();
    private final long NANOS_IN_DAY = Duration.ofDays(1).toNanos();
    /**
     * A no-argument Handler binds to the Looper of the thread that runs this static initializer.
     * Because the field is static, every instance of the activity posts to the same handler.
     */
    public static final Handler handler = new Handler();
    /**
     * Holds the run that onResume posted most recently. onPause passes exactly this object to
     * removeCallbacks, so it must always refer to the last posted run.
     */
    private Runnable pendingRun;
    /**
     * Loop counter of run() over the three test locations, taking the values 0 to 2. It is static,
     * so all instances share it, and it holds 3 after a run completes.
     */
    public static int locationIndex;
    /**
     * Read position in the current location's tithi-start array. It is reset only when a new
     * location starts, not for each year, so each year continues reading at the line after the one
     * where the previous year stopped.
     */
    public int sunriseIndex = 0;
    /**
     * Read position in the current location's appointed-tithi array. Like sunriseIndex, it is
     * reset for each location and carries over from one year to the next.
     */
    public int appointedIndex = 0;

    // Appointed tithi lines that are flagged as documented errors in the log
    public final List<String> documentedErrors = Arrays.asList(
            "22 Oct 2010 Purnima",
            "11 Nov 2010 Sasti",
            "5 Aug 2022 Astami",
            "21 Jan 2023 Caturdasi",
            "12 Mar 2010 Trayodasi",
            "26 Jun 2021 Dvitiya",
            "18 Feb 2023 Trayodasi",
            "28 Sep 2026 Tritiya",
            "19 Jul 2010 Navami",
            "23 Sep 2015 Dasami",
            "29 Sep 2022 Caturthi"
    );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_calendar);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.e("TestActivityCalendar", "onStart ++++++++");
        TextView resultsView = findViewById(R.id.test_results);
        resultsView.setText("Tests started...");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.e("TestActivityCalendar", "onResume ++++++++");


        // Every onResume posts a fresh run after 500 ms, so coming back to the activity repeats
        // the whole test. The full run executes on the handler's thread and blocks it until the
        // report is shown; a run still pending is removed when the screen pauses.
        pendingRun = new Runnable() {
            @Override
            public void run() {

                // The application context is used both for the location lookup and for reading
                // preferences once the loop ends.
                Context context = getApplicationContext();
                TextView resultsView = findViewById(R.id.test_results);

                // These Current values are fixed before the loop so every run computes under the
                // same conditions. Forcing CalculationsAlgorithmCelestial to false disables the
                // midpoint-based sunrise branch below; the flag is reloaded from preferences after
                // the loop.
                Current.prime_location_index = 0;
                Current.use_prime_location_for_my_events = false;
                Current.dtfmt_index = 5;
                Current.theme_index = 0;
                Current.CalculationsAlgorithmCelestial = false;
                // The three arrays are parallel and indexed by locationIndex, so their entries
                // must stay in the same order. The loop bound is the literal 3, so each array
                // needs at least three entries.
                String locationNames[] = {"Mayapur IN", "Los Angeles CA US", "Melbourne V AU"};
                String arrayTithiStartNames[] = {"test_calendar_tithi_start_mayapur_array_2010_2027",
                        "test_calendar_tithi_start_losangeles_array_2010_2027",
                        "test_calendar_tithi_start_melburn_array_2010_2027"};
                String arrayAppointedTithiNames[] = {"test_calendar_appointed_tithi_mayapur_array_2010_2027",
                        "test_calendar_appointed_tithi_losangeles_array_2010_2027",
                        "test_calendar_appointed_tithi_melburn_array_2010_2027"};
                // Accumulates the whole report across all locations and years. Each year's error
                // text is merged into it, and the result is shown once at the end.
                String uberReport = "";
                for (locationIndex = 0; locationIndex < 3; locationIndex++) {
                    String locationName = locationNames[locationIndex];

                    // Initiate Current Location
                    MyLocationActivity.setLocationByName(context, locationName);

                    // Set DST correct for Current location
                    if      (locationIndex == 0) Current.dstIndex = 0;
                    else if (locationIndex == 1) Current.dstIndex = 2;
                    else if (locationIndex == 2) Current.dstIndex = 3;

                    // ==================================================================================================== read input arrays
                    Resources res = getResources();
                    // If the resource name does not exist, getIdentifier returns 0, and
                    // getStringArray then throws Resources.NotFoundException, which ends the run.
                    int id = getResources().getIdentifier(arrayTithiStartNames[locationIndex], "array",
                            getPackageName());
                    String tithiStartTimes[] = res.getStringArray(id);
                    sunriseIndex = 0;
                    Resources resAppointedTithi = getResources();
                    int idAppointedTithi = getResources().getIdentifier(arrayAppointedTithiNames[locationIndex], "array",
                            getPackageName());
                    String appointedTithiArray[] = resAppointedTithi.getStringArray(idAppointedTithi);
                    appointedIndex = 0;

                    uberReport += "\n";
                    // Covers 17 years, 524 to 540 inclusive; the Gregorian start years are 524 +
                    // 1486 = 2010 through 540 + 1486 = 2026.
                    for (int gaurabda = 524; gaurabda <= 540; gaurabda++) {
                        // Year starts on 1 September of the gregorian year gaurabda + 1486
                        AstroDate astroDateGregorian = new AstroDate(1, 9, gaurabda + 1486);
                        // The calendar is rebuilt for each year and stored in
                        // Current.chandravarsha. It uses the zone correction already held in
                        // Current after setLocationByName.
                        Current.chandravarsha = new LunarCalendar(astroDateGregorian, Current.jdCorrectionTZ, Current.dstIndex);
                        EkadashiUtils.initNameArrays(context.getResources());

                        Log.e("TestActivityCalendar", ":::::::::: Currently processed: " + locationName + ",  " + Current.chandravarsha.gregorianDate.getYear() + ",  Gaurabda=" + gaurabda + "\n");
                        // Adds a heading for this location and year to the report; this year's
                        // errors are merged in after it further down.
                        uberReport += "\n======== " + locationName + ",  " + Current.chandravarsha.gregorianDate.getYear() + ",  Gaurabda=" + gaurabda;

                        // The format "d MMM uuuu HH:mm" with English month names parses text such
                        // as "5 Aug 2022 13:45".
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMM uuuu HH:mm", Locale.ENGLISH);
                        // Group 1 is the date, group 2 is the sunrise time, group 3 is the tithi
                        // start time and group 4 is the tithi name. A line shaped like "5 Aug 2022
                        // 06:10 sunrise 13:45 Astami" matches.
                        Pattern pattern = Pattern.compile("^(\\d+ \\w+ \\d+)\\s+(\\d+:\\d+) sunrise\\s+(\\d+:\\d+) (\\w+)");

                        LunarCalendar chandravarsha = Current.chandravarsha;
                        int masaCount = chandravarsha.monthCount;
                        chandravarsha.getMonth(1);
                        String tithiErrors = "";
                        // The walk starts at masa 1, tithi 1, in the first half. While
                        // krishnaPaksha is true, numbers from the array are used as they are;
                        // while it is false, 15 is added to them.
                        int masaNumber = 1;
                        int tithiNumber = 1;
                        boolean krishnaPaksha = true;

                        // ============================================================================================================== Tithi start and sunrise verification
                        while (true) {
                            String tithiLine;
                            try {
                                // Reading past the end of the array throws
                                // ArrayIndexOutOfBoundsException. The catch below treats this as
                                // the normal end of a location's data.
                                tithiLine = tithiStartTimes[sunriseIndex];
                            } catch (Exception exception) {
                                Log.e("TestActivityCalendar", ":::::::::: Finished Processing ::::::::::::::::::::::::::::::::::::::::::::::::::::");
                                Log.e("TestActivityCalendar", ":::::::::: Exception = " + exception.toString());
                                Log.e("TestActivityCalendar", ":::::::::: Finished Processing ::::::::::::::::::::::::::::::::::::::::::::::::::::");
                                break;
                            }

                            Matcher matcher = pattern.matcher(tithiLine);
                            // The boolean result of find() is ignored. If a line does not match,
                            // group() throws IllegalStateException, which is not caught here and
                            // propagates out of run().
                            matcher.find();
                            String gcalDate = matcher.group(1);
                            String sunriseTime = matcher.group(2);
                            String tithiStartTime = matcher.group(3);
                            String tithiName = matcher.group(4);

                            // The reference sunrise and the reference tithi start are both
                            // converted to AstroDate values, so they can be compared directly with
                            // the computed jd values below.
                            LocalDateTime timeSunrise = LocalDateTime.parse(gcalDate + " " + sunriseTime, formatter);
                            double jdSunriseTime = new AstroDate(timeSunrise.getDayOfMonth(), timeSunrise.getMonthValue(), timeSunrise.getYear(),
                                    timeSunrise.getHour(), timeSunrise.getMinute(), timeSunrise.getSecond()).a();
                            LocalDateTime timeTithiStart = LocalDateTime.parse(gcalDate + " " + tithiStartTime, formatter);
                            AstroDate astroDate = new AstroDate(timeTithiStart.getDayOfMonth(), timeTithiStart.getMonthValue(),
                                    timeTithiStart.getYear(), timeTithiStart.getHour(), timeTithiStart.getMinute(), timeTithiStart.getSecond());
                            double jdTithiStart = astroDate.a();

                            // The code treats this as a number within one half of the month; the
                            // branch below turns it into the 1 to 30 numbering.
                            int tithiNumberArray = EkadashiUtils.parseTithiNumber(tithiName);

                            if (sunriseIndex == -13) {
                                Log.e("TestActivityCalendar", "############################################################################################");
                                Log.e("TestActivityCalendar", ":::::::::: Info for array_tithi_524_540_index = " + sunriseIndex);
                                StringBuilder builder = new StringBuilder(":::::::::: <");
                                builder.append(gcalDate);
                                StringAppendUtil.appendAll(builder, "><", tithiName, "><", tithiStartTime);
                                Log.e("TestActivityCalendar", builder.append(">").toString());
                                Log.e("TestActivityCalendar", ":::::::::::::::::::: " + timeTithiStart.toString());
                                AstroUtils.printJulianDate("adLT", astroDate.a());
                                Log.e("TestActivityCalendar", "      adLT = " + astroDate.a());
                                Log.e("TestActivityCalendar", "julianDate = " + jdTithiStart);
                                AstroUtils.printJulianDate("> Tithi Start Time julianDate =", jdTithiStart);
                                Log.e("TestActivityCalendar", " masaNumber = " + masaNumber + " OLD tithiNumber = " + tithiNumber +
                                        " NEW tithiNumberArray = " + tithiNumberArray);
                            }

                            int tithiNumberCurrent;
                            // In the second half, array numbers are shifted by 15. For example, 2
                            // becomes 17 and 15 becomes 30. Because the number comes from the
                            // array line and not from the counter, a skipped or repeated tithi in
                            // the data does not shift the tithis that follow.
                            if (!krishnaPaksha) {
                                tithiNumberCurrent = tithiNumberArray + 15;
                            } else {
                                tithiNumberCurrent = tithiNumberArray;
                            }
                            if (tithiNumber == tithiNumberCurrent) {
                                tithiNumberCurrent = tithiNumber;
                            }

                            // Verify here Tithi Start Time
                            Current.chandravarsha.computeTithi(masaNumber, tithiNumberCurrent);
                            Masa iMonth = Current.chandravarsha.getMonth(masaNumber);

                            int tithiIndex = tithiNumberCurrent - 1;
                            double jdTithiStartMy = iMonth.getStartTimeOfTithiLT(tithiIndex, false);
                            // jdTithiMidnight is the day base. The sunrise and sunset fractions
                            // below are added to it, and the sunrise search is anchored on it.
                            double jdTithiMidnight = AstroUtils.roundToHalfDay(jdTithiStartMy);

                            int primeLocationIndex = Current.prime_location_index;
                            double daylightSavingShift = 0.22916666666666666;
                            double latitude, longitude, jdCorrectionTZ;
                            // The branch depends on Current.prime_location_index, which run() sets
                            // to 0 before the loop. With 0, the coordinates and zone correction
                            // come from Current, as set by setLocationByName.
                            if (primeLocationIndex != 1) { // Mine Location, from My GPS or from my input coord.
                                latitude = Double.parseDouble(Current.latitude);
                                longitude = Double.parseDouble(Current.longitude);
                                jdCorrectionTZ = Current.jdCorrectionTZ;
                            } else {                         // Prime site Location
                                latitude = 23.424267d;
                                longitude = 88.389694d;
                                jdCorrectionTZ = 0.22916666666666666;
                            }

                            // GeoLocation takes its coordinates in radians, so the degree values
                            // are converted.
                            GeoLocation loc = new GeoLocation();
                            loc.latitude = Math.toRadians(latitude);
                            loc.longitude = Math.toRadians(longitude);

                            // A sunrise of -1.0 is treated as no result. The search retries at one
                            // day later, one day earlier, three days later and three days earlier,
                            // in that order, stopping at the first real value. If all five fail,
                            // sunrise stays -1.0.
                            TithiTimeResult tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight, loc);
                            if (tithiTimeResult.sunrise == -1.0d) {
                                tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight + 1.0d, loc);
                            }
                            if (tithiTimeResult.sunrise == -1.0d) {
                                tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight - 1.0d, loc);
                            }
                            if (tithiTimeResult.sunrise == -1.0d) {
                                tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight + 3.0d, loc);
                            }
                            if (tithiTimeResult.sunrise == -1.0d) {
                                tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight - 3.0d, loc);
                            }
                            // next day adjust fraction of the day
                            double sunrise = tithiTimeResult.sunrise;
                            // The fraction is brought below one day. If adding the zone correction
                            // would still pass a whole day, sunrise becomes sunrise minus 1, which
                            // is negative. For example, sunrise 0.95 with a correction of 0.1
                            // gives a shifted 1.05, so sunrise becomes -0.05.
                            if (sunrise > 1.0D) sunrise -= 1.0D;
                            double sunriseShifted = sunrise + jdCorrectionTZ;
                            if (sunriseShifted > 1.0D) sunrise = sunriseShifted - jdCorrectionTZ - 1.0D;

                            // Sunset uses the same four retries as sunrise, nested so that each
                            // retry runs only if the one before it failed. It also uses the same
                            // next-day normalization.
                            if (tithiTimeResult.sunset == -1.0d) {
                                tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight + 1.0d, loc);
                                if (tithiTimeResult.sunset == -1.0d) {
                                    tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight - 1.0d, loc);
                                    if (tithiTimeResult.sunset == -1.0d) {
                                        tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight + 3.0d, loc);
                                        if (tithiTimeResult.sunset == -1.0d) {
                                            tithiTimeResult = AstroUtils.computeAstroResult(jdTithiMidnight - 3.0d, loc);
                                        }
                                    }
                                }
                            }
                            double sunset = tithiTimeResult.sunset;
                            if (sunset > 1.0D) sunset -= 1.0D;
                            double sunsetShifted = sunset + jdCorrectionTZ;
                            if (sunsetShifted > 1.0D) sunset = sunsetShifted - jdCorrectionTZ - 1.0D;

                            // Sunset is kept after sunrise by adding a day. For example, sunrise
                            // 0.7 and sunset 0.2 become 0.7 and 1.2, and the midpoint is 0.95.
                            if (!(sunset > sunrise)) sunset += 1.0D;
                            double centralTime = (sunset + sunrise) / 2.0d;
                            // When the celestial flag is set, sunrise is replaced by the point a
                            // quarter day before the sunrise-sunset midpoint. The flag is forced
                            // to false for this run, so this branch is not taken.
                            if (Current.CalculationsAlgorithmCelestial)
                                sunrise = centralTime - 0.25d;
                            // For prime location indexes other than 1, 2 and 3, the shift is
                            // computed by applyDaylightShiftAt at the local sunrise instant. This
                            // replaces the constant set above it.
                            if (primeLocationIndex != 1 && primeLocationIndex != 2 && primeLocationIndex != 3) {
                                daylightSavingShift = LunarCalendar.applyDaylightShiftAt(jdCorrectionTZ,
                                        jdTithiMidnight + sunrise);
                            }
                            double jdSunriseMy = jdTithiMidnight + sunrise + daylightSavingShift;

                            if (sunriseIndex == -13) {
                                AstroUtils.printJulianDate("gCal julianDate LT", jdTithiStart);
                                AstroUtils.printJulianDate("  julianDate My LT", jdTithiStartMy);
                                AstroUtils.printJulianDate("     sunrise My LT", jdSunriseMy);
                                Log.e("TestActivityCalendar", "############################################################################################");
                            }

                            // The tolerance is 181 seconds expressed in days, 181 / 86400 ≈
                            // 0.002095. A computed start 0.001 day (86.4 s) away from the
                            // reference passes; 0.003 day (259.2 s) fails and is logged.
                            double jdDiff = (jdTithiStartMy - jdTithiStart);
                            double jDToleranceOfSeconds = ((double) 181 / (24 * 60 * 60));
                            if (Math.abs(jdDiff) > jDToleranceOfSeconds) {
                                Log.e("TestActivityCalendar", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: array_tithi_524_540_index = " + sunriseIndex);
                                Log.e("TestActivityCalendar", "Error for tithiNumber = " + tithiNumberCurrent + ", masaNumber = " + masaNumber + "::::::::::::::::::::");
                                StringBuilder builder = StringBuilderUtil.create(" - '", tithiLine, "', jdDiff in seconds = ");
                                double jdDiffSeconds = jdDiff * 86400.0;
                                Log.e("TestActivityCalendar", builder.append(jdDiffSeconds).toString());

                                // Each failing line is added to this year's tithiErrors text,
                                // which is later merged into the report. The log lines are printed
                                // only to logcat.
                                tithiErrors += "    - error for '" + tithiLine + "', " + "jdDiff in seconds = " + jdDiffSeconds + "\n";
                                String dateTithiStartStr = AstroUtils.printJulianDate("*!*   TithiStart = ", jdTithiStart);
                                String dateTithiStartMyStr = AstroUtils.printJulianDate("*!* TithiStartMy = ", jdTithiStartMy);
                                Log.e("TestActivityCalendar", "\t" + dateTithiStartStr + " TithiStartStr \n");
                                Log.e("TestActivityCalendar", "\t" + dateTithiStartMyStr + " TithiStartMyStr" + "\n");
                                Log.e("TestActivityCalendar", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: ");
                            }

                            // Verify here SUNRISE. Correctness of Sunrise calculations really determines correctness of events.
                            double jDSunriseToleranceOfSeconds = ((double) 145 / (24 * 60 * 60));
                            // The sunrise tolerance is 145 seconds, 145 / 86400 ≈ 0.001678 day.
                            // Both sunrise values are compared in the same jd units.
                            double jdSunriseDiff = jdSunriseMy - jdSunriseTime;
                            if (Math.abs(jdSunriseDiff) > jDSunriseToleranceOfSeconds) {
                                Log.e("TestActivityCalendar", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                                ErrorLogUtil.appendAndLog(new StringBuilder(":::::::::::::::::::::::::::::::::::::::::::::::::::::: array_tithi_524_540_index = "),
                                        sunriseIndex, "TestActivityCalendar");
                                String sunriseStr = AstroUtils.printJulianDate("\t  julianDateSunrise", jdSunriseTime);
                                String sunriseMyStr = AstroUtils.printJulianDate("\tjulianDateSunriseMy", jdSunriseMy);
                                Log.e("TestActivityCalendar", "\tSunrise: Error for tithiNumber = " + tithiNumberCurrent + ", masaNumber = " + masaNumber + "::::::::::::::::::::");
                                Log.e("TestActivityCalendar", "\t = '" + tithiLine + "', " + "jdDiff in seconds = " + jdSunriseDiff * 86400.0);
                                String dateTithiStartStr = AstroUtils.printJulianDate("*!*   TithiStart = ", jdTithiStart);
                                String dateTithiStartMyStr = AstroUtils.printJulianDate("*!* TithiStartMy = ", jdTithiStartMy);
                                Log.e("TestActivityCalendar", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                                tithiErrors += "\nSunrise time error for '" + tithiLine + "':\n";
                                tithiErrors += "\t" + sunriseStr + " SunriseStr\n";
                                tithiErrors += "\t" + sunriseMyStr + " SunriseMyStr\n";
                                tithiErrors += "\t" + dateTithiStartStr + " TithiStartStr \n";
                                tithiErrors += "\t" + dateTithiStartMyStr + " TithiStartMyStr\n";
                            }

                            // Next day - next tithiNumber and masaNumber - this is hard logic part
                            int nextTithiNumber = tithiNumberCurrent + 1;
                            if (nextTithiNumber > 30) {
                                nextTithiNumber = tithiNumberCurrent - 29;
                            }
                            tithiNumber = nextTithiNumber;
                            if (tithiNumber < 1) tithiNumber += 30;
                            if (tithiNumber == 16 || tithiNumber == 1) {
                                krishnaPaksha = !krishnaPaksha;
                            }
                            // adjustMasa receives both the old and the new zero-based index, for
                            // example 29 and 0 after tithi 30. The masa number can then advance at
                            // the wrap.
                            masaNumber = EkadashiUtils.adjustMasa(masaNumber, tithiIndex, tithiNumber - 1);
                            // The index advances before the month check, so a year that ends on
                            // masaNumber leaves sunriseIndex on the first line of the next year.
                            sunriseIndex++;
                            if (masaNumber > masaCount) break;
                            Current.chandravarsha.getMonth(masaNumber);
                        }

                        // The merged result includes all earlier report text plus this year's
                        // tithi and sunrise errors; the appointed errors are merged onto it below.
                        String tithiSummaryReportText = ReportMerger.merge(uberReport, tithiErrors);

                        // ======================================================================================================================================================= Appointed Event Verification
                        DateTimeFormatter appointedFormatter = DateTimeFormatter.ofPattern("d MMM uuuu HH:mm", Locale.ENGLISH);
                        // Appointed lines have only a date and a tithi name, for example "5 Aug
                        // 2022 Astami". The date is padded to midnight below so the same
                        // date-and-time format can parse it.
                        Pattern appointedPattern = Pattern.compile("^(\\d+ \\w+ \\d+)\\s+(\\w+)");

                        // The appointed walk has its own masa, tithi and half counters. It reads
                        // the same year's calendar as the tithi-start walk above.
                        LunarCalendar lunarCalendar = Current.chandravarsha;
                        int appointedMasaCount = lunarCalendar.monthCount;
                        Masa iMonthAppointed = lunarCalendar.getMonth(1);
                        boolean krishnaPakshaAppointed = true;
                        int appointedMasaNumber = 1;
                        int appointedTithiNumber = 1;
                        String appointedErrors = "";
                        while (true) {
                            String appointedLine;
                            try {
                                appointedLine = appointedTithiArray[appointedIndex];
                            } catch (Exception exception) {
                                Log.e("TestActivityCalendar", ":::::::::: Finished Processing ::::::::::::::::::::::::::::::::::::::::::::::::::::");
                                Log.e("TestActivityCalendar", ":::::::::: Exception = " + exception.toString());
                                Log.e("TestActivityCalendar", ":::::::::: Finished Processing ::::::::::::::::::::::::::::::::::::::::::::::::::::");
                                break;
                            }

                            Matcher matcher = appointedPattern.matcher(appointedLine);
                            matcher.find();
                            // " 00:00" is appended because the formatter requires hours and
                            // minutes, so jdGcalMidnight is the midnight that starts the listed
                            // date.
                            String dateWordsEng = matcher.group(1) + " 00:00";
                            String timeName = matcher.group(2);

                            LocalDateTime ldt = LocalDateTime.parse(dateWordsEng, appointedFormatter);
                            AstroDate adGcal = new AstroDate(ldt.getDayOfMonth(), ldt.getMonthValue(), ldt.getYear(), ldt.getHour(), ldt.getMinute(), ldt.getSecond());
                            double jdGcalMidnight = adGcal.a();

                            int tithiNumberArray = EkadashiUtils.parseTithiNumber(timeName);
                            if (appointedIndex >= 994736 && appointedIndex <= 4738) {
                                Log.e("TestActivityCalendar", "############################################################################################");
                                Log.e("TestActivityCalendar", ":::::::::: Info for array_appointed_tithi_524_540_index = " + appointedIndex);
                                Log.e("TestActivityCalendar", ":::::::::: <" + dateWordsEng + "><" + timeName + ">");
                                AstroUtils.printJulianDate("adGcalLT", adGcal.a());
                                Log.e("TestActivityCalendar", "        adGcalLT = " + adGcal.a());
                                Log.e("TestActivityCalendar", "KrishnaPaksha=" + krishnaPakshaAppointed + " masaNumber = " + appointedMasaNumber + " OLD tithiNumber = " + appointedTithiNumber +
                                        " NEW tithiNumberArray = " + tithiNumberArray);
                            }

                            // In the second half, three cases arise. If 16 was expected but the
                            // list gives 15, the first half is still running, so the counter goes
                            // back to 15 and the first half is restored. If 30 was expected but
                            // the list gives 1, the list has moved to the next month, so the masa
                            // advances directly. Any other number is shifted by 15.
                            if (!krishnaPakshaAppointed) {
                                if (appointedTithiNumber == 16 && tithiNumberArray == 15) {
                                    tithiNumberArray = 15;
                                    appointedTithiNumber = 15;
                                    krishnaPakshaAppointed = true;
                                } else if (appointedTithiNumber != 30 || tithiNumberArray != 1) {
                                    tithiNumberArray += 15;
                                } else {
                                    // The walk stops if the advance passes the last month of the
                                    // year. Otherwise it fetches the new month and continues at
                                    // tithi 1 in the first half.
                                    appointedMasaNumber++;
                                    if (appointedMasaNumber > appointedMasaCount) {
                                        break;
                                    }
                                    iMonthAppointed = Current.chandravarsha.getMonth(appointedMasaNumber);
                                    appointedTithiNumber = tithiNumberArray;
                                    krishnaPakshaAppointed = true;
                                }
                            } else if (appointedTithiNumber == 1 && tithiNumberArray == 15) {
                                appointedMasaNumber--;
                                iMonthAppointed = Current.chandravarsha.getMonth(appointedMasaNumber);
                                tithiNumberArray = 30;
                                krishnaPakshaAppointed = false;
                                appointedTithiNumber = 30;
                            } else if (appointedTithiNumber == 15 && tithiNumberArray == 1) {
                                tithiNumberArray = 16;
                                krishnaPakshaAppointed = false;
                                appointedTithiNumber = 16;
                            }
                            // Outside these cases, the list's number overrides the counter, so a
                            // skipped or repeated tithi in the list resynchronizes the walk.
                            if (appointedTithiNumber != tithiNumberArray) {
                                appointedTithiNumber = tithiNumberArray;
                            }

                            int appointedTithiIndex = appointedTithiNumber - 1;
                            double jdAppointedTithi = iMonthAppointed.getAppointedTithiSunriseLT(appointedTithiIndex, false);
                            double jdMidnightAppointedTithi = AstroUtils.roundToHalfDay(jdAppointedTithi);

                            if (appointedIndex >= 994736 && appointedIndex <= 4738) {
                                AstroUtils.printJulianDate("          jdGcalMidnightLT", jdGcalMidnight);
                                AstroUtils.printJulianDate("jdMidnightAppointedTithiLT", jdMidnightAppointedTithi);
                                AstroUtils.printJulianDate("        jdAppointedTithiLT", jdAppointedTithi);
                                Log.e("TestActivityCalendar", "          jdGcalMidnightLT = " + jdGcalMidnight);
                                Log.e("TestActivityCalendar", "jdMidnightAppointedTithiLT = " + jdMidnightAppointedTithi);
                                Log.e("TestActivityCalendar", "        jdAppointedTithiLT = " + jdAppointedTithi);
                            }

                            // errorCode 1 = ERROR
                            // errorCode 2 = Error, but with Vriddhi tithi
                            double jDToleranceOfSeconds = ((double) 181 / (24 * 60 * 60));
                            // The difference is the listed midnight minus the computed one; its
                            // sign shows which side is later. The tolerance is again 181 seconds.
                            double jdDiff = (jdGcalMidnight - jdMidnightAppointedTithi);
                            int errorCode;
                            if (Math.abs(jdDiff) > jDToleranceOfSeconds) {
                                // When the tithi type is 2 (the Vriddhi case in the codes above),
                                // the listed date may be one day after the computed date. For
                                // example, a list midnight of X + 1 against a computed X gives
                                // errorCode 0; any other difference gives 2.
                                if (iMonthAppointed.getTypeOfGivenTithiInt(appointedTithiIndex, false) != 2) {
                                    errorCode = 1;
                                } else if (Math.abs(jdGcalMidnight - (jdMidnightAppointedTithi + 1.0)) > jDToleranceOfSeconds) {
                                    errorCode = 2; // real error for Vriddhi Tithi
                                } else {
                                    errorCode = 0; // only the Vriddhi Tithi shift
                                }
                            } else {
                                errorCode = 0;
                            }
                            if (errorCode > 0) {
                                Log.e("TestActivityCalendar", "Appointed Tithi Error for tithiNumber = " + appointedTithiNumber + ", masaNumber = " + appointedMasaNumber + " KrishnaPaksha=" + krishnaPakshaAppointed +
                                        " array_appointed_tithi_524_540_index=" + appointedIndex + " ::::::::::::::::::::");
                                if (errorCode == 2) {
                                    Log.e("TestActivityCalendar", "Appointed Tithi Error with Vriddhi tithi.");
                                }
                                // Mismatches with code 1 or 2 are both added to appointedErrors
                                // with the difference in seconds; code 2 only adds an extra log
                                // line.
                                StringBuilder builder = StringBuilderUtil.create(" - '", appointedLine, "', jdDiff in seconds = ");
                                double jdDiffSeconds = jdDiff * 86400.0;
                                Log.e("TestActivityCalendar", builder.append(jdDiffSeconds).toString());
                                AstroUtils.printJulianDate("          jdGcalMidnightLT", jdGcalMidnight);
                                AstroUtils.printJulianDate("jdMidnightAppointedTithiLT", jdMidnightAppointedTithi);
                                Log.e("TestActivityCalendar", ".");
                                StringBuilder errorsBuilder = new StringBuilder();
                                StringAppendUtil.appendAll(errorsBuilder, appointedErrors, "    - error for '", appointedLine, "', jdDiff in seconds = ");
                                appointedErrors = errorsBuilder.append(jdDiffSeconds).append("\n").toString();
                            }

                            if (appointedIndex >= 994736 && appointedIndex <= 4738) {
                                Log.e("TestActivityCalendar", "############################################################################################");
                            }

                            if (appointedIndex == -18) { // break it here
                                break;
                            }

                            // ===================================================================================================================================== Panchanga check here
                            int year  = ldt.getYear();
                            int month = ldt.getMonthValue();
                            int day   = ldt.getDayOfMonth();

                            // The Panchanga check derives the month and tithi independently from
                            // the listed date's midnight. It does not use the walk's counters, so
                            // it cross-checks the state machine above.
                            double jdAppointedTithiM = new AstroDate(day, month, year, 0, 0, 0).a();
                            Masa iMonthM = Current.chandravarsha.getMonthForDay(jdAppointedTithiM, false);
                            int panchangaMasaNumber = iMonthM.getNumber();

                            int panchangaTithiIndex = iMonthM.getTithiIntForJdMidnight(jdAppointedTithiM, false);

                            boolean isKrishnaPaksha;
                            // A negative tithi index is treated as the second half. Otherwise
                            // indexes 0 to 14 are treated as the first half.
                            if (panchangaTithiIndex < 0) {
                                isKrishnaPaksha = false;
                            } else {
                                isKrishnaPaksha = panchangaTithiIndex < 15;
                                if (Current.chandravarsha.primeLocation) {
                                    Masa iMonthAlternate = Current.chandravarsha.getMonthForDay(jdAppointedTithiM, true);
                                    iMonthAlternate.getNumber();
                                    iMonthAlternate.getTithiIntForJdMidnight(jdAppointedTithiM, true);
                                }
                            }

                            // The half derived from the listed date must agree with the walk's
                            // krishnaPakshaAppointed.
                            if (isKrishnaPaksha != krishnaPakshaAppointed) {
                                Log.e("TestActivityCalendar", "Panchanga KrishnaPaksha Error for tithiNumber = " + appointedTithiNumber + ", masaNumber = " + appointedMasaNumber + " KrishnaPaksha=" + krishnaPakshaAppointed +
                                        " array_appointed_tithi_524_540_index=" + appointedIndex + " ::::::::::::::::::::");
                                Log.e("TestActivityCalendar", " - '" + appointedLine + "'");
                                appointedErrors += "Panchanga KrishnaPaksha for '" + appointedLine + "'\n";
                            }

                            // The zero-based index from the listed date must equal the walk's
                            // appointedTithiIndex.
                            if (panchangaTithiIndex != appointedTithiIndex) {
                                Log.e("TestActivityCalendar", "Panchanga tithiNumber Error for tithiNumber = " + appointedTithiNumber + ", masaNumber = " + appointedMasaNumber + " KrishnaPaksha=" + krishnaPakshaAppointed +
                                        " array_appointed_tithi_524_540_index=" + appointedIndex + " ::::::::::::::::::::");
                                Log.e("TestActivityCalendar", " - '" + appointedLine + "', Panchanga tithiNumber = " + (panchangaTithiIndex + 1));
                                appointedErrors += "Panchanga tithiNumber Error for '" + appointedLine + "'\n";
                                // Lines listed in documentedErrors are still added to
                                // appointedErrors. The match only adds a marker to the log and
                                // must be exact to the whole line, because contains compares
                                // complete strings.
                                if (documentedErrors.contains(appointedLine)) {
                                    Log.e("TestActivityCalendar", "************************!!!!!!!!!!!!!!!!!!!!!!!!!!! THIS IS DOCUMENTED ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!************************");
                                }
                            }

                            if (panchangaMasaNumber != appointedMasaNumber) {
                                Log.e("TestActivityCalendar", "Panchanga masaNumber Error for tithiNumber = " + appointedTithiNumber + ", masaNumber = " + appointedMasaNumber + " KrishnaPaksha=" + krishnaPakshaAppointed +
                                        " array_appointed_tithi_524_540_index=" + appointedIndex + " ::::::::::::::::::::");
                                Log.e("TestActivityCalendar", " - '" + appointedLine + "'");
                                appointedErrors += "Panchanga masaNumber Error for '" + appointedLine + "'\n";
                            }

                            // Next day - next tithiNumber and masaNumber - this is hard logic part
                            int nextTithiNumber = appointedTithiNumber + 1;
                            if (nextTithiNumber > 30) {
                                nextTithiNumber = appointedTithiNumber - 29;
                            }
                            if (nextTithiNumber < 1) nextTithiNumber += 30;
                            appointedTithiNumber = nextTithiNumber;
                            if (appointedTithiNumber == 16 || appointedTithiNumber == 1) {
                                krishnaPakshaAppointed = !krishnaPakshaAppointed;
                            }
                            appointedMasaNumber = EkadashiUtils.adjustMasa(appointedMasaNumber, appointedTithiIndex, appointedTithiNumber - 1);
                            // The index advances before the month check, so the next year starts
                            // at the following list line.
                            appointedIndex++;
                            if (appointedMasaNumber > appointedMasaCount) break;
                            iMonthAppointed = Current.chandravarsha.getMonth(appointedMasaNumber);
                        }

                        // Merge tithiSummaryReportText and appointed tithi errors
                        uberReport = ReportMerger.merge(tithiSummaryReportText, appointedErrors);
                    }
                }


                // Only the algorithm flag is reloaded from preferences after all locations finish.
                // The other Current values set by this run keep their test values.
                Current.CalculationsAlgorithmCelestial = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("calculations_algorithm_horizon_celestial", false);

                // The report is shown only after every location and year has been processed.
                resultsView.setText(uberReport);

            }
        };
        // The 500 ms delay gives onPause a window to remove the run before it starts. Once run()
        // begins, removeCallbacks no longer stops it.
        handler.postDelayed(pendingRun, 500);



    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("TestActivityCalendar", "onPostCreate ++++++++");
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Log.e("TestActivityCalendar", "onRestart ++++++++");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.e("TestActivityCalendar", "onPause ++++++++");
        // Removes the run only if it is still waiting in the handler's queue.
        handler.removeCallbacks(pendingRun);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.e("TestActivityCalendar", "onDestroy ++++++++");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
