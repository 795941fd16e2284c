/*
 * verify requires the source to be a reference, computeType gives dest the cast-to type, and emit
 * generates the check with the exception node's label and then the jump to target.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * Casts a reference to a type: dest is the object, of that type, unless it
 * is neither null nor an instance of the type, which throws.
 */
public class CheckCast extends ThrowingBranch
{
    private final ReferenceType type;
    /**
     * The constant-pool entry for the cast, handed to the emitter alongside type.
     */
    private final ConstantPoolReference reference;

    public CheckCast(Variable dest, Value object, ReferenceType type,
		     ConstantPoolReference reference, Node target, Node exceptionNode)
    {
	// The object is the only source; target is the successor that emit jumps to, and exceptionNode
	// supplies the label passed for the exception case.
	super(dest, new Value[] { object }, target, exceptionNode);
	this.type = type;
	this.reference = reference;
    }

    public String getName()
    {
	return "(" + type + ")";
    }

    protected PotentialType computeType()
    {
	return type;
    }

    public void verify() throws VerificationException
    {
	if (!JavaType.isReference(sources[0].getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).checkCast(dest.getLocation(), sources[0].getLocation(), type,
					    reference, exceptionLabel(emitter));
	// Comes after the check, so a cast that does not throw continues to target.
	emitTargetJump(emitter);
    }
}
