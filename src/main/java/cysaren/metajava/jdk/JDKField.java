/*
 * Gives the compiler's Field view of a field of a class loaded in the running VM. The constructor
 * reads the field's name, descriptor and access bits once through natives, and the getters answer
 * from these stored values. The declared type is not stored but parsed from the descriptor when
 * asked.
 */
package cysaren.metajava.jdk;

import java.lang.reflect.Modifier;

import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;

/**
 * Field in a slot of the field table of a JDKMetaclass.
 */
public class JDKField extends Field {

    final JDKMetaclass metaclass;
    final int slot;
    private final String name;
    private final String signature;
    private final int access;

    JDKField(JDKMetaclass metaclass, int slot) {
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

    public String toString() {
        return name;
    }

    /**
     * Parses the stored descriptor on every call, in the world of the declaring class, with that
     * class as context.
     */
    public JavaType getType() throws MetaclassLoaderException {
        return metaclass.getJDKWorld().parseType(signature, metaclass);
    }

    /**
     * Tests the stored access bits with the standard reflection modifier masks.
     */
    public boolean isVolatile() {
        return Modifier.isVolatile(access);
    }
}
