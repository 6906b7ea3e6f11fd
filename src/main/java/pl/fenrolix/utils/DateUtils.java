/*
 * Works out wake-up, meal and workout timing as minute offsets from wake-up times kept in app
 * settings, and turns them into text that follows the device's 12/24-hour setting. Weekday and
 * weekend wake-ups are stored as "HH:mm" under "wake_up_week" and "wake_up_weekend", and today's
 * actual wake-up as "HH:mm:ss" under "scenario_today_wake_up_time". getWakeUpOffset gives the
 * minutes elapsed since today's wake-up; getItemType and isAfterMealTime compare that with an
 * item's offset, and getTimeToItem counts the minutes still left. It also saves and reads
 * "yyyy-MM-dd" dates for the first run and the last plan set. A stored string in any other format
 * makes the Joda parsers throw IllegalArgumentException.
 */
package pl.fenrolix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Minutes;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import pl.fenrolix.R;
import pl.fenrolix.adapters.DashboardItem;
import pl.fenrolix.adapters.DashboardItemType;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.WorkoutType;

public class DateUtils {

    /**
     * Minutes before an item's offset at which getItemType stops returning BEFORE and returns
     * PRESENT.
     */
    private static final int TIME_BEFORE_MEAL = 30;
    /**
     * Minutes after an item's offset during which getItemType still returns PRESENT;
     * isAfterMealTime uses the same limit.
     */
    private static final int TIME_AFTER_MEAL = 60;

    /**
     * "HH" runs 0-23, while "hh" runs 1-12 with zero padding, so 9:05 in the evening prints as
     * "09:05 PM" under the 12-hour pattern; several methods below hide or remove that leading
     * zero.
     */
    public static final String FORMAT_HOUR_MINUTE = "HH:mm";
    public static final String FORMAT_HOUR_MINUTE_12 = "hh:mm a";
    public static final String FORMAT_HOUR_MINUTE_SECOND = "HH:mm:ss";
    public static final String FORMAT_HEADER = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_YEAR_MONTH_DAY = "yyyy-MM-dd";

    /**
     * Reads the current day in the default time zone; Calendar numbers the days 1 = Sunday through
     * 7 = Saturday.
     */
    public static boolean isWeekend() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    public static boolean isWeekend(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * Joda months run 1-12 and Calendar months run 0-11, hence the -1. The day name is taken from
     * the resource array at DAY_OF_WEEK - 1, so the array needs seven entries starting with
     * Sunday.
     */
    public static String getDayOfWeek(String forDay){
        DateTimeFormatter dtf = DateTimeFormat.forPattern(FORMAT_YEAR_MONTH_DAY);
        DateTime date = dtf.parseDateTime(forDay);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, date.getYear());
        c.set(Calendar.MONTH, date.getMonthOfYear() - 1);
        c.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
        final String [] daysOfWeek = FenrolixApplication.getAppContext().getResources().getStringArray(R.array.wake_up_week);
        return daysOfWeek[c.get(Calendar.DAY_OF_WEEK)-1];
    }

    /**
     * Splits on "-" without checking the parts, so the input must be year-month-day. Fewer than
     * three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public static boolean isWeekend(String forDay) {
        String[] date = forDay.split("-");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(date[0]));
        c.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));

        int day = c.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value, where 7 is Saturday and 1 is Sunday.
     */
    public static boolean isWeekend(int day) {
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * The value is later parsed with FORMAT_HOUR_MINUTE, so callers must pass "HH:mm";
     * saveWeekendTime has the same rule.
     */
    public static void saveWeekTime(String time) {
        FenrolixApplication.saveToSettings("wake_up_week", time);
    }

    public static void saveWeekendTime(String time) {
        FenrolixApplication.saveToSettings("wake_up_weekend", time);
    }

    /**
     * The argument only chooses the source: 0 reads today's actual wake-up, and any other value
     * reads the weekday wake-up. The result is the minutes from that wake-up, placed on today's
     * date, to now, and it is negative before wake-up. For example, a 07:00 wake-up with the time
     * now 08:30 gives 90.
     */
    public static int getWakeUpOffset(int offset) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTimeFormatter dtfToday = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_SECOND);
        DateTime dateTime;
        if (offset == 0) {
            dateTime = dtfToday.parseDateTime(FenrolixApplication.loadStringFromSettings("scenario_today_wake_up_time"));
        } else {
            dateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        }
        // A time parsed alone gets Joda's default date, so its hour and minute are moved onto
        // today's date before comparing with now; the seconds of today's time are dropped.
        DateTime todayWakeUpTime = new DateTime(DateTime.now().getYear(), DateTime.now().getMonthOfYear(), DateTime.now().getDayOfMonth(), dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
        DateTime currentTime = DateTime.now();
        return Minutes.minutesBetween(todayWakeUpTime, currentTime).getMinutes();
    }

