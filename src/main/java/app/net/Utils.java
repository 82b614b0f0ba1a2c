package app.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public final class Utils {

    /**
     * Replaces a gzip-encoded entity with a decoding GzipEntity; other responses are returned as
     * they are.
     */
    public static HttpResponse wrapResponse(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return response;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding == null) {
            encoding = response.getFirstHeader("Content-Encoding");
        }
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            response.setEntity(new GzipEntity(entity));
        }
        return response;
    }
}
