package cysaren.javaops;

import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.ssakit.Node;

/**
 * Reads a field of an object.
 */
public class GetField extends FieldGetter
{
    public int getSuccCount()
    {
	throw new InternalCompilerError("not written yet");
    }

    public Node getSucc(int n)
    {
	throw new InternalCompilerError("not written yet");
    }

    public void setSucc(int n, Node node)
    {
	throw new InternalCompilerError("not written yet");
    }

    public void emit(Emitter emitter)
    {
	throw new InternalCompilerError("not written yet");
    }
}
