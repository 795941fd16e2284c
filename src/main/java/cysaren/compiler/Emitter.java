package cysaren.compiler;

/** The receiver of the code that a flowgraph emits. */
public interface Emitter
{
    /** Create a branch target with the given name. */
    public Label newLabel(String name) throws CodeGenerationException;

    /** Begin the method with the given name and parameter locations. */
    public void entry(String name, Location[] parameters)
	throws CodeGenerationException;

    /** Bind the given label to the next instruction. */
    public void label(Label label) throws CodeGenerationException;

    /** Copy the value at source to destination. */
    public void copy(Location destination, Location source)
	throws CodeGenerationException;

    /** Jump to the given label. */
    public void jump(Label label) throws CodeGenerationException;

    /** End the method. */
    public void end() throws CodeGenerationException;
}
