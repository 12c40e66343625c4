package app.easy.report.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** The e-mail address form that the invite and password-reset screens accept. */
	public static final String EMAIL = "^[a-zA-Z0-9_+.-]+\\@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9]{2,4})+$";

	/**
	 * Header for a day given as yyyy-MM-dd: 今天, 昨天, 前天, or e.g. 06月01日 星期一.
	 */
	public static String friendly_time(String day) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date date = format.parse(day);
			int days = DataUtils.daysBetween(date, new Date());
			if (days == 0) {
				return "今天";
			} else if (days == 1) {
				return "昨天";
			} else if (days == 2) {
				return "前天";
			}
			return new SimpleDateFormat("MM月dd日 E", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return day;
		}
	}

	/**
	 * Label for a moment: 刚刚, n分钟前, n小时前, 昨天 HH:mm, or yyyy-MM-dd HH:mm.
	 */
	public static String friendly_date(Date time) {
		if (time == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - time.getTime();
		try {
			int days = DataUtils.daysBetween(time, new Date());
			if (days == 0 && diff < 60 * 1000L) {
				return "刚刚";
			} else if (days == 0 && diff < 60 * 60 * 1000L) {
				return diff / (60 * 1000L) + "分钟前";
			} else if (days == 0 && diff < DAY) {
				return diff / (60 * 60 * 1000L) + "小时前";
			} else if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
