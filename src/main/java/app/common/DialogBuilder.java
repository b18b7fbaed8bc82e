package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvivia.freja.base.activities.BaseActivity;

/**
 * Builds the app's dialogs: a title, a message and up to three buttons, each given as a string id
 * and a listener; -1 and null leave a button out. The first button is the negative one, the second
 * the positive one and the third the neutral one. Must be called on the UI thread.
 */
public final class DialogBuilder {

    public interface ButtonListener {
        void onClick(DialogInterface dialog, int which);
    }

    /**
     * Only closes the dialog.
     */
    public static final ButtonListener dismissListener = (dialog, which) -> dialog.dismiss();

    private DialogBuilder() {
    }

    /**
     * Closes the dialog and the activity.
     */
    public static ButtonListener finishListener(final Activity activity) {
        return (dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        };
    }

    /**
     * Closes the dialog and the activity and starts the app again from its home screen.
     */
    public static ButtonListener restartListener(final BaseActivity activity) {
        return (dialog, which) -> {
            dialog.dismiss();
            activity.startActivity(activity.createHomeIntent());
            activity.finish();
        };
    }

    public static AlertDialog showDialog(Activity activity, int title, int message, int button1, ButtonListener listener1,
                                         int button2, ButtonListener listener2) {
        return showDialog(activity, title, activity.getString(message), button1, listener1, button2, listener2, -1, null);
    }

    public static AlertDialog showDialog(Activity activity, int title, int message, int button1, ButtonListener listener1,
                                         int button2, ButtonListener listener2, int button3, ButtonListener listener3) {
        return showDialog(activity, title, activity.getString(message), button1, listener1, button2, listener2, button3, listener3);
    }

    public static AlertDialog showDialog(Activity activity, int title, CharSequence message, int button1, ButtonListener listener1,
                                         int button2, ButtonListener listener2, int button3, ButtonListener listener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
        if (button1 != -1) {
            builder.setNegativeButton(button1, wrap(listener1));
        }
        if (button2 != -1) {
            builder.setPositiveButton(button2, wrap(listener2));
        }
        if (button3 != -1) {
            builder.setNeutralButton(button3, wrap(listener3));
        }
        return builder.show();
    }

    private static DialogInterface.OnClickListener wrap(ButtonListener listener) {
        return listener == null ? null : listener::onClick;
    }
}
