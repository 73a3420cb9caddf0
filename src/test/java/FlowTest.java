import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.ui.Display;
import org.junit.Test;

public class FlowTest {

    @Test
    public void flagsConditionsCallsAndWaitsSteerTheScript() {
        // 5 set flag 7; 11 if flag 7 is set (else to 18); 18 call 21; 14; 29 wait 2 frames; 2;
        // at 21: 24 counter = 9; 19 return
        MainDisplay display = Scripts.start(5, 7, 11, 0, 7, 0, 0, 0, 18, 0, 18, 18, 0, 21, 14,
                29, 0, 2, 2, 0, 0, 24, 9, 19);
        Scripts.frames(display, 3);
        assertEquals(9, display.interpreter.counter);
        assertTrue(display.interpreter.isRunning());
        Scripts.frames(display, 1);
        assertFalse(display.interpreter.isRunning());
    }

    @Test
    public void conditionsTestFlagsAndTheFacing() {
        // 11 if flag 7 is clear: counter 1; 12 else (a branch ran: on to 22): counter 2;
        // 22: 11 if the facing group is 1: 25 counter + 1; 14; 2
        MainDisplay display = Scripts.start(11, 0, 7, 1, 0, 0, 20, 0, 0, 24, 1,
                12, 0, 7, 0, 0, 0, 20, 0, 22, 24, 2,
                11, 1, 0, 0, 1, 0, 33, 0, 0, 25, 14, 2, 0);
        display.playerFrameBase = 21;
        Scripts.frames(display, 1);
        assertEquals(2, display.interpreter.counter);
        assertFalse(display.interpreter.isRunning());
    }

    @Test
    public void bothMenuWaitsEndWhenSelectClosesTheMenu() {
        // 3 0 waits for menu state 0, 3 1 for menu state 3
        MainDisplay display = Scripts.start(3, 0, 3, 1, 2, 0);
        Scripts.frames(display, 4);
        assertEquals(1, display.getMenuState());
        Scripts.press(display, Display.KEY_SELECT);
        Scripts.frames(display, 2);
        assertEquals(1, display.getMenuState());
        Scripts.press(display, Display.KEY_SELECT);
        Scripts.frames(display, 1);
        assertFalse(display.interpreter.isRunning());
    }

    @Test
    public void mapsEventsAndTransitionsChangeTheScene() {
        // 52 loads map 1, whose script sets flag 3
        MainDisplay display = Scripts.start(52, 1);
        Scripts.frames(display, 3);
        assertEquals(1, display.mapId);
        assertTrue(display.mapReady);
        assertEquals(1, display.interpreter.switchFlags[3]);

        // 16 runs event 1 (flag 4, a frame's wait, halt), then the map script goes on: flag 5
        display = Scripts.start(16, 1, 5, 5, 2, 0);
        Scripts.frames(display, 3);
        assertEquals(7, display.getState());
        assertEquals(1, display.interpreter.switchFlags[4]);
        assertEquals(0, display.interpreter.switchFlags[5]);
        Scripts.frames(display, 3);
        assertEquals(5, display.getState());
        assertEquals(1, display.interpreter.switchFlags[5]);

        // 15 1 always makes the transition, then the script goes on after it: flag 6
        display = Scripts.start(15, 1, 5, 6, 2, 0);
        Scripts.frames(display, 1);
        assertEquals(4, display.getState());
        assertEquals(1, display.encounterType);
        Scripts.frames(display, MainDisplay.TRANSITION_FRAMES);
        assertEquals(5, display.getState());
        Scripts.frames(display, 1);
        assertEquals(1, display.interpreter.switchFlags[6]);

        // 3 8: scene mode 2 through a transition
        display = Scripts.start(3, 8);
        Scripts.frames(display, 1);
        assertEquals(2, display.sceneMode);
        assertEquals(4, display.getState());
    }
}
