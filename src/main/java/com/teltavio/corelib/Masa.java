/*
 * Holds one lunar month of 30 tithis, with start Julian days and per-tithi TithiTimes that are
 * filled lazily. Its local-time getters add either each tithi's own time-zone correction or, in
 * extended mode, a fixed 5.5-hour offset. Tithi entries are computed through Current.chandravarsha
 * on first access in getUtcMidnightJDForIndex, so that global must be set before any lookup.
 * getTithiIntForJdMidnight maps a UTC-midnight Julian day to a tithi index using each tithi's
 * rounded sunrise day and its type. A day that matches a type-1 tithi is credited to the tithi
 * before it, and a type-2 tithi also claims the next midnight.
 */
package com.teltavio.corelib;

import android.util.Log;

import unnamed.AstroUtils;
import unnamed.TithiTimes;

public class Masa {

    private int masaNumber_;
    /**
     * Only index 0 is set, by the constructor; other slots stay 0.0 unless
     * setStartTimeOfGivenTithiInt is called.
     */
    private double[] jdStartTimeOfTithi = new double[Current.TITHIS_IN_MASA];
    public TithiTimes[] arrTithi = new TithiTimes[Current.TITHIS_IN_MASA];
    private double gdMasaFirstMidnightLT;
    private double gdMasaFirstMidnightExtendedLT;
    final static String TAG = "Masa";
    static final int maxDaysAfterEkadashiStartButBeforeParana_ = 3;

    public Masa(int number, double jdStartTimeOfTithi) {
        masaNumber_ = number;
        setStartTimeOfGivenTithiInt(0, jdStartTimeOfTithi);
    }

    public int getNumber() {
        return masaNumber_;
    }

    // extended mode uses a fixed correction of 5.5 hours (5.5 / 24 day)
    public double getStartTimeOfTithiLT(int number, boolean extended) {
        // These getters read arrTithi directly, so the entry must already be filled, as
        // getUtcMidnightJDForIndex ensures before it reads.
        if (extended) return arrTithi[number].startTime + 0.22916666666666666;
        else return arrTithi[number].startTime + arrTithi[number].startTzCorrection;
    }

    public double getAppointedTithiSunriseLT(int number, boolean extended) {
        if (extended) return arrTithi[number].sunriseExtended + 0.22916666666666666;
        else return arrTithi[number].sunrise + arrTithi[number].sunriseTzCorrection;
    }

    public double getEndTimeOfTithiLT(int number, boolean extended) {
        if (extended) return arrTithi[number].endTime + 0.22916666666666666;
        else return arrTithi[number].endTime + arrTithi[number].endTzCorrection;
    }

    public short getTypeOfGivenTithiInt(int number, boolean extended) {
        if (extended) return arrTithi[number].typeExtended;
        else return arrTithi[number].type;
    }

    public double getStartTimeOfGivenTithiInt(int number) {
        return jdStartTimeOfTithi[number];
    }

    public void setStartTimeOfGivenTithiInt(int number, double start) {
        jdStartTimeOfTithi[number] = start;
    }

    public double getFirstMidnight(boolean extended) {
        if (extended) {
            return gdMasaFirstMidnightExtendedLT;
        } else {
            return gdMasaFirstMidnightLT;
        }
    }

    /**
     * Normal and extended modes keep separate first-midnight values, so each must be set for the
     * mode it is later read in.
     */
    public void setFirstMidnight(double gd, boolean extended) {
        if (extended) {
            gdMasaFirstMidnightExtendedLT = gd;
        } else {
            gdMasaFirstMidnightLT = gd;
        }
    }

    // tithi data is computed on demand
    public double getUtcMidnightJDForIndex(int tithi_number_int, boolean extended) {
        // The tithi number passed on is 1-based, while the local index is 0-based.
        if (arrTithi[tithi_number_int] == null)
            Current.chandravarsha.computeTithi(masaNumber_, tithi_number_int + 1);
        // The equality tests in getTithiIntForJdMidnight rely on both sides being whole midnight
        // Julian days produced through this rounding.
        return AstroUtils.roundToHalfDay(getAppointedTithiSunriseLT(tithi_number_int, extended));
    }

