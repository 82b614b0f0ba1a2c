/*
 * Fetches the resource manifest JSON and passes manifests to ResourceDownloader. Two fetch paths
 * exist: a plain thread using a URL connection, and a Volley request. Both post the result as
 * message 256 on the caller's SafeHandler, with a null obj on failure. filterLatestResources trims
 * the manifest in place to the web and dictionary resources whose versions differ from those
 * stored in SharedPreferences. It then adds three boolean flags that summarize what is left to
 * fetch.
 */
package app.dictionary2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import app.network.ClientPool;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.naver.android.globaldict.GlobalDictApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebResourceChecker {

    /**
     * Shorthand for checkWithForce with force turned off.
     */
    public static void check(JSONObject json, SafeHandler callback, boolean prefetchDBWebView, boolean prefetchWebViews) {
        checkWithForce(json, callback, prefetchDBWebView, prefetchWebViews, false);
    }

    public static void checkWithForce(JSONObject json, SafeHandler callback, boolean prefetchDBWebView, boolean prefetchWebViews, boolean force) {
        new ResourceDownloader().startAsync(json, callback, prefetchDBWebView, prefetchWebViews, force);
    }


    /**
     * state picks the connection: true goes through ClientPool and false opens a plain URL
     * connection. Both send the device language and country, such as "en-US", as accept-language.
     */
    public static void fetchResourceInfo(final SafeHandler callback, final boolean state) {


        Thread thread = new Thread() {
            public void run() {
                JSONObject json = null;


                try {
                    URL url = new URL(AppConfig.getInstance().getResourceUrl());

                    URLConnection connection;
                    if (state) {

                        connection = new ClientPool().openConnection(url);
                    } else {
                        connection = (HttpURLConnection) url.openConnection();
                    }


                    connection.addRequestProperty("accept-language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    InputStream in = connection.getInputStream();

                    String strJson = AppUtils.readStreamToString(in);

                    json = new JSONObject(strJson);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Sent whether or not the fetch and parse succeeded; after any exception obj stays
                // null, so the receiver must check it.
                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = json;
                callback.sendMessage(msg);
            }
        };
        thread.start();

    }


    public static void requestResourceInfo(final SafeHandler callback) {

        // A new queue is built for each call, and each callback stops it after posting, so the
        // queue lives only for this one request.
        final RequestQueue queue = Volley.newRequestQueue(GlobalDictApplication.getAppContext(), new HurlStack());

        String url = AppConfig.getInstance().getResourceUrl();

        Logger.debug(url);
        queue.add(new JsonObjectRequest(url, null, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = response;
                callback.sendMessage(msg);
                queue.stop();

            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = null;
                callback.sendMessage(msg);
                queue.stop();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("accept-language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                return headers;
            }
        });
        return;
    }

    /**
     * Changes the given json object and returns that same object. Preference keys are
     * "_webRes_<name>" for web resources and "<dict>_dbRes_<name>" for dictionary ones, with 0
     * when a key was never stored.
     */
    public static JSONObject filterLatestResources(JSONObject json, boolean isDBResCheckDisabled) {

        Context context = GlobalDictApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);

        boolean isWebResLatest = false;
        boolean isDbResLatest = false;
        boolean isLatestWebResShouldBeForceUpdate = false;

        String name;
        int version, minimumVersion, localVersion;

        // filter webres first, then dbres;
        JSONArray webResArray = json.optJSONArray("webRes");

        if (webResArray != null) {
            int i = 0;
            for (; i < webResArray.length(); i++) {

                JSONObject jo = webResArray.optJSONObject(i);

                name = jo.optString("name");
                version = jo.optInt("version");
                minimumVersion = jo.optInt("minimumVersion");

                localVersion = sp.getInt("_webRes_" + name, 0);

                // Removing an entry and stepping i back makes the loop revisit the same index.
                // With [a v2, b v3] and a stored as 2, a is dropped, i goes back to -1, and the
                // next pass reads b at index 0.
                if (localVersion == version) {
                    webResArray = AppUtils.removeJsonArrayItem(webResArray, i);
                    i--;
                }

                // Checked on every entry, removed or not. An entry without minimumVersion reads as
                // 0, so it cannot force an update unless a negative version was stored.
                if (localVersion < minimumVersion) { // at least one is need update
                    isLatestWebResShouldBeForceUpdate = true;
                }
            }

            // True means at least one web resource still needs fetching.
            if (webResArray.length() > 0) {
                isWebResLatest = true;
            }

            try {
                // Writes the trimmed array back under the same key, replacing the original entry.
                json.put("webRes", webResArray); // put to old one
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // dbres
        JSONObject dbResObj = json.optJSONObject("dbRes");
        JSONArray supportedDictNames = json.optJSONArray("supportedDictTypes");

        // Dictionary resources are handled only for names listed in supportedDictTypes that also
        // have an array in dbRes; other names are skipped.
        if (dbResObj != null && supportedDictNames != null && supportedDictNames.length() > 0 && dbResObj.length() > 0) {
            for (int n = 0; n < supportedDictNames.length(); n++) {

                String dictName = supportedDictNames.optString(n);
                JSONArray dictResArray = dbResObj.optJSONArray(dictName);
                if (dictResArray == null) {
                    continue;
                }

                int i = 0;

                for (; i < dictResArray.length(); i++) {
                    JSONObject jo = dictResArray.optJSONObject(i);
                    name = jo.optString("name");
                    version = jo.optInt("version");
                    localVersion = sp.getInt(dictName + "_dbRes_" + name, 0);

                    // With isDBResCheckDisabled every entry is dropped, so isDbResLatest stays
                    // false and no dictionary resource is offered.
                    if (localVersion == version || isDBResCheckDisabled) {
                        dictResArray = AppUtils.removeJsonArrayItem(dictResArray, i);
                        i--;
                    }
                }
                if (dictResArray.length() > 0) {
                    isDbResLatest = true;
                }
                try {
                    dbResObj.put(dictName, dictResArray); // put to old one
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        try {
            // Readers of the result must use these exact key spellings.
            json.put("isLatestWebResourceExsit", isWebResLatest);
            json.put("isLatestDBResourceExsit", isDbResLatest);
            json.put("isLatestWebResShouldBeForceUpdate", isLatestWebResShouldBeForceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
