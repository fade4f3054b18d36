/*
 * Converts between date text and Unix timestamps in seconds, reformats date text, and turns a past
 * timestamp into a relative Chinese phrase. Each method builds its own SimpleDateFormat in the
 * default time zone. Timestamps enter and leave as seconds and are scaled by 1000 where they meet
 * Date.
 */
package com.cylanex.paysdk.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static final int seconds_of_1minute = 60;
    private static final int seconds_of_30minutes = 30 * 60;
    private static final int seconds_of_1hour = 60 * 60;
    private static final int seconds_of_1day = 24 * 60 * 60;
    private static final int seconds_of_15days = seconds_of_1day * 15;
    private static final int seconds_of_30days = seconds_of_1day * 30;
    private static final int seconds_of_6months = seconds_of_30days * 6;
    /**
     * A year here is twelve 30-day months, which is 360 days.
     */
    private static final int seconds_of_1year = seconds_of_30days * 12;
    String TAG = "TimeUtil";

    public static String StringToDate(String datestamp){
        String data = datestamp;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        try {
            // Reads "yyyy-MM-dd HH:mm" and writes the same moment with Chinese date markers. If
            // parsing fails, the input comes back unchanged.
            data = sdf2.format(sdf1.parse(datestamp));
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.i("TimeUtils",e.getMessage());
        }
        return data;
    }


    /**
     * 将时间戳转为字符串
     * @param createAt 时间戳（秒）
     * @param cc_time_format 类似于"yyyy-MM-dd HH:mm:ss"
     * @return 返回转换后的字符串
     */
    public static String StringToDateMMddHH(long createAt, String cc_time_format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(cc_time_format);
        // createAt is in seconds, and the 1000L factor keeps the product in long arithmetic.
        Date date = new Date(createAt * 1000L);
        return simpleDateFormat.format(date);
    }

    /**
     * 日期格式字符串转换成时间戳
     * @param date 字符串日期
     */
    public static String dateToStamp(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = simpleDateFormat.parse(date, new ParsePosition(0));
        // Dividing by 1000 drops the milliseconds, giving whole seconds for midnight of that day
        // in the default time zone.
        long timeStamp = date1.getTime() / 1000;
        return String.valueOf(timeStamp);
    }
    /**
     * 日期格式字符串转换成时间戳
     * @param date 字符串日期
     */
    public static String dateToStamp2(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = simpleDateFormat.parse(date, new ParsePosition(0));
        long timeStamp = date1.getTime() / 1000;
        return String.valueOf(timeStamp);
    }
    /**
     * 日期时间戳转换成字符串
     * @param createAt 时间戳
     * @param cc_time_format  "yyyy-MM-dd HH:mm:ss":
     *                                 "yyyy年M月d日  HH:mm:ss":
     */
    public static String getDateToString(long createAt, String cc_time_format) {
        // createAt is a long, so createAt * 1000 is computed as a long.
        Date date = new Date(createAt * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(cc_time_format);
        return simpleDateFormat.format(date);
    }
    /**
     * 获取系统当前时间
     */
    public static String getSystemTime() {
        String stamp = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting the current time to whole seconds and parsing it back yields the current time
        // in seconds as text.
        String dateString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        try {
            stamp = dateToStamp2(dateString);
            return stamp;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("时间工具异常信息：", "" + e.toString());
        }
        return stamp;

    }
    /**
     *获取xx之前时间
     * @param timesamp 时间戳
     */
    public static String getTimeRange(String timesamp) {

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now=new Date(System.currentTimeMillis());
        String d1=sdf.format(now);
        // timesamp holds seconds as text. Long.parseLong throws NumberFormatException for
        // non-numeric input.
        Date before=new Date(Long.parseLong(timesamp)*1000);

        String d2=sdf.format(before);
        Date dateNow=null;
        Date dateBefore=null;
        try {
            // Passing both times through the seconds format drops their milliseconds, so interval
            // is a whole number of seconds.
            dateNow=sdf.parse(d1);
            dateBefore=sdf.parse(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long interval=(dateNow.getTime()-dateBefore.getTime())/1000;  //秒

        // The int cast holds spans of up to about 68 years.
        int flagTime = (int) interval;
        // A future timestamp gives a negative interval and also lands here as "刚刚".
        if (flagTime < seconds_of_1minute) {
            return "刚刚";
        }
        // Worked cases: 2700 s (45 minutes) passes this bucket and returns "半小时前". 5400 s gives
        // 5400/3600 = 1 with "小时前". 20 days gives "半个月前". 90 days gives 7776000/2592000 = 3 with
        // "月前".
        if (flagTime < seconds_of_30minutes) {
            return flagTime / seconds_of_1minute + "分钟前";
        }
        if (flagTime < seconds_of_1hour) {
            return "半小时前";
        }
        if (flagTime < seconds_of_1day) {
            return flagTime / seconds_of_1hour + "小时前";
        }
        if (flagTime < seconds_of_15days) {
            return flagTime / seconds_of_1day + "天前";
        }
        if (flagTime < seconds_of_30days) {
            return "半个月前";
        }
        if (flagTime < seconds_of_6months) {
            return flagTime / seconds_of_30days + "月前";
        }
        if (flagTime < seconds_of_1year) {
            return "半年前";
        }

        if (flagTime >= seconds_of_1year) {
            return flagTime / seconds_of_1year + "年前";
        }
        return "";
    }
}
