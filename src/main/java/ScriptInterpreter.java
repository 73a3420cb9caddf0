/**
 * Runs a byte-coded scene script against the shared MainDisplay host. run() fetches one opcode
 * from script, or from scriptAlt while host.getState() is 7, and dispatches it to an op handler
 * that reads its own operands inline after the opcode. A handler that needs several frames sets
 * running to false and keeps its phase in subState or in the current track's trackSteps row. Later
 * run() calls then re-dispatch the stored opcode without fetching, until the handler sets running
 * back to true. Dialog, camera, player position, key state and sound channels live on the host,
 * while regions, tracks, sprites and effects sit here in fixed-size parallel arrays, filled by the
 * add methods and emptied by clearTables and resetAll. If/else blocks are tracked by choiceStack
 * with stackTop as its top index, and opCall keeps one return address in savedPc.
 */
public class ScriptInterpreter {
    /**
     * Static, so every instance shares the host passed to the most recent constructor call.
     */
    public static MainDisplay host = null;
    /**
     * Script bytes read in place of script while the host reports state 7; readByte, readShort and
     * peekByte each make that choice on every read.
     */
    public byte[] scriptAlt = null;
    /**
     * Index of the next byte to fetch in the active script array; readByte and readShort advance
     * it, peekByte leaves it alone.
     */
    public int pc;
    /**
     * Single return address written by opCall and restored by opReturn; resetAll and startScene
     * set it to 0.
     */
    public int savedPc;
    /**
     * Address to restart at on the next resetAll, with 65535 meaning none. opRandomEncounter
     * stores the address just past its operand, and resetAll uses it once and clears it.
     */
    public int resumePc;
    /**
     * When false, run() skips fetching and re-dispatches the stored opcode, which is how
     * multi-frame handlers resume on the next call.
     */
    public boolean running;
    public boolean paused;
    /**
     * Set by opHalt and cleared by resetAll and startScene; isRunning reports its negation.
     */
    public boolean finished;
    /**
     * Opcode being executed, kept across run() calls while running is false; the is...Op
     * predicates test it, and shared handlers such as opWaitCalls and opSetState branch on it.
     */
    public int opcode;
    public int tempCount;
    /**
     * Eight scratch slots for the active multi-frame handler; handlers such as opShowText,
     * opPrompt and opWaitFlag keep their phase in slot 0, and clearSubState zeroes the slots when
     * a handler finishes so the next one starts in phase 0.
     */
    public int[] subState;
    /**
     * Up to 24 dialog lines, with textCount as the number in use; resetAll, startScene,
     * opResetTexts and opClearDialog blank them.
     */
    public String[] texts;
    /**
     * String decoded by opcode 20; the dialog-closing handlers, resetAll and startScene set it to
     * an empty string.
     */
    public String currentText;
    public int textCount;
    /**
     * One entry per open if-level, true when that level's branch was taken; stackTop indexes the
     * top and is -1 when empty, so at most five levels fit.
     */
    public boolean[] choiceStack;
    public boolean[] pendingFlags;
    public byte stackTop;
    public byte mode;
    /**
     * Set before text opcodes 4 and 7 when a key bit in 0x1010 is down or host option 2 is 1.
     * While true, text finishes within the same run() call instead of advancing one character per
     * call; several cases in run() clear it after their handler.
     */
    public boolean waiting;
    /**
     * Address stored by opcode 82; 65535 means unset, which is what resetAll leaves.
     */
    public int fallbackPc;
    /**
     * 80 switch flags holding 0 or 1, set by opcodes 5 and 6 and tested by evalCondition and the
     * wait-flag handlers. clearMemory zeroes all of them, while resetAll zeroes only 48..79, so
     * flags 0..47 survive a reset.
     */
    public int[] switchFlags;
    /**
     * 255 means no exit code; the dialog-closing handlers put it back to 255.
     */
    public int exitCode;
    public byte[] script = null;
    /**
     * Parallel to texts; opShowTextOption stores its id operand at the same index as the line, and
     * the reset paths zero it.
     */
    public int[] textIds;
    /**
     * Value set by opcode 24, raised by 25 and stepped toward a target by 37; each change requests
     * a repaint.
     */
    public int counter;
    /**
     * Set from a signed operand byte by opcode 23, so 0xFF gives -1, the value resetAll puts back.
     */
    public int selectedIndex;
    /**
     * Set from a short by opcode 30; resetAll restores 69.
     */
    public int timer;
    /**
     * Opcode 33 caps it at 164; startScene picks 0 when the player is 160 or more pixels below the
     * camera top, else 164.
     */
    public int scrollLimit;
    /**
     * Scratch bytes for decoding a script string before it becomes a String; each decoding handler
     * zeroes all 60 first.
     */
    public byte[] textBuffer;
    /**
     * Per region, pixel x and y in slots 0 and 1 with copies in slots 2 and 3.
     */
    public int[][] regions;
    /**
     * Two bounds per region; addRegion writes one value to both, while addFixedRegion and
     * opSetRegionBounds write them separately.
     */
    public int[][] regionBounds;
    public int[] regionTypes;
    public int[] regionFlags;
    public int regionCount;
    /**
     * Region index chosen by opcode 114; opSetRegionBounds writes the bounds of this region.
     */
    public int cursor;
    /**
     * Four words per region, written by addRegion and addFixedRegion, with 65535 as the empty
     * value.
     */
    public int[][] regionStates;
    /**
     * Track position in pixels, x then y; the step, tween and move handlers change it.
     */
    public int[][] trackPos;
    /**
     * Frame per track, 255 meaning none. Bit 15 carries the sign of a negative short operand, and
     * opTrackAnimate sets bit 16 while it animates.
     */
    public int[] trackFrame;
    public int[] trackArg;
    public int[] trackFlags;
    public int[] trackRepeat;
    /**
     * Two frame words using the bit-15 rule plus a byte value in slots 2 and 3, all written by
     * opcode 51.
     */
    public int[][] trackLimits;
    /**
     * Per-track value set from a byte by opcode 63; addTrack and clearTables set it to 0.
     */
    public int[] trackCounters;
    public boolean[] trackEnabled;
    /**
     * Per-track motion state. Slot 0 equal to 65535 means idle, so the next motion opcode reads
     * fresh operands; resetTrack restores that mark when a motion ends.
     */
    public int[][] trackSteps;
    public int trackCount;
    /**
     * Track that the track opcodes act on; the constructor sets 255.
     */
    public int currentTrack;
    public int[][] spriteRects;
    public int[] spriteArg;
    public int[] spriteType;
    public int[] spriteFrame;
    public int[] spriteDelay;
    public int spriteCount;
    /**
     * Index of the most recently added sprite, set by addSprite; opSetSpriteFrame writes its
     * frame.
     */
    public int currentSprite;
    /**
     * Effect positions in pixels, x then y, for up to 112 effects.
     */
    public int[][] effectPos;
    public int[] effectArg;
    public int effectCount;
    
    /**
     * Binds the static host, allocates the fixed tables (48 regions, 64 tracks, 45 sprites, 112
     * effects, 24 text lines, 5 if-levels) and puts the sentinel values in place; script and
     * scriptAlt stay null here.
     */
    protected ScriptInterpreter(final MainDisplay display) {
        ScriptInterpreter.host = display;
        this.switchFlags = new int[80];
        this.clearMemory();
        this.subState = new int[8];
        this.clearSubState();
        this.exitCode = 255;
        this.textBuffer = new byte[60];
        this.texts = new String[24];
        this.textIds = new int[24];
        this.textCount = 0;
        this.choiceStack = new boolean[5];
        this.pendingFlags = new boolean[5];
        // -1 marks an empty if-stack, matching the checks in opIf, opElseIf, opElse and opEndIf.
        this.stackTop = -1;
        this.mode = -1;
        for (int i = 0; i < 5; ++i) {
            this.choiceStack[i] = false;
        }
        this.waiting = false;
        // 65535 is the "no resume address" value that resetAll tests.
        this.resumePc = 65535;
        this.regions = new int[48][4];
        this.regionBounds = new int[48][2];
        this.regionTypes = new int[48];
        this.regionFlags = new int[48];
        this.regionStates = new int[48][4];
        this.regionCount = 0;
        this.spriteRects = new int[45][2];
        this.spriteArg = new int[45];
        this.spriteType = new int[45];
        this.spriteFrame = new int[45];
        this.spriteDelay = new int[45];
        this.spriteCount = 0;
        this.trackPos = new int[64][2];
        this.trackSteps = new int[64][4];
        this.trackFrame = new int[64];
        this.trackArg = new int[64];
        this.trackFlags = new int[64];
        this.trackRepeat = new int[64];
        this.trackLimits = new int[64][4];
        this.trackEnabled = new boolean[64];
        this.trackCounters = new int[64];
        this.trackCount = 0;
        this.currentTrack = 255;
        this.effectPos = new int[112][2];
        this.effectArg = new int[112];
        this.effectCount = 0;
    }
    
    /**
     * Zeroes all 80 switch flags, unlike resetAll, which clears only flags 48..79.
     */
    public void clearMemory() {
        for (int i = 0; i < 80; ++i) {
            this.switchFlags[i] = 0;
        }
    }
    
    /**
     * Zeroes the eight scratch slots, which puts the active multi-frame handler back at phase 0.
     */
    public void clearSubState() {
        for (int i = 0; i < 8; ++i) {
            this.subState[i] = 0;
        }
    }
    
    /**
     * Marks the current track idle by filling its trackSteps row with 65535. Each motion handler
     * compares slot 0 with 65535 to decide whether to read operands, so without this call the next
     * motion opcode would skip reading them and reuse the old row.
     */
    public void resetTrack() {
        for (int i = 0; i < 4; ++i) {
            this.trackSteps[this.currentTrack][i] = 65535;
        }
    }
    
    /**
     * Returns the byte at pc and advances pc by one. Java bytes are signed, so stored values
     * 128..255 come back as -128..-1; 0xF0 reads as -16 and becomes -256 after the usual tile
     * multiply by 16.
     */
    public byte readByte() {
        byte n;
        if (ScriptInterpreter.host.getState() == 7) {
            n = this.scriptAlt[this.pc];
        }
        else {
            n = this.script[this.pc];
        }
        ++this.pc;
        return n;
    }
    
    /**
     * Reads two bytes at pc through MainDisplay.getShort, which fixes the byte order, and advances
     * pc by two. The result is a signed short, so handlers such as opSetTrackFrame map negative
     * values back into 32768..65535.
     */
    public short readShort() {
        short n;
        if (ScriptInterpreter.host.getState() == 7) {
            n = MainDisplay.getShort(this.scriptAlt, this.pc);
        }
        else {
            n = MainDisplay.getShort(this.script, this.pc);
        }
        this.pc += 2;
        return n;
    }
    
    /**
     * Reads any address in the active script without moving pc; the text handlers use it to walk
     * strings stored away from the opcode stream.
     */
    public byte peekByte(final int address) {
        byte n;
        if (ScriptInterpreter.host.getState() == 7) {
            n = this.scriptAlt[address];
        }
        else {
            n = this.script[address];
        }
        return n;
    }
    
    /**
     * Adds a region at pixel x, y; ignored once 48 exist. Slots 0/2 and 1/3 both start at the
     * position and both bounds at bound. regionStates gets 16 in slot 0 and 65535 elsewhere.
     */
    public void addRegion(int x, final int y, final int bound, final int type, final int flags) {
        if (this.regionCount < 48) {
            // The live position in slots 0/1 and its copy in slots 2/3 start at the same point;
            // the collision shift below may still change x.
            this.regions[this.regionCount][2] = (this.regions[this.regionCount][0] = x);
            this.regions[this.regionCount][3] = (this.regions[this.regionCount][1] = y);
            this.regionBounds[this.regionCount][0] = bound;
            this.regionBounds[this.regionCount][1] = bound;
            this.regionTypes[this.regionCount] = type;
            this.regionFlags[this.regionCount] = flags;
            for (int i = 0; i < 4; ++i) {
                this.regionStates[this.regionCount][i] = 65535;
            }
            this.regionStates[this.regionCount][0] = 16;
            // Shift right until the slot no longer overlaps another region
            while (ScriptInterpreter.host.checkCollision(x, y, this.regionCount) != 0) {
                ++x;
            }
            // Only x is shifted, and the final x goes to both slot 0 and slot 2; x 40 blocked at
            // 40 and 41 ends as 42 in both. regionCount is raised only after this, so
            // checkCollision receives the index the new region is about to take.
            this.regions[this.regionCount][2] = (this.regions[this.regionCount][0] = x);
            ++this.regionCount;
        }
    }
    
    /**
     * Like addRegion but takes the two bounds separately, fixes the type at 0, does no collision
     * shift and leaves all four regionStates words at 65535; ignored once 48 regions exist.
     */
    public void addFixedRegion(final int x, final int y, final int bound0, final int bound1, final int flags) {
        if (this.regionCount < 48) {
            this.regions[this.regionCount][2] = (this.regions[this.regionCount][0] = x);
            this.regions[this.regionCount][3] = (this.regions[this.regionCount][1] = y);
            this.regionBounds[this.regionCount][0] = bound0;
            this.regionBounds[this.regionCount][1] = bound1;
            this.regionTypes[this.regionCount] = 0;
            this.regionFlags[this.regionCount] = flags;
            for (int i = 0; i < 4; ++i) {
                this.regionStates[this.regionCount][i] = 65535;
            }
            ++this.regionCount;
        }
    }
    
