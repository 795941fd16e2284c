package cysaren.metajava.jdk;

import cysaren.compiler.InternalCompilerError;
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

    JDKField(JDKMetaclass metaclass, int slot) {
        this.metaclass = metaclass;
        this.slot = slot;
    }

    public Metaclass getDefiningClass() {
        return metaclass;
    }

    public String getName() {
        throw new InternalCompilerError("not written yet");
    }

    public JavaType getType() throws MetaclassLoaderException {
        throw new InternalCompilerError("not written yet");
    }

    public boolean isVolatile() {
        throw new InternalCompilerError("not written yet");
    }
}
