/*
 * Models a multiway jump on one int. The constructor packs the default node and the per-key
 * targets into a single successor array, so passes rewrite edges by index through setSucc. emit
 * maps succs[i + 1] to the label for keys[i] and passes the default's label separately. verify
 * accepts only an int value.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Goes to the target of the key that an int equals, or to the default
 * node, as tableswitch and lookupswitch do.  Successor 0 is the default,
 * successor i + 1 the target of keys[i].
 */
public class Switch extends BranchOp {

private Value value;
/**
 * keys[i] pairs with succs[i + 1]; emit and printTo index succs by the key count, so there can be
 * no more keys than targets.
 */
private final int[] keys;
private final Node[] succs;

public Switch(Value value, int[] keys, Node[] targets, Node defaultNode) {
    this.value = value;
    this.keys = keys;
    // One slot more than the targets holds the default; for example, three targets give an array
    // of length four with the default at 0.
    succs = new Node[targets.length + 1];
    succs[0] = defaultNode;
    System.arraycopy(targets, 0, succs, 1, targets.length);
}

public int getSuccCount() {
    return succs.length;
}

public Node getSucc(int n) {
    return succs[n];
}

public void setSucc(int n, Node node) {
    succs[n] = node;
}

public int getSourceCount() {
    return 1;
}

public Value getSource(int n) {
    CompilerObject.assert_(n == 0);
    return value;
}

protected void setSource(int n, Value value) {
    CompilerObject.assert_(n == 0);
    this.value = value;
}

public void verify() throws VerificationException {
    if (!JavaType.isInt(value.getType()))
	throw new VerificationException(this);
}

public void emit(Emitter emitter) throws CodeGenerationException {
    Label[] labels = new Label[keys.length];
    // Shifted by one to skip the default, so keys[0] gets the label of succs[1].
    for (int i = 0; i < keys.length; i++)
	labels[i] = succs[i + 1].getLabel(emitter);
    ((JavaOpEmitter)emitter).switchJump(value.getLocation(), keys, labels,
					 succs[0].getLabel(emitter));
}

public void printTo(PrintWriter stream) {
    stream.print("switch " + value);
    // Prints each key with its target, and the default last.
    for (int i = 0; i < keys.length; i++)
	stream.print(" " + keys[i] + ": goto " + succs[i + 1] + ",");
    stream.print(" default: goto " + succs[0]);
}

}
