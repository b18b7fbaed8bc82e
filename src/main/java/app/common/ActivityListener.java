package app.common;

import com.ralvivia.freja.base.activities.BaseActivity;

/**
 * What a screen does for the server error codes that FmcErrorHandler hands to it. By default each
 * shows the code's message, and OK starts the app again; a screen overrides the codes it handles
 * itself.
 */
public class ActivityListener {

    public void onCode5007(BaseActivity activity) {
        show(activity, ErrorStrings.error5007);
    }

    public void onCode5008(BaseActivity activity) {
        show(activity, ErrorStrings.error5008);
    }

    public void onCode600(BaseActivity activity) {
        show(activity, ErrorStrings.error600);
    }

    public void onCode1015(BaseActivity activity) {
        show(activity, ErrorStrings.error1015);
    }

    public void onCode5005(BaseActivity activity) {
        show(activity, ErrorStrings.error5005);
    }

    public void onCode1004(BaseActivity activity) {
        show(activity, ErrorStrings.error1004);
    }

    public void onOtherCode(BaseActivity activity) {
        show(activity, ErrorStrings.errorDefault);
    }

    private static void show(BaseActivity activity, int message) {
        DialogBuilder.showDialog(activity, ErrorStrings.errorTitle, message, -1, null, ErrorStrings.buttonOk,
                DialogBuilder.restartListener(activity), -1, null);
    }
}
