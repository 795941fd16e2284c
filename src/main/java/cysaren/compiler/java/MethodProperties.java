package cysaren.compiler.java;

/**
 * The properties of the method being compiled that the frame and the code
 * object need.  JavaFlowgraph.getProperties fills them in.
 */
public class MethodProperties
{
    /** the method is synchronized */
    public boolean isSynchronized;

    /** the method is static */
    public boolean isStatic;

    /** name of the defining class */
    public String className;

    /** number of local variable slots */
    public int maxLocals;

    /** maximum depth of the operand stack */
    public int maxStack;

    /** the method calls no other method */
    public boolean isLeafNode;

    /** the method allocates objects */
    public boolean allocatesObjects;

    /** exceptions may leave the method */
    public boolean throwsExceptions;

    /** the method catches exceptions in a handler of its own */
    public boolean catchesExceptions;

    /** most dimensions of any multianewarray in the method */
    public int maxMultiNewArrayDimensions;
}
