/*
 * Translates one method's bytecode into flowgraph blocks and ops. A first pass marks every pc that
 * starts a block. Conversion then works through a stack of pending entry states, each made the
 * first time a block is reached, converting instructions until one ends the block or the next pc
 * starts another. Stack slots and locals are fixed converter-wide variables that the states share.
 * Exceptions go through dispatch blocks built once per set of covering handlers. Checks split
 * blocks into success and failure paths. Short, statically bound calls are inlined by a nested
 * converter whose returns jump to the block after the call.
 */
package cysaren.javaops;

import java.util.Hashtable;

import cysaren.compiler.CompilationException;
import cysaren.metajava.ArrayType;
import cysaren.metajava.Code;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.metajava.ReferenceType;
import cysaren.metajava.World;
import cysaren.ssakit.Block;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.ExitNode;
import cysaren.ssakit.Goto;
import cysaren.ssakit.Node;
import cysaren.ssakit.SimpleOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;
import cysaren.util.Vector;

/**
 * Converts the bytecodes of a method into the ops of a flowgraph, inlining
 * short methods that it calls.
 */
class MethodConverter
{
    /** instruction lengths by opcode; 0 where the length varies (the switches, wide) */
    private static final String LENGTHS =
	"111111111111111123233222221111111111111111111111111111222221111111111111111111111" +
	"111111111111111111111111111111111111111111111111111311111111111111111111333333333" +
	"3333333200111111333333355323113311043355";

    private final JavaFlowgraph flowgraph;
    private final Method method;
    /**
     * The method's code attribute, which supplies the bytecode, the handler table and the maximum
     * stack and local counts.
     */
    private final Code c;
    private final Metaclass metaclass;
    private final World world;
    private final byte[] code;
    /** the block that starts at each pc, or null */
    private final Block[] blocks;
    /** the state on entry to each block once it has been reached */
    private final State[] states;
    /**
     * One variable per stack slot and per local, named s and l with their index, made once in the
     * constructor and reused by every block.
     */
    private final Variable[] stack, locals;
    /** int, long, float, double and reference, in the order of the typed opcodes */
    private final JavaType[] kinds;
    /** where returns go: the exit node, or the block after the call of an inlined method */
    private final Node exit;
    /** the variable an inlined method returns its value in */
    private final Variable result;
    /** where exceptions go that no handler of this method catches */
    private final Node exceptionNode;
    /**
     * Code shorter than inliningThreshold bytes may be inlined. maximumDepth drops by one for each
     * nested inlining, and inlining stops at zero.
     */
    private final int inliningThreshold, maximumDepth;
    /** states of the blocks reached but not yet converted */
    private final Vector pending = new Vector();
    /** the blocks that look for the handler of an exception, by the handlers they try */
    private final Hashtable dispatchers = new Hashtable();
    /** the pc of the instruction being converted */
    private int pc;
    /** the converter of the method whose call this one inlines, or null */
    private MethodConverter caller;

    /**
     * A top-level call passes the exit node as both exit and exceptionNode, with no result. An
     * inlining call passes the block after the call, the call's result variable and the caller's
     * catcher.
     */
    private MethodConverter(JavaFlowgraph flowgraph, Method method, Node exit,
			    Variable result, Node exceptionNode, int inliningThreshold,
			    int maximumDepth)
	throws MetaclassLoaderException
    {
	this.flowgraph = flowgraph;
	this.method = method;
	this.metaclass = method.getDefiningClass();
	this.world = metaclass.getWorld();
	this.exit = exit;
	this.result = result;
	this.exceptionNode = exceptionNode;
	this.inliningThreshold = inliningThreshold;
	this.maximumDepth = maximumDepth;
	c = method.getCode();
	code = c.getBytecode();
	// blocks and states are indexed by pc, one entry per bytecode byte; most entries stay null.
	blocks = new Block[code.length];
	states = new State[code.length];
	stack = new Variable[c.getMaxStack()];
	for (int i = 0; i < stack.length; i++)
	    stack[i] = flowgraph.newVariable("s", i);
	locals = new Variable[c.getMaxLocals()];
	for (int i = 0; i < locals.length; i++)
	    locals[i] = flowgraph.newVariable("l", i);
	// Ordered so that an opcode minus the first of its typed family indexes this array; for
	// example iload 21 to aload 25 give 0 to 4.
	kinds = new JavaType[] { world.INT, world.LONG, world.FLOAT, world.DOUBLE,
				 world.getObjectClass() };
    }

    /** The stack and locals are those of the converter. */
    private class State extends ExecutionState
    {
	/** the pc of the block the state enters */
	int pc;

	State(Block b)
	{
	    super(b);
	}

	int getStackSize()
	{
	    return stack.length;
	}

	int getMaxLocals()
	{
	    return locals.length;
	}

	/**
	 * A slot index outside the method's maximum stack fails verification instead of raising an
	 * array index exception.
	 */
	Variable getStackVariable(int index) throws VerificationException
	{
	    if (index < 0 || index >= stack.length)
		throw new VerificationException(null, "stack slot " + index + " out of range");
	    return stack[index];
	}

	Variable getLocal(int i) throws VerificationException
	{
	    if (i < 0 || i >= locals.length)
		throw new VerificationException(null, "local " + i + " out of range");
	    return locals[i];
	}
    }

