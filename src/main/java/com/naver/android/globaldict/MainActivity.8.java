package com.naver.android.globaldict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.DictionaryConfig;
import app.dictionary.StudyDataStore;
import app.dictionary2.AppConfig;
import util.AppUtils;
import app.dictionary2.BannerTask;
import app.dictionary2.DialogHelper;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;
import app.dictionary2.WebResourceChecker;
import app.dictionary2.WordsUpTextTask;
import app.notice3.UnifiedNotices;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.view.CustomAutoCompleteTextView;
import com.naver.android.globaldict.view.WritepadView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import tracker.ActivityTracker;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import jp.quatenex.common.android.notice.model.NoticeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.MediaController;
import notice.NoticeCallback;
import notice.NoticeManager;

/**
 * MainActivity
 * - Native app (Java) layer에서 웹(HTML) 콘텐츠를 출력하기 위해 Hybrid WebView를 사용한다.
 */
public class MainActivity extends SpeechBaseActivity implements HybridInterface, TextWatcher {
	
	/*
	 * Flag numbers
	 */
	public static final int MSG_CARD_LIST_LOADED =  257;
	
	public static final int MSG_PLAY_ERROR = 0x105;
	public static final int MSG_HIDE_PROGRESS = 0x222;
	public static final String TTS_TEMP_FILE = "tts.temp";
	
	// one
	public static final int MODE_ONE = 1;
	
	public static final int FLAG_TWO_SEVENTY_TWO = 272;
	
	// none
	public static final int NONE = 0;
	
	public static final int KEYCODE_LIKE_97 = 97;
	
	/*
	 * Pages url format
	 */
	public static final String URL_EXAMPLE = "/dict.html#/%s/example?query=%s&ts=%s";
	public static final String HOME_BACKGROUND_URL = "/dict.html#/%s/home-background?first=%s&ts=%s";
	public static final String SPECIAL_ENGLISH_URL_FORMAT = "/dict.html#/%s/specialEnglish-list&ts=%s";

	public static final int PAGE_TYPE_THREE = 3;

	public static final int PAGE_TYPE_FOUR = 4;
	
	// page type 3B
	public static final int PAGE_TYPE_THREE_B = 3;

	public static final int TAB_QUIZ = 5;
	
	public static final int TAB_INDEX_WORDSUP = 6;
	
	public static final int PAGE_TYPE_SEVEN = 7;
	
	public static final String WORDSUP_FOLDER_LIST_URL_FORMAT = "/dict.html#/%s/wordsup/folderlist&ts=%s";

	// 12 hours in milliseconds
	public static final long HALF_DAY_MS = 43200000L;

	// UI references.
	public WritepadView writepadView;

	public String currentQuery;
	public String currentQuery2;
	public HybridWebView homeWebView;
	public HybridWebView autoCompleteWebView;
	public HybridWebView mainWebView;
	public HybridWebView menuWebView;
	public FrameLayout bottomPanel;
	public FrameLayout autoCompleteResultArea;
	
	public WeakReference<TextView> noticeTitleRef;
	public WeakReference<TextView> noticeTextRef;
	public WeakReference<ImageView> bannerImageRef;

	public CustomAutoCompleteTextView searchInput;
	public ImageView backButton;
	public ImageView writepadToggleButton;
	// UI elements. end
	

	// ETC variables
	// background status flag
	public boolean inBackground = false;
	public Context appContext;

	
	// Monitor whether connectivity is on or off
	public MediaController connectivityReceiver;
	
	// last page type passed to handlePronunciationResponse
	public int cardPageCount = 0;
	
	// search direction mode (see onSwitcherBtnClick)
	// 0: both directions (default)
	// 1: right
	// 2: left
	public int loadCount = 0;
	
	// whether notices and the banner are refreshed when returning to the foreground
	public boolean homeShown = false;

	// enables the delayed task in postAutoTask
	public boolean autoSpeakEnabled = false;

	public static final String PAGE_HOME = "home";
	public static final String PAGE_WORDCARD = "wordcard";
	
