/*
 * Throws an existing reference as a branch whose single successor is the exception path. emit
 * passes the object's location and that node's label. setProperties records whether the exception
 * leaves the method (the successor is the exit node) or lands in a handler within it. verify
 * rejects a non-reference object.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.ExitNode;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Throws an object; the only successor is the exception path.
 */
public class Throw extends BranchOp implements PropertySetter {

private Value object;
private Node exceptionNode;

public Throw(Value object, Node exceptionNode) {
    this.object = object;
    this.exceptionNode = exceptionNode;
}

/**
 * There is no normal successor; control never continues past a throw.
 */
public int getSuccCount() {
    return 1;
}

public Node getSucc(int n) {
    CompilerObject.assert_(n == 0);
    return exceptionNode;
}

public void setSucc(int n, Node node) {
    CompilerObject.assert_(n == 0);
    exceptionNode = node;
}

public int getSourceCount() {
    return 1;
}

public Value getSource(int n) {
    CompilerObject.assert_(n == 0);
    return object;
}

protected void setSource(int n, Value value) {
    CompilerObject.assert_(n == 0);
    object = value;
}

public void verify() throws VerificationException {
    if (!JavaType.isReference(object.getType()))
	throw new VerificationException(this);
}

public void emit(Emitter emitter) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).throwObject(object.getLocation(), exceptionNode.getLabel(emitter));
}

public void printTo(PrintWriter stream) {
    stream.print("throw " + object + " -> goto " + exceptionNode);
}

/**
 * Unlike ThrowingBranch and ThrowNew, this leaves isLeafNode as it is.
 */
public void setProperties(MethodProperties properties) {
    if (exceptionNode instanceof ExitNode) {
	properties.throwsExceptions = true;
    } else {
	// Any successor other than the exit node is a handler inside this method.
	properties.catchesExceptions = true;
    }
}

}
