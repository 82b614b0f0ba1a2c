/*
 * Notice request whose common parameters also carry the revision last saved by NoticeManager, sent
 * as the localRv parameter in decimal form, or "0" when none has been saved.
 */
package app.notice2;

import app.net.RenderConfig;

import app.notice4.NoticeGetter;

public final class LocalRevisionRequest<NotificationResultModel> extends NoticeGetter<NotificationResultModel> {
    public static final String KEY_LOCAL_RV = "localRv";


    /**
     * Instantiate a LocalRevisionRequest.
     *
     * @param modelClass the model class
     */
    public LocalRevisionRequest(Class<NotificationResultModel> modelClass) {
        // The modelClass argument is neither stored nor passed on; the parent's no-argument
        // constructor is used.
        super();
    }

    @Override
    public void addCommonParams(RenderConfig params) {
        super.addCommonParams(params);

        long lastRevision = NoticeManager.getLastRevision();
        params.add(KEY_LOCAL_RV, "" + lastRevision);
    }
}
