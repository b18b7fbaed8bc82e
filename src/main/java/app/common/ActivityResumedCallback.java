/*
 * Queued task that, when run, tells the bound service an activity has resumed, passing the wrapped
 * activity and the timestamp inherited from ServiceTask. It throws NullPointerException if the
 * binder currently has no service.
 */
package app.common;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.common.base.Preconditions;

final class ActivityResumedCallback extends ServiceTask {

  final Activity activity;
  final ActivityLifecycle owner;

  ActivityResumedCallback(ActivityLifecycle owner, Activity activity) {
    super(owner.serviceBinder, true);
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  final void execute() throws RemoteException {
    Preconditions.checkNotNull(ServiceBinder.getService(owner.serviceBinder))
        .onActivityResumed(ObjectWrapper.wrap(activity), timestamp);
  }
}
