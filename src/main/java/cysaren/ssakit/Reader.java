package cysaren.ssakit;

/** Something that reads values: an op, found through the readers of a value. */
public interface Reader {
  /** Return the node this reader is in. */
  Node getNode();
}
