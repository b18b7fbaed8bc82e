package app.common;

/**
 * What ConnectionParams describes its service with; no file reads it yet.
 */
interface ServiceDescriptor {
}
