package app.common;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens each flow leads to from the current one. Provisioning: GetMDS, Activation, SetPin,
 * ProvissioningSucces, then the main screen; offline: EnterPin and ShowOTP back and forth; online:
 * WaitingForTransactions, ConfirmTransaction, ConfirmTransactionEnterPin, TransactionNotification,
 * then the main screen; settings: ChangePin or ResetPin, then ChangePinSuccess. The main screen is
 * reached through the start, which chooses it from the stored configuration. A screen with no entry
 * takes its superclass's; with none there either, the intent is null.
 */
public class FlowNavigator {
    private static final String SCREENS = "com.ralvivia.freja.base.activities.";
    private static final String MAIN = "main";
    private static final String START = SCREENS + "StartActivity";
    private static final Map<String, String> next = new HashMap<>();
    private static final Map<String, String> back = new HashMap<>();
    private static final Map<String, String> success = new HashMap<>();
    private static final Map<String, String> main = new HashMap<>();

    static {
        next.put("provisioning.GetMDSActivity", "provisioning.ActivationActivity");
        next.put("settings.DeveloperOptionsActivity", "provisioning.ActivationActivity");
        next.put("provisioning.ActivationActivity", "provisioning.SetPinActivity");
        next.put("provisioning.SetPinActivity", "provisioning.ProvissioningSuccesActivity");
        next.put("provisioning.ProvissioningSuccesActivity", MAIN);
        next.put("offline.EnterPinActivity", "offline.ShowOTPActivity");
        next.put("transactions.WaitingForTransactionsActivity", "transactions.ConfirmTransactionActivity");
        next.put("transactions.ConfirmTransactionActivity", "transactions.WaitingForTransactionsActivity");
        next.put("transactions.ConfirmTransactionEnterPinActivity", "transactions.ConfirmTransactionActivity");
        next.put("secureMessage.ConfirmSecureMessageEnterPINActivity", "secureMessage.ConfirmSecureMessageActivity");
        back.put("offline.ShowOTPActivity", "offline.EnterPinActivity");
        back.put("transactions.ShowOTPActivityOnline", "transactions.WaitingForTransactionsActivity");
        back.put("secureMessage.ConfirmSecureMessageActivity", "transactions.WaitingForTransactionsActivity");
        back.put("secureMessage.ConfirmSecureMessageEnterPINActivity", "transactions.WaitingForTransactionsActivity");
        success.put("settings.BasePinActivity", "settings.ChangePinSuccessAcivity");
        main.put("transactions.ConfirmTransactionEnterPinActivity", "transactions.TransactionNotificationActivity");
    }

    private final Activity activity;
    private String callingActivity;

    public FlowNavigator(Activity activity) {
        this.activity = activity;
    }

    public Intent createNextIntent() {
        return intentFor(next);
    }

    public Intent createReturnIntent() {
        return intentFor(back);
    }

    public Intent getSuccessIntent() {
        return intentFor(success);
    }

    public Intent getMainIntent() {
        Intent intent = intentFor(main);
        return intent != null ? intent : new Intent().setClassName(activity, START);
    }

    public Intent createHomeIntent() {
        return new Intent().setClassName(activity, START).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public Intent createSettingsIntent() {
        return new Intent().setClassName(activity, SCREENS + "settings.SettingsActivity");
    }

    /**
     * The screen that started a flow, handed on from screen to screen.
     */
    public void setCallingActivity(String callingActivity) {
        this.callingActivity = callingActivity;
    }

    public String getCallingActivity() {
        return callingActivity;
    }

    private Intent intentFor(Map<String, String> flow) {
        for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
            String target = flow.get(type.getName().replace(SCREENS, ""));
            if (MAIN.equals(target)) {
                return getMainIntent();
            }
            if (target != null) {
                return new Intent().setClassName(activity, SCREENS + target);
            }
        }
        return null;
    }
}