    /**
     * Converts the method into the flowgraph, whose parameters are given.
     * Methods up to the inlining threshold are inlined, at most maximumDepth
     * levels deep.
     */
    static void convert(JavaFlowgraph flowgraph, Method method,
			Variable[] parameters, int inliningThreshold,
			int maximumDepth)
	throws CompilationException
    {
	// A top-level method returns to the flowgraph exit, and its uncaught exceptions go there too.
	Node exit = flowgraph.getExit();
	MethodConverter converter = new MethodConverter(flowgraph, method, exit, null, exit,
							inliningThreshold, maximumDepth);
	flowgraph.getEntry().setSucc(0, converter.convert(parameters));
    }

    /**
     * Returns a new block that copies the parameters into the locals and
     * goes on to the code of the method.
     */
    private Block convert(Value[] parameters) throws CompilationException
    {
	// Blocks must exist for every branch target before any instruction refers to them through
	// reach.
	findBlocks();
	Block start = flowgraph.newBlock("start");
	State s = new State(start);
	JavaType[] types = method.getParameterTypes();
	// Parameters beyond the declared types lead the array. With three values and two declared
	// types, the first value is the receiver, typed as the defining class.
	int receiver = parameters.length - types.length;
	for (int i = 0, n = 0; i < parameters.length; i++) {
	    JavaType type = (i < receiver ? metaclass : types[i - receiver]);
	    // Locals advance by slot count: a long or double fills locals n and n + 1, and
	    // SetSecondPart marks the second. A static (long, int) method therefore puts the int in
	    // local 2.
	    s.copy(locals[n++], parameters[i]);
	    if (type.vmWords() == 2)
		s.append(new SetSecondPart(locals[n++], SecondPartType.forType(type)));
	}
	// Reaching pc 0 queues its state. The loop below converts queued states last in, first out,
	// and converting a state may queue more.
	s.append(new Goto(reach(s, 0)));
	while (!pending.isEmpty())
	    convertBlock((State) pending.removeLast());
	// blocks that only unreachable code starts are dropped
	for (int pc = 0; pc < code.length; pc++)
	    if (blocks[pc] != null && states[pc] == null)
		blocks[pc].delete();
	return start;
    }

    private int u1(int pc)
    {
	// Masks off the sign so that the byte 0xff reads as 255.
	return code[pc] & 0xff;
    }

    private int u2(int pc)
    {
	// Big-endian, as the class file format stores its operands.
	return (u1(pc) << 8) | u1(pc + 1);
    }

    private int s2(int pc)
    {
	// The short cast restores the sign: bytes ff fe read as 65534 and become -2, a backward
	// offset.
	return (short) u2(pc);
    }

    private int s4(int pc)
    {
	// The high half shifted by 16 fills the sign bit, so four big-endian bytes give a signed int
	// without a cast.
	return (u2(pc) << 16) | u2(pc + 2);
    }

    /** the first pc of the table of a switch at pc, past its padding */
    private static int switchTable(int pc)
    {
	// Switch operands start at the next multiple of four after the opcode byte. At pc 5, (5 + 4) &
	// ~3 gives 8; at pc 3 it gives 4.
	return (pc + 4) & ~3;
    }

    private int length(int pc)
    {
	int op = u1(pc);
	int t = switchTable(pc);
	switch (op) {
	// tableswitch has its default at t, low at t + 4, high at t + 8, then one four-byte offset per
	// key. With low 1 and high 3 the length is t + 24 - pc.
	case 170:
	    return t + 12 + 4 * (s4(t + 8) - s4(t + 4) + 1) - pc;
	// lookupswitch has its default at t, the pair count at t + 4, then eight-byte key and offset
	// pairs from t + 8.
	case 171:
	    return t + 8 + 8 * s4(t + 4) - pc;
	// wide is six bytes when it modifies iinc, which adds a two-byte index and a two-byte
	// constant, and four bytes otherwise.
	case 196:
	    return u1(pc + 1) == 132 ? 6 : 4;
	default:
	    // Opcodes past the end of the table count as one byte long.
	    if (op >= LENGTHS.length())
		return 1;
	    return LENGTHS.charAt(op) - '0';
	}
    }

    private void mark(int pc)
    {
	// Each pc is marked at most once. A pc equal to the code length, as after a final return, gets
	// no block.
	if (pc < code.length && blocks[pc] == null)
	    blocks[pc] = flowgraph.newBlock("pc", pc);
    }

    /** Makes a block for each pc that a branch can reach other than by falling through. */
    private void findBlocks()
    {
	// Pc 0 and each handler start can be entered without a preceding branch, so they start blocks
	// too.
	mark(0);
	for (int i = 0; i < c.getHandlerCount(); i++)
	    mark(c.getHandlerPC(i));
	// Steps by instruction length, so only opcode positions are examined and operand bytes are
	// skipped.
	for (int pc = 0; pc < code.length; pc += length(pc)) {
	    int op = u1(pc);
	    int next = pc + length(pc);
	    // The conditional branches, goto and jsr, plus ifnull and ifnonnull, carry a signed
	    // two-byte offset from their own pc.
	    if ((op >= 153 && op <= 168) || op == 198 || op == 199) {
		mark(pc + s2(pc + 1));
		// The next instruction starts a block, either as the fall-through path or because the
		// branch ends the block before it.
		mark(next);
	    } else if (op == 200 || op == 201) {
		// goto_w and jsr_w carry a four-byte offset.
		mark(pc + s4(pc + 1));
		mark(next);
	    } else if (op == 170 || op == 171) {
		int t = switchTable(pc);
		// The default target comes first, then each case target. tableswitch offsets lie four
		// bytes apart from t + 12; each lookupswitch offset follows its key, eight bytes apart.
		mark(pc + s4(t));
		int n = (op == 170 ? s4(t + 8) - s4(t + 4) + 1 : s4(t + 4));
		for (int i = 0; i < n; i++)
		    mark(pc + (op == 170 ? s4(t + 12 + 4 * i) : s4(t + 12 + 8 * i)));
		mark(next);
	    } else if ((op >= 172 && op <= 177) || op == 191 || op == 169) {
		// Returns, athrow and ret end a block, so whatever follows them starts a new one.
		mark(next);
	    }
	}
    }

