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
 * Tests a reference for null. The converter also uses it as the null check
 * before an array access, with a throw in the then branch.
 */
public class IfRefEqualNull extends SingleValueIf implements NullCheckOp, CheckEliminator {

public IfRefEqualNull(Value value, Node thenNode, Node elseNode) {
    super(value, thenNode, elseNode);
}

public String getName() {
    return "== null";
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifRefEqualNullJump(value.getLocation(), dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifRefNotEqualNullJump(value.getLocation(), dest.getLabel(emitter));
}

public final void verify() throws VerificationException {
    if (!JavaType.isReference(value.getType())) {
	throw new VerificationException(this);
    }
}

public void valueIsNull(Value input) {
    CompilerObject.assert_(input == value);
    selectThenBranch();
}

public void valueIsNotNull(Value input) {
    CompilerObject.assert_(input == value);
    selectElseBranch();
}

/**
 * Null checks of the value inside the then branch learn that it is null,
 * those inside the else branch that it is not.
 */
public void propagateCheckElimination() {
    Vector thens = new Vector();
    Vector elses = new Vector();
    int n = value.getReaderCount();
    for (int i = 0; i < n; i++) {
	Reader reader = value.getReader(i);
	if (reader == this || !(reader instanceof NullCheckOp)) continue;
	if (thenBranchContains(reader.getNode())) {
	    thens.add(reader);
	} else if (elseBranchContains(reader.getNode())) {
	    elses.add(reader);
	}
    }
    for (int i = 0; i < thens.size(); i++) {
	((NullCheckOp)thens.get(i)).valueIsNull(value);
    }
    for (int i = 0; i < elses.size(); i++) {
	((NullCheckOp)elses.get(i)).valueIsNotNull(value);
    }
}

}
