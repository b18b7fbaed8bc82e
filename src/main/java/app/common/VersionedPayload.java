/*
 * Parcelable that pairs an int version with a ParcelPayload and writes them in the SafeParcel
 * layout. It is recreated through the ParcelCreator held in CREATOR.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class VersionedPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<VersionedPayload> CREATOR = new ParcelCreator();
    final int version;
    final ParcelPayload payload;

    VersionedPayload(int version, ParcelPayload payload) {
        this.version = version;
        this.payload = payload;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The start position returned here lets finishObjectHeader fill in the object's total
        // length, and field ids 1 and 2 identify version and payload.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        // Because the last argument is false, a null payload is left out instead of being written
        // as an empty field.
        SafeParcelWriter.writeParcelable(out, 2, payload, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
