/*
 * Stand-in for the click and stat log servers that NclickLogger calls: GET /cc (clicks), /m
 * (language clicks) and /l (error reports). Each request is recorded with the cookie it sent; a
 * request without an NNB cookie is given a new one, as a browser id, in Set-Cookie.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ClickApi {
    /** "<path>?<query>" of each log request, in the order received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The Cookie header each of those requests sent ("" for none), at the same index. */
    public final List<String> cookies = Collections.synchronizedList(new ArrayList<String>());

    public ClickApi(DictServer server) {
        server.clicks = this;
        for (String path : new String[] {"/cc", "/m", "/l"}) {
            server.http.createContext(path, this::log);
        }
    }

    synchronized void record(String request, String cookie) {
        requests.add(request);
        cookies.add(cookie);
    }

    void log(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (!path.equals(ex.getHttpContext().getPath())) {
            DictServer.send(ex, 404, null, null);
            return;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        record(path + "?" + ex.getRequestURI().getRawQuery(), cookie == null ? "" : cookie);
        if (cookie == null || !cookie.contains("NNB=")) {
            ex.getResponseHeaders().add("Set-Cookie", "NNB=" + UUID.randomUUID().toString().replace("-", "").toUpperCase()
                    + "; path=/; max-age=31536000");
        }
        DictServer.send(ex, 204, null, null);
    }
}
