/*
 * Wraps an ICU ChineseCalendar built from the instant of a Gregorian Calendar and formats that
 * lunar date in toString(). The year is shifted from ICU's extended year, and month and day are
 * turned into Chinese numerals through NUMBERS and dayText.
 */
package net.quatenex.szxy.android.util;

import java.util.Calendar;

import android.icu.util.ChineseCalendar;

/**
 * 农历：由公历日期换算农历年月日（系统 ICU 的农历），toString() 形如“2015年一月初一”、“2015年闰四月十五”
 */
public class LunarUtils {

	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	private final ChineseCalendar lunar;

	/**
	 * @param cal 公历日期
	 */
	public LunarUtils(Calendar cal) {
		lunar = new ChineseCalendar(cal.getTime());
	}

	/**
	 * Maps a lunar day of 1 to 30: 1 to 10 become "初" plus a numeral, 11 to 19 "十" plus one, 20
	 * "二十", 21 to 29 "廿" plus one, and 30 "三十". For example 15 gives NUMBERS[4], so "十五".
	 */
	private static String dayText(int d) {
		if (d <= 10) {
			return "初" + NUMBERS[d - 1];
		}
		if (d < 20) {
			return "十" + NUMBERS[d - 11];
		}
		if (d == 20) {
			return "二十";
		}
		if (d < 30) {
			return "廿" + NUMBERS[d - 21];
		}
		return "三十";
	}

	/**
	 * Worked example: an extended year of 4652 gives 4652 - 2637 = 2015. MONTH is zero-based, so 0
	 * indexes "一", and a leap month gets the "闰" prefix.
	 */
	@Override
	public String toString() {
		// ICU 的纪年从公元前2637年起算
		return (lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637) + "年" + (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
				+ NUMBERS[lunar.get(ChineseCalendar.MONTH)] + "月" + dayText(lunar.get(ChineseCalendar.DAY_OF_MONTH));
	}
}
