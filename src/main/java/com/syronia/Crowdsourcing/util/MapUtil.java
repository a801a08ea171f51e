/*
 * Converts AMap search coordinates to map coordinates and formats durations and distances as short
 * Chinese labels.
 */
package com.syronia.Crowdsourcing.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 把秒数转换成小时分钟
     *
     * @param second
     * @return
     */
    public static String getFriendlyTime(int second) {
        String text = null;
        // Exactly 3600 falls to the minutes branch and gives 60分钟; 3725 gives 1小时2分钟, with the
        // leftover seconds dropped.
        if (second > 3600) {
            int hour = second / 3600;
            int miniate = (second % 3600) / 60;
            text = hour + "小时" + miniate + "分钟";
        } else if (second >= 60) {
            int miniate = second / 60;
            text = miniate + "分钟";
        } else {
            text = second + "秒";
        }
        return text;
    }

    /**
     * 把米转换成公里单位
     *
     * @param lenMeter
     * @return
     */
    public static String getFriendlyLength(int lenMeter) {
        String text = null;
        // 12345 m gives 12公里 because the division truncates, 1500 gives 1.5公里 with one decimal,
        // and exactly 1000 is not over 1000 so it becomes 1000米.
        if (lenMeter > 10000) // 10 km
        {
            int dis = lenMeter / 1000;
            text = dis + "公里";
        } else if (lenMeter > 1000) {
            float dis = (float) lenMeter / 1000;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            text = dstr + "公里";
        } else if (lenMeter > 100) {
            int dis = lenMeter / 50 * 50; //按50米向下取整
            text = dis + "米";
        } else {
            // For example, 87 gives 80米; any value from -9 to 9, including 0, truncates to 0 and
            // is shown as 10米.
            int dis = lenMeter / 10 * 10;
            if (dis == 0) {
                dis = 10;
            }
            text = dis + "米";
        }
        return text;
    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        // Keeps the input order; a null list throws NullPointerException.
        for (LatLonPoint point : shapes) {
            lineShapes.add(convertToLatLng(point));
        }
        return lineShapes;
    }
}
