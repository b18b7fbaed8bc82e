package app.common;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Base of the Parcelables written in the SafeParcel layout (see ParcelWriter): Play services'
 * AbstractSafeParcelable, none of them writing file descriptors.
 */
public abstract class ParcelableBase extends AbstractSafeParcelable {
}
