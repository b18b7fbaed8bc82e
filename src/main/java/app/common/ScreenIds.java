/*
 * Gathers the app's layout resource ids as int constants, each copied from the generated R.layout
 * field of one layout, so code can pass them to inflation calls without naming R. Nothing is
 * computed here, and a renamed or removed layout file breaks the build at its line.
 */
package app.common;

import com.ralvivia.freja.R;

/**
 * Layout ids (R.layout) under the names the code uses.
 */
public final class ScreenIds {
    /**
     * The upper-case constants come first, and their names often differ from the layout file's
     * name: SCREEN_ABOUT is about and RESET_PIN_SCREEN is reset_pin.
     */
    public static final int CONFIRM_TRANSACTION = R.layout.confirm_transaction;
    public static final int CONFIRM_TRANSACTION_PIN = R.layout.confirm_transaction_pin;
    public static final int QR_CAPTURE = R.layout.qr_capture;
    public static final int RESET_PIN_SCREEN = R.layout.reset_pin;
    public static final int SCREEN_ABOUT = R.layout.about;
    public static final int SCREEN_CHANGE_PIN = R.layout.change_pin;
    public static final int SCREEN_CHANGE_PIN_SUCCESS = R.layout.change_pin_success;
    public static final int SCREEN_DEVELOPER_OPTIONS = R.layout.developer_options;
    public static final int SCREEN_ENABLE_FINGERPRINT = R.layout.enable_fingerprint;
    public static final int SCREEN_RESET_APP = R.layout.reset_app;
    public static final int SETTINGS_SCREEN = R.layout.settings;
    public static final int TOKEN_MODE_SCREEN = R.layout.token_mode;
    public static final int TRANSACTION_NOTIFICATION = R.layout.transaction_notification;
    /**
     * The camel-case constants follow, and some add words the file name lacks: wittyLayoutId is
     * witty_progress and progressAnimatedLayoutId is progress_animated. Look a layout up by its
     * R.layout name when changing it.
     */
    public static final int activation = R.layout.activation;
    public static final int customKeyboardView = R.layout.custom_keyboard_view;
    public static final int customToolbar = R.layout.custom_toolbar;
    public static final int enterPin = R.layout.enter_pin;
    public static final int getMds = R.layout.get_mds;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int keyboardButton = R.layout.keyboard_button;
    public static final int progressAnimatedLayoutId = R.layout.progress_animated;
    public static final int provisioningSuccess = R.layout.provisioning_success;
    public static final int setPin = R.layout.set_pin;
    public static final int shiftKeyLayoutId = R.layout.shift_key;
    public static final int showOtp = R.layout.show_otp;
    public static final int transactionsListHeader = R.layout.transactions_list_header;
    public static final int transactionsListItem = R.layout.transactions_list_item;
    public static final int transactionsListLayout = R.layout.transactions_list_layout;
    public static final int waitingForTransactions = R.layout.waiting_for_transactions;
    public static final int wittyLayoutId = R.layout.witty_progress;
}
