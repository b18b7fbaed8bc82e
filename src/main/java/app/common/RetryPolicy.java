/*
 * Immutable parcelable value holding a code, enabled and locked flags, a timeout and a retry
 * count, with a getter for each. writeToParcel writes them through those getters under field ids 1
 * to 5, and CREATOR rebuilds instances from a Parcel.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class RetryPolicy extends AbstractSafeParcelable {
    private final int code;
    private final boolean enabled;
    private final boolean locked;
    private final int timeout;
    private final int retryCount;

    public RetryPolicy(int code, boolean enabled, boolean locked, int timeout, int retryCount) {
        this.code = code;
        this.enabled = enabled;
        this.locked = locked;
        this.timeout = timeout;
        this.retryCount = retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getCode() {
        return code;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // The ids 1 to 5 label each field inside the header. The token from beginObjectHeader lets
        // finishObjectHeader write the object's final size.
        int sizeToken = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeInt(dest, 1, getCode());
        SafeParcelWriter.writeBoolean(dest, 2, isEnabled());
        SafeParcelWriter.writeBoolean(dest, 3, isLocked());
        SafeParcelWriter.writeInt(dest, 4, getTimeout());
        SafeParcelWriter.writeInt(dest, 5, getRetryCount());
        SafeParcelWriter.finishObjectHeader(dest, sizeToken);
    }

    /**
     * This must stay a public static field named CREATOR, because Android looks it up by that name
     * when unparceling.
     */
    @NonNull
    public static final Parcelable.Creator<RetryPolicy> CREATOR = new RetryPolicyCreator();
}
