/*
 * Formats mail timestamps given in epoch seconds into list and detail strings. formatDate asks
 * getDateRange which calendar-day bucket a time falls in relative to the device's local today. It
 * then picks a clock time, a yesterday or tomorrow label, month.day, or year.month.day. Other
 * helpers format fixed patterns or turn a 24-hour hh:mm into a 12-hour string.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.text.format.DateFormat;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    public static final long TODAY = 0;
    public static final long YESTERDAY = 1;
    public static final long BEFORE_YESTERDAY = 2;
    public static final long BEFORE_YEAR = 3;
    public static final long TOMORROW = 4;
    public static final long AFTER_TOMORROW = 5;
    public static final long AFTER_YEAR = 6;

    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000l;

    public static String formatDate(long time) {
        // time is in seconds, so it is scaled to milliseconds, and getHours and the other getters
        // then read it in the default time zone.
        Date mailDate = new Date(time * 1000l);
        final long dateRange = getDateRange(mailDate);

        String result;
        if (dateRange == TODAY) {
            result = String.format("%02d:%02d", mailDate.getHours(), mailDate.getMinutes());
        } else if (dateRange == YESTERDAY) {
            result = ContextProvider.getContext().getResources().getString(R.string.maillist_date_yesterday);
        } else if (dateRange == TOMORROW) {
            result = ContextProvider.getContext().getResources().getString(R.string.mail_tomorrow);
        } else if (dateRange == BEFORE_YESTERDAY || dateRange == AFTER_TOMORROW) {
            result = String.format("%02d.%02d", mailDate.getMonth() + 1, mailDate.getDate());
        } else {
            // Other years show a two-digit year: % 100 with %02d makes a year ending in 07 print
            // 07.
            result = String.format("%02d.%02d.%02d", (mailDate.getYear() + 1900) % 100, mailDate.getMonth() + 1,
                    mailDate.getDate());
        }
        return result;
    }

    public static String formatDetailDate(long sendDate) {
        return DateFormat.format("yyyy.MM.dd. kk:mm",
                1000l * sendDate).toString();
    }

    public static String formatSimpleDate(long sendDate) {
        return DateFormat.format("yy.MM.dd. kk:mm",
            1000l * sendDate).toString();
    }

    /**
     * Date Type 값을 구해 오는 메서드
     * 
     * @param mailDate
     *            메일 보낸 날짜
     */
    public static long getDateRange(Date mailDate) {

        Calendar cTime = Calendar.getInstance();
        // Truncating to local midnight makes every comparison calendar-day based, not 24-hour
        // based, so 23:59 yesterday is YESTERDAY even when it was one minute ago.
        cTime.set(Calendar.HOUR_OF_DAY, 0); // 시간을 모두 0으로 변경
        cTime.set(Calendar.MINUTE, 0);
        cTime.set(Calendar.SECOND, 0);
        cTime.set(Calendar.MILLISECOND, 0);

        int mailYear = mailDate.getYear() + 1900;
        long dateRange = TODAY;

        // A time exactly at today's midnight takes the first branch and is classed TODAY.
        if (cTime.getTimeInMillis() <= mailDate.getTime()) { // 오늘 이후
            // 내일 00시
            cTime.add(Calendar.DATE, 1);

            if (mailDate.getTime() < cTime.getTimeInMillis()) {
                dateRange = TODAY;
            } else {
                // 모레 00시
                cTime.add(Calendar.DATE, 1);

                if (mailDate.getTime() < cTime.getTimeInMillis()) {
                    dateRange = TOMORROW;
                } else {
                    // The year compared is that of midnight after tomorrow, not today's year. A
                    // later time in that year is AFTER_TOMORROW, and one in a later year is
                    // AFTER_YEAR.
                    if (cTime.get(Calendar.YEAR) == mailYear) {
                        dateRange = AFTER_TOMORROW;
                    } else {
                        dateRange = AFTER_YEAR;
                    }
                }
            }

        } else { // 어제 혹은 그제
            // 어제 00시
            cTime.add(Calendar.DATE, -1);

            if (cTime.getTimeInMillis() <= mailDate.getTime()) {
                dateRange = YESTERDAY;
            } else {
                // Here cTime is yesterday's midnight, so when today is the first day of a year,
                // any earlier mail falls in a different year and becomes BEFORE_YEAR.
                if (cTime.get(Calendar.YEAR) == mailYear) {
					dateRange = BEFORE_YESTERDAY;
                } else {
                    dateRange = BEFORE_YEAR;
                }
            }
        }

        return dateRange;

    }

    public static String getDateString(long receiveTimeSec) {

        // KK gives hours 0–11 with a Korean am/pm marker, so 17:01:30 prints 05:01:30 after the
        // afternoon marker.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd a KK:mm:ss", Locale.KOREA);
        final Date sendDate = new Date(receiveTimeSec * 1000);
        final String sendDatestring = formatter.format(sendDate);

        return sendDatestring;

    }

    /**
     * 시간 변환용 [17:01 -> 오후 05:01]
     * 
     * @param hhmm
     *            : hh:mm형태 (24시간제로 들어옴)
     */
    public static String convertTimeFormat(String hhmm) {
        // Input without a colon throws ArrayIndexOutOfBoundsException, and non-digit parts throw
        // NumberFormatException.
        String[] dateStr = hhmm.split(":");
        int hour = Integer.parseInt(dateStr[0]);
        int min = Integer.parseInt(dateStr[1]);
        return convertTimeFormat(hour, min);
    }

    public static String convertTimeFormat(int hour, int min) {
        // 12시간제의 Simple Date Format
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a hh:mm");
        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(min);
        return simpleDateFormat.format(date);
    }
}
