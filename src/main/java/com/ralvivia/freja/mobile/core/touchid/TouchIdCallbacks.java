/*
 * Groups the listener interfaces that FmcTouchIdManager and the fingerprint helpers use to report
 * results.
 */
package com.ralvivia.freja.mobile.core.touchid;

/**
 * Callback interfaces used by FmcTouchIdManager.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class TouchIdCallbacks {

    public interface OnAuthenticationCancelledListener {
        void onAuthenticationCancelled(int errorCode, String err);
    }

    public interface OnAuthenticationSucceededListener {
        /**
         * Receives the PIN bytes once the fingerprint check succeeds.
         */
        void onAuthenticationSucceeded(byte[] pin);
    }

    public interface OnCancelClickedListener {
        void onClickCancel();
    }

}
