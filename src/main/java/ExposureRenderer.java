import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ExposureRenderer {

	/**
	 * This is the float twin of ExposureCanvas.paint, so it needs the vectors to hold Float.
	 * PhotoCalc.macroRingIndex picks the macro ring, and the canvas zoomLevel picks the aperture value.
	 */
	public static void render(Graphics g, PhotoCalc photoCalc, ExposureCanvas exposureCanvas) {
		Font smallFont = exposureCanvas.smallFont;
		int screenWidth = exposureCanvas.screenWidth;
		int screenHeight = exposureCanvas.screenHeight;
		int fontHeight = exposureCanvas.fontHeight;
		int zoomLevel = exposureCanvas.zoomLevel;
		// dv = t/toff, m = 1 + dv, and vzr = dv + the zoom aperture value; with t = 25 and toff =
		// 50, dv is 0.5 and m is 1.5.
		try {
			// Current macro ring value
			double t = ((Float)PhotoCalc.macroRingValues.elementAt(PhotoCalc.macroRingIndex)).floatValue();
			// Current focus value
			double toff = ((Float)PhotoCalc.apertureValues.elementAt(PhotoCalc.focusIndex)).floatValue();
			// Compute mag value
			float dv = (float)(t / toff);
			// Compute Magnify value output
			float m = (float)(1.0 + t / toff);
			// Compute magnification with the selected zoom level
			float vzr = (float)((t+toff*((Float)PhotoCalc.apertureValues.elementAt(zoomLevel)).floatValue())/toff);
			
			// Actually blank screen
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,screenWidth,screenHeight);
			
			// Draw black text
			g.setColor(0x000000);
			// Using small font
			g.setFont(smallFont);
			// Draw magnification two decimals (could use % instead but we have decimal point anyway here)
			String d = Float.toString(dv);
			// Float.toString can give fewer than two decimals, as in "0.5". The substring then
			// overruns, the catch runs, and the full text is kept.
			try {
				// First occurence of ".", include it, and 2 numbers. Everything from zero.
				d = d.substring(0,d.indexOf('.')+3);
			} catch (IndexOutOfBoundsException iobe) {
				;
			}
			// Draw magnification two decimals (could use % instead but we have decimal point anyway here)
			String vr = Float.toString(vzr);
			try {
				// First occurence of ".", include it, and 2 numbers. Everything from zero.
				vr = vr.substring(0,vr.indexOf('.')+3);
			} catch (IndexOutOfBoundsException iobe) {
				;
			}
			// Draw two decimals (could use % instead but we have decimal point anyway here)
			String m2 = Float.toString(m);
			try {
				// First occurence of ".", include it, and 2 numbers. Everything from zero.
				m2 = m2.substring(0,m2.indexOf('.')+3);
			} catch (IndexOutOfBoundsException iobe) {
				;
			}
	
			// Each row sits one font height below the previous one.
			g.drawString(PhotoCalc.locales[14]+": "+PhotoCalc.distanceLabels.elementAt(PhotoCalc.focusIndex),0,fontHeight*0,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[15]+": "+PhotoCalc.apertureLabels.elementAt(zoomLevel),0,fontHeight*1,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[13]+": "+PhotoCalc.macroRingLabels.elementAt(PhotoCalc.macroRingIndex),0,fontHeight*2,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[16]+": "+d+"..."+vr,0,fontHeight*3,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[17]+": x"+m2,0,fontHeight*4,g.TOP | g.LEFT);
		} catch (NumberFormatException nfe) {
			// Ignore number format errors
		}
	}

}
