package cysaren.compiler.java;

/**
 * What a DebugEmitter does with the message for each thing it emits.
 */
public abstract class DebugAction
{
    /** the emitter that the DebugEmitter wraps; it sets this */
    JavaOpEmitter emitter;

    /** Handle the message for the next thing emitted. */
    public abstract void emit(String string);

    /** The emitter that the DebugEmitter wraps. */
    protected JavaOpEmitter getEmitter()
    {
	return emitter;
    }
}
