/*
 * Feeds per-key connection results into a ResultAggregator that waits on two ServiceKeys, then
 * checks how it completes its CompletionSource. The callback completes only after both keys have
 * reported. A non-zero status on either key makes it fail with an UnavailableServicesException
 * carrying every key's status; otherwise it succeeds with a map of the messages.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultAggregatorTest {

    private final ServiceKey<?> first = new ServiceKey<>();
    private final ServiceKey<?> second = new ServiceKey<>();
    private final CompletionSource<Map<ServiceKey<?>, String>> callback = new CompletionSource<>();
    private final ResultAggregator aggregator = new ResultAggregator(List.of(first, second), callback);

    @Test
    public void aFailedStatusCompletesWithAnErrorHoldingEveryStatus() {
        ConnectionStatus failed = new ConnectionStatus(7, null);
        aggregator.recordResult(first, failed, "down");
        // After one of the two keys has reported, nothing has completed yet, even though that
        // result already failed.
        assertNull(callback.exception);
        aggregator.recordResult(second, new ConnectionStatus(0, null), null);

        UnavailableServicesException error = (UnavailableServicesException) callback.exception;
        assertSame(failed, error.statuses.get(first));
        assertEquals(new ConnectionStatus(0, null), error.statuses.get(second));
        assertNull(callback.result);
    }

    @Test
    public void allSuccessesCompleteWithTheMessages() {
        // Results arrive in reverse key order, yet the map still holds both keys, including first,
        // whose message is null.
        aggregator.recordResult(second, new ConnectionStatus(0, null), "ok");
        aggregator.recordResult(first, new ConnectionStatus(0, null), null);

        assertEquals("ok", callback.result.get(second));
        assertEquals(2, callback.result.size());
        assertNull(callback.exception);
    }
}
