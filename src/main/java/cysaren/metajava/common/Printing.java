package cysaren.metajava.common;

import java.io.PrintStream;
import java.util.Enumeration;

import cysaren.metajava.Field;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;

/**
 * Prints the classes of the class model as text.
 */
public class Printing {

    /**
     * Prints the declaration of a class and its members, indented by the given level.
     */
    public static void printClass(PrintStream out, Metaclass metaclass, int indent) {
	StringBuffer margin = new StringBuffer();
	for (int i = 0; i < indent; i++)
	    margin.append("    ");
	// The whole definition is built first, so a member that can't be loaded gives one line.
	StringBuffer text = new StringBuffer(margin);
	try {
	    text.append(metaclass.accessLevel());
	    if (metaclass.isInterface())
		text.append(" interface ");
	    else
		text.append((metaclass.isFinal() ? " final" : "") +
			(metaclass.isAbstract() ? " abstract" : "") + " class ");
	    text.append(metaclass.getName());
	    if (metaclass.getSuperclass() != null)
		text.append(" extends " + metaclass.getSuperclass());
	    int n = metaclass.getInterfaceCount();
	    for (int i = 0; i < n; i++)
		text.append((i > 0 ? ", " : metaclass.isInterface() ? " extends " : " implements ") +
			metaclass.getInterface(i));
	    text.append(" {\n");
	    for (Enumeration e = metaclass.enumerateFields(); e.hasMoreElements();) {
		Field field = (Field) e.nextElement();
		text.append(margin + "    " + field.getType() + " " + field.getName() + ";\n");
	    }
	    for (Enumeration e = metaclass.enumerateMethods(); e.hasMoreElements();) {
		Method method = (Method) e.nextElement();
		text.append(margin + "    " + (method.isStatic() ? "static " : "") +
			(method.isAbstract() ? "abstract " : "") +
			(method.isNative() ? "native " : "") +
			(method.isSynchronized() ? "synchronized " : "") +
			method.getName() + method.getSignature() + "\n");
	    }
	    out.print(text.append(margin + "}\n"));
	} catch (MetaclassLoaderException e) {
	    out.println(margin + metaclass.getName() + ": " + e);
	}
    }
}
