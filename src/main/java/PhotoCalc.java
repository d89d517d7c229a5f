/*
 * Runs the calculator as a MIDlet. startApp loads locale strings, the saved profile and precision,
 * and the Values, CameraProfiles and MacroRing sections of /resource.ini into public static
 * vectors that DofChartRenderer reads, then builds the menu lists and commands. Locale strings
 * must be loaded first, because every list title, list item and command label is taken from
 * locales. commandAction moves between screens by comparing the command and the source screen by
 * identity, and it updates the profile and precision state. destroyApp writes the chosen profile
 * name and precision level to the Settings record store, and startApp reads them back on the next
 * start.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main MIDlet class for the Photo Calculator application.
 * Provides depth of field calculations with graphical display.
 */
public class PhotoCalc extends MIDlet implements CommandListener {

    // Static arrays and constants
    public static String[] locales;

    // UI Components (created in startApp)
    private static Image[] icons;
    /**
     * commandAction identifies screens by comparing against these references, so each must be
     * created in startApp before any command arrives.
     */
    private static List mainList, optionsList, precisionList, profileList;
    private static Command exitCommand, backCommand, okCommand;
    private static DepthOfFieldCanvas graphCanvas;
    private static ExposureCanvas exposureCanvas;

    // Data vectors populated from resource file
    public static final Vector sensorWidths = new Vector();
    public static final Vector sensorHeights = new Vector();
    public static final Vector sensorPixelSizes = new Vector();
    public static final Vector focusDistances = new Vector();
    public static final Vector focalLengths = new Vector();
    public static final Vector circlesOfConfusion = new Vector();

    // Aperture data vectors
    public static final Vector apertureValues = new Vector();
    /**
     * apertureValues, apertureLabels and distanceLabels get one entry per row of the Values
     * section, in the same order. distanceIndex, focusIndex and apertureIndex each index all three.
     */
    public static final Vector apertureLabels = new Vector();
    public static final Vector distanceLabels = new Vector();

    // Macro ring data vectors
    public static final Vector macroRingLabels = new Vector();
    public static final Vector macroRingValues = new Vector();

    // Application state
    private static final IniFile resourceFile = new IniFile("/resource.ini");
    /**
     * This is an index into every profile vector. startApp sets it from the saved profile name and
     * the profile list changes it, and it is saved by name rather than by index.
     */
    public static int selectedProfile = 0;
    /**
     * It is restored from the record store and used directly as an index into precisionList, so it
     * must be 0 to 3.
     */
    public static int precisionLevel = 0;
    /**
     * Each index must stay below the number of Values rows, or elementAt throws
     * ArrayIndexOutOfBoundsException. 114, 36 and 108 are multiples of 6, so the level 0 rounding
     * in applyPrecision leaves them unchanged. maxDistanceIndex is never rounded.
     */
    public static int distanceIndex = 114;
    public static int focusIndex = 36;
    public static int apertureIndex = 108;
    public static int macroRingIndex = 0;
    public static int minDistanceIndex = 0;
    public static int maxDistanceIndex = 222;
    public static int minFocusIndex = 0;
    public static int maxFocusIndex = 102;
    public static int minApertureIndex = 90;
    public static int maxApertureIndex = 162;
    /**
     * applyPrecision sets these steps: 6 at level 0, 3 at level 1, 2 at level 2 and 1 at level 3.
     */
    public static int distanceStep = 6;
    public static int focusStep = 6;
    public static int apertureStep = 6;

    // Platform capability flags
    public static final PlatformCapabilities platform = new PlatformCapabilities();

