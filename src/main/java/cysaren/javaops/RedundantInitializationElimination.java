package cysaren.javaops;

import cysaren.metajava.Metaclass;
import cysaren.ssakit.Block;
import cysaren.ssakit.Node;
import cysaren.util.Vector;

/**
 * Removes class initializations that can't be needed: those of the
 * method's own class, which is initialized before the method runs, and
 * those that an initialization of the same class has done on every path to
 * them.
 */
class RedundantInitializationElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	Vector inits = new Vector();
	for (int i = 0; i < flowgraph.getNodeCount(); ++i)
	{
	    Node node = flowgraph.getNode(i);
	    if (node instanceof Block &&
		((Block) node).getBranch() instanceof InitializeClass)
		inits.add(((Block) node).getBranch());
	}

	// Decided before any is removed: removing edges only widens
	// dominance, so each decision stays true.
	Metaclass own = flowgraph.getMethod().getDefiningClass();
	Vector redundant = new Vector();
	for (int i = 0; i < inits.size(); ++i)
	{
	    InitializeClass init = (InitializeClass) inits.get(i);
	    if (init.getMetaclass() == own || isInitializedBefore(init, inits))
		redundant.add(init);
	}

	for (int i = 0; i < redundant.size(); ++i)
	    ((InitializeClass) redundant.get(i)).selectDefaultBranch();
    }

    /**
     * True if another initialization of the same class leads to init by its
     * normal successor on every path: that successor is entered only from
     * it and dominates init.
     */
    private static boolean isInitializedBefore(InitializeClass init, Vector inits)
    {
	for (int i = 0; i < inits.size(); ++i)
	{
	    InitializeClass other = (InitializeClass) inits.get(i);
	    Node target = other.getSucc(0);
	    if (other != init && other.getMetaclass() == init.getMetaclass() &&
		target.getPredCount() == 1 && target.dominates(init.getBlock()))
		return true;
	}
	return false;
    }
}
