/*
 * Drives the calendar self-check activity under Robolectric and reads the report it writes into
 * its results view. The run helper builds the screen, checks the placeholder text, then advances
 * the main looper by the 500 ms delay so the posted check job runs and replaces that text. The
 * mismatches helper strips the per-case header lines, so any text left over is a mismatch. The
 * second test swaps in a subclass whose Resources rewrite one line of a reference array, and
 * static fields carry the rewritten line back to the assertions.
 */
package com.teltavio.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import com.teltavio.ekadashi.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar self-check screen opened from the DEBUG menu: it runs its checks 500 ms after it
 * resumes and shows the mismatches between the calendar core and its reference lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityCalendarTest {

    /** The screen reading a list in which one Los Angeles tithi start is moved by ten minutes. */
    public static class AlteredReference extends TestActivityCalendar {
        static final String ARRAY = "test_calendar_tithi_start_losangeles_array_2010_2027";
        static String original;
        static String altered;
        /**
         * Built on the first getResources call and then reused for the activity's life, so every
         * lookup goes through the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                // The id is resolved through the real resources before wrapping, so the override
                // below can pick out that one array by id.
                final int id = base.getIdentifier(ARRAY, "array", getPackageName());
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int arrayId) {
                        String[] lines = super.getStringArray(arrayId);
                        if (arrayId == id) {
                            // Static so the test, which never holds the activity instance, can
                            // read the untouched and the changed line after the run.
                            original = lines[5];
                            // "HH:mm sunrise HH:mm Name": the second time is the tithi start
                            String start = original.replaceFirst(".* sunrise (\\d+:\\d+) .*", "$1");
                            // The parse expects a two-digit hour, a colon at index 2 and then the
                            // minutes. Example: a start of 23:55 gives 23*60+55+10 = 1445 minutes,
                            // which the modulo 24 below prints as 00:05.
                            int minutes = Integer.parseInt(start.substring(0, 2)) * 60 + Integer.parseInt(start.substring(3)) + 10;
                            altered = original.replace("sunrise " + start,
                                    String.format("sunrise %02d:%02d", minutes / 60 % 24, minutes % 60));
                            lines[5] = altered;
                        }
                        return lines;
                    }
                };
            }
            return resources;
        }
    }

    private static String run(Class<? extends TestActivityCalendar> screen) {
        TestActivityCalendar activity = Robolectric.buildActivity(screen).setup().get();
        TextView results = activity.findViewById(R.id.test_results);
        assertEquals("Tests started...", results.getText().toString());
        // Advances the looper clock by exactly the delay before the checks, so the posted job runs
        // synchronously here; without it the view would still hold the placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return results.getText().toString();
    }

    /** The report without its case headers: what is left are the mismatches. */
    private static String mismatches(String report) {
        // Each header runs from the equals signs to its Gaurabda number. The lazy match stops at
        // the first Gaurabda, so error text that follows it on the same line survives.
        return report.replaceAll("======== [^\n]*?Gaurabda=\\d+", "").trim();
    }

    @Test
    public void shippedBaselineGivesAReportWithoutMismatches() {
        String report = run(TestActivityCalendar.class);

        assertTrue(report.contains("======== Mayapur IN,  2010,  Gaurabda=524"));
        assertTrue(report.contains("======== Los Angeles CA US,  2026,  Gaurabda=540"));
        assertTrue(report.contains("======== Melbourne V AU,  2026,  Gaurabda=540"));
        assertEquals("", mismatches(report));
    }

    @Test
    public void alteredTithiStartIsReportedUnderItsCase() {
        String report = run(AlteredReference.class);

        // the year's errors follow its header on the same line
        String error = "    - error for '" + AlteredReference.altered + "', jdDiff in seconds = -";
        assertTrue(report, report.contains("======== Los Angeles CA US,  2010,  Gaurabda=524" + error));
        // only that line differs from the baseline
        assertEquals(1, mismatches(report).split("\n").length);
    }
}
