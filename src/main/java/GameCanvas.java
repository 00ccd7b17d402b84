/*
 * Drives the frame loop and input on a full-screen canvas. requestRedraw schedules run through the
 * display's callSerially; run calls CODII.update twice, repaints, waits out the rest of a 50 ms
 * frame and reschedules itself. Key events build a held-key bitmask that CODII copies each frame
 * through snapshotKeys, which also works out new presses and double presses. paint draws CODII's
 * screen and then a two-sided message bar set by showMessage, whose timeout counts down once per
 * paint and slides the bar away over its last three paints.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable
{
    CODII app;
    /**
     * Fixed at 128 by 128 by the constructor.
     */
    static int screenHeight;
    static int screenWidth;
    static int halfWidth;
    static int halfHeight;
    static int keysHeld;
    static int digitAction;
    static int digitKey;
    /**
     * Frames counted within the current one-second window.
     */
    static long fpsWindowStart;
    static int frameCount;
    /**
     * When true, keyPressed maps digits through altDigitActions instead of digitActions.
     */
    static boolean altKeyMap;
    /**
     * Time and mask of the last new press, used to detect double presses.
     */
    static long lastInputTime;
    static int lastInputKey;
    /**
     * True while the double-pressed keys stay held.
     */
    static boolean repeatPending;
    static int[] digitActions;
    static int[] altDigitActions;
    static String pendingLeft;
    static String pendingRight;
    /**
     * Paints left before the bar disappears; -1 shows the bar with no countdown.
     */
    static int pendingTimeout;
    static int textY;
    static int textColor;
    static Font font;
    /**
     * Frames until the soft keys are released automatically; 0 means no release is armed.
     */
    static byte releaseDelay;
    static long frameNumber;
    /**
     * False during the first update call of a frame and true during the second.
     */
    static boolean renderPhase;
    public static boolean soundOn;
    /**
     * playSound plays only when both soundAvailable and soundOn are true.
     */
    public static boolean soundAvailable;
    public static Sound lowTone;
    public static Sound midTone;
    public static Sound highTone;
    
    GameCanvas(final CODII app) {
        super();
        this.app = app;
        GameCanvas.screenHeight = 128;
        GameCanvas.screenWidth = 128;
        GameCanvas.halfWidth = GameCanvas.screenWidth / 2;
        GameCanvas.halfHeight = GameCanvas.screenHeight / 2;
        loadSounds();
    }
    
    public final void paint(final Graphics g) {
        // Timeouts 1 to 3 slide the bar down: textY = screenHeight - fontHeight*timeout/4, so with
        // a 12-pixel font a timeout of 2 gives 128 - 6 = 122. Timeout 0 puts the bar at
        // screenHeight; -1 and values above 3 show it fully.
        GameCanvas.textY = ((GameCanvas.pendingTimeout != -1 && GameCanvas.pendingTimeout <= 3) ? ((GameCanvas.pendingTimeout != 0) ? (GameCanvas.screenHeight - (GameCanvas.font.getHeight() * GameCanvas.pendingTimeout >> 2)) : GameCanvas.screenHeight) : (GameCanvas.screenHeight - GameCanvas.font.getHeight()));
        // -1 never counts down, so such a message stays until it is replaced.
        if (GameCanvas.pendingTimeout > 0) {
            --GameCanvas.pendingTimeout;
        }
        CODII.render(g);
        // Drawn after CODII.render so the bar sits over the frame. The left text is anchored
        // top-left at x 2 and the right text top-right 2 pixels from the edge.
        if (GameCanvas.pendingTimeout != 0 && GameCanvas.textY <= GameCanvas.screenHeight) {
            g.setColor(GameCanvas.textColor);
            g.setFont(GameCanvas.font);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawString(GameCanvas.pendingLeft, 2, GameCanvas.textY, 20);
            g.drawString(GameCanvas.pendingRight, GameCanvas.screenWidth - 2, GameCanvas.textY, 24);
        }
    }
    
    static void showMessage(final String pendingLeft, final String pendingRight, final int pendingTimeout, final int textColor) {
        GameCanvas.pendingLeft = pendingLeft;
        GameCanvas.pendingRight = pendingRight;
        GameCanvas.pendingTimeout = pendingTimeout;
        GameCanvas.textColor = textColor;
    }
    
    /**
     * keysPressed holds the bits set now that were not set in the previous snapshot. Example: a
     * previous mask of 0x4 and a held mask of 0x6 give 0x2.
     */
    final void snapshotKeys() {
        CODII.keysHeld = GameCanvas.keysHeld;
        CODII.keysPressed = (GameCanvas.keysHeld & ~CODII.keysPrevious);
        CODII.keysPrevious = GameCanvas.keysHeld;
        CODII.digitAction = GameCanvas.digitAction;
        // 0x3FF000 covers the ten digit bits, 4096 << 0 to 4096 << 9, so numberKey is set only on
        // a new digit press.
        if ((CODII.keysPressed & 0x3FF000) != 0x0) {
            CODII.numberKey = GameCanvas.digitKey;
        }
        else {
            CODII.numberKey = -1;
        }
        // A repeated press within 300 ms is flagged as a double press
        if (CODII.keysPressed != 0) {
            if (CODII.keysPressed == GameCanvas.lastInputKey && System.currentTimeMillis() - GameCanvas.lastInputTime < 300L) {
                CODII.keysPressed |= 0x1000000;
                GameCanvas.repeatPending = true;
            }
            else {
                GameCanvas.lastInputKey = CODII.keysPressed;
            }
            GameCanvas.lastInputTime = System.currentTimeMillis();
        }
        // The double-press flag stays on keysHeld while exactly the same mask remains held; any
        // change clears repeatPending.
        if (GameCanvas.repeatPending && CODII.keysHeld == GameCanvas.lastInputKey) {
            CODII.keysHeld |= 0x1000000;
        }
        else {
            GameCanvas.repeatPending = false;
        }
    }
    
    static void clearKeys() {
        GameCanvas.keysHeld = 0;
        GameCanvas.digitAction = -1;
    }
    
    /**
     * Maps a key code to one bit: left 1, right 2, up 4, down 8, fire or select 2048, soft key
     * codes -6 and -7 to 512 and 1024, '*' to 0x800000 and '#' to 0x400000. Other codes go through
     * the MIDP game action, and anything unmapped gives 0.
     */
    private int translateKey(final int keyCode) {
        switch (keyCode) {
            case 42: {
                return 8388608;
            }
            case 35: {
                return 4194304;
            }
            case -1: {
                return 4;
            }
            case -2: {
                return 8;
            }
            case -3: {
                return 1;
            }
            case -4: {
                return 2;
            }
            case -5: {
                return 2048;
            }
            case -6: {
                return 512;
            }
            case -7: {
                return 1024;
            }
            default: {
                switch (this.getGameAction(keyCode)) {
                    case 1: {
                        return 4;
                    }
                    case 2: {
                        return 1;
                    }
                    case 5: {
                        return 2;
                    }
                    case 6: {
                        return 8;
                    }
                    case 8: {
                        return 2048;
                    }
                    default: {
                        return 0;
                    }
                }
            }
        }
    }
    
    protected final void keyPressed(final int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            // Digits use bits 12 to 21; for example, key '3' sets 4096 << 3 = 0x8000.
            GameCanvas.keysHeld |= 4096 << keyCode - 48;
            if (GameCanvas.altKeyMap) {
                GameCanvas.digitAction = GameCanvas.altDigitActions[keyCode - 48];
            }
            else {
                GameCanvas.digitAction = GameCanvas.digitActions[keyCode - 48];
            }
            GameCanvas.digitKey = keyCode - 48;
        }
        else {
            GameCanvas.digitKey = -1;
            final int action = this.translateKey(keyCode);
            GameCanvas.keysHeld |= action;
            // Pressing a direction clears its opposite, so a new press cancels the earlier one.
            if (action == 8) {
                GameCanvas.keysHeld &= 0xFFFFFFFB;
            }
            if (action == 4) {
                GameCanvas.keysHeld &= 0xFFFFFFF7;
            }
            if (action == 1) {
                GameCanvas.keysHeld &= 0xFFFFFFFD;
            }
            if (action == 2) {
                GameCanvas.keysHeld &= 0xFFFFFFFE;
            }
            // A soft key press arms the automatic release below, since those key-up events may not
            // arrive.
            if ((action == 512 || action == 1024) && GameCanvas.releaseDelay == 0) {
                GameCanvas.releaseDelay = 3;
            }
        }
    }
    
    protected final void keyReleased(final int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            GameCanvas.keysHeld &= ~(4096 << keyCode - 48);
            GameCanvas.digitAction = -1;
            GameCanvas.digitKey = -1;
        }
        else {
            // A release clears the translated bit; a result of 0 clears nothing.
            GameCanvas.keysHeld &= ~this.translateKey(keyCode);
        }
    }
    
    static void collectGarbage() {
        System.gc();
    }
    
    /**
     * Hiding the canvas starts the suspend sequence in CODII.
     */
    protected final void hideNotify() {
        CODII.suspendGame();
    }
    
    protected final void showNotify() {
    }
    
    /**
     * Schedules run on the display thread; run keeps rescheduling itself, so this call starts the
     * loop.
     */
    final synchronized void requestRedraw() {
        Display.getDisplay(this.app).callSerially(this);
    }
    
    public final void run() {
        ++GameCanvas.frameNumber;
        final long frameStart = System.currentTimeMillis();
        // The first update runs with renderPhase false and the second with it true.
        GameCanvas.renderPhase = false;
        CODII.update();
        GameCanvas.renderPhase = true;
        CODII.update();
        this.repaint();
        // serviceRepaints makes paint finish before the frame is timed.
        this.serviceRepaints();
        final long now = System.currentTimeMillis();
        if (now - GameCanvas.fpsWindowStart >= 1000L) {
            GameCanvas.fpsWindowStart = now;
            GameCanvas.frameCount = 0;
        }
        else {
            ++GameCanvas.frameCount;
        }
        final long elapsed = now - frameStart;
        // Frames shorter than 50 ms wait out the remainder, holding the loop near 20 frames per
        // second; for example, a 30 ms frame waits 20 ms.
        if (elapsed < 50L) {
            try {
                synchronized (this) {
                    this.wait(50L - elapsed);
                }
            }
            catch (Exception ex) {}
        }
        try {
            Thread.yield();
        }
        catch (Exception ex2) {}
        // Soft keys are released automatically a few frames after being pressed
        if (GameCanvas.releaseDelay > 0) {
            --GameCanvas.releaseDelay;
            if (GameCanvas.releaseDelay == 0) {
                // Releasing both soft key codes clears bits 512 and 1024 whether or not a key-up
                // event arrived.
                this.keyReleased(-6);
                this.keyReleased(-7);
            }
        }
        // Rescheduling at the end is what makes run repeat every frame.
        Display.getDisplay(this.app).callSerially(this);
    }
    
    /**
     * Creates three tones by frequency and duration: 300 for 250 ms, 400 for 100 ms and 800 for 50
     * ms. Each is played once and stopped straight away.
     */
    private static void loadSounds() {
        (GameCanvas.lowTone = new Sound(300, 250L)).play(1);
        GameCanvas.lowTone.stop();
        (GameCanvas.midTone = new Sound(400, 100L)).play(1);
        GameCanvas.midTone.stop();
        (GameCanvas.highTone = new Sound(800, 50L)).play(1);
        GameCanvas.highTone.stop();
    }
    
    /**
     * Ids 0 and 4 play the low tone, 1 the high tone, and 2 and 3 the middle tone; other ids play
     * nothing.
     */
    static void playSound(final int id) {
        if (!GameCanvas.soundAvailable) {
            return;
        }
        if (GameCanvas.soundOn) {
            switch (id) {
                case 0:
                case 4: {
                    GameCanvas.lowTone.play(1);
                    break;
                }
                case 1: {
                    GameCanvas.highTone.play(1);
                    break;
                }
                case 2:
                case 3: {
                    GameCanvas.midTone.play(1);
                    break;
                }
            }
        }
    }
    
    static {
        GameCanvas.keysHeld = 0;
        GameCanvas.digitAction = -1;
        GameCanvas.digitKey = -1;
        GameCanvas.fpsWindowStart = 0L;
        GameCanvas.frameCount = 0;
        GameCanvas.altKeyMap = false;
        GameCanvas.lastInputTime = 0L;
        GameCanvas.lastInputKey = 0;
        GameCanvas.repeatPending = false;
        // Action tables for digits 0 to 9 used by keyPressed; -1 means no action.
        GameCanvas.digitActions = new int[] { -1, 7, 0, 1, 6, -1, 2, 5, 4, 3 };
        GameCanvas.altDigitActions = new int[] { 0, 0, 6, 6, 4, 4, 4, 4, 2, 2 };
        GameCanvas.pendingLeft = "";
        GameCanvas.pendingRight = "";
        GameCanvas.pendingTimeout = 0;
        GameCanvas.textY = 0;
        GameCanvas.textColor = 16777215;
        GameCanvas.font = Font.getFont(0, 1, 8);
        // Starting at 3 means the first frames release the soft keys once even if none was
        // pressed.
        GameCanvas.releaseDelay = 3;
        GameCanvas.frameNumber = 0L;
        GameCanvas.renderPhase = true;
        GameCanvas.soundOn = true;
        GameCanvas.soundAvailable = true;
    }
}
