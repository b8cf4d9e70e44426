/*
 * Shifts fixed UTC clock times into the device's time zone and reports that zone's offset in whole
 * hours. Both use the raw offset read once in the constructor.
 */
package ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtils {
    int mGMTOffset;

    public TimeZoneUtils(){
        mGMTOffset = getGMTOffset();
    }

    /**
     * The text is parsed in the default zone, so adding the raw offset moves the clock reading:
     * with a +3 hour offset, 08:30 becomes 11:30. Returns null if parsing fails.
     */
    public Date convertTimeZone(String timeString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(timeString);
            date.setTime(date.getTime() + mGMTOffset);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getUTCHoursOffset() {
        // The conversion truncates toward zero, so +5:30 gives +5 and -3:30 gives -3. Zero gets a
        // plus sign.
        int hours = (int) TimeUnit.HOURS.convert(mGMTOffset, TimeUnit.MILLISECONDS);
        return hours >= 0 ? "+" + String.valueOf(hours) : String.valueOf(hours);
    }

    /**
     * The raw offset leaves out daylight saving time, so the result is the zone's standard offset
     * in milliseconds.
     */
    private int getGMTOffset() {
        Calendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        return timeZone.getRawOffset();
    }
}
