/*
 * Builds and shows the fingerprint-error alert with Cancel and Retry buttons. Retry dismisses the
 * dialog and then runs the listener set through setPositiveListener, if there is one.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The dialog shown when the fingerprint is not accepted: Retry runs the given action, Cancel
 * closes the dialog.
 */
public class MessageDialogBuilder {
    private final Context context;
    private View.OnClickListener positiveListener;

    public MessageDialogBuilder(Context context) {
        this.context = context;
    }

    public MessageDialogBuilder setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public AlertDialog show() {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(StringIds.fingerprintErrorMessage)
                .setNegativeButton(StringIds.BUTTON_CANCEL, null)
                .setPositiveButton(StringIds.retry, null)
                .show();
        final View retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The listener is attached after show() because getButton only returns the button once the
        // dialog exists. It replaces the default dismissing handler, so dismiss is called
        // explicitly.
        retry.setOnClickListener(view -> {
            dialog.dismiss();
            // The field is read at click time, so a listener set after show() is still used.
            if (positiveListener != null) {
                positiveListener.onClick(view);
            }
        });
        return dialog;
    }
}