    /**
     * Appends a track at a pixel position, dropped once 64 exist. It starts idle with no frame
     * (255), repeat 255, flags and counter 0, limits 65535, and enabled.
     */
    public void addTrack(final int x, final int y, final int arg) {
        if (this.trackCount < 64) {
            this.trackPos[this.trackCount][0] = x;
            this.trackPos[this.trackCount][1] = y;
            for (int i = 0; i < 4; ++i) {
                this.trackSteps[this.trackCount][i] = 65535;
            }
            this.trackFrame[this.trackCount] = 255;
            this.trackArg[this.trackCount] = arg;
            this.trackFlags[this.trackCount] = 0;
            this.trackRepeat[this.trackCount] = 255;
            this.trackEnabled[this.trackCount] = true;
            this.trackCounters[this.trackCount] = 0;
            for (int j = 0; j < 4; ++j) {
                this.trackLimits[this.trackCount][j] = 65535;
            }
            ++this.trackCount;
        }
    }
    
    /**
     * Appends a sprite with delay 255, dropped once 45 exist; currentSprite moves to the new index
     * so opSetSpriteFrame targets it.
     */
    public void addSprite(final int x, final int y, final int frame, final int type, final int arg) {
        if (this.spriteCount < 45) {
            this.spriteRects[this.spriteCount][0] = x;
            this.spriteRects[this.spriteCount][1] = y;
            this.spriteFrame[this.spriteCount] = frame;
            this.spriteType[this.spriteCount] = type;
            this.spriteArg[this.spriteCount] = arg;
            this.spriteDelay[this.spriteCount] = 255;
            this.currentSprite = this.spriteCount++;
        }
    }
    
    /**
     * Appends an effect position and argument; dropped once 112 exist.
     */
    public void addEffect(final int x, final int y, final int arg) {
        if (this.effectCount < 112) {
            this.effectPos[this.effectCount][0] = x;
            this.effectPos[this.effectCount][1] = y;
            this.effectArg[this.effectCount] = arg;
            ++this.effectCount;
        }
    }
    
    /**
     * Opcode 59 is the two-way prompt handled by opPrompt.
     */
    public boolean isPrompt() {
        return this.opcode == 59;
    }
    
    public boolean isWaitOp() {
        // Opcode 4 counts only before its handler starts, because opShowText moves subState[0]
        // away from 0 as soon as it has copied the text.
        return this.opcode == 21 || this.opcode == 31 || this.opcode == 34 || this.opcode == 36 || this.opcode == 95 || this.opcode == 102 || this.opcode == 104 || this.opcode == 105 || (this.opcode == 4 && this.subState[0] == 0);
    }
    
    public boolean isJumpOp() {
        // Opcodes 26 and 7 count only in phase 0, before the text handler has read its operands.
        return this.opcode == 21 || this.opcode == 27 || ((this.opcode == 26 || this.opcode == 7) && this.subState[0] == 0);
    }
    
    public boolean isSkipOp() {
        // Opcode 95 counts from phase 2 on, once its flag has been seen set.
        return this.opcode == 21 || this.opcode == 31 || (this.opcode == 95 && this.subState[0] >= 2);
    }
    
    public boolean isSpacer() {
        return this.opcode == 84;
    }
    
    public boolean isTextOp() {
        return this.opcode == 4;
    }
    
    public boolean isLoopOp() {
        return this.opcode == 26 || this.opcode == 7;
    }
    
    /**
     * String.replace swaps every occurrence of each of three characters for a matching one, one
     * for one, so the text keeps its length.
     */
    public String remapGlyphs(String text) {
        text = text.replace('\u2160', '\ue6e2');
        text = text.replace('\u2161', '\ue6e3');
        text = text.replace('\u2162', '\ue6e4');
        return text;
    }
    
