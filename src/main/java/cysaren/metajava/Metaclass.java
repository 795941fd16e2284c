package cysaren.metajava;

import java.io.PrintStream;
import java.util.Enumeration;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.common.Printing;
import cysaren.util.HashSet;
import cysaren.util.Vector;

/**
 * Subclasses of Metaclass provide access to the classfile representation of
 * a Java class or interface.  Java classes can be resolved or unresolved.
 * Unresolved classes are resolved by the runtime environment on demand.
 *
 * @see Field
 */
public abstract class Metaclass extends ReferenceType implements Metaobject
{

  public abstract World getWorld();

  /**
   * A class is its own defining class.
   */
  public Metaclass getDefiningClass()
  {
    return this;
  }

  public String getQualifiedName()
  {
    return getName();
  }

  public abstract String getName();
  public abstract String toString();

  public abstract Metaclass getSuperclass() throws MetaclassLoaderException;

  public abstract boolean isInterface();

  public abstract int getInterfaceCount();

  public abstract Metaclass getInterface(int index)
						throws MetaclassLoaderException;

  /**
   * Get all the supertypes reachable by this Metaclass, including class and
   * all superclasses, implemented interfaces, and recursively inherited
   * interfaces.  Each supertype is included exactly once, and therefore this
   * list may contain more subclasses than are in the class file.
   *
   * @return array of Metaclass objects for all reachable supertypes
   */
  public final Metaclass[] getAllSuperclasses() throws MetaclassLoaderException
  {
    // Compute and cache class array on first invocation.
    if (allSuperclasses == null) {
      // The result order is this class first, then its flattened superclass chain, then supertypes
      // reached through its direct interfaces in declaration order, each entry appearing once.
      Vector classes = new Vector();
      classes.add(this);

      // Add in superclasses for a class type.
      if (!isInterface()) {
	// Interfaces skip the superclass step. Their supertypes come only through getInterface.
	Metaclass superclass = getSuperclass();
	if (superclass != null) {
	  // The superclass's list is itself cached, so each class in the chain is flattened only once.
	  // That list may already contain interfaces.
	  classes.addAll(superclass.getAllSuperclasses());
	}
      }

      // Add in implemented interfaces and recursively inherited interfaces.
      int interfaceCount = getInterfaceCount();
      // With no direct interfaces, the vector built so far is stored as it is.
      if (interfaceCount > 0) {
	// The set mirrors the vector so that membership tests do not scan the list, while the vector
	// keeps the order.
	HashSet set = new HashSet();
	int n = classes.size();
	for (int i = 0; i < n; i++) {
	  set.add(classes.get(i));
	}

	for (int i = 0; i < interfaceCount; i++) {
	  // An interface already reached through the superclass, or through an earlier interface, is
	  // skipped together with its own supertypes that are already present.
	  Metaclass[] supers = getInterface(i).getAllSuperclasses();
	  for (int j = 0; j < supers.length; j++) {
	    Metaclass superclass = supers[j];
	    if (!set.contains(superclass)) {
	      classes.add(superclass);
	      set.add(superclass);
	    }
	  }
	}
      }

      // Store vector contents in array.
      allSuperclasses = new Metaclass[classes.size()];
      // The cached array itself is returned on every call, so all callers share one array and must
      // not modify it.
      classes.copyInto(allSuperclasses);
    }
    return allSuperclasses;
  }

  /**
   * Test if this class requires the use of the Java 2 <tt>invokespecial</tt>
   * on <tt>super</tt> calls.  This is set if the <i>ACC_SUPER</i> bit in the
   * class file is set.
   *
   * @return true if invoke super is used
   */
  public abstract boolean usesInvokeSuper();
 
  public abstract String getSourceFile();

  /**
   * Get the package name to which this class belongs.
   *
   * @return the package name for this class
   */
  public String getPackageName()
  {
    // A name with no '.' is in the unnamed package and yields "". Otherwise the package is
    // everything before the last dot, for example "java.lang.String" gives "java.lang".
    if (packageName == null) {
      String name = getName();
      int sep = name.lastIndexOf('.');
      if (sep < 0) {
	return "";
      } else {
	return name.substring(0, sep);
      }
    } else {
      return packageName;
    }
  }