    /** Returns the block at pc, which is converted later starting with a copy of s. */
    private Block reach(State s, int pc)
    {
	// Only the first state to reach a pc is kept and queued. Later arrivals get the same block,
	// whose conversion still starts from that first copy.
	if (states[pc] == null) {
	    // Cloned because the caller keeps appending to s and moving it on to other blocks
	    // afterwards.
	    states[pc] = (State) s.clone(blocks[pc]);
	    states[pc].pc = pc;
	    pending.add(states[pc]);
	}
	return blocks[pc];
    }

    private void convertBlock(State s) throws CompilationException
    {
	int pc = s.pc;
	while (true) {
	    int next = pc + length(pc);
	    // A false result means the instruction already ended the block with its own branch.
	    if (!convertInstruction(s, pc, next))
		return;
	    // Falling into a pc that starts a block needs an explicit Goto, which also queues that
	    // block.
	    if (blocks[next] != null) {
		s.append(new Goto(reach(s, next)));
		return;
	    }
	    pc = next;
	}
    }

    private Variable temp(String name)
    {
	// Temporaries are SSA variables, unlike the shared stack and local variables.
	return flowgraph.newSSAVariable(name);
    }

    /** Ends the block with check, whose successor on success is next, and goes on in next. */
    private void check(State s, BranchOp check, Block next)
    {
	s.append(check);
	// Later ops go into next, so only the success path continues here; failure targets are built
	// separately.
	s.block = next;
    }

    /** Returns a new block that throws a new exception of the named class. */
    private Block thrower(String className) throws CompilationException
    {
	Block b = flowgraph.newBlock("throw");
	// The throw's own exceptions go to the handlers that cover the current pc.
	b.append(new ThrowNew(world.loadClass(className), catcher()));
	return b;
    }

    /**
     * Returns where an exception thrown at pc goes: to a block that tries the
     * handlers that cover pc in turn, or to exceptionNode if none does.
     */
    private Node catcher() throws CompilationException
    {
	// The key lists the covering handler indexes in table order; handlers 0 and 2 give "0 2 ". Pcs
	// with the same handler set therefore share one dispatch block.
	String key = "";
	for (int i = 0; i < c.getHandlerCount(); i++)
	    if (c.getHandlerStart(i) <= pc && pc < c.getHandlerEnd(i))
		key += i + " ";
	// When no handler covers the pc, the exception leaves this method; for an inlined method it
	// goes to the caller's catcher.
	if (key.length() == 0)
	    return exceptionNode;
	Block b = (Block) dispatchers.get(key);
	if (b == null) {
	    b = flowgraph.newBlock("catch", pc);
	    dispatchers.put(key, b);
	    State s = new State(b);
	    Variable e = temp("exception");
	    s.append(new LoadException(e));
	    // The exception is pushed before reach copies the state, so each handler starts with it on
	    // the stack.
	    s.push(e);
	    for (int i = 0; i < c.getHandlerCount(); i++) {
		if (c.getHandlerStart(i) > pc || pc >= c.getHandlerEnd(i))
		    continue;
		Block handler = reach(s, c.getHandlerPC(i));
		int type = c.getHandlerCatchType(i);
		// Catch type 0 catches everything, so later handlers can't be reached from here and the
		// block ends with a plain Goto.
		if (type == 0) {
		    s.append(new Goto(handler));
		    return b;
		}
		// Failing the instanceof test moves on to a new block, which tries the next covering
		// handler.
		Block next = flowgraph.newBlock("catch", pc);
		check(s, new IfInstanceOf(e, metaclass.getConstantClass(type), reference(type),
					  handler, next), next);
	    }
	    // When no handler matched, the exception is rethrown to this method's exceptionNode.
	    s.append(new Throw(e, exceptionNode));
	}
	return b;
    }

    private ConstantPoolReference reference(int index)
    {
	return new ConstantPoolReference(metaclass, index);
    }

    /** Initializes class c first if it has to be, from the class's pool entry index. */
    private void initialize(State s, Metaclass c, int index) throws CompilationException
    {
	// Classes that need no deferred resolution get no check, and the block is not split.
	if (c.requiresDeferredResolution()) {
	    Block next = flowgraph.newBlock("initialized");
	    check(s, new InitializeClass(c, reference(index), next, catcher()), next);
	}
    }

    private void nullCheck(State s, Value ref) throws CompilationException
    {
	Block next = flowgraph.newBlock("nonnull");
	// A null ref branches to a new NullPointerException thrower; the non-null path continues in a
	// fresh block.
	check(s, new IfRefEqualNull(ref, thrower("java.lang.NullPointerException"), next), next);
    }

    private void boundsCheck(State s, Value array, Value index)
	throws CompilationException
    {
	// The array is null-checked first, so that its length can then be read.
	nullCheck(s, array);
	Variable length = temp("length");
	s.append(new ArrayLength(length, array));
	Block next = flowgraph.newBlock("inbounds");
	// IfIntInBounds succeeds to next and sends failing indexes to an
	// ArrayIndexOutOfBoundsException thrower.
	check(s, new IfIntInBounds(index, length, next,
				   thrower("java.lang.ArrayIndexOutOfBoundsException")), next);
    }

