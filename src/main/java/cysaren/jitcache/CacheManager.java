package cysaren.jitcache;

import java.io.PrintWriter;

import cysaren.compiler.CompilerOptions;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.java.JavaMachine;
import cysaren.metajava.jdk.JDKWorld;

/**
 * The compiler's side of the VM: compile requests come in here, and compiled code and failures go
 * back to the VM through the natives.
 */
public final class CacheManager
{
    static JDKWorld world;
    static JavaMachine machine;
    static CompilerOptions options;

    /**
     * The compiler thread releases the world's resources after this many compilations.
     */
    static int flushCount;

    /**
     * Moves the pending requests into the compiler thread's deque.
     */
    static void popAndPush(CompilerDeque deque)
    {
        throw new InternalCompilerError("not written yet");
    }

    static PrintWriter getErrorLog()
    {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Hands the code object of a method and its class dependencies to the VM.
     */
    static native void installCompiledCode(Class definer, int methodIndex, byte [] code,
                                           byte [] dependencyTags, Class [] dependencyClasses);

    /**
     * Tells the VM that a method failed verification.
     */
    static native void markVerificationFailure(Class definer, int methodIndex);

    /**
     * Tells the VM to stop compiling a method.
     */
    static native void disableCompilingMethod(Class definer, int methodIndex);
}
