package app.easy.report.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

	/**
	 * Whole calendar days from start to end: 3 when start was three days before end.
	 */
	public static int daysBetween(Date start, Date end) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		long from = format.parse(format.format(start)).getTime();
		long to = format.parse(format.format(end)).getTime();
		return (int) Math.round((to - from) / (24 * 60 * 60 * 1000.0));
	}
}
