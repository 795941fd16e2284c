/*
 * Compiles sample methods for the intel86 target and checks the storage locations the allocator
 * assigns. At level 0 it checks that each result has a location of its own, and that register
 * holders outweigh stack holders by summed use weight. At level 1 it recomputes liveness over the
 * blocks until no block's live-in set changes size. It then checks that no result takes the
 * location of a value still live, and that the non-constant copies in sum share their source's
 * location.
 */
package cysaren.ssakit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

import cysaren.compiler.CompilerOptions;
import cysaren.compiler.Location;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.Register;
import cysaren.machinecode.RegisterOffset;
import cysaren.machinecode.intel86.Intel86Machine;
import cysaren.metajava.Metaclass;
import cysaren.metajava.Method;
import cysaren.metajava.jdk.JDKWorld;
import cysaren.samples.Basics;
import cysaren.samples.Calls;
import cysaren.util.HashSet;
import cysaren.util.Set;

public class StorageAllocationTest {
  /**
   * A fresh options object and machine are built on each call, so one compile's optimization level
   * cannot affect another.
   */
  static Flowgraph compile(Method method, int level) throws Exception {
    CompilerOptions options = new CompilerOptions();
    options.setOptimizationLevel(level);
    return JavaFlowgraph.compileMethod(method, new Intel86Machine(ProcessorInfo.forName("intel86"), options), options);
  }

  static Metaclass metaclass(Class c) throws Exception {
    return (Metaclass) JDKWorld.SYSTEM_WORLD.findType(c);
  }

  /**
   * The weight is the summed node weight of every op that writes or reads the variable, so each
   * use counts separately. For example, one write in a block of weight 1 plus two reads in a block
   * of weight 10 gives 21.
   */
  static long weight(Variable var) {
    long weight = 0;
    for (int i = 0; i < var.writers.size(); i++) {
      weight += ((Writer) var.writers.get(i)).getNode().weight;
    }
    for (int i = 0; i < var.getReaderCount(); i++) {
      weight += var.getReader(i).getNode().weight;
    }
    return weight;
  }

  /** Level 0: the parameter keeps its incoming slot, int constants become immediates, every other
   *  value has a tile of its own, and the heaviest ints and references have the registers. */
  @Test
  public void levelZeroGivesEachValueItsOwnTileHeaviestInRegisters() throws Exception {
    Flowgraph flowgraph = compile(metaclass(Basics.class).getMethod("sum"), 0);
    RegisterOffset parameter = (RegisterOffset) flowgraph.getEntry().getParameters()[0].getLocation();
    assertEquals(12, parameter.getOffset());
    // Maps each location to the result placed there. Hashtable.put returns the earlier holder, so
    // a different earlier result means two values share a location.
    Hashtable owners = new Hashtable();
    // These start values let the final comparison pass when every result is in a register, or none
    // is.
    long lightestInRegister = Long.MAX_VALUE, heaviestOnStack = 0;
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; op = op.getNext()) {
        assertFalse(op.toString(), op instanceof LoadConstant);
        for (int j = 0; j < op.getSourceCount(); j++) {
          assertNotNull(op.toString(), op.getSource(j).getLocation());
        }
        for (int j = 0; j < op.getResultCount(); j++) {
          Variable result = op.getResult(j);
          Object owner = owners.put(result.getLocation(), result);
          assertTrue(result + " shares with " + owner, owner == null || owner == result);
          if (result.getLocation() instanceof Register) {
            lightestInRegister = Math.min(lightestInRegister, weight(result));
          } else {
            heaviestOnStack = Math.max(heaviestOnStack, weight(result));
          }
        }
      }
    }
    // Every register holder must weigh at least as much as every stack holder.
    assertTrue(lightestInRegister + " < " + heaviestOnStack, lightestInRegister >= heaviestOnStack);
  }

  /** Walks block back from the values live out of it; if asked, fails where a result takes the
   *  tile of a value live past its op, other than the source of a copy. */
  static Set scan(Block block, Hashtable liveIn, boolean check) {
    // The value set starts as the union of the successors' live-in sets. A successor with no entry
    // yet adds nothing.
    Set live = new HashSet();
    for (int i = 0; i < block.getSuccCount(); i++) {
      Set succ = (Set) liveIn.get(block.getSucc(i));
      for (Enumeration e = succ == null ? null : succ.elements(); e != null && e.hasMoreElements(); ) {
        live.add(e.nextElement());
      }
    }
    for (Op op = block.getLastOp(); op != null; op = op.getPrev()) {
      for (int i = 0; check && i < op.getResultCount(); i++) {
        Variable result = op.getResult(i);
        // A result with no location is skipped by the loop condition.
        for (Enumeration e = live.elements(); result.getLocation() != null && e.hasMoreElements(); ) {
          Value value = (Value) e.nextElement();
          // A copy's result may share its source's location, because the copy then moves nothing.
          if (value != result && !(op instanceof Copy && op.getSource(0) == value)) {
            assertNotSame(op + " overwrites " + value, result.getLocation(), value.getLocation());
          }
        }
      }
      // Backward liveness: the op's results die above it and its sources become live. Results are
      // removed before sources are added, so a value both read and written by the op stays live.
      for (int i = 0; i < op.getResultCount(); i++) {
        live.remove(op.getResult(i));
      }
      for (int i = 0; i < op.getSourceCount(); i++) {
        if (op.getSource(i) != null) live.add(op.getSource(i));
      }
    }
    // The set that remains is the block's live-in.
    return live;
  }

  /** Level 1: no value is overwritten while it is live, and the copies of a loop share a tile. */
  @Test
  public void levelOneColorsWithoutClashesAndCoalescesCopies() throws Exception {
    Class[] samples = { Basics.class, Calls.class };
    for (int c = 0; c < samples.length; c++) {
      for (Enumeration m = metaclass(samples[c]).enumerateMethods(); m.hasMoreElements(); ) {
        Method method = (Method) m.nextElement();
        if (method.getName().equals("greet")) continue;
        Flowgraph flowgraph = compile(method, 1);
        Hashtable liveIn = new Hashtable();
        // The passes repeat until no block's live-in set changes size. Change is judged by size
        // alone.
        for (boolean changed = true; changed; ) {
          changed = false;
          for (int i = 0; i < flowgraph.getNodeCount(); i++) {
            if (!(flowgraph.getNode(i) instanceof Block)) continue;
            Set live = scan((Block) flowgraph.getNode(i), liveIn, false);
            Set old = (Set) liveIn.put(flowgraph.getNode(i), live);
            changed |= old == null || old.size() != live.size();
          }
        }
        // The check runs only once liveIn has settled, so every block sees its successors' final
        // sets.
        for (int i = 0; i < flowgraph.getNodeCount(); i++) {
          if (flowgraph.getNode(i) instanceof Block) scan((Block) flowgraph.getNode(i), liveIn, true);
        }
        for (int i = 0; method.getName().equals("sum") && i < flowgraph.getNodeCount(); i++) {
          if (!(flowgraph.getNode(i) instanceof Block)) continue;
          for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; op = op.getNext()) {
            // Copies of immediates are excluded, since a constant has no location to share.
            if (op instanceof Copy && !(op.getSource(0).getLocation() instanceof Immediate)) {
              assertSame(op.toString(), op.getSource(0).getLocation(), op.getResult(0).getLocation());
            }
          }
        }
      }
    }
  }
}
