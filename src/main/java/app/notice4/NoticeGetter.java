/*
 * Performs a GET for notice data and returns a NoticeApiResult instead of throwing, so callers get
 * either a parsed value or a typed NoticeError. fetchData first checks that the context and device
 * values are present. It then obtains an HttpHelper whose user agent has been verified and adds
 * the shared query parameters to a RenderConfig. A 2xx body is decoded with the instance parser,
 * and any other status with the shared static error parser. The remaining add* helpers write
 * optional newly, extra, timestamp and new-term parameters into a RenderConfig for callers that
 * build their own requests.
 */
package app.notice4;

import app.notice.BoardCache;

import notice.AppContext;

import app.errorlog.LogTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import jp.quatenex.common.android.notice.model.ApiError;
import jp.quatenex.common.android.notice.model.NoticeApiResult;
import jp.quatenex.common.android.notice.model.NoticeError;

import app.json.ErrorCodec;
import app.json.JsonConverter;

import app.net.HttpHelper;
import app.net.Logger;
import app.net.RenderConfig;
import app.net.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

import app.util.DeviceInfo;
import app.util.PreferenceUtil;

/**
 * Fetches one URL and wraps the result or a NoticeError in a NoticeApiResult. setParser must be
 * called first; a null parser fails on the success path, and the generic catch turns that into
 * UNKNOWN_ERROR.
 */
public class NoticeGetter<T> {
    public final Logger logger = new Logger("LAN-NoticeGetter");

    /**
     * Static, so one error converter is shared by every NoticeGetter whatever its T; it only
     * decodes bodies whose status falls outside 200..299.
     */
    public static JsonConverter<ApiError> noticeParser = new JsonConverter<ApiError>(new ErrorCodec());

    /**
     * Public and mutable, so it can also be assigned directly rather than through setParser.
     */
    public JsonConverter<T> parser;

    /**
     * Exceptions thrown by the request are logged and mapped: IOException becomes NETWORK_ERROR,
     * JSONException becomes SERVER_ERROR, and any other Exception becomes UNKNOWN_ERROR. The two
     * early returns come before any network access, so an empty context value or a failed
     * user-agent check costs no request.
     */
    public NoticeApiResult<T> fetchData(String url) {

        logger.debug("getData url : " + url);

        // Created up front so that each catch branch sets its error on the same object that is
        // returned at the end.
        NoticeApiResult<T> response = new NoticeApiResult<T>();

        if (!isValidParams()) {
            return new NoticeApiResult<T>(new NoticeError(
                    NoticeError.ErrorType.ILLEGAL_PARAMETER));
        }

        HttpHelper httpClient = createHttpClient();

        // createHttpClient gives null once its attempts fail, and that is reported as
        // UNKNOWN_ERROR with a fixed message.
        if (httpClient == null) {
            return new NoticeApiResult<T>(new NoticeError(
                    NoticeError.ErrorType.UNKNOWN_ERROR, "httpClient create error"));
        }

        // The same 10 is passed on every request; addCommonParams then appends the newly flag and
        // the context's extra parameters.
        RenderConfig config = new RenderConfig(10);
        addCommonParams(config);
        HttpResponse httpresponse = null;

        try {
            httpresponse = httpClient.getWithParams(url, config);
            // The stream is taken before the status is checked because both branches decode the
            // body; a null entity throws here and lands in the generic catch.
            InputStream content = httpresponse.getEntity().getContent();

            int statusCode = httpresponse.getStatusLine().getStatusCode();

            // success
            if (HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
                // Example: status 204 lies inside 200..299, so even an empty body goes to the
                // parser; a null result is stored as SERVER_ERROR, not as success.
                T result = parser.fromStream(content);
                if (result != null) {
                    response.setResult(result);
                } else {
                    response.setError(new NoticeError(
                            NoticeError.ErrorType.SERVER_ERROR, "api responseData null"));
                }
            } else {
                // A non-2xx body is read as the error model, and its errorMessage becomes the
                // SERVER_ERROR message.
                ApiError error = noticeParser.fromStream(content);
                // If the error body decodes to null, getErrorMessage throws, and the generic catch
                // reports UNKNOWN_ERROR instead of SERVER_ERROR.
                response.setError(new NoticeError(
                        NoticeError.ErrorType.SERVER_ERROR, error.getErrorMessage()));
            }
        } catch (IOException e) {
            logger.error("IOException", e);
            response.setError(new NoticeError(
                    NoticeError.ErrorType.NETWORK_ERROR, e));
        } catch (JSONException e) {
            logger.error("JSONException", e);
            response.setError(new NoticeError(
                    NoticeError.ErrorType.SERVER_ERROR, e));
        } catch (Exception e) {
            logger.error("Exception", e);
            response.setError(new NoticeError(
                    NoticeError.ErrorType.UNKNOWN_ERROR, e));
        } finally {
            // Runs on every path, including when getWithParams() threw and httpresponse is still null.
            HttpHelper.consumeResponse(httpresponse);
        }

        return response;
    }

