package app.common;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

final class ServiceModule {

    /** Schedules a target's upload as a JobScheduler job, through the transport runtime. */
    static ChangeListener createService(Context context, ServiceStrategy strategy, ServiceNotifier notifier, TimeSource timeSource) {
        WorkScheduler scheduler = new JobInfoScheduler(context, strategy, notifier.config);
        return new ChangeListener() {
            @Override
            public void onChanged(TransportTarget target, int attempt) {
                scheduler.schedule(target, attempt);
            }

            @Override
            public void onChangedWithFlag(TransportTarget target, int attempt, boolean force) {
                scheduler.schedule(target, attempt, force);
            }
        };
    }
}
