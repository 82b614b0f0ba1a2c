/*
 * Downloads versioned zip resources listed in JSON arrays into temp directories, with resume, MD5
 * verification, retries and progress reporting. startAsync creates a DownloadTask bound to this
 * instance and stores it in thread; the task calls back into totalSize and downloadList, and
 * downloadList polls that same thread's cancel flag, so thread must be set before any download
 * runs. Per-resource state lives in a private SharedPreferences file: a version key marks a
 * verified download, and an "_unfinished" key marks a partial file that may be resumed. Outcomes
 * reach a SafeHandler as MSG_ codes and, when logServer is set, NclickLogger.
 */
package app.dictionary2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;

import app.config.DictionaryConfig;
import app.network.ClientPool;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceDownloader {

    // 사전자원 다운로드 결과 로그를 전송할 서버정보

    public static String logServer = null;
    /**
     * Appended to the config's domain by DownloadTask to form logServer.
     */
    public static String logPath = "/download/log";

    /**
     * The running task; cancel() and the per-chunk cancel check both go through it, so both need
     * startAsync to have run first.
     */
    public DownloadThread thread;

    /**
     * Handler codes run consecutively from 0x100 to 0x109; MSG_TOTAL_SIZE and MSG_PROGRESS carry
     * an Integer byte count in obj, and the others are sent empty.
     */
    public static final int MSG_CONNECTING = 0x100;
    public static final int MSG_TOTAL_SIZE = MSG_CONNECTING + 1;
    public static final int MSG_PROGRESS = MSG_CONNECTING + 2;
    public static final int MSG_RETRY_FAILED = MSG_CONNECTING + 3;
    /**
     * Boolean key in the same preferences file as the per-resource version keys.
     */
    public static final String DOWNLOAD_COMPLETE_KEY = "RESOURCE_DOWNLOAD_COMPLETE";
    public static final int MSG_WEB_DONE = 0x104;
    public static final int MSG_NO_SPACE = 0x105;
    public static final int MSG_PERMISSION_DENIED = 0x106;
    public static final int MSG_MD5_FAILED = 0x107;
    public static final int MSG_FINISHED = 0x108;
    public static final int MSG_CLEANUP = 0x109;

    public static final String WEB_RES_TYPE = "webRes";
    public static final String DB_RES_TYPE = "dbRes";
    /**
     * Held only through getStatus and setStatus; the download code shown never reads it.
     */
    public int status = 0;

    public static String setLogServer(String server) {
        return logServer = server;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static int totalSizeOf(ResourceDownloader downloader, JSONArray testArray) {
        return downloader.totalSize(testArray);
    }

    /**
     * Static bridge used by the task; the argument order matches downloadList, where test
     * suppresses every handler message.
     */
    public static int downloadResources(ResourceDownloader downloader, JSONArray resArray, String resUrl, int totalSize, String dictType, String resType, int readSize, SafeHandler handler, boolean pooled, boolean jsonMode, boolean test) {
        return downloader.downloadList(resArray, resUrl, totalSize, dictType, resType, readSize, handler, pooled, jsonMode, test);
    }

    /**
     * Sums each entry's "size", counting 0 where it is missing; a null array gives 0, and sizes
     * 100 and 200 give 300.
     */
    public final int totalSize(JSONArray jsonArray) {
        int totalSize = 0;
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            totalSize += object.optInt("size");
        }
        return totalSize;
    }

    /**
     * Same as startAsync with test set to false.
     */
    public void start2(JSONObject manifest, SafeHandler handler, boolean pooled, boolean jsonMode) {
        startAsync(manifest, handler, pooled, jsonMode, false);
    }

    public void startAsync(JSONObject manifest, SafeHandler handler, boolean pooled, boolean jsonMode, boolean test) {
        // By position, jsonMode becomes the task's silent flag and test becomes its keepZip flag;
        // thread is assigned before start(), so downloadList's cancel check finds it.
        thread = new DownloadTask(this, manifest, jsonMode, handler, pooled, test);
        thread.start();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Downloads each entry of resArray in order and returns readSize plus the bytes counted for
     * every entry, or -1 on cancel, checksum mismatch or a failure that is not retried. For
     * example, starting at 100 with entries of 200 and 300 returns 600 when both succeed. For each
     * entry it skips an already verified version, or else resumes or restarts the zip in the temp
     * directory, checks its MD5 and records the version.
     */
    public final int downloadList(JSONArray resArray, String resUrl, int totalSize, String dictType, String resType, int readSize, SafeHandler handler, boolean pooled, boolean jsonMode, boolean test) {
        // Read buffer; each chunk read into it is appended to the file and added to the count.
        byte dataArr[] = new byte[4018];
        int count;

        SharedPreferences prefs = GlobalDictApplication.getAppContext().getSharedPreferences(
                WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; resArray != null && i < resArray.length(); i++) {
            JSONObject object = resArray.optJSONObject(i);
            String name = object.optString("name");
            int version = object.optInt("version");
            int size = object.optInt("size");
            String md5 = object.optString("md5");

            // Key example: dictType "en", resType "dbRes" and name "words" give "en_dbRes_words",
            // while web resources have an empty dict type and give "_webRes_words"; -1 means the
            // entry was never verified.
            int version2 = prefs.getInt(dictType + "_" + resType + "_" + name, -1);
            // Check if the current version matches the downloaded version
            if (version2 == version) {
                readSize += size;
                if (!test) {
                    Message message = Message.obtain();
                    message.what = MSG_PROGRESS;
                    message.obj = readSize;
                    handler.sendMessage(message);
                }
                continue;
            }

            // 재시도할 때 되돌릴 이 파일 이전까지의 다운로드 크기
            int readSizeBeforeFile = readSize;
            String dowloadResDir, resourcePath;
            // The remote path is base/resType[/dictType]/name/version/name.zip, for example
            // base/dbRes/en/words/3/words.zip, so a new version is fetched from a new path.
            if (dictType.length() > 0) {
                dowloadResDir = resUrl + File.separator + resType + File.separator + dictType + File.separator + name
                        + File.separator + version + File.separator + name
                        + ".zip";
            } else {
                dowloadResDir = resUrl + File.separator + resType + File.separator + name + File.separator + version
                        + File.separator + name
                        + ".zip";
            }
            Logger.debug(dowloadResDir);

            // Local temp directory, matching the one DownloadTask scans for zips after the
            // downloads.
            if (dictType.length() > 0)
                resourcePath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + resType + File.separator + dictType + File.separator
                        + "temp" + File.separator;
            else
                resourcePath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + resType + File.separator
                        + "temp" + File.separator;

            // Declared outside the retry loop so the catch block can close whatever the failed
            // attempt opened.
            HttpURLConnection connection = null;
            int startDownload = 0;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            // 사전자원 다운로드 서버 상태를 로깅하기 위한 변수
            int retryCount = 0;
            // Taken once per entry, so every report covers the time across all retries.
            long downloadStartTime = System.currentTimeMillis();
            int shouldRetry = 1;

            // Loops until shouldRetry becomes 0; success clears it, and the catch block either
            // clears it and returns -1 or keeps it for another attempt.
            while (shouldRetry == 1) {
                try {
                    File tempDir = new File(resourcePath);
                    if (!tempDir.exists()) {
                        if (tempDir.mkdirs()) {
                            Logger.debug("Dirs created!");
                        } else {
                            Logger.debug("Dirs fail!");
                        }
                    }
                    File resDst = new File(resourcePath + name + ".zip");//download location
                    if(resDst.exists()){
                        // The length of an existing partial file becomes the resume offset.
                        startDownload = (int)resDst.length();
                    }
                    Logger.debug("resourcePath is " + resourcePath);
                    Logger.debug("startDownload is " + startDownload);

                    if (startDownload != size || version2 != version) {
                        URL url = new URL(dowloadResDir);
                        if (pooled) {
                            connection = new ClientPool().openConnection(url);
                        } else {
                            connection = (HttpURLConnection) url.openConnection();
                        }

                        boolean resourceReady = resDst.exists();
                        if (resourceReady) {
                            // Check if the file was downloaded completely or interrupted
                            boolean resumable = false;
                            // A partial file can be resumed only if its "_unfinished" marker holds
                            // this same version, so leftovers from another version are discarded.
                            int version3 = prefs.getInt(dictType + "_" + resType + "_" + name + "_unfinished", 0);
                            if (version == version3) {
                                resumable = true;
                            }

                            // A file already at or past the expected size, a false jsonMode, or a
                            // stale marker each force deletion and a full download from offset 0.
                            if (startDownload >= size || !jsonMode || !resumable) {
                                boolean deleted = resDst.delete();
                                if (deleted) {
                                    startDownload = 0;
                                    Logger.debug("delete success!");
                                } else {
                                    Logger.debug("delete fail!");
                                }
                            } else {
                                // Resuming requests the remainder with an HTTP Range header and
                                // counts the bytes already on disk; for example, 150 bytes present
                                // of 400 sends bytes=150-400 and adds 150 to readSize.
                                connection.setRequestProperty("Range", "bytes=" + startDownload + "-" + size);
                                readSize += startDownload;
                            }
                        }
                        // The connection must open within 5 s and each read must complete within
                        // 10 s; otherwise an exception goes to the retry handling.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(10000);
                        connection.connect();

                        inputStream = connection.getInputStream();
                        // Append mode, so resumed bytes follow those already in the file.
                        outputStream = new FileOutputStream(resDst, true);

                        // The marker is written before any bytes arrive, so an interrupted or
                        // cancelled transfer leaves a file that the next run can resume.
                        editor.putInt(dictType + "_" + resType + "_" + name + "_unfinished", version);
                        editor.apply();
                        while ((count = inputStream.read(dataArr)) != -1) {
                            // Cancellation is checked once per chunk; the partial file and its
                            // marker are kept, and -1 stops the whole list.
                            if (thread.isCancelled()) {
                                connection.disconnect();
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return -1;
                            }

                            outputStream.write(dataArr, 0, count);

                            readSize += count;

                            if (!test) {
                                Message message = Message.obtain();
                                message.what = MSG_PROGRESS;
                                message.obj = readSize;
                                handler.sendMessage(message);
                            }
                        }

                        // 사전자원 다운로드 로깅
                        if (logServer != null) {
                            String endTime = String.valueOf(System.currentTimeMillis());
                            String firstTime = String.valueOf(downloadStartTime);
                            // The URL is percent-encoded before being passed as a report field.
                            String downloadUrl = Uri.encode(dowloadResDir);
                            String status = "1";
                            String failedReason = "";
                            String errorCode = "";
                            String startPosition = String.valueOf(startDownload);
                            String dumpFile = "";


                            NclickLogger.reportDownloadStatus(logServer, downloadUrl, firstTime, endTime, status,
                                    startPosition, failedReason, errorCode, dumpFile, retryCount);
                        }
                    } else {
                        if (!test) {
                            Message message = Message.obtain();
                            readSize += startDownload;
                            message.what = MSG_PROGRESS;
                            message.obj = readSize;
                            handler.sendMessage(message);
                        }
                    }

                    // The whole file, including resumed bytes, is hashed and compared with the
                    // entry's "md5".
                    String md5AfterDownload = Md5Hasher.hashFile(resDst);
                    // A mismatch deletes the file, sends MSG_MD5_FAILED, reports the expected and
                    // computed hashes, and returns -1 without retrying.
                    if (!md5.equals(md5AfterDownload)) {
                        boolean deleted = false;
                        if (resDst.exists()) {
                            deleted = resDst.delete();
                            if (deleted) {
                                Logger.debug("delete success!");
                            } else {
                                Logger.debug("delete fail!");
                            }
                        }

                        if (!test) {
                            handler.sendEmptyMessage(MSG_MD5_FAILED);
                        }

                        String endTime = String.valueOf(System.currentTimeMillis());
                        String startTime = String.valueOf(downloadStartTime);
                        String downloadUrl = Uri.encode(dowloadResDir);
                        String status = "0";
                        String failedReason = "md5_check_falied";
                        String startPosition = String.valueOf(startDownload);
                        String serverIp = md5;
                        String resultDesc = md5AfterDownload;
                        if (logServer != null) {
                            NclickLogger.reportDownloadStatus(logServer, downloadUrl, startTime, endTime, status,
                                    startPosition, failedReason, serverIp, resultDesc, retryCount);
                        }

                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return -1;
                    } else {
                        // Recording the version makes later calls skip this entry; the
                        // "_unfinished" key is left as it is.
                        editor.putInt(dictType + "_" + resType + "_" + name, version);
                        editor.apply();
                    }


                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Leaves the retry loop and moves on to the next entry.
                    shouldRetry = 0;
                } catch (Exception e) {
                    // Disk-full errors are recognised by their message text and end the list
                    // without a retry.
                    if ((e.getMessage() != null) && (e.getMessage().contains("No space left on device"))) {
                        if (!test) {
                            handler.sendEmptyMessage(MSG_NO_SPACE);
                        }
                        String endTime = String.valueOf(System.currentTimeMillis());
                        String startTime = String.valueOf(downloadStartTime);
                        String downloadUrl = Uri.encode(dowloadResDir);
                        String status = "0";
                        String failedReason = "sdcard_space_not_enough";
                        String startPosition = String.valueOf(startDownload);
                        String serverIp = "";
                        String resultDesc = "";
                        if (logServer != null) {
                            NclickLogger.reportDownloadStatus(logServer, downloadUrl, startTime, endTime, status,
                                    startPosition, failedReason, resultDesc, serverIp, retryCount);
                        }

                        shouldRetry = 0;
                    } else if ((e instanceof FileNotFoundException) && (e.getMessage() != null) && (e.getMessage().contains("Permission denied"))) {
                        if (!test) {
                            handler.sendEmptyMessage(MSG_PERMISSION_DENIED);
                        }
                        String endTime = String.valueOf(System.currentTimeMillis());
                        String startTime = String.valueOf(downloadStartTime);
                        String downloadUrl = Uri.encode(dowloadResDir);
                        String status = "0";
                        String failedReason = "sdcard_inused";
                        String startPosition = String.valueOf(startDownload);
                        String serverIp = "";
                        String resultDesc = "";
                        if (logServer != null) {
                            NclickLogger.reportDownloadStatus(logServer, downloadUrl, startTime, endTime, status,
                                    startPosition, failedReason, resultDesc, serverIp, retryCount);
                        }

                        shouldRetry = 0;
                    } else {
                        Logger.debug("retry exception is " + e.getMessage());
                        // Other errors retry with a growing pause: the first three failures sleep
                        // 1, 2 and 3 seconds, and the fourth sends MSG_RETRY_FAILED and stops, so
                        // each file gets at most four attempts.
                        if (retryCount >= 3) {
                            shouldRetry = 0;
                            if (!test) {
                                handler.sendEmptyMessage(MSG_RETRY_FAILED);
                            }
                        } else {
                            try {
                                Logger.debug("retry count is " +  retryCount);
                                retryCount += 1;
                                Thread.sleep(1000 * retryCount);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            Logger.debug("retry after " + 1000 * retryCount);
                        }

                        String endTime = String.valueOf(System.currentTimeMillis());
                        String firstTime = String.valueOf(downloadStartTime);
                        String downloadUrl = Uri.encode(dowloadResDir);
                        String status = "0";
                        String failedReason = "connection_error";
                        String startPosition = String.valueOf(startDownload);
                        String resultDesc = "";
                        String serverIp = "";

                        if (logServer != null) {
                            NclickLogger.reportDownloadStatus(logServer, downloadUrl, firstTime, endTime, status,
                                    startPosition, failedReason, resultDesc, serverIp, retryCount);
                        }
                    }

                    e.printStackTrace();
                    // On a retry the count goes back to its value before this file, so the failed
                    // attempt's bytes are not counted twice; a resumed attempt adds the on-disk
                    // length again.
                    readSize = shouldRetry != 0 ? readSizeBeforeFile : -1;

                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Failures that are not retried return -1 once the connection and streams are
                    // closed.
                    if (shouldRetry == 0) {
                        return -1;
                    }
                }
            }
        }
        // Reached only when every entry was either skipped or downloaded and verified; a null
        // resArray returns readSize unchanged.
        return readSize;
    }

    public void cancel() {
        // Only sets the flag; the download thread notices it at its next chunk and returns -1.
        thread.setCancelled(true);
    }

    public class DownloadThread extends Thread {

        /**
         * volatile, so a flag set from another thread is seen by the download loop.
         */
        public volatile boolean cancelled = false;

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

    }

}
