package cysaren.metajava;

/**
 * A member of the class model: a class, a field or a method.
 */
public interface Metaobject
{
  /**
   * Get the class that declares this object.
   *
   * @return the declaring class
   */
  public Metaclass getDefiningClass();

  /**
   * Get the name of this object.
   *
   * @return the name
   */
  public String getName();
}
