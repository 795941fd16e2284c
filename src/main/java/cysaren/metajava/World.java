/*
 * Abstract data model that loads classes, names the core library classes and parses type
 * descriptors. It also owns one instance of every primitive type and of the null type. Each of
 * these is built with this World, so getWorld on it leads back here and promotion can reach INT.
 */
package cysaren.metajava;

import java.io.Reader;

import cysaren.compiler.Type;

public abstract class World
{

  public abstract Metaclass loadClass(String className)
					throws MetaclassLoaderException;

  public abstract Metaclass getObjectClass();
  public abstract Metaclass getClassClass();
  public abstract Metaclass getStringClass();
  public abstract Metaclass getThrowableClass();
  public abstract Metaclass getSecurityManagerClass();
  public abstract Metaclass getResourceBundleClass();

  public abstract Type getUncheckedExceptionType();

  public abstract ArrayType getArrayTypeForPrimitive(int arrayType)
						throws MetaclassFormatException;

  public abstract JavaType readTypeDescriptor(Reader r, Metaclass class_)
					throws MetaclassLoaderException;
  public abstract JavaType parseType(String s, Metaclass class_)
					throws MetaclassLoaderException;
  public abstract JavaType[] readParameters(Reader r, Metaclass class_)
					throws MetaclassLoaderException;


  // Predefined Java non-reference types.

  public final VoidType VOID = new VoidType(this);
  public final BooleanType BOOLEAN = new BooleanType(this);

  public final IntegerType BYTE = IntegerType.makeByteType(this);
  public final IntegerType SHORT = IntegerType.makeShortType(this);
  public final IntegerType CHAR = IntegerType.makeCharType(this);
  public final IntegerType INT = IntegerType.makeIntType(this);
  public final IntegerType LONG = IntegerType.makeLongType(this);

  public final FloatingPointType FLOAT = FloatingPointType.makeFloatType(this);
  public final FloatingPointType DOUBLE = FloatingPointType.makeDoubleType(this);

  public final NullType NULL_TYPE = new NullType(this);
}
