/*
 * Collects one ConnectionStatus per expected key and settles the callback when the last result
 * arrives. If any status failed, the callback gets an UnavailableServicesException built from all
 * the statuses; otherwise it gets the map of per-key error messages.
 */
package app.common;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;
import java.util.Set;

public final class ResultAggregator {

  private boolean hasFailure;
  private int pendingCount;
  private ArrayMap<ServiceKey<?>, ConnectionStatus> results;
  private ArrayMap<ServiceKey<?>, String> errorMessages;
  private CompletionSource<Map<ServiceKey<?>, String>> callback;

  /**
   * Waits for one result per key; the outcome goes to callback.
   */
  public ResultAggregator(Iterable<ServiceKey<?>> keys, CompletionSource<Map<ServiceKey<?>, String>> callback) {
    results = new ArrayMap<>();
    errorMessages = new ArrayMap<>();
    for (ServiceKey<?> key : keys) {
      // Null placeholders fix the key set up front; a duplicated key in the input occupies a
      // single slot, so it is counted only once.
      results.put(key, null);
    }
    pendingCount = results.size();
    this.callback = callback;
  }

  public final Set<ServiceKey<?>> getKeys() {
    return results.keySet();
  }

  public final void recordResult(ServiceKey<?> key, ConnectionStatus status, @Nullable String errorMessage) {
    results.put(key, status);
    errorMessages.put(key, errorMessage);
    // Each call lowers the count by one, whichever key it reports.
    pendingCount -= 1;
    if (!status.isSuccess()) {
      hasFailure = true;
    }

    // The callback is settled only on the call that brings the count to exactly zero.
    if (pendingCount == 0) {
      if (hasFailure) {
        UnavailableServicesException aggregateException = new UnavailableServicesException(results);
        callback.setException(aggregateException);
      } else {
        callback.setResult(errorMessages);
      }
    }
  }
}
