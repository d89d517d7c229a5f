/**
 * Utility class for detecting platform capabilities (MIDP2/CLDC1.1 support)
 * Provides static flags to check for various Java ME features
 */
public final class PlatformCapabilities {
    
    /**
     * Both flags are set only when an instance is constructed. PhotoCalc.platform creates one
     * during PhotoCalc class initialization.
     */
    public static boolean midp2Supported, cldc11Supported;
    
    /**
     * Constructor that detects platform capabilities
     * Checks for CLDC-1.1 and MIDP-2.0 support and sets the flags
     */
    public PlatformCapabilities() {
        try {
            // Checking for CLDC-1.1 or CLDC-1.0 profile support
            cldc11Supported = System.getProperty("microedition.configuration").indexOf("CLDC-1.1") != -1;
        } catch (NullPointerException exception) {
            cldc11Supported = false;
        }
        try {
            // Checking for MIDP2 or MIDP1 profile support
            midp2Supported = System.getProperty("microedition.profiles").indexOf("MIDP-2.0") != -1;
        } catch (NullPointerException exception) {
            midp2Supported = false;
        }
    }
}
