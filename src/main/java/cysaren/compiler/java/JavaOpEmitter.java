package cysaren.compiler.java;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.metajava.ArrayType;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.Method;
import cysaren.metajava.ReferenceType;

/**
 * The receiver of the code that the Java ops emit: one method for each thing
 * an op emits.
 */
public interface JavaOpEmitter extends Emitter
{
    /** Create a branch target. */
    public Label newLabel() throws CodeGenerationException;

    /** Emit code that prints the given message when it runs. */
    public void printMessage(String message);

    /** Load an <tt>int</tt> constant into the destination. */
    public void loadIntConstant(Location destination, int value) throws CodeGenerationException;

    /** Load a <tt>long</tt> constant into the destination. */
    public void loadLongConstant(Location destination, long value) throws CodeGenerationException;

    /** Load a <tt>float</tt> constant into the destination. */
    public void loadFloatConstant(Location destination, float value) throws CodeGenerationException;

    /** Load a <tt>double</tt> constant into the destination. */
    public void loadDoubleConstant(Location destination, double value)
	throws CodeGenerationException;

    /** Load <tt>null</tt> into the destination. */
    public void loadNullConstant(Location destination) throws CodeGenerationException;

    /** Convert an <tt>int</tt> to a <tt>long</tt>. */
    public void convertIntToLong(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert an <tt>int</tt> to a <tt>float</tt>. */
    public void convertIntToFloat(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert an <tt>int</tt> to a <tt>double</tt>. */
    public void convertIntToDouble(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert an <tt>int</tt> to a <tt>byte</tt>. */
    public void convertIntToByte(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert an <tt>int</tt> to a <tt>char</tt>. */
    public void convertIntToChar(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert an <tt>int</tt> to a <tt>short</tt>. */
    public void convertIntToShort(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>long</tt> to an <tt>int</tt>. */
    public void convertLongToInt(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>long</tt> to a <tt>float</tt>. */
    public void convertLongToFloat(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>long</tt> to a <tt>double</tt>. */
    public void convertLongToDouble(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>float</tt> to an <tt>int</tt>. */
    public void convertFloatToInt(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>float</tt> to a <tt>long</tt>. */
    public void convertFloatToLong(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>float</tt> to a <tt>double</tt>. */
    public void convertFloatToDouble(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>double</tt> to an <tt>int</tt>. */
    public void convertDoubleToInt(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>double</tt> to a <tt>long</tt>. */
    public void convertDoubleToLong(Location destination, Location source)
	throws CodeGenerationException;

    /** Convert a <tt>double</tt> to a <tt>float</tt>. */
    public void convertDoubleToFloat(Location destination, Location source)
	throws CodeGenerationException;

    /** Add <tt>int</tt>s. */
    public void addInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Subtract <tt>int</tt>s. */
    public void subtractInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Multiply <tt>int</tt>s. */
    public void multiplyInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Divide <tt>int</tt>s. */
    public void divideInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Take the remainder of <tt>int</tt>s. */
    public void remainderInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Bitwise and <tt>int</tt>s. */
    public void andInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Bitwise or <tt>int</tt>s. */
    public void orInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Bitwise exclusive or <tt>int</tt>s. */
    public void xorInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Shift left <tt>int</tt>s. */
    public void shiftLeftInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Shift right <tt>int</tt>s. */
    public void shiftRightInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Shift right unsigned <tt>int</tt>s. */
    public void shiftRightUnsignedInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Negate a <tt>int</tt>. */
    public void negateInt(Location destination, Location source)
	throws CodeGenerationException;

    /** Add <tt>long</tt>s. */
    public void addLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Subtract <tt>long</tt>s. */
    public void subtractLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Multiply <tt>long</tt>s. */
    public void multiplyLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Divide <tt>long</tt>s. */
    public void divideLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Take the remainder of <tt>long</tt>s. */
    public void remainderLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Bitwise and <tt>long</tt>s. */
    public void andLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Bitwise or <tt>long</tt>s. */
    public void orLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Bitwise exclusive or <tt>long</tt>s. */
    public void xorLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Shift left <tt>long</tt>s by an <tt>int</tt> count. */
    public void shiftLeftLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Shift right <tt>long</tt>s by an <tt>int</tt> count. */
    public void shiftRightLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Shift right unsigned <tt>long</tt>s by an <tt>int</tt> count. */
    public void shiftRightUnsignedLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Negate a <tt>long</tt>. */
    public void negateLong(Location destination, Location source)
	throws CodeGenerationException;

    /** Add <tt>float</tt>s. */
    public void addFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Subtract <tt>float</tt>s. */
    public void subtractFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Multiply <tt>float</tt>s. */
    public void multiplyFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Divide <tt>float</tt>s. */
    public void divideFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Take the remainder of <tt>float</tt>s. */
    public void remainderFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Negate a <tt>float</tt>. */
    public void negateFloat(Location destination, Location source)
	throws CodeGenerationException;

    /** Add <tt>double</tt>s. */
    public void addDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Subtract <tt>double</tt>s. */
    public void subtractDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Multiply <tt>double</tt>s. */
    public void multiplyDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Divide <tt>double</tt>s. */
    public void divideDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Take the remainder of <tt>double</tt>s. */
    public void remainderDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException;

    /** Negate a <tt>double</tt>. */
    public void negateDouble(Location destination, Location source)
	throws CodeGenerationException;

    /** Load the length of an array. */
    public void arrayLength(Location destination, Location array) throws CodeGenerationException;

    /** Load an element of an array. */
    public void arrayLoad(Location destination, Location array,
			  JavaType elementType, Location index)
	throws CodeGenerationException;

    /** Store an element of an array. */
    public void arrayStore(Location array, JavaType elementType, Location index, Location value)
	throws CodeGenerationException;

    /** Jump if value1 == value2 as <tt>int</tt>s. */
    public void ifIntEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 != value2 as <tt>int</tt>s. */
    public void ifIntNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt; value2 as <tt>int</tt>s. */
    public void ifIntLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt;= value2 as <tt>int</tt>s. */
    public void ifIntLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt; value2 as <tt>int</tt>s. */
    public void ifIntGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt;= value2 as <tt>int</tt>s. */
    public void ifIntGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if 0 &lt;= value1 &lt; value2 as <tt>int</tt>s. */
    public void ifIntInBoundsJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless 0 &lt;= value1 &lt; value2 as <tt>int</tt>s. */
    public void ifIntNotInBoundsJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if the <tt>int</tt> value == 0. */
    public void ifIntEqualZeroJump(Location value, Label label) throws CodeGenerationException;

    /** Jump if the <tt>int</tt> value != 0. */
    public void ifIntNotEqualZeroJump(Location value, Label label) throws CodeGenerationException;

    /** Jump if the <tt>int</tt> value &lt; 0. */
    public void ifIntLessThanZeroJump(Location value, Label label) throws CodeGenerationException;

    /** Jump if the <tt>int</tt> value &lt;= 0. */
    public void ifIntLessThanOrEqualZeroJump(Location value, Label label)
	throws CodeGenerationException;

    /** Jump if the <tt>int</tt> value &gt; 0. */
    public void ifIntGreaterThanZeroJump(Location value, Label label)
	throws CodeGenerationException;

    /** Jump if the <tt>int</tt> value &gt;= 0. */
    public void ifIntGreaterThanOrEqualZeroJump(Location value, Label label)
	throws CodeGenerationException;

    /** Jump if value1 == value2 as <tt>long</tt>s. */
    public void ifLongEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 != value2 as <tt>long</tt>s. */
    public void ifLongNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt; value2 as <tt>long</tt>s. */
    public void ifLongLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt;= value2 as <tt>long</tt>s. */
    public void ifLongLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt; value2 as <tt>long</tt>s. */
    public void ifLongGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt;= value2 as <tt>long</tt>s. */
    public void ifLongGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if the <tt>long</tt> value == 0. */
    public void ifLongEqualZeroJump(Location value, Label label) throws CodeGenerationException;

    /** Jump if the <tt>long</tt> value != 0. */
    public void ifLongNotEqualZeroJump(Location value, Label label) throws CodeGenerationException;

    /** Jump if value1 == value2 as <tt>float</tt>s; not taken if either is NaN. */
    public void ifFloatEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 == value2 as <tt>float</tt>s; taken if either is NaN. */
    public void unlessFloatEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt; value2 as <tt>float</tt>s; not taken if either is NaN. */
    public void ifFloatLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &lt; value2 as <tt>float</tt>s; taken if either is NaN. */
    public void unlessFloatLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt;= value2 as <tt>float</tt>s; not taken if either is NaN. */
    public void ifFloatLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &lt;= value2 as <tt>float</tt>s; taken if either is NaN. */
    public void unlessFloatLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt; value2 as <tt>float</tt>s; not taken if either is NaN. */
    public void ifFloatGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &gt; value2 as <tt>float</tt>s; taken if either is NaN. */
    public void unlessFloatGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt;= value2 as <tt>float</tt>s; not taken if either is NaN. */
    public void ifFloatGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &gt;= value2 as <tt>float</tt>s; taken if either is NaN. */
    public void unlessFloatGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 == value2 as <tt>double</tt>s; not taken if either is NaN. */
    public void ifDoubleEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 == value2 as <tt>double</tt>s; taken if either is NaN. */
    public void unlessDoubleEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt; value2 as <tt>double</tt>s; not taken if either is NaN. */
    public void ifDoubleLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &lt; value2 as <tt>double</tt>s; taken if either is NaN. */
    public void unlessDoubleLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &lt;= value2 as <tt>double</tt>s; not taken if either is NaN. */
    public void ifDoubleLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &lt;= value2 as <tt>double</tt>s; taken if either is NaN. */
    public void unlessDoubleLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt; value2 as <tt>double</tt>s; not taken if either is NaN. */
    public void ifDoubleGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &gt; value2 as <tt>double</tt>s; taken if either is NaN. */
    public void unlessDoubleGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if value1 &gt;= value2 as <tt>double</tt>s; not taken if either is NaN. */
    public void ifDoubleGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 &gt;= value2 as <tt>double</tt>s; taken if either is NaN. */
    public void unlessDoubleGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if the reference is <tt>null</tt>. */
    public void ifRefEqualNullJump(Location value, Label label) throws CodeGenerationException;

    /** Jump unless the reference is <tt>null</tt>. */
    public void ifRefNotEqualNullJump(Location value, Label label) throws CodeGenerationException;

    /** Jump if value1 and value2 are the same reference. */
    public void ifRefEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump unless value1 and value2 are the same reference. */
    public void ifRefNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException;

    /** Jump if the object is an instance of the given type. */
    public void ifInstanceOfJump(Location object, ReferenceType type,
				 ConstantPoolReference reference, Label label)
	throws CodeGenerationException;

    /** Jump if the object is not an instance of the given type. */
    public void ifNotInstanceOfJump(Location object, ReferenceType type,
				    ConstantPoolReference reference, Label label)
	throws CodeGenerationException;

    /**
     * Initialize the given class, going on at target or, if that throws, at
     * exception.  No jump to target is needed if it is next in the code.
     */
    public void initializeClass(Metaclass metaclass, ConstantPoolReference reference,
				Label target, Label exception, boolean fallsThrough);

    /** Return from a void method. */
    public void returnVoid() throws CodeGenerationException;

    /** Return the value, of the given type. */
    public void returnValue(Location value, JavaType type) throws CodeGenerationException;

    /**
     * Throw a new exception of the given class, going on at exception, or
     * leaving the method if exception is null.
     */
    public void throwNew(Metaclass exceptionClass, Label exception) throws CodeGenerationException;

    /** Load a <tt>String</tt> constant of the pool into the destination. */
    public void loadStringConstant(Location destination, String value,
				   ConstantPoolReference reference)
	throws CodeGenerationException;

    /** Load the <tt>Class</tt> object of the type into the destination. */
    public void loadClassConstant(Location destination, ReferenceType type,
				  ConstantPoolReference reference)
	throws CodeGenerationException;

    /** Jump to the target of the key the <tt>int</tt> value equals, else to defaultTarget. */
    public void switchJump(Location value, int[] keys, Label[] targets, Label defaultTarget)
	throws CodeGenerationException;

    /*
     * Each of the following goes on at exception if it throws, or leaves the
     * method if exception is null.
     */

    /** Read a field of the object. */
    public void getField(Location destination, Location object, Field field,
			 ConstantPoolReference reference, Label exception)
	throws CodeGenerationException;

    /** Read a static field. */
    public void getStatic(Location destination, Field field, ConstantPoolReference reference,
			  Label exception)
	throws CodeGenerationException;

    /** Write a field of the object. */
    public void putField(Location object, Field field, ConstantPoolReference reference,
			 Location value, Label exception)
	throws CodeGenerationException;

    /** Write a static field. */
    public void putStatic(Field field, ConstantPoolReference reference, Location value,
			  Label exception)
	throws CodeGenerationException;

    /** Call the method chosen by the class of the receiver, arguments[0]. */
    public void invokeVirtual(Method method, ConstantPoolReference reference,
			      Location[] arguments, Location result, Label exception)
	throws CodeGenerationException;

    /** Call the given method on the receiver, arguments[0]. */
    public void invokeSpecial(Method method, ConstantPoolReference reference,
			      Location[] arguments, Location result, Label exception)
	throws CodeGenerationException;

    /** Call the static method. */
    public void invokeStatic(Method method, ConstantPoolReference reference,
			     Location[] arguments, Location result, Label exception)
	throws CodeGenerationException;

    /** Call the interface method on the receiver, arguments[0]. */
    public void invokeInterface(Method method, ConstantPoolReference reference,
				Location[] arguments, Location result, Label exception)
	throws CodeGenerationException;

    /** Allocate an object of the class. */
    public void newObject(Location destination, Metaclass type, ConstantPoolReference reference,
			  Label exception)
	throws CodeGenerationException;

    /** Allocate an array of the given length. */
    public void newArray(Location destination, ArrayType type, ConstantPoolReference reference,
			 Location length, Label exception)
	throws CodeGenerationException;

    /** Allocate an array with the given lengths of its first dimensions. */
    public void newMultiArray(Location destination, ArrayType type,
			      ConstantPoolReference reference, Location[] lengths,
			      Label exception)
	throws CodeGenerationException;

    /** Copy the object to the destination unless it is neither null nor of the type. */
    public void checkCast(Location destination, Location object, ReferenceType type,
			  ConstantPoolReference reference, Label exception)
	throws CodeGenerationException;

    /** Enter the monitor of the object. */
    public void monitorEnter(Location object, Label exception) throws CodeGenerationException;

    /** Leave the monitor of the object. */
    public void monitorExit(Location object, Label exception) throws CodeGenerationException;

    /** Throw the object. */
    public void throwObject(Location object, Label exception) throws CodeGenerationException;

    /** Load the exception being thrown, at the start of the search for its handler. */
    public void loadException(Location destination) throws CodeGenerationException;

    /** Load the object that the handle refers to, on a machine that uses handles. */
    public default void dereferenceHandle(Location destination, Location handle)
	throws CodeGenerationException
    {
	throw new InternalCompilerError(getClass().getName() + " can't dereference handles");
    }
}
