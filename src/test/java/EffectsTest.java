/*
 * Tests how MainDisplay's per-frame step() moves the scene offset and the layer, how key locking
 * works, and how the program ends, by building a display from a script with Scripts.start and
 * advancing it with Scripts.frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.ui.Display;
import org.junit.Test;

public class EffectsTest {

    @Test
    public void theSceneSlidesToItsOffsetInFiveSteps() {
        // 72 from (0, 0) to (12, 0); 2
        MainDisplay display = Scripts.start(72, 0, 0, 0, 0, 0, 12, 0, 0, 2, 0);
        // Each frame adds 2 to the offset, giving 2, 4, 6 and 8; the fifth step sets it to the
        // target, 12, instead of adding 2 to reach 10.
        Scripts.frames(display, 1);
        assertEquals(2, display.fadeParams[2]);
        Scripts.frames(display, 3);
        assertEquals(8, display.fadeParams[2]);
        Scripts.frames(display, 2);
        assertEquals(12, display.fadeParams[2]);
        assertEquals(0, display.fadeParams[3]);
    }

    @Test
    public void theShakeCountsFramesUntilTheReset() {
        // 78 shake by 3, 0; 29 wait 2 frames; 79 reset; 2
        MainDisplay display = Scripts.start(78, 0, 3, 0, 0, 29, 0, 2, 79, 2, 0);
        // In mode 2, step() counts frames in fadeParams[2], and paint() uses that count's parity
        // to flip the shake's sign.
        Scripts.frames(display, 3);
        assertEquals(2, display.fadeMode);
        assertEquals(3, display.fadeParams[2]);
        Scripts.frames(display, 1);
        assertEquals(0, display.fadeMode);
        assertEquals(0, display.fadeParams[0]);
    }

    @Test
    public void theDarkLayerRampsToFullAndGoes() {
        // 80 dark layer; 29 wait 10 frames; 81 no layer; 2
        MainDisplay display = Scripts.start(80, 29, 0, 10, 81, 2, 0);
        // overlayLevel rises by one each frame and stops at OVERLAY_STEPS, so ten frames give 8,
        // not 10.
        Scripts.frames(display, 4);
        assertEquals(4, display.overlayLevel);
        Scripts.frames(display, 6);
        assertEquals(MainDisplay.OVERLAY_STEPS, display.overlayLevel);
        Scripts.frames(display, 2);
        assertEquals(0, display.layerMode);
        assertEquals(0, display.overlayLevel);
    }

    @Test
    public void keysAreIgnoredWhileLocked() {
        // 108 lock; 29 wait 2 frames; 109 unlock; 2
        MainDisplay display = Scripts.start(108, 29, 0, 2, 109, 2, 0);
        Scripts.frames(display, 1);
        // While locked, processEvent returns before setting any bit.
        display.processEvent(Display.KEY_PRESSED_EVENT, Display.KEY_SELECT);
        assertEquals(0, display.keyState);
        Scripts.frames(display, 3);
        display.processEvent(Display.KEY_PRESSED_EVENT, Display.KEY_SELECT);
        // frame() clears keyState at its end, so the bit is checked before another frame runs.
        assertEquals(0x10, display.keyState);
    }

    @Test
    public void opcode116EndsTheApplication() {
        final boolean[] ended = {false};
        // app is static, and frame() calls app.terminate() once endSignal is 1, so app must be set
        // before that frame.
        MainDisplay.app = new AppLauncher() {
            public void terminate() {
                ended[0] = true;
            }
        };
        MainDisplay display = Scripts.start(116, 2, 0);
        Scripts.frames(display, 1);
        assertTrue(ended[0]);
    }
}
