/*
 * Callbacks reporting a changed TransportTarget and its index, one of them also carrying a
 * priority flag.
 */
package app.common;

public interface ChangeListener {

    void onChanged(final TransportTarget item, final int index);

    void onChangedWithFlag(final TransportTarget item, final int index, final boolean priority);
}
