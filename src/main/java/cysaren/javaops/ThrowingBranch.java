package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.java.MethodProperties;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.ExitNode;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * An op that can throw: successor 0 is where it goes on, successor 1 where
 * an exception goes, the exit node or a handler.  It reads its sources and
 * defines dest unless that is null.
 */
public abstract class ThrowingBranch extends BranchOp implements PropertySetter {

protected Variable dest;
protected Value[] sources;
protected Node target;
protected Node exceptionNode;

protected ThrowingBranch(Variable dest, Value[] sources, Node target, Node exceptionNode) {
    this.dest = dest;
    this.sources = sources;
    this.target = target;
    this.exceptionNode = exceptionNode;
}

public int getSuccCount() {
    return 2;
}

public Node getSucc(int index) {
    CompilerObject.assert_(index == 0 || index == 1);
    return (index == 0) ? target : exceptionNode;
}

public void setSucc(int index, Node succ) {
    CompilerObject.assert_(index == 0 || index == 1);
    if (index == 0) {
	target = succ;
    } else {
	exceptionNode = succ;
    }
}

public int getSourceCount() {
    return sources.length;
}

public Value getSource(int n) {
    return sources[n];
}

protected void setSource(int n, Value value) {
    sources[n] = value;
}

public int getResultCount() {
    return dest == null ? 0 : 1;
}

public Variable getResult(int n) {
    CompilerObject.assert_(n == 0 && dest != null);
    return dest;
}

protected void setResult(int n, Variable var) {
    CompilerObject.assert_(n == 0 && dest != null);
    dest = var;
}

protected Label exceptionLabel(Emitter emitter) throws CodeGenerationException {
    return exceptionNode.getLabel(emitter);
}

/** Jumps to the target unless it is laid out next. */
protected void emitTargetJump(Emitter emitter) throws CodeGenerationException {
    if (getLinearizationNext() != target) {
	emitter.jump(target.getLabel(emitter));
    }
}

public void printExpression(PrintWriter stream) {
    super.printExpression(stream);
    stream.print(" -> goto " + target + ", on exception goto " + exceptionNode);
}

public void setProperties(MethodProperties properties) {
    properties.isLeafNode = false;
    // Exceptions either leave the method or go to a handler inside it
    if (exceptionNode instanceof ExitNode) {
	properties.throwsExceptions = true;
    } else {
	properties.catchesExceptions = true;
    }
}

}
