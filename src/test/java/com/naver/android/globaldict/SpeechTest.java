/*
 * Checks the system text-to-speech and the recorded pronunciation test that an entry page starts
 * through bridge calls, using Robolectric's TextToSpeech, AudioRecord, AlertDialog and permission
 * shadows. setUp opens an entry page on a new MainActivity. call and pageHears from
 * PronunciationAudioTest send the page's calls and collect the scripts sent back. microphone
 * installs a 16 kHz source that sleeps in real time, so recording tests take real seconds and then
 * idle the looper to see the result.
 */
package com.naver.android.globaldict;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import static com.naver.android.globaldict.PronunciationAudioTest.call;
import static com.naver.android.globaldict.PronunciationAudioTest.pageHears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system's text-to-speech and the pronunciation test, as the pages ask for them. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    Application app;
    MainActivity main;
    HybridWebView page;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.wifi();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The JSON names a result row; the entry page for "apple" is the one whose WebView is
        // stored in page.
        main.openEntryPage(new JSONObject("{\"b\":\"apple\",\"dicType\":\"1\",\"o\":\"0\"}"));
        page = main.createHybridWebView();
    }

    @Test
    public void pageTextIsSpokenAndTheFinishGoesBackToThePage() throws Exception {
        // Calling the init listener by hand with SUCCESS marks the engine ready before anything is
        // spoken.
        shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        // Making Locale.US available lets the "en" request be spoken by the current engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        call(page, "playTextUsingSysTTS", "good morning", "en", "12");

        assertEquals("good morning", shadowOf(main.tts).getLastSpokenText());
        // The system TTS callback quotes the id with double quotes, unlike the server TTS
        // callback.
        assertEquals(Arrays.asList("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(\"12\");"),
                pageHears(page, "javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish"));
    }

    @Test
    public void unsupportedLanguageFallsBackToGoogleThenPicoThenAsksToInstall() throws Exception {
        TextToSpeech first = main.tts;
        // No TTS engine is installed and "in" has no language availability, so the app asks to
        // install one.
        call(page, "playTextUsingSysTTS", "selamat pagi", "in", "1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.e2id_google_tts_install), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts an activity with the asserted market URI, and the page still
        // gets its finish callback.
        assertEquals("market://details?id=com.google.android.tts", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(\"1\");", shadowOf((WebView) page).getLastLoadedUrl());

        for (String engine : new String[]{SpeechBaseActivity.GOOGLE_TTS_PACKAGE, SpeechBaseActivity.PICO_TTS_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = engine;
            // Installing both engines lets the next requests move along the fallback chain.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        call(page, "playTextUsingSysTTS", "selamat pagi", "in", "2");
        // Each request that still finds the language unavailable moves one step: first to
        // GOOGLE_TTS_PACKAGE with a new TextToSpeech, then to PICO_TTS_PACKAGE.
        assertEquals(SpeechBaseActivity.GOOGLE_TTS_PACKAGE, main.ttsEngine);
        assertNotSame(first, main.tts);
        call(page, "playTextUsingSysTTS", "selamat pagi", "in", "3");
        assertEquals(SpeechBaseActivity.PICO_TTS_PACKAGE, main.ttsEngine);
        // Nothing is spoken on the last engine either, yet the page is told the request finished.
        assertNull(shadowOf(main.tts).getLastSpokenText());
        assertEquals("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(\"3\");", shadowOf((WebView) page).getLastLoadedUrl());
    }

    /** A microphone at 16 kHz: a 440 Hz tone for the first half second, then silence. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // t counts samples across reads and starts at 0 each time microphone installs a new
            // source.
            int t;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                try {
                    // Sleeping for size / 16000 seconds keeps reads at real-time speed; for
                    // example 1600 samples take 100 ms.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples.
                    return 0;
                }
                for (int i = 0; i < size; i++, t++) {
                    // Samples 0 to 7999 (the first half second) carry a sine of amplitude 3000;
                    // later samples are 0.
                    audio[offset + i] = (short) (t < 8000 ? 3000 * Math.sin(t * 2 * Math.PI * 440 / 16000) : 0);
                }
                return size;
            }
        });
    }

    @Test
    public void pronunciationTestRecordsUploadsAndShowsTheScore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone();
        call(page, "showIxraVioPopupLayer", "{\"sentence\":\"apple\"}");
        assertTrue(main.speechPopup.isShowing());

        // the scorer's answer reaches the page whole, as one string
        String result = pageHears(page, "javascript:NaverDictListenRepeat.showPronResult").get(0);
        // The argument between the first '(' and the last ')' is a JSON string literal; nextValue
        // unquotes it, and its content is parsed again as a JSON object.
        JSONObject score = new JSONObject((String) new JSONTokener(result.substring(result.indexOf('(') + 1, result.lastIndexOf(')'))).nextValue());
        assertTrue(score.has("score"));
        // what the app uploaded: its recording of about two seconds
        int duration = score.getInt("duration");
        // A duration between 1000 and 2500 shows the upload held about two seconds of recording.
        assertTrue(duration > 1000 && duration < 2500);
        ShadowLooper.idleMainLooper();
        // After the result the popup closes.
        assertFalse(main.speechPopup.isShowing());
    }

    @Test
    public void pronunciationTestAsksForTheMicrophoneAndCancelStopsIt() throws Exception {
        microphone();
        call(page, "showIxraVioPopupLayer", "{\"sentence\":\"apple\"}");
        // Without RECORD_AUDIO no popup is created; the activity requests only that permission.
        assertNull(main.speechPopup);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call(page, "showIxraVioPopupLayer", "{\"sentence\":\"apple\"}"); // the user taps again
        assertTrue(main.speechPopup.isShowing());
        ((TextView) main.speechRecView.findViewById(R.id.speech_rec_voice_form_close_tv)).performClick();
        // The close button hides the popup while recording is still running.
        assertFalse(main.speechPopup.isShowing());

        // The wait is real time, because the microphone source sleeps in real time.
        Thread.sleep(2500); // past the recording's two seconds
        ShadowLooper.idleMainLooper();
        // A cancelled recording never reaches the page as a score.
        assertFalse(shadowOf((WebView) page).getLastLoadedUrl().contains("showPronResult"));
    }

    @Test
    public void withoutANetworkThePronunciationPopupCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With no active network the pronunciation test cannot upload its recording.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call(page, "showIxraVioPopupLayer", "{\"sentence\":\"apple\"}");
        ShadowLooper.idleMainLooper();
        // With no network, the popup has closed once the looper is idle.
        assertFalse(main.speechPopup.isShowing());
    }
}
