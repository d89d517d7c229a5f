import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
			Computing Distances
			-------------------

	Abbr.		Definition Reference
	-----		-----------------------
	N		|Lens aperture number setting
	f		|Lens focal length
	c		|Circle of confusion diameter
	s		|Subject distance
	s0		|Hyperfocal distance
	s1		|Near-limit of acceptable sharpness
	s2		|Far-limit of acceptable sharpness

	s0 = f*f / (c*N)
	s1 = s / (1 + c*N*s / (f*f))
	s2 = s / (1 - c*N*s / (f*f))
 */

public final class DepthOfFieldCanvas extends Canvas {

	// Our PhotoCalc Main MIDlet
	public PhotoCalc photoCalc;
	// Some fonts (computed once, used lots)
	public static Font smallFont, boldFont;
	// Some Canvas attributes computed once (width & height)
	public static int screenWidth, screenHeight, fontHeight;
	
	// Constructor
	public DepthOfFieldCanvas(MIDlet midlet) {
		// Save main MIDlet reference
		photoCalc = (PhotoCalc)midlet;
		
		// setFullScreenMode exists only on MIDP 2, so it is guarded. It runs before
		// getWidth/getHeight so the stored size is the full-screen size.
		if (PlatformCapabilities.midp2Supported) {
			// Full screen please, MIDP2 only.
			setFullScreenMode(true);
		}
		// Get current display width & height
		screenWidth = getWidth();
		// These are static, so every new canvas overwrites the size and fonts that all instances
		// share.
		screenHeight = getHeight();
		
		// Compute fonts once
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Compute font height once
		fontHeight = smallFont.getHeight();
	
	} // DepthOfFieldCanvas()
	// Canvas specific function
	public final void keyPressed(int keyCode) {
		   // See what function we should perform
		   switch (keyCode) {
		   	   // Decrease values
				case Canvas.KEY_NUM9: // 9 or APERTURE-
					// A key steps an index only if the result stays inside the inclusive bound;
					// otherwise the press is ignored and the index is unchanged.
					if (PhotoCalc.apertureIndex-PhotoCalc.apertureStep >= PhotoCalc.minApertureIndex)	PhotoCalc.apertureIndex -= PhotoCalc.apertureStep;
					break;
				case Canvas.KEY_NUM8: // 8 or FAR-
					if (PhotoCalc.distanceIndex-PhotoCalc.distanceStep >= PhotoCalc.minDistanceIndex)	PhotoCalc.distanceIndex -= PhotoCalc.distanceStep;
					break;
				case Canvas.KEY_NUM7: // 7 or FOC-
					if (PhotoCalc.focusIndex-PhotoCalc.focusStep >= PhotoCalc.minFocusIndex)	PhotoCalc.focusIndex -= PhotoCalc.focusStep;
					break;
		   	   // Increase values
				case Canvas.KEY_NUM3: // 3 or APERTURE+
					// Upper bounds are inclusive, so an index can reach the bound itself but never
					// pass it.
					if (PhotoCalc.apertureIndex+PhotoCalc.apertureStep <= PhotoCalc.maxApertureIndex)	PhotoCalc.apertureIndex += PhotoCalc.apertureStep;
					break;
				case Canvas.KEY_NUM2: // 2 or FAR+
					if (PhotoCalc.distanceIndex+PhotoCalc.distanceStep <= PhotoCalc.maxDistanceIndex)	PhotoCalc.distanceIndex += PhotoCalc.distanceStep;
					break;
				case Canvas.KEY_NUM1: // 1 or FOC+
					if (PhotoCalc.focusIndex+PhotoCalc.focusStep <= PhotoCalc.maxFocusIndex)	PhotoCalc.focusIndex += PhotoCalc.focusStep;
					break;
			}
		// Let's see some results
		repaint();
	} // keyPressed(int)
	// Canvas specific function
	public final void keyRepeated(int keyCode) {
		// Held keys repeat the same step, and each repeat repaints.
		keyPressed(keyCode);
	} // keyRepeated(int)
	// Canvas specific function
	public final void paint(Graphics g)
	{
		// CLDC 1.1 has floating point, so the renderer draws the chart there. The FixedPoint code
		// below runs only without it.
		if (PlatformCapabilities.cldc11Supported) {
			DofChartRenderer.drawDofChart(g, photoCalc, this);
			return;
		}
		// Only NumberFormatException is caught, for example from FixedPoint.parse; any other
		// exception leaves paint.
		try {
			// Get our current camera profile and compute conversions of interest.
			FixedPoint profilePixelSize = ((FixedPoint)PhotoCalc.sensorPixelSizes.elementAt(PhotoCalc.selectedProfile)).divide(FixedPoint.fromLong(1000));
			// Stored profile values are scaled by 1/1000, e.g. 30 becomes 0.03.
			FixedPoint profileCOCmm = ((FixedPoint)PhotoCalc.circlesOfConfusion.elementAt(PhotoCalc.selectedProfile)).divide(FixedPoint.fromLong(1000));
			FixedPoint profileFocalLength = (FixedPoint)PhotoCalc.focalLengths.elementAt(PhotoCalc.selectedProfile);
			// Values selected by the key handlers
			FixedPoint n = (FixedPoint)PhotoCalc.apertureValues.elementAt(PhotoCalc.distanceIndex);
			FixedPoint ndis = (FixedPoint)PhotoCalc.apertureValues.elementAt(PhotoCalc.focusIndex);
			FixedPoint nap = (FixedPoint)PhotoCalc.apertureValues.elementAt(PhotoCalc.apertureIndex);
			
			FixedPoint pieff = FixedPoint.parse("1.21");
			// betaff = 1.21 * nap * 560 / 1000000; with nap = 8 this gives 0.0054208.
			FixedPoint betaff = pieff.multiply(nap).multiply(FixedPoint.fromLong(560)).divide(FixedPoint.fromLong(1000000));
			FixedPoint ccoc = profileCOCmm;
			FixedPoint cinv = ccoc.divide(FixedPoint.fromLong(1500));
			// These follow the header formulas with s = n, f = ndis, N = nap, c = cinv. The nf
			// denominator is zero or negative exactly when n >= nh, which the drawing code checks
			// before using nf.
			FixedPoint nd = n.divide(FixedPoint.fromLong(1).add(cinv.multiply(n).multiply(nap).divide(ndis.multiply(ndis))));
			FixedPoint nf = n.divide(FixedPoint.fromLong(1).subtract(cinv.multiply(n).multiply(nap).divide(ndis.multiply(ndis))));
			// nh is the hyperfocal distance s0 = ndis*ndis / (cinv*nap).
			FixedPoint nh = (ndis.multiply(ndis)).divide(cinv.multiply(nap));
			
			// cinv is reused, so the first set (nd, nf, nh) must be computed before this line.
			cinv = FixedPoint.fromLong(2).multiply(ccoc).divide(profileFocalLength);
			FixedPoint bnd = n.divide(FixedPoint.fromLong(1).add(cinv.multiply(n).multiply(nap).divide(ndis.multiply(ndis))));
			FixedPoint bnf = n.divide(FixedPoint.fromLong(1).subtract(cinv.multiply(n).multiply(nap).divide(ndis.multiply(ndis))));
			FixedPoint bnh = (ndis.multiply(ndis)).divide(cinv.multiply(nap));
			
			cinv = betaff;
			// The extra factor 1000 goes into every ndis*ndis term of this third set, including
			// rnh.
			FixedPoint rnd = n.divide(FixedPoint.fromLong(1).add(cinv.multiply(n).multiply(nap).divide(ndis.multiply(ndis).multiply(FixedPoint.fromLong(1000)))));
			FixedPoint rnf = n.divide(FixedPoint.fromLong(1).subtract(cinv.multiply(n).multiply(nap).divide(ndis.multiply(ndis).multiply(FixedPoint.fromLong(1000)))));
			FixedPoint rnh = ((ndis.multiply(ndis)).multiply(FixedPoint.fromLong(1000))).divide(cinv.multiply(nap));
	
			// Scale so that the distance n lies at the middle of the display
			FixedPoint scaling = FixedPoint.fromLong(screenHeight).divide(FixedPoint.fromLong(2).multiply(n));
			// Draw background & scale
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,screenWidth,screenHeight);
			// Draw our Simple Blue DoF Chart
			g.setColor(0x0000FF);
			// But Transform measure to coordinate reference so 0,0 is bottom center
			int ls = screenHeight- nf.multiply(scaling).toInt();
			// y is counted up from the bottom edge, so ls (far limit) is above le (near limit).
			int le = screenHeight - nd.multiply(scaling).toInt();
			// Fix in case lines drawn "out there" so we have at least one line
			if ( n.isAtLeast(nh)) ls = 0;
			if (ls < 0) ls = 0;
			if (le >= screenHeight) le = screenHeight-1;
			g.fillRect(0,ls,screenWidth, le-ls);
	
			// Draw our second Simple Cyan DoF Chart
			g.setColor(0x00FFFF);
			// But Transform meter to coordinate reference so 0,0 is bottom center
			int bls = screenHeight- bnf.multiply(scaling).toInt();
			int ble = screenHeight - bnd.multiply(scaling).toInt();
			// Fix in case lines drawn "out there" so we have at least one line
			if ( n.isAtLeast(bnh)) bls = 0;
			if (bls < 0) bls = 0;
			if (ble >= screenHeight) ble = screenHeight-1;
			g.fillRect(0,bls,screenWidth, ble-bls);
	
			// Draw our third Simple Green DoF Chart
			g.setColor(0x00FF00);
			// But Transform meter to coordinate reference so 0,0 is bottom center
			int rls = screenHeight- rnf.multiply(scaling).toInt();
			int rle = screenHeight - rnd.multiply(scaling).toInt();
			// Fix in case lines drawn "out there" so we have at least one line
			if ( n.isAtLeast(rnh)) rls = 0;
			if (rls < 0) rls = 0;
			if (rle >= screenHeight) rle = screenHeight-1;
			g.fillRect(0,rls,screenWidth, rle-rls);
			
			// Draw our Focus Measure distance (n) ON the first DoF-chart
			g.setColor(0xFFFF00);
			// n*scaling is half the screen height, so this line sits at the vertical middle, up to
			// rounding.
			g.drawLine(0,n.multiply(scaling).toInt(),screenWidth-1, n.multiply(scaling).toInt());
	
			// Draw our Hyperfocal distance line
			g.setColor(0xFF0000);
			// Fix in case line drawn "out there" so we have at least one line
			int lt = screenHeight - nh.multiply(scaling).toInt();
			// The hyperfocal line is drawn only when it lands on screen; otherwise lt is pinned to
			// 0 for its label.
			if (lt >= 0)
				g.drawLine(0,lt,screenWidth-1,lt);
			else lt = 0;
			// Compute Focus Measure distance line(s)
			FixedPoint linec = FixedPoint.fromLong(screenHeight).multiply(profilePixelSize).divide(FixedPoint.fromLong(2).multiply(ndis));
			// linecoe is the horizontal spread of each fan line at the top edge,
			// screenHeight*profilePixelSize/(2*ndis), rounded.
			int linecoe = linec.toInt();
			// Draw our Focus Measure distance lines
			g.setColor(0xFF0000); // Red
			// Center vertical on middle of display
			g.drawLine(screenWidth/2,screenHeight-1,(screenWidth/2)-(linecoe),0);
			g.drawLine(screenWidth/2,screenHeight-1,(screenWidth/2)+(linecoe),0);
			
			// Now draw our Distance values of interest
			// First set to black
			g.setColor(0x000000);
			// Set to SmallFont
			g.setFont(smallFont);
			// Set to SmallFont Bold
			g.setFont(boldFont);
			// Draw Near values
			// Make sure it is always visible
			if ( le >= screenHeight-fontHeight)
				le = screenHeight-fontHeight-1;
			String  distanceText;
			// Values of 1 or more show as metres cut to two decimals; smaller ones are multiplied
			// by 1000 and shown whole with "mm", e.g. 2.349 gives "2.34m" and 0.5 gives "500mm".
			if (nd.isAtLeast(FixedPoint.fromLong(1))) {
				distanceText = nd.toString();
				try {
					// The text is cut, not rounded. If cutting fails, the catch keeps the full
					// text.
					distanceText = distanceText.substring(0,distanceText.indexOf('.')+3)+"m";
				} catch (IndexOutOfBoundsException iobe) {
					;
				}
			} else {
				distanceText = nd.multiply(FixedPoint.fromLong(1000)).toString();
				try {
					distanceText = distanceText.substring(0,distanceText.indexOf('.')+0)+"mm";
				} catch (IndexOutOfBoundsException iobe) {
					;
				}
			}
			// Draw near distance from far left
			g.drawString(distanceText,0,le,g.TOP | g.LEFT);
			// Make sure Blue DoF Chart far-line is always visible
			if ( ls < fontHeight) ls = fontHeight;
			// Draw Blue Chart Far values
			if ( !n.isLessThan(nh))
				distanceText = "inf";
			else {
				// This branch runs only when n < nh, so nf here is a finite positive distance.
				if (nf.isAtLeast(FixedPoint.fromLong(1))) {
					distanceText = nf.toString();
					try {
						distanceText = distanceText.substring(0,distanceText.indexOf('.')+3)+"m";
					} catch (IndexOutOfBoundsException iobe) {
						;
					}
				} else {
					distanceText = nf.multiply(FixedPoint.fromLong(1000)).toString();
					try {
						distanceText = distanceText.substring(0,distanceText.indexOf('.')+0)+"mm";
					} catch (IndexOutOfBoundsException iobe) {
						;
					}
				}
			}
			// Draw far distance from far left
			g.drawString(distanceText,0,ls,g.BOTTOM | g.LEFT);
			// Draw Hyperfocal distance
			if ( lt < fontHeight) lt = fontHeight;
			if (nh.isAtLeast(FixedPoint.fromLong(1))) {
				distanceText = nh.toString();
				try {
					distanceText = distanceText.substring(0,distanceText.indexOf('.')+3)+"m";
				} catch (IndexOutOfBoundsException iobe) {
					;
				}
			} else {
				distanceText = nh.multiply(FixedPoint.fromLong(1000)).toString();
				try {
					distanceText = distanceText.substring(0,distanceText.indexOf('.')+0)+"mm";
				} catch (IndexOutOfBoundsException iobe) {
					;
				}
			}
			// Draw Hyperfocal distance from far right
			g.drawString(distanceText,screenWidth-1,lt,g.BOTTOM | g.RIGHT);
			// Now draw the Distances of the current chart, Set to SmallFont Bold
			g.setFont(boldFont);
			g.drawString((String)PhotoCalc.distanceLabels.elementAt(PhotoCalc.distanceIndex),(screenWidth/2),(screenHeight/2),g.BOTTOM | g.HCENTER);
			g.drawString((String)PhotoCalc.distanceLabels.elementAt(PhotoCalc.focusIndex),(screenWidth/2)-5,(screenHeight-1),g.BOTTOM | g.RIGHT);
			g.drawString("F/"+PhotoCalc.apertureLabels.elementAt(PhotoCalc.apertureIndex),(screenWidth/2)+5,(screenHeight-1),g.BOTTOM | g.LEFT);
		} catch (NumberFormatException nfe) {
			// Ignore number format errors
		}
	} // paint(Graphics)
 
} // class DepthOfFieldCanvas
