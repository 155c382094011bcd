/*
 * Stand-in for com.mhuss.AstroLib.AstroDate, a class of an outside astronomy library that no
 * package registry serves. It holds a Gregorian date and a time of day and converts it to and from
 * a Julian day (the formulas of Meeus, "Astronomical Algorithms", chapter 7). The member names are
 * the ones the app's callers use: fields a, b, c are day, month and year, a() is the Julian day and
 * c() is the same moment as a Calendar.
 */
package com.mhuss.AstroLib;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AstroDate {

    /** Day of the month, 1..31. */
    public int a;
    /** Month of the year, 1..12. */
    public int b;
    /** Year. */
    public int c;
    /** Seconds past midnight; callers may pass more than a day's worth, a() simply adds them. */
    private double seconds;

    public AstroDate(int day, int month, int year) {
        this(day, month, year, 0, 0, 0);
    }

    public AstroDate(int day, int month, int year, int hour, int min, int sec) {
        a = day;
        b = month;
        c = year;
        seconds = hour * 3600.0 + min * 60.0 + sec;
    }

    /**
     * From a Julian day shifted by half a day: the callers pass jd + 0.5, so the whole part of the
     * value is the civil day's number and the fraction is the time past midnight.
     */
    public AstroDate(double jd) {
        double z = Math.floor(jd);
        long secs = Math.round((jd - z) * 86400.0);
        if (secs >= 86400) {
            z += 1;
            secs -= 86400;
        }
        double aa = z;
        if (z >= 2299161) {
            double alpha = Math.floor((z - 1867216.25) / 36524.25);
            aa = z + 1 + alpha - Math.floor(alpha / 4);
        }
        double bb = aa + 1524;
        double cc = Math.floor((bb - 122.1) / 365.25);
        double dd = Math.floor(365.25 * cc);
        double ee = Math.floor((bb - dd) / 30.6001);
        a = (int) (bb - dd - Math.floor(30.6001 * ee));
        b = (int) (ee < 14 ? ee - 1 : ee - 13);
        c = (int) (b > 2 ? cc - 4716 : cc - 4715);
        seconds = secs;
    }

    /** The Julian day of this date and time (Gregorian calendar). */
    public double a() {
        int y = c;
        int m = b;
        if (m < 3) {
            y--;
            m += 12;
        }
        double century = Math.floor(y / 100.0);
        double gregorian = 2 - century + Math.floor(century / 4);
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + a + gregorian - 1524.5
                + seconds / 86400.0;
    }

    /** The same date and wall-clock time as a Calendar in the default time zone. */
    public Calendar c() {
        long secs = Math.round(seconds);
        return new GregorianCalendar(c, b - 1, a, (int) (secs / 3600), (int) (secs / 60 % 60), (int) (secs % 60));
    }
}
