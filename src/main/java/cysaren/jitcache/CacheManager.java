package cysaren.jitcache;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import cysaren.compiler.CompilerOptions;
import cysaren.compiler.java.JavaMachine;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.alpha.AlphaMachine;
import cysaren.machinecode.intel86.Intel86Machine;
import cysaren.metajava.jdk.JDKWorld;

/**
 * The compiler's side of the VM: compile requests come in here, and compiled code and failures go
 * back to the VM through the natives. The target is named by the property cysaren.jitcache.target
 * (else this processor), the options by the cysaren.compiler properties, and the error log by
 * cysaren.jitcache.errorLog (else standard error).
 */
public final class CacheManager implements CompilerVersion
{
    static JDKWorld world;
    static JavaMachine machine;
    static CompilerOptions options;

    /**
     * The compiler thread releases the world's resources after this many compilations.
     */
    static int flushCount = 100;

    private static CompilerThread thread;
    private static final CompilerDeque pending = new CompilerDeque();
    private static PrintWriter errorLog;

    /**
     * The VM's entry for a compile request of a method slot. A synchronous requester passes an
     * int[1] that is set to 1 and notified once the compile is over; a background one passes null.
     */
    public static void compileMethod(Class definer, int methodIndex, Object synchronizingObject)
    {
        CompilerThread t = start();
        synchronized (t)
        {
            pending.push(new CompilerEntry(definer, methodIndex, synchronizingObject));
            t.notify();
        }
    }

    private static synchronized CompilerThread start()
    {
        if (thread == null)
        {
            world = JDKWorld.SYSTEM_WORLD;
            options = new CompilerOptions(System.getProperties(), "cysaren.compiler");
            String name = System.getProperty("cysaren.jitcache.target");
            ProcessorInfo target = name == null ? ProcessorInfo.forSelf() : ProcessorInfo.forName(name);
            if (target.getArchitecture() == ProcessorInfo.ALPHA)
                machine = new AlphaMachine(target, options);
            else
                machine = new Intel86Machine(target, options);
            thread = new CompilerThread();
            thread.start();
        }
        return thread;
    }

    /**
     * Moves the pending requests into the compiler thread's deque.
     */
    static void popAndPush(CompilerDeque deque)
    {
        synchronized (thread)
        {
            for (CompilerEntry entry = pending.popFirst(); entry != null; entry = pending.popFirst())
                deque.push(entry);
        }
    }

    static synchronized PrintWriter getErrorLog()
    {
        if (errorLog == null)
        {
            String name = System.getProperty("cysaren.jitcache.errorLog");
            try
            {
                errorLog = name == null ? new PrintWriter(System.err, true)
                    : new PrintWriter(new FileWriter(name, true), true);
            }
            catch (IOException e)
            {
                errorLog = new PrintWriter(System.err, true);
            }
        }
        return errorLog;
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
