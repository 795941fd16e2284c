/*
 * Reads a static field with no sources into dest. Emission passes the field, its pool reference
 * and the exception label to the Java emitter before jumping to the success target.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * Reads a static field.
 */
public class GetStatic extends FieldGetter
{
    public GetStatic(Variable dest, Field field, ConstantPoolReference reference,
		     Node target, Node exceptionNode)
    {
	super(field, reference, dest, new Value[0], target, exceptionNode);
    }

    public String getName()
    {
	// Printed as getstatic followed by owner and name; field count of class C gives "getstatic
	// C.count".
	return "getstatic " + field.getDefiningClass() + "." + field.getName();
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).getStatic(dest.getLocation(), field, reference,
					    exceptionLabel(emitter));
	emitTargetJump(emitter);
    }
}