    /**
     * Empties tracks, sprites and effects but not regions: counts and positions go to 0, and
     * frame, step and limit words to their 255 and 65535 marks. trackEnabled, trackRepeat and
     * spriteFrame keep their values; addTrack and addSprite write them for each new entry.
     */
    public void clearTables() {
        this.trackCount = 0;
        for (int i = 0; i < 64; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.trackPos[i][j] = 0;
            }
            for (int k = 0; k < 4; ++k) {
                this.trackSteps[i][k] = 65535;
            }
            this.trackFrame[i] = 255;
            this.trackArg[i] = 0;
            this.trackFlags[i] = 0;
            this.trackCounters[i] = 0;
            for (int l = 0; l < 4; ++l) {
                this.trackLimits[i][l] = 65535;
            }
        }
        this.spriteCount = 0;
        for (int index = 0; index < 45; ++index) {
            for (int m = 0; m < 2; ++m) {
                this.spriteRects[index][m] = 0;
            }
            this.spriteArg[index] = 0;
            this.spriteType[index] = 0;
            this.spriteDelay[index] = 255;
        }
        this.effectCount = 0;
        for (int index2 = 0; index2 < 112; ++index2) {
            for (int n = 0; n < 2; ++n) {
                this.effectPos[index2][n] = 0;
            }
            this.effectArg[index2] = 0;
        }
    }
    
    /**
     * Restarts the script at address 0, or at resumePc when opRandomEncounter stored one, and
     * wipes texts, the if-stack, regions, tracks, sprites, effects and flags 48..79. timer goes to
     * 69, scrollLimit to 164 and selectedIndex to -1.
     */
    public void resetAll() {
        if (this.resumePc != 65535) {
            this.pc = this.resumePc;
        }
        else {
            this.pc = 0;
        }
        // Cleared right after use, so a second reset starts at address 0.
        this.resumePc = 65535;
        this.running = true;
        this.finished = false;
        this.savedPc = 0;
        this.fallbackPc = 65535;
        this.clearSubState();
        for (int i = 0; i < 24; ++i) {
            this.texts[i] = "";
        }
        this.textCount = 0;
        this.stackTop = -1;
        for (int j = 0; j < 5; ++j) {
            this.choiceStack[j] = false;
        }
        this.regionCount = 0;
        for (int k = 0; k < 48; ++k) {
            for (int l = 0; l < 4; ++l) {
                this.regions[k][l] = 0;
            }
            this.regionBounds[k][0] = (this.regionBounds[k][1] = 0);
            this.regionTypes[k] = 0;
            this.regionFlags[k] = 0;
        }
        this.clearTables();
        this.timer = 69;
        this.selectedIndex = -1;
        this.scrollLimit = 164;
        this.currentText = "";
        // Flags 0..47 are kept across the reset.
        for (int index = 48; index < 80; ++index) {
            this.switchFlags[index] = 0;
        }
    }
    
    /**
     * Starts at a given address while keeping regions, tracks, sprites, effects and all flags;
     * only text, phase state and the if-stack are cleared. Example: playerY 300 with cameraY 150
     * gives 150, below 160, so scrollLimit becomes 164.
     */
    public void startScene(final int pc) {
        this.pc = pc;
        this.running = true;
        this.finished = false;
        this.savedPc = 0;
        if (ScriptInterpreter.host.playerY - ScriptInterpreter.host.cameraY >= 160) {
            this.scrollLimit = 0;
        }
        else {
            this.scrollLimit = 164;
        }
        this.clearSubState();
        for (int i = 0; i < 24; ++i) {
            this.texts[i] = "";
        }
        this.textCount = 0;
        this.stackTop = -1;
        for (int j = 0; j < 5; ++j) {
            this.choiceStack[j] = false;
        }
        this.currentText = "";
    }
    
    /**
     * Moves pc the way opJump does, but from outside the script, and drops open if-levels the same
     * way.
     */
    public void jumpTo(final int pc) {
        this.pc = pc;
        this.stackTop = -1;
        for (int i = 0; i < 5; ++i) {
            this.choiceStack[i] = false;
        }
    }
    
    public boolean isRunning() {
        return !this.finished;
    }
    
    // Executes opcodes until one of them gives control back for this frame.
    public void run() {
        boolean more = true;
        // The loop repeats until a handler sets more to false. A handler that leaves running false
        // must also leave more false, or it is dispatched again within this same call. Cases 3, 34,
        // 95, 102, 104 and 105 test running for exactly that reason.
        do {
            // With running false the previous opcode is dispatched again without fetching, so a
            // multi-frame handler carries on in the phase it stored.
            if (this.running) {
                this.opcode = this.readByte();
            }
            switch (this.opcode) {
                case 0: {
                    this.opAddRegion();
                    continue;
                }
                case 1: {
                    this.opAddTrack();
                    continue;
                }
                case 2: {
                    this.opHalt();
                    more = false;
                    continue;
                }
                case 3: {
                    this.opOpenMenu();
                    if (!this.running) {
                        more = false;
                        continue;
                    }
                    continue;
                }
                case 4: {
                    // The bits are cleared afterwards (0xFFFFEFEF is the complement of 0x1010), so
                    // this press is not seen again by later key tests in handlers such as
                    // opCloseDialog.
                    if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0 || ScriptInterpreter.host.getOption(2) == 1) {
                        ScriptInterpreter.host.keyState &= 0xFFFFEFEF;
                        this.waiting = true;
                    }
                    this.opShowText();
                    // With waiting true the loop goes on: the stored opcode is re-dispatched, the
                    // dialog opening and text finish within this call, and the following opcodes
                    // run too. Without it the call ends and the text moves on one step per call.
                    more = this.waiting;
                    continue;
                }
                case 5: {
                    this.opSetFlag();
                    continue;
                }
                case 6: {
                    this.opClearFlag();
                    continue;
                }
                case 7: {
                    // Same skip test as opcode 4, here for the text handler that also stores a
                    // text id.
                    if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0 || ScriptInterpreter.host.getOption(2) == 1) {
                        ScriptInterpreter.host.keyState &= 0xFFFFEFEF;
                        this.waiting = true;
                    }
                    this.opShowTextOption();
                    more = this.waiting;
                    continue;
                }
                case 11: {
                    this.opIf();
                    continue;
                }
                case 12: {
                    this.opElseIf();
                    continue;
                }
                case 13: {
                    this.opElse();
                    continue;
                }
                case 14: {
                    this.opEndIf();
                    continue;
                }
                case 15: {
                    this.opRandomEncounter();
                    // The call ends whether or not the encounter fired; with no encounter, pc is
                    // already past the operand and the next call continues from there.
                    more = false;
                    continue;
                }
                case 16: {
                    this.opStartEvent();
                    more = false;
                    continue;
                }
                case 17: {
                    this.opJump();
                    continue;
                }
                case 18: {
                    this.opCall();
                    continue;
                }
                case 19: {
                    this.opReturn();
                    continue;
                }
                case 20: {
                    this.opReadText();
                    continue;
                }
                case 21: {
                    this.opWaitText();
                    // Clearing waiting here stops a skip from one page from carrying into the next
                    // text opcode.
                    this.waiting = false;
                    more = false;
                    continue;
                }
                case 23: {
                    this.opSetChoice();
                    continue;
                }
                case 24: {
                    this.opSetCounter();
                    continue;
                }
                case 25: {
                    this.opIncCounter();
                    continue;
                }
                case 26: {
                    // Opcode 26 uses the same handler as 7 but without the skip test, so its text
                    // advances one character per call unless waiting is already true.
                    this.opShowTextOption();
                    more = false;
                    continue;
                }
                case 27: {
                    // For opcode 27 the handler ends in its second phase regardless of waiting, so
                    // the text is shown whole after one more call.
                    this.opShowTextOption();
                    more = false;
                    continue;
                }
                case 28: {
                    this.opResetTexts();
                    this.waiting = false;
                    continue;
                }
                case 29: {
                    this.opWaitFrames();
                    more = false;
                    continue;
                }
                case 30: {
                    this.opSetDelay();
                    continue;
                }
                case 31: {
                    this.opCloseDialog();
                    this.waiting = false;
                    more = false;
                    continue;
                }
                case 32: {
                    this.opSetExitCode();
                    continue;
                }
                case 33: {
                    this.opSetScrollLimit();
                    continue;
                }
                case 34:
                case 102: {
                    this.opWaitCalls();
                    // waiting is cleared after every step of these waits, so a skip pressed
                    // earlier does not reach the text that follows.
                    this.waiting = false;
                    if (!this.running) {
                        more = false;
                        continue;
                    }
                    continue;
                }
                case 35: {
                    this.opSetScroll();
                    continue;
                }
                case 36: {
                    this.opShowTextWhole();
                    more = false;
                    continue;
                }
                case 37: {
                    this.opMoveCounter();
                    more = false;
                    continue;
                }
                case 38: {
                    // Gives up the rest of this call; opcode 38 has no operands and no handler.
                    more = false;
                    continue;
                }
                case 39: {
                    this.opSetTrackFrame();
                    continue;
                }
                case 40: {
                    this.opTrackStep();
                    more = false;
                    continue;
                }
                case 41: {
                    this.opTrackStepY();
                    more = false;
                    continue;
                }
                case 42: {
                    this.opTrackRestart();
                    more = true;
                    // Forcing running and more to true lets the opcode after the new track's operand
                    // run in this same call.
                    this.running = true;
                    continue;
                }
                case 43: {
                    this.opTrackRepeat();
                    more = false;
                    continue;
                }
                case 44: {
                    this.opTrackWait();
                    more = false;
                    continue;
                }
                case 45: {
                    // Stops with running false, so every later call re-dispatches 45 without
                    // fetching, keeping the script parked here until startScene, resetAll or
                    // outside code sets running to true.
                    this.running = false;
                    more = false;
                    continue;
                }
                case 46: {
                    this.opTweenX();
                    more = false;
                    continue;
                }
                case 47: {
                    this.opTweenY();
                    more = false;
                    continue;
                }
                case 48: {
                    this.opSetPlayerTile();
                    continue;
                }
                case 49: {
                    this.opScrollCameraX();
                    more = false;
                    continue;
                }
                case 50: {
                    this.opScrollCameraY();
                    more = false;
                    continue;
                }
                case 51: {
                    this.opSetTrackLimits();
                    continue;
                }
                case 52: {
                    this.opChangeMap();
                    more = false;
                    continue;
                }
                case 53: {
                    this.opAddTrackAt();
                    continue;
                }
                case 54: {
                    this.opTweenXPixel();
                    more = false;
                    continue;
                }
                case 55: {
                    this.opTweenYPixel();
                    more = false;
                    continue;
                }
                case 56: {
                    this.opSetPlayerPos();
                    continue;
                }
                case 57: {
                    this.opResetTracks();
                    continue;
                }
                case 58: {
                    this.opAddFixedRegionRaw();
                    continue;
                }
                case 59: {
                    this.opPrompt();
                    more = false;
                    continue;
                }
                case 60: {
                    this.opClearScreen();
                    continue;
                }
                case 61: {
                    this.opSetPlayerFrame();
                    continue;
                }
                case 62: {
                    this.opAddSpriteRaw();
                    continue;
                }
                case 63: {
                    this.opSetTrackCounter();
                    continue;
                }
                case 64: {
                    this.opPlayEffect();
                    continue;
                }
                case 65: {
                    this.opStopEffects();
                    continue;
                }
                case 66: {
                    this.opPlaySound();
                    continue;
                }
                case 67: {
                    this.opPlayVoice();
                    continue;
                }
                case 68: {
                    this.opSetVolume();
                    continue;
                }
                case 69: {
                    this.opSetSpriteFrame();
                    continue;
                }
                case 70: {
                    this.opAddSpriteAt();
                    continue;
                }
                case 71: {
                    this.opSetLayerLight();
                    more = false;
                    continue;
                }
                case 72: {
                    this.opGlideScene();
                    more = false;
                    continue;
                }
                case 73: {
                    this.opTrackAnimate();
                    more = false;
                    continue;
                }
                case 74: {
                    this.opPlayEffectAt();
                    continue;
                }
                case 75: {
                    this.opMoveTo();
                    more = false;
                    continue;
                }
                case 76: {
                    this.opSetOverlayDefault();
                    continue;
                }
                case 77: {
                    this.opRefreshOverlay();
                    continue;
                }
                case 78: {
                    this.opShakeScene();
                    continue;
                }
                case 79: {
                    this.opResetSceneOffset();
                    continue;
                }
                case 80: {
                    this.opSetLayerDark();
                    continue;
                }
                case 81: {
                    this.opSetLayerOff();
                    continue;
                }
                case 82: {
                    this.opSetFallback();
                    continue;
                }
                case 83: {
                    this.opResetChannels();
                    continue;
                }
                case 84: {
                    this.opClearDialog();
                    this.waiting = false;
                    more = false;
                    continue;
                }
                case 85: {
                    this.opSetRegionBounds();
                    continue;
                }
                case 86: {
                    this.opTrackStepPixel();
                    more = false;
                    continue;
                }
                case 87: {
                    this.opTrackStepYPixel();
                    more = false;
                    continue;
                }
                case 88: {
                    this.opPlaySystemSound();
                    continue;
                }
                case 89: {
                    this.opPlayMusic();
                    continue;
                }
                case 90: {
                    this.opStopMusic();
                    continue;
                }
                case 91: {
                    this.opFlushAll();
                    continue;
                }
                case 92: {
                    this.opRefresh();
                    continue;
                }
                case 93: {
                    this.opSaveChannels();
                    continue;
                }
                case 94: {
                    this.opRestoreChannels();
                    continue;
                }
                case 95: {
                    this.opWaitFlag();
                    this.waiting = false;
                    if (!this.running) {
                        more = false;
                        continue;
                    }
                    continue;
                }
                case 96:
                case 112: {
                    this.opSetState();
                    continue;
                }
                case 99: {
                    this.opAddEffectPlain();
                    continue;
                }
                case 100: {
                    this.opAddSpriteTimed();
                    continue;
                }
                case 103: {
                    this.opSetTarget();
                    continue;
                }
                case 104:
                case 105: {
                    this.opWaitFlagNoKey();
                    this.waiting = false;
                    if (!this.running) {
                        more = false;
                        continue;
                    }
                    continue;
                }
                case 106: {
                    this.opUpdateScreen();
                    continue;
                }
                case 107: {
                    this.opSetLights();
                    continue;
                }
                case 108: {
                    // Locks host controls; opcode 109 unlocks them.
                    ScriptInterpreter.host.controlLocked = true;
                    continue;
                }
                case 109: {
                    ScriptInterpreter.host.controlLocked = false;
                    continue;
                }
                case 110: {
                    this.opTrackScrollCameraX();
                    more = false;
                    continue;
                }
                case 111: {
                    this.opTrackScrollCameraY();
                    more = false;
                    continue;
                }
                case 114: {
                    this.opSetRegionIndex();
                    continue;
                }
                case 115: {
                    // Raises host.eventSignal; opcode 116 does the same for host.endSignal.
                    ScriptInterpreter.host.eventSignal = 1;
                    continue;
                }
                case 116: {
                    ScriptInterpreter.host.endSignal = 1;
                    continue;
                }
                case 117: {
                    this.opSetPage();
                    continue;
                }
                case 118: {
                    this.opLinkTrack();
                    continue;
                }
                case 119: {
                    this.opAddSpriteBlank();
                    continue;
                }
                case 120: {
                    this.opSetTrackOffset();
                    continue;
                }
                default: {
                    // Unknown opcodes consume only their own byte, and the loop goes on to the
                    // next byte.
                    continue;
                }
            }
        } while (more);
    }
    
    /**
     * Operands are tile x byte, tile y byte, bound short, type byte and flags short. Tiles become
     * pixels as x*16+8 and y*16+24, so tile (3, 2) gives (56, 56).
     */
    private void opAddRegion() {
        int byte1 = this.readByte();
        int byte2 = this.readByte();
        final int short1 = this.readShort();
        final int byte3 = this.readByte();
        final int short2 = this.readShort();
        byte1 *= 16;
        final int n = byte1 + 8;
        byte2 *= 16;
        this.addRegion(n, byte2 + 24, short1, byte3, short2);
    }
    
    /**
     * Operands are tile x, tile y and an argument short; the position is tile*16 with no offset,
     * so tile (2, 5) gives (32, 80).
     */
    private void opAddTrack() {
        final int byte1 = this.readByte();
        final int byte2 = this.readByte();
        final int short1 = this.readShort();
        int n = byte1 * 16;
        int n2 = byte2 * 16;
        // On maps 7..10 a track at tile (0, 0) is placed at the player instead, undoing the +8/+24
        // offsets that opSetPlayerPos adds to the player position.
        if (ScriptInterpreter.host.mapId >= 7 && ScriptInterpreter.host.mapId <= 10 && n == 0 && n2 == 0) {
            n = ScriptInterpreter.host.playerX - 8;
            n2 = ScriptInterpreter.host.playerY - 24;
        }
        this.addTrack(n, n2, short1);
    }
    
    /**
     * Consumes one operand byte without using it and marks the script finished; case 2 in run()
     * then ends the call.
     */
    private void opHalt() {
        this.readByte();
        this.finished = true;
    }
    
    /**
     * Phase 0 reads a selector: 0..6 open host menus 0..6 and 9..11 open menus 7..9, each storing
     * wait kind 1 or 2 in subState[0]; 7 and 8 move the host to state 4 with sceneMode 1 or 2.
     * Later calls wait for getMenuState() to reach 0 (kind 1) or 3 (kind 2), then clear the phase
     * and continue.
     */
    private void opOpenMenu() {
        // running is cleared before anything else, so case 3 in run() ends the call unless a
        // waiting phase finds the menu already done.
        this.running = false;
        ScriptInterpreter.host.needsRepaint = true;
        if (this.subState[0] == 0) {
            final int byte1 = this.readByte();
            if (byte1 == 0) {
                ScriptInterpreter.host.openMenu(0);
                this.subState[0] = 1;
                return;
            }
            if (byte1 == 1) {
                ScriptInterpreter.host.openMenu(1);
                this.subState[0] = 2;
                return;
            }
            if (byte1 == 2) {
                ScriptInterpreter.host.openMenu(2);
                this.subState[0] = 2;
                return;
            }
            if (byte1 == 3) {
                ScriptInterpreter.host.openMenu(3);
                this.subState[0] = 1;
                return;
            }
            if (byte1 == 4) {
                ScriptInterpreter.host.openMenu(4);
                this.subState[0] = 2;
                return;
            }
            if (byte1 == 5) {
                ScriptInterpreter.host.openMenu(5);
                this.subState[0] = 2;
                return;
            }
            if (byte1 == 6) {
                ScriptInterpreter.host.openMenu(6);
                this.subState[0] = 1;
                return;
            }
            if (byte1 == 7) {
                ScriptInterpreter.host.sceneMode = 1;
                ScriptInterpreter.host.prepareTransition();
                ScriptInterpreter.host.setState(4);
                return;
            }
            if (byte1 == 8) {
                ScriptInterpreter.host.sceneMode = 2;
                ScriptInterpreter.host.setVariable(0, 64);
                ScriptInterpreter.host.prepareTransition();
                ScriptInterpreter.host.setState(4);
                return;
            }
            if (byte1 == 9) {
                ScriptInterpreter.host.openMenu(7);
                this.subState[0] = 2;
                return;
            }
            if (byte1 == 10) {
                ScriptInterpreter.host.openMenu(8);
                this.subState[0] = 1;
                return;
            }
            if (byte1 == 11) {
                ScriptInterpreter.host.openMenu(9);
                this.subState[0] = 2;
            }
        }
        else if (this.subState[0] == 1) {
            if (ScriptInterpreter.host.getMenuState() == 0) {
                this.clearSubState();
                this.running = true;
            }
        }
        else if (this.subState[0] == 2 && ScriptInterpreter.host.getMenuState() == 3) {
            this.clearSubState();
            this.running = true;
        }
    }
    
    /**
     * Phase 0 decodes the string and stores it as a new line; phase 1 raises host.dialogAnim by
     * one per call until 5 when the dialog was closed; phase 2 reveals one more character per call
     * by raising subState[2] to the count in subState[3], or ends at once while waiting is set.
     */
    private void opShowText() {
        if (this.subState[0] == 0) {
            for (int i = 0; i < 60; ++i) {
                this.textBuffer[i] = 0;
            }
            this.clearSubState();
            this.subState[2] = 0;
            // The operand is the string's address rather than the string itself, so pc moves only
            // two bytes.
            int short1 = this.readShort();
            boolean more = true;
            int index = 0;
            // n counts characters for the reveal: a two-byte character counts once, a zero-led
            // pair twice. Bytes 'H', one two-byte character, then 0,0 leave index 3 and n 2.
            int n = 0;
            // Copies a string ending in two zero bytes; bytes outside 0..127 start a two-byte character
            do {
                int n2 = this.peekByte(short1);
                ++short1;
                // A zero byte ends the string only when the next byte is also zero; otherwise both
                // bytes are kept.
                if (n2 == 0) {
                    final int next = this.peekByte(short1);
                    ++short1;
                    if (next == 0) {
                        more = false;
                    }
                    else {
                        this.textBuffer[index] += (byte)n2;
                        ++index;
                        ++n;
                        this.textBuffer[index] += (byte)next;
                        ++index;
                        ++n;
                    }
                }
                else if (128 > n2 && n2 > -1) {
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    ++n;
                }
                else {
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    n2 = this.peekByte(short1);
                    ++short1;
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    ++n;
                }
            } while (more);
            if (this.textCount >= 23) {
                for (int j = 0; j < 22; ++j) {
                    this.texts[j] = this.texts[j + 1];
                }
                // new String(byte[]) decodes the whole 60-byte buffer with the platform default
                // charset.
                this.texts[this.textCount] = new String(this.textBuffer);
                this.texts[this.textCount] = this.remapGlyphs(this.texts[this.textCount]);
                this.subState[3] = n;
            }
            else {
                this.texts[this.textCount] = new String(this.textBuffer);
                this.texts[this.textCount] = this.remapGlyphs(this.texts[this.textCount]);
                this.subState[3] = n;
                ++this.textCount;
            }
            this.running = false;
            // A closed dialog opens from animation 0 through phase 1; an already open one goes
            // straight to the reveal in phase 2.
            if (!ScriptInterpreter.host.dialogOpen) {
                ScriptInterpreter.host.dialogOpen = true;
                ScriptInterpreter.host.dialogAnim = 0;
                this.subState[0] = 1;
            }
            else {
                this.subState[0] = 2;
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 1) {
            ++ScriptInterpreter.host.dialogAnim;
            // Five calls, animation 1 through 5, open the dialog before the reveal starts.
            if (ScriptInterpreter.host.dialogAnim >= 5) {
                final int[] subState = this.subState;
                final int n8 = 0;
                ++subState[n8];
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 2) {
            if (!this.waiting) {
                ScriptInterpreter.host.needsRepaint = true;
                final int[] subState2 = this.subState;
                final int n9 = 2;
                ++subState2[n9];
                // With subState[3] at 12, the line takes 12 calls to reveal fully.
                if (this.subState[2] >= this.subState[3]) {
                    this.clearSubState();
                    this.running = true;
                }
            }
            else {
                // A skip ends the reveal at once and resumes the script.
                this.clearSubState();
                this.running = true;
                ScriptInterpreter.host.needsRepaint = true;
            }
        }
    }
    
    private void opSetFlag() {
        // The operand byte is the flag index and must fall in 0..79 for the array.
        final int byte1 = this.readByte();
        this.switchFlags[byte1] = 1;
    }
    
    private void opClearFlag() {
        final int byte1 = this.readByte();
        this.switchFlags[byte1] = 0;
    }
    
    /**
     * Always reads eight operand bytes: type, index, test and value, then the address to use when
     * false and the address opElseIf uses when an earlier branch already ran. Type 0 tests a switch
     * flag and type 1 the facing group; any other type is false.
     */
    private boolean evalCondition(final int[] array) {
        final int byte1 = this.readByte();
        final int byte2 = this.readByte();
        final int byte3 = this.readByte();
        final int byte4 = this.readByte();
        array[0] = this.readShort();
        array[1] = this.readShort();
        if (byte1 == 0) {
            int n;
            // byte4 0 expects the flag to be 1, any other byte4 expects 0; byte3 0 tests equality
            // and any other byte3 inequality. (0, 5, 0, 0) is true when flag 5 is 1, and (0, 5, 1,
            // 0) when it is 0.
            if (byte4 == 0) {
                n = 1;
            }
            else {
                n = 0;
            }
            if (byte3 == 0) {
                if (this.switchFlags[byte2] == n) {
                    return true;
                }
            }
            else if (this.switchFlags[byte2] != n) {
                return true;
            }
        }
        else if (byte1 == 1) {
            int n2 = 0;
            if (byte2 == 0) {
                // Only byte2 0 reads the player: facing bases 0/7, 14/21, 28/35 and 43 map to
                // groups 0..3, while other bases and other byte2 values give group 0.
                switch (ScriptInterpreter.host.playerFrameBase) {
                    case 0:
                    case 7: {
                        n2 = 0;
                        break;
                    }
                    case 14:
                    case 21: {
                        n2 = 1;
                        break;
                    }
                    case 28:
                    case 35: {
                        n2 = 2;
                        break;
                    }
                    case 43: {
                        n2 = 3;
                        break;
                    }
                }
            }
            // Unlike type 0, only byte3 1 means inequality here; byte3 values other than 0 and 1
            // give false.
            if (byte3 == 0) {
                if (n2 == byte4) {
                    return true;
                }
            }
            else if (byte3 == 1 && n2 != byte4) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True pushes a level marked taken. False keeps the stack depth, marks the current top as not
     * taken if there is one, and jumps to the false address.
     */
    private void opIf() {
        final int[] array = new int[2];
        if (this.evalCondition(array)) {
            ++this.stackTop;
            this.choiceStack[this.stackTop] = true;
        }
        else {
            if (this.stackTop != -1) {
                this.choiceStack[this.stackTop] = false;
            }
            this.pc = array[0];
        }
    }
    
    /**
     * The operands are consumed in every case. With no open level, or with the top level not
     * taken, it acts like opIf; when the top is taken an earlier branch already ran, so it jumps
     * to the second address. An if that held pushes true, and this elseif then sees true on top
     * and jumps.
     */
    private void opElseIf() {
        final int[] array = new int[2];
        final boolean condition = this.evalCondition(array);
        if (this.stackTop == -1) {
            if (condition) {
                ++this.stackTop;
                this.choiceStack[this.stackTop] = true;
            }
            else {
                if (this.stackTop != -1) {
                    this.choiceStack[this.stackTop] = false;
                }
                this.pc = array[0];
            }
        }
        else if (!this.choiceStack[this.stackTop]) {
            if (condition) {
                ++this.stackTop;
                this.choiceStack[this.stackTop] = true;
            }
            else {
                if (this.stackTop != -1) {
                    this.choiceStack[this.stackTop] = false;
                }
                this.pc = array[0];
            }
        }
        else {
            this.pc = array[1];
        }
    }
    
    /**
     * Reads the jump address. The else body runs, pushing a taken level, when the stack is empty
     * or its top was not taken; a taken top means an earlier branch ran, so pc jumps past.
     */
    private void opElse() {
        final int short1 = this.readShort();
        if (this.stackTop == -1) {
            ++this.stackTop;
            this.choiceStack[this.stackTop] = true;
        }
        else if (!this.choiceStack[this.stackTop]) {
            ++this.stackTop;
            this.choiceStack[this.stackTop] = true;
        }
        else {
            this.pc = short1;
        }
    }
    
    /**
     * Pops one level, clearing it first; on an empty stack it does nothing.
     */
    private void opEndIf() {
        if (this.stackTop != -1) {
            this.choiceStack[this.stackTop] = false;
            --this.stackTop;
        }
    }
    
    /**
     * Type 2 fires only when host.random(0, 99) comes out below 20; other types fire on every
     * call. Firing stores resumePc, hands the type to the host, stops music, plays system sound 3
     * and moves the host to state 4.
     */
    private void opRandomEncounter() {
        final byte byte1 = this.readByte();
        if (byte1 != 2 || (byte1 == 2 && ScriptInterpreter.host.random(0, 99) < 20)) {
            // pc already points past the operand, so resetAll resumes after this opcode.
            this.resumePc = this.pc;
            ScriptInterpreter.host.encounterType = byte1;
            ScriptInterpreter.host.stopMusic();
            ScriptInterpreter.host.playSystemSound(3);
            ScriptInterpreter.host.prepareTransition();
            ScriptInterpreter.host.setState(4);
        }
    }
    
    private void opStartEvent() {
        // Hands an event id byte to the host and requests host state 8; case 16 in run() then ends
        // the call.
        ScriptInterpreter.host.eventId = this.readByte();
        ScriptInterpreter.host.requestState(8);
    }
    
    private void opJump() {
        // Absolute jump that also drops every open if-level.
        this.pc = this.readShort();
        this.stackTop = -1;
        for (int i = 0; i < 5; ++i) {
            this.choiceStack[i] = false;
        }
    }
    
    private void opCall() {
        final int short1 = this.readShort();
        // Only one return address is kept, so a second opCall before opReturn overwrites the
        // first.
        this.savedPc = this.pc;
        this.pc = short1;
    }
    
    private void opReturn() {
        // Goes back to savedPc, which is 0 after resetAll or startScene when no call has run.
        this.pc = this.savedPc;
    }
    
    /**
     * Decodes the string at the operand address into currentText with the same byte rules as
     * opShowText, but without glyph remapping, line storage or a pause.
     */
    private void opReadText() {
        for (int i = 0; i < 60; ++i) {
            this.textBuffer[i] = 0;
        }
        this.currentText = "";
        int n = this.readShort();
        boolean more = true;
        int index = 0;
        do {
            int n2 = this.peekByte(n);
            ++n;
            if (n2 == 0) {
                final int next = this.peekByte(n);
                ++n;
                if (next == 0) {
                    more = false;
                }
                else {
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    this.textBuffer[index] += (byte)next;
                    ++index;
                }
            }
            else if (128 > n2 && n2 > -1) {
                this.textBuffer[index] += (byte)n2;
                ++index;
            }
            else {
                this.textBuffer[index] += (byte)n2;
                ++index;
                n2 = this.peekByte(n);
                ++n;
                this.textBuffer[index] += (byte)n2;
                ++index;
            }
        } while (more);
        this.currentText = new String(this.textBuffer);
    }
    
    /**
     * Phase 0 repaints on each call until a key bit in 0x1010 is down; the next call drops all
     * lines and resumes. Case 21 ends the run() call after each step, so resuming takes at least
     * one call after the key.
     */
    private void opWaitText() {
        this.running = false;
        if (this.subState[0] == 0) {
            ScriptInterpreter.host.needsRepaint = true;
            if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0) {
                final int[] subState = this.subState;
                final int n = 0;
                ++subState[n];
            }
        }
        else if (this.subState[0] == 1) {
            this.clearSubState();
            this.textCount = 0;
            this.running = true;
        }
    }
    
    private void opSetChoice() {
        this.selectedIndex = this.readByte();
        ScriptInterpreter.host.needsRepaint = true;
    }
    
    private void opSetCounter() {
        this.counter = this.readByte();
        ScriptInterpreter.host.needsRepaint = true;
    }
    
    private void opIncCounter() {
        ++this.counter;
        ScriptInterpreter.host.needsRepaint = true;
    }
    
    /**
     * Operands are a text id short and a string address short; the id is stored alongside the line
     * in textIds. Unlike opShowText there is no dialog-open animation, and phase 1 starts right
     * after decoding.
     */
    private void opShowTextOption() {
        if (this.subState[0] == 0) {
            for (int i = 0; i < 60; ++i) {
                this.textBuffer[i] = 0;
            }
            this.clearSubState();
            this.subState[1] = this.readShort();
            this.subState[2] = 0;
            int short1 = this.readShort();
            boolean more = true;
            int index = 0;
            int n2 = 0;
            do {
                int n3 = this.peekByte(short1);
                ++short1;
                if (n3 == 0) {
                    final int next = this.peekByte(short1);
                    ++short1;
                    if (next == 0) {
                        more = false;
                    }
                    else {
                        this.textBuffer[index] += (byte)n3;
                        ++index;
                        ++n2;
                        this.textBuffer[index] += (byte)next;
                        ++index;
                        ++n2;
                    }
                }
                else if (128 > n3 && n3 > -1) {
                    this.textBuffer[index] += (byte)n3;
                    ++index;
                    ++n2;
                }
                else {
                    this.textBuffer[index] += (byte)n3;
                    ++index;
                    n3 = this.peekByte(short1);
                    ++short1;
                    this.textBuffer[index] += (byte)n3;
                    ++index;
                    ++n2;
                }
            } while (more);
            if (this.textCount >= 23) {
                for (int j = 0; j < 22; ++j) {
                    this.texts[j] = this.texts[j + 1];
                }
                this.texts[this.textCount] = new String(this.textBuffer);
                this.texts[this.textCount] = this.remapGlyphs(this.texts[this.textCount]);
                this.textIds[this.textCount] = this.subState[1];
                this.subState[3] = n2;
            }
            else {
                this.texts[this.textCount] = new String(this.textBuffer);
                this.texts[this.textCount] = this.remapGlyphs(this.texts[this.textCount]);
                this.textIds[this.textCount] = this.subState[1];
                this.subState[3] = n2;
                ++this.textCount;
            }
            ScriptInterpreter.host.needsRepaint = true;
            this.running = false;
            this.subState[0] = 1;
        }
        else if (this.subState[0] == 1) {
            ScriptInterpreter.host.needsRepaint = true;
            // A skip, or opcode 27, finishes at once; otherwise one character is revealed per call
            // until subState[2] reaches the count in subState[3].
            if (this.waiting || this.opcode == 27) {
                this.clearSubState();
                this.running = true;
            }
            else {
                final int[] subState2 = this.subState;
                final int n9 = 2;
                ++subState2[n9];
                if (this.subState[2] >= this.subState[3]) {
                    this.clearSubState();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Blanks all 24 lines and ids and closes the dialog at once, with no closing animation.
     */
    private void opResetTexts() {
        for (int i = 0; i < 24; ++i) {
            this.texts[i] = "";
            this.textCount = 0;
            this.textIds[i] = 0;
        }
        this.clearSubState();
        ScriptInterpreter.host.dialogAnim = 0;
        ScriptInterpreter.host.dialogOpen = false;
        ScriptInterpreter.host.needsRepaint = true;
    }
    
    /**
     * Phase 0 reads a frame count; each later call adds one to subState[1] and finishes when it
     * reaches the count. A count of 3 waits three calls after the one that read it, and 0 finishes
     * on the first.
     */
    private void opWaitFrames() {
        if (this.subState[0] == 0) {
            this.subState[0] = 1;
            this.subState[1] = 0;
            this.subState[2] = this.readShort();
            this.running = false;
        }
        else if (this.subState[0] == 1) {
            final int[] subState = this.subState;
            final int n = 1;
            ++subState[n];
            if (this.subState[1] >= this.subState[2]) {
                this.clearSubState();
                this.running = true;
            }
        }
    }
    
    private void opSetDelay() {
        this.timer = this.readShort();
    }
    
    /**
     * Waits for a key bit in 0x1010, then lowers host.dialogAnim by one per call; at 0 or below
     * the dialog closes, the exit code returns to 255 and text is cleared. From animation 5 the
     * close takes five calls.
     */
    private void opCloseDialog() {
        this.running = false;
        if (this.subState[0] == 0) {
            ScriptInterpreter.host.needsRepaint = true;
            if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0) {
                final int[] subState = this.subState;
                final int n = 0;
                ++subState[n];
            }
        }
        else if (this.subState[0] == 1) {
            ScriptInterpreter.host.needsRepaint = true;
            --ScriptInterpreter.host.dialogAnim;
            if (ScriptInterpreter.host.dialogAnim <= 0) {
                this.clearSubState();
                ScriptInterpreter.host.dialogAnim = 0;
                ScriptInterpreter.host.dialogOpen = false;
                this.exitCode = 255;
                this.textCount = 0;
                this.running = true;
                this.currentText = "";
            }
        }
    }
    
    private void opSetExitCode() {
        final byte byte1 = this.readByte();
        // The operand is signed, so 0xFF arrives as -1 and is stored as 255 (none); 0x80..0xFE
        // give negative codes.
        if (byte1 == -1) {
            this.exitCode = 255;
        }
        else {
            this.exitCode = byte1;
        }
    }
    
    private void opSetScrollLimit() {
        this.scrollLimit = this.readShort();
        // Capped at 164; smaller and negative values pass unchanged.
        if (this.scrollLimit >= 164) {
            this.scrollLimit = 164;
        }
    }
    
    /**
     * Phase 0 reads a count, adding 60 when host option 2 is 1 and the count is not 0. Phase 1
     * subtracts one per call until 0 or below. Phase 2 either clears lines and resumes (opcode 34)
     * or shrinks the dialog the way opCloseDialog does (opcode 102). A count of 10 spends ten
     * calls in phase 1, and phase 2 runs on the next.
     */
    private void opWaitCalls() {
        this.running = false;
        if (this.subState[0] == 0) {
            this.subState[0] = 1;
            this.subState[1] = this.readShort();
            if (ScriptInterpreter.host.getOption(2) == 1 && this.subState[1] != 0) {
                final int[] subState2 = this.subState;
                final int n2 = 1;
                subState2[n2] += 60;
            }
        }
        else if (this.subState[0] == 1) {
            final int[] subState3 = this.subState;
            final int n3 = 1;
            --subState3[n3];
            if (this.subState[1] <= 0) {
                this.subState[0] = 2;
                this.subState[1] = 0;
            }
        }
        else if (this.subState[0] == 2) {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.opcode == 34) {
                this.clearSubState();
                this.textCount = 0;
                this.running = true;
            }
            else if (this.opcode == 102) {
                --ScriptInterpreter.host.dialogAnim;
                if (ScriptInterpreter.host.dialogAnim <= 0) {
                    this.clearSubState();
                    ScriptInterpreter.host.dialogAnim = 0;
                    ScriptInterpreter.host.dialogOpen = false;
                    this.exitCode = 255;
                    this.textCount = 0;
                    this.running = true;
                    this.currentText = "";
                }
            }
        }
    }
    
    private void opSetScroll() {
        // Operands are tile x then tile y, read in that order because Java evaluates arguments
        // left to right.
        ScriptInterpreter.host.scrollTo(this.readByte() * 16, this.readByte() * 16);
        ScriptInterpreter.host.needsRepaint = true;
    }
    
    /**
     * Like opShowText, but phase 2 finishes on its first call, so the line is shown whole, with no
     * per-character reveal and without regard to waiting.
     */
    private void opShowTextWhole() {
        if (this.subState[0] == 0) {
            for (int i = 0; i < 60; ++i) {
                this.textBuffer[i] = 0;
            }
            this.clearSubState();
            int short1 = this.readShort();
            boolean more = true;
            int index = 0;
            int n = 0;
            do {
                int n2 = this.peekByte(short1);
                ++short1;
                if (n2 == 0) {
                    final int next = this.peekByte(short1);
                    ++short1;
                    if (next == 0) {
                        more = false;
                    }
                    else {
                        this.textBuffer[index] += (byte)n2;
                        ++index;
                        ++n;
                        this.textBuffer[index] += (byte)next;
                        ++index;
                        ++n;
                    }
                }
                else if (128 > n2 && n2 > -1) {
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    ++n;
                }
                else {
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    n2 = this.peekByte(short1);
                    ++short1;
                    this.textBuffer[index] += (byte)n2;
                    ++index;
                    ++n;
                }
            } while (more);
            if (this.textCount >= 23) {
                for (int j = 0; j < 22; ++j) {
                    this.texts[j] = this.texts[j + 1];
                }
                this.texts[this.textCount] = new String(this.textBuffer);
                this.texts[this.textCount] = this.remapGlyphs(this.texts[this.textCount]);
                this.subState[3] = n;
            }
            else {
                this.texts[this.textCount] = new String(this.textBuffer);
                this.texts[this.textCount] = this.remapGlyphs(this.texts[this.textCount]);
                this.subState[3] = n;
                ++this.textCount;
            }
            this.running = false;
            if (!ScriptInterpreter.host.dialogOpen) {
                ScriptInterpreter.host.dialogOpen = true;
                ScriptInterpreter.host.dialogAnim = 0;
                this.subState[0] = 1;
            }
            else {
                this.subState[0] = 2;
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 1) {
            ++ScriptInterpreter.host.dialogAnim;
            if (ScriptInterpreter.host.dialogAnim >= 5) {
                final int[] subState2 = this.subState;
                final int n8 = 0;
                ++subState2[n8];
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 2) {
            this.clearSubState();
            this.running = true;
        }
    }
    
    /**
     * Moves counter by one per call toward the target short and finishes on the call that finds
     * them equal; 3 toward 5 takes calls at 3, 4 and 5.
     */
    private void opMoveCounter() {
        this.running = false;
        if (this.subState[0] == 0) {
            this.subState[0] = 1;
            this.subState[1] = this.readShort();
        }
        else if (this.subState[0] == 1) {
            if (this.counter == this.subState[1]) {
                this.clearSubState();
                this.running = true;
            }
            else if (this.counter < this.subState[1]) {
                ++this.counter;
            }
            else if (this.counter > this.subState[1]) {
                --this.counter;
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
    }
    
    private void opSetTrackFrame() {
        final int short1 = this.readShort();
        // Negative values keep their low 15 bits with bit 15 set as a flag
        if (short1 < 0) {
            // -2 becomes 32766, and with bit 15 set 65534, the unsigned reading of the same 16
            // bits.
            this.trackFrame[this.currentTrack] = short1 + 32768;
            final int[] trackFrame = this.trackFrame;
            final int currentTrack = this.currentTrack;
            trackFrame[currentTrack] |= 0x8000;
        }
        else {
            this.trackFrame[this.currentTrack] = short1;
        }
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
    }
    
    /**
     * The first call reads a target tile x, stored as pixels, and a speed in pixels per call;
     * later calls move x toward the target and clamp on overshoot. x 0 toward tile 2 at speed 6
     * goes 6, 12, 18, 24, 30, then 36 is clamped to 32 on the sixth move.
     */
    private void opTrackStep() {
        this.running = false;
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
        if (this.trackSteps[this.currentTrack][0] == 65535) {
            this.trackSteps[this.currentTrack][0] = this.readByte();
            this.trackSteps[this.currentTrack][1] = this.readByte();
            final int[] array = this.trackSteps[this.currentTrack];
            final int n = 0;
            array[n] *= 16;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[this.currentTrack][0] == this.trackSteps[this.currentTrack][0]) {
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[this.currentTrack][0] < this.trackSteps[this.currentTrack][0]) {
                final int[] array2 = this.trackPos[this.currentTrack];
                final int n2 = 0;
                array2[n2] += this.trackSteps[this.currentTrack][1];
                // The test is strict, so landing exactly on the target ends the motion only on the
                // next call, through the equality test above.
                if (this.trackPos[this.currentTrack][0] > this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][0] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[this.currentTrack][0] > this.trackSteps[this.currentTrack][0]) {
                final int[] array3 = this.trackPos[this.currentTrack];
                final int n3 = 0;
                array3[n3] -= this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][0] < this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][0] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Same as opTrackStep on y, but the overshoot tests use >= and <=, so an exact landing ends
     * the motion on the same call.
     */
    private void opTrackStepY() {
        this.running = false;
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
        if (this.trackSteps[this.currentTrack][0] == 65535) {
            this.trackSteps[this.currentTrack][0] = this.readByte();
            this.trackSteps[this.currentTrack][1] = this.readByte();
            final int[] array = this.trackSteps[this.currentTrack];
            final int n = 0;
            array[n] *= 16;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[this.currentTrack][1] == this.trackSteps[this.currentTrack][0]) {
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[this.currentTrack][1] < this.trackSteps[this.currentTrack][0]) {
                final int[] array2 = this.trackPos[this.currentTrack];
                final int n2 = 1;
                array2[n2] += this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][1] >= this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][1] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[this.currentTrack][1] > this.trackSteps[this.currentTrack][0]) {
                final int[] array3 = this.trackPos[this.currentTrack];
                final int n3 = 1;
                array3[n3] -= this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][1] <= this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][1] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    private void opTrackRestart() {
        // Adds a new track at the current track's position with an argument short; currentTrack
        // stays where it was.
        this.addTrack(this.trackPos[this.currentTrack][0], this.trackPos[this.currentTrack][1], this.readShort());
    }
    
    private void opTrackRepeat() {
        this.trackFlags[this.currentTrack] = 1;
        ScriptInterpreter.host.needsRepaint = true;
    }
    
    /**
     * Counts trackSteps[1] down by one per call from the operand; slot 0 is set to 0 only to leave
     * the 65535 idle mark. A count of 4 finishes on the fourth call after the one that read it.
     */
    private void opTrackWait() {
        this.running = false;
        if (this.trackSteps[this.currentTrack][0] == 65535) {
            this.trackSteps[this.currentTrack][0] = 0;
            this.trackSteps[this.currentTrack][1] = this.readShort();
        }
        else {
            final int[] array = this.trackSteps[this.currentTrack];
            final int n = 1;
            --array[n];
            if (this.trackSteps[this.currentTrack][1] <= 0) {
                this.resetTrack();
                this.running = true;
            }
        }
    }
    
    /**
     * Operands are a frame base short, a target tile x and a speed. Moving right it alternates
     * frames base+3 and base+4 and ends on base+2; moving left it uses the same frames with 0x8000
     * added (base+32771, base+32772) and ends on base+32770.
     */
    private void opTweenX() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][2] = this.readShort();
            this.trackSteps[currentTrack][0] = this.readByte();
            this.trackSteps[currentTrack][1] = this.readByte();
            this.trackSteps[currentTrack][3] = 0;
            final int[] array = this.trackSteps[currentTrack];
            final int n = 0;
            array[n] *= 16;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[currentTrack][0] == this.trackSteps[currentTrack][0]) {
                this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 2;
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[currentTrack][0] < this.trackSteps[currentTrack][0]) {
                // Alternate between the two walking frames every 16 pixels
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 3) {
                    final int[] array2 = this.trackSteps[currentTrack];
                    final int n2 = 3;
                    ++array2[n2];
                    // 16 / speed is integer division: speed 4 switches frames every 4 calls (16
                    // pixels), speed 5 every 3 calls (15 pixels), and speeds above 16 give 0,
                    // switching on every call.
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 4;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 4) {
                    final int[] array3 = this.trackSteps[currentTrack];
                    final int n3 = 3;
                    ++array3[n3];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 3;
                    }
                }
                else {
                    // Coming from any other frame, the walk starts on base+3 with the counter at
                    // 0.
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 3;
                }
                final int[] array4 = this.trackPos[currentTrack];
                final int n4 = 0;
                array4[n4] += this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][0] >= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 2;
                    this.trackPos[currentTrack][0] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[currentTrack][0] > this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32771) {
                    final int[] array5 = this.trackSteps[currentTrack];
                    final int n5 = 3;
                    ++array5[n5];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32772;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32772) {
                    final int[] array6 = this.trackSteps[currentTrack];
                    final int n6 = 3;
                    ++array6[n6];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32771;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32771;
                }
                final int[] array7 = this.trackPos[currentTrack];
                final int n7 = 0;
                array7[n7] -= this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][0] <= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32770;
                    this.trackPos[currentTrack][0] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Same scheme as opTweenX on y: moving down alternates base+1 and base+32769 and ends on base;
     * moving up alternates base+6 and base+32774 and ends on base+5.
     */
    private void opTweenY() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][2] = this.readShort();
            this.trackSteps[currentTrack][0] = this.readByte();
            this.trackSteps[currentTrack][1] = this.readByte();
            this.trackSteps[currentTrack][3] = 0;
            final int[] array = this.trackSteps[currentTrack];
            final int n = 0;
            array[n] *= 16;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[currentTrack][1] == this.trackSteps[currentTrack][0]) {
                this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2];
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[currentTrack][1] < this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 1) {
                    final int[] array2 = this.trackSteps[currentTrack];
                    final int n2 = 3;
                    ++array2[n2];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32769;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32769) {
                    final int[] array3 = this.trackSteps[currentTrack];
                    final int n3 = 3;
                    ++array3[n3];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 1;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 1;
                }
                final int[] array4 = this.trackPos[currentTrack];
                final int n4 = 1;
                array4[n4] += this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][1] >= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2];
                    this.trackPos[currentTrack][1] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[currentTrack][1] > this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 6) {
                    final int[] array5 = this.trackSteps[currentTrack];
                    final int n5 = 3;
                    ++array5[n5];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32774;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32774) {
                    final int[] array6 = this.trackSteps[currentTrack];
                    final int n6 = 3;
                    ++array6[n6];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 6;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 6;
                }
                final int[] array7 = this.trackPos[currentTrack];
                final int n7 = 1;
                array7[n7] -= this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][1] <= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 5;
                    this.trackPos[currentTrack][1] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Sets the player from tile coordinates with offsets +8 and +16. opSetPlayerPos takes pixel
     * input and adds 24 to y.
     */
    private void opSetPlayerTile() {
        final int byte1 = this.readByte();
        final int byte2 = this.readByte();
        final int n = byte1 * 16;
        final int n2 = byte2 * 16;
        ScriptInterpreter.host.playerX = n + 8;
        ScriptInterpreter.host.playerY = n2 + 16;
    }
    
    /**
     * Phase 0 reads a target tile x, stored as pixels, and a speed; later calls move host.cameraX
     * toward it and clamp on overshoot. 0 toward tile 1 at speed 5 goes 5, 10, 15, then 20 is
     * clamped to 16.
     */
    private void opScrollCameraX() {
        ScriptInterpreter.host.needsRepaint = true;
        this.running = false;
        if (this.subState[0] == 0) {
            this.subState[0] = 1;
            this.subState[1] = this.readByte();
            this.subState[2] = this.readByte();
            final int[] subState = this.subState;
            final int n = 1;
            subState[n] *= 16;
        }
        else {
            if (ScriptInterpreter.host.cameraX == this.subState[1]) {
                this.clearSubState();
                this.running = true;
                return;
            }
            if (ScriptInterpreter.host.cameraX < this.subState[1]) {
                ScriptInterpreter.host.cameraX += this.subState[2];
                if (ScriptInterpreter.host.cameraX >= this.subState[1]) {
                    ScriptInterpreter.host.cameraX = this.subState[1];
                    this.clearSubState();
                    this.running = true;
                }
            }
            else if (ScriptInterpreter.host.cameraX > this.subState[1]) {
                ScriptInterpreter.host.cameraX -= this.subState[2];
                if (ScriptInterpreter.host.cameraX <= this.subState[1]) {
                    ScriptInterpreter.host.cameraX = this.subState[1];
                    this.clearSubState();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Same as opScrollCameraX, on cameraY.
     */
    private void opScrollCameraY() {
        ScriptInterpreter.host.needsRepaint = true;
        this.running = false;
        if (this.subState[0] == 0) {
            this.subState[0] = 1;
            this.subState[1] = this.readByte();
            this.subState[2] = this.readByte();
            final int[] subState = this.subState;
            final int n = 1;
            subState[n] *= 16;
        }
        else {
            if (ScriptInterpreter.host.cameraY == this.subState[1]) {
                this.clearSubState();
                this.running = true;
                return;
            }
            if (ScriptInterpreter.host.cameraY < this.subState[1]) {
                ScriptInterpreter.host.cameraY += this.subState[2];
                if (ScriptInterpreter.host.cameraY >= this.subState[1]) {
                    ScriptInterpreter.host.cameraY = this.subState[1];
                    this.clearSubState();
                    this.running = true;
                }
            }
            else if (ScriptInterpreter.host.cameraY > this.subState[1]) {
                ScriptInterpreter.host.cameraY -= this.subState[2];
                if (ScriptInterpreter.host.cameraY <= this.subState[1]) {
                    ScriptInterpreter.host.cameraY = this.subState[1];
                    this.clearSubState();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * A camera pan like opScrollCameraX, but its state lives in the current track's trackSteps
     * row, with slot 0 set to 1 as the busy mark, and it ends with resetTrack, so subState is left
     * untouched.
     */
    private void opTrackScrollCameraX() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][0] = 1;
            this.trackSteps[currentTrack][1] = this.readByte();
            this.trackSteps[currentTrack][2] = this.readByte();
            final int[] array = this.trackSteps[currentTrack];
            final int n = 1;
            array[n] *= 16;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (ScriptInterpreter.host.cameraX == this.trackSteps[currentTrack][1]) {
                this.resetTrack();
                this.running = true;
            }
            else if (ScriptInterpreter.host.cameraX < this.trackSteps[currentTrack][1]) {
                ScriptInterpreter.host.cameraX += this.trackSteps[currentTrack][2];
                if (ScriptInterpreter.host.cameraX >= this.trackSteps[currentTrack][1]) {
                    ScriptInterpreter.host.cameraX = this.trackSteps[currentTrack][1];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (ScriptInterpreter.host.cameraX > this.trackSteps[currentTrack][1]) {
                ScriptInterpreter.host.cameraX -= this.trackSteps[currentTrack][2];
                if (ScriptInterpreter.host.cameraX <= this.trackSteps[currentTrack][1]) {
                    ScriptInterpreter.host.cameraX = this.trackSteps[currentTrack][1];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Same as opTrackScrollCameraX, but moves cameraY.
     */
    private void opTrackScrollCameraY() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][0] = 1;
            this.trackSteps[currentTrack][1] = this.readByte();
            this.trackSteps[currentTrack][2] = this.readByte();
            final int[] array = this.trackSteps[currentTrack];
            final int n = 1;
            array[n] *= 16;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (ScriptInterpreter.host.cameraY == this.trackSteps[currentTrack][1]) {
                this.resetTrack();
                this.running = true;
            }
            else if (ScriptInterpreter.host.cameraY < this.trackSteps[currentTrack][1]) {
                ScriptInterpreter.host.cameraY += this.trackSteps[currentTrack][2];
                if (ScriptInterpreter.host.cameraY >= this.trackSteps[currentTrack][1]) {
                    ScriptInterpreter.host.cameraY = this.trackSteps[currentTrack][1];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (ScriptInterpreter.host.cameraY > this.trackSteps[currentTrack][1]) {
                ScriptInterpreter.host.cameraY -= this.trackSteps[currentTrack][2];
                if (ScriptInterpreter.host.cameraY <= this.trackSteps[currentTrack][1]) {
                    ScriptInterpreter.host.cameraY = this.trackSteps[currentTrack][1];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Both shorts go through the negative-to-unsigned mapping used by opSetTrackFrame; the byte
     * goes to slots 2 and 3, and the track's frame starts at the first limit.
     */
    private void opSetTrackLimits() {
        final int short1 = this.readShort();
        if (short1 < 0) {
            this.trackLimits[this.currentTrack][0] = short1 + 32768;
            final int[] array = this.trackLimits[this.currentTrack];
            final int n = 0;
            array[n] |= 0x8000;
        }
        else {
            this.trackLimits[this.currentTrack][0] = short1;
        }
        final int short2 = this.readShort();
        if (short2 < 0) {
            this.trackLimits[this.currentTrack][1] = short2 + 32768;
            final int[] array2 = this.trackLimits[this.currentTrack];
            final int n2 = 1;
            array2[n2] |= 0x8000;
        }
        else {
            this.trackLimits[this.currentTrack][1] = short2;
        }
        this.trackLimits[this.currentTrack][2] = this.readByte();
        this.trackLimits[this.currentTrack][3] = this.trackLimits[this.currentTrack][2];
        this.trackFrame[this.currentTrack] = this.trackLimits[this.currentTrack][0];
    }
    
    private void opChangeMap() {
        // mapReady is cleared before the map id changes and host state 6 is requested.
        ScriptInterpreter.host.mapReady = false;
        ScriptInterpreter.host.mapId = this.readByte();
        ScriptInterpreter.host.requestState(6);
    }
    
    private void opAddTrackAt() {
        // Operand order is x tile, x pixel, y tile, y pixel, argument short; (1, 4, 2, 0) places
        // the track at (20, 32).
        this.addTrack(this.readByte() * 16 + this.readByte(), this.readByte() * 16 + this.readByte(), this.readShort());
    }
    
    /**
     * Like opTweenX, but the target is tile*16 plus a pixel byte, read before the speed.
     */
    private void opTweenXPixel() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][2] = this.readShort();
            this.trackSteps[currentTrack][0] = this.readByte();
            final int[] array = this.trackSteps[currentTrack];
            final int n = 0;
            array[n] *= 16;
            final int[] array2 = this.trackSteps[currentTrack];
            final int n2 = 0;
            array2[n2] += this.readByte();
            this.trackSteps[currentTrack][1] = this.readByte();
            this.trackSteps[currentTrack][3] = 0;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[currentTrack][0] == this.trackSteps[currentTrack][0]) {
                this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 2;
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[currentTrack][0] < this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 3) {
                    final int[] array3 = this.trackSteps[currentTrack];
                    final int n3 = 3;
                    ++array3[n3];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 4;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 4) {
                    final int[] array4 = this.trackSteps[currentTrack];
                    final int n4 = 3;
                    ++array4[n4];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 3;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 3;
                }
                final int[] array5 = this.trackPos[currentTrack];
                final int n5 = 0;
                array5[n5] += this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][0] >= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 2;
                    this.trackPos[currentTrack][0] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[currentTrack][0] > this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32771) {
                    final int[] array6 = this.trackSteps[currentTrack];
                    final int n6 = 3;
                    ++array6[n6];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32772;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32772) {
                    final int[] array7 = this.trackSteps[currentTrack];
                    final int n7 = 3;
                    ++array7[n7];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32771;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32771;
                }
                final int[] array8 = this.trackPos[currentTrack];
                final int n8 = 0;
                array8[n8] -= this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][0] <= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32770;
                    this.trackPos[currentTrack][0] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Like opTweenY with a tile-plus-pixel target, read the same way as in opTweenXPixel.
     */
    private void opTweenYPixel() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][2] = this.readShort();
            this.trackSteps[currentTrack][0] = this.readByte();
            final int[] array = this.trackSteps[currentTrack];
            final int n = 0;
            array[n] *= 16;
            final int[] array2 = this.trackSteps[currentTrack];
            final int n2 = 0;
            array2[n2] += this.readByte();
            this.trackSteps[currentTrack][1] = this.readByte();
            this.trackSteps[currentTrack][3] = 0;
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[currentTrack][1] == this.trackSteps[currentTrack][0]) {
                this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2];
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[currentTrack][1] < this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 1) {
                    final int[] array3 = this.trackSteps[currentTrack];
                    final int n3 = 3;
                    ++array3[n3];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32769;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32769) {
                    final int[] array4 = this.trackSteps[currentTrack];
                    final int n4 = 3;
                    ++array4[n4];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 1;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 1;
                }
                final int[] array5 = this.trackPos[currentTrack];
                final int n5 = 1;
                array5[n5] += this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][1] >= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2];
                    this.trackPos[currentTrack][1] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[currentTrack][1] > this.trackSteps[currentTrack][0]) {
                if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 6) {
                    final int[] array6 = this.trackSteps[currentTrack];
                    final int n6 = 3;
                    ++array6[n6];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 32774;
                    }
                }
                else if (this.trackFrame[currentTrack] == this.trackSteps[currentTrack][2] + 32774) {
                    final int[] array7 = this.trackSteps[currentTrack];
                    final int n7 = 3;
                    ++array7[n7];
                    if (this.trackSteps[currentTrack][3] >= 16 / this.trackSteps[currentTrack][1]) {
                        this.trackSteps[currentTrack][3] = 0;
                        this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 6;
                    }
                }
                else {
                    this.trackSteps[currentTrack][3] = 0;
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 6;
                }
                final int[] array8 = this.trackPos[currentTrack];
                final int n8 = 1;
                array8[n8] -= this.trackSteps[currentTrack][1];
                if (this.trackPos[currentTrack][1] <= this.trackSteps[currentTrack][0]) {
                    this.trackFrame[currentTrack] = this.trackSteps[currentTrack][2] + 5;
                    this.trackPos[currentTrack][1] = this.trackSteps[currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Pixel-precise counterpart of opSetPlayerTile with offsets +8 and +24; tile 2 plus 4 pixels
     * on x sets playerX to 44.
     */
    private void opSetPlayerPos() {
        final int n = this.readByte() * 16 + this.readByte();
        final int n2 = this.readByte() * 16 + this.readByte();
        ScriptInterpreter.host.playerX = n + 8;
        ScriptInterpreter.host.playerY = n2 + 24;
    }
    
    private void opResetTracks() {
        this.clearTables();
    }
    
    /**
     * The position gets the same +8/+24 offsets as opAddRegion. Both bounds use (short + 32768) |
     * 0x8000, where + binds tighter than |, while the flags short is passed as read.
     */
    private void opAddFixedRegionRaw() {
        final int n = this.readByte() * 16 + this.readByte() + 8;
        final int n2 = this.readByte() * 16 + this.readByte() + 24;
        int short1 = this.readShort();
        if (short1 < 0) {
            short1 = short1 + 32768 | 0x8000;
        }
        int short2 = this.readShort();
        if (short2 < 0) {
            short2 = short2 + 32768 | 0x8000;
        }
        final int short3 = this.readShort();
        this.addFixedRegion(n, n2, short1, short2, short3);
    }
    
    /**
     * Phase 0 reads the two target addresses and resets choice[0] to 0; phase 1 opens the dialog
     * over five calls; phase 2 handles input; phase 3 closes the dialog and jumps.
     */
    private void opPrompt() {
        this.running = false;
        if (this.subState[0] == 0) {
            this.subState[0] = 1;
            this.subState[1] = this.readShort();
            this.subState[2] = this.readShort();
            ScriptInterpreter.host.choice[0] = 0;
            // An already open dialog skips the opening animation and goes straight to input in
            // phase 2.
            if (!ScriptInterpreter.host.dialogOpen) {
                ScriptInterpreter.host.dialogOpen = true;
                ScriptInterpreter.host.dialogAnim = 0;
                this.subState[0] = 1;
            }
            else {
                this.subState[0] = 2;
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 1) {
            ++ScriptInterpreter.host.dialogAnim;
            if (ScriptInterpreter.host.dialogAnim >= 5) {
                final int[] subState = this.subState;
                final int n = 0;
                ++subState[n];
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 2) {
            // A key in bit 0x1 or 0x2 flips the choice between 0 and 1 with sound 2 and takes
            // precedence; otherwise a key bit in 0x1010 confirms with sound 0 and moves on to
            // phase 3.
            if ((ScriptInterpreter.host.keyState & 0x1) == 0x0 && (ScriptInterpreter.host.keyState & 0x2) == 0x0) {
                if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0) {
                    final int[] subState2 = this.subState;
                    final int n2 = 0;
                    ++subState2[n2];
                    ScriptInterpreter.host.playSystemSound(0);
                }
            }
            else {
                ScriptInterpreter.host.choice[0] = (ScriptInterpreter.host.choice[0] + 1) % 2;
                ScriptInterpreter.host.playSystemSound(2);
            }
            ScriptInterpreter.host.needsRepaint = true;
        }
        else if (this.subState[0] == 3) {
            ScriptInterpreter.host.needsRepaint = true;
            --ScriptInterpreter.host.dialogAnim;
            if (ScriptInterpreter.host.dialogAnim <= 0) {
                // Jump to the address stored for the chosen answer
                this.pc = this.subState[1 + ScriptInterpreter.host.choice[0]];
                this.clearSubState();
                ScriptInterpreter.host.dialogAnim = 0;
                ScriptInterpreter.host.dialogOpen = false;
                this.exitCode = 255;
                this.textCount = 0;
                this.running = true;
                this.currentText = "";
            }
        }
    }
    
    private void opClearScreen() {
        ScriptInterpreter.host.clearScreen();
    }
    
    /**
     * Same negative-to-unsigned mapping as opSetTrackFrame, applied to host.playerFrame.
     */
    private void opSetPlayerFrame() {
        final int short1 = this.readShort();
        if (short1 < 0) {
            ScriptInterpreter.host.playerFrame = short1 + 32768;
            ScriptInterpreter.host.playerFrame |= 0x8000;
        }
        else {
            ScriptInterpreter.host.playerFrame = short1;
        }
    }
    
    private void opAddSpriteRaw() {
        // Operands are tile x, tile y, type byte and argument short; the frame starts at 255.
        this.addSprite(this.readByte() * 16, this.readByte() * 16, 255, this.readByte(), this.readShort());
    }
    
    private void opSetTrackCounter() {
        this.trackCounters[this.currentTrack] = this.readByte();
    }
    
    private void opPlayEffect() {
        // The effect call is bracketed by beginEffect and endEffect on the host.
        final byte byte1 = this.readByte();
        ScriptInterpreter.host.beginEffect();
        ScriptInterpreter.host.playEffect(byte1);
        ScriptInterpreter.host.endEffect();
    }
    
    private void opStopEffects() {
        ScriptInterpreter.host.stopEffects();
    }
    
    private void opPlaySound() {
        final byte byte1 = this.readByte();
        ScriptInterpreter.host.playSound(byte1);
    }
    
    /**
     * Gives the sound to host.voiceChannel, then rotates it 0, 1, 2, 3, 0. Parameter 20 is set to
     * 0 first; channel 0 also plays the sound directly, and on channel 3 parameter 20 is then set
     * to 1.
     */
    private void opPlayVoice() {
        final byte byte1 = this.readByte();
        ScriptInterpreter.host.setChannelSound(ScriptInterpreter.host.voiceChannel, byte1);
        ScriptInterpreter.host.setSoundParam(ScriptInterpreter.host.voiceChannel, 20, 0);
        if (ScriptInterpreter.host.voiceChannel == 0) {
            ScriptInterpreter.host.playSound(byte1);
        }
        else if (ScriptInterpreter.host.voiceChannel == 3) {
            ScriptInterpreter.host.setSoundParam(ScriptInterpreter.host.voiceChannel, 20, 1);
        }
        ++ScriptInterpreter.host.voiceChannel;
        if (ScriptInterpreter.host.voiceChannel >= 4) {
            ScriptInterpreter.host.voiceChannel = 0;
        }
    }
    
    private void opSetVolume() {
        final byte byte1 = this.readByte();
        ScriptInterpreter.host.setVolume(byte1, 1);
    }
    
    /**
     * Same negative-to-unsigned mapping, applied to the frame of currentSprite.
     */
    private void opSetSpriteFrame() {
        final int short1 = this.readShort();
        if (short1 < 0) {
            this.spriteFrame[this.currentSprite] = short1 + 32768;
            final int[] spriteFrame = this.spriteFrame;
            final int currentSprite = this.currentSprite;
            spriteFrame[currentSprite] |= 0x8000;
        }
        else {
            this.spriteFrame[this.currentSprite] = short1;
        }
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
    }
    
    private void opAddSpriteAt() {
        // Operands are tile x, tile y, frame short, type byte and argument short.
        this.addSprite(this.readByte() * 16, this.readByte() * 16, this.readShort(), this.readByte(), this.readShort());
    }
    
    private void opSetLayerLight() {
        // Opcodes 71, 80 and 81 set layer modes 2, 1 and 0; the first two also reset the overlay
        // with 65535.
        ScriptInterpreter.host.layerMode = 2;
        ScriptInterpreter.host.setOverlay(65535);
    }
    
    /**
     * Reads start x, start y, target x and target y. The start is copied to slots 2 and 3, and
     * each per-step delta is a fifth of the distance, with integer division toward zero: 0 to 23
     * gives 4 and 0 to -23 gives -4.
     */
    private void opGlideScene() {
        ScriptInterpreter.host.fadeParams[0] = this.readShort();
        ScriptInterpreter.host.fadeParams[1] = this.readShort();
        ScriptInterpreter.host.fadeParams[2] = ScriptInterpreter.host.fadeParams[0];
        ScriptInterpreter.host.fadeParams[3] = ScriptInterpreter.host.fadeParams[1];
        ScriptInterpreter.host.fadeTargets[0] = this.readShort();
        ScriptInterpreter.host.fadeTargets[1] = this.readShort();
        ScriptInterpreter.host.fadeTargets[2] = (ScriptInterpreter.host.fadeTargets[0] - ScriptInterpreter.host.fadeParams[0]) / 5;
        ScriptInterpreter.host.fadeTargets[3] = (ScriptInterpreter.host.fadeTargets[1] - ScriptInterpreter.host.fadeParams[1]) / 5;
        ScriptInterpreter.host.fadeTargets[4] = 0;
        ScriptInterpreter.host.fadeMode = 1;
        ScriptInterpreter.host.playSystemSound(10);
    }
    
    /**
     * The phase lives in trackSteps[0]: 65535 to start, 1 while animating, 2 for an eight-call
     * hold. With no frame (255) it reads and ignores the type byte and ends at once.
     */
    private void opTrackAnimate() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            if (this.trackFrame[currentTrack] == 255) {
                this.readByte();
                ScriptInterpreter.host.endAnimation();
                this.resetTrack();
                this.running = true;
                return;
            }
            this.trackSteps[currentTrack][0] = 1;
            // Slot 1 starts at the frame's height, while byte values 2, 3 and 5 start it at 0 with
            // the height kept in slot 3 as the goal. Bit 16 of the frame marks the animation as
            // running.
            this.trackSteps[currentTrack][1] = ScriptInterpreter.host.getFrameHeight(this.trackFrame[currentTrack]);
            final int[] array = this.trackFrame;
            final int n = currentTrack;
            array[n] |= 0x10000;
            final byte byte1 = this.readByte();
            ScriptInterpreter.host.setAnimation(byte1);
            if (byte1 == 2 || byte1 == 3 || byte1 == 5) {
                this.trackSteps[currentTrack][3] = this.trackSteps[currentTrack][1];
                this.trackSteps[currentTrack][1] = 0;
            }
        }
        else if (this.trackSteps[currentTrack][0] == 1) {
            // Phase 1 branches on host.animationType, not on the byte read in phase 0: 1 and 4
            // shrink slot 1 by 2 and by 1 down to 0, 2 grows it by 2 and 3 and 5 by 1 up to slot
            // 3, and 0 ends the animation with no frame.
            if (ScriptInterpreter.host.animationType == 1) {
                final int[] array2 = this.trackSteps[currentTrack];
                final int n2 = 1;
                array2[n2] -= 2;
                if (this.trackSteps[currentTrack][1] <= 0) {
                    this.trackSteps[currentTrack][0] = 2;
                    this.trackSteps[currentTrack][1] = 0;
                    this.trackSteps[currentTrack][2] = 0;
                }
            }
            else if (ScriptInterpreter.host.animationType == 2) {
                final int[] array3 = this.trackSteps[currentTrack];
                final int n3 = 1;
                array3[n3] += 2;
                if (this.trackSteps[currentTrack][1] >= this.trackSteps[currentTrack][3]) {
                    this.trackSteps[currentTrack][0] = 2;
                    this.trackSteps[currentTrack][1] = this.trackSteps[currentTrack][3];
                    this.trackSteps[currentTrack][2] = 0;
                }
            }
            else if (ScriptInterpreter.host.animationType == 3) {
                final int[] array4 = this.trackSteps[currentTrack];
                final int n4 = 1;
                ++array4[n4];
                if (this.trackSteps[currentTrack][1] >= this.trackSteps[currentTrack][3]) {
                    this.trackSteps[currentTrack][0] = 2;
                    this.trackSteps[currentTrack][1] = this.trackSteps[currentTrack][3];
                    this.trackSteps[currentTrack][2] = 0;
                }
            }
            else if (ScriptInterpreter.host.animationType == 4) {
                final int[] array5 = this.trackSteps[currentTrack];
                final int n5 = 1;
                --array5[n5];
                if (this.trackSteps[currentTrack][1] <= 0) {
                    this.trackSteps[currentTrack][0] = 2;
                    this.trackSteps[currentTrack][1] = 0;
                    this.trackSteps[currentTrack][2] = 0;
                }
            }
            else if (ScriptInterpreter.host.animationType == 5) {
                final int[] array6 = this.trackSteps[currentTrack];
                final int n6 = 1;
                ++array6[n6];
                if (this.trackSteps[currentTrack][1] >= this.trackSteps[currentTrack][3]) {
                    this.trackSteps[currentTrack][0] = 2;
                    this.trackSteps[currentTrack][1] = this.trackSteps[currentTrack][3];
                    this.trackSteps[currentTrack][2] = 0;
                }
            }
            else if (ScriptInterpreter.host.animationType == 0) {
                this.trackFrame[currentTrack] = 255;
                this.resetTrack();
                this.running = true;
            }
        }
        else if (this.trackSteps[currentTrack][0] == 2) {
            final int[] array7 = this.trackSteps[currentTrack];
            final int n7 = 2;
            ++array7[n7];
            // After eight calls, types 1 and 3 drop the frame to 255, while types 2, 4 and 5 keep
            // it and clear bit 16 with 0xFFFEFFFF.
            if (this.trackSteps[currentTrack][2] >= 8) {
                if (ScriptInterpreter.host.animationType == 1 || ScriptInterpreter.host.animationType == 3) {
                    this.trackFrame[currentTrack] = 255;
                }
                else if (ScriptInterpreter.host.animationType == 2 || ScriptInterpreter.host.animationType == 4 || ScriptInterpreter.host.animationType == 5) {
                    final int[] array8 = this.trackFrame;
                    final int n8 = currentTrack;
                    array8[n8] &= 0xFFFEFFFF;
                }
                ScriptInterpreter.host.endAnimation();
                this.resetTrack();
                this.running = true;
            }
        }
    }
    
    private void opPlayEffectAt() {
        final byte byte1 = this.readByte();
        final byte byte2 = this.readByte();
        ScriptInterpreter.host.beginEffect();
        ScriptInterpreter.host.playEffectAt(byte1, byte2);
        ScriptInterpreter.host.endEffect();
    }
    
    /**
     * Moves the track to a pixel target over a number of steps: each call adds the remaining
     * distance divided by the remaining steps, counts down, and snaps to the target on the last
     * step. x 0 to 10 over 3 steps moves by 3, 3 and then 4.
     */
    private void opMoveTo() {
        final int currentTrack = this.currentTrack;
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
        this.running = false;
        if (this.trackSteps[currentTrack][0] == 65535) {
            this.trackSteps[currentTrack][0] = 1;
            // Target operands are x tile, x pixel, y tile, y pixel, then the step-count byte.
            final int n = this.readByte() * 16 + this.readByte();
            final int n2 = this.readByte() * 16 + this.readByte();
            final byte byte1 = this.readByte();
            this.trackSteps[currentTrack][1] = n;
            this.trackSteps[currentTrack][2] = n2;
            this.trackSteps[currentTrack][3] = byte1;
        }
        else if (this.trackSteps[currentTrack][0] == 1) {
            final int n3 = (this.trackSteps[currentTrack][1] - this.trackPos[currentTrack][0]) / this.trackSteps[currentTrack][3];
            final int n4 = (this.trackSteps[currentTrack][2] - this.trackPos[currentTrack][1]) / this.trackSteps[currentTrack][3];
            final int[] array = this.trackSteps[currentTrack];
            final int n5 = 3;
            --array[n5];
            final int[] array2 = this.trackPos[currentTrack];
            final int n6 = 0;
            array2[n6] += n3;
            final int[] array3 = this.trackPos[currentTrack];
            final int n7 = 1;
            array3[n7] += n4;
            if (this.trackSteps[currentTrack][3] <= 0) {
                this.trackPos[currentTrack][0] = this.trackSteps[currentTrack][1];
                this.trackPos[currentTrack][1] = this.trackSteps[currentTrack][2];
                this.resetTrack();
                this.running = true;
            }
        }
    }
    
    private void opSetOverlayDefault() {
        ScriptInterpreter.host.setOverlay(65535);
    }
    
    private void opRefreshOverlay() {
        ScriptInterpreter.host.refreshOverlay();
    }
    
    private void opShakeScene() {
        // resetFade runs first, then fade mode 2 takes two parameters with slot 2 at 0.
        ScriptInterpreter.host.resetFade();
        ScriptInterpreter.host.fadeMode = 2;
        ScriptInterpreter.host.fadeParams[0] = this.readShort();
        ScriptInterpreter.host.fadeParams[1] = this.readShort();
        ScriptInterpreter.host.fadeParams[2] = 0;
    }
    
    private void opResetSceneOffset() {
        ScriptInterpreter.host.resetFade();
        ScriptInterpreter.host.fadeMode = 0;
        final int[] fadeParams = ScriptInterpreter.host.fadeParams;
        fadeParams[2] = (fadeParams[1] = (fadeParams[0] = 0));
    }
    
    private void opSetLayerDark() {
        ScriptInterpreter.host.layerMode = 1;
        ScriptInterpreter.host.setOverlay(65535);
    }
    
    private void opSetLayerOff() {
        ScriptInterpreter.host.layerMode = 0;
        ScriptInterpreter.host.overlayTimer = 0;
        ScriptInterpreter.host.overlayLevel = 0;
        ScriptInterpreter.host.refreshOverlay();
    }
    
    private void opSetFallback() {
        this.fallbackPc = this.readShort();
    }
    
    /**
     * All four channels get sound 255 and parameter 20 set to 2, and the voice rotation restarts
     * at channel 0.
     */
    private void opResetChannels() {
        ScriptInterpreter.host.voiceChannel = 0;
        for (int i = 0; i < 4; ++i) {
            ScriptInterpreter.host.setChannelSound(i, 255);
            ScriptInterpreter.host.setSoundParam(i, 20, 2);
        }
    }
    
    /**
     * Waits for a key bit in 0x1010, then on the next call blanks all lines and ids; unlike
     * opResetTexts it leaves dialogOpen and dialogAnim as they are.
     */
    private void opClearDialog() {
        this.running = false;
        if (this.subState[0] == 0) {
            ScriptInterpreter.host.needsRepaint = true;
            if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0) {
                this.subState[0] = 1;
            }
        }
        else if (this.subState[0] == 1) {
            for (int i = 0; i < 24; ++i) {
                this.texts[i] = "";
                this.textCount = 0;
                this.textIds[i] = 0;
            }
            this.clearSubState();
            this.textCount = 0;
            this.running = true;
        }
    }
    
    /**
     * Both bounds use the negative-to-unsigned mapping and go to the region chosen through cursor
     * by opcode 114.
     */
    private void opSetRegionBounds() {
        int short1 = this.readShort();
        if (short1 < 0) {
            short1 = short1 + 32768 | 0x8000;
        }
        int short2 = this.readShort();
        if (short2 < 0) {
            short2 = short2 + 32768 | 0x8000;
        }
        this.regionBounds[this.cursor][0] = short1;
        this.regionBounds[this.cursor][1] = short2;
    }
    
    /**
     * Like opTrackStep with a target of tile*16 plus a pixel byte; the overshoot tests are strict,
     * as in opTrackStep.
     */
    private void opTrackStepPixel() {
        this.running = false;
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
        if (this.trackSteps[this.currentTrack][0] == 65535) {
            this.trackSteps[this.currentTrack][0] = this.readByte();
            final int[] array = this.trackSteps[this.currentTrack];
            final int n = 0;
            array[n] *= 16;
            final int[] array2 = this.trackSteps[this.currentTrack];
            final int n2 = 0;
            array2[n2] += this.readByte();
            this.trackSteps[this.currentTrack][1] = this.readByte();
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[this.currentTrack][0] == this.trackSteps[this.currentTrack][0]) {
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[this.currentTrack][0] < this.trackSteps[this.currentTrack][0]) {
                final int[] array3 = this.trackPos[this.currentTrack];
                final int n3 = 0;
                array3[n3] += this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][0] > this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][0] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[this.currentTrack][0] > this.trackSteps[this.currentTrack][0]) {
                final int[] array4 = this.trackPos[this.currentTrack];
                final int n4 = 0;
                array4[n4] -= this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][0] < this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][0] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    /**
     * Like opTrackStepY, with the same pixel target as opTrackStepPixel.
     */
    private void opTrackStepYPixel() {
        this.running = false;
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
        if (this.trackSteps[this.currentTrack][0] == 65535) {
            this.trackSteps[this.currentTrack][0] = this.readByte();
            final int[] array = this.trackSteps[this.currentTrack];
            final int n = 0;
            array[n] *= 16;
            final int[] array2 = this.trackSteps[this.currentTrack];
            final int n2 = 0;
            array2[n2] += this.readByte();
            this.trackSteps[this.currentTrack][1] = this.readByte();
        }
        else {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.trackPos[this.currentTrack][1] == this.trackSteps[this.currentTrack][0]) {
                this.resetTrack();
                this.running = true;
            }
            else if (this.trackPos[this.currentTrack][1] < this.trackSteps[this.currentTrack][0]) {
                final int[] array3 = this.trackPos[this.currentTrack];
                final int n3 = 1;
                array3[n3] += this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][1] >= this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][1] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
            else if (this.trackPos[this.currentTrack][1] > this.trackSteps[this.currentTrack][0]) {
                final int[] array4 = this.trackPos[this.currentTrack];
                final int n4 = 1;
                array4[n4] -= this.trackSteps[this.currentTrack][1];
                if (this.trackPos[this.currentTrack][1] <= this.trackSteps[this.currentTrack][0]) {
                    this.trackPos[this.currentTrack][1] = this.trackSteps[this.currentTrack][0];
                    this.resetTrack();
                    this.running = true;
                }
            }
        }
    }
    
    private void opPlaySystemSound() {
        ScriptInterpreter.host.playSystemSound(this.readByte());
    }
    
    private void opPlayMusic() {
        final byte byte1 = this.readByte();
        // The track restarts only when isMusicPlaying reports false for it, and music is resumed
        // whenever the host reports it off.
        if (!ScriptInterpreter.host.isMusicPlaying(byte1)) {
            ScriptInterpreter.host.stopMusic();
            ScriptInterpreter.host.playMusic(byte1);
        }
        if (!ScriptInterpreter.host.isMusicOn()) {
            ScriptInterpreter.host.resumeMusic();
        }
    }
    
    private void opStopMusic() {
        ScriptInterpreter.host.stopMusic();
    }
    
    private void opFlushAll() {
        ScriptInterpreter.host.flushAll();
    }
    
    private void opRefresh() {
        ScriptInterpreter.host.refresh();
    }
    
    /**
     * Saves each channel's sound and parameter 20 into host.channelBackup. opRestoreChannels
     * restores them and replays channel 0's sound, so it expects this to have run first.
     */
    private void opSaveChannels() {
        for (int i = 0; i < 4; ++i) {
            ScriptInterpreter.host.channelBackup[i][0] = ScriptInterpreter.host.getChannelSound(i);
            ScriptInterpreter.host.channelBackup[i][1] = ScriptInterpreter.host.getSoundParam(i, 20);
        }
    }
    
    private void opRestoreChannels() {
        for (int i = 0; i < 4; ++i) {
            ScriptInterpreter.host.setChannelSound(i, ScriptInterpreter.host.channelBackup[i][0]);
            ScriptInterpreter.host.setSoundParam(i, 20, ScriptInterpreter.host.channelBackup[i][1]);
        }
        ScriptInterpreter.host.playSound(ScriptInterpreter.host.channelBackup[0][0]);
    }
    
    /**
     * Phase 0 reads a flag index and goes straight to phase 2 if the flag is already set; phase 1
     * polls the flag on each call; phase 2 waits for a key bit in 0x1010; phase 3 lowers
     * dialogAnim by one per call and closes the dialog at 0 or below.
     */
    private void opWaitFlag() {
        this.running = false;
        if (this.subState[0] == 0) {
            final byte byte1 = this.readByte();
            this.subState[1] = byte1;
            ScriptInterpreter.host.needsRepaint = true;
            if (this.switchFlags[byte1] != 0) {
                this.subState[0] = 2;
            }
            else {
                this.subState[0] = 1;
            }
        }
        else if (this.subState[0] == 1) {
            ScriptInterpreter.host.needsRepaint = true;
            final int n = this.subState[1];
            if (this.switchFlags[n] != 0) {
                this.subState[0] = 2;
            }
        }
        else if (this.subState[0] == 2) {
            ScriptInterpreter.host.needsRepaint = true;
            if ((ScriptInterpreter.host.keyState & 0x1010) != 0x0) {
                this.subState[0] = 3;
            }
        }
        else if (this.subState[0] == 3) {
            ScriptInterpreter.host.needsRepaint = true;
            --ScriptInterpreter.host.dialogAnim;
            if (ScriptInterpreter.host.dialogAnim <= 0) {
                this.clearSubState();
                ScriptInterpreter.host.dialogAnim = 0;
                ScriptInterpreter.host.dialogOpen = false;
                this.exitCode = 255;
                this.textCount = 0;
                this.running = true;
                this.currentText = "";
            }
        }
    }
    
    private void opSetState() {
        // One handler for two opcodes: 96 passes the byte to setPrimaryState and 112 to
        // setSecondaryState.
        final byte byte1 = this.readByte();
        if (this.opcode == 96) {
            ScriptInterpreter.host.setPrimaryState(byte1);
        }
        else if (this.opcode == 112) {
            ScriptInterpreter.host.setSecondaryState(byte1);
        }
    }
    
    private void opAddEffectPlain() {
        // Operands are tile x, tile y and an argument byte.
        this.addEffect(this.readByte() * 16, this.readByte() * 16, this.readByte());
    }
    
    private void opAddSpriteTimed() {
        this.addSprite(this.readByte() * 16, this.readByte() * 16, this.readShort(), this.readByte(), this.readShort());
        // The delay byte follows the sprite operands and is written at the newest sprite index.
        this.spriteDelay[this.spriteCount - 1] = this.readByte();
    }
    
    /**
     * The target is tile*16 + pixel - 4 on x and tile*16 + pixel + 8 on y, stored relative to the
     * camera in all ten targetOffsets rows. x tile 5, pixel 0 with cameraX 32 gives 76 - 32 = 44.
     */
    private void opSetTarget() {
        int n = this.readByte() * 16 + this.readByte() - 4;
        final int n2 = n - ScriptInterpreter.host.cameraX;
        int n3 = this.readByte() * 16 + this.readByte() + 8;
        final int n4 = n3 - ScriptInterpreter.host.cameraY;
        for (int i = 0; i < 10; ++i) {
            ScriptInterpreter.host.targetOffsets[i][0] = n2;
            ScriptInterpreter.host.targetOffsets[i][1] = n4;
        }
        ScriptInterpreter.host.targetActive = 1;
    }
    
    /**
     * Opcodes 104 and 105. Same flag wait as opWaitFlag, without the key wait. Then 105 sets the
     * text count to 0 and continues, while 104 closes the dialog.
     */
    private void opWaitFlagNoKey() {
        this.running = false;
        if (this.subState[0] == 0) {
            final byte byte1 = this.readByte();
            this.subState[1] = byte1;
            ScriptInterpreter.host.needsRepaint = true;
            if (this.switchFlags[byte1] != 0) {
                this.subState[0] = 2;
            }
            else {
                this.subState[0] = 1;
            }
        }
        else if (this.subState[0] == 1) {
            ScriptInterpreter.host.needsRepaint = true;
            final int n = this.subState[1];
            if (this.switchFlags[n] != 0) {
                this.subState[0] = 2;
            }
        }
        else if (this.subState[0] == 2) {
            ScriptInterpreter.host.needsRepaint = true;
            if (this.opcode == 105) {
                this.clearSubState();
                this.textCount = 0;
                this.running = true;
            }
            else {
                --ScriptInterpreter.host.dialogAnim;
                if (ScriptInterpreter.host.dialogAnim <= 0) {
                    this.clearSubState();
                    ScriptInterpreter.host.dialogAnim = 0;
                    ScriptInterpreter.host.dialogOpen = false;
                    this.exitCode = 255;
                    this.textCount = 0;
                    this.running = true;
                    this.currentText = "";
                }
            }
        }
    }
    
    private void opUpdateScreen() {
        ScriptInterpreter.host.updateScreen();
    }
    
    private void opSetLights() {
        ScriptInterpreter.host.setLights();
    }
    
    private void opSetRegionIndex() {
        // The same byte goes to cursor and to host.regionIndex.
        this.cursor = (ScriptInterpreter.host.regionIndex = this.readByte());
    }
    
    private void opSetPage() {
        // Operand 0 sets pageMode 1 and 1 sets 2; other values change nothing.
        final byte byte1 = this.readByte();
        if (byte1 == 0) {
            ScriptInterpreter.host.pageMode = 1;
        }
        else if (byte1 == 1) {
            ScriptInterpreter.host.pageMode = 2;
        }
    }
    
    private void opLinkTrack() {
        // Records currentTrack on the host together with a byte value.
        ScriptInterpreter.host.linkedValue = this.readByte();
        ScriptInterpreter.host.linkedTrack = this.currentTrack;
    }
    
    private void opAddSpriteBlank() {
        // Pixel-precise placement, tile*16 + pixel on both axes, with frame 255, then a type byte
        // and an argument short.
        this.addSprite(this.readByte() * 16 + this.readByte(), this.readByte() * 16 + this.readByte(), 255, this.readByte(), this.readShort());
    }
    
    private void opSetTrackOffset() {
        int n = this.readShort();
        // 255 means: take the base of the player's current facing
        if (n == 255) {
            // Player frames fold to a facing base: 0, 1 and 32769 give 0; 2, 3 and 4 give 2; 5, 6
            // and 32774 give 5; 32770..32772 give 32770; other frames pass through unchanged.
            n = ScriptInterpreter.host.playerFrame;
            if (n == 32769 || n == 1 || n == 0) {
                n = 0;
            }
            else if (n == 4 || n == 3 || n == 2) {
                n = 2;
            }
            else if (n == 32774 || n == 6 || n == 5) {
                n = 5;
            }
            else if (n == 32772 || n == 32771 || n == 32770) {
                n = 32770;
            }
        }
        // The offset is added to host.playerFrameBase, and a negative sum gets the bit-15 mapping.
        // Base 14 with player frame 3 gives offset 2 and frame 16.
        final int n2 = ScriptInterpreter.host.playerFrameBase + n;
        if (n2 < 0) {
            this.trackFrame[this.currentTrack] = n2 + 32768;
            final int[] trackFrame = this.trackFrame;
            final int currentTrack = this.currentTrack;
            trackFrame[currentTrack] |= 0x8000;
        }
        else {
            this.trackFrame[this.currentTrack] = n2;
        }
        ScriptInterpreter.host.needsRepaint = true;
        ScriptInterpreter.host.spritesDirty = true;
    }
}
