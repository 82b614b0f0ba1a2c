/*
 * Stand-in for the pronunciation and speech servers: the prons-info API, the pronunciation file
 * lookup and its file host, the signed TTS server and the pronunciation scorer. Its words are
 * those of each dictionary's word lists (every dbRes/<dict>/.../words.tsv and online/<dict>.tsv:
 * headword, language, dicType, entry id, ...); an English headword has a US and a UK
 * pronunciation, whose file id is <dict>/<accent>/<entry id>.mp3. Sound is made, not stored:
 * silent MPEG-1 Layer III frames.
 *   GET  /<version>/prons-info?dict_type=<dict>&entry_name=<headword>&seq=<n>
 *        {"prons":{"us":{"pronFileF_vcode":<id>},"uk":{...}}}; {"prons":{}} for an unknown word
 *   GET  /dictPronunciation.dict?filePaths=<id>   {"url":[<base>/sample/dic/<id>]}; {"url":[]} if unknown
 *   GET  /sample/dic/<id>                         the MP3, one frame per letter of the headword
 *   GET  /tts?...&msgpad=<ms>&md=<Base64 HMAC-SHA1 of the URL before msgpad, followed by msgpad>
 *        the MP3 of the "text" parameter, one frame per character, when md matches under a key
 *        of tts/keys.txt (one a line: the keys the app's screens sign with); 403 otherwise
 *   POST /pronunciation/score   form fields wavbase64 (16-bit mono PCM WAV) and nbyte (its length)
 *        {"score":<0-100>,"duration":<ms>}: the share of 20 ms frames at 50 dB or more, on the
 *        scale the app draws its level dots with; 400 for a WAV that doesn't check out
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SoundApi {
    /** Headwords by file id, and file ids by dictionary and headword. */
    final Map<String, String> words = new LinkedHashMap<>();
    final Map<String, List<String>> ids = new LinkedHashMap<>();
    final List<String> keys = new ArrayList<>();
    final DictServer server;

    public SoundApi(DictServer server) throws IOException {
        this.server = server;
        for (File dict : DictServer.folders(new File(server.dataDir, "dbRes"))) {
            load(dict.getName(), dict);
            load(dict.getName(), new File(server.dataDir, "online/" + dict.getName() + ".tsv"));
        }
        File keyFile = new File(server.dataDir, "tts/keys.txt");
        if (keyFile.isFile()) {
            for (String key : Files.readAllLines(keyFile.toPath(), StandardCharsets.UTF_8)) {
                if (!key.trim().isEmpty()) keys.add(key.trim());
            }
        }
        server.http.createContext("/", this::pronsInfo);
        server.http.createContext("/dictPronunciation.dict", this::lookup);
        server.http.createContext("/sample/dic/", ex -> {
            String word = words.get(ex.getRequestURI().getPath().substring("/sample/dic/".length()));
            if (word == null) DictServer.send(ex, 404, null, null);
            else DictServer.send(ex, 200, "audio/mpeg", mp3(word.length()));
        });
        server.http.createContext("/tts", this::tts);
        server.http.createContext("/pronunciation/score", this::score);
    }

    void load(String dict, File dir) throws IOException {
        File[] files = dir.isFile() ? new File[]{dir} : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                load(dict, f);
            } else if (f.getName().equals("words.tsv") || f == dir) {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    String[] cols = line.split("\t");
                    if (line.startsWith("#") || cols.length < 4 || !cols[1].equals("en")) continue;
                    List<String> list = new ArrayList<>();
                    for (String accent : new String[]{"us", "uk"}) {
                        String id = dict + "/" + accent + "/" + cols[3] + ".mp3";
                        words.put(id, cols[0]);
                        list.add(id);
                    }
                    ids.put(dict + "\t" + cols[0].toLowerCase(), list);
                }
            }
        }
    }

    void pronsInfo(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().matches("/\\d+/prons-info")) {
            DictServer.send(ex, 404, null, null);
            return;
        }
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        List<String> found = ids.get(q.get("dict_type") + "\t" + String.valueOf(q.get("entry_name")).toLowerCase());
        StringBuilder prons = new StringBuilder();
        if (found != null) {
            for (String id : found) {
                String accent = id.split("/")[1];
                prons.append(prons.length() > 0 ? "," : "").append(DictServer.quote(accent))
                        .append(":{\"pronFileF_vcode\":").append(DictServer.quote(id)).append("}");
            }
        }
        json(ex, 200, "{\"prons\":{" + prons + "}}");
    }

    void lookup(HttpExchange ex) throws IOException {
        String id = params(ex.getRequestURI().getRawQuery()).get("filePaths");
        String url = words.containsKey(id) ? DictServer.quote(server.getUrl() + "/sample/dic/" + id) : "";
        json(ex, 200, "{\"url\":[" + url + "]}");
    }

    void tts(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery();
        int pad = Math.max(uri.lastIndexOf("&msgpad="), uri.lastIndexOf("?msgpad="));
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String msgpad = q.get("msgpad"), md = q.get("md"), text = q.get("text");
        if (pad < 0 || msgpad == null || md == null || text == null
                || !signed("http://" + ex.getRequestHeaders().getFirst("Host") + uri.substring(0, pad) + msgpad, md)) {
            DictServer.send(ex, 403, null, null);
            return;
        }
        DictServer.send(ex, 200, "audio/mpeg", mp3(text.length()));
    }

    boolean signed(String message, String md) {
        for (String key : keys) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                if (Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8))).equals(md)) return true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    void score(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> form = params(new String(body.toByteArray(), StandardCharsets.UTF_8));
        byte[] wav;
        try {
            wav = Base64.getDecoder().decode(String.valueOf(form.get("wavbase64")));
        } catch (IllegalArgumentException e) {
            wav = new byte[0];
        }
        String head = new String(wav, 0, Math.min(wav.length, 44), StandardCharsets.ISO_8859_1);
        if (wav.length < 44 || !String.valueOf(wav.length).equals(form.get("nbyte")) || !head.startsWith("RIFF")
                || !head.startsWith("WAVEfmt ", 8) || !head.startsWith("data", 36) || le(wav, 22, 2) != 1 || le(wav, 34, 2) != 16) {
            DictServer.send(ex, 400, null, null);
            return;
        }
        int samples = (wav.length - 44) / 2, frames = 0, loud = 0;
        for (int start = 0; start + 320 <= samples; start += 320, frames++) {
            double power = 0;
            for (int i = start; i < start + 320; i++) {
                short s = (short) le(wav, 44 + 2 * i, 2);
                power += (double) s * s;
            }
            if (10 * Math.log10(power / 320) >= 50) loud++;
        }
        int score = frames == 0 ? 0 : Math.round(100f * loud / frames);
        json(ex, 200, "{\"score\":" + score + ",\"duration\":" + (1000L * samples / le(wav, 24, 4)) + "}");
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), 417 bytes each. */
    static byte[] mp3(int frames) {
        byte[] out = new byte[417 * Math.max(1, frames)];
        for (int i = 0; i < out.length; i += 417) {
            out[i] = (byte) 0xFF;
            out[i + 1] = (byte) 0xFB;
            out[i + 2] = (byte) 0x90;
            out[i + 3] = (byte) 0xC4;
        }
        return out;
    }

    static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[at + i] & 0xFF);
        return v;
    }

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        DictServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
