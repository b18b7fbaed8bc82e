/*
 * Turns exceptions raised while an activity works into error dialogs or navigation.
 * handleException and handleExceptionRestart both move to the UI thread and log the exception by
 * type. The first shows a dialog for a code exception, and for any other exception a generic
 * dialog whose OK finishes the activity. The second may call an activity listener hook, jump to
 * the home screen, or show a dialog whose OK usually restarts. Each code exception passes through
 * a per-code switch that picks the message and the button behaviour.
 */
package app.common;

import android.content.Intent;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

public class FmcErrorHandler {

    /**
     * Tag given to every AppLog.logError call in this class; it is protected, so subclasses can
     * use it too.
     */
    protected static final String TAG = "h";

    /**
     * Show error dialog for code exception
     *
     * @param activity The activity showing the dialog
     * @param codeEx The exception holding the code
     */
    static void showCodeError(BaseActivity activity, final FmcCodeException codeEx) {
        showCodeErrorDialog(activity, codeEx);
    }

    /**
     * Handle the error depending on its code
     *
     * @param activity The activity the error appears in
     * @param codeEx The exception holding the code
     */
    static void handleCodeError(BaseActivity activity, final FmcCodeException codeEx) {
        handleCodeErrorAction(activity, codeEx);
    }

    /**
     * Maps each code to a message id and an OK-button listener. Codes that share a case share a
     * message: 1029 shows the 1001 text, and 1005, 1006 and 1014 show the 1004 text. Only 1013,
     * 1033 and 5010 get a button that merely dismisses; every other code, unknown ones included,
     * finishes the activity when OK is pressed.
     */
    private static void showCodeErrorDialog(final BaseActivity activity, final FmcCodeException codeEx) {
        int popupMsgId;
        DialogBuilder.ButtonListener buttonListener;
        switch (codeEx.getCode()) {
        case 500:
            popupMsgId = ErrorStrings.error500;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 600:
            popupMsgId = ErrorStrings.error600;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1020:
            popupMsgId = ErrorStrings.error1020;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1001:
        case 1029:
            popupMsgId = ErrorStrings.error1001;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1013:
        case 1033:
            popupMsgId = ErrorStrings.error1013;
            buttonListener = DialogBuilder.dismissListener;
            break;
        case 1042:
            popupMsgId = ErrorStrings.error1042;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 2000:
            popupMsgId = ErrorStrings.error2000;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 5005:
            popupMsgId = ErrorStrings.error5005;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 5010:
            popupMsgId = ErrorStrings.error5010;
            buttonListener = DialogBuilder.dismissListener;
            break;
        case 1002:
            popupMsgId = ErrorStrings.error1002;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1010:
            popupMsgId = ErrorStrings.error1010;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1011:
            popupMsgId = ErrorStrings.error1011;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 5007:
            popupMsgId = ErrorStrings.error5007;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 5008:
            popupMsgId = ErrorStrings.error5008;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1004:
        case 1005:
        case 1006:
        case 1014:
            popupMsgId = ErrorStrings.error1004;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        case 1015:
            popupMsgId = ErrorStrings.error1015;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        default:
            popupMsgId = ErrorStrings.errorDefault;
            buttonListener = DialogBuilder.finishListener(activity);
            break;
        }

        // This is the same call shape as the other dialogs in this class; only the message id and
        // the button listener change.
        DialogBuilder.showDialog(
                activity,
                ErrorStrings.errorTitle,
                popupMsgId,
                -1,
                null,
                ErrorStrings.buttonOk,
                buttonListener,
                -1,
                null);
    }

