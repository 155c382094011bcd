/*
 * Maps paksha indices of the current lunar year to Ekadashi fast calculators and finds the next
 * fast for a date, recording the choice in Current for the action bar.
 */
package unnamed;

import com.teltavio.corelib.Current;

import java.time.LocalDate;

/**
 * Builds the Ekadashi fast of a paksha of Current.chandravarsha. Pakshas are numbered from 1 in
 * the order of the year: the odd ones are the Krishna (dark) halves, whose Ekadashi is tithi 11,
 * the even ones the Gaura (bright) halves, with tithi 26; paksha p lies in month (p + 1) / 2.
 */
public final class EkadashiDayFactory {

    public static EkadashiFastCalc createForIndex(int paksha) {
        // Example: paksha 3 is odd, giving month (3 + 1) / 2 = 2 and tithi 11; paksha 4 gives
        // month 2 and tithi 26.
        return new EkadashiFastCalc((paksha + 1) / 2, paksha % 2 == 1 ? 11 : 26);
    }

    /** Same as createForIndex. */
    public static EkadashiFastCalc create(int paksha) {
        return createForIndex(paksha);
    }

    /**
     * The first fast of the year that is not over on the given date: the fast may be later, today
     * (daysUntilFast -1) or yesterday with its parana today (-2). Each fast computed on the way
     * gets its window (updateFastWindow) and is kept in Current.fastEkadashiArray_; the chosen
     * paksha and its day count go to Current.numPakshaForActionBar_ and
     * numDaysBeforeFastForActionBar_. When every fast is over, the last one is returned.
     * julianDay is the selected moment: a fast whose Ekadashi began more than four days earlier
     * is over, so it is skipped without being computed.
     */
    public static EkadashiFastCalc createForJulianDay(double julianDay, LocalDate date) {
        LunarCalendar lc = Current.chandravarsha;
        int pakshas = 2 * lc.monthCount;
        EkadashiFastCalc fast = null;
        // Stays 0 if no fast is computed.
        int diff = 0;
        int paksha;
        for (paksha = 1; paksha <= pakshas; paksha++) {
            // The last paksha is never skipped, so when monthCount is positive at least one fast
            // is computed and a non-null fast is returned; with monthCount 0 the loop does
            // nothing, null is returned and paksha 0 is recorded.
            if (paksha < pakshas && lc.getTithiStart((paksha + 1) / 2, paksha % 2 == 1 ? 11 : 26) + 4 < julianDay)
                continue;
            fast = createForIndex(paksha);
            fast.updateFastWindow();
            // Fasts are stored at paksha - 1, so the array needs at least 2 * monthCount slots;
            // slots of skipped pakshas keep their old contents.
            if (Current.fastEkadashiArray_ != null) Current.fastEkadashiArray_[paksha - 1] = fast;
            diff = fast.daysUntilFast(date);
            // A value below -2 means the parana day is past as well, so the search moves on to the
            // next paksha.
            if (diff >= -2) break;
        }
        // A loop that ends without break leaves paksha at pakshas + 1; clamping makes the recorded
        // paksha match the last fast returned.
        if (paksha > pakshas) paksha = pakshas;
        Current.numPakshaForActionBar_ = paksha;
        Current.numDaysBeforeFastForActionBar_ = diff;
        return fast;
    }
}
