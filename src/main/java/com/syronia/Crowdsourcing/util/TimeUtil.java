/*
 * Formats Unix timestamps given in seconds as dates and turns a deadline into a
 * minutes-and-seconds countdown string.
 */
package com.syronia.Crowdsourcing.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * Shared SimpleDateFormat instances that use the device's default time zone and locale.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat history_df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static int getDifftime(String shippingTime){
        Date now = new Date();
        // shippingTime is in seconds and is widened to long before multiplying to avoid int
        // overflow; a time in the past gives a negative diff.
        long diff = (long)(Integer.parseInt(shippingTime)) * 1000 - now.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        // Only the part below one hour is returned: a deadline 90 s ahead gives 90, while one 2 h
        // 5 min 10 s ahead gives 310.
        return (int) (min * 60 + s);
    }

    public static String getClockTime(int diffTime){

        StringBuffer time = new StringBuffer();
        int min = diffTime / 60;
        int sec = diffTime % 60;
        // Pads each part to two digits, so 125 gives 02'05''.
        if (min < 10) {
            time.append("0").append(min).append("'");
        }else {
            time.append(min).append("'");
        }

        if (sec < 10) {
            time.append("0").append(sec).append("''");
        }else {
            time.append(sec).append("''");
        }
        return time.toString();

    }

    public static String getShippingTime(String timeStamp) {
        //转换成毫秒
        long temp = Long.parseLong(timeStamp) * 1000;
        Date shippingDate = new Date(temp);
        return df.format(shippingDate);
    }
    public static String getHistoryAddTime(String timeStamp) {
        //转换成毫秒
        long temp = Long.parseLong(timeStamp) * 1000;
        Date shippingDate = new Date(temp);
        return history_df.format(shippingDate);
    }
}
