package cysaren.javaops;

import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Node;

/**
 * Exits the monitor of an object.
 */
public class MonitorExit extends BranchOp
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
