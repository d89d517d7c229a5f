/*
 * Checks FixedPoint's decimal parsing and its text form, which always shows nine fractional
 * digits. Then it checks the four arithmetic operations, the comparisons and rounding to int.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** FixedPoint holds no statics and reads no resources, so it is tested by name. */
public class FixedPointTest {

    private static String text(String number) {
        return FixedPoint.parse(number).toString();
    }

    @Test
    public void parse() {
        assertEquals("42.000000000", text("42"));
        assertEquals("1.210000000", text("1.21"));
        // A tenth fractional digit is dropped, not carried: 0.1234567891 prints as 0.123456789.
        assertEquals("0.123456789", text("0.1234567891"));
        assertEquals(text("0.42"), text(".42"));
    }

    @Test(expected = NumberFormatException.class)
    public void parseRejectsText() {
        FixedPoint.parse("f/2.8");
    }

    @Test
    public void arithmetic() {
        FixedPoint a = FixedPoint.parse("2.5"), b = FixedPoint.parse("0.5");
        assertEquals("3.000000000", a.add(b).toString());
        assertEquals("2.000000000", a.subtract(b).toString());
        assertEquals("1.250000000", a.multiply(b).toString());
        assertEquals("5.000000000", a.divide(b).toString());
        // Halving 0.088388348 gives exactly nine digits, 0.044194174, so no rounding takes part.
        assertEquals("0.044194174", FixedPoint.parse("0.088388348").divide(FixedPoint.fromLong(2)).toString());
        assertTrue(b.isLessThan(a) && !a.isLessThan(a) && a.isAtLeast(a));
    }

    @Test
    public void toIntRoundsHalfUp() {
        assertEquals(3, FixedPoint.parse("2.5").toInt());
        assertEquals(2, FixedPoint.parse("2.49").toInt());
        // Halves round toward positive infinity here: -2.5 becomes -2, not -3.
        assertEquals(-2, FixedPoint.fromLong(0).subtract(FixedPoint.parse("2.5")).toInt());
    }
}