  /**
   * Test if this class is in the same package as the given class.  Two
   * classes are from the same package if they are from the same package
   * name and the same loader.  Note that this method returns true when
   * called on the same class, which is the case for nested classes in
   * the same file.
   *
   * @param other  the Metaclass against which this class is compared
   * @return true if both classes are from the same package and loader
   */
  public boolean inSamePackageAs(Metaclass other)
  {
    // Equal package names are not enough. The same name under a different loader counts as a
    // different package.
    return getPackageName().equals(other.getPackageName()) &&
					inSameClassLoaderAs(other);
  }

  /**
   * Test if this class has the same loader as the given class.  A method
   * that uses the loader of the current class to instantiate an object will
   * require the objects be in the same loader.
   *
   * @param other  the Metaclass against which this class is compared
   * @return true if both classes are from the same loader
   */
  public abstract boolean inSameClassLoaderAs(Metaclass other);

  /**
   * Test if this class is a subclass of <tt>java.lang.Throwable</tt>.
   *
   * @return true if this class is a subclass of <tt>java.lang.Throwable</tt>
   */
  public final boolean isThrowable()
  {
    // The test runs against the Throwable class of this class's own world.
    return isSubtype(getWorld().getThrowableClass());
  }

  // Documentation is in superclass.

  public Metaclass findClass(String name) throws MetaclassLoaderException
  {
    // Lookup goes through the world, not through any per-class loader.
    return getWorld().loadClass(name);
  }

  public ReferenceType commonSupertype(ReferenceType type)
					    throws MetaclassLoaderException
  {
    // Two classes meet at their common superclass. A class and an array meet only at Object. Null
    // leaves this class unchanged. Any other ReferenceType is an internal error.
    if (type instanceof Metaclass) {
      return commonSuperclass((Metaclass)type);
    }
    else if (type instanceof ArrayType) {
      return getWorld().getObjectClass();
    }
    else if (type instanceof NullType) {
      return this;
    }
    else {
      throw new InternalCompilerError("no common supertype of " + this +
				      " and " + type);
    }
  }

