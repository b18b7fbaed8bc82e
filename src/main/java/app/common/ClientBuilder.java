package app.common;

import android.content.Context;
import android.os.Looper;

final class ClientBuilder extends ServiceApi.ClientBuilder {
    // Building a client is not supported by this builder.
    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig settings, Object obj, ConnectionEventHandler callbacks, ConnectionFailureHandler failureListener) {
        FlagSet options = (FlagSet) obj;
        int i = ClientConstants.CODE;
        // Always throws NullPointerException. A non-FlagSet obj throws ClassCastException at
        // the cast before that.
        throw null;
    }
}
