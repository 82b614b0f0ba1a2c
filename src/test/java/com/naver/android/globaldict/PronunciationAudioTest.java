/*
 * Exercises the app's audio features under Robolectric against a local test server: pronunciation
 * MP3 playback from result rows and pages, the MP3 cache, and server TTS that is downloaded,
 * refused or stopped. setUp starts the server, calls TestServer.wifi() and installs decode as
 * ShadowMediaPlayer's media-info provider, so only data shaped like the server's frames gets a
 * duration. Page tests build an entry page with entryPage, send bridge calls with call, and
 * collect the scripts the app loads back into the WebView with pageHears. ShadowMediaPlayer
 * advances on the main looper, so tests idle it in small steps until the finishing script or
 * drawable appears.
 */
package com.naver.android.globaldict;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import app.config.DictionaryConfig;
import app.dictionary2.AppUtils;
import app.web.JsBridge;
import server.DictServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pronunciation MP3s and TTS audio, as the pages and the result rows ask for them. */
@RunWith(RobolectricTestRunner.class)
public class PronunciationAudioTest {
    static final String FRAME = "\u00ff\u00fb"; // start of each MPEG audio frame the server makes
    Application app;
    MainActivity main;
    String server;

    @Before
    public void setUp() throws Exception {
        // The base URL is kept so assertions can build the full source URI the player was given,
        // such as server + "/sample/dic/enid/us/enid00001.mp3".
        server = TestServer.start().getUrl();
        TestServer.wifi();
        // decode is consulted for each data source handed to a shadow MediaPlayer, which decides
        // whether playback can complete and how long it lasts.
        ShadowMediaPlayer.setMediaInfoProvider(PronunciationAudioTest::decode);
        app = RuntimeEnvironment.getApplication();
    }

    /** The main screen showing the entry page of a tapped result. */
    HybridWebView entryPage() throws Exception {
        // A new MainActivity is built on each call and kept in main, so tests can reach
        // main.ttsPlayer afterwards.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.openEntryPage(new JSONObject("{\"b\":\"apple\",\"dicType\":\"1\",\"o\":\"0\"}"));
        return main.createHybridWebView();
    }

