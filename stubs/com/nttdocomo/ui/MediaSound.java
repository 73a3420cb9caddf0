// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: a sound known by
// its name only, as no sound files ship.
package com.nttdocomo.ui;

public class MediaSound {

    final String name;

    MediaSound(String name) {
        this.name = name;
    }
}
