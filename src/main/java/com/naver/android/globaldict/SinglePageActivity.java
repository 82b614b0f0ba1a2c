/*
 * Hosts one HybridWebView page and bridges it to native pronunciation playback, keyboard control
 * and back navigation. playTts looks up a pronunciation URL and streams it, while downloadAndPlay
 * downloads signed TTS audio to a temp file and plays that. Both replace the shared ttsPlayer,
 * stopping the previous one, and report progress to the page by loading javascript: URLs from
 * ttsHandler and mp3Handler. The launching intent supplies the first URL and whether back presses
 * are handed to the page, and finishWithUrl returns a URL to the caller as the activity result.
 * onPause stops any TTS that is playing.
 */
package com.naver.android.globaldict;

import request.ApiRequest;
import request.LibraryRequestHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import app.dictionary2.AppUtils;
import app.dictionary2.ApiClientHolder;
import app.dictionary2.ErrorDialogs;
import app.dictionary2.Logger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.PronunciationApi;
import app.dictionary2.SafeHandler;
import app.dictionary2.TtsPlayer;
import app.dictionary2.WebViewPool;

import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import tracking.ActivityTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import mac.MacSource;

import app.compat.resources.ResourceAnchor;

import app.config.DictionaryConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;

@SuppressLint("Registered")
public class SinglePageActivity extends SpeechBaseActivity implements HybridInterface {
	public static final String TAG = SinglePageActivity.class.getSimpleName();
	public static final String LAUNCHING_PAGE_URL = "LAUNCHING_PAGE_URL";
	public static final String LOADING_BACK_PAGE_URL = "LOADING_BACK_PAGE_URL";
	public static final String WEB_PAGE_SHOULD_CONSUME_BACK = "WEB_PAGE_SHOULD_CONSUME_BACK";
	public static final String TTS_TEMP_PATH = "ttsTemp/";
	public static final String TTS_TEMP_FILE = "tts.temp";
	public static final int MSG_TTS_START = 0x111;
	public static final int MSG_TTS_FINISH = 0x222;
	public static final int TTS_DOWN_FAIL = 0x333;
	public static final int MSG_MP3_READY = 0x60;
	public static final int MSG_MP3_FINISH = 0x61;
	public static final int MP3_DOWN_FAIL = 0x62;
	/**
	 * Number of back presses handed to the page before back starts finishing the activity again.
	 */
	public static final int BACK_SPEED = 6;
	public HybridWebView webView;
	public Context context;
	public InputMethodManager imm;
	public boolean shouldConsumeBack = false;
	public int backPressCount = 0;
	public TtsPlayer ttsPlayer;
	/**
	 * Serializes downloadAndPlay threads so that only one at a time deletes, recreates and writes
	 * the shared temp file.
	 */
	private final Object ttsDownloadLock = new Object();

