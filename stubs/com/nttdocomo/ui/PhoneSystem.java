// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: it keeps the
// attributes it is set to and prints each change of the backlight.
package com.nttdocomo.ui;

public class PhoneSystem {

    /** The backlight: 1 on, 0 off. */
    public static final int DEV_BACKLIGHT = 0;

    private static final int[] attributes = new int[DEV_BACKLIGHT + 1];

    public static int getAttribute(int attribute) {
        return attributes[attribute];
    }

    public static void setAttribute(int attribute, int value) {
        attributes[attribute] = value;
        System.out.println("phone: backlight " + (value == 1 ? "on" : "off"));
    }
}