    /**
     * Same as getWakeUpOffset(int) with a non-zero argument: it always measures from the weekday
     * wake-up.
     */
    public static int getWakeUpOffset() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTime dateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        DateTime todayWakeUpTime = new DateTime(DateTime.now().getYear(), DateTime.now().getMonthOfYear(), DateTime.now().getDayOfMonth(), dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
        DateTime currentTime = DateTime.now();
        return Minutes.minutesBetween(todayWakeUpTime, currentTime).getMinutes();
    }

    /**
     * Both values are parsed onto the same default date, so only the time of day counts and
     * nothing wraps at midnight. For example, week 07:00 and weekend 09:00 give 120; an earlier
     * weekend time gives a negative result.
     */
    public static int getOffsetBetweenWeekendAndWeek() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTime dateTimeWeek = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        DateTime dateTimeWeekend = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_weekend"));
        return Minutes.minutesBetween(dateTimeWeek, dateTimeWeekend).getMinutes();
    }

    /**
     * Chooses the weekend or weekday setting by today's day. Only when asked, and only on a
     * 12-hour device, does it reformat and drop a leading zero: "07:30" becomes "07:30 AM" and
     * then "7:30 AM". Otherwise the stored string comes back unchanged.
     */
    public static String getTodayPlannedWakeUpTime(boolean possible12Format) {
        String time;
        if (isWeekend()) {
            time = FenrolixApplication.loadStringFromSettings("wake_up_weekend");
        } else {
            time = FenrolixApplication.loadStringFromSettings("wake_up_week");
        }
        if (possible12Format) {
            boolean is24Format = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
            if (!is24Format) {
                DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
                DateTimeFormatter dtfCorrect = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_12);
                final DateTime wakeUpDateTime = dtf.parseDateTime(time);
                String displayTime = dtfCorrect.print(wakeUpDateTime);
                if (displayTime.substring(0, 1).equals("0")) {
                    time = displayTime.substring(1, displayTime.length());
                } else {
                    time = displayTime;
                }
            }
        }
        return time;
    }

    /**
     * Base time: today's time when offset is 0 and isToday is set, the weekend setting when offset
     * is 0 and isWeekend is set, and otherwise the weekday setting. So a non-zero offset is always
     * counted from the weekday wake-up. Only hour and minute are printed, so results wrap at
     * midnight: 23:00 plus 120 gives "01:00". Unlike getTodayPlannedWakeUpTime, the 12-hour output
     * keeps its leading zero.
     */
    public static String getTimeWithOffset(int offset, boolean isWeekend, String todayTime, boolean isToday, boolean possible12Format) {
        boolean is24Format = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
        DateTimeFormatter dtfToday = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_SECOND);
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTimeFormatter dtfCorrect = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_12);
        DateTime wakeUpDateTime;
        if (offset == 0 && isToday) {
            wakeUpDateTime = dtfToday.parseDateTime(todayTime);
        } else if (offset == 0 && isWeekend) {
            wakeUpDateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_weekend"));
        } else {
            wakeUpDateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        }
        if (!is24Format && possible12Format) {
            return dtfCorrect.print(wakeUpDateTime.plusMinutes(offset));
        } else {
            return dtf.print(wakeUpDateTime.plusMinutes(offset));
        }
    }


    /**
     * Chooses the base time as getTimeWithOffset does, except that a non-null todayTime takes the
     * place of the isToday flag. In 12-hour mode a leading zero is not removed. Instead it is
     * painted transparent, so the character still takes up space, and the rest is painted green or
     * grey depending on color. The plain-text branches keep the TextView's own color.
     */
    public static void setTimeWithOffset(int offset, boolean isWeekend, String todayTime, boolean possible12Format, TextView textView, boolean color) {
        boolean is24Format = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
        DateTimeFormatter dtfToday = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_SECOND);
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTimeFormatter dtfCorrect = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_12);
        DateTime wakeUpDateTime;
        if (offset == 0 && todayTime != null) {
            wakeUpDateTime = dtfToday.parseDateTime(todayTime);
        } else if (offset == 0 && isWeekend) {
            wakeUpDateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_weekend"));
        } else {
            wakeUpDateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        }
        if (!is24Format && possible12Format) {
            final String displayTime = dtfCorrect.print(wakeUpDateTime.plusMinutes(offset));
            if (displayTime.substring(0, 1).equals("0")) {

                Spannable word = new SpannableString(displayTime);
                final Resources resources = FenrolixApplication.getAppContext().getResources();

                word.setSpan(new ForegroundColorSpan(resources.getColor(android.R.color.transparent)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new ForegroundColorSpan(resources.getColor(color ? R.color.main_green : R.color.intro_text_grey)), 1, displayTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(word);
            } else {
                textView.setText(displayTime);
            }

        } else {
            textView.setText(dtf.print(wakeUpDateTime.plusMinutes(offset)));
        }
    }

    /**
     * Hides the leading 12-hour zero the same way as setTimeWithOffset. textColor is a color
     * resource id that is passed to getColor, not a color value.
     */
    public static void setCorrectly24Hour(TextView displayTextView, DateTime planTime, int textColor) {
        boolean is24Format = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTimeFormatter dtfCorrect = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_12);
        if (!is24Format) {
            final String displayTime = dtfCorrect.print(planTime);
            if (displayTime.substring(0, 1).equals("0")) {
                Spannable word = new SpannableString(displayTime);
                final Resources resources = FenrolixApplication.getAppContext().getResources();

                word.setSpan(new ForegroundColorSpan(resources.getColor(android.R.color.transparent)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new ForegroundColorSpan(resources.getColor(textColor)), 1,
                        displayTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                displayTextView.setText(word);
            } else {
                displayTextView.setText(displayTime);
            }
        } else {
            displayTextView.setText(dtf.print(planTime));
        }
    }

    /**
     * Same as the DateTime overload, but the input is first parsed as "HH:mm", and any other
     * format throws.
     */
    public static void setCorrectly24Hour(TextView displayTextView, String planTime, int textColor) {
        boolean is24Format = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTime dateTime = dtf.parseDateTime(planTime);
        DateTimeFormatter dtfCorrect = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_12);
        if (!is24Format) {
            final String displayTime = dtfCorrect.print(dateTime);
            if (displayTime.substring(0, 1).equals("0")) {
                Spannable word = new SpannableString(displayTime);
                final Resources resources = FenrolixApplication.getAppContext().getResources();

                word.setSpan(new ForegroundColorSpan(resources.getColor(android.R.color.transparent)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new ForegroundColorSpan(resources.getColor(textColor)), 1,
                        displayTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                displayTextView.setText(word);
            } else {
                displayTextView.setText(displayTime);
            }
        } else {
            displayTextView.setText(dtf.print(dateTime));
        }
    }

    /**
     * Minutes from the weekday wake-up to the meal time given as "HH:mm:ss". Both are parsed onto
     * the same default date, so a meal before wake-up gives a negative value. For example, wake-up
     * 07:00 and meal "12:30:00" give 330. A null hour gives 0.
     */
    public static int getMealOffset(String hour) {
        int minutes = 0;
        if (hour != null) {
            DateTimeFormatter dtfWeek = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
            final DateTime wakeUpDateTime = dtfWeek.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));
            DateTimeFormatter dtfToday = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_SECOND);
            final DateTime mealDateTime = dtfToday.parseDateTime(hour);
            minutes = Minutes.minutesBetween(wakeUpDateTime, mealDateTime).getMinutes();
        }
        return minutes;
    }

    /**
     * Converts 12-hour text to 24-hour text, for example "07:30 PM" to "19:30"; the AM/PM marker
     * is read in the default locale.
     */
    public static String to24Format(String date) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_12);
        final DateTime dateTime = fmt.parseDateTime(date);
        DateTimeFormatter fmt2 = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        return fmt2.print(dateTime);
    }

    public static String getTimeWithOffsetForWeek(int offset, Context context) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTime dateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week", context));
        return dtf.print(dateTime.plusMinutes(offset));
    }

    /**
     * Base time is today's time when offset is 0, and the weekday setting otherwise; it moves by
     * offset - lastDayOffset. The output is "HH:mm:ss", so seconds from today's time are kept,
     * while the weekday setting gives ":00". For example, weekday 07:00, offset 60 and
     * lastDayOffset 30 give "07:30:00".
     */
    public static String getTimeWithOffsetForAdjustPlan(int offset, int lastDayOffset, String todayTime, Context context) {
        DateTimeFormatter dtfToday = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE_SECOND);
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTime wakeUpTime = offset == 0 ? dtfToday.parseDateTime(todayTime) : dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week", context));
        return dtfToday.print(wakeUpTime.plusMinutes((offset - lastDayOffset)));
    }

    /**
     * Offset 0 returns the weekend wake-up itself; any other offset is added to the weekday
     * wake-up, not the weekend one.
     */
    public static String getTimeWithOffsetForWeekend(int offset, Context context) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        DateTime dateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings(offset == 0 ? "wake_up_weekend" : "wake_up_week", context));
        return dtf.print(dateTime.plusMinutes(offset));
    }

    public static String getCurrentTime() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        return dtf.print(DateTime.now());
    }

    /**
     * Puts the given hour and minute on today's date only to format them: 7 and 5 give "07:05".
     * Values out of range make Joda throw.
     */
    public static String getCurrentTime(int hour, int minutes) {
        DateTime dateTime = DateTime.now();
        DateTime finalTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), hour, minutes);
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HOUR_MINUTE);
        return dtf.print(finalTime);
    }

    public static String getHeaderTime() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_HEADER);
        return dtf.print(DateTime.now());
    }

    public static String getCurrentDate() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_YEAR_MONTH_DAY);
        return dtf.print(DateTime.now());
    }

    /**
     * The offset both chooses the wake-up source (0 means today's actual time) and marks the
     * item's time. For example, offset 180, wake-up 07:00 and the time now 11:10 give 250 - 180 =
     * 70, which exceeds 60, so the result is true.
     */
    public static boolean isAfterMealTime(int offset) {
        return getWakeUpOffset(offset) - offset > TIME_AFTER_MEAL;
    }

    /**
     * True only when setTodayPlan has saved today's date in the same "yyyy-MM-dd" form.
     */
    public static boolean isPlanSetToday() {
        String date = FenrolixApplication.loadStringFromSettings("last_set_plan");
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_YEAR_MONTH_DAY);
        return date.equals(dtf.print(DateTime.now()));
    }

    /**
     * Parses ISO text with a zone offset and no milliseconds, then prints "dd.MM.yyyy". Joda's
     * parser converts the instant into the default time zone, so the day printed is the local one.
     * Padding has no effect on four-digit years.
     */
    public static String getPremiumDate(String demoDate) {
        DateTimeFormatter parser2 = ISODateTimeFormat.dateTimeNoMillis();
        final DateTime parsedData2 = parser2.parseDateTime(demoDate);
        return String.format("%s.%s.%s", getDoubleInt(parsedData2.getDayOfMonth()), getDoubleInt(parsedData2.getMonthOfYear()), getDoubleInt(parsedData2.getYear()));
    }

    public static void setTodayPlan() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_YEAR_MONTH_DAY);
        FenrolixApplication.saveToSettings("last_set_plan", dtf.print(DateTime.now()));
    }

    public static void setFirstRun() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_YEAR_MONTH_DAY);
        FenrolixApplication.saveToSettings("first_run_app", dtf.print(DateTime.now()));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the first-run date is written only while
     * nothing is stored, and it is kept after that.
     */
    public static void checkFirstRun() {
        final String firstRun = FenrolixApplication.loadStringFromSettings("first_run_app");
        if (TextUtils.isEmpty(firstRun)) {
            setFirstRun();
        }
    }

    /**
     * Pads single-digit values to two characters: 5 gives "05", and 12 stays "12".
     */
    private static String getDoubleInt(int date) {
        return date < 10 ? "0" + date : "" + date;
    }

    /**
     * Copies the current hour and minute onto the first-run date, so daysBetween counts whole
     * calendar days and not part-days. The +1 makes the first day "1": a first run three days ago
     * gives the drawer_day text followed by "4".
     */
    public static String getDaysOfApp() {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_YEAR_MONTH_DAY);
        DateTime dateTime = dtf.parseDateTime(FenrolixApplication.loadStringFromSettings("first_run_app"));
        dateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), DateTime.now().getHourOfDay(), DateTime.now().getMinuteOfHour());
        final int days = Days.daysBetween(dateTime, DateTime.now()).getDays();
        String dayString = FenrolixApplication.getAppContext().getResources().getString(R.string.drawer_day);
        return dayString + (days + 1);
    }

    /**
     * Uses the same hour-and-minute trick as getDaysOfApp, so it counts whole years completed
     * since the birth date; before this year's birthday the age is one less.
     */
    public static int getAgeOfUser(String birthDay) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(DateUtils.FORMAT_YEAR_MONTH_DAY);
        DateTime dateTime = dtf.parseDateTime(birthDay);
        dateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), DateTime.now().getHourOfDay(), DateTime.now().getMinuteOfHour());
        return Years.yearsBetween(dateTime, DateTime.now()).getYears();
    }

    /**
     * A completed workout, or any meal status other than NOT_EATEN, gives AFTER whatever the time.
     * Otherwise the elapsed wake-up minutes are compared with the item's offset. For an offset of
     * 180, values 149 and below give BEFORE, 150 through 240 give PRESENT, and 241 and above give
     * AFTER. An item at offset 0 is measured from today's actual wake-up.
     */
    public static DashboardItemType getItemType(DashboardItem item) {
        DashboardItemType type;
        if ((item.getWorkout() != null && item.getWorkout().getStatus() != null && item.getWorkout().getStatus() == WorkoutType.COMPLETED)
                || (item.getMealStatus() != null && item.getMealStatus() != ScenarioMealStatus.NOT_EATEN)) {
            type = DashboardItemType.AFTER;
        } else {
            final int offset = DateUtils.getWakeUpOffset(item.getOffset());
            if (offset < item.getOffset() - TIME_BEFORE_MEAL) {
                type = DashboardItemType.BEFORE;
            } else if (offset <= item.getOffset() + TIME_AFTER_MEAL) {
                type = DashboardItemType.PRESENT;
            } else {
                type = DashboardItemType.AFTER;
            }
        }
        return type;
    }

    /**
     * Base time is the weekend setting only when offset is 0 and today is a weekend, and the
     * weekday setting otherwise. It is placed on today's date, and minutesLeft counts from now to
     * base plus offset. Without isToDrawer, the "do" or "eat" text and a space come first.
     */
    public static String getTimeToItem(int offset, boolean isWorkout, boolean isToDrawer) {
        final DateTimeFormatter minuteFormatter = DateTimeFormat.forPattern(FORMAT_HOUR_MINUTE);
        final DateTime wakeUpTime = minuteFormatter.parseDateTime(FenrolixApplication.loadStringFromSettings(offset == 0 && DateUtils.isWeekend() ? "wake_up_weekend" : "wake_up_week"));
        final DateTime fixedWakeUpTime = new DateTime(DateTime.now().getYear(), DateTime.now().getMonthOfYear(), DateTime.now().getDayOfMonth(), wakeUpTime.getHourOfDay(), wakeUpTime.getMinuteOfHour());
        int minutesLeft = Minutes.minutesBetween(DateTime.now(), fixedWakeUpTime.plusMinutes(offset)).getMinutes();
        String text = "";

        if (!isToDrawer) {
            if (isWorkout) {
                text += FenrolixApplication.getAppContext().getResources().getString(R.string.drawer_info_do);
            } else {
                text += FenrolixApplication.getAppContext().getResources().getString(R.string.drawer_info_eat);
            }
            text += " ";
        }

        // Negative values, once the item's time has passed, also fall into the minutes branch.
        // Hours come from integer division, so 119 minutes shows as 1 hour.
        if (minutesLeft < DateTimeConstants.MINUTES_PER_HOUR) {
            text += FenrolixApplication.getAppContext().getResources().getString(R.string.drawer_info_minutes, minutesLeft,
                    FenrolixApplication.getAppContext().getResources().getQuantityString(R.plurals.minutes, minutesLeft));
        } else {
            int hoursLeft = minutesLeft / DateTimeConstants.MINUTES_PER_HOUR;
            text += FenrolixApplication.getAppContext().getResources().getString(R.string.drawer_info_hours, hoursLeft,
                    FenrolixApplication.getAppContext().getResources().getQuantityString(R.plurals.hours, hoursLeft));
        }
        return text;
    }
}
