package cysaren.metajava.common;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;
import cysaren.metajava.ArrayType;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassFormatException;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.World;
import cysaren.util.Vector;

/**
 * Lazily loads and caches the core library classes this compiler needs; releaseResources clears
 * the cache so the next getter call loads the class again.
 */
public abstract class CommonWorld extends World {

    public void runMain(String[] args) {
	Metaclass metaclass;
	// Each argument is handled on its own: a load failure is printed and the loop moves on to the
	// next name.
	for (int i = 0; i < args.length; i++)
	try {
	    metaclass = loadClass(args[i]);
	    metaclass.printTo(System.out);
	} catch (MetaclassLoaderException e) {
	    System.out.println(args[i] + ": " + e);
	}
    }

    /**
     * For classes the compiler cannot work without, a load failure is an internal compiler error
     * rather than a recoverable MetaclassLoaderException.
     */
    private Metaclass loadRequiredClass(String name) {
	try {
	    return loadClass(name);
	} catch (MetaclassLoaderException e) {
	    throw new InternalCompilerError(name + ": " +
		    "unable to load required class (" + e + ")");
	}
    }

    private Metaclass objectClass;

    public Metaclass getObjectClass() {
	// Loaded on first call and kept until releaseResources; the other getters below follow the
	// same pattern.
	if (objectClass == null)
	    objectClass = loadRequiredClass("java.lang.Object");
	return objectClass;
    }

    private Metaclass classClass;

    public Metaclass getClassClass() {
	if (classClass == null)
	    classClass = loadRequiredClass("java.lang.Class");
	return classClass;
    }

    private Metaclass stringClass;

    public Metaclass getStringClass() {
	if (stringClass == null)
	    stringClass = loadRequiredClass("java.lang.String");
	return stringClass;
    }

    private Metaclass throwableClass;

    public Metaclass getThrowableClass() {
	if (throwableClass == null)
	    throwableClass = loadRequiredClass("java.lang.Throwable");
	return throwableClass;
    }

    private Metaclass securityManagerClass;

    public Metaclass getSecurityManagerClass() {
	if (securityManagerClass == null)
	    securityManagerClass = loadRequiredClass("java.lang.SecurityManager");
	return securityManagerClass;
    }

    private Metaclass resourceBundleClass;

    public Metaclass getResourceBundleClass() {
	if (resourceBundleClass == null)
	    resourceBundleClass = loadRequiredClass("java.util.ResourceBundle");
	return resourceBundleClass;
    }

    private Type uncheckedType;

    // Error and RuntimeException together
    public Type getUncheckedExceptionType() {
	// Both classes are loaded together on first call, and the union is cached as one Type.
	if (uncheckedType == null)
	    uncheckedType = loadRequiredClass("java.lang.Error").union(
		    loadRequiredClass("java.lang.RuntimeException"));
	return uncheckedType;
    }

    /**
     * Reset all cached world state.
     */
    public void releaseResources() {
	objectClass = null;
	classClass = null;
	stringClass = null;
	throwableClass = null;
	securityManagerClass = null;
	resourceBundleClass = null;
	uncheckedType = null;
    }

    // c is a newarray type tag
    public ArrayType getArrayTypeForPrimitive(int c) throws
	    MetaclassFormatException {
	// Maps the newarray operand to an array of that primitive, e.g. 10 gives int[]; any value
	// outside 4 to 11 is rejected.
	switch (c) {
	case 4:
	    return BOOLEAN.getArrayType();

	case 5:
	    return CHAR.getArrayType();

	case 6:
	    return FLOAT.getArrayType();

	case 7:
	    return DOUBLE.getArrayType();

	case 8:
	    return BYTE.getArrayType();

	case 9:
	    return SHORT.getArrayType();

	case 10:
	    return INT.getArrayType();

	case 11:
	    return LONG.getArrayType();

	default:
	    throw new MetaclassFormatException("illegal newarray type tag: " + c);
	}
    }


