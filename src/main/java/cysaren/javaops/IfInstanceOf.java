/*
 * Branches on whether one reference value is an instance of a type, keeping the pool reference the
 * emitter needs for the type. The true and false jumps emit the test and its negation to a given
 * label.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.Node;
import cysaren.ssakit.SingleValueIf;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Branches on whether an object is an instance of a type.
 */
public class IfInstanceOf extends SingleValueIf
{
    private final ReferenceType type;
    private final ConstantPoolReference reference;

    public IfInstanceOf(Value value, ReferenceType type,
			ConstantPoolReference reference,
			Node thenNode, Node elseNode)
    {
	super(value, thenNode, elseNode);
	this.type = type;
	this.reference = reference;
    }

    protected void printCondition(PrintWriter stream)
    {
	stream.print(value + " instanceof " + type);
    }

    /**
     * Jumps to dest when the value is an instance of type, and otherwise falls through.
     */
    public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).ifInstanceOfJump(value.getLocation(), type, reference,
						   dest.getLabel(emitter));
    }

    public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).ifNotInstanceOfJump(value.getLocation(), type, reference,
						      dest.getLabel(emitter));
    }

    public void verify() throws VerificationException
    {
	// Verification requires only that the tested value is a reference.
	if (!JavaType.isReference(value.getType()))
	    throw new VerificationException(this);
    }
}
