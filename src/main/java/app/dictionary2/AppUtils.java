/*
 * Gathers static helpers for the dictionary app: settings kept in the shared "setting_values" JSON
 * preference, a private preference file named after this class, zip extraction into resource
 * folders, file deletion and sizing, home-screen shortcut broadcasts and device queries. The
 * static fields currentDict, defaultPronunciation and onlinePronunciation act as lazy caches: each
 * getter fills its field on first use through the matching load method. setCurrentDict writes the
 * preference and then updates the cache. getCurrentDict falls back through loadCurrentDict to
 * getDefaultDict, which takes the first entry of the downloaded dictionary list. restoreLocale
 * reads back and reapplies what setAppLocale stored.
 */
package app.dictionary2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.LaunchActivity;
import com.naver.android.globaldictenth.R;

import app.config.DictionaryConfig;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Cache for getOnlinePronunciation; null means not yet loaded, which is why the Boolean
     * wrapper is used instead of a primitive that could not tell that apart from false.
     */
    public static Boolean onlinePronunciation = null;
    /**
     * Cache for getCurrentDict; null until loadCurrentDict or setCurrentDict fills it.
     */
    public static String currentDict = null;
    /**
     * Cache for getDefaultPronunciation, filled on first call by loadDefaultPronunciation.
     */
    public static String defaultPronunciation = null;
    public static JSONArray dictList = null;
    /**
     * This key and the next two index the private preference file whose name is this class's
     * simple name; the setters here write them and the getters read them back.
     */
    public static final String installedAppVersionCodeKey = "INSTALLED_APP_VER_CODE";
    public static final String currentLocaleLanguageKey = "CURRENT_LOCALE_LANGUAGE";
    public static final String latestAsyncCachingStudyDataTimeTagKey = "LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG";
    public static final String compatibleModeKey = "IS_COMPATIBLE_MODE";
    public static final String generalChannelKey = "general_channel";
    /**
     * Set to true at the start of unzipFile and back to false when it finishes, so other code can
     * check whether an extraction is running.
     */
    public static boolean isUnzipping = false;

    /**
     * Fixed switches: isAlwaysOn and isFeatureOn return true and isAlwaysOff returns false, so
     * branches on them are decided without any stored setting.
     */
    public static boolean isAlwaysOn() {
        return true;
    }

    public static boolean isAlwaysOff() {
        return false;
    }

    public static boolean isFeatureOn() {
        return true;
    }

    /**
     * Compares the running SDK level with the named release; removeJsonArrayItem uses this check
     * to choose JSONArray.remove.
     */
    public static boolean isKitKatOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns 100 when setInstalledAppVersionCode has never stored a value.
     */
    public static int getInstalledAppVersionCode() {
        return GlobalDictApplication.getInstance().getSharedPreferences(AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).getInt(installedAppVersionCodeKey, 100);
    }

    /**
     * Returns 0 when setLatestAsyncCachingStudyDataTimeTag has never run.
     */
    public static long getLatestAsyncCachingStudyDataTimeTag() {
        return GlobalDictApplication.getAppContext().getSharedPreferences(AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).getLong(latestAsyncCachingStudyDataTimeTagKey, 0);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and the
     * catch turns that, or any other failure, into false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            Logger.debug(info.packageName);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount reports a different
     * state and gives false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    // Loads the dictionary page first, then the requested url after a delay
    public static void loadUrlDelayed(WebView webView, String url, Activity activity) {
        webView.loadUrl(WebViewPool.getDictUrl());
        final Timer timer = new Timer();
        // Overriding run lets the task cancel its own Timer after it fires, so the timer thread
        // ends after this single load.
        DelayedUrlLoadTask delayedUrlLoadTask = new DelayedUrlLoadTask(activity, webView, url) {
            @Override
            public void run() {
                super.run();
                timer.cancel();
            }
        };
        // The delay is in milliseconds, so the requested url loads about six seconds after the
        // dictionary page starts loading.
        timer.schedule(delayedUrlLoadTask, 6000);
    }

    /**
     * Runs on a new thread for each call. In silent mode nothing happens. In vibrate mode the
     * device vibrates for 500 ms, but only when vibrate is true. In normal ringer mode SoundPlayer
     * plays the sound for dictName, and the vibrate flag is ignored.
     */
    public static void playAlert(final String dictName, final boolean vibrate) {
        new Thread() {
            @Override
            public void run() {
                AudioManager am = (AudioManager) GlobalDictApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                int soundStatus = am.getRingerMode();
                if (soundStatus == AudioManager.RINGER_MODE_SILENT || soundStatus == AudioManager.RINGER_MODE_VIBRATE) {
                    if(vibrate && soundStatus == AudioManager.RINGER_MODE_VIBRATE) {
                        Vibrator v = (Vibrator) GlobalDictApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                    }
                } else {
                    SoundPlayer.getInstance().play(dictName);
                }
            }
        }.start();
    }

    /**
     * Adds the current time in milliseconds as a ts parameter in the fragment. A url that already
     * contains '#' gets "&ts=<millis>"; any other url gets "#ts=<millis>", so page.html becomes
     * page.html#ts=<millis>.
     */
    public static String appendTimestamp(String url) {
        if (url.contains("#")) {
            return url + "&ts=" + System.currentTimeMillis();
        } else {
            return url + "#ts=" + System.currentTimeMillis();
        }
    }

    /**
     * On API 19 and later, JSONArray.remove edits the same array and returns it. On older levels,
     * which lack that method, a new array is built with every element except index idx. On that
     * copy path, an idx outside 0..length-1 copies everything, and a read failure returns the
     * input unchanged.
     */
    @TargetApi(19)
    public static JSONArray removeJsonArrayItem(JSONArray jsonArray, int idx) {
        if(AppUtils.isKitKatOrLater()) {
            jsonArray.remove(idx);
            return jsonArray;
        }
        JSONArray resArray = new JSONArray();

        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                if (i != idx) {
                    resArray.put(jsonArray.get(i));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return jsonArray;
        }

        return resArray;
    }

    /**
     * Sorts the folder's entries by last-modified time, oldest first, and deletes the first
     * numOfFiles of them. For example, 10 files with numOfFiles 3 removes the three oldest.
     * Subfolders are counted as entries, and File.delete removes a directory only when it is
     * empty; failures are only logged.
     */
    public static void deleteOldestFiles(File folder, int numOfFiles) {
        File[] files = folder.listFiles();
        List<File> fileList = new ArrayList<File>();
        Collections.addAll(fileList, files);
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File object1, File object2) {
                return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified());
            }
        });

        // Clamps the count, so asking for more files than exist deletes all of them instead of
        // indexing past the end of the list.
        int finalValue = numOfFiles > fileList.size() ? fileList.size() : numOfFiles;

        for (int j = 0; j < finalValue; j++) {
            if(fileList.get(j).delete()){
                Logger.debug(fileList.get(j).getName() + " is deleted!");
            }else{
                Logger.debug(fileList.get(j).getName() + " is not deleted!");
            }
        }
    }

    /**
     * Stores dict as "currentDict" in the "setting_values" JSON and updates the cache. When
     * settings exist, the write happens only if the saved currentDict is non-empty and differs
     * from dict, so settings without a currentDict entry are left as they are. When there are no
     * settings, a fresh JSON holding only currentDict is saved. A parse failure is printed and
     * changes nothing.
     */
    public static void setCurrentDict(String dict) {
        try {
            String settings = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
            if(settings.length() > 0) {
                JSONObject object = new JSONObject(settings);
                String savedDict = object.optString("currentDict", "");
                if(savedDict != null && savedDict.length() > 0 && !savedDict.equals(dict)){
                    object.put("currentDict", dict);
                    GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", object.toString());
                    GlobalDictApplication.getInstance().getPreferencesEditor().commit();
                    currentDict = dict;
                }
            } else {
                JSONObject object = new JSONObject();
                object.put("currentDict", dict);
                GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", object.toString());
                GlobalDictApplication.getInstance().getPreferencesEditor().commit();
                currentDict = dict;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes asynchronously with apply; getInstalledAppVersionCode reads the same key from the
     * same private file.
     */
    public static void setInstalledAppVersionCode(int versionCode) {
        SharedPreferences.Editor editor = GlobalDictApplication.getInstance().getSharedPreferences(
                AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putInt(installedAppVersionCodeKey, versionCode);
        editor.apply();
    }

    /**
     * The Long is unboxed by putLong, so passing null throws a NullPointerException.
     */
    public static void setLatestAsyncCachingStudyDataTimeTag(Long timeTag) {
        SharedPreferences.Editor editor = GlobalDictApplication.getAppContext().getSharedPreferences(
                AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putLong(latestAsyncCachingStudyDataTimeTagKey, timeTag);
        editor.apply();
    }

    /**
     * Changes the locale on the given context's resource configuration in place, then saves only
     * the language code. For example, Locale("zh","TW") is stored as "zh", so the region is not
     * kept.
     */
    public static void setAppLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        SharedPreferences.Editor editor = GlobalDictApplication.getAppContext().getSharedPreferences(
                AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(currentLocaleLanguageKey, locale.getLanguage());
        editor.apply();
    }

    /**
     * Extracts the zip at fileName into the folder that holds it, with "temp" removed from the
     * path: /x/dbRes/temp/a.zip unzips into /x/dbRes/. Entry names are appended directly to that
     * path, which in this example ends with '/'. Any IOException, including an entry that resolves
     * outside the target, stops the extraction and is only printed, so the caller gets no error
     * signal.
     */
    public static void unzipFile(String fileName, boolean isOverwrite){
        isUnzipping = true;
        // replace removes every occurrence of "temp" in the folder path, not only a trailing
        // folder name.
        String unzipPath = fileName.substring(0, fileName.lastIndexOf("/")).replace("temp", "");
        // For targets under /dbRes/, the old contents are wiped first, but anything named "temp"
        // is kept, such as the folder holding the archive in the example above. Deleting the
        // target folder itself then fails while temp is still inside it.
        if(unzipPath.contains("/dbRes/")) {
            deleteRecursivelyExcept(new File(unzipPath), "temp");
        }

        // mkdir creates only the last level and returns false if the folder already exists; the
        // result is only logged.
        File file = new File(unzipPath);
        if (file.mkdir()) {
            Logger.debug("Dir created success!");
        } else{
            Logger.debug("Dir created fail!");
        }
        ZipFile zipFile = null;
        InputStream in = null;
        OutputStream out = null;
        BufferedOutputStream dest = null;

        try {
            zipFile = new ZipFile(fileName);
            // This canonical base is what isInsideDirectory compares against, so that entry names
            // such as ../x, which resolve outside the target folder, are rejected.
            String basePath = new File(unzipPath).getCanonicalPath();
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                byte[] buffer = new byte[2048];
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryFileName = unzipPath + entry.getName();
                if (!isInsideDirectory(basePath, new File(entryFileName))) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }

                // For directory entries with isOverwrite, an existing folder is removed with all
                // its contents and recreated empty. Without isOverwrite the folder is kept. In
                // both cases mkdirs creates any missing parents.
                if (entry.isDirectory()) {
                    File unzipFile = new File(entryFileName);
                    if(unzipFile.exists() && unzipFile.isDirectory()) {
                        if(isOverwrite) {
                            deleteRecursively(unzipFile);
                        }
                    }
                    if (!unzipFile.exists()) {
                        if(unzipFile.mkdirs()) {
                            Logger.debug("Created success!");
                        } else {
                            Logger.debug("Created fail!");
                        }
                    }
                    continue;
                }
                // For a new file, its parent folders are created first. An existing file is
                // deleted only with isOverwrite; even without it, its contents are replaced,
                // because the FileOutputStream opened below truncates the file.
                File unzipFile = new File(entryFileName);
                if (!unzipFile.exists()) {
                    File parentFile = new File(entryFileName.substring(0, entryFileName.lastIndexOf("/")));
                    if(parentFile.mkdirs()){
                        Logger.debug("Created success!");
                    }else{
                        Logger.debug("Created fail!");
                    }
                } else {
                    if(isOverwrite) {
                        if(unzipFile.delete()) {
                            Logger.debug("delete success!");
                        } else {
                            Logger.debug("delete fail!");
                        }
                    }
                }
                if (!unzipFile.exists()) {
                    if(unzipFile.createNewFile()) {
                        Logger.debug("Created success!");
                    } else {
                        Logger.debug("Created fail!");
                    }
                }

                in = zipFile.getInputStream(entry);
                out = new FileOutputStream(unzipFile);
                dest = new BufferedOutputStream(out, 2048);
                int count;
                // Copies in chunks of up to 2048 bytes until read returns -1 at the end of the
                // entry.
                while ((count = in.read(buffer)) > -1) {
                    dest.write(buffer, 0, count);
                }
                // The streams are closed for each entry, so each file is complete before the next
                // entry starts. The finally block closes them again, and any exception raised
                // there is only printed.
                dest.flush();
                dest.close();
                out.close();
                in.close();
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dest != null) {
                    dest.close();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset both after success and after a caught IOException.
        isUnzipping = false;
    }

    /**
     * True when the canonical path equals the base or lies under it. The separator is added before
     * the prefix test, so for base /x/dbRes a sibling such as /x/dbRes2/f does not pass.
     */
    private static boolean isInsideDirectory(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    public static boolean fileExists(String filePath) {
        String pureFilePath = filePath.replaceFirst("file://", "");
        int index = pureFilePath.indexOf("#");
        if (index > 0) {
            pureFilePath = pureFilePath.substring(0, index);
        }

        if (new File(pureFilePath).exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the saved language, or the system language when none is saved, and splits it on '_'.
     * "zh_TW" becomes Locale("zh","TW") and "en" becomes Locale("en"). setAppLocale then applies
     * it and stores its language again.
     */
    public static void restoreLocale() {
        String LanguageToLoad = GlobalDictApplication.getAppContext().getSharedPreferences(AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).getString(currentLocaleLanguageKey, getSystemLocaleLanguage());
        String[] languageParts = LanguageToLoad.split("_");
        Locale locale = languageParts.length > 1 ? new Locale(languageParts[0], languageParts[1]) : new Locale(LanguageToLoad);
        setAppLocale(GlobalDictApplication.getAppContext(), locale);
    }

    /**
     * Looks up the label and icon by name in this package's resources and returns quietly if
     * either is missing, since getIdentifier returns 0 for an unknown name. The broadcast asks the
     * launcher to add a shortcut that starts LaunchActivity with a MAIN/LAUNCHER intent, with the
     * "duplicate" extra set to false.
     */
    public static void addHomeShortcut(Context context) {
        int labelId = context.getResources().getIdentifier("app_name", "string", getPackageName2());
        int iconId = context.getResources().getIdentifier("ic_launcher", "drawable", getPackageName2());

        if (labelId == 0 || iconId == 0) {
            return;
        }

        Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installShortcutIntent.putExtra("duplicate", false);

        String shortcutName = context.getString(labelId);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, iconId);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        Intent runApplicationIntent = new Intent(context, LaunchActivity.class);
        runApplicationIntent.setAction("android.intent.action.MAIN");
        runApplicationIntent.addCategory("android.intent.category.LAUNCHER");
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, runApplicationIntent);

        context.sendBroadcast(installShortcutIntent);
    }

    // Adds a home shortcut whose icon matches the build environment
    public static void addEnvironmentShortcut(Context context) {
        Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installShortcutIntent.putExtra("duplicate", false);

        String shortcutName = context.getString(R.string.app_name);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // The phase string picks the icon: dev, stg and real each have their own drawable, and any
        // other value uses the normal launcher icon. A null phase would throw when the switch runs
        // on it.
        String env = AppConfig.getInstance().getPhase();
        Logger.debug(env);
        int iconId;
        switch (env) {
            case "dev":
                iconId = R.drawable.ic_launcher_dev;
                break;
            case "stg":
                iconId = R.drawable.ic_launcher_stg;
                break;
            case "real":
                iconId = R.drawable.ic_launcher_real;
                break;
            default:
                iconId = R.drawable.ic_launcher;
                break;
        }
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, iconId);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        Intent runApplicationIntent = new Intent(context, LaunchActivity.class);
        runApplicationIntent.setAction("android.intent.action.MAIN");
        runApplicationIntent.addCategory("android.intent.category.LAUNCHER");
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, runApplicationIntent);

        context.sendBroadcast(installShortcutIntent);
    }

    /**
     * Uses the same app name and the same MAIN/LAUNCHER intent for LaunchActivity that the add
     * methods put into their broadcasts.
     */
    public static void removeHomeShortcut(Context context) {
        Intent uninstallShortcutIntent   = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        String shortcutName = context.getString(R.string.app_name);
        uninstallShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        Intent runApplicationIntent = new Intent(context, LaunchActivity.class);
        runApplicationIntent.setAction("android.intent.action.MAIN");
        runApplicationIntent.addCategory("android.intent.category.LAUNCHER");
        uninstallShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, runApplicationIntent);
        context.sendBroadcast(uninstallShortcutIntent);
    }

    /**
     * Deletes children depth-first before the node itself, because File.delete removes only empty
     * directories; failures are logged and the walk continues.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int size = files.length;

            if (size > 0) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
        }
        if (file.delete()) {
            Logger.debug("delete success!");
        } else {
            Logger.debug("delete fail!");
        }
    }

    /**
     * Follows the same walk as deleteRecursively, but any file or folder whose name equals
     * exception is skipped along with its whole subtree. Its ancestors then fail to delete because
     * they are not empty.
     */
    public static void deleteRecursivelyExcept(File file, String exception) {
        if (file.getName().equals(exception)) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int size = files.length;

            if (size > 0) {
                for (File f : files) {
                    deleteRecursivelyExcept(f, exception);
                }
            }
        }
        if (file.delete()) {
            Logger.debug("delete success!");
        } else {
            Logger.debug("delete fail!");
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    // The e2id dictionary nests the item under "a"; others keep it at top level
    public static String getDictionaryKey(JSONObject itemObj) {
        String key = getCurrentDict();
        String headword = "";
        String type = "0";
        // For e2id, the first object in array "a" supplies "b" and "c"; if "a" or its first object
        // is missing, the key is just "0".
        if(key.equals("e2id")) {
            JSONArray c = itemObj.optJSONArray("a");
            if (c != null) {
                JSONObject m = c.optJSONObject(0);
                if (m != null) {
                    headword = m.optString("b", "");
                    type = m.optString("c", "0");
                }
            }
        } else {
            headword = itemObj.optString("b", "");
            type = itemObj.optString("o", "0");
        }
        // Joins the two parts with no separator: headword "run" with type "1" gives "run1".
        // Missing fields fall back to "" and "0".
        return headword + type;
    }

    /**
     * Free external storage in MB: the available block count times the block size, divided by 1024
     * twice. Both values are held as long before multiplying. For example, 2,000,000 blocks of
     * 4096 bytes give 7812 MB.
     */
    public static long getAvailableStorageMb() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize =  stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks*blockSize/1024/1024;
    }

    // Reads the MemTotal line of /proc/meminfo (in kB) and returns it in MB
    public static long getTotalMemoryMb() {
        String str1 = "/proc/meminfo";
        String str2="";
        long initial_memory=0;

        FileReader localFileReader = null;
        try {
            localFileReader = new FileReader(str1);
            // Only the first line is read, which the existing comment above the method takes to be
            // the MemTotal line.
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8);

            try {
                str2 = localBufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            int firstNumberStartIndex = 0;
            int firstNumberEndIndex = 0;

            if(str2 != null) {
                firstNumberStartIndex = str2.indexOf(':');
                firstNumberEndIndex = str2.indexOf('k');

                // Parses the text between ':' and the first 'k' and divides it by 1024. For
                // example, "MemTotal: 3924256 kB" gives 3832 MB. If either marker is missing, the
                // result stays 0.
                if (firstNumberStartIndex > -1 && firstNumberEndIndex > -1) {
                    initial_memory = Integer.parseInt(str2.substring(firstNumberStartIndex + 1, firstNumberEndIndex).trim())/1024;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return initial_memory;
    }

    /**
     * getRunningTasks(1) returns the most recent task, and this returns the package of its top
     * activity. The result is null when the service, the task list or the component is
     * unavailable, or when any exception is thrown.
     */
    public static String getTopActivityPackage(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }

            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks == null) {
                return null;
            }

            final ComponentName componentName = tasks.get(0).topActivity;
            if (componentName == null) {
                return null;
            }

            return componentName.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the dictionary code from preferences once; later calls reuse the cache until
     * setCurrentDict changes it.
     */
    public static String getCurrentDict() {
        if(currentDict == null) {
            currentDict = loadCurrentDict();
        }
        return currentDict;
    }


    /**
     * Reads "currentDict" from the "setting_values" JSON. When it is missing, empty or unparsable,
     * the first downloaded dictionary is used instead, and an empty download list gives an empty
     * string. The result is also stored in the cache.
     */
    public static String loadCurrentDict() {
        String result = null;
        SharedPreferences prefs = GlobalDictApplication.getInstance().getPreferences();
        String settings = prefs.getString("setting_values", "");

        String savedCurrentDict = "";
        if(settings.length() > 0) {
            try {
                JSONObject object = new JSONObject(settings);
                savedCurrentDict = object.optString("currentDict", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(savedCurrentDict.length() < 1) {
            savedCurrentDict = AppUtils.getDefaultDict();
        }
        result = savedCurrentDict;
        currentDict = result;

        return result;
    }

    /**
     * Chinese system locales keep the full Locale.toString form, such as "zh_CN", so restoreLocale
     * can rebuild the region. Other languages give only the language code, such as "en".
     */
    public static String getSystemLocaleLanguage() {
        String result;
        if(java.util.Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            result = java.util.Locale.getDefault().toString();
        } else {
            result = java.util.Locale.getDefault().getLanguage();
        }
        Logger.debug(result);

        return result;
    }

    /**
     * Falls back to the system language when setAppLocale has never saved one.
     */
    public static String getSavedLocaleLanguage() {
        return GlobalDictApplication.getAppContext().getSharedPreferences(AppUtils.class.getSimpleName(), Context.MODE_PRIVATE).getString(currentLocaleLanguageKey, getSystemLocaleLanguage());
    }

    /**
     * Package name of the application instance; addHomeShortcut uses it to look up resources by
     * name.
     */
    public static String getPackageName2() {
        return GlobalDictApplication.getInstance().getPackageName();
    }

    /**
     * Sums lengths in bytes, recursing into subfolders through getDirectorySizeBytes, and converts
     * to KB only at the end so rounding happens once. For example, files of 1500 and 1600 bytes
     * give 3 KB, not 2.
     */
    public static long getDirectorySizeKb(File file) {
        long imagesSize = 0;
        File[] files = file.listFiles();
        for (File imageFile : files) {
            if (imageFile.isDirectory()) {
                imagesSize = imagesSize + getDirectorySizeBytes(imageFile);
            }
            else {
                imagesSize = imagesSize + imageFile.length();
            }
        }
        return imagesSize / 1024;
    }

    private static long getDirectorySizeBytes(File file) {
        long size = 0;
        for (File f : file.listFiles()) {
            size += f.isDirectory() ? getDirectorySizeBytes(f) : f.length();
        }
        return size;
    }

    /**
     * Returns the first entry of the downloaded dictionary list, or an empty string if the list is
     * empty.
     */
    public static String getDefaultDict() {
        String result = "";
        JSONArray array = getDownloadDictList();
        if(array.length() > 0) {
            result = array.optString(0);
        }
        return result;
    }

    /**
     * Loads the pronunciation setting once and caches it, the same way getCurrentDict does for the
     * dictionary.
     */
    public static String getDefaultPronunciation() {
        if(defaultPronunciation == null) {
            defaultPronunciation = loadDefaultPronunciation();
        }
        return defaultPronunciation;
    }

    /**
     * Reads "defaultPron" from the settings JSON and uses "US" when it is missing, empty or
     * unparsable; the result is also cached.
     */
    public static String loadDefaultPronunciation() {
        String result = null;
        SharedPreferences prefs = GlobalDictApplication.getInstance().getPreferences();
        String settings = prefs.getString("setting_values", "");

        String savedCurrentPronunciation = "";
        if(settings.length() > 0) {
            try {
                JSONObject object = new JSONObject(settings);
                savedCurrentPronunciation = object.optString("defaultPron", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(savedCurrentPronunciation.length() < 1) {
            savedCurrentPronunciation = "US";
        }
        result = savedCurrentPronunciation;
        defaultPronunciation = result;

        return result;
    }

    /**
     * A stored false is cached like true, so preferences are read only on the first call.
     */
    public static Boolean getOnlinePronunciation() {
        if(onlinePronunciation == null) {
            onlinePronunciation = loadOnlinePronunciation();
        }
        return onlinePronunciation;
    }

    /**
     * Parses the JSON array saved under DOWNLOAD_DICT_LIST_TAG. When nothing is saved, the default
     * is a one-element array holding "enid". Unparsable text gives an empty array, not null.
     */
    public static JSONArray getDownloadDictList() {
        String savedDictList = GlobalDictApplication.getInstance().getPreferences().getString("DOWNLOAD_DICT_LIST_TAG", "[\"enid\"]");
        JSONArray dictList = new JSONArray();
        try {
            dictList = new JSONArray(savedDictList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dictList;
    }


    /**
     * Reads "e2id_onlinePron" from the settings JSON. With no settings, a missing key or a value
     * that cannot be read as a boolean, the result stays false. Either way the result is cached.
     */
    public static Boolean loadOnlinePronunciation() {
        String settings = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
        Boolean result = false;
        if(settings.length() > 0) {
            try {
                JSONObject object = new JSONObject(settings);
                result = object.getBoolean("e2id_onlinePron");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onlinePronunciation = result;
        return result;
    }

    public static String getExternalCacheDirPath() {
        return GlobalDictApplication.getAppContext().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * getWebResUrl builds its url on this folder.
     */
    public static String getExternalFilesDirPath() {
        return GlobalDictApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Sums the "size" of each zip over every type listed in supportedDictTypes, finding each
     * type's array under "dbRes". For example, types [x, y] with zips of 10 and 20 under x and 5
     * under y give 35. A zip with no size counts as 0.
     */
    public static long getDbResSize(JSONObject object) {
        JSONArray dictTypesArr = object.optJSONArray("supportedDictTypes");
        JSONObject dbResObj = object.optJSONObject("dbRes");
        long fileSize = 0;

        for(int i = 0; i < dictTypesArr.length(); i++) {
            JSONArray dictTypeArr = dbResObj.optJSONArray(dictTypesArr.optString(i));

            int dictTypeSize = 0;
            for(int j = 0; j < dictTypeArr.length(); j++) {
                JSONObject dbZipObj = dictTypeArr.optJSONObject(j);
                int zipfileSize = dbZipObj.optInt("size");
                dictTypeSize += zipfileSize;
            }
            fileSize += dictTypeSize;
        }
        return fileSize;
    }

    /**
     * Follows the same walk as getDbResSize but sums "unzipsize"; here a type with no array under
     * dbRes adds 0.
     */
    public static long getDbResUnzipSize(JSONObject object) {
        JSONArray dictTypesArr = object.optJSONArray("supportedDictTypes");
        JSONObject dbResObj = object.optJSONObject("dbRes");
        long fileSize = 0;

        for(int i = 0; i < dictTypesArr.length(); i++) {
            JSONArray dictTypeArr = dbResObj.optJSONArray(dictTypesArr.optString(i));

            int dictTypeSize = 0;
            for(int j = 0; dictTypeArr != null && j < dictTypeArr.length(); j++) {
                JSONObject dbZipObj = dictTypeArr.optJSONObject(j);
                int zipfileSize = dbZipObj.optInt("unzipsize");
                dictTypeSize += zipfileSize;
            }
            fileSize += dictTypeSize;
        }
        return fileSize;
    }

    public static String getWebResUrl() {
        String retValue = "";
        retValue = "file://" + getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "webRes/";
        return retValue;
    }

    /**
     * Decodes with the platform default charset and appends '\n' after every line, including the
     * last, even if the source has no final newline. An empty stream gives "". The reader, and
     * with it the stream, is closed even when reading fails.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The SIM operator string is the country code followed by the network code, and the first
     * three characters are taken: "12345" gives "123". A string of three characters or fewer gives
     * an empty string.
     */
    public static String getMobileCountryCode() {
        String mcc = "";
        TelephonyManager tel = (TelephonyManager) GlobalDictApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getSimOperator();

        if (networkOperator != null && networkOperator.length() > 3) {
            mcc = networkOperator.substring(0, 3);
        }
        return mcc;
    }


    /**
     * Takes everything after the first three characters, so "12345" gives "45". The same length
     * rule as getMobileCountryCode applies.
     */
    public static String getMobileNetworkCode() {
        String mnc = "";
        TelephonyManager tel = (TelephonyManager) GlobalDictApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getSimOperator();

        if (networkOperator != null && networkOperator.length() > 3) {
            mnc = networkOperator.substring(3, networkOperator.length());
        }
        return mnc;
    }

}
