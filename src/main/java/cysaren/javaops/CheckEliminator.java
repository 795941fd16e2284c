package cysaren.javaops;

/**
 * An op that can tell the checks reading its values what it knows about
 * them, so that those checks can be removed.
 */
interface CheckEliminator
{
    /** Tell the checks that read the values of this op what is known. */
    public void propagateCheckElimination();
}
