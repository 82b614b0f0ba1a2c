/*
 * Fetches a pronunciation MP3 on a new background thread into a cache folder under the app's
 * external files directory, so downloadMp3 returns at once and reports nothing back. The given url
 * is first resolved through PronunciationApi to the real audio address, and the local file name is
 * also taken from it. Before each download the cache folder is pruned when its size passes a
 * limit. Any older copy with the same name is removed before the new one is written, and a partly
 * written file is deleted when the copy does not finish.
 */
package app.dictionary2;

import app.config.DictionaryConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Mp3Downloader {
    private static final String CACHE_DIR = "mp3Cache/";
    /**
     * Compared against getDirectorySizeKb, so the limit is 6144 KB, about 6 MB.
     */
    private static final float MAX_CACHE_SIZE = 6 * 1024;
    private static final int MAX_CACHE_FILES = 200;

    public static void downloadMp3(final String url) {
        Thread thread = new Thread() {
            public void run() {
                String mp3Url = null;

                try {
                    mp3Url = PronunciationApi.lookupPronunciation(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed lookup or an empty address skips the download entirely, and no file is
                // touched.
                if (mp3Url != null && mp3Url.length() > 0) {

                    HttpURLConnection connection = null;
                    InputStream in = null;
                    FileOutputStream out = null;
                    File localMp3 = null;
                    boolean isComplete = false;
                    try {

                        String localMp3Dir = AppUtils.getExternalFilesDirPath()
                                + DictionaryConfig.DICT_RESOURCES_PATH
                                + CACHE_DIR;
                        File mp3Dir = new File(localMp3Dir);
                        if (!mp3Dir.exists()) {
                            boolean isCreateSuccess = mp3Dir.mkdirs();
                            if (isCreateSuccess) {
                                Logger.debug("Created success!");
                            } else {
                                Logger.debug("Created fail!");
                            }
                        }

                        // Checked before the new file is written, so the cache can sit above the
                        // limit until the next download.
                        float dirSize = AppUtils.getDirectorySizeKb(mp3Dir);
                        if (dirSize > MAX_CACHE_SIZE) {
                            Logger.debug(" " + dirSize);
                            AppUtils.deleteOldestFiles(mp3Dir, MAX_CACHE_FILES);
                        }

                        byte[] buffer = new byte[4018];
                        int bufferLength = 0;
                        connection = (HttpURLConnection) new URL(mp3Url).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(10000);
                        connection.connect();
                        in = connection.getInputStream();

                        // Takes the text between the last slash and the last ".mp3" in the
                        // original url, so ".../audio/hello.mp3" becomes "hello.mp3". A url
                        // without ".mp3" makes substring throw, and the catch below absorbs that.
                        String localMp3Path = url.substring(
                                url.lastIndexOf("/") + 1, url.lastIndexOf(".mp3"))
                                + ".mp3";

                        localMp3 = new File(localMp3Dir + localMp3Path);

                        // An existing copy is removed first because the stream below opens in
                        // append mode and would otherwise add to the old bytes.
                        if (localMp3.exists()) {
                            boolean isDeleteSuccess = localMp3.delete();
                            if (isDeleteSuccess) {
                                Logger.debug("delete success!");
                            } else {
                                Logger.debug("delete fail!");
                            }
                        }
                        boolean isCreateSuccess = localMp3.createNewFile();
                        if (isCreateSuccess) {
                            Logger.debug("Created success!");
                        } else {
                            Logger.debug("Created fail!");
                        }

                        out = new FileOutputStream(localMp3, true);

                        while (true) {
                            bufferLength = in.read(buffer);
                            if (bufferLength == -1) {
                                break;
                            }
                            out.write(buffer, 0, bufferLength);
                        }
                        // Set only after the whole stream has been copied; the finally block uses
                        // it to decide whether to delete a partly written file.
                        isComplete = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!isComplete && localMp3 != null && localMp3.exists()) {
                            localMp3.delete();
                        }
                    }
                }
            }
        };
        thread.start();
    }
}
