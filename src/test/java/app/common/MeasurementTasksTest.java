/*
 * Checks that activity lifecycle callbacks and event-id requests pass through a ServiceBinder to a
 * recording fake service. The binder is given Runnable::run as its executor, so every task runs on
 * the calling thread and the assertions can follow at once without idling a looper. When the
 * binder holds a null service, the event-id task still reports to its listener, with a null id.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {
    /** Records the calls the tasks make, as the measurement service would receive them. */
    static final class FakeService implements ServiceBinder.Service {
        /**
         * Call names are kept in arrival order, and activities holds the unwrapped activity for
         * each call at the same index.
         */
        final List<String> calls = new ArrayList<>();
        final List<Object> activities = new ArrayList<>();

        @Override
        public void onActivityResumed(IObjectWrapper activity, long timestamp) {
            calls.add("resumed");
            activities.add(ObjectWrapper.unwrap(activity));
        }

        @Override
        public void onActivityDestroyed(IObjectWrapper activity, long timestamp) {
            calls.add("destroyed");
            activities.add(ObjectWrapper.unwrap(activity));
        }

        @Override
        public void generateEventId(EventIdListener listener) {
            // Answers synchronously with a fixed id, which the test asserts later.
            listener.onResult(42L);
        }
    }

    @Test
    public void lifecycleTasksReachTheService() {
        FakeService service = new FakeService();
        ActivityLifecycle lifecycle = new ActivityLifecycle(new ServiceBinder(service, Runnable::run));
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(lifecycle);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup() drives create, start and resume, and this line walks pause, stop and destroy.
        // Only resume and destroy reach the fake, so the expected call list has exactly two
        // entries.
        controller.pause().stop().destroy();
        // Unregistering keeps this lifecycle object from receiving callbacks for later activities
        // in the same application.
        app.unregisterActivityLifecycleCallbacks(lifecycle);

        assertEquals(List.of("resumed", "destroyed"), service.calls);
        // Both recorded entries unwrap to the very Activity the controller built, as assertSame
        // proves identity.
        assertSame(controller.get(), service.activities.get(0));
        assertSame(controller.get(), service.activities.get(1));
    }

    @Test
    public void eventIdComesFromTheServiceOrIsNullWithoutOne() {
        List<Long> ids = new ArrayList<>();
        new GenerateEventIdTask(new ServiceBinder(new FakeService(), Runnable::run), ids::add).run();
        // Even with no service, the task still calls the listener, passing null as the id.
        new GenerateEventIdTask(new ServiceBinder(null, Runnable::run), ids::add).run();
        assertEquals(42L, (long) ids.get(0));
        assertNull(ids.get(1));
    }
}
