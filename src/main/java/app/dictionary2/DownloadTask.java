/*
 * Runs one full resource download on its own thread. It sums the expected sizes from a JSON
 * config, downloads the web resources and then each supported dictionary type's db resources
 * through ResourceDownloader.downloadResources, unzips the temp archives, and records completion
 * in shared preferences. Byte counts flow as a running total: each download call starts from the
 * previous call's return value, and a call returns -1 on failure, so the final value must equal
 * the precomputed total for the run to count as complete. Progress and results go to the
 * SafeHandler as message codes, and the silent flag chooses which ones are sent.
 */
package app.dictionary2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import app.config.DictionaryConfig;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the inner DownloadThread, so it is bound to a ResourceDownloader instance; that
 * downloader's cancel() sets this thread's flag, and downloadList polls it between chunks.
 */
public class DownloadTask extends ResourceDownloader.DownloadThread {

    public final ResourceDownloader downloader;
    public final JSONObject config;
    public final boolean silent;
    public final SafeHandler callback;
    public final boolean useClientPool;
    public final boolean keepZip;

    public DownloadTask(ResourceDownloader downloader, JSONObject config, boolean silent, SafeHandler callback, boolean useClientPool, boolean keepZip) {
        // Qualified superclass construction ties the inner-class thread to the given downloader.
        downloader.super();
        this.downloader = downloader;
        this.config = config;
        this.silent = silent;
        this.callback = callback;
        this.useClientPool = useClientPool;
        this.keepZip = keepZip;
    }

