/*
 * Builds Calendar objects from a parsed date string, from a year, month and day, or from the
 * current moment shifted by offsets. Each one starts from Calendar.getInstance(), so any field
 * that is not set keeps the current time of day and the default time zone.
 */
package com.dralavik.drd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    public static Calendar generateCalendar(String startDate, SimpleDateFormat format) throws ParseException {
        Date date = format.parse(startDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * monthOfYear uses Calendar.MONTH numbering, where 0 is January.
     */
    public static Calendar generateCalendar(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DATE, dayOfMonth);
        return cal;
    }

    /**
     * Days are added before months: from Jan 30 of a non-leap year, +1 day gives Jan 31, then +1
     * month clamps to Feb 28; adding the month first would give Mar 1.
     */
    public static Calendar addToCalendar(int addedDay, int addedMonth, int addedYear) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, addedDay);
        cal.add(Calendar.MONTH, addedMonth);
        cal.add(Calendar.YEAR, addedYear);
        return cal;
    }
}
