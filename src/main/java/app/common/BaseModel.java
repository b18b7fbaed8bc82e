package app.common;

/**
 * Base of the models; DefaultModel adds nothing to it.
 */
public class BaseModel {
}
