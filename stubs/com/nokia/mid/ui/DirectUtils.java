/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. It holds only
 * the member PhotoCalc calls and builds its image with plain MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    /**
     * Returns a mutable image of the given size filled with the colour. MIDP mutable images are
     * opaque, so only the RGB part of argb is used.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(argb & 0xFFFFFF);
        graphics.fillRect(0, 0, width, height);
        return image;
    }
}