    /** Pops a value of the given kind, verifying it. */
    private Value pop(State s, JavaType type) throws VerificationException
    {
	// Reference is tested first and int is the fallback, so any type failing all four tests uses
	// the int pop.
	if (type.isReference())
	    return s.popRef();
	if (type.isLongType())
	    return s.popLong();
	if (type.isFloatType())
	    return s.popFloat();
	if (type.isDoubleType())
	    return s.popDouble();
	return s.popInt();
    }

    /** Pushes a value of the given kind, verifying it. */
    private void push(State s, JavaType type, Value value) throws VerificationException
    {
	if (type.isReference())
	    s.pushRef(value);
	else if (type.isLongType())
	    s.pushLong(value);
	else if (type.isFloatType())
	    s.pushFloat(value);
	else if (type.isDoubleType())
	    s.pushDouble(value);
	else
	    s.pushInt(value);
    }

    private CompilationException unsupported(String name, int pc)
    {
	return new CompilationException(metaclass + "." + method.getName() + ": " + name +
					" at pc " + pc + " is not supported");
    }

    /**
     * Converts the instruction at pc; returns false if it ends the block.
     */
    private boolean convertInstruction(State s, int pc, int next)
	throws CompilationException
    {
	// Kept in a field for catcher, which picks handlers by the pc of the instruction being
	// converted.
	this.pc = pc;
	int op = u1(pc);
	// The one-byte operand is read only when present. It serves the local loads and stores, iinc
	// and newarray's element code.
	int index = (pc + 1 < code.length ? u1(pc + 1) : 0);
	// Under wide, the real opcode is the next byte and the local index grows to two bytes; the
	// iinc case reads its constant separately.
	if (op == 196) {
	    op = u1(pc + 1);
	    index = u2(pc + 2);
	}
	if (op >= 96 && op <= 131) {
	    arithmetic(s, op);
	    return true;
	}
	if (op >= 133 && op <= 147) {
	    conversion(s, op);
	    return true;
	}
	switch (op) {
	case 0:
	    return true;
	case 1:
	    s.append(new LoadNullConstant(s.push()));
	    return true;
	// iconst_m1 to iconst_5: the opcode minus 3 gives -1 to 5.
	case 2: case 3: case 4: case 5: case 6: case 7: case 8:
	    s.append(new LoadIntConstant(s.push(), op - 3));
	    return true;
	case 9: case 10:
	    // lconst_0 and lconst_1 push a long whose value is the opcode minus 9.
	    s.append(new LoadLongConstant(s.push(world.LONG), op - 9));
	    return true;
	case 11: case 12: case 13:
	    s.append(new LoadFloatConstant(s.push(), op - 11));
	    return true;
	case 14: case 15:
	    s.append(new LoadDoubleConstant(s.push(world.DOUBLE), op - 14));
	    return true;
	case 16:
	    // bipush reads the raw signed byte, so 0xff pushes -1.
	    s.append(new LoadIntConstant(s.push(), code[pc + 1]));
	    return true;
	case 17:
	    s.append(new LoadIntConstant(s.push(), s2(pc + 1)));
	    return true;
	case 18:
	    // ldc has a one-byte pool index; ldc_w and ldc2_w below have two-byte ones.
	    loadConstant(s, u1(pc + 1), pc);
	    return true;
	case 19: case 20:
	    loadConstant(s, u2(pc + 1), pc);
	    return true;
	case 21: case 22: case 23: case 24: case 25:
	    // iload to aload: the opcode's offset from 21 picks the kind, so 25 gives reference.
	    load(s, kinds[op - 21], index);
	    return true;
	case 54: case 55: case 56: case 57: case 58:
	    store(s, kinds[op - 54], index);
	    return true;
	case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53: {
	    // The first five, iaload to aaload, use their own kind; baload, caload and saload, 51 to
	    // 53, load as int.
	    JavaType type = kinds[op <= 50 ? op - 46 : 0];
	    Value i = s.popInt();
	    Value array = s.popRef();
	    // The index is popped before the array because the array lies deeper on the stack; both
	    // are checked before the access.
	    boundsCheck(s, array, i);
	    s.append(new ArrayLoad(s.push(), array, i, type));
	    // Loads of long and double then take a second slot.
	    pushPart2(s, type);
	    return true;
	}
	case 79: case 80: case 81: case 82: case 83: case 84: case 85: case 86: {
	    // The stored value is on top, above the index and the array. Byte, char and short stores
	    // pop an int.
	    Value value = pop(s, kinds[op <= 83 ? op - 79 : 0]);
	    Value i = s.popInt();
	    Value array = s.popRef();
	    boundsCheck(s, array, i);
	    s.append(new ArrayStore(array, i, value));
	    return true;
	}
	case 87:
	    s.pop();
	    return true;
	case 88:
	    // pop2 drops two slots: either one long or double, or two single-slot values.
	    s.pop();
	    s.pop();
	    return true;
	case 89: case 90: case 91: case 92: case 93: case 94:
	    // For dup (89) to dup2_x2 (94), n is 1 for the first three and 2 after, and x cycles 0, 1,
	    // 2. For example, dup_x1 (90) gives n 1 and x 1.
	    dup(s, op < 92 ? 1 : 2, (op - 89) % 3);
	    return true;
	case 95: {
	    // swap goes through a temporary because the top two slots would otherwise overwrite each
	    // other.
	    Variable t = temp("swap");
	    s.copy(t, s.index(0));
	    s.copy(s.index(0), s.index(1));
	    s.copy(s.index(1), t);
	    return true;
	}
	case 132: {
	    Variable c = temp("c");
	    // The iinc constant is a signed byte at pc + 2, or under wide a signed short at pc + 4.
	    s.append(new LoadIntConstant(c, u1(pc) == 196 ? s2(pc + 4) : code[pc + 2]));
	    Variable local = s.getLocal(index);
	    // Adds in place to the local, with no stack traffic.
	    s.append(new AddInt(local, local, c));
	    return true;
	}
	case 148: case 149: case 150: case 151: case 152: {
	    // lcmp, fcmpl, fcmpg, dcmpl and dcmpg: (op - 145) / 2 gives 1 for 148, 2 for 149 and 150,
	    // and 3 for 151 and 152, so long, float, float, double, double.
	    JavaType type = kinds[(op - 145) / 2];
	    Value b = pop(s, type);
	    Value a = pop(s, type);
	    Variable d = s.push();
	    s.append(op == 148 ? new CompareLong(d, a, b)
		     : op == 149 ? new CompareFloatL(d, a, b)
		     : op == 150 ? new CompareFloatG(d, a, b)
		     : op == 151 ? new CompareDoubleL(d, a, b)
		     : new CompareDoubleG(d, a, b));
	    return true;
	}
	case 153: case 154: case 155: case 156: case 157: case 158: {
	    Value v = s.popInt();
	    // Both successors are reached after the pop, so each starts with the operand gone.
	    Block target = reach(s, pc + s2(pc + 1));
	    Block fall = reach(s, next);
	    // Each negated test (ifne, ifge, ifle) reuses its positive op with the successors swapped;
	    // ifne jumps to target when v is not zero.
	    s.append(op == 153 ? new IfIntEqualZero(v, target, fall)
		     : op == 154 ? new IfIntEqualZero(v, fall, target)
		     : op == 155 ? new IfIntLessThanZero(v, target, fall)
		     : op == 156 ? new IfIntLessThanZero(v, fall, target)
		     : op == 157 ? new IfIntGreaterThanZero(v, target, fall)
		     : new IfIntGreaterThanZero(v, fall, target));
	    return false;
	}
	case 159: case 160: case 161: case 162: case 163: case 164: {
	    // The second operand is on top, so b pops before a and the test reads a against b;
	    // if_icmplt jumps when a < b.
	    Value b = s.popInt();
	    Value a = s.popInt();
	    Block target = reach(s, pc + s2(pc + 1));
	    Block fall = reach(s, next);
	    s.append(op == 159 ? new IfIntEqual(a, b, target, fall)
		     : op == 160 ? new IfIntEqual(a, b, fall, target)
		     : op == 161 ? new IfIntLessThan(a, b, target, fall)
		     : op == 162 ? new IfIntLessThan(a, b, fall, target)
		     : op == 163 ? new IfIntGreaterThan(a, b, target, fall)
		     : new IfIntGreaterThan(a, b, fall, target));
	    return false;
	}
	case 165: case 166: {
	    Value b = s.popRef();
	    Value a = s.popRef();
	    Block target = reach(s, pc + s2(pc + 1));
	    Block fall = reach(s, next);
	    s.append(op == 165 ? new IfRefEqual(a, b, target, fall)
		     : new IfRefEqual(a, b, fall, target));
	    return false;
	}
	case 198: case 199: {
	    Value v = s.popRef();
	    Block target = reach(s, pc + s2(pc + 1));
	    Block fall = reach(s, next);
	    // ifnull and ifnonnull share IfRefEqualNull, the latter with its successors swapped.
	    s.append(op == 198 ? new IfRefEqualNull(v, target, fall)
		     : new IfRefEqualNull(v, fall, target));
	    return false;
	}
	case 167:
	    s.append(new Goto(reach(s, pc + s2(pc + 1))));
	    return false;
	case 200:
	    s.append(new Goto(reach(s, pc + s4(pc + 1))));
	    return false;
	case 172: case 173: case 174: case 175: case 176: case 177: {
	    // ireturn to areturn pop the kind given by the opcode minus 172; a plain return (177) has
	    // no value.
	    Value v = (op == 177 ? null : pop(s, kinds[op - 172]));
	    // At the top level the block ends in a Return to the exit node. An inlined method instead
	    // copies its value into the caller's result variable and jumps to the block after the
	    // call.
	    if (exit instanceof ExitNode) {
		s.append(new Return(v, method.getReturnType().promoteType(), exit));
	    } else {
		if (v != null)
		    s.copy(result, v);
		s.append(new Goto(exit));
	    }
	    return false;
	}
	case 170: case 171: {
	    int t = switchTable(pc);
	    Value v = s.popInt();
	    // tableswitch has high - low + 1 cases, with keys low, low + 1 and so on; lookupswitch
	    // reads its count and explicit keys from the pairs.
	    int n = (op == 170 ? s4(t + 8) - s4(t + 4) + 1 : s4(t + 4));
	    int[] keys = new int[n];
	    Block[] targets = new Block[n];
	    for (int i = 0; i < n; i++) {
		keys[i] = (op == 170 ? s4(t + 4) + i : s4(t + 8 + 8 * i));
		targets[i] = reach(s, pc + (op == 170 ? s4(t + 12 + 4 * i) : s4(t + 12 + 8 * i)));
	    }
	    // The default offset sits at t.
	    s.append(new Switch(v, keys, targets, reach(s, pc + s4(t))));
	    return false;
	}
	case 178: case 179: case 180: case 181:
	    // getstatic, putstatic, getfield and putfield take a two-byte pool index.
	    field(s, op, u2(pc + 1));
	    return true;
	case 182: case 183: case 184: case 185:
	    // invokevirtual to invokeinterface, 182 to 185, map to InvokeOp kinds 0 to 3, in the same
	    // order as its constants.
	    invoke(s, op - 182, u2(pc + 1));
	    return true;
	case 187: {
	    index = u2(pc + 1);
	    // new initializes the class when needed before NewObject allocates, then pushes the
	    // object.
	    Metaclass type = (Metaclass) metaclass.getConstantClass(index);
	    initialize(s, type, index);
	    Block after = flowgraph.newBlock("allocated");
	    check(s, new NewObject(s.push(), type, reference(index), after, catcher()), after);
	    return true;
	}
	case 188: case 189: case 197: {
	    // multianewarray gives its dimension count at pc + 3; newarray and anewarray create one
	    // dimension.
	    int dimensions = (op == 197 ? u1(pc + 3) : 1);
	    // Lengths are popped last first, so lengths[0] is the outermost length and the deepest on
	    // the stack.
	    Value[] lengths = new Value[dimensions];
	    for (int i = dimensions; --i >= 0; )
		lengths[i] = s.popInt();
	    ArrayType type;
	    // Only the primitive case has no pool reference.
	    ConstantPoolReference ref = null;
	    if (op == 188) {
		// newarray's one-byte operand, already in index, is the primitive element code.
		type = world.getArrayTypeForPrimitive(index);
	    } else {
		index = u2(pc + 1);
		ReferenceType named = metaclass.getConstantClass(index);
		// anewarray names the element type and wraps it in an array type; multianewarray names the
		// array type itself.
		type = (op == 189 ? named.getArrayType() : (ArrayType) named);
		ref = reference(index);
	    }
	    Block after = flowgraph.newBlock("allocated");
	    check(s, new NewArray(s.push(), type, ref, lengths, after, catcher()), after);
	    return true;
	}
	case 191: {
	    Value v = s.popRef();
	    // Throwing null becomes a NullPointerException through the null check before the throw.
	    nullCheck(s, v);
	    s.append(new Throw(v, catcher()));
	    return false;
	}
	case 192: case 193: {
	    index = u2(pc + 1);
	    Value v = s.popRef();
	    ReferenceType type = metaclass.getConstantClass(index);
	    // instanceof needs no block split, while checkcast can throw and so ends the block with a
	    // check.
	    if (op == 193) {
		s.append(new InstanceOfAndNullCheck(s.push(), type, reference(index), v));
	    } else {
		Block after = flowgraph.newBlock("cast");
		check(s, new CheckCast(s.push(), v, type, reference(index), after, catcher()), after);
	    }
	    return true;
	}
	case 194: case 195: {
	    Value v = s.popRef();
	    nullCheck(s, v);
	    Block after = flowgraph.newBlock("monitor");
	    // Monitor enter and exit both null-check their object and can throw to the catcher.
	    check(s, op == 194 ? new MonitorEnter(v, after, catcher())
		  : new MonitorExit(v, after, catcher()), after);
	    return true;
	}
	case 190: {
	    Value array = s.popRef();
	    // arraylength null-checks the array before reading its length.
	    nullCheck(s, array);
	    s.append(new ArrayLength(s.push(), array));
	    return true;
	}
	// Subroutine instructions and invokedynamic are rejected with a CompilationException that
	// names the method and pc.
	case 168: case 201:
	    throw unsupported("jsr", pc);
	case 169:
	    throw unsupported("ret", pc);
	case 186:
	    throw unsupported("invokedynamic", pc);
	default:
	    // iload_0 to aload_3: (op - 26) / 4 picks the kind and (op - 26) % 4 the local. aload_0 is
	    // 42, which gives reference and local 0.
	    if (op >= 26 && op <= 45) {
		load(s, kinds[(op - 26) / 4], (op - 26) % 4);
		return true;
	    }
	    // istore_0 to astore_3 work the same way, counting from 59.
	    if (op >= 59 && op <= 78) {
		store(s, kinds[(op - 59) / 4], (op - 59) % 4);
		return true;
	    }
	    throw unsupported("bytecode " + op, pc);
	}
    }

