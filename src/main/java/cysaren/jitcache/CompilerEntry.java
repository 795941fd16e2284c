/*
 * Holds one request to compile a single method, named by its defining class and method index, and
 * runs it. The method is looked up through the cache manager's world, built into a flowgraph,
 * emitted as machine code bytes and installed together with its dependency lists. Any failure is
 * caught, recorded against the method in CacheManager and written to the error log. A synchronous
 * request carries an int array that is flagged and notified once compilation ends, whether or not
 * it succeeded. The next and prev fields link the entry into a CompilerDeque.
 */
package cysaren.jitcache;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerOptions;
import cysaren.compiler.java.DebugAction;
import cysaren.compiler.java.DebugEmitter;
import cysaren.compiler.java.DependencySet;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.CodeStreamEmitter;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.metajava.jdk.JDKMetaclass;
import cysaren.ssakit.VerificationException;
import cysaren.util.IntVector;
import cysaren.util.Vector;

final class CompilerEntry
{
    private Class definer;
    private int methodIndex;
    /**
     * Non-null only for synchronous requests. Element 0 is set to 1 when compilation ends, and the
     * array itself is the monitor that waiters are notified on.
     */
    private int [] synchronizingObject;

    /**
     * Links owned by CompilerDeque; both must be null whenever the entry is pushed.
     */
    CompilerEntry next;
    CompilerEntry prev;

    CompilerEntry(Class definer, int methodIndex, Object synchronizingObject)
    {
        this.definer = definer;
        this.methodIndex = methodIndex;
        // The cast throws ClassCastException for anything other than an int array or null.
        this.synchronizingObject = (int []) synchronizingObject;
    }

    boolean isSynchronous()
    {
        return synchronizingObject != null;
    }

    public String toString()
    {
        return definer + "#" + methodIndex
            + (synchronizingObject == null ? ""
               : " for 0x" + Integer.toHexString(8 * System.identityHashCode(synchronizingObject)));
    }

    void compile()
    {
        if (synchronizingObject == null)
            runCompiler();
        else
        {
            try
            {
                runCompiler();
            }
            finally
            {
                // The finally block signals even if runCompiler throws, so a thread waiting on the
                // array is not left blocked. notifyAll needs the array's monitor, so the flag is
                // written under that same lock.
                synchronized (synchronizingObject)
                {
                    synchronizingObject[0] = 1;
                    synchronizingObject.notifyAll();
                }
            }
        }
    }

    void runCompiler()
    {
        // A request with no defining class compiles nothing, but for a synchronous request compile
        // still sets the flag.
        if (definer == null)
            return;

        // Declared outside the try so the error report can name the method if it was found before
        // the failure.
        Method method = null;
        try
        {
            Metaclass metaclass = (Metaclass) CacheManager.world.findType(definer);
            method = metaclass.getMethod(methodIndex);

            // Filled in while the method compiles, then handed to installCode.
            DependencySet dependencies = new DependencySet(metaclass);
            byte [] codeStream = compileMethod(method, dependencies);
            installCode(definer, methodIndex, codeStream, dependencies);
        }
        catch (Throwable exception)
        {
            // Every Throwable lands here, errors included, so a failing method returns normally to
            // its caller. Verification failures are recorded separately from all other failures.
            if (exception instanceof VerificationException)
                CacheManager.markVerificationFailure(definer, methodIndex);
            else
                CacheManager.disableCompilingMethod(definer, methodIndex);

            PrintWriter log = CacheManager.getErrorLog();

            log.println("Class: " + definer);

            String name;
            // method is still null when the lookup itself failed, so the report falls back to the
            // index, e.g. "#7".
            if (method == null)
                name = "#" + methodIndex;
            else
                name = getMethodName(method);

            log.println("Method: " + name);
            if (method != null && method.getCode() != null)
                log.println("Bytes: " + method.getCode().getCodeLength());
            log.println("Exception: " + exception.getClass().getName());
            log.println("Date: " + new Date());
            log.println();
            exception.printStackTrace(log);
            log.println();
        }
    }

    private byte [] compileMethod(Method method, DependencySet dependencies)
        throws CompilationException, IOException
    {
        JavaFlowgraph flowgraph = createFlowgraph(method, dependencies);

        // One emitter object is used under two types: as a JavaOpEmitter it receives the ops, and
        // as a CodeStreamEmitter it finalizes and hands back the code stream.
        CodeStreamEmitter emitter = (CodeStreamEmitter) CacheManager.machine.newEmitter(flowgraph);
        JavaOpEmitter javaEmitter = (JavaOpEmitter) emitter;
        // When debugging is on for this method, ops pass through a DebugEmitter whose action hands
        // each message to the emitter's printMessage.
        if (debugMethod(method))
        {
            javaEmitter = new DebugEmitter(javaEmitter, new DebugAction()
                {
                    public void emit(String string)
                    {
                        getEmitter().printMessage(string);
                    }
                });
        }

        flowgraph.emit(javaEmitter);

        // Runs after all ops are emitted and before the code stream is read.
        emitter.finalizeCS();

        CodeStream codeStream = emitter.getCodeStream();
        return codeStream.getBytes();
    }