    /**
     * Every List and Command label indexes locales, up to locales[18], so the chosen locale file
     * needs a Locale section with at least 19 rows. Icons are read up to icons[4].
     */
    public void startApp() {
        // Load application resources
        icons = ResourceLoader.loadIcons();
        IniFile localeFile = new IniFile(ResourceLoader.detectLocale());
        Enumeration localeEntries = localeFile.getSection("Locale");
        if (localeEntries != null) {
            Vector tempLocales = new Vector();
            while (localeEntries.hasMoreElements()) {
                tempLocales.addElement(localeEntries.nextElement());
            }
            locales = new String[tempLocales.size()];
            for (int i = 0; i < locales.length; i++) {
                // Only the first semicolon-separated column of each Locale row is kept.
                locales[i] = ((String[]) tempLocales.elementAt(i))[0];
            }
        }

        // Load saved profile from record store
        String lastProfile = "";
        RecordStore recordStore = null;
        try {
            // The store is opened without create, so on the first run this throws. The catch then
            // leaves lastProfile at its initial value and precisionLevel at 0.
            recordStore = RecordStore.openRecordStore("Settings", false);
            // Only the first record is read, and its layout, a UTF string followed by an int, must
            // match what destroyApp writes.
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.enumerateRecords(null, null, false).nextRecord()));
            lastProfile = dataInputStream.readUTF();
            // Load precision level (will be applied later after all vectors are loaded)
            precisionLevel = dataInputStream.readInt();
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception ignored) { }
        }
        // Load numeric values
        Enumeration valuesEntries = resourceFile.getSection("Values");
        try {
            while (valuesEntries.hasMoreElements()) {
                String[] valueRow = (String[]) valuesEntries.nextElement();
                // The value is parsed before any label is added, so a row that fails to parse adds
                // nothing to the three vectors and they keep the same length. The catch then ends
                // the loop at that row.
                apertureValues.addElement((PlatformCapabilities.cldc11Supported ? FloatValueParser.parseFloatValue(valueRow[0]) : FixedPoint.parse(valueRow[0])));
                apertureLabels.addElement(valueRow[1]);
                distanceLabels.addElement(valueRow[2]);
            }
        } catch (NumberFormatException exception) { }

        // Initialize UI components now that icons are loaded
        graphCanvas = new DepthOfFieldCanvas(this);
        exposureCanvas = new ExposureCanvas(this);

        // Create main menu
        mainList = new List(locales[0], List.IMPLICIT, new String[] {
            locales[11], locales[12], locales[2]
        }, new Image[] {
            icons[3], icons[2], icons[0]
        });

        // Create camera profile selection
        profileList = new List(locales[1], List.IMPLICIT);
        Enumeration profilesEntries = resourceFile.getSection("CameraProfiles");
        try {
            while (profilesEntries.hasMoreElements()) {
                String[] profileRow = (String[]) profilesEntries.nextElement();
                profileList.append(profileRow[0], icons[4]);
                // compareTo returns 0 only for equal strings, so the saved name selects its
                // profile; if names repeat, the last match wins.
                if (profileRow[0].compareTo(lastProfile) == 0) selectedProfile = profileList.size() - 1;
                // cldc11Supported chooses between Float parsing and FixedPoint.parse for each of
                // the six numeric columns, at row positions 1 to 6.
                if (PlatformCapabilities.cldc11Supported) {
                    sensorWidths.addElement(FloatValueParser.parseFloatValue(profileRow[1]));
                    sensorHeights.addElement(FloatValueParser.parseFloatValue(profileRow[2]));
                    sensorPixelSizes.addElement(FloatValueParser.parseFloatValue(profileRow[3]));
                    focusDistances.addElement(FloatValueParser.parseFloatValue(profileRow[4]));
                    focalLengths.addElement(FloatValueParser.parseFloatValue(profileRow[5]));
                    circlesOfConfusion.addElement(FloatValueParser.parseFloatValue(profileRow[6]));
                } else {
                    sensorWidths.addElement(FixedPoint.parse(profileRow[1]));
                    sensorHeights.addElement(FixedPoint.parse(profileRow[2]));
                    sensorPixelSizes.addElement(FixedPoint.parse(profileRow[3]));
                    focusDistances.addElement(FixedPoint.parse(profileRow[4]));
                    focalLengths.addElement(FixedPoint.parse(profileRow[5]));
                    circlesOfConfusion.addElement(FixedPoint.parse(profileRow[6]));
                }
            }
        } catch (NumberFormatException exception) { }
        profileList.setSelectedIndex(selectedProfile, true);

        // Create options menu
        optionsList = new List(locales[2], List.IMPLICIT, new String[] {
            locales[1], locales[6]
        }, new Image[] {
            icons[4], icons[1]
        });

        // Create precision selection
        precisionList = new List(locales[6], List.IMPLICIT, new String[] {
            locales[7], locales[8], locales[9], locales[10]
        }, new Image[] { icons[1], icons[1], icons[1], icons[1] });
        precisionList.setSelectedIndex(precisionLevel, true);
        // This is called here so that a restored precision rounds the starting indices before any
        // screen is shown.
        applyPrecision(precisionLevel);

        // Load macro ring values
        macroRingLabels.removeAllElements();
        macroRingValues.removeAllElements();
        Enumeration macroRingEntries = resourceFile.getSection("MacroRing");
        try {
            while (macroRingEntries.hasMoreElements()) {
                String[] macroRow = (String[]) macroRingEntries.nextElement();
                macroRingLabels.addElement(macroRow[0]);
                macroRingValues.addElement(PlatformCapabilities.cldc11Supported ? FloatValueParser.parseFloatValue(macroRow[1]) : FixedPoint.parse(macroRow[1]));
            }
        } catch (NumberFormatException | NullPointerException exception) { }

        // Create commands
        exitCommand = new Command(locales[3], Command.EXIT, 1);
        backCommand = new Command(locales[4], Command.EXIT, 1);
        okCommand = new Command(locales[18], Command.EXIT, 1);

        mainList.addCommand(exitCommand);
        graphCanvas.addCommand(okCommand);
        exposureCanvas.addCommand(backCommand);
        // backCommand is shared by four screens, so commandAction also checks the source screen to
        // decide where it leads.
        optionsList.addCommand(backCommand);
        precisionList.addCommand(backCommand);
        profileList.addCommand(backCommand);

        // This MIDlet is the listener for all six screens, so every command goes through
        // commandAction.
        mainList.setCommandListener(this);
        optionsList.setCommandListener(this);
        precisionList.setCommandListener(this);
        profileList.setCommandListener(this);
        graphCanvas.setCommandListener(this);
        exposureCanvas.setCommandListener(this);

        Display.getDisplay(this).setCurrent(mainList);
    }

    public void pauseApp() { }

    /**
     * Any exception ends the save with no message.
     */
    public void destroyApp(boolean unconditional) {
        // Save settings to record store
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
            // The profile is saved by name, so startApp can match it against the CameraProfiles
            // rows by name rather than by position.
            dataOutputStream.writeUTF(profileList.getString(profileList.getSelectedIndex()));
            dataOutputStream.writeInt(precisionLevel);
            RecordStore recordStore = RecordStore.openRecordStore("Settings", true);
            // The store keeps one record. The first save adds it, and later saves overwrite the
            // record with the first id the enumeration returns.
            if (recordStore.enumerateRecords(null, null, false).numRecords() == 0) {
                recordStore.addRecord(byteOutputStream.toByteArray(), 0, byteOutputStream.size());
            } else {
                recordStore.setRecord(recordStore.enumerateRecords(null, null, false).nextRecordId(), byteOutputStream.toByteArray(), 0, byteOutputStream.size());
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) { }
        System.gc();
    }

    /**
     * Applies precision level settings to step sizes and rounds the indices down to a multiple of them
     * @param precisionIndex Precision level (0 to 3)
     */
    private static void applyPrecision(int precisionIndex) {
        // Levels outside 0 to 3 leave the steps unchanged, but the indices are still rounded below
        // using the current steps.
        switch (precisionIndex) {
            case 0:
                distanceStep = 6;
                focusStep = apertureStep = 6;
                break;
            case 1:
                distanceStep = 3;
                focusStep = apertureStep = 3;
                break;
            case 2:
                distanceStep = 2;
                focusStep = apertureStep = 2;
                break;
            case 3:
                distanceStep = focusStep = apertureStep = 1;
                break;
        }
        // Each index is rounded down to a multiple of its step. For example, distanceIndex 115
        // with step 6 loses 115 % 6 = 1 and becomes 114, while a step of 1 leaves every index as
        // it is.
        distanceIndex -= distanceIndex % distanceStep;
        focusIndex -= focusIndex % focusStep;
        apertureIndex -= apertureIndex % apertureStep;
    }

    /**
     * Handles user command actions and screen navigation
     */
    public void commandAction(Command cmd, Displayable s) {
        // Settings are saved first because notifyDestroyed does not make the platform call
        // destroyApp.
        if (cmd == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        } else if (cmd == backCommand && (s == profileList || s == precisionList)) {
            Display.getDisplay(this).setCurrent(optionsList);
        } else if ((cmd == backCommand || cmd == okCommand) && (s == optionsList || s == graphCanvas || s == exposureCanvas)) {
            Display.getDisplay(this).setCurrent(mainList);
        } else if (cmd == List.SELECT_COMMAND && s == mainList) {
            // The cases follow the item order of mainList: graph canvas, exposure canvas, options.
            switch (((List) s).getSelectedIndex()) {
                case 0:
                    Display.getDisplay(this).setCurrent(graphCanvas);
                    break;
                case 1:
                    Display.getDisplay(this).setCurrent(exposureCanvas);
                    break;
                case 2:
                    Display.getDisplay(this).setCurrent(optionsList);
                    break;
            }
        } else if (cmd == List.SELECT_COMMAND && s == optionsList) {
            switch (((List) s).getSelectedIndex()) {
                case 0:
                    Display.getDisplay(this).setCurrent(profileList);
                    break;
                case 1:
                    Display.getDisplay(this).setCurrent(precisionList);
                    break;
            }
        } else if (cmd == List.SELECT_COMMAND && s == profileList) {
            // Only the index changes here; the profile name is stored when destroyApp runs.
            selectedProfile = ((List) s).getSelectedIndex();
            Display.getDisplay(this).setCurrent(optionsList);
        } else if (cmd == List.SELECT_COMMAND && s == precisionList) {
            precisionLevel = ((List) s).getSelectedIndex();
            // Precision takes effect at once: the steps change and the current indices are rounded
            // down to them.
            applyPrecision(precisionLevel);
            Display.getDisplay(this).setCurrent(optionsList);
        }
    }
}
