/*
 * Loads study-word entries for the reminder screens and schedules the daily reminder alarms. The
 * fetch methods first try the server with short timeouts, fall back to StudyDataStore, retry with
 * longer timeouts when too few entries arrive, and write server results back to the store. The
 * Async variants run this on a new thread and post the JSONArray to a SafeHandler under one of the
 * MSG_WHAT codes. Every GET goes through requestJsonArray, which returns an empty array on any
 * failure, so callers test length rather than null. Alarms are keyed by PendingIntent request
 * code, so cancelling one means rebuilding the same intent with the same code.
 */
package app.dictionary2;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.receiver.BootCompleteReceiver;
import com.naver.android.globaldict.service.WordsUpReminderService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.StudyDataStore;

public class WordsUpReminders {

    /**
     * filter 목록에 "a" 값이 없는 첫 엔트리만 담아서 돌려준다.
     */
    public static JSONArray excludeKnown(JSONArray allEntries, JSONArray filteredSet){
        // The result is empty when allEntries is empty or every entry's "a" value appears in
        // filteredSet.
        return firstUnlisted(allEntries, filteredSet);
    }

    /**
     * 레벨별 단어장 엔트리를 서버(가능하면 빠른 요청)에서, 없으면 로컬에서 가져온다.
     */
    public static JSONArray fetchEntries(int level, int viewCount){
        // Always asks the server first; call fetchEntriesMerged with fetchServer false to start
        // from the local store instead.
        return fetchEntriesMerged(level, viewCount, true);
    }
    /**
     * Returns entries for one level from one of three sources. It tries a quick server call
     * (online and fetchServer), then local random entries when that gave nothing, then, if still
     * short of viewCount while online, a slow server call that replaces the result only when it
     * returns at least viewCount. Example with viewCount 6: quick fetch gives 0 and local gives 4;
     * a slow fetch of 6 replaces them and is saved, while a slow fetch of 5 is dropped and the 4
     * local entries return unsaved.
     */
    public static JSONArray fetchEntriesMerged(int level, int viewCount, boolean fetchServer){
        // A network type of 0 counts as offline, and every server step below is then skipped.
        boolean networkAvailable = NetworkUtils.getNetworkType() != 0;
        JSONArray entries = new JSONArray();
        boolean includeFilter = false;
        boolean includeWordbook = false;
        if(networkAvailable && fetchServer) {
            entries = fetchWordbookEntries(level, viewCount, true);
        }
        // An empty server result, which is also what any request failure produces, falls through
        // to the local store.
        if(entries.length() < 1){
            entries = StudyDataStore.getInstance().getRandomEntriesByLevel(level, viewCount);
        } else {
            includeWordbook = true;
        }
        // This runs even after a non-empty quick server result, giving a short page a second try
        // with the longer timeouts.
        if(entries.length() < viewCount && networkAvailable){
            JSONArray suppleFromServer = fetchWordbookEntries(level, viewCount, false);
            if(suppleFromServer.length() >= viewCount){
                entries = suppleFromServer;
                includeFilter = true;
            }
        }
        // 서버에서 받은 데이터만 로컬에 저장한다.
        if(includeWordbook || includeFilter){
            // The level is stored under its decimal string, e.g. 2 becomes "2".
            StudyDataStore.getInstance().saveStudyData(entries, Integer.toString(level));
        }

        return entries;
    }

