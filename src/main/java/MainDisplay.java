import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaSound;
import com.nttdocomo.ui.PhoneSystem;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 主画面
 * Runs the frame loop: the states, the map, event and track scripts, the keys, and draws the scene
 * and the message window. The art is missing, so the scene is drawn as plain placeholders.
 */
public class MainDisplay extends Canvas implements Runnable {

    public static AppLauncher app = null;

    public static final int WIDTH = 240;
    public static final int HEIGHT = 240;
    public static final int WINDOW_HEIGHT = 76;
    public static final int FRAME_WIDTH = 16;
    public static final int FRAME_HEIGHT = 24;
    public static final int TRANSITION_FRAMES = 8;
    public static final int EFFECT_FRAMES = 20;
    public static final int OVERLAY_STEPS = 8;

    public ScriptInterpreter interpreter;
    // Set by the interpreter; the scene is drawn every frame all the same.
    public boolean needsRepaint = false;
    public boolean spritesDirty = false;

    // States: 4 transition, 5 map script, 6 map load, 7 event script, 8 event load.
    private int state = 0;
    private int requestedState = -1;
    private int secondaryState = 5;
    private int keptPc = 0;
    private int transitionFrame = 0;
    public int mapId = 0;
    public boolean mapReady = false;
    public int eventId = 0;
    public int sceneMode = 0;
    public int encounterType = 0;
    public int[] variables = new int[1];
    private final Random randomizer = new Random();

    // Keys: bits 0x1 UP, 0x2 DOWN, 0x10 SELECT, 0x1000 KEY_5, for one frame.
    public int keyState = 0;
    public boolean controlLocked = false;

    public boolean dialogOpen = false;
    public int dialogAnim = 0;
    public int[] choice = new int[1];
    public int[] options = new int[3];
    private int menu = 0;
    private int menuState = 0;

    // Each track runs its own script; the count of tracks whose context is set up.
    private int trackScripts = 0;
    private final int[] trackPc = new int[64];
    private final int[] trackOpcode = new int[64];
    private final boolean[] trackRunning = new boolean[64];
    // The file that a track's addresses point into: the map's or the event's.
    private final byte[][] trackFile = new byte[64][];

    public int playerX = 0;
    public int playerY = 0;
    public int playerFrame = 0;
    public int playerFrameBase = 0;
    public int cameraX = 0;
    public int cameraY = 0;
    public int animationType = 0;
    public int regionIndex = 0;
    private boolean sceneHidden = false;

    // The scene offset: mode 1 slides, 2 shakes.
    public int fadeMode = 0;
    public int[] fadeParams = new int[4];
    public int[] fadeTargets = new int[5];

    // Layers: 1 dark, 2 light.
    public int layerMode = 0;
    public int overlayLevel = 0;
    public int overlayTimer = 0;
    private int overlayColor = 65535;

    private int effectId = 0;
    private int effectArg = 0;
    private int effectTimer = 0;

    public int[][] targetOffsets = new int[10][2];
    public int targetActive = 0;

    public int eventSignal = 0;
    public int endSignal = 0;
    public int pageMode = 0;
    public int linkedValue = 0;
    public int linkedTrack = 0;

    private final AudioPresenter sound = AudioPresenter.getAudioPresenter();
    private final AudioPresenter music = AudioPresenter.getAudioPresenter();
    private final AudioPresenter[] channels = new AudioPresenter[4];
    private final int[] channelSounds = {255, 255, 255, 255};
    private final int[] soundParams = new int[4];
    public int[][] channelBackup = new int[4][2];
    public int voiceChannel = 0;
    private int musicId = 255;
    private boolean musicOn = false;

    public MainDisplay() {
        interpreter = new ScriptInterpreter(this) {
            public void clearTables() {
                super.clearTables();
                trackScripts = 0;
            }
        };
        for (int i = 0; i < 4; ++i) {
            channels[i] = AudioPresenter.getAudioPresenter();
        }
        mapId = 0;
        requestState(6);
    }

    /**
     * The signed 16-bit value at i, high byte first.
     */
    public static short getShort(byte[] b, int i) {
        return (short) ((b[i] << 8) | (b[i + 1] & 0xFF));
    }

