/*
 * Throws a newly made exception of a given class and reads no sources: emit passes only the class
 * and the exception node's label. setProperties marks the method non-leaf and allocating. It then
 * sets the throws or catches flag by whether the successor is the exit node.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.metajava.Metaclass;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.ExitNode;
import cysaren.ssakit.Node;

/**
 * Throws a new exception of a class the VM knows, such as the one of a
 * failed bounds check. The only successor is the exception path.
 */
public class ThrowNew extends BranchOp implements PropertySetter {

private final Metaclass exceptionClass;
private Node exceptionNode;

public ThrowNew(Metaclass exceptionClass, Node exceptionNode) {
    this.exceptionClass = exceptionClass;
    this.exceptionNode = exceptionNode;
}

/**
 * The only successor is the exception path; there is no fall-through.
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

public void emit(Emitter emitter) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).throwNew(exceptionClass, exceptionNode.getLabel(emitter));
}

public void printTo(PrintWriter stream) {
    stream.print("throw new " + exceptionClass + " -> goto " + exceptionNode);
}

public void setProperties(MethodProperties properties) {
    // It extends BranchOp directly, so it clears the leaf flag itself, as ThrowingBranch does for
    // its subclasses.
    properties.isLeafNode = false;
    properties.allocatesObjects = true;
    // The exit node as successor means the exception escapes the method.
    if (exceptionNode instanceof ExitNode) {
	properties.throwsExceptions = true;
    } else {
	properties.catchesExceptions = true;
    }
}

}
