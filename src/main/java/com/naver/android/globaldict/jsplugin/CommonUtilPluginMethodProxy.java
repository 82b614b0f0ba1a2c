/*
 * Connects JavaScript calls from a hybrid WebView to native app behaviour. Each public method
 * reads positional arguments from a JsonArrayReader, may write one value into a PluginResult, and
 * returns false when a required argument is null. Most methods check the runtime type of the
 * activity exposed by the shared hybridComponent and, when it matches, post the work to that
 * activity's UI thread with runOnUiThread; when no type matches, nothing happens but true is still
 * returned. Other methods act on app-wide state such as shared preferences, the clipboard,
 * CacheStore, the locale and reminders. setSettingValues runs a fixed sequence: compare the
 * dictionary, commit the JSON, then apply it through processSettings.
 */
package com.naver.android.globaldict.jsplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.SettingActivity;
import com.naver.android.globaldict.SinglePageActivity;
import com.naver.android.globaldict.SpeechBaseActivity;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary2.AppUtils;
import app.dictionary2.CacheStore;
import app.dictionary2.WebResourceChecker;
import app.dictionary2.Logger;
import app.dictionary2.Mp3Downloader;
import app.dictionary2.NetworkUtils;
import app.dictionary2.NclickLogger;
import app.dictionary2.WordsUpReminders;
import app.dictionary.StudyDataStore;
import app.config.DictionaryConfig;
import app.web.JsonArrayReader;

public class CommonUtilPluginMethodProxy {
	
	/**
	 * Source of the hosting activity for every method. getActivity() is called again for each
	 * instanceof check and again inside each posted run, so the cast in run depends on it still
	 * returning an activity of the type checked earlier.
	 */
	private HybridInterface hybridComponent;

	/**
	 * Blocks construction without a component; every method dereferences hybridComponent, so an
	 * instance without one could not work.
	 */
	private CommonUtilPluginMethodProxy(){}

	/**
	 * Only the component is kept; every native action goes through its activity.
	 */
	public CommonUtilPluginMethodProxy(HybridInterface hybridComponent, HybridWebView hybridWebView){
		this.hybridComponent = hybridComponent;
	}

