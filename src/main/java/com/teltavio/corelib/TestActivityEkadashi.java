/*
 * Runs a regression check of the ekadashi calculations against reference data stored as
 * string-array resources and shows the failures in a text view. onStart writes a placeholder, and
 * onResume posts one Runnable after 500 ms that, for three locations, years 2010 to 2026 and both
 * prime_location_index settings, sets the shared Current state, rebuilds the lunar calendar and
 * calls buildTestReport. buildTestReport builds resource array names from the year, location and
 * mode, then compares each computed date, sunrise time and parana start and end with the reference
 * strings, treating time gaps within PRECISION as passes. onPause removes the posted Runnable if
 * it has not run yet.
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

import java.time.format.DateTimeFormatter;

import unnamed.DateFormats;
import unnamed.EkadashiDayFactory;
import unnamed.EkadashiFastCalc;
import unnamed.EkadashiUtils;
import unnamed.LunarCalendar;
import unnamed.TimeFormatter;

public class TestActivityEkadashi extends Activity
{
    /**
     * Static, so every instance posts to and removes from the same handler.
     */
    public static final Handler handler = new Handler();
    /**
     * Runnable posted by the latest onResume, kept so onPause can remove it before it runs.
     */
    private Runnable pendingRun;


    /**
     * Looks up an array resource by name in this app's package; Resources.getIdentifier returns 0
     * for a missing name, and reading array 0 then throws Resources.NotFoundException.
     */
    public final int getArrayResourceId (String arrayName)
    {
        String packageName = getPackageName();
        return this.getResources ().getIdentifier (arrayName, "array", packageName);
    }


    /**
     * Returns only failure messages, one block per failing check, each starting with a newline;
     * when every check passes the result is empty. An unknown location returns "Wrong location.
     * Exit." without reading any arrays.
     */
    public final String buildTestReport(Resources res, String scenarioLocation, Boolean followGurudev, int year)
    {
        StringBuilder sb = new StringBuilder();
        String scenarioResult = "";

        // Example: year 2024 gives "2024_538" and the prefix "test_ekadashi_2024_538_", so the
        // Mayapur follow date array is "test_ekadashi_2024_538_mayapur_follow_date_array".
        String GSHEET_KEY_YEAR = "" + year + "_" + (year-1486);
        String LOC_PREFIX = "test_ekadashi_" + GSHEET_KEY_YEAR + "_";

        String arrayNameDate, arrayNameSunrize, arrayNameParana;

        // Each known location has a follow and an altern set of three arrays; followGurudev picks
        // between them.
        switch (scenarioLocation)
        {
            case "Mayapur IN":
                if (followGurudev)
                {
                    arrayNameDate = LOC_PREFIX + "mayapur_follow_date_array";
                    arrayNameSunrize = LOC_PREFIX + "mayapur_follow_sunrize_array";
                    arrayNameParana = LOC_PREFIX + "mayapur_follow_parana_array";
                }
                else {
                    arrayNameDate = LOC_PREFIX + "mayapur_altern_date_array";
                    arrayNameSunrize = LOC_PREFIX + "mayapur_altern_sunrize_array";
                    arrayNameParana = LOC_PREFIX + "mayapur_altern_parana_array";
                }
                break;
            case "Los Angeles CA US":
                if (followGurudev)
                {
                    arrayNameDate = LOC_PREFIX + "losangeles_follow_date_array";
                    arrayNameSunrize = LOC_PREFIX + "losangeles_follow_sunrize_array";
                    arrayNameParana = LOC_PREFIX + "losangeles_follow_parana_array";
                }
                else {
                    arrayNameDate = LOC_PREFIX + "losangeles_altern_date_array";
                    arrayNameSunrize = LOC_PREFIX + "losangeles_altern_sunrize_array";
                    arrayNameParana = LOC_PREFIX + "losangeles_altern_parana_array";
                }
                break;
            case "Dnepropetrovsk UK":
                if (followGurudev)
                {
                    arrayNameDate = LOC_PREFIX + "dnepr_follow_date_array";
                    arrayNameSunrize = LOC_PREFIX + "dnepr_follow_sunrize_array";
                    arrayNameParana = LOC_PREFIX + "dnepr_follow_parana_array";
                }
                else {
                    arrayNameDate = LOC_PREFIX + "dnepr_altern_date_array";
                    arrayNameSunrize = LOC_PREFIX + "dnepr_altern_sunrize_array";
                    arrayNameParana = LOC_PREFIX + "dnepr_altern_parana_array";
                }
                break;
            default:
                scenarioResult = "Wrong location. Exit.";
                return scenarioResult;
        }

        // The three arrays are read in parallel: entry i of each holds the date, sunrise and
        // parana range for the same ekadashi.
        String[] gCalendarDate_     = res.getStringArray (getArrayResourceId (arrayNameDate));
        String[] gCalendarSunrise_  = res.getStringArray (getArrayResourceId (arrayNameSunrize));
        String[] gCalendarParana_   = res.getStringArray (getArrayResourceId (arrayNameParana));


        // PRECISION below is 121/86400 of a day, that is 121 seconds; a time that differs from the
        // reference by up to that much still passes.
        EkadashiFastCalc cc;
        // Allowed difference in days (about two minutes)
        final double PRECISION = 0.0014004629629629627;

        // Two ekadashis per month of Current.chandravarsha; each reference array must hold at
        // least this many entries or indexing past its end throws.
        int numEkadashis = Current.chandravarsha.monthCount * 2;

        int j;
        for (j = 1; j <= numEkadashis; j++)
        {
            // j is the 1-based number passed to EkadashiDayFactory, i the 0-based index into the
            // reference arrays.
            int i = j-1;
            String gDateEkadashiName = gCalendarDate_[i];
            String gTimeSunrise = gCalendarSunrise_[i];
            String gTimeFast = gCalendarParana_[i];

            scenarioResult = "";
            String vFechaEkadashiName = "";
            String vTimeSunrise = "";

            String msgDate = "", msgSunrise = "", msgParanaFrom = "", msgParanaTo = "";

            cc = EkadashiDayFactory.create (j);
            // Called before any field of cc is read for the comparisons below.
            cc.updateFastWindow ();


            // Check date

            vFechaEkadashiName = Current.nameEkadashiArray_ [i];
            // Current.dtfmt_index selects the formatter, so it must match the format of the
            // reference date strings; the test run sets it to 5.
            DateTimeFormatter formatter = DateFormats.dateFormatters[Current.dtfmt_index];
            vFechaEkadashiName = cc.date.format (formatter);
            // Both sides drop a single leading zero so padded and unpadded forms compare equal;
            // only the first character is removed. Example: a string beginning "07" becomes one
            // beginning "7".
            if (vFechaEkadashiName.charAt (0) == '0')
                vFechaEkadashiName = vFechaEkadashiName.replaceFirst ("0", "");

            if (gDateEkadashiName.charAt (0) == '0')
                gDateEkadashiName = gDateEkadashiName.replaceFirst ("0", "");

            if (!vFechaEkadashiName.equals (gDateEkadashiName))
            {
                msgDate = "\n"
                        + "    date FAILED:\n"
                        + "      gCal='" + gDateEkadashiName + "'\n"
                        + "      vCal='" + vFechaEkadashiName + "'";

                Log.e ("TestActivityEkadashi", ":::::::::::::::::::::::::::::::::::::::: date FAILED, Current.follow_gurudev=" + (Current.prime_location_index==1));
                Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::   GCal says : " + gDateEkadashiName);
                Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::   vCal says : " + vFechaEkadashiName);
            }

            // Check Sunrise times
            vTimeSunrise = TimeFormatter.formatTime (cc.sunriseA.getSunriseLocalTime());

            // Pads a one-digit reference hour, e.g. "6:05" becomes "06:05", so substring(0, 2) and
            // substring(3, 5) below get hour and minute; the computed string is not padded, so it
            // must already have a two-digit hour.
            if (gTimeSunrise.charAt (1)==':')
                gTimeSunrise = "0" + gTimeSunrise;

            // Only differing strings get the tolerance check; the two AstroDates share every
            // argument except the parsed hour and minute, so only those affect the gap.
            if (!gTimeSunrise.equals (vTimeSunrise)) {
                AstroDate gDate = new AstroDate (1, 1, 2000,
                        Integer.parseInt (gTimeSunrise.substring (0, 2)),
                        Integer.parseInt (gTimeSunrise.substring (3, 5)),
                        12 * 3600);
                AstroDate vDate = new AstroDate (1, 1, 2000,
                        Integer.parseInt (vTimeSunrise.substring (0, 2)),
                        Integer.parseInt (vTimeSunrise.substring (3, 5)),
                        12 * 3600);

                double diff;
                // Absolute difference of the two a() values, compared with PRECISION.
                if (vDate.a() > gDate.a())
                    diff = vDate.a() - gDate.a();
                else
                    diff = gDate.a() - vDate.a();

                // Example, taking the gap in days as PRECISION is: reference "06:05" against
                // computed "06:07" is two minutes, within 121 seconds, so nothing is reported;
                // "06:08" fails.
                if (diff > PRECISION) {
                    msgSunrise = msgSunrise + "\n" + " sunrise time FAILED for " + gDateEkadashiName + " : " + gTimeSunrise;
                    msgSunrise = msgSunrise + " != " + vTimeSunrise;
                    Log.e ("TestActivityEkadashi", ":::::::::::::::::::::::::::::::::::::::: sunrise time FAILED for " + gDateEkadashiName);
                    Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::  GCal says : " + gTimeSunrise);
                    Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::  vCal says : " + vTimeSunrise);
                    cc.sunriseA.print();
                }
            }//end if time


            // Check Parana
            String vParanaTimeStart = TimeFormatter.formatTime (cc.lastSunrise);
            String vParanaTimeEnd   = TimeFormatter.formatTime (cc.tithiEnd);

            // The reference holds "start - end"; example "7:12 - 10:45" splits into "7:12" and
            // "10:45". A string without " - " leaves one part and fastTimes[1] throws.
            String[] fastTimes = gTimeFast.split(" - ");
            String gTimeFastStart = fastTimes[0];
            String gTimeFastEnd = fastTimes[1];

            // Same one-digit hour padding as for sunrise, applied to both ends.
            if (gTimeFastStart.charAt (1)==':')
                gTimeFastStart = "0" + gTimeFastStart;

            if (gTimeFastEnd.charAt (1)==':')
                gTimeFastEnd = "0" + gTimeFastEnd;

            // Check start Fast time
            if (!gTimeFastStart.equals (vParanaTimeStart)) {
                AstroDate gDate = new AstroDate (1, 1, 2000,
                        Integer.parseInt (gTimeFastStart.substring (0, 2)),
                        Integer.parseInt (gTimeFastStart.substring (3, 5)),
                        12 * 3600);

                AstroDate vDate = new AstroDate (1, 1, 2000,
                        Integer.parseInt (vParanaTimeStart.substring (0, 2)),
                        Integer.parseInt (vParanaTimeStart.substring (3, 5)),
                        12 * 3600);

                double diff;
                if (vDate.a() > gDate.a())
                    diff = vDate.a() - gDate.a();
                else
                    diff = gDate.a() - vDate.a();

                if (diff > PRECISION) {
                    msgParanaFrom = msgParanaFrom + "\n" + " paranaFrom time FAILED for " + gDateEkadashiName + " : " + gTimeFastStart;
                    msgParanaFrom = msgParanaFrom + " != " + vParanaTimeStart;
                    Log.e ("TestActivityEkadashi", ":::::::::::::::::::::::::::::::::::::::: paranaFrom time FAILED for " + gDateEkadashiName);
                    Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::  GCal says : " + gTimeFastStart);
                    Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::  vCal says : " + vParanaTimeStart);
                }
            }

            // Check end Fast time
            if (!gTimeFastEnd.equals (vParanaTimeEnd)) {
                AstroDate gDate = new AstroDate (1, 1, 2000,
                        Integer.parseInt (gTimeFastEnd.substring (0, 2)),
                        Integer.parseInt (gTimeFastEnd.substring (3, 5)),
                        12 * 3600);

                AstroDate vDate = new AstroDate (1, 1, 2000,
                        Integer.parseInt (vParanaTimeEnd.substring (0, 2)),
                        Integer.parseInt (vParanaTimeEnd.substring (3, 5)),
                        12 * 3600);

                double diff;
                if (vDate.a() > gDate.a())
                    diff = vDate.a() - gDate.a();
                else
                    diff = gDate.a() - vDate.a();

                if (diff > PRECISION) {
                    msgParanaTo = msgParanaTo + "\n" + " paranaTo time FAILED for " + gDateEkadashiName + " : " + gTimeFastEnd;
                    msgParanaTo = msgParanaTo + " != " + vParanaTimeEnd;
                    Log.e ("TestActivityEkadashi", ":::::::::::::::::::::::::::::::::::::::: paranaTo time FAILED for " + gDateEkadashiName);
                    Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::  GCal says : " + gTimeFastEnd);
                    Log.e ("TestActivityEkadashi", "::::::::::::::::::::::::::::::::::::::::  vCal says : " + vParanaTimeEnd);
                    // The end-time failure prints cc.sunriseB, while the sunrise failure above
                    // prints cc.sunriseA.
                    cc.sunriseB.print();
                }
            }


            // Passing checks leave their messages empty, so a fully passing ekadashi adds nothing
            // to the report.
            scenarioResult = msgDate + msgSunrise + msgParanaFrom + msgParanaTo;

            sb.append(scenarioResult);
        }

        return sb.toString();
    }


    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // The layout must contain R.id.test_results, which onStart and the posted Runnable look
        // up.
        setContentView (R.layout.activity_test_ekadashi);
    }

    @Override
    public final void onDestroy ()
    {
        super.onDestroy ();

        Log.e ("TestActivityEkadashi", "onDestroy ++++++++");


    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.e ("TestActivityEkadashi", "onPause ++++++++");
        // Removes the Runnable only if it has not started; a run already in progress finishes.
        handler.removeCallbacks (pendingRun);
    }

    @Override
    public final boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId ())
        {
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    public final void onPostCreate (Bundle savedInstanceState)
    {
        super.onPostCreate (savedInstanceState);
        Log.e ("TestActivityEkadashi", "onPostCreate ++++++++");
    }

    @Override
    public final void onRestart ()
    {
        super.onRestart ();
        Log.e ("TestActivityEkadashi", "onRestart ++++++++");
    }

    @Override
    public final void onResume ()
    {
        super.onResume ();
        Log.e ("TestActivityEkadashi", "onResume ++++++++");

        // Every location and year runs inside this one posted Runnable, so the text view is filled
        // only once at the end. A run still pending is removed when the screen pauses.
        pendingRun = new Runnable()
        {
            @Override
            public final void run ()
            {
                TestActivityEkadashi  testEkadashiActivity = TestActivityEkadashi.this;
                Context ctx = getApplicationContext();

                String report = "";
                TextView resultsTV = findViewById(R.id.test_results);
                // Clears the "Tests started..." text written by onStart.
                resultsTV.setText ("");

                // Each name must match a case in buildTestReport's switch, and is also passed to
                // MyLocationActivity.setLocationByName.
                String[]  selectedLocations = {"Mayapur IN", "Los Angeles CA US", "Dnepropetrovsk UK"};

                for (String scenarioLocation : selectedLocations)
                {
                    MyLocationActivity.setLocationByName (ctx, scenarioLocation);

                    // Each location gets a fixed Current.dstIndex, which is passed to every
                    // LunarCalendar built for it below.
                    if (scenarioLocation.equals ("Mayapur IN"))
                        Current.dstIndex = 0;
                    else
                    if (scenarioLocation.equals ("Los Angeles CA US"))
                        Current.dstIndex = 2;
                    else
                    if (scenarioLocation.equals ("Dnepropetrovsk UK"))
                        Current.dstIndex = 1;


                    // Index 5 chooses the date formatter buildTestReport uses, so computed dates
                    // are formatted like the reference strings.
                    Current.dtfmt_index = 5;
                    Current.theme_index = 0;

                    // Turned off for the whole run and restored from preferences after the last
                    // scenario.
                    Current.CalculationsAlgorithmCelestial = false;

                    int fromYear = 2010;
                    int toYear = 2026;


                    // 17 years times 2 modes gives 34 reports per location, 102 in all, and each
                    // year needs its own set of resource arrays.
                    for (int year=fromYear; year<=toYear; year++)
                    {
                        Log.e ("TestActivityEkadashi", "Year = " + year + ", Location = " + scenarioLocation  + " (follow_gurudev=TRUE)");
                        // The mode is set first, then the lunar calendar and name arrays are
                        // rebuilt before buildTestReport, which reads Current.chandravarsha; the
                        // same order repeats for the second mode.
                        Current.prime_location_index = 1;   // Follow Gurudev
                        AstroDate astroDate = new AstroDate (1, 9, year);
                        Current.chandravarsha = new LunarCalendar (astroDate, Current.jdCorrectionTZ, Current.dstIndex);
                        EkadashiUtils.initNameArrays (ctx.getResources());

                        report = report + "\n" + "============================= " + year + "\n";
                        report = report + scenarioLocation + " (follow_gurudev=TRUE)" + "\n";
                        // The follow flag is derived from prime_location_index, so true here
                        // selects the follow arrays and false below the altern arrays.
                        report = report + testEkadashiActivity.buildTestReport(testEkadashiActivity.getResources(), scenarioLocation, (Current.prime_location_index==1), year);

                        Log.e ("TestActivityEkadashi", "Year = " + year + ", Location = " + scenarioLocation  + " (follow_gurudev=FALSE)");
                        Current.prime_location_index = 0;   // Don't follow Gurudev
                        astroDate = new AstroDate (1, 9, year);
                        Current.chandravarsha = new LunarCalendar (astroDate, Current.jdCorrectionTZ, Current.dstIndex);
                        EkadashiUtils.initNameArrays (ctx.getResources());
                        report = report + scenarioLocation + " (follow_gurudev=FALSE)" + "\n";
                        report = report + testEkadashiActivity.buildTestReport (testEkadashiActivity.getResources(), scenarioLocation, (Current.prime_location_index==1), year);
                    }
                }

                // report holds headers for every scenario plus only the failure lines.
                resultsTV.setText (report);

                // Only this Current setting is read back from preferences; the location, dstIndex,
                // dtfmt_index, theme_index, prime_location_index and chandravarsha keep the values
                // set for the last scenario.
                Current.CalculationsAlgorithmCelestial =
                        PreferenceManager.getDefaultSharedPreferences (ctx).getBoolean("calculations_algorithm_horizon_celestial", false);
            }
        };
        // Runs 500 ms after onResume; a pause before then removes it.
        handler.postDelayed (pendingRun, 500);
    }

    @Override
    public final void onStart ()
    {
        super.onStart ();
        Log.e ("TestActivityEkadashi", "onStart ++++++++");

        // onStart runs before onResume, so this text shows until the posted Runnable clears it.
        TextView tv = findViewById (R.id.test_results);
        tv.setText ("Tests started...");
    }
}