    /**
     * Unlike showCodeErrorDialog, some codes show no dialog here. 5007, 5008, 600, 1015, 5005 and
     * 1004 to 1006 call an activity listener hook. 1000, 1003, 1007 to 1009 and 1012 open the home
     * screen. Any unlisted code goes to onOtherCode, including 1014, which showCodeErrorDialog
     * groups with 1004.
     */
    private static void handleCodeErrorAction(final BaseActivity activity, final FmcCodeException codeEx) {
        int popupMsgId;
        // Starts true, so a case that only sets a message gets a restart button, as 500 does;
        // cases that set it false, such as 1042, get a dismiss button instead.
        boolean useRestartListener = true;
        switch (codeEx.getCode()) {
        case 5007:
            // Each listener case returns at once, so no dialog follows.
            activity.getActivityListener().onCode5007(activity);
            return;
        case 5008:
            activity.getActivityListener().onCode5008(activity);
            return;
        case 600:
            activity.getActivityListener().onCode600(activity);
            return;
        case 1015:
            activity.getActivityListener().onCode1015(activity);
            return;
        case 5005:
            activity.getActivityListener().onCode5005(activity);
            return;
        case 1004:
        case 1005:
        case 1006:
            activity.getActivityListener().onCode1004(activity);
            return;
        case 1000:
        case 1003:
        case 1007:
        case 1008:
        case 1009:
        case 1012:
            // The home intent comes from the activity itself; finishing afterwards removes this
            // activity from the back stack.
            activity.startActivity(activity.createHomeIntent());
            activity.finish();
            return;
        case 500:
            popupMsgId = ErrorStrings.error500;
            break;
        case 1001:
        case 1029:
            popupMsgId = ErrorStrings.error1001;
            break;
        case 1002:
            popupMsgId = ErrorStrings.error1002;
            break;
        case 1010:
            popupMsgId = ErrorStrings.error1010;
            break;
        case 1011:
            popupMsgId = ErrorStrings.error1011;
            break;
        case 1020:
            popupMsgId = ErrorStrings.error1020;
            break;
        // These five codes share the generic message and keep the restart button.
        case 1018:
        case 1019:
        case 1034:
        case 1035:
        case 1036:
            popupMsgId = ErrorStrings.errorGeneric;
            break;
        case 1042:
            popupMsgId = ErrorStrings.error1042;
            useRestartListener = false;
            break;
        case 2000:
            popupMsgId = ErrorStrings.error2000;
            useRestartListener = false;
            break;
        case 5010:
            popupMsgId = ErrorStrings.error5010;
            useRestartListener = false;
            break;
        case 1013:
        case 1033:
            popupMsgId = ErrorStrings.error1013;
            useRestartListener = false;
            break;
        case 1022:
            popupMsgId = ErrorStrings.error1022;
            useRestartListener = false;
            break;
        case 1023:
            popupMsgId = ErrorStrings.error1023;
            useRestartListener = false;
            break;
        case 1024:
            popupMsgId = ErrorStrings.error1024;
            useRestartListener = false;
            break;
        case 1025:
        case 1026:
            // 1025 and 1026 reuse the 500 message, but unlike 500 they get a dismiss button.
            popupMsgId = ErrorStrings.error500;
            useRestartListener = false;
            break;
        // Any code not matched above goes to the listener's onOtherCode, and no dialog is shown.
        default:
            activity.getActivityListener().onOtherCode(activity);
            return;
        }

        // The flag picks the listener: for example, code 1020 gets a restart button and code 1022
        // a dismiss button.
        DialogBuilder.showDialog(
                activity,
                ErrorStrings.errorTitle,
                popupMsgId,
                -1,
                null,
                ErrorStrings.buttonOk,
                useRestartListener ? DialogBuilder.restartListener(activity) : DialogBuilder.dismissListener,
                -1,
                null);
    }

    /**
     * May be called from any thread; runOnUiThread runs the handler at once on the UI thread and
     * posts it from any other thread, because dialogs must be built on the UI thread.
     */
    public static void handleException(final BaseActivity activity, final Exception exception)
    {
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Only FmcCodeException leaves this chain early. Internal, IllegalStateException
                // and any other exceptions are logged, then fall through to the generic dialog.
                if (exception instanceof FmcInternalException) {
                    AppLog.logError(TAG, "FmcInternalException ", exception);
                } else if (exception instanceof FmcCodeException) {
                    // The exception message fills the %s in the log format.
                    AppLog.logError(TAG, "FmcCodeException: %s", exception, exception.getMessage());
                    FmcErrorHandler.showCodeError(activity, (FmcCodeException)exception);
                    return;
                } else if (exception instanceof IllegalStateException) {
                    AppLog.logError(TAG, "IllegalStateException ", exception);
                } else {
                    AppLog.logError(TAG, "UnknownException ", exception);
                }

                // The finish listener closes the activity when the user presses OK.
                DialogBuilder.showDialog(activity, ErrorStrings.errorTitle, ErrorStrings.errorGeneric, -1, null, ErrorStrings.buttonOk,
                        DialogBuilder.finishListener(activity), -1, null);
            }
        });
    }

    /**
     * Follows the same steps as handleException, but sends code exceptions to handleCodeError and
     * uses restart instead of finish.
     */
    public static void handleExceptionRestart(final BaseActivity activity, final Exception exception)
    {
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (exception instanceof FmcInternalException) {
                    AppLog.logError(TAG, "FmcInternalException ", exception);
                } else if (exception instanceof FmcCodeException) {
                    AppLog.logError(TAG, "FmcCodeException %s", exception, exception.getMessage());
                    FmcErrorHandler.handleCodeError(activity, (FmcCodeException)exception);
                    return;
                } else if (exception instanceof IllegalStateException) {
                    AppLog.logError(TAG, "IllegalStateException ", exception);
                    // An IllegalStateException shows no dialog; it goes straight to the home
                    // screen and closes this activity.
                    Intent intent = activity.createHomeIntent();
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                } else {
                    AppLog.logError(TAG, "UnknownException ", exception);
                }
                // Reached only for FmcInternalException and unrecognised exceptions; pressing OK
                // uses the restart listener.
                DialogBuilder.showDialog(activity, ErrorStrings.errorTitle, ErrorStrings.errorGeneric, -1, null, ErrorStrings.buttonOk,
                        DialogBuilder.restartListener(activity), -1, null);
            }
        });
    }
}
