/*
 * Forwards two activity lifecycle events to a ServiceBinder. Resume and destroy each post a task
 * that carries this listener and the activity, instead of acting inside the callback; the other
 * five callbacks do nothing.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered on the Application, it tells the measurement service when an activity is resumed or
 * destroyed.
 */
final class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Package-visible; each posted task is handed this listener along with the activity.
     */
    final ServiceBinder serviceBinder;

    ActivityLifecycle(ServiceBinder serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        serviceBinder.post(new ActivityResumedCallback(this, activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        serviceBinder.post(new ActivityLifecycleTask(this, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
