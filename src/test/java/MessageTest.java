/*
 * Drives a MainDisplay through short byte scripts, a frame or a key press at a time, and checks
 * the message window and the interpreter together. The tests cover how a line is revealed, how
 * waits inside the lines end, and where a yes/no prompt sends the script.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.ui.Display;
import org.junit.Test;

public class MessageTest {

    @Test
    public void aLineIsRevealedACharacterAFrameAndSelectAdvances() {
        // 4 show "Hi!" (address 6); 31 wait for a key and close; 2 halt
        MainDisplay display = Scripts.start(4, 0, 6, 31, 2, 0, "Hi!");
        ScriptInterpreter s = display.interpreter;
        // Seven frames open the window and reveal the first character, and subState[2] then grows
        // by one each frame.
        Scripts.frames(display, 7);
        assertTrue(display.dialogOpen);
        assertEquals(5, display.dialogAnim);
        assertEquals("Hi!", s.texts[0].trim());
        assertEquals(1, s.subState[2]);
        Scripts.frames(display, 1);
        assertEquals(2, s.subState[2]);
        // SELECT shows the line whole; the same press doesn't close the window
        Scripts.press(display, Display.KEY_SELECT);
        assertEquals(31, s.opcode);
        assertTrue(display.dialogOpen);
        // KEY_5 is the second press that closes the window. The six frames after it let the window
        // close and the halt end the run.
        Scripts.press(display, Display.KEY_5);
        Scripts.frames(display, 6);
        assertFalse(display.dialogOpen);
        assertFalse(s.isRunning());
    }

    @Test
    public void theLineWaitsEndWithTheirOwnTrigger() {
        // A track (script at 21) sets flag 3 after 12 frames. 36 shows "A" whole; 34 waits 2
        // frames and empties the lines; 7 adds "B" with id 9; 105 waits for flag 3; 28 closes
        MainDisplay display = Scripts.start(1, 0, 0, 0, 21, 36, 0, 28, 34, 0, 2, 7, 0, 9, 0, 31,
                105, 3, 28, 2, 0, 44, 0, 12, 5, 3, 2, 0, "A", "B");
        ScriptInterpreter s = display.interpreter;
        // After eight frames "A" is whole and the interpreter sits in the two-frame wait of 34.
        Scripts.frames(display, 8);
        assertEquals("A", s.texts[0].trim());
        assertEquals(34, s.opcode);
        assertFalse(s.isJumpOp());
        // Four more frames end that wait, empty the lines and add "B", so textCount is 1.
        Scripts.frames(display, 4);
        assertEquals(1, s.textCount);
        assertEquals("B", s.texts[0].trim());
        assertEquals(9, s.textIds[0]);
        Scripts.frames(display, 1);
        assertEquals(105, s.opcode);
        assertTrue(display.dialogOpen);
        // Sixteen frames have now run, past the track's twelve, so flag 3 ends the wait of 105 and
        // 28 closes the window.
        Scripts.frames(display, 3);
        assertEquals(1, s.switchFlags[3]);
        assertFalse(display.dialogOpen);
        assertFalse(s.isRunning());
    }

    @Test
    public void thePromptGoesOnAtTheChosenAnswer() {
        // Answer 0 presses DOWN, then UP to come back to yes. Answer 1 stays on no.
        for (int answer = 0; answer < 2; ++answer) {
            // 4 "Go?"; 59 yes at 10, no at 14; yes sets flag 1, no flag 2
            MainDisplay display = Scripts.start(4, 0, 18, 59, 0, 10, 0, 14, 2, 0,
                    5, 1, 2, 0, 5, 2, 2, 0, "Go?");
            Scripts.frames(display, 10);
            assertTrue(display.interpreter.isPrompt());
            Scripts.press(display, Display.KEY_DOWN);
            assertEquals(1, display.choice[0]);
            if (answer == 0) {
                Scripts.press(display, Display.KEY_UP);
                assertEquals(0, display.choice[0]);
            }
            Scripts.press(display, Display.KEY_SELECT);
            Scripts.frames(display, 6);
            assertFalse(display.dialogOpen);
            // Answer 0 must set flag 1 and leave flag 2 at 0, and answer 1 must do the reverse.
            assertEquals(1, display.interpreter.switchFlags[1 + answer]);
            assertEquals(0, display.interpreter.switchFlags[2 - answer]);
        }
    }
}
