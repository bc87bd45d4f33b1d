/*
 * Robolectric tests of AppUtility's static helpers: time-of-day and date parsing and formatting
 * under a fixed default time zone, schedule JSON counting, asset and internal-storage reads,
 * screen size, network state and megabyte formatting. Tests that change the JVM-wide default
 * TimeZone restore it in finally so later tests see the usual zone. The configuration test relies
 * on writeConfiguration and readFileFromInternalStorage using the same file name, appData.
 */
package com.velverix.matakiaarti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppUtilityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calendar months are zero-based, hence month - 1, and clear() zeroes seconds and milliseconds
     * so the result equals a parsed date exactly; utc(2016, 5, 11, 9, 0) is 11 May 2016
     * 09:00:00.000 UTC.
     */
    private static Date utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void timesOfDayAreShownOnTheTwelveHourClock() {
        // The argument is seconds since midnight: 50400 is 14 h, so "2:00 PM"; 45000 is 12.5 h, so
        // "12:30 PM"; 33300 is 9.25 h, so "9:15 AM", with the hour not zero-padded.
        assertEquals("2:00 PM", AppUtility.convertTime(50400));
        assertEquals("12:30 PM", AppUtility.convertTime(45000));
        assertEquals("9:15 AM", AppUtility.convertTime(33300));
        // Hours above 12 lose 12 and 24 maps to 12, while 9 stays 9.
        assertEquals(2, AppUtility.getHourOfDayin12HrFormat(14));
        assertEquals(12, AppUtility.getHourOfDayin12HrFormat(24));
        assertEquals(9, AppUtility.getHourOfDayin12HrFormat(9));

        // A zone where it is now two in the afternoon.
        TimeZone before = TimeZone.getDefault();
        // The offset is 14 minus the current UTC hour, for example UTC hour 20 gives GMT-06:00;
        // %+03d writes the sign and two digits, and hours 0 to 23 give offsets from -09 to +14.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
        try {
            // Unlike convertTime, getCurrentTime pads the hour to two digits, so the pattern
            // expects "02".
            assertTrue(AppUtility.getCurrentTime(), AppUtility.getCurrentTime().matches("02:[0-5]\\d PM"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void datesAreParsedAndFormattedAndUnparsableOnesGiveNull() {
        TimeZone before = TimeZone.getDefault();
        // A half-hour offset makes local and UTC readings of the same text differ by a known 5:30.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            Date afternoon = utc(2016, 5, 11, 9, 0); // 14:30 in GMT+05:30
            // The trailing Z is not honoured here: the text is read as local time, so 14:30 in
            // GMT+05:30 is 09:00 UTC.
            assertEquals(afternoon, AppUtility.datetimeStringToDateObject("2016-05-11T14:30:00Z"));
            // datetimeinLocale and datetimeStringToDateUtcObject read the same wall time as UTC,
            // giving 14:30 UTC.
            assertEquals(utc(2016, 5, 11, 14, 30), AppUtility.datetimeinLocale("2016-05-11T14:30:00Z"));
            assertEquals(utc(2016, 5, 11, 14, 30), AppUtility.datetimeStringToDateUtcObject("2016-05-11T14:30:00.000Z"));
            // The 12-hour form with AM/PM is read in the local zone, so 02:30 PM is the same
            // instant as 14:30 local.
            assertEquals(afternoon, AppUtility.dateto24hrFormat("2016-05-11 02:30 PM"));
            assertEquals(afternoon, AppUtility.String2Date("11-05-2016 14:30", "dd-MM-yyyy HH:mm"));
            assertEquals("2016-05-11 14:30:00", AppUtility.getDateString(afternoon, AppUtility.simpleFormatString));
            assertEquals("2016-05-11", AppUtility.convertDateToDesiredFormat(AppUtility.dateYearMonthDay, afternoon));

            // getUtcDateNow's text parsed back as UTC must land within five seconds of the clock,
            // which catches an offset applied twice or not at all.
            Date now = AppUtility.datetimeinLocale(AppUtility.getUtcDateNow());
            assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 5000);
            assertEquals(AppUtility.getDateString(new Date(), "yyyy-MM-dd"), AppUtility.getDateNow("yyyy-MM-dd"));

            // Text in the wrong pattern, and null, gives null instead of an exception; 24-hour
            // text without AM/PM fails the 12-hour pattern.
            assertNull(AppUtility.datetimeStringToDateObject("11-05-2016"));
            assertNull(AppUtility.datetimeinLocale("11-05-2016"));
            assertNull(AppUtility.datetimeStringToDateUtcObject("11-05-2016"));
            assertNull(AppUtility.datetimeStringToDateUtcObject(null));
            assertNull(AppUtility.dateto24hrFormat("2016-05-11 14:30"));
            assertNull(AppUtility.String2Date("tomorrow", "dd-MM-yyyy"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void eventScheduleCountsDaysAndMalformedJsonGivesNone() {
        // getEventDays counts the entries of the scheduleData array and EventArr returns that
        // array, built here from the DAY_ONE and DAY_TWO constants.
        String json = "{\"scheduleData\":[{\"day\":\"" + AppUtility.DAY_ONE + "\"},{\"day\":\"" + AppUtility.DAY_TWO + "\"}]}";
        assertEquals(2, AppUtility.getEventDays(json));
        assertEquals(AppUtility.DAY_TWO, AppUtility.EventArr(json).optJSONObject(1).optString("day"));
        // Truncated JSON, a missing scheduleData key and null input all give 0 days and a null
        // array.
        for (String bad : new String[] {"{\"scheduleData\":", "{\"other\":[]}", null}) {
            assertEquals(0, AppUtility.getEventDays(bad));
            assertNull(AppUtility.EventArr(bad));
        }
    }

    @Test
    public void namedAssetIsReadAsTextAndAMissingOneGivesNull() {
        // Reading through the application's context finds the app's own asset, which contains the
        // first aarti's title.
        assertTrue(AppUtility.loadJSONFromAsset(app).contains("\"aartiTitle\": \"Sukhkarta Dukhharta\""));
        // The wrapper swaps in the system AssetManager, which lacks the app's asset, so loading
        // returns null.
        Context withoutAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertNull(AppUtility.loadJSONFromAsset(withoutAssets));
    }

    @Test
    public void configurationIsSavedAndReadBackAndNothingSavedReadsEmpty() {
        // Before anything is written the read gives an empty string, not null.
        assertEquals("", AppUtility.readFileFromInternalStorage(app, "appData"));
        AppUtility.writeConfiguration(app, "{\"schedule\":[1,2,3]}");
        // The second write replaces the first rather than appending to it.
        AppUtility.writeConfiguration(app, "{\"schedule\":[4]}");
        assertEquals("{\"schedule\":[4]}", AppUtility.readFileFromInternalStorage(app, "appData"));
        // Each read closes its file.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            AppUtility.readFileFromInternalStorage(app, "appData");
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void deviceScreenSizeAndNetwork() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // getScreenSize returns {width, height} in pixels from the display metrics.
        assertArrayEquals(new int[] {metrics.widthPixels, metrics.heightPixels}, AppUtility.getScreenSize(app));
        // Robolectric starts with a connected active network; clearing it must make the check
        // false.
        assertTrue(AppUtility.isNetworkAvailable(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppUtility.isNetworkAvailable(app));
    }

    @Test
    public void sizesAreShownInMegabytes() {
        // Sizes are divided by 1048576 and shown with two decimals: 5242880 is 5 × 1048576, so
        // "5.00", and 1572864 is 1.5 × 1048576, so "1.50".
        assertEquals("5.00", AppUtility.getSizeInMB(5242880));
        assertEquals("1.50", AppUtility.getSizeInMB(1572864));
    }
}
