import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
	Key		::	Function
	----		::---------------------------
    		1	:: Next focus value
    		2	:: Increase zoom level
    		3	:: Next macro ring
    		7	:: Previous focus value
    		8	:: Decrease zoom level
    		9	:: Previous macro ring
*/

public final class ExposureCanvas extends Canvas {

	// Reference to our main DoF-MIDlet
	public PhotoCalc photoCalc;
	// Some fonts (computed once, used lots)
	public static Font smallFont, boldFont;
	// Some Canvas attributes computed once (width & height)
	public static int screenWidth, screenHeight, fontHeight;
	// Index into the aperture values, kept between 50 and 102
	public static int zoomLevel = 50;
	
	// Initialize
	public ExposureCanvas(MIDlet midlet) {
		// Save main MIDlet reference
		photoCalc = (PhotoCalc)midlet;
		// Get current display width & height
		this.screenWidth = this.getWidth();
		// The fields are static even though they are reached through this, so all instances share
		// one size and font set.
		this.screenHeight = this.getHeight();
		// Compute fonts once
		this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Compute font height once
		this.fontHeight = this.smallFont.getHeight();
	} // ExposureCanvas()
	// Canvas specific function
	public final void keyPressed(int keyCode) {
		// See what function we should perform
		switch (keyCode) {
				case Canvas.KEY_NUM1: // 1 or Near+
					// focusIndex and its bounds are static in PhotoCalc, so this canvas and
					// DepthOfFieldCanvas share one focus position.
					if (PhotoCalc.focusIndex+PhotoCalc.focusStep <= PhotoCalc.maxFocusIndex)	
						PhotoCalc.focusIndex += PhotoCalc.focusStep;
					break;
				case Canvas.KEY_NUM2: // 2 or Zoom+
					// zoomLevel stays within 50..102 inclusive.
					if (zoomLevel < 102)
						zoomLevel++;
					break;
				case Canvas.KEY_NUM3: // 3 or RingZoom+
					// The index is moved first and then probed. When Vector.elementAt throws, the
					// step is undone, so the ring stops at the last valid element.
					try {
						// Sanity check
						PhotoCalc.macroRingValues.elementAt(++PhotoCalc.macroRingIndex);
				} catch (ArrayIndexOutOfBoundsException aioob) { PhotoCalc.macroRingIndex--; }
				break;
				case Canvas.KEY_NUM7: // 7
					if (PhotoCalc.focusIndex-PhotoCalc.focusStep >= PhotoCalc.minFocusIndex)	PhotoCalc.focusIndex -= PhotoCalc.focusStep;
					break;
				case Canvas.KEY_NUM8: // 8 or Zoom-
					if (zoomLevel > 50)
						zoomLevel--;
					break;
				case Canvas.KEY_NUM9: // 9 or RingZoom-
					try {
						// Sanity check
						PhotoCalc.macroRingValues.elementAt(--PhotoCalc.macroRingIndex);
				} catch (ArrayIndexOutOfBoundsException aioob) { PhotoCalc.macroRingIndex++; }
				break;
			}
		// Let's see some results
		repaint();
	} // keyPressed(int)
	// Canvas specific function
	public final void keyRepeated(int keyCode) {
			keyPressed(keyCode);
	} // keyRepeated(int)
	// Canvas specific function
	public final void paint(Graphics g)
	{
		// On CLDC 1.1 the float renderer draws instead; this path needs FixedPoint elements.
		if (PlatformCapabilities.cldc11Supported) {
			ExposureRenderer.render(g, photoCalc, this);
			return;
		}
		try {
			FixedPoint currRing = (FixedPoint)PhotoCalc.macroRingValues.elementAt(PhotoCalc.macroRingIndex);
			FixedPoint currFocus = (FixedPoint)PhotoCalc.apertureValues.elementAt(PhotoCalc.focusIndex);
			// With currRing = 25 and currFocus = 50, magValue is 0.5 and the scale is 1.5. realValue
			// works out to magValue plus the zoom aperture value.
			FixedPoint magValue = currRing.divide(currFocus);
			FixedPoint magScale = FixedPoint.fromLong(1).add(magValue);
			FixedPoint realValue = currRing.add(currFocus.multiply((FixedPoint)PhotoCalc.apertureValues.elementAt(zoomLevel))).divide(currFocus);
			// Actually blank screen
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,screenWidth,screenHeight);
			
			// Draw black text
			g.setColor(0x000000);
			// Using small font
			g.setFont(smallFont);
			// Draw magnification two decimals (could use % instead but we have decimal point anyway here)
			String d = magValue.toString();
			// FixedPoint.toString always has nine decimals, so this cut keeps two decimals without
			// rounding.
			try {
				// First occurence of ".", include it, and 2 numbers. Everything from zero.
				d = d.substring(0,d.indexOf('.')+3);
			} catch (IndexOutOfBoundsException iobe) {
				;
			}
			// Draw magnification two decimals (could use % instead but we have decimal point anyway here)
			String vr = realValue.toString();
			try {
				// First occurence of ".", include it, and 2 numbers. Everything from zero.
				vr = vr.substring(0,vr.indexOf('.')+3);
			} catch (IndexOutOfBoundsException iobe) {
				;
			}
			// Draw two decimals (could use % instead but we have decimal point anyway here)
			String m2 = magScale.toString();
			try {
				// First occurence of ".", include it, and 2 numbers. Everything from zero.
				m2 = m2.substring(0,m2.indexOf('.')+3);
			} catch (IndexOutOfBoundsException iobe) {
				;
			}
	
			g.drawString(PhotoCalc.locales[14]+": "+PhotoCalc.distanceLabels.elementAt(PhotoCalc.focusIndex),0,fontHeight*0,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[15]+": "+PhotoCalc.apertureLabels.elementAt(zoomLevel),0,fontHeight*1,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[13]+": "+PhotoCalc.macroRingLabels.elementAt(PhotoCalc.macroRingIndex),0,fontHeight*2,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[16]+": "+d+"..."+vr,0,fontHeight*3,g.TOP | g.LEFT);
			g.drawString(PhotoCalc.locales[17]+": x"+m2,0,fontHeight*4,g.TOP | g.LEFT);
		} catch (NumberFormatException nfe) {
				// Ignore number format errors
		}
	}
} // class ExposureCanvas
