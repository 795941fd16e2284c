/*
 * Wraps a JavaOpEmitter so that each operation it forwards is also described as text and handed to
 * a DebugAction, while the wrapped emitter receives the same arguments and returns the same
 * results as if called directly. Each message is the operation's name followed by the string forms
 * of its operands, in parameter order, joined by ", ". For most operations the message goes to the
 * action before the call is forwarded, so when the wrapped emitter throws, the last message names
 * the failing step; entry is the one exception and reports after forwarding. Label creation, label
 * binding, end and printMessage are forwarded with no message at all. The constructor points the
 * action at the wrapped emitter, so whatever the action writes through getEmitter bypasses this
 * wrapper and is not described again.
 */
package cysaren.compiler.java;

import cysaren.compiler.CodeGenerationException;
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
 * An emitter that wraps another one and hands a message for each thing it
 * emits to a DebugAction first.
 */
public class DebugEmitter implements JavaOpEmitter
{
    /** the emitter that gets the code */
    private JavaOpEmitter emitter;

    /** what is done with the messages */
    private DebugAction action;

    /**
     * Neither argument is checked: a null action fails here with a NullPointerException on the
     * field assignment below, while a null emitter is stored and only fails on the first forwarded
     * call.
     */
    public DebugEmitter(JavaOpEmitter emitter, DebugAction action)
    {
	this.emitter = emitter;
	this.action = action;
	// Points the action at the wrapped emitter rather than at this wrapper, so output the action
	// sends through getEmitter is not turned into another message and can't loop back into emit.
	// The field is simply overwritten, so an action passed to two wrappers ends up pointing at the
	// emitter of the one built last.
	action.emitter = emitter;
    }

    /**
     * Label creation sends no message, so the returned label is the wrapped emitter's own object,
     * and its string form is what later jump and branch messages show for it.
     */
    public Label newLabel(String name)
	throws CodeGenerationException
    {
	return emitter.newLabel(name);
    }

    /**
     * Only the method name is reported; the parameter locations are forwarded but left out of the
     * message.
     */
    public void entry(String name, Location[] parameters)
	throws CodeGenerationException
    {
	// The wrapped emitter begins the method before the message is sent, so the entry message
	// follows the start of the method; if this call throws, no entry message appears at all.
	emitter.entry(name, parameters);
	action.emit("entry " + name);
    }

    /**
     * Binding a label sends no message, so the message stream shows jumps and branches to labels
     * but not the points where those labels are placed.
     */
    public void label(Label label)
	throws CodeGenerationException
    {
	emitter.label(label);
    }

    /**
     * For a copy whose locations print as d and s the message is "copy d, s"; string concatenation
     * renders a null location as "null" instead of throwing, so building a message never fails on
     * a null operand.
     */
    public void copy(Location destination, Location source)
	throws CodeGenerationException
    {
	// Sending the message first means that if the wrapped copy throws CodeGenerationException, the
	// action has already seen this operation as its last message.
	action.emit("copy " + destination + ", " + source);
	emitter.copy(destination, source);
    }

    /**
     * The label in the message is its string form only; whether it has been bound yet cannot be
     * told from the messages, because label binding is not reported.
     */
    public void jump(Label label)
	throws CodeGenerationException
    {
	action.emit("jump " + label);
	emitter.jump(label);
    }

    /**
     * Ending the method is forwarded silently, so the action gets no marker between the last
     * instruction of one method and the entry message of the next.
     */
    public void end()
	throws CodeGenerationException
    {
	emitter.end();
    }

    /**
     * Like the named overload, this forwards with no message and returns whatever label the
     * wrapped emitter makes.
     */
    public Label newLabel()
	throws CodeGenerationException
    {
	return emitter.newLabel();
    }

    /**
     * Declared without a throws clause, so the wrapped emitter's printMessage cannot declare a
     * checked exception either, or this call would not compile. The text goes straight to the
     * wrapped emitter and never to the action.
     */
    public void printMessage(String message)
    {
	emitter.printMessage(message);
    }

