/*
 * THREE_MINUTES_MS holds 3 × 60 × 1000 = 180000 milliseconds.
 */
package app.common;

import java.util.concurrent.TimeUnit;

public final class Timeouts {

     public static final long THREE_MINUTES_MS = TimeUnit.MINUTES.toMillis(3);
}
