/*
 * Drives CacheManager.compileMethod the way the VM does and checks, through the VM stub's take,
 * what the VM ends up receiving for each method slot. A request either passes a one-element int
 * array, which compile() waits on until its flag turns nonzero, or passes null and is polled.
 * Tests that swap CacheManager's static machine, world or flushCount put them back in finally
 * blocks, because every test shares the one compiler that start() sets going. Refusals and retries
 * are checked in the error log file named by a system property.
 */
package cysaren.jitcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaMachine;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.intel86.Intel86Machine;
import cysaren.metajava.JavaType;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.jdk.JDKWorld;
import cysaren.samples.Basics;
import cysaren.samples.Calls;
import cysaren.ssakit.VerificationException;
import cysaren.util.Vector;
import vm.VM;

/** Compile requests made as the VM makes them, and what the VM receives (stubs/vm). */
public class CacheManagerTest
{
    /**
     * Temporary file that receives the compiler's error log; log() reads it whole, so entries from
     * every earlier test are in it too.
     */
    static File log;

    @BeforeClass
    public static void start() throws Exception
    {
        log = File.createTempFile("jitcache", ".log");
        log.deleteOnExit();
        // The properties are set before the request below starts the compiler.
        System.setProperty("cysaren.jitcache.errorLog", log.getPath());
        System.setProperty("cysaren.jitcache.target", "intel86");
        // A request without a class does nothing but start the compiler.
        CacheManager.compileMethod(null, 0, null);
    }

    static int slot(Class c, String method)
    {
        // A method's slot is its descriptor's index in VM.methods; a descriptor that is not in the
        // list gives -1.
        return Arrays.asList(VM.methods(c)).indexOf(method);
    }

    /** Requests a compile and waits for it, as the VM does, and takes what the VM received. */
    static Object [] compile(Class c, int slot) throws InterruptedException
    {
        // Clears any result left for this slot, so the take after the wait returns only what this
        // request produced.
        VM.take(c, slot);
        int [] done = new int [1];
        CacheManager.compileMethod(c, slot, done);
        // done is both the monitor and the flag; looping on the flag covers a completion that
        // lands before wait() is reached, and any spurious wakeup.
        synchronized (done)
        {
            while (done[0] == 0)
                done.wait();
        }
        return VM.take(c, slot);
    }

    static void assertInstalled(String method, Object [] received) throws Exception
    {
        // Element 0 is the VM's status word; for installed code, element 1 is the code object,
        // which opens with the code stream's magic number.
        assertEquals(method, "installed", received[0]);
        byte [] code = (byte []) received[1];
        assertEquals(method, CodeStream.MAGIC_NUMBER,
                     new DataInputStream(new ByteArrayInputStream(code)).readInt());
    }

    static String log() throws Exception
    {
        return new String(Files.readAllBytes(log.toPath()));
    }

    @Test(timeout = 60000)
    public void synchronousRequestInstallsCodeWithDependencies() throws Exception
    {
        // create() inlines Calls.<init> and, from it, Object.<init>, in another package.
        Object [] received = compile(Calls.class, slot(Calls.class, "create()Lcysaren/samples/Calls;"));
        assertInstalled("create", received);
        // Elements 2 and 3 are checked against the exact values recorded for create(), whose
        // inlining pulls in two constructors.
        assertArrayEquals(new byte [] { 1, 2, 3 }, (byte []) received[2]);
        assertArrayEquals(new Class [] { Object.class, Object.class, Calls.class, Object.class },
                          (Class []) received[3]);
    }

    @Test(timeout = 60000)
    public void backgroundRequestsAllComplete() throws Exception
    {
        String [] methods = VM.methods(Calls.class);
        // Queues a request for every slot of Calls with no done array, so none of them blocks;
        // each slot is cleared first, as in compile().
        for (int i = 0; i < methods.length; i++)
        {
            VM.take(Calls.class, i);
            CacheManager.compileMethod(Calls.class, i, null);
        }
        for (int i = 0; i < methods.length; i++)
        {
            Object [] received;
            // Nothing wakes a background requester, so each slot is polled every 10 ms until its
            // result arrives, bounded by the 60 second timeout.
            while ((received = VM.take(Calls.class, i)) == null)
                Thread.sleep(10);
            assertInstalled(methods[i], received);
        }
    }

