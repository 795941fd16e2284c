package cysaren.compiler.java;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.ReferenceType;

/**
 * The receiver of the code that the Java ops emit: one method for each thing
 * an op emits.
 */
public interface JavaOpEmitter extends Emitter
{
    /** Create a branch target. */
    public Label newLabel() throws CodeGenerationException;

    /** Bind the given label to the next instruction. */
    public void label(Label label) throws CodeGenerationException;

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
}
