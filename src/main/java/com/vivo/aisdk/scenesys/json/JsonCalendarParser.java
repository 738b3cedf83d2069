/*
 * Builds a Calendar from a JSON object and serves the generic JsonParser interface through parse.
 * Year, month, date, hour and minute are required; second and timezone are optional. A null object
 * or any missing required field yields null.
 */
package com.vivo.aisdk.scenesys.json;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class JsonCalendarParser implements JsonParser {
    /**
     * Marks an absent field; a field whose real value is -1 is treated as missing too.
     */
    private static final int MISSING_VALUE = -1;

    public JsonCalendarParser() { }

    @Override
    public Object parse(JSONObject json) {
        return parseCalendar(json);
    }

    public Calendar parseCalendar(JSONObject json) {
        if (json == null) {
            return null;
        }

        int year = json.optInt("year", MISSING_VALUE);
        int month = json.optInt("month", MISSING_VALUE);
        int day = json.optInt("date", MISSING_VALUE);
        int hour = json.optInt("hour", MISSING_VALUE);
        int minute = json.optInt("minute", MISSING_VALUE);
        int second = json.optInt("second", MISSING_VALUE);
        // An empty or absent timezone falls back to the device's default time zone.
        String timezone = json.optString("timezone");

        if (year != MISSING_VALUE && month != MISSING_VALUE &&
                day != MISSING_VALUE && hour != MISSING_VALUE && minute != MISSING_VALUE) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(
                    TextUtils.isEmpty(timezone) ?
                            TimeZone.getDefault().getID() : timezone));

            calendar.set(Calendar.YEAR, year);
            // The month goes to Calendar as given, so it is zero-based: 0 means January.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // A missing second sets -1, and the lenient Calendar rolls this back to second 59 of
            // the previous minute. Milliseconds keep the value from the current time.
            calendar.set(Calendar.SECOND, second);
            return calendar;
        }

        return null;
    }
}
