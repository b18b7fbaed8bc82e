package app.common;

import android.content.Context;
import android.os.Looper;

/**
 * An API a client can be built for: the marker of its options, the client, and its builder.
 */
public final class ServiceApi {

    public interface Options {
    }

    public interface Client {
    }

    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientConfig config, Object options,
                ConnectionEventHandler eventHandler, ConnectionFailureHandler failureHandler);
    }
}
