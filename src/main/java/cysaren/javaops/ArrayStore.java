package cysaren.javaops;

import java.io.PrintWriter;
import java.util.Hashtable;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.Type;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ArrayType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.DeferredType;
import cysaren.ssakit.InvalidFlowgraph;
import cysaren.ssakit.StatementOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;
import cysaren.util.Vector;

/**
 * An Op which writes into an element of an array.  This has the
 * side effect of changing the element of the array.  Immediately after the
 * execution of this Op, the element of the array has a new value.
 * If we talk about old and new versions of the array itself, there is no
 * such distinction: the array is modified in place.
 * <P>
 *
 * This Op may have a trailing handle argument once a handle has been set.
 *
 */

public class ArrayStore extends StatementOp implements UsesHandles {

    /**
     * Sources are in fixed order: 0 array, 1 index, 2 value, then 3 handle once it is set.
     */
    public ArrayStore(Value array, Value index, Value value) {
        this.array = array;
        this.index = index;
        this.value = value;
    }


    /**
     * There are three sources until setHandle is called, and four after.
     */
    public int getSourceCount() { return handle == null ? 3 : 4; }


    /**
     * Index 3 is valid only after a handle is set; otherwise, like any other index, it throws
     * InvalidFlowgraph.
     */
    public Value getSource(int n) {
        if (n == 0)
            return array;
        else if (n == 1)
            return index;
        else if (n == 2)
            return value;
	else if (n == 3 && handle != null)
	    return handle;
	else
            throw new InvalidFlowgraph("bad source index");
    }


    protected void setSource(int n, Value value) {
        if (n == 0)
            this.array = value;
        else if (n == 1)
            this.index = value;
        else if (n == 2)
            this.value = value;
	else if (n == 3 && handle != null)
	    handle = value;
	else
	    throw new InvalidFlowgraph("can't happen");
    }


    /**
     * The array is modified in place, so this op is neither side-effect-free nor pure.
     */
    public boolean isSideEffectFree() { return false; }


    public boolean isPure() { return false; }


    protected void computeInitialTypes(Vector deferredEdges)
	throws CompilationException
    {
	// The superclass step runs first; after it, the array's type is captured for getArrayType,
	// because a statement has no result type of its own.
	super.computeInitialTypes(deferredEdges);
        arrayType = array.getPotentialType();
    }


    public Type getArrayType() throws CompilationException {
        // Trips if computeInitialTypes has not run. A deferred type is resolved once and cached.
        CompilerObject.assert_(arrayType != null);
        if (arrayType instanceof DeferredType)
            arrayType = ((DeferredType)arrayType).resolve();

        return (Type)arrayType;
    }


    public void emit(Emitter emitter) throws CompilationException {
	JavaType type = JavaType.forType(getArrayType());
	((JavaOpEmitter) emitter)
	    .arrayStore(array.getLocation(),
			((ArrayType) type).getElementType(),
			index.getLocation(), value.getLocation());
    }


    public void insertHandleDereferencing(Hashtable move_table,
					  boolean store_check) {
	// Operand 0, the array, is the one dereferenced through a handle.
	DereferenceHandle.insert(move_table, this, 0, store_check);
    }


    public void setHandle(Value value) {
	CompilerObject.assert_(handle == null);
	handle = value;
    }


    public void verify() throws VerificationException {
        if (!JavaType.isArrayType(array.getType()))
            throw new VerificationException(this, array.getType() +
                                            " is not an array type");

        // Only the array and index are checked; the stored value's type is not.
        if (index.getType() != JavaFlowgraph.getWorld(this).INT)
            throw new VerificationException(this, "index " + index + 
                                            " is not an integer");
    }


    public void printTo(PrintWriter stream) {
        stream.print(array);
	if (handle != null) stream.print("/" + handle);
        stream.print("[" + index + "] := " + value);
    }


    private Value array;
    private Value index;
    private Value value;
    private Value handle;
    private PotentialType arrayType;
}
