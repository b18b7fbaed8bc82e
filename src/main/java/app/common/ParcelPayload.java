package app.common;

import android.os.Parcelable;

/**
 * The payload a VersionedPayload carries; StringListEntity is the one there is.
 */
public interface ParcelPayload extends Parcelable {
}