  /**
   * Get the common superclass of the class and the given class.  This method
   * will be called only if both classes are known to be classes and not
   * interfaces.
   *
   * @param c  the Metaclass against which the common superclass is computed
   * @return the common superclass of this class and <tt>c</tt>
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public Metaclass commonSuperclass(Metaclass c)
				    throws MetaclassLoaderException
  {
    // The common superclass of "Object" and any another class is "Object".
    Metaclass common = c;
    // The walk goes up from c, starting at c itself, and returns the first ancestor that this
    // class is a subtype of. For Integer and Double, walking from Double reaches Number first.
    // Only superclasses are visited, so the result is never an interface reached through
    // implements.
    do {
      if (isSubtype(common)) {
	return common;
      }
      // The chain ends with null after Object. Running off the end means no ancestor of c was a
      // supertype of this class.
      common = common.getSuperclass();
    } while (common != null);

    // This should never happen.
    throw new InternalCompilerError("java.lang.Object isn't a superclass of " +
				    "either " + this + " or " + c); 
  }


  /**
   * Get an enumeration of all fields in this class.  The enumerator returns
   * Field objects.
   *
   * @return an Enumeration of Field elements
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract Enumeration enumerateFields()
					throws MetaclassLoaderException;

  /**
   * Get a field by name and the field's declaring type. This method will find
   * any inherited field.
   *
   * @param name  the field name
   * @param declaringType  the declaring type
   * @return Field corresponding to <tt>type.name</tt> or null if the field does not exist
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract Field getField(String name, JavaType declaringType)
					throws MetaclassLoaderException;

  /**
   * Get an enumeration of all methods in this class.  The enumerator returns
   * Method objects.
   *
   * @return an Enumeration of Method elements
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract Enumeration enumerateMethods()
					throws MetaclassLoaderException;

  // Documentation is in superclass.

  public abstract Method getMethod(String name)
					throws MetaclassLoaderException;

  /**
   * Get a method by it's name and type signature.  Note that methods are
   * uniquely identified in the JVM by their name and type signature
   *
   * @param name  the method's name
   * @param signature  the method's type signature
   * @return the desired Method or null if it does not exist
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract Method getMethod(String name, String signature)
					throws MetaclassLoaderException;

  /**
   * Get a method by it's index into the method table.  Only the methods
   * directly declared in this class are stored in the method table.
   *
   * @param index  the method table index
   * @return the <i>index</i>th method in the method table
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract Method getMethod(int index)
					throws MetaclassLoaderException;

  /**
   * Get a matching method by looking up methods by name and signature.  This
   * method will find any inherited methods.
   *
   * @param method  the method to be matched
   * @return the matched method
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract Method matchMethod(Method method)
					throws MetaclassLoaderException;

  /**
   * Get the number of bytes in the <tt>actual</tt> instantiation of this
   * class.  This is the size of the class <i>without</i> the header field.
   *
   * @return the size of one instance of this class
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract int getInstanceSize()
					throws MetaclassLoaderException;

  /**
   * Get the number of items in the constant pool.  The constant pool is
   * allocated 1-origin.  0 denotes an un-initialized constant when indexing.
   * Long value constants require two constant pool entries and hence advance
   * the index by one value.
   *
   * @return the number of items in the constant pool.
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract int getConstantPoolSize()
					throws MetaclassLoaderException;

  /**
   * Get the tag at the given <tt>index</tt> in the constant pool.
   *
   * @param index  the index of the constant pool entry to get
   * @return the type tag for the given index
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract int getConstantTag(int index)
					throws MetaclassLoaderException;

  /**
   * Get the name at the given <tt>index</tt> in the constant pool.
   *
   * @param index  the index of the constant pool entry to get
   * @return the name for the given index
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract String getConstantName(int index)
					throws MetaclassLoaderException;

  /**
   * Get the integer constant from the constant pool at the given
   * <tt>index</tt>.  If the constant at the index is an integer value,
   * then that value is returned. For <i>String</i> data items the
   * <tt>index</tt> references the Utf8 representation of the <i>String</i>
   * otherwise a ClassFileFormatException is thrown.
   *
   * @param index  the constant pool index to examine
   * @return the constant integer value
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract int getConstantInt(int index)
					throws MetaclassLoaderException;

  /**
   * Get the long integer constant from the constant pool at the given
   * <tt>index</tt>.  If the constant at the index is a long integer value,
   * then that value is returned. For <i>Double</i> and <i>String</i> data
   * items the <tt>index</tt> references the Utf8 representation of the
   * <i>Double</i> or <i>String</i> constant, otherwise a
   * ClassFileFormatException is thrown.
   *
   * @param index  the constant pool index to examine
   * @return the constant long integer value
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract long getConstantLong(int index)
					throws MetaclassLoaderException;

  /**
   * Get the floating point constant from the constant pool at the given
   * <tt>index</tt>.  If the constant at the index is a floating point value,
   * then that value is returned. For <i>Double</i> and <i>String</i> data
   * items the <tt>index</tt> references the Utf8 representation of the
   * <i>Double</i> or <i>String</i> constant, otherwise a
   * ClassFileFormatException is thrown.
   *
   * @param index  the constant pool index to examine
   * @return the constant floating point value
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract float getConstantFloat(int index)
					throws MetaclassLoaderException;

  /**
   * Get the double-precision floating point constant from the constant pool
   * at the given <tt>index</tt>.  If the constant at the index is a double
   * value, then that value is returned. For <i>Long</i> and <i>String</i>
   * data items the <tt>index</tt> references the Utf8 representation of the
   * <i>Long</i> or <i>String</i> constant, otherwise a
   * ClassFileFormatException is thrown.
   *
   * @param index  the constant pool index to examine
   * @return the constant double value
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract double getConstantDouble(int index)
					throws MetaclassLoaderException;

  /**
   * Get the display-format contents of the given constant pool
   * <tt>index</tt> as a <i>String</i>.
   *
   * @param index  the constant pool index to examine
   * @return the display string for <tt>index</tt> or null if the item has
   *         no <i>String</i> representation
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract String getConstantString(int index)
					throws MetaclassLoaderException;

  /**
   * Get the class type corresponding to the given <tt>index</tt> in the
   * constant pool.
   *
   * @param index  the constant pool index to examine
   * @return the class constant at <tt>index</tt>
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract ReferenceType getConstantClass(int index)
					throws MetaclassLoaderException;

  /**
   * Get the field corresponding to the given <tt>index</tt> in the
   * constant pool.
   *
   * @param index  the constant pool index to examine
   * @return the field constant at <tt>index</tt>
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *			 	thrown if <tt>index</tt> is out of bounds
   */
  public abstract Field getConstantField(int index)
					throws MetaclassLoaderException;

