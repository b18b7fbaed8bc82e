/*
 * RetryDelay holding one fixed wait in milliseconds. Equality compares that wait with any
 * RetryDelay's wait, not just instances of this class.
 */
package app.common;

final class LogResponse extends RetryDelay {

  private final long waitMillis;

  LogResponse(long duration) {
    this.waitMillis = duration;
  }

  @Override
  public long getWaitMillis() {
    return waitMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RetryDelay) {
      RetryDelay d = (RetryDelay) o;
      return this.waitMillis == d.getWaitMillis();
    }
    return false;
  }


  @Override
  public int hashCode() {
    long h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit wait into 32 bits by XORing its high half into the low half, then XORs with
    // the multiplier seed 1000003.
    h$ ^= (waitMillis >>> 32) ^ waitMillis;
    return (int) h$;
  }

  @Override
  public String toString() {
    return "LogResponse{"
        + "nextRequestWaitMillis=" + waitMillis
        + "}";
  }
}
