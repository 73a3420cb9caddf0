// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: a player that
// keeps the sound it is given and prints a line for each thing it is told, so that what the phone
// would sound can be seen.
package com.nttdocomo.ui;

public class AudioPresenter {

    public static final int ATTR_VOLUME = 1;

    private static int presenters = 0;

    private final int number = ++presenters;
    private MediaSound sound = null;

    public static AudioPresenter getAudioPresenter() {
        return new AudioPresenter();
    }

    /** null takes the sound away. */
    public void setSound(MediaSound sound) {
        this.sound = sound;
        print("sound " + (sound == null ? "none" : sound.name));
    }

    public void play() {
        print("play " + (sound == null ? "none" : sound.name));
    }

    public void stop() {
        print("stop");
    }

    public void setAttribute(int attribute, int value) {
        print("attribute " + attribute + " = " + value);
    }

    private void print(String what) {
        System.out.println("audio " + number + ": " + what);
    }
}
