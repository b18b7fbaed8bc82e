package app.common;

/**
 * What a LatchCallback waits for; LatchCallback doesn't read it.
 */
interface TaskOwner {
}
