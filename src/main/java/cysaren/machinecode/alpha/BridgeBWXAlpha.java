/*
 * Emits Alpha code for Java array element loads and stores, using the byte and word memory
 * instructions (LDBU, LDWU, STB, STW) and the SEXTB/SEXTW sign extensions. Both public methods
 * follow the same steps. First they get the array base into a register, with v0 as the scratch
 * register. Then they resolve the index as a constant byte offset, a register, or a value loaded
 * into t0. Last, they branch on the element width. Addresses for 8- and 16-bit elements are built
 * in t2. Addresses for 4- and 8-byte elements come from a scaled add into v0 feeding a
 * RegisterOffset.
 */
package cysaren.machinecode.alpha;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Frame;
import cysaren.compiler.Location;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.Register;
import cysaren.machinecode.RegisterOffset;
import cysaren.metajava.JavaType;

public class BridgeBWXAlpha extends BridgeAlpha {
    public BridgeBWXAlpha(Frame frame, ProcessorInfo target,
            int nodeCount, int opCount,
            boolean countCycles, boolean countMethods) {
        super(frame, target, nodeCount, opCount, countCycles, countMethods);
    }

    /**
     * Leaves the element in destination, which may be an integer register, an AlphaFPRegister or a
     * stack slot. When destination is not a register, the value is produced in v0 and then copied
     * to the slot.
     */
    public void arrayLoad(Location destination, Location array,
            JavaType elementType, Location index)
            throws CodeGenerationException {
        boolean knownIndex = index instanceof Immediate;
        int constIndex =0;

        Register indexReg = AlphaConstants.t0;
        Register pointer = (Register) locationInRegister(array, AlphaConstants.v0);

        if (knownIndex) {
            constIndex = ((Immediate) index).getValue();

            // The test uses the widest scale (8 bytes), so a constant that passes fits whatever
            // element type follows. Larger constants are loaded into t0 and handled from then on
            // like a register index.
            if (!CodeStream.fitsImm16(constIndex * 8)) {
                cs.gen_mov(indexReg, constIndex);
                knownIndex = false;
            }
        } else if (index instanceof Register) {
            indexReg = (Register) index;
        } else {
            // Load the index from its stack slot.
            cs.gen_mov(indexReg, (RegisterOffset) index);
        }

        // Sub-word elements are addressed in bytes, so the index is doubled here. The doubled
        // value is only used when the index stayed a constant.
        if (elementType.isShortType() || elementType.isCharType()) {
            Register d = AlphaConstants.v0;

            if (destination instanceof Register) {
                d = (Register) destination;
            }

            // calculate the byte address for the halfword
            constIndex = constIndex * 2;

            if (knownIndex) {
                cs.gen_mov(LDWU, d, pointer, constIndex);
            } else {
                // These two adds give t2 = pointer + 2 * index without a shift. For example, index
                // 3 gives base + 6.
                cs.gen_addLong(AlphaConstants.t2, indexReg, pointer);
                cs.gen_addLong(AlphaConstants.t2, indexReg, AlphaConstants.t2);
                cs.gen_mov(LDWU, d, AlphaConstants.t2, 0);
            }

            // Sign extend the word for short elements.
            if (elementType.isShortType()) {
                // LDWU zero-extends, which already suits char. Only short needs the SEXTW step to
                // get its sign back.
                cs.operate(BWX_ALU, AlphaConstants.zero, d, SEXTW, d);
            }

            // d differs from destination only when destination is a stack slot, in which case d is
            // v0.
            if (destination != d) {
                cs.gen_mov((RegisterOffset) destination, AlphaConstants.v0);
            }
        } else if (elementType.isByteType() || elementType.isBooleanType()) {
            Register d = AlphaConstants.v0;
            Register savIndex = indexReg;

            if (destination instanceof Register) {
                d = (Register) destination;
            }

            if ((destination == indexReg) && !knownIndex) {
                savIndex = AlphaConstants.t1;
                cs.gen_mov(savIndex, indexReg);
            }

            if (knownIndex) {
                // Byte elements are one byte wide, so the constant index is the byte offset
                // itself.
                cs.gen_mov(LDBU, d, pointer, constIndex);
            } else {
                cs.gen_addLong(AlphaConstants.t2, savIndex, pointer);
                cs.gen_mov(LDBU, d, AlphaConstants.t2, 0);
            }

            // Sign extend the byte for byte elements.
            if (elementType.isByteType()) {
                cs.operate(BWX_ALU, AlphaConstants.zero, d, SEXTB, d);
            }

            if (destination != d) {
                cs.gen_mov((RegisterOffset) destination, AlphaConstants.v0);
            }
        } else {
            RegisterOffset dataAddr;
            int size = 2;

            // size 1 means a 4-byte scale and size 2 means an 8-byte scale. Every element type
            // that reaches this branch other than float and int gets the 8-byte scale.
            if (elementType.isFloatType() || elementType.isIntType()) {
                size = 1;
            }

            if (knownIndex) {
                // Shifting by size + 1 multiplies by 4 or 8. For example, int index 3 gives 3 << 2
                // = 12 bytes, and long index 3 gives 3 << 3 = 24 bytes.
                constIndex = constIndex << (size + 1);
                dataAddr = new RegisterOffset(constIndex, pointer, size);
            } else {
                // The new offset includes the new scale factor.
                dataAddr = new RegisterOffset(0, AlphaConstants.v0, size);

                // Create a safe reference to the array element.
                if (size == 1) {
                    // Register size multiplied by 4.
                    cs.operate(ALU_ADDER, indexReg, pointer, S4ADDQ, AlphaConstants.v0);
                } else {
                    // Register size multiplied by 8.
                    cs.operate(ALU_ADDER, indexReg, pointer, S8ADDQ, AlphaConstants.v0);
                }
            }

            if (destination instanceof AlphaFPRegister) {
                cs.gen_mov((AlphaFPRegister) destination, dataAddr);
            } else {
                if (destination instanceof Register) {
                    cs.gen_mov((Register) destination, dataAddr);
                } else {
                    cs.gen_mov(AlphaConstants.v0, dataAddr);
                    cs.gen_mov((RegisterOffset) destination, AlphaConstants.v0);
                }
            }
        }
    }

