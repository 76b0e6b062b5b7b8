/*
 * Formats a Date as a short label: the time only for today, "昨天" (yesterday) plus the time for
 * yesterday, and year-month-day for earlier days or future moments. Each pattern is held in a
 * ThreadLocal because a SimpleDateFormat instance must not be used by several threads at once.
 */
package net.quatenex.szxy.android.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The formats are built without a Locale and use the device default, which is what this lint check
 * reports.
 */
@SuppressLint("SimpleDateFormat")
public abstract class TimeFormatUtil {

    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yy-MM-dd");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> shortDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("MM-dd");
        }
    };

    public static String formatDate(Date date) {
        if (date == null) {
            return "unknown";
        }

        Calendar currentDate = Calendar.getInstance();

        // 大于今天
        if ((currentDate.getTimeInMillis() - date.getTime()) < 0) {
            // Any moment later than now gets the year-month-day form rather than a time.
            return TimeFormatUtil.dateFormat.get().format(date);
        }

        // Adding the zone offset before dividing by 86,400,000 turns epoch milliseconds into local
        // day numbers, so the day changes at local midnight.
        long day = (date.getTime() + currentDate.getTimeZone().getOffset(date.getTime())) / (24 * 60 * 60 * 1000);
        long currentDay = (currentDate.getTimeInMillis() + currentDate.getTimeZone().getOffset(currentDate.getTimeInMillis())) / (24 * 60 * 60 * 1000);

        int diff = (int) (currentDay - day);

        // For example, 23:30 yesterday and 00:10 now are 40 minutes apart but one local day apart,
        // so the result is "昨天  23:30".
        if (diff == 0) {
            return TimeFormatUtil.timeFormat.get().format(date);
        } else if (diff == 1) {
            return "昨天  " + TimeFormatUtil.timeFormat.get().format(date);
        } else {
            return TimeFormatUtil.dateFormat.get().format(date);
        }
    }

}
