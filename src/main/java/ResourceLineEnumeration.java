import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Enumeration that reads lines from a resource file
 * Each line is split by semicolons and returned as a String array
 * Used for reading configuration data from resource files
 */
public final class ResourceLineEnumeration implements Enumeration {
    
    private InputStream inputStream;
    private int currentChar = 0;

    /**
     * Constructor that opens the resource file and seeks to startIndex
     * @param resourceName Name of the resource file to read
     * @param startIndex Byte offset to start reading from
     */
    public ResourceLineEnumeration(String resourceName, int startIndex) {
        try {
            inputStream = Class.class.getResourceAsStream(resourceName);
            // Skip forward by reading; the last byte read is the first character of the section
            for (int i = 0; i < startIndex; i++) currentChar = inputStream.read();
            if (!hasMoreElements()) inputStream.close();
        } catch (IOException exception) { }
    }

    /**
     * Checks if there are more elements to read
     * @return true if more lines are available, false otherwise
     */
    public final boolean hasMoreElements() {
        // A line starting with '[' is the next section header, so the section ends there, as it
        // does at end of stream.
        return currentChar != '[' && currentChar != -1;
    }

    /**
     * Reads the next line from the resource file
     * Splits the line by semicolons and returns as String array
     * @return String array containing the line parts, null if no more lines
     */
    public final Object nextElement() {
        String[] arrayBuffer = null;
        if (currentChar != '[' && currentChar != -1) {
            try {
                // DataInputStream is used here for its UTF-8 decoding
                // We're reading line into byte buffer
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                // But reserving space for UTF-8 string length
                byteOutputStream.write(0);
                // These two placeholder bytes become the length prefix that readUTF expects.
                byteOutputStream.write(0);
                byteOutputStream.write(currentChar);
                // Counts bytes, not characters, because readUTF's prefix is a byte length. It
                // starts at 1 for the byte already read.
                int charCounter = 1;
                // Read until end of line
                while ((currentChar = inputStream.read()) != -1 && currentChar != 13 && currentChar != 10) {
                    charCounter++;
                    byteOutputStream.write(currentChar);
                }
                // Skipping newline and carriage return character sequence and position on beginning of next line
                while ((currentChar = inputStream.read()) == 13 || currentChar == 10);
                // The stream is closed once the section or the file ends.
                if (!hasMoreElements()) inputStream.close();
                byte[] arrayByte = byteOutputStream.toByteArray();
                arrayByte[0] = (byte) (charCounter >> 8 & 0xFF);
                arrayByte[1] = (byte) (charCounter & 0xFF);
                byteOutputStream.close();
                // And decoded as a UTF-8 string
                String stringBuffer = new DataInputStream(new ByteArrayInputStream(arrayByte)).readUTF();
                // Split the line on semicolons
                Vector vector = new Vector();
                int startIndex = 0;
                int endIndex = 0;
                // Every ';' ends a field. "a;b;" yields "a", "b" and a final "".
                while ((endIndex = stringBuffer.substring(startIndex).indexOf(";")) >= 0) {
                    // Searching separating character
                    vector.addElement(stringBuffer.substring(startIndex, endIndex += startIndex));
                    startIndex = endIndex + 1;
                }
                // Adding last string
                vector.addElement(stringBuffer.substring(startIndex));
                arrayBuffer = new String[vector.size()];
                for (startIndex = 0; startIndex < vector.size(); startIndex++) arrayBuffer[startIndex] = (String) vector.elementAt(startIndex);
            } catch (IOException exception) { }
        }
        // null once the section or stream is exhausted.
        return arrayBuffer;
    }
}
