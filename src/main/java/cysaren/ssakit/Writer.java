package cysaren.ssakit;

/** Something that defines variables: an op, or the entry node for the parameters. */
public interface Writer {
  /** Return the node this writer is in. */
  Node getNode();

  /** Makes result n of this writer be var, keeping the writer links. */
  void replaceResult(int n, Variable var);
}