    /**
     * Mirrors arrayLoad with the data flowing the other way. Sub-word values are first brought
     * into a register, using t1 as scratch, because STW and STB store from a register.
     */
    public void arrayStore(Location array, JavaType elementType,
            Location index, Location value)
            throws CodeGenerationException {
        boolean knownIndex = index instanceof Immediate;
        int constIndex = 0;

        Register indexReg = AlphaConstants.t0;
        Register pointer = (Register) locationInRegister(array, AlphaConstants.v0);

        if (knownIndex) {
            constIndex = ((Immediate) index).getValue();

            if (!CodeStream.fitsImm16(constIndex * 8)) {
                cs.gen_mov(indexReg, constIndex);
                knownIndex = false;
            }
        } else {
            if (index instanceof Register) {
                indexReg = (Register) index;
            } else {
                // Load the index from its stack slot.
                cs.gen_mov(indexReg, (RegisterOffset) index);
            }
        }

        if (elementType.isShortType() || elementType.isCharType()) {
            // Put the value in a register
            Register datum = (Register) locationInRegister(value, AlphaConstants.t1);

            // Calculate the byte address for the halfword
            constIndex = constIndex * 2;

            if (knownIndex) {
                cs.gen_mov(STW, datum, pointer, constIndex);
            } else {
                // As in arrayLoad, two adds form pointer + 2 * index in t2.
                cs.gen_addLong(AlphaConstants.t2, indexReg, pointer);
                cs.gen_addLong(AlphaConstants.t2, indexReg, AlphaConstants.t2);
                cs.gen_mov(STW, datum, AlphaConstants.t2, 0);
            }
        } else if (elementType.isByteType() || elementType.isBooleanType()) {
            Register datum =
                (Register) locationInRegister(value, AlphaConstants.t1);

            if (knownIndex) {
                cs.gen_mov(STB, datum, pointer, constIndex);
            } else {
                cs.gen_addLong(AlphaConstants.t2, indexReg, pointer);
                cs.gen_mov(STB, datum, AlphaConstants.t2, 0);
            }
        } else {
            RegisterOffset dataAddr;
            int size = 2;   // must be type long or double

            if (elementType.isFloatType() || elementType.isIntType()) {
                size = 1;
            }

            if (knownIndex) {
                constIndex = constIndex << (size + 1);
                dataAddr = new RegisterOffset(constIndex, pointer, size);
            } else {
                // The new offset includes the new scale factor.
                dataAddr = new RegisterOffset(0, AlphaConstants.v0, size);

                //Create a safe reference to the array element.
                if (size == 1) {
                    // Register size multiplied by 4.
                    cs.operate(ALU_ADDER, indexReg, pointer, S4ADDQ, AlphaConstants.v0);
                } else {
                    // Register size multiplied by 8.
                    cs.operate(ALU_ADDER, indexReg, pointer, S8ADDQ, AlphaConstants.v0);
                }
            }

            if (value instanceof AlphaFPRegister) {
                cs.gen_mov(dataAddr, (AlphaFPRegister) value);
            } else {
                if (value instanceof Register) {
                    cs.gen_mov(dataAddr, (Register) value);
                } else {
                    // t0 may still hold the index here. Reusing it is fine because the element
                    // address has already been folded into v0 or into the constant offset.
                    movLocation(AlphaConstants.t0, value);
                    cs.gen_mov(dataAddr, AlphaConstants.t0);
                }
            }
        }
    }
}
