/*
 * Fetches notices off the main thread and acts on them back on it. doInBackground takes one of two
 * paths. With remoteCall false it rebuilds a result from locally merged notices and
 * preference-cached values. Otherwise it calls the unified API, saves each returned part to
 * preferences and falls back to cached values for missing parts. Both paths pass notices through
 * filterNotices, which filters, sorts and records skipped notices in the database. onPostExecute
 * hands the response to the callback for SHOW and GET; for SHOW and POLLING it stores the notices
 * and either opens the popup activity or asks the scheduler for the next poll.
 */
package app.notice.poll;

import android.content.Intent;
import android.os.AsyncTask;

import app.board.BoardNewCount;
import notice.AppContext;
import notice.NoticeCallback;
import notice.PollingScheduler;
import app.db.NoticeDatabase;
import notice2.NoticeSorter;
import notice2.NotificationUtil;
import app.version.AppInfo;
import app.json.JsonConverter;
import app.json.NoticeResponseCodec;
import app.notice3.Notice;
import app.notice3.NoticeType;
import app.notice3.NotificationResult;
import app.notice3.UnifiedNotices;
import app.notice3.UnifiedNoticesData;
import app.net.Logger;
import app.notice4.NoticeUrls;
import static app.notice2.NoticeManager.mergeNotices;
import static app.notice2.NoticeManager.setLocalTimestamp;
import static app.notice2.NoticeManager.setNotices;
import static app.notice2.NoticeManager.setServerTimestamp;
import app.notice2.UnifiedNoticesRequest;
import app.util.NetworkUtil;
import app.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.model.ApiError;
import jp.quatenex.common.android.notice.model.NoticeError;
import jp.quatenex.common.android.notice.model.NoticeRequest;
import jp.quatenex.common.android.notice.model.NoticeResponse;

/**
 * Notification  요청 Task
 *
 */
public class NotificationTask extends AsyncTask<Void, Void, NoticeResponse<UnifiedNotices>> {
    
    
    /** 로거 */
    public static Logger log = new Logger("LAN-NotificationTask");
    
    
    /** 요청 카테고리 "notice" */
    public final String category = "notice";
    
    /** 요청 타입 SHOW,GET,POLLING */
    public NoticeManager.RequestType type;
    
    /** 원격 요청 여부 */
    public boolean remoteCall;
    
    /** open notice callback 인터페이스 */
    public NoticeCallback<UnifiedNotices> callback;
    
    
    /** open notice 요청 파라메터 */
    public NoticeRequest request;

    
    /**
     * 생성자
     * @param type notification 요청 타입 <br>
     *             SHOW - Open 을 통한 요구, GET - Get 을통한 요구, POLLING - Polling 통한 요구
     * @param remoteCall 원격 요청인지 여부, false 시 로컬 요청으로 간주
     * @param request open notice 요청 파라메터
     * @param callback open callback 인터페이스
     */
    public NotificationTask(NoticeManager.RequestType type, boolean remoteCall, NoticeRequest request, NoticeCallback<UnifiedNotices> callback) {
        // A null callback is allowed, as pollOnce passes; onPostExecute only logs it.
        this.type = type;
        this.remoteCall = remoteCall;
        this.callback = callback;
        this.request = request;
    }
    