    /**
     * The constant is appended in decimal: loading 42 into a location printed as d gives
     * "loadIntConstant d, 42", and the value reaches the wrapped emitter unchanged.
     */
    public void loadIntConstant(Location destination, int value)
	throws CodeGenerationException
    {
	action.emit("loadIntConstant " + destination + ", " + value);
	emitter.loadIntConstant(destination, value);
    }

    /**
     * A long is appended without an L suffix, so 5L gives "loadLongConstant d, 5" and only the
     * operation name tells it from an int constant.
     */
    public void loadLongConstant(Location destination, long value)
	throws CodeGenerationException
    {
	action.emit("loadLongConstant " + destination + ", " + value);
	emitter.loadLongConstant(destination, value);
    }

    /**
     * The text comes from Java's float-to-string conversion: 1.5f shows as 1.5, NaN as NaN, and
     * large values in E notation, such as 1.0E10 for 1e10f.
     */
    public void loadFloatConstant(Location destination, float value)
	throws CodeGenerationException
    {
	action.emit("loadFloatConstant " + destination + ", " + value);
	emitter.loadFloatConstant(destination, value);
    }

    /**
     * Doubles are appended by the same kind of conversion at double precision, so the message
     * shows as many digits as are needed to tell the value apart from its neighbouring doubles.
     */
    public void loadDoubleConstant(Location destination, double value)
	throws CodeGenerationException
    {
	action.emit("loadDoubleConstant " + destination + ", " + value);
	emitter.loadDoubleConstant(destination, value);
    }

    /**
     * Only the destination is reported; the null value is implied by the operation name.
     */
    public void loadNullConstant(Location destination)
	throws CodeGenerationException
    {
	action.emit("loadNullConstant " + destination);
	emitter.loadNullConstant(destination);
    }

    /**
     * Each conversion below follows one pattern: the message is the method's own name, then the
     * destination, then the source, and the locations go to the wrapped emitter in that same
     * order, destination first.
     */
    public void convertIntToLong(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertIntToLong " + destination + ", " + source);
	emitter.convertIntToLong(destination, source);
    }

