/*
 * Builds an Apache HTTP request interceptor that adds a gzip Accept-Encoding header.
 */
package app.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public final class RequestInterceptors {

    /**
     * Asks for gzip bodies; Utils.wrapResponse decodes them.
     */
    public static HttpRequestInterceptor create() {
        return new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                // An Accept-Encoding the caller already set is left alone, so the header never
                // appears twice.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        };
    }
}
