/*
 * Date and time helpers built on SimpleDateFormat. They compare two date strings at day or month
 * precision, cut "yyyy-MM-dd HH:mm:ss" strings down to their date or time part, and format the
 * current time. Parse failures are printed rather than thrown. Callers then get true, the
 * unchanged input, or null, depending on the method.
 */
package smartcard.com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	private static final String TAG = TimeUtils.class.getSimpleName();

	/**
	 * Shared by dateStringConver and hourStringConver; getTime and the compare methods create
	 * their own instances.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	private TimeUtils() {
		// Throwing here stops instantiation, even through reflection.
		throw new AssertionError();
	}

	/**
	 *判断false是迟
	 * @param first
	 * @param second
	 * @param which 0为日月年，1为月年
	 * @return
	 */
	public static boolean compareTime(String first, String second, int which) {
		boolean mFresh = true;
		// Any nonzero which selects month precision; only 0 compares down to the day.
		if(which!=0){
			mFresh = compareTime(first, second, "yyyy-MM");
		}else{
			mFresh = compareTime(first, second, "yyyy-MM-dd");
		}
		return mFresh;
	}

	/**
	 *
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean compareTime(String first, String second, String format) {
		Long old;
		Long now;
		// parse ignores trailing text, so with "yyyy-MM" a full "yyyy-MM-dd" string is compared by
		// year and month only.
		SimpleDateFormat simpleDate = new SimpleDateFormat(format);
		boolean mFresh = true;
		try {
			old = simpleDate.parse(first.trim()).getTime();
			now = simpleDate.parse(second.trim()).getTime();
			// Returns true only when first is strictly later than second; equal strings give
			// false.
			if(old <= now){
				mFresh = false;
			}
		} catch (ParseException e) {
			// On a parse failure mFresh stays true.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFresh;
	}


	public static String dateStringConver(String dateString) {
		try {
			Date date = dateTimeFormat.parse(dateString);
			// Keeps only the date part of a "yyyy-MM-dd HH:mm:ss" string; unparseable input is
			// returned unchanged.
			dateString = dateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}



	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeInString() {
		return getTime(getCurrentTimeInLong());
	}

	public static String getStringByFormat(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		String s = null;
		try {
			s = f.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if formatting fails.
		return s;
	}

	public static String getTime(long timeInMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(timeInMillis));
	}

	public static String hourStringConver(String dateString) {
		try {
			Date date = dateTimeFormat.parse(dateString);
			// Keeps only the "HH:mm:ss" part; unparseable input is returned unchanged.
			dateString = timeFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}
}
