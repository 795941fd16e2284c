package cysaren.compiler;

/**
 * Marks the classes that take part in optimization: the compiler options
 * that set the optimization level and the flowgraphs that are optimized.
 */
public interface Optimization
{
}