    public void run() {
        while (true) {
            frame();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void frame() {
        if (requestedState != -1) {
            state = requestedState;
            requestedState = -1;
        }
        switch (state) {
            case 6: {
                interpreter.script = load("/map" + mapId + ".bin");
                mapReady = true;
                interpreter.resetAll();
                state = 5;
                break;
            }
            case 8: {
                interpreter.scriptAlt = load("/event" + eventId + ".bin");
                keptPc = interpreter.pc;
                interpreter.startScene(0);
                state = 7;
                break;
            }
            case 5:
            case 7: {
                runScripts();
                // Back to the map script, after its opcode 16, once the event halts
                if (state == 7 && !interpreter.isRunning()) {
                    interpreter.startScene(keptPc);
                    state = secondaryState;
                }
                break;
            }
            case 4: {
                if (++transitionFrame >= TRANSITION_FRAMES) {
                    state = secondaryState;
                    interpreter.resetAll();
                }
                break;
            }
        }
        step();
        // Many opcodes change the scene without asking for a repaint
        repaint();
        keyState = 0;
        if (endSignal == 1) {
            app.terminate();
        }
    }

    /**
     * One slice of each enabled track's own script, then the map or event script. A track runs
     * only while the file it was added from is the one being read.
     */
    private void runScripts() {
        ScriptInterpreter s = interpreter;
        byte[] file = state == 7 ? s.scriptAlt : s.script;
        int pc = s.pc;
        int opcode = s.opcode;
        boolean running = s.running;
        boolean finished = s.finished;
        for (int i = 0; i < trackScripts; ++i) {
            if (s.trackEnabled[i] && trackFile[i] == file) {
                s.pc = trackPc[i];
                s.opcode = trackOpcode[i];
                s.running = trackRunning[i];
                s.finished = false;
                s.currentTrack = i;
                s.run();
                trackPc[i] = s.pc;
                trackOpcode[i] = s.opcode;
                trackRunning[i] = s.running;
                // A halted track stays drawn, its script stops
                if (s.finished) {
                    s.trackEnabled[i] = false;
                }
                setUpTracks(file);
            }
        }
        s.pc = pc;
        s.opcode = opcode;
        s.running = running;
        s.finished = finished;
        if (s.isRunning()) {
            s.run();
        }
        setUpTracks(file);
    }

    /** The tracks added since: their scripts start at their argument, in that file. */
    private void setUpTracks(byte[] file) {
        for (; trackScripts < interpreter.trackCount; ++trackScripts) {
            trackPc[trackScripts] = interpreter.trackArg[trackScripts];
            trackOpcode[trackScripts] = 0;
            trackRunning[trackScripts] = true;
            trackFile[trackScripts] = file;
        }
    }

    /**
     * What moves by itself each frame: track frames, timed sprites, the scene offset, the layer,
     * the effect and the menu.
     */
    private void step() {
        ScriptInterpreter s = interpreter;
        for (int i = 0; i < s.trackCount; ++i) {
            int[] limits = s.trackLimits[i];
            if (limits[0] != 65535 && --limits[3] <= 0) {
                limits[3] = limits[2];
                s.trackFrame[i] = s.trackFrame[i] >= limits[1] ? limits[0] : s.trackFrame[i] + 1;
            }
        }
        for (int i = 0; i < s.spriteCount; ++i) {
            if (s.spriteDelay[i] != 255 && s.spriteDelay[i] > 0) {
                --s.spriteDelay[i];
            }
        }
        if (fadeMode == 1 && fadeTargets[4] < 5) {
            fadeParams[2] += fadeTargets[2];
            fadeParams[3] += fadeTargets[3];
            if (++fadeTargets[4] == 5) {
                fadeParams[2] = fadeTargets[0];
                fadeParams[3] = fadeTargets[1];
            }
        } else if (fadeMode == 2) {
            ++fadeParams[2];
        }
        if (layerMode != 0 && overlayLevel < OVERLAY_STEPS) {
            overlayLevel = ++overlayTimer;
        }
        if (effectTimer > 0) {
            --effectTimer;
        }
        if (menuState == 3) {
            menuState = 0;
        } else if (menuState == 1 && (keyState & 0x10) != 0) {
            menuState = 3;
        }
    }

    private byte[] load(String name) {
        try {
            InputStream in = getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(name, e);
        }
    }

    public synchronized void processEvent(int type, int param) {
        if (type != Display.KEY_PRESSED_EVENT || controlLocked) {
            return;
        }
        if (param == Display.KEY_UP) {
            keyState |= 0x1;
        } else if (param == Display.KEY_DOWN) {
            keyState |= 0x2;
        } else if (param == Display.KEY_SELECT) {
            keyState |= 0x10;
        } else if (param == Display.KEY_5) {
            keyState |= 0x1000;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int n) {
        state = n;
    }

    /** Takes effect at the start of the next frame. */
    public void requestState(int n) {
        requestedState = n;
    }

    public void setPrimaryState(int n) {
        setState(n);
    }

    /** The state that a transition and an event return to. */
    public void setSecondaryState(int n) {
        secondaryState = n;
    }

    public void prepareTransition() {
        transitionFrame = 0;
    }

    public void setVariable(int i, int v) {
        variables[i] = v;
    }

    /** From lo to hi, both included. */
    public int random(int lo, int hi) {
        return lo + randomizer.nextInt(hi - lo + 1);
    }

    public int getOption(int i) {
        return options[i];
    }

    public void openMenu(int n) {
        menu = n;
        menuState = 1;
    }

    /** 1 while a menu is open, 3 on the frame it closes, then 0. */
    public int getMenuState() {
        return menuState;
    }

    public void scrollTo(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /** Non-zero when a 16 x 16 box at x, y overlaps one of the regions before index. */
    public int checkCollision(int x, int y, int index) {
        for (int i = 0; i < index; ++i) {
            if (Math.abs(interpreter.regions[i][0] - x) < 16 && Math.abs(interpreter.regions[i][1] - y) < 16) {
                return 1;
            }
        }
        return 0;
    }

    /** The placeholder art has one height for every frame. */
    public int getFrameHeight(int frame) {
        return FRAME_HEIGHT;
    }

    public void setAnimation(int type) {
        animationType = type;
    }

    public void endAnimation() {
        animationType = 0;
    }

    public void clearScreen() {
        sceneHidden = true;
    }

    public void updateScreen() {
        sceneHidden = false;
    }

    public synchronized void refresh() {
        repaint();
    }

    public void resetFade() {
        fadeMode = 0;
        for (int i = 0; i < 4; ++i) {
            fadeParams[i] = 0;
            fadeTargets[i] = 0;
        }
        fadeTargets[4] = 0;
    }

    /** 65535 is the layer's own colour: black for the dark layer, white for the light one. */
    public void setOverlay(int color) {
        overlayColor = color;
        overlayTimer = 0;
        overlayLevel = 0;
    }

    /** The scene is drawn every frame. */
    public void refreshOverlay() {
    }

    public void beginEffect() {
        effectTimer = 0;
    }

    public void playEffect(int id) {
        playEffectAt(id, 0);
    }

    public void playEffectAt(int id, int arg) {
        effectId = id;
        effectArg = arg;
    }

    public void endEffect() {
        effectTimer = EFFECT_FRAMES;
    }

    public void stopEffects() {
        effectTimer = 0;
    }

    public void playSound(int id) {
        play(sound, "se" + id);
    }

    public void playSystemSound(int id) {
        play(sound, "sys" + id);
    }

    public void playMusic(int id) {
        musicId = id;
        resumeMusic();
    }

    /** Plays the current music again. */
    public void resumeMusic() {
        play(music, "bgm" + musicId);
        musicOn = true;
    }

    public void stopMusic() {
        music.stop();
        musicOn = false;
    }

    /** Whether id is the current music, sounding or not. */
    public boolean isMusicPlaying(int id) {
        return musicId == id;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    /** target 1 is the music, any other the sounds. */
    public void setVolume(int volume, int target) {
        (target == 1 ? music : sound).setAttribute(AudioPresenter.ATTR_VOLUME, volume);
    }

    public void flushAll() {
        stopMusic();
        for (int i = 0; i < 4; ++i) {
            channels[i].stop();
        }
    }

    /** 255 is no sound. */
    public void setChannelSound(int channel, int id) {
        channelSounds[channel] = id;
        channels[channel].setSound(id == 255 ? null : media("se" + id));
    }

    public int getChannelSound(int channel) {
        return channelSounds[channel];
    }

    /** Parameter 20 is the only one. */
    public void setSoundParam(int channel, int param, int value) {
        soundParams[channel] = value;
        channels[channel].setAttribute(param, value);
    }

    public int getSoundParam(int channel, int param) {
        return soundParams[channel];
    }

    private static void play(AudioPresenter presenter, String name) {
        presenter.setSound(media(name));
        presenter.play();
    }

    /** The sound resource of that name (the files are missing art). */
    private static MediaSound media(String name) {
        return MediaManager.getSound("resource:///" + name + ".mld");
    }

    /** Turns the backlight on; AppLauncher.resume turns it on again after a suspension. */
    public void setLights() {
        PhoneSystem.setAttribute(PhoneSystem.DEV_BACKLIGHT, 1);
        AppLauncher.attributeChanged = true;
    }

    public void paint(Graphics g) {
        ScriptInterpreter s = interpreter;
        g.setColor(sceneHidden ? 0xFF000000 : 0xFF305030);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (!sceneHidden) {
            int x = -cameraX;
            int y = -cameraY;
            if (fadeMode == 1) {
                x += fadeParams[2];
                y += fadeParams[3];
            } else if (fadeMode == 2) {
                int sign = fadeParams[2] % 2 == 0 ? 1 : -1;
                x += sign * fadeParams[0];
                y += sign * fadeParams[1];
            }
            for (int i = 0; i < s.regionCount; ++i) {
                g.setColor(0xFF6080A0);
                g.drawRect(x + s.regions[i][0], y + s.regions[i][1], 15, 15);
            }
            for (int i = 0; i < s.spriteCount; ++i) {
                if (s.spriteFrame[i] != 255 && (s.spriteDelay[i] == 255 || s.spriteDelay[i] == 0)) {
                    box(g, x + s.spriteRects[i][0], y + s.spriteRects[i][1], FRAME_HEIGHT, 0xFFA08040, s.spriteFrame[i]);
                }
            }
            for (int i = 0; i < s.effectCount; ++i) {
                box(g, x + s.effectPos[i][0], y + s.effectPos[i][1], 16, 0xFF8040A0, s.effectArg[i]);
            }
            for (int i = 0; i < s.trackCount; ++i) {
                int frame = s.trackFrame[i];
                if (frame != 255) {
                    // Bit 16: grown or shrunk by opcode 73
                    int height = (frame & 0x10000) != 0 ? s.trackSteps[i][1] : FRAME_HEIGHT;
                    box(g, x + s.trackPos[i][0], y + s.trackPos[i][1], height, 0xFFC06060, frame & 0xFFFF);
                }
            }
            box(g, x + playerX, y + playerY, FRAME_HEIGHT, 0xFF4060E0, playerFrame);
        }
        if (layerMode != 0) {
            int color = overlayColor != 65535 ? overlayColor : layerMode == 1 ? 0x000000 : 0xFFFFFF;
            g.setColor((overlayLevel * 0xC0 / OVERLAY_STEPS) << 24 | color & 0xFFFFFF);
            g.fillRect(0, 0, WIDTH, HEIGHT);
        }
        if (effectTimer > 0) {
            g.setColor(0xFFFFFF80);
            g.drawRect(WIDTH / 2 - 30, 60, 60, 30);
            g.drawString("FX " + effectId + ":" + effectArg, WIDTH / 2 - 26, 80);
        }
        if (targetActive != 0) {
            g.setColor(0xFFFF4040);
            g.drawRect(targetOffsets[0][0] - 4, targetOffsets[0][1] - 4, 8, 8);
        }
        if (state == 4) {
            g.setColor(0xFF000000);
            g.fillRect(0, 0, WIDTH, HEIGHT * transitionFrame / TRANSITION_FRAMES);
        }
        if (dialogOpen) {
            paintWindow(g, s);
        }
        if (menuState != 0) {
            g.setColor(0xFF202060);
            g.fillRect(40, 60, 160, 60);
            g.setColor(0xFFFFFFFF);
            g.drawRect(40, 60, 159, 59);
            g.drawString("MENU " + menu, 52, 84);
            g.drawString("SELECT: OK", 52, 108);
        }
    }

    private void paintWindow(Graphics g, ScriptInterpreter s) {
        int top = s.scrollLimit;
        g.setColor(0xE0101040);
        g.fillRect(0, top, WIDTH, WINDOW_HEIGHT * dialogAnim / 5);
        if (dialogAnim < 5) {
            return;
        }
        g.setColor(0xFFFFFFFF);
        g.drawRect(1, top + 1, WIDTH - 3, WINDOW_HEIGHT - 3);
        int first = Math.max(0, s.textCount - 4);
        for (int i = first; i < s.textCount; ++i) {
            String line = s.texts[i];
            // The newest line shows as far as it is revealed
            if (i == s.textCount - 1 && (s.isTextOp() || s.isLoopOp()) && !s.running) {
                line = line.substring(0, Math.min(s.subState[2], line.length()));
            }
            int y = top + 18 + 16 * (i - first);
            if (i == s.selectedIndex) {
                g.setColor(0xFF4060C0);
                g.fillRect(4, y - 13, WIDTH - 8, 16);
                g.setColor(0xFFFFFFFF);
            }
            g.drawString(line.trim(), 8, y);
        }
        if (s.currentText.trim().length() > 0) {
            g.setColor(0xFF101040);
            g.fillRect(0, 0, WIDTH, 18);
            g.setColor(0xFFFFFFFF);
            g.drawString(s.currentText.trim(), 6, 14);
        }
        if (s.counter != 0) {
            g.setColor(0xFFFFFFFF);
            g.drawString(String.valueOf(s.counter), WIDTH - 30, 14);
        }
        if (s.isPrompt()) {
            g.drawString((choice[0] == 0 ? "> " : "  ") + "はい", WIDTH - 70, top + 34);
            g.drawString((choice[0] == 1 ? "> " : "  ") + "いいえ", WIDTH - 70, top + 50);
        }
        if (s.isWaitOp()) {
            g.drawString("▼", WIDTH - 18, top + WINDOW_HEIGHT - 6);
        }
    }

    /** A placeholder for missing art: a box at x, y, labelled with its frame number. */
    private static void box(Graphics g, int x, int y, int height, int color, int frame) {
        g.setColor(color);
        g.fillRect(x, y, FRAME_WIDTH, height);
        g.setColor(0xFFFFFFFF);
        g.drawString(String.valueOf(frame), x, y + height);
    }
}
