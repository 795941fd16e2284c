package cysaren.metajava.jdk;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.common.CommonWorld;

/**
 * The world of the classes loaded in the running VM, each seen through a
 * JDKMetaclass.
 */
public class JDKWorld extends CommonWorld {

    /**
     * The one world.
     */
    public static final JDKWorld SYSTEM_WORLD = new JDKWorld();

    public Metaclass loadClass(String className)
    throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Returns the type that stands for a loaded class.
     */
    public JavaType findType(Class reflection)
    throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }
}
