package app.dictionary2;

import android.content.Context;

import com.naver.android.globaldictenth.R;

/**
 * Notices for a missing network and for an error answer of the dictionary server.
 */
public class ErrorDialogs {

    public static void showNetworkErrorDialog(Context context) {
        DialogHelper.showAlert(context, context.getString(R.string.resource_download_network_error_content),
                context.getString(R.string.resource_download_network_error_title));
    }

    public static void showApiErrorDialog(Context context) {
        DialogHelper.showAlert(context, context.getString(R.string.server_error_content),
                context.getString(R.string.server_error_title));
    }
}
