package cysaren.javaops;

import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.Node;
import cysaren.ssakit.SingleValueIf;
import cysaren.ssakit.Value;

/**
 * Branches on whether an object is an instance of a type.
 */
public class IfInstanceOf extends SingleValueIf
{
    private final ReferenceType type;
    private final ConstantPoolReference reference;

    public IfInstanceOf(Value value, ReferenceType type,
			ConstantPoolReference reference,
			Node thenNode, Node elseNode)
    {
	super(value, thenNode, elseNode);
	this.type = type;
	this.reference = reference;
    }
}
