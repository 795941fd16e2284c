/*
 * Allocates an object of one class as a throwing branch: emit gives the Java emitter dest's
 * location, the class, its constant-pool reference and the exception label. It then jumps on to
 * the target unless that block is laid out next.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Metaclass;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * Allocates an object of a class, which its constructor then initializes.
 */
public class NewObject extends ThrowingBranch
{
    private final Metaclass type;
    private final ConstantPoolReference reference;

    public NewObject(Variable dest, Metaclass type, ConstantPoolReference reference,
		     Node target, Node exceptionNode)
    {
	// Takes no sources; dest receives the new reference.
	super(dest, new Value[0], target, exceptionNode);
	this.type = type;
	this.reference = reference;
    }

    public String getName()
    {
	return "new " + type;
    }

    protected PotentialType computeType()
    {
	// The result's type is exactly the allocated class.
	return type;
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).newObject(dest.getLocation(), type, reference,
					    exceptionLabel(emitter));
	emitTargetJump(emitter);
    }

    public void setProperties(MethodProperties properties)
    {
	super.setProperties(properties);
	// The superclass call has already cleared isLeafNode and set the throws or catches flag.
	properties.allocatesObjects = true;
    }
}
