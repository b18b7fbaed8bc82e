package app.common;

import android.content.Context;
import android.os.Looper;

/**
 * A client built by ApiClientBuilder: a ServiceConnection whose connection callbacks reach the
 * caller's ConnectionEventHandler.
 */
final class ApiClient extends ServiceConnection implements ServiceApi.Client {

    ApiClient(Context context, Looper looper, ClientConfig config, FlagSet options,
              ConnectionEventHandler eventHandler, ConnectionFailureHandler failureHandler) {
        super(looper, new ConnectionCallbacksAdapter(eventHandler), failureHandler);
    }
}