    public void convertIntToFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertIntToFloat " + destination + ", " + source);
	emitter.convertIntToFloat(destination, source);
    }

    public void convertIntToDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertIntToDouble " + destination + ", " + source);
	emitter.convertIntToDouble(destination, source);
    }

    /**
     * Narrowing to byte, char or short is reported only by the operation name; the operands are
     * printed the same way as in every other conversion.
     */
    public void convertIntToByte(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertIntToByte " + destination + ", " + source);
	emitter.convertIntToByte(destination, source);
    }

    public void convertIntToChar(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertIntToChar " + destination + ", " + source);
	emitter.convertIntToChar(destination, source);
    }

    public void convertIntToShort(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertIntToShort " + destination + ", " + source);
	emitter.convertIntToShort(destination, source);
    }

    /**
     * Long to int is the only narrowing conversion from long here; the other long conversions
     * widen to float or double.
     */
    public void convertLongToInt(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertLongToInt " + destination + ", " + source);
	emitter.convertLongToInt(destination, source);
    }

    public void convertLongToFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertLongToFloat " + destination + ", " + source);
	emitter.convertLongToFloat(destination, source);
    }

    public void convertLongToDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertLongToDouble " + destination + ", " + source);
	emitter.convertLongToDouble(destination, source);
    }

    /**
     * Float and double conversions to integer types are forwarded by name only; what happens to
     * NaN or out-of-range values is decided by the code the wrapped emitter generates.
     */
    public void convertFloatToInt(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertFloatToInt " + destination + ", " + source);
	emitter.convertFloatToInt(destination, source);
    }

    public void convertFloatToLong(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertFloatToLong " + destination + ", " + source);
	emitter.convertFloatToLong(destination, source);
    }

    public void convertFloatToDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertFloatToDouble " + destination + ", " + source);
	emitter.convertFloatToDouble(destination, source);
    }

    public void convertDoubleToInt(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertDoubleToInt " + destination + ", " + source);
	emitter.convertDoubleToInt(destination, source);
    }

    public void convertDoubleToLong(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertDoubleToLong " + destination + ", " + source);
	emitter.convertDoubleToLong(destination, source);
    }

    public void convertDoubleToFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("convertDoubleToFloat " + destination + ", " + source);
	emitter.convertDoubleToFloat(destination, source);
    }

    /**
     * Binary operations report the destination and then the first and second source, as in "addInt
     * d, a, b", matching the order of the arguments passed on.
     */
    public void addInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("addInt " + destination + ", " + source1 + ", " + source2);
	emitter.addInt(destination, source1, source2);
    }

    public void subtractInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("subtractInt " + destination + ", " + source1 + ", " + source2);
	emitter.subtractInt(destination, source1, source2);
    }

    public void multiplyInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("multiplyInt " + destination + ", " + source1 + ", " + source2);
	emitter.multiplyInt(destination, source1, source2);
    }

    /**
     * Division and remainder are forwarded as they are; any handling of a zero divisor belongs to
     * the wrapped emitter and happens after this message has been sent.
     */
    public void divideInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("divideInt " + destination + ", " + source1 + ", " + source2);
	emitter.divideInt(destination, source1, source2);
    }

    public void remainderInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("remainderInt " + destination + ", " + source1 + ", " + source2);
	emitter.remainderInt(destination, source1, source2);
    }

    public void andInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("andInt " + destination + ", " + source1 + ", " + source2);
	emitter.andInt(destination, source1, source2);
    }

    public void orInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("orInt " + destination + ", " + source1 + ", " + source2);
	emitter.orInt(destination, source1, source2);
    }

    public void xorInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("xorInt " + destination + ", " + source1 + ", " + source2);
	emitter.xorInt(destination, source1, source2);
    }

    /**
     * The shift count is the second source and, like the other operands, appears only through its
     * location's string form.
     */
    public void shiftLeftInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("shiftLeftInt " + destination + ", " + source1 + ", " + source2);
	emitter.shiftLeftInt(destination, source1, source2);
    }

    public void shiftRightInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("shiftRightInt " + destination + ", " + source1 + ", " + source2);
	emitter.shiftRightInt(destination, source1, source2);
    }

    public void shiftRightUnsignedInt(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("shiftRightUnsignedInt " + destination + ", " + source1 + ", " + source2);
	emitter.shiftRightUnsignedInt(destination, source1, source2);
    }

    /**
     * Negation takes a single source, so its message has two operands instead of three.
     */
    public void negateInt(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("negateInt " + destination + ", " + source);
	emitter.negateInt(destination, source);
    }

    /**
     * The long operations mirror the int ones one for one, with the same operand order and message
     * layout; only the name in the message and the wrapped method differ.
     */
    public void addLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("addLong " + destination + ", " + source1 + ", " + source2);
	emitter.addLong(destination, source1, source2);
    }

    public void subtractLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("subtractLong " + destination + ", " + source1 + ", " + source2);
	emitter.subtractLong(destination, source1, source2);
    }

    public void multiplyLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("multiplyLong " + destination + ", " + source1 + ", " + source2);
	emitter.multiplyLong(destination, source1, source2);
    }

    public void divideLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("divideLong " + destination + ", " + source1 + ", " + source2);
	emitter.divideLong(destination, source1, source2);
    }

    public void remainderLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("remainderLong " + destination + ", " + source1 + ", " + source2);
	emitter.remainderLong(destination, source1, source2);
    }

    public void andLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("andLong " + destination + ", " + source1 + ", " + source2);
	emitter.andLong(destination, source1, source2);
    }

    public void orLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("orLong " + destination + ", " + source1 + ", " + source2);
	emitter.orLong(destination, source1, source2);
    }

    public void xorLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("xorLong " + destination + ", " + source1 + ", " + source2);
	emitter.xorLong(destination, source1, source2);
    }

    public void shiftLeftLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("shiftLeftLong " + destination + ", " + source1 + ", " + source2);
	emitter.shiftLeftLong(destination, source1, source2);
    }

    public void shiftRightLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("shiftRightLong " + destination + ", " + source1 + ", " + source2);
	emitter.shiftRightLong(destination, source1, source2);
    }

    public void shiftRightUnsignedLong(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("shiftRightUnsignedLong " + destination + ", " + source1 + ", " + source2);
	emitter.shiftRightUnsignedLong(destination, source1, source2);
    }

    public void negateLong(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("negateLong " + destination + ", " + source);
	emitter.negateLong(destination, source);
    }

    /**
     * Float arithmetic here has add, subtract, multiply, divide, remainder and negate forms only,
     * with no bitwise or shift operations.
     */
    public void addFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("addFloat " + destination + ", " + source1 + ", " + source2);
	emitter.addFloat(destination, source1, source2);
    }

    public void subtractFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("subtractFloat " + destination + ", " + source1 + ", " + source2);
	emitter.subtractFloat(destination, source1, source2);
    }

    public void multiplyFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("multiplyFloat " + destination + ", " + source1 + ", " + source2);
	emitter.multiplyFloat(destination, source1, source2);
    }

    public void divideFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("divideFloat " + destination + ", " + source1 + ", " + source2);
	emitter.divideFloat(destination, source1, source2);
    }

    public void remainderFloat(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("remainderFloat " + destination + ", " + source1 + ", " + source2);
	emitter.remainderFloat(destination, source1, source2);
    }

    public void negateFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("negateFloat " + destination + ", " + source);
	emitter.negateFloat(destination, source);
    }

    /**
     * The double operations have the same six forms and the same operand order as the float ones.
     */
    public void addDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("addDouble " + destination + ", " + source1 + ", " + source2);
	emitter.addDouble(destination, source1, source2);
    }

    public void subtractDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("subtractDouble " + destination + ", " + source1 + ", " + source2);
	emitter.subtractDouble(destination, source1, source2);
    }

    public void multiplyDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("multiplyDouble " + destination + ", " + source1 + ", " + source2);
	emitter.multiplyDouble(destination, source1, source2);
    }

    public void divideDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("divideDouble " + destination + ", " + source1 + ", " + source2);
	emitter.divideDouble(destination, source1, source2);
    }

    public void remainderDouble(Location destination, Location source1, Location source2)
	throws CodeGenerationException
    {
	action.emit("remainderDouble " + destination + ", " + source1 + ", " + source2);
	emitter.remainderDouble(destination, source1, source2);
    }

    public void negateDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	action.emit("negateDouble " + destination + ", " + source);
	emitter.negateDouble(destination, source);
    }

    /**
     * The array location is reported as it is passed, with no element type, since the length does
     * not depend on it.
     */
    public void arrayLength(Location destination, Location array)
	throws CodeGenerationException
    {
	action.emit("arrayLength " + destination + ", " + array);
	emitter.arrayLength(destination, array);
    }

    /**
     * The message keeps the parameter order, so the element type's string form sits between the
     * array and the index.
     */
    public void arrayLoad(Location destination, Location array, JavaType elementType,
			  Location index)
	throws CodeGenerationException
    {
	action.emit("arrayLoad " + destination + ", " + array + ", " + elementType + ", " + index);
	emitter.arrayLoad(destination, array, elementType, index);
    }

    /**
     * There is no destination here: the array comes first and the stored value last, matching the
     * arguments passed on.
     */
    public void arrayStore(Location array, JavaType elementType, Location index, Location value)
	throws CodeGenerationException
    {
	action.emit("arrayStore " + array + ", " + elementType + ", " + index + ", " + value);
	emitter.arrayStore(array, elementType, index, value);
    }

    /**
     * Branches on two values report both values and then the label, so a branch to a label printed
     * as L reads "ifIntEqualJump a, b, L"; whether the jump is taken is decided only in the
     * generated code.
     */
    public void ifIntEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntEqualJump(value1, value2, label);
    }

    public void ifIntNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntNotEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntNotEqualJump(value1, value2, label);
    }

    public void ifIntLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntLessThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntLessThanJump(value1, value2, label);
    }

    public void ifIntLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntLessThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntLessThanOrEqualJump(value1, value2, label);
    }

    public void ifIntGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntGreaterThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntGreaterThanJump(value1, value2, label);
    }

    public void ifIntGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntGreaterThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntGreaterThanOrEqualJump(value1, value2, label);
    }

    /**
     * The bounds forms take two values like the other comparisons and are forwarded under their
     * own names, so the message shows which of the pair was chosen.
     */
    public void ifIntInBoundsJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntInBoundsJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntInBoundsJump(value1, value2, label);
    }

    public void ifIntNotInBoundsJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntNotInBoundsJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifIntNotInBoundsJump(value1, value2, label);
    }

    /**
     * The forms that compare with zero take one value; the zero is implied by the name and not
     * written in the message.
     */
    public void ifIntEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntEqualZeroJump " + value + ", " + label);
	emitter.ifIntEqualZeroJump(value, label);
    }

    public void ifIntNotEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntNotEqualZeroJump " + value + ", " + label);
	emitter.ifIntNotEqualZeroJump(value, label);
    }

    public void ifIntLessThanZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntLessThanZeroJump " + value + ", " + label);
	emitter.ifIntLessThanZeroJump(value, label);
    }

    public void ifIntLessThanOrEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntLessThanOrEqualZeroJump " + value + ", " + label);
	emitter.ifIntLessThanOrEqualZeroJump(value, label);
    }

    public void ifIntGreaterThanZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntGreaterThanZeroJump " + value + ", " + label);
	emitter.ifIntGreaterThanZeroJump(value, label);
    }

    public void ifIntGreaterThanOrEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifIntGreaterThanOrEqualZeroJump " + value + ", " + label);
	emitter.ifIntGreaterThanOrEqualZeroJump(value, label);
    }

    /**
     * Long branches come in six two-value forms but only equal and not-equal against zero, unlike
     * the six zero forms for int.
     */
    public void ifLongEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifLongEqualJump(value1, value2, label);
    }

    public void ifLongNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongNotEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifLongNotEqualJump(value1, value2, label);
    }

    public void ifLongLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongLessThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifLongLessThanJump(value1, value2, label);
    }

    public void ifLongLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongLessThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifLongLessThanOrEqualJump(value1, value2, label);
    }

    public void ifLongGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongGreaterThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifLongGreaterThanJump(value1, value2, label);
    }

    public void ifLongGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongGreaterThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifLongGreaterThanOrEqualJump(value1, value2, label);
    }

    public void ifLongEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongEqualZeroJump " + value + ", " + label);
	emitter.ifLongEqualZeroJump(value, label);
    }

    public void ifLongNotEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifLongNotEqualZeroJump " + value + ", " + label);
	emitter.ifLongNotEqualZeroJump(value, label);
    }

    /**
     * Float and double branches come as an if form and an unless form for each relation, each
     * forwarded under its own name, so the message records exactly which method was called.
     */
    public void ifFloatEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifFloatEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifFloatEqualJump(value1, value2, label);
    }

    public void unlessFloatEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessFloatEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessFloatEqualJump(value1, value2, label);
    }

    public void ifFloatLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifFloatLessThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifFloatLessThanJump(value1, value2, label);
    }

    public void unlessFloatLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessFloatLessThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessFloatLessThanJump(value1, value2, label);
    }

    public void ifFloatLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifFloatLessThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifFloatLessThanOrEqualJump(value1, value2, label);
    }

    public void unlessFloatLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessFloatLessThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessFloatLessThanOrEqualJump(value1, value2, label);
    }

    public void ifFloatGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifFloatGreaterThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifFloatGreaterThanJump(value1, value2, label);
    }

    public void unlessFloatGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessFloatGreaterThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessFloatGreaterThanJump(value1, value2, label);
    }

    public void ifFloatGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifFloatGreaterThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifFloatGreaterThanOrEqualJump(value1, value2, label);
    }

    public void unlessFloatGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessFloatGreaterThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessFloatGreaterThanOrEqualJump(value1, value2, label);
    }

    /**
     * The double branches repeat the float set exactly, with the same operand order.
     */
    public void ifDoubleEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifDoubleEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifDoubleEqualJump(value1, value2, label);
    }

    public void unlessDoubleEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessDoubleEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessDoubleEqualJump(value1, value2, label);
    }

    public void ifDoubleLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifDoubleLessThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifDoubleLessThanJump(value1, value2, label);
    }

    public void unlessDoubleLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessDoubleLessThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessDoubleLessThanJump(value1, value2, label);
    }

    public void ifDoubleLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifDoubleLessThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifDoubleLessThanOrEqualJump(value1, value2, label);
    }

    public void unlessDoubleLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessDoubleLessThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessDoubleLessThanOrEqualJump(value1, value2, label);
    }

    public void ifDoubleGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifDoubleGreaterThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifDoubleGreaterThanJump(value1, value2, label);
    }

    public void unlessDoubleGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessDoubleGreaterThanJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessDoubleGreaterThanJump(value1, value2, label);
    }

    public void ifDoubleGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifDoubleGreaterThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifDoubleGreaterThanOrEqualJump(value1, value2, label);
    }

    public void unlessDoubleGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("unlessDoubleGreaterThanOrEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.unlessDoubleGreaterThanOrEqualJump(value1, value2, label);
    }

    /**
     * Null checks take one reference value; null itself is implied by the name, as zero is in the
     * int zero forms.
     */
    public void ifRefEqualNullJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifRefEqualNullJump " + value + ", " + label);
	emitter.ifRefEqualNullJump(value, label);
    }

    public void ifRefNotEqualNullJump(Location value, Label label)
	throws CodeGenerationException
    {
	action.emit("ifRefNotEqualNullJump " + value + ", " + label);
	emitter.ifRefNotEqualNullJump(value, label);
    }

    /**
     * Reference equality takes two values and reports them like the numeric comparisons, before
     * the label.
     */
    public void ifRefEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifRefEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifRefEqualJump(value1, value2, label);
    }

    public void ifRefNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	action.emit("ifRefNotEqualJump " + value1 + ", " + value2 + ", " + label);
	emitter.ifRefNotEqualJump(value1, value2, label);
    }

    /**
     * Both the reference type and the constant pool reference appear in the message, in parameter
     * order, before the label.
     */
    public void ifInstanceOfJump(Location object, ReferenceType type,
				 ConstantPoolReference reference, Label label)
	throws CodeGenerationException
    {
	action.emit("ifInstanceOfJump " + object + ", " + type + ", " + reference + ", " + label);
	emitter.ifInstanceOfJump(object, type, reference, label);
    }

    /**
     * The negated form reports the same operands in the same order as ifInstanceOfJump.
     */
    public void ifNotInstanceOfJump(Location object, ReferenceType type,
				    ConstantPoolReference reference, Label label)
	throws CodeGenerationException
    {
	action.emit("ifNotInstanceOfJump " + object + ", " + type + ", " + reference + ", " + label);
	emitter.ifNotInstanceOfJump(object, type, reference, label);
    }

    /**
     * Unlike its neighbours this method declares no checked exception, so the wrapped emitter's
     * initializeClass cannot declare CodeGenerationException either. The boolean is appended as
     * true or false after both labels.
     */
    public void initializeClass(Metaclass metaclass, ConstantPoolReference reference, Label target,
				Label exception, boolean fallsThrough)
    {
	action.emit("initializeClass " + metaclass + ", " + reference + ", " + target + ", " + exception + ", " + fallsThrough);
	emitter.initializeClass(metaclass, reference, target, exception, fallsThrough);
    }

    /**
     * The message holds only the operation name, since there are no operands.
     */
    public void returnVoid()
	throws CodeGenerationException
    {
	action.emit("returnVoid");
	emitter.returnVoid();
    }

    /**
     * The returned value comes first and its Java type after it, matching the argument order.
     */
    public void returnValue(Location value, JavaType type)
	throws CodeGenerationException
    {
	action.emit("returnValue " + value + ", " + type);
	emitter.returnValue(value, type);
    }

    /**
     * The exception class and the exception label are printed by their string forms; no location
     * is involved.
     */
    public void throwNew(Metaclass exceptionClass, Label exception)
	throws CodeGenerationException
    {
	action.emit("throwNew " + exceptionClass + ", " + exception);
	emitter.throwNew(exceptionClass, exception);
    }

    /**
     * The string is inserted as it is, without quotes or escaping, so commas or line breaks inside
     * it appear verbatim in the message, and a null value shows as null.
     */
    public void loadStringConstant(Location destination, String value,
				   ConstantPoolReference reference)
	throws CodeGenerationException
    {
	action.emit("loadStringConstant " + destination + ", " + value + ", " + reference);
	emitter.loadStringConstant(destination, value, reference);
    }

    /**
     * The class constant is reported as its reference type and constant pool reference, after the
     * destination.
     */
    public void loadClassConstant(Location destination, ReferenceType type,
				  ConstantPoolReference reference)
	throws CodeGenerationException
    {
	action.emit("loadClassConstant " + destination + ", " + type + ", " + reference);
	emitter.loadClassConstant(destination, type, reference);
    }

    /**
     * The keys and targets are arrays, and concatenating an array gives Java's default form of
     * type code and identity hash, so the message shows which arrays were passed but not the keys
     * or labels in them.
     */
    public void switchJump(Location value, int[] keys, Label[] targets, Label defaultTarget)
	throws CodeGenerationException
    {
	action.emit("switchJump " + value + ", " + keys + ", " + targets + ", " + defaultTarget);
	emitter.switchJump(value, keys, targets, defaultTarget);
    }

    /**
     * The object location comes before the field, and the exception label is printed last, as in
     * the other field accesses.
     */
    public void getField(Location destination, Location object, Field field,
			 ConstantPoolReference reference, Label exception)
	throws CodeGenerationException
    {
	action.emit("getField " + destination + ", " + object + ", " + field + ", " + reference + ", " + exception);
	emitter.getField(destination, object, field, reference, exception);
    }

    /**
     * A static read has no object operand, so the field follows the destination directly.
     */
    public void getStatic(Location destination, Field field, ConstantPoolReference reference,
			  Label exception)
	throws CodeGenerationException
    {
	action.emit("getStatic " + destination + ", " + field + ", " + reference + ", " + exception);
	emitter.getStatic(destination, field, reference, exception);
    }

    /**
     * For a store the value comes after the field and its constant pool reference, so its position
     * differs from getField's destination.
     */
    public void putField(Location object, Field field, ConstantPoolReference reference,
			 Location value, Label exception)
	throws CodeGenerationException
    {
	action.emit("putField " + object + ", " + field + ", " + reference + ", " + value + ", " + exception);
	emitter.putField(object, field, reference, value, exception);
    }

    public void putStatic(Field field, ConstantPoolReference reference, Location value,
			  Label exception)
	throws CodeGenerationException
    {
	action.emit("putStatic " + field + ", " + reference + ", " + value + ", " + exception);
	emitter.putStatic(field, reference, value, exception);
    }

    /**
     * The argument locations are an array and print in Java's default array form, not as their
     * elements; the result location follows them and then the exception label.
     */
    public void invokeVirtual(Method method, ConstantPoolReference reference, Location[] arguments,
			      Location result, Label exception)
	throws CodeGenerationException
    {
	action.emit("invokeVirtual " + method + ", " + reference + ", " + arguments + ", " + result + ", " + exception);
	emitter.invokeVirtual(method, reference, arguments, result, exception);
    }

    /**
     * The invoke forms share one message layout and differ only in the name they report and the
     * wrapped method they call.
     */
    public void invokeSpecial(Method method, ConstantPoolReference reference, Location[] arguments,
			      Location result, Label exception)
	throws CodeGenerationException
    {
	action.emit("invokeSpecial " + method + ", " + reference + ", " + arguments + ", " + result + ", " + exception);
	emitter.invokeSpecial(method, reference, arguments, result, exception);
    }

    public void invokeStatic(Method method, ConstantPoolReference reference, Location[] arguments,
			     Location result, Label exception)
	throws CodeGenerationException
    {
	action.emit("invokeStatic " + method + ", " + reference + ", " + arguments + ", " + result + ", " + exception);
	emitter.invokeStatic(method, reference, arguments, result, exception);
    }

    public void invokeInterface(Method method, ConstantPoolReference reference,
				Location[] arguments, Location result, Label exception)
	throws CodeGenerationException
    {
	action.emit("invokeInterface " + method + ", " + reference + ", " + arguments + ", " + result + ", " + exception);
	emitter.invokeInterface(method, reference, arguments, result, exception);
    }

    /**
     * The class to instantiate is printed by its string form, after the destination and before the
     * constant pool reference.
     */
    public void newObject(Location destination, Metaclass type, ConstantPoolReference reference,
			  Label exception)
	throws CodeGenerationException
    {
	action.emit("newObject " + destination + ", " + type + ", " + reference + ", " + exception);
	emitter.newObject(destination, type, reference, exception);
    }

    /**
     * The single length location comes after the constant pool reference and before the exception
     * label.
     */
    public void newArray(Location destination, ArrayType type, ConstantPoolReference reference,
			 Location length, Label exception)
	throws CodeGenerationException
    {
	action.emit("newArray " + destination + ", " + type + ", " + reference + ", " + length + ", " + exception);
	emitter.newArray(destination, type, reference, length, exception);
    }

    /**
     * The lengths are an array, so like the invoke arguments they print in Java's default array
     * form rather than as each length.
     */
    public void newMultiArray(Location destination, ArrayType type, ConstantPoolReference reference,
			      Location[] lengths, Label exception)
	throws CodeGenerationException
    {
	action.emit("newMultiArray " + destination + ", " + type + ", " + reference + ", " + lengths + ", " + exception);
	emitter.newMultiArray(destination, type, reference, lengths, exception);
    }

    /**
     * The destination and the object are separate locations, both reported before the target type.
     */
    public void checkCast(Location destination, Location object, ReferenceType type,
			  ConstantPoolReference reference, Label exception)
	throws CodeGenerationException
    {
	action.emit("checkCast " + destination + ", " + object + ", " + type + ", " + reference + ", " + exception);
	emitter.checkCast(destination, object, type, reference, exception);
    }

    /**
     * The monitor operations report the object and the exception label only.
     */
    public void monitorEnter(Location object, Label exception)
	throws CodeGenerationException
    {
	action.emit("monitorEnter " + object + ", " + exception);
	emitter.monitorEnter(object, exception);
    }

    public void monitorExit(Location object, Label exception)
	throws CodeGenerationException
    {
	action.emit("monitorExit " + object + ", " + exception);
	emitter.monitorExit(object, exception);
    }

    /**
     * Throwing an object reports only its location and the exception label; throwNew instead
     * reports a class.
     */
    public void throwObject(Location object, Label exception)
	throws CodeGenerationException
    {
	action.emit("throwObject " + object + ", " + exception);
	emitter.throwObject(object, exception);
    }

    /**
     * Only the destination is reported, since the exception being loaded has no operand of its
     * own.
     */
    public void loadException(Location destination)
	throws CodeGenerationException
    {
	action.emit("loadException " + destination);
	emitter.loadException(destination);
    }

    /**
     * The handle location is reported as the source, after the destination, like a copy.
     */
    public void dereferenceHandle(Location destination, Location handle)
	throws CodeGenerationException
    {
	action.emit("dereferenceHandle " + destination + ", " + handle);
	emitter.dereferenceHandle(destination, handle);
    }
}