    /**
     * Pushes the second part of a value of the type that was just pushed, if
     * it has one; after the op that reads the slot it takes.
     */
    private void pushPart2(State s, JavaType type) throws VerificationException
    {
	// Only long and double have a second part; other types push nothing more.
	if (type.isLongType())
	    s.pushLongPart2();
	else if (type.isDoubleType())
	    s.pushDoublePart2();
    }

    /** Pushes local index, of the given kind. */
    private void load(State s, JavaType type, int index) throws VerificationException
    {
	push(s, type, s.getLocal(index));
	// The second local of a long or double is checked to hold the matching second part.
	if (type.vmWords() == 2)
	    s.append(new VerifySecondPart(s.getLocal(index + 1), SecondPartType.forType(type)));
    }

    /** Pops a value of the given kind into local index. */
    private void store(State s, JavaType type, int index) throws VerificationException
    {
	s.copy(s.getLocal(index), pop(s, type));
	// Marking local index + 1 as the second part lets a later load of index pass its
	// VerifySecondPart check.
	if (type.vmWords() == 2)
	    s.append(new SetSecondPart(s.getLocal(index + 1), SecondPartType.forType(type)));
    }

    /**
     * Copies the top n slots to below the x slots under them, as the dup
     * instructions do: the slots move up by n and the gap gets the copies.
     */
    private void dup(State s, int n, int x) throws VerificationException
    {
	// For dup_x1 on [a, b] with sp 2, the loop sets slot 2 to b and slot 1 to a; slot 0 then gets
	// the copy of b from slot 2, giving [b, a, b].
	int sp = s.getStackDepth();
	// Runs from the top down, so each slot is copied up before it is overwritten.
	for (int i = sp - 1; i >= sp - n - x; i--)
	    s.copy(s.getStackVariable(i + n), s.getStackVariable(i));
	// With x 0, the shifted copies already are the duplicates and the originals stay in place.
	if (x > 0)
	    for (int i = 0; i < n; i++)
		s.copy(s.getStackVariable(sp - n - x + i), s.getStackVariable(sp + i));
	// The depth grows by n only after all copies, since both loops index from the old sp.
	s.sp += n;
    }