    /**
     * Runs fetchEntriesMerged on a new thread; the caller gets the result later as a Message with
     * what MSG_WHAT_ENTRIES and the JSONArray in obj.
     */
    public static void fetchEntriesAsync(final int level, final int viewCount, final SafeHandler handler, final boolean fetchServer){
        Thread thread = new Thread(){
            public void run(){
                super.run();
                JSONArray data = fetchEntriesMerged(level, viewCount, fetchServer);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_ENTRIES;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Builds base URL, current dict code and selectwordbookentry with wordbook_type and page_size
     * parameters. The quick mode uses 500 ms connect and 1000 ms read timeouts, the other mode
     * 5000 ms for each; a failure yields an empty array.
     */
    public static JSONArray fetchWordbookEntries(int level, int viewCount, boolean quick){
        String acsUrl = AppConfig.getInstance().getBaseUrl() + "/" + AppUtils.getCurrentDict() + "/";
        String params = "wordbook_type=" + level + "&page_size=" + viewCount;
        String apiUrl = acsUrl + "selectwordbookentry?" + params;
        JSONArray resetResponse;
        if(quick){
            resetResponse = requestJsonArray(apiUrl, 500, 1000);
        } else {
            resetResponse = requestJsonArray(apiUrl, 5000, 5000);
        }
        return resetResponse;
    }

    public static JSONArray fetchMixedEntries(int viewCount, int levelA, int levelB, String levelC, String levelD, boolean fetchFilter){
        // Same as loadMixedEntries with fetchServer always true.
        return loadMixedEntries(viewCount, levelA, levelB, levelC, levelD, fetchFilter, true);
    }
    /**
     * 조건에 맞는 엔트리를 서버(없으면 로컬)에서 받아 viewCount개까지 채운다.
     * fetchFilter이면 부족한 만큼 fetchEntries(2, ...)로 보충한다.
     */
    public static JSONArray loadMixedEntries(int viewCount, int levelA, int levelB, String levelC, String levelD, boolean fetchFilter, boolean fetchServer){
        boolean networkAvailable = NetworkUtils.getNetworkType() != 0;
        // Entries stored without an id are first matched to server ids, so the id lookups below
        // can cover them.
        if(networkAvailable){
            syncBookmarkIds();
        }
        JSONArray entries = new JSONArray();
        JSONArray sourceEntries = new JSONArray();
        StudyDataStore dataStore = StudyDataStore.getInstance();
        // Asks the store for viewCount * 2 candidates, e.g. 12 for a viewCount of 6. The map's
        // keys are the entry ids sent to the server, and the whole map is passed to
        // saveStudyDataWithLevels at the end.
        LinkedHashMap<String, String> entryLevels = dataStore.getEntryLevels(viewCount * 2, levelA, levelB, levelC, levelD);
        Set<String> filterIds = entryLevels.keySet();
        boolean includeFilter = false;
        if(networkAvailable && fetchServer) {
            sourceEntries = fetchEntriesByKeys(filterIds, true);
        }
        // Falls back to local study data when the server gave nothing, was skipped because of
        // fetchServer, or is offline.
        if(sourceEntries.length() < 1) {
            sourceEntries = StudyDataStore.getInstance().queryStudyData(viewCount * 2, levelA, levelB, levelC, levelD);
        } else {
            includeFilter = true;
        }
        // This branch runs when online and still short of viewCount. It handles two cases: nothing
        // from either source, or some entries but fewer than needed. The else branch handles
        // enough entries, or being offline.
        if(sourceEntries.length() < viewCount && networkAvailable) {
            if(sourceEntries.length() < 1) {
                // With nothing found, the store is asked again and those ids are merged into
                // entryLevels. keySet is a view, so nullFilterIds is the same set as filterIds,
                // now holding the merged keys.
                entryLevels.putAll(StudyDataStore.getInstance().getEntryLevels(viewCount * 2, levelA, levelB, levelC, levelD));
                Set<String> nullFilterIds = entryLevels.keySet();
                JSONArray nullFilter = fetchEntriesByKeys(nullFilterIds, false);
                // localCheckCount ends as min(viewCount, nullFilter.length()), e.g. 4 returned
                // entries with viewCount 6 copies 4, so get(i) stays in range.
                int localCheckCount = viewCount;
                if(nullFilter.length() > viewCount){
                    localCheckCount = viewCount;
                } else {
                    localCheckCount = nullFilter.length();
                }
                for(int i=0; i < localCheckCount; i++){
                    try {
                        JSONObject entry = (JSONObject)nullFilter.get(i);
                        if(entries.length() < viewCount) {
                            entries.put(entry);
                        } else {
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A non-empty slow result becomes sourceEntries so that it is saved below together
                // with entryLevels.
                if(nullFilter.length() > 0) {
                    sourceEntries = nullFilter;
                    includeFilter = true;
                }
            } else {
                // All available entries are copied; the level-2 top-up below may fill the gap.
                int localCount = sourceEntries.length();
                for(int i=0; i < localCount; i++) {
                    JSONObject entry;
                    try {
                        entry = (JSONObject)sourceEntries.get(i);
                        entries.put(entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Copies the first viewCount entries. An index past the end throws JSONException,
            // which is caught per item, so a shorter source just gives a shorter result.
            for(int i=0; i < viewCount; i++) {
                JSONObject entry;
                try {
                    entry = (JSONObject)sourceEntries.get(i);
                    entries.put(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //데이터 갯수가 viewCount보다 적을 때 레벨 2 단어장 엔트리로 보충
        if(entries.length() < viewCount && fetchFilter) {
            int remain = viewCount - entries.length();
            JSONArray outerEntries = fetchEntries(2, remain);
            // The top-up is all or nothing. With viewCount 6 and 4 entries, remain is 2; if
            // fetchEntries returns fewer than 2, nothing is added.
            if(outerEntries.length() >= remain) {
                for(int i=0; i < remain; i++){
                    try {
                        entries.put(outerEntries.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Only server-sourced entries are written back; results built purely from the local store
        // are not saved again.
        if(includeFilter && (sourceEntries.length()> 0) ) {
            StudyDataStore.getInstance().saveStudyDataWithLevels(sourceEntries, entryLevels);
        }

        return entries;
    }
    /**
     * Same threading contract as fetchEntriesAsync, but the message uses what
     * MSG_WHAT_MIXED_ENTRIES.
     */
    public static void loadMixedEntriesAsync(final int viewCount, final int levelA, final int levelB, final String levelC, final String levelD, final SafeHandler reminderHandler, final boolean fetchFilter, final boolean fetchServer){
        Thread thread = new Thread(){
            public void run(){
                super.run();
                JSONArray data = loadMixedEntries(viewCount, levelA, levelB, levelC, levelD, fetchFilter, fetchServer);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_MIXED_ENTRIES;
                msg.obj = data;
                reminderHandler.sendMessage(msg);
            }
        };
        thread.start();
    }
    /**
     * Joins the keys with commas in the set's iteration order, e.g. {"3","7"} gives entry_ids=3,7,
     * and queries selectentrybyids. An empty set returns an empty array without any request. The
     * fast flag picks the same timeout pairs as fetchWordbookEntries.
     */
    static public JSONArray fetchEntriesByKeys(Set<String> keys, boolean fast){
        JSONArray entries = new JSONArray();
        if (keys.size() > 0) {
            String keyArgs = "";
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String next = (String) iterator.next();
                keyArgs += next;
                if (iterator.hasNext()) {
                    keyArgs += ",";
                }
            }
            String acsUrl = AppConfig.getInstance().getBaseUrl() + "/" + AppUtils.getCurrentDict() + "/";
            String entriesUrl = acsUrl + "selectentrybyids?entry_ids=" + keyArgs;
            if(fast){
                entries = requestJsonArray(entriesUrl, 500, 1000);
            } else {
                entries = requestJsonArray(entriesUrl, 5000, 5000);
            }
        }
        return entries;
    }

    /**
     * Sends a GET with the given connect and socket timeouts in milliseconds and parses the body
     * as a JSON array only on status 200. Any other status, network error, timeout or parse error
     * leaves the empty array. A new client is made per call and its connection manager is shut
     * down in finally, so no connection outlives the call.
     */
    public static JSONArray requestJsonArray(String url, int connTimeout, int dataTimeout) {
        JSONArray jArray = new JSONArray();
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, dataTimeout);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpget);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity);
                jArray = new JSONArray(result);
                Logger.debug(jArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return jArray;
    }

    /**
     * 기존 알람을 모두 취소한 뒤 설정 값에 따라 단어 알림 알람을 다시 예약한다.
     * @param settingOptions 알람 설정 값
     */
    public static void scheduleWordsUpReminders(JSONObject settingOptions){
        String wordsUpReminder = settingOptions.optString("wordsupReminder", "close");
        // Cancels request codes 1–5, 11–15, 21–25 and 31–35 (j * 10 + i) before anything is
        // scheduled again.
        for(int j=0; j < 4; j++){
            for(int i = 1; i <= 5; i++){
                int code = j * 10 + i;
                WordsUpReminders.cancelReminder(code);
            }
        }
        // Cancelling happens for every dictionary, but new alarms are set only when the current
        // dict code equals "enth".
        if(!AppUtils.getCurrentDict().equals("enth")){
            return;
        }
        // Any value other than "open", including the default "close", leaves the cancelled alarms
        // off.
        if(wordsUpReminder.equals("open")) {
            JSONArray wordsUpReminderPeriods = settingOptions.optJSONArray("wordsupReminderPeriods");
            // Without a non-empty wordsupReminderPeriods array, the flat wordsupReminderTimer list
            // is used, with one shared wordsupReminderType defaulting to "0".
            if(wordsUpReminderPeriods == null || wordsUpReminderPeriods.length() < 1) {
                JSONArray wordsUpReminderTimer = settingOptions.optJSONArray("wordsupReminderTimer");
                String reminderType = settingOptions.optString("wordsupReminderType", "0");
                if(wordsUpReminderTimer != null && wordsUpReminderTimer.length() > 0) {
                    // At most five timers are read; timer i gets request code i + 1, so codes run
                    // from 1 to 5.
                    int num = 5;
                    if (wordsUpReminderTimer.length() <= 5) {
                        num = wordsUpReminderTimer.length();
                    }
                    for (int i = 0; i < num; i++) {
                        JSONObject timerInfo = wordsUpReminderTimer.optJSONObject(i);
                        if (timerInfo != null) {
                            String hour = timerInfo.optString("hour", "");
                            String min = timerInfo.optString("min", "");
                            // Timers missing hour or min are skipped. A non-numeric value makes
                            // Integer.parseInt throw NumberFormatException out of this method.
                            if (hour.length() > 0 && min.length() > 0) {
                                int iHour = Integer.parseInt(hour);
                                int iMin = Integer.parseInt(min);
                                WordsUpReminders.scheduleReminderAlarm(iHour, iMin, i + 1, reminderType);
                            }
                        }
                    }
                }
            } else {
                // Each period j brings its own type and timer list, and timer i of period j gets
                // code j * 10 + i + 1, e.g. period 1, timer 2 gets 13. Periods with an empty type
                // or no timers are skipped.
                int reminderPeriodsLengh = wordsUpReminderPeriods.length();
                for(int j=0; j < reminderPeriodsLengh; j++) {
                    JSONObject reminderPeriod = wordsUpReminderPeriods.optJSONObject(j);
                    if(reminderPeriod != null && reminderPeriod.length() > 0) {
                        String reminderActive = reminderPeriod.optString("type", "");
                        JSONArray wordsUpReminderTimer = reminderPeriod.optJSONArray("timer");
                        if(reminderActive.length() > 0 && (wordsUpReminderTimer != null && wordsUpReminderTimer.length() > 0)) {
                            int num = wordsUpReminderTimer.length();
                            for (int i = 0; i < num; i++) {
                                JSONObject timerInfo = wordsUpReminderTimer.optJSONObject(i);
                                if (timerInfo != null) {
                                    String hour = timerInfo.optString("hour", "");
                                    String min = timerInfo.optString("min", "");
                                    if (hour.length() > 0 && min.length() > 0) {
                                        int iHour = Integer.parseInt(hour);
                                        int iMin = Integer.parseInt(min);
                                        WordsUpReminders.scheduleReminderAlarm(iHour, iMin, j * 10 + i + 1, reminderActive);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the PendingIntent that scheduleReminderAlarm makes for the same code. AlarmManager
     * matches an alarm by an equivalent intent (extras not compared) plus request code, so code
     * must equal the scheduling code. The SDK 26 split mirrors scheduling, so the same kind of
     * PendingIntent is built.
     */
    public static void cancelReminder(int code) {
        AlarmManager mgr = (AlarmManager) GlobalDictApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(GlobalDictApplication.getAppContext(), WordsUpReminderService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 26) {
            pi = PendingIntent.getForegroundService(GlobalDictApplication.getAppContext(), code, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pi = PendingIntent.getService(GlobalDictApplication.getAppContext(), code, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        mgr.cancel(pi);
    }
    /**
     * Schedules the reminder service at hour:min today, or tomorrow if that time has passed. On
     * SDK 31 and above it is one exact alarm; below that it repeats every 24 hours. A non-empty
     * reminderType travels as the WORDS_UP_REMINDER_TYPE extra.
     */
    public static void scheduleReminderAlarm(int hour, int min, int code, String reminderType) {
        AlarmManager mgr = (AlarmManager) GlobalDictApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GlobalDictApplication.getAppContext(), WordsUpReminderService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(reminderType != null && reminderType.length() > 0) {
            intent.putExtra(WORDS_UP_REMINDER_TYPE, reminderType);
        }
        PendingIntent pi;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 26) {
            pi = PendingIntent.getForegroundService(GlobalDictApplication.getAppContext(), code, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pi = PendingIntent.getService(GlobalDictApplication.getAppContext(), code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Calendar calendar = Calendar.getInstance();
        int digitYear = calendar.get(Calendar.YEAR);
        int digitMonth = calendar.get(Calendar.MONTH);
        int digitDay = calendar.get(Calendar.DAY_OF_MONTH);
        Logger.debug(digitYear + " " + digitMonth + " " + digitDay + " " + hour + " " + min);
        // Calendar.MONTH is zero-based and this constructor takes the month the same way, so it
        // passes through unchanged.
        GregorianCalendar cal = new GregorianCalendar(digitYear, digitMonth, digitDay, hour, min);
        long alarmTime = cal.getTimeInMillis();
        // 이미 지난 시각이면 다음 날로 예약
        if(alarmTime < System.currentTimeMillis()){
            // Example: at 21:00, an 08:30 reminder first resolves to 08:30 today, which is past,
            // so 86,400,000 ms are added.
            alarmTime += (1000 * 60 * 60 * 24);
        }
        if (SDK_INT >= 31) {
            // This alarm does not repeat, so it fires once unless it is scheduled again.
            mgr.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        } else {
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 1000 * 60 * 60 * 24, pi);
        }
    }
    /**
     * Posts the store's id-less entries as the form field assembleIds (JSON text, UTF-8) to
     * getentryid, then passes the returned JSON array to updateEntryIds. Nothing is sent when
     * there are no such entries. A non-200 status is thrown and caught, so only a stack trace
     * results. The client keeps its default timeouts, unlike requestJsonArray.
     */
    public static void syncBookmarkIds(){
        JSONArray entries = StudyDataStore.getInstance().getEntriesWithoutId();
        int entriesLength = entries.length();
        if(entriesLength < 1){
            return;
        }
        Logger.debug(entries);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost nidPost = new HttpPost(AppConfig.getInstance().getBaseUrl() + "/" + AppUtils.getCurrentDict() + "/getentryid");
        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("assembleIds", entries.toString()));
        try {
            nidPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(nidPost);
            int code = response.getStatusLine().getStatusCode();
            if(200 == code){
                String responseString = EntityUtils.toString(response.getEntity());
                Logger.debug(responseString);
                if(responseString.length() > 0) {
                    JSONArray updateSource = new JSONArray(responseString);
                    StudyDataStore.getInstance().updateEntryIds(updateSource);
                }
            } else {
                throw new Exception("bookmark post request is failed!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    static public final String WORDS_UP_REMINDER_TYPE = "WORDS_UP_REMINDER_TYPE";
    /**
     * These what codes tell the SafeHandler which async load produced msg.obj.
     */
    static public final int MSG_WHAT_MIXED_ENTRIES = 16;
    static public final int MSG_WHAT_ENTRIES = 17;
    static public final int MSG_WHAT_BY_IDS = 34;

    /**
     * Runs fetchEntriesByIds on a new thread and posts the array with what MSG_WHAT_BY_IDS.
     */
    static public void fetchEntriesByIdsAsync(final JSONArray entries, final SafeHandler handler){
        Thread thread = new Thread(){
            public void run(){
                super.run();
                JSONArray array = fetchEntriesByIds(entries);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_BY_IDS;
                msg.obj = array;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }
    /**
     * Joins the array's elements as strings with commas, e.g. ["3","7"] gives 3,7, and queries
     * selectentrybyids with the 5000 ms timeouts. An empty input returns an empty array without a
     * request.
     */
    static public JSONArray fetchEntriesByIds(JSONArray entries){
        JSONArray output = new JSONArray();
        String keyArgs = "";
        int idsLength = entries.length();
        if (idsLength > 0) {
            for (int i = 0; i < idsLength; i++) {
                try {
                    keyArgs += entries.getString(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i < idsLength - 1) {
                    keyArgs += ",";
                }
            }
            String acsUrl = AppConfig.getInstance().getBaseUrl() + "/" + AppUtils.getCurrentDict() + "/";
            String entriesUrl = acsUrl + "selectentrybyids?entry_ids=" + keyArgs;
            output = requestJsonArray(entriesUrl, 5000, 5000);
        }
        return output;
    }
    /**
     * Cancels any earlier alarm for the same fixed request code, then sets a broadcast to
     * BootCompleteReceiver with ACTION_BOOT_COMPLETED that repeats every 24 hours. Today's 00:00
     * has normally passed already, so the first firing is usually the coming midnight.
     */
    @TargetApi(Build.VERSION_CODES.S)
    static public void scheduleBootReminder() {
        AlarmManager mgr = (AlarmManager) GlobalDictApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GlobalDictApplication.getAppContext(), BootCompleteReceiver.class);
        intent.setAction(Intent.ACTION_BOOT_COMPLETED);
        PendingIntent pi = PendingIntent.getBroadcast(GlobalDictApplication.getAppContext(), 20220816/*code*/, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        mgr.cancel(pi);
        Calendar calendar = Calendar.getInstance();
        int digitYear = calendar.get(Calendar.YEAR);
        int digitMonth = calendar.get(Calendar.MONTH);
        int digitDay = calendar.get(Calendar.DAY_OF_MONTH);
        GregorianCalendar cal = new GregorianCalendar(digitYear, digitMonth, digitDay, 0, 0);
        long alarmTime = cal.getTimeInMillis();
        // 이미 지난 시각이면 다음 날 자정으로 예약
        if(alarmTime < System.currentTimeMillis()){
            alarmTime += (1000 * 60 * 60 * 24);
        }
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 1000 * 60 * 60 * 24, pi);
    }
    /**
     * Returns at most one entry: the first whose "a" string is not among filter's strings.
     * Elements that are not objects or have no "a" are logged and skipped. An empty filter returns
     * the first valid entry, and an empty entries array returns an empty array.
     */
    static public JSONArray firstUnlisted(JSONArray entries, JSONArray filter){
        JSONArray output = new JSONArray();
        JSONObject entry;
        String titEntry;
        ArrayList<String> excluded = new ArrayList<String>();
        int excludedLength = filter.length();
        for(int i=0; i < excludedLength; i++){
            excluded.add(filter.optString(i, ""));
        }
        int count = entries.length();
        for(int i=0; i < count; i++){
            try {
                entry = entries.getJSONObject(i);
                titEntry = entry.getString("a");
                // indexOf compares with equals, so matching is exact and case-sensitive.
                if(excluded.indexOf(titEntry) < 0){
                    output.put(entry);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    /**
     * Fetches 6 entries of the level and posts only the first one not in filter, with what
     * MSG_WHAT_ENTRIES.
     */
    static public void loadFilteredEntriesAsync(final int level, JSONArray filter, final SafeHandler reminderHandler){
        Thread thread = new Thread(){
            public void run(){
                final JSONArray allEntries = fetchEntries(level, 6);
                JSONArray filteredEntries = excludeKnown(allEntries, filter);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_ENTRIES;
                msg.obj = filteredEntries;
                reminderHandler.sendMessage(msg);
            }
        };
        thread.start();
    }
    /**
     * Fetches 6 mixed entries, with the level-2 top-up on, and posts only the first one not in
     * filter, with what MSG_WHAT_MIXED_ENTRIES.
     */
    static public void loadFilteredMixedAsync(JSONArray filter, final int levelA, final int levelB, final String levelC, final String levelD, final SafeHandler reminderHandler){
        Thread thread = new Thread(){
            public void run(){
                JSONArray mixedEntries = fetchMixedEntries(6, levelA, levelB, levelC, levelD, true);
                JSONArray filteredEntries = excludeKnown(mixedEntries, filter);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_MIXED_ENTRIES;
                msg.obj = filteredEntries;
                reminderHandler.sendMessage(msg);
            }
        };
        thread.start();
    }
}
