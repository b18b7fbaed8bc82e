/*
 * Checks small value types and helpers. It tests equality and hashing of AppInfo,
 * LibraryVersionValue, RetryDelay and FlagSet, the shared Optional absent instance, and a
 * read-only view over StringArrayList. It also covers empty ExtendableData, providers,
 * SessionHolder closing and TaskRunnable. No Robolectric runner is used, so these tests run on the
 * plain JVM. The EventStore here is a dynamic Proxy that records the name of each method called on
 * it.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import org.junit.Test;

public class ValueTypesTest {

    @Test
    public void equalValuesEqualAndHashAlike() {
        AppDescriptor descriptor = new AppDescriptor();
        // Two builds with the same platform and the same descriptor instance compare equal and
        // hash alike. A build with a different platform and no descriptor does not compare equal.
        AppInfo info = AppInfo.builder().setPlatform(AppInfo.AppInfoPlatform.ANDROID_FIREBASE).setDescriptor(descriptor).build();
        AppInfo same = AppInfo.builder().setPlatform(AppInfo.AppInfoPlatform.ANDROID_FIREBASE).setDescriptor(descriptor).build();
        assertEquals(info, same);
        assertEquals(info.hashCode(), same.hashCode());
        assertNotEquals(info, AppInfo.builder().setPlatform(AppInfo.AppInfoPlatform.UNKNOWN).build());

        LibraryVersion version = new LibraryVersionValue("lib", "1.0");
        assertEquals(version, new LibraryVersionValue("lib", "1.0"));
        assertEquals(version.hashCode(), new LibraryVersionValue("lib", "1.0").hashCode());
        assertNotEquals(version, new LibraryVersionValue("lib", "1.1"));
        // A null library name is refused at construction with NullPointerException.
        assertThrows(NullPointerException.class, () -> new LibraryVersionValue(null, "1.0"));

        assertEquals(RetryDelay.fromMillis(7), RetryDelay.fromMillis(7));
        assertEquals(RetryDelay.fromMillis(7).hashCode(), RetryDelay.fromMillis(7).hashCode());
        assertNotEquals(RetryDelay.fromMillis(7), RetryDelay.fromMillis(8));

        // A FlagSet built with non-default values in several fields compares unequal to DEFAULT.
        assertNotEquals(FlagSet.DEFAULT, new FlagSet(true, false, "tag", false, null, "key", false, 1L, 2L, null));
    }

    @Test
    public void optionalAbsentAndPresent() {
        assertFalse(Optional.absent().isPresent());
        // absent() hands back one shared instance, and get() on it throws IllegalStateException
        // rather than returning null.
        assertSame(Optional.absent(), Optional.absent());
        assertThrows(IllegalStateException.class, () -> Optional.absent().get());
        assertTrue(Optional.of("x").isPresent());
        assertEquals("x", Optional.of("x").get());
    }

    @Test
    public void unmodifiableListRefusesChangeButShowsDelegate() {
        StringArrayList strings = new StringArrayList();
        strings.add("a");
        RawStringList view = strings.unmodifiableView();
        // The view was taken before "b" was added yet still shows it, so it reads through to the
        // live list instead of holding a snapshot.
        strings.add("b");
        assertEquals(Arrays.asList("a", "b"), new ArrayList<Object>(view));
        assertThrows(UnsupportedOperationException.class, () -> view.add("c"));
        assertThrows(UnsupportedOperationException.class, () -> view.iterator().remove());
        // Starting the iterator at index 2, one past the last element, lets previous() return "b";
        // reading is allowed, but removal is not.
        ListIterator<?> it = view.listIterator(2);
        assertEquals("b", it.previous());
        assertThrows(UnsupportedOperationException.class, () -> it.remove());
        // Asking a view for its own unmodifiable view returns the view itself, and getRawList
        // exposes the backing list.
        assertSame(view, view.unmodifiableView());
        assertSame(strings, view.getRawList());
    }

    @Test
    public void emptyExtensionDataWritesNoBytes() throws IOException {
        ExtendableData data = new ExtendableData();
        assertEquals(0, data.computeSize());
        // A zero-byte buffer is enough because empty data writes nothing; any write would overrun
        // it.
        data.writeTo(OutputBuffer.wrap(new byte[0]));
        assertEquals(new ExtendableData(), data);
        // Two empty instances are equal, and an empty one hashes to the fixed value asserted here.
        assertEquals(528, data.hashCode());
    }

    @Test
    public void providersAndSessionHolder() throws IOException {
        assertSame(SingletonProvider.getInstance(), SingletonProvider.getInstance());
        assertNotNull(SingletonProvider.getInstance().get());
        List<String> calls = new ArrayList<>();
        EventStore store = (EventStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EventStore.class}, (proxy, method, args) -> calls.add(method.getName()));
        // getManager throws, so the test fails if close touches the manager; only the store is
        // expected to be used.
        new SessionHolder() {
            SessionManager getManager() {
                throw new AssertionError();
            }

            EventStore getStore() {
                return store;
            }
        }.close();
        // close called exactly one store method, close, and nothing else.
        assertEquals(Arrays.asList("close"), calls);
    }

    @Test
    public void taskRunnableRunsRequestOnHost() {
        List<String> ran = new ArrayList<>();
        // run executes the request on the host synchronously, so the result is visible right after
        // the call.
        new TaskRunnable(new TaskHost(), () -> ran.add("done")).run();
        assertEquals(Arrays.asList("done"), ran);
    }
}
