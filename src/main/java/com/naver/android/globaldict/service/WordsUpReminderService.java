/*
 * Posts at most one study-reminder notification built from a dictionary entry, then stops itself.
 * onStartCommand takes a wake lock and picks a word level from the WORDS_UP_REMINDER_TYPE extra or
 * the stored setting, then requests one entry asynchronously. Level requests answer on
 * appendingHandler and the mixed request answers on primaryHandler, which can fall back to a level
 * request when the result is empty. Each handler stores the result in studyDataArray and calls
 * buildAndShowReminder, which randomly picks a blanked-sentence, glossary or headword layout and
 * passes it to postNotification. That method reads the shared instance fields into the
 * notification's extras. onDestroy releases the static wake lock.
 */
package com.naver.android.globaldict.service;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.LaunchActivity;
import com.naver.android.globaldictenth.R;

import androidx.core.app.NotificationCompat;

import app.config.DictionaryConfig;

import app.dictionary.StudyDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

import app.dictionary2.AppUtils;
import app.dictionary2.SafeHandler;
import app.dictionary2.WordsUpReminders;

public class WordsUpReminderService extends Service {
    public static final String BASIC = "basic";
    public static final String INTERMEDIATE = "intermediate";
    public static final String EXPERT = "expert";
    public static final long ONE_WEEK_MILLIS = 604800000L;
    public static final String APPENDING_TIME_TAG_KEY = "APPENDING_STUDY_DATA_NOTI_PUSH_TIME_TAG";
    /**
     * Handles message 16, the mixed-entry result. If it is empty, it falls back to the level
     * holding the most stored words. If no words are stored at all, it falls back to a basic-level
     * fetch, at most once per ONE_WEEK_MILLIS (7 × 24 × 3600 × 1000 ms).
     */
    public SafeHandler primaryHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // result of the mixed entries request
                case 16:
                    studyDataArray = (JSONArray) msg.obj;
                    if (studyDataArray.length() > 0) {
                        pushDataType = pushType;
                        buildAndShowReminder(studyDataArray.optString(0));
                        // Each branch here either stops the service or hands off to
                        // appendingHandler. appendingHandler always ends in stopSelf, so one start
                        // yields at most one reminder.
                        stopSelf();
                    } else {
                        int studyLevel = 2;
                        int dataCount = 0;

                        // Scans StudyDataStore levels 0 to 2 for the largest count. Ties keep the
                        // lower level because the test is strict, so counts 3, 5, 5 pick level 1.
                        // studyLevel starts at 2 but is used only when some count is positive.
                        for (int i = 0; i < 3; i++) {
                            int countLevel = StudyDataStore.getInstance().countWordsByLevel(i);
                            if (countLevel > 0 && countLevel > dataCount) {
                                studyLevel = i;
                                dataCount = countLevel;
                            }
                        }

                        if (dataCount > 0) {
                            pushType = PUSH_TYPE_1;
                            studyCategory = BASIC;

                            // The level index maps to categories in reverse: 0 is EXPERT, 1 is
                            // INTERMEDIATE and 2 is BASIC. These are the same level numbers
                            // onStartCommand fetches for settings 3, 2 and 1.
                            switch (studyLevel) {
                                case 0:
                                    studyCategory = EXPERT;
                                    WordsUpReminders.fetchEntriesAsync(0, 1, appendingHandler, false);
                                    break;
                                case 1:
                                    studyCategory = INTERMEDIATE;
                                    WordsUpReminders.fetchEntriesAsync(1, 1, appendingHandler, false);
                                    break;
                                case 2:
                                    studyCategory = BASIC;
                                    WordsUpReminders.fetchEntriesAsync(2, 1, appendingHandler, false);
                                    break;
                                default:
                                    stopSelf();
                                    break;
                            }
                        } else {
                            // The weekly timestamp is kept in a separate preferences file named
                            // after this class, and appendingHandler writes it only when a fetch
                            // returns data. A missing value reads as 0, so the first check passes.
                            SharedPreferences preferences = getSharedPreferences(WordsUpReminderService.class.getSimpleName(), MODE_PRIVATE);
                            long lastFetchTime = preferences.getLong(APPENDING_TIME_TAG_KEY, 0);

                            if (System.currentTimeMillis() - lastFetchTime > ONE_WEEK_MILLIS) {
                                // With PUSH_TYPE_0, buildAndShowReminder never picks the blanked
                                // sentence and uses the wordsup_push_basic text in its plain
                                // layout.
                                pushType = PUSH_TYPE_0;
                                studyCategory = BASIC;
                                WordsUpReminders.fetchEntriesAsync(2, 1, appendingHandler, false);
                            } else
                                stopSelf();
                        }
                    }
                    break;
                default:
                    stopSelf();
                    break;
            }
            return true;
        }
    });
    /**
     * Handles message 17, a by-level result. Only a non-empty result refreshes the weekly
     * timestamp, so an empty basic fallback can be tried again on a later start.
     */
    public SafeHandler appendingHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // result of the entries-by-level request
                case 17:
                    studyDataArray = (JSONArray) msg.obj;
                    if (studyDataArray.length() > 0) {
                        SharedPreferences preferences = getSharedPreferences(WordsUpReminderService.class.getSimpleName(), MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(APPENDING_TIME_TAG_KEY, System.currentTimeMillis());
                        editor.apply();
                        pushDataType = pushType;
                        buildAndShowReminder(studyDataArray.optString(0));
                    }
                    stopSelf();
                    break;
                default:
                    stopSelf();
                    break;
            }
            return true;
        }
    });
    /**
     * Read by postNotification as an extra. buildAndShowReminder sets it to TYPE_1, TYPE_2 or
     * TYPE_3 according to the layout it picks.
     */
    public String pushDataType;
    /**
     * Holds the latest fetch result. postNotification reads element 0 of this array, so it must be
     * set before a notification is built.
     */
    public JSONArray studyDataArray;

    public static final String WAKE_LOCK_NAME = "com.naver.globaldict.WordsUpReminderService.LOCK_NAME_WORDSUP";
    /**
     * Static, so every service instance shares one lock. getWakeLock creates it once, under the
     * class lock.
     */
    public static PowerManager.WakeLock wakeLock;

    public static final String ALL_WORDS = "allwords";
    public static final String STUDY_DATA_KEY = "studyData";
    public static final String STUDY_DATA_CATEGORY_KEY = "studyDataCategory";
    public static final String STUDY_NCLICK_NAME_KEY = "studyNclickName";

    public final static String STUDY_DATA_PUSH_TYPE_KEY = "studyDataPushType";
    public final static String PUSH_TYPE_0 = "pushtype0";
    public final static String PUSH_TYPE_1 = "pushtype1";

    public final static String STUDY_DATA_PUSH_DATA_TYPE_KEY = "studyDataPushDataType";
    public final static String TYPE_1= "type1";
    public final static String TYPE_2= "type2";
    public final static String TYPE_3= "type3";

    public static final String STUDY_DATA_STEP_TYPE_KEY = "studyDataStepType";
    public static final String STEP_1 = "step1";
    public static final String STEP_2 = "step2";

    /**
     * Set by buildAndShowReminder for each layout. studyAction and stepType are passed in the
     * notification extras.
     */
    public String closeAction;
    public String studyAction;
    public String stepType;
    /**
     * Reset on every onStartCommand. The fallback in primaryHandler can change both before the
     * notification is built.
     */
    public String pushType = PUSH_TYPE_1;
    public String studyCategory = ALL_WORDS;

    public static void acquireWakeLock(Context context) {
        getWakeLock(context).acquire();
    }

    synchronized public static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
        }
        return (wakeLock);
    }

    public static void releaseWakeLock(Context context) {
        getWakeLock(context).release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "general_channel");
        mBuilder.setSmallIcon(R.drawable.noti_ic);
        // Promotes the service to the foreground under notification id 168 with only a small icon,
        // on the same general_channel the reminders use.
        startForeground(168, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        releaseWakeLock(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Acquires only when the lock is not held, so repeated starts don't stack acquisitions
        // that the single release in onDestroy would leave behind.
        if (!getWakeLock(this).isHeld()) {
            WordsUpReminderService.acquireWakeLock(this);
        }
        // Resets both fields so values from an earlier start don't carry into this run's
        // notification.
        pushType = PUSH_TYPE_1;
        studyCategory = ALL_WORDS;
        // The extra overrides the stored setting. If both are null, no fetch happens and the service stops.
        String type = intent.getStringExtra("WORDS_UP_REMINDER_TYPE");

        if (type == null) {
            type = getWordsupReminderType();
        }

        // Settings 1, 2 and 3 fetch levels 2, 1 and 0 (BASIC, INTERMEDIATE, EXPERT) through
        // appendingHandler. 0 or any other number loads mixed entries through primaryHandler. A
        // non-numeric value throws NumberFormatException, which is only logged.
        if (type != null) {
            try {
                int value = Integer.parseInt(type);
                switch (value) {
                    case 1:
                        studyCategory = BASIC;
                        WordsUpReminders.fetchEntriesAsync(2, 1, appendingHandler, false);
                        break;
                    case 2:
                        studyCategory = INTERMEDIATE;
                        WordsUpReminders.fetchEntriesAsync(1, 1, appendingHandler, false);
                        break;
                    case 3:
                        studyCategory = EXPERT;
                        WordsUpReminders.fetchEntriesAsync(0, 1, appendingHandler, false);
                        break;
                    case 0:
                    default:
                        studyCategory = ALL_WORDS;
                        WordsUpReminders.loadMixedEntriesAsync(1, 0, 4, "", "", primaryHandler, false, false);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stopSelf();
        }
        GlobalDictApplication.getInstance().onCleanup();

        // START_NOT_STICKY: after the process is killed, the system does not recreate the service
        // unless there is a new start request.
        return START_NOT_STICKY;
    }

    /**
     * Builds the headword part: the "b" text, the "i" marker as a 12dp superscript, and a grey
     * 15dp phonetic in brackets, then a newline and an empty parenthesis line. For b "abc", i "2"
     * and a matching phonetic "xyz", the text is "abc2 [xyz]\n(          )".
     */
    public final SpannableStringBuilder buildMessageBody(JSONObject obj) {
        SpannableStringBuilder body = new SpannableStringBuilder();

        String titleText = obj.optString("b", "");
        body.append(titleText);

        String superText = obj.optString("i", "");
        // "0" means no marker. Both spans cover the whole marker.
        if (superText.length() > 0 && !superText.equals("0")) {
            body.append(superText);
            body.setSpan(new SuperscriptSpan(), body.length() - superText.length(),body.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            body.setSpan(new AbsoluteSizeSpan(12, true), body.length() - superText.length(), body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        JSONArray foreigns = obj.optJSONArray("f");
        String phonetic = "";

        if (foreigns != null && foreigns.length() > 0) {
            for (int i = 0; i < foreigns.length(); i++) {
                JSONObject foreign = foreigns.optJSONObject(i);
                if (foreign != null) {
                    String language = foreign.optString("c", "");
                    // An entry qualifies when its "c" code maps through LOCALE_REGION_MAP to the
                    // default pronunciation, or when the code is "0". Later qualifying entries
                    // overwrite earlier ones, so the last non-empty "d" wins.
                    if (language.length() > 0
                            && (AppUtils.getDefaultPronunciation().equals(DictionaryConfig.LOCALE_REGION_MAP.get(language))
                            || language.equals("0"))
                            ) {
                        String phoneticText = foreign.optString("d", "");
                        if (phoneticText.length() > 0) {
                            phonetic = phoneticText;
                        }
                    }
                }
            }
        }

        if (phonetic.length() > 0) {
            String forSpanText = " [" + phonetic + "]";
            body.append(forSpanText);
            // The +1 starts both spans after the leading space, so only the bracketed part is
            // styled.
            body.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), body.length() - forSpanText.length() + 1, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            body.setSpan(new AbsoluteSizeSpan(15, true), body.length() - forSpanText.length() + 1, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        body.append("\n");
        body.append("(          )");

        return body;
    }

    /**
     * Returns the first rule's "s" sentence with the headword blanked, a newline, and the "t"
     * translation, both parsed as HTML. It returns null when there is no rule or when the
     * headword, sentence or translation is empty.
     */
    public final SpannableStringBuilder buildBlankedSentence(JSONObject obj) {
        JSONArray rules = obj.optJSONArray("r");

        if (rules != null && rules.length() > 0) {
            JSONObject rule = rules.optJSONObject(0);

            String title = obj.optString("b", "");
            String senBlanked = rule.optString("s", "");
            String senTrans = rule.optString("t", "");

            if (title.length() > 0 && senBlanked.length() > 0 && senTrans.length() > 0) {
                SpannableStringBuilder body = new SpannableStringBuilder();

                // Pattern.quote makes the headword literal and (?i) ignores case. The first pass
                // blanks matches preceded by a space and the second blanks matches followed by
                // one. With headword "go", "Go home and go now" becomes "(_____) home and (_____)
                // now".
                String regex = "(?i)"+Pattern.quote(title);
                senBlanked = senBlanked.replaceAll(" "+regex, " (_____)");
                senBlanked = senBlanked.replaceAll(regex+" ", "(_____) ");

                CharSequence message = Html.fromHtml(senBlanked);
                body.append(message);
                body.append("\n");

                message = Html.fromHtml(senTrans);
                body.append(message);

                return body;
            }
        }

        return null;
    }

    /**
     * Strips HTML from each "|"-separated "g" item and joins the items with commas. Text longer
     * than 20 characters keeps its first 21 characters plus "...", so a 30-character text becomes
     * 24 characters.
     */
    public final SpannableStringBuilder buildGlossarySummary(JSONObject obj) {
        SpannableStringBuilder body = new SpannableStringBuilder();

        // optString without a fallback returns an empty string for a missing key, which gives an
        // empty summary.
        String glossaryHtml = obj.optString("g");
        if (glossaryHtml != null) {
            String[] glossaryArray = glossaryHtml.split("\\|");

            StringBuilder glossarySb = new StringBuilder();

            for (int i = 0, length = glossaryArray.length; i < length; i++) {
                String myString = glossaryArray[i];

                Spanned tempText = Html.fromHtml(myString);
                glossarySb.append(tempText);
                if (i + 1 < length)
                    glossarySb.append(",");
            }

            String glossaryText = glossarySb.toString();

            if (glossaryText.length() > 20) {
                glossaryText = glossarySb.substring(0, 21) + "...";
            }

            body.append(glossaryText);
        }
        return body;
    }

    @TargetApi(11)
    public final void postNotification(SpannableStringBuilder shortBody) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        mBuilder.setSmallIcon(R.drawable.noti_ic);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(shortBody);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(shortBody));
        mBuilder.setAutoCancel(true);
        mBuilder.setChannelId("general_channel");

        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        if (AppUtils.isAlwaysOn()) {
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        Bundle dataBundle = new Bundle();
        dataBundle.putString(STUDY_DATA_KEY, studyDataArray.optString(0));
        dataBundle.putString(STUDY_DATA_CATEGORY_KEY, studyCategory);
        dataBundle.putString(STUDY_DATA_PUSH_TYPE_KEY, pushType);
        dataBundle.putString(STUDY_NCLICK_NAME_KEY, studyAction);
        dataBundle.putString(STUDY_DATA_PUSH_DATA_TYPE_KEY, pushDataType);
        dataBundle.putString(STUDY_DATA_STEP_TYPE_KEY, stepType);
        notificationIntent.putExtras(dataBundle);


        // The lower 32 bits of the clock serve as both the request code and the notification id.
        // Each reminder therefore gets its own PendingIntent and doesn't replace an earlier
        // notification unless the values coincide.
        int unixtime = (int) System.currentTimeMillis();

        // FLAG_CANCEL_CURRENT discards any matching pending intent before creating this one. Newer
        // Android releases require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this,
                        unixtime,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(unixtime, mBuilder.build());
    }

    /**
     * Picks a layout by a uniform random ratio. Below 0.3 it uses the blanked sentence, unless
     * that is null or the push type is PUSH_TYPE_0. From 0.3 to below 0.6 it uses the glossary in
     * wordsup_push_msg2, and otherwise the message text plus buildMessageBody. A ratio below 0.3
     * that can't use the sentence falls to the last layout, not to the glossary. Parse errors are
     * only logged.
     */
    public final void buildAndShowReminder(String jsonData) {
        closeAction = "wua.close1";
        studyAction = "wua.study1";
        pushDataType = TYPE_1;
        stepType = STEP_2;

        try {
            JSONObject resObj = new JSONObject(jsonData);
            SpannableStringBuilder shortBody = new SpannableStringBuilder();
            SpannableStringBuilder htmlBody = new SpannableStringBuilder();
            double ratio = Math.random();

            SpannableStringBuilder blankedSenBuilder = buildBlankedSentence(resObj);

            if ((ratio < 0.3) && (blankedSenBuilder != null) && !(pushType != null && pushType.equals(PUSH_TYPE_0))) {
                // push blanked sentence
                shortBody.append(blankedSenBuilder);
                htmlBody.append(blankedSenBuilder);
                closeAction = "wua.close2";
                studyAction = "wua.study2";
                pushDataType = TYPE_2;
                stepType = STEP_1;
            } else if ((ratio >= .3) && (ratio < 0.6)) {
                // push glossary
                String pushMsg = getResources().getString(R.string.wordsup_push_msg2);
                SpannableStringBuilder glossarySummary = buildGlossarySummary(resObj);
                shortBody.append(String.format(pushMsg, glossarySummary));
                htmlBody.append(String.format(pushMsg, glossarySummary));
                closeAction = "wua.close3";
                studyAction = "wua.study3";
                pushDataType = TYPE_3;
            } else {
                String pushMsg = pushType != null && pushType.equals(PUSH_TYPE_0) ? getResources().getString(R.string.wordsup_push_basic) : getResources().getString(R.string.wordsup_push_msg);
                shortBody.append(pushMsg);
                htmlBody.append(pushMsg);

                // The two builders style the same text differently. postNotification receives
                // htmlBody, so the grey 15dp version is the one shown.
                shortBody.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, pushMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shortBody.setSpan(new AbsoluteSizeSpan(16, true), 0, pushMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                htmlBody.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, pushMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                htmlBody.setSpan(new AbsoluteSizeSpan(15, true), 0, pushMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                shortBody.append("\n");
                htmlBody.append("\n");

                SpannableStringBuilder body = buildMessageBody(resObj);
                shortBody.append(body);
                htmlBody.append(body);
            }

            postNotification(htmlBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns wordsupReminderType from the stored setting_values JSON, or "0" when that field is
     * absent. It returns null when nothing is stored or the JSON doesn't parse, and onStartCommand
     * then stops the service.
     */
    public final String getWordsupReminderType() {
        String settingValues = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
        if (settingValues != null && settingValues.length() > 0) {
            try {
                JSONObject obj = new JSONObject(settingValues);
                return obj.optString("wordsupReminderType", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
