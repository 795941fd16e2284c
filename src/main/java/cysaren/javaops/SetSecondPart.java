package cysaren.javaops;

import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Variable;

/**
 * Marks a stack slot as the second part of a two-word value.
 */
public class SetSecondPart extends UnaryOp
{
    private SecondPartType type;

    public SetSecondPart(Variable dest, SecondPartType type)
    {
	super(dest, null);
	this.type = type;
    }

    public void emit(Emitter emitter)
    {
	throw new InternalCompilerError("not written yet");
    }
}
