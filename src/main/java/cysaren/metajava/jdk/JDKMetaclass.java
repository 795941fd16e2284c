/*
 * Exposes a loaded java.lang.Class as a Metaclass by mixing plain reflection calls with native
 * queries on the same class. The constructor builds one JDKField and one JDKMethod per declared
 * slot, except the single static initializer slot, which stays null. Interfaces, the source file
 * name and the internal name are cached lazily on first request. Constant-pool accessors first
 * check the entry's tag and then read its value natively. Class, field and method entries are
 * turned back into metaclasses through the shared JDKWorld.SYSTEM_WORLD.
 */
package cysaren.metajava.jdk;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import cysaren.compiler.CompilerObject;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;
import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassFormatException;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.metajava.ReferenceType;
import cysaren.metajava.World;

public final class JDKMetaclass extends Metaclass {

    /**
     * Backing Class that all non-native queries such as the name, modifiers and class loader are
     * read from.
     */
    final Class reflection;

    JDKMetaclass(Class reflection) throws MetaclassLoaderException {
        this.reflection = reflection;
        // Class.getSuperclass returns null for java.lang.Object, interfaces and primitive types,
        // so only those get a null superclass here.
        Class superclass = reflection.getSuperclass();
        if (superclass == null)
            this.superclass = null;
        else
            this.superclass = findMetaclass(superclass);
        // Each JDKField is given its slot position i, so the array order matches the native field
        // slot order.
        fields = new JDKField[getDeclaredFieldCount()];
        for (int i = 0; i < fields.length; i++)
            fields[i] = new JDKField(this, i);
        methods = new JDKMethod[getDeclaredMethodCount()];
        // staticInitializerIndex is already -1 here, because instance field initializers run
        // before the constructor body. A second initializer slot is rejected: with initializers at
        // slots 2 and 5, the message reads "found at 2 and 5".
        for (int i = 0; i < methods.length; i++) {
            if (isStaticInitializer(i)) {
                methods[i] = null;
                if (staticInitializerIndex >= 0)
                    throw new MetaclassLoaderException(reflection.getName() +
                            ": static initializers found at " +
                            staticInitializerIndex + " and " + i);
                staticInitializerIndex = i;
            }
            else
                methods[i] = new JDKMethod(this, i);
        }
    }

    public Class getReflection() {
        return reflection;
    }

    final JDKWorld getJDKWorld() {
        // Every JDKMetaclass reports the same system world, whatever class loader its Class came
        // from.
        return JDKWorld.SYSTEM_WORLD;
    }

    public final World getWorld() {
        return getJDKWorld();
    }

    private JDKMetaclass findMetaclass(Class clazz)
    throws MetaclassLoaderException {
        // The cast assumes findType maps every Class to a JDKMetaclass; any other result throws
        // ClassCastException.
        return (JDKMetaclass) getJDKWorld().findType(clazz);
    }

    public Metaclass findClass(String name)
    throws MetaclassLoaderException {
        // The dotted name is turned into slash form before the native lookup, so
        // "java.lang.String" becomes "java/lang/String". A null result becomes a loader exception.
        Class c = findClassFromClass(name.replace('.', '/'));
        if (c == null)
            throw new MetaclassLoaderException(name + ": not found");
        return findMetaclass(c);
    }

    private native Class findClassFromClass(String name);

    private JDKMetaclass superclass;

    public Metaclass getSuperclass() {
        return superclass;
    }

    public boolean isJavaLangObject() {
        // Interfaces also have a null superclass, so the interface test is what singles out
        // java.lang.Object.
        return getSuperclass() == null && !isInterface();
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return reflection.getName();
    }

    public boolean isInterface() {
        return reflection.isInterface();
    }

    // interfaces
    private Metaclass interfaces[];

    private final native int getNativeInterfaceCount();
    private final native Class getNativeInterface(int n);

    public int getInterfaceCount() {
        return getNativeInterfaceCount();
    }

    /**
     * The whole interface array is filled on the first call; later calls only index the cache. An
     * n outside the range 0 to getInterfaceCount()-1 throws ArrayIndexOutOfBoundsException.
     */
    public Metaclass getInterface(int n)
    throws MetaclassLoaderException {
        if (interfaces == null) {
            interfaces = new Metaclass[getInterfaceCount()];
            for (int i = 0; i < interfaces.length; i++) {
                Class interfaceReflection = getNativeInterface(i);
                CompilerObject.assert_(interfaceReflection != null);
                interfaces[i] = findMetaclass(interfaceReflection);
            }
        }
        return interfaces[n];
    }

