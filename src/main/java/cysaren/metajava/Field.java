package cysaren.metajava;

/**
 * Subclasses of Field provide access to a field of a class.
 *
 * @see Metaclass
 */
public abstract class Field implements Metaobject
{
  /**
   * Get the declared type of this field.
   *
   * @return the field type
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract JavaType getType() throws MetaclassLoaderException;

  public abstract boolean isVolatile();
}
