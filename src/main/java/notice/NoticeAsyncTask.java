/*
 * Runs a notice request off the UI thread and hands the outcome to the UI thread. doInBackground
 * first calls AppContext.getContext(), then returns a response from loadCache when a subclass
 * supplies one, and otherwise calls requestNotice and rewraps its result or error; a null API
 * result becomes an UNKNOWN_ERROR response. onPostExecute logs the response, runs the overridable
 * onResult hook, and then invokes the callback with the success flag.
 */
package notice;

import android.os.AsyncTask;

import app.net.Logger;
import jp.quatenex.common.android.notice.model.NoticeApiResult;
import jp.quatenex.common.android.notice.model.NoticeError;
import jp.quatenex.common.android.notice.model.NoticeResponse;

/**
 * NoticeApi 호출과 NoticeCallback 처리를 담당하는 AsyncTask.
 * @param <T> 성공했을 때 callback으로 넘어가는 return 값의 type.
 */
public abstract class NoticeAsyncTask<T> extends AsyncTask<Void, Void, NoticeResponse<T>> {
    public static Logger LOGGER = new Logger("NoticeAsyncTask");
    public NoticeCallback<T> callback;

    /**
     * 생성자.
     * @param callback UI thread에서 api 호출 결과를 처리하는 callback.
     */
    public NoticeAsyncTask(NoticeCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public NoticeResponse<T> doInBackground(Void... params) {
        // Only an exception thrown by AppContext.getContext() produces the ILLEGAL_PARAMETER
        // response; the returned value itself is discarded.
        try {
            AppContext.getContext();
        } catch (Exception e) {
            LOGGER.error("NoticeAsyncTask context is null");
            NoticeError error = new NoticeError(NoticeError.ErrorType.ILLEGAL_PARAMETER, "context is null");
            return new NoticeResponse<T>(error);
        }

        // The default loadCache returns null, so unless a subclass overrides it every run calls
        // the API.
        NoticeResponse<T> cachedResponse = loadCache();
        if (cachedResponse != null) {
            return cachedResponse;
        }

        NoticeResponse<T> response = requestNotice();

        if (response == null) {
            return new NoticeResponse<T>(new NoticeError(NoticeError.ErrorType.UNKNOWN_ERROR, "api result null"));
        }

        // Either way a new NoticeResponse is built holding only the result or only the error.
        if (response.isSuccess()) {
            return new NoticeResponse<T>(response.getResult());
        }

        return new NoticeResponse<T>(response.getError());
    }

    @Override
    public void onPostExecute(NoticeResponse<T> result) {
        super.onPostExecute(result);
        LOGGER.log("Notice result : " + result.toString());
        onResult(result);
        // The callback may be null; the onResult hook above runs regardless.
        if (callback != null) {
            callback.onResult(result.isSuccess(), result);
        }
    }

    public void onResult(NoticeResponse<T> response) {
        
    }

    public NoticeResponse<T> loadCache() {
        return null;
    }

    /**
     * notice API를 호출합니다.
     * @return api 호출 결과.
     */
    abstract public NoticeApiResult<T> requestNotice();
}
