/*
 * Computes an int flag that is 1 only when the source reference is non-null and of the given type.
 * When a null-check pass learns whether the source is null, the op replaces itself with either the
 * constant 0 or a plain type test. When an IfIntEqualZero branch reads the flag, the op can
 * instead be fused into a direct conditional branch.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.ValuePartition;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * Computes 1 if the source is non-null and an instance of the given
 * type, and 0 otherwise.
 */
public class InstanceOfAndNullCheck extends UnaryOp implements FusibleComparison, NullCheckOp
{
    /**
     * Compared by identity in structurallyEqual and mixed into valueHash, so equal ops share a
     * hash.
     */
    private final ReferenceType type;
    private final ConstantPoolReference reference;

    public InstanceOfAndNullCheck(Variable dest, ReferenceType type, ConstantPoolReference reference,
				  Value source)
    {
	super(dest, source);

	this.type = type;
	this.reference = reference;
    }

    protected PotentialType computeType()
    {
	return JavaFlowgraph.getWorld(this).INT;
    }

    public void verify()
	throws VerificationException
    {
	if (!JavaType.isReference(source.getType()))
	    throw new VerificationException(this);
    }

    public BranchOp fuseWithConditional(IfThenElse branch)
    {
	Node thenNode = branch.getThenNode();
	Node elseNode = branch.getElseNode();

	// IfIntEqualZero takes its then branch when the flag is 0, meaning the check failed, so the
	// targets are passed swapped; other branch kinds get null and stay unfused.
	if (branch instanceof IfIntEqualZero)
	    return new IfInstanceOfAndNotNull(source, type, reference, elseNode, thenNode);
	else
	    return null;
    }

    public void valueIsNull(Value input)
    {
	CompilerObject.assert_(input == source);

	// A known-null source makes the result 0 in every case.
	replace(new LoadIntConstant(dest, 0));
    }

    public void valueIsNotNull(Value input)
    {
	CompilerObject.assert_(input == source);

	// Once the source is known to be non-null, only the type test remains.
	replace(new InstanceOf(dest, type, reference, source));
    }

    protected int valueHash(ValuePartition partition)
    {
	return ValuePartition.combineHash(super.valueHash(partition),
					  type.hashCode());
    }

    protected boolean structurallyEqual(Op op)
    {
	// The cast relies on being compared only with another op of this class.
	return type == ((InstanceOfAndNullCheck) op).type;
    }

    public void emit(Emitter emitter)
	throws CodeGenerationException
    {
	JavaOpEmitter emit = (JavaOpEmitter) emitter;
	Label not = emit.newLabel();
	Label merge = emit.newLabel();
	Location s = source.getLocation();
	Location d = dest.getLocation();

	// Both failing tests jump to "not", which stores 0. Success falls through, stores 1 and jumps
	// past it. The null test comes first, so the type test only sees a non-null reference.
	emit.ifRefEqualNullJump(s, not);
	emit.ifNotInstanceOfJump(s, type, reference, not);
	emit.loadIntConstant(d, 1);
	emit.jump(merge);
	emit.label(not);
	emit.loadIntConstant(d, 0);
	emit.label(merge);
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print(source + " instanceof "+ type +" && "+ source +" != null");
    }
}
