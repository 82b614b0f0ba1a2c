/*
 * Application subclass that prepares shared process-wide state before any activity runs, and
 * exposes it to other code through the static instance and appContext fields. onCreate runs the
 * setup in a fixed order: it reads manifest metadata into DictionaryConfig, then builds the bitmap
 * cache, preloads sounds, starts the log reporter and the notice SDK, registers the notice and
 * help boards, and fills the word-list filter and sort options. Preferences and the activities
 * list are assigned only at the end of onCreate, so they are null until it returns. Activities
 * register themselves through addActivity and removeActivity so that finishActivities can close
 * them all at once.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.naver.android.globaldictenth.R;

import app.board.BoardInfo;
import cache.LruBitmapCache;
import app.config.DictionaryConfig;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.SoundPlayer;
import app.dictionary2.WordsUpReminders;
import app.net.LocaleTags;
import app.notice.poll.NoticeConfig;
import app.res.NoticeStrings;
import notice.AppContext;
import notice.NoticeManager;
import notice.PollingScheduler;
import app.notice3.Notice;
import app.report.NeloLogger;
import model.WordItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import jp.quatenex.common.android.notice.model.ServiceType;
import jp.quatenex.common.android.notice.model.Phase;

public class GlobalDictApplication extends Application {
	/**
	 * Set in onCreate before any other setup step, because later steps such as initNeloLogger read
	 * it directly.
	 */
	public static Context appContext;
	public static GlobalDictApplication instance = null;
	/**
	 * Created last in onCreate, so addActivity, removeActivity and finishActivities need onCreate
	 * to have finished.
	 */
	public ArrayList<Activity> activities;
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	/**
	 * Filled once by initSearchOrders; the lists are final, so callers read and change these same
	 * instances.
	 */
	public final ArrayList<WordItem> wordFilters    = new ArrayList<WordItem>();
	public final ArrayList<WordItem> sortOrders     = new ArrayList<WordItem>();
	public JSONObject configJson = null;
	/**
	 * Each name is passed to SoundPlayer.load by preloadSounds at startup.
	 */
	public final String soundNames[] = new String[] {
			"PushReminder", "Wrong", "Correct", "Excellent", "NotBad", "OhMyGod"
	};
	public LruBitmapCache<String, Bitmap> bitmapCache;
	public final static String localStorageSyncKey = "LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED";
	public final static String isAppFirstInstall   = "IS_APP_FIRST_INSTALL";
	public final static String latestVersion       = "LATEST_VERSION";
	public final static String settingValuesName   = "setting_values";
	public final static String registerNotiTime    = "REGISTER_NOTI_TIME";
	public final static String downloadDictListTag = "DOWNLOAD_DICT_LIST_TAG";
	public final static String configCacheTag      = "CONFIG_CACHE_TAG";
	public final static String intentFromWhichActivity = "INTENT_FROM_WHICH_ACTIVITY";

	static {
		// Runs when the class is first initialized, before onCreate; if the library is missing,
		// UnsatisfiedLinkError is thrown and the process cannot start.
		System.loadLibrary("ncikudict");
	}

	public static Context getAppContext() {
		return GlobalDictApplication.appContext;
	}

	public static GlobalDictApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// No duplicate check, so the same activity can be added twice and would then be finished
		// twice.
		activities.add(activity);
	}


	public final void readMetaData() {
		DictionaryConfig.IS_SOUND_ENABLED = getResources().getBoolean(R.bool.screen_small);
		// DICT_RESOURCES_PATH is used as a format string, and its placeholder is filled with the
		// package name from AppUtils.
		DictionaryConfig.DICT_RESOURCES_PATH = String.format(DictionaryConfig.DICT_RESOURCES_PATH, AppUtils.getPackageName2());
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String dictAppName = info.metaData.getString(DictionaryConfig.USER_AGENT_KEY_WEBVIEW);
			String dictAppName2 = info.metaData.getString(DictionaryConfig.USER_AGENT_KEY_LOG);
			String defPrefName = info.metaData.getString(DictionaryConfig.KEY_NOTICE_APP_ID);
			String appCode = info.metaData.getString(DictionaryConfig.KEY_APP_CODE);
			// Each metadata value replaces the DictionaryConfig default only when it is present
			// and non-empty; if the package lookup fails, the trace is printed and every default
			// is kept.
			if(dictAppName != null && dictAppName.length() > 0) DictionaryConfig.DICT_APP_NAME = dictAppName;
			if(dictAppName2 != null && dictAppName2.length() > 0) DictionaryConfig.USER_AGENT_APP_NAME = dictAppName2;
			if(defPrefName != null && defPrefName.length() > 0) DictionaryConfig.DEFAULT_PREF_NAME = defPrefName;
			if(appCode != null && appCode.length() > 0) DictionaryConfig.DICT_NOTICE_SERVICE_CODE = appCode;
		} catch(PackageManager.NameNotFoundException e) { e.printStackTrace(); }
	}

	public final void createNoticeBoard() {
		// The help board below uses the same settings; the two boards differ only in category and
		// header title.
		final BoardInfo boardInfo = new BoardInfo();
		boardInfo.category        = "notice";
		boardInfo.headerTitle     = NoticeStrings.getString("board_title_notice");
		boardInfo.headerResId     = R.drawable.board_header_bg;
		boardInfo.listSize        = 20;
		boardInfo.includeBody     = false;
		boardInfo.newMarkTerm     = 3;
		boardInfo.pcView          = false;
		AppContext.addBoard(boardInfo);
	}

	public final void createHelpBoard()
	{
		final BoardInfo boardInfo = new BoardInfo();
		boardInfo.category        = "help";
		boardInfo.headerTitle     = NoticeStrings.getString("board_title_help");
		boardInfo.headerResId     = R.drawable.board_header_bg;
		boardInfo.listSize        = 20;
		boardInfo.includeBody     = false;
		boardInfo.newMarkTerm     = 3;
		boardInfo.pcView          = false;
		AppContext.addBoard(boardInfo);
	}

	public final void createNotificationChannel() {
		// Notification channels exist only from Android O on, so older devices skip this step and
		// nothing is created.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		String strChName = getString(R.string.notification_channel_name);
		int importance = NotificationManager.IMPORTANCE_LOW;

		NotificationChannel channel = new NotificationChannel("general_channel", strChName, importance);

		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		if(notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}

	}

	/**
	 * Run when the app comes to the front (MainActivity.onResume) and leaves it (onPause): the
	 * notice SDK keeps polling for notices only while the app is visible.
	 */
	public void onSetupComplete() {
		NoticeConfig.setActivityVisible(true);
	}
	public void onCleanup() {
		NoticeConfig.setActivityVisible(false);
	}


	public void finishActivities() {
		// Null entries are skipped, and the list is cleared afterwards so finished activities are
		// no longer held.
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) != null) {
				((Activity) activities.get(i)).finish();
			}
		}
		activities.clear();
	}


	public LruBitmapCache<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public JSONObject getConfigJson() {
		return configJson;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public SharedPreferences.Editor getPreferencesEditor() {
		return preferencesEditor;
	}

	public ArrayList<WordItem> getWordFilters() {
		return wordFilters;
	}

	public ArrayList<WordItem> getSortOrders() {
		return sortOrders;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public final void initBitmapCache() {
		// Example: a 256 MB heap gives 262144 KB, and one eighth of that is a 32768 KB cache.
		// sizeOf also reports KB, so both use the same unit.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use an eighth of the available memory (in KB) for bitmaps
		final int cacheSize = maxMemory / 8;
		bitmapCache = new LruBitmapCache<String, Bitmap>(cacheSize) {
			@Override
			public int sizeOf(String key, Bitmap value) {
				// Both branches give the bitmap size in whole KB. For a 100x100 ARGB_8888 bitmap,
				// 400 row bytes times 100 rows is 40000 bytes, and 40000 / 1024 is 39. A bitmap
				// under 1 KB counts as 0.
				if(AppUtils.isAlwaysOn()) {
					return value.getByteCount() / 1024;
				}
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate() {
		super.onCreate();
		instance    = this;
		appContext  = getApplicationContext();

		// readMetaData must come before initNotice, because initNotice passes DEFAULT_PREF_NAME,
		// which the metadata may override, to the notice context.
		readMetaData();
		initBitmapCache();
		preloadSounds();
		initNeloLogger();
		initNotice();

		createNoticeBoard();
		createHelpBoard();

		// Marks the app as visible so notice polling starts right away at launch.
		onSetupComplete();

		initSearchOrders();

		AppUtils.restoreLocale();

		// Packages whose name contains "globaldictcnen" get neither the notification channel nor
		// the boot reminder.
		if (!getPackageName().contains("globaldictcnen")) {
			createNotificationChannel();

			// The boot reminder is scheduled only on Android S and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				WordsUpReminders.scheduleBootReminder();
			}
		}

		final Context context = getApplicationContext();
		// The file is named after SettingActivity's simple name. A single editor is created here
		// and shared by all callers, and nothing is committed here, which is why the lint warning
		// is suppressed.
		preferences = context.getSharedPreferences(SettingActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		activities = new ArrayList<Activity>();
	}

	public final void preloadSounds() {
		for (final String name : soundNames) {
			SoundPlayer.getInstance().load(name);
		}
	}

	public void removeActivity(Activity activity) {
		// ArrayList.remove(Object) drops only the first equal entry, so an activity added twice
		// stays in the list once.
		activities.remove(activity);
	}

	public void setConfigJson(JSONObject json)
	{
		this.configJson = json;
	}

	public final void initNeloLogger() {
		NeloLogger.init(this.getApplicationContext(), "log-collector.example", 10006, "YOUR_PROJECT_NAME", AppUtils.getVersionName(GlobalDictApplication.appContext));
	}

	public final void initNotice() {
		NoticeManager.init(this.getApplicationContext());
		NoticeManager.setCallback(new PollingScheduler() {
			@Override
			public void onNotice(Notice notice) {
				Logger.debug(notice.getContentUrl());
			}

			@Override
			public void onError(String errorMessage) {
				Logger.debug(errorMessage);
			}
		});

		AppContext.setPrefName(DictionaryConfig.DEFAULT_PREF_NAME);

		// Pick the notice server that matches the build phase
		final String phase = AppConfig.getInstance().getPhase();
		// "dev" selects ALPHA and "stg" selects BETA; any other phase falls through to the REAL
		// server.
		switch(phase) {
			case "dev":
				AppContext.setServerMode(Phase.ALPHA);
				break;
			case "stg":
				AppContext.setServerMode(Phase.BETA);
				break;
			default:
				AppContext.setServerMode(Phase.REAL);
				break;
		}

		AppContext.setService(ServiceType.LINE3RD);
		// A saved value such as "en_US" becomes Locale("en", "US"), and "ko" becomes Locale("ko").
		// Parts after the second underscore are ignored.
		String[] languageParts = AppUtils.getSavedLocaleLanguage().split("_");
		AppContext.setLocale(LocaleTags.toLocaleTag(languageParts.length > 1 ? new Locale(languageParts[0], languageParts[1]) : new Locale(languageParts[0])));
		// Country and language follow the device's default locale, while the locale set just above
		// follows the language saved in the app.
		AppContext.setCountry(LocaleTags.toCountryCode(Locale.getDefault()));
		AppContext.setLanguage(LocaleTags.toLocaleTag(Locale.getDefault()));
		AppContext.setMarket("googleplay");
		AppContext.setApiVersion(1);
	}

	public final void initSearchOrders() {
		{
			// Filters pair the is_remember column with the value to match, "0" or "1". The
			// allWords entry leaves both null, meaning no filter.
			final WordItem wordItem = new WordItem();
			wordItem.setName("notMemorizedWords");
			wordItem.setTitleResId(R.string.not_memorized_words);
			wordItem.setColumn("is_remember");
			wordItem.setSortClause("0");
			wordItem.setLogKey("wls.bynotmemoed");
			// Entries are appended in this order, so the index of each entry in the list is fixed
			// by the order of these blocks. Calling this method again appends a second copy of
			// every entry.
			wordFilters.add(wordItem);
		}
		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("memorizedWords");
			wordItem.setTitleResId(R.string.memorized_words);
			wordItem.setColumn("is_remember");
			wordItem.setSortClause("1");
			wordItem.setLogKey("wls.bymemoed");
			wordFilters.add(wordItem);
		}
		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("allWords");
			wordItem.setTitleResId(R.string.all_words);
			wordItem.setColumn(null);
			wordItem.setSortClause(null);
			wordItem.setLogKey("wls.byall");
			wordFilters.add(wordItem);
		}

		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("lastedSearchOrder");
			wordItem.setTitleResId(R.string.lasted_search_order);
			wordItem.setColumn("latest_search_time");
			// The sort clauses begin with a space, so appending one to its column gives
			// "latest_search_time DESC".
			wordItem.setSortClause(" DESC");
			wordItem.setLogKey("wls.byrecent");
			sortOrders.add(wordItem);
		}

		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("earlierAddedOrder");
			wordItem.setTitleResId(R.string.earlier_added_order);
			wordItem.setColumn("added_time");
			wordItem.setSortClause(" ASC");
			wordItem.setLogKey("wls.byoldest");
			sortOrders.add(wordItem);
		}

		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("higherLevelOrder");
			wordItem.setTitleResId(R.string.higher_level_order);
			wordItem.setColumn("level");
			wordItem.setSortClause(" DESC");
			wordItem.setLogKey("wls.bybasic");
			sortOrders.add(wordItem);
		}

		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("moreSearchOrder");
			wordItem.setTitleResId(R.string.more_search_order);
			wordItem.setColumn("search_count");
			wordItem.setSortClause(" DESC");
			wordItem.setLogKey("wls.byfreq");
			sortOrders.add(wordItem);
		}

		{
			final WordItem wordItem = new WordItem();
			wordItem.setName("randomOrder");
			wordItem.setTitleResId(R.string.random_order);
			// With an empty column, the joined clause is just " random()".
			wordItem.setColumn("");
			wordItem.setSortClause(" random()");
			wordItem.setLogKey("wls.byrandom");
			sortOrders.add(wordItem);
		}
	}
}
