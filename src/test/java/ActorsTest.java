import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ActorsTest {

    @Test
    public void aTrackWalksByItsOwnScriptWhileTheMapShowsAMessage() {
        // 1 track at tile (0, 2) with its script at 11; 4 "Hi"; 31; 2.
        // Track: 39 frame 0; 46 walk to tile 5 at 4 pixels a frame; 2
        MainDisplay display = Scripts.start(1, 0, 2, 0, 11, 4, 0, 21, 31, 2, 0,
                39, 0, 0, 46, 0, 0, 5, 4, 2, 0, "Hi");
        ScriptInterpreter s = display.interpreter;
        Scripts.frames(display, 5);
        assertEquals(12, s.trackPos[0][0]);
        assertEquals(4, display.dialogAnim);
        Scripts.frames(display, 18);
        assertArrayEquals(new int[] {80, 32}, s.trackPos[0]);
        // Halted: its script stops, it stays drawn with its standing frame
        assertFalse(s.trackEnabled[0]);
        assertEquals(2, s.trackFrame[0]);
        assertEquals(31, s.opcode);
        assertEquals("Hi", s.texts[0].trim());
    }

    @Test
    public void tracksRunTheirScriptsSideBySideWithTheMapScript() {
        // Map: 1 track A (script at 12); 29 wait 20 frames; 5 flag 9; 2.
        // A: 42 spawn B (script at 20); 40 step to tile 5 at 8; 2. B: 75 to (0, 80) in 4 frames; 2
        MainDisplay display = Scripts.start(1, 0, 0, 0, 12, 29, 0, 20, 5, 9, 2, 0,
                42, 0, 20, 40, 5, 8, 2, 0,
                75, 0, 0, 5, 0, 4, 2, 0);
        ScriptInterpreter s = display.interpreter;
        Scripts.frames(display, 4);
        assertEquals(16, s.trackPos[0][0]);
        assertEquals(40, s.trackPos[1][1]);
        Scripts.frames(display, 2);
        assertArrayEquals(new int[] {0, 80}, s.trackPos[1]);
        Scripts.frames(display, 15);
        assertEquals(0, s.switchFlags[9]);
        Scripts.frames(display, 1);
        assertEquals(1, s.switchFlags[9]);
        assertEquals(80, s.trackPos[0][0]);
        assertFalse(s.isRunning());
    }

    @Test
    public void aClearedTableForgetsTheTracksScripts() {
        // 1 track A (parks at 14: 45); 38; 57 clears; 1 track B (script at 15: 5 flag 12; 2); 2
        MainDisplay display = Scripts.start(1, 0, 0, 0, 14, 38, 57, 1, 0, 0, 0, 15, 2, 0,
                45, 5, 12, 2, 0);
        Scripts.frames(display, 3);
        assertEquals(1, display.interpreter.trackCount);
        assertEquals(1, display.interpreter.switchFlags[12]);
    }

    @Test
    public void trackFramesCycleAndShrink() {
        // Track T (at 12): 51 frames 1 to 3, two frames each; 45. Track U (at 19): 39 frame 4;
        // 73 shrink (type 1); 2
        MainDisplay display = Scripts.start(1, 0, 0, 0, 12, 1, 0, 0, 0, 19, 2, 0,
                51, 0, 1, 0, 3, 2, 45, 39, 0, 4, 73, 1, 2, 0);
        ScriptInterpreter s = display.interpreter;
        Scripts.frames(display, 2);
        assertEquals(1, s.trackFrame[0]);
        assertEquals(0x10004, s.trackFrame[1]);
        assertEquals(1, display.animationType);
        Scripts.frames(display, 1);
        assertEquals(2, s.trackFrame[0]);
        assertEquals(MainDisplay.FRAME_HEIGHT - 2, s.trackSteps[1][1]);
        Scripts.frames(display, 2);
        assertEquals(3, s.trackFrame[0]);
        Scripts.frames(display, 2);
        assertEquals(1, s.trackFrame[0]);
        Scripts.frames(display, 15);
        assertEquals(255, s.trackFrame[1]);
        assertEquals(0, display.animationType);
    }

    @Test
    public void regionsSpritesAndEffectsTakeTheirPlaces() {
        // 0 region at tile (0, 0) twice; 114 pick region 1; 100 sprite frame 5 after 3 frames;
        // 99 effect; 1 track T (at 42: 85 bounds 7, 9 for the picked region; 2); 38; 69 frame 6; 2
        MainDisplay display = Scripts.start(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                114, 1, 100, 2, 2, 0, 5, 0, 0, 0, 3, 99, 3, 3, 4, 1, 0, 0, 0, 42, 38,
                69, 0, 6, 2, 0, 85, 0, 7, 0, 9, 2, 0);
        ScriptInterpreter s = display.interpreter;
        Scripts.frames(display, 2);
        // The second region is shifted right until it no longer overlaps the first
        assertEquals(8, s.regions[0][0]);
        assertEquals(24, s.regions[1][0]);
        assertArrayEquals(new int[] {7, 9}, s.regionBounds[1]);
        assertEquals(6, s.spriteFrame[0]);
        assertEquals(1, s.spriteDelay[0]);
        assertEquals(1, s.effectCount);
        Scripts.frames(display, 1);
        assertEquals(0, s.spriteDelay[0]);
    }

    @Test
    public void theCameraGlidesFromTheMapAndFromATrack() {
        // 35 camera (0, 0); 48 player at tile (3, 4); 61 player frame 14; 1 track T (at 24: 111
        // camera y to tile 2 at 8; 2); 49 camera x to tile 5 at 16; 103 target at tile (4, 4); 2
        MainDisplay display = Scripts.start(35, 0, 0, 48, 3, 4, 61, 0, 14, 1, 0, 0, 0, 24,
                49, 5, 16, 103, 4, 0, 4, 0, 2, 0, 111, 2, 8, 2, 0);
        Scripts.frames(display, 4);
        assertEquals(48, display.cameraX);
        assertEquals(16, display.cameraY);
        Scripts.frames(display, 2);
        assertEquals(80, display.cameraX);
        assertEquals(32, display.cameraY);
        assertEquals(56, display.playerX);
        assertEquals(80, display.playerY);
        assertEquals(14, display.playerFrame);
        Scripts.frames(display, 1);
        assertEquals(1, display.targetActive);
        assertArrayEquals(new int[] {60 - 80, 72 - 32}, display.targetOffsets[0]);
    }

    @Test
    public void theMapsTracksWaitWhileAnEventRuns() {
        // 1 track T (at 14: 40 step to tile 14 at 1 pixel a frame; 2); 29 wait 3 frames;
        // 16 event 1 (flag 4, a frame's wait, halt); 5 flag 5; 2
        MainDisplay display = Scripts.start(1, 0, 0, 0, 14, 29, 0, 3, 16, 1, 5, 5, 2, 0,
                40, 14, 1, 2, 0);
        ScriptInterpreter s = display.interpreter;
        Scripts.frames(display, 6);
        assertEquals(7, display.getState());
        assertEquals(3, s.trackPos[0][0]);
        Scripts.frames(display, 3);
        assertEquals(3, s.trackPos[0][0]);
        Scripts.frames(display, 3);
        assertEquals(1, s.switchFlags[5]);
        assertEquals(6, s.trackPos[0][0]);
    }

    @Test
    public void sixtyNineRewritesTheSpriteJustAdded() {
        // 70 sprite A frame 5; 38; 62 sprite B, no frame; 69 frame 7; 2
        MainDisplay display = Scripts.start(70, 1, 1, 0, 5, 0, 0, 0, 38,
                62, 2, 7, 0, 0, 0, 69, 0, 7, 2, 0);
        Scripts.frames(display, 2);
        assertEquals(5, display.interpreter.spriteFrame[0]);
        assertEquals(7, display.interpreter.spriteFrame[1]);
    }

    @Test
    public void eightyFiveRewritesTheRegionJustPicked() {
        // 0 region twice; 114 pick region 1; 85 bounds 0x1111, 0x2222; 2
        MainDisplay display = Scripts.start(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                114, 1, 85, 0x11, 0x11, 0x22, 0x22, 2, 0);
        Scripts.frames(display, 1);
        assertArrayEquals(new int[] {0, 0}, display.interpreter.regionBounds[0]);
        assertArrayEquals(new int[] {0x1111, 0x2222}, display.interpreter.regionBounds[1]);
    }
}
