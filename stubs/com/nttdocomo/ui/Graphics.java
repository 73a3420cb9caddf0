// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: draws onto the
// canvas's java.awt image.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;

public class Graphics {

    private final Graphics2D g;

    Graphics(Graphics2D g) {
        this.g = g;
    }

    /** The colour is 0xAARRGGBB; an alpha below 0xFF blends with what is drawn already. */
    public void setColor(int color) {
        g.setColor(new Color(color, true));
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    /** y is the baseline of the text. */
    public void drawString(String text, int x, int y) {
        g.drawString(text, x, y);
    }
}