    private void loadConstant(State s, int index, int pc) throws CompilationException
    {
	// Pool tags 3 to 8 are int, float, long, double, class and string; any other tag is
	// unsupported.
	switch (metaclass.getConstantTag(index)) {
	case 3:
	    s.append(new LoadIntConstant(s.push(), metaclass.getConstantInt(index)));
	    break;
	case 4:
	    s.append(new LoadFloatConstant(s.push(), metaclass.getConstantFloat(index)));
	    break;
	case 5:
	    s.append(new LoadLongConstant(s.push(world.LONG), metaclass.getConstantLong(index)));
	    break;
	case 6:
	    s.append(new LoadDoubleConstant(s.push(world.DOUBLE),
					    metaclass.getConstantDouble(index)));
	    break;
	case 7:
	    s.append(new LoadClassConstant(s.push(), metaclass.getConstantClass(index),
					   reference(index)));
	    break;
	case 8:
	    s.append(new LoadStringConstant(s.push(), (String) metaclass.getConstantValue(index),
					    reference(index)));
	    break;
	default:
	    throw unsupported("ldc of constant tag " + metaclass.getConstantTag(index), pc);
	}
    }

    /** getstatic, putstatic, getfield and putfield of the field at pool entry index. */
    private void field(State s, int op, int index) throws CompilationException
    {
	Field field = metaclass.getConstantField(index);
	JavaType type = field.getType().promoteType();
	flowgraph.useSignature(field.getDefiningClass());
	// Puts pop the value first, since it sits above the object of putfield.
	Value value = (op == 179 || op == 181 ? pop(s, type) : null);
	Value object = null;
	// Opcodes 180 and 181 are the instance forms and null-check their object; the static forms
	// initialize the defining class instead.
	if (op >= 180) {
	    object = s.popRef();
	    nullCheck(s, object);
	} else {
	    initialize(s, field.getDefiningClass(), index);
	}
	Block after = flowgraph.newBlock("field");
	Node exception = catcher();
	ConstantPoolReference ref = reference(index);
	// The access op ends the block, and a get pushes its promoted value for the after block.
	check(s, op == 178 ? new GetStatic(s.push(type), field, ref, after, exception)
	      : op == 179 ? new PutStatic(value, field, ref, after, exception)
	      : op == 180 ? new GetField(s.push(type), object, field, ref, after, exception)
	      : new PutField(object, value, field, ref, after, exception), after);
    }

