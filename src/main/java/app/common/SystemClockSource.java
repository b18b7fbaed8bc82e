/*
 * Supplies time as milliseconds since boot, including deep sleep, from
 * SystemClock.elapsedRealtime.
 */
package app.common;

import android.os.SystemClock;

public class SystemClockSource implements TimeSource {
    @Override
    public long currentTime() {
        return SystemClock.elapsedRealtime();
    }
}
