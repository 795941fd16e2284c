/*
 * Stores a value into an instance field as a throwing branch that defines nothing. sources[0] is
 * the object and sources[1] the value. emit passes both locations, the field, its constant-pool
 * reference and the exception label.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Writes a field of an object.
 */
public class PutField extends FieldOp
{
    public PutField(Value object, Value value, Field field, ConstantPoolReference reference,
		    Node target, Node exceptionNode)
    {
	// A null dest gives a result count of 0, since a store yields nothing.
	super(field, reference, null, new Value[] { object, value }, target, exceptionNode);
    }

    public String getName()
    {
	return "putfield " + field.getName();
    }

    public void verify() throws VerificationException
    {
	// Only the object's type is checked here, not the stored value's.
	if (!JavaType.isReference(sources[0].getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).putField(sources[0].getLocation(), field, reference,
					   sources[1].getLocation(), exceptionLabel(emitter));
	// Falls through without a jump when the target is laid out next.
	emitTargetJump(emitter);
    }
}
