/*
 * Gives the compiler's Method view of a method of a class loaded in the running VM. The
 * constructor reads the name, descriptor and access bits once through natives, and the flag tests
 * answer from the access bits. Parameter and return types are parsed from the stored descriptor on
 * each call, and the Code attribute is fetched through a native each time.
 */
package cysaren.metajava.jdk;

import java.io.StringReader;
import java.lang.reflect.Modifier;

import cysaren.metajava.Code;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;

/**
 * Method in a slot of the method table of a JDKMetaclass.
 */
public class JDKMethod extends Method {

    final JDKMetaclass metaclass;
    final int slot;
    private final String name;
    private final String signature;
    private final int access;

    JDKMethod(JDKMetaclass metaclass, int slot) {
        this.metaclass = metaclass;
        this.slot = slot;
        // The natives read metaclass and slot, so they run after both are set.
        name = getNativeName();
        signature = getNativeSignature();
        access = getNativeAccessBits();
    }

    private native String getNativeName();
    private native String getNativeSignature();
    private native int getNativeAccessBits();

    public Metaclass getDefiningClass() {
        return metaclass;
    }

    public String getName() {
        return name;
    }

    public String getSignature() throws MetaclassLoaderException {
        return signature;
    }

    /**
     * For example "main" with "([Ljava/lang/String;)V" prints as "main([Ljava/lang/String;)V".
     */
    public String toString() {
        return name + signature;
    }

    /**
     * Whether this method's descriptor is the given one.
     */
    boolean descriptorMatches(String descriptor)
    throws MetaclassLoaderException {
        // An exact string comparison of whole descriptors, so "(I)V" matches only "(I)V" and not
        // "(I)I".
        return signature.equals(descriptor);
    }

    public boolean isStatic() {
        return Modifier.isStatic(access);
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(access);
    }

    public boolean isNative() {
        return Modifier.isNative(access);
    }

    public boolean isSynchronized() {
        return Modifier.isSynchronized(access);
    }

    public boolean isPrivate() {
        return Modifier.isPrivate(access);
    }

    public boolean isFinal() {
        return Modifier.isFinal(access);
    }

    public JavaType[] getParameterTypes() throws MetaclassLoaderException {
        // The reader starts at the descriptor's opening parenthesis, so the parameter list is read
        // from the front.
        return metaclass.getJDKWorld().readParameters(new StringReader(signature), metaclass);
    }

    public JavaType getReturnType() throws MetaclassLoaderException {
        // The return type is the text after the first ')': for "(ILjava/lang/String;)V" that is
        // "V".
        return metaclass.getJDKWorld().parseType(
                signature.substring(signature.indexOf(')') + 1), metaclass);
    }

    /**
     * Per the Method contract, null when the method has no Code attribute.
     */
    public native Code getCode();
}