    @Test(timeout = 60000)
    public void refusedMethodIsLoggedAndDisabled() throws Exception
    {
        String [] methods = VM.methods(Basics.class);
        for (int i = 0; i < methods.length; i++)
        {
            Object [] received = compile(Basics.class, i);
            // Only greet is expected to be refused; every other method of Basics must install.
            if (methods[i].startsWith("greet("))
                assertEquals("disabled", received[0]);
            else
                assertInstalled(methods[i], received);
        }
        String nl = System.lineSeparator();
        // (?s) lets .* cross line breaks, so greet's entry can sit anywhere in the log, and the
        // exception's message after it must mention invokedynamic.
        assertTrue(log().matches("(?s).*Class: class cysaren.samples.Basics" + nl
                                 + "Method: greet\\(Ljava/lang/String;\\)Ljava/lang/String;" + nl
                                 + "Bytes: \\d+" + nl
                                 + "Exception: cysaren.compiler.CompilationException" + nl
                                 + ".*invokedynamic.*"));
    }

    static int failures;

    /** Throws a checked exception where none is declared. */
    static <T extends Throwable> void sneak(Throwable t) throws T
    {
        // The cast to T is erased, so the throwable leaves unchecked through methods such as
        // usesHandles that declare no checked exception.
        throw (T) t;
    }

    @Test(timeout = 60000)
    public void verificationFailureIsRetriedWithoutInliningThenMarked() throws Exception
    {
        JavaMachine machine = CacheManager.machine;
        final Vector thresholds = new Vector();
        // Kept to show afterwards that the retry without inlining leaves the shared options'
        // threshold as it was.
        int threshold = CacheManager.options.getInliningThreshold();
        // Fails verification while failures last, and records the inlining threshold of each
        // flowgraph that reaches the emitter.
        CacheManager.machine = new Intel86Machine(ProcessorInfo.forName("intel86"), CacheManager.options)
            {
                public boolean usesHandles()
                {
                    // failures-- compares the old value, so failures = 1 fails one call and
                    // failures = 2 fails two before usesHandles passes.
                    if (failures-- > 0)
                        CacheManagerTest.<RuntimeException>sneak(new VerificationException(null));
                    return super.usesHandles();
                }

                public Emitter newEmitter(JavaFlowgraph flowgraph)
                {
                    thresholds.add(Integer.valueOf(flowgraph.getOptions().getInliningThreshold()));
                    return super.newEmitter(flowgraph);
                }
            };
        try
        {
            int callTwice = slot(Calls.class, "callTwice(I)I");
            failures = 1;
            assertInstalled("callTwice", compile(Calls.class, callTwice));
            // Only the retry reached newEmitter, and its flowgraph had threshold 0, so the failing
            // attempt threw before any emitter was made.
            assertEquals("[0]", thresholds.toString());
            assertEquals(threshold, CacheManager.options.getInliningThreshold());
            assertTrue(log().contains("Method: callTwice(I)I" + System.lineSeparator()
                                      + "Exception: cysaren.ssakit.VerificationException"
                                      + System.lineSeparator() + "Inlining-Threshold: " + threshold
                                      + " (retrying with inlining off)"));

            failures = 2;
            // With two failures the retry fails as well and the slot gets failed verification;
            // thresholds stays unchanged because neither attempt reached newEmitter.
            assertEquals("failed verification", compile(Calls.class, callTwice)[0]);
            assertEquals("[0]", thresholds.toString());
        }
        finally
        {
            CacheManager.machine = machine;
        }
    }

    @Test(timeout = 60000)
    public void resourcesAreReleasedEveryFlushCountCompiles() throws Exception
    {
        final StringBuffer events = new StringBuffer();
        JDKWorld world = CacheManager.world;
        CacheManager.world = new JDKWorld()
            {
                public JavaType findType(Class reflection) throws MetaclassLoaderException
                {
                    events.append('c');
                    return SYSTEM_WORLD.findType(reflection);
                }

                public void releaseResources()
                {
                    events.append('r');
                    SYSTEM_WORLD.releaseResources();
                }
            };
        // With flushCount 3 the world is released once every three compiles, which the events show
        // as cccr groups.
        CacheManager.flushCount = 3;
        try
        {
            for (int i = 0; i < 10; i++)
                compile(Basics.class, slot(Basics.class, "sum([I)I"));
            // A release comes after its compile's requester wakes, so the one after an earlier
            // test's last compile may come first, and the one after the last compile may be late.
            assertTrue(events.toString(), events.toString().matches("r?c{1,3}r(cccr)+c{0,3}r?"));
        }
        finally
        {
            CacheManager.world = world;
            CacheManager.flushCount = 100;
        }
    }
}
