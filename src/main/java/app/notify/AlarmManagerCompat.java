package app.notify;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Helper for accessing features in {@link AlarmManager}.
 */
public final class AlarmManagerCompat {

    /**
     * Schedules an alarm clock. On API 21 and later this uses
     * {@link AlarmManager#setAlarmClock}; before that an exact
     * {@link AlarmManager#RTC_WAKEUP} alarm is set instead.
     *
     * @param triggerAtMillis time in milliseconds that the alarm should go off.
     * @param showIntent intent describing the alarm clock, used on API 21 and later.
     * @param operation Action to perform when the alarm goes off.
     *
     * @see #setExactCompat(AlarmManager, int, long, PendingIntent)
     */
    @SuppressLint("MissingPermission")
    public static void setAlarmClockCompat(@NonNull AlarmManager alarmManager, long triggerAtMillis,
            @NonNull PendingIntent showIntent, @NonNull PendingIntent operation) {
        // LOLLIPOP is API 21. Below it, showIntent is never used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent), operation
            );
        } else {
            // RTC_WAKEUP is always used here, so triggerAtMillis must be wall-clock time in
            // milliseconds.
            setExactCompat(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    /**
     * Schedules an alarm that may also fire while the device is idle. On API 23 and later
     * this uses {@link AlarmManager#setAndAllowWhileIdle}; before that
     * {@link AlarmManager#set(int, long, PendingIntent)} is used.
     *
     * @param type          type of alarm.
     * @param triggerAtMillis time in milliseconds that the alarm should go off.
     * @param operation       Action to perform when the alarm goes off.
     */
    public static void setAndAllowWhileIdleCompat(@NonNull AlarmManager alarmManager, int type,
            long triggerAtMillis, @NonNull PendingIntent operation) {
        // M is API 23. Below it a plain set is used, with no idle allowance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * Schedules an alarm to be delivered at the stated time. On API 19 and later this uses
     * {@link AlarmManager#setExact}; before that
     * {@link AlarmManager#set(int, long, PendingIntent)} is used.
     *
     * @param type          type of alarm.
     * @param triggerAtMillis time in milliseconds that the alarm should go off.
     * @param operation Action to perform when the alarm goes off.
     */
    public static void setExactCompat(@NonNull AlarmManager alarmManager, int type,
            long triggerAtMillis, @NonNull PendingIntent operation) {
        // KITKAT is API 19. Below it set is used, with the same type and trigger time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }


    /**
     * Schedules an exact alarm that may also fire while the device is idle. On API 23 and
     * later this uses {@link AlarmManager#setExactAndAllowWhileIdle}; before that
     * {@link #setExactCompat} is used.
     *
     * @param type          type of alarm.
     * @param triggerAtMillis time in milliseconds that the alarm should go off.
     * @param operation       Action to perform when the alarm goes off.
     *
     * @see #setAndAllowWhileIdleCompat
     */
    public static void setExactAndAllowWhileIdleCompat(
            @NonNull AlarmManager alarmManager, int type, long triggerAtMillis,
            @NonNull PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            // Below API 23 the alarm keeps its exact timing through setExactCompat but gets no
            // idle allowance.
            setExactCompat(alarmManager, type, triggerAtMillis, operation);
        }
    }
}