    /** The device's decoder: plays MPEG audio (26 ms a 417-byte frame) and nothing else. */
    static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        // DataSource keeps its source string in a private field, read here by reflection; the
        // string is either a URL or a local file path.
        String src = ReflectionHelpers.getField(source, "dataSource");
        // Both http and https sources start with "http" and are fetched over the network; anything
        // else is opened as a file, and try-with-resources closes the stream either way.
        try (InputStream in = src.startsWith("http") ? new URL(src).openStream() : new FileInputStream(src)) {
            byte[] b = in.readAllBytes();
            // Worked example: 1251 bytes whose first byte is 0xFF and whose second byte has its
            // top three bits set gives 1251 / 417 = 3 whole frames, so 78 ms. Integer division
            // drops a trailing partial frame, and data under 417 bytes gets no media info at all.
            return b.length >= 417 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0 ? new ShadowMediaPlayer.MediaInfo(b.length / 417 * 26, 0) : null;
        } catch (Exception e) {
            // A read failure is handled like data that does not match: no media info for that
            // source.
            return null;
        }
    }

    /** What the page calls through its bridge, as the page's script does. */
    static void call(HybridWebView page, String action, Object... args) {
        // The JsBridge is looked up under the same "_cordovaNative" name a page script would use,
        // so calls take the app's real dispatch path.
        JsBridge bridge = (JsBridge) shadowOf((WebView) page).getJavascriptInterface("_cordovaNative");
        // Arguments become one JSON array string; for example call(page, "playTTSWithUrl", url, 7)
        // sends ["<url>",7] with the callback id "cb".
        bridge.exec("CommonUtilPlugin", action, "cb", new JSONArray(Arrays.asList(args)).toString());
    }

    /** The scripts the app runs on the page, until one starts with last; time passes for the player. */
    static List<String> pageHears(HybridWebView page, String last) throws Exception {
        // seen records each new last-loaded URL in order; a URL is added only when it differs from
        // the previous entry, or from before while the list is empty.
        List<String> seen = new ArrayList<>();
        String before = shadowOf((WebView) page).getLastLoadedUrl();
        TestServer.waitFor(last, () -> {
            // Each poll advances the main looper 50 ms, which lets the shadow player progress.
            // Only the URL that is last at that moment is seen, so several scripts loaded within
            // one step show up as the final one.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String url = shadowOf((WebView) page).getLastLoadedUrl();
            if (url != null && !url.equals(seen.isEmpty() ? before : seen.get(seen.size() - 1))) seen.add(url);
            // Polling stops at the first URL that starts with last; that URL is included in the
            // returned list.
            return url != null && url.startsWith(last);
        });
        return seen;
    }

    static String js(String script) {
        return "javascript:" + script;
    }

    @Test
    public void resultRowPlayButtonFetchesThePronunciationAndPlaysIt() throws Exception {
        // The app is entered as the launcher icon would enter it, through the package's launch
        // intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        TextView start = launcher.findViewById(R.id.progress_status_tv);
        TestServer.waitFor("the dictionary selector", () -> launcher.downloadSelectorDicts.getChildCount() > 0);
        // The first click starts the offline dictionary download; the second, once the tag reads
        // DOWNLOAD_COMPLETE_MSG, moves on to the main screen.
        start.performClick();
        TestServer.waitFor("the offline dictionary", () -> Integer.valueOf(LaunchActivity.DOWNLOAD_COMPLETE_MSG).equals(start.getTag()));
        start.performClick();
        // The main screen is built from the intent the launcher actually started, so it carries
        // the launcher's extras.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.home_header_search_area_rl).performClick();
        main.searchInput.setText("apple");
        // The wait is for more than one row, so at least one real result row exists before the
        // first row's button is used.
        TestServer.waitFor("the result rows", () -> main.entryListView.getChildCount() > 1);

        ImageView play = main.entryListView.getChildAt(0).findViewById(R.id.result_item_player_iv);
        play.performClick();
        // The button shows bt_play_on as soon as it is clicked; the wait below ends when it turns
        // back to bt_play_default after playback.
        assertEquals(R.drawable.bt_play_on, shadowOf(play.getDrawable()).getCreatedFromResId());
        TestServer.waitFor("the end of playback", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.bt_play_default;
        });
        // The row's sound comes from the server's /sample/dic/ path, and the player ends in
        // PLAYBACK_COMPLETED rather than being stopped early.
        assertEquals(server + "/sample/dic/enid/us/enid00001.mp3", shadowOf(main.ttsPlayer.mediaPlayer).getSourceUri().toString());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(main.ttsPlayer.mediaPlayer).getState());
    }

    @Test
    public void pageMp3IsLookedUpOnTheServerPlayedAndReported() throws Exception {
        HybridWebView page = entryPage();
        // The page passes a path relative to the server's sample dictionary directory; the
        // assertion below shows the full URL it resolves to.
        call(page, "playMp3WithUrl", "enid/us/enid00001.mp3");

        // The page is told the resource is ready before it is told playback finished, and receives
        // no other scripts in between.
        assertEquals(Arrays.asList(js("NaverDictWebPlayMP3.resourceReady(true);"), js("NaverDictWebPlayMP3.callBackFinish();")),
                pageHears(page, js("NaverDictWebPlayMP3.callBackFinish")));
        assertEquals(server + "/sample/dic/enid/us/enid00001.mp3", shadowOf(main.ttsPlayer.mediaPlayer).getSourceUri().toString());
    }

    @Test
    public void cachedMp3GoesToMp3CacheAndOldFilesGoOverTheCap() throws Exception {
        File cache = new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "mp3Cache/");
        // mkdirs returns true only when it creates the directory, so the cache is known to start
        // empty apart from the file written below.
        assertTrue(cache.mkdirs());
        File old = new File(cache, "old.mp3");
        try (RandomAccessFile f = new RandomAccessFile(old, "rw")) {
            // setLength makes a 7 MB file without writing any data, which is enough to put the
            // cache over its cap.
            f.setLength(7 * 1024 * 1024); // over the 6 MB cap
        }
        call(entryPage(), "cacheMp3WithUrl", "enid/uk/enid00002.mp3"); // "big"
        File cached = new File(cache, "enid00002.mp3");

        // The cached copy is named after the last path segment and holds 3 × 417 = 1251 bytes, the
        // server's three frames.
        TestServer.waitFor("the cached file", () -> cached.length() == 3 * 417);
        assertFalse(old.exists());
        // ISO-8859-1 maps each byte to the char with the same value, so the first two bytes can be
        // compared with FRAME directly.
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "ISO-8859-1").startsWith(FRAME));
    }

    @Test
    public void ttsIsSignedDownloadedPlayedAndReported() throws Exception {
        HybridWebView page = entryPage();
        // The callback id is sent as the number 7 and comes back to the page quoted, as '7'.
        call(page, "playTTSWithUrl", server + "/tts?text=hello", 7);

        assertEquals(Arrays.asList(js("NaverDictWebPlayTTS.resourceReady(true);"), js("NaverDictWebPlayTTS.callBackFinish('7');")),
                pageHears(page, js("NaverDictWebPlayTTS.callBackFinish")));
        File temp = new File(AppUtils.getExternalFilesDirPath() + DictionaryConfig.DICT_RESOURCES_PATH + "ttsTemp/tts.temp");
        // The downloaded TTS is 5 × 417 = 2085 bytes, which decode plays for 5 × 26 = 130 ms.
        assertEquals(5 * 417, temp.length());
    }

    @Test
    public void ttsRefusedForABadSignatureTellsThePageItIsNotReady() throws Exception {
        // A server like ours that checks signatures with another key.
        Path data = Files.createTempDirectory("other-key"), from = Paths.get("stubs/server/data");
        // Files.walk lists each directory before its contents, so every target directory is
        // created before any file is copied into it; the root itself maps onto data.
        try (Stream<Path> files = Files.walk(from)) {
            // relativize(...).toString() lets the relative path be resolved against the temporary
            // directory; REPLACE_EXISTING covers the root, which already exists.
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, data.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Only the key file differs from the regular server data, so signing is the one reason
        // this server has to refuse.
        Files.write(data.resolve("tts/keys.txt"), "another key\n".getBytes("UTF-8"));
        // Port 0 lets the system choose any free port; getUrl() reports the one in use.
        DictServer other = DictServer.start(data.toFile(), 0);
        try {
            HybridWebView page = entryPage();
            call(page, "playTTSWithUrl", other.getUrl() + "/tts?text=hello", 7);

            // The page hears only resourceReady(false), with no finish callback before it.
            assertEquals(Arrays.asList(js("NaverDictWebPlayTTS.resourceReady(false);")), pageHears(page, js("NaverDictWebPlayTTS.resourceReady")));
        } finally {
            // The second server is stopped even when the assertion fails.
            other.stop();
        }
    }

    @Test
    public void stoppingTtsEndsPlaybackAndTellsThePage() throws Exception {
        HybridWebView page = entryPage();
        // A long sentence gives a recording long enough to still be playing when the stop arrives.
        call(page, "playTTSWithUrl", server + "/tts?text=a%20long%20sentence%20to%20read%20aloud", 9);
        // The wait for the ready script comes first; only after it can the player be checked for
        // playback.
        pageHears(page, js("NaverDictWebPlayTTS.resourceReady(true)"));
        TestServer.waitFor("playback", () -> main.ttsPlayer.isPlaying());

        call(page, "stopPlayTTS");
        // Five seconds of looper time lets any remaining playback events run, so the last script
        // shows how the stop was reported.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A stopped playback is reported with '-100' in place of the callback id 9.
        assertEquals(js("NaverDictWebPlayTTS.callBackFinish('-100');"), shadowOf((WebView) page).getLastLoadedUrl());
    }

    @Test
    public void singlePageDownloadsTtsAndPlaysMp3() throws Exception {
        // The entry page asks for a single page; the two flags are passed exactly as a page would
        // pass them.
        call(entryPage(), "openSingleViewWithUrl", "/dict.html#/enid/conversation", true, false);
        // Idling lets the start request run, so main has a started intent to build
        // SinglePageActivity from.
        ShadowLooper.idleMainLooper();
        SinglePageActivity single = Robolectric.buildActivity(SinglePageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        HybridWebView page = single.getWebView();

        // The same TTS and MP3 calls are sent from the single page's own WebView and must give the
        // same script sequence as on the entry page.
        call(page, "playTTSWithUrl", server + "/tts?text=hi", 3);
        assertEquals(Arrays.asList(js("NaverDictWebPlayTTS.resourceReady(true);"), js("NaverDictWebPlayTTS.callBackFinish('3');")),
                pageHears(page, js("NaverDictWebPlayTTS.callBackFinish")));
        call(page, "playMp3WithUrl", "enth/us/enth00001.mp3");
        assertEquals(Arrays.asList(js("NaverDictWebPlayMP3.resourceReady(true);"), js("NaverDictWebPlayMP3.callBackFinish();")),
                pageHears(page, js("NaverDictWebPlayMP3.callBackFinish")));
    }
}