    @Override
    public void run() {
        // Resets the cancel flag that downloadList checks after each chunk read.
        setCancelled(false);

        JSONArray supportedDictionaryTypes = config.optJSONArray("supportedDictTypes");
        // The web and db resource base URLs both come from the downloadServer object and are
        // passed unchanged into the download calls below.
        JSONObject downloadServer = (JSONObject) config.opt("downloadServer");
        String webDownloadResUrl = downloadServer.optString("webResUrl");
        String dbDownloadResonseUrl = downloadServer.optString("dbResUrl");

        // set setLogServer
        JSONObject serverInfo = (JSONObject) config.opt("serverInfo");
        // optString yields an empty string when the key is absent, so the log server is set
        // whenever serverInfo exists; the address is the domain followed by the shared log path.
        if (serverInfo != null) {
            String linedictDomain = serverInfo.optString("linedictDomain");
            if (linedictDomain != null) {
                ResourceDownloader.setLogServer(linedictDomain + ResourceDownloader.getLogPath());
            }
        }

        // This preferences file also holds downloadList's per-resource version keys; here its
        // editor only stores the overall completion flag at the end.
        SharedPreferences prefs = GlobalDictApplication.getAppContext().getSharedPreferences(
                WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        JSONArray webResArray = config.optJSONArray("webRes");
        JSONObject dbRes = config.optJSONObject("dbRes");
        int totalSize = 0;
        // The expected total is the web sizes plus the db sizes of every supported type. For
        // example, 100 + 300 + 200 gives 600, with dbResSize 500. A type with no array under dbRes
        // adds nothing.
        int testSize = ResourceDownloader.totalSizeOf(downloader, webResArray);
        totalSize += testSize;
        int dbResSize = 0;

        // Each type's db array is also summed into dbResSize, which later decides whether types
        // are added to the downloaded-dictionary list.
        for (int i = 0; i < supportedDictionaryTypes.length(); i++) {
            JSONArray dbResArray = dbRes.optJSONArray(supportedDictionaryTypes.optString(i));
            testSize = ResourceDownloader.totalSizeOf(downloader, dbResArray);
            dbResSize += testSize;
            totalSize += testSize;
        }
        Logger.debug("total size caculated from config is : " + totalSize);

        // Visible downloads get the total first, so a progress display can scale the MSG_PROGRESS
        // counts that follow.
        if (!silent) {// 만약 비지블 다운로드면
            Message message = Message.obtain();
            message.what = ResourceDownloader.MSG_TOTAL_SIZE;
            message.obj = totalSize;
            callback.sendMessage(message);
        }

        int webResSize = 0;
        // Web resources use an empty dict type and a starting count of 0, so their URLs and
        // preference keys have no dictionary segment; the return value is the bytes counted so
        // far, or -1.
        webResSize = ResourceDownloader.downloadResources(downloader, webResArray, webDownloadResUrl, totalSize, "",
                ResourceDownloader.WEB_RES_TYPE, 0, callback, useClientPool, true, silent);
        Logger.debug("downloaded webResSize is : " + webResSize);

        // 웹리소스가 끝났을 경우 즉, 정상적으로 다운로드 끝났을 경우
        if (webResSize > -1) {
            // This temp directory is the same path that downloadList writes web zips into.
            String webTempResPath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + ResourceDownloader.WEB_RES_TYPE + File.separator + "temp" + File.separator;
            File zipFileArray[];
            File file = new File(webTempResPath);
            zipFileArray = file.listFiles();
            if (zipFileArray != null && zipFileArray.length > 0) {
                for (File zipFile : zipFileArray) {
                    // keepZip only changes the second argument passed to AppUtils.unzipFile; the
                    // zip file is deleted afterwards either way.
                    if (keepZip) {
                        AppUtils.unzipFile(zipFile.getAbsolutePath(), false);
                    } else {
                        AppUtils.unzipFile(zipFile.getAbsolutePath(), true);
                    }

                    //unzip로 풀린 zip 파일 삭제
                    boolean deleted = zipFile.delete();
                    if (deleted) {
                        Logger.debug("delete success!");
                    } else {
                        Logger.debug("delete fail!");
                    }
                }
            }

            if (!silent) {// webResource 다운로드 끝시 sendEmptyMessage
                callback.sendEmptyMessage(ResourceDownloader.MSG_CLEANUP);
            }

            JSONArray dbResArray;
            // Each call continues the running count from the previous one; once a call has
            // returned -1, the next iteration ends the run and sends MSG_FINISHED only in silent
            // mode. A -1 from the last type is not seen here and is left to the equality check
            // below.
            for (int i = 0; i < supportedDictionaryTypes.length(); i++) { // 사전 타입별 확인
                String str = supportedDictionaryTypes.optString(i);
                dbResArray = dbRes.optJSONArray(str);
                if (webResSize > -1) { // 다운로드 정상적으로 받아왔을 시
                    webResSize = ResourceDownloader.downloadResources(downloader, dbResArray, dbDownloadResonseUrl, totalSize, str,
                            ResourceDownloader.DB_RES_TYPE, webResSize, callback, useClientPool, true, silent); // dict resource download
                } else { // 완료가 안 되었다면
                    if (silent) {
                        callback.sendEmptyMessage(ResourceDownloader.MSG_FINISHED);
                    }
                    return;
                }
            }

            Logger.debug("downloaded webResSize And dbResSize is : " + webResSize);

            if (!silent) {
                callback.sendEmptyMessage(ResourceDownloader.MSG_WEB_DONE);
            }

            boolean complete = false;
            // Completion needs the cumulative count to match the config total exactly; for
            // example, 600 counted against 600 expected succeeds, while -1 or a shortfall skips
            // unzipping the db archives and leaves the completion flag unset.
            if (webResSize == totalSize) {
                for (int i = 0; i < supportedDictionaryTypes.length(); i++) {
                    String dictType = supportedDictionaryTypes.optString(i);
                    String dbTempResPath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + ResourceDownloader.DB_RES_TYPE + File.separator + dictType + File.separator + "temp" + File.separator;
                    File dbZipFileArray[];
                    file = new File(dbTempResPath);
                    dbZipFileArray = file.listFiles();
                    if (dbZipFileArray != null && dbZipFileArray.length > 0) {
                        for (File zipFile : dbZipFileArray) {
                            // Unlike the web zips, db archives always pass true.
                            AppUtils.unzipFile(zipFile.getAbsolutePath(), true);
                            //unzip로 풀린 zip 파일 삭제
                            boolean deleted = zipFile.delete();
                            if (deleted) {
                                Logger.debug("delete success!");
                            } else {
                                Logger.debug("delete fail!");
                            }
                        }
                    }

                    SharedPreferences preferences = GlobalDictApplication.getInstance().getPreferences();
                    // The downloaded-dictionary list is stored as a JSON array string of type
                    // names in the application's preferences, and defaults to an empty array.
                    String dictListString = preferences.getString("DOWNLOAD_DICT_LIST_TAG", "[]");
                    try {
                        JSONArray localJsonArray = new JSONArray(dictListString);// 일단 현재 다운로드 되었던 사전 이중 체크용 json array.
                        boolean isAleadyExistDic = false;
                        for (int j = 0; j < localJsonArray.length(); j++) {// 다운받은 사전들
                            String localDictLang = localJsonArray.getString(j);
                            if (dictType.equals(localDictLang)) {// 다시 확인.
                                isAleadyExistDic = true;
                                break;
                            }
                        }
                        // dbResSize is the sum over all types, so a type is added when any type
                        // has db resources; the scan above keeps each name in the list once.
                        if (isAleadyExistDic == false && dbResSize > 0) {
                            localJsonArray.put(dictType);// 다운 되었던 사전을 기록한다.
                            SharedPreferences.Editor editors = GlobalDictApplication.getInstance().getPreferencesEditor();
                            editors.putString("DOWNLOAD_DICT_LIST_TAG", localJsonArray.toString());
                            editors.apply();
                        }
                    } catch (JSONException e) {
                        // A malformed stored list is only logged, leaving the list unchanged for
                        // this type.
                        e.printStackTrace();
                    }
                }
                complete = true;
            }

            if (complete) {
                // Stored in the same preferences file that holds the per-resource versions.
                editor.putBoolean(ResourceDownloader.DOWNLOAD_COMPLETE_KEY, true);
                editor.apply();

                // Visible downloads get MSG_FINISHED only on success, while silent ones get it
                // only on the failure paths.
                if (!silent) {
                    callback.sendEmptyMessage(ResourceDownloader.MSG_FINISHED);
                }
            }
        } else { // 다운로드 중 에러가 났을 시.
            // In visible mode this branch sends nothing, so the handler sees only whatever
            // downloadList sent before returning -1.
            if (silent) {
                callback.sendEmptyMessage(ResourceDownloader.MSG_FINISHED);
            }
        }
    }
}
