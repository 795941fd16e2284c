package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.compiler.Type;
import cysaren.metajava.ArrayType;
import cysaren.metajava.JavaType;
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

    /**
     * As ArrayLoad.computeType once the array's type is known; an array
     * that is only ever null gives no element type.
     */
    public Type resolve() throws CompilationException
    {
	Type type = arrayType.resolve();
	JavaType array = (type == null ? null : JavaType.forType(type));
	if (array instanceof ArrayType)
	    return ((ArrayType) array).getElementType().promoteType();
	return null;
    }
}
