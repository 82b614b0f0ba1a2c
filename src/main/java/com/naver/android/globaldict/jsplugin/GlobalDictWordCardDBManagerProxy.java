/*
 * Bridges calls from a hybrid web view to the local word-card study store, so the web page can
 * query, save, mark, delete and count saved word entries. Most methods check the argument array,
 * call a StudyDataStore singleton at once, and answer through the given callback context. The
 * random and reload methods work differently: they store their callback context in one of three
 * fields, keep the JS callback open with a NO_RESULT reply, and start a WordsUpReminders load.
 * That load later posts a message to a shared handler, which routes the result array by message
 * code to the stored context. Every public method returns false only when a required argument is
 * null, and true otherwise, even when parsing or saving fails.
 */
package com.naver.android.globaldict.jsplugin;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginCall;

import app.config.DictionaryConfig;
import app.dictionary.StudyDataStore;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.SafeHandler;
import app.dictionary2.WordsUpReminders;
import app.web.JsonArrayReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one pending callback per kind of asynchronous study-data load, so a new request of
 * the same kind replaces the earlier one before its result arrives.
 */
public class GlobalDictWordCardDBManagerProxy {
    /**
     * Used only to reach the hosting activity after a batch insert.
     */
    private HybridInterface hybridComponent;
    private CallbackContext studyDataByEntryIdsCallbackContext;
    private CallbackContext studyDataByAssignedEntryIdsCallbackContext;
    private CallbackContext studyDataByLevelCallbackContext;
    /**
     * Receives the arrays produced by the asynchronous WordsUpReminders loads; msg.obj must be a
     * JSONArray and msg.what picks which stored callback context receives it.
     */
    private final SafeHandler studyDataCallbackHandler = new SafeHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            JSONArray jsonStudyData = (JSONArray)msg.obj;
            // A config entry held by the application is placed at the head of the result once and
            // then cleared, so only the first result delivered after it is set carries it.
            JSONObject configJson = GlobalDictApplication.getInstance().getConfigJson();
            if (configJson != null) {
                try {
                    // Finds the first item whose "a" value equals the config's "a"; for example,
                    // with a match at index 3, position becomes 3.
                    int position = -1;
                    int size = jsonStudyData.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject item = jsonStudyData.getJSONObject(i);
                        if (item.getString("a").equals(configJson.getString("a"))) {
                            position = i;
                            break;
                        }
                    }
                    // With no match, index 0 is overwritten by the config, or the config is
                    // appended when the array is empty; a match already at index 0 leaves the
                    // array unchanged.
                    if (position == -1) {
                        jsonStudyData.put(0, configJson);
                    } else if (position > 0) {
                        // move the matching item to the head, swapping out the current first item.
                        jsonStudyData.put(position, jsonStudyData.getJSONObject(0));
                        jsonStudyData.put(0, configJson);
                    }
                } catch (JSONException e) {
                    // A missing "a" key lands here and leaves the array partly reordered at most;
                    // the config is still cleared below.
                    e.printStackTrace();
                }
                // Clearing runs even after a JSON failure, so a bad config is never retried.
                GlobalDictApplication.getInstance().setConfigJson(null);
            }
            // 16: by entry ids, 17: by level, 34: by assigned entry ids
            switch (msg.what) {
                case 16:
                    studyDataByEntryIdsCallbackContext.sendArray(jsonStudyData);
                    break;
                case 17:
                    studyDataByLevelCallbackContext.sendArray(jsonStudyData);
                    break;
                case 34:
                    studyDataByAssignedEntryIdsCallbackContext.sendArray(jsonStudyData);
                    break;
            }
            // Returning true marks the message handled for the SafeHandler.
            return true;
        }
    });

    private GlobalDictWordCardDBManagerProxy() {};

	public GlobalDictWordCardDBManagerProxy(HybridInterface hybridComponent, HybridWebView hybridWebView) {
		this.hybridComponent = hybridComponent;
	}
    
	/**
     * 모든 폴더 정보를 반환받는 method입니다.
     */
    public boolean searchAllFolderInfo(JsonArrayReader args, CallbackContext callbackContext) {
		if (args.isNull(0)) {
			return false;
		}


		JSONObject allFoldersData = StudyDataStore.getInstance().getStatistics();
		callbackContext.sendObject(allFoldersData);

		return true;
    }
    
	/**
     * 모든 저장된 단어카드 데이터를 한번에 반환받는 method입니다.
     */
    public boolean searchAllWordCardEntry(JsonArrayReader args, CallbackContext callbackContext) {
		if (args.isNull(0)) {
			return false;
		}

		JSONArray entries = StudyDataStore.getInstance().getAllEntries();
        Logger.debug(entries);
		callbackContext.sendArray(entries);

		return true;
    }

	/**
     * 검색내 일정 영역의 단어카드 데이터를 limit 갯수 만큼 반환받는 method입니다.
     */
    public boolean searchWordCardEntryByLimitNums(JsonArrayReader args, CallbackContext callbackContext) {
		// Index 0 must be present but only indexes 1 and 2, the start offset and the count, are
		// passed to getRecentEntries.
		if (args.isNull(0) || args.isNull(1) || args.isNull(2)) {
			return false;
		}
        
		int start = args.getInt(1);
        int limit = args.getInt(2);

        JSONArray entries = StudyDataStore.getInstance().getRecentEntries(start, limit);
        callbackContext.sendArray(entries);

		return true;

	}

    /**
     * level, folder들 에 따라 단어카드 데이터 검색
     */
    public boolean searchWordCardEntryByMultiCondition(JsonArrayReader args, CallbackContext callbackContext) {
        // Only argument 0 is checked; indexes 1 to 4 are read as history, level, memorize and
        // multi ids, and filter name and search text default to empty strings when absent.
        if (args.isNull(0)) {
            return false;
        }

        int historyId = args.getInt(1);
        int levelId = args.getInt(2);
        int memorizeId = args.getInt(3);
        int isMulti = args.getInt(4);
        String filterName = "", searchText = "";
        if (!args.isNull(5)) {
            filterName = args.getString(5);
        }
        if (!args.isNull(6)) {
            searchText = args.getString(6);
        }

        JSONArray entries = StudyDataStore.getInstance().getFilteredEntries(historyId, levelId, memorizeId, isMulti, filterName, searchText);
        callbackContext.sendArray(entries);

        return true;
    }

    /**
     * 각 단어 데이터가 저장되어 있는지 체크한다.
     */
    public boolean checkEntryMarkedStatusByAssembledIds(JsonArrayReader args, CallbackContext callbackContext) {
        // Argument 1 must be a JSON array string of assembled ids; the reply maps each id to "1"
        // when an entry exists for it and "0" otherwise, so duplicate ids give one key.
        if (args.isNull(0) || args.isNull(1)) {
            return false;
        }

        String entryIds= args.getString(1);
        JSONObject result = new JSONObject();

        try {
            JSONArray jsonEntryIds = new JSONArray(entryIds);
            int size = jsonEntryIds.length();
            for (int i = 0; i < size; i++) {
                String entryId = jsonEntryIds.getString(i);
                result.put(entryId, StudyDataStore.getInstance().getEntryByAssembledId(entryId)==null?"0":"1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callbackContext.sendObject(result);
        return true;
    }

    /**
     * 각 단어 데이터가 저장되어 있는지 체크한다.
     */
    public boolean checkEntryMarkedStatusByEntryIds(JsonArrayReader args, CallbackContext callbackContext) {
        // Same lookup as the assembled-id check, but it resolves each id through getEntryById.
        if (args.isNull(0) || args.isNull(1)) {
            return false;
        }

        String entryIds= args.getString(1);
        JSONObject result = new JSONObject();

        try {
            JSONArray jsonEntryIds = new JSONArray(entryIds);
            int size = jsonEntryIds.length();
            for (int i = 0; i < size; i++) {
                String entryId = jsonEntryIds.getString(i);
                result.put(entryId, StudyDataStore.getInstance().getEntryById(entryId) == null ? "0" : "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callbackContext.sendObject(result);
        return true;
    }

    /**
     * 기암기/미암기해서 단어 펀치카드 아이템에 저장.
     */
    public boolean setWordCardData(JsonArrayReader args, CallbackContext callbackContext) {
		// Argument 0 is a JSON array of dictionary items; argument 2 is "1" to save them all as
		// memorized, and any other value saves them as not memorized.
		if (args.isNull(0)) {
			return false;
		}
			
		String wordCardData = args.getString(0);
		String addAllWords = args.getString(2);
        int isMemorized = 0;
        if (addAllWords.length() > 0) {
            isMemorized = addAllWords.equals("1") ? 1 : 0;
        }

        try {
            JSONArray wordCardDataJson = new JSONArray(wordCardData);
            int size = wordCardDataJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject dictItem = (JSONObject)wordCardDataJson.get(i);
                String wordKey = dictItem.optString("a", "");
                String entryId = AppUtils.getDictionaryKey(dictItem);
                int dictId = 0;
                // The dictionary id read from "h" falls back to 0 in additional mode and to -1
                // otherwise.
                if (DictionaryConfig.IS_ADDITIONAL_MODE) {
                    dictId = dictItem.optInt("h", 0);
                } else {
                    dictId = dictItem.optInt("h", -1);
                }
                String pron = dictItem.optString("p", "");
                // Each item is saved whole as its JSON text, with the current time in seconds; a
                // JSON error stops the loop, leaving earlier items saved, and no reply is sent
                // either way.
                StudyDataStore.getInstance().saveEntry(wordKey, entryId, dictItem.toString(), dictId, pron,
                        System.currentTimeMillis() / 1000, 0, isMemorized);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Parses and saves on a background thread and returns true at once, before the save finishes;
     * the caller receives no reply.
     */
    public boolean batchInsertWordCardData(JsonArrayReader args, CallbackContext callbackContext) {
        if (args.isNull(0)) {
            return false;
        }

        final String wordCardData = args.getString(0);
        Logger.debug(wordCardData);
        new Thread() {
            public void run() {
                try {
                    JSONArray wordCardDataJson = new JSONArray(wordCardData);
                    StudyDataStore.getInstance().saveDictEntries(wordCardDataJson);
                    // Only when hosted by MainActivity, the synchronisation flag is cleared and
                    // the web local storage wiped on the UI thread after the save, since the data
                    // is then held by the store.
                    if (hybridComponent.getActivity() instanceof MainActivity) {
                        hybridComponent.getActivity().runOnUiThread(new Thread() {
                            public void run() {
                                SharedPreferences.Editor editor = GlobalDictApplication.getInstance().getPreferencesEditor();
                                editor.putBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", false);
                                // commit writes the preference synchronously on the UI thread,
                                // before the local storage is cleared.
                                editor.commit();
                                ((MainActivity)hybridComponent.getActivity()).clearLocalStorage();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return true;
    }

    /**
     * 기암기 상태 설정.
     */
    public boolean setIsmemorized(JsonArrayReader args, CallbackContext callbackContext) {
        // Argument 1 is a JSON array of items; each item's "is_remember" string, default "0", is
        // parsed as the new memorized state.
        if (args.isNull(0) || args.isNull(1)) {
            return false;
        }

        String updateData = args.getString(1);
        if (updateData != null && updateData.length() > 0) {
            try {
                JSONArray ids = new JSONArray(updateData);
                int size = ids.length();
                String isMemorized;
                String wordKey;
                String entryId;
                for (int i = 0; i < size; i++) {
                    JSONObject item = ids.getJSONObject(i);
                    isMemorized = item.optString("is_remember", "0");
                    // Items whose "o" is "-1" are updated by their word key "a" and skipped when
                    // that key is empty; all others by the assembled dictionary key.
                    if (item.optString("o", "0").equals("-1")) {
                        wordKey = item.optString("a", "");
                        if (wordKey.length() > 0) {
                            StudyDataStore.getInstance().setRememberById(wordKey, Integer.parseInt(isMemorized));
                        }
                    } else {
                        entryId = AppUtils.getDictionaryKey(item);
                        StudyDataStore.getInstance().setRememberByAssembledId(entryId, Integer.parseInt(isMemorized));
                    }
                }
            } catch (Exception e) {
                // A non-numeric "is_remember" also lands here and stops the remaining updates.
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 폴더 지우기.
     */
    public boolean deleteWordCardFolder(JsonArrayReader args, CallbackContext callbackContext) {
        if (args.isNull(0) || args.isNull(1))  {
            return false;
        }

        // Replies 1 when deleteFolder reports rows removed and 0 otherwise; an empty id sends no
        // reply at all.
        String historyId = args.getString(1);
        if (historyId.length() > 0) {
            int res = StudyDataStore.getInstance().deleteFolder(historyId);
            callbackContext.sendInt(res > 0 ? 1 : 0);
        }
        return true;

    }

    /**
     * 단어카드 아이템 지우기.
     */
    public boolean deleteWordCardData(JsonArrayReader args, CallbackContext callbackContext) {
        if (args.isNull(0)) {
            return false;
        }

        // Each item in the argument-0 array is reduced to its dictionary key and deleted; no reply
        // is sent.
        String wordCardData = args.getString(0);
        Logger.debug(wordCardData);

        try {
            JSONArray wordCardDataJson = new JSONArray(wordCardData);
            int size = wordCardDataJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject dictItem = (JSONObject)wordCardDataJson.get(i);
                String entryId = AppUtils.getDictionaryKey(dictItem);
                StudyDataStore.getInstance().deleteEntry(entryId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 갯수만큼 ramdom하게 레벨의 단어를 가져온다.
     */
    public boolean getStudyDataByLevelRandom(JsonArrayReader args, CallbackContext callbackContext) {
        // Index 1 is the level and index 2 the count; the result arrives later through the handler
        // using the by-level context.
        if (args.isNull(1) || args.isNull(2)) {
            return false;
        }

        int levelId = args.getInt(1);
        int count = args.getInt(2);

        // The context must be stored before the load starts so the handler finds it when the
        // message arrives.
        this.studyDataByLevelCallbackContext = callbackContext;
        PluginCall r = new PluginCall(PluginCall.Status.NO_RESULT);
        // Keeping the callback open lets the same context later receive the array sent from the
        // handler.
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);

        WordsUpReminders.fetchEntriesAsync(levelId, count, studyDataCallbackHandler, true);
        return true;
    }



    /**
     * 갯수 만큼 단어를 ramdom하게 가져온다.
     */
    public boolean getStudyDataByRandomWordCardEntryId(JsonArrayReader args, CallbackContext callbackContext) {
        // Index 1 is the limit; history defaults to 0, level to 4, and the filter name and search
        // text to empty strings when absent.
        if (args.isNull(1)) {
            return false;
        }
        int limit = args.getInt(1);
        int historyId = 0;
        if (!args.isNull(2)) {
            historyId = args.getInt(2);
        }
        int levelId = 4;
        if (!args.isNull(3)) {
            levelId = args.getInt(3);
        }
        String filterName = "";
        String searchText = "";
        if (!args.isNull(4)) {
            filterName = args.getString(4);
        }
        if (!args.isNull(5)) {
            searchText = args.getString(5);
        }

        // Shares the by-entry-ids context with reloadStudyDataByRandomWordCardEntryId, so
        // whichever was called last gets the next such result.
        this.studyDataByEntryIdsCallbackContext = callbackContext;
        PluginCall r = new PluginCall(PluginCall.Status.NO_RESULT);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);

        Logger.debug(historyId + " , " + levelId + " , " + filterName + " , " + searchText);
        WordsUpReminders.loadMixedEntriesAsync(limit, historyId, levelId, filterName, searchText, studyDataCallbackHandler, true, true);
        return true;
    }

    /**
     * 지정된 id 목록에 해당하는 학습 데이터를 가져온다.
     */
    public boolean getStudyDataByAssignedEntryIds(JsonArrayReader args, CallbackContext callbackContext) {
        // Argument 1 must be a JSON array string of ids; the context is stored and the callback
        // kept open only when it parses, so a bad string leaves the JS callback without any reply.
        if (args.isNull(0) || args.isNull(1)) {
            return false;
        }

        String entryIds = args.getString(1);
        try {
            JSONArray jsonEntryIds = new JSONArray(entryIds);
            this.studyDataByAssignedEntryIdsCallbackContext = callbackContext;
            PluginCall r = new PluginCall(PluginCall.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);

            WordsUpReminders.fetchEntriesByIdsAsync(jsonEntryIds, studyDataCallbackHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 지정된 id 목록에서 지정된 갯수만큼 단어를 가져온다.
     */
    public boolean reloadStudyDataByLevelRandom(JsonArrayReader args, CallbackContext callbackContext) {
        // The ids at index 1 are parsed after the callback is kept open, so a parse failure leaves
        // that open callback with no result.
        if (args.isNull(1) || args.isNull(2)) {
            return false;
        }
        String entryIds = args.getString(1);
        int count = args.getInt(2);

        // Shares the by-level context with getStudyDataByLevelRandom.
        this.studyDataByLevelCallbackContext = callbackContext;
        PluginCall r = new PluginCall(PluginCall.Status.NO_RESULT);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        try {
            WordsUpReminders.loadFilteredEntriesAsync(count, new JSONArray(entryIds), studyDataCallbackHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }
    
    /**
     * 지정된 id 목록을 갖고 조건에 맞는 단어를 다시 가져온다.
     */
    public boolean reloadStudyDataByRandomWordCardEntryId(JsonArrayReader args, CallbackContext callbackContext) {
        // Takes the same optional history, level, filter and search arguments with the same
        // defaults as getStudyDataByRandomWordCardEntryId, plus the id array at index 1.
        if (args.isNull(1)) {
            return false;
        }
        
        String entryIds = args.getString(1);
        int historyId = 0;
        if (!args.isNull(2)) {
            historyId = args.getInt(2);
        }
        int levelId = 4;
        if (!args.isNull(3)) {
            levelId = args.getInt(3);
        }
        String filterName = "";
        if (!args.isNull(4)) {
            filterName = args.getString(4);
        }
        String searchText = "";
        if (!args.isNull(5)) {
            searchText = args.getString(5);
        }

        this.studyDataByEntryIdsCallbackContext = callbackContext;
        PluginCall r = new PluginCall(PluginCall.Status.NO_RESULT);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        try {
            WordsUpReminders.loadFilteredMixedAsync(
                    new JSONArray(entryIds), historyId, levelId, filterName, searchText, studyDataCallbackHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
    
    /**
     * Replies with an object whose "hasNewWord" is "1" when the level at index 1 has recent
     * entries, and "0" otherwise.
     */
    public boolean hasNewWord(JsonArrayReader args, CallbackContext callbackContext) {
        if (args.isNull(0) || args.isNull(1)) {
            return false;
        }

        int levelId = args.getInt(1);
        JSONObject result = new JSONObject();

        try {
            result.put("hasNewWord", StudyDataStore.getInstance().hasRecentEntries(levelId) ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        callbackContext.sendObject(result);
        return true;
    }

    /**
     * 모든 단어 갯수 반환하기
     */
    public boolean countWordCardAllNums(JsonArrayReader args, CallbackContext callbackContext) {

        // Argument 0 is a presence check only; the count is sent as an int.
        if (args.isNull(0)) {
            return false;
        }

        callbackContext.sendInt(StudyDataStore.getInstance().getAllWordsCount());

        return true;
    }

    /**
     * level들 에 따라 단어 갯수 검색
     */
    public boolean countWordCardLearnableNums(JsonArrayReader args, CallbackContext callbackContext) {
        if (args.isNull(0)) {
            return false;
        }

        // Arguments are read in the reverse order of the other filters: index 1 is the search
        // text, 2 the filter name, 3 the level and 4 the multi flag, with defaults "", "folder", 4
        // and 0.
        int isMulti = 0, level = 4;
        String filterName = "folder", searchText = "";
        if (!args.isNull(4)) {
            isMulti = args.getInt(4);
        }
        if (!args.isNull(3)) {
            level = args.getInt(3);
        }
        if (!args.isNull(2)) {
            filterName = args.getString(2);
        }
        if (!args.isNull(1)) {
            searchText = args.getString(1);
        }

        Logger.debug(isMulti + " , " + level + " , " + filterName + " , " + searchText);
        callbackContext.sendInt(StudyDataStore.getInstance().getWordsCountFiltered(isMulti, level, filterName, searchText));

        return true;
    }
}
