/*
 * Provider-style factory for a ChangeListener. It keeps four providers, and each get call pulls
 * fresh values from them and hands them to ServiceModule.createService. The static create builds
 * the factory from its providers, and the static provideService does the construction and null
 * check without needing an instance. A null from createService is turned into a
 * NullPointerException carrying the message shown.
 */
package app.common;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.common.base.Preconditions;

public final class ServiceFactory implements TypedRequest<ChangeListener> {

    /**
     * Each provider is queried on every get call, not once at construction.
     */
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<EventStore> eventStoreProvider;
    private final InstanceProvider<ServiceNotifier> notifierProvider;
    private final InstanceProvider<TimeSource> timeSourceProvider;


    public ServiceFactory(InstanceProvider<Context> contextProvider, InstanceProvider<EventStore> eventStoreProvider, InstanceProvider<ServiceNotifier> notifierProvider, InstanceProvider<TimeSource> timeSourceProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.notifierProvider = notifierProvider;
        this.timeSourceProvider = timeSourceProvider;
    }

    public static ServiceFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<EventStore> eventStoreProvider, InstanceProvider<ServiceNotifier> notifierProvider, InstanceProvider<TimeSource> timeSourceProvider) {
        return new ServiceFactory(contextProvider, eventStoreProvider, notifierProvider, timeSourceProvider);
    }


    /**
     * Guava's checkNotNull returns the value when it is non-null and otherwise throws a
     * NullPointerException with the given message.
     */
    public static ChangeListener provideService(Context context, EventStore eventStore, ServiceNotifier notifier, TimeSource timeSource) {
        return Preconditions.checkNotNull(
                ServiceModule.createService(context, eventStore, notifier, timeSource),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }


    @Override
    public ChangeListener get() {
        // Providers are queried in argument order: context, event store, notifier, then time source.
        return provideService(
                contextProvider.get(),
                eventStoreProvider.get(),
                notifierProvider.get(),
                timeSourceProvider.get()
        );
    }
}
