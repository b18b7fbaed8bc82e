package app.common;

import android.os.Parcelable;

/**
 * Base of the Parcelables written in the SafeParcel layout (see ParcelWriter); none of them
 * writes file descriptors.
 */
public abstract class ParcelableBase implements Parcelable {

    @Override
    public final int describeContents() {
        return 0;
    }
}
