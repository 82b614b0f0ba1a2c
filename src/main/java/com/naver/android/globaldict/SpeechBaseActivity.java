/*
 * Base activity for screens built around a HybridWebView, which subclasses supply through
 * getWebView. It adds three features: pronunciation recording with a live level display in a
 * full-screen popup, text-to-speech playback that can fall back to another engine, and wheel
 * pickers for reminder count and time. Results go back to the page as javascript: URLs. onCreate
 * must run first: it sets context, creates the speech engine and recorder, applies the keep-screen
 * setting and builds the popup views. Recording then runs setExamples, checkPermissionAndStart and
 * startRecognition, after which the single handler below redraws the level display and closes the
 * popup. The isActive flag, set by onStart and cleared by onStop, gates every screen update the
 * handler makes.
 */
package com.naver.android.globaldict;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.NumberPickerAdapter;
import adapter.PickerBaseAdapter;

import app.ixravio.PronunciationRecorder;

import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.dictionary2.NclickLogger;
import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;

public abstract class SpeechBaseActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Not read anywhere in this class; the reminder picker's range of five entries (index 0 to 4)
     * is hard-coded separately in showNumsPicker.
     */
    public static final int REMIND_NUMS_MAX_INDEX = 4;
    public static final int REMIND_NUMS_COUNT = 5;

    public static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    public static final String PICO_TTS_PACKAGE = "com.svox.pico";

    /**
     * Number of level bars in the scrolling display. startRecognition adds this many placeholders
     * after the layout's first child, so the newest bar always sits at child index DOT_COUNT.
     */
    public static final int DOT_COUNT = 90;
    public LayoutInflater inflater;
    /**
     * Request parameters for the recorder. Rebuilt from a JSON object on each setExamples call.
     */
    public ArrayList<NameValuePair> pronParams;
    public PronunciationRecorder speechRecognizer;
    /**
     * Every bar drawn during the current recording, oldest first. A fresh list is made in
     * checkPermissionAndStart before each recording, and MSG_SHOW_IMAGES replays it.
     */
    public ArrayList<ImageView> voiceImages;
    public LinearLayout waveLayout, endLayout;
    public ProgressBar progressBar;

    public static final int MSG_UPDATE_LEVEL = 201;
    public static final int MSG_SHOW_IMAGES = 202;
    public static final int MSG_DISMISS_POPUP = 205;
    public static final int MSG_ERROR = 206;
    public static final int MSG_PRON_RESULT = 207;

    public Context context;
    /**
     * Cleared in onStop and set in onStart. While false, the handler stops the recorder instead of
     * drawing and won't dismiss the popup, and showSpeechPopup shows nothing.
     */
    public boolean isActive = true;

    // text-to-speech engine and the package of the engine in use
    public TextToSpeech tts;
    /**
     * Empty until the first speak call records an engine. The fallback in speak compares against
     * it so it won't restart the same package twice in a row.
     */
    public String ttsEngine = "";

    public LinearLayout speechRecView;
    public PopupWindow speechPopup;

    public WheelView numsWheel, hoursWheel, minsWheel;
    public PopupWindow numsPopup, timePopup;
    /**
     * Reminder count passed to showTimePicker. It is kept in a field because the done listener is
     * built only on the first call and must read the latest value, not the first call's argument.
     */
    public int remindNums;

    //popup header, cancel and help text
    public TextView titleText;
    public TextView exampleText;
    public TextView closeText;

    /**
     * One handler for every recorder and recognition message, so all updates to the popup views
     * happen in one place.
     */
    public SafeHandler handler = new SafeHandler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            String text;
            switch (msg.what) {
                case MSG_UPDATE_LEVEL:
                    if (!isActive) {
                        speechRecognizer.stopRecording();
                        break;
                    }

                    // The level arrives as a Double and is truncated, so 55.7 becomes 55. The
                    // chain below then maps below 50 to img_dot_01, each whole number from 50 to
                    // 67 to its own image (55 gives img_dot_07), and 68 or more to img_dot_20.
                    int level = ((Double) msg.obj).intValue();
                    // Dropping the oldest bar at index 1 and appending a new one keeps the child
                    // count fixed, which makes the display scroll left one bar per level message.
                    // The first child is never removed.
                    waveLayout.removeViewAt(1);
                    ImageView imgView = (ImageView) LayoutInflater.from(context).inflate(R.layout.img_voice_item, null);
                    LinearLayout.LayoutParams voice_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    voice_lp.setMargins(AppUtils.dpToPx(context, 1), 0, 0, 0);
                    imgView.setLayoutParams(voice_lp);
                    if (level < 50) {
                        imgView.setImageResource(R.drawable.img_dot_01);
                        waveLayout.addView(imgView);
                    } else if (50 <= level && level < 51) {
                        imgView.setImageResource(R.drawable.img_dot_02);
                        waveLayout.addView(imgView);
                    } else if (51 <= level && level < 52) {
                        imgView.setImageResource(R.drawable.img_dot_03);
                        waveLayout.addView(imgView);
                    } else if (52 <= level && level < 53) {
                        imgView.setImageResource(R.drawable.img_dot_04);
                        waveLayout.addView(imgView);
                    } else if (53 <= level && level < 54) {
                        imgView.setImageResource(R.drawable.img_dot_05);
                        waveLayout.addView(imgView);
                    } else if (54 <= level && level < 55) {
                        imgView.setImageResource(R.drawable.img_dot_06);
                        waveLayout.addView(imgView);
                    } else if (55 <= level && level < 56) {
                        imgView.setImageResource(R.drawable.img_dot_07);
                        waveLayout.addView(imgView);
                    } else if (56 <= level && level < 57) {
                        imgView.setImageResource(R.drawable.img_dot_08);
                        waveLayout.addView(imgView);
                    } else if (57 <= level && level < 58) {
                        imgView.setImageResource(R.drawable.img_dot_09);
                        waveLayout.addView(imgView);
                    } else if (58 <= level && level < 59) {
                        imgView.setImageResource(R.drawable.img_dot_10);
                        waveLayout.addView(imgView);
                    } else if (59 <= level && level < 60) {
                        imgView.setImageResource(R.drawable.img_dot_11);
                        waveLayout.addView(imgView);
                    } else if (60 <= level && level < 61) {
                        imgView.setImageResource(R.drawable.img_dot_12);
                        waveLayout.addView(imgView);
                    } else if (61 <= level && level < 62) {
                        imgView.setImageResource(R.drawable.img_dot_13);
                        waveLayout.addView(imgView);
                    } else if (62 <= level && level < 63) {
                        imgView.setImageResource(R.drawable.img_dot_14);
                        waveLayout.addView(imgView);
                    } else if (63 <= level && level < 64) {
                        imgView.setImageResource(R.drawable.img_dot_15);
                        waveLayout.addView(imgView);
                    } else if (64 <= level && level < 65) {
                        imgView.setImageResource(R.drawable.img_dot_16);
                        waveLayout.addView(imgView);
                    } else if (65 <= level && level < 66) {
                        imgView.setImageResource(R.drawable.img_dot_17);
                        waveLayout.addView(imgView);
                    } else if (66 <= level && level < 67) {
                        imgView.setImageResource(R.drawable.img_dot_18);
                        waveLayout.addView(imgView);
                    } else if (67 <= level && level < 68) {
                        imgView.setImageResource(R.drawable.img_dot_19);
                        waveLayout.addView(imgView);
                    } else if (68 <= level) {
                        imgView.setImageResource(R.drawable.img_dot_20);
                        waveLayout.addView(imgView);
                    }
                    // After the append, index DOT_COUNT holds the bar just added, so each level
                    // sample is recorded once in voiceImages.
                    ImageView n = (ImageView) waveLayout.getChildAt(DOT_COUNT);
                    voiceImages.add(n);
                    break;

                case MSG_SHOW_IMAGES:
                    if (!isActive)
                        break;

                    // Clears any bars left from an earlier recording but keeps the layout's first
                    // child.
                    if (endLayout.getChildCount() > 1)
                        endLayout.removeViews(1, endLayout.getChildCount() - 1);
                    progressBar.setVisibility(View.VISIBLE);

                    // The summary row is built only with more than 150 samples. Each bitmap is
                    // shrunk by 150 divided by the sample count, so 300 samples scale every bar to
                    // 0.5, which keeps the row about the width of 150 full-size bars. With 150 or
                    // fewer, only the progress bar becomes visible and the live display stays on
                    // screen.
                    if (voiceImages.size() > 150) {
                        float mult = ((float) 150 / voiceImages.size());
                        Matrix matrix = new Matrix();
                        matrix.postScale(mult, mult);
                        Bitmap b;
                        for (ImageView img : voiceImages) {
                            Drawable d = img.getDrawable();
                            b = ((BitmapDrawable) d).getBitmap();
                            // Skips bars with no usable bitmap, since createBitmap cannot take a
                            // zero-sized source.
                            if (b == null || b.getWidth() <= 0 || b.getHeight() <= 0)
                                continue;
                            try {
                                Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                                ImageView imgView2 = (ImageView) LayoutInflater.from(context).inflate(R.layout.img_voice_item, null);
                                imgView2.setImageBitmap(bitmap);
                                endLayout.addView(imgView2);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        waveLayout.setVisibility(View.GONE);
                        endLayout.setVisibility(View.VISIBLE);
                    }

                    break;

                case MSG_ERROR:
                case MSG_DISMISS_POPUP:
                    if (isActive && speechPopup != null && speechPopup.isShowing())
                        speechPopup.dismiss();
                    break;

                // The result text goes into a JavaScript call on the page. It is quoted through
                // toJsString so quotes, backslashes and line breaks inside it cannot end the
                // string literal early.
                case MSG_PRON_RESULT:
                    text = msg.obj.toString();
                    Logger.debug(text);
                    HybridWebView v = getWebView();
                    if (v != null)
                        v.loadUrl("javascript:NaverDictListenRepeat.showPronResult(" + toJsString(text) + ")");
                    break;
            }
            return true;
        }

    });


    /**
     * JSONObject.quote yields a double-quoted, escaped string literal. U+2028 and U+2029 are legal
     * inside JSON strings but count as line terminators in older JavaScript, so they are escaped
     * too, letting the literal survive inside a javascript: URL.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * The recorder is given this handler as its listener. The handler is where the level, result
     * and error messages above are processed.
     */
    public final void initRecognizer() {
        speechRecognizer = new PronunciationRecorder();
        speechRecognizer.setListener(handler);
    }

    public final void initTts() {
        // Initialisation is asynchronous: this activity is the init listener, and onInit registers
        // the utterance callback only once the engine reports success.
        tts = new TextToSpeech(this, this);
    }

    /**
     * Must run before any recording, because the handler and startRecognition use these views
     * without null checks. onCreate calls it last.
     */
    public final void initViews() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        speechRecView = (LinearLayout) inflater.inflate(R.layout.speech_rec_voice_form, null, false);
        waveLayout = (LinearLayout) speechRecView.findViewById(R.id.speech_rec_voice_form_ll);
        endLayout = (LinearLayout) speechRecView.findViewById(R.id.speech_rec_voice_form_end_ll);
        progressBar = (ProgressBar) speechRecView.findViewById(R.id.speech_rec_voice_form_pb);
        titleText = (TextView) speechRecView.findViewById(R.id.pron_eval_title_tv);
        exampleText = (TextView) speechRecView.findViewById(R.id.speech_rec_voice_form_example_txt_tv);
        exampleText.setVisibility(View.VISIBLE);
        closeText = (TextView) speechRecView.findViewById(R.id.speech_rec_voice_form_close_tv);
    }

    public final void startRecognition() {

        // Resets the popup to the live display: the summary row and progress bar are hidden in
        // case the last session ended by showing them.
        progressBar.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
        waveLayout.setVisibility(View.VISIBLE);

        // The popup is shown before the network check, so with no connection it opens and is then
        // closed by the MSG_ERROR message.
        showSpeechPopup();

        if (waveLayout.getChildCount() > 1)
            waveLayout.removeViews(1, waveLayout.getChildCount() - 1);
        // Fills the display with DOT_COUNT placeholder bars, each 2 dp wide, 50 dp tall and 1 dp
        // apart. This gives the level handler a full row to scroll through from the start.
        for (int i = 0; i < DOT_COUNT; i++) {
            ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.img_voice_item, null);
            LinearLayout.LayoutParams voice_lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 2), AppUtils.dpToPx(context, 50));
            voice_lp.setMargins(AppUtils.dpToPx(context, 1), 0, 0, 0);
            img.setLayoutParams(voice_lp);
            waveLayout.addView(img);
        }

        // record only while a network connection is available
        if (NetworkUtils.getNetworkType() != 0)
            speechRecognizer.startRecording(pronParams);
        else
            handler.sendEmptyMessage(MSG_ERROR);
    }

    /**
     * This optional method is called when the TextToSpeech engine has
     * initialized and is ready to accept commands.
     *
     * @param status The result of the initialization. Either
     *               {@link TextToSpeech#SUCCESS} or {@link TextToSpeech#ERROR}.
     */
    @Override
    public void onInit(int status) {
        // The utterance listener is attached only after a successful init. A failed engine never
        // reports completions, and speak can still be called on it.
        if (status == TextToSpeech.SUCCESS) {
            if (tts != null) {
                tts.setOnUtteranceCompletedListener(this);
            }
        }
    }

    @TargetApi(14)
    public void speak(final String text, Locale locale, final String utteranceId, final String id) {
        if (tts != null) {
            // What happens next depends on whether the engine supports the locale. Only the two
            // available results actually speak.
            int result = tts.isLanguageAvailable(locale);

            switch (result) {
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_AVAILABLE:
                    tts.setLanguage(locale);
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The utterance id is the caller's prefix, an underscore, then the caller's
                    // id. onUtteranceCompleted splits it at the first underscore to find the page
                    // callback.
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId + "_" + id);
                    // QUEUE_FLUSH drops anything still queued, so a new request cuts off the
                    // previous one.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                    ttsEngine = tts.getDefaultEngine();
                    break;
                // Missing voice data opens the system installer and nothing is spoken for this
                // request.
                case TextToSpeech.LANG_MISSING_DATA:
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                    ttsEngine = tts.getDefaultEngine();
                    break;
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    // The fallback runs only when AppUtils.isAlwaysOn() is true; otherwise an
                    // unsupported language falls out of the switch silently. The replacement
                    // engine starts asynchronously and this text is not retried on it. For
                    // example, with ttsEngine empty and both packages installed, the first failure
                    // switches to the Google package and the next failure switches to Pico.
                    if (AppUtils.isAlwaysOn()) {
                        if (AppUtils.isPackageInstalled(context, GOOGLE_TTS_PACKAGE) && !ttsEngine.equals(GOOGLE_TTS_PACKAGE)) {
                            tts.shutdown();
                            tts = new TextToSpeech(this, this, GOOGLE_TTS_PACKAGE);
                            ttsEngine = GOOGLE_TTS_PACKAGE;
                        } else if (AppUtils.isPackageInstalled(context, PICO_TTS_PACKAGE) && !ttsEngine.equals(PICO_TTS_PACKAGE)) {
                            tts.shutdown();
                            tts = new TextToSpeech(this, this, PICO_TTS_PACKAGE);
                            ttsEngine = PICO_TTS_PACKAGE;
                        } else {
                            // Reached when neither fallback package can be used. It offers to open
                            // the store page for the Google engine.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            String alert_ok = context.getString(android.R.string.ok);
                            String alert_cancel = context.getString(android.R.string.cancel);
                            builder.setMessage(R.string.e2id_google_tts_install);
                            builder.setTitle("Pocket Lexicon");
                            builder.setCancelable(true);

                            final AlertDialog dialog = builder.create();
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, alert_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_TTS_PACKAGE));
                                        startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "NO Google Play Store on your phone!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            dialog.show();
                        }
                        // Because nothing was spoken, the completion callback is fired right away
                        // so the page or the subclass is not left waiting for an utterance that
                        // won't finish.
                        if (utteranceId.startsWith("TTSWEB")) {
                            final HybridWebView v = getWebView();
                            if (v != null)
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.loadUrl("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish("
                                                + toJsString(id) + ");");
                                    }
                                });
                        } else if (utteranceId.startsWith("TTSAPP")) {
                            onAppSpeechFinished();
                        }
                        break;
                    }
            }
        } else {
            // With no engine object at all, online pronunciation is turned on by writing
            // e2id_onlinePron into the stored settings JSON and reloading it. Nothing happens if
            // no settings have been saved yet.
            SharedPreferences pref = GlobalDictApplication.getInstance().getPreferences();
            String json = pref.getString("setting_values", "");
            if (json.length() > 0) {
                try {
                    JSONObject obj = new JSONObject(json);
                    obj.put("e2id_onlinePron", true);
                    GlobalDictApplication.getInstance().getPreferencesEditor().putString("setting_values", obj.toString());
                    GlobalDictApplication.getInstance().getPreferencesEditor().apply();
                    AppUtils.loadOnlinePronunciation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hook for subclasses, run when a TTSAPP utterance finishes or is skipped. Empty by default.
     */
    public void onAppSpeechFinished() {
    }

    /**
     * Reads the pronunciation evaluation parameters from a JSON object and
     * starts recording.
     *
     * @param example JSON object whose keys and values become the request parameters
     */
    public void setExamples(String example) {
        JSONObject json;

        try {
            json = new JSONObject(example);
            Iterator<?> keys = json.keys();

            // Replaced rather than appended to, so keys from an earlier request don't carry over.
            // Each value is taken as a string, and a key with no string form gets an empty value.
            pronParams = new ArrayList<NameValuePair>();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = json.optString(key, "");
                pronParams.add(new BasicNameValuePair(key, value));
            }

            // Any parse failure is caught below, so malformed input only logs and no recording
            // starts.
            checkPermissionAndStart();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkPermissionAndStart() {
        // Guards against a second recording starting while the popup from the first is still open.
        if (speechPopup != null && speechPopup.isShowing())
            return;

        // Permission is checked at runtime only on Marshmallow or later. If it was denied, the
        // request is sent with code 111 and recording does not start on this path.
        if (AppUtils.isMarshmallowOrLater() &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.RECORD_AUDIO}, 111);
        } else {
            // A new list for this recording, filled by MSG_UPDATE_LEVEL before startRecognition
            // begins recording.
            voiceImages = new ArrayList<ImageView>();
            startRecognition();
        }
    }

    public final void showSpeechPopup() {
        if (isActive) {
            // A new focusable full-screen popup is made each time. It holds the shared
            // speechRecView, so the previous popup must be dismissed before the next is shown,
            // which the guard in checkPermissionAndStart provides.
            speechPopup = new PopupWindow(speechRecView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            BitmapDrawable background = new BitmapDrawable(getResources());
            // A PopupWindow needs a background before touches outside it or the back key can
            // dismiss it on older Android versions.
            speechPopup.setBackgroundDrawable(background);
            speechPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            // Every way of closing the popup (back key, handler message, onStop, the cancel
            // button) runs this listener. The recorder is therefore stopped and the layouts reset
            // to the live display.
            speechPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    speechRecognizer.stopRecording();
                    waveLayout.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.GONE);
                }
            });

            speechPopup.update();
        }

    }

    public abstract HybridWebView getWebView();

    public void showNumsPicker(int value) {

        // The popup and wheel are built once and reused, so the listeners below capture the first
        // setup.
        if (numsPopup == null || numsWheel == null) {
            View pickerView = View.inflate(context, R.layout.wordsup_reminder_nums_picker_view, null);

            numsWheel = (WheelView) pickerView.findViewById(R.id.nums_wheelview);
            numsWheel.setWheelBackground(R.drawable.wordsup_picker_bg);
            numsWheel.setWheelForeground(R.drawable.wordsup_picker_val);
            numsWheel.setShadowColor(0xfff8f8f8, 0xBBF8F8F8, 0x33F8F8F8);

            NumberPickerAdapter numsAdapter = new NumberPickerAdapter(this, 1, 5);
            numsAdapter.setTextSize(20);

            numsWheel.setViewAdapter(numsAdapter);

            TextView textview = (TextView) pickerView.findViewById(R.id.picker_view_cancel_btn);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numsPopup.dismiss();
                }
            });

            textview = (TextView) pickerView.findViewById(R.id.picker_view_done_btn);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wheel index is zero-based and the value sent is one-based: the third
                    // item (index 2) sends 3 to the page and logs set.noti3aday.
                    int value = numsWheel.getCurrentItem() + 1;

                    HybridWebView v1 = getWebView();
                    if (v1 != null) {
                        String url = "javascript:NaverDictWordCardSetting.setRemindNums('" + AppUtils.getCurrentDict() + "', " + "'" + value + "');";
                        v1.loadUrl(url);
                    }
                    NclickLogger.logCcClick("set.noti" + value + "aday");
                    numsPopup.dismiss();
                }
            });

            numsPopup = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            numsPopup.setBackgroundDrawable(cd);
        }

        // Showing a popup on a finishing activity has no valid window to attach to, so it is
        // skipped.
        if (!isFinishing()) {
            int pos = 0;
            // The incoming value is used directly as the wheel index. Anything outside 0 to 4
            // falls back to index 0.
            if (!(value >= 5 || value < 0)) {
                pos = value;
            }
            numsWheel.setCurrentItem(pos);
            numsPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            numsPopup.update();
        }
    }

    public void showTimePicker(int nums, int hour, int min) {
        remindNums = nums;
        if (timePopup == null || hoursWheel == null || minsWheel == null) {
            View pickerView = View.inflate(context, R.layout.wordsup_reminder_timer_picker_view, null);

            hoursWheel = (WheelView) pickerView.findViewById(R.id.hours_wheelview);
            hoursWheel.setWheelBackground(R.drawable.wordsup_picker_bg);
            hoursWheel.setWheelForeground(R.drawable.wordsup_picker_val);
            hoursWheel.setShadowColor(0xfff8f8f8, 0xBBF8F8F8, 0x33F8F8F8);

            // Hours run 0 to 23 with two-digit labels. Both wheels are cyclic, so scrolling past
            // 23 or 50 wraps around.
            NumberPickerAdapter numsAdapter = new NumberPickerAdapter(this, 0, 23, "%02d");
            numsAdapter.setTextSize(20);

            hoursWheel.setViewAdapter(numsAdapter);
            hoursWheel.setCyclic(true);

            minsWheel = (WheelView) pickerView.findViewById(R.id.mins_wheelview);
            minsWheel.setWheelBackground(R.drawable.wordsup_picker_bg);
            minsWheel.setWheelForeground(R.drawable.wordsup_picker_val);
            minsWheel.setShadowColor(0xfff8f8f8, 0xBBF8F8F8, 0x33F8F8F8);

            MinuteAdapter minsAdapter = new MinuteAdapter(this);
            minsAdapter.setTextSize(20);

            minsWheel.setViewAdapter(minsAdapter);
            minsWheel.setCyclic(true);

            TextView textview = (TextView) pickerView.findViewById(R.id.picker_view_cancel_btn);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePopup.dismiss();
                }
            });

            textview = (TextView) pickerView.findViewById(R.id.picker_view_done_btn);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = hoursWheel.getCurrentItem();
                    int min = minsWheel.getCurrentItem();

                    // Locale.US keeps the digits ASCII whatever the device locale; hour 7 becomes
                    // 07.
                    String hours = String.format(Locale.US, "%02d", hour);
                    String mins = MinuteAdapter.MINUTES[min];

                    HybridWebView v1 = getWebView();
                    if (v1 != null) {
                        String url = "javascript:NaverDictWordCardSetting.setRemindTimer('" + AppUtils.getCurrentDict() + "', " +
                                "'" + hours + "', '" + mins + "', '" + remindNums + "');";
                        v1.loadUrl(url);
                    }
                    NclickLogger.logCcClick("set.notitime" + hours);
                    timePopup.dismiss();
                }
            });

            timePopup = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            ColorDrawable cd = new ColorDrawable(0x00000000);
            timePopup.setBackgroundDrawable(cd);
        }

        if (!isFinishing()) {
            int pos = 0;
            // Hours outside 0 to 23 fall back to index 0.
            if (!(hour >= 24 || hour < 0)) {
                pos = hour;
            }

            // The minute is matched as text against MINUTES: 30 becomes "30" and finds index 3. A
            // minute with no exact entry, such as 5, is not found and selects index 0. So does 0,
            // because "0" differs from "00", although index 0 is "00" anyway.
            String key = Integer.toString(min);
            int mpos = Arrays.binarySearch(MinuteAdapter.MINUTES, key);
            if (mpos <= -1) {
                mpos = 0;
            }

            hoursWheel.setCurrentItem(pos);
            minsWheel.setCurrentItem(mpos);

            timePopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            timePopup.update();
        }

    }

    /**
     * Takes a View so it can serve as a click handler. Dismissing the popup already stops the
     * recorder through the dismiss listener, so the second stop call repeats that.
     */
    public void cancleSpeechRecPopupwindow(View v) {
        speechPopup.dismiss();
        speechRecognizer.stopRecording();
    }

    /**
     * Offers six minute choices in steps of ten. MINUTES must stay in ascending string order,
     * because showTimePicker finds the current minute with Arrays.binarySearch.
     */
    public static class MinuteAdapter extends PickerBaseAdapter {
        public static String[] MINUTES = new String[]{"00", "10", "20", "30", "40", "50"};


        public MinuteAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public int getItemsCount() {
            return MINUTES.length;
        }

        @Override
        public CharSequence getItemText(int index) {
            return MINUTES[index];
        }
    }

    @Override
    public Resources getResources() {
        // Forces a font scale of 1 on every resource lookup, so the system font-size setting does
        // not enlarge text in these layouts. The shared configuration is changed in place.
        Resources res = super.getResources();

        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1) {
                config.fontScale = 1;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }

        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String keepScreen = "close";
        // Set before anything else, because the handler, the views and the pickers all inflate and
        // measure with this context.
        context = this;
        
        initTts();
        initRecognizer();

        SharedPreferences pref = GlobalDictApplication.getInstance().getPreferences();
        String json = pref.getString("setting_values", "");

        if (json != null && json.length() > 0) {
            try {
                JSONObject seting_values = new JSONObject(json);

                // Only the exact value open keeps the screen on. A missing key, unreadable
                // settings or any other value clears the flag.
                keepScreen = seting_values.optString("keepScreen", "close");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (keepScreen.equals("open")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        initViews();
    }


    @Override
    public void onDestroy() {
        if (tts != null) {
            // Releases the speech engine. The instance in use may be a replacement created in
            // speak, and this shuts down whichever one is current.
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Recording is stopped when the activity leaves the screen. isActive is cleared
        // afterwards, so a level message that arrives later stops the recorder again instead of
        // drawing.
        if (speechPopup != null && speechPopup.isShowing()) {
            speechPopup.dismiss();
            speechRecognizer.stopRecording();
        }

        isActive = false;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (utteranceId.startsWith("TTSWEB")) {
            final HybridWebView v = getWebView();
            // The id is everything after the first underscore. TTSWEB_42 gives 42, and a prefix
            // that itself contains an underscore, as in TTSWEB_x_42, gives x_42.
            final String id = utteranceId.substring(utteranceId.indexOf("_") + 1);
            if (v != null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.loadUrl("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish("
                                + toJsString(id) + ");");
                    }
                });
        } else if (utteranceId.startsWith("TTSAPP")) {
            onAppSpeechFinished();
        }
    }

    public void applyPopupTexts(String labels) {
        try {
            // optString returns an empty string for a missing key, so each label absent from the
            // JSON keeps its current text. Invalid JSON changes nothing.
            JSONObject json = new JSONObject(labels);
            String head = json.optString("headerTitle");
            String cancel = json.optString("cancelBtn");
            String bottom = json.optString("bottomHint");
            
            if(head.length() > 0)
                titleText.setText(head);
            if(cancel.length() > 0)
                closeText.setText(cancel);
            if(bottom.length() > 0)
                exampleText.setText(bottom);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
