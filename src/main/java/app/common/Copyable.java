/*
 * Combines BaseBuilder and Cloneable with a copy method returning another Copyable.
 */
package app.common;

public interface Copyable extends BaseBuilder, Cloneable {
    Copyable copy();
}
