/*
 * Converts date and time strings between the fixed text patterns used across the app, and produces
 * current, past and epoch-based timestamps. Nearly every method builds a fresh SimpleDateFormat
 * with the device's default locale, parses the input with one pattern and formats the resulting
 * Date with another. No formatter state is shared between calls, so calls may come in any order.
 * Text fields such as EEE and MMM follow the default locale both ways, so a string written by one
 * method parses back reliably only under the same locale. Failures are printed and swallowed, and
 * the caller gets null, an empty string or 0 depending on the method, so each caller must check
 * for its method's value.
 */
package com.beltara.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static helpers and no fields, so each method works only from the clock or its
 * arguments and keeps nothing between calls.
 */
public class DateUtil {

    /**
     * Reformats dd-MM-yyyy into the weekday pattern EEE, MMM dd yyyy, the same pattern that
     * getApplyLeaveDateToDashDate, getTaskDay, getTaskMonth and getTaskYear parse. It returns null
     * when parsing fails, while most sibling methods return an empty string.
     */
    public static String getddMMYYYYToDayDDMMYYYYDate(String date){
        try {
            // The formatter is lenient by default, so an out-of-range value rolls over instead of
            // failing: day 32 of month 01 becomes day 01 of month 02.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            return sdf2.format(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Gives the same output pattern as the method above but reads slashes, dd/MM/yyyy; on failure
     * it returns the empty string it started with instead of null.
     */
    public static String getTaskDate(String date){
        String hookUpDate="";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            hookUpDate = sdf2.format(date1);


            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }
    /**
     * Inverse of getddMMYYYYToDayDDMMYYYYDate, reading the weekday form back to dd-MM-yyyy, so the
     * pair round-trips only while the default locale stays the same between the two calls.
     */
    public static String getApplyLeaveDateToDashDate(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            // EEE and MMM are matched against the default locale's names, so text written under
            // another locale fails to parse and null is returned.
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            return sdf2.format(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Takes the task pattern with a 12-hour time, EEE, MMM dd yyyy hh:mm a, and keeps only the
     * date part as dd/MM/yyyy. The time must be present, because parsing fails when the text ends
     * before the hh:mm a fields.
     */
    public static String getTaskDateToSlashDate(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            return sdf2.format(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Strips the time from the same task pattern, leaving EEE, MMM dd yyyy, which is the input
     * getTaskDay, getTaskMonth and getTaskYear expect.
     */
    public static String getTaskDateR(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            return sdf2.format(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Extracts only the clock part of a task string. hh runs 01 to 12 and a is the marker, so
     * 12:30 AM parses to 00:30 and is written back as 12:30 AM; toUpperCase evens out the case of
     * the marker.
     */
    public static String getTaskTimeR(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            return sdf2.format(date1).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the two-digit day of month from EEE, MMM dd yyyy, or an empty string on failure.
     * parse(String) does not need to consume the whole input, so a task string that still carries
     * its hh:mm a time is also accepted and the trailing time is ignored.
     */
    public static String getTaskDay(String date){
        String hookUpDate="";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
            hookUpDate = sdf2.format(date1);

            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Same parse as getTaskDay, but returns the month as two digits, 01 to 12, instead of its
     * name.
     */
    public static String getTaskMonth(String date){
        String hookUpDate="";
        try {


            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("MM", Locale.getDefault());
            hookUpDate = sdf2.format(date1);

            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Returns the four-digit year from the weekday pattern; with getTaskDay and getTaskMonth, the
     * three calls split one string into day, month and year.
     */
    public static String getTaskYear(String date){
        String hookUpDate="";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());
            hookUpDate = sdf2.format(date1);

            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Reads the zone ID of a fresh Calendar, which is the device's default zone;
     * convertToCurrentTimeZone uses this ID to choose its output zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        return timeZone.getID();
    }

    /**
     * Reads a yyyy-MM-dd HH:mm:ss timestamp and writes only dd-MM-yyyy; the time is parsed but not
     * written out, and an empty string comes back on failure.
     */
    public static String getDDMMYYYYFormat(String dueTime) {
        String hookUpDate = "";SimpleDateFormat sdf1;
        try {
            sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf1.parse(dueTime);
            // sdf1 is switched to the output pattern only after parse has used the input pattern;
            // reversing these steps would parse with the wrong pattern.
            sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            hookUpDate = sdf1.format(date).toUpperCase();
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Turns dd-MM-yyyy into dd MMM yyyy with the locale's short month name in the case the locale
     * writes it; getDateFormat1 and getDateFormat2 upper-case the same output pattern.
     */
    public static String getDueDateFormat2(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date);
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss and writes the date as upper-case dd MMM yyyy, dropping the time;
     * a parse failure gives an empty string.
     */
    public static String getDateFormat1(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }
    /**
     * Convert time in 24h format to 12h format.
     *
     */
    public static String getTimeFormat1(String time) {
        // The input must be a full yyyy-MM-dd HH:mm:ss timestamp, not a bare time, because a bare
        // 13:45:00 stops at the first '-' the pattern expects and yields an empty string. Given a
        // full timestamp, 13:45:00 becomes 01:45 PM.
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(time);

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Format a date as 12h time.
     *
     */
    public static String getTime(Date dueTime) {
        // Formats the caller's Date directly, with no parsing step: the Date fixes the instant and
        // the default zone decides the printed hour.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return dateFormat.format(dueTime).toUpperCase();
    }

    /**
     * Get Current Date
     *
     */

    public static Date getCurrentDate() {
        // Formatting today as dd-MM-yyyy and parsing it back drops hours, minutes, seconds and
        // milliseconds, so the result is the start of the current day in the default zone. If that
        // parse failed, the untruncated current instant from cal.getTime() would be returned
        // instead.
        Calendar cal = Calendar.getInstance();
        Date Date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String strDate = sdf.format(cal.getTime());

        try {
            Date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Date;
    }

    /**
     * Returns the current time in 24-hour HH:mm:ss form, so 1:05 PM reads 13:05:00; an empty
     * string is returned if formatting throws.
     */
    public static String getCurrentTime() {
        String hourMinutes = "";
        try {
            Date date = new Date();
            SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            hourMinutes = s.format(date).toUpperCase();

            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }
    /**
     * Reads dd-MM-yyyy HH:mm:ss, the pattern getDateTime, getDateAndTime and getPastDate write,
     * and keeps dd MMM yyyy without changing its case.
     */
    public static String getDate(String dueDate){
        String hourMinutes = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date);

            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }
    /**
     * Slash variant of getDate(String): dd/MM/yyyy HH:mm:ss goes in and upper-case dd MMM yyyy
     * comes out.
     */
    public static String getDateFormat2(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }
    /**
     * Reads a date-only yyyy-MM-dd, the form getAttendanceDate and getAttendanceSubmittedTime
     * produce, and writes upper-case dd MMM yyyy.
     */
    public static String getDateFormat3(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Returns milliseconds since the epoch for a dd/MM/yyyy HH:mm:ss string read in the default
     * zone, or 0 when parsing fails.
     */
    public static long getDateLong(String dueDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss into a Date and returns null on failure, so a caller comparing
     * two results must check both for null first.
     */
    public static Date getDateCompare(String dueDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return sdf.parse(dueDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes epoch milliseconds, not seconds; DateFormat.format accepts the Long as a Number of
     * milliseconds, so 86,400,000 prints the day after the epoch in the default zone.
     */
    public static String getDate(long epochTime) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(epochTime).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Swaps separators only, turning dd/MM/yyyy into dd-MM-yyyy, with leniency still applied, so
     * day 31 of month 04 comes out as day 01 of month 05.
     */
    public static String getDocConfigDate(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date);
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Calendar.add steps back one calendar day across month and year boundaries, so day 01 of
     * month 03 yields the last day of month 02; only dd-MM-yyyy is written.
     */
    public static String getYesterdayDateTimeFullFormat() {
        SimpleDateFormat dateFormatForDisplaying = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormatForDisplaying.format(cal.getTime());
    }

    /**
     * Current time as dd-MM-yyyy HH:mm:ss in the default zone, the pattern that getTime(String),
     * getDateTime12Hrs and getAttendanceDetailsDate read back.
     */
    public static String getDateTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormatForDisplaying = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        return dateFormatForDisplaying.format(cal.getTime()).toUpperCase();
    }

    /**
     * Current time as yyyy-MM-dd HH:mm:ss in the default zone; getDateTimeFormatUTC writes the
     * same pattern in UTC, so their strings differ by the device's offset.
     */
    public static String getDateTimeFormat1() {
        try {
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormatForDisplaying = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return dateFormatForDisplaying.format(c.getTime()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDateTimeFormatUTC() {
        try {
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormatForDisplaying = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Setting UTC on the formatter changes only the printed fields, not the instant: a
            // device two hours ahead of UTC at 14:00 prints 12:00:00.
            dateFormatForDisplaying.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormatForDisplaying.format(c.getTime()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Today as upper-case dd MMM yyyy, the same shape getDate(long) and getDateFormat3 produce and
     * getOnlyDay reads.
     */
    public static String getTodayDate() {
        try {
            SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            return s.format(new Date()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Today as dd/MM/yyyy, the shape that getTaskDate and getDocConfigDate read.
     */
    public static String getTodayDateSlash() {
        try {
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            return s.format(new Date()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Subtracts day times 86,400,000 ms from now, so day 2 goes back 172,800,000 ms; the 24L makes
     * the product a long, so large day counts do not overflow int arithmetic. The steps are fixed
     * 24-hour spans, not calendar days, so across a daylight-saving change the printed hour can
     * differ from now. A negative day moves forward.
     */
    public static String getPastDate(int day) {
        try {
            long minus = (new Date().getTime() - (day * 24L * 60 * 60 * 1000));
            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            return s.format(minus).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Current time as dd-MM-yyyy HH:mm:ss, like getDateTime but without upper-casing, and null is
     * returned if formatting throws.
     */
    public static String getDateAndTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads dd-MM-yyyy HH:mm:ss and keeps the 12-hour clock, so 00:10:00 becomes 12:10 AM and
     * 18:30:00 becomes 06:30 PM.
     */
    public static String getTime(String dueTime) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueTime);

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Takes the same input as getTime(String) but keeps the date too, writing dd MMM yyyy hh:mm a
     * in upper case.
     */
    public static String getDateTime12Hrs(String dueTime) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueTime);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Formats epoch milliseconds as dd MMM yyyy hh:mm a in the default zone without upper-casing,
     * so the marker and month name keep the locale's case.
     */
    public static String getDateTime(long dueTime) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(dueTime);
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }


    /**
     * Takes the dd MMM yyyy form written by getDate(String), getTodayDate and similar methods and
     * returns the two-digit day. SimpleDateFormat matches month names without regard to case, so
     * upper-cased output such as getTodayDate's still reads back.
     */
    public static String getOnlyDay(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Same day extraction for a full yyyy-MM-dd HH:mm:ss timestamp.
     */
    public static String getOnlyDay1(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Returns the locale's short month name from dd MMM yyyy; the name is not upper-cased here,
     * even when the input was.
     */
    public static String getOnlyMonth(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Short month name from a yyyy-MM-dd HH:mm:ss timestamp, mirroring getOnlyMonth for this
     * input.
     */
    public static String getOnlyMonth1(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Four-digit year from dd MMM yyyy; with getOnlyDay and getOnlyMonth, the three calls split
     * one such string into its parts.
     */
    public static String getOnlyYear(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Four-digit year from a yyyy-MM-dd HH:mm:ss timestamp; getOnlyDay1, getOnlyMonth1 and this
     * method mirror the plain ones for timestamp input.
     */
    public static String getOnlyYear1(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Parses with a pattern the caller supplies and returns whole seconds since the epoch by
     * dividing milliseconds by 1000 and dropping the remainder, so 1,999 ms gives 1. Only
     * ParseException is caught, so an invalid pattern makes the constructor throw
     * IllegalArgumentException to the caller.
     */
    public static long convertddmmyyyyToEpochTime(String stringDate , String dateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            // When the pattern has no zone field, the text is read in the zone Java resolves for
            // the ID "IST" rather than the device zone, so one string gives the same seconds on
            // any device.
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));

            Date date = sdf.parse(stringDate);

            return date.getTime() / 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the weekday form EEE, MMM dd yyyy in the default zone and returns milliseconds at the
     * start of that day; unlike convertDateToEpochTime, it does not divide by 1000.
     */
    public static long convertDateToMilliSecond(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.getDefault());

            Date date = sdf.parse(stringDate);

            return date.getTime() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Works like convertddmmyyyyToEpochTime, but the text is read in the device's default zone, so
     * the seconds returned for one string vary with the device zone.
     */
    public static long convertDateToEpochTime(String stringDate , String dateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date date = sdf.parse(stringDate);

            return date.getTime() / 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The quotes around T and Z match those letters literally, so the trailing Z is not read as an
     * offset, and with no zone set the fields are taken as default-zone time. The output is dd MMM
     * yyyy, or an empty string on a parse error.
     */
    public static String convertDatetoSurveyFormat(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            Date date = sdf.parse(stringDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            return sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the same input as convertDatetoSurveyFormat but reads it in the "IST" zone and returns
     * epoch milliseconds; the .SSS part supplies the millisecond field.
     */
    public static long convertStringToDate(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));
            Date date = sdf.parse(stringDate);

            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the timestamp in the "IST" zone, then formats the day with a formatter on the default
     * zone, so the result is the device-local day of that instant. Near midnight it can be one
     * more or one less than the day written in the text. Only ParseException is caught, so any
     * other exception from parse reaches the caller.
     */
    public static int convertStringToDay(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));

            Date date = sdf.parse(stringDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd", Locale.getDefault());
            String dateStr = sdf1.format(date);

            // Integer.parseInt turns the two-digit field into a number, so 07 becomes 7.
            return Integer.parseInt(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Hour of day, 0 to 23, of the parsed instant in the device zone; as in convertStringToDay,
     * the parse and the output use different zones.
     */
    public static int convertStringToHours(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));

            Date date = sdf.parse(stringDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("HH", Locale.getDefault());
            String dateStr = sdf1.format(date);

            return Integer.parseInt(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Minute of the hour in the device zone; the minutes written in the text come back unchanged
     * only when the device zone and the "IST" zone differ by whole hours.
     */
    public static int convertStringToMinutes(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));

            Date date = sdf.parse(stringDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("mm", Locale.getDefault());
            String dateStr = sdf1.format(date);

            return Integer.parseInt(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the text in the "IST" zone and writes dd MMM yyyy hh:mm a in the device zone, so the
     * shown time shifts by the difference between the two zones.
     */
    public static String convertGMTFormat(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());

            sdf.setTimeZone(TimeZone.getTimeZone("IST"));
            Date date = sdf.parse(stringDate);

            return sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same parse as convertStringToDate, giving epoch milliseconds of the text read in the "IST"
     * zone, or 0 on a parse error.
     */
    public static long convertGMTMilliFormat(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));
            Date date = sdf.parse(stringDate);

            return date.getTime() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Convert a UTC timestamp to 12h time in the device's time zone.
     */
    public static String convertToCurrentTimeZone(String stringDate) {
        // Stays empty until formatting succeeds, so any exception, including a null input reaching
        // parse, leaves the empty string as the result.
        String converted = "";
        try {
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // The literal Z carries no zone, so UTC is set here explicitly; without it the text
            // would be read as device-local time.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(stringDate);

            DateFormat localFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            // getCurrentTimeZone returns the default zone's ID, so 10:15 UTC on a device at +02:00
            // formats as 12:15 PM.
            localFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
            converted = localFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converted;
    }

    /**
     * Wraps epoch milliseconds in a Date; a value in seconds must first go through
     * convertEpochSecondsToMillis.
     */
    public static Date convertEpochTimeToDate(long epochTime) {
        return new Date(epochTime);
    }

    /**
     * Reads dd-MM-yyyy HH:mm:ss and returns the upper-case 12-hour time, as getTime(String) does.
     */
    public static String getAttendanceDetailsDate(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Gives the same 12-hour output as getAttendanceDetailsDate but from yyyy-MM-dd HH:mm:ss, so
     * the caller picks between the two by the input's field order.
     */
    public static String getAttendanceDetailsCheckedOutDate(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Parses and formats with the same caller-supplied pattern, so the text comes back in that
     * pattern, upper-cased and with lenient rollover applied: under dd-MM-yyyy, day 31 of month 06
     * returns as day 01 of month 07.
     */
    public static String getDateFormat1(String formattedDate , String inputDateFormat) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
            Date date = sdf.parse(formattedDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
            hourMinutes = sdf1.format(date).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    @SuppressLint("SimpleDateFormat")
    public static String epochToDate(long epoch , String inputDateFormat ) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
        // epoch is in seconds and is scaled to milliseconds here, so 60 becomes 60,000 ms, one
        // minute after the epoch; the output uses the caller's pattern in the default zone.
        Date netDate = (new Date(epoch * 1000));
        return sdf.format(netDate);
    }

    /**
     * Current time in epoch milliseconds, the unit getDate(long) and getDateTime(long) expect.
     */
    public static long getCurrentMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Multiplies seconds by 1000 as a long, so 90 becomes 90,000; pair it with
     * convertEpochTimeToDate, which takes milliseconds.
     */
    public static long convertEpochSecondsToMillis(long epoch) {
        return epoch * 1000L;
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss and writes upper-case dd MMM yyyy hh:mm a; the formatter is built
     * outside the try, but a failing parse inside it still leaves an empty string.
     */
    public static String getDateTimeAttendance(String date){
        String convertedDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date2 = sdf.parse(date);
            SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
            convertedDate = s.format(date2).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Current year and month as yyyy-MM, with the day and time dropped.
     */
    public static String getCalendarDate() {
        try {

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            return s.format(cal.getTime()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adding -1 to MONTH rolls the year back when needed, so month 01 yields month 12 of the
     * previous year. If the current day does not exist in the previous month, it is pinned to that
     * month's last day.
     */
    public static String getCalendarDateLastMonth() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -1);
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            return s.format(cal.getTime()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Today as yyyy-MM-dd, readable by getDateFormat3.
     */
    public static String getAttendanceDate() {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return s.format(cal.getTime()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Today in a caller-supplied pattern, upper-cased; there is no try, so an invalid pattern
     * throws IllegalArgumentException to the caller.
     */
    public static String getAttendanceDateDDMMYY(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return s.format(cal.getTime()).toUpperCase();
    }

    /**
     * Reads dd-MM-yyyy and writes the upper-cased short month name and year as MMM yyyy.
     */
    public static String getAttendanceMonthYear(String date) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date2 = sdf.parse(date);

            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date2).toUpperCase();
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Two-digit day of month from dd-MM-yyyy, or an empty string on failure.
     */
    public static String getAttendanceDay(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * EEEE gives the locale's full weekday name, not the short EEE form the task methods use.
     */
    public static String getAttendanceDayName(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE", Locale.getDefault());
            hookUpDate = sdf2.format(date1);
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Keeps only the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss timestamp, dropping the time.
     */
    public static String getAttendanceSubmittedTime(String date) {
        String hookUpDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = sdf.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            hookUpDate = sdf2.format(date1).toUpperCase();
            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }


    /**
     * Parses a task string with its hh:mm a time into a Date, returning null on failure;
     * getTaskDateR and getTaskTimeR read the same pattern.
     */
    public static Date getDateObjectTask(String date){
        Date hookUpDate=null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.getDefault());
            hookUpDate = sdf.parse(date);

            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Parses dd-MM-yyyy into a Date at the start of that day in the default zone, or null on
     * failure.
     */
    public static Date getDateObjectLeave(String date){
        Date hookUpDate=null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            hookUpDate = sdf.parse(date);

            return hookUpDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookUpDate;
    }

    /**
     * Reads month-first MM-dd-yyyy HH:mm:ss, so 02-07 is month 02 day 07, and writes dd MMM yyyy.
     * Leniency means a first field of 13 rolls into month 01 of the next year instead of failing.
     */
    public static String getDateMMddYYYY(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date);
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Month-first date only: MM-dd-yyyy is turned into dd MMM yyyy, with an empty string on
     * failure.
     */
    public static String getDateDoc(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            hourMinutes = sdf1.format(date);
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

    /**
     * Month-first with time: MM-dd-yyyy HH:mm:ss is turned into dd MMM yyyy hh:mm a without
     * upper-casing.
     */
    public static String getDateDocTime(String dueDate) {
        String hourMinutes = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dueDate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
            hourMinutes = sdf1.format(date);
            return hourMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourMinutes;
    }

}
