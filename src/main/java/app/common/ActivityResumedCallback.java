package app.common;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityResumedCallback extends ServiceTask {

  final Activity activity;
  final ActivityLifecycle owner;

  ActivityResumedCallback(ActivityLifecycle owner, Activity activity) {
    super(owner.binder, true);
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  final void notifyActivityResumed() throws RemoteException {
    Preconditions.checkNotNull(ServiceBinder.getService(owner.binder))
        .onActivityResumed(ObjectWrapper.wrap(activity), eventTime);
  }
}
