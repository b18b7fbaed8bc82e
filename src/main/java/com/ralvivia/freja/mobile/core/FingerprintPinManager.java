/*
 * Ties a fingerprint prompt to the PIN kept in PinKeystore. enrollPin stores a copy of the PIN
 * after a successful scan, and authenticate returns the decrypted PIN after one. Each flow
 * installs success, failure and error callbacks on the shared FingerprintAuthenticator, shows the
 * dialog and then starts the scan, so each call replaces the callbacks set by the previous one.
 * The authenticator is created only on API 23 and above.
 */
package com.ralvivia.freja.mobile.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.annotation.RequiresApi;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.TouchIdCallbacks;

public class FingerprintPinManager {
    /**
     * The tag is the package name, not the class name.
     */
    private static String LOG_TAG = FingerprintPinManager.class.getPackage().getName();

    private PinKeystore pinStore;
    private Context context;
    private FingerprintAuthenticator fingerprintAuth;

    public FingerprintPinManager(Context context){
        this.context = context;
        this.pinStore = new PinKeystore(this.context);
        // The authenticator needs API 23; on older devices it stays null, so the methods marked
        // RequiresApi M must not be called there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            this.fingerprintAuth = new FingerprintAuthenticator(this.context, this.pinStore);
        }
    }

	/**
	 * Availability value that FingerprintAuthenticator.checkAvailability returns;
	 * isFingerprintEnabled needs ENABLED.
	 */
	public enum FingerprintStatus {
		ENABLED,
		DISABLED
	}

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void authenticate(final TouchIdCallbacks.OnAuthenticationSucceededListener successListener, final TouchIdCallbacks.OnAuthenticationCancelledListener cancelledListener, final FingerprintDialog dialog){

        // Success path: decrypt the stored PIN and hand it to the caller.
        this.fingerprintAuth.setSuccessCallback(new FingerprintAuthenticator.SuccessCallback() {
            @Override
            public void onSuccess() {
                try {
                    // If decryption fails, the error is logged and goes to cancelledListener; the
                    // dialog is closed in every case.
                    byte[] pin = pinStore.retrievePin();
                    successListener.onAuthenticationSucceeded(pin);
                } catch (Exception e) {
                    FmcLogManager.e(LOG_TAG, "Failed to get user pin from keystore ", e);
                    cancelledListener.onAuthenticationCancelled(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, String.valueOf(e.getMessage()));
                } finally {
                    dialog.cancel();
                }
            }
        });

        // A rejected finger does not close the dialog: the device vibrates for 500 ms and the
        // dialog shakes.
        this.fingerprintAuth.setFailureCallback (new FingerprintAuthenticator.FailureCallback() {
            @Override
            public void onFailure() {
                FmcLogManager.e(LOG_TAG, "Failed to perform finger authentication. Probably you have used unregistered finger.");
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                dialog.shake();
            }
        });

        this.fingerprintAuth.setErrorCallback (new FingerprintAuthenticator.ErrorCallback() {
            @Override
            public void onError (int errId, String errStr) {
                // Only the lockout error reaches the caller, with a message saying retry is possible
                // after 30 seconds; other codes are only logged. Every error closes the dialog.
                if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errId) {
                    errStr = "Error occurs during finger authentication. Next authentication can be successfully performed in 30 sec. \nError: " + errStr;
                    FmcLogManager.e(LOG_TAG, errStr);
                    /**
                     * Call Finger print lock out state *
                     */
                    cancelledListener.onAuthenticationCancelled(errId, errStr);
                }
                else {
                    FmcLogManager.e(LOG_TAG, "Error occurs during finger authentication. Error code: " + errId +",\nError: " + errStr);
                }

                dialog.cancel();
            }
        });

        // The dialog appears through a post to the main thread, so scanning may start before it is
        // visible; all three callbacks are in place before startAuthentication runs.
        dialog.showCancellable(this.fingerprintAuth);
        this.fingerprintAuth.startAuthentication();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void storePin(byte[] pin) throws FmcInternalException{
        // Works on a copy that is wiped in finally, so those bytes are zeroed whether or not
        // storing succeeds; the caller's array is not touched.
        byte[] pinCopy = CoreUtils.copyBytes(pin);
        try {
            this.pinStore.storePin(pinCopy);
        }finally {
            CoreUtils.wipeBytes(pinCopy);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void enrollPin(byte[] pin, final TouchIdCallbacks.OnAuthenticationSucceededListener successListener, final TouchIdCallbacks.OnAuthenticationCancelledListener cancelledListener, final FingerprintDialog dialog) {
        // The PIN is copied because storing happens later, in the success callback, after this
        // method has returned.
        final byte[] pinCopy = CoreUtils.copyBytes(pin);
        this.fingerprintAuth.setSuccessCallback(new FingerprintAuthenticator.SuccessCallback() {
            @Override
            public void onSuccess() {
                try {
                    // storePin makes and wipes its own copy. Success is reported with null because
                    // enrolment returns no PIN.
                    storePin(pinCopy);
                    successListener.onAuthenticationSucceeded(null);
                } catch (Exception e) {
                    FmcLogManager.e(LOG_TAG, "Failed to save user pin to keystore ", e);
                    cancelledListener.onAuthenticationCancelled(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, String.valueOf(e.getMessage()));
                } finally {
                    dialog.cancel();
                    // Wiped once the success callback ends, whether storing worked or not.
                    CoreUtils.wipeBytes(pinCopy);
                }
            }
        });

        this.fingerprintAuth.setFailureCallback (new FingerprintAuthenticator.FailureCallback() {
            @Override
            public void onFailure() {
                FmcLogManager.e(LOG_TAG, "Failed to perform finger authentication. Probably you have used unregistered finger.");
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                dialog.shake();
            }
        });

        this.fingerprintAuth.setErrorCallback (new FingerprintAuthenticator.ErrorCallback() {
            @Override
            public void onError (int errId, String errStr) {
                // Same handling as in authenticate: only the lockout code reaches
                // cancelledListener, and every error closes the dialog.
                if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errId) {
                    errStr = "Error occurs during finger authentication. Next authentication can be successfully performed in 30 sec. \nError: " + errStr;
                    FmcLogManager.e(LOG_TAG, errStr);
                    /**
                     * Call Finger print lock out state *
                     */
                    cancelledListener.onAuthenticationCancelled(errId, errStr);
                }
                else {
                    FmcLogManager.e(LOG_TAG, "Error occurs during finger authentication. Error code: " + errId +",\nError: " + errStr);
                }

                dialog.cancel();
            }
        });

        dialog.showCancellable(this.fingerprintAuth);
        this.fingerprintAuth.startAuthentication();
    }

    /**
     * Removes only the encrypted PIN entry from preferences; the keystore key stays.
     */
    public void clearPin(){
        this.pinStore.clearPin();
    }

    /**
     * Always false below API 23. Otherwise it needs both ENABLED availability and an expired
     * lockout, so a device that is still locked out reports false.
     */
    public boolean isFingerprintEnabled(){
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
            return false;
        } else {
            return this.fingerprintAuth.checkAvailability() == FingerprintStatus.ENABLED && this.fingerprintAuth.isLockoutExpired();
        }
    }
}
