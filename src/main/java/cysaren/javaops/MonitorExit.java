/*
 * Models the monitorexit instruction as a branch node that can throw. Its single source must be a
 * reference. Emitting passes that source's location and the exception label to the Java emitter,
 * then jumps to the normal target.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Leaves the monitor of an object.
 */
public class MonitorExit extends ThrowingBranch
{
    public MonitorExit(Value object, Node target, Node exceptionNode)
    {
	// The null destination means leaving a monitor produces no result value.
	super(null, new Value[] { object }, target, exceptionNode);
    }

    public String getName()
    {
	return "monitorexit";
    }

    public void verify() throws VerificationException
    {
	if (!JavaType.isReference(sources[0].getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).monitorExit(sources[0].getLocation(), exceptionLabel(emitter));
	// The jump to the normal target comes after the monitor call, so control continues there when
	// no exception is raised.
	emitTargetJump(emitter);
    }
}
