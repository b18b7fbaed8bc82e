package app.common;

import com.ralvivia.freja.R;

/**
 * Bool ids (R.bool) under the names the code uses.
 */
public final class BoolIds {
    public static final int SHOW_DEVELOPER_OPTIONS = R.bool.SHOW_DEVELOPER_OPTIONS;
    public static final int SHOW_RESET_PIN = R.bool.SHOW_RESET_PIN;
    public static final int showEnvironmentInfo = R.bool.showEnvironmentInfo;
    public static final int showKeyboardModeSwitch = R.bool.showKeyboardModeSwitch;
}
