package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Immutable; every field is set once in the constructor.
 */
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
        // Each value is written under ids 1 to 5 inside a size header. The reading side must use
        // the same ids and types.
        int sizeToken = ParcelWriter.beginHeader(dest);

        ParcelWriter.writeInt(dest, 1, getCode());
        ParcelWriter.writeBoolean(dest, 2, isEnabled());
        ParcelWriter.writeBoolean(dest, 3, isLocked());
        ParcelWriter.writeInt(dest, 4, getTimeout());
        ParcelWriter.writeInt(dest, 5, getRetryCount());
        ParcelWriter.finishHeader(dest, sizeToken);
    }

    @NonNull
    public static final Parcelable.Creator<RetryPolicy> CREATOR = new RetryPolicyCreator();
}