    /**
     * Returns the next type tag from the reader, or null if
     * a delimiter character is found.  Handles the following codes:
     * <pre>
     *	V		void
     *	Z		boolean
     *	B		byte
     *	C		char
     *	S		short
     *	I		int
     *	F		float
     *	J		long
     *	D		double
     *	[		array
     *	Llang/Class;	reference
     *	)		null
     * </pre>
     * @param reader a Reader, presumably streaming a
     *		descriptive string
     * @return a reference to the next Type constant, or null if end-of-stream
     *		has been reached (like the <code>read</code>
     *		method of Reader)
     * @exception MetaclassFormatException when the input contains
     *		unparseable type or signature names
     */
    public JavaType readTypeDescriptor(Reader reader, Metaclass referrer)
	    throws MetaclassLoaderException {
	try {
	    int c = reader.read();
	    // Consumes exactly one descriptor, so the reader is left just after it; "[[I" recurses
	    // twice and gives int[][].
	    switch (c) {

	    case 'Z':
		return BOOLEAN;

	    case 'B':
		return BYTE;

	    case 'S':
		return SHORT;

	    case 'I':
		return INT;

	    case 'F':
		return FLOAT;

	    case 'J':
		return LONG;

	    case 'D':
		return DOUBLE;

	    case 'C':
		return CHAR;

	    case 'V':
		return VOID;

	    case 'L':
		return referrer.findClass(readClassName(reader));

	    case '[':
		JavaType element = readTypeDescriptor(reader, referrer);
		if (element == null)
		    throw new MetaclassFormatException("array tag without element type");
		return element.getArrayType();

	    case -1:
		// End of stream and ')' both return null, so callers cannot tell them apart.
		return null;	// end of stream

	    case ')':
		return null;	// delimiter

	    default:
		// The message shows the character's numeric code, not the character itself.
		throw new MetaclassFormatException("illegal signature tag: '" + c +
			'\'');
	    }
	} catch (IOException e) {
	    throw new MetaclassLoaderException("unexpected exception: " + e);
	}

    }

    /**
     * Reads up to the terminating ';' and turns slashes into dots, e.g. "java/lang/String;" gives
     * "java.lang.String". A leading slash or two slashes in a row is rejected as an empty package
     * name.
     */
    private String readClassName(Reader r) throws MetaclassLoaderException, IOException {
	StringBuffer buffer = new StringBuffer();
	boolean start = true;
	for (;;) {
	    int nextchar = r.read();
	    if (nextchar == -1)
		throw new MetaclassFormatException("unterminated class name");
	    char c = (char) nextchar;
	    if (c == ';')
		break;
	    if (start ? Character.isJavaIdentifierStart(c)
		    : Character.isJavaIdentifierPart(c)) {
		buffer.append(c);
		start = false;
	    } else if (c == '/') {
		if (start)
		    throw new MetaclassFormatException("empty package name");
		start = true;
		buffer.append('.');
	    } else
		throw new MetaclassFormatException("illegal character '" + c +
			"' in class name");
	}
	return buffer.toString();
    }

    /**
     * Parse a type descriptor string into a type representation.
     *
     * @param s the descriptive string
     * @return a representation of the given type
     * @exception MetaclassFormatException when the input contains
     * unparseable names
     */
    public JavaType parseType(String s, Metaclass referrer) throws MetaclassLoaderException {
	Reader r = new StringReader(s);
	try {
	    // The whole string must hold exactly one descriptor: "I" is accepted, "II" fails the end
	    // check, and "" or ")" give null and fail too.
	    JavaType t = readTypeDescriptor(r, referrer); // V is OK
	    if (r.read() == -1 && t != null) // must be end-of-stream
		return t;
	    throw new MetaclassFormatException("invalid type string: " + s);
	} catch (IOException e) {
	    throw new MetaclassFormatException("unexpected exception: " + e);
	}
    }

    /**
     * Read a parenthesized parameter list from a Reader;
     * the initial paren must be immediately next in the stream.
     *
     * @return an array of representations of the parameter types
     * which were read, in the order they appeared
     * @exception MetaclassFormatException when the input is unparseable
     */
    public JavaType[] readParameters(Reader reader, Metaclass referrer)
    throws MetaclassLoaderException {
	try {
	    // Only the opening '(' is checked here; the loop below stops at ')' or at end of stream.
	    int c = reader.read();
	    if (c != '(')
		throw new MetaclassFormatException("bad method signature start: '" +
			(char) c + "'");
	} catch (IOException e) {
	    throw new MetaclassLoaderException("unexpected exception: " + e);
	}
	JavaType type;
	Vector types = new Vector();
	// For "(ILjava/lang/String;)V" this returns [int, String] and leaves the reader on 'V'.
	while ((type = readTypeDescriptor(reader, referrer)) != null)
	    types.add(type);
	JavaType[] parameters = new JavaType[types.size()];
	types.copyInto(parameters);
	return parameters;
    }

}
