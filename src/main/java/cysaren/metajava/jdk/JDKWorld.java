package cysaren.metajava.jdk;

import java.util.Hashtable;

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

    public static void main(String[] args) {
        SYSTEM_WORLD.runMain(args);
    }

    // Class to JDKMetaclass, emptied by releaseResources.
    private final Hashtable metaclasses = new Hashtable();

    public Metaclass loadClass(String className)
    throws MetaclassLoaderException {
        try {
            return (Metaclass) findType(Class.forName(className, false,
                    ClassLoader.getSystemClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new MetaclassLoaderException("class not found");
        }
    }

    /**
     * Returns the type that stands for a loaded class.
     */
    public synchronized JavaType findType(Class reflection)
    throws MetaclassLoaderException {
        if (reflection.isArray())
            return findType(reflection.getComponentType()).getArrayType();
        // A primitive's descriptor is one letter, which names the type of this world.
        if (reflection.isPrimitive())
            return parseType(reflection.descriptorString(), null);
        JDKMetaclass metaclass = (JDKMetaclass) metaclasses.get(reflection);
        if (metaclass == null) {
            metaclass = new JDKMetaclass(reflection);
            metaclasses.put(reflection, metaclass);
        }
        return metaclass;
    }

    public void releaseResources() {
        super.releaseResources();
        metaclasses.clear();
    }
}
