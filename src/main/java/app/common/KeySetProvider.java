/*
 * A KeyProvider that also returns all its keys as a set of KeyDescriptor.
 */
package app.common;

import java.util.Set;

public interface KeySetProvider extends KeyProvider {
    Set<KeyDescriptor> getKeys();
}