    /**
     * Makes up to 3 attempts and rebuilds the user agent each time, because its values are read
     * fresh on every call. Each failed attempt sleeps 200 ms, the last one too, so total failure
     * costs about 600 ms. An interrupt during the sleep restores the interrupt flag and ends the loop.
     */
    public HttpHelper createHttpClient() {
        String userAgent = "";
        HttpHelper httpClient = null;

        for (int i = 0; i < 3; i++) {
            userAgent = NoticeUrls.userAgent();
            httpClient = new HttpHelper(userAgent);

            // user-agent가 유효한지 확인
            if (NoticeUrls.isValidUserAgent(httpClient)) {
                break;
            }
            // 3번 모두 실패하면 null을 반환한다.
            httpClient = null;

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        logger.debug("user-agent : " + userAgent);

        if (httpClient == null) {
            new LogTask("invalid userAgent : " + userAgent)
                    .execute();
            logger.warn("invalid userAgent");
            return null;
        }

        return httpClient;
    }

    /**
     * Checks six values in a fixed order and stops at the first empty one, logging which field
     * failed; true comes back only when all six are non-empty. These are the same values userAgent
     * embeds, and fetchData runs this check before building the client.
     */
    public boolean isValidParams() {
        if (StringUtils.isEmpty(AppContext.getLanguage())) {
            logger.debug("isValidParams language");
            return false;
        }

        if (StringUtils.isEmpty(AppContext.getCountry())) {
            logger.debug("isValidParams country");
            return false;
        }

        if (StringUtils.isEmpty(DeviceInfo.getAppVersion())) {
            logger.debug("isValidParams appVer");
            return false;
        }

        if (StringUtils.isEmpty(DeviceInfo.getPlatformVersion())) {
            logger.debug("isValidParams platformVer");
            return false;
        }

        if (StringUtils.isEmpty(DeviceInfo.getDeviceName())) {
            logger.debug("isValidParams device");
            return false;
        }

        if (StringUtils.isEmpty(AppContext.getMarketCode())) {
            logger.debug("isValidParams marketCode");
            return false;
        }


        return true;
    }

    /**
     * Only the newly flag and the extra map are added here; timestamp and new-term values depend
     * on a board and are added by callers through the helpers below.
     */
    public void addCommonParams(RenderConfig config) {
        addNewlyParam(config);
        addExtraParams(config);
    }

    public void addTimestamp(RenderConfig config, String boardKey) {
        addTimestampParam(config, boardKey, null);
    }

    /**
     * Reads the board's cached newMarkTerm, and a value of 0 or below adds nothing. A null newTerm
     * selects the default name, so a term of 7 yields newTerm=7 in the config.
     */
    public void addNewTermParam(RenderConfig config, String boardKey, String newTerm) {
        int newTermValue = BoardCache.getBoard(boardKey).newMarkTerm;
        if (newTermValue > 0) {
            config.add(
                    (newTerm == null ? NoticeUrls.newTermParam : newTerm),
                    newTermValue + "");
        }
    }

    public void addNewTerm(RenderConfig config, String boardKey) {
        addNewTermParam(config, boardKey, null);
    }

    /**
     * The timestamp is stored under a per-board preference key; for example, board key faq reads
     * board_request_timestamp_faq. A stored 0, which is also the default when nothing is stored,
     * adds no parameter. A null timestamp argument selects the default name timestamp.
     */
    public void addTimestampParam(RenderConfig config, String boardKey, String timestamp) {
        String key = "board_request_timestamp_" + boardKey;
        long timestampValue = PreferenceUtil.getLong(key, 0L);
        if (timestampValue != 0) {
            config.add(timestamp == null ? NoticeUrls.timestampParam : timestamp,
                    timestampValue + "");
        }
    }

    public void addNewlyParam(RenderConfig config) {
        // Adds isNewly=true only while the context reports newly; otherwise nothing is added, not
        // isNewly=false.
        if (AppContext.isNewly()) {
            config.add(NoticeUrls.isNewlyParam, "true");
        }
    }

    public void addExtraParams(RenderConfig config) {
        // A null map is skipped. Otherwise each entry is added under its own key, in the map's
        // iteration order.
        Map<String, String> map = AppContext.getExtraParams();

        if (map != null) {
            for (String key : map.keySet()) {
                config.add(key, map.get(key));
            }
        }
    }

    public void setParser(JsonConverter<T> parser) {
        this.parser = parser;
    }
}
