// Stand-in for the Play services measurement SDK's parcel class d (a conditional user property), which no registry
// here serves. MeasurementService only names it in its method signatures and calls no member of it.
package com.google.android.gms.measurement.internal;

public final class d {
}
