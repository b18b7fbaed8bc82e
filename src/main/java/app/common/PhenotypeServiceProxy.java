/*
 * Wraps a binder together with a fixed interface descriptor string and adds no methods.
 */
package app.common;

import android.os.IBinder;

public final class PhenotypeServiceProxy extends RemoteInterface implements BinderInterface {
    PhenotypeServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.phenotype.internal.IPhenotypeService");
    }
}
