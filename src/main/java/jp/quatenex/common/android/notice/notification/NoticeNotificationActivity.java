/*
 * Displays the queued notices held by app.notice2.NoticeManager one at a time, as a full-screen
 * page, as a banner handed to the event listener, or as a dialog whose buttons depend on the
 * notice type and format. showNextNotice takes the first notice within its date range. Most
 * closing paths record the closed state, remove that notice from the shared list and call
 * showNextNotice again, so the activity finishes once no showable notice is left. Pausing
 * dismisses the dialog without removing its notice, so the same notice is rebuilt on the next
 * resume. Link buttons use the activity registered with the polling NoticeManager in onCreate.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import notice.AppContext;
import notice.PollingScheduler;
import app.pelnerix.AlertDialogWrapper;
import app.pelnerix.BaseEventView;
import app.pelnerix.DialogHost;
import app.pelnerix.EventPageView;
import app.net.Logger;
import app.net.StringUtils;
import app.notice.poll.NoticeConfig;
import static app.notice.poll.NoticeManager.getActivity;
import static app.notice.poll.NoticeManager.isEnabled;
import static app.notice.poll.NoticeManager.pollOnceNow;
import static app.notice.poll.NoticeManager.setActivity;
import static app.notice.poll.NoticeManager.setEnabled;
import app.notice2.NoticeManager;
import app.notice3.Notice;
import app.notice3.NoticeType;
import app.res.NoticeStrings;
import app.util.UrlRouter;

import notice2.NotificationUtil;

import java.util.List;

public class NoticeNotificationActivity extends Activity {
    public static Logger logger = new Logger("LAN-Activity");
    /**
     * The notice last chosen by showNextNotice; closeNotice removes this one when a page view is
     * open.
     */
    public Notice currentNotice = null;
    public Dialog dialog = null; //　客户端alert弹出类
    /**
     * Set only by showPageNotice, and not cleared when a later notice is shown as a dialog.
     */
    public BaseEventView noticeView = null;
    /**
     * True only after a resume that found the polling flag off, as after onPause;
     * refreshNotifications polls only then, so the first display after onCreate does not trigger a
     * poll.
     */
    public boolean mIsShowingResumed = false;  //记录是否正在显示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("NoticeNotificationActivity onCreate");
        // for this Activity
        setEnabled(true);
        // Registered here and cleared in onDestroy. The dialog listeners open links through
        // app.notice.poll.NoticeManager.getActivity().
        setActivity(this);

        // pollStatus设置横屏和竖屏的情况
        if (NoticeConfig.getPollStatus() != -1) {
            // A poll status of -1 leaves the orientation alone; any other value is passed on as
            // the requested orientation.
            setRequestedOrientation(NoticeConfig.getPollStatus());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("NoticeNotificationActivity onResume");
        // Turns the flag back on after onPause turned it off, and marks this as a resumed display
        // so that maintenance and forced-update popups trigger a poll.
        if (!isEnabled()) {
            setEnabled(true);
            mIsShowingResumed = true;
        }

        // An empty or missing queue finishes at once, which also notifies the event listener
        // through finishActivity.
        List<Notice> noticeList = NoticeManager.getNotices();
        if (noticeList == null || noticeList.isEmpty()) {
            finishActivity();
            return;
        }

        // 显示接受到公告列表
        logger.debug("onResume noticeList cnt:" + noticeList.size());
        // Runs on every resume, so a dialog dismissed in onPause is built again for the first
        // showable notice.
        showNextNotice();
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("NoticeNotificationActivity onPause");
        setEnabled(false);
        mIsShowingResumed = false;
        // dismiss does not run the dialog's cancel listener, so the notice stays queued for the
        // next resume.
        if (dialog != null && dialog.isShowing()) {  //dialog当前正在显示
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("NoticeNotificationActivity onDestroy");
        // Clears the registration made in onCreate, so the polling side no longer refers to this
        // destroyed activity.
        setActivity(null);

        if (noticeView != null) { //清空内容
            noticeView.removeAllViews();
        }
        noticeView = null;
        dialog = null;
        currentNotice = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; other keys fall through to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        closeNotice();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final synchronized void closeNotice() {
        // With a page view open, the current notice is marked closed and removed; without one, the
        // list is left as it is before showNextNotice runs.
        if (noticeView != null) {
            NotificationUtil.updateClosedState(currentNotice.getNoticeId(), currentNotice.isRepeat());
            // Removing from the list returned by getNotices changes the shared queue itself, so
            // showNextNotice below no longer sees this notice.
            NoticeManager.getNotices().remove(currentNotice);
            noticeView.setVisibility(View.GONE);
            noticeView.removeAllViews();
        }

        showNextNotice();
    }

    public final void finishActivity() {
        // The event listener may be null; the activity finishes either way.
        PollingScheduler scheduler = AppContext.getEventListener();
        if (scheduler != null) {
            scheduler.onNoticeFinished();
        }
        finish();
    }

    public final void sendToBackground() {
        // The argument true moves the whole task to the back even when this activity is not its
        // root; the notice stays queued.
        moveTaskToBack(true);

        PollingScheduler scheduler = AppContext.getEventListener();
        if (scheduler != null) {
            scheduler.onMovedToBackground();
        }
    }

    /**
     * Both buttons and a back press send the app to the background instead of removing the notice,
     * so a maintenance notice is shown again when the activity resumes.
     */
    public final Dialog createMaintenanceDialog(Notice notice) {
        DialogHost builder = createDialogBuilder();

        builder.showMessage(notice.getTitle());
        builder.showToast(notice.getBody());

        builder.setCancelable(true);
        // Format 2 adds a button that opens the notice's link before going to the background.
        if (notice.getFormat() == 2) {
            builder.showAlert(NoticeStrings.getString("show_contents"), new ShowContentsListener(notice));
        }
        builder.showConfirm(NoticeStrings.getString("terminate"), new TerminateListener());
        builder.setOnCancelListener(new BackgroundCancelListener(notice));

        return builder.getDialog();
    }

    public final Dialog createUpdateDialog(Notice notice) {
        DialogHost builder = createDialogBuilder();
        builder.showMessage(notice.getTitle());
        builder.showToast(notice.getBody());

        // A forced update cannot be cancelled and offers only the update button, whose listener
        // never removes the notice, so it stays queued and returns on each resume.
        if (notice.getNoticeType() == NoticeType.forceupdate) { // 强制升级提示框
            builder.setCancelable(false);
            builder.showAlert(NoticeStrings.getString("update"), new ForceUpdateLinkListener(notice));
        } else {  //普通升级提示框
            builder.setCancelable(true);
            builder.showAlert(NoticeStrings.getString("update"), new UpdateLinkListener(notice));
            // Format 2 gives update, later and do-not-show buttons; any other format gives update
            // and close.
            if (notice.getFormat() == 2) {
                builder.showOptionDialog(NoticeStrings.getString("later"), new CloseListener(notice));
                builder.showConfirm(NoticeStrings.getString("do_not_show"), new DoNotShowListener(notice));
            } else {
                builder.showConfirm(NoticeStrings.getString("close"), new CloseListener(notice));
            }
            builder.setOnCancelListener(new CancelListener(notice));
        }

        return builder.getDialog();
    }

    public final Dialog createSystemDialog(final Notice notice) {
        DialogHost builder = createDialogBuilder();
        builder.showMessage(notice.getTitle());
        builder.showToast(notice.getBody());

        builder.setCancelable(true);

        // Format 2 gives link and close; 3 gives later and do-not-show; 4 gives link, later and
        // do-not-show; any other value gives a single ok button that closes.
        if (notice.getFormat() == 2) {
            builder.showAlert(NoticeStrings.getString("go_link"), new NormalLinkListener(notice));
            builder.showConfirm(NoticeStrings.getString("close"), new CloseListener(notice));
        } else if (notice.getFormat() == 3) {
            builder.showAlert(NoticeStrings.getString("later"), new CloseListener(notice));
            builder.showConfirm(NoticeStrings.getString("do_not_show"), new DoNotShowListener(notice));
        } else if (notice.getFormat() == 4) {
            builder.showAlert(NoticeStrings.getString("go_link"), new NormalLinkListener(notice));
            builder.showOptionDialog(NoticeStrings.getString("later"), new CloseListener(notice));
            builder.showConfirm(NoticeStrings.getString("do_not_show"), new DoNotShowListener(notice));
        } else {
            builder.showAlert(NoticeStrings.getString("ok"), new CloseListener(notice));
        }
        // A back press cancels through CancelListener, which marks the notice closed just as the
        // close button does.
        builder.setOnCancelListener(new CancelListener(notice));

        return builder.getDialog();
    }

    public final DialogHost createDialogBuilder() {
        return new AlertDialogWrapper(this);
    }

    /**
     * The closed state is recorded only when an event listener receives the banner, but the banner
     * leaves the queue either way; consecutive banners are handled by recursion through
     * showNextNotice.
     */
    public final void showBannerNotice(Notice notice) {
        PollingScheduler instance = AppContext.getEventListener();
        if (instance != null) {
            instance.onNotice(notice);
            NotificationUtil.updateClosedState(notice.getNoticeId(), notice.isRepeat());
        }
        NoticeManager.getNotices().remove(notice);
        showNextNotice();
    }

    /**
     * Clears the previous page's views before replacing the content view; the page's close
     * callback goes through closeNotice, which removes the current notice.
     */
    public final void showPageNotice(Notice notice) {
        if (noticeView != null) {
            noticeView.removeAllViews();
        }

        noticeView = new EventPageView(this);
        noticeView.setEventListener(new BaseEventView.CloseListener() {
            @Override
            public void onClose() {
                closeNotice();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(noticeView, params);
        noticeView.loadUrl(notice.getContentUrl());
    }

    public final void showPopupNotice(Notice notice) {
        NoticeType type = notice.getNoticeType();
        // Reset so that an unknown type leaves no earlier dialog to show, and onPause only sees
        // the dialog built here.
        dialog = null;
        switch (type) {
            case maintenance:
                // Maintenance and forced-update notices trigger one poll, but only on a resumed
                // display.
                refreshNotifications();  //服务器正在维护，去轮询一次数据
                dialog = createMaintenanceDialog(notice);  //维护提示弹框
                break;
            case update:
                dialog = createUpdateDialog(notice);   //普通升级提示框
                break;
            case forceupdate: //强制升级弹框处理
                refreshNotifications();
                dialog = createUpdateDialog(notice); //强制升级提示框
                break;
            case system:
                dialog = createSystemDialog(notice); //系统级提示框
                break;
            // An unknown type shows nothing and is not removed, so the activity stays open on it.
            default:
                logger.debug("showPopupNotice unknown type " + type.name());
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }


    public final synchronized void showNextNotice() {
        List<Notice> notices = NoticeManager.getNotices();
        if (notices == null || notices.isEmpty()) {
            finishActivity();
            return;
        }
        Notice currentNotice = null;
        // Notices outside their date range are skipped but stay queued, and the first in-range one
        // in list order wins. Example: for A out of range, then B and C in range, B is shown and A
        // remains queued.
        for (Notice notice : notices) {
            if (NotificationUtil.isWithinDateRange(notice.getOpenTime(), notice.getCloseTime(), 2)) {
                // we found showable notice
                currentNotice = notice;
                break;
            }
        }

        // When every queued notice is out of range, the activity finishes with those notices still
        // queued.
        if (currentNotice == null) {
            finishActivity();
            return;
        }

        logger.debug("show notice id:" + currentNotice.getNoticeId() + " type:" + currentNotice.getNoticeType() + " title:" + currentNotice.getTitle());

        // Stored for closeNotice; until here the local variable shadows the field.
        this.currentNotice = currentNotice;

        NoticeType type = currentNotice.getNoticeType();
        switch (type) {
            case page:
                showPageNotice(currentNotice);
                break;
            case banner:
                showBannerNotice(currentNotice);
                break;
            default:
                showPopupNotice(currentNotice);
                break;
        }
    }

    public final void refreshNotifications() {
        logger.debug("updateNotifications mIsShowingResumed " + mIsShowingResumed);
        // pollOnceNow runs only after onResume found the polling flag off.
        if (mIsShowingResumed) {
            pollOnceNow();
        }
    }

    public class ShowContentsListener implements DialogInterface.OnClickListener {
        public Notice notice;

        public ShowContentsListener(Notice notice) {
            this.notice = notice;
        }

        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            // The link opens through the activity registered in onCreate, and then the app goes to
            // the background with the maintenance notice still queued.
            UrlRouter.openLink(getActivity(), this.notice.getLinkUrl());
            sendToBackground();
        }
    }

    public class TerminateListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            sendToBackground();
        }
    }

    /**
     * 普通关闭按钮监听事件
     */
    public class CloseListener implements DialogInterface.OnClickListener {
        public Notice notice;

        public CloseListener(Notice notice) {
            this.notice = notice;
        }

        /**
         * Subclasses run this first, so the next notice is already showing, or the activity
         * finishing, by the time they open their link.
         */
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            NotificationUtil.updateClosedState(this.notice.getNoticeId(), this.notice.isRepeat());
            NoticeManager.getNotices().remove(this.notice);
            showNextNotice();
        }
    }

    public class UpdateLinkListener extends CloseListener {
        public UpdateLinkListener(Notice notice) {
            super(notice);
        }

        public void onClick(DialogInterface dialog, int id) {
            super.onClick(dialog, id);
            String linkUrl = this.notice.getLinkUrl();
            String updateUrl = this.notice.getMarketAppLink();
            logger.debug("UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + updateUrl);
            // The market link is used when it can be opened; otherwise the plain link is opened.
            if (UrlRouter.openMarketLink(getActivity(), updateUrl)) {
                return;
            }
            UrlRouter.openLink(getActivity(), linkUrl);
        }

    }


    public class ForceUpdateLinkListener implements DialogInterface.OnClickListener {
        public Notice notice;

        public ForceUpdateLinkListener(Notice notice) {
            this.notice = notice;
        }

        /**
         * The notice is neither marked closed nor removed, so it is shown again on the next
         * resume.
         */
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            String linkUrl = this.notice.getLinkUrl();
            String updateUrl = this.notice.getMarketAppLink();
            logger.debug("ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + updateUrl);
            if (!UrlRouter.openMarketLink(getActivity(), updateUrl)) {
                // With no plain link, the market link is tried again as an ordinary link.
                if (StringUtils.isEmpty(linkUrl)) {
                    linkUrl = updateUrl;
                }
                UrlRouter.openLink(getActivity(), linkUrl);
            }
            sendToBackground();
        }
    }

    public class NormalLinkListener extends CloseListener {

        public NormalLinkListener(Notice notice) {
            super(notice);
        }

        /**
         * After closing, an empty link stops here; otherwise the scheme handler, the in-app
         * handler and the external opener are tried in that order, and the first that returns true
         * ends the chain.
         */
        public void onClick(DialogInterface dialog, int id) {
            super.onClick(dialog, id);

            String url = this.notice.getLinkUrl();

            logger.debug("NormalLinkButton url -> " + url);
            if (StringUtils.isEmpty(url)) {
                return;
            }

            if (UrlRouter.openSchemeLink(getActivity(), url)) {
                return;
            }

            if (UrlRouter.openAppLink(getActivity(), url)) {
                return;
            }

            UrlRouter.openExternal(url);
        }

    }

    /**
     * 不再显示
     */
    public class DoNotShowListener implements DialogInterface.OnClickListener {
        public Notice notice;

        public DoNotShowListener(Notice notice) {
            this.notice = notice;
        }

        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            // Passes false as the repeat flag regardless of notice.isRepeat(), unlike the close
            // and cancel paths.
            NotificationUtil.updateClosedState(this.notice.getNoticeId(), false);
            NoticeManager.getNotices().remove(this.notice);
            showNextNotice();
        }
    }

    /**
     * 点击back 回退到后台
     */
    public class BackgroundCancelListener implements DialogInterface.OnCancelListener {
        /**
         * The notice argument is ignored; backing out of a maintenance dialog only sends the app
         * to the background.
         */
        public BackgroundCancelListener(Notice notice) {
        }

        public void onCancel(DialogInterface dialog) {
            sendToBackground();
        }
    }

    /**
     * 用户点击后退时关闭当前公告
     */
    public class CancelListener implements DialogInterface.OnCancelListener {
        public Notice notice;

        public CancelListener(Notice notice) {
            this.notice = notice;
        }

        /**
         * Same steps as CloseListener except the dismiss, since a cancelled dialog is already
         * being dismissed.
         */
        public void onCancel(DialogInterface dialog) {
            NotificationUtil.updateClosedState(this.notice.getNoticeId(), this.notice.isRepeat());
            NoticeManager.getNotices().remove(this.notice);
            showNextNotice();
        }
    }
}
