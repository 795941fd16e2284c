package cysaren.javaops;

import java.util.Enumeration;
import java.util.Hashtable;

import cysaren.compiler.CompilationException;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;
import cysaren.metajava.ArrayType;
import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;
import cysaren.util.Vector;

/**
 * Per-graph pass: a getter can be marked pure only after the whole graph has been scanned, because
 * a write found later cancels the getters found before it.
 */
public class ConstantFieldDetection extends Phase {
    // Side effect:  Detects whether any FieldOps or ArrayLoad ops
    // access a field that cannot be written thru.  Such fields are
    // marked "pure" and can be eliminated as common subexpressions.

    public static void apply(Flowgraph flowgraph) throws CompilationException {
	(new ConstantFieldDetection(flowgraph)).run();
    }

    /**
     * Every category starts with an empty list. A null entry later means some array of that
     * category is stored to.
     */
    private ConstantFieldDetection(Flowgraph flowgraph) {
	super(flowgraph);
	for (int i = 0; i < pureArrayLoads.length; i++)
	    pureArrayLoads[i] = new Vector();
    }

    /**
     * Marking happens only after traversal completes. An abandoned traversal marks nothing, so a
     * partial scan never produces pure ops.
     */
    protected void visitFlowgraph() throws CompilationException {
	try {
	    traverseNodes(flowgraph);
	    markFields();
	    // Null lists are skipped; their categories had an array store.
	    for (int i = 0; i < MAX_TYPE_CATEGORY; i++) {
		Vector loads = pureArrayLoads[i];
		if (loads != null)
		    markArrayLoads(loads);
	    }
	}
	catch (AbandonTraversal abandon) {
	    return;
	}
    }

    // main visit function.  Throws an exception
    // when an op with unknown read and write effects is scanned.
    protected void visitOp(Op op) throws CompilationException {
	// Any FieldOp that is not a FieldGetter counts as a write to its field.
	if (op instanceof FieldOp) {
	    Field field = ((FieldOp) op).getField();

	    if (op instanceof FieldGetter)
		addGetter(field, (FieldGetter) op);
	    else
		markAsWritten(field);
	}
	else if (op instanceof ArrayStore) {
	    // Arrays are not told apart by identity, so one store drops the loads of every array
	    // sharing its element category.
	    int n = elementTypeCategory(((ArrayStore) op).getArrayType());
	    pureArrayLoads[n] = null;
	}
	else if (op instanceof ArrayLoad) {
	    int n = elementTypeCategory(((ArrayLoad) op).getArrayType());
	    // Once a category is nulled, later loads of it are not collected.
	    if (pureArrayLoads[n] != null)
		pureArrayLoads[n].add(op);
	}
	else if (op instanceof InvokeOp ||
		 op instanceof MonitorEnter ||
		 op instanceof MonitorExit)
	    throw AbandonTraversal.ABANDON;

	// walk thru everything else
    }

    // Records a getter for the field, unless the field is volatile,
    // the getter is already pure, or the field has been written.
    private void addGetter(Field field, FieldGetter op) {
	// volatile fields are not marked pure
	if (field.isVolatile() || op.isPure())
	    return;

	// An entry is WRITTEN, a single getter, or a Vector of two or more getters.
	Object entry = fieldTable.get(field);

	if (entry == WRITTEN)
	    // nothing is done if the field was written elsewhere
	    return;

	// add field entry
	if (entry == null)
	    fieldTable.put(field, op);

	else if (entry instanceof Vector)
	    ((Vector) entry).add(op);

	else {
	    // A single entry must be a getter. It is promoted to a Vector holding both ops.
	    assert_(entry instanceof GetField || entry instanceof GetStatic);
	    Vector vector = new Vector();
	    vector.add(entry);
	    vector.add(op);
	    fieldTable.put(field, vector);
	}
    }

    /**
     * Overwrites any getters already recorded, so those getters are never marked pure.
     */
    private void markAsWritten(Field field) {
	// track each field that is written
	fieldTable.put(field, WRITTEN);
    }

    // maps each Field in the source graph to this structure.  If the
    // field is mapped to the object WRITTEN, then the field is
    // written somewhere in the graph.  Else,
    // there is a single GetField or GetStatic op for this field, or
    // there is a vector of such ops.  (The top level vector is always
    // meant to be two or greater in length, and all the elements of
    // the vector are either GetField or GetStatic ops.)
    private Hashtable fieldTable = new Hashtable();

    /**
     * Identity sentinel compared with ==, so it can never be mistaken for an op.
     */
    private final static Object WRITTEN = new Object();

    private void markFields() {
 	for (Enumeration e = fieldTable.keys();
	        e.hasMoreElements(); ) {
	    Field field = (Field) e.nextElement();
	    Object entry = fieldTable.get(field);

	    if (entry == WRITTEN)
		continue;

	    else if (entry instanceof Vector) {
		Vector vector = (Vector) entry;
		int size = vector.size();
		for (int i = 0; i < size; i++)
		    ((FieldGetter) vector.get(i)).setPure();
	    }
	    else // GetField or GetStatic
		((FieldGetter) entry).setPure();
	}
    }

    // use 9 possible type categories here
    private static final int MAX_TYPE_CATEGORY = 9;

    /**
     * Returns 0 to 8, which must stay below MAX_TYPE_CATEGORY. For example, a store to an int[]
     * leaves byte[] loads, category 7, pure.
     */
    private int typeCategory(JavaType type) {
	if (type.isReference()) {
	    // all reference types get mapped together
	    return 0;
	}
        else if (type.isIntType()) {
           // 1 maps to 32 bit ints
	   return 1;
	}
	else if (type.isLongType()) {
           // 2 maps to longs
	   return 2;
	}
	else if (type.isFloatType()) {
           // 3 maps to 32 bit floats
	   return 3;
	}
	else if (type.isDoubleType()) {
           // 4 maps to doubles
	   return 4;
	}
	else if (type.isCharType()) {
           // 5 maps to chars
	   return 5;
	}
	else if (type.isShortType()) {
           // 6 maps to shorts
	   return 6;
	}
	else if (type.isByteType()) {
           // 7 maps to bytes
	   return 7;
	}
	else if (type.isBooleanType()) {
           // 8 maps to booleans
	   return 8;
	}
	else {
	    // Reached only for a non-element type; reference and all eight primitive types are covered
	    // above.
	    throw new InternalCompilerError("bad array element type " + type);
	}
    }

    // Returns the category n, 0 <= n < MAX_TYPE_CATEGORY, of the
    // element type of the given array type.
    private int elementTypeCategory(Type arrayType)
	throws MetaclassLoaderException
    {
	// The caller must pass an array type, or the cast fails.
	ArrayType a_type = (ArrayType) JavaType.forType(arrayType);
        return typeCategory(a_type.getElementType());
    }

    /**
     * Indexed by typeCategory, holding candidate pure loads per element category.
     */
    private final Vector[] pureArrayLoads = new Vector[MAX_TYPE_CATEGORY];

    private void markArrayLoads(Vector v) {
        int n = v.size();
        for (int i = 0; i < n; i++)
            ((ArrayLoad) v.get(i)).setPure();
    }

    /**
     * Unchecked so it can pass through traversal. One shared instance is thrown, with no
     * allocation per throw.
     */
    private static class AbandonTraversal extends RuntimeException {
	private AbandonTraversal() {}
	static final AbandonTraversal ABANDON = new AbandonTraversal();
    }
}
