/*
 * Declares what a dialog host must provide: the Dialog itself, cancel control, and message, toast,
 * confirm, alert and option prompts whose button taps are reported through a
 * DialogInterface.OnClickListener.
 */
package app.pelnerix;

import android.app.Dialog;
import android.content.DialogInterface;

public interface DialogHost {
    public Dialog getDialog();
    public void showMessage(String message);
    public void showToast(String message);
    public void setCancelable(boolean cancelable);
    public void setOnCancelListener(DialogInterface.OnCancelListener listener);
    public void showConfirm(String message, DialogInterface.OnClickListener listener);
    public void showAlert(String message, DialogInterface.OnClickListener listener);
    public void showOptionDialog(String message, DialogInterface.OnClickListener listener);
}
