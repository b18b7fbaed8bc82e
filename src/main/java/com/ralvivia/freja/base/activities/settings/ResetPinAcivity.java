/*
 * Resets the PIN without asking for the old one, so BasePinActivity uses the plain PIN field and
 * the alternative new and confirm field ids. It supplies the message resources, and its execute
 * either fetches the reset PIN policy or sends the reset with the captured PIN bytes.
 */
package com.ralvivia.freja.base.activities.settings;

import android.os.Bundle;

import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;

public class ResetPinAcivity extends BasePinActivity{

    @Override
    protected boolean isOldPinRequired() {
        return false;
    }

    @Override
    protected int getSuccessMessage() {
        return StringIds.SUCCESS;
    }

    @Override
    protected int getPinMismatchMessage() {
        return StringIds.PIN_MISMATCH;
    }

    @Override
    protected int getOldPinSameMessage() {
        // Never read, because isOldPinRequired returns false and validatePins skips the same-PIN
        // check. The value also equals validatePins' no-error marker.
        return -1;
    }

    @Override
    protected int getConfirmPinEmptyMessage() {
        return StringIds.CONFIRM_PIN_EMPTY;
    }

    @Override
    protected int getNewPinEmptyMessage() {
        return StringIds.NEW_PIN_EMPTY;
    }

    @Override
    protected int getFirstPinEmptyMessage() {
        return StringIds.FIRST_PIN_EMPTY;
    }

    @Override
    protected int getSingleLengthPolicyMessage() {
        return StringIds.SINGLE_LENGTH_POLICY;
    }

    @Override
    protected int getRangeLengthPolicyMessage() {
        return StringIds.RANGE_LENGTH_POLICY;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    }

    @Override
	public int getScreenId() {
		return ScreenIds.RESET_PIN_SCREEN;
	}


    @Override
    public Result execute(boolean submit, Void ignore) throws FmcCodeException, FmcInternalException {
        // A false submit is the policy fetch started on resume; its FmcPinPolicy result is cast in
        // onPostExecute.
        if (!submit) {
            return new Result(FmcManager.getFmcManager().getFmcWSHandler().getResetPinPinPolicy());
        } else {
            // pinBytes comes from the plain PIN field here, not an old PIN, and newPinBytes from
            // the new PIN field.
            FmcManager.getFmcManager().getFmcWSHandler().resetPin(pinBytes, newPinBytes);
            // onPostExecute does not read this value for a submit run; it only checks that the
            // result did not fail.
            return new Result("OK");
        }
    }
}
