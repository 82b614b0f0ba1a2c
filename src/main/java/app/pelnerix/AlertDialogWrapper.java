/*
 * Implements DialogHost on top of the platform AlertDialog.Builder: each setter forwards to the
 * builder, and getDialog builds a dialog from whatever has been set so far. The mapping does not
 * follow the method names: showAlert, showConfirm and showOptionDialog set the positive, negative
 * and neutral buttons, showMessage sets the title and showToast sets the body message.
 */
package app.pelnerix;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

public class AlertDialogWrapper implements DialogHost {

    public Builder builder;

    /**
     * Creates an instance of {@link AlertDialogWrapper}.
     */
    public AlertDialogWrapper(Context context) {
        builder = new Builder(context);
    }

    @Override
    public Dialog getDialog() {
        // Calls create() on every call, so each call returns a new Dialog; settings made after a
        // call only appear in dialogs created later.
        return builder.create();
    }

    @Override
    public void showAlert(String title, OnClickListener listener) {
        builder.setPositiveButton(title, listener);
    }

    @Override
    public void showConfirm(String title, OnClickListener listener) {
        builder.setNegativeButton(title, listener);
    }

    @Override
    public void showOptionDialog(String title, OnClickListener listener) {
        builder.setNeutralButton(title, listener);
    }

    @Override
    public void showMessage(String message) {
        builder.setTitle(message);
    }

    @Override
    public void showToast(String message) {
        builder.setMessage(message);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }
}
