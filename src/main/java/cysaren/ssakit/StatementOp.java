package cysaren.ssakit;

/** A simple op that defines no variable and is kept for its effect.
 */
public abstract class StatementOp extends SimpleOp {
}
