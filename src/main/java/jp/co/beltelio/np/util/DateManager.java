/*
 * Wraps SimpleDateFormat for three jobs: rewriting a compact yyyyMMddHHmmss timestamp into a
 * slash-and-colon display form, parsing text with a caller-given pattern, and producing time-based
 * strings for names and multipart boundaries. Each method builds its own formatter, so calls and
 * threads share no formatter state.
 */
package jp.co.beltelio.np.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日付に関するクラスです.
 * 時刻のフォーマット変換を行います.
 */
public class DateManager {

    public static final String DATE_FORMAT_OF_INFORMATION = "yyyyMMddHHmm";

    /**
     * 時刻のフォーマットを変換します.
     * @param time 時刻文字列
     * @return 変換後の時刻文字列
     */
     public static String convertTime(String time) {
        DateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
           // The formatter is lenient by default, so out-of-range fields such as month 13 roll
           // over instead of failing, and text after the fourteen digits is ignored.
           date = dateFormat1.parse(time);
        } catch (ParseException ex) {
            // Unparsable input is returned unchanged rather than blanked.
            return time;
        }
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat2.format(date);
    }

    /**
     * Boundaryを返します.
     * マルチパートリクエストのBoundaryを生成
     */
    public static String getBoundary() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String strDate = simpleDateFormat.format(date);
        // The 14-digit local time is followed by the epoch millisecond count, so calls within the
        // same millisecond return equal boundaries.
        return strDate + System.currentTimeMillis();
    }

    /**
     * 日時指定して時刻のフォーマットを変換します.
     * @param date 日時
     * @param format 時刻のフォーマット
     * @return Date型の時刻
     */
    public static Date getDate(String date, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date date1 = null;
        try {
           date1 = dateFormat.parse(date);
        } catch (ParseException ex) {
            // For text that does not fit the pattern, callers get null instead of an exception.
            return null;
        }
        return date1;
    }

    /**
     * 現在日時を取得します.
     * @return yyyyMMddHHmmss形式の時刻文字列
     */
    public static String formatCurrentTimeToyyyyMMddHHmmss() {
        Date currentTime = new Date(System.currentTimeMillis());
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return dateFormat.format(currentTime);
    }
}
