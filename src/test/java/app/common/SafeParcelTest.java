/*
 * Round-trips safe-parcelable values through an Android Parcel and checks three things: every
 * field reads back, null fields come back null, and a reader skips a field id it does not know.
 * roundTrip writes the value, rewinds and reads it with the type's CREATOR. It recycles the parcel
 * in a finally block, so the parcel is returned even if reading throws.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so without rewinding to 0 the
            // creator would find nothing to read.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void payloadsAreReadBackFieldForField() {
        StringListEntity entity = new StringListEntity(new ArrayList<>(Arrays.asList("a", "b")), "c");
        // The nested StringListEntity is stored as a Parcelable field and comes back as the same
        // concrete type, which is why the reads below cast it.
        VersionedPayload payload = roundTrip(new VersionedPayload(3, entity), VersionedPayload.CREATOR);
        assertEquals(3, payload.version);
        assertEquals(Arrays.asList("a", "b"), ((StringListEntity) payload.payload).strings);
        assertEquals("c", ((StringListEntity) payload.payload).string);

        RetryPolicy policy = roundTrip(new RetryPolicy(7, true, false, 3000, 4), RetryPolicy.CREATOR);
        assertEquals(7, policy.getCode());
        assertTrue(policy.isEnabled());
        assertFalse(policy.isLocked());
        assertEquals(3000, policy.getTimeout());
        assertEquals(4, policy.getRetryCount());

        Binder accessor = new Binder();
        AccountRequest request = new AccountRequest(2, accessor, new ConnectionStatus(4, null), true, false);
        AccountRequest back = roundTrip(request, AccountRequest.CREATOR);
        // The accessor survives by identity because a Binder written and read in the same process
        // comes back as the same local object.
        assertSame(accessor, back.binder);
        assertEquals(new ConnectionStatus(4, null), back.getResult());
        assertEquals(2, back.versionCode);
    }

    @Test
    public void nullFieldsAreLeftOutAndReadAsNull() {
        // With both fields null, the reader leaves them null instead of substituting empty values.
        StringListEntity entity = roundTrip(new StringListEntity(null, null), StringListEntity.CREATOR);
        assertNull(entity.strings);
        assertNull(entity.string);
    }

    @Test
    public void readerSkipsUnknownFields() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 9);
        // RetryPolicy does not read field id 42, which sits between two known fields, so the
        // reader has to skip its length to reach field 5.
        SafeParcelWriter.writeString(parcel, 42, "added later", false);
        SafeParcelWriter.writeInt(parcel, 5, 2);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        RetryPolicy policy = RetryPolicy.CREATOR.createFromParcel(parcel);
        assertEquals(9, policy.getCode());
        assertEquals(2, policy.getRetryCount());
        // Reading stops exactly at the end of the data, so the size recorded in the object header
        // bounded the read.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
