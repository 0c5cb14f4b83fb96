package com.ixvalix.data.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The texts of the screens' clock.
 */
public final class DateUtl {
    private DateUtl() {
    }

    /**
     * The time of day, e.g. "09:05".
     */
    public static String getTime() {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * The date and weekday, e.g. "2026年12月17日 星期四".
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date());
    }
}
