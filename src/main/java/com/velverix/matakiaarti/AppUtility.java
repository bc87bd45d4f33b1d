/*
 * Static helpers for an Android app: screen size lookup, reading a JSON asset and a private file,
 * and pulling the scheduleData array out of JSON. Others convert times and dates between string
 * patterns and time zones, check connectivity, and format byte counts. Nothing is kept between
 * calls apart from the public static fields, which hold the patterns used by the date methods and
 * other shared values. Parsing helpers print or swallow their exceptions and return null, 0 or an
 * empty string instead of throwing.
 */
package com.velverix.matakiaarti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class  AppUtility {
	public static String DAY_ONE = "11-05-2016", DAY_TWO = "12-05-2016";

	/**
	 * Positions of width and height in the array returned by getScreenSize.
	 */
	private static final int WIDTH_INDEX = 0;
	private static final int HEIGHT_INDEX = 1;
	public static String utcFormatString = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static String simpleFormatString = "yyyy-MM-dd HH:mm:ss";
	public static String dateHrMinFormatString = "yyyy-MM-dd HH:mm";
	public static String utcFormatStringTweet = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static String monthShortDayYearFormatinString="MMM dd, yyyy HH:mm a";
	public static String dateYearMonthDay = "yyyy-MM-dd";
	public static String dropBxurl = "https://www.dropbox.com/s/6msoxhdkzockvqa/EventSchedule.json?dl=1";
	public static String json="";
	public static int fontSize=28;

	public static int[] getScreenSize(Context context) {
		// Initialize array with 0's.
		int[] screenSize = { 0, 0 };
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenSize[WIDTH_INDEX] = size.x;
		screenSize[HEIGHT_INDEX] = size.y;

		// A source is accepted only when both width and height are nonzero; if all three attempts
		// fail, the last values, possibly zeros, are returned.
		if (isScreenSizeRetrieved(screenSize)) {
			return screenSize;
		}

		// Fall back to the display metrics
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenSize[WIDTH_INDEX] = metrics.widthPixels;
		screenSize[HEIGHT_INDEX] = metrics.heightPixels;

		if (isScreenSizeRetrieved(screenSize)) {
			return screenSize;
		}

		// Final attempt using deprecated methods
		screenSize[WIDTH_INDEX] = display.getWidth();
		screenSize[HEIGHT_INDEX] = display.getHeight();

		return screenSize;
	}

	private static boolean isScreenSizeRetrieved(int[] screenSize) {
		return screenSize[WIDTH_INDEX] != 0 && screenSize[HEIGHT_INDEX] != 0;
	}

	public static String loadJSONFromAsset(Context ctx) {
		String json = null;
		try {
			InputStream is = ctx.getAssets().open("sloka.json");
			// The buffer is sized from available() and filled by one read, then decoded as UTF-8;
			// an IOException yields null rather than an empty string.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	

	public static int getEventDays(String json) {
		int eventDays = 0;
		try {
			JSONObject obj = new JSONObject(json);
			// Any failure, including input that is not JSON or has no scheduleData array, is
			// swallowed and leaves the count at 0.
			JSONArray eventsArr = obj.getJSONArray("scheduleData");
			eventDays = eventsArr.length();
		} catch (Exception e) {
		}
		return eventDays;
	}

	public static JSONArray EventArr(String json) {
		JSONArray eventsArr = null;
		try {
			JSONObject obj = new JSONObject(json);
			// Returns null rather than an empty array when parsing fails.
			eventsArr = obj.getJSONArray("scheduleData");
		} catch (Exception e) {
		}
		return eventsArr;
	}
	/**
	 * Converts seconds since midnight to hours with two decimals, then splits on the dot and turns
	 * the hundredths of an hour into minutes. For example, 50400 gives 14.00, which becomes
	 * "2:00 PM", and 45000 gives 12.50, which becomes "12:30 PM".
	 */
	public static String convertTime(double seconds){
		String noon_in="";
		double minutes=seconds/60;
		double converInhrs=minutes/60;
		String hoursText= String.format("%.2f", converInhrs);

		StringTokenizer tokens = null;
		String prefix = null;
		String suffix=null;
		if(hoursText.contains(".")){
			tokens = new StringTokenizer(hoursText, ".");
			prefix = tokens.nextToken();
			// The two digits after the dot are hundredths of an hour, and multiplying by 0.6 gives
			// minutes, so 13.25 yields 25 times 0.6, which rounds to 15 and is padded to "15".
			suffix=String.format("%02d", Math.round(Integer.parseInt(tokens.nextToken()) * 0.6));

		}else{
			prefix=hoursText;
			suffix="00";
		}
		int hour=Integer.parseInt(prefix);
		// Hours above 12 drop by 12 and are PM, except 24.00, which becomes 12 marked AM; exactly
		// 12 stays 12 and is PM, and lower hours, including 0, stay as they are and are AM.
		if(hour>12){
			hour=hour-12;
			prefix=String.valueOf(hour);
			if(hour==12){
				noon_in="AM";
			}else{
				noon_in="PM";
			}
		}else if(hour==12){
			noon_in="PM";
		}else{
			noon_in="AM";

		}
		return prefix+":"+suffix+" "+noon_in;
	}
	
	public static int getHourOfDayin12HrFormat(int currentHour) {
		// Only 13 through 24 are remapped, to 1 through 12; anything else, including 0 and values
		// above 24, is returned unchanged.
		if(currentHour>12){
			switch(currentHour){
				case 13:
					currentHour=1;
					break;
				case 14:
					currentHour=2;
					break;

				case 15:
					currentHour=3;
					break;
				case 16:
					currentHour=4;
					break;
				case 17:
					currentHour=5;
					break;
				case 18:
					currentHour=6;
					break;
				case 19:
					currentHour=7;
					break;
				case 20:
					currentHour=8;
					break;
				case 21:
					currentHour=9;
					break;
				case 22:
					currentHour=10;
					break;
				case 23:
					currentHour=11;
					break;
				case 24:
					currentHour=12;
					break;

			}
		}
		return currentHour;
	}

	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		// hh is the 12-hour field, so 2:05 in the afternoon prints as "02:05 PM".
		DateFormat date = new SimpleDateFormat("hh:mm a");
// you can get seconds by adding  "...:ss" to it
		date.setTimeZone(TimeZone.getDefault());
		String localTime = date.format(currentLocalTime);
		return localTime;
	}

public static String getUtcDateNow(){
	Date date = Calendar.getInstance().getTime();
	 SimpleDateFormat sdf = new SimpleDateFormat(utcFormatString);
    // The zero-offset zone makes the literal 'Z' in utcFormatString agree with the printed time.
    SimpleTimeZone pdt = new SimpleTimeZone(0, "UTC");
    sdf.setTimeZone(pdt);
    String utcDate = sdf.format(date);
    return utcDate;
}
	public static String convertDateToDesiredFormat(String dateFormat, Date date) {
		SimpleDateFormat df_output = new SimpleDateFormat(dateFormat,Locale.getDefault());
		return df_output.format(date);
	}

	/*
	 * Convert Date String to Date object
	 */

	public static Date datetimeStringToDateObject(String date) {
		// No zone is set, so the string is read as device-local time even though the pattern ends
		// in a literal Z; datetimeinLocale parses the same pattern as UTC. An unparseable string
		// gives null.
		SimpleDateFormat formatter = new SimpleDateFormat(utcFormatString);
		Date dateObject = null;
		try {
			dateObject = formatter.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateObject;
	}

	public static Date datetimeStringToDateUtcObject(String date) {
		// Null input returns null early; otherwise the string must include milliseconds, as in
		// utcFormatStringTweet, and is read as UTC.
		if(date==null)
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(utcFormatStringTweet);
		Date dateObject = null;
		formatter.setTimeZone(new SimpleTimeZone(0, "UTC"));

		try {
			dateObject = formatter.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("check date",""+dateObject);
		return dateObject;
	}

	public static Date datetimeinLocale(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat(utcFormatString);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dateObject = null;
		try {
			dateObject = formatter.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateObject;
	}
	
	public static String getDateNow(String dateFormat) {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String formatedDate = sdf.format(date);
		return formatedDate;
	}
	public static String getDateString(Date date,String format){
		 SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static Date String2Date(String s,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date=null;
		try {
			date = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return  date;
		}
public static Date dateto24hrFormat(String s){
	Date date=null;

	// Parses a 12-hour string, reprints it with the 24-hour dateHrMinFormatString and parses that
	// again, so a time of "02:30 PM" passes through "14:30"; a parse failure returns null.
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
	SimpleDateFormat sdf1 = new SimpleDateFormat(dateHrMinFormatString);

	try {
		Date date1=sdf2.parse(s);
		String date2=sdf1.format(date1);
		date=String2Date(date2,dateHrMinFormatString);
	}catch (ParseException e) {
		e.printStackTrace();
	}
	return date;


}
	
	@SuppressLint("NewApi")
	public static void writeConfiguration(Context ctx, String json) {
		// MODE_PRIVATE replaces any earlier contents of appData.
		try (FileOutputStream fos = ctx.openFileOutput("appData", Context.MODE_PRIVATE)) {
			PrintWriter writer = new PrintWriter(fos);

			writer.print("");
			fos.write(json.getBytes());
			writer.close();

		} catch (Exception e) {
			// Any failure, including a null json that makes getBytes throw, only prints the text
			// and is not rethrown.
			System.out.println("String" + json);
		}
	}

	public static String readFileFromInternalStorage(Context ctx, String fileName) {
		String json = "";
		// Always opens appData; the fileName argument is not read. Each byte becomes one char, so
		// multibyte UTF-8 text is not decoded, and a missing file or read error returns what was
		// read so far, or an empty string.
		try (FileInputStream fin = ctx.openFileInput("appData")) {
			int c;
			while ((c = fin.read()) != -1) {
				json = json + Character.toString((char) c);
			}

		} catch (Exception e) {
		}
		return json;
	}
	/**
	 * This method is use to check the availability of Internet connection
	 * 
	 * @return boolean network availability
	 **/
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// False when there is no active network, and also when one exists but is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * 1024 * 1024 = 1048576, so getSizeInMB(1572864) returns "1.50", using the default locale's
	 * decimal separator.
	 */
	private static float MB = (1024 * 1024);

	public static String getSizeInMB(float size) {
		String formated = String.format("%.2f", (size / MB));
		return formated;
	}

}
