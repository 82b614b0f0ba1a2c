/*
 * Posts an error log to a given URL as a JSON object that carries app, device and locale details
 * along with the log text, and reports whether a response body came back. sendErrorLog builds a
 * fresh client through createHttpClient, serializes the buildLogJson output into a UTF-8 body
 * through createPostRequest, executes the request, and shuts that client's connection manager down
 * afterwards. Each call gets its own client, so no connection state is shared between sends.
 */
package app.errorlog;

import app.net.HttpClientFactory;
import app.net.HttpHelper;
import app.net.Logger;
import app.notice4.NoticeUrls;
import notice.AppContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DeviceInfo;
import app.util.VersionComparator;

public class ErrorLogSender {

    public static Logger LOG = new Logger("LAN-ErrorLogAPIImpl");

    public final int timeout = 15000;

    public ErrorLogSender() {
        super();
    }

    public final HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        ClientConnectionManager conn = HttpClientFactory
                .createThreadSafeConnManager(params);
        HttpClient httpClient = new DefaultHttpClient(conn, params);
        HttpParams httpParams = httpClient.getParams();

        // The same 15000 ms limit applies to both opening the connection and waiting for data on
        // the socket, so a slow server fails the send instead of blocking its caller indefinitely.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);

        return httpClient;
    }

    public final HttpPost createPostRequest(String url, String jsonString) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "text/plain");
        httpPost.setHeader("Accept-Charset", "UTF-8");
        try {
            // If encoding fails, the entity is never set, and the request is still returned and
            // sent with headers only.
            HttpEntity ce = new ByteArrayEntity(jsonString.getBytes("UTF8"));
            httpPost.setEntity(ce);
        } catch (UnsupportedEncodingException e) {
            // UTF8 is always available; the request is sent without a body otherwise
        }

        return httpPost;
    }

    /**
     * Every put sits in one try block, so a JSONException stops at the failing key and the object
     * keeps only the keys added before it. The partial object is still returned, never null, and
     * is sent as is.
     */
    public static JSONObject buildLogJson(String log) {

        JSONObject param = new JSONObject();
        try {
            param.put("appId", AppContext.getAppId());
            param.put("moduleVersion", DeviceInfo.getSdkVersion());
            param.put("appVersion",
                    VersionComparator.truncate(DeviceInfo.getAppVersion(), 3));
            param.put("platform", "android");
            param.put("platformVersion",
                    VersionComparator.truncate(DeviceInfo.getPlatformVersion(), 2));
            param.put("device", DeviceInfo.getDeviceName());
            param.put("market", AppContext.getMarketCode());
            param.put("language", AppContext.getLanguage());
            param.put("country", AppContext.getCountry());
            param.put("userHash", NoticeUrls.userHash());
            param.put("log", log);
        } catch (JSONException e) {
            LOG.warn("makeErrorLogJSonParam", e);
        }
        LOG.debug("makeErrorLogJSonParam : " + param.toString());
        return param;
    }

    /**
     * Returns true only when execute completes and the response has an entity. The HTTP status
     * code is not checked, so an error status that carries a body still counts as success. Any
     * exception from executing the request or reading the body is caught and logged, and the
     * method returns false.
     */
    public boolean sendErrorLog(String url, String log) {
        LOG.debug("sendFailLog url : " + url);

        HttpClient client = createHttpClient();
        HttpPost postRequest = createPostRequest(url, buildLogJson(log).toString());

        HttpResponse response = null;
        boolean ret = false;

        try {
            response = client.execute(postRequest);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String jsonString = EntityUtils.toString(entity);
                LOG.debug("sendFailLog response:" + jsonString);
                ret = true;
            } else {
                LOG.debug("sendFailLog response null");
            }
        } catch (UnknownHostException e) {
            LOG.error("ErrorLogAPIImpl UnknownHostException", e);
        } catch (ClientProtocolException e) {
            LOG.error("ErrorLogAPIImpl ClientProtocolException", e);
        } catch (IOException e) {
            LOG.error("ErrorLogAPIImpl IOException", e);
        } catch (Exception e) {
            LOG.error("ErrorLogAPIImpl Exception", e);
        } finally {
            // response stays null when execute threw, so there is no entity to drain in that case.
            if (response != null) {
                HttpHelper.consumeQuietly(response.getEntity());
            }
            // This runs on every path, including failures, and closes the connections of this
            // call's client, which is not used again.
            client.getConnectionManager().shutdown();
        }
        return ret;
    }
}
