/*
 * Runs a fingerprint scan on Android M and later and passes the outcome to three callbacks
 * supplied by the caller. A caller checks checkAvailability, sets the error, failure and success
 * callbacks, then calls startAuthentication. That call builds an AES cipher over a keystore key
 * and hands it, with a fresh cancellation signal, to the system fingerprint service, which then
 * calls back the overridden AuthenticationCallback methods on this object. cancelAuthentication
 * stops a running scan. A lockout reported by the service is stamped into a static time shared by
 * every instance, and isLockoutExpired measures a 30-second window from it.
 */
package com.ralvivia.freja.mobile.core;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintManager.AuthenticationCallback;
import android.hardware.fingerprint.FingerprintManager.AuthenticationResult;
import android.hardware.fingerprint.FingerprintManager.CryptoObject;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Responsible for authenticating by a fingerprint among with providing
 * of response on the created fingerprint event.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends AuthenticationCallback {

	/**
	 * Each override calls its callback directly, so all three must be set before
	 * startAuthentication is called.
	 */
	private SuccessCallback successCallback;
	private FailureCallback failureCallback;
	private ErrorCallback errorCallback;

	private Context context;

	private PinKeystore pinStore;

	/**
	 * Replaced on every startAuthentication and cleared by cancelAuthentication, so it refers only
	 * to the most recent scan.
	 */
	private CancellationSignal cancellationSignal;
    private static String packageName = FingerprintAuthenticator.class.getPackage().getName();

    /**
     * Static, so a lockout recorded by one instance is seen by all of them; 0 means no lockout has
     * been recorded in this process, which isLockoutExpired treats as already expired.
     */
    private static long lockoutTime = 0;

	public FingerprintAuthenticator(Context context, PinKeystore pinStore) {
		this.context = context;
		this.pinStore = pinStore;
	}

    private boolean isLockoutError(int errorCode) {
        if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errorCode) {

            return true;
        }
        return false;
    }

	private CryptoObject createCryptoObject() {
		try {
            // Creates the key under the same alias that getKey reads below, so the two strings
            // must stay equal.
            pinStore.createKey("FingerprintKeyAlias", false);
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// The Android keystore is loaded with null because it takes no file or password.
			keyStore.load(null);
			Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
			SecretKey key = (SecretKey) keyStore.getKey("FingerprintKeyAlias", null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return new CryptoObject(cipher);
		} catch (KeyStoreException
                | CertificateException
				| UnrecoverableKeyException
				| IOException
				| NoSuchAlgorithmException
				| InvalidKeyException
				| NoSuchPaddingException
				| FmcInternalException e) {
			// Any of the listed failures is logged here and the method then falls through to
			// return null.
			FmcLogManager.e(packageName, "Cannot create crypto context", e);
		}
		return null;
	}

	/**
	 * When USE_FINGERPRINT is not granted this returns after logging, without calling any
	 * callback, so the caller hears nothing in that case.
	 */
	public void startAuthentication() {
		final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		cancellationSignal = new CancellationSignal();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			FmcLogManager.e(packageName, "Permission for using fingerprint on this device is not granted!");
			return;
		}

		// Flags are 0 and the handler is null; results arrive at this object's onAuthentication
		// overrides below.
		fingerprintManager.authenticate(createCryptoObject(), cancellationSignal, 0, this, null);
	}

	public void setErrorCallback(ErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	public void setFailureCallback(FailureCallback failureCallback) {
		this.failureCallback = failureCallback;
	}

	public void setSuccessCallback(SuccessCallback successCallback) {
		this.successCallback = successCallback;
	}

	/**
	 * Nulls the signal after cancelling, so a second call does nothing.
	 */
	public void cancelAuthentication() {
		if (null != cancellationSignal) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	@RequiresApi(23)
	public FingerprintPinManager.FingerprintStatus checkAvailability() {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            // All four checks must hold: hardware present, permission granted, at least one
            // fingerprint enrolled and a secured lock screen; any false one gives DISABLED.
            if (fingerprintManager.isHardwareDetected() &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
							== PackageManager.PERMISSION_GRANTED &&
                    fingerprintManager.hasEnrolledFingerprints() &&
                    keyguardManager.isKeyguardSecure()) {

                // System is ready for fingerprint authentication,
                return FingerprintPinManager.FingerprintStatus.ENABLED;
            } else {
                return FingerprintPinManager.FingerprintStatus.DISABLED;
            }
        } catch (Throwable t) {
            FmcLogManager.e(packageName, "Failed to perform fingerprint available check.", t);
            return FingerprintPinManager.FingerprintStatus.DISABLED;
        }
	}

    public boolean isLockoutExpired() {
        long now = System.currentTimeMillis();
        // Lockout counts as over strictly after 30 000 ms: with lockoutTime 100 000, now 130 000
        // is still locked and 130 001 is expired.
        long expiredTime = lockoutTime + 1000*30;
        if (now > expiredTime) {
            return true;
        }
        return false;
    }

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (isLockoutError(errorCode)) {
            // Only FINGERPRINT_ERROR_LOCKOUT stamps the time; other errors leave the previous
            // stamp in place.
            lockoutTime = System.currentTimeMillis();
        }
        errorCallback.onError(errorCode, errString.toString());
	}

	@Override
	public void onAuthenticationFailed() {
        // Reports a finger that was read but not recognised, which is separate from the error
        // path.
        failureCallback.onFailure();
	}

	@Override
	public void onAuthenticationSucceeded(AuthenticationResult result) {
		// The AuthenticationResult and its crypto object are ignored; success is reported without
		// data.
		successCallback.onSuccess();
	}

	public interface ErrorCallback {
		void onError(int errorCode, String errString);
	}

	public interface FailureCallback {
		void onFailure();
	}

	public interface SuccessCallback {
		void onSuccess();
	}
}
