import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.PhoneSystem;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SoundTest {

    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Autoflush is on, so every printed line is in the buffer before count reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release() {
        System.setOut(stdout);
    }

    private int count(String line) {
        // With a limit of -1, split keeps the trailing empty piece, so a match at the very end
        // still counts: n matches give n + 1 pieces.
        return printed.toString().split(line, -1).length - 1;
    }

    @Test
    public void resumeAfterTheBacklightRedrawsAndTurnsItOnAgain() {
        // An array cell lets the anonymous subclass add to the count from inside paint.
        final int[] paints = {0};
        AppLauncher.display = Scripts.load(new MainDisplay() {
            public void paint(Graphics g) {
                ++paints[0];
                super.paint(g);
            }
        }, 107, 2, 0);
        Scripts.frames(AppLauncher.display, 1);
        assertEquals(1, PhoneSystem.getAttribute(PhoneSystem.DEV_BACKLIGHT));
        paints[0] = 0;
        // The test expects resume to repaint exactly once and to print a second "backlight on"
        // line.
        new AppLauncher().resume();
        assertEquals(1, paints[0]);
        assertEquals(2, count("phone: backlight on"));
    }

    @Test
    public void soundsMusicAndVoicesReachThePhone() {
        // 66 sound 9; 88 system sound 4; 89 music 3 twice; 90 stop; 89 music 3; 68 volume 40;
        // 67 voices 1 to 5; 91 stop all; 2
        MainDisplay display = Scripts.start(66, 9, 88, 4, 89, 3, 89, 3, 90, 89, 3, 68, 40,
                67, 1, 67, 2, 67, 3, 67, 4, 67, 5, 91, 2, 0);
        // A single frame runs the whole script up to the halt.
        Scripts.frames(display, 1);
        assertEquals(1, count("play resource:///se9.mld"));
        assertEquals(1, count("play resource:///sys4.mld"));
        // Not restarted by the second 89, resumed by the one after 90
        assertEquals(2, count("play resource:///bgm3.mld"));
        // ATTR_VOLUME is 1, so the expected line is "attribute 1 = 40".
        assertEquals(1, count("attribute " + AudioPresenter.ATTR_VOLUME + " = 40"));
        // Voices rotate over the four channels; channel 0 plays, channel 3 gets parameter 20 = 1
        assertEquals(5, display.getChannelSound(0));
        assertEquals(4, display.getChannelSound(3));
        assertEquals(0, display.getSoundParam(2, 20));
        assertEquals(1, display.getSoundParam(3, 20));
        assertEquals(1, display.voiceChannel);
        assertEquals(1, count("play resource:///se1.mld"));
        // Voice 2 went to channel 1, so nothing plays it.
        assertEquals(0, count("play resource:///se2.mld"));
        assertEquals(1, count("play resource:///se5.mld"));
        assertFalse(display.isMusicOn());
    }

    @Test
    public void theChannelsAreSavedClearedAndRestored() {
        // 67 voice 7; 93 save; 83 clear; 94 restore; 2
        MainDisplay display = Scripts.start(67, 7, 93, 83, 94, 2, 0);
        // After the restore, channel 1 is back at 255 and voiceChannel is 0, although one voice
        // would have moved it to 1.
        Scripts.frames(display, 1);
        assertEquals(7, display.getChannelSound(0));
        assertEquals(0, display.getSoundParam(0, 20));
        assertEquals(255, display.getChannelSound(1));
        assertEquals(0, display.voiceChannel);
        // Played by 67 on channel 0, then again by 94
        assertEquals(2, count("play resource:///se7.mld"));
    }
}