    public int getTithiIntForJdMidnight(double jdUtcMidnight, boolean extended) { // jdMidnight UTC counting
        int tithi_index = Current.TITHIS_IN_MASA - 1;
        double jdUtcMidnightTithi29 = getUtcMidnightJDForIndex(tithi_index, extended);

        // a tithi of type 2 also covers the following midnight
        if (getTypeOfGivenTithiInt(tithi_index, extended) == 2) {
            jdUtcMidnightTithi29++;
        }

        tithi_index = 0;
        // If tithi 0 is type 1, its day belongs to the previous month, so the lower bound comes
        // from tithi 1.
        if (getTypeOfGivenTithiInt(tithi_index, extended) == 1) {
            tithi_index = 1;
        }

        // too early
        double jdUtcMidnightTithi0 = getUtcMidnightJDForIndex(tithi_index, extended);
        // Days outside the month are logged and return 0, the same value as the first tithi.
        if (jdUtcMidnight < jdUtcMidnightTithi0) {
            Log.e(TAG, "getTithiIntForJdMidnight()  ERROR  !!!!!");
            return 0;
        }

        // too late
        if (jdUtcMidnightTithi29 < jdUtcMidnight) {
            Log.e(TAG, "getTithiIntForJdMidnight()  ERROR  !!!!!");
            return 0;
        }

        if (jdUtcMidnight == jdUtcMidnightTithi0) {
            return tithi_index;
        }

        if (jdUtcMidnight == jdUtcMidnightTithi29) {
            // When tithi 29 is type 1, the last day is credited to tithi 28.
            if (getTypeOfGivenTithiInt(Current.TITHIS_IN_MASA - 1, extended) == 1) {
                return Current.TITHIS_IN_MASA - 2;
            } else {
                return Current.TITHIS_IN_MASA - 1;
            }
        }

        // estimate the index from the day difference, then check the neighbours
        tithi_index = (int) (jdUtcMidnight - jdUtcMidnightTithi0);
        // Example: tithi 0's midnight is 2460000.5 and the input is 2460005.5, so the estimate is
        // 5. If tithi 5's midnight matches, the result is 5, or 4 when tithi 5 is type 1.
        // Otherwise tithis 6, 4 and 7 are tried in turn.
        if (getUtcMidnightJDForIndex(tithi_index, extended) == jdUtcMidnight) {
            if (getTypeOfGivenTithiInt(tithi_index, extended) == 1) {
                return tithi_index - 1;
            } else {
                return tithi_index;
            }
        }
        if (getTypeOfGivenTithiInt(tithi_index, extended) == 2
                && getUtcMidnightJDForIndex(tithi_index, extended) + 1.0 == jdUtcMidnight) {
            return tithi_index;
        }

        // addModulo30 wraps, so the neighbour after 29 is 0.
        int next_tithi = AstroUtils.addModulo30(tithi_index, 1);
        if (getUtcMidnightJDForIndex(next_tithi, extended) == jdUtcMidnight) {
            if (getTypeOfGivenTithiInt(next_tithi, extended) == 1) {
                return next_tithi - 1;
            } else {
                return next_tithi;
            }
        }
        if (getTypeOfGivenTithiInt(next_tithi, extended) == 2
                && getUtcMidnightJDForIndex(next_tithi, extended) + 1.0 == jdUtcMidnight) {
            return next_tithi;
        }

        int prev_tithi = AstroUtils.addModulo30(next_tithi, -2);
        if (getUtcMidnightJDForIndex(prev_tithi, extended) == jdUtcMidnight) {
            if (getTypeOfGivenTithiInt(prev_tithi, extended) == 1) {
                return prev_tithi - 1;
            } else {
                return prev_tithi;
            }
        }
        if (getTypeOfGivenTithiInt(prev_tithi, extended) == 2
                && getUtcMidnightJDForIndex(prev_tithi, extended) + 1.0 == jdUtcMidnight) {
            return prev_tithi;
        }

        int after_next_tithi = AstroUtils.addModulo30(prev_tithi, 3);
        if (getUtcMidnightJDForIndex(after_next_tithi, extended) == jdUtcMidnight) {
            if (getTypeOfGivenTithiInt(after_next_tithi, extended) == 1) {
                return after_next_tithi - 1;
            } else {
                return after_next_tithi;
            }
        }
        if (getTypeOfGivenTithiInt(after_next_tithi, extended) == 2
                && getUtcMidnightJDForIndex(after_next_tithi, extended) + 1.0 == jdUtcMidnight) {
            return after_next_tithi;
        }

        // No candidate within one day of the estimate matched, so the error is logged and 0 is
        // returned.
        Log.e(TAG, "getTithiIntForJdMidnight()  ERROR  !!!!!");
        return 0;
    }

}
