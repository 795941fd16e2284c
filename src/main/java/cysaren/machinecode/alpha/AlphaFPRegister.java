/*
 * A register whose class tells the Alpha emitters to use floating-point loads, stores and moves.
 */
package cysaren.machinecode.alpha;

import cysaren.machinecode.Register;

/**
 * An Alpha floating-point register.
 */
public class AlphaFPRegister extends Register
{
    public AlphaFPRegister(String name, int number, int size)
    {
        super(name, number, size);
    }
}
