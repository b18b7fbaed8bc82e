/*
 * Sends an activity-destroyed notice to a remote service as a deferred task: execute fetches the
 * service from the lifecycle object's binder and passes the wrapped activity with the inherited
 * timestamp.
 */
package app.common;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.common.base.Preconditions;

final class ActivityLifecycleTask extends ServiceTask {
    final ActivityLifecycle lifecycleDelegate;
    final Activity activity;

    ActivityLifecycleTask(ActivityLifecycle activityLifecycle, Activity activity) {
        super(activityLifecycle.serviceBinder, true);
        this.lifecycleDelegate = activityLifecycle;
        this.activity = activity;
    }

    @Override
    final void execute() throws RemoteException {
        // A missing service fails here with a NullPointerException before any remote call.
        Preconditions.checkNotNull(ServiceBinder.getService(this.lifecycleDelegate.serviceBinder)).onActivityDestroyed(ObjectWrapper.wrap(this.activity), this.timestamp);
    }
}