  /**
   * Get the Method correponding to the given <tt>index</tt> in the
   * constant pool.
   *
   * @param index  the constant pool index to examine
   * @return the method constant at <tt>index</tt>
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract Method getConstantMethod(int index)
					throws MetaclassLoaderException;

  /**
   * Get the Java value for the constant pool at the given
   * <tt>index</tt>.  Unlike
   * <tt>getConstantInt(index)</tt>, <tt>getConstantLong(index)</tt>,
   * <tt>getConstantFloat(index)</tt>, <tt>getConstantDouble(index)</tt>,
   * and <tt>getConstantString(index)</tt>, the
   * underlying constant should <b>not</b> be a Utf8 representation of
   * the requested item.
   *
   * @param index  the constant pool index to examine
   * @return a Java object representing the constant value
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public Object getConstantValue(int index) throws MetaclassLoaderException
  {
    // Class file constant pool tags.
    switch (getConstantTag(index)) {
      // Each pool tag selects the typed getter whose result is boxed here. Any other tag has no
      // plain Java value and raises MetaclassLoaderException, not an internal error.
      case 3:
	return new Integer(getConstantInt(index));
      case 4:
	return new Float(getConstantFloat(index));
      case 5:
	return new Long(getConstantLong(index));
      case 6:
	return new Double(getConstantDouble(index));
      case 8:
	return getConstantString(index);
      default:
	throw new MetaclassLoaderException("no Java value for constant tag " +
                                           getConstantTag(index));
    }
  }

  /**
   * Get the display string for the given constant pool
   * <tt>index</tt> for output.
   *
   * @param index  the constant pool index to examine
   * @return the display string for <tt>index</tt>
   * @exception IndexOutOfBoundsException
   *				thrown if <tt>index</tt> is out of bounds
   */
  public abstract String poolItemToString(int index);

  /**
   * Get the index into the constant pool for the given Metaclass.  If the
   * metaclass cannot be found inside the constant pool, -1 is returned.
   *
   * @param c  the Metaclass to be found
   * @return the index of <tt>c</tt> in the constant pool, or -1
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public int getPoolIndex(Metaclass c) throws MetaclassLoaderException
  {
    int n = getConstantPoolSize();
    // The pool is 1-origin, so index 0 is skipped. The scan runs up to, but not including, the
    // pool size.
    for (int i = 1; i < n; i++) {
      // Tag 7 is a class constant.
      if (getConstantTag(i) == 7 &&
	  getConstantClass(i) == c)
      {
	return i;
      }
    }
    return -1;
  }

  /**
   * Get the index into the constant pool for the absolute class name
   * of the superclass of this Metaclass.  Is is necessary to do this
   * operation when an invoke special instruction is used whose operands
   * references a class that is greater than the superclass of this
   * Metaclass in the inheritance hierarchy, but is not that super
   * class (such as an interfac or superinterface of the superclass).
   *
   * @return integer constant pool index into the class name of the
   *         superclass of this Metaclass
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public int getSuperclassPoolIndex() throws MetaclassLoaderException
  {
    Metaclass superclass = getSuperclass();
    // Object has no superclass, so asking for this index on Object is an internal error, not -1.
    if (superclass == null) {
      throw new InternalCompilerError("no superclass for java.lang.Object");
    }

    int index = getPoolIndex(superclass);
    // Unlike getPoolIndex, an absent superclass is reported as an error here rather than as -1.
    if (index >= 0) {
      return index;
    } else {
      throw new InternalCompilerError("can't find superclass in constant " +
				      "pool for " + this);
    }
  }


  /**
   * Print out the reflection string that corresponds to this Metaclass.
   * A reflection string is the definition of the Metaclass in ASCII form.
   *
   * @param out  the PrintStream on which to print
   */
  public void printTo(PrintStream out)
  {
    Printing.printClass(out, this, 0);
  }