    /** Whether this converter, or one whose call it inlines, converts the method. */
    private boolean converting(Method m)
    {
	// Walks the chain of inlining callers, so a method is not inlined inside its own inlined body,
	// even through mutual recursion.
	for (MethodConverter c = this; c != null; c = c.caller)
	    if (c.method == m)
		return true;
	return false;
    }

    /**
     * Invokes the method at pool entry index, or inlines it if its code is
     * known and short enough.
     */
    private void invoke(State s, int kind, int index) throws CompilationException
    {
	Method callee = metaclass.getConstantMethod(index);
	Metaclass owner = callee.getDefiningClass();
	flowgraph.useSignature(owner);
	// The arguments lie above the receiver, so they pop first.
	Value[] arguments = s.popArgs(callee);
	if (kind != InvokeOp.STATIC) {
	    Value receiver = s.popRef();
	    nullCheck(s, receiver);
	    // The receiver is prepended, matching InvokeOp's receiver-first sources.
	    Value[] all = new Value[arguments.length + 1];
	    all[0] = receiver;
	    System.arraycopy(arguments, 0, all, 1, arguments.length);
	    arguments = all;
	} else {
	    initialize(s, owner, index);
	}
	JavaType type = callee.getReturnType();
	// A void return takes no slot and gets no destination.
	Variable d = (type.vmWords() == 0 ? null : s.push());
	Block after = flowgraph.newBlock("return");
	Code calleeCode = callee.getCode();
	// Inlining needs remaining depth, the option turned on, and bytecode shorter than the
	// threshold. The callee must not be synchronized, native or abstract, nor already being
	// converted in this chain. Its target must be statically known: a static or special call, a
	// final class, or a private or final method.
	if (maximumDepth > 0 && flowgraph.getOptions().useStaticInlining() &&
	    calleeCode != null && calleeCode.getCodeLength() < inliningThreshold &&
	    !callee.isSynchronized() && !callee.isNative() && !callee.isAbstract() &&
	    !converting(callee) &&
	    (kind == InvokeOp.STATIC || kind == InvokeOp.SPECIAL || owner.isFinal() ||
	     callee.isPrivate() || callee.isFinal())) {
	    flowgraph.useImplementation(owner);
	    // Inlined code from another package runs inside this class, so package access between the
	    // two is recorded.
	    if (!owner.inSamePackageAs(metaclass))
		flowgraph.usePackageAccess(metaclass, owner);
	    // The callee's returns go to after and write d, and its uncaught exceptions go to the
	    // handlers of this pc.
	    MethodConverter inlined = new MethodConverter(flowgraph, callee, after, d, catcher(),
							  inliningThreshold, maximumDepth - 1);
	    inlined.caller = this;
	    s.append(new Goto(inlined.convert(arguments)));
	    // The call site's block ends with the Goto into the inlined start, and conversion
	    // continues in after.
	    s.block = after;
	} else {
	    check(s, new InvokeOp(kind, callee, reference(index), d, arguments, after, catcher()),
		  after);
	}
	// The second slot of a long or double result is pushed on both paths.
	pushPart2(s, type);
    }

