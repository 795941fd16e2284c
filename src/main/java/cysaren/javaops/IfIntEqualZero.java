/*
 * Int zero test whose then branch is taken when the value equals zero, and which shares that fact
 * with other zero checks on the same value. propagateCheckElimination walks the value's readers:
 * each ZeroCheckOp inside the then branch is told the value is zero, and each inside the else
 * branch that it is non-zero. This class is itself a ZeroCheckOp, so when another check informs
 * it, it selects its own then or else branch.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Reader;
import cysaren.ssakit.SingleValueIf;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;
import cysaren.util.Vector;

/**
 * If an integer is equal to zero
 */
public class IfIntEqualZero extends SingleValueIf implements ZeroCheckOp, CheckEliminator {

/**
 * Create a new IfIntEqualZero node
 */
public IfIntEqualZero(Value value, Node thenNode, Node elseNode) {
    super(value, thenNode, elseNode);
}

public String getName() {
    return "== 0";
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntEqualZeroJump(value.getLocation(), dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntNotEqualZeroJump(value.getLocation(), dest.getLabel(emitter));
}

/**
 * Verify structural integrity of this operation
 */
public final void verify() throws VerificationException {
    if (!JavaType.isInt(value.getType())) {
	throw new VerificationException(this);
    }
}


/**
 * ZeroCheckOp implementation
 */
public void valueIsZero(Value input) {
    // The caller must pass the very value this op tests; a value known to be zero makes the test
    // true.
    CompilerObject.assert_(input == value);
    selectThenBranch();
}

public void valueIsNonZero(Value input) {
    CompilerObject.assert_(input == value);
    selectElseBranch();
}

/**
 * CheckEliminator implementation
 */
public void propagateCheckElimination() {
    Vector thens = null;
    Vector elses = null;
    int n = value.getReaderCount();
    for (int i = 0; i < n; i++) {
	Reader reader = value.getReader(i);
	Node node = reader.getNode();
	// Readers that are not zero checks are skipped here, and zero checks outside both branches
	// fall through both tests below.
	if (!(reader instanceof ZeroCheckOp)) continue;
	if (thenBranchContains(node)) {
	    // Lists are created only on the first match, so a null list means no reader of that kind
	    // and its loop below is skipped.
	    if (thens == null) {
		thens = new Vector();
	    }
	    thens.add(reader);
	} else if (elseBranchContains(node)) {
	    if (elses == null) {
		elses = new Vector();
	    }
	    elses.add(reader);
	}
    }

    // All readers are gathered before any is notified, so the walk over getReader indexes finishes
    // before any notified op runs.
    if (thens != null) {
	int thensn = thens.size();
	for (int i =0; i < thensn; i++) {
	    ZeroCheckOp op = (ZeroCheckOp)thens.get(i);
	    op.valueIsZero(value);
	}
    }

    if (elses != null) {
	int elsesn = elses.size();
	for (int i =0; i < elsesn; i++) {
	    ZeroCheckOp op = (ZeroCheckOp)elses.get(i);
	    op.valueIsNonZero(value);
	}
    }
}

}
