/*
 * Reschedules word reminders from the saved setting_values JSON. It always does this after boot,
 * and on any other broadcast at most once per interval, throttled through the REGISTER_NOTI_TIME
 * preference.
 */
package com.naver.android.globaldict.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naver.android.globaldict.GlobalDictApplication;

import org.json.JSONObject;

import app.dictionary2.Logger;
import app.dictionary2.WordsUpReminders;

public class BootCompleteReceiver extends BroadcastReceiver {

    /**
     * 103680000 ms is 28.8 hours.
     */
    public static final long REGISTER_NOTI_INTERVAL_MILLIS = 103680000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing REGISTER_NOTI_TIME reads as 0, so the first non-boot broadcast always
        // reschedules.
        boolean isNeedToSetReminder = intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);

        if (!isNeedToSetReminder) {
            long lastRegisterTime = GlobalDictApplication.getInstance().getPreferences().getLong("REGISTER_NOTI_TIME", 0L);
            long elapsedTime = System.currentTimeMillis() - lastRegisterTime;

            if ((elapsedTime > REGISTER_NOTI_INTERVAL_MILLIS)) {
                isNeedToSetReminder = true;
            }
        }


        if (isNeedToSetReminder) {
            // The time is recorded before parsing. A settings string that fails to parse still
            // holds off the next attempt for the full interval.
            GlobalDictApplication.getInstance().getPreferencesEditor().putLong("REGISTER_NOTI_TIME", System.currentTimeMillis());
            GlobalDictApplication.getInstance().getPreferencesEditor().apply();

            String settingValues = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
            Logger.debug(intent.getAction() + " setting values : " + settingValues);
            // Nothing is scheduled when no settings are saved. The parsed JSON is passed whole to
            // WordsUpReminders.scheduleWordsUpReminders.
            if (settingValues != null && settingValues.length() > 0) {
                try {
                    JSONObject obj = new JSONObject(settingValues);
                    WordsUpReminders.scheduleWordsUpReminders(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
