/*
 * Stand-in for the notice service that the notice SDK calls (app/notice*, notice/, notice2/,
 * app/errorlog; NoticeUrls points every notice, help and API host at this server): its API, its
 * board pages and its error-log sink. Everything is computed from notice/notice.properties (the
 * notice app id, the latest app version, the notices, the boards' documents; "{base}" in a value
 * stands for this server's address) and from the request.
 *   GET  /v1/<appId>/android?notificationLocalRv=<rv>&noticeTimestamp=<ms>&noticeNewTerm=<days>
 *        {"result":{"notifications":{"result":{lastRv,count,timestamp,internal,notifications}},
 *        "noticeNewCount":{"result":{newCount}},"app":{"result":{version,...}}}}: the notices of a
 *        revision above rv, and the notice board's new count
 *   GET  /v1/<appId>/android/count/<board>?timestamp=<ms>&newTerm=<days>   {"result":{newCount}}:
 *        documents registered after the timestamp and within the last newTerm days
 *   GET  /v1/<appId>/android/document/<board>?size=<n>&includeBody=<b>&nextSeq=<i>
 *        {"result":{nextSeq,count,documents}}, newest first from position i; nextSeq 0 at the end
 *   GET  /v1/<appId>/android/document/<board>/<id>   {"result":{document}}; unknown: 404 {"error"}
 *   POST /v1/log   an error log (JSON as text/plain), kept in errorLogs
 *   GET  /<appId>/android/document/<board>?...&size=&newTerm=[&timestamp=]   the board page, new
 *        documents marked; with documentId=<id> that document's page
 *   GET  /<appId>/android/sp (or /pc)   the help page: the "help" board's documents
 *   GET  /notice/<file>   a file of the data folder (the banner image)
 * API requests (path?query) are kept in requests.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class NoticeApi {
    static final long DAY = 24 * 3600 * 1000L;

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> errorLogs = Collections.synchronizedList(new ArrayList<String>());

    final DictServer server;
    final File dir;
    final Properties data = new Properties();
    final String appId;
    final long started = System.currentTimeMillis();

    public NoticeApi(DictServer server) throws IOException {
        this.server = server;
        dir = new File(server.dataDir, "notice");
        try (Reader in = Files.newBufferedReader(new File(dir, "notice.properties").toPath(), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        appId = data.getProperty("appId");
        server.http.createContext("/v1/" + appId + "/android", this::api);
        server.http.createContext("/v1/log", this::log);
        server.http.createContext("/" + appId + "/android/", this::page);
        server.http.createContext("/notice/", ex -> {
            File file = new File(dir, ex.getRequestURI().getPath().substring("/notice/".length()));
            boolean found = file.isFile() && !file.getName().endsWith(".properties");
            DictServer.send(ex, found ? 200 : 404, "image/png", found ? Files.readAllBytes(file.toPath()) : null);
        });
    }

    // ---- API

    void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(("/v1/" + appId + "/android").length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        requests.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        String body = null;
        if (parts.length <= 1) {
            body = unified(q);
        } else if (parts[1].equals("count") && parts.length == 3) {
            body = "{\"result\":{\"newCount\":" + newCount(parts[2], q.get("timestamp"), q.get("newTerm")) + "}}";
        } else if (parts[1].equals("document") && parts.length == 3) {
            body = documents(parts[2], q);
        } else if (parts[1].equals("document") && parts.length == 4 && data.containsKey(docKey(parts[2], parts[3]) + "title")) {
            body = "{\"result\":" + document(parts[2], parts[3], true) + "}";
        }
        if (body == null) {
            json(ex, 404, "{\"error\":{\"errorCode\":\"NOT_FOUND\",\"errorMessage\":" + DictServer.quote("no such item: " + path)
                    + ",\"timestamp\":" + System.currentTimeMillis() + "}}");
        } else {
            json(ex, 200, body);
        }
    }

    String unified(Map<String, String> q) {
        long localRv = number(q.get("notificationLocalRv"));
        long lastRv = 0;
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (String id : ids("notice.")) {
            long revision = number(data.getProperty("notice." + id + ".revision"));
            lastRv = Math.max(lastRv, revision);
            if (revision > localRv) {
                list.append(count++ > 0 ? "," : "").append(object("notice." + id + ".", "{\"id\":" + id));
            }
        }
        return "{\"result\":{\"notifications\":{\"result\":{\"lastRv\":" + lastRv + ",\"count\":" + count
                + ",\"timestamp\":" + System.currentTimeMillis() + ",\"internal\":false,\"notifications\":[" + list + "]}}"
                + ",\"noticeNewCount\":{\"result\":{\"newCount\":" + newCount("notice", q.get("noticeTimestamp"), q.get("noticeNewTerm")) + "}}"
                + ",\"app\":{\"result\":" + object("app.", "{\"version\":" + DictServer.quote(data.getProperty("app.version"))) + "}}}";
    }

    int newCount(String board, String timestamp, String newTerm) {
        int count = 0;
        for (String id : ids("board." + board + ".")) {
            if (isNew(board, id, timestamp, newTerm)) count++;
        }
        return count;
    }

    boolean isNew(String board, String id, String timestamp, String newTerm) {
        long registered = registered(board, id);
        return registered > number(timestamp)
                && (number(newTerm) <= 0 || registered > System.currentTimeMillis() - number(newTerm) * DAY);
    }

    String documents(String board, Map<String, String> q) {
        List<String> docs = newestFirst(board);
        int from = (int) number(q.get("nextSeq"));
        int size = q.containsKey("size") ? (int) number(q.get("size")) : 20;
        int to = Math.min(docs.size(), from + size);
        StringBuilder list = new StringBuilder();
        for (int i = from; i < to; i++) {
            list.append(i > from ? "," : "").append(document(board, docs.get(i), "true".equals(q.get("includeBody"))));
        }
        return "{\"result\":{\"nextSeq\":" + (to < docs.size() ? to : 0) + ",\"count\":" + Math.max(0, to - from)
                + ",\"documents\":[" + list + "]}}";
    }

    String document(String board, String id, boolean withBody) {
        long registered = registered(board, id);
        return "{\"id\":" + DictServer.quote(id) + ",\"revision\":1,\"registered\":" + registered
                + ",\"fmtRegistered\":" + DictServer.quote(new SimpleDateFormat("yyyy.MM.dd").format(new Date(registered)))
                + ",\"updated\":" + registered + ",\"title\":" + DictServer.quote(text(docKey(board, id) + "title"))
                + (withBody ? ",\"body\":" + DictServer.quote(text(docKey(board, id) + "body")) : "") + "}";
    }

    void log(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            DictServer.send(ex, 405, null, null);
            return;
        }
        errorLogs.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        json(ex, 200, "{\"result\":{\"count\":" + errorLogs.size() + "}}");
    }

    // ---- board pages

    void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(("/" + appId + "/android/").length());
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = query(raw);
        StringBuilder html = new StringBuilder();
        String board = path.startsWith("document/") ? path.substring("document/".length()) : "help";
        if (path.equals("sp") || path.equals("pc")) {
            for (String id : newestFirst(board)) {
                html.append("<h2>").append(html(text(docKey(board, id) + "title"))).append("</h2><p>")
                        .append(html(text(docKey(board, id) + "body"))).append("</p>");
            }
        } else if (!path.startsWith("document/") || ids("board." + board + ".").isEmpty()) {
            DictServer.send(ex, 404, null, null);
            return;
        } else if (q.containsKey("documentId") && data.containsKey(docKey(board, q.get("documentId")) + "title")) {
            String id = q.get("documentId");
            html.append("<h2>").append(html(text(docKey(board, id) + "title"))).append("</h2><p class=\"date\">")
                    .append(new SimpleDateFormat("yyyy.MM.dd").format(new Date(registered(board, id)))).append("</p><p>")
                    .append(html(text(docKey(board, id) + "body"))).append("</p>");
        } else {
            html.append("<ul>");
            for (String id : newestFirst(board)) {
                html.append("<li><a href=\"?").append(html(raw == null ? "" : raw + "&")).append("documentId=").append(id).append("\">")
                        .append(html(text(docKey(board, id) + "title"))).append("</a>")
                        .append(isNew(board, id, q.get("timestamp"), q.get("newTerm")) ? " <b class=\"new\">N</b>" : "").append("</li>");
            }
            html.append("</ul>");
        }
        DictServer.send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- data

    /** The ids under a key prefix, in number order. */
    List<String> ids(String prefix) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) ids.add(Long.parseLong(key.substring(prefix.length(), key.indexOf('.', prefix.length()))));
        }
        List<String> list = new ArrayList<>();
        for (Long id : ids) list.add(String.valueOf(id));
        return list;
    }

    List<String> newestFirst(String board) {
        List<String> docs = ids("board." + board + ".");
        docs.sort((a, b) -> Long.compare(registered(board, b), registered(board, a)));
        return docs;
    }

    long registered(String board, String id) {
        return started - number(data.getProperty(docKey(board, id) + "daysAgo")) * DAY;
    }

    static String docKey(String board, String id) {
        return "board." + board + "." + id + ".";
    }

    String text(String key) {
        return data.getProperty(key, "").replace("{base}", server.getUrl());
    }

    /**
     * A JSON object of the fields under a key prefix after those in start: numbers and booleans as
     * such (the app's fields all as text), targets as a list of rules, else text.
     */
    String object(String prefix, String start) {
        StringBuilder json = new StringBuilder(start);
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            String field = key.startsWith(prefix) ? key.substring(prefix.length()) : null;
            if (field == null || start.contains("\"" + field + "\":")) continue;
            String value = text(key);
            if (field.equals("targets")) {
                StringBuilder targets = new StringBuilder();
                for (String rule : value.split(";")) {
                    String[] t = rule.trim().split("\\s+");
                    targets.append(targets.length() > 0 ? "," : "").append("{\"type\":").append(DictServer.quote(t[0]))
                            .append(",\"condition\":").append(DictServer.quote(t[1])).append(",\"value\":").append(DictServer.quote(t[2])).append("}");
                }
                json.append(",\"targets\":[").append(targets).append("]");
                continue;
            }
            boolean literal = value.matches("-?\\d+|true|false") && !prefix.equals("app.");
            json.append(",").append(DictServer.quote(field)).append(":").append(literal ? value : DictServer.quote(value));
        }
        return json.append("}").toString();
    }

    static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        DictServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
