package cysaren.compiler.java;

import cysaren.compiler.InternalCompilerError;

/**
 * What a DebugEmitter does with the message for each thing it emits.
 */
public abstract class DebugAction
{
    /** Handle the message for the next thing emitted. */
    public abstract void emit(String string);

    /** The emitter that the DebugEmitter wraps. */
    protected JavaOpEmitter getEmitter()
    {
	throw new InternalCompilerError("not written yet");
    }
}
