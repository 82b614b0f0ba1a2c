/*
 * Stand-in for the online dictionaries' autocomplete, which EnThSearchSource and EnIdSearchSource
 * ask when the offline word list has no hit or the user asks for more. Its words are the online
 * word list online/<dict>.tsv (the columns of the dbRes words.tsv: headword, language, dicType,
 * entry id, homonym, sequence, level, phonetic, meanings separated by |).
 *   GET /linedictapp<dict>/ac?q=<prefix>&st=<digits>&...
 * answers {"items":[[<English rows>],[<other language rows>]]}: the headwords that begin with q
 * (case and spaces ignored), by headword. The digit of st at index 1 asks for the other language
 * (Thai, Indonesian), any other digit 1 for English. Each row is a list of columns, each column a
 * one-value list, in the layout the search sources read: an English row
 * [en, entry id, headword, meanings by ;, phonetic, sound, phonetic, sound, homonym, level, -, sequence],
 * another row [language, entry id, headword, meanings by ;, -, -, homonym, level, sequence].
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutoCompleteApi {
    final File dataDir;

    public AutoCompleteApi(DictServer server) {
        dataDir = new File(server.dataDir, "online");
        server.http.createContext("/linedictapp", this::autoComplete);
    }

    void autoComplete(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File words = new File(dataDir, path.replaceAll("^/linedictapp([a-z0-9]+)/ac$", "$1") + ".tsv");
        if (!path.endsWith("/ac") || !words.isFile()) {
            DictServer.send(ex, 404, null, null);
            return;
        }
        String q = "", st = "";
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (pair.startsWith("q=")) q = value;
            if (pair.startsWith("st=")) st = value;
        }
        q = q.replace(" ", "").toLowerCase(Locale.ROOT);
        boolean other = st.length() > 1 && st.charAt(1) == '1';
        boolean english = (st.substring(0, Math.min(1, st.length())) + (st.length() > 2 ? st.substring(2) : "")).contains("1");
        List<String> en = new ArrayList<>(), rest = new ArrayList<>();
        List<String> lines = Files.readAllLines(words.toPath(), StandardCharsets.UTF_8);
        lines.sort((a, b) -> a.split("\t")[0].compareTo(b.split("\t")[0]));
        for (String line : lines) {
            String[] c = line.split("\t", -1);
            if (line.startsWith("#") || c.length < 9 || q.isEmpty()
                    || !c[0].replace(" ", "").toLowerCase(Locale.ROOT).startsWith(q)) continue;
            String meanings = c[8].replace("|", ";");
            if (c[1].equals("en") && english) {
                en.add(row(c[1], c[3], c[0], meanings, c[7], "", c[7], "", c[4], c[6], "", c[5]));
            } else if (!c[1].equals("en") && other) {
                rest.add(row(c[1], c[3], c[0], meanings, "", "", c[4], c[6], c[5]));
            }
        }
        String body = "{\"items\":[[" + String.join(",", en) + "],[" + String.join(",", rest) + "]]}";
        DictServer.send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static String row(String... columns) {
        StringBuilder row = new StringBuilder("[");
        for (String column : columns) {
            row.append(row.length() > 1 ? "," : "").append('[').append(DictServer.quote(column)).append(']');
        }
        return row.append(']').toString();
    }
}
