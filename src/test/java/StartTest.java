/*
 * Starts AppLauncher through the stub Launcher and checks how its launch arguments are read. The
 * tests also check that map 0's first message appears and that bad arguments throw before any new
 * display is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nttdocomo.ui.Launcher;
import org.junit.Test;

public class StartTest {

    @Test
    public void startReadsTheArgumentsAndRunsMapZero() throws Exception {
        // After the class name, argument 0 goes to entryName, 1 and 2 to the first two ints, 3 to
        // stringArg, 4 to thirdIntArg, and "true" to flagArg.
        AppLauncher app = (AppLauncher) Launcher.launch(
                new String[] {"AppLauncher", "entry", "12", "-3", "text", "7", "x", "true", "0"});
        assertEquals("entry", AppLauncher.entryName);
        assertEquals(12, AppLauncher.firstIntArg);
        assertEquals(-3, AppLauncher.secondIntArg);
        assertEquals("text", AppLauncher.stringArg);
        assertEquals(7, AppLauncher.thirdIntArg);
        assertTrue(AppLauncher.flagArg);
        assertEquals("", AppLauncher.extraArg);
        // phone.sourceURL is unset, so Launcher falls back to the working folder's file URI.
        assertTrue(AppLauncher.sourceUrl.startsWith("file:"));
        assertSame(app, MainDisplay.app);
        // The frame thread loads map 0 and shows its first message, decoded from MS932
        MainDisplay display = AppLauncher.display;
        // Waits at most 100 × 50 ms, five seconds, for the frame thread to show text.
        for (int i = 0; i < 100 && display.interpreter.textCount == 0; ++i) {
            Thread.sleep(50);
        }
        synchronized (display) {
            assertEquals(5, display.getState());
            assertEquals("ようこそ。", display.interpreter.texts[0].trim());
        }
    }

    @Test
    public void badArgumentsThrowBeforeAnyScreen() throws Exception {
        MainDisplay before = AppLauncher.display;
        try {
            Launcher.launch(new String[] {"AppLauncher", "entry", "1", "2", "text", "3", "x", "true"});
            fail("seven arguments");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            Launcher.launch(new String[] {"AppLauncher", "entry", "1", "2", "text", "three", "x", "true", "0"});
            fail("argument 4 is not a number");
        } catch (NumberFormatException expected) {
        }
        // The display is unchanged, so both launches threw before a new one was made.
        assertSame(before, AppLauncher.display);
    }
}
