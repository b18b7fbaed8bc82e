package app.common;

import android.content.Context;
import android.os.Looper;

final class ClientBuilder extends ServiceApi.AbstractBuilder {
    // Building a client is not supported by this builder.
    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig settings, Object obj, ApiConnection.Callbacks callbacks, ApiConnection.FailureListener failureListener) {
        ClientOptions options = (ClientOptions) obj;
        int i = ClientConstants.CODE;
        // Always throws NullPointerException. A non-ClientOptions obj throws ClassCastException at
        // the cast before that.
        throw null;
    }
}
