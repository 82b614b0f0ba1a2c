/*
 * Answers two web-page requests for dictionary lookups and sends each result back as a JSONArray
 * through the callback. "getAutoComplete" reads six positional arguments. It builds a dictionary
 * key from arguments 1 and 2, in an order set by argument 3, and picks a mode from argument 3. It
 * sends the query to CnenDictApi when the current dictionary is "cnen", and to DictApi otherwise.
 * "searchExactMatchingContentsWithKeyWords" parses argument 0 as JSON array text and always
 * queries CnenDictApi.
 */
package com.naver.android.globaldict.jsplugin;

import dictionary.CnenDictApi;
import app.dictionary.DictApi;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.web.JsonArrayReader;

import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.Plugin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Auto Complete를 사용하기 위한 함수를 제공한다.
 */

public class AutoCompletePlugin extends Plugin {

    @Override
    public boolean execute(String action, JsonArrayReader args, CallbackContext environment) throws JSONException {
        Logger.debug(action);
        if (action.equals("getAutoComplete")) {

            Logger.debug(args.getString(0) + ","
                    + args.getString(1) + ","
                    + args.getString(2) + ","
                    + args.getString(3) + ","
                    + args.getString(4) + ","
                    + args.getString(5));

            JSONArray resultObj = null;
            String resultDict = null;

            // Only "right" keeps the order: arguments "a" and "b" give "ab" for "right" and "ba"
            // for any other value, including "both".
            if (args.getString(3).equals("right")) {
                resultDict = args.getString(1) + args.getString(2);
            } else {
                resultDict = args.getString(2) + args.getString(1);
            }

            String resultDictMode = null;
            // "both" selects "doubleTrans"; every other value, including "right", selects
            // "oneTrans".
            if (args.getString(3).equals("both")) {
                resultDictMode = "doubleTrans";
            } else {
                resultDictMode = "oneTrans";
            }
            // An empty or all-whitespace query skips the lookup and sends an empty array.
            if (args.getString(0) != null && args.getString(0).trim().length() > 0) {

                if (AppUtils.loadCurrentDict().equals("cnen")) {
                    // 자동완성 중국어사전의 경우
                    resultObj = CnenDictApi.search(args.getString(0), resultDict, resultDictMode, args.getInt(4), args.getInt(5));
                } else {
                    // 자동완성 그 외 사전의 경우
                    resultObj = DictApi.search(args.getString(0), resultDict, resultDictMode, args.getInt(4), args.getInt(5));
                }
            } else {
                resultObj = new JSONArray();
            }

            Logger.debug(resultObj.toString());

            environment.sendResult(resultObj);
        } else if (action.equals("searchExactMatchingContentsWithKeyWords")) {

            JSONArray resultObj = null;
            String keywords = args.optString(0);
            Logger.debug(keywords);

            // optString yields "" when argument 0 is absent. Non-empty text that is not a JSON
            // array makes the JSONArray constructor throw JSONException out of execute.
            if (keywords.length() > 0) {
                resultObj = CnenDictApi.searchExactMatchingContents(new JSONArray(keywords));

            } else {
                resultObj = new JSONArray();
            }

            Logger.debug(resultObj.toString());
            environment.sendResult(resultObj);

        }
        // Returns true for every action, including unrecognised ones, for which no result is sent.
        return true;
    }
}
