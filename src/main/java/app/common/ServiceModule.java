/*
 * Builds the ChangeListener that turns a change notice for a transport target into an upload job.
 * Both callbacks pass the target and attempt number to one JobInfoScheduler, which is made from
 * the context, the event store and the notifier's SchedulerConfig.
 */
package app.common;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

final class ServiceModule {

    /** Schedules a target's upload as a JobScheduler job, through the transport runtime. */
    static ChangeListener createService(Context context, EventStore eventStore, ServiceNotifier notifier, TimeSource timeSource) {
        // One scheduler is made per call to createService, and both callbacks of the returned
        // listener share it.
        WorkScheduler scheduler = new JobInfoScheduler(context, eventStore, notifier.config);
        return new ChangeListener() {
            @Override
            public void onChanged(TransportTarget target, int attempt) {
                scheduler.schedule(target, attempt);
            }

            @Override
            public void onChangedWithFlag(TransportTarget target, int attempt, boolean force) {
                // The force flag goes on as the scheduler's third argument; the two-argument form
                // above leaves that choice to the scheduler.
                scheduler.schedule(target, attempt, force);
            }
        };
    }
}
