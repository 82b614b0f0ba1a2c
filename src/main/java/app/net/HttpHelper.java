/*
 * Wraps a DefaultHttpClient with helpers that run GET and POST requests and return the response
 * raw, read as a UTF-8 string, decoded as a bitmap, or consumed and discarded. Every request goes
 * through executeWithHeaders, which adds the caller's headers, and then through execute, which
 * runs the client and can wrap the response. All clients share one static thread-safe connection
 * manager, and each uses a clone of lazily built static default params. close shuts that shared
 * manager down for every helper using it and clears the field, so the next constructor builds a
 * fresh one.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import app.dictionary2.AppConfig;

/**
 * Convenience methods for HTTP requests.<br>
 * 
 */
@SuppressWarnings("deprecation")
public class HttpHelper implements Closeable {

    public final static Logger LOG = 
            new Logger(HttpHelper.class.getSimpleName());
            
    /**
     * Both timeouts are 20 seconds; createDefaultParams applies them to connection setup and to
     * socket reads.
     */
    public final static int CONNECT_TIMEOUT_MS = 20000;
    public final static int SOCKET_TIMEOUT_MS = 20000;
    
    /**
     * Filled lazily by getSharedParams. createParams clones it instead of changing it, so one
     * helper's User-Agent never reaches another helper.
     */
    public static volatile BasicHttpParams sharedParams;
    
    /**
     * A typed null that selects the single-pair overloads, such as getWithPair, and makes them
     * append no query.
     */
    public final static NameValuePair NO_PAIR = null;
    
