/*
 * Runs the application's top-level state machine. startApp builds the canvas, menu and game
 * objects once, loads images and saved progress, and sets state to 1; from then on GameCanvas
 * calls update and render on every frame. update takes a key snapshot, measures frame time with
 * suspended time removed, then dispatches on state: a sliding splash (1), a timed logo (2), a
 * loading screen whose progress bar fills while sprites load (4), the menu (5, which also accepts
 * digit cheat codes) and the game (6). While the canvas is hidden, a suspend sequence shared
 * between update and render overrides all of this. The class also owns the shared sprite slots,
 * stores a 20-int progress array in a record store, and returns text strings from a built-in table
 * or a loaded language file.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class CODII extends MIDlet
{
    static GameCanvas gameCanvas;
    static MenuScreen menuScreen;
    static GameData gameData;
    /**
     * Built by startApp as "v" followed by the MIDlet-Version property.
     */
    static String versionString;
    /**
     * Current top-level mode: 0 means startApp has not initialised anything yet, and update and
     * render dispatch on values 1 to 6.
     */
    static int state = 0;
    static boolean started = false;
    /**
     * Milliseconds between the last two update calls, measured on the clock with suspended time
     * removed.
     */
    static int frameDelta;
    static long lastTime = 1L;
    static long suspendTime;
    /**
     * Total milliseconds spent suspended; subtracting it from the wall clock stops lastTime
     * jumping forward after a resume.
     */
    static long pausedTotal;
    /**
     * 0 while running; 1 while the suspend message waits for a key; 2 after that key until the
     * next render; 3 until the next update completes the resume.
     */
    static int suspendState = 0;
    static int screenHeight;
    static int screenWidth;
    static int centerX;
    static int centerY;
    /**
     * Key bitmasks that snapshotKeys copies in each frame: keys held now, keys newly pressed since
     * the previous snapshot, and the held mask from that previous snapshot.
     */
    static int keysHeld;
    static int keysPressed;
    static int keysPrevious;
    static int digitAction;
    /**
     * The digit 0 to 9 newly pressed in this snapshot, or -1 when no digit key was newly pressed.
     */
    static int numberKey;
    /**
     * Loaded images indexed by sprite id. A null slot means not loaded, which the splash, logo and
     * intro use to detect their first frame.
     */
    static ImageRenderer[] sprites = new ImageRenderer[95];
    /**
     * Persisted progress. Index 0 is the sound flag and index 1 the language column; saveProgress
     * writes every element as one int.
     */
    static int[] saveData = new int[20];
    static long transitionStart;
    static int slideX;
    /**
     * Loading-screen phase: 1 draws the background once, 2 loads sprites until past half, 3 loads
     * the rest.
     */
    static int introStage = 0;
    /**
     * Loading progress in 256ths.
     */
    static int loadProgress = 0;
    static int loadIndex;
    /**
     * The most recent digit presses, packed one per 4-bit nibble.
     */
    static int cheatInput = 0;
    /**
     * Bit i is set once cheat code i has been typed.
     */
    static int cheatMask = 0;
    static int timer = 0;
    static Font boldFont;
    static Font smallFont;
    /**
     * Message-bar contents saved by suspendGame and put back when the game resumes.
     */
    static String pendingLeft;
    static String pendingRight;
    static int pendingTimeout;
    static String copyrightYear = "\u00a92005";
    static String companyName = "Example Studio, Inc.";
    static String companyUrl = "studio.example/COD";
    /**
     * Per-channel multipliers for sprite colours in 256ths, so 256 leaves a colour unchanged.
     */
    static int redScale = 256;
    static int greenScale = 256;
    static int blueScale = 256;
    /**
     * Collects the ids of sprites that loaded as null, as comma-separated numbers after this
     * prefix.
     */
    static String nullLog = "NULL=";
    /**
     * Language file body without its leading length int; getString reads it back through
     * textStream.
     */
    static byte[] textData;
    static byte language = 0;
    protected static DataInputStream textStream;
    /**
     * Suffixes for language resource files; loadTextFile always uses entry 0.
     */
    public static final String[] languages = {"en-GB"};
    /**
     * Built-in strings for ids 0 to 4. The row is the string id and the column is the language
     * index.
     */
    static final String[][] stringTable = {{"ENGLISH"}, {"SELECT"}, {"EXIT"}, {"LOADING"}, {"Game Suspended - Press any key to resume"}};
    
    static
    {
        // Uses the MIDP Font constants: system face in bold medium size, and system face in plain
        // small size.
        boldFont = Font.getFont(0, 1, 0);
        smallFont = Font.getFont(0, 0, 8);
    }
    
    /**
     * Initialises everything only on the first call, while state is still 0. Later calls only show
     * the canvas again.
     */
    protected final void startApp() throws MIDletStateChangeException
    {
        if (state == 0)
        {
            // The canvas sets its fixed 128 by 128 size in its constructor, so it must exist
            // before the dimensions are copied below.
            gameCanvas = new GameCanvas(this);
            screenWidth = GameCanvas.screenWidth;
            screenHeight = GameCanvas.screenHeight;
            centerX = GameCanvas.halfWidth;
            centerY = GameCanvas.halfHeight;
            pausedTotal = 0L;
            versionString = new StringBuffer().append("v").append(getAppProperty("MIDlet-Version")).toString();
            menuScreen = new MenuScreen(this);
            gameData = new GameData(this);
            // Image data must be loaded before any loadSprite call.
            ImageRenderer.load("/i");
            // resetGame runs first so its defaults stay in place when loadSaveData finds no store
            // or an empty one.
            resetGame();
            loadSaveData();
            state = 1;
            suspendState = 0;
            // Starts the frame loop, because the canvas's run method reschedules itself on every
            // frame.
            gameCanvas.requestRedraw();
        }
        Display.getDisplay(this).setCurrent(gameCanvas);
    }
    
    /**
     * Only requests garbage collection; progress is not saved here.
     */
    protected final void destroyApp(final boolean unconditional)
    {
        GameCanvas.collectGarbage();
    }
    
    final void quit()
    {
        destroyApp(false);
        notifyDestroyed();
    }
    
    /**
     * Suspension is handled instead through the canvas's hideNotify, which calls suspendGame.
     */
    protected final void pauseApp()
    {
    }
    
    /**
     * GameCanvas.run calls this twice per frame. snapshotKeys updates keysPrevious, so the second
     * call sees no new presses unless keysHeld changed between the calls, and a running timer
     * drops twice per frame.
     */
    static void update()
    {
        gameCanvas.snapshotKeys();
        // While suspended, no state logic runs and frame timing does not advance.
        if (suspendState > 0)
        {
            if (suspendState == 1)
            {
                // Any new key press moves to state 2; render then moves to state 3 after drawing
                // one black frame.
                if (keysPressed != 0)
                {
                    ++suspendState;
                }
                return;
            }
            if (suspendState == 3)
            {
                // Adds the whole suspended period to pausedTotal, so frameDelta after the resume
                // stays a normal frame length. Example: a suspension from 10000 ms to 25000 ms
                // adds 15000.
                pausedTotal += System.currentTimeMillis() - CODII.suspendTime;
                if (state == 5)
                {
                    // Resuming in the menu sets the timer to 15 updates.
                    timer = 15;
                }
                suspendState = 0;
                // Restores the message bar that suspendGame cleared.
                GameCanvas.showMessage(pendingLeft, pendingRight, pendingTimeout, 15727582);
            }
            return;
        }
        final long previousTime = CODII.lastTime;
        // lastTime runs on the pause-adjusted clock, so frameDelta excludes any time spent
        // suspended.
        CODII.lastTime = System.currentTimeMillis() - pausedTotal;
        frameDelta = (int)(CODII.lastTime - previousTime);
        // 999 is a held value that never counts down; any other positive value drops by one per
        // update.
        if (timer > 0 && timer != 999)
        {
            --timer;
        }
        switch (state)
        {
            case 1:
            {
                updateSplash();
                return;
            }
            case 2:
            {
                updateLogo();
                return;
            }
            case 3:
            {
                return;
            }
            case 4:
            {
                updateIntro();
                return;
            }
            case 5:
            {
                // Digit keys are shifted into a 24-bit buffer and matched against cheat codes
                if (MenuScreen.screenMode != 0 && numberKey != -1)
                {
                    // Addition binds before the mask. Example: pressing 1, 2 then 3 from zero
                    // gives 0x1, 0x12, 0x123; a seventh digit shifts the first one out.
                    cheatInput = (cheatInput << 4) + numberKey & 0xFFFFFF;
                    for (int i = 0; i < GameData.cheatCodes.length; ++i)
                    {
                        if (cheatInput == GameData.cheatCodes[i])
                        {
                            // A match sets bit i and refreshes the menu stats; matching the same
                            // code again leaves the mask unchanged.
                            cheatMask |= 1 << i;
                            MenuScreen.updateMenuStats();
                        }
                    }
                }
                MenuScreen.update();
                return;
            }
            case 6:
            {
                // Case 6 then falls into default, which only returns.
                GameData.update();
            }
            default:
            {
                return;
            }
        }
    }
    
    /**
     * GameCanvas.paint calls this after it positions the message bar and before it draws the bar,
     * so the bar appears over whatever this draws.
     */
    static void render(final Graphics graphics)
    {
        // GameData and MenuScreen draw through these static fields, so the fields must be set
        // before their paint methods run.
        GameData.graphics = graphics;
        MenuScreen.graphics = graphics;
        if (suspendState > 0)
        {
            graphics.setColor(0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (suspendState == 1)
            {
                graphics.setColor(16777215);
                graphics.setFont(MenuScreen.mediumFont);
                // Draws built-in string 4, wrapped to the screen width minus 10 and starting at y
                // 70.
                MenuScreen.drawWrappedText(getString(4), MenuScreen.mediumFont, centerX, 70, screenWidth - 10, 1);
            }
            else
            {
                // Reaching here in state 2 means one black frame is drawn after the key press; the
                // next update completes the resume.
                suspendState = 3;
            }
            return;
        }
        switch (state)
        {
            case 1:
            {
                renderSplash(graphics);
                return;
            }
            case 2:
            {
                renderLogo(graphics);
                return;
            }
            case 3:
            {
                return;
            }
            case 4:
            {
                renderIntro(graphics);
                return;
            }
            case 5:
            {
                MenuScreen.paint();
                return;
            }
            case 6:
            {
                GameData.render();
            }
            default:
            {}
        }
    }
    
    /**
     * Called from hideNotify when the canvas is hidden. During play with unlockFlag 0, it switches
     * to state 5 with menu screen 8.
     */
    static void suspendGame()
    {
        if (state == 6 && GameData.unlockFlag == 0)
        {
            MenuScreen.setScreen(8, 0);
            state = 5;
        }
        suspendState = 1;
        // On resume, update uses this start time to add the suspended period to pausedTotal.
        CODII.suspendTime = System.currentTimeMillis();
        // A message that is showing is saved and replaced by empty text with timeout -1, which the
        // canvas never counts down, until update restores it.
        if (GameCanvas.pendingLeft != "" || GameCanvas.pendingRight != "")
        {
            pendingLeft = GameCanvas.pendingLeft;
            pendingRight = GameCanvas.pendingRight;
            pendingTimeout = GameCanvas.pendingTimeout;
            GameCanvas.showMessage("", "", -1, 15727582);
        }
    }
    
    /**
     * The first call loads sprites 0 and 1 and starts the clock. After that, slideX moves left one
     * pixel every 4 ms.
     */
    static void updateSplash()
    {
        if (sprites[0] == null)
        {
            loadSprite(0);
            loadSprite(1);
            slideX = screenWidth;
            transitionStart = System.currentTimeMillis();
        }
        slideX = screenWidth - (int)(System.currentTimeMillis() - transitionStart >> 2);
        // Ends once slideX is more than three screen widths left of zero. On a 128-pixel screen
        // that needs (elapsed >> 2) > 512, about 2052 ms; both sprites are then released and the
        // logo state begins.
        if (slideX < -(screenWidth * 3))
        {
            unloadSprite(0);
            unloadSprite(1);
            state = 2;
        }
    }
    
    /**
     * Draws sprite 0 centred, then sprite 1 inside a 22-pixel band at mid-screen. While the slider
     * is at or right of the band's left edge, sprite 1 shows only to the right of the slider, plus
     * a 24-pixel slice that travels with the slider.
     */
    static void renderSplash(final Graphics graphics)
    {
        // Nothing is drawn until updateSplash has loaded the sprites.
        if (sprites[0] == null)
        {
            return;
        }
        // belowBand is how far sprite 1 reaches below its 22-pixel top band; a zero value skips
        // the vertical lines.
        final int belowBand = sprites[1].height - 22;
        // On the 128-pixel screen the band covers y 53 to 74.
        final int bandY = centerY - 11;
        final int bandLeft = centerX - (sprites[1].width >> 1);
        final int bandEnd = bandLeft + sprites[1].width - 9;
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        ImageRenderer.drawImage(graphics, sprites[0], centerX, centerY, 768);
        graphics.setClip(0, bandY, screenWidth, 22);
        // The first clip shows the centred image between slideX + 22 and bandEnd; the second shows
        // a 24-pixel slice at the slider's own position.
        if (slideX >= bandLeft)
        {
            graphics.clipRect(slideX + 22, bandY, bandEnd - (slideX + 22), 22);
            ImageRenderer.drawImage(graphics, sprites[1], centerX, bandY, 256);
            graphics.setClip(0, bandY, screenWidth, 22);
            graphics.clipRect(slideX, bandY, 24, 22);
            ImageRenderer.drawImage(graphics, sprites[1], slideX, bandY, 0);
            return;
        }
        // Once slideX is left of bandLeft, the full sprite 1 stays centred.
        ImageRenderer.drawImage(graphics, sprites[1], screenWidth >> 1, bandY, 256);
        if (belowBand != 0)
        {
            graphics.setColor(16777215);
            // After the slider passes, two white 1-pixel lines spread outward from the centre by
            // the distance slideX has moved past bandLeft.
            graphics.setClip(centerX - (bandLeft - slideX) - 1, bandY + 22, 2 + (bandLeft - slideX << 1), belowBand);
            // Example: slideX = bandLeft - 10 draws the lines at centerX - 11 and centerX + 10,
            // inside a clip 22 pixels wide.
            graphics.fillRect(centerX - (bandLeft - slideX) - 1, bandY + 22, 1, belowBand);
            graphics.fillRect(centerX + (bandLeft - slideX), bandY + 22, 1, belowBand);
            // Sprite 1 is drawn again inside the same clip, over the two lines.
            ImageRenderer.drawImage(graphics, sprites[1], centerX, bandY, 256);
        }
    }
    
    /**
     * The first call loads sprite 2 and starts the clock.
     */
    static void updateLogo()
    {
        if (sprites[2] == null)
        {
            loadSprite(2);
            transitionStart = System.currentTimeMillis();
        }
        slideX = screenWidth - (int)(System.currentTimeMillis() - transitionStart >> 4);
        // Leaves after 4 seconds, or on a new press of either soft key, fire/select or digit 5.
        // 0x20E00 is the bits 512, 1024, 2048 and 4096 << 5.
        if (System.currentTimeMillis() - transitionStart > 4000L || (keysPressed & 0x20E00) != 0x0)
        {
            unloadSprite(2);
            // startIntro loads the loading-screen images before state 4 begins.
            startIntro();
            state = 4;
        }
    }
    
    static void renderLogo(final Graphics graphics)
    {
        if (sprites[2] == null)
        {
            return;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        ImageRenderer.drawImage(graphics, sprites[2], centerX, 20, 256);
        graphics.setColor(16777215);
        // The text starts 25 pixels below the bottom of the logo, which is drawn from y 20.
        MenuScreen.drawWrappedText("(c) 2005\\Example Publisher\\All rights reserved.", smallFont, centerX, sprites[2].height + 20 + 25, screenWidth, 1);
    }
    
    /**
     * Loads sprite 3 and sprite 11 and resets the counters, so loadNextSprite starts at the first
     * entry of spriteOrder.
     */
    static void startIntro()
    {
        loadSprite(3);
        loadSprite(11);
        introStage = 1;
        loadProgress = 0;
        loadIndex = 0;
    }
    
    /**
     * Stage 1 does nothing here; renderIntro draws it and moves to stage 2, so loading starts only
     * after the first loading frame has been painted.
     */
    static void updateIntro()
    {
        switch (introStage)
        {
            case 2:
            {
                loadProgress = loadNextSprite();
                // preloadAssets runs only after progress exceeds 128, that is, after more than
                // half of the spriteOrder entries.
                if (loadProgress > 128)
                {
                    MenuScreen.preloadAssets();
                    ++introStage;
                    return;
                }
                break;
            }
            case 3:
            {
                loadProgress = loadNextSprite();
                // 256 is reached only when loadIndex equals the length of spriteOrder, so every
                // entry has been tried.
                if (loadProgress == 256)
                {
                    // Loads the text file, then opens menu screen 2 in state 5.
                    loadLanguageFile(0);
                    MenuScreen.setScreen(2, 0);
                    state = 5;
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Stage 1 paints the background once and releases its images; later frames only redraw the
     * progress bar over it.
     */
    static void renderIntro(final Graphics graphics)
    {
        if (introStage == 1)
        {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (sprites[3] != null)
            {
                ImageRenderer.drawImage(graphics, sprites[3], 0, 0, 0);
                // Each image is released right after its single draw; id 3 also triggers
                // ImageRenderer.release.
                unloadSprite(3);
            }
            else
            {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            if (sprites[11] != null)
            {
                ImageRenderer.drawImage(graphics, sprites[11], screenWidth / 2, GameCanvas.textY - 2, 65792);
                unloadSprite(11);
            }
            graphics.setFont(smallFont);
            graphics.setColor(16777215);
            graphics.setFont(boldFont);
            // saveData[1] picks the language column of row 3, and every row has one column, so it
            // must be 0. The text is centred horizontally with its top two bold line heights above
            // the screen's midpoint.
            graphics.drawString(stringTable[3][saveData[1]], centerX, 50 * screenHeight / 100 - boldFont.getHeight() * 4 / 2, 17);
            // Moving to stage 2 here starts sprite loading in updateIntro.
            introStage = 2;
        }
        if (introStage > 1)
        {
            drawProgressBar(graphics, loadProgress);
        }
    }
    
    /**
     * The bar is inset 10 pixels from each side, one bold line high, and centred vertically.
     */
    static void drawProgressBar(final Graphics graphics, final int progress)
    {
        final int barWidth = screenWidth - 20;
        final int barHeight = boldFont.getHeight();
        final int middle = 50 * screenHeight / 100;
        // On a 128-high screen, barY is 64 minus half the font height.
        final int barY = middle - barHeight / 2;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(5002084);
        graphics.fillRect(10, barY, barWidth, barHeight);
        graphics.setColor(6911116);
        // The fill width is progress/256 of the bar. For example, progress = 128 on a 128-wide
        // screen gives 128*108>>8 = 54 pixels.
        graphics.fillRect(10, barY, progress * barWidth >> 8, barHeight);
        graphics.setColor(8556460);
        // A second fill in a third colour, inset 2 pixels at top and bottom, is drawn over the
        // first.
        graphics.fillRect(10, barY + 2, progress * barWidth >> 8, barHeight - 4);
        graphics.setColor(0);
        // The outline is drawn last so it sits over both fills.
        graphics.drawRect(10, barY, barWidth, barHeight);
        graphics.setColor(16777215);
        graphics.setFont(boldFont);
        // The percentage is progress*100>>8, so 256 shows 100% and 128 shows 50%.
        graphics.drawString(new StringBuffer().append(progress * 100 >> 8).append("%").toString(), centerX, barY + 1, 17);
    }
    
    /**
     * Reads the sprite's eight table entries. Entries 1 to 3 are colour components scaled by the
     * current colour scale, and entry 7 is a frame value. Entry 4 chooses a simple image when it
     * is at most 1, or a composite built from entries 0 and 4 to 6.
     */
    static void loadSprite(int n)
    {
        // Each sprite has eight entries in the sprite table
        n <<= 3;
        // Example: an entry of 200 with redScale 128 gives 200*128>>8 = 100; at 256 the value is
        // unchanged.
        ImageRenderer.setPalette(GameData.spriteInfo[n + 1] * redScale >> 8, GameData.spriteInfo[n + 2] * greenScale >> 8, GameData.spriteInfo[n + 3] * blueScale >> 8);
        ImageRenderer.setFrame(GameData.spriteInfo[n + 7]);
        if (GameData.spriteInfo[n + 4] <= 1)
        {
            // n >> 3 turns the table offset back into the sprite id used as the slot index.
            sprites[n >> 3] = ImageRenderer.createSimpleSprite(GameData.spriteInfo[n]);
        }
        else
        {
            sprites[n >> 3] = ImageRenderer.createCompositeSprite(GameData.spriteInfo[n], GameData.spriteInfo[n + 4], GameData.spriteInfo[n + 5], GameData.spriteInfo[n + 6]);
        }
        ImageRenderer.flush();
    }
    
    static void unloadSprite(final int id)
    {
        // Only id 3 also calls ImageRenderer.release.
        if (id == 3)
        {
            ImageRenderer.release();
        }
        sprites[id] = null;
    }
    
    /**
     * Loads the next id in spriteOrder, logs ids that come back null and ignores exceptions so one
     * failing sprite does not stop loading, then returns progress in 256ths. Example: with 40
     * entries, the twentieth call returns 20*256/40 = 128.
     */
    static int loadNextSprite()
    {
        final int id = GameData.spriteOrder[loadIndex];
        try
        {
            loadSprite(id);
            if (sprites[id] == null)
            {
                nullLog = new StringBuffer().append(nullLog).append(id).append(",").toString();
            }
        }
        catch (Exception ex) {}
        ++loadIndex;
        return (loadIndex << 8) / GameData.spriteOrder.length;
    }
    
    static void loadLanguageFile(final int languageIndex)
    {
        loadTextFile("/language", languageIndex);
    }
    
    /**
     * Restores default progress, clears every cheat bit and sets all colour scales back to 256.
     */
    static void resetGame()
    {
        resetProgress();
        cheatMask = 0;
        setColorScale(256, 256, 256);
    }
    
    static void setColorScale(final int red, final int green, final int blue)
    {
        redScale = red;
        greenScale = green;
        blueScale = blue;
    }
    
    static void resetProgress()
    {
        // Index 0 is read back as the sound flag and index 1 as the language; the loop below
        // clears indices 3 to 19.
        saveData[0] = 1;
        saveData[1] = 0;
        saveData[2] = 0;
        for (int i = 0; i < 17; ++i)
        {
            saveData[3 + i] = 0;
        }
        GameCanvas.soundAvailable = true;
    }
    
    /**
     * Reads record 1 of coddata as 20 ints. A missing store resets progress. An empty store
     * returns early without touching language or sound, leaving the values resetGame set.
     */
    static void loadSaveData()
    {
        RecordStore store = null;
        ByteArrayInputStream in = null;
        try
        {
            store = RecordStore.openRecordStore("coddata", false);
        }
        catch (Exception ex2)
        {
            resetProgress();
            return;
        }
        try
        {
            if (store.getNumRecords() == 0)
            {
                return;
            }
            final byte[] record = store.getRecord(1);
            in = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(in);
            for (int i = 0; i < saveData.length; ++i)
            {
                // A short or damaged record throws here; the catch keeps the ints already read and
                // the defaults for the rest.
                saveData[i] = dataInputStream.readInt();
            }
        }
        catch (Exception ex) {}
        finally
        {
            try
            {
                // Runs on every path once the store is open, including the early return for an
                // empty store.
                store.closeRecordStore();
            }
            catch (Exception ex) {}
        }
        CODII.language = (byte)saveData[1];
        GameCanvas.soundAvailable = saveData[0] != 0;
    }
    
    /**
     * Writes all 20 ints as 80 bytes to coddata, creating the store if needed. Every failure
     * returns or is caught without reporting.
     */
    static void saveProgress()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("coddata", true);
        }
        catch (Exception ex3)
        {
            return;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(out);
        try
        {
            for (int i = 0; i < saveData.length; ++i)
            {
                dataOutputStream.writeInt(saveData[i]);
            }
        }
        catch (IOException ex)
        {
            return;
        }
        final byte[] record = out.toByteArray();
        try
        {
            // Record 1 is overwritten when any record exists. Otherwise the first record added to
            // the new store gets id 1, which is the record loadSaveData reads.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, record, 0, record.length);
            }
            else
            {
                store.addRecord(record, 0, record.length);
            }
        }
        catch (RecordStoreException ex2)
        {}
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception ex4) {}
        }
    }
    
    /**
     * Loads the resource named path + "." + languages[0], always setting language to 0. The file
     * starts with a 4-byte length followed by that many bytes, which become textData; textStream
     * then wraps a fresh stream over them for getString.
     */
    public static void loadTextFile(final String path, final int languageIndex)
    {
        try
        {
            language = 0;
            // The leading slash in the path makes the resource name absolute, resolved from the
            // root of the application's resources.
            final InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer().append(path).append(".").append(languages[language]).toString());
            final DataInputStream dataInputStream = new DataInputStream(in);
            final int length = dataInputStream.readInt();
            CODII.textData = new byte[length];
            int read = 0;
            // read may return fewer bytes than requested, so this loops until length bytes are in.
            while ((read += dataInputStream.read(CODII.textData, read, length - read)) < length) {}
            dataInputStream.close();
        }
        catch (IOException ex)
        {
            System.out.println(new StringBuffer().append("ERROR: Couldn't load babble file.").append(ex).toString());
        }
        CODII.textStream = new DataInputStream(new ByteArrayInputStream(CODII.textData));
    }
    
    /**
     * For ids 5 and above, id - 5 selects a 4-byte slot at the start of textData. The int in that
     * slot is the number of bytes to skip after the slot; 2 more bytes are then skipped before a
     * modified-UTF string is read. Example: id 7 skips 8 bytes to reach slot 2.
     */
    public static String getString(int id)
    {
        try
        {
            // The first five strings are built in, the rest come from the text file
            if (id <= 4)
            {
                return CODII.stringTable[id][CODII.language];
            }
            id -= 5;
            // reset returns the byte-array stream to its start, so each lookup begins from the
            // same position.
            CODII.textStream.reset();
            CODII.textStream.skip(id << 2);
            CODII.textStream.skip(CODII.textStream.readInt());
            CODII.textStream.skip(2L);
            return CODII.textStream.readUTF();
        }
        catch (IOException ex)
        {
            System.out.println(new StringBuffer().append("Couldn't find word ").append(id).append(" ").append(ex).toString());
            // Any read failure returns null.
            return null;
        }
    }
}
