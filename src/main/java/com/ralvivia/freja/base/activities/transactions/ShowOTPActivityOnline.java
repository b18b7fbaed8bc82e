/*
 * Reuses ShowOTPActivity for signatures from online transactions approved offline. It supplies
 * OTP_SIGN_ACTION, the key ConfirmTransactionEnterPinActivity puts the signature under, and
 * returns the online token where the base class asks for the offline token.
 */
package com.ralvivia.freja.base.activities.transactions;

import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.activities.offline.ShowOTPActivity;
import com.ralvivia.freja.mobile.core.configuration.FmcToken;

public class ShowOTPActivityOnline extends ShowOTPActivity {
    protected static final String OTP_SIGN_ACTION = MTApp.getInstance().getPackageName() + ".otp_sign";

    @Override
    protected String getOtpExtraKey() {
        return OTP_SIGN_ACTION;
    }

    @Override
    protected FmcToken getOfflineToken() {
        return configuration.getOnlineToken();
    }
}
