package app.notice.poll;

import notice.AppContext;
import notice.NoticeCallback;
import app.db.NoticeDatabase;
import notice2.NotificationUtil;
import app.json.JsonConverter;
import app.json.NoticeTargetCodec;
import app.notice3.Notice;
import app.notice3.UnifiedNotices;
import static app.notice2.NoticeManager.getNotices;
import jp.quatenex.common.android.notice.model.UserChoice;
import jp.quatenex.common.android.notice.model.NoticeRequest;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;

import org.json.JSONException;

public final class NoticeManager {
    
    public static NoticeNotificationActivity activity;
    public static boolean enabled = false;
    
    
    /**
     * polling 시작
     */
    public static void startPolling() {

        final NotificationCheckThread thread = NotificationCheckThread.getInstance();

        // Polling runs only while the activity is visible. Otherwise the flag is cleared, and the
        // loop stops after its current wait.
        if (NoticeConfig.isActivityVisible()) {

            // A thread can be started only once, so a live instance is only kept running, as it may
            // have been told to stop during its wait. updateInterval runs before start so that the
            // first wait uses the configured interval.
            NotificationCheckThread.getRunning().set(true);
            if (!thread.isAlive()) {
                thread.updateInterval();
                thread.start();
            }

        } else {
            NotificationCheckThread.getRunning().set(false);
        }

    }
    
    /**
     * 공지 정보 가져오기
     * @param open SHOW 요청인지 여부, false 시 GET 요청
     * @param romteCall 요청이 로컬에 저장된 정보에서 오는지, 원격지에서 오는지 여부
     * @param noticeRequest 요청 정보
     * @param callback 응답 콜백
     */
    public static void requestNotices(boolean open, boolean romteCall, NoticeRequest noticeRequest, NoticeCallback<UnifiedNotices> callback) {
        RequestType type = open ? RequestType.SHOW : RequestType.GET;
        new NotificationTask(type, romteCall, noticeRequest, callback).execute();
    }

    
    /**
     * poling 용 공지를 가져옵니다.
     */
    public static void pollOnce() {
        // This is always a remote call with no callback. Results reach the user only through the
        // popup and scheduling in onPostExecute.
        new NotificationTask(RequestType.POLLING, true, new NoticeRequest(), null).execute();
    }

    
    public static NoticeNotificationActivity getActivity() {
        return activity;
    }

    
    public static boolean isEnabled() {
        return enabled;
    }

    
    public static boolean isVisibleItem(Notice item) {
        return NotificationUtil.isWithinDateRange(item.getOpenTime(), item.getCloseTime(), 2);

    }

    
    public static void applyUserChoice(long noticeID, UserChoice choice) {
        
        NoticeDatabase db = new NoticeDatabase(AppContext.getContext());
        NoticeDatabase.NoticeRecord record = db.getRecord(noticeID);

        // An unknown notice id changes nothing in the database or in the store.
        if (record == null) {
            return;
        }

        boolean ignore = false;

        JsonConverter<Notice> jc = new JsonConverter<Notice>(new NoticeTargetCodec());
        try {

            Notice item = jc.parseString(record.jsonData);

            if (choice == UserChoice.LATER) {
                // 다음에 보기를 선택한 경우 ignore= true
                ignore = true;
            } else if (choice == UserChoice.DONT_SHOW_AGAIN) {
                // 다시보지 않기를 선택한 경우 ignore= false
                ignore = false;
            } else {
                // 그 외에는 반복공지 여부를 따른다.
                ignore = item.isRepeat();
            }

            // The closed state is written before the notice leaves the in-memory list. A JSON
            // parse failure skips both steps.
            NotificationUtil.updateClosedState(noticeID, ignore);
            getNotices().remove(item);

        } catch (JSONException e) {
        }

    }

    
    public static void setActivity(NoticeNotificationActivity activity) {
        NoticeManager.activity = activity;
    }

    
    public static void setEnabled(boolean enabled) {
        NoticeManager.enabled = enabled;
    }

    /**
     * polling 용 공지를 가져옵니다.
     */
    public static void pollOnceNow() {
        // This issues the same request as pollOnce.
        new NotificationTask(RequestType.POLLING, true, new NoticeRequest(), null).execute();
    }
    

    public enum RequestType {
        SHOW, GET, POLLING
    }
}
