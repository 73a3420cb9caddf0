// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: the media loader
// keeps the name it is given and reads no file (the sounds are missing art).
package com.nttdocomo.ui;

public class MediaManager {

    public static MediaSound getSound(String location) {
        return new MediaSound(location);
    }
}
