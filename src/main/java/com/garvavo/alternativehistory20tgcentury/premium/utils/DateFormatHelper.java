/*
 * Formats and parses dates as text, either in a pattern picked from the JVM default language or in
 * fixed US patterns. createFormatPattern reads Locale.getDefault() on every call, and
 * LocaleManager.updateResources changes that default, so formatDate and parseDate follow the
 * latest language switch. The CountryUpdate pair gives the same text whatever the language. A new
 * SimpleDateFormat is built on each call.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatHelper {

    /**
     * Day comes first for the listed languages and month first for "en"; any other language puts
     * the year first. "yyy" still prints the full year, because SimpleDateFormat only shortens a
     * two-letter year.
     */
    public static String createFormatPattern() {
        String pattern;
        String curLang = Locale.getDefault().getLanguage();

        switch (curLang) {
            case "ru":
            case "pt":
            case "in":
            case "uk":
            case "de":
            case "fr":
            case "es":
            case "it":
            case "tr":
            case "ar":
                pattern = "dd.MM.yyy";
                break;
            case "en":
                pattern = "MM.dd.yyy";
                break;
            default:
                pattern = "yyy.MM.dd";
        }

        return pattern;
    }

    public static String formatDate(Date objectDate) {
        final SimpleDateFormat formatter = new SimpleDateFormat(createFormatPattern(), Locale.getDefault());
        return formatter.format(objectDate);
    }

    public static String formatDateCountryUpdate(Date objectDate) {
        final SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yyy", Locale.US);
        return formatter.format(objectDate);
    }

    /**
     * Only minute-of-hour and second appear, in the default time zone: 3,725,000 ms past the epoch
     * prints "02:05" in a whole-hour zone.
     */
    public static String formatMinute(Date objectDate) {
        final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
        return formatter.format(objectDate);
    }

    /**
     * Returns null, after printing the stack trace, when the text does not match. Text written
     * under one language can be read with day and month swapped after a language change.
     */
    public static Date parseDate(String stringDate) {
        final DateFormat format = new SimpleDateFormat(createFormatPattern(), Locale.getDefault());
        Date convertedDate = null;
        try {
            convertedDate = format.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    public static Date parseDateCountryUpdate(String stringDate) {
        final DateFormat format = new SimpleDateFormat("MM.dd.yyy", Locale.US);
        Date convertedDate = null;
        try {
            convertedDate = format.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

}