    @Override
    public NoticeResponse<UnifiedNotices> doInBackground(Void... arg0) {
        /*
         * 수신된 공지에 대한 응답 정보
         */
        log.debug("NotificationTask remoteCall:" + remoteCall + " type:" + type.name());
        // The call only probes the context; any exception turns into an ILLEGAL_PARAMETER error
        // response and nothing else runs.
        try {
            AppContext.getContext();
        } catch(Exception e) {
            log.warn("NotificationTask context is null");
            NoticeError error = new NoticeError(NoticeError.ErrorType.ILLEGAL_PARAMETER, "context is null");
            return new NoticeResponse<UnifiedNotices>(error);
        }
        
        /*
         * background local polling
         */
        if (!remoteCall) {
            // An empty list with revision 0 adds no server notices to this merge.
            List<Notice> mergedList = mergeNotices(new ArrayList<Notice>(), 0L);
            log.debug("mergedList count : " + mergedList.size());
            
            // The remote path stores white_list, the new count and app info, so a local call
            // reuses the last server values; missing ones default to false or 0, and a null new
            // count or app info becomes NO_DATA in buildResult.
            BoardNewCount board = PreferenceUtil.getNewCount(category, false);
            AppInfo appInfo = PreferenceUtil.getAppInfo(false);
            boolean white = PreferenceUtil.getBoolean("white_list", false);
            long timestamp = PreferenceUtil.getLong("notice_server_timestamp", 0L);
            long lastRevision = PreferenceUtil.getLong("notice_last_revision", 0L);

            List<Notice> notices = filterNotices(mergedList);
            log.debug("filteredList count : " + notices.size());
            NotificationResult result = new NotificationResult();
            result.setInternal(white);
            result.setTimestamp(timestamp);
            result.setLastRevision(lastRevision);
            // The count is the filtered size, not the merged size.
            result.setCount(notices.size());
            result.setNotifications(notices);

            return buildResult(result, board, appInfo);
        }
        // Remote path: three parts of one response are handled independently, so one missing part
        // does not fail the others.
        UnifiedNotices result = new UnifiedNotices();
        
        /*
         * request unified API 
         */
        UnifiedNoticesRequest<UnifiedNoticesData> request = new UnifiedNoticesRequest<UnifiedNoticesData>();
        // The local request object here shadows the request field, which filterNotices still reads
        // for its types.
        request.setParser(new JsonConverter<UnifiedNoticesData>(new NoticeResponseCodec()));
        request.setSection(category);

        String url = NoticeUrls.androidUrl();
        NoticeResponse<UnifiedNoticesData> unifiedResponse = request.fetchData(url);

        // A failed fetch returns before any preference or timestamp is written.
        if (unifiedResponse.isError()) {
            return new NoticeResponse<UnifiedNotices>(unifiedResponse.getError());
        }
        
        UnifiedNoticesData unifiedNoticesData = unifiedResponse.getResult();

        NotificationResult nr = unifiedNoticesData.notifications;

        BoardNewCount boardNewCount = unifiedNoticesData.newCount;
        AppInfo appInfo  = unifiedNoticesData.appInfo;
        
        
        if (nr != null) {
            log.debug("server notificationList count : " + nr.getCount());
            // Timestamps and the white_list flag are saved before merging, so a later local call
            // sees them even if filtering yields nothing.
            setServerTimestamp(nr.getTimestamp());
            setLocalTimestamp(System.currentTimeMillis());
            PreferenceUtil.putBoolean("white_list", nr.isInternal());
            // The server's last revision is passed so the merge can combine these with what is
            // already held.
            List<Notice> mergedList = mergeNotices(nr.getNotifications(), nr.getLastRevision());
            log.debug("mergedList count : " + mergedList.size());
            
            List<Notice> notices = filterNotices(mergedList);
            log.debug("filteredList count : " + notices.size());
            // The server list is replaced by the filtered one and the count reset to match, e.g. 5
            // received and 3 kept gives count 3.
            nr.setNotifications(notices);
            nr.setCount(notices.size());
            result.isNotificationsDone = true;
            result.notifications = nr;
        } else {
            // notifications error..
            ApiError error = unifiedNoticesData.notificationError;
            // The error text joins the server's code and message with one space.
            result.isNotificationsDone = false;
            result.notificationError = new NoticeError(NoticeError.ErrorType.SERVER_ERROR, error.getErrorCode() + " " + error.getErrorMessage());
        }

        
        if (boardNewCount != null) {
            // Persisted so later local calls and the fallback below can reuse it.
            PreferenceUtil.putNewCount(category, boardNewCount);
            result.isNewCountDone = true;
            result.newCount = boardNewCount;
            log.debug("BoardNewCount " + boardNewCount);
        } else {
            // fallback로 preference의 newcount를 조회 한다.
            BoardNewCount preferenceNewCount = PreferenceUtil.getNewCount(category, false);
            // Falls back to the cached value; only when neither exists does the part report
            // NO_DATA.
            if (preferenceNewCount != null) {
                result.isNewCountDone = true;
                result.newCount = preferenceNewCount;
            } else {
                result.isNewCountDone = false;
                result.newCountError = new NoticeError(NoticeError.ErrorType.NO_DATA);
            }
            log.debug("BoardNewCount local data " + preferenceNewCount);
        }

        
        if (appInfo != null) {
            // Persisted for the same reuse as the new count.
            PreferenceUtil.putAppInfo(appInfo);
            result.isAppInfoDone = true;
            result.appInfo = appInfo;
            log.debug("AppInfo " + appInfo);
        } else {
         // fallback로 preference의 app info를 조회 한다.
        	AppInfo preferenceAppInfo = PreferenceUtil.getAppInfo(false);
            if (preferenceAppInfo != null) {
                result.isAppInfoDone = true;
                result.appInfo = preferenceAppInfo;
            } else {
                result.isAppInfoDone = false;
                result.appInfoError = new NoticeError(NoticeError.ErrorType.NO_DATA);
            }
            log.debug("AppInfo local data " + preferenceAppInfo);
        }
        
        // Returned as a result, not an error; each part's Done flag and error field tell the
        // caller which parts succeeded.
        return new NoticeResponse<UnifiedNotices>(result);
    }
    
    
    /**
     * notice필터링
     * @param from 대상 list item
     */
    public final List<Notice> filterNotices(List<Notice> from) {

        // Polling requests use the polling rule whatever types were asked for; other requests
        // filter by request.types, or pass a null filter when no types are set.
        List<Notice> notices;
        // 확장자 filter를 설정한다.
        synchronized (this) {
            List<NoticeType> extensions = request.types;
            
            NotificationUtil.NoticeFilter extensionFilter = null;
            if (extensions != null) {
                extensionFilter = new NotificationUtil.ListFilterRule(extensions);
            }
            
            // polling 요청은 polling filter, 그 외에는 확장자 filter로 처리.
            List<Notice> firstList = NotificationUtil.filterNotices(from, this.type == NoticeManager.RequestType.POLLING ? new NotificationUtil.PollingFilterRule() : extensionFilter);
            // sorting 후 skip된 공지는 DB에 반영
            NoticeSorter sorter = new NoticeSorter(firstList);
            // Skipped notices are marked in the database before the sorted list is returned, so a
            // notice dropped here is recorded even though the caller never sees it.
            List<Notice> skipList = sorter.getSkippedNotices();
            NoticeDatabase db = new NoticeDatabase(AppContext.getContext());
            for (Notice notice : skipList) {
                db.markSkipped(notice.getNoticeId());
            }
            // 처리된 result
            notices = sorter.getNotices();
        }
        return notices;
    }

    
    /**
     * NoticeResponse<UnifiedNotices> 생성한다.
     */
    public final NoticeResponse<UnifiedNotices> buildResult(NotificationResult nr, BoardNewCount board, AppInfo app) {
        // Used only by the local path; notifications count as done only when the list itself is
        // non-null, and each missing part gets its own NO_DATA message.
        UnifiedNotices result = new UnifiedNotices();
        
        if (nr != null && nr.getNotifications() != null) {
            result.isNotificationsDone = true;
            result.notifications = nr;
        } else {
            result.isNotificationsDone = false;
            result.notificationError = new NoticeError(NoticeError.ErrorType.NO_DATA, "notice empty");
        }

        if (board != null) {
            result.isNewCountDone = true;
            result.newCount = board;
        } else {
            result.isNewCountDone = false;
            result.newCountError = new NoticeError(NoticeError.ErrorType.NO_DATA, "newCount empty");
        }

        if (app != null) {
            result.isAppInfoDone = true;
            result.appInfo = app;
        } else {
            result.isAppInfoDone = false;
            result.appInfoError = new NoticeError(NoticeError.ErrorType.NO_DATA, "appInfo empty");
        }

        return new NoticeResponse<UnifiedNotices>(result);
    }
    

