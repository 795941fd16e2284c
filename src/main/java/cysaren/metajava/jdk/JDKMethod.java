package cysaren.metajava.jdk;

import cysaren.compiler.InternalCompilerError;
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

    JDKMethod(JDKMetaclass metaclass, int slot) {
        this.metaclass = metaclass;
        this.slot = slot;
    }

    public Metaclass getDefiningClass() {
        return metaclass;
    }

    public String getName() {
        throw new InternalCompilerError("not written yet");
    }

    public String getSignature() throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Whether this method's descriptor is the given one.
     */
    boolean descriptorMatches(String descriptor)
    throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }

    public boolean isStatic() {
        throw new InternalCompilerError("not written yet");
    }

    public boolean isAbstract() {
        throw new InternalCompilerError("not written yet");
    }

    public boolean isNative() {
        throw new InternalCompilerError("not written yet");
    }

    public boolean isSynchronized() {
        throw new InternalCompilerError("not written yet");
    }

    public JavaType[] getParameterTypes() throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }

    public JavaType getReturnType() throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }

    public Code getCode() {
        throw new InternalCompilerError("not written yet");
    }
}
