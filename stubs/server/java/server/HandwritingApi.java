/*
 * Stand-in for the handwriting recogniser that WritepadView asks after each stroke.
 *   GET /zh/recognize?...&inputStr=<strokes>
 * inputStr is "=R <stroke count>", then per stroke "=S <point count>" and its "x y " pairs, one
 * per line. Each stroke is read as the direction from its first point to its last (R, L, D, U
 * or a diagonal such as RD, screen y growing down). The characters of handwriting/strokes.tsv
 * (character, then the directions of its strokes in writing order) are ranked by how far their
 * strokes are from the drawn ones: two for each stroke more or less, one for each stroke in the
 * same place with another direction; ties keep the file's order. The answer is
 * {"content":"<character>,<distance>;..."}, best first.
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

public class HandwritingApi {
    final List<String[]> characters = new ArrayList<>();

    public HandwritingApi(DictServer server) throws IOException {
        for (String line : Files.readAllLines(new File(server.dataDir, "handwriting/strokes.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.contains("\t")) {
                characters.add(line.split("\t"));
            }
        }
        server.http.createContext("/zh/recognize", this::recognize);
    }

    void recognize(HttpExchange ex) throws IOException {
        String strokes = "";
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("inputStr=")) strokes = URLDecoder.decode(pair.substring(9), "UTF-8");
        }
        List<String> drawn = new ArrayList<>();
        for (String line : strokes.split("\n")) {
            String[] n = line.trim().split("\\s+");
            if (!line.startsWith("=") && n.length >= 2) {
                drawn.add(direction(Integer.parseInt(n[n.length - 2]) - Integer.parseInt(n[0]),
                        Integer.parseInt(n[n.length - 1]) - Integer.parseInt(n[1])));
            }
        }
        List<String[]> ranked = new ArrayList<>();
        for (String[] c : characters) {
            String[] dirs = c[1].trim().split("\\s+");
            int distance = 2 * Math.abs(dirs.length - drawn.size());
            for (int i = 0; i < Math.min(dirs.length, drawn.size()); i++) {
                if (!dirs[i].equals(drawn.get(i))) distance++;
            }
            ranked.add(new String[]{c[0], Integer.toString(distance)});
        }
        ranked.sort((a, b) -> Integer.parseInt(a[1]) - Integer.parseInt(b[1]));
        StringBuilder content = new StringBuilder();
        for (String[] r : ranked) {
            content.append(r[0]).append(',').append(r[1]).append(';');
        }
        String body = "{\"content\":" + DictServer.quote(content.toString()) + "}";
        DictServer.send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** R, L, D or U when one axis is over twice the other, else the diagonal. */
    static String direction(int dx, int dy) {
        String h = dx > 0 ? "R" : "L", v = dy > 0 ? "D" : "U";
        if (Math.abs(dx) > 2 * Math.abs(dy)) return h;
        if (Math.abs(dy) > 2 * Math.abs(dx)) return v;
        return h + v;
    }
}
