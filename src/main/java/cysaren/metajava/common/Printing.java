package cysaren.metajava.common;

import java.io.PrintStream;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.Metaclass;

/**
 * Prints the classes of the class model as text.
 */
public class Printing {

    /**
     * Prints the declaration of a class and its members, indented by the given level.
     */
    public static void printClass(PrintStream out, Metaclass metaclass, int indent) {
	throw new InternalCompilerError("not written yet");
    }
}