    /**
     * Compiles the method to a flowgraph and, on a VerificationException, retries once with
     * inlining turned off.
     */
    private JavaFlowgraph createFlowgraph(Method method, DependencySet dep)
        throws CompilationException
    {
        JavaMachine machine = CacheManager.machine;
        CompilerOptions options = CacheManager.options;
        try
        {
            return JavaFlowgraph.compileMethod(method, machine, options, dep);
        }
        catch (VerificationException exception)
        {
            // if already trying without inlining, rethrow
            int threshold = options.getInliningThreshold();
            if (threshold == 0)
                throw exception;

            // The first failure is logged even when the retry goes on to succeed.
            PrintWriter log = CacheManager.getErrorLog();
            log.println("Class: " + method.getDefiningClass());
            log.println("Method: " + getMethodName(method));
            log.println("Exception: " + exception.getClass().getName());
            log.println("Inlining-Threshold: " + threshold + " (retrying"
                        + " with inlining off)");
            log.println("Date: " + new Date());
            log.println();
            exception.printStackTrace(log);
            log.println();

            // The retry works on a copy, so the shared CacheManager options keep their threshold.
            // For example, a threshold of 20 is logged, this method is rebuilt with 0, and later
            // requests still inline at 20. A second VerificationException goes on to runCompiler.
            CompilerOptions opt = options.copy();
            opt.setInliningThreshold(0);
            return JavaFlowgraph.compileMethod(method, machine, opt, dep);
        }
    }

    /**
     * Returns the name followed by the signature, or only the name when the signature cannot be
     * loaded.
     */
    private String getMethodName(Method method)
    {
        String name = method.getName();

        try
        {
            return name + method.getSignature();
        }
        catch (MetaclassLoaderException e)
        {
            // signature unavailable; fall back to the bare name
        }
        return name;
    }

    /**
     * Flattens the dependency set into a byte tag array and a Class array for CacheManager. Tags
     * are 1 for signature, 2 for implementation and 3 for package-access dependencies, one tag per
     * dependency, in that order.
     */
    void installCode(Class definer, int index, byte [] codeStreamData, DependencySet dep)
    {
        // convert:
        // vector of classes -> ints, vector of classes
        IntVector tags = new IntVector();
        Vector classes = new Vector();

        for (Enumeration signatureDependencies = dep.enumerateSignatureDependencies();
             signatureDependencies.hasMoreElements();)
        {
            tags.add(1);
            classes.add(signatureDependencies.nextElement());
        }

        for (Enumeration implementationDependencies = dep.enumerateImplementationDependencies();
             implementationDependencies.hasMoreElements();)
        {
            tags.add(2);
            classes.add(implementationDependencies.nextElement());
        }

        for (Enumeration packageAccessDependencies = dep.enumeratePackageAccessDependencies();
             packageAccessDependencies.hasMoreElements();)
        {
            // A package-access dependency takes one tag but two classes, implementation then
            // signature, so the arrays can differ in length. For example, one signature dependency
            // plus one package-access pair give tags [1, 3] and three classes.
            tags.add(3);
            DependencySet.PackageAccess pair = (DependencySet.PackageAccess) packageAccessDependencies.nextElement();
            classes.add(pair.getImplementation());
            classes.add(pair.getSignature());
        }

        byte [] dependencyTags = new byte [tags.size()];
        // The byte cast loses nothing, since only the tags 1, 2 and 3 are ever added.
        for (int i = 0; i < dependencyTags.length; i++)
            dependencyTags[i] = (byte) tags.get(i);

        Class [] dependencyClasses = new Class [classes.size()];
        for (int i = 0; i < dependencyClasses.length; i++)
            dependencyClasses[i] = ((JDKMetaclass) classes.get(i)).getReflection();

        CacheManager.installCompiledCode(definer, methodIndex, codeStreamData, dependencyTags, dependencyClasses);
    }


    private boolean debugMethod(Method method)
    {
        return false;
    }

    // debug individual method
    private static final String DEBUG_CLASS = "javasoft.sqe.tests.vm.constantpool.InterfMethod001.InterfMethod00101.InterfMethod00101";
    private static final String DEBUG_NAME = "main";
}