    // access bits
    int getAccessBits() {
        return reflection.getModifiers();
    }

    public boolean isFinal() {
        return Modifier.isFinal(getAccessBits());
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(getAccessBits());
    }

    public boolean isPublic() {
        return Modifier.isPublic(getAccessBits());
    }

    /**
     * In class access flags, the bit that Modifier treats as synchronized sits where the JVM's
     * ACC_SUPER flag sits.
     */
    public boolean usesInvokeSuper() {
        return Modifier.isSynchronized(getAccessBits());
    }

    // Whether this metaclass shares its class loader with another.

    public boolean inSameClassLoaderAs(Metaclass other) {
        // Class loaders are compared by identity, and bootstrap classes report a null loader, so
        // any two bootstrap classes count as sharing a loader.
        if (!(other instanceof JDKMetaclass))
            throw new InternalCompilerError("ClassLoader query crosses metajava implementations");
        return reflection.getClassLoader() == ((JDKMetaclass) other).reflection.getClassLoader();
    }

    // SourceFile support

    private String sourceFile;

    private native String getNativeSourceFile();

    public String getSourceFile() {
        // A null result from the native call is not cached, so the native call runs again on every
        // request.
        if (sourceFile == null)
            sourceFile = getNativeSourceFile();
        return sourceFile;
    }

    // type compatablity

    public boolean isSupertype(Type t) {
        // The inherited check runs first. A JDK class t is then decided only by the native
        // superclass test. The rule that java.lang.Object is a supertype of every reference type
        // applies only to types from other implementations.
        if (super.isSupertype(t))
            return true;
        if (t instanceof JDKMetaclass)
            return isNativeSuperclass((JDKMetaclass) t);
        // java.lang.Object is a supertype of every reference type.
        if (isJavaLangObject())
            return JavaType.isReference(t);
        return false;
    }

    private String internalName;

    public String getInternalClassName() {
        if (internalName == null)
            internalName = getName().replace('.', '/');
        return internalName;
    }

    // fields

    private final JDKField fields[];

    private native int getDeclaredFieldCount();

    /**
     * Each enumeration keeps its own position n over the fields array, so several enumerations can
     * run side by side.
     */
    public Enumeration enumerateFields()
    throws MetaclassLoaderException {
        return new Enumeration() {
            int n = 0;
            public boolean hasMoreElements() {
                return n < fields.length;
            }
            public Object nextElement() {
                if (n >= fields.length)
                    throw new NoSuchElementException();
                return fields[n++];
            }
        };
    }

    public Field getField(String name)
    throws MetaclassLoaderException {

        // Returns the first field whose name matches, so only the name decides. A missing name
        // throws instead of returning null.
        int n = getDeclaredFieldCount();
        for (int i = 0; i < n; i++) {
            Field field = fields[i];
            if (field.getName().equals(name))
                return field;
        }

        throw new MetaclassLoaderException(
                "can't find field: " + this + "." + name);
    }

    public Field getField(String name, JavaType type)
    throws MetaclassLoaderException {
        Field field = getField(name);
        // Types are compared by reference, so a JavaType object that is equal but distinct is
        // reported as a mismatch.
        if (field.getType() != type)
            throw new MetaclassLoaderException(this + "." + field +
                    " has type " + field.getType() +
                    ", expected " + type);
        return field;
    }

    // methods

    private final JDKMethod methods[];

    private native int getDeclaredMethodCount();

    public native boolean isStaticInitializer(int method);