    /**
     * Runs on the main thread, which is why it can invoke the callback and start an activity.
     */
    @Override
    public void onPostExecute(NoticeResponse<UnifiedNotices> response) {
        
        boolean popup = false;
        
        // Cleared on every completion, before the type checks below.
        NoticeConfig.setEnabled(false);
        if (type == NoticeManager.RequestType.SHOW || type == NoticeManager.RequestType.GET) {
            if (callback != null) {
                try {
                    // Callback exceptions are caught and logged so popup and scheduling still run.
                    callback.onResult(response.isSuccess(), response);
                } catch(Exception e) {
                    log.error("NotificationTask callback exception", e);
                }
            } else {
                log.debug("callback null");
            }
        }
        
        // SHOW appears in both checks, so a SHOW request gets the callback and may also open the
        // popup; a failed response skips storing, the popup and scheduleNext.
        if ((type == NoticeManager.RequestType.SHOW || type == NoticeManager.RequestType.POLLING) && response.isSuccess()) {
            
            UnifiedNotices unified = response.getResult();
            
            if (unified != null && unified.notifications != null) {
                NotificationResult result = unified.notifications;
                
                if (result != null) {
                    List<Notice> notices = result.getNotifications();
                    // The list is stored before the popup decision, even when empty.
                    setNotices(notices);
                    
                    if (notices != null && notices.size() > 0) {
                        popup = this.shouldShowPopup();
                    }
                    
                }
            }
            PollingScheduler controller = AppContext.getEventListener();
            // The next poll is scheduled only when no popup was opened, including when the
            // response carried no notifications.
            if (!popup && controller != null) {
                controller.scheduleNext();
            }
        }
        
        super.onPostExecute(response);
    }
    
    
    /**
     * 사용자에게 팝업을 보여줄지 결정한다.
     * 
     * @return 사용자에게 보여줄지 여부
     *         {@link true} 팝업 보여주는 처리를 함.
     *         {@link false} 팝업 보여주지 않음.
     */
    public final boolean shouldShowPopup() {
        
        // Both network checks must pass before any popup is considered.
        if (!NetworkUtil.isNetworkAvailable()) {
            return false;
        }
        
        if (!NetworkUtil.isNetworkConnected()) {
            return false;
        }
        
        
        synchronized (this) {
            // NoticeManager's enabled flag marks a popup as open: the first caller sets it and
            // launches the activity, and later calls return false until it is set back to false.
            if (!NoticeManager.isEnabled()) {
                
                NoticeManager.setEnabled(true);
                Intent intent = new Intent(AppContext.getContext(), NoticeConfig.getActivityClass());
                // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that
                // is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                return true;

            }
            
        }

        return false;
    }

    
    /**
     * No setup beyond the default; runs on the main thread before doInBackground.
     */
    @Override
    public void onPreExecute() {
        
        super.onPreExecute();
    }

}
