// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: the screen and
// the key codes.
package com.nttdocomo.ui;

import java.awt.Component;

public class Display {

    /** Digit keys are KEY_0 + n. */
    public static final int KEY_0 = 0;
    public static final int KEY_5 = 5;
    public static final int KEY_LEFT = 16;
    public static final int KEY_UP = 17;
    public static final int KEY_RIGHT = 18;
    public static final int KEY_DOWN = 19;
    public static final int KEY_SELECT = 20;

    public static final int KEY_PRESSED_EVENT = 0;
    public static final int KEY_RELEASED_EVENT = 1;

    /** The canvas on the screen, and the window that shows it (null when there is no window). */
    static Canvas current = null;
    static Component window = null;

    public static void setCurrent(Canvas canvas) {
        current = canvas;
    }
}
