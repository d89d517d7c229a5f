/*
 * Draws the depth of field chart onto a Graphics context in one pass. Its inputs come from the
 * static vectors and indices kept by PhotoCalc and from the screen metrics held statically by
 * DepthOfFieldCanvas. Subject distance, focus distance and aperture are all read from the one
 * apertureValues vector through three separate indices. Pixel size, circle of confusion and focal
 * length come from the selected camera profile. Three near, far and hyperfocal sets are computed
 * and drawn as overlapping horizontal bands, with distance measured upward from the bottom edge,
 * then reference lines and text labels are drawn over them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Utility class for rendering the depth of field diagram
 * Displays the DOF chart with near, far, and hyperfocal distances
 */
public final class DofChartRenderer {

    /**
     * Draws the depth of field chart
     */
    public static void drawDofChart(Graphics graphics, PhotoCalc photoCalc, DepthOfFieldCanvas depthOfFieldCanvas) {
        // Fonts and screen size come from DepthOfFieldCanvas statics, which must be set before the
        // first call.
        final Font smallFont = DepthOfFieldCanvas.smallFont;
        final Font boldFont = DepthOfFieldCanvas.boldFont;
        final int screenWidth = DepthOfFieldCanvas.screenWidth;
        final int screenHeight = DepthOfFieldCanvas.screenHeight;
        final int fontHeight = DepthOfFieldCanvas.fontHeight;
        
        // Each elementAt index below must lie within its vector; an out-of-range index throws
        // ArrayIndexOutOfBoundsException, which this catch does not handle.
        try {
            // Camera and lens specifications
            float pixelSize = ((Float) PhotoCalc.sensorPixelSizes.elementAt(PhotoCalc.selectedProfile)).floatValue() / 1000f;
            
            float circleOfConfusion = ((Float) PhotoCalc.circlesOfConfusion.elementAt(PhotoCalc.selectedProfile)).floatValue() / 1000f;
            
            float focalLength = ((Float) PhotoCalc.focalLengths.elementAt(PhotoCalc.selectedProfile)).floatValue();
            
            // Current settings
            float subjectDistance = ((Float) PhotoCalc.apertureValues.elementAt(PhotoCalc.distanceIndex)).floatValue();
            
            // Focus distance and aperture are read from the same apertureValues vector as the
            // subject distance, each through its own index.
            float focusDistance = ((Float) PhotoCalc.apertureValues.elementAt(PhotoCalc.focusIndex)).floatValue();
            
            float apertureValue = ((Float) PhotoCalc.apertureValues.elementAt(PhotoCalc.apertureIndex)).floatValue();
            
            // For example, apertureValue 8 gives 1.21 × 8 × 560 / 1E09 ≈ 5.42E-6, and the value
            // grows in proportion to the aperture.
            float diffractionCircle = (float) (1.21 * apertureValue * 560.0 / 1E09);
            
            // Calculate depth of field limits
            float nearLimit = subjectDistance / (1 + circleOfConfusion / 1500f * subjectDistance * apertureValue / (focusDistance * focusDistance));
            // The denominator reaches zero or goes negative exactly when subjectDistance ≥
            // hyperfocalDistance. The later checks on that condition catch this case before
            // farLimit is used.
            float farLimit = subjectDistance / (1 - circleOfConfusion / 1500f * subjectDistance * apertureValue / (focusDistance * focusDistance));
            // Each near/far pair has the form subjectDistance / (1 ± subjectDistance / H), where H
            // is the matching hyperfocal distance. For H 10 and subjectDistance 2, the near limit
            // is 2 / 1.2 ≈ 1.67 and the far limit is 2 / 0.8 = 2.5.
            float hyperfocalDistance = focusDistance * focusDistance / (circleOfConfusion / 1500f * apertureValue);
            // The standard set replaces circleOfConfusion / 1500 with 2 × circleOfConfusion /
            // focalLength, so a longer focal length gives a larger hyperfocal distance and a
            // narrower band.
            float standardNearLimit = subjectDistance / (1 + 2 * circleOfConfusion / focalLength * subjectDistance * apertureValue / (focusDistance * focusDistance));
            float farLimitStandard = subjectDistance / (1 - 2 * circleOfConfusion / focalLength * subjectDistance * apertureValue / (focusDistance * focusDistance));
            float hyperfocalDistanceStandard = focusDistance * focusDistance / (2 * circleOfConfusion / focalLength * apertureValue);
            // The macro set uses diffractionCircle in that place, so its band depends on the
            // aperture but not on the profile's circle of confusion.
            float nearLimitMacro = subjectDistance / (1 + diffractionCircle * subjectDistance * apertureValue / (focusDistance * focusDistance));
            float farLimitMacro = subjectDistance / (1 - diffractionCircle * subjectDistance * apertureValue / (focusDistance * focusDistance));
            float hyperfocalDistanceMacro = focusDistance * focusDistance / (diffractionCircle * apertureValue);
            // 2 × subjectDistance spans the full height, so subjectDistance falls at mid-screen. For
            // example, screenHeight 320 and subjectDistance 2 give 80 pixels per unit.
            float distanceToPixelRatio = screenHeight / (2 * subjectDistance);
            
            // Clear background
            graphics.setColor(0x00ffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            
            // Draw depth of field ranges
            graphics.setColor(0x000000ff); // Blue: DOF from circleOfConfusion / 1500
            // Rows count down from the bottom edge, so a larger distance gives a smaller y. With
            // screenHeight 320 and ratio 80, nearLimit 1.5 maps to row 200 and farLimit 3 maps to
            // row 80, so the band is 120 pixels tall.
            int blueFar = screenHeight - (int) (farLimit * distanceToPixelRatio);
            int blueNear = screenHeight - (int) (nearLimit * distanceToPixelRatio);
            // At or beyond the hyperfocal distance the band runs to the top row, and the next two
            // checks keep both rows on the screen.
            if (subjectDistance >= hyperfocalDistance) blueFar = 0;
            if (blueFar < 0) blueFar = 0;
            if (blueNear >= screenHeight) blueNear = screenHeight - 1;
            // The band height is near row minus far row. A later fill covers an earlier one where
            // they overlap, so cyan lies over blue and green lies over both.
            graphics.fillRect(0, blueFar, screenWidth, blueNear - blueFar);
            
            graphics.setColor(0x0000ffff); // Cyan: standard DOF
            int cyanFar = screenHeight - (int) (farLimitStandard * distanceToPixelRatio);
            int cyanNear = screenHeight - (int) (standardNearLimit * distanceToPixelRatio);
            if (subjectDistance >= hyperfocalDistanceStandard) cyanFar = 0;
            if (cyanFar < 0) cyanFar = 0;
            if (cyanNear >= screenHeight) cyanNear = screenHeight - 1;
            graphics.fillRect(0, cyanFar, screenWidth, cyanNear - cyanFar);
            
            graphics.setColor(0x0000ff00); // Green: diffraction circle DOF
            int greenFar = screenHeight - (int) (farLimitMacro * distanceToPixelRatio);
            int greenNear = screenHeight - (int) (nearLimitMacro * distanceToPixelRatio);
            if (subjectDistance >= hyperfocalDistanceMacro) greenFar = 0;
            if (greenFar < 0) greenFar = 0;
            if (greenNear >= screenHeight) greenNear = screenHeight - 1;
            graphics.fillRect(0, greenFar, screenWidth, greenNear - greenFar);
            
            // Draw reference lines
            graphics.setColor(0x00ffff00); // Yellow: near distance line
            // This row works out to screenHeight / 2, the same row the bottom-based formula gives
            // for subjectDistance.
            graphics.drawLine(0, (int) (subjectDistance * distanceToPixelRatio), screenWidth - 1, (int) (subjectDistance * distanceToPixelRatio));
            
            graphics.setColor(0x00ff0000); // Red: hyperfocal line
            int redFar = (int) (screenHeight - hyperfocalDistance * distanceToPixelRatio);
            // A hyperfocal distance beyond 2 × subjectDistance gives a negative row. No line is
            // drawn, and the label row is clamped further down.
            if (redFar >= 0) graphics.drawLine(0, redFar, screenWidth - 1, redFar); else redFar = 0;
            
            // The two red lines fan out from the bottom centre to the top edge, each ending
            // pixelsAtFocus pixels to one side of centre. For example, screenHeight 320, pixelSize
            // 0.005 and focusDistance 0.05 give 320 × 0.005 / 0.1 = 16.
            int pixelsAtFocus = (int) (screenHeight * pixelSize / (2 * focusDistance));
            graphics.setColor(0x00ff0000);
            graphics.drawLine(screenWidth / 2, screenHeight - 1, screenWidth / 2 - pixelsAtFocus, 0);
            graphics.drawLine(screenWidth / 2, screenHeight - 1, screenWidth / 2 + pixelsAtFocus, 0);
            
            // Draw labels
            graphics.setColor(0);
            graphics.setFont(smallFont);
            graphics.setFont(boldFont);

            // Near distance label
            if (blueNear >= screenHeight - fontHeight) blueNear = screenHeight - fontHeight - 1;
            String nearLimitString;
            // Values of 1 or more are shown in metres with two decimals, smaller ones in whole
            // millimetres. For example, 1.2345 gives "1.23m", and 0.25 becomes 250.0 and then
            // "250mm".
            if (nearLimit >= 1) {
                nearLimitString = Float.toString(nearLimit);
                try {
                    // If fewer than two digits follow the point, as in "2.0", substring throws,
                    // and the caught exception leaves the string unformatted and without a unit.
                    nearLimitString = nearLimitString.substring(0, nearLimitString.indexOf('.') + 3) + "m";
                } catch (IndexOutOfBoundsException ignored) { }
            } else {
                nearLimitString = Float.toString(nearLimit * 1000);
                try {
                    nearLimitString = nearLimitString.substring(0, nearLimitString.indexOf('.')) + "mm";
                } catch (IndexOutOfBoundsException ignored) { }
            }
            // The near label is top-anchored, so its row was pulled up to at most screenHeight -
            // fontHeight - 1 to keep the text above the bottom edge.
            graphics.drawString(nearLimitString, 0, blueNear, Graphics.LEFT | Graphics.TOP);

            // Far distance label
            if (blueFar < fontHeight) blueFar = fontHeight;
            String farLimitString;
            // This uses the same hyperfocal test as the blue band, so "inf" appears exactly when
            // that band reaches the top row.
            if (subjectDistance >= hyperfocalDistance) {
                farLimitString = "inf";
            } else {
                if (farLimit >= 1) {
                    farLimitString = Float.toString(farLimit);
                    try {
                        farLimitString = farLimitString.substring(0, farLimitString.indexOf('.') + 3) + "m";
                    } catch (IndexOutOfBoundsException ignored) { }
                } else {
                    farLimitString = Float.toString(farLimit * 1000);
                    try {
                        farLimitString = farLimitString.substring(0, farLimitString.indexOf('.')) + "mm";
                    } catch (IndexOutOfBoundsException ignored) { }
                }
            }
            // The far label is bottom-anchored at a row of at least fontHeight, so it never rises
            // past the top edge.
            graphics.drawString(farLimitString, 0, blueFar, Graphics.LEFT | Graphics.BOTTOM);

            // Hyperfocal label
            if (redFar < fontHeight) redFar = fontHeight;
            String hyperfocalString;
            if (hyperfocalDistance >= 1) {
                hyperfocalString = Float.toString(hyperfocalDistance);
                try {
                    hyperfocalString = hyperfocalString.substring(0, hyperfocalString.indexOf('.') + 3) + "m";
                } catch (IndexOutOfBoundsException ignored) { }
            } else {
                hyperfocalString = Float.toString(hyperfocalDistance * 1000);
                try {
                    hyperfocalString = hyperfocalString.substring(0, hyperfocalString.indexOf('.')) + "mm";
                } catch (IndexOutOfBoundsException ignored) { }
            }
            // The hyperfocal label sits at the right edge on the red line's row, or at fontHeight
            // when that line is off screen.
            graphics.drawString(hyperfocalString, screenWidth - 1, redFar, Graphics.RIGHT | Graphics.BOTTOM);

            // Labels of the current settings
            graphics.setFont(boldFont);
            // The subject label sits centred just above the mid-screen yellow line. Both this
            // label and the focus label read distanceLabels, at distanceIndex and focusIndex.
            graphics.drawString((String) PhotoCalc.distanceLabels.elementAt(PhotoCalc.distanceIndex), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString((String) PhotoCalc.distanceLabels.elementAt(PhotoCalc.focusIndex), screenWidth / 2 - 5, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
            // The focus label ends 5 pixels left of centre and the aperture label starts 5 pixels
            // right of it, so the two sit on either side of the point where the red lines meet on
            // the bottom row.
            graphics.drawString("F/" + PhotoCalc.apertureLabels.elementAt(PhotoCalc.apertureIndex), screenWidth / 2 + 5, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
            
        } catch (NumberFormatException ignored) { }
    }
}
