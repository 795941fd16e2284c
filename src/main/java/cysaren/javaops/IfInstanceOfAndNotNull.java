/*
 * Branches on whether a value is non-null and an instance of a type, using two emitter jumps: a
 * null test and an instanceof test. Its true and false jumps order these differently, so that a
 * null value reaches the false path in both.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.Node;
import cysaren.ssakit.SingleValueIf;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Branches on whether an object is non-null and an instance of a type.
 */
public class IfInstanceOfAndNotNull extends SingleValueIf
{
    private final ReferenceType type;
    private final ConstantPoolReference reference;

    public IfInstanceOfAndNotNull(Value value, ReferenceType type,
				  ConstantPoolReference reference,
				  Node thenNode, Node elseNode)
    {
	super(value, thenNode, elseNode);
	this.type = type;
	this.reference = reference;
    }

    protected void printCondition(PrintWriter stream)
    {
	stream.print(value + " instanceof " + type + " && " + value + " != null");
    }

    public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException
    {
	JavaOpEmitter emit = (JavaOpEmitter) emitter;
	// A null value jumps to skip, past the instanceof test, and so falls through to the false
	// path; a non-null instance jumps to dest.
	Label skip = emit.newLabel();
	emit.ifRefEqualNullJump(value.getLocation(), skip);
	emit.ifInstanceOfJump(value.getLocation(), type, reference, dest.getLabel(emitter));
	emit.label(skip);
    }

    public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException
    {
	JavaOpEmitter emit = (JavaOpEmitter) emitter;
	// Both jumps go to dest: first a null value, then a non-null value that is not an instance.
	emit.ifRefEqualNullJump(value.getLocation(), dest.getLabel(emitter));
	emit.ifNotInstanceOfJump(value.getLocation(), type, reference, dest.getLabel(emitter));
    }

    public void verify() throws VerificationException
    {
	if (!JavaType.isReference(value.getType()))
	    throw new VerificationException(this);
    }
}
