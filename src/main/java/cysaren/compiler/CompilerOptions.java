package cysaren.compiler;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Compiler options.  These control various configuration parameters of the
 * optimizer.
 *
 */

public class CompilerOptions implements Optimization, Cloneable {

    /** A human-readable string describing the value of the options. */
    public String toString() {
        // The labels here say "useMemoryTiming" and so on, while setOption expects "memoryTiming",
        // so this output cannot be fed back as property names.
        return new StringBuffer("(optimizationLevel = ")
            .append(getOptimizationLevel()).append(", ")
            .append("inliningThreshold = ")
            .append(getInliningThreshold()).append(", ")
            .append("maximumDepth = ")
            .append(getMaximumDepth()).append(", ")
            .append("consistencyCheckThreshold = ")
            .append(getConsistencyCheckThreshold()).append(", ")
            .append("useMemoryTiming = ")
            .append(useMemoryTiming()).append(", ")
            .append("useCycleCounting = ")
            .append(useCycleCounting()).append(", ")
            .append("useMethodCounting = ")
            .append(useMethodCounting()).append(", ")
            .append("useDebugNames = ")
            .append(useDebugNames()).append(", ")
            .append("useExtendedPrecision = ")
            .append(useExtendedPrecision()).append(", ")
            .append("useStaticInlining = ")
            .append(useStaticInlining())
            .append(")").toString();
    }


    /**
     * Construct an empty object setting all options to their default
     * values.
     */
    public CompilerOptions() {}


