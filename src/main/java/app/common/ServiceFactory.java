package app.common;

import android.content.Context;

import com.google.common.base.Preconditions;

/**
 * Each get() call fetches every dependency from its provider at that moment and builds a new
 * ChangeListener.
 */
public final class ServiceFactory implements TypedRequest<ChangeListener> {

    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<ServiceStrategy> strategyProvider;
    private final InstanceProvider<ServiceNotifier> notifierProvider;
    private final InstanceProvider<TimeSource> timeSourceProvider;


    public ServiceFactory(InstanceProvider<Context> contextProvider, InstanceProvider<ServiceStrategy> strategyProvider, InstanceProvider<ServiceNotifier> notifierProvider, InstanceProvider<TimeSource> timeSourceProvider) {
        this.contextProvider = contextProvider;
        this.strategyProvider = strategyProvider;
        this.notifierProvider = notifierProvider;
        this.timeSourceProvider = timeSourceProvider;
    }

    /**
     * Same as calling the constructor directly.
     */
    public static ServiceFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<ServiceStrategy> strategyProvider, InstanceProvider<ServiceNotifier> notifierProvider, InstanceProvider<TimeSource> timeSourceProvider) {
        return new ServiceFactory(contextProvider, strategyProvider, notifierProvider, timeSourceProvider);
    }


    public static ChangeListener provideService(Context context, ServiceStrategy strategy, ServiceNotifier notifier, TimeSource timeSource) {
        return Preconditions.checkNotNull(
                ServiceModule.createService(context, strategy, notifier, timeSource),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }


    @Override
    public ChangeListener get() {
        // Providers are queried in argument order: context, strategy, notifier, then time source.
        return provideService(
                contextProvider.get(),
                strategyProvider.get(),
                notifierProvider.get(),
                timeSourceProvider.get()
        );
    }
}