  /**
   * Test if this class has a static initializer to run.
   *
   * @return true if the class or one of its superclasses has a static initializer
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract boolean hasStaticInitializer()
					throws MetaclassLoaderException;

  /**
   * Test if this class requires deferred static initialization.  Deferred
   * initialization is required if the class has any static initializers or
   * some superclass has static initializers.
   *
   * @return true if deferred resolution is required
   */
  public boolean requiresDeferredResolution() throws MetaclassLoaderException
  {
    // Test if the class has pre-initiziation features.
    if (isPreInitialized()) {
      // Classes on the pre-initialized list never need deferral, even if they or their supertypes
      // have static initializers.
      return false;
    }

    // Test all superclasses for static initializers.
    Metaclass[] superclasses = getAllSuperclasses();
    // getAllSuperclasses includes this class and all reachable interfaces, so their own
    // initializers count too. The scan stops at the first hit.
    for (int i = 0; i < superclasses.length; i++) {
      if (superclasses[i].hasStaticInitializer()) {
	return true;
      }
    }
    return false;
  }

  /**
   * Test if this class is one of a known set to be pre-initialized.
   *
   * @return true if this class is one of the pre-initialized system classes
   */
  public boolean isPreInitialized()
  {
    // TBD: How can we automatically determine the set of classes to pre-initialize?
    return preInitializedClasses.contains(getName());
  }

  /**
   * Test if this class is a known system class.
   *
   * @return true if this class is one of the vm system classes
   */
  public boolean isTrustedSystemClass()
  {
    // TBD: this test should probably use a properties object.
    String name = getName();
    // The match is on a prefix of the dotted name. Any java.* or sun.* package qualifies, but a
    // name that merely begins with "java" without the dot does not.
    return name.startsWith("java.") || name.startsWith("sun.");
  }


  /**
   * Test if this class is final.
   *
   * @return true if the class was declared final
   */
  public abstract boolean isFinal();

  /**
   * Test if this class is abstract.
   *
   * @return true if the class was declared abstract
   */
  public abstract boolean isAbstract();

  // Documentation is in superclass.
  public abstract boolean isPublic();

  public String accessLevel()
  {
    // Only two levels are ever reported: public, or package for anything not public.
    return isPublic() ? "public" : "package";
  }

  /**
   * This is filled on the first call to getAllSuperclasses and kept for the life of the object.
   */
  private Metaclass[] allSuperclasses;
  private String packageName;

  /**
   * Names are fully qualified with dots and are matched exactly against getName().
   */
  private static final HashSet preInitializedClasses;
  static {
    // The set is filled once in this static initializer. It is private, and only contains is
    // called on it afterwards.
    HashSet set = new HashSet();
    set.add("java.io.BufferedInputStream");
    set.add("java.io.BufferedOutputStream");
    set.add("java.io.BufferedWriter");
    set.add("java.io.FileDescriptor");
    set.add("java.io.FileInputStream");
    set.add("java.io.FileOutputStream");
    set.add("java.io.FilterInputStream");
    set.add("java.io.FilterOutputStream");
    set.add("java.io.InputStream");
    set.add("java.io.OutputStream");
    set.add("java.io.OutputStreamWriter");
    set.add("java.io.PrintStream");
    set.add("java.io.Serializable");
    set.add("java.io.Writer");
    set.add("java.lang.Character");
    set.add("java.lang.Class");
    set.add("java.lang.Cloneable");
    set.add("java.lang.Error");
    set.add("java.lang.Exception");
    set.add("java.lang.Integer");
    set.add("java.lang.LinkageError");
    set.add("java.lang.NoClassDefFoundError");
    set.add("java.lang.Number");
    set.add("java.lang.Object");
    set.add("java.lang.OutOfMemoryError");
    set.add("java.lang.Runtime");
    set.add("java.lang.RuntimeException");
    set.add("java.lang.String");
    set.add("java.lang.StringBuffer");
    set.add("java.lang.System");
    set.add("java.lang.Thread");
    set.add("java.lang.ThreadDeath");
    set.add("java.lang.ThreadGroup");
    set.add("java.lang.Throwable");
    set.add("java.lang.VirtualMachineError");
    set.add("java.util.Dictionary");
    set.add("java.util.Hashtable");
    set.add("java.util.HashtableEntry");
    set.add("java.util.Locale");
    set.add("java.util.Properties");
    set.add("sun.io.CharToByteConverter");
    set.add("sun.io.CharToByteISO8859_1");
    set.add("sun.io.CharacterEncoding");
    preInitializedClasses = set;
  }
}
