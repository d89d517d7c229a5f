import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * INI file parser that classifies text by section names
 * Used for reading configuration data from resource files
 */
public final class IniFile {
    
    private String resourceName;
    private Hashtable sectionOffsets = new Hashtable();

    /**
     * Constructor that parses the INI file and builds section offset table
     * @param resourceName Name of the resource file to parse
     */
    public IniFile(String resourceName) {
        this.resourceName = resourceName;
        InputStream inputStream = null;
        try {
            inputStream = Class.class.getResourceAsStream(this.resourceName);
            int charCounter = 0;
            int currentChar;
            
            // Scanning the entire file to find all sections
            while ((currentChar = inputStream.read()) != -1) {
                // Counts bytes read, so stored offsets are byte positions that match
                // ResourceLineEnumeration's byte skipping.
                charCounter++;
                if (currentChar == '[') {
                    // Reading the section name into a buffer (since section names have unknown length)
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    while ((currentChar = inputStream.read()) != ']') {
                        charCounter++;
                        byteOutputStream.write(currentChar);
                    }
                    // Counts the ']' that ended the loop.
                    charCounter++;
                    // Seeking until first character of section content is found
                    while ((currentChar = inputStream.read()) == 13 || currentChar == 10) charCounter++;
                    // Counts the first content byte that ended the newline loop. For "[A]\nx" the
                    // offset is 5, and skipping 5 bytes leaves currentChar at 'x'.
                    charCounter++;
                    // Adding the section name and its content offset to the hashtable
                    sectionOffsets.put(new String(byteOutputStream.toByteArray()), new Integer(charCounter));
                }
            }
        } catch (IOException exception) {
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * Gets a section by name
     * @param sectionName Name of the section to retrieve
     * @return ResourceLineEnumeration for reading section lines, null if section not found
     */
    public final Enumeration getSection(String sectionName) {
        try {
            // An unknown section name yields a null Integer, and null is returned.
            return new ResourceLineEnumeration(this.resourceName, ((Integer) sectionOffsets.get(sectionName)).intValue());
        } catch (NullPointerException exception) {
            return null;
        }
    }

}
