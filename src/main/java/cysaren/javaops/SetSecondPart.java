package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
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

    protected PotentialType computeType()
    {
	return type;
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print(type);
    }

    // The phantom slot holds nothing, so no code is needed.
    public void emit(Emitter emitter)
    {
    }
}
