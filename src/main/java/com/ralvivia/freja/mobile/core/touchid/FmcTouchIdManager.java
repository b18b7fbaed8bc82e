/*
 * Wraps a FingerprintPinManager to save, read and delete a PIN that is guarded by a fingerprint,
 * showing a FingerprintDialog during each save or read. setAlertView and setAlertMessage configure
 * the dialog body before setPin or getPin build it in createPrompt. Results come back through the
 * listeners in TouchIdCallbacks instead of return values. getPin also needs a default token in the
 * FMC configuration.
 */
package com.ralvivia.freja.mobile.core.touchid;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.ralvivia.freja.mobile.core.FingerprintDialog;
import com.ralvivia.freja.mobile.core.FingerprintPinManager;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;

/**
 *  Used to manage storing, deleting, and authenticating the biometric
 *  password on a device using a simple user interface.
 */
public class FmcTouchIdManager {

    private FingerprintPinManager touchIdPinHelper;
    /**
     * Default dialog body, used while no alert view has been set.
     */
    private SpannableString alertMessage = new SpannableString("Use fingerprint for authentication");
    private View alertView;
    private Context context;

    public FmcTouchIdManager(Context context) {
        this.context = context;
        touchIdPinHelper =  new FingerprintPinManager(context);
    }

    /**
     * A set alert view takes precedence over the alert message, so once a view is set, message
     * changes no longer show in the dialog.
     */
    private FingerprintDialog createPrompt(SpannableString title, TouchIdCallbacks.OnCancelClickedListener cancelClickedListener) {

        FingerprintDialog fingerprintDialog = null;
        if (alertView != null)
            fingerprintDialog = new FingerprintDialog(context, alertView, title, cancelClickedListener);
        else
            fingerprintDialog = new FingerprintDialog(context, alertMessage, title, cancelClickedListener);

        return fingerprintDialog;
    }

    @SuppressWarnings("unused")
    public void deletePin() {
        touchIdPinHelper.clearPin();
    }

    /**
     * getPin and setPin need API 23 or later, per their RequiresApi annotations.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressWarnings("unused")
    public void getPin(TouchIdCallbacks.OnAuthenticationSucceededListener authenticateSucceededListener, TouchIdCallbacks.OnAuthenticationCancelledListener authenticatedCancelledListener, SpannableString title, TouchIdCallbacks.OnCancelClickedListener cancelClickedListener) throws FmcInternalException {

        try {
            // Refuses to show the prompt when no default token exists. A configuration read
            // failure is rethrown as FmcInternalException with the cause attached.
            if(!FmcManager.getFmcManager().getFmcConfiguration().existsDefaultToken()) {
                throw new FmcInternalValidationException("Token doesn't exist. Please do provisioning in advance.");
            }
        } catch (FmcCodeException e) {
            throw new FmcInternalException("Error - couldn't get fmcConfiguration", e);
        }

        FingerprintDialog fingerprintDialog = createPrompt(title, cancelClickedListener);
        // The PIN arrives later through authenticateSucceededListener; a cancellation arrives
        // through authenticatedCancelledListener.
        touchIdPinHelper.authenticate(authenticateSucceededListener, authenticatedCancelledListener, fingerprintDialog);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isTouchIdAvailableOnDevice() {
        return touchIdPinHelper.isFingerprintEnabled();
    }

    public void setAlertMessage(SpannableString message) {
        this.alertMessage = message;
    }

    public void setAlertMessage(String message) {
        setAlertMessage(new SpannableString(message));
    }

    public void setAlertView(View view) {
        this.alertView = view;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressWarnings("unused")
    public void setPin(byte[] pin, TouchIdCallbacks.OnAuthenticationSucceededListener authenticateSucceededListener, TouchIdCallbacks.OnAuthenticationCancelledListener authenticatedCancelledListener, SpannableString title, TouchIdCallbacks.OnCancelClickedListener cancelClickedListener) {
        FingerprintDialog fingerprintDialog = createPrompt(title, cancelClickedListener);
        touchIdPinHelper.enrollPin(pin, authenticateSucceededListener, authenticatedCancelledListener, fingerprintDialog);
    }

}
