/*
 * Branch op that initializes a class before control goes on, with two successors: the normal
 * target at index 0 and the exception destination at index 1. It reads no SSA values, so its
 * source accessors reject every call. emit hands both labels to the Java emitter, with a flag
 * saying whether the target directly follows in the linearized order. setProperties marks the
 * method as not a leaf and records whether exceptions leave it or are caught inside it.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Type;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.ExitNode;
import cysaren.ssakit.InvalidFlowgraph;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class InitializeClass extends BranchOp implements PropertySetter {

private final Metaclass metaclass;
private final ConstantPoolReference reference;
/**
 * Successor 0, reached when initialization succeeds; setSucc can replace it.
 */
protected Node target;
/**
 * Successor 1, reached when initialization throws; an ExitNode here means the exception leaves the
 * method.
 */
protected Node exceptionNode;

public InitializeClass(Metaclass metaclass, ConstantPoolReference reference,
		       Node target, Node exceptionNode) {
    this.metaclass = metaclass;
    this.reference = reference;
    this.target = target;
    this.exceptionNode = exceptionNode;
}

/** Metaclass being initialized. */
public final Metaclass getMetaclass() {
    return metaclass;
}


/**
 * When the target is laid out next, the success path can fall through instead of needing a jump.
 */
protected boolean fallsThroughOnSuccess(Emitter emitter) {
    return getLinearizationNext() == target;
}

/** All exceptions thrown by initializeClass are unchecked */
protected Type getExceptionType() throws MetaclassLoaderException {
    return ((JavaFlowgraph)getFlowgraph()).getWorld().getUncheckedExceptionType();
}


/**
 * Initializing a class can run its static initializer and throw, so this op is never reported
 * side-effect free.
 */
public final boolean isSideEffectFree() {
    return false;
}

public final boolean isPure() {
    return true;
}

/** Emit intialization for class */
public final void emit(Emitter emitter) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).initializeClass(
	metaclass,
	reference,
	target.getLabel(emitter),
	exceptionNode.getLabel(emitter),
	fallsThroughOnSuccess(emitter));
}

public int getSuccCount() {
    return 2;
}

/**
 * Index 0 maps to target and index 1 to exceptionNode; any other index fails the assertion.
 */
public Node getSucc(int index) {
    CompilerObject.assert_(index==0 || index==1);
    return (index == 0) ? target : exceptionNode;
}

public void setSucc(int index, Node succ) {
    CompilerObject.assert_(index==0 || index==1);
    if (index == 0) {
	target = succ;
    } else {
	exceptionNode = succ;
    }
}

/**
 * The default branch is the normal target at index 0.
 */
public boolean selectDefaultBranch() {
    return selectBranch(0);
}

public void printTo(PrintWriter stream) {
    stream.print("initializeClass " + metaclass + " -> goto " + target + ", on exception goto " + exceptionNode);
}

/**
 * With no operands, getSource and setSource throw InvalidFlowgraph for any index.
 */
public int getSourceCount() {
    return 0;
}

public Value getSource(int index) {
    throw new InvalidFlowgraph("getSource on InitializeClass");
}

protected void setSource(int index, Value value) {
    throw new InvalidFlowgraph("getSource on InitializeClass");
}

/**
 * With no sources there is no operand type to check.
 */
public void verify() throws VerificationException {
}


public void setProperties(MethodProperties properties) {
    // Any class initialization marks the method as not a leaf.
    properties.isLeafNode = false;
    // Exceptions either leave the method or go to a handler inside it
    if (exceptionNode instanceof ExitNode) {
	properties.throwsExceptions = true;
    } else {
	properties.catchesExceptions = true;
    }
}

}
