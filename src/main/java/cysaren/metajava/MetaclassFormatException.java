package cysaren.metajava;

/** Thrown when a class's definition is malformed. */
public class MetaclassFormatException extends MetaclassLoaderException
{
    public MetaclassFormatException(String message)
    {
	super(message);
    }
}
