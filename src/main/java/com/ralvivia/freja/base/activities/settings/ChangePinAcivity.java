/*
 * Sets up the shared PIN form for changing an existing PIN. It asks for the old PIN and supplies
 * the message id the form shows for each validation failure. execute makes the two server calls:
 * with submit false it fetches the PIN policy for a change, and with submit true it sends the
 * current and new PIN bytes.
 */
package com.ralvivia.freja.base.activities.settings;

import android.os.Bundle;

import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;

public class ChangePinAcivity extends BasePinActivity {

    @Override
    protected int getConfirmPinEmptyMessage() {
        return StringIds.CONFIRM_PIN_EMPTY_MESSAGE;
    }

    @Override
    protected boolean isOldPinRequired() {
        return true;
    }

    @Override
    protected int getNewPinEmptyMessage() {
        return StringIds.NEW_PIN_EMPTY_MESSAGE;
    }

    @Override
    protected int getSuccessMessage() {
        return StringIds.SUCCESS_MESSAGE;
    }

    @Override
    protected int getFirstPinEmptyMessage() {
        return StringIds.FIRST_PIN_EMPTY_MESSAGE;
    }

    @Override
    protected int getSingleLengthPolicyMessage() {
        return StringIds.SINGLE_LENGTH_POLICY_MESSAGE;
    }

    @Override
    protected int getRangeLengthPolicyMessage() {
        return StringIds.RANGE_LENGTH_POLICY_MESSAGE;
    }

    @Override
    protected int getPinMismatchMessage() {
        return StringIds.PIN_MISMATCH_MESSAGE;
    }

    @Override
    protected int getOldPinSameMessage() {
        return StringIds.OLD_PIN_SAME_MESSAGE;
    }

    @Override
    public Result execute(boolean submit, Void ignore) throws FmcCodeException, FmcInternalException {

        // The flag picks the call. False wraps the fetched PIN policy in the Result. True sends
        // pinBytes as the current PIN and newPinBytes as the replacement, then returns the fixed
        // "OK".
        if (!submit) {
            return new Result(FmcManager.getFmcManager().getFmcWSHandler().getChangePinPinPolicy());
        } else {
            FmcManager.getFmcManager().getFmcWSHandler().changePin(pinBytes, newPinBytes);
            return new Result("OK");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getScreenId() {
        return ScreenIds.SCREEN_CHANGE_PIN;
    }
}
