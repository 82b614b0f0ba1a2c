/*
 * Exercises study reminders under Robolectric, from the settings a page saves to the notification
 * a user taps. Saved settings become exact one-shot alarms, and the boot receiver and a daily boot
 * alarm schedule those alarms again from stored preferences. A fired reminder alarm runs the
 * reminder service, which posts a notification that opens the study page. The helpers read results
 * back from the shadow alarm and notification managers: reminders() reduces the foreground-service
 * alarms to sorted "code type H:M" strings, and fire() sends the first such alarm and runs the
 * started service until it stops itself.
 */
package com.naver.android.globaldict;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.naver.android.globaldict.receiver.BootCompleteReceiver;
import com.naver.android.globaldict.service.WordsUpReminderService;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dictionary.StudyDataStore;
import app.dictionary2.AppUtils;
import app.dictionary2.WordsUpReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Study reminders: the pages' pickers and settings, the alarms they schedule, the boot receiver, and the reminder service. */
@RunWith(RobolectricTestRunner.class)
public class StudyRemindersTest {
    /**
     * A JSON member, not an object: callers splice it inside their own braces after a comma. Hours
     * and minutes are strings, and 21:0 keeps its unpadded minute, which is also how reminders()
     * prints it.
     */
    static final String TIMERS = "\"wordsupReminderTimer\":[{\"hour\":\"9\",\"min\":\"30\"},{\"hour\":\"21\",\"min\":\"0\"}]";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Static fields outlive a single test, so the current dictionary, the data store singleton and
     * the wake lock are cleared before each test. TestServer.start only creates the server on its
     * first call, and Wi-Fi is set again because each test gets a fresh application.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
        AppUtils.currentDict = null;
        StudyDataStore.instance = null;
        WordsUpReminderService.wakeLock = null;
    }

    /** The page saving its settings, as the setting pages do. */
    static void save(HybridWebView page, String settings) {
        // setSettingValues takes one argument, the settings JSON as a string, so the string is
        // wrapped in a one-element array.
        SettingActivityTest.exec(page, "CommonUtilPlugin", "setSettingValues", new JSONArray().put(settings).toString());
    }

    /** The reminder alarms (not the boot alarm): request code, the service's reminder type and the time of day. */
    List<String> reminders() {
        List<String> list = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The boot alarm targets a broadcast receiver, so keeping only foreground-service
            // operations leaves just the reminder alarms.
            if (!shadowOf(alarm.operation).isForegroundService()) continue;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Each reminder must fall within the next 24 hours (86400000 ms) and must not repeat,
            // so a 9:30 timer checked at 10:00 has to be due at 9:30 the next day.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + 86400000L);
            assertEquals(0, alarm.getIntervalMs());
            assertEquals(0, alarm.getWindowLengthMs()); // exact, from API 31
            // Minutes are not padded, so 21:00 prints as "21:0".
            list.add(shadowOf(alarm.operation).getRequestCode() + " " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("WORDS_UP_REMINDER_TYPE")
                    + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        // Natural String order is lexical: "1 1 8:10" sorts before "21 3 20:0", so callers must
        // sort their expected lists the same way.
        list.sort(null);
        return list;
    }

    /** The settings screen, opened from the main screen's menu page as the app opens it. */
    static SettingActivity settings() throws Exception {
        MainActivity main = SettingActivityTest.startMain();
        main.openSideMenu("/dict.html#/menu");
        // The menu page's web view opens the settings page with a path, a title and two further
        // values; the main screen then starts SettingActivity for a result, and that intent is
        // replayed through setup().
        SettingActivityTest.exec(main.menuWebView, "CommonUtilPlugin", "openSettingPage", "[\"/dict.html#/setting\",\"Settings\",\"1\",\"0\"]");
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void pickersAnswerThePage() throws Exception {
        SettingActivity main = settings();
        HybridWebView page = main.getWebView();
        // The count picker is 1-based: a count of 3 selects wheel index 2, and index 3 below is
        // answered as '4'.
        SettingActivityTest.exec(page, "CommonUtilPlugin", "showWordsUpReminderNumsPickerView", "[\"enth\",\"3\"]");
        assertTrue(main.numsPopup.isShowing());
        assertEquals(2, main.numsWheel.getCurrentItem());
        main.numsWheel.setCurrentItem(3);
        main.numsPopup.getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        assertEquals("javascript:NaverDictWordCardSetting.setRemindNums('" + AppUtils.getCurrentDict() + "', '4');", SettingActivityTest.url(page));
        assertFalse(main.numsPopup.isShowing());

        // The arguments are the dictionary, hour, minute and a fourth value, which comes back
        // unchanged as '2'.
        SettingActivityTest.exec(page, "CommonUtilPlugin", "showWordsUpReminderTimerPickerView", "[\"enth\",\"21\",\"30\",2]");
        assertTrue(main.timePopup.isShowing());
        assertEquals(21, main.hoursWheel.getCurrentItem());
        // The minute wheel steps by ten, so 30 is index 3 and index 5 below is answered as '50'.
        // The hour wheel index is the hour itself, answered zero-padded as '07'.
        assertEquals(3, main.minsWheel.getCurrentItem());
        main.hoursWheel.setCurrentItem(7);
        main.minsWheel.setCurrentItem(5);
        main.timePopup.getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        assertEquals("javascript:NaverDictWordCardSetting.setRemindTimer('" + AppUtils.getCurrentDict() + "', '07', '50', '2');", SettingActivityTest.url(page));
        assertFalse(main.timePopup.isShowing());
    }

    @Test
    public void savedSettingsScheduleTheRemindersOfEnthOnly() throws Exception {
        HybridWebView page = settings().getWebView();
        // Type 2 with two timers gives request codes 1 and 2, one per timer slot counted from 1.
        save(page, "{\"currentDict\":\"enth\",\"wordsupReminder\":\"open\",\"wordsupReminderType\":\"2\"," + TIMERS + "}");
        assertEquals(List.of("1 2 9:30", "2 2 21:0"), reminders());

        // periods: each its own type, request codes period * 10 + slot
        save(page, "{\"currentDict\":\"enth\",\"wordsupReminder\":\"open\",\"wordsupReminderPeriods\":[{\"type\":\"1\",\"timer\":[{\"hour\":\"8\",\"min\":\"10\"}]},"
                + "{\"type\":\"\",\"timer\":[{\"hour\":\"9\",\"min\":\"0\"}]},{\"type\":\"3\",\"timer\":[{\"hour\":\"20\",\"min\":\"0\"},{\"hour\":\"22\",\"min\":\"40\"}]}]}");
        // Following the rule above, period 0 slot 1 reuses code 1, now with type 1; period 1 has
        // an empty type and gets no alarm; period 2 gives codes 21 and 22. Code 2 from the first
        // save is gone, so each save replaces the earlier alarms.
        assertEquals(List.of("21 3 20:0", "22 3 22:40", "1 1 8:10").stream().sorted().toList(), reminders());

        // Closing the reminder cancels all of the reminder alarms.
        save(page, "{\"currentDict\":\"enth\",\"wordsupReminder\":\"close\"," + TIMERS + "}");
        assertEquals(List.of(), reminders());
        // Only the enth dictionary schedules reminders: opening them under enid leaves none.
        save(page, "{\"currentDict\":\"enid\",\"wordsupReminder\":\"open\"," + TIMERS + "}");
        assertEquals(List.of(), reminders());
    }

    @Test
    public void bootAndTheBootAlarmScheduleThemAgain() throws Exception {
        // the app's start set the boot alarm: daily from the next midnight, to the receiver
        ScheduledAlarm boot = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The boot alarm is picked out by its request code.
            if (shadowOf(alarm.operation).getRequestCode() == 20220816) boot = alarm;
        }
        assertNotNull(boot);
        assertTrue(shadowOf(boot.operation).isBroadcast());
        // The boot alarm repeats every 86400000 ms, one day, and fires at exactly midnight: hour ×
        // 60 + minute is 0.
        assertEquals(86400000L, boot.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(boot.triggerAtTime);
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // The receiver reads settings from the stored preferences, not from a page, so they are
        // written and committed before the broadcast.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values",
                "{\"currentDict\":\"enth\",\"wordsupReminder\":\"open\",\"wordsupReminderType\":\"1\"," + TIMERS + "}").commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, which must be idled before the new alarms
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1 1 9:30", "2 1 21:0"), reminders());

        // The reminder alarms are cancelled first, so the check after firing shows that the boot
        // alarm itself scheduled them again.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isForegroundService()) alarms.cancel(alarm.operation);
        }
        shadowOf(alarms).fireAlarm(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1 1 9:30", "2 1 21:0"), reminders());

        // another action reschedules only once 28.8 hours have passed since the last time
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", "{\"currentDict\":\"enth\",\"wordsupReminder\":\"close\"}").commit();
        // onReceive runs directly and synchronously. The settings are now closed, yet two
        // reminders remain, because the last registration is too recent to redo.
        new BootCompleteReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(2, reminders().size());
        // Moving the last registration back by 104000000 ms, about 28.9 hours, passes the
        // threshold, so the closed settings are applied and every reminder is cancelled.
        GlobalDictApplication.getInstance().getPreferencesEditor().putLong("REGISTER_NOTI_TIME", System.currentTimeMillis() - 104000000L).commit();
        new BootCompleteReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, reminders().size());
    }

    /** The notifications posted so far, the foreground one aside. */
    List<Notification> posted() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // The running service's foreground notification carries no content intent, while
            // reminder notifications carry one that opens the study page.
            if (n.contentIntent != null) list.add(n);
        }
        return list;
    }

    /** The service as the reminder alarm starts it, run until it stops itself. */
    ServiceController<WordsUpReminderService> fire() throws Exception {
        // This takes the first foreground-service alarm; nothing here removes it, so a second call
        // fires the same alarm again.
        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).isForegroundService()).findFirst().get();
        alarm.operation.send();
        // Robolectric only records the service start, so the recorded intent is used to drive the
        // service by hand: create, then onStartCommand with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<WordsUpReminderService> service = Robolectric.buildService(WordsUpReminderService.class, started).create().startCommand(0, 1);
        // The test waits for the service to call stopSelf, with waitFor idling the main looper for
        // up to 600 rounds of 50 ms.
        TestServer.waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    @Test
    public void theAlarmPostsAWordThatOpensTheStudyPage() throws Exception {
        MainActivity main = MainActivityTest.openMain("enth");
        // One level-1 word goes into the word book so the reminder has a word to show; its id,
        // enth00007, comes back in the tapped intent.
        SettingActivityTest.exec(main.mainWebView, "GlobalDictWordCardDBManager", "setWordCardData", "[\"[{\\\"a\\\":\\\"enth00007\\\",\\\"b\\\":\\\"catch\\\",\\\"o\\\":\\\"0\\\",\\\"h\\\":1,\\\"p\\\":\\\"1\\\"}]\",\"x\",\"0\"]");
        save(main.mainWebView, "{\"currentDict\":\"enth\",\"wordsupReminder\":\"open\",\"wordsupReminderType\":\"0\"," + TIMERS + "}");

        ServiceController<WordsUpReminderService> service = fire();
        // The wake lock is held after the run until onDestroy releases it.
        assertTrue(WordsUpReminderService.wakeLock.isHeld());
        service.destroy();
        assertFalse(WordsUpReminderService.wakeLock.isHeld());

        Notification n = posted().get(0);
        assertEquals("general_channel", n.getChannelId());
        assertEquals(R.drawable.noti_ic, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("enth00007", new JSONObject(tap.getStringExtra("studyData")).getString("a"));
        // The push data type can differ between runs, so it is read here and then expected in the
        // study page's path.
        String type = tap.getStringExtra("studyDataPushDataType");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        // LaunchActivity does not start MainActivity straight away, so its start is polled.
        TestServer.waitFor("MainActivity", () -> shadowOf(launch).peekNextStartedActivity() != null);
        MainActivity study = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        // The path carries the dictionary, a step digit, the type read above, pushtype1 and a
        // timestamp; the shown URL doubles as the failure message.
        assertTrue(MainActivityTest.shown(study), MainActivityTest.shown(study).matches(".*/dict.html#/enth/wordsup/study/allwords/step\\d/fromappnoti/" + type + "/pushtype1&ts=\\d+"));
    }

    @Test
    public void theReminderTakesOneOfThreeStylesByChance() throws Exception {
        // Fetches the entry for enth00001 from the server the app uses; the answer is a JSON array
        // whose first element is the entry as a string.
        String apple = new String(new java.net.URL(TestServer.start().getUrl() + "/enth/selectentrybyids?entry_ids=enth00001").openStream().readAllBytes(), "UTF-8");
        apple = new JSONArray(apple).getString(0);
        // The service is created but not started, so buildAndShowReminder can be called directly
        // with a study data list of that one entry.
        WordsUpReminderService service = Robolectric.buildService(WordsUpReminderService.class).create().get();
        service.studyDataArray = new JSONArray().put(apple);
        Set<String> seen = new HashSet<>();
        // The style is chosen by chance on each call; 60 tries bound the loop, which ends once all
        // three styles have been seen.
        for (int i = 0; i < 60 && seen.size() < 3; i++) {
            // Notifications are cleared each round, so posted().get(0) is the one from this call.
            notifications.cancelAll();
            service.buildAndShowReminder(apple);
            Notification n = posted().get(0);
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            String type = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("studyDataPushDataType");
            seen.add(type);
            switch (type) {
                case "type2": assertEquals("I eat an (_____) every day.\nฉันกินแอปเปิ้ลทุกวัน", text); break;
                case "type3": assertEquals(context.getString(R.string.wordsup_push_msg2, "แอปเปิ้ล"), text); break;
                // type1, and any type not listed above, expects the plain message with the
                // headword, pronunciation and a blank.
                default: assertEquals(context.getString(R.string.wordsup_push_msg) + "\napple [ˈæp.əl]\n(          )", text);
            }
        }
        assertEquals(Set.of("type1", "type2", "type3"), seen);
    }

    @Test
    public void anEmptyWordBookGetsABasicWordOnceAWeek() throws Exception {
        // The settings hold only the dictionary; the reminder options go straight to the
        // scheduler, with no type given.
        GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", "{\"currentDict\":\"enth\"}").commit();
        WordsUpReminders.scheduleWordsUpReminders(new JSONObject("{\"wordsupReminder\":\"open\"," + TIMERS + "}"));
        fire();
        Notification n = posted().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // An empty word book gets pushtype0 and a word from the basic category at level 2.
        assertEquals("pushtype0", tap.getStringExtra("studyDataPushType"));
        assertEquals("basic", tap.getStringExtra("studyDataCategory"));
        assertEquals("2", new JSONObject(tap.getStringExtra("studyData")).getString("h"));

        // A second run straight after must leave the count at one, as the test's name says a basic
        // word comes once a week.
        fire();
        assertEquals(1, posted().size());
    }
}
