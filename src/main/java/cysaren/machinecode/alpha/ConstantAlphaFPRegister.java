package cysaren.machinecode.alpha;

/**
 * A floating-point register that always reads as zero; writes to it are discarded.
 */
public class ConstantAlphaFPRegister extends AlphaFPRegister
{
    public ConstantAlphaFPRegister(String name, int number, int size)
    {
        super(name, number, size);
    }
}
