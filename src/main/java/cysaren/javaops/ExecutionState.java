/*
 * Tracks an abstract JVM operand stack while bytecode becomes SSA ops, appending each op to the
 * current block. Slots are Variables supplied by subclasses and indexed by sp. Typed pushes and
 * pops also append Verify ops, and two-word types put a second-part marker in the upper slot. jump
 * and clone move the state to another block.
 */
package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.JavaType;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.ssakit.Block;
import cysaren.ssakit.Copy;
import cysaren.ssakit.Goto;
import cysaren.ssakit.Op;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

abstract class ExecutionState implements Cloneable {
    Block block;

    // The sp counts stack slots.  For example, pushing a
    // single-word value adds one to the sp; in that case stack[sp -
    // 1] is the top of the stack.  Pushing a two-word value adds two
    // to the sp; in this case stack[sp - 1] is a phantom Variable and
    // stack[sp - 2] holds the two-word value.
    protected int sp;

    abstract int getStackSize();
    abstract int getMaxLocals();

    int getStackDepth() {
	return sp;
    }

    protected ExecutionState(Block b) {
	block = b;
    }

    /**
     * Empties the stack by zeroing sp, and points later appends at b.
     */
    void reset(Block b) {
	sp = 0;
	block = b;
    }

    /**
     * Object.clone makes a shallow copy, so every field a subclass adds, including any array, is
     * shared with the original; only the block is replaced.
     */
    public ExecutionState clone(Block b) {
	try {
	    ExecutionState n = (ExecutionState)super.clone();
	    n.block = b;
	    return n;
	} catch (CloneNotSupportedException e) {
	    throw new InternalCompilerError("can't happen");
	}
    }

    /**
     * Counts down from the top: with sp = 3, index(0) reads slot 2 and index(1) reads slot 1.
     */
    final Variable index(int index) throws VerificationException {
	return getStackVariable(sp - index - 1);
    }

    abstract Variable getStackVariable(int index) throws VerificationException;

    abstract Variable getLocal(int i) throws VerificationException;

    public String toString() {
	return new StringBuffer("sp = ")
	    .append(sp)
	    .toString();
    }

    final void append(Op insn) {
	block.append(insn);
    }

    final void copy(Variable dest, Value source) {
	append(new Copy(dest, source));
    }

    // Ends the current block with a jump and continues in the target.
    final void jump(Block block) {
	// The Goto goes into the old block before the field is switched, so the jump ends the block
	// being left.
	append(new Goto(block));
	this.block = block;
    }

    /**
     * Raises sp first, so the returned Variable is the newly covered slot sp - 1.
     */
    Variable push()		throws VerificationException {
	sp++;
	return top();
    }

    Variable push(JavaType type)
	throws VerificationException {
	// A type of 0 words pushes nothing and returns null. A type of 2 words pushes two slots, marks
	// the upper one with SetSecondPart and returns the lower one, which carries the value.
	switch (type.vmWords()) {
	case 0:
	    return null;

	case 1:
	    return push();

	case 2:
	    Variable v = push();
	    append(new SetSecondPart(push(), SecondPartType.forType(type)));
	    return v;

	default:
	    throw new InternalCompilerError("invalid vmWord for type " +
						type);
	}
    }

    final void push(JavaType type, Value value)
	throws VerificationException {
	Variable dest = push(type);
	if (null != dest)
	    copy(dest, value);
    }

    // Pushes a single-word value.
    final void push(Value value) throws VerificationException {
	copy(push(), value);
    }

    final void pushInt(Value value) throws VerificationException {
	append(new VerifyInt(value));
	push(value);
    }

    final void pushLong(Value value) throws VerificationException {
	append(new VerifyLong(value));
	push(value);
	pushLongPart2();
    }

    final void pushLongPart2() throws VerificationException {
	append(new SetSecondPart(push(), SecondPartType.LONG));
    }

    final void pushFloat(Value value) throws VerificationException {
	append(new VerifyFloat(value));
	push(value);
    }

    final void pushDouble(Value value) throws VerificationException {
	append(new VerifyDouble(value));
	push(value);
	pushDoublePart2();
    }

    final void pushDoublePart2() throws VerificationException {
	append(new SetSecondPart(push(), SecondPartType.DOUBLE));
    }

    final void pushRef(Value value) throws VerificationException {
	append(new VerifyRef(value));
	push(value);
    }

    /**
     * Reads the slot before lowering sp; the slot's Variable is returned, not cleared.
     */
    final Value pop() throws VerificationException {
	Value top = top();
	sp--;
	return top;
    }

    final Variable top() throws VerificationException {
	return index(0);
    }

    final Value popInt() throws VerificationException {
	Value top = pop();
	append(new VerifyInt(top));
	return top;
    }

    // popLong et al return the first word (i.e, the bottom of the two
    // words).
    final Value popLong() throws VerificationException {
	// The upper slot is popped first and is only checked as a long second part; the lower slot is
	// the value returned.
	Value top = pop();
	Value top1 = pop();
	append(new VerifyLong(top1));
	append(new VerifySecondPart(top, SecondPartType.LONG));
	return top1;
    }

    final Value popFloat() throws VerificationException {
	Value top = pop();
	append(new VerifyFloat(top));
	return top;
    }

    final Value popDouble() throws VerificationException {
	Value top = pop();
	Value top1 = pop();
	append(new VerifyDouble(top1));
	append(new VerifySecondPart(top, SecondPartType.DOUBLE));
	return top1;
    }

    final Value popRef() throws VerificationException {
	Value top = pop();
	append(new VerifyRef(top));
	return top;
    }

    final Value pop(JavaType type) throws VerificationException {
	// For a two-word type the loop runs once, verifying and discarding the upper slot; one-word
	// types skip it.
	for (int i = type.vmWords(); i > 1; --i)
	    append(new VerifySecondPart(pop(), SecondPartType.forType(type)));
	return pop();
    }

    final Value[] popArgs(Method f)
	throws VerificationException, MetaclassLoaderException {
	JavaType[] args = f.getParameterTypes();
	Value[] values = new Value[args.length];
	// Fills from the last parameter down, because the last argument is on top of the stack; a long
	// parameter consumes two slots.
	for (int i = args.length; --i >= 0; )
	    values[i] = pop(args[i]);
	return values;
    }

    final Variable topLong() throws VerificationException {
	// Reads without popping, so sp stays the same; the lower slot is returned after its partner is
	// checked.
	Variable top1 = index(1);
	Variable top0 = index(0);
	append(new VerifySecondPart(top0, SecondPartType.LONG));
	return top1;
    }

    final Variable topDouble() throws VerificationException {
	Variable top1 = index(1);
	Variable top0 = index(0);
	append(new VerifySecondPart(top0, SecondPartType.DOUBLE));
	return top1;
    }
}