	/**
	 * Returns false for null, empty or malformed JSON. Otherwise compares "currentDict", with an
	 * empty string when the key is missing, against AppUtils.getCurrentDict().
	 */
	private boolean isDictTypeChanged(String settingValues){
		boolean changed = false;
		if(settingValues !=null && settingValues.length()>0){
			try {
				JSONObject json = new JSONObject(settingValues);
				String currentDictType = json.optString("currentDict", "");
				if(!AppUtils.getCurrentDict().equals(currentDictType)){
					changed = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return changed;
	}
	//language, keepScreen 처리
	private void processSettings(String settingValues, boolean isDictChanged){
		// A null or empty string changes nothing. Malformed JSON is caught below, so no setting is
		// applied at all because parsing comes first.
		if(settingValues !=null && settingValues.length()>0){
			try {
				JSONObject json = new JSONObject(settingValues);
				// When the key is missing, language falls back to the system language. keepScreen
				// falls back to "close", so any value other than exactly "open" clears the
				// keep-screen flag.
				String language = json.optString("language", AppUtils.getSystemLocaleLanguage());
				final String keepScreen = json.optString("keepScreen", "close");
				// Only after a dictionary switch does it reload the current dictionary and
				// reinitialise the native dictionary, and then ask MainActivity, when that is the
				// host, to reload its pages on the UI thread.
				if(isDictChanged){
					AppUtils.loadCurrentDict();
					NcikuDictJni.initialNcikuDict();
					if(hybridComponent.getActivity() instanceof MainActivity){
						// The Thread object here only serves as a Runnable and is never started,
						// so run executes on the UI thread. The same pattern appears in every
						// runOnUiThread call in this class.
						hybridComponent.getActivity().runOnUiThread(new Thread(){
							@Override
							public void run(){
								((MainActivity)hybridComponent.getActivity()).reloadMainPages();
							}
						});
					}
				}
				
				// Window flags belong to the activity's window, so they are added or cleared on
				// the UI thread. This runs on every settings update, whether or not the dictionary
				// changed.
				hybridComponent.getActivity().runOnUiThread(new Thread(){
					@Override
					public void run(){
						if(keepScreen.equals("open")){
							hybridComponent.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}else{
							hybridComponent.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				});
				
				// Turns a few display names into language codes. Values that match no case, such
				// as "ja" or "pt_BR", pass through unchanged.
				switch (language) {
				case "English":
					language = "en";
					break;

				case "Indonesian":
					language = "in";
					break;
				
				case "zh_CN":
					language = "zh";
					break;
				}
				// Only the part before the first underscore becomes the Locale language: "pt_BR"
				// becomes "pt", "English" was already mapped to "en", and "zh_CN" was already
				// mapped to "zh".
				AppUtils.setAppLocale(GlobalDictApplication.getAppContext(), new Locale(language.split("_")[0]));
				// Receives the whole settings object rather than selected fields, so reminder
				// scheduling reads whatever keys it needs from the same JSON.
				WordsUpReminders.scheduleWordsUpReminders(json);
				AppUtils.loadOnlinePronunciation();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The hash at index 0 is required. A failure while sending is printed and swallowed, so the
	 * method still returns true.
	 */
	public boolean asyncSendLog(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		String hash = args.getString(0);
		try {
			NclickLogger.sendClick(hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean cacheMp3WithUrl(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		String url = args.getString(0);
		Logger.debug(url);
		int firstIndex = url.lastIndexOf("/")+1;
		int lastIndex = url.lastIndexOf(".mp3");
		// Rejects a URL with no slash (firstIndex 0), with no ".mp3" (lastIndex -1), or whose last
		// ".mp3" comes before its last slash, as in "a.mp3/b". A URL ending in "/.mp3" passes with
		// an empty name.
		if(firstIndex==0||lastIndex==-1||firstIndex>lastIndex){//url 이 비정상적인경우
			return false;
		}
		// The cache file sits under the external files dir, then the dictionary resource path,
		// then "mp3Cache/", named after the URL's last segment. Two URLs that end in the same file
		// name therefore share one cache entry.
		String tts = AppUtils.getExternalFilesDirPath()+DictionaryConfig.DICT_RESOURCES_PATH+"mp3Cache/"+url.substring(firstIndex, lastIndex)+".mp3";
		java.io.File ttsFile = new java.io.File(tts);
		// A download starts only when no cached file exists, and it always uses the full original
		// URL.
		if(!ttsFile.exists()){
			Mp3Downloader.downloadMp3(url);
		}
		return true;
	}

	/**
	 * restoreLocale runs for every host. Only a SettingActivity host is then replaced: it starts
	 * MainActivity, turns off the transition animation with (0, 0), and finishes itself.
	 */
	public boolean changeAppLanguage(JsonArrayReader args, PluginResult res) {
		//change app local
		AppUtils.restoreLocale();
		if(hybridComponent.getActivity() instanceof SettingActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread(){
				@Override
				public void run(){
					Intent intent = new Intent(hybridComponent.getActivity(), MainActivity.class);
					hybridComponent.getActivity().startActivity(intent);
					hybridComponent.getActivity().overridePendingTransition(0, 0);
					hybridComponent.getActivity().finish();
				}
			});
		}
		
		return true;
	}

	public boolean changePopupLayerText(JsonArrayReader args, PluginResult res) {
		if (args.isNull(0)) {
			return false;
		}
		final String text = args.getString(0);
		if (hybridComponent.getActivity() instanceof SpeechBaseActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SpeechBaseActivity) hybridComponent.getActivity()).applyPopupTexts(text);
				}
			});
		}
		return true;
	}

	public boolean closePopupView(JsonArrayReader args, PluginResult res) {
		if (hybridComponent.getActivity() instanceof MainActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).dismissWordCardPopup();
				}
			});
		}
		return true;
	}

	/**
	 * A null first argument is allowed, and finishWithUrl then receives null.
	 */
	public boolean closeSingleView(JsonArrayReader args, PluginResult res) {
		String url = null;
		if (!args.isNull(0)) {
			url = args.getString(0);
		}
		if(hybridComponent.getActivity() instanceof SinglePageActivity){
			final String finishUrl = url;
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).finishWithUrl(finishUrl);
				}
			});
			
		}
		return true;
	}

	public boolean closeWalkthroughPage(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).hideBottomPanel();					
				}
			});
		}
		return true;
	}

	public boolean copyUrl(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final String url = args.getString(0);
		// Uses the text-only android.text.ClipboardManager, and always through the application
		// context rather than the activity.
		ClipboardManager clipboard = (ClipboardManager)GlobalDictApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(url);
		return true;
	}

	public boolean getAppCurrentVersion(JsonArrayReader args, PluginResult res) {
		res.putString(AppUtils.getVersionName(GlobalDictApplication.getAppContext()));
		return true;
	}

	public boolean getAppLatestVersion(JsonArrayReader args, PluginResult res) {
		String currentVersion = AppUtils.getVersionName(GlobalDictApplication.getAppContext());
		// Until a "LATEST_VERSION" preference has been stored, the current version is the default,
		// so the latest and current versions reported are equal.
		String latestVersion = GlobalDictApplication.getInstance().getPreferences().getString("LATEST_VERSION", currentVersion);
		Logger.debug(latestVersion);
		res.putString(latestVersion);
		return true;
	}

	public boolean getCurrentSystemLanguage(JsonArrayReader args, PluginResult res) {
		res.putString(AppUtils.getSystemLocaleLanguage());
		return true;
	}

	public boolean getDownloadedDictList(JsonArrayReader args, PluginResult res) {
		JSONArray jarray = AppUtils.getDownloadDictList();
		Logger.debug(jarray.toString());
		res.putArray(jarray);
		return true;
	}

	public boolean getInstalledDBVersion(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		String langCode = args.getString(0);
		// The preferences file is named after WebResourceChecker's simple class name, and the key
		// is the language code plus "_dbRes_autoComplete". For "en" the key is
		// "en_dbRes_autoComplete", and 0 is returned when it is absent.
		SharedPreferences pref = GlobalDictApplication.getAppContext().getSharedPreferences(WebResourceChecker.class.getSimpleName(), Context.MODE_PRIVATE);
		int version = pref.getInt(langCode+"_dbRes_autoComplete", 0);
		res.putInt(version);
		return true;
	}

	public boolean getNetWorkStatus(JsonArrayReader args, PluginResult res) {
		int status = NetworkUtils.getNetworkType();
		Logger.debug("networkstatus "+status);
		// The network type is sent as a decimal string, not an int.
		res.putString(Integer.toString(status));
		return true;
	}

	public boolean getOfflineContent(JsonArrayReader args, PluginResult res) {
		// Indexes 0 and 1 must both be non-null, although only the type at index 1 and the keyword
		// at index 2 form the cache key.
		if(args.isNull(0)||args.isNull(1)){
			return false;
		}
		String type = args.getString(1);
		// A missing or empty keyword becomes "0", so type "list" with keyword "" looks up "list0".
		String keyword = "0";
		if(!args.isNull(2)){
			keyword = args.getString(2);
			if(keyword.length()<=0){
				keyword = "0";
			}
		}
		String hashValue = type + keyword;
		String jsonString = CacheStore.getInstance().get(hashValue);
		// A cache miss returns false with no value put, which the caller receives as a failure
		// rather than an empty result.
		if (jsonString != null) {
			res.putString(jsonString);
			return true;
		}
		return false;
	}

	public boolean getSettinigValues(JsonArrayReader args, PluginResult res) {
		// Sends back the raw JSON most recently committed by setSettingValues, or "" if none was
		// ever saved.
		String settingValues = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
		Logger.debug("currentSettingValuse : " + String.valueOf(settingValues));
		res.putString(settingValues);
		return true;
	}

	public boolean goBackToPreviousPage(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).goBack();
				}
			});
		}else if(hybridComponent.getActivity() instanceof SettingActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).goBack();
				}
			});
		}
		return true;
	}

	public boolean gotoSystemNetworkSetting(JsonArrayReader args, PluginResult res) {
		// Opens the general system settings screen (ACTION_SETTINGS), not a network-specific one.
		// The intent is started directly on the calling thread, with no activity type check.
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		hybridComponent.getActivity().startActivity(intent);
		return true;
	}

	public boolean hideSoftInputMethod(JsonArrayReader args, PluginResult res) {
		// The delay flag defaults to false and reaches MainActivity only; a SinglePageActivity
		// host hides its keyboard with no argument.
		boolean delayTimer = false;
		if(!args.isNull(0)){
			delayTimer = args.getBoolean(0);
		}
		if(hybridComponent.getActivity() instanceof MainActivity){
			final boolean hide = delayTimer;
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).hideInputMethod(hide);					
				}
			});
		}else if(hybridComponent.getActivity() instanceof SinglePageActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).hideKeyboard();					
				}
			});
		}
		return true;
	}

	public boolean isAppFirstInstall(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof MainActivity){
			// The result is the string "true" or "false". Any other host gets a false return and
			// no value.
			res.putString(Boolean.toString(((MainActivity)hybridComponent.getActivity()).isFirstInstall()));
			return true;
		}
		return false;
	}

	public boolean openDictsManagerPage(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof SettingActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).openDictsManager();
				}
			});
		}
		return true;
	}

	public boolean openHelpPage(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof SettingActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).openHelpBoard();
				}
			});
		}
		return true;
	}

	/**
	 * The URL is required, but only a SettingActivity host uses it, as a suffix when it finishes.
	 * A MainActivity host closes its menu and navigates to the "home" label instead.
	 */
	public boolean openHomePage(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final String url = args.getString(0);
		Logger.debug(url);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closeMenuIfOpen();
					((MainActivity) hybridComponent.getActivity()).navigateTo("", "home", "", true);					
				}
			});
		}else if(hybridComponent.getActivity() instanceof SettingActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).finishWithUrlSuffix(url);
				}
			});
		}
		
		return true;
	}

	public boolean openMenuPage(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final String url = args.getString(0);
		Logger.debug(url);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).openSideMenu(url);
				}
			});
		}
		return true;
	}

	public boolean openNoticePage(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof SettingActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).openNoticeBoard();
				}
			});
		}		

		return true;
	}

	public boolean openPopupViewWithUrl(JsonArrayReader args, PluginResult res) {
		// All three arguments are required: the URL string, then two JSON objects, params and
		// rect, which are passed unchanged to showPopupWebView.
		if(args.isNull(0)||args.isNull(1)||args.isNull(2)){
			return false;
		}
		final String url = args.getString(0);
		final JSONObject params = args.getObject(1);
		final JSONObject rect = args.getObject(2);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).showPopupWebView(url, params, rect);
				}
			});
		}
		return true;
	}

	public boolean openSearchPage(JsonArrayReader args, PluginResult res) {
		// Both arguments are read without null checks. Keyboard reset is requested only when index
		// 1 is exactly "1".
		final String query = args.getString(0);
		String tempInput = args.getString(1);
		boolean resetKeyboard = false;
		if(tempInput.length()>0 && tempInput.equals("1")){
			resetKeyboard = true;
		}
		if(hybridComponent.getActivity() instanceof MainActivity){
			final boolean resetInput = resetKeyboard;
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					// An empty or null query makes the posted task do nothing. Otherwise it clears
					// the input if asked, resets search padding, then loads the autocomplete page,
					// in that order.
					if(query!=null&& query.length()>0){
						if(resetInput){
							((MainActivity) hybridComponent.getActivity()).clearSearchInput();
						}
						((MainActivity) hybridComponent.getActivity()).resetSearchPadding();
						((MainActivity) hybridComponent.getActivity()).loadAutoCompletePage(query);
					}
				}
			});
		}
		return true;
	}

	public boolean openSettingPage(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		// Title text is left unset when index 1 is null. The left button type defaults to "1" and
		// the right to "0" when their arguments are null.
		final CustomTitle title = new CustomTitle();
		if(!args.isNull(1)){
			title.setTitle(args.getString(1));			
		}
		if(!args.isNull(2)){
			title.setLeftButtonType(args.getString(2));			
		}else
			title.setLeftButtonType("1");
		if(!args.isNull(3)){
			title.setRightButtonType(args.getString(3));			
		}else
			title.setRightButtonType("0");
		final String url = args.getString(0);
		Logger.debug(url);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).openSettingPage(url,title);
				}
			});
		}
		return true;
	}

	public boolean openSingleViewWithUrl(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		String url = args.getString(0);
		Logger.debug(url);
		// enableBack and isPopupView both default to true when their arguments are null.
		boolean enableBack = true;
		if(!args.isNull(1)){
			enableBack = args.getBoolean(1);
		}
		boolean isPopupView = true;
		if(!args.isNull(2)){
			isPopupView = args.getBoolean(2);
		}
		// The page path is appended to the web resource base plus "html". A path "/word.html"
		// becomes base + "html/word.html", so callers pass a path that starts with a separator.
		url = AppUtils.getWebResUrl()+"html"+url;
		
		Intent intent = new Intent(hybridComponent.getActivity(), SinglePageActivity.class);
		intent.putExtra("LAUNCHING_PAGE_URL", url);
		intent.putExtra("WEB_PAGE_SHOULD_CONSUME_BACK", enableBack);
		// isPopupView chooses between request codes 272 and 17, which the host activity's result
		// handling receives when SinglePageActivity finishes.
		if(isPopupView){
			hybridComponent.getActivity().startActivityForResult(intent, 272);
		}else
			hybridComponent.getActivity().startActivityForResult(intent, 17);
	
		// Called right after startActivityForResult, so the popup_enter and fade_out animations
		// apply to this transition.
		hybridComponent.getActivity().overridePendingTransition(R.anim.popup_enter, R.anim.fade_out);
		
		return true;
	}

	public boolean openViewWithUrl(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		// Optional labels default to empty strings, and the button types default to null, so the
		// CustomTitle keeps its own defaults when they are missing.
		String pageLabelKey = "", pageLabelSuffix = "", pageLabelValue = "";
		String pageLabel1 = null,pageLabel2 = null;
		boolean needToHome = false;
		if(!args.isNull(1)){
			pageLabelKey = args.getString(1);				
		}
		if(!args.isNull(2)){
			pageLabelSuffix = args.getString(2);				
		}
		if(!args.isNull(3)){
			needToHome = args.getBoolean(3);				
		}
		if (!args.isNull(5)) {
			pageLabelValue = args.getString(5);
		}
		if (!args.isNull(6)) {
			pageLabel1 = args.getString(6);
		}
		if (!args.isNull(7)) {
			pageLabel2 = args.getString(7);
		}
		final boolean close = needToHome;
		final String url = args.getString(0);
		final String label = pageLabelKey;
		final String suffix = pageLabelSuffix;
		final CustomTitle title = new CustomTitle();
		// The title text is always set, to "" when index 5 is null.
		title.setTitle(pageLabelValue);
		
		if(pageLabel1!=null){
			title.setLeftButtonType(pageLabel1);
		}
		if(pageLabel2!=null){
			title.setRightButtonType(pageLabel2);
		}
		Logger.debug(url);
		Logger.debug(label);
		Logger.debug(suffix);
		
		if (hybridComponent.getActivity() instanceof MainActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closeMenuIfOpen();
					// needToHome first navigates to the home label, and then the requested page is
					// opened on top of it.
					if(close){
						((MainActivity) hybridComponent.getActivity()).navigateTo("", "home", "", true);						
					}
					// The label "customtitle" binds the prepared title before opening the page
					// with it; any other label goes through plain navigateTo with the label and
					// suffix.
					if (label.equals("customtitle")) {
						((MainActivity) hybridComponent.getActivity()).bindCustomTitle(title);
						((MainActivity) hybridComponent.getActivity()).openPageWithTitle(url, label, suffix, false, title);
					}else{
						((MainActivity) hybridComponent.getActivity()).navigateTo(url, label, suffix, false);
					}
				}
			});
		}else if(hybridComponent.getActivity() instanceof SettingActivity){
			// A SettingActivity host ignores label, suffix and needToHome, and only adds the page
			// with the title.
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).addPage(url,title,true);
				}
			});
		}
		
		return true;
	}

	public boolean openWalkthroughPage(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final String url = args.getString(0);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).loadOverlayPage(url);
				}
			});
		}
		
		return true;
	}

	public boolean openWordsUpNumsTitleViewWithUrl(JsonArrayReader args, PluginResult res) {
		// The URL comes from index 1; index 0 is not read.
		if(args.isNull(1)){
			return false;
		}
		boolean needToHome = false;
		String pageName=null;
		if(!args.isNull(2)){
			needToHome = args.getBoolean(2);				
		}
		if(!args.isNull(3)){
			pageName = args.getString(3);		
			// "%@" is replaced with the total word count, so "Words (%@)" with 120 stored words
			// becomes "Words (120)". A missing index 3 gives an empty title.
			if(pageName.contains("%@")){
				pageName = pageName.replace("%@", Integer.toString(StudyDataStore.getInstance().getAllWordsCount()));
			}
		}else{
			pageName = "";
		}
		
		String pageLabel1 = null,pageLabel2 = null;
		if(!args.isNull(4)){
			pageLabel1 = args.getString(4);
		}
		if(!args.isNull(5)){
			pageLabel2 = args.getString(5);
		}
		
		final boolean close = needToHome;
		final String url = args.getString(1);
		final CustomTitle title = new CustomTitle();
		title.setTitle(pageName);
		if(pageLabel1 != null){
			title.setLeftButtonType(pageLabel1);
		}
		if(pageLabel2 !=null){
			title.setRightButtonType(pageLabel2);
		}
		Logger.debug(url);
			if(hybridComponent.getActivity() instanceof MainActivity){
				hybridComponent.getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						((MainActivity) hybridComponent.getActivity()).closeMenuIfOpen();
						if(close){
							((MainActivity) hybridComponent.getActivity()).navigateTo("", "home", "", true);									
						}
						((MainActivity) hybridComponent.getActivity()).bindCustomTitle(title);
						((MainActivity) hybridComponent.getActivity()).openPageWithTitle(url, "customtitle", "", false,title);
					}
				});
			}
		return true;
	}

	public boolean playMp3WithUrl(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final String url = args.getString(0);
		Logger.debug(url);
		// An empty URL with a MainActivity host fails the first test and also the
		// SinglePageActivity test, so nothing plays. A SinglePageActivity host receives the URL
		// even when it is empty.
		if(hybridComponent.getActivity() instanceof MainActivity&&url.length()>0){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).playMp3(url);
				}
			});
		}else if(hybridComponent.getActivity() instanceof SinglePageActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).playTts(url);
				}
			});
		}
		
		return true;
	}

	public boolean playReminderSound(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		String soundTag = args.getString(0);
		AppUtils.playAlert(soundTag, false);
		return true;
	}

	public boolean playTTSWithUrl(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final String url = args.getString(0);
		// -1 is passed when no delay argument is given.
		int delay = -1;
		if(!args.isNull(1)){
			delay = args.getInt(1);
		}
		
		Logger.debug(url);
		final int ttsDelay = delay;
		// An empty URL plays nothing for either host type.
		if(url.length()>0){
			if (hybridComponent.getActivity() instanceof MainActivity) {
				hybridComponent.getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						((MainActivity) hybridComponent.getActivity()).playTts(url, ttsDelay);
					}
				});
			} else if (hybridComponent.getActivity() instanceof SinglePageActivity) {
				hybridComponent.getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						((SinglePageActivity) hybridComponent.getActivity()).downloadAndPlay(url, ttsDelay);
					}
				});
			}
		}
		return true;
	}

	public boolean playTextUsingSysTTS(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)||args.isNull(1)||args.isNull(2)){
			return false;
		}
		final String text = args.getString(0);
		final String lang = args.getString(1);
		final String params = args.getString(2);
		
		if (hybridComponent.getActivity() instanceof SpeechBaseActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SpeechBaseActivity) hybridComponent.getActivity()).speak(text,new Locale(lang),"TTSWEB",params);
				}
			});
		}
		return true;
	}

	public boolean setSettingValues(JsonArrayReader args, PluginResult res) {
		
		if(args.isNull(0)){
			return false;
		}
		String settingValues = args.getString(0);
		Logger.debug("setSettingValues : " + String.valueOf(settingValues));
		// The comparison runs before the new JSON is committed and before processSettings reloads
		// the dictionary.
		boolean isDictTypeChanged = isDictTypeChanged(settingValues);
		// The editor is fetched twice from the application; both calls are expected to return the
		// same editor, so commit persists the value put just before it.
		GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", settingValues);
		GlobalDictApplication.getInstance().getPreferencesEditor().commit();
		// Applies locale, screen flag, reminders and any dictionary reload from the string that
		// was just stored.
		processSettings(settingValues, isDictTypeChanged);
		return true;
	}

	public boolean setShouldPageCustomBackEvent(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final boolean shouldCustomBack = args.getBoolean(0);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					try {
						// The flag is set on the web view returned by
						// MainActivity.createHybridWebView. Any exception is printed inside the UI
						// task and never reaches the caller.
						HybridWebView webView = ((MainActivity)hybridComponent.getActivity()).createHybridWebView();
						if(webView!=null){
							webView.setShouldWebpageCustomBackEvent(shouldCustomBack);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			});
		}
		
		return true;
	}

	public boolean showDimmedMessage(JsonArrayReader args, PluginResult res) {
		if (args.isNull(0)) {
			return false;
		} else {
			String text = args.getString(0);
			// The toast is created and shown on the calling thread with the activity as context,
			// not posted through runOnUiThread.
			Toast.makeText(hybridComponent.getActivity(), text, Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	public boolean showIxraVioPopupLayer(JsonArrayReader args, PluginResult res) {
		if (args.isNull(0)) {
			return false;
		}
		final String examples = args.getString(0);
		// The string is passed unparsed to setExamples; only SpeechBaseActivity hosts react.
		if(hybridComponent.getActivity() instanceof SpeechBaseActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SpeechBaseActivity) hybridComponent.getActivity()).setExamples(examples);					
				}
			});
		}
		return true;
	}

	public boolean showSoftInputMethod(JsonArrayReader args, PluginResult res) {
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).showKeyboard();					
				}
			});
		}else if(hybridComponent.getActivity() instanceof SinglePageActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).showKeyboard();					
				}
			});
		}
		return true;
	}

	public boolean showWordCardClearBtn(JsonArrayReader args, PluginResult res) {
		if(args.isNull(0)){
			return false;
		}
		final boolean clearBtnVisible= args.getBoolean(0);
		if(hybridComponent.getActivity() instanceof MainActivity){
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).setEmptyStateVisible(clearBtnVisible);					
				}
			});
		}
		
		return true;
	}

	public boolean showWordsUpCataloguePickerView(JsonArrayReader args, PluginResult res) {
		// Indexes 0 to 2 must be non-null. Indexes 3 and 4 are read without checks, and index 0 is
		// not used.
		if (args.isNull(0) || args.isNull(1) || args.isNull(2)) {
			return false;
		}
		final int startCatNum, numsOfWordsInCat;
		final String startedCatWordList, numsOfWordsInCatArr;
		startCatNum = args.getInt(1);
		numsOfWordsInCat = args.getInt(2);
		startedCatWordList = args.getString(3);
		numsOfWordsInCatArr = args.getString(4);

		if (hybridComponent.getActivity() instanceof MainActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					JSONArray startedCatWordsList = new JSONArray();
					JSONArray numsOfWordsArr = new JSONArray();
					// An empty word-list string, or one that fails to parse, leaves an empty
					// JSONArray, so the picker always gets two arrays.
					if (startedCatWordList != null && startedCatWordList.length() > 0) {
						try {
							startedCatWordsList = new JSONArray(startedCatWordList);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					if (numsOfWordsInCatArr != null && numsOfWordsInCatArr.length() > 0) {
						try {
							numsOfWordsArr = new JSONArray(numsOfWordsInCatArr);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					((MainActivity) hybridComponent.getActivity()).showCataloguePicker(startCatNum, numsOfWordsInCat,
							startedCatWordsList, numsOfWordsArr);
				}
			});
		}
		return true;
	}

	public boolean showWordsUpReminderNumsPickerView(JsonArrayReader args, PluginResult res) {
		if (args.isNull(0) || args.isNull(1)) {
			return false;
		}
		final String startValue = args.getString(1);
		if (hybridComponent.getActivity() instanceof SpeechBaseActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					// Parsing happens inside the UI task, and the index passed is one less than
					// the value: "3" opens the picker at index 2. Text that is not an integer
					// makes Integer.parseInt throw inside run.
					int startIndex = Integer.parseInt(startValue);
					((SpeechBaseActivity) hybridComponent.getActivity()).showNumsPicker(startIndex - 1);
				}
			});
		}
		return true;
	}

	public boolean showWordsUpReminderTimerPickerView(JsonArrayReader args, PluginResult res) {
		// All four indexes must be non-null. Hour and minute arrive as strings and are parsed to
		// ints inside the UI task, while startIndex is read as an int here.
		if (args.isNull(0) || args.isNull(1) || args.isNull(2) || args.isNull(3)) {
			return false;
		}
		final String hourPicker, minPicker;
		final int startIndex;
		hourPicker = args.getString(1);
		minPicker = args.getString(2);
		startIndex = args.getInt(3);

		if (hybridComponent.getActivity() instanceof SpeechBaseActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					int startHour = Integer.parseInt(hourPicker);
					int startMin = Integer.parseInt(minPicker);
					((SpeechBaseActivity) hybridComponent.getActivity()).showTimePicker(startIndex, startHour, startMin);
				}
			});
		}
		return true;
	}

	public boolean stopPlayTTS(JsonArrayReader args, PluginResult res) {
		//stop plaing audio..
		if (hybridComponent.getActivity() instanceof MainActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).stopTts();
				}
			});
		} else if (hybridComponent.getActivity() instanceof SinglePageActivity) {
			hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).stopTts();
				}
			});
		}
		return true;
	}

}
