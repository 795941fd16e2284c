/*
 * Models the monitorenter instruction as a branch node that can throw. Its single source must be a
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
 * Enters the monitor of an object.
 */
public class MonitorEnter extends ThrowingBranch
{
    public MonitorEnter(Value object, Node target, Node exceptionNode)
    {
	// The null destination means entering a monitor produces no result value.
	super(null, new Value[] { object }, target, exceptionNode);
    }

    public String getName()
    {
	return "monitorenter";
    }

    public void verify() throws VerificationException
    {
	if (!JavaType.isReference(sources[0].getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).monitorEnter(sources[0].getLocation(), exceptionLabel(emitter));
	// The jump to the normal target comes after the monitor call, so control continues there when
	// no exception is raised.
	emitTargetJump(emitter);
    }
}
