package cysaren.jitcache;

/**
 * This interface contains a constant matching the version of JITcache.
 */
public interface CompilerVersion
{
    /**
     * A compile-time constant is inlined into the classes that use it, so those classes must be
     * recompiled when the value changes.
     */
    public static final int COMPILER_VERSION = 5;
}
