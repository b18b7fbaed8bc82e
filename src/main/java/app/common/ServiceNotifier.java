package app.common;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

/**
 * When uploads run and how they back off: the transport runtime's default SchedulerConfig on the
 * given clock.
 */
public final class ServiceNotifier {
    final SchedulerConfig config;

    public ServiceNotifier(TimeSource clock) {
        this.config = SchedulerConfig.getDefault(clock::currentTime);
    }
}
