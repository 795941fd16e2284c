package cysaren.compiler;

/**
 * The type computed for a value: either a <tt>Type</tt> or a type that is
 * resolved later.
 *
 * @see Type
 */
public interface PotentialType
{
}
