/*
 * Abstract Closeable base; subclasses supply close, so instances fit try-with-resources.
 */
package app.common;

import java.io.Closeable;

abstract class ResourceHolder implements Closeable {
}
