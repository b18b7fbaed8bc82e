/*
 * Parcels a nullable string list and a nullable string as a safe-parcel object, and CREATOR reads
 * them back into a new instance. writeToParcel brackets the two fields in an object header whose
 * length is filled in at the end, so a reader can skip the whole object.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * A string list (field 1) and a string (field 2), read back by StringListCreator.
 */
public final class StringListEntity extends AbstractSafeParcelable implements ParcelPayload {
    public static final Parcelable.Creator<StringListEntity> CREATOR = new StringListCreator();

    @Nullable
    final ArrayList<String> strings;
    @Nullable
    final String string;

    StringListEntity(@Nullable ArrayList<String> strings, @Nullable String string) {
        this.strings = strings;
        this.string = string;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null list or string writes no field at all, and the reader sees that field
        // as missing.
        SafeParcelWriter.writeStringList(dest, 1, strings, false);
        SafeParcelWriter.writeString(dest, 2, string, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
