/*
 * Covers four parts of the transport path. A ConfiguredRequest encodes values and hands
 * OutgoingRequests to a sender. A ChangeListener from ServiceFactory schedules a JobScheduler job,
 * RetryDelay parses a wait time from a JSON response, and two clocks read wall and elapsed time.
 * The EventStore is a dynamic Proxy whose every call returns 0L, so no database is involved.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.SystemClock;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import org.robolectric.RuntimeEnvironment;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    @Test
    public void eventReachesSenderWithPayloadEncoded() {
        List<OutgoingRequest> sent = new ArrayList<>();
        List<Exception> outcomes = new ArrayList<>();
        TransportTarget target = new TransportTarget("backend");
        ConfiguredRequest<String> transport = new ConfiguredRequest<>(target, "log", Encoding.of("utf8"),
                text -> text.getBytes(StandardCharsets.UTF_8), (request, callback) -> {
                    sent.add(request);
                    callback.onSchedule(null);
                });
        // onValue and execute both send a request, but only execute takes a callback, so outcomes
        // gets a single entry.
        transport.onValue(TaskResult.of("hello"));
        transport.execute(TaskResult.of("again"), outcomes::add);
        assertEquals(2, sent.size());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), sent.get(0).getPayload());
        assertEquals("log", sent.get(0).getName());
        assertEquals(target, sent.get(0).getTarget());
        assertEquals(Encoding.of("utf8"), sent.get(1).getEncoding());
        // A null outcome means the send finished without an exception.
        assertNull(outcomes.get(0));
    }

    @Test
    public void changeSchedulesUploadJob() {
        Context context = RuntimeEnvironment.getApplication();
        EventStore store = (EventStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EventStore.class}, (proxy, method, args) -> 0L);
        TimeSource clock = new SystemTimeSource();
        // Each dependency is passed as a supplier, and get() builds the listener from the context,
        // store, notifier and clock.
        ChangeListener listener = ServiceFactory.create(() -> context, () -> store, () -> new ServiceNotifier(clock),
                () -> clock).get();
        // The attempt number 2 and the backend name both end up in the scheduled job's extras.
        listener.onChanged(new TransportTarget("backend"), 2);
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(2, jobs.get(0).getExtras().getInt("attemptNumber"));
        assertEquals("backend", jobs.get(0).getExtras().getString("backendName"));
    }

    @Test
    public void retryDelayParsedFromResponse() throws IOException {
        assertEquals(RetryDelay.fromMillis(120),
                RetryDelay.parse(new StringReader("{\"other\":{\"a\":1},\"nextRequestWaitMillis\":\"120\"}")));
        assertEquals(5, RetryDelay.parse(new StringReader("{\"nextRequestWaitMillis\":5}")).getWaitMillis());
        // A response without nextRequestWaitMillis fails with IOException, while a non-numeric
        // string fails with NumberFormatException from number parsing.
        assertThrows(IOException.class, () -> RetryDelay.parse(new StringReader("{\"other\":1}")));
        assertThrows(NumberFormatException.class, () -> RetryDelay.parse(new StringReader("{\"nextRequestWaitMillis\":\"x\"}")));
    }

    @Test
    public void clocksReadUptimeAndWallTime() {
        long before = System.currentTimeMillis();
        long wall = new SystemTimeSource().currentTime();
        assertTrue(wall >= before && wall <= System.currentTimeMillis());
        // Moving the wall clock by a second leaves elapsedRealtime unchanged, so matching it shows
        // SystemClockSource reads elapsed time, not wall time.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 1000);
        assertEquals(SystemClock.elapsedRealtime(), new SystemClockSource().currentTime());
    }
}
