package cysaren.compiler;

/** The machine that code is compiled for. */
public interface TargetMachine
{
    /** Get the location of an immediate <tt>int</tt> operand. */
    public Location immediateValue(int value);

    /** Get the location of an immediate <tt>long</tt> operand. */
    public Location immediateValue(long value);

    /** Get the location of an immediate <tt>float</tt> operand. */
    public Location immediateValue(float value);

    /** Get the location of an immediate <tt>double</tt> operand. */
    public Location immediateValue(double value);

    /** Get the size in bytes of an <tt>int</tt> on this machine. */
    public int intSize();

    /** Get the size in bytes of a <tt>long</tt> on this machine. */
    public int longSize();
}
