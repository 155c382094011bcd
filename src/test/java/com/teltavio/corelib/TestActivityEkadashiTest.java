/*
 * Drives the Ekadashi self-check activity under Robolectric and reads the report it writes into
 * its results view. The run helper builds the screen, checks the placeholder text and advances the
 * main looper by the 500 ms delay so the comparison job runs. The mismatches helper removes year
 * separators and place headers, leaving only failure blocks. The second test uses a subclass whose
 * Resources replace one date in a 2015 reference list, and the changed and original values are
 * kept in static fields for the expected text.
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
 * The Ekadashi self-check screen opened from the DEBUG menu: 500 ms after it resumes it compares
 * every fast of 2010 to 2026 for three places and both prime-location modes with its reference
 * lists and shows the mismatches under each case's header.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityEkadashiTest {

    /** The screen reading a list in which one Los Angeles fast date of 2015 is changed. */
    public static class AlteredReference extends TestActivityEkadashi {
        static final String ARRAY = "test_ekadashi_2015_529_losangeles_follow_date_array";
        /**
         * A date far outside the 2015 list, so the comparison for that fast cannot match it.
         */
        static final String ALTERED = "1 January 2000";
        static String original;
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                final int id = base.getIdentifier(ARRAY, "array", getPackageName());
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int arrayId) {
                        String[] dates = super.getStringArray(arrayId);
                        if (arrayId == id) {
                            // Element 3 is the fourth fast in the list; its original text is kept
                            // so the expected report can quote both sides.
                            original = dates[3];
                            dates[3] = ALTERED;
                        }
                        return dates;
                    }
                };
            }
            return resources;
        }
    }

    private static String run(Class<? extends TestActivityEkadashi> screen) {
        TestActivityEkadashi activity = Robolectric.buildActivity(screen).setup().get();
        TextView results = activity.findViewById(R.id.test_results);
        assertEquals("Tests started...", results.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return results.getText().toString();
    }

    /** The report without its case headers: what is left are the mismatches. */
    private static String mismatches(String report) {
        // The first alternative removes the year separators, the second each place line with its
        // follow_gurudev flag. Only these three place names are matched, so a header for any other
        // place would be left behind as a mismatch.
        return report.replaceAll("=+ \\d+|(Mayapur IN|Los Angeles CA US|Dnepropetrovsk UK) \\(follow_gurudev=(TRUE|FALSE)\\)", "")
                .trim();
    }

    @Test
    public void shippedBaselineGivesAReportWithoutMismatches() {
        String report = run(TestActivityEkadashi.class);

        assertTrue(report.contains("============================= 2010\nMayapur IN (follow_gurudev=TRUE)\n"));
        assertTrue(report.contains("============================= 2026\nDnepropetrovsk UK (follow_gurudev=TRUE)\n"
                + "Dnepropetrovsk UK (follow_gurudev=FALSE)\n"));
        assertEquals("", mismatches(report));
    }

    @Test
    public void alteredFastDateIsReportedUnderItsCase() {
        String report = run(AlteredReference.class);

        // gCal carries the altered list entry and vCal the computed date, which still equals the
        // untouched entry. No newline follows the closing quote, so the FALSE header runs straight
        // on from the failure block.
        assertTrue(report, report.contains("============================= 2015\nLos Angeles CA US (follow_gurudev=TRUE)\n"
                + "\n    date FAILED:\n      gCal='" + AlteredReference.ALTERED + "'\n      vCal='"
                + AlteredReference.original + "'Los Angeles CA US (follow_gurudev=FALSE)\n"));
        assertEquals("date FAILED:\n      gCal='" + AlteredReference.ALTERED + "'\n      vCal='"
                + AlteredReference.original + "'", mismatches(report));
    }
}