    /** The arithmetic, logic and shift opcodes 96 to 131. */
    private void arithmetic(State s, int op) throws CompilationException
    {
	// Kind per group: 96 to 115 cycle int, long, float, double; negations 116 to 119 take one kind
	// each; 120 to 131 alternate int and long. For example, lshl (121) gives long.
	int kind = (op < 116 ? (op - 96) % 4 : op < 120 ? op - 116 : (op - 120) % 2);
	JavaType type = kinds[kind];
	// Negations have no b. Shifts pop an int count whatever the kind, and the rest pop b as the
	// same kind. b is on top, so it pops before a.
	Value b = (op >= 116 && op < 120 ? null : op >= 120 && op < 126 ? s.popInt() : pop(s, type));
	Value a = pop(s, type);
	// idiv and irem (108, 112) and ldiv and lrem (109, 113) branch to an ArithmeticException
	// thrower when b is zero; float and double division has no check.
	if (op == 108 || op == 112) {
	    Block next = flowgraph.newBlock("nonzero");
	    check(s, new IfIntEqualZero(b, thrower("java.lang.ArithmeticException"), next), next);
	} else if (op == 109 || op == 113) {
	    Block next = flowgraph.newBlock("nonzero");
	    check(s, new IfLongEqualZero(b, thrower("java.lang.ArithmeticException"), next), next);
	}
	Variable d = s.push(type);
	SimpleOp x;
	switch (op) {
	case 96: x = new AddInt(d, a, b); break;
	case 97: x = new AddLong(d, a, b); break;
	case 98: x = new AddFloat(d, a, b); break;
	case 99: x = new AddDouble(d, a, b); break;
	case 100: x = new SubtractInt(d, a, b); break;
	case 101: x = new SubtractLong(d, a, b); break;
	case 102: x = new SubtractFloat(d, a, b); break;
	case 103: x = new SubtractDouble(d, a, b); break;
	case 104: x = new MultiplyInt(d, a, b); break;
	case 105: x = new MultiplyLong(d, a, b); break;
	case 106: x = new MultiplyFloat(d, a, b); break;
	case 107: x = new MultiplyDouble(d, a, b); break;
	case 108: x = new DivideInt(d, a, b); break;
	case 109: x = new DivideLong(d, a, b); break;
	case 110: x = new DivideFloat(d, a, b); break;
	case 111: x = new DivideDouble(d, a, b); break;
	case 112: x = new RemainderInt(d, a, b); break;
	case 113: x = new RemainderLong(d, a, b); break;
	case 114: x = new RemainderFloat(d, a, b); break;
	case 115: x = new RemainderDouble(d, a, b); break;
	case 116: x = new NegateInt(d, a); break;
	case 117: x = new NegateLong(d, a); break;
	case 118: x = new NegateFloat(d, a); break;
	case 119: x = new NegateDouble(d, a); break;
	case 120: x = new ShiftLeftInt(d, a, b); break;
	case 121: x = new ShiftLeftLong(d, a, b); break;
	case 122: x = new ShiftRightInt(d, a, b); break;
	case 123: x = new ShiftRightLong(d, a, b); break;
	case 124: x = new ShiftRightUnsignedInt(d, a, b); break;
	case 125: x = new ShiftRightUnsignedLong(d, a, b); break;
	case 126: x = new AndInt(d, a, b); break;
	case 127: x = new AndLong(d, a, b); break;
	case 128: x = new OrInt(d, a, b); break;
	case 129: x = new OrLong(d, a, b); break;
	case 130: x = new XorInt(d, a, b); break;
	default: x = new XorLong(d, a, b); break;
	}
	s.append(x);
    }

    /** The conversion opcodes 133 to 147. */
    private void conversion(State s, int op) throws CompilationException
    {
	// The digits index kinds (0 int, 1 long, 2 float, 3 double) for each opcode from 133. l2i
	// (136) is position 3, from 1 (long) to 0 (int), and the narrowing ones, 145 to 147, stay int.
	String from = "000111222333000", to = "123023013012000";
	Value a = pop(s, kinds[from.charAt(op - 133) - '0']);
	Variable d = s.push(kinds[to.charAt(op - 133) - '0']);
	SimpleOp x;
	switch (op) {
	case 133: x = new ConvertIntToLong(d, a); break;
	case 134: x = new ConvertIntToFloat(d, a); break;
	case 135: x = new ConvertIntToDouble(d, a); break;
	case 136: x = new ConvertLongToInt(d, a); break;
	case 137: x = new ConvertLongToFloat(d, a); break;
	case 138: x = new ConvertLongToDouble(d, a); break;
	case 139: x = new ConvertFloatToInt(d, a); break;
	case 140: x = new ConvertFloatToLong(d, a); break;
	case 141: x = new ConvertFloatToDouble(d, a); break;
	case 142: x = new ConvertDoubleToInt(d, a); break;
	case 143: x = new ConvertDoubleToLong(d, a); break;
	case 144: x = new ConvertDoubleToFloat(d, a); break;
	case 145: x = new ConvertIntToByte(d, a); break;
	case 146: x = new ConvertIntToChar(d, a); break;
	default: x = new ConvertIntToShort(d, a); break;
	}
	s.append(x);
    }
}
