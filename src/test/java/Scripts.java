import com.nttdocomo.ui.Display;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * MainDisplay running a script of bytes in state 5, as after a map load.
 */
class Scripts {

    /** Integers are bytes; a string is its text in MS932 and the two zero bytes that end it. */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                byte[] text = ((String) part).getBytes(Charset.forName("MS932"));
                out.write(text, 0, text.length);
                out.write(0);
                out.write(0);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    static MainDisplay start(Object... parts) {
        return load(new MainDisplay(), parts);
    }

    static MainDisplay load(MainDisplay display, Object... parts) {
        display.interpreter.script = bytes(parts);
        display.interpreter.resetAll();
        display.requestState(5);
        return display;
    }

    static void frames(MainDisplay display, int n) {
        for (int i = 0; i < n; ++i) {
            display.frame();
        }
    }

    static void press(MainDisplay display, int key) {
        display.processEvent(Display.KEY_PRESSED_EVENT, key);
        display.frame();
    }
}
