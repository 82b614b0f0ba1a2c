/*
 * Sends click and report URLs to a logging server as HTTP GET requests in the background.
 * sendClick is the common path: online it runs the request on the shared executor and remembers a
 * cookie in SharedPreferences, and offline it hands the URL to appendToBuffer. appendToBuffer
 * collects lines in memory and, once past the size limit, appends them to a per-day file under the
 * external cache directory. flushCachedClicks later reads the current day's file back and passes
 * each line to sendClick again. The two report methods build their own URLs and each start a
 * dedicated thread instead of using the executor.
 */
package app.dictionary2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import app.config.DictionaryConfig;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NclickLogger {
    /**
     * Core 10 threads, at most 15, idle extras end after 3 seconds, and up to 50 queued tasks;
     * with all 15 busy and the queue full, execute throws RejectedExecutionException, which
     * sendClick passes to its caller.
     */
    public final static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 15, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50));
    /**
     * Measured in characters: 2 * 1024 = 2048, and appendToBuffer writes to disk only once the
     * length is above it.
     */
    private final static int MAX_BUFFER_SIZE = 2 * 1024;
    /**
     * Holds buffered click URLs, one per line; every access goes through synchronized (buffer) in
     * appendToBuffer.
     */
    public final static StringBuffer buffer = new StringBuffer();
    /**
     * Joined to AppUtils.getExternalCacheDirPath(); the file inside is named for the day in
     * yyyyMMdd form.
     */
    public final static String CACHE_DIR = "nclickCache/";

    /**
     * param is a complete request URL. Everything the worker uses is copied into final locals
     * first, since the anonymous Runnable can only capture final variables and runs later on a
     * pool thread.
     */
    public static void sendClick(String param) throws Exception {
        // Without a network connection the click is buffered for later upload
        if (NetworkUtils.getNetworkType() != 0) {
            final Context context = GlobalDictApplication.getAppContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The preferences file named NclickLogger holds the single Cookie entry; the editor is
            // made here but written from the worker thread.
            final SharedPreferences pref = context.getSharedPreferences(NclickLogger.class.getSimpleName(), Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();

            final String APP_NAME = DictionaryConfig.USER_AGENT_APP_NAME;
            final String APP_VERSION = pi.versionName;
            String Cookie = pref.getString("Cookie", "");
            final String osVersion = "Android OS " + Build.VERSION.RELEASE;
            // Example: release 13, model M, app name A and version 2.0 give nApps(Android OS
            // 13;M;A;2.0).
            final String SIMPLE_USER_AGENT = "nApps(" + osVersion + ";" + Build.MODEL + ";" + APP_NAME + ";" + APP_VERSION + ")";
            final String REFERER = "client://" + APP_NAME;

            final String url = param;
            final String cookie = Cookie;

            // The Thread object serves only as a Runnable: a pool worker calls its run method and
            // it is never started on its own.
            executor.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    HttpURLConnection con = null;
                    try {
                        con = (HttpURLConnection) (new URL(url)).openConnection();
                        con.setRequestProperty("User-Agent", SIMPLE_USER_AGENT);
                        con.setRequestProperty("Referer", REFERER);

                        // The Cookie header is sent only once a cookie has been saved; the empty
                        // default skips it.
                        if (cookie == null || !cookie.equals("")) {
                            con.setRequestProperty("Cookie", cookie);
                        }

                        // Reading a response header makes HttpURLConnection connect and send the
                        // request, so this call is what delivers the click; no body is read.
                        String header = con.getHeaderField("Set-Cookie");
                        // A cookie is captured only while none is stored and the header has a
                        // semicolon. Example: NNB=XYZ; path=/ splits into NNB=XYZ and " path=/",
                        // and only NNB=XYZ is saved; a later piece would keep its leading space.
                        if (cookie != null && cookie.equals("") && header != null && header.contains(";")) {
                            for (String replaceParam : header.split(";")) {
                                if (replaceParam != null && replaceParam.contains("NNB=")) {
                                    editor.putString("Cookie", replaceParam);
                                    editor.apply();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
            }));
        } else {
            // Offline clicks stay in memory and reach disk only when the buffer passes
            // MAX_BUFFER_SIZE.
            appendToBuffer(param);
        }
    }

    /**
     * Sends nothing when the setting_values JSON is absent or empty; a parse error or an exception
     * from sendClick is printed and dropped.
     */
    public static void logLanguageClick(String keyword) {
        String SERVER_URL = AppConfig.getInstance().getServerUrl();
        SharedPreferences pref = GlobalDictApplication.getInstance().getPreferences();
        String settingValueJson = pref.getString("setting_values", "");
        if ((settingValueJson != null ? settingValueJson.length() : 0) > 0) {
            try {
                JSONObject json = new JSONObject(settingValueJson);
                String language = json.optString("language", AppUtils.getSystemLocaleLanguage());
                String dict = AppUtils.getCurrentDict();
                // Example: server URL S, language en, dict enko and keyword cat give
                // S/en/enko/cat; the keyword is not encoded alone, and the whole string is encoded
                // once as the u value, turning each / into %2F.
                String landtsearch = SERVER_URL + "/" + language + "/" + dict + "/" + keyword;
                landtsearch = "u=" + URLEncoder.encode(landtsearch, "utf-8");
                // The request goes to the /m path of the server URL with the encoded target as u,
                // an empty e and a trailing EOU.
                String httpPathString = AppConfig.getInstance().getServerUrl() + "/m?"
                        + landtsearch + "&e=&EOU";
                sendClick(httpPathString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike sendClick this never checks the network and never buffers; a failed request is only
     * printed.
     */
    public static void reportPageNotFound(String word_exists, String errorCode) {
        try {
            final Context context = GlobalDictApplication.getAppContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String dict = AppUtils.getCurrentDict();
            String lang = AppUtils.getSavedLocaleLanguage();
            String service_code = DictionaryConfig.DICT_NOTICE_SERVICE_CODE;
            String osVersion = Build.VERSION.RELEASE;
            String device_model = Build.MODEL;
            String app_version = pi.versionName;
            boolean isExternalStorageAvailable = AppUtils.isExternalStorageMounted();
            // When external storage is not mounted the size is reported as 0, and MB is appended
            // in the URL either way.
            long availableStorageSize = isExternalStorageAvailable ? AppUtils.getAvailableStorageMb() : 0;
            // Values are concatenated without URL encoding, so they appear in the query exactly as
            // returned.
            String url = AppConfig.getInstance().getServerUrl() + "/l?t=error_report&error_type=pagenotfound&current_dict=" + dict + "&lang=" + lang + "&app_code=" + service_code + "&os=android" + "&os_version=" + osVersion + "&device_model=" + device_model + "&app_version=" + app_version + "&has_webresources=" + word_exists + "&error_code=" + errorCode + "&sdcard_avaliable=" + Boolean.toString(isExternalStorageAvailable) + "&sdcard_avaliable_size=" + availableStorageSize + "MB";

            Logger.debug(url);
            final String reportLogUrl = url;
            // One new thread per report, outside the executor; getResponseCode sends the request
            // and waits for the status, which is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(reportLogUrl).openConnection();
                        Logger.debug(conn.getResponseCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one download report; release goes out as failed_reason and the two checksums as
     * expected_md5 and actual_md5, all unencoded.
     */
    public static void reportDownloadStatus(String reportEndPoint, String url, String start_timestamp, String send_timestamp, String is_successful, String timezone_offset, String release, String expected_checksum, String computed_checksum, int retry_count) {
        String mcc = AppUtils.getMobileCountryCode();
        String mnc = AppUtils.getMobileNetworkCode();
        String lang = AppUtils.getSavedLocaleLanguage();
        int networkTypeCode = NetworkUtils.getNetworkType();
        // Type code 2 maps to wifi, 1 to 3g, and any other value, including 0, to the literal
        // unkown.
        String networkType = networkTypeCode == 2 ? "wifi" : (networkTypeCode == 1) ? "3g" : "unkown";
        try {
            final Context context = GlobalDictApplication.getAppContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String APP_NAME = DictionaryConfig.USER_AGENT_APP_NAME;
            final String APP_VERSION = pi.versionName;
            final String osVersion = Build.VERSION.RELEASE;
            final String SIMPLE_USER_AGENT = "Android OS " + osVersion;
            final String device_model = Build.MODEL;
            boolean isExternalStorageAvailable = AppUtils.isExternalStorageMounted();
            long availableStorageSize = isExternalStorageAvailable ? AppUtils.getAvailableStorageMb() : 0;

            final String nclickUrl = reportEndPoint + "?status=" + is_successful + "&ds=" + start_timestamp + "&de=" + send_timestamp + "&doffset=" + timezone_offset + "&url=" + url + "&os=Android&os_version=" + osVersion + "&app_version=" + APP_VERSION + "&mnc=" + mnc + "&mcc=" + mcc + "&lang=" + lang + "&failed_reason=" + release + "&network_type=" + networkType + "&expected_md5=" + expected_checksum + "&actual_md5=" + computed_checksum + "&retry_count=" + retry_count + "&sdcard_avaliable=" + Boolean.toString(isExternalStorageAvailable) + "&sdcard_avaliable_size=" + availableStorageSize + "MB";

            // Example: release 13, model M, name A and version 2.0 give nApps(Android OS
            // 13;M;A;2.0), the same form sendClick builds.
            final String USER_AGENT = "nApps(" + SIMPLE_USER_AGENT + ";" + device_model + ";" + APP_NAME + ";" + APP_VERSION + ")";
            Logger.debug(nclickUrl);
            // A dedicated thread as in reportPageNotFound, but this request also carries the
            // User-Agent header.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(nclickUrl).openConnection();
                        conn.setRequestProperty("User-Agent", USER_AGENT);
                        Logger.debug(conn.getResponseCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Flush the cached click records
    static public void flushCachedClicks() {
        // Only the file for the current day is read; if it is absent nothing happens, even when
        // older files exist.
        final String cacheDir = AppUtils.getExternalCacheDirPath() + CACHE_DIR;
        Calendar c = Calendar.getInstance();
        String cacheFilePath = cacheDir + new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());

        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            try {
                ArrayList<String> aryList = null;
                int size = 0;
                // All lines are read into memory before anything is deleted or resent.
                BufferedReader br = new BufferedReader(new FileReader(cacheFile));
                aryList = new ArrayList<String>();

                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        aryList.add(line);
                    }
                } finally {
                    br.close();
                }

                size = aryList.size();

                // Delete every file in the cache folder
                File nclickCache = new File(cacheDir);
                // Every file in the folder is removed, including earlier days' files that were
                // never read, so their clicks are not sent. Deleting before resending matters:
                // lines that sendClick buffers again may spill into a new file for today, and a
                // later delete would remove them.
                File[] aryFiles = nclickCache.listFiles();
                if (aryFiles.length > 0) {
                    for (File file : aryFiles) {
                        if (file.exists()) {
                            if (file.delete()) {
                                Logger.debug("delete success!");
                            } else {
                                Logger.debug("delete fail!");
                            }
                        }
                    }
                }

                if (size > 0) {
                    for (int i = 0; i < aryList.size(); i++) {
                        String param = aryList.get(i);
                        if (param != null && param.length() > 0) {
                            try {
                                // Offline, sendClick puts the line back through appendToBuffer
                                // itself; an exception such as a rejected task is caught here and
                                // buffered as well.
                                sendClick(param);
                            } catch (Exception e) {
                                appendToBuffer(param);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three dictionary codes are renamed and the rest pass through: cnen gives nsc
     * androidapp.linedict_cn2en, while enko gives androidapp.linedict_enko.
     */
    public static void logCcClick(String text) {

        String currentDict = AppUtils.getCurrentDict();
        String dict = currentDict;
        switch (currentDict) {
            case "cnen":
                dict = "cn2en";
                break;
            case "enid":
                dict = "id2en";
                break;
            case "enth":
                dict = "th2en";
                break;
            default:
                break;
        }

        String nsc = "androidapp.linedict_" + dict;

        // text goes in as the a value without encoding; about%3Ablank is the already encoded form
        // of about:blank.
        String httpPathString = AppConfig.getInstance().getServerUrl() + "/cc?a=" + text + "&r=&i=&nsc=" + nsc + "&m=0&u=about%3Ablank";
        try {
            sendClick(httpPathString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * May be called from any thread; the buffer lock keeps an append and the flush to disk
     * together as one step.
     */
    public static void appendToBuffer(String strClick) {
        synchronized (buffer) {
            buffer.append(strClick + "\n");

            // Example: with 2040 characters buffered, a 20-character URL plus its newline brings
            // the length to 2061, above 2048, so all 2061 characters are written out.
            if (buffer.length() > MAX_BUFFER_SIZE) {

                final String cacheDir = AppUtils.getExternalCacheDirPath() + CACHE_DIR;

                try {
                    File nclickCache = new File(cacheDir);
                    if (!nclickCache.exists()) {
                        if (nclickCache.mkdirs()) {
                            Logger.debug("Nclick Folder Created success!");
                        } else {
                            Logger.debug("Nclick Folder Created fail!");
                        }

                    }
                    Calendar c = Calendar.getInstance();
                    String cacheFilePath = cacheDir + new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());

                    File cacheFile = new File(cacheFilePath);
                    if (!cacheFile.exists()) {
                        if (cacheFile.createNewFile()) {
                            Logger.debug("Nclick store file created success!");

                        } else {
                            Logger.debug("Nclick store file created fail!");
                        }

                    }

                    BufferedWriter out = null;
                    // FileWriter in append mode adds to whatever today's file already holds.
                    out = new BufferedWriter(new FileWriter(cacheFile, true));

                    Logger.debug(buffer.toString());
                    out.append(buffer.toString());
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The buffer is emptied in finally, so after an IOException its clicks are
                    // dropped rather than kept for another attempt.
                    buffer.delete(0, buffer.length());
                }
            }
        }
    }
}
