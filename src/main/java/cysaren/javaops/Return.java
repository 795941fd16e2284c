/*
 * Ends the method as a branch whose one successor is the exit node, with the returned value as its
 * optional source. A null value means a void return: the source count drops to zero and emit
 * selects returnVoid. Otherwise returnValue gets the value's location and the declared type.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;

/**
 * Returns from the method, with a value of the given type unless the
 * method is void; the only successor is the exit node.
 */
public class Return extends BranchOp {

/**
 * Null for a void method; getSource and setSource assert it is set.
 */
private Value value;
private final JavaType type;
private Node exit;

public Return(Value value, JavaType type, Node exit) {
    this.value = value;
    this.type = type;
    this.exit = exit;
}

public int getSuccCount() {
    return 1;
}

public Node getSucc(int n) {
    CompilerObject.assert_(n == 0);
    return exit;
}

public void setSucc(int n, Node node) {
    CompilerObject.assert_(n == 0);
    exit = node;
}

/**
 * A void return reports no sources, so passes that walk sources never reach the null value.
 */
public int getSourceCount() {
    return value == null ? 0 : 1;
}

public Value getSource(int n) {
    CompilerObject.assert_(n == 0 && value != null);
    return value;
}

protected void setSource(int n, Value value) {
    // A void return has no source to replace.
    CompilerObject.assert_(n == 0 && this.value != null);
    this.value = value;
}

public void emit(Emitter emitter) throws CodeGenerationException {
    if (value == null)
	((JavaOpEmitter)emitter).returnVoid();
    else
	((JavaOpEmitter)emitter).returnValue(value.getLocation(), type);
}

/**
 * Prints as "return" alone for void, otherwise as "return" followed by the value.
 */
public void printTo(PrintWriter stream) {
    stream.print(value == null ? "return" : "return " + value);
}

}
