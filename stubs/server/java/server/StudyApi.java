/*
 * Stand-in for the dictionary server's study API, which the word book's study pages and the study
 * reminders (WordsUpReminders) call. Its entries are the words of each dictionary's word list, the
 * words.tsv of the newest dbRes/<dict>/<name>/<version>/ folder (the file the offline engine
 * reads), in the entry form DictApi makes of a line, plus the example sentences of
 * study/<dict>.tsv (entry id, sentence, its translation) as "r":[{"s","t"}].
 *   GET  /<dict>/selectwordbookentry?wordbook_type=<level>&page_size=<n>
 *        up to n entries of that level ("h"; 0 expert, 1 intermediate, 2 basic) in random order
 *   GET  /<dict>/selectentrybyids?entry_ids=<id>,<id>,...
 *        the entries with those ids ("a"), in the order asked, unknown ids left out
 *   POST /<dict>/getentryid   form field assembleIds=<JSON array of assembled ids>
 *        [{"id1":<assembled id>,"id2":<entry id>}] for each known one; an assembled id is the
 *        headword followed by the sequence "o", as AppUtils.getDictionaryKey makes it
 * Every answer is a JSON array.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudyApi {
    /** Entries (JSON text) by entry id, and entry ids by assembled id, per dictionary. */
    final Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    final Map<String, Map<String, String>> levels = new LinkedHashMap<>();
    final Map<String, Map<String, String>> ids = new LinkedHashMap<>();

    public StudyApi(DictServer server) throws IOException {
        for (File dict : DictServer.folders(new File(server.dataDir, "dbRes"))) {
            String name = dict.getName();
            load(name, dict, new File(server.dataDir, "study/" + name + ".tsv"));
            server.http.createContext("/" + name + "/selectwordbookentry", ex -> wordbook(ex, name));
            server.http.createContext("/" + name + "/selectentrybyids", ex -> byIds(ex, name));
            server.http.createContext("/" + name + "/getentryid", ex -> entryIds(ex, name));
        }
    }

    void load(String name, File dict, File sentences) throws IOException {
        Map<String, String> rules = new LinkedHashMap<>();
        if (sentences.isFile()) {
            for (String[] cols : lines(sentences)) {
                if (cols.length >= 3) rules.put(cols[0], "\"r\":[{\"s\":" + DictServer.quote(cols[1]) + ",\"t\":" + DictServer.quote(cols[2]) + "}],");
            }
        }
        Map<String, String> byId = new LinkedHashMap<>(), level = new LinkedHashMap<>(), byKey = new LinkedHashMap<>();
        for (File res : DictServer.folders(dict)) {
            File words = null;
            int newest = -1;
            for (File v : DictServer.folders(res)) {
                File f = new File(v, "words.tsv");
                if (v.getName().matches("\\d+") && Integer.parseInt(v.getName()) > newest && f.isFile()) {
                    newest = Integer.parseInt(v.getName());
                    words = f;
                }
            }
            if (words == null) continue;
            // headword, language, dicType, id, homonym, sequence, level, phonetic, meanings
            for (String[] c : lines(words)) {
                if (c.length < 9) continue;
                String rule = rules.containsKey(c[3]) ? rules.get(c[3]) : "";
                byId.put(c[3], "{\"a\":" + DictServer.quote(c[3]) + ",\"b\":" + DictServer.quote(c[0]) + ",\"dicType\":" + DictServer.quote(c[2])
                        + ",\"i\":" + DictServer.quote(c[4]) + ",\"o\":" + DictServer.quote(c[5]) + ",\"h\":" + DictServer.quote(c[6])
                        + ",\"f\":[{\"c\":\"" + (c[1].equals("en") ? "1" : "0") + "\",\"d\":" + DictServer.quote(c[7]) + ",\"n\":\"1\"}],"
                        + rule + "\"g\":" + DictServer.quote(c[8]) + "}");
                level.put(c[3], c[6]);
                byKey.put(c[0] + c[5], c[3]);
            }
        }
        entries.put(name, byId);
        levels.put(name, level);
        ids.put(name, byKey);
    }

    static List<String[]> lines(File file) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) list.add(line.split("\t", -1));
        }
        return list;
    }

    void wordbook(HttpExchange ex, String dict) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, String> e : levels.get(dict).entrySet()) {
            if (e.getValue().equals(q.get("wordbook_type"))) found.add(e.getKey());
        }
        Collections.shuffle(found);
        int size = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : found.size();
        answer(ex, dict, found.subList(0, Math.min(size, found.size())));
    }

    void byIds(HttpExchange ex, String dict) throws IOException {
        String list = form(ex.getRequestURI().getRawQuery()).get("entry_ids");
        List<String> asked = new ArrayList<>();
        for (String id : list == null ? new String[0] : list.split(",")) asked.add(id);
        answer(ex, dict, asked);
    }

    void entryIds(HttpExchange ex, String dict) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            DictServer.send(ex, 405, null, null);
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (String key : strings(form(body).get("assembleIds"))) {
            String id = ids.get(dict).get(key);
            if (id != null) out.append(out.length() > 0 ? "," : "").append("{\"id1\":").append(DictServer.quote(key)).append(",\"id2\":").append(DictServer.quote(id)).append("}");
        }
        DictServer.send(ex, 200, "application/json; charset=utf-8", ("[" + out + "]").getBytes(StandardCharsets.UTF_8));
    }

    void answer(HttpExchange ex, String dict, List<String> entryIds) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String id : entryIds) {
            String entry = entries.get(dict).get(id);
            if (entry != null) out.append(out.length() > 0 ? "," : "").append(entry);
        }
        DictServer.send(ex, 200, "application/json; charset=utf-8", ("[" + out + "]").getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The strings of a JSON array of strings, such as ["run1","walk0"]. */
    static List<String> strings(String json) {
        List<String> list = new ArrayList<>();
        if (json == null) return list;
        StringBuilder s = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (s == null) {
                if (c == '"') s = new StringBuilder();
            } else if (c == '\\' && i + 1 < json.length()) {
                char n = json.charAt(++i);
                if (n == 'u' && i + 4 < json.length()) {
                    s.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    s.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
                }
            } else if (c == '"') {
                list.add(s.toString());
                s = null;
            } else {
                s.append(c);
            }
        }
        return list;
    }
}
