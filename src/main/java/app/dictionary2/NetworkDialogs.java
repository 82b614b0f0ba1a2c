/*
 * Builds the modal alert dialogs shown around resource downloads and updates, taking their text
 * from string resources. Each dialog reports the user's choice by sending one of the class's
 * integer codes as an empty message to the handler the caller passes in. Every dialog is made
 * non-cancelable and ignores taps outside it, so a result arrives only through a button press.
 * Callers get no return value and must watch their handler for these codes. The dialogs are shown
 * immediately, so the Context must be able to host a window, such as an Activity.
 */
package app.dictionary2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;

import com.naver.android.globaldictenth.R;

public class NetworkDialogs {

    /**
     * These values arrive as Message.what on the caller's handler. The download dialogs use the
     * first two and the update dialog uses the last two, so one handler can tell the two flows
     * apart.
     */
    public static final int CODE_CANCEL = 512;
    public static final int CODE_OK = 513;
    public static final int CODE_UPDATE_OK = 514;
    public static final int CODE_UPDATE_CANCEL = 515;

    /**
     * Offers to continue over mobile data. The first resource button is the positive one and sends
     * CODE_OK; the second is negative and sends CODE_CANCEL.
     */
    public static void showNetwork3gDialog(Context context, final Handler handler) {
        String title;
        String content;
        String btnText1;
        String btnText2;
        Resources resources = context.getResources();
        title = resources.getString(R.string.resource_download_network_3g_title);
        content = resources.getString(R.string.resource_download_network_3g_content);
        btnText1 = resources.getString(R.string.resource_download_network_3g_btn1);
        btnText2 = resources.getString(R.string.resource_download_network_3g_btn2);

        // The dialog is created first and then given its buttons through setButton, not through
        // Builder methods.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnText2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(CODE_CANCEL);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(CODE_OK);
            }
        });
        // Without these two calls, the back key or an outside tap would close the dialog and the
        // handler would never hear back.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * One-button dialog. The single-argument setButton form places its button in the positive
     * slot, yet pressing it reports CODE_CANCEL.
     */
    public static void showNetworkErrorDialog(Context context, final SafeHandler callbackHandler) {
        String title;
        String content;
        String btnText1;

        Resources resources = context.getResources();
        title = resources.getString(R.string.resource_download_network_error_title);
        content = resources.getString(R.string.resource_download_network_error_content);
        btnText1 = resources.getString(R.string.resource_download_network_error_btn1);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(content);
        // There is only one button, so the press always maps to CODE_CANCEL; there is no choice to
        // report.
        dialog.setButton(btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackHandler.sendEmptyMessage(CODE_CANCEL);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks before a download. sizeString is appended directly after the title text with no
     * separator, so callers must include any spacing or units themselves.
     */
    public static void showWifiDialog(Context context, final SafeHandler callbackHandler, String sizeString) {
        String title;
        String content;
        String btnText1;
        String btnText2;
        Resources resources = context.getResources();
        title = resources.getString(R.string.resource_download_network_wifi_title) + sizeString;
        content = resources.getString(R.string.resource_download_network_wifi_content);
        btnText1 = resources.getString(R.string.resource_download_network_wifi_btn0);
        btnText2 = resources.getString(R.string.resource_download_network_wifi_btn1);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackHandler.sendEmptyMessage(CODE_CANCEL);
                // Each choice is also recorded as a click event: "dtd.cancel" here and "dtd.ok"
                // for the positive button.
                NclickLogger.logCcClick("dtd.cancel");
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackHandler.sendEmptyMessage(CODE_OK);
                NclickLogger.logCcClick("dtd.ok");
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 更新提示
     */
    public static void showUpdateWifiDialog(Context context, final Handler handler) {
        // The resource names cross over. btnText1 comes from btn2 and labels the positive button,
        // which sends CODE_UPDATE_OK; btnText2 comes from btn1 and labels the negative one, which
        // sends CODE_UPDATE_CANCEL. Like showNetwork3gDialog, this dialog takes a plain Handler
        // rather than a SafeHandler.
        String title;
        String content;
        String btnText1;
        String btnText2;
        Resources resources = context.getResources();
        title = resources.getString(R.string.resource_update_network_wifi_title);
        content = resources.getString(R.string.resource_update_network_wifi_content);

        btnText1 = resources.getString(R.string.resource_update_network_wifi_btn2);
        btnText2 = resources.getString(R.string.resource_update_network_wifi_btn1);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnText2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(CODE_UPDATE_CANCEL);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(CODE_UPDATE_OK);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Notice without a title, shown after an MD5 check fails; its only button sends CODE_CANCEL.
     */
    public static void showMd5FailedDialog(Context context, final SafeHandler callbackHandler) {
        String content;
        String btnText1;
        Resources resources = context.getResources();
        content = resources.getString(R.string.resource_download_md5_checkfaild_content);
        btnText1 = resources.getString(R.string.resource_download_md5_checkfaild_btn1);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(content);
        dialog.setButton(btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackHandler.sendEmptyMessage(CODE_CANCEL);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same one-button pattern as the MD5 notice, here for storage that is in use; the only
     * possible outcome is CODE_CANCEL.
     */
    public static void showSdcardInUseDialog(Context context, final SafeHandler callbackHandler) {
        String content;
        String btnText1;
        Resources resources = context.getResources();
        content = resources.getString(R.string.resource_download_sdcard_in_used_content);
        btnText1 = resources.getString(R.string.resource_download_sdcard_in_used_btn1);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(content);
        dialog.setButton(btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackHandler.sendEmptyMessage(CODE_CANCEL);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same pattern for storage without enough space, again ending in CODE_CANCEL.
     */
    public static void showSdcardFullDialog(Context context, final SafeHandler callbackHandler) {
        String content;
        String btnText1;
        Resources resources = context.getResources();
        content = resources.getString(R.string.resource_download_sdcard_space_notenough_content);
        btnText1 = resources.getString(R.string.resource_download_sdcard_space_notenough_btn1);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(content);
        dialog.setButton(btnText1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackHandler.sendEmptyMessage(CODE_CANCEL);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
