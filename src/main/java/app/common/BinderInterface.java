package app.common;

import android.os.IInterface;

/**
 * Marker interface that adds nothing to IInterface, for binder-backed types.
 */
public interface BinderInterface extends IInterface {
}
