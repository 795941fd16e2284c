/*
 * Reads an instance field: the one source is the object and dest receives the value. Emission
 * hands both locations, the field, its pool reference and the exception label to the Java emitter,
 * then jumps to the success target.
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
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * Reads a field of an object.
 */
public class GetField extends FieldGetter
{
    public GetField(Variable dest, Value object, Field field, ConstantPoolReference reference,
		    Node target, Node exceptionNode)
    {
	super(field, reference, dest, new Value[] { object }, target, exceptionNode);
    }

    public String getName()
    {
	return "getfield " + field.getName();
    }

    public void verify() throws VerificationException
    {
	// Only the object source is checked; a non-reference object fails verification.
	if (!JavaType.isReference(sources[0].getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).getField(dest.getLocation(), sources[0].getLocation(),
					   field, reference, exceptionLabel(emitter));
	emitTargetJump(emitter);
    }
}
