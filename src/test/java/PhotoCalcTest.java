/*
 * Runs PhotoCalc headless and drives it through helpers that read the MIDlet's static fields by
 * reflection, send commands and list selections, press canvas keys and paint canvases into
 * off-screen images. start must run first in each test, because every other helper reads the
 * midlet it sets. Chart checks look at one pixel column and find coloured bands in it, comparing
 * their edges with depth-of-field formulas worked out here from the loaded values. Shipped
 * resources are read with a separate small parser, so expected texts do not come from the code
 * under test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts PhotoCalc in MicroEmulator without a window, each time in a new MIDletClassLoader, and
 * drives it as a user would. The project's classes live in that loader, so they are reached by
 * reflection, never by name.
 */
public class PhotoCalcTest {

    @ClassRule
    public static final TemporaryFolder home = new TemporaryFolder();

    private MIDlet midlet;

    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
        // The emulator keeps file record stores under user.home, read once per JVM.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void english() {
        // Undoes the locale change made by the fallback test, so later tests see English texts.
        Locale.setDefault(Locale.ENGLISH);
    }

    private void start(String configuration, String rms) throws Exception {
        System.setProperty("microedition.profiles", "MIDP-2.0");
        // A null configuration clears the property; the tests treat that run as CLDC 1.0 with
        // FixedPoint values, and "CLDC-1.1" as the Float run.
        if (configuration != null) System.setProperty("microedition.configuration", configuration);
        else System.clearProperty("microedition.configuration");
        // The emulator destroys the MIDlet it ran before, which would save that one's settings.
        MIDletBridge.clear();
        Headless.main(new String[] {"--rms", rms, "PhotoCalc"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Blocks until the new MIDlet shows its first screen, or fails.
        current();
    }

    private Displayable current() throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, so about two seconds at most.
        for (int i = 0; i < 200; i++) {
            Displayable displayable = Display.getDisplay(midlet).getCurrent();
            if (displayable != null) return displayable;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing is shown");
    }

    /** Waits until the screen held in PhotoCalc's field is current. */
    private Displayable await(String screen) throws Exception {
        Object expected = get(screen);
        // Compares by identity with the object held in the static field, not by equality.
        for (int i = 0; i < 200 && current() != expected; i++) Thread.sleep(10);
        assertTrue(screen + " is current", current() == expected);
        return current();
    }

    private Object get(String name) throws Exception {
        // Passing null works only for static fields; an instance field would make Field.get throw
        // a NullPointerException.
        return field(midlet.getClass(), name).get(null);
    }

    private int number(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    private void set(String name, int value) throws Exception {
        field(midlet.getClass(), name).setInt(null, value);
    }

    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lets reflection reach fields that are not public.
        field.setAccessible(true);
        return field;
    }

    private void command(String name) throws Exception {
        ((CommandListener) midlet).commandAction((Command) get(name), current());
    }

    private void select(int index) throws Exception {
        List list = (List) current();
        // An implicit list reports a choice as SELECT_COMMAND, so the index is set first and then
        // that command is sent.
        list.setSelectedIndex(index, true);
        ((CommandListener) midlet).commandAction(List.SELECT_COMMAND, list);
    }

    private static void press(Displayable canvas, int... keys) throws Exception {
        // getMethod finds only public methods, so the canvas class must declare keyPressed public.
        Method keyPressed = canvas.getClass().getMethod("keyPressed", int.class);
        for (int key : keys) keyPressed.invoke(canvas, key);
    }

    private static Image paint(Displayable canvas) throws Exception {
        // The image size comes from the canvas class's static screenWidth and screenHeight, not
        // from the emulator's display.
        Image image = Image.createImage(screen(canvas, "screenWidth"), screen(canvas, "screenHeight"));
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, image.getGraphics());
        return image;
    }

    private static int screen(Displayable canvas, String name) throws Exception {
        return field(canvas.getClass(), name).getInt(null);
    }

    /** The RGB of each row of column x. */
    private static int[] column(Image image, int x) {
        int[] rgb = new int[image.getHeight()];
        image.getRGB(rgb, 0, 1, x, 0, 1, image.getHeight());
        // Drops the alpha byte so pixels compare as plain 0xRRGGBB values.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    /** The first row of a band and the row below it. The yellow line at mid-height lies inside each band. */
    private static int[] band(int[] rows, int colour) {
        // Returns a half-open range: top is inclusive and end is exclusive. If neither colour
        // appears, both equal rows.length.
        int top = 0, end = rows.length;
        while (top < end && rows[top] != colour && rows[top] != 0xFFFF00) top++;
        while (end > top && rows[end - 1] != colour && rows[end - 1] != 0xFFFF00) end--;
        return new int[] {top, end};
    }

    /** A value that PhotoCalc loaded, a FixedPoint or a Float, as a double. */
    private double value(String vector, int index) throws Exception {
        // Going through toString works for both types, since FixedPoint prints a decimal such as
        // "42.000000000".
        return Double.parseDouble(((Vector) get(vector)).elementAt(index).toString());
    }

    /** The rows of a section of a shipped resource, read here apart from the project's parser. */
    private static java.util.List<String> rows(String resource, String section) throws Exception {
        java.util.List<String> rows = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(PhotoCalcTest.class.getResourceAsStream(resource), "UTF-8"));
        boolean inside = false;
        for (String line; (line = reader.readLine()) != null; ) {
            // A header line switches the state and is never kept; blank lines inside a section are
            // kept as rows.
            if (line.startsWith("[")) inside = line.equals("[" + section + "]");
            else if (inside) rows.add(line);
        }
        return rows;
    }

    /** The chart's column at a quarter of its width, clear of the labels and the fan lines. */
    private int[] chart() throws Exception {
        Displayable canvas = await("graphCanvas");
        // Samples the chart at a quarter of the screen width.
        return column(paint(canvas), screen(canvas, "screenWidth") / 4);
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        start(null, "memory");
        // The expected title, menu items and exit label are fixed rows of the Locale section: 0,
        // 11, 12, 2 and 3.
        java.util.List<String> texts = rows("/locale.en", "Locale");
        List menu = (List) await("mainList");
        assertEquals(texts.get(0), menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals(texts.get(11), menu.getString(0));
        assertEquals(texts.get(12), menu.getString(1));
        assertEquals(texts.get(2), menu.getString(2));
        // getCommands is not public in Displayable, so it is opened by reflection to check the
        // exit command is attached.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertTrue(((Vector) commands.invoke(menu)).contains(get("exitCommand")));
        assertEquals(texts.get(3), ((Command) get("exitCommand")).getLabel());
    }

    @Test
    public void depthOfFieldChartOnCldc10() throws Exception {
        start(null, "memory");
        select(0);
        int[] rows = chart();
        int height = rows.length;
        // Indices 114, 36 and 108 are the level-0 rounded values of 119, 41 and 113 used in the
        // precision test.
        double s = value("apertureValues", 114), f = value("apertureValues", 36), n = value("apertureValues", 108);
        double coc = value("circlesOfConfusion", 0) / 1000, focal = value("focalLengths", 0);
        // Maps distance 0 to the bottom row and 2s to the top, so s falls at mid-height.
        double scale = height / (2 * s);
        // Cyan: c = 2 * coc / focal length. Its hyperfocal distance lies below s, so it reaches the top.
        double cyan = 2 * coc / focal;
        // s at or past the hyperfocal distance f²/(cN) makes the far limit infinite, which is why
        // the band starts at row 0.
        assertTrue(s >= f * f / (cyan * n));
        assertEquals(0, band(rows, 0x00FFFF)[0]);
        // The band's lower edge is the near limit s/(1 + cNs/f²), turned into a row from the
        // bottom and allowed one pixel of error.
        assertEquals(height - s / (1 + cyan * n * s / (f * f)) * scale, band(rows, 0x00FFFF)[1], 1);
        // Green: c = 1.21 * N * 560 / 10^9, from diffraction.
        double green = 1.21 * n * 560 / 1e9;
        // The green band's top is the far limit s/(1 − cNs/f²), which stays finite here.
        assertEquals(height - s / (1 - green * n * s / (f * f)) * scale, band(rows, 0x00FF00)[0], 1);
        assertEquals(height - s / (1 + green * n * s / (f * f)) * scale, band(rows, 0x00FF00)[1], 1);

        Displayable canvas = current();
        // Keys 1 and 7 move focusIndex up and down, 2 and 8 move distanceIndex, and 3 and 9 move
        // apertureIndex. Each asserted change is 6, the level-0 step.
        press(canvas, Canvas.KEY_NUM1);
        assertEquals(42, number("focusIndex"));
        press(canvas, Canvas.KEY_NUM7, Canvas.KEY_NUM2);
        assertEquals(36, number("focusIndex"));
        assertEquals(120, number("distanceIndex"));
        press(canvas, Canvas.KEY_NUM9);
        assertEquals(102, number("apertureIndex"));
        // Forty rounds of 6 is 240, more than any of these ranges, so each index stops at its
        // lower bound; the aperture's bound is 90.
        for (int i = 0; i < 40; i++) press(canvas, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9);
        assertEquals(0, number("focusIndex"));
        assertEquals(0, number("distanceIndex"));
        assertEquals(90, number("apertureIndex"));
        // The upper bounds are 102, 222 and 162.
        for (int i = 0; i < 40; i++) press(canvas, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
        assertEquals(102, number("focusIndex"));
        assertEquals(222, number("distanceIndex"));
        assertEquals(162, number("apertureIndex"));

        command("okCommand");
        await("mainList");
    }

    @Test
    public void depthOfFieldChartOnCldc11MatchesFixedPoint() throws Exception {
        start(null, "memory");
        select(0);
        // The same chart is drawn once from FixedPoint values and once from Floats. Band edges
        // must agree within one pixel.
        int[] fixed = chart();
        start("CLDC-1.1", "memory");
        // Proves the second run really loaded Floats, so the comparison is between two number
        // types.
        assertTrue(((Vector) get("apertureValues")).elementAt(0) instanceof Float);
        select(0);
        int[] floats = chart();
        assertEquals(fixed.length, floats.length);
        for (int colour : new int[] {0x00FFFF, 0x00FF00}) {
            assertEquals(band(fixed, colour)[0], band(floats, colour)[0], 1);
            assertEquals(band(fixed, colour)[1], band(floats, colour)[1], 1);
        }
    }

    @Test
    public void macroScreenOnCldc10AndCldc11() throws Exception {
        for (String configuration : new String[] {null, "CLDC-1.1"}) {
            start(configuration, "memory");
            select(1);
            Displayable canvas = await("exposureCanvas");
            Image image = paint(canvas);
            int lineHeight = screen(canvas, "fontHeight");
            // The first five text lines, each fontHeight rows tall, must hold at least one black
            // pixel, and the sixth must hold none.
            for (int line = 0; line < 6; line++) {
                boolean text = false;
                for (int y = line * lineHeight; y < (line + 1) * lineHeight; y++) {
                    int[] row = new int[image.getWidth()];
                    image.getRGB(row, 0, row.length, 0, y, row.length, 1);
                    for (int rgb : row) text |= (rgb & 0xFFFFFF) == 0;
                }
                assertEquals(configuration + ", row " + line, line < 5, text);
            }
            Field lens = field(canvas.getClass(), "zoomLevel");
            press(canvas, Canvas.KEY_NUM8);
            // One press of 8 moves zoomLevel to 50.
            assertEquals(50, lens.getInt(null));
            // Sixty presses of 2 overshoot, so zoomLevel stops at its upper bound of 102.
            for (int i = 0; i < 60; i++) press(canvas, Canvas.KEY_NUM2);
            assertEquals(102, lens.getInt(null));
            press(canvas, Canvas.KEY_NUM9);
            assertEquals(0, number("macroRingIndex"));
            int rings = ((Vector) get("macroRingValues")).size();
            // Pressing 3 two more times than there are rings shows the index stops at the last
            // ring instead of wrapping.
            for (int i = 0; i < rings + 2; i++) press(canvas, Canvas.KEY_NUM3);
            assertEquals(rings - 1, number("macroRingIndex"));
            command("backCommand");
            await("mainList");
        }
    }

    @Test
    public void cameraProfileMovesTheBands() throws Exception {
        start(null, "memory");
        select(0);
        int[] before = chart();
        command("okCommand");
        await("mainList");
        select(2);
        await("optionsList");
        select(0);
        List profiles = (List) await("profileList");
        java.util.List<String> names = new ArrayList<String>();
        // A profile's name is the text before its first ';'. A row with no ';' would make
        // substring throw.
        for (String row : rows("/resource.ini", "CameraProfiles")) names.add(row.substring(0, row.indexOf(';')));
        assertEquals(names.size(), profiles.size());
        for (int i = 0; i < names.size(); i++) assertEquals(names.get(i), profiles.getString(i));
        // Picks the last profile, which must store its index and return to the options list.
        select(names.size() - 1);
        assertEquals(names.size() - 1, number("selectedProfile"));
        await("optionsList");
        command("backCommand");
        await("mainList");
        select(0);
        // A different profile must move the cyan band's lower edge, which depends on the circle of
        // confusion.
        assertNotEquals(band(before, 0x00FFFF)[1], band(chart(), 0x00FFFF)[1]);
    }

    @Test
    public void precisionSetsStepsAndRoundsIndexes() throws Exception {
        start(null, "memory");
        select(2);
        await("optionsList");
        // Steps per precision level: 6, 3, 2 and 1.
        int[] steps = {6, 3, 2, 1};
        for (int level = 0; level < 4; level++) {
            select(1);
            await("precisionList");
            set("distanceIndex", 119);
            set("focusIndex", 41);
            set("apertureIndex", 113);
            select(level);
            await("optionsList");
            assertEquals(level, number("precisionLevel"));
            for (String step : new String[] {"distanceStep", "focusStep", "apertureStep"}) assertEquals(steps[level], number(step));
            assertEquals(119 - 119 % steps[level], number("distanceIndex"));
            assertEquals(41 - 41 % steps[level], number("focusIndex"));
            assertEquals(113 - 113 % steps[level], number("apertureIndex"));
        }
    }

    @Test
    public void settingsAreBackAfterExit() throws Exception {
        // The "file" record store lives under the temporary user.home, so saved data survives into
        // the second start.
        start(null, "file");
        assertEquals(0, number("selectedProfile"));
        assertEquals(0, number("precisionLevel"));
        select(2);
        await("optionsList");
        select(0);
        await("profileList");
        select(2);
        await("optionsList");
        select(1);
        await("precisionList");
        select(3);
        await("optionsList");
        command("backCommand");
        await("mainList");
        // Exiting must save the chosen profile and precision level.
        command("exitCommand");

        start(null, "file");
        assertEquals(2, number("selectedProfile"));
        assertEquals(3, number("precisionLevel"));
        // Level 3 is restored together with its step of 1, not only the level number.
        assertEquals(1, number("distanceStep"));
        // The profile list must also show the saved choice as selected.
        assertEquals(2, ((List) get("profileList")).getSelectedIndex());
    }

    @Test
    public void unknownOrUnsetLanguageFallsBackToEnglish() throws Exception {
        // An unknown language and the empty root locale must both give the English title.
        for (Locale locale : new Locale[] {new Locale("xx"), Locale.ROOT}) {
            Locale.setDefault(locale);
            start(null, "memory");
            assertEquals(rows("/locale.en", "Locale").get(0), ((List) current()).getTitle());
        }
    }

    /** IniFile and ResourceLineEnumeration, run in the MIDlet's loader where resources are found. */
    @Test
    public void iniSections() throws Exception {
        start(null, "memory");
        MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
        // The test's own resource joins the MIDlet's classpath, where IniFile reads.
        loader.addURL(PhotoCalcTest.class.getProtectionDomain().getCodeSource().getLocation());
        Object ini = loader.loadClass("IniFile").getConstructor(String.class).newInstance("/sections.ini");
        Method section = ini.getClass().getMethod("getSection", String.class);
        // A section that is absent gives null, not an empty enumeration.
        assertNull(section.invoke(ini, "Missing"));
        Enumeration first = (Enumeration) section.invoke(ini, "First");
        assertTrue(first.hasMoreElements());
        // A trailing empty field is kept as "" rather than dropped.
        assertArrayEquals(new String[] {"a", "b", ""}, (String[]) first.nextElement());
        assertTrue(first.hasMoreElements());
        assertEquals("c", ((String[]) first.nextElement())[0]);
        assertTrue(!first.hasMoreElements());
        // Once the rows run out, nextElement returns null instead of throwing.
        assertNull(first.nextElement());
        assertEquals("d", ((String[]) ((Enumeration) section.invoke(ini, "Second")).nextElement())[0]);
    }
}
