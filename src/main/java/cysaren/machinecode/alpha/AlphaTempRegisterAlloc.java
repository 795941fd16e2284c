/*
 * Supplies scratch registers by stepping a static index around fixed rings, t3 to t9 and fp10 to
 * fp30, none of which AlphaFrame gives to locals. Nothing records whether a register is still in
 * use.
 */
package cysaren.machinecode.alpha;

import cysaren.machinecode.Register;

public class AlphaTempRegisterAlloc
        implements AlphaConstants
{
    private static final Register intRingArray[] =
            {
                    t3, t4, t5, t6, t7,
                    t8, t9
            };
    private static int intRingIndex;

    private static final AlphaFPRegister fpRingArray[] =
            {
                    fp10, fp11, fp12, fp13, fp14, fp15,
                    fp16, fp17, fp18, fp19, fp20, fp21,
                    fp22, fp23, fp24, fp25, fp26, fp27,
                    fp28, fp29, fp30
            };
    private static int fpRingIndex;

    // Temporaries are handed out round-robin from a fixed ring.
    public static final Register allocateRegister()
    {
        // The index advances before use, so the first call returns t4 and the eighth returns t4
        // again.
        intRingIndex = (intRingIndex + 1) % intRingArray.length;
        return intRingArray[intRingIndex];
    }

    public static final AlphaFPRegister allocateFPRegister()
    {
        fpRingIndex = (fpRingIndex + 1) % fpRingArray.length;
        return fpRingArray[fpRingIndex];
    }
}