	/**
	 * Turns TTS codes into page calls; for MSG_TTS_FINISH the string in msg.obj becomes the
	 * argument, so ttsId 7 yields callBackFinish('7').
	 */
	public SafeHandler ttsHandler = new SafeHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TTS_START:
					SinglePageActivity.this.getWebView().loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(true);");
					break;
				case MSG_TTS_FINISH:
					String endMsgToJs = (String) msg.obj;
					SinglePageActivity.this.getWebView().loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('"+ endMsgToJs +"');");
					break;
				case TTS_DOWN_FAIL:
					SinglePageActivity.this.getWebView().loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(false);");
					break;

			}
			return true;
		}
	});

	/**
	 * Turns MP3 codes into the matching NaverDictWebPlayMP3 page calls.
	 */
	public SafeHandler mp3Handler = new SafeHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MP3_READY: {
					SinglePageActivity.this.getWebView().loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(true);");
				}
				break;
				case MSG_MP3_FINISH: {
					SinglePageActivity.this.getWebView().loadUrl("javascript:NaverDictWebPlayMP3.callBackFinish();");
				}
				break;
				case MP3_DOWN_FAIL: {
					SinglePageActivity.this.getWebView().loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(false);");
				}
			}
			return true;
		}
	});

	/**
	 * Installed as the TTS player's error handler; on code 0 it shows a network error dialog when
	 * getNetworkType reports 0, and otherwise re-requests the Uri in msg.obj, showing an API error
	 * dialog only if the reply contains error code 025. Request failures are ignored.
	 */
	public SafeHandler downloadHandler = new SafeHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (NetworkUtils.getNetworkType() == 0) {
						ErrorDialogs.showNetworkErrorDialog(SinglePageActivity.this.context);
					} else {
						Uri uri = (Uri) msg.obj;
						ApiRequest apiRequest = new ApiRequest(uri.toString(),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										if (s.contains("<error_code><![CDATA[025]]></error_code>")) {
											ErrorDialogs.showApiErrorDialog(SinglePageActivity.this.context);
										}
									}
								}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
						LibraryRequestHelper.getInstance(SinglePageActivity.this.context).add(apiRequest);
					}
					break;
				default:
					break;
			}
			return true;
		}
	});

	@Override
	public HybridWebView getWebView() {
		return webView;
	}

	public void playTts(final String inputText) {
		if (inputText != null && inputText.length() >= 0) {
			String ttsText = inputText;
			// Only text containing "/" is played; any other input is ignored.
			if (ttsText.contains("/")) {
				if (ttsPlayer != null) {
					ttsPlayer.stop();
				}

				ttsPlayer = new TtsPlayer("SinglePageActivity");
				ttsPlayer.setOnCompleteListener(new TtsPlayer.OnCompleteListener() {

					@Override
					public void onComplete() {
						mp3Handler.sendEmptyMessage(MSG_MP3_FINISH);
					}
				});
				// Receives the looked-up URL as code 641 on the handler's thread, signals
				// readiness to the page, then plays through whatever ttsPlayer holds when the
				// message arrives.
				final SafeHandler handler = new SafeHandler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
							case 641: {
								mp3Handler.sendEmptyMessage(MSG_MP3_READY);
								String url = ((String) msg.obj);
								ttsPlayer.play(context, Uri.parse(url), false, 3);
							}
							default:
								break;
						}
						return true;
					}
				});
				// The lookup runs off the UI thread; any exception it throws is reported to the
				// page as MP3_DOWN_FAIL.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String url = PronunciationApi.lookupPronunciation(inputText);
							Message msg = Message.obtain();
							msg.what = 641;
							msg.obj = url;
							handler.sendMessage(msg);
						} catch (Exception e) {
							mp3Handler.sendEmptyMessage(MP3_DOWN_FAIL);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Downloads audio for text to a fixed temp file, then plays it; ttsId -1 means the page wants
	 * no finish callback.
	 */
	public void downloadAndPlay(final String text, final int ttsId) {
		new Thread() {
			@Override
			public void run() {
				synchronized (ttsDownloadLock) {
				InputStream is = null;
				HttpURLConnection con = null;
				FileOutputStream fos = null;
				try {
					// The key must be set on ResourceAnchor before signUrl, which then returns the
					// complete request URL used below.
					ResourceAnchor.setKey(MacSource.KEY, "YOUR_MAC_SECRET_KEY");

					String token = ResourceAnchor.signUrl(text);
					String tempFilePath = AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + TTS_TEMP_PATH;
					String tempFile = tempFilePath + TTS_TEMP_FILE;
					File fileDir = new File(tempFilePath);
					File file = new File(tempFile);
					if(!fileDir.exists()){
						if(fileDir.mkdirs()){
							Logger.debug("Temp File Created success!");
						}else{
							Logger.debug("Temp File Created fail!");
						}
					}
					// Any earlier temp file is deleted and recreated so the new audio never mixes
					// with old bytes; the results are only logged.
					if(file.exists()){
						if(file.delete()){
							Logger.debug("delete success!");
						}else{
							Logger.debug("delete fail!");
						}
					}
					if(file.createNewFile()){
						Logger.debug("TTS temp file created success!");
					}else{
						Logger.debug("TTS temp file created fail!");
					}

					final int bufLen = 4018;
					byte[] buf = new byte[bufLen];
					Logger.debug(token);
					// Both timeouts are 15 seconds; a timeout throws and is reported to the page
					// as TTS_DOWN_FAIL.
					con = ApiClientHolder.getInstance().getClient().openConnection(new URL(token));
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.connect();
					is = con.getInputStream();
					fos = new FileOutputStream(file, false);
					// Copies the body chunk by chunk until read returns -1.
					while (true) {
						int readCount = is.read(buf);
						if (readCount == -1) {
							break;
						}
						fos.write(buf, 0, readCount);
					}

					// Start Playing TTS right now!
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(ttsPlayer != null){
								ttsPlayer.stop();
							}
							ttsHandler.sendEmptyMessage(MSG_TTS_START);
							ttsPlayer = new TtsPlayer("SinglePageActivity");
							// set TTS finish listener if TTS has message ID
							ttsPlayer.setOnCompleteListener(new TtsPlayer.OnCompleteListener() {
								@Override
								public void onComplete() {
									if(ttsId!= -1){
										Message endMsg = Message.obtain();
										endMsg.what = MSG_TTS_FINISH;
										endMsg.obj = Integer.toString(ttsId);
										ttsHandler.sendMessage(endMsg);
									}
								}
							});
							ttsPlayer.setErrorHandler(downloadHandler);
							// start to play
							ttsPlayer.play(SinglePageActivity.this.context, Uri.parse(tempFile), false, 3);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ttsHandler.sendEmptyMessage(TTS_DOWN_FAIL);
				}finally {
					if(con != null){
						con.disconnect();
					}
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(fos != null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				}
			}
		}.start();
	}

	/**
	 * Hides the keyboard before finishing, then returns RESULT_OK with the URL in
	 * LOADING_BACK_PAGE_URL and plays the exit animation.
	 */
	public void finishWithUrl(String url) {
		hideKeyboard();
		Intent intent = new Intent();
		intent.putExtra(LOADING_BACK_PAGE_URL, url);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.popup_exit);
	}

	public void hideKeyboard() {
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	public void showKeyboard() {
		imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Only a player that is playing is stopped, and the page is told with the ID '-100';
	 * exceptions are only logged.
	 */
	public void stopTts() {
		try {
			if (ttsPlayer != null && ttsPlayer.isPlaying()) {
				ttsPlayer.stop();
				webView.loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('-100');");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// While consuming, each press runs the page's delete handler; with BACK_SPEED 6 the sixth
		// press brings the counter to 6 and turns consumption off, so the seventh press finishes.
		// The counter is never reset.
		if (shouldConsumeBack) {
			webView.loadUrl("javascript:NaverDict.idenUserWriteTrans.deleteBtn4appBackBtnClick();");
			if (++backPressCount >= BACK_SPEED) {
				shouldConsumeBack = false;
			}
		} else {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.popup_exit);
		}
	}

	/**
	 * The pool's dictionary URL is loaded first; a LAUNCHING_PAGE_URL extra, if present, is loaded
	 * right after and replaces it. imm must be set here because hideKeyboard and showKeyboard use
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.single_page_activity);
		webView = (HybridWebView)findViewById(R.id.single_page_content_webview);
		HybridWebView view = webView;
		view.loadUrl(WebViewPool.getDictUrl());
		Intent requestIntent = getIntent();
		String initialUrl = requestIntent.getStringExtra(LAUNCHING_PAGE_URL);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (initialUrl != null) {
			view.loadUrl(initialUrl);
		}
		shouldConsumeBack = requestIntent.getBooleanExtra(WEB_PAGE_SHOULD_CONSUME_BACK, false);
	}

	/**
	 * A new intent only reloads the page; shouldConsumeBack keeps the value from the first launch.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String initialUrl = intent.getStringExtra(LAUNCHING_PAGE_URL);
		if (initialUrl != null) {
			HybridWebView view = webView;
			view.loadUrl(initialUrl);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((GlobalDictApplication)getApplication()).onCleanup();
		stopTts();
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalDictApplication)getApplication()).onSetupComplete();
	}

	@Override
	public void onStart() {
		super.onStart();
		ActivityTracker.getInstance(this).onActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityTracker.getInstance(this).onActivityStop(this);
	}

	/**
	 * Supplies the activity itself to the hybrid interface; getExecutor and sendMessage below
	 * return null.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getExecutor() {
		return null;
	}

	@Override
	public Object sendMessage(String paramString, Object paramObject) {
		return null;
	}

}
