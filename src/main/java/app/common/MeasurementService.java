/*
 * Binder interface for a measurement service. Every method can throw RemoteException. Most take
 * the same trailing metadata argument next to event, user-property or conditional-property
 * arguments, while a few identify the app by an explicit appId string instead.
 */
package app.common;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.measurement.internal.k9;
import com.google.android.gms.measurement.internal.t9;

import java.util.List;

public interface MeasurementService extends IInterface {

   void addConditionalUserProperty(com.google.android.gms.measurement.internal.d property, t9 metadata) throws RemoteException;

   /**
    * Origin and name may be null, and includeAll is passed through to the service unchanged.
    */
   List getConditionalUserProperties(@Nullable String origin, @Nullable String name, boolean includeAll, t9 metadata) throws RemoteException;

   List getConditionalUserPropertiesForApp(@Nullable String origin, @Nullable String name, t9 metadata) throws RemoteException;

   /**
    * Keyed by an explicit appId rather than the metadata argument, with optional origin and name.
    */
   List getConditionalUserPropertiesForOrigin(String appId, @Nullable String origin, @Nullable String name) throws RemoteException;

   /**
    * The service may return null instead of a list.
    */
   @Nullable
   List getEventsForApp(t9 metadata, boolean includeAll) throws RemoteException;

   /**
    * Returns serialized event bytes for the given app, or null.
    */
   @Nullable
   byte[] getEventBytes(com.google.android.gms.measurement.internal.v event, String appId) throws RemoteException;

   void resetAnalyticsData(t9 metadata) throws RemoteException;

   /**
    * Same appId-keyed shape as the origin lookup above, plus the includeAll flag.
    */
   List getUserProperties(String appId, @Nullable String origin, @Nullable String name, boolean includeAll) throws RemoteException;

   /**
    * May return null when the service reports no instance id.
    */
   @Nullable
   String getAppInstanceId(t9 metadata) throws RemoteException;

   void initialize(t9 metadata) throws RemoteException;

   void logEvent(com.google.android.gms.measurement.internal.v event, t9 metadata) throws RemoteException;

   /**
    * Like logEvent, but the app is named by appId and an optional origin instead of the metadata
    * argument.
    */
   void logEventWithOrigin(com.google.android.gms.measurement.internal.v event, String appId, @Nullable String origin) throws RemoteException;

   /**
    * Takes a raw timestamp and three strings, two of them nullable, and no metadata argument.
    */
   void logConditionalEvent(long timestamp, @Nullable String name, @Nullable String label, String appId) throws RemoteException;

   void setUserProperty(k9 property, t9 metadata) throws RemoteException;

   void ping(t9 metadata) throws RemoteException;

   void resetData(t9 metadata) throws RemoteException;

   void setConditionalUserProperty(com.google.android.gms.measurement.internal.d property) throws RemoteException;

   /**
    * Consent settings travel as a Bundle alongside the usual metadata.
    */
   void setConsent(Bundle bundle, t9 metadata) throws RemoteException;
}
