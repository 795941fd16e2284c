/*
 * Allocates an array node whose sources are the dimension lengths, one per dimension. Verification
 * requires every length to be an int. Emission picks a single-dimension or multi-dimension emitter
 * call by source count, then jumps to the normal target. setProperties marks the method as
 * allocating and tracks the largest dimension count used by any multi-dimensional allocation.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.metajava.ArrayType;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * Allocates an array with one dimension per source, as newarray, anewarray
 * and multianewarray do; a negative length throws.
 */
public class NewArray extends ThrowingBranch
{
    /**
     * The array type is both the name shown and the node's result type.
     */
    private final ArrayType type;
    /**
     * This reference is passed unchanged to the emitter with the type.
     */
    private final ConstantPoolReference reference;

    public NewArray(Variable dest, ArrayType type, ConstantPoolReference reference,
		    Value[] lengths, Node target, Node exceptionNode)
    {
	super(dest, lengths, target, exceptionNode);
	this.type = type;
	this.reference = reference;
    }

    public String getName()
    {
	return "new " + type;
    }

    protected PotentialType computeType()
    {
	return type;
    }

    public void verify() throws VerificationException
    {
	// Each length is checked, so a single non-int dimension fails verification.
	for (int i = 0; i < sources.length; i++)
	    if (!JavaType.isInt(sources[i].getType()))
		throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	JavaOpEmitter emit = (JavaOpEmitter) emitter;
	// One length takes the newArray path. Two or more lengths are all passed to newMultiArray; for
	// example, new int[3][4] has two sources and takes the second path.
	if (sources.length == 1)
	    emit.newArray(dest.getLocation(), type, reference, sources[0].getLocation(),
			  exceptionLabel(emitter));
	else
	    emit.newMultiArray(dest.getLocation(), type, reference, Value.getLocations(sources),
			       exceptionLabel(emitter));
	emitTargetJump(emitter);
    }

    public void setProperties(MethodProperties properties)
    {
	// The inherited properties are set first, so this node only adds to them.
	super.setProperties(properties);
	properties.allocatesObjects = true;
	// The maximum only grows, and only from multi-dimensional allocations. With a current maximum
	// of 2, three lengths raise it to 3, while a single length never changes it.
	if (sources.length > 1 && sources.length > properties.maxMultiNewArrayDimensions)
	    properties.maxMultiNewArrayDimensions = sources.length;
    }
}
