package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;
import cysaren.ssakit.DeferredType;
import cysaren.ssakit.Variable;

/**
 * The element type of an array whose type is itself deferred.
 */
class DeferredArrayElementType extends DeferredType
{
    private Variable dest;
    private DeferredType arrayType;

    DeferredArrayElementType(Variable dest, DeferredType arrayType)
    {
	this.dest = dest;
	this.arrayType = arrayType;
    }

    public Type resolve() throws CompilationException
    {
	throw new InternalCompilerError("not written yet");
    }
}
