package app.common;

import android.content.Context;
import android.os.Looper;

final class ApiClientBuilder extends ServiceApi.ClientBuilder
{

    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig config, Object optionsObj, ConnectionEventHandler eventHandler, ConnectionFailureHandler failureHandler)
    {
        // Throws ClassCastException if optionsObj is not a FlagSet. A null passes the cast.
        FlagSet options = (FlagSet)optionsObj;
        return new ApiClient(context, looper, config, options, eventHandler, failureHandler);
    }
}
