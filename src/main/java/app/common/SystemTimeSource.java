/*
 * TimeSource reporting wall-clock milliseconds since the Unix epoch.
 */
package app.common;

public class SystemTimeSource implements TimeSource {

	@Override
	public long currentTime() {
		return System.currentTimeMillis();
	}
}