    /**
     * A null slot is either the static initializer, which gives a loader exception, or an
     * inconsistency, which gives an internal error. A slot outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Method getMethod(int slot) throws MetaclassLoaderException {
        if (methods[slot] == null) {
            if (isStaticInitializer(slot))
                throw new MetaclassLoaderException(this +
                        ": access to static initializer in slot " + slot +
                        " is disabled in " + "metajava.jdk");
            throw new InternalCompilerError(this +
                    ": bad method slot " + slot);
        }
        return methods[slot];
    }

    public Enumeration enumerateMethods()
    throws MetaclassLoaderException {
        return new Enumeration() {
            // The initializer slot is skipped in two ways: by the starting value when it is slot
            // 0, and after each fetch when the next index lands on it. For example, with 4 slots
            // and the initializer at 2, the enumeration returns slots 0, 1 and 3.
            int index = (staticInitializerIndex == 0) ? 1 : 0;
            public boolean hasMoreElements() {
                return index < methods.length;
            }
            public Object nextElement() {
                try {
                    JDKMethod result = (JDKMethod) getMethod(index++);
                    if (index == staticInitializerIndex)
                        index++;
                    return result;
                } catch (MetaclassLoaderException e) {
                    throw new InternalCompilerError(e.toString());
                }
            }
        };
    }

    public boolean hasStaticInitializer() {
        return staticInitializerIndex >= 0;
    }

    private int staticInitializerIndex = -1;

    /**
     * Null slots are ignored, so the static initializer is never found by name. Overloaded names
     * are rejected as ambiguous rather than picked between.
     */
    public Method getMethod(String name)
    throws MetaclassLoaderException {
        JDKMethod result = null;
        for (int i = 0; i < methods.length; i++) {
            JDKMethod method = methods[i];
            if (method != null && method.getName().equals(name)) {
                if (result != null)
                    throw new MetaclassLoaderException("ambiguous method: " + this + "." + name +
                            ": " + result.getSignature() +
                            " and " + method.getSignature());
                result = method;
            }
        }
        if (result == null)
            throw new MetaclassLoaderException("can't find method: " +
                    this + "." + name);
        return result;
    }

    /**
     * Returns the first non-null slot whose name matches and whose descriptor matches; finding
     * none throws.
     */
    public Method getMethod(String name, String descriptor)
    throws MetaclassLoaderException {
        for (int i = 0; i < methods.length; i++) {
            JDKMethod method = methods[i];
            if (method != null &&
                    method.getName().equals(name) &&
                    method.descriptorMatches(descriptor))
                return method;
        }
        throw new MetaclassLoaderException("can't find method: " +
                name + descriptor);
    }

    /**
     * The native matcher returns a slot index, and a negative index means no match. Methods from
     * other implementations always give null.
     */
    public Method matchMethod(Method method) throws MetaclassLoaderException {
        if (method instanceof JDKMethod) {
            int index = matchJDKMethod((JDKMethod) method);
            if (index >= 0)
                return methods[index];
        }
        return null;
    }

    public native int matchJDKMethod(JDKMethod method);

    public boolean implementsInterface(Metaclass type) {
        throw new Error("unimplemented");
    }

    // instantiation-related stuff

    public boolean isTrustedSystemClass() {
        // Trust requires the bootstrap loader, which reports null, in addition to whatever the
        // superclass demands.
        return reflection.getClassLoader() == null &&
        super.isTrustedSystemClass();
    }

    public native int getInstanceSize();

    public native boolean isNativeSuperclass(JDKMetaclass type);

    public native int getConstantPoolSize();

    public native int getConstantTag(int index);

    /**
     * Tags follow the class-file constant-pool numbering: 3 int, 4 float, 5 long, 6 double, 7
     * class, 8 string, 9 fieldref, 10 methodref, 11 interface methodref.
     */
    private void expectTag(int index, int expect)
    throws MetaclassFormatException {
        int tag = getConstantTag(index);
        if (tag != expect)
            throw new MetaclassFormatException(this + ": expected tag " +
                    expect + ", got " + tag + ", at index " +
                    index + " in the constant pool");
    }

    private void expectTag(int index, int expect1, int expect2)
    throws MetaclassFormatException {
        int tag = getConstantTag(index);
        if (tag != expect1 && tag != expect2)
            throw new MetaclassFormatException(this + ": expected tag " +
                    expect1 + " or " + expect2 + ", got " + tag +
                    ", at index " + index + " in the constant pool");
    }

    public String getConstantName(int index)
    throws MetaclassLoaderException {
        throw new Error("unimplemented");
    }

    public int getConstantInt(int index) throws MetaclassLoaderException {
        expectTag(index, 3);
        return getConstantIntValue(index);
    }

    private native int getConstantIntValue(int index);

    public long getConstantLong(int index) throws MetaclassLoaderException {
        expectTag(index, 5);
        return getConstantLongValue(index);
    }

    private native long getConstantLongValue(int index);

    public float getConstantFloat(int index) throws MetaclassLoaderException {
        expectTag(index, 4);
        return getConstantFloatValue(index);
    }

    private native float getConstantFloatValue(int index);

    public double getConstantDouble(int index) throws MetaclassLoaderException {
        expectTag(index, 6);
        return getConstantDoubleValue(index);
    }

    private native double getConstantDoubleValue(int index);

    public String getConstantString(int index) throws MetaclassLoaderException {
        // Resolution runs before the tag check, so a failed resolution is reported as a loader
        // exception even when the entry is not a string.
        resolveConstantPoolItem(index);
        expectTag(index, 8);
        return getConstantStringObject(index);
    }

