import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class for loading application resources
 * Handles icons and locale detection
 */
public final class ResourceLoader {
    
    /**
     * Detects the appropriate locale resource file
     * Tries system locale, then language-only variant, then defaults to English
     * @return Path to the appropriate locale resource file
     */
    public static String detectLocale() {
        String[] localeCandidates = new String[3];
        String selectedLocale = null;
        
        try {
            // For example, locale "en-US" gives "/locale.en-US". The next candidate uses only the
            // first two characters, "/locale.en". An unset or shorter locale is tried as it is.
            String deviceLocale = System.getProperty("microedition.locale");
            localeCandidates[0] = "/locale." + deviceLocale;
            localeCandidates[1] = "/locale." + (deviceLocale != null && deviceLocale.length() > 2 ? deviceLocale.substring(0, 2) : deviceLocale);
            localeCandidates[2] = "/locale.en";
            
            InputStream localeStream = null;
            int candidateIndex = 0;
            // Stops at the first resource that exists. If none exists, close() on null throws, the
            // exception is caught, and null is returned.
            while (localeStream == null && candidateIndex < localeCandidates.length) {
                // The first candidate that exists is taken
                localeStream = Class.class.getResourceAsStream(localeCandidates[candidateIndex++]);
            }
            
            localeStream.close();
            selectedLocale = localeCandidates[candidateIndex - 1];
        } catch (Exception ignored) { }
        
        return selectedLocale;
    }
    
    /**
     * Loads application icons from PNG file
     * Extracts individual 16x16 icons from horizontal strip image
     * @return Array of icon images, null if loading fails
     */
    public static Image[] loadIcons() {
        Image[] iconArray = null;
        
        try {
            Image iconStrip = Image.createImage("/icons.png");
            // One 16-pixel icon per strip column plus a last slot for /icon.png. A 96-pixel-wide
            // strip gives 6 + 1 = 7 entries.
            iconArray = new Image[(iconStrip.getWidth() >> 4) + 1];
            iconArray[iconArray.length - 1] = Image.createImage("/icon.png");
            
            for (int iconIndex = 0; iconIndex < iconArray.length - 1; iconIndex++) {
                Image iconBuffer;
                try {
                    // Use Nokia's DirectUtils when available
                    Class.forName("com.nokia.mid.ui.DirectUtils");
                    // The buffer is created filled with ARGB 0.
                    iconBuffer = DirectUtils.createImage(16, 16, 0);
                } catch (ClassNotFoundException classNotFoundException) {
                    iconBuffer = Image.createImage(16, 16);
                }
                
                // The strip is shifted left by 16 × iconIndex, so icon iconIndex lands at the
                // origin and the buffer clips the rest.
                iconBuffer.getGraphics().drawImage(iconStrip, -(iconIndex << 4), 0, Graphics.LEFT | Graphics.TOP);
                // Image.createImage(Image) returns an immutable copy of the mutable buffer.
                iconArray[iconIndex] = Image.createImage(iconBuffer);
            }
        } catch (IOException ignored) { }
        
        return iconArray;
    }
}
