/**
 * Utility class for parsing float values
 */
public final class FloatValueParser {
    
    /**
     * Parses a string as a float value
     * @param stringBuffer String representation of the float
     * @return Parsed value as a Float
     */
    public static Object parseFloatValue(String stringBuffer) {
        // Float.valueOf throws NumberFormatException on bad text, which the loaders in startApp
        // catch.
        return Float.valueOf(stringBuffer);
    }
}
