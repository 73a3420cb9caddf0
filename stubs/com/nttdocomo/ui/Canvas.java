// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: a 240 x 240
// screen held in an image, so that paint really runs, also with no window.
package com.nttdocomo.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public abstract class Canvas {

    final BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);

    public abstract void paint(Graphics g);

    /** The phone calls it with KEY_PRESSED_EVENT or KEY_RELEASED_EVENT and the key. */
    public void processEvent(int type, int param) {
    }

    /** Paints the whole screen now, then has the window (if any) show it. */
    public void repaint() {
        synchronized (image) {
            Graphics2D g = image.createGraphics();
            paint(new Graphics(g));
            g.dispose();
        }
        if (Display.window != null) {
            Display.window.repaint();
        }
    }
}
