// Stand-in for the Play services measurement SDK's parcel class v (an event), under the short name a
// shrinker gave it; the served measurement libraries carry other names. MeasurementService only names it in its method signatures and calls no member of it.
package com.google.android.gms.measurement.internal;

public final class v {
}