    private native String getConstantStringObject(int index);

    // resolves a class constant to its type
    public ReferenceType getConstantClass(int index)
    throws MetaclassLoaderException {
        expectTag(index, 7);
        Class javaClass;
        // A null native result is turned into ClassNotFoundException, so a single catch wraps both
        // failures into a loader exception that names this class and the index.
        try {
            javaClass = getConstantClassObject(index);
            if (javaClass == null)
                throw new ClassNotFoundException();
        } catch (Exception e) {
            throw new MetaclassLoaderException(
                    this + ".getConstantClass(" + index + "): " + e);
        }
        // The class found is cast to ReferenceType, so array classes as well as ordinary classes
        // must map to reference types.
        return (ReferenceType) getJDKWorld().findType(javaClass);
    }

    private native Class getConstantClassObject(int index);

    public Field getConstantField(int index)
    throws MetaclassLoaderException {
        expectTag(index, 9);
        Class classObject;
        String name;
        try {
            classObject = getConstantFieldClass(index);
            name = getConstantFieldName(index);
            if (classObject == null || name == null)
                throw new ClassNotFoundException();
        } catch (Exception e) {
            throw new MetaclassLoaderException(
                    this + ".getConstantField(" + index + "): " + e);
        }
        // The field is looked up by name only.
        return findMetaclass(classObject).getField(name);
    }

    private native Class getConstantFieldClass(int index);

    private native String getConstantFieldName(int index);


    public Method getConstantMethod(int index)
    throws MetaclassLoaderException {
        // Both methodref (10) and interface methodref (11) entries are accepted, and the method is
        // then found by name and descriptor in its owning class.
        expectTag(index, 10, 11);
        Class classObject;
        String name;
        String signature;
        try {
            classObject = getConstantMethodClass(index);
            name = getConstantMethodName(index);
            signature = getConstantMethodSignature(index);
            if (classObject == null || name == null || signature == null)
                throw new ClassNotFoundException();
        } catch (Exception e) {
            throw new MetaclassLoaderException(
                    this + ".getConstantMethod(" + index + "): " + e);
        }
        return findMetaclass(classObject).getMethod(name, signature);
    }

    private native Class getConstantMethodClass(int index);

    private native String getConstantMethodName(int index);

    public native String getConstantMethodSignature(int index);

    private native Object resolvePoolItem(int index);

    private final void resolveConstantPoolItem(int index)
    throws MetaclassLoaderException {
        Object exception;
        try {
            // resolvePoolItem returns null on success and a failure object otherwise. A thrown
            // NoClassDefFoundError is handled the same way, and either case becomes a loader
            // exception.
            exception = resolvePoolItem(index);
        } catch (NoClassDefFoundError e) {
            exception = e;
        }
        if (exception != null)
            throw new MetaclassLoaderException(
                    "constant pool resolution failure: " +
                    "class = " + this + ", index = " + index + ": " + exception);
    }

    /**
     * Loader failures are turned into a placeholder text, so this method never throws
     * MetaclassLoaderException. Field and method entries (tags 9 to 11) fall to the unknown-tag
     * case.
     */
    public String poolItemToString(int index) {
        try {
            switch (getConstantTag(index)) {
            case 3:
                return Integer.toString(getConstantInt(index));
            case 4:
                return Float.toString(getConstantFloat(index));
            case 5:
                return Long.toString(getConstantLong(index));
            case 6:
                return Double.toString(getConstantDouble(index));
            case 7:
                return getConstantClass(index).toString();
            case 8:
                return "\"" + getConstantString(index) + "\"";
            default:
                return "<unknown constant tag " + getConstantTag(index) + ">";
            }
        } catch (MetaclassLoaderException e) {
            return "<unresolvable constal pool entry at " + index + ">";
        }
    }

    /**
     * Scans methodref entries from index 1, because class-file pool index 0 is unused, and
     * compares them by identity. Resolving an earlier entry can throw before the match is reached,
     * and no match raises an internal error.
     */
    public int getMethodPoolIndex(Method method)
    throws MetaclassLoaderException {
        CompilerObject.assert_(method.getDefiningClass() == this);
        int n = getConstantPoolSize();
        for (int i = 1; i < n; i++) {
            if (getConstantTag(i) == 10 &&
                    getConstantMethod(i) == method)
                return i;
        }
        throw new InternalCompilerError("can't find method " + method +
                " in constant pool for " + this);
    }

}
