/*
 * Stores its one source into a static field as a throwing branch with no result. The emitter gets
 * the field, its constant-pool reference, the value's location and the exception label, and
 * control then jumps on unless the target comes next.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;

/**
 * Writes a static field.
 */
public class PutStatic extends FieldOp
{
    public PutStatic(Value value, Field field, ConstantPoolReference reference,
		     Node target, Node exceptionNode)
    {
	super(field, reference, null, new Value[] { value }, target, exceptionNode);
    }

    public String getName()
    {
	return "putstatic " + field.getDefiningClass() + "." + field.getName();
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).putStatic(field, reference, sources[0].getLocation(),
					    exceptionLabel(emitter));
	emitTargetJump(emitter);
    }
}
