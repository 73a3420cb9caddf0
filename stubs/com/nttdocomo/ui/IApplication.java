// Stand-in for the phone's DoJa API (com.nttdocomo.ui), which this machine lacks: written from
// what AppLauncher calls, it does what the phone's application manager would do for it.
package com.nttdocomo.ui;

/**
 * The application class the phone starts. Launcher gives it its launch arguments and source URL,
 * then calls start().
 */
public abstract class IApplication {

    String[] args = new String[0];
    String sourceURL = null;

    public abstract void start();

    /** Called when the phone hands the screen back after the application was suspended. */
    public void resume() {
    }

    public String[] getArgs() {
        return args;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    /** Ends the application, and with it the phone's stand-in. */
    public void terminate() {
        System.exit(0);
    }
}