    /**
     * Construct a compiler option object and load settings from
     * the given properties object.  For each property whose name starts
     * with the given prefix, we define the rest of the property name
     * to be the name of an option and its value to be the value of that
     * option.  For any options which are not in the prefix, we leave the
     * current value alone (if any).
     *
     * @param properties  a set of properties, presumably from the System
     *  object
     * @param prefix  the common prefix for all compile-time optimization
     *  properties.  If this prefix doesn't end with a period, we add
     *  one as a separator.
     *
     * @see #setOption(java.lang.String, java.lang.String)
     */
    public CompilerOptions(Properties properties, String prefix) {
        // Adds the separator so that, with prefix "cysaren.compiler", the property
        // "cysaren.compiler.maximumDepth" yields the option name "maximumDepth".
        if (!prefix.endsWith(".")) {
            prefix = prefix + ".";
        }

        // propertyNames also lists keys from the defaults of the Properties, and getProperty below
        // reads those defaults too. Enumeration order is unspecified, but each option is set
        // independently.
        Enumeration e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (name.startsWith(prefix)) {
                String key = name.substring(prefix.length());
                // A malformed value throws out of the constructor; an unknown name only prints a
                // warning and the load continues.
                setOption(key, properties.getProperty(name));
            }
        }
    }


    /**
     * Set a compile-time optimization option by name.  The option name
     * must be one of the current option names, and the value must be
     * suitable for that option.  Boolean option values can be "true",
     * "t", "on", and "yes" for true, or "false", "f", "off", and "no"
     * for false.  If an option is unknown, a warning is printed to
     * <code>System.err</code>, but no error is reported.
     *
     * @param name Name of the relevant compiler option.
     * @param value Value of the relevant compiler option.
     */
    public void setOption(String name, String value) {
        // Option names are matched case-sensitively. Integer values go through Integer.parseInt,
        // so a non-numeric value throws NumberFormatException. No range check is made, so zero or
        // negative values are stored as given.
        if (name.equals("optimizationLevel")) {
            setOptimizationLevel(Integer.parseInt(value));
        } else if (name.equals("inliningThreshold")) {
            setInliningThreshold(Integer.parseInt(value));
        } else if (name.equals("maximumDepth")) {
            setMaximumDepth(Integer.parseInt(value));
        } else if (name.equals("consistencyCheckThreshold")) {
            setConsistencyCheckThreshold(Integer.parseInt(value));
        } else if (name.equals("memoryTiming")) {
            // Unlike an unknown option name, an unrecognised boolean value is not just warned
            // about: parseBoolean throws InternalCompilerError.
            if (parseBoolean(value)) {
                enableMemoryTiming();
            } else {
                disableMemoryTiming();
            }
        } else if (name.equals("cycleCounting")) {
            if (parseBoolean(value)) {
                enableCycleCounting();
            } else {
                disableCycleCounting();
            }
        } else if (name.equals("methodCounting")) {
            if (parseBoolean(value)) {
                enableMethodCounting();
            } else {
                disableMethodCounting();
            }
        } else if (name.equals("debugNames")) {
            if (parseBoolean(value)) {
                enableDebugNames();
            } else {
                disableDebugNames();
            }
        } else if (name.equals("extendedPrecision")) {
            if (parseBoolean(value)) {
                enableExtendedPrecision();
            } else {
                disableExtendedPrecision();
            }
        } else if (name.equals("staticInlining")) {
            if (parseBoolean(value)) {
                enableStaticInlining();
            } else {
                disableStaticInlining();
            }
        } else {
            // The option is left unchanged; this is the only setOption path that does not throw on
            // bad input.
            System.err.println("warning: unknown compiler option: "
                               + name + " = " + value);
        }
    }


    /**
     * Parse a boolean value encoded as a string.  <code>true</code>,
     * <code>t</code>, <code>on</code>, and <code>yes</code> are
     * interpreted as <code>true</code>.  <code>false</code>,
     * <code>f</code>, <code>off</code>, and <code>no</code> are interpreted
     * as false.
     *
     * @param value The value to convert into a boolean.
     *
     * @return <code>true</code> or <code>false</code> depending on
     * the input.
     */
    private boolean parseBoolean(String value) {
        // Matching ignores case, so "Yes", "ON" and "T" are accepted. Any other string, including
        // an empty one, is an error.
        if (value.equalsIgnoreCase("true") ||
            value.equalsIgnoreCase("t") ||
            value.equalsIgnoreCase("on") ||
            value.equalsIgnoreCase("yes")) {
            return true;
        } else if (value.equalsIgnoreCase("false") ||
                   value.equalsIgnoreCase("f") ||
                   value.equalsIgnoreCase("off") ||
                   value.equalsIgnoreCase("no")) {
            return false;
        } else {
            throw new InternalCompilerError("illegal boolean value: " + value);
        }
    }
    

    /** Create an identical copy of this object. */
    public CompilerOptions copy() {
        // clone is not overridden here, so Object.clone copies every field. All fields declared in
        // this class are primitives, so the copy shares no state with this object.
        try {
            return (CompilerOptions) clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this exception is not expected. It is rethrown as
            // an unchecked compiler error.
            throw new InternalCompilerError(e.getMessage());
        }
    }


    // General optimization options

    /** Returns the general all purpose optimization level. */
    public int getOptimizationLevel() { return optimizationLevel; }

    /**
     * Sets the general all purpose optimization level.
     *
     * @param value New value for the general all purpose optimization level.
     */
    public void setOptimizationLevel(int value) {
        optimizationLevel = value;
    }

    private int optimizationLevel = 1;


    // Inlining


    /**
     * Returns the threshold for inlining methods.
     */
    public int getInliningThreshold() { return inliningThreshold; }


    /**
     * Sets the inlining threshold.
     *
     * @param value New value for the inlining threshold.
     *
     * @see cysaren.compiler.CompilerOptions#getInliningThreshold()
     */
    public void setInliningThreshold(int value) {
        inliningThreshold = value;
        // The flag records an explicit set, including one that sets the default value 50 again.
        inliningThresholdSet = true;
    }

    private int inliningThreshold = 50;
    private boolean inliningThresholdSet = false;


    /**
     * Returns the maximum depth we inline methods to.
     */
    public int getMaximumDepth() { return maximumDepth; }


    /**
     * Sets the maximum inlining depth.
     *
     * @param value New value for the maximum inlining depth.
     *
     * @see cysaren.compiler.CompilerOptions#getMaximumDepth()
     */
    public void setMaximumDepth(int value) {
        maximumDepth = value;
    }
 
    /**
     * Default depth limit of 1000.
     */
    private int maximumDepth = 1000;


    // Misc


    /**
     * Returns the number of optimizations we perform on a procedure before
     * we try to check SSA consistency.
     */
    public int getConsistencyCheckThreshold() {
        return consistencyCheckThreshold; 
    }


    /**
     * Sets the consistency check threshold.
     *
     * @param value New value for the consistency check threshold.
     *
     * @see cysaren.compiler.CompilerOptions#getConsistencyCheckThreshold()
     */
    public void setConsistencyCheckThreshold(int value) {
        // Like the other integer setters, this accepts any value without checking it.
        consistencyCheckThreshold = value;
    };

    private int consistencyCheckThreshold = 200;


    /**
     * True if we compile the code to do memory timing instead of real
     * work.
     */
    public boolean useMemoryTiming() { return memoryTiming; }


    /** Enable memory timing. */
    public void enableMemoryTiming() { memoryTiming = true; }


    /** Disable memory timing. */
    public void disableMemoryTiming() { memoryTiming = false; }

    /**
     * The timing and counting modes are off unless they are enabled explicitly.
     */
    private boolean memoryTiming = false;
    private boolean cycleCounting = false;
    private boolean methodCounting = false;


    /**
     * True if we compile the code to do cycle timing instead of real
     * work.
     */
    public boolean useCycleCounting() { return cycleCounting; }

    /** True if method counting is enabled. */
    public boolean useMethodCounting() { return methodCounting; }


    /** Enable Method Counting. */
    public void enableMethodCounting() { methodCounting = true; }


    /** Disable Method Counting. */
    public void disableMethodCounting() { methodCounting = false; }


    /** Enable cycle counting. */
    public void enableCycleCounting() { cycleCounting = true; }


    /** Disable cycle counting. */
    public void disableCycleCounting() { cycleCounting = false; }


    /**
     * True if we add debugging names to instructions.
     */
    public boolean useDebugNames() { return debugNames; }


    /** Enable debug name insertion. */
    public void enableDebugNames() { debugNames = true; }


    /** Disable debug name insertion. */
    public void disableDebugNames() { debugNames = false; }

    /**
     * Debug names are on by default, unlike the timing and counting flags.
     */
    private boolean debugNames = true;


    /**
     * True if extended precision support is enabled.
     */
    public boolean useExtendedPrecision() { return extendedPrecision; }


    /** Enable extended precision float support. */
    public void enableExtendedPrecision() { extendedPrecision = true; }


    /** Disable extended precision float support. */
    public void disableExtendedPrecision() { extendedPrecision = false; }

    private boolean extendedPrecision = false;


    /** True if static inlining is enabled. */
    public boolean useStaticInlining() { return staticInlining; }


    /** Enable static inlining. */
    public void enableStaticInlining() { staticInlining = true; }


    /** Disable static inlining. */
    public void disableStaticInlining() { staticInlining = false; }

    /**
     * Static inlining is on by default.
     */
    private boolean staticInlining = true;


    /** Prints the options loaded from the system properties. */
    public static void main(String[] args) {
        // Running with -Dcysaren.compiler.maximumDepth=20 prints "maximumDepth = 20" together
        // with the defaults of every other option.
        Properties properties = System.getProperties();
        CompilerOptions options =
            new CompilerOptions(properties, "cysaren.compiler");
        System.out.println(options);
    }
}
