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
import cysaren.metajava.NullType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.DeferredType;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * An Op which reads into a location from an array element. The source array
 * is of type, JavaType(X[]), where X is either a type or deferred type.
 * <P>
 *
 * Each instance of ArrayLoad must be associated with a base type. In the
 * case that the type of the source array is NullType, the
 * type of this operation is assigned the base type. If the
 * type is a deferred type, the resulting type is also deferred. Otherwise,
 * this instance's type is the element type X, promoted if necessary.
 *
 */

public class ArrayLoad extends BinaryOp implements UsesHandles {

    /**
     * baseType is used only when the array operand is typed as null, because then no element type
     * exists.
     */
    public ArrayLoad(Variable dest, Value array, Value index, JavaType type) {
        super(dest, array, index);
	baseType = type;
    }

    /**
     * arrayType is assigned only in computeType, so calling this earlier trips the assertion. A
     * deferred type is resolved once and the result replaces it.
     */
    public Type getArrayType() throws CompilationException {
        CompilerObject.assert_(arrayType != null);
        if (arrayType instanceof DeferredType)
            arrayType = ((DeferredType)arrayType).resolve();

        return (Type)arrayType;
    }


    /**
     * Reading an element changes nothing, but the element may be changed by a store. Because of
     * that, purity must be granted explicitly through setPure.
     */
    public boolean isSideEffectFree() { return true; }


    public void setPure() { pure = true; }


    public boolean isPure() { return pure; }


    public void emit(Emitter emitter) throws CompilationException {
	JavaType type = JavaType.forType(getArrayType());
	((JavaOpEmitter) emitter)
	    .arrayLoad(dest.getLocation(), source1.getLocation(),
	               ((ArrayType) type).getElementType(),
		       source2.getLocation());
    }


    public void insertHandleDereferencing(Hashtable move_table,
					  boolean store_check) {
	DereferenceHandle.insert(move_table, this, 0, store_check);
    }


    public void setHandle(Value value) {
	// A handle may be attached only once.
	CompilerObject.assert_(handle == null);
	handle = value;
    }


    public int getSourceCount() {
        // The handle, when present, is an extra trailing source. With the two superclass sources
        // it sits at index 2.
        int super_count = super.getSourceCount();
	if (handle == null) return super_count;
	else return super_count+1;
    }

    public Value getSource(int n) {
	// That trailing index means the handle only while one is set. Otherwise the superclass handles
	// the index.
	if (n == super.getSourceCount() && handle != null)
	    return handle;
	else
	    return super.getSource(n);
    }


    protected void setSource(int n, Value value) {
	if (n == super.getSourceCount() && handle != null)
	    handle = value;
	else
	    super.setSource(n, value);
    }


    /**
     * Compute the type for the result of this instruction.  If the type
     * of the first operand is an array type, the result is the element type
     * of the array.  If the type is deferred, the result type is deferred
     * as well.  If the array is null, the base type is used.
     *
     * @see cysaren.ssakit.DeferredType
     */
    protected PotentialType computeType() throws VerificationException{
        // This value is saved for getArrayType, which emit depends on.
        arrayType = source1.getPotentialType();
        
        // A deferred array type yields a deferred element type, so it is checked before ArrayType.
        if (arrayType instanceof DeferredType) {
            return new DeferredArrayElementType(dest, (DeferredType)arrayType);
        }
        
        if (arrayType instanceof ArrayType) {
            return ((ArrayType) arrayType).getElementType().promoteType();
        }

	// The array is null, so use the base type.
	if (arrayType instanceof NullType) {
	    return baseType; // set in constructor
	}

	// Any array type that is not deferred, not an array and not null is rejected.
	throw new VerificationException(this);
    }


    public void verify() throws VerificationException {
        if (!JavaType.isArrayType(source1.getType()))
            throw new VerificationException(this, source1.getType() +
                                            " is not an array type");

        // Compared by identity with this world's INT instance.
        if (source2.getType() != JavaFlowgraph.getWorld(this).INT)
            throw new VerificationException(this, "index " + source2 + 
                                            " is not an integer");
    }


    public void printExpression(PrintWriter stream) {
        stream.print(source1);
        // Printed as "array/handle[index]" once a handle is attached.
        if (handle != null) stream.print("/" + handle);
	stream.print("[" + source2 + "]");
    }

    private PotentialType arrayType;
    private boolean pure = false;
    private Value handle;
    private JavaType baseType;
}
