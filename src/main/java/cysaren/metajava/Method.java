package cysaren.metajava;

/**
 * Subclasses of Method provide access to a method of a class.
 *
 * @see Metaclass
 */
public abstract class Method implements Metaobject
{
  public abstract boolean isStatic();

  public abstract boolean isAbstract();

  public abstract boolean isNative();

  public abstract boolean isSynchronized();

  public abstract boolean isPrivate();

  public abstract boolean isFinal();

  /**
   * Get the type signature of this method, <i>e.g.</i>,
   * <tt>(ILjava/lang/String;)V</tt>.
   *
   * @return the type signature
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract String getSignature() throws MetaclassLoaderException;

  /**
   * Get the declared parameter types, without the receiver.
   *
   * @return the parameter types in declaration order
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract JavaType[] getParameterTypes()
					throws MetaclassLoaderException;

  /**
   * Get the return type, which is the void type for a void method.
   *
   * @return the return type
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract JavaType getReturnType() throws MetaclassLoaderException;

  /**
   * Get the Code attribute of this method.
   *
   * @return the code, or null if the method has none
   */
  public abstract Code getCode();
}
