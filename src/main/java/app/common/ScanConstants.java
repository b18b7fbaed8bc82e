/*
 * Empty final class with no members.
 */
package app.common;

public final class ScanConstants {}
