package cysaren.compiler.java;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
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

    public DebugEmitter(JavaOpEmitter emitter, DebugAction action)
    {
	this.emitter = emitter;
	this.action = action;
    }

    public Label newLabel(String name)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void entry(String name, Location[] parameters)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void jump(Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void end()
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public Label newLabel()
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void label(Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void printMessage(String message)
    {
	throw new InternalCompilerError("not written yet");
    }

    public void loadIntConstant(Location destination, int value)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void loadLongConstant(Location destination, long value)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void loadFloatConstant(Location destination, float value)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void loadDoubleConstant(Location destination, double value)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void loadNullConstant(Location destination)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertIntToLong(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertIntToFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertIntToDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertIntToByte(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertIntToChar(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertIntToShort(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertLongToInt(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertLongToFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertLongToDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertFloatToInt(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertFloatToLong(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertFloatToDouble(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertDoubleToInt(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertDoubleToLong(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void convertDoubleToFloat(Location destination, Location source)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void arrayLength(Location destination, Location array)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void arrayLoad(Location destination, Location array, JavaType elementType,
			  Location index)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void arrayStore(Location array, JavaType elementType, Location index, Location value)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntInBoundsJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntNotInBoundsJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntNotEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntLessThanZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntLessThanOrEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntGreaterThanZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifIntGreaterThanOrEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongNotEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifLongNotEqualZeroJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifFloatEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessFloatEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifFloatLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessFloatLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifFloatLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessFloatLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifFloatGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessFloatGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifFloatGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessFloatGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifDoubleEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessDoubleEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifDoubleLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessDoubleLessThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifDoubleLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessDoubleLessThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifDoubleGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessDoubleGreaterThanJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifDoubleGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void unlessDoubleGreaterThanOrEqualJump(Location value1, Location value2, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifRefEqualNullJump(Location value, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifInstanceOfJump(Location object, ReferenceType type,
				 ConstantPoolReference reference, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void ifNotInstanceOfJump(Location object, ReferenceType type,
				    ConstantPoolReference reference, Label label)
	throws CodeGenerationException
    {
	throw new InternalCompilerError("not written yet");
    }

    public void initializeClass(Metaclass metaclass, ConstantPoolReference reference,
				Label target, Label exception, boolean fallsThrough)
    {
	throw new InternalCompilerError("not written yet");
    }
}
