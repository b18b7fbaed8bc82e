package common;

import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

/**
 * A main screen, with the options menu.
 */
public abstract class CommonActivity extends app.common.BaseActivity {

    /**
     * True when the device can read a fingerprint.
     */
    protected boolean hasTouchId() {
        try {
            return FmcManager.getFmcManager().getFmcTouchIdManager(this).isTouchIdAvailableOnDevice();
        } catch (FmcInternalException e) {
            return false;
        }
    }
}
