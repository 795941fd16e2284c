/*
 * Represents a call of one of four invoke kinds, with the sources as arguments, receiver first for
 * all but static calls, and dest as the result or null. Its type is the callee's promoted return
 * type. Emission picks the emitter method by kind and then jumps to the success target, passing
 * the exception label for throws.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * Invokes a method.  The arguments are the sources, the receiver first; the
 * result, if the method returns one, is dest.
 */
public class InvokeOp extends ThrowingBranch
{
    /** the kinds of invoke, in the order of their opcodes */
    public static final int VIRTUAL = 0, SPECIAL = 1, STATIC = 2, INTERFACE = 3;

    /**
     * Indexed by kind, so the order must match VIRTUAL to INTERFACE; each name ends with a space
     * before the owner.
     */
    private static final String[] NAMES = {
	"invokevirtual ", "invokespecial ", "invokestatic ", "invokeinterface " };

    private final int kind;
    private final Method method;
    private final ConstantPoolReference reference;

    public InvokeOp(int kind, Method method, ConstantPoolReference reference, Variable dest,
		    Value[] arguments, Node target, Node exceptionNode)
    {
	super(dest, arguments, target, exceptionNode);
	this.kind = kind;
	this.method = method;
	this.reference = reference;
    }

    public String getName()
    {
	return NAMES[kind] + method.getDefiningClass() + "." + method.getName();
    }

    protected PotentialType computeType() throws MetaclassLoaderException
    {
	return method.getReturnType().promoteType();
    }

    public void verify() throws VerificationException
    {
	// Static calls have no receiver; every other kind needs sources[0] to be a reference.
	if (kind != STATIC && !JavaType.isReference(sources[0].getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	JavaOpEmitter emit = (JavaOpEmitter) emitter;
	Location[] arguments = Value.getLocations(sources);
	// A void call has a null dest, so the emitter receives a null result location.
	Location result = (dest == null ? null : dest.getLocation());
	// Any kind not matched by the first three tests, that is INTERFACE, takes the last branch.
	if (kind == VIRTUAL)
	    emit.invokeVirtual(method, reference, arguments, result, exceptionLabel(emitter));
	else if (kind == SPECIAL)
	    emit.invokeSpecial(method, reference, arguments, result, exceptionLabel(emitter));
	else if (kind == STATIC)
	    emit.invokeStatic(method, reference, arguments, result, exceptionLabel(emitter));
	else
	    emit.invokeInterface(method, reference, arguments, result, exceptionLabel(emitter));
	emitTargetJump(emitter);
    }
}
