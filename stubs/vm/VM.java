package vm;

import java.io.FileOutputStream;

import cysaren.jitcache.CacheManager;
import cysaren.jitcache.CompilerVersion;

/**
 * A plain stand-in for the VM's part in compiling: it asks CacheManager for a compile of each
 * method slot of a class, as the VM does, waits, and reports what the VM (vm.c) received for each.
 * Arguments: [-background] [-d DIRECTORY] CLASS TARGET, TARGET being intel86 or alpha; -d writes
 * each code object to DIRECTORY/CLASS.SLOT.
 */
public class VM implements CompilerVersion
{
    /** The name and descriptor of each method slot of a class. */
    public static native String [] methods(Class c);

    /**
     * What the VM received for a method slot since the last take, or null: "installed" with the
     * code, dependency tags and dependency classes, "failed verification" or "disabled".
     */
    public static native Object [] take(Class definer, int methodIndex);

    public static void main(String [] args) throws Exception
    {
        boolean background = false;
        String directory = null;
        int a = 0;
        for (; args[a].startsWith("-"); a++)
            if (args[a].equals("-background"))
                background = true;
            else
                directory = args[++a];
        Class c = Class.forName(args[a]);
        System.setProperty("cysaren.jitcache.target", args[a + 1]);

        // COMPILER_VERSION is the one this VM was built with; the field read is the JIT's.
        int version = CacheManager.class.getField("COMPILER_VERSION").getInt(null);
        if (version != COMPILER_VERSION)
        {
            System.err.println("compiler version " + version + ", the VM takes " + COMPILER_VERSION);
            System.exit(1);
        }

        // The VM never compiles a static initializer, which runs once.
        String [] methods = methods(c);
        for (int i = 0; i < methods.length; i++)
            if (!methods[i].startsWith("<clinit>"))
            {
                int [] done = background ? null : new int [1];
                CacheManager.compileMethod(c, i, done);
                if (done != null)
                    synchronized (done)
                    {
                        while (done[0] == 0)
                            done.wait();
                    }
            }

        for (int i = 0; i < methods.length; i++)
            if (!methods[i].startsWith("<clinit>"))
            {
                Object [] received;
                while ((received = take(c, i)) == null)
                    Thread.sleep(10);
                StringBuffer line = new StringBuffer(i + " " + methods[i] + ": " + received[0]);
                byte [] code = (byte []) received[1];
                if (code != null)
                {
                    line.append(", " + code.length + " bytes");
                    byte [] tags = (byte []) received[2];
                    Class [] classes = (Class []) received[3];
                    for (int t = 0, k = 0; t < tags.length; t++)
                    {
                        line.append((t == 0 ? "; dependencies " : ", ") + tags[t]);
                        for (int n = tags[t] == 3 ? 2 : 1; n > 0; n--)
                            line.append(" " + classes[k++].getName());
                    }
                    if (directory != null)
                    {
                        FileOutputStream out = new FileOutputStream(directory + "/" + c.getName() + "." + i);
                        out.write(code);
                        out.close();
                    }
                }
                System.out.println(line);
            }
    }
}