    /**
     * Consumes the entity content, ignoring nulls and logging errors.<br>
     * Better use {@link #consumeResponse(HttpResponse)}.
     * @param entity can be null
     */
    public static void consumeQuietly(HttpEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            // Failures are logged instead of thrown, so this can run in finally blocks without
            // replacing the exception already on its way out.
            entity.consumeContent();
        } catch (Exception e) {
            LOG.log(e);
        }
    }
    
    /**
     * Consumes the response entity; handles nulls too.
     */
    public static void consumeResponse(HttpResponse response) {
        if (response != null) {
            consumeQuietly(response.getEntity());
        }
    }
    
    /**
     * Decodes the response content as a bitmap and consumes the entity.
     * @see #consumeQuietly(HttpEntity)
     */
    public static Bitmap decodeBitmap(HttpResponse response) throws Exception {
        InputStream in = null;
        HttpEntity entity = null;
        try {
            // If the entity is null, getContent throws here. The finally block still runs, and
            // consumeQuietly ignores the null entity.
            entity = response.getEntity();
            in = new BufferedInputStream(entity.getContent());
            // BitmapFactory.decodeStream returns null for bytes it can't decode, so a caller can
            // get null without an exception.
            Bitmap bm = BitmapFactory.decodeStream(in);
            return bm;
        } finally {
            // The buffered stream is closed before the entity is consumed. Both steps run even
            // when decoding throws, and each logs its own failure.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LOG.log(e);
                }
            }
            consumeQuietly(entity);
        }
    }
    
    /**
     * Reads the response content as a UTF-8 string and consumes the entity.
     */
    public static String readString(HttpResponse response) throws Exception {
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            // EntityUtils uses UTF-8 only when the entity's Content-Type names no charset; a
            // declared charset takes precedence.
            return EntityUtils.toString(entity, "UTF-8");
        } finally {
            consumeQuietly(entity);
        }
    }
    
    /**
     * There is no lock, so concurrent first callers may each build and store their own copy. Every
     * copy holds the same defaults.
     */
    public static BasicHttpParams getSharedParams() {
        BasicHttpParams p = sharedParams;
        if (p == null) {
            sharedParams = (p = createDefaultParams());
        }
        return p;
    }
    
    public static BasicHttpParams createParams(final String userAgent) {
        try {
            // A User-Agent set on the clone stays with this helper's params only.
            BasicHttpParams params = (BasicHttpParams)getSharedParams().clone();
            if (StringUtils.isNotEmpty(userAgent)) {
                HttpProtocolParams.setUserAgent(params, userAgent);
            }            
            return params;
            
        } catch (Exception e) {
            LOG.log(e);
            return createDefaultParams();
        }
    }
    
    public static volatile ClientConnectionManager sharedConnManager = null;
    
    // keep-alive duration of pooled connections
    public final static long KEEP_ALIVE_MS = 10 * 1000;
    
    // uses the shared connection manager
    public final DefaultHttpClient client;
    
    /**
     * Read by execute on every request; when it is true, the response passes through
     * Utils.wrapResponse before it is returned.
     */
    public final boolean wrapResponses;
    
    /**
     * A null User-Agent skips the override in createParams, and gzip handling stays on.
     */
    public HttpHelper() {
        this((String)null);
    }
    
    /**
     * @see #HttpHelper(String, boolean)
     */
    public HttpHelper(String userAgent) {
        this(userAgent, true);
    }
    /**
     * @param wrapGzip if true, adds the request interceptor and wraps responses
     * @see HttpClientFactory#getUserAgent(android.content.Context, String)
     */
    public HttpHelper(String userAgent, final boolean wrapGzip) {
        // The params are built before the lock is taken, so the overridable prepareParams hook
        // runs outside it.
        HttpParams hparams = createParamsFor(userAgent);
        // Built on first construction, and again after close() clears it. It uses default params
        // rather than this helper's and is shared by every client made meanwhile. The check is
        // locked on the class.
        synchronized (HttpHelper.class) {
            if (sharedConnManager == null) {
                sharedConnManager = HttpClientFactory.createThreadSafeConnManager(createDefaultParams());
            }
            // The field is read under the same lock as the null check, so this client gets the
            // manager that the check found or created.
            this.client = new DefaultHttpClient(sharedConnManager, hparams);
        }
        this.wrapResponses = wrapGzip;
        if (wrapGzip) {
            // This interceptor and the response wrapping in execute are switched on together by
            // the same flag.
            client.addRequestInterceptor(RequestInterceptors.create());
        }
        ConnectionKeepAliveStrategy keepAlive = new ConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                // Every response keeps its pooled connection idle-alive for 10 * 1000 = 10000 ms,
                // whatever Keep-Alive header the server sends.
                return KEEP_ALIVE_MS;
            }
        };
        client.setKeepAliveStrategy(keepAlive);
        
        
        // reuse connections unless the response asks to close them
        ConnectionReuseStrategy reuse = new ConnectionReuseStrategy() {
            
            // Created once per strategy object and consulted for every response.
            private final ConnectionReuseStrategy defaults = new DefaultConnectionReuseStrategy();
            
            // Keeps connections for reuse unless the response asks to close them.
            @Override
            public boolean keepAlive(HttpResponse response, HttpContext context) {
                return defaults.keepAlive(response, context);
            }
        };
        client.setReuseStrategy(reuse);
    }
    
    /**
     * A subclass hook that receives each new helper's cloned params before the client is built.
     * Returning another object replaces them; the default returns them unchanged.
     */
    public HttpParams prepareParams(HttpParams p) {
        return p;
    }

    /**
     * Final, so subclasses can customize only through prepareParams. The steps run in the order
     * clone, set User-Agent, then hook, so the hook sees the User-Agent and can override it.
     */
    public final HttpParams createParamsFor(String userAgent) {
        HttpParams p = createParams(userAgent);
        p =  prepareParams(p);
        return p;
    }
    
    public static BasicHttpParams createDefaultParams() {
        BasicHttpParams p = new BasicHttpParams();
        // With stale checking off, no check is made before a pooled connection is reused. A
        // connection the server closed while it sat idle shows up as an I/O error only when it is
        // used.
        HttpConnectionParams.setStaleCheckingEnabled(p, false);
        HttpConnectionParams.setConnectionTimeout(p, CONNECT_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(p, SOCKET_TIMEOUT_MS);
        // The socket buffer is 8 * 1024 = 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(p, 8 * 1024);
        HttpClientParams.setRedirecting(p, true);        
        return p;
    }

    /**
     * In addition to HttpClient cleanup, orphans shared connection manager.<br>
     * New requests will have to be made by a new HttpHelper. 
     */
    @Override
    public final void close() {
        // Shuts down the manager shared by every helper created since it was set, so their clients
        // stop working too. Clearing the field afterwards, if it still holds that manager, lets
        // the next constructor build a new one.
        ClientConnectionManager cm = client.getConnectionManager();
        // The shutdown happens before the locked clear, so other helpers on this manager lose
        // their connections even when the clear is skipped.
        cm.shutdown();
        // new HttpHelper instances create new managers
        synchronized (HttpHelper.class) {
            // The field is cleared only while it still holds this client's manager, so closing an
            // older helper leaves a newer manager in place.
            if (sharedConnManager == cm) {
                sharedConnManager = null;
            }
        }
    }

    /**
     * Make sure to release resources by other means.<br>
     * Better use {@link #close()} to perform HttpClient cleanup.
     * @see #close()
     */
    @Deprecated
    public void releaseResources() {
    }
    
    /**
     * Posts to the URL without an entity.
     */
    public HttpResponse buildGet(String url) throws Exception {
        return buildPostEntity(url, null, null);
    }
    
    public HttpResponse buildGetWithParams(String url, List<NameValuePair> params) throws Exception {
        // The params go into a URL-encoded POST body, not the query string; getWithParams is the
        // GET counterpart.
        return buildPostForm(url, null, params);
    }
    
    public HttpResponse buildPostForm(String url, List<Header> headers, final List<NameValuePair> params)
        throws Exception {
        // A null or empty list sends no body. Otherwise the pairs are form-encoded as UTF-8, so
        // the pair q with value "a b" is sent as q=a+b.
        return buildPostEntity(url, headers, 
                (params == null || params.isEmpty()) ? null : 
                new UrlEncodedFormEntity(params, "UTF-8"));
    }
    
    public HttpResponse buildPostEntity(String url, List<Header> headers, HttpEntity entity) throws Exception {
        // A null entity leaves the POST without a body.
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        return executeWithHeaders(request, headers);
    }
    
    public HttpResponse buildPostPair(String url, List<Header> headers, NameValuePair pair) throws Exception {
        // A single pair becomes a one-element list. A null pair leaves the list null, which
        // buildPostForm turns into a POST with no body.
        RenderConfig c = null;
        if (pair != null) {
            c = new RenderConfig(1);
            c.add(pair);
        }
        return buildPostForm(url, headers, c);
    }
    
    public HttpResponse buildPostEntitySimple(String url, HttpEntity entity) throws Exception {
        return buildPostEntity(url, null, entity);
    }
    
    public HttpResponse buildPostPairSimple(String url, NameValuePair pair) throws Exception {
        return buildPostPair(url, null, pair);
    }
    
    /**
     * The consume variants run the request and discard the body at once. Exceptions from the
     * request reach the caller, but failures while consuming are only logged.
     */
    public void consumeBuildGet(String url) throws Exception {
        consumeResponse(buildGet(url));
    }
    
    public void consumeBuildGetWithParams(String url, List<NameValuePair> params) throws Exception {
        consumeResponse(buildGetWithParams(url, params));
    }
    
    public void consumeBuildPostForm(String url, List<Header> headers, final List<NameValuePair> params) throws Exception {
        consumeResponse(buildPostForm(url, headers, params));
    }
    
    public void consumeBuildPostEntity(String url, List<Header> headers, HttpEntity entity) throws Exception {
        consumeResponse(buildPostEntity(url, headers, entity));
    }
    
    public void consumeBuildPostPair(String url, List<Header> headers, NameValuePair pair) throws Exception {
        consumeResponse(buildPostPair(url, headers, pair));
    }
    
    public void consumeBuildPostEntitySimple(String url, HttpEntity entity) throws Exception {
        consumeResponse(buildPostEntitySimple(url, entity));
    }
    
    public void consumeBuildPostPairSimple(String url, NameValuePair pair) throws Exception {
        consumeResponse(buildPostPairSimple(url, pair));
    }
    
    // POST
    
    public String getText(String url) throws Exception {
        // readString consumes the entity in a finally block, so the body is released even if
        // reading fails.
        return readString(buildGet(url));
    }

    /**
     * buildGetWithParams sends the params as a POST form body, not as a query.
     */
    public String postFormText(String url, List<NameValuePair> params) throws Exception {
        return readString(buildGetWithParams(url, params));
    }
    
    public String postFormTextWithHeaders(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
        return readString(buildPostForm(url, headers, params));
    }
    
    public String postEntityText(String url, List<Header> headers, HttpEntity entity) throws Exception {
        return readString(buildPostEntity(url, headers, entity));
    }
    
    public String postPairText(String url, List<Header> headers, NameValuePair pair) throws Exception {
        return readString(buildPostPair(url, headers, pair));
    }
    
    public String postEntityTextSimple(String url, HttpEntity entity) throws Exception {
        return readString(buildPostEntitySimple(url, entity));
    }
    
    public String postPairTextSimple(String url, NameValuePair pair) throws Exception {
        return readString(buildPostPairSimple(url, pair));
    }
    
    // CLIENT
    
    public void setCookies(CookieStore cookieStore) {
        // The store is set on this helper's client alone. Helpers sharing the connection manager
        // keep their own cookies.
        client.setCookieStore(cookieStore);
    }
    
    public CookieStore getCookies() {
        return client.getCookieStore();
    }
    
    /**
     * These are this client's own cloned params. Changing them affects this helper's later
     * requests, not the shared defaults.
     */
    public HttpParams getParams() {
        return client.getParams();
    }
    
    public HttpResponse execute(HttpUriRequest request) throws Exception {
        // The debug flag is read on every call, and the URI is logged only while it is on.
        if (AppConfig.getInstance().isDebugMode()) {
            LOG.log(request.getURI());// debug only
        }
        HttpResponse resp = client.execute(request);
        return wrapResponses ? Utils.wrapResponse(resp) : resp;
    }
    
    public HttpResponse executeWithHeaders(HttpUriRequest request, List<Header> headers) 
        throws Exception {
        // Headers are added in list order, and a null or empty list adds none. addHeader keeps any
        // header of the same name already on the request instead of replacing it.
        if (headers != null && ! headers.isEmpty()) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                Header h = headers.get(i);
                request.addHeader(h);
            }
        }
        return execute(request);
    }
    
    public HttpResponse get(String url) throws Exception {
        // NO_PAIR leaves the URL exactly as given.
        return getWithPair(url, null, NO_PAIR);
    }
    
    public HttpResponse getWithParams(String url, List<NameValuePair> params) throws Exception {
        return getWithHeaders(url, null, params);
    }
    
    public HttpResponse getWithHeaders(String url, List<Header> headers, final List<NameValuePair> params) throws Exception {
        if (params != null && ! params.isEmpty()) {
            // Only a non-empty list changes the URL, so a null list leaves it as given.
            url = appendQueryList(url, params);
        }
        HttpGet request = new HttpGet(url);
        return executeWithHeaders(request, headers);
    }
    
    public HttpResponse getWithPair(String url, List<Header> headers, NameValuePair param) throws Exception {
        if (param != null) {
            url = appendQuery(url, param);
        }
        HttpGet request = new HttpGet(url);
        return executeWithHeaders(request, headers);
    }
    
    public HttpResponse getWithPairSimple(String url, NameValuePair param) throws Exception {
        return getWithPair(url, null, param);
    }
    
    public void consumeGet(String url) throws Exception {
        consumeResponse(get(url));
    }
    
    public void consumeGetWithParams(String url, List<NameValuePair> params) throws Exception {
        consumeResponse(getWithParams(url, params));
    }
    
    public void consumeGetWithHeaders(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
        consumeResponse(getWithHeaders(url, headers, params));
    }
    
    public void consumeGetWithPair(String url, List<Header> headers, NameValuePair param) throws Exception {
        consumeResponse(getWithPair(url, headers, param));
    }
    
    public void consumeGetPair(String url, NameValuePair param) throws Exception {
        consumeResponse(getWithPairSimple(url, param));
    }
    
    public Bitmap getBitmap(String url) throws Exception {
        return getBitmapWithPair(url, NO_PAIR);
    }
    
    public Bitmap getBitmapWithParams(String url, List<NameValuePair> params) throws Exception {
        return decodeBitmap(getWithHeaders(url, null, params));
    }
    
    public Bitmap getBitmapWithPair(String url, NameValuePair param) throws Exception {
        return decodeBitmap(getWithPair(url, null, param));
    }
    
    public String getTextSimple(String url) throws Exception {
        return getTextWithPair(url, null, NO_PAIR);
    }
    
    public String getTextWithParams(String url, List<NameValuePair> params) throws Exception {
        return getTextWithHeaders(url, null, params);
    }
    
    public String getTextWithHeaders(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
        return readString(getWithHeaders(url, headers, params));
    }
    
    public String getTextWithPair(String url, List<Header> headers, NameValuePair param) throws Exception {
        return readString(getWithPair(url, headers, param));
    }
    
    public String getTextPairSimple(String url, NameValuePair param) throws Exception {
        return getTextWithPair(url, null, param);
    }
    
    public static String appendQueryList(String url, List<NameValuePair> params) {
        boolean hadQuery;
        if (url.indexOf('?') > 0) {
            hadQuery = true;
        } else {
            hadQuery = false;
        }
        // The capacity guesses 30 characters per pair, and the builder grows if that is too small.
        StringBuilder sb = new StringBuilder(url.length() + params.size() * 30);
        sb.append(url);
        for (int i = 0, size = params.size(); i < size; i++) {
            NameValuePair appParam = params.get(i);
            if (hadQuery) {
                sb.append('&');
            } else {
                sb.append('?');
                hadQuery = true;
            }
            sb.append(appParam.getName());
            sb.append('=');
            // Names are appended as given; only values go through UrlEncoder.
            sb.append(UrlEncoder.encode(appParam.getValue()));
        }
        return sb.toString();
    }
    
    /**
     * Follows the same '?' or '&' rule as appendQueryList for one pair. param must be non-null,
     * because its getName is called directly.
     */
    public static String appendQuery(String url, NameValuePair param) {
        boolean hadQuery;
        if (url.indexOf('?') > 0) {
            hadQuery = true;
        } else {
            hadQuery = false;
        }
        StringBuilder sb = new StringBuilder(url.length() + 30);
        sb.append(url);
        if (hadQuery) {
            sb.append('&');
        } else {
            sb.append('?');
        }
        sb.append(param.getName());
        sb.append('=');
        sb.append(UrlEncoder.encode(param.getValue()));
        return sb.toString();
    }
    
}
