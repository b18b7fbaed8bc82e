/*
 * Concrete BaseModel that adds no members of its own.
 */
package app.common;

public class DefaultModel extends BaseModel
{
}
