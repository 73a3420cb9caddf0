// Stand-in for the phone's application manager, which this machine lacks. Run as
//   java -Dfile.encoding=MS932 -cp target/classes com.nttdocomo.ui.Launcher AppLauncher a0 ... a7
// it starts the application class named with the launch arguments after it, and shows the current
// canvas in a 240 x 240 window. -Dphone.sourceURL=... sets the source URL (by default the working
// folder).
package com.nttdocomo.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

public class Launcher {

    public static void main(String[] argv) throws Exception {
        final IApplication app = launch(argv);
        Frame frame = new Frame(argv[0]);
        Display.window = new java.awt.Canvas() {
            public void paint(java.awt.Graphics g) {
                synchronized (Display.current.image) {
                    g.drawImage(Display.current.image, 0, 0, null);
                }
            }

            public void update(java.awt.Graphics g) {
                paint(g);
            }
        };
        Display.window.setPreferredSize(new Dimension(240, 240));
        Display.window.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                key(Display.KEY_PRESSED_EVENT, e.getKeyCode());
            }

            public void keyReleased(KeyEvent e) {
                key(Display.KEY_RELEASED_EVENT, e.getKeyCode());
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }

            public void windowIconified(WindowEvent e) {
                System.out.println("phone: application suspended");
            }

            public void windowDeiconified(WindowEvent e) {
                app.resume();
            }
        });
        frame.add(Display.window);
        frame.pack();
        frame.setVisible(true);
        Display.window.requestFocus();
    }

    /** What the phone does to start an application: argv[0] is its class, the rest its arguments. */
    public static IApplication launch(String[] argv) throws Exception {
        IApplication app = (IApplication) Class.forName(argv[0]).getDeclaredConstructor().newInstance();
        app.args = Arrays.copyOfRange(argv, 1, argv.length);
        app.sourceURL = System.getProperty("phone.sourceURL", new File("").getAbsoluteFile().toURI().toString());
        app.start();
        return app;
    }

    /** Arrows, Enter (SELECT) and the digits reach the current canvas; other keys don't. */
    private static void key(int type, int code) {
        int key;
        if (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) {
            key = Display.KEY_0 + code - KeyEvent.VK_0;
        } else if (code == KeyEvent.VK_LEFT) {
            key = Display.KEY_LEFT;
        } else if (code == KeyEvent.VK_UP) {
            key = Display.KEY_UP;
        } else if (code == KeyEvent.VK_RIGHT) {
            key = Display.KEY_RIGHT;
        } else if (code == KeyEvent.VK_DOWN) {
            key = Display.KEY_DOWN;
        } else if (code == KeyEvent.VK_ENTER) {
            key = Display.KEY_SELECT;
        } else {
            return;
        }
        Display.current.processEvent(type, key);
    }
}