	/*
	 * Handlers
	 */
	// Network connection network listener
	public SafeHandler networkHandler = new SafeHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only message 0 is acted on; every message is reported as handled.
			if (msg.what == 0) {
				MainActivity.handleTimerTick(MainActivity.this, msg.arg1);
			}
			return true;
		}
	});
	
	// default handler
	public SafeHandler defaultHandler = new SafeHandler();

	public void onDictationBtnClick(View v) {
		if (NetworkUtils.getNetworkType() == 0) {
			DialogHelper.showNetworkErrorDialog(this.appContext);
			return;
		}
		
		CustomTitle title = new CustomTitle();
		title.setTitle(getString(R.string.dictation_title));
		title.setHeaderType("0");
		title.setButtonType("2");
		bindCustomTitle(title);
		
		openPageWithTitle(String.format("/dict.html#/%s/dictation-list&ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()), "customtitle", "", false, title);
	}

	public void onExpHeaderMoreBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.todayexpr.toggleSocial();");
			createHybridWebView().requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onGuideBtnClick(View v) {
		loadOverlayPage(String.format("/dict.html#/%s/walkthrough?type=homepage&ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()));
	}

	public void onHeaderBackBtnClick(View v) {
		tryGoBackInWebView();
	}

	public void onHeaderMenuBtnClick(View v) {
		openSideMenu(String.format("/dict.html#/menu?ts=%s",System.currentTimeMillis()));

		NclickLogger.logCcClick("gnb.menu");
	}

	public void onHistoryHeaderClearBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.translate.clearHistory();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onHomeContentBannerClick(View v) {
		if(null != BannerTask.bannerLink) {
			mainWebView.loadUrl("javascript:NaverDict.home.onHomeContentBannerClick('" + BannerTask.bannerLink + "')");
		}
	}

	public void onHomeHeaderRightBtnClick(View v) {
		// Offline use stops here with an error dialog before any page is opened.
		if (NetworkUtils.getNetworkType() == 0) {
			DialogHelper.showNetworkErrorDialog(this.appContext);
			return;
		}
		// Only cnen opens the sentence analysis page natively; other dictionaries let the home
		// page handle the button.
		if(AppUtils.getCurrentDict().equals("cnen")) {
			navigateTo(String.format("/dict.html#/%s/sentenseanalyze&ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()), "sentenceparser", "", false);
		} else {
			mainWebView.loadUrl("javascript:NaverDict.home.onHomeHeaderRightBtnClick()");
		}
	}

	public void onHomeSearchAreaClick(View v) {
		searchInput.setText("");
		resetSearchPadding();
		this.loadAutoCompletePage(String.format("/dict.html#/%s/search?ts=%s", AppUtils.getCurrentDict(), System.currentTimeMillis()));
	}

	/**
	 * Handle new intent event
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// previous activity
		String prev = intent.getStringExtra("INTENT_FROM_WHICH_ACTIVITY");
		
		if(prev != null) {
			if(prev.equals(SettingActivity.class.getSimpleName())) {
				overridePendingTransition(0, R.anim.popup_exit);
				String urlSuffix = intent.getStringExtra("URL_SUFFIX");
				// A non-empty suffix means the settings change needs a full reset: home page,
				// background, menu and autocomplete page all reload.
				if(urlSuffix != null && urlSuffix.length() > 0) {
					// back to home page
					this.navigateTo("", PAGE_HOME, "", true);
					// Background page absolute URL is web resource base + "html" + relative route
					// with first=false; ts makes each loaded URL distinct.
					String urlBackground = AppUtils.getWebResUrl() + "html" + String.format(HOME_BACKGROUND_URL, AppUtils.getCurrentDict(), "false", System.currentTimeMillis());
					
					// With TTS enabled the load goes through loadUrlDelayed instead of loading
					// immediately.
					if(!DictionaryConfig.IS_TTS_ENABLED) {
						mainWebView.loadUrl(urlBackground);
					} else {
						AppUtils.loadUrlDelayed(mainWebView, urlBackground, this.getActivity());
					}
					
					closeMenuIfOpen();
					
					if(autoCompleteWebView != null) {
						this.reloadWebView(autoCompleteWebView);
					}
				}
				
				// The menu page reloads after every return from settings, whether or not a suffix
				// was passed.
				String urlMenu = AppUtils.getWebResUrl() + "html" + String.format("/dict.html#/menu?ts=%s", System.currentTimeMillis());
				if(!DictionaryConfig.IS_TTS_ENABLED) {
					menuWebView.loadUrl(urlMenu);
				} else {
					AppUtils.loadUrlDelayed(menuWebView, urlMenu, this.getActivity());
				}
			}
			else if(prev.equals(LaunchActivity.class.getSimpleName())) {
				this.handleLaunchIntent(intent);
			}
		}
	}

	/**
	 * Handle onPause event
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// set layer type
		try {
			createHybridWebView().setLayerType(View.LAYER_TYPE_NONE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// unregister receivers
		this.unregisterReceiver(connectivityReceiver);
		// Detaching the handler after unregistering stops a receiver still in flight from posting
		// to networkHandler while paused.
		connectivityReceiver.setHandler(null);
		
		GlobalDictApplication app = (GlobalDictApplication)getApplication();
		app.onCleanup();
		
		this.stopTts();
	}

	/**
	 * Insert the clicked result text into the search input
	 */
	public void onResultItemClick(View v) {
		if(v instanceof TextView) {
			String content = ((TextView)v).getText().toString();
			
			// Empty result text is ignored so nothing is logged or reset.
			if(content.length() < 1) {
				return;
			}

			// Inserts at the cursor instead of replacing the input, so handwritten characters
			// accumulate.
			searchInput.getEditableText().insert(searchInput.getSelectionEnd(), content);
			
			writepadView.reset();

			NclickLogger.logCcClick("sch.result");
		}
	}

	/**
	 * Handle onResume event
	 */
	@Override
	public void onResume() {
		super.onResume();

		// register receiver
		connectivityReceiver = new MediaController();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onPause; the two must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(connectivityReceiver, intentFilter);
		connectivityReceiver.setHandler(networkHandler);

		GlobalDictApplication app = (GlobalDictApplication)getApplication();
		app.onSetupComplete();
		
		// set layer type
		try {
			createHybridWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSentparserShareBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.sentenceAnalysis.toggleSocial();");
			createHybridWebView().requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onShareFacebookBtnClick(View v) {
		mainWebView.loadUrl("javascript:NaverDict.utils.shareSNS('facebook')");
	}

	public void onShareLineBtnClick(View v) {
		mainWebView.loadUrl("javascript:NaverDict.utils.shareSNS('line')");
	}

	public void onShareTwitterBtnClick(View v) {
		mainWebView.loadUrl("javascript:NaverDict.utils.shareSNS('twitter')");
	}

	/**
	 * Handle onStart event
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		applyAutoCompleteFlag();
		
		// inBackground is set in onStop, so this block runs only when returning after another app
		// was on top.
		if(inBackground) {
			try {
				createHybridWebView().loadUrl("javascript:NaverDictWordsupStudy.goFront();");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			WebResourceChecker.requestResourceInfo(cacheHandler);

			if(homeShown) {

                NoticeManager.requestNotices(true, new NoticeCallback<UnifiedNotices>() {
                    @Override
                    public void onResult(boolean b, NoticeResponse<UnifiedNotices> noticeResponse) {
                    }
                });

                // The notices are refreshed only while both weakly held views still exist.
                if(noticeTitleRef!=null) {
                    TextView noticeText = noticeTextRef.get();
                    TextView noticeTitle = noticeTitleRef.get();
                    if ((noticeText != null) && (noticeTitle != null)) {
                        WordsUpTextTask wordsUpTextTask = new WordsUpTextTask(noticeTitle, noticeText);
                        wordsUpTextTask.execute((String[]) null);
                    }
                }

				if(bannerImageRef!=null) {
					ImageView banner = bannerImageRef.get();
					if(banner!=null) {
						BannerTask bannerTask = new BannerTask(banner);
						bannerTask
								.execute(
										new String[]{
												String.format("%s/v1/%s/android?notificationLocalRv=13417&noticeNewTerm=3", AppConfig.getInstance().getApiBaseUrl(), DictionaryConfig.DEFAULT_PREF_NAME)
									    }
										);
					}

				}
			}

			// The stale-data refresh applies only to the enth dictionary.
			if(AppUtils.getCurrentDict().equals("enth")) {
				this.refreshDataIfStale();
			}
		}

		ActivityTracker.getInstance(this).onActivityStart(this);
	}

	/**
	 * Handle onStop event
	 */
	@Override
	public void onStop() {
		super.onStop();

		// the app is in background when another package is on top
		String toppst = AppUtils.getTopActivityPackage(this.getApplicationContext());
		// A null top package counts as foreground, so inBackground is true only when another known
		// package is on top.
		if(toppst != null && toppst.compareTo(this.getPackageName()) != 0) {
			inBackground = true;
			try {
				createHybridWebView().loadUrl("javascript:NaverDictWordsupStudy.goBackgroud();");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			inBackground = false;
		}

		Logger.debug(inBackground);

		ActivityTracker.getInstance(this).onActivityStop(this);
	}
	
	/**
	 * Cycle the search direction mode
	 */
	public void onSwitcherBtnClick(View v) {
		// Cycles 0 -> 1 -> 2 -> 0, updating the arrow icon and rerunning the search; any other
		// value does nothing.
		switch (loadCount) {
		case MODE_ONE:
			loadCount = 2;
			((ImageView)v).setImageResource(R.drawable.arrow_left);
			this.runSearch(currentQuery);
			break;

		case NONE:
			loadCount = 1;
			((ImageView)v).setImageResource(R.drawable.arrow_right);
			this.runSearch(currentQuery);
			break;

		case 2:
			loadCount = 0;
			((ImageView)v).setImageResource(R.drawable.arrow_both);
			this.runSearch(currentQuery);
			break;
		}
	}
	
	/**
	 * Handle text changed event
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			// Locale에 영향을 받지 않도록 US로 고정
			currentQuery = s.toString().replace(" ","").toLowerCase(Locale.US);
			currentQuery2 = s.toString();
			if(backButton.getVisibility() == View.INVISIBLE)
				backButton.setVisibility(View.VISIBLE);
			if (autoCompleteWebView!=null) {
				autoCompleteWebView
						.loadUrl("javascript:NaverDictWeb.getAutoComplete("+ JSONObject.quote(s.toString()) +")");
			}
			else {
				this.runSearch(currentQuery);
			}
		} else {
			// The back button is shown only while the input holds text.
			if(backButton.getVisibility() == View.VISIBLE)
				backButton.setVisibility(View.INVISIBLE);
			
			if(autoCompleteWebView != null) {
				autoCompleteWebView
						.loadUrl("javascript:NaverDictWeb.getAutoComplete('')");
			}
			else {
				// Without an autocomplete view the stored query is cleared and an empty search is
				// run; with one, currentQuery keeps its last value.
				currentQuery = "";
				this.runSearch("");
			}
		}
	}
	
	/**
	 * Open translate history page
	 */
	public void onTransHeaderHistoryBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.utils.openViewByType('translog');");
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideInputMethod(false);
	}

	/**
	 * Toggle the translate share menu
	 */
	public void onTransHeaderShareBtnClick(View v) {
		try {
			createHybridWebView().loadUrl("javascript:NaverDict.translate.toggleSocial();");
			createHybridWebView().requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear word cards event is called
	 * -- cnen delegates clearing to the web page
	 */
	public void onWordcardHeaderClearBtnClick(View v) {
		// cnen clears cards in the web page without a native confirmation.
		if(AppUtils.getCurrentDict().equals("cnen")) {
			getWebView().loadUrl("javascript:ReviewdUtil.delAllWordCard();");
			return;
		}
		
		// creating dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

		// From resource
		String okLabel = appContext.getString(android.R.string.ok);
		// get localization strings
		String cancelLabel = appContext.getString(android.R.string.cancel);
		builder.setMessage(R.string.clear_word_card);
		builder.setTitle("LINE Dictionary");
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 취소
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Data is cleared first so the page reload triggered next shows the empty
					// list.
					StudyDataStore.getInstance().clearAll();
					MainActivity.onWebViewReady(MainActivity.this, createHybridWebView());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		dialog.show();
	}

	/**
	 * Open WordsUP page
	 */
	public void onWordsUpBtnClick(View v) {
		
		navigateTo(String.format(WORDSUP_FOLDER_LIST_URL_FORMAT, AppUtils.getCurrentDict(), System.currentTimeMillis()), "wordsup", "", false);
		
		NclickLogger.logCcClick("mwu.gotowordsup");

	}

	/**
	 * Toggle WritePadView
	 */
	public void onWritepadCloseBtnClick(View v) {
		// hide writepad
		writepadToggleButton.setImageResource(R.drawable.writepad_show_btn);
		disableEditTouch();
		
		NclickLogger.logCcClick("sch.close");
	}

	/**
	 * Launch SettingActivity with the page url suffix and title
	 */
	public void openSettingPage(String tag, CustomTitle title) {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra("SETTING_PAGE_URL_SUFFIX_TAG", tag);
		intent.putExtra("SETTING_PAGE_TITLE", title);
		
		// Request code 34 identifies this launch when the result comes back.
		this.startActivityForResult(intent, 34);
	}

	/* Implemented interfaces */
	@Override
	public Activity getActivity() {
		return this;
	}

	public void loadOverlayPage(String relativeUrl) {
		// Relative routes are resolved against the web resource base plus "html", for example base
		// + "html/dict.html#/...".
		homeWebView.loadUrl(AppUtils.getWebResUrl() + "html" + relativeUrl);
		if(bottomPanel.getVisibility() != View.VISIBLE)
			bottomPanel.setVisibility(View.VISIBLE);
	}

	public final void playTtsFromJson(JSONObject json) {
		// Expects {"a":[{"b":text}], ...}; a missing array, first element or empty text returns
		// silently without speaking.
		JSONArray array = json.optJSONArray("a");

		if(array == null) {
			return;
		}

		JSONObject object = array.optJSONObject(0);

		if(object == null) {
			return;
		}

		String text = object.optString("b", "");

		if(text.length() > 0) {
			Locale locale = Locale.ENGLISH;
			// dicType takes precedence; p is read only when dicType is absent.
			String p = json.optString("dicType", null);
			if(p == null) {
				p = json.optString("p", "");
			}
			String languageCode = DictionaryConfig.DICT_TYPE_CODE_MAP.get(p);
			if((languageCode != null) && (languageCode.equals("ide2"))) {
				// Java's Locale uses the legacy code "in" for Indonesian; every other language
				// code keeps Locale.ENGLISH.
				locale = new Locale("in");
			}
			this.speak(text, locale, "TTSAPP", "0");
		}
	}

	public final synchronized void handlePronunciationResponse(JSONObject jsonValues, int pageType) {
		int dialogIndex = 0;

		// Ongoing speech is finished only when the page type changes; repeated calls for the same
		// page type leave it running.
		if(pageType != cardPageCount)
			this.onAppSpeechFinished();

		cardPageCount = pageType;
		// Only e2id can pick anything other than online fetching; every other dictionary keeps
		// dialogIndex 0.
		if(AppUtils.getCurrentDict().equals("e2id")) {
			if (NetworkUtils.getNetworkType() == 0) {
				// offline: play TTS without asking
				dialogIndex = 1;
			}
			else if(AppUtils.getOnlinePronunciation()) {
				dialogIndex = 0;
			} else {
				// client setting setting_values string
				String settingValuesString = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");
				// Stays false when setting_values is empty, is not valid JSON or lacks the key
				// (getBoolean throws JSONException), so playback falls back to TTS without a
				// dialog.
				Boolean isFirstSetting = false;

				if(settingValuesString.length() > 0) {
					try {
						JSONObject obj = new JSONObject(settingValuesString);
						isFirstSetting = obj.getBoolean("e2id_isOnlinePron_first");
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// on first use, show dialog
				if(isFirstSetting) {
					dialogIndex = 2;
				} else {
					dialogIndex = 1;
				}
			}
		}

		switch(dialogIndex) {
			case 0:
				fetchPronunciation(jsonValues);
				break;
			case 1:
				playTtsFromJson(jsonValues);
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

				// From resource
				String okLabel = GlobalDictApplication.getAppContext().getString(android.R.string.ok);
				// get localization strings
				String cancelLabel = GlobalDictApplication.getAppContext().getString(android.R.string.cancel);

				builder.setMessage(getResources().getString(R.string.e2id_online_pron_dialog_content));
				builder.setTitle("LINE Dictionary");
				builder.setCancelable(true);
				// Cancelling by back or outside touch takes the same path as the negative button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handleSettingsJson(MainActivity.this, jsonValues);
					}
				});

				AlertDialog dialog = builder.create();

				// Runs after any dismissal, button or cancel, so the first-use flag is cleared
				// whichever choice is made and the dialog is not offered again.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// client setting setting_values string
						String settingValuesString = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");

						// With no stored settings nothing is written; in that case isFirstSetting
						// was false and this dialog was never shown.
						if(settingValuesString.length() > 0) {
							try {
								JSONObject obj = new JSONObject(settingValuesString);

								obj.put("e2id_isOnlinePron_first", false); // "the dialog shown at least one time"

								GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", obj.toString());
								GlobalDictApplication.getInstance().getPreferencesEditor().apply();
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel
						handleSettingsJson(MainActivity.this, jsonValues);
					}
				});
				// Only the positive button turns online pronunciation on, saves it and reloads the
				// setting before handing the data to handleConfigJson.
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ok
						// client setting setting_values string
						String settingValuesString = GlobalDictApplication.getInstance().getPreferences().getString("setting_values", "");

						if(settingValuesString.length() > 0) {
							try {
								JSONObject obj = new JSONObject(settingValuesString);

								obj.put("e2id_onlinePron", true); // e2id online pronunciation setting set to true
								obj.put("e2id_isOnlinePron_first", false); // "the dialog shown at least one time"

								// put string into preference engine
								GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", obj.toString());
								GlobalDictApplication.getInstance().getPreferencesEditor().apply();

								// reload online pronunciation setting
								AppUtils.loadOnlinePronunciation();
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

						handleConfigJson(MainActivity.this, jsonValues);
					}
				});

				// Showing a dialog on an activity that is finishing would attach a window to a
				// closing activity, so the dialog is skipped then.
				if(!isFinishing()) {
					dialog.show();
				}
				break;
		}


	}

	@Override
	public Object sendMessage(String flag, Object obj) {
		return null;
	}

	public final void postAutoTask(Runnable runnable) {
		if(!autoSpeakEnabled)
			return;

		if(currentQuery != null) {	
			// Schedules only for a query longer than three characters, or longer than two when it
			// is not purely ASCII letters: "abcd" and "ab1" qualify, "abc" does not.
			if((!currentQuery.matches("^[a-zA-Z]+") && (currentQuery.length() > 2))
				|| (currentQuery.length() > 3)) {
				// Removing the pending copy first restarts the 4-second delay on each qualifying
				// call, so the task runs once, 4 seconds after the last call.
				defaultHandler.removeCallbacks(runnable);
				defaultHandler.postDelayed(runnable, 4000L);
			}
		}
	}

    @Override
    public ExecutorService getExecutor() {
        return null;
    }

	public final void pushNetworkStatus(int status) {
		// The status number is passed to the page as a quoted string.
		menuWebView.loadUrl("javascript:NaverDictWebStatus.pushNetworkStatusFromAppToWeb('" + status + "');");
	}
}
