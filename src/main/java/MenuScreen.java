/*
 * Runs every menu screen of the game as a static state machine. update() reads CODII.keysPressed
 * once per tick and acts on the current screenMode, and paint() draws that same screen into the
 * shared graphics field. A screen changes either at once through setScreen(), or through
 * startTransition(), which slides the current screen out over several ticks and then calls
 * setScreen() with the stored target. setScreen() builds the menu items, softkey labels and
 * wrapped text that update() and paint() later read, so it must run before either is used for a
 * new screen. Progress flags and best times live in CODII.saveData; updateMenuStats() turns them
 * into unlock masks, and the loading screen streams level sprites one step per tick.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so the constructor only seeds shared layout values, and every method works
 * on the same single set of fields.
 */
public final class MenuScreen {
    
    /**
     * Kept so the exit splash can end the application through quit().
     */
    static CODII gameCore;
    
    /**
     * Target of all drawing in paint() and its helpers. None of the shown methods assign it, so it
     * has to be set before paint() runs.
     */
    static Graphics graphics;
    
    // Screens:
    // 0 - language selection
    // 1 - forwards to the main menu
    // 2 - main menu
    // 3 - options
    // 4 - briefing list
    // 5 - forwards to the about screen
    // 6 - about screen
    // 7 - scrolling text shown after the about screen
    // 8 - pause menu
    // 10 - sound toggle screen
    // 11 - quit to main menu confirmation
    // 12 - scrolling text page
    // 13 - level info screen
    // 14 - mission end fade
    // 15 - briefing pages of the first entry
    // 16 - briefing pages of the second entry
    // 17 - exit confirmation
    // 19 - campaign selection
    // 20 - mission selection
    // 22 - intro / exit splash
    // 23 - level loading
    // 24 - idle, nothing is handled or drawn
    // 25 - reset progress confirmation
    // 31 - mission failed menu
    // 32 - mission results

    // Current menu and next menu
    static int screenMode;
    /**
     * startTransition() stores transitionTarget and transitionArg, and update() hands them to
     * setScreen() once the slide-out finishes.
     */
    static int transitionTarget;

    // Current menu item
    static int selectedIndex;
    /**
     * Slot id of the chosen mission. It selects bit selectedSlot of CODII.saveData[2] (finished
     * flag), saveData[3 + selectedSlot] (best time), the row of levelLoadLists and the row of
     * GameData.missionSetup.
     */
    static int selectedSlot = 0;
    /**
     * The selectedIndex that the target screen opens with. Callers pass the item that led away, so
     * a menu comes back highlighted on it, for example startTransition(2, 3) after the about
     * screens.
     */
    static int transitionArg;
    
    // X position, Y position, width, height
    static int textX;
    static int textY;
    static int textWidth;
    static int textHeight;
    /**
     * Screen size and centre, copied from GameCanvas by the constructor; centerX and centerY
     * anchor the centred text and images.
     */
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    
    /**
     * Up to six item labels, reallocated by clearMenu() for each screen; menuCount counts the
     * filled entries and bounds the highlight.
     */
    static String[] menuItems;
    /**
     * Width of each label in pixels plus 15, filled by addMenuItem() in step with menuItems.
     */
    static int[] menuItemWidths = new int[6];
    static int menuCount;
    /**
     * False while a screen slides in (slideOffset rising from -512 to 0) and true while it slides
     * out after startTransition(); the drawing code flips the sign of the slide with it.
     */
    static boolean slideReverse;
    /**
     * Slide position in 1/512ths of the screen width: negative means sliding in, positive means
     * sliding out, and 0 means at rest. update() adds 128 per tick, so the slide-in from -512 and
     * the slide-out from 128 to 640 each take four ticks, and no key is handled until the value is
     * back at 0.
     */
    static int slideOffset;
    /**
     * Ticks spent on the mission end fade screen; paint() grows the black bars from it, and
     * update() leaves that screen after 40 ticks.
     */
    static int fadeTicks;
    static int idleTicks;
    
    /**
     * String id drawn as a title above the menu, or -1 for none; setScreen() resets it for every
     * screen.
     */
    static int titleId;
    static String infoText;
    /**
     * On the results screen, the number of row slide-ins still to run; setScreen() sets it to 4
     * and paint() counts it down.
     */
    static int slideSteps;
    /**
     * Page 1 to 3 of the open briefing. The page text id is 38 + briefingPage - 1 for the first
     * entry and 47 + briefingPage - 1 for the second.
     */
    static int briefingPage;
    
    static final Font smallFont = Font.getFont(
     Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font boldFont = Font.getFont(
     Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font mediumFont = Font.getFont(
     Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font largeBoldFont = Font.getFont(
     Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);    
    /**
     * Same face, style and size as smallFont; drawMenuRow() and the mission selection screen set
     * it before drawing.
     */
    static final Font menuFont = Font.getFont(
     Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);    
    
    /**
     * Background transition state. startTransition() moves it from 0 to 1 on the way to campaign
     * selection, one step forward (0 to 1 or 1 to 2) on the way to mission selection, and from 2
     * to 3 toward any other screen. drawBackground() later moves 1 to 2 once the new screen slides
     * in, and 3 back to 0 once it is at rest, but only while CODII.sprites[11] is loaded.
     */
    static int transitionPhase;

    /**
     * True until the main menu is first shown; that screen then sets CODII.timer to 15 once.
     */
    static boolean firstRun;
    /**
     * When the splash was requested, reset by drawSplash() to its first frame; update() quits 4
     * seconds after it.
     */
    static long splashTime;
    /**
     * Pixels the text is scrolled up. scrollBy() clamps it to 0..scrollMax, but the about screens
     * raise it freely by 4 per tick.
     */
    static int scrollOffset;
    /**
     * Largest scrollOffset for the current text page, set by showTextPage(); it is negative when
     * the text is shorter than the panel.
     */
    static int scrollMax;

    static boolean splashShown = false;
    /**
     * Tick counter. paint() uses its low bits to blink the record message and to mark redraws on
     * mission selection, and mission selection resets it on each move.
     */
    static int animTicks;
    /**
     * Height of one small-font line, the step used by most row layouts.
     */
    static final int lineHeight = smallFont.getHeight();
    /**
     * Graphics anchors picked by the anchorIdx argument of the wrap helpers: 20 is TOP|LEFT, 17 is
     * TOP|HCENTER and 24 is TOP|RIGHT.
     */
    static final int[] anchorFlags = { 20, 17, 24 };
    /**
     * Start and end character index of each line wrapped by wrapText(), 64 lines at most. The
     * values are shorts, so they only hold positions below 32768.
     */
    static short[][] lineRanges = new short[64][2];
    /**
     * Number of valid entries in lineRanges; the about screens also use it to place their trailing
     * lines and to decide when scrolling ends.
     */
    static short lineCount;
    
    /**
     * Asset ids to stream for the chosen slot, taken from a row of levelLoadLists. loadTotal is
     * the row length plus the 10 fixed loading steps, and loadProgress is the next step to run.
     */
    static int[] loadList;
    static int loadTotal;
    static int loadProgress;
    
    /**
     * Bit r set means campaign row r of GameData.levelTable can be opened; updateMenuStats()
     * rebuilds it.
     */
    static int unlockedMask;
    /**
     * Per campaign row, the number of non-empty slots (totalCounts) and of finished slots
     * (doneCounts), shown as done/total on campaign selection.
     */
    static int[] totalCounts = new int[4];
    static int[] doneCounts = new int[4];
    /**
     * Bit s set means slot s may be started before it is finished; finished slots are always
     * allowed through CODII.saveData[2].
     */
    static int playableMask;
    /**
     * levelRow is the GameData.levelTable row picked on campaign selection. selectedLevel is the
     * group within that row (0 or 1), and selectedSub is the column among the group's three slots
     * (0 to 2).
     */
    static int levelRow;
    static int selectedLevel;
    static int selectedSub;
    /**
     * Set on the results screen when the finished run beat the stored best time; paint() blinks a
     * message while it holds.
     */
    static boolean newRecord;
    
    /**
     * Asset ids to stream during loading, indexed by slot id, one row for each slot 0 to 16. Each
     * id is mapped to a sprite through GameData.assetSprites.
     */
    final static int[][] levelLoadLists = {
        {42, 45, 50, 56, 33, 34, 69, 70, 71, 53, 54, 55, 79, 5},
        {5, 50, 69, 70, 71, 72, 30, 31, 32, 33, 47},
        {5, 41, 82, 57, 13, 76, 77, 44, 85, 56, 69, 72, 15},
        {5},
        {5},
        {5},
        {5},
        {5},
        {5},
        {5},
        {5, 40, 41, 58, 59, 60, 85, 86, 61, 20, 80},
        {5, 59, 60, 69, 70, 71, 72, 80, 49, 67, 24, 25, 18, 14},
        {5},
        {5},
        {5},
        {5, 69, 70, 71, 72, 61, 29, 15, 20, 18, 14},
        {5}
    };

    /**
     * Reads the screen size from GameCanvas, so GameCanvas must already hold its dimensions. The
     * text panel is the screen less its margins: on a 176 by 208 screen, textWidth is 156 and
     * textHeight is 184.
     */
    MenuScreen(CODII gameCore) {
        MenuScreen.gameCore = gameCore;
        firstRun = true;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        centerX = GameCanvas.halfWidth;
        centerY = GameCanvas.halfHeight;
        textX = 5;
        textWidth = screenWidth - 20;
        textY = 6;
        textHeight = screenHeight - 24;
    }

    /**
     * One menu tick. While slideOffset is non-zero it only advances the slide and returns, so keys
     * pressed mid-slide are dropped; a slide-out reaching 640 calls setScreen() with the stored
     * target. At rest it moves the highlight with wrap-around and then handles the keys of the
     * current screen. In most screens the 133632 key mask selects and the 1024 mask goes back,
     * each through startTransition() with the item to highlight on return.
     */
    static void update() {
        animTicks++;
        if (slideOffset < 0) {
            slideOffset += 128;
            return;
        }
        if (slideOffset > 0) {
            slideOffset += 128;
            if (slideOffset >= 640) {
                setScreen(transitionTarget, transitionArg);
            }
            return;
        }
        if (slideOffset == 0) {
            idleTicks++;
        }
        // Navigate up
        if ((CODII.keysPressed & 16388) != 0) {
            selectedIndex--;
            // Wraps to the last item: with menuCount 4, pressing up on item 0 highlights item 3.
            if (selectedIndex < 0) {
                selectedIndex = menuCount - 1;
            }
        }
        // Navigate down
        if ((CODII.keysPressed & 1048584) != 0) {
            selectedIndex++;
            if (selectedIndex == menuCount) {
                selectedIndex = 0;
            }
        }
        switch (screenMode) {
            case 0:
            {
                // Picking a language loads its strings, stores its index in CODII.saveData[1] and
                // saves before going on through screen 1 to the main menu.
                if ((CODII.keysPressed & 133632) != 0) {
                    CODII.loadLanguageFile(selectedIndex);
                    CODII.saveData[1] = selectedIndex;
                    CODII.saveProgress();
                    startTransition(1, 0);
                }
                // The back keys leave through the splash screen, which quits four seconds after
                // its first frame.
                if ((CODII.keysPressed & 1024) != 0) {
                    splashTime = System.currentTimeMillis();
                    startTransition(22, 0);
                }
                // Any key refreshes the softkeys with the highlighted language's labels from its
                // columns of CODII.stringTable rows 1 and 2, so they already read in that language
                // before it is loaded.
                if (CODII.keysPressed != 0) {
                    GameCanvas.showMessage(CODII.stringTable[1][selectedIndex],
                            CODII.stringTable[2][selectedIndex], -1,
                            15727582);
                }
                break;
            }
            case 1:
            {
                break;
            }
            case 2:
            {
                // The item order matches the labels added in setScreen() for screen 2: campaign
                // selection, options, briefing list, about screen and exit confirmation.
                if ((CODII.keysPressed & 133632) != 0) {
                    switch (selectedIndex) {
                        case 0: {
                            startTransition(19, 0);
                            break;
                        }
                        case 1: {
                            startTransition(3, 0);
                            break;
                        }
                        case 2: {
                            startTransition(4, 0);
                            break;
                        }
                        case 3: {
                            startTransition(6, 0);
                            break;
                        }
                        case 4: {
                            startTransition(17, 0);
                            break;
                        }
                    }
                }
                break;
            }
            case 3:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    switch (selectedIndex) {
                        case 0: {
                            // Screen 10 turns item i into saveData[0] = 1 - i, so opening it with
                            // 1 - saveData[0] highlights the current setting; with 1 stored, the
                            // highlight starts on item 0.
                            startTransition(10, 1 - CODII.saveData[0]);
                            break;
                        }
                        case 1: {                            
                            startTransition(25, 0);
                            break;
                        }
                    }
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    // While a mission is running, back returns to the pause menu with its options
                    // item (2) highlighted; otherwise it returns to the main menu with options (1)
                    // highlighted.
                    if (CODII.started) {
                        startTransition(8, 2);
                    } else {
                        startTransition(2, 1);
                    }
                }
                break;
            }
            case 4:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    briefingPage = 1;
                    // Screen 15 shows the first briefing entry and screen 16 the second.
                    // briefingPage is set to 1 first because setScreen() picks the page text from
                    // it.
                    startTransition(15 + selectedIndex, 0);
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    if (CODII.started) {
                        startTransition(8, 1);
                    } else {
                        startTransition(2, 2);
                    }
                }                
                break;
            }
            case 5:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    // Confirm switches straight away, without a slide.
                    setScreen(6, 0);
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(2, 3);
                }
                break;
            }
            case 6:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    setScreen(7, 0);
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(2, 3);
                }
                // Scrolls 4 pixels per tick. The end value lets the last extra line, drawn
                // lineCount + 6 medium lines below the start, pass the top. With lineCount 10, a
                // 16 pixel medium font and a 208 pixel screen, it ends at (10 + 8) * 16 + 184 =
                // 472, after 118 ticks.
                scrollOffset += 4;
                if (scrollOffset >= (lineCount + 8) * mediumFont.getHeight()
                        + screenHeight - 24) {
                    setScreen(7, 0);
                }
                break;
            }
            case 7:
            {
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(2, 3);
                }
                scrollOffset += 4;
                if (scrollOffset >= (lineCount + 2) * mediumFont.getHeight()
                        + screenHeight - 24) {
                    // Once the second text has scrolled past, the main menu opens with the about
                    // item (3) highlighted.
                    setScreen(2, 3);
                }
                break;
            }
            case 8:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    switch (selectedIndex) {
                        case 0: {
                            // Resuming hands control back by setting CODII.state to 6, resumes
                            // GameData when gamePhase is 2 and clears key state; the softkey
                            // labels shown afterwards also depend on gamePhase.
                            CODII.state = 6;
                            if (GameData.gamePhase == 2) {
                                GameData.resumeGame();
                            }
                            GameCanvas.clearKeys();
                            if (GameData.gamePhase == 2) {
                                GameCanvas.showMessage(CODII.getString(10), "", -1,
                                        GameData.softkeyColor);
                            } else {
                                GameCanvas.showMessage(CODII.getString(42),
                                        CODII.getString(28), 40, GameData.softkeyColor);
                            }
                            break;
                        }
                        case 1: {
                            startTransition(4, 0);
                            break;
                        }
                        case 2: {
                            startTransition(3, 0);
                            break;
                        }
                        case 3: {
                            startTransition(11, 0);
                            break;
                        }
                    }
                }
                // The back keys resume the mission exactly as the first item does.
                if ((CODII.keysPressed & 1024) != 0) {
                    CODII.state = 6;
                    if (GameData.gamePhase == 2) {
                        GameData.resumeGame();
                    }    
                    GameCanvas.clearKeys();
                    if (GameData.gamePhase == 2) {
                        GameCanvas.showMessage(CODII.getString(10), "", -1,
                                GameData.softkeyColor);                        
                    } else {                        
                        GameCanvas.showMessage(CODII.getString(42),
                                CODII.getString(28), 40, GameData.softkeyColor);
                    }
                }
                break;
            }
            case 10:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    // Item 0 stores 1 and item 1 stores 0 in saveData[0], and
                    // GameCanvas.soundAvailable follows the stored value.
                    CODII.saveData[0] = 1 - selectedIndex;
                    CODII.saveProgress();
                    if (CODII.saveData[0] != 0) {                                            
                        if (!CODII.started) {
                            CODII.timer = 15;
                        }
                        GameCanvas.soundAvailable = true;
                    } else {
                        GameCanvas.soundAvailable = false;                        
                    }
                    startTransition(3, 0);
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(3, 0);
                }
                break;
            }
            case 11:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    // Item 0 cancels back to the pause menu on its quit item (3); any other item
                    // clears CODII.started and returns to the main menu.
                    if (selectedIndex == 0) {
                        startTransition(8, 3);
                    } else {
                        CODII.started = false;
                        startTransition(2, 0);
                    }
                }
                if ((CODII.keysPressed & 1024) != 0) {                    
                    startTransition(8, 3);
                }
                break;
            }
            case 12:
            {
                // Held keys scroll 8 pixels per tick within 0..scrollMax.
                scrollBy(8, false);
                if ((CODII.keysPressed & 133632) != 0) {
                    setScreen(2, 0);
                }
                break;
            }
            case 13:
            {
                if ((CODII.keysPressed & 133632) != 0) {                    
                    // Starts loading at once, without a slide-out.
                    setScreen(23, 0);
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(20, selectedLevel);
                }
                break;
            }
            case 14:
            {
                // After 40 ticks the screen moves on; the bars already cover the screen from tick
                // 20. If the loading screen released the menu sprites, shown by CODII.sprites[3]
                // being null, they are reloaded first.
                fadeTicks++;
                if (fadeTicks > 40) {
                    newRecord = false;
                    if (CODII.sprites[3] == null) {
                        preloadAssets();
                    }
                    // missionResult 1 leads to the failed menu and 2 to the results screen; any
                    // other value returns to the main menu.
                    if (GameData.missionResult == 1) {
                        setScreen(31, 0);
                        break;
                    }
                    if (GameData.missionResult == 2) {
                        setScreen(32, 0);
                        // A best time of 0 means none is stored, so the first clear always records
                        // one. newRecord marks a new record for the results screen.
                        if (GameData.missionTime < CODII.saveData[3 + selectedSlot]
                                || CODII.saveData[3 + selectedSlot] == 0) {
                            newRecord = true;
                            CODII.saveData[3 + selectedSlot] = GameData.missionTime;
                        }
                        // Marks the slot finished in the saveData[2] bit mask, saves, and rebuilds
                        // the unlock masks so later menus see the new state.
                        CODII.saveData[2] |= 1 << selectedSlot;
                        CODII.saveProgress();
                        updateMenuStats();
                        break;
                    }
                    setScreen(2, 0);
                }
                break;
            }
            case 15:
            case 16:
            {
                scrollBy(8, false);
                // Each briefing has three pages; briefingPage is the page shown. It opens on
                // page 1, each confirm shows the next, and on page 3 the confirm softkey is blank.
                if (briefingPage < 3) {
                    if ((CODII.keysPressed & 133632) != 0) {
                        briefingPage++;
                        // The new page id follows the same 38 or 47 base as setScreen(), so page 2
                        // of the first entry is text 39.
                        if (screenMode == 15) {
                            showTextPage(38 + briefingPage - 1);
                        } else {
                            showTextPage(47 + briefingPage - 1);
                        }
                        if (briefingPage == 3) {
                            GameCanvas.showMessage("", CODII.getString(11), -1,
                                    15727582);
                        } else {
                            GameCanvas.showMessage(CODII.getString(10), CODII.getString(11),
                                    -1, 15727582);
                        }
                    }
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    // Returns to the briefing list with entry 0 or 1 highlighted, matching the
                    // screen being left.
                    startTransition(4, screenMode - 15);
                }
                break;
            }
            case 17:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    if (selectedIndex == 0) {
                        startTransition(2, 4);
                    } else {
                        splashTime = System.currentTimeMillis();
                        startTransition(22, 0);
                    }
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(2, 4);
                }
                break;
            }
            case 19:
            {
                // Menu items 0, 1 and 2 map to levelTable rows 0, 2 and 3, skipping row 1, and the
                // row's bit in unlockedMask must be set. Example: item 1 needs bit 2 and sets
                // levelRow to 2.
                if ((CODII.keysPressed & 133632) != 0 && (unlockedMask & 1 << (selectedIndex == 0 ? 0 : selectedIndex + 1)) != 0) {
                    if (selectedIndex == 0) {
                        levelRow = selectedIndex;
                    } else {
                        levelRow = selectedIndex + 1;
                    }
                    selectedSub = 0;
                    startTransition(20, 0);
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(2, 0);
                }
                break;
            }
            case 20:
            {
                // Up picks group 0 of the row and down picks group 1. Group 1 exists only when
                // column 6, the second group's type, is not -1. Each move restarts at the first
                // slot.
                if ((CODII.keysPressed & 16388) != 0) {
                    selectedIndex = 0;
                    selectedSub = 0;
                    animTicks = 0;
                }
                if (GameData.levelTable[levelRow][6] != -1) {
                    if ((CODII.keysPressed & 1048584) != 0) {
                        selectedIndex = 1;
                        selectedSub = 0;
                        animTicks = 0;
                    }
                }
                if ((CODII.keysPressed & 65537) != 0) {
                    if (selectedSub > 0) {
                        selectedSub--;
                        animTicks = 0;
                    }
                }
                // Left and right step through columns 0 to 2 of the highlighted group. A group
                // takes five columns (name, type, three slot ids), so column c is
                // levelTable[levelRow][selectedIndex * 5 + 2 + c]; right stops before a -1 slot.
                // Example: group 1, column 0 reads index 7.
                if ((CODII.keysPressed & 262146) != 0) {
                    if (selectedSub < 2) {
                        if (GameData.levelTable[levelRow][selectedIndex * 5 + 2 + selectedSub + 1] != -1) {
                            selectedSub++;
                            animTicks = 0;
                        }
                    }
                }
                // The chosen slot opens its info screen only if it is finished or set in
                // playableMask; otherwise the key is ignored. CODII.state becomes 5 as the slide
                // starts.
                if ((CODII.keysPressed & 133632) != 0) {
                    selectedLevel = selectedIndex;
                    selectedSlot = GameData.levelTable[levelRow][selectedLevel * 5 + 2 + selectedSub];
                    if (((CODII.saveData[2] | playableMask) & 1 << selectedSlot) != 0) {
                        startTransition(13, 0);
                        CODII.state = 5;
                    }
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(19, 0);
                }                                
                break;
            }
            case 22:
            {
                // The splash closes the app 4 seconds after it was first drawn. splashShown waits
                // for drawSplash so the timer starts with the first frame shown.
                if (System.currentTimeMillis() - splashTime > 4000L && splashShown) {
                    gameCore.quit();
                }
                break;
            }
            case 23:
            {
                // Runs one loading step per tick, so the progress bar is redrawn between steps.
                // When loadNextAsset() reports no more work, the mission starts and CODII.state
                // becomes 6.
                if (!loadNextAsset()) {
                    GameData.startMission();
                    CODII.started = true;
                    CODII.state = 6;
                }
                break;
            }
            case 24:
            {
                return;
            }
            case 25:
            {                
                if ((CODII.keysPressed & 133632) != 0) {
                    if (selectedIndex == 0) {
                        startTransition(3, 1);
                    } else {
                        // Confirming clears and saves the progress, turns sound availability on,
                        // then returns to options on item 1.
                        CODII.resetProgress();
                        CODII.saveProgress();
                        if (!CODII.started) {
                            CODII.timer = 15;
                        }
                        GameCanvas.soundAvailable = true;
                        startTransition(3, 1);
                    }
                }
                if ((CODII.keysPressed & 1024) != 0) {
                    startTransition(3, 1);
                }
                break;
            }
            case 31:
            {
                // Item 0 retries by reloading the same slot, item 1 returns to mission selection
                // on the group just played, and item 2 goes to the main menu.
                if ((CODII.keysPressed & 133632) != 0) {
                    switch (selectedIndex) {
                        case 0: {
                            startTransition(23, 0);
                            break;
                        }
                        case 1: {                            
                            startTransition(20, selectedLevel);                            
                            break;
                        }
                        case 2: {
                            startTransition(2, 0);
                            break;
                        }
                    }
                }
                break;
            }
            case 32:
            {
                if ((CODII.keysPressed & 133632) != 0) {
                    // Returns to mission selection with the group just played highlighted.
                    startTransition(20, selectedLevel);
                }
                break;
            }
        }
    }

    /**
     * Formats milliseconds as m:ss.cc, padding seconds and hundredths to two digits and leaving
     * minutes unpadded. Example: 83450 is 1 minute, 23 seconds and 45 hundredths, giving
     * "1:23.45"; 65040 gives "1:05.04".
     */
    private static String formatTime(long millis) {
        final long minutes = millis / 60000L;
        final long seconds = millis % 60000L / 1000L;
        final long centis = millis % 1000L / 10L;
        String timeStr = new StringBuffer().append(minutes).append(":").toString();
        if (seconds < 10L) {
            timeStr = new StringBuffer().append(timeStr).append("0").toString();
        }
        timeStr = new StringBuffer().append(timeStr).append(seconds).append(".").toString();
        if (centis < 10L) {
            timeStr = new StringBuffer().append(timeStr).append("0").toString();
        }
        timeStr = new StringBuffer().append(timeStr).append(centis).toString();
        return timeStr;
    }

    /**
     * Draws one mission group of the current levelRow: the campaign title from
     * campaignTable[type][2], the group name from column index * 5, and three slot buttons 24
     * pixels apart, all shifted by the slide. Only the highlighted group passes button positions 0
     * to 2 to drawIconButton(), so the selectedSub frame appears in that group alone.
     */
    private static void drawMenuRow(final int x, int y, final int type, final int index) {
        final int btnH = lineHeight + lineHeight + 19;
        int slide = slideOffset * MenuScreen.screenWidth / 512;
        if (slideReverse) {
            slide = -slide;
        }
        graphics.setFont(menuFont);
        // y is lowered by 18 and the texts are drawn at y + 18. The two text lines therefore sit
        // at the given y and one line below it, and the buttons sit at the given y + 2 *
        // lineHeight + 1.
        y -= 18;
        String text = CODII.getString(GameData.campaignTable[type][2]);
        graphics.setColor(13555162);
        graphics.setFont(boldFont);
        graphics.drawString(text, x + 2 + slide, y + 18, 20);
        text = CODII.getString(GameData.levelTable[levelRow][index * 5]);
        graphics.drawString(text, x + 2 + slide, y + 18 + lineHeight, 20);
        drawIconButton(GameData.levelTable[levelRow][index * 5 + 2],
                x + 2 + slide, y + btnH,
                selectedIndex == index ? 0 : -1);
        drawIconButton(GameData.levelTable[levelRow][index * 5 + 3],
                x + 2 + slide + 24, y + btnH,
                selectedIndex == index ? 1 : -1);
        drawIconButton(GameData.levelTable[levelRow][index * 5 + 4],
                x + 2 + slide + 48, y + btnH,
                selectedIndex == index ? 2 : -1);
    }

    /**
     * Redraw bookkeeping for paint(): the time of the last paint, and whether drawBackground()
     * draws this frame.
     */
    static long lastRedrawTime = -1000L;
    static boolean needsRedraw = false;

    // Values from the previous paint, used to detect changes
    static int prevSlideOffset = -1;
    static int prevScrollOffset = -1;
    static int prevStateKey = -1;

    /**
     * Draws the current screenMode. Menu screens use drawMenu(); text screens use drawTextPanel()
     * or drawWrappedLines() with the lineRanges prepared in setScreen(); several screens draw
     * their own layout. The results screen also changes animation state here, so its row slide-ins
     * advance only as frames are painted.
     */
    static void paint() {
        needsRedraw = false;
        // More than 333 ms since the last paint, or a changed slide or scroll position, marks the
        // frame for redraw.
        if (System.currentTimeMillis() - lastRedrawTime > 333L) {
            needsRedraw = true;
        }
        lastRedrawTime = System.currentTimeMillis();
        if (prevSlideOffset != slideOffset) {
            needsRedraw = true;
        }
        if (prevScrollOffset != scrollOffset + slideSteps) {
            needsRedraw = true;
        }
        
        // needsRedraw is forced true after the checks above, so drawBackground() draws on every
        // paint.
        needsRedraw = true;
        
        prevSlideOffset = slideOffset;
        prevScrollOffset = slideSteps + scrollOffset;
        prevStateKey = selectedIndex + (briefingPage << 8);
        switch (screenMode) {
            case 6:
            {
                // The text starts 20 pixels above the bottom and moves up as update() raises
                // scrollOffset; the clip keeps it between row 4 and screenHeight - 20.
                final int top = MenuScreen.screenHeight - 20 - scrollOffset;
                drawBackground();
                graphics.setClip(0, 4, MenuScreen.screenWidth, MenuScreen.screenHeight - 24);
                graphics.setColor(15727582);
                graphics.setFont(mediumFont);
                // The lineRanges came from showTextPage(41) in setScreen(), so the text id here
                // must match. Lines are centred at small-font spacing, and three extra centred
                // lines follow at lineCount + 2, + 4 and + 6 medium-font lines.
                drawWrappedLines(CODII.getString(41), MenuScreen.centerX, top, smallFont.getHeight(), 1);
                final int tFontH = mediumFont.getHeight();
                graphics.drawString("www.publisher.example", MenuScreen.centerX,
                        top + (lineCount + 2) * tFontH, 17);
                graphics.drawString("help@publisher.example", MenuScreen.centerX,
                        top + (lineCount + 4) * tFontH, 17);
                graphics.drawString(CODII.versionString, MenuScreen.centerX,
                        top + (lineCount + 6) * tFontH, 17);
                break;
            }
            case 7:
            {
                final int top = MenuScreen.screenHeight - 20 - scrollOffset;
                drawBackground();
                graphics.setClip(0, 4, MenuScreen.screenWidth, MenuScreen.screenHeight - 24);
                graphics.setColor(15727582);
                graphics.setFont(mediumFont);
                drawWrappedLines(CODII.getString(246), MenuScreen.centerX, top, smallFont.getHeight(), 1);
                // Restores the full-screen clip after the text is drawn.
                graphics.setClip(0, 0, CODII.screenWidth, CODII.screenHeight);
                break;
            }
            case 10:
            case 19:
            {
                drawBackground();
                drawMenu();
                break;
            }            
            case 12:
            {
                drawTextPanel(27);
                break;
            }
            case 13:
            {
                // The extra 128 / (menuCount + 1) term shifts the slide; setScreen() leaves
                // menuCount at 0 here, so on slide-in the content starts 128 pixels further right,
                // and positive values are clamped to 0.
                int slide = slideOffset * MenuScreen.screenWidth / 512;
                if (slideReverse) {
                    slide = -slide;
                    slide -= 128 / (menuCount + 1);
                } else {
                    slide += 128 / (menuCount + 1);
                }
                if (slide > 0) {
                    slide = 0;
                }
                drawBackground();
                graphics.setColor(15727582);
                graphics.setFont(boldFont);

                final int type = GameData.levelTable[levelRow][selectedLevel * 5 + 1];
                final int slotName = GameData.levelTable[levelRow][selectedLevel * 5];
                final int slot = GameData.levelTable[levelRow][selectedLevel * 5 + 2 + selectedSub];

                // Each slot owns two string ids starting at 67 + 2 * slot; the first one is its
                // title, wrapped across the width.
                String text = CODII.getString(67 + (slot << 1));
                drawWrappedText(text, boldFont, 2 + slide, 2, MenuScreen.screenWidth - 2, 0);

                final int y = 2 + (lineHeight << 1) + 4;
                final int timeY = y + lineHeight * 3;
                graphics.setFont(smallFont);

                // Four black offset copies form an outline, the last pass draws the text
                for (int i = 0; i < 5; ++i) {
                    graphics.setColor(0);
                    int dx = -1;
                    int dy = -1;
                    switch (i) {
                        case 0: {
                            dx = 0;
                            dy = -1;
                            break;
                        }
                        case 1: {
                            dx = 0;
                            dy = 1;
                            break;
                        }
                        case 2: {
                            dx = -1;
                            dy = 0;
                            break;
                        }
                        case 3: {
                            dx = 1;
                            dy = 0;
                            break;
                        }
                        case 4: {
                            graphics.setColor(255, 255, 204);
                            dx = 0;
                            dy = 0;
                            break;
                        }
                    }
                    // Doubling the slide moves the centred lines twice as fast as the title and
                    // time line.
                    dx += slide << 1;
                    text = CODII.getString(GameData.campaignTable[type][1]);
                    graphics.drawString(text, (MenuScreen.screenWidth >> 1) + dx, y + dy, 17);
                    text = CODII.getString(GameData.campaignTable[type][2]);
                    graphics.drawString(text, (MenuScreen.screenWidth >> 1) + dx, y + lineHeight + dy, 17);
                    text = CODII.getString(slotName);
                    graphics.drawString(text, (MenuScreen.screenWidth >> 1) + dx, y + lineHeight * 2 + dy, 17);
                }
                // A finished slot shows its best time from saveData[3 + slot]. Otherwise the label
                // with string 243 is drawn only if its width, measured from the screen centre plus
                // the slide, still fits on the screen.
                if ((CODII.saveData[2] & 1 << slot) != 0) {
                    text = new StringBuffer().append(CODII.getString(25)).append(": ").append(formatTime(CODII.saveData[3 + slot])).toString();
                    graphics.drawString(text, 4 + slide, timeY, 20);
                } else {
                    text = new StringBuffer().append(CODII.getString(25)).append(": ").append(CODII.getString(243)).toString();
                    if (smallFont.stringWidth(text) + MenuScreen.centerX + slide < MenuScreen.screenWidth) {
                        graphics.drawString(text, 4 + slide, timeY, 20);
                    }
                }
                break;
            }            
            case 14:
            {
                graphics.setColor(0);
                graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                // Black bars grow from the top and bottom by centerY * fadeTicks / 20 pixels each
                // and meet at tick 20; with centerY 104, tick 10 gives 52 pixel bars. From tick 20
                // on, the result message is drawn centred with a one pixel black shadow, and
                // anchor 33 is BOTTOM|HCENTER.
                graphics.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.centerY * MenuScreen.fadeTicks / 20);
                graphics.fillRect(0, MenuScreen.screenHeight - MenuScreen.centerY * MenuScreen.fadeTicks / 20, MenuScreen.screenWidth, MenuScreen.centerY);
                if (MenuScreen.fadeTicks >= 20) {
                    int y = largeBoldFont.getHeight();
                    graphics.setFont(largeBoldFont);
                    graphics.setColor(0);
                    if (GameData.missionResult == 1) {
                        graphics.drawString(CODII.getString(21), MenuScreen.centerX + 1,
                            MenuScreen.centerY + 1 + y / 2, 33);
                        graphics.setColor(16777215);
                        graphics.drawString(CODII.getString(21), MenuScreen.centerX,
                            MenuScreen.centerY + y / 2, 33);
                    } else if (GameData.missionResult == 2) {
                        graphics.drawString(CODII.getString(22), MenuScreen.centerX + 1,
                            MenuScreen.centerY + 1 + y / 2, 33);
                        graphics.setColor(16777215);
                        graphics.drawString(CODII.getString(22), MenuScreen.centerX,
                            MenuScreen.centerY + y / 2, 33);
                    }
                }
                break;
            }
            case 15:
            {
                // Page ids 38 to 40 match the ones wrapped by setScreen() and update() for the
                // same briefingPage.
                drawTextPanel(37 + briefingPage);
                break;
            }
            case 16:
            {
                // Page ids 47 to 49 belong to the second briefing entry.
                drawTextPanel(46 + briefingPage);
                break;
            }
            case 20:
            {
                if ((MenuScreen.animTicks & 15) == 0) {
                    needsRedraw = true;
                }                                
                int x = 0;
                int y = 0;                
                drawBackground();
                x = 0;
                y = 0;
                graphics.setColor(15727582);
                graphics.setFont(menuFont);
                int type = GameData.levelTable[MenuScreen.levelRow][1];
                // With no second group, the single row is lowered by 25 pixels; otherwise the
                // second row sits 50 pixels below the first.
                if (GameData.levelTable[MenuScreen.levelRow][6] == -1) {
                    y += 25;
                }
                drawMenuRow(x, y, type, 0);
                int type2;
                if ((type2 = GameData.levelTable[MenuScreen.levelRow][6]) != -1) {
                    y += 50;
                    drawMenuRow(x, y, type2, 1);
                }
                graphics.setFont(menuFont);
                graphics.setColor(13555162);
                break;
            }            
            case 22:
            {
                drawSplash();
                break;
            }            
            case 24:
            {
                return;
            }            
            case 23: {
                drawMenu();
                final int titleHeight = largeBoldFont.getHeight();
                // The title sits one and a half title-font lines above the vertical middle, with a
                // one pixel shadow. Progress is passed on a 0 to 256 scale: step 12 of 24 gives
                // 128.
                final int progressY = 50 * MenuScreen.screenHeight / 100;
                graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                graphics.setFont(largeBoldFont);
                graphics.setColor(0);
                graphics.drawString(CODII.getString(3),
                        MenuScreen.centerX + 1, progressY + 1 - titleHeight * 3 / 2, 33);
                graphics.setColor(16777215);
                graphics.drawString(CODII.getString(3),
                        MenuScreen.centerX, progressY - titleHeight * 3 / 2, 33);
                CODII.drawProgressBar(graphics, 256 * MenuScreen.loadProgress / MenuScreen.loadTotal);
                break;
            }
            case 32:
            {
                drawBackground();
                // Best time is read from saveData[3 + slot] after update() has already stored any
                // new record, so this row shows the updated value.
                final int slot = GameData.levelTable[MenuScreen.levelRow][MenuScreen.selectedLevel * 5 + 2 + selectedSub];
                int y = 0;
                int slide = slideOffset * MenuScreen.screenWidth / 512;
                if (slideReverse) {
                    slide = -slide;
                    y += 4 + drawInfoText(2 + slide);
                } else {
                    // Slide the result rows in one after another
                    if (slideOffset == 0 && slideSteps > 0) {
                        --slideSteps;
                        slideOffset = -512;
                        slide = slideOffset * MenuScreen.screenWidth / 512;
                    }
                    if (slideSteps >= 4) {
                        y += 4 + drawInfoText(2 + slide);
                    } else {
                        y += 4 + drawInfoText(2);
                    }
                }
                if (slide > 0) {
                    slide = 0;
                }
                graphics.setColor(15727582);
                graphics.setFont(smallFont);
                int x = 2;
                if (slideSteps >= 4) {
                    x += MenuScreen.screenWidth;
                } else if (slideSteps >= 3 || slideReverse) {
                    x += slide;
                }
                String text = CODII.getString(24);
                graphics.drawString(text, x, y, 20);
                // Values are right aligned at 75 percent of the width, since anchor 24 is
                // TOP|RIGHT.
                x += 75 * MenuScreen.screenWidth / 100;
                text = formatTime(GameData.missionTime);
                graphics.drawString(text, x, y, 24);
                x = 2;
                if (slideSteps >= 2) {
                    x += MenuScreen.screenWidth;
                } else if (slideSteps >= 1 || slideReverse) {
                    x += slide;
                }
                y += lineHeight;
                text = CODII.getString(25);
                graphics.drawString(text, x, y, 20);
                x += 75 * MenuScreen.screenWidth / 100;
                text = formatTime(CODII.saveData[3 + slot]);
                graphics.drawString(text, x, y, 24);
                // The record message appears only once every row is in place, and blinks: it is
                // drawn while bit 4 of animTicks is set, giving four ticks on and four off.
                if (MenuScreen.newRecord && MenuScreen.slideOffset == 0 && MenuScreen.slideSteps == 0) {
                    y = y - lineHeight + lineHeight * 5 / 2;
                    graphics.setColor(15250499);
                    graphics.setFont(largeBoldFont);
                    if ((MenuScreen.animTicks & 4) == 4) {
                        text = CODII.getString(26);
                        graphics.drawString(text, 2, y, 20);
                        break;
                    }
                }
                break;
            }
            default:
            {
                drawBackground();
                drawMenu();
                break;
            }
        }
    }

    /**
     * Starts a slide-out of the current screen; update() calls setScreen(toScreen, toItem) when
     * slideOffset reaches 640, four ticks later. It also steps transitionPhase toward the target
     * and plays sound 1.
     */
    private static void startTransition(int toScreen, int toItem) {
        slideOffset = 128;
        transitionTarget = toScreen;
        transitionArg = toItem;
        slideReverse = true;
        switch (toScreen) {
            case 19: {
                if (transitionPhase == 0) {
                    transitionPhase = 1;
                }
                break;
            }
            case 20: {
                if (transitionPhase == 0) {
                    transitionPhase = 1;
                } else if (transitionPhase == 1) {
                    transitionPhase = 2;
                }
                break;
            }
            default: {
                if (transitionPhase == 2) {
                    transitionPhase = 3;
                }
                break;
            }
        }
        GameCanvas.playSound(1);
    }

    /**
     * Enters a screen at once. It rebuilds the item list, resets the title, info text, scroll,
     * counters and softkeys, and starts a four-tick slide-in from -512, then fills in what the
     * screen needs. Screen 1 immediately re-enters as screen 2, and text screens prepare
     * lineRanges here through showTextPage(), which paint() relies on.
     */
    static void setScreen(final int screen, final int selectedIndex) {
        clearMenu();
        screenMode = screen;
        MenuScreen.selectedIndex = selectedIndex;
        MenuScreen.titleId = -1;
        MenuScreen.infoText = null;
        MenuScreen.slideOffset = -512;
        MenuScreen.fadeTicks = 0;
        MenuScreen.slideReverse = false;
        MenuScreen.idleTicks = 0;
        MenuScreen.menuCount = 0;
        MenuScreen.slideSteps = 0;
        // Blanks both softkey labels; each case below sets its own.
        GameCanvas.showMessage("", "", 0, 15727582);
        resetScroll();
        switch (screenMode) {
            case 0: {
                // Adds one item per language name in CODII.stringTable[0]; addMenuItem() keeps
                // only the first six.
                for (int i = 0; i < CODII.stringTable[0].length; ++i) {
                    addMenuItem(CODII.stringTable[0][i]);
                }
                GameCanvas.showMessage(CODII.stringTable[1][0],
                        CODII.stringTable[2][0], -1,
                        15727582);
                break;
            }
            case 1: {
                setScreen(2, 0);
                break;
            }
            case 2: {
                addMenuItem(CODII.getString(29));
                addMenuItem(CODII.getString(6));
                addMenuItem(CODII.getString(8));
                addMenuItem(CODII.getString(9));
                addMenuItem(CODII.getString(12));
                GameCanvas.showMessage(CODII.getString(1), "",
                        -1,
                        15727582);
                if (MenuScreen.firstRun) {
                    MenuScreen.firstRun = false;
                    CODII.timer = 15;
                }
                // The menu sprites are reloaded when level loading released them, which shows as
                // sprites[3] being null.
                if (CODII.sprites[3] == null) {
                    preloadAssets();
                    break;
                }
                break;
            }
            case 3: {
                addMenuItem(CODII.getString(13));
                // Progress reset is offered only outside a mission, so the options menu has a
                // single item while a mission runs.
                if (!CODII.started) {
                    addMenuItem(CODII.getString(50));
                }
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 4: {
                addMenuItem(CODII.getString(44));
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 5: {
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 6: {
                showTextPage(41);
                GameCanvas.showMessage(CODII.getString(10),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 7: {
                showTextPage(246);
                GameCanvas.showMessage("", CODII.getString(11),
                        -1,
                        15727582);
                break;
            }
            case 8: {
                addMenuItem(CODII.getString(10));
                addMenuItem(CODII.getString(8));
                addMenuItem(CODII.getString(6));
                addMenuItem(CODII.getString(14));
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        GameData.softkeyColor);
                break;
            }
            case 10: {
                addMenuItem(CODII.getString(16));
                addMenuItem(CODII.getString(17));
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 11: {
                titleId = 33;
                addMenuItem(CODII.getString(34));
                addMenuItem(CODII.getString(35));
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 12: {
                showTextPage(27);
                GameCanvas.showMessage(CODII.getString(1), "",
                        -1,
                        15727582);
                break;
            }
            case 13: {
                GameCanvas.showMessage(CODII.getString(10),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 14: {
                break;
            }
            // briefingPage must be 1 to 3 when entering, or the page id falls outside that
            // briefing's three pages.
            case 15: {
                showTextPage(38 + briefingPage - 1);
                // On the last page the left softkey label is blank because no further page
                // follows.
                if (briefingPage == 3) {
                    GameCanvas.showMessage("", CODII.getString(11),
                            -1,
                            15727582);
                    break;
                }
                GameCanvas.showMessage(CODII.getString(10),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 16: {
                showTextPage(47 + briefingPage - 1);
                if (briefingPage == 3) {
                    GameCanvas.showMessage("", CODII.getString(11),
                            -1,
                            15727582);
                    break;
                }
                GameCanvas.showMessage(CODII.getString(10),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 17: {
                titleId = 32;
                addMenuItem(CODII.getString(34));
                addMenuItem(CODII.getString(35));
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 19: {
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                updateMenuStats();
                // These three items map in update() to levelTable rows 0, 2 and 3.
                // updateMenuStats() runs first so the lock icons and counts drawn by drawMenu()
                // are current.
                addMenuItem("1942");
                addMenuItem("1944");
                addMenuItem("1945");
                break;
            }
            case 20: {
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                // Here menuCount counts mission groups (1 or 2), so the generic up/down wrap in
                // update() stays within them.
                if (GameData.levelTable[MenuScreen.levelRow][6] == -1) {
                    menuCount = 1;
                } else {
                    menuCount = 2;
                }
                MenuScreen.animTicks = 0;
                break;
            }
            case 22: {
                // The splash starts from an empty sprite set and loads only sprites 0 and 1, the
                // two drawSplash() draws. splashShown is cleared so the quit timer restarts on the
                // first frame.
                for (int i = 0; i < CODII.sprites.length; ++i) {
                        CODII.unloadSprite(i);
                }
                CODII.loadSprite(0);
                CODII.loadSprite(1);
                splashShown = false;
                break;
            }
            case 23: {
                // Drops the menu sprites and chooses the load list before update() makes its first
                // loadNextAsset() call.
                releaseMenuAssets();
                loadLevelAssets();
                GameCanvas.showMessage("", "", -1,
                        15727582);
                break;
            }
            case 24: {
                return;
            }            
            case 25: {
                titleId = 51;
                addMenuItem(CODII.getString(34));
                addMenuItem(CODII.getString(35));
                GameCanvas.showMessage(CODII.getString(1),
                        CODII.getString(11), -1,
                        15727582);
                break;
            }
            case 31: {
                addMenuItem(CODII.getString(23));
                addMenuItem(CODII.getString(240));
                addMenuItem(CODII.getString(14));
                GameCanvas.showMessage(CODII.getString(1), "",
                        -1,
                        15727582);
                break;
            }
            case 32: {
                GameCanvas.showMessage(CODII.getString(10), "",
                        -1,
                        15727582);
                // Four row slide-ins follow the entry slide; paint() runs them in order.
                MenuScreen.slideSteps = 4;
                break;
            }
        }
    }

    /**
     * Draws the splash on black: sprite 0 centred, sprite 1 clipped to the rows above centerY +
     * 11, and three centred text lines. On its first call it sets splashTime, so the quit timer in
     * update() counts from the first visible frame.
     */
    private static void drawSplash() {
        graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        ImageRenderer.drawImage(graphics, CODII.sprites[0], MenuScreen.centerX, MenuScreen.centerY, 768);
        graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.centerY + 11);
        ImageRenderer.drawImage(graphics, CODII.sprites[1], MenuScreen.centerX,
                MenuScreen.centerY - 11, 256);
        graphics.setColor(16777215);
        graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        graphics.setFont(CODII.smallFont);
        graphics.drawString(CODII.copyrightYear, MenuScreen.centerX, 5, 17);
        graphics.drawString(CODII.companyName, MenuScreen.centerX, 15, 17);
        graphics.drawString(CODII.companyUrl, MenuScreen.centerX, MenuScreen.screenHeight - 5, 33);
        if (!splashShown) {
            splashTime = System.currentTimeMillis();
        }
        splashShown = true;
    }

    /**
     * slot is a slot id, -1 meaning an empty column. The icon shows finished (7), playable (8) or
     * locked (9). index is the button position within the highlighted row, and -1 means never
     * highlighted.
     */
    private static void drawIconButton(final int slot, final int x, final int y, final int index) {
        if (slot == -1) {
            return;
        }
        // The 18 by 15 box is filled from sprite 5, clipped to the box, or with plain black when
        // that sprite is not loaded; the full clip is restored afterwards.
        if (CODII.sprites[5] != null) {
            graphics.setClip(x, y, 18, 15);
            ImageRenderer.drawImage(graphics, CODII.sprites[5], x + 9, y + 7, 768);
            graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        } else {
            graphics.setColor(0);
            graphics.fillRect(x, y, 18, 15);
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, 18, 15);
        graphics.setColor(13555162);
        if ((CODII.saveData[2] & 1 << slot) != 0) {
            ImageRenderer.drawImage(graphics, CODII.sprites[7], x + 9 + 1, y + 7, 768);
        } else if ((playableMask & 1 << slot) != 0) {
            ImageRenderer.drawImage(graphics, CODII.sprites[8], x + 9 + 1, y + 7, 768);
        } else {
            ImageRenderer.drawImage(graphics, CODII.sprites[9], x + 9, y + 7, 768);
        }
        // Rows that are not highlighted pass -1, which never equals selectedSub, so only the
        // highlighted row gets the double white frame.
        if (index == MenuScreen.selectedSub) {
            graphics.setColor(16777215);
            graphics.drawRect(x, y, 18, 15);
            graphics.drawRect(x + 1, y + 1, 16, 13);
        }
    }

    private static void clearMenu() {
        if (menuItems != null) {
            menuItems = null;
        }
        // A fresh six-entry array per screen, so labels from the previous menu never carry over.
        menuItems = new String[6];
        menuCount = 0;
    }

    /**
     * Appends a label and records its width as the sum of its small-font character widths plus 15.
     * A seventh item is dropped with a console message.
     */
    private static void addMenuItem(final String item) {
        if (menuCount == 6) {
            System.out.println("Too many menu items");
            return;
        }
        menuItems[menuCount] = item;
        menuItemWidths[menuCount] = 0;
        for (int i = 0; i < item.length(); ++i) {
            final char c = item.charAt(i);
            menuItemWidths[menuCount] += smallFont.charWidth(c);
        }
        menuItemWidths[menuCount] += 15;
        ++menuCount;
    }

    /**
     * Draws background sprite 3, first clearing to black when the sprite is shorter than the
     * screen, or GameData's plain background when the menu sprites are unloaded. While sprite 11
     * is loaded it then advances transitionPhase: 1 becomes 2 once the new screen slides in, and 3
     * becomes 0 once the slide has stopped. It draws nothing when needsRedraw is false.
     */
    private static void drawBackground() {
        if (!needsRedraw) {
            return;
        }
        if (CODII.sprites[3] != null) {
            if (CODII.sprites[3].height < GameCanvas.screenHeight) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
            }
            ImageRenderer.drawImage(graphics, CODII.sprites[3], 0, 0, 0);
        } else {
            GameData.drawPlainBackground();
        }
        if (CODII.sprites[11] == null) {
            return;
        }
        // Advance the background transition state
        if (transitionPhase == 1) {
            if (slideReverse) {
                return;
            }
            transitionPhase = 2;
            return;
        }
        if (transitionPhase == 2) {
            return;
        }
        if (transitionPhase == 3) {
            if (slideReverse) {
                return;
            }
            if (slideOffset != 0) {
                return;
            }
            transitionPhase = 0;
        }
    }

    /**
     * Draws the optional title, the info text and the menu items from top to bottom. The title
     * gets black copies one pixel up-left and down-right as an outline, then reserves three padded
     * rows whatever its real line count. Items are 20 pixels apart and are staggered during
     * slides.
     */
    private static void drawMenu() {
        int y = 4;
        final int btnHeight = boldFont.getHeight() + 3;
        if (titleId != -1) {
            graphics.setColor(0);
            drawWrappedText(CODII.getString(titleId), boldFont,
                    MenuScreen.centerX - 1, y - 1, MenuScreen.screenWidth - 30, 1);
            drawWrappedText(CODII.getString(titleId), boldFont,
                    MenuScreen.centerX + 1, y + 1, MenuScreen.screenWidth - 30, 1);
            graphics.setColor(13555162);
            drawWrappedText(CODII.getString(titleId), boldFont,
                    MenuScreen.centerX, y, MenuScreen.screenWidth - 30, 1);
            y = y + (lineHeight + 3) * 3;
        }
        int slide = slideOffset * MenuScreen.screenWidth / 512;
        if (slideReverse) {
            slide = -slide;
        }
        // Clamping at 0 stops the slide-in from overshooting.
        if (slide > 0) {
            slide = 0;
        }
        y += drawInfoText(15 + slide);
        graphics.setFont(boldFont);
        for (int i = 0; i < menuCount; ++i) {
            int x;
            // Items are staggered by up to 128 pixels. On a slide-in with 4 items the offsets are
            // 128, 96, 64 and 32, so item 0 reaches its place first; on a slide-out item 0 has
            // offset 0 and leaves first. Positive x is clamped to 0.
            if (slideReverse) {
                x = slide + i * 128 / menuCount;
            } else {
                x = slide + (menuCount - i) * 128 / menuCount;
            }
            if (x > 0) {
                x = 0;
            }
            int w;
            // With sprite 5 loaded, items use sprites 5 and 6 as button images and take their
            // width; otherwise they get filled rectangles 95 percent of the screen wide.
            if (CODII.sprites[5] != null) {
                w = CODII.sprites[5].width;
                if (i == selectedIndex) {
                    ImageRenderer.drawImage(graphics, CODII.sprites[6], x, y - 3, 0);
                    graphics.setColor(0);
                } else {
                    ImageRenderer.drawImage(graphics, CODII.sprites[5], x, y - 3, 0);
                    graphics.setColor(13555162);
                }
            } else {
                if (i == selectedIndex) {
                    w = MenuScreen.screenWidth * 95 / 100;
                    graphics.setColor(13882323);
                    graphics.fillRect(x, y - 2, w, btnHeight);
                    graphics.setColor(0);
                } else {
                    w = MenuScreen.screenWidth * 95 / 100;
                    graphics.setColor(0);
                    graphics.fillRect(x, y - 2, w, btnHeight);
                    graphics.setColor(13555162);
                }
                w = MenuScreen.screenWidth * 95 / 100;
            }
            graphics.drawString(menuItems[i], 15 + x, y, 20);
            // On campaign selection, each item shows at its right edge a lock when its row is not
            // unlocked, sprite 7 when all its slots are finished, or else the done/total count.
            // Item i maps to row 0 or i + 1, as in update().
            if (screenMode == 19) {
                int row = 0;
                int iconX = w - 20 + x;
                if (i == 0) {
                    row = 0;
                } else {
                    row = i + 1;
                }
                if ((unlockedMask & 1 << row) == 0) {
                    ImageRenderer.drawImage(graphics, CODII.sprites[9], iconX, y - 2 + 4, 256);
                } else if (doneCounts[row] == totalCounts[row]) {
                    ImageRenderer.drawImage(graphics, CODII.sprites[7], iconX, y - 3 + 4, 256);
                } else {
                    String text = new StringBuffer().append("").append(doneCounts[row]).append("/").append(totalCounts[row]).toString();
                    graphics.drawString(text, iconX, y, 17);
                }
            }
            y += 17 + 3;
        }
    }

    /**
     * Draws infoText when it is set and returns a fixed height of one and a half padded lines,
     * whatever the text's real wrap; returns 0 when there is no text.
     */
    private static int drawInfoText(final int x) {
        if (infoText != null) {
            graphics.setColor(13555162);
            graphics.setFont(largeBoldFont);
            drawWrappedText(infoText, mediumFont, x, 4,
                    MenuScreen.screenWidth - 15, 0);
            return (lineHeight + 3) * 3 / 2;
        }
        return 0;
    }

    private static void resetScroll() {
        scrollOffset = 0;
        scrollMax = 0;
    }

    /**
     * Moves scrollOffset by distance on key bit 4 (part of the up mask) and bit 8 (part of the
     * down mask). It reads newly pressed keys when pressedOnly is true and held keys otherwise,
     * then clamps to 0..scrollMax. A negative scrollMax clamps the result to 0, so short texts
     * never scroll.
     */
    static void scrollBy(int distance, boolean pressedOnly) {
        if (pressedOnly) {
            if ((CODII.keysPressed & 4) != 0) {
                scrollOffset -= distance;
            }
            if ((CODII.keysPressed & 8) != 0) {
                scrollOffset += distance;
            }
        } else {
            if ((CODII.keysHeld & 4) != 0) {
                scrollOffset -= distance;
            }
            if ((CODII.keysHeld & 8) != 0) {
                scrollOffset += distance;
            }
        }
        if (scrollOffset >= scrollMax) {
            scrollOffset = scrollMax;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Wraps the text to the panel width and sets scrollMax to how far it overhangs the panel, plus
     * 10. Example: 20 lines of 12 pixels in a 184 pixel panel give 240 - 184 + 10 = 66.
     */
    private static void showTextPage(final int textId) {
        wrapText(CODII.getString(textId), smallFont, textWidth - 15);
        scrollMax = lineCount * smallFont.getHeight()
                - textHeight + 10;
    }

    /**
     * Redraws a page that showTextPage() wrapped under the same id. The text is left aligned,
     * scrolled up by scrollOffset, moves with the slide and is clipped to the panel, with the
     * scrollbar at the right edge.
     */
    private static void drawTextPanel(final int textId) {
        int slide = slideOffset * screenWidth / 512;
        if (slideReverse) {
            slide = -slide;
        }
        int h = textHeight;
        drawBackground();
        graphics.setFont(smallFont);
        // Without the background sprite, a black panel is filled behind the text area.
        if (CODII.sprites[3] == null) {
            graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(textX - 2, textY, textWidth + 4, textHeight);
        }
        graphics.setClip(textX - 2, textY, textWidth + 4, h);
        graphics.setColor(15727582);
        drawWrappedLines(CODII.getString(textId), textX + slide,
                textY - scrollOffset, smallFont.getHeight(), 0);
        drawScrollbar(MenuScreen.screenWidth - 8, textY, h);
    }

    /**
     * The slider length is height * height / (scrollMax + height), capped at height, and its top
     * moves with scrollOffset over the free track. Example: height 184 and scrollMax 66 give a 135
     * pixel slider, and scrollOffset 33 puts it 24 pixels down.
     */
    static void drawScrollbar(int x, int y, int height) {
        int sliderH;
        if ((sliderH = height * height / (scrollMax + height)) > height) {
            sliderH = height;
        }
        int sliderY;
        if (scrollMax == 0) {
            sliderY = y;
        } else {
            sliderY = y + (height - sliderH) * scrollOffset / scrollMax;
        }
        graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        graphics.setColor(16769210);
        graphics.drawRect(x, y - 1, 6, height + 3);
        graphics.fillRect(x + 2, sliderY + 1, 3, sliderH);
    }

    /**
     * Splits the text into lineRanges for later drawing by drawWrappedLines(), and resets
     * scrollOffset. A line breaks at a backslash or, when width runs out, back at the last space,
     * and the separator is skipped. maxWidth is first reduced by 15, and wrapping stops at 64
     * lines. Example: a single backslash in AB\CD gives the ranges 0 to 2 and 3 to 5.
     */
    static void wrapText(String text, Font font, int maxWidth) {
        final int len = text.length();
        int p = 0;
        int width = 0;
        maxWidth -= 10 + 5;
        lineCount = 0;
        scrollOffset = 0;
        if (len == 0) {
            return;
        }
        wrapping:
        while (p < len && lineCount < 64) {
            width = 0;
            final int wordStart = p;
            lineRanges[lineCount][0] = (short) p;
            // Adds characters until the width reaches maxWidth or a backslash is met; reaching the
            // end of the text closes the last line at len.
            while (width < maxWidth && text.charAt(p) != '\\') {
                width += font.charWidth(text.charAt(p));
                if (++p == len) {
                    lineRanges[lineCount][1] = (short) p;
                    ++lineCount;
                    break wrapping;
                }
            }
            // Steps back from the overflowing character to the nearest space or backslash so a
            // word is not split; p then points at that separator.
            while (p > wordStart) {
                final char c = text.charAt(p);
                if (c == ' ' || c == '\\') {
                    break;
                }
                --p;
            }
            lineRanges[lineCount][1] = (short) p;
            if (lineRanges[lineCount][1] < lineRanges[lineCount][0]) {
                lineRanges[lineCount][1] = lineRanges[lineCount][0];
            }
            ++lineCount;
            // Skip the separator that ended the line
            ++p;
        }
    }

    /**
     * Draws the lineRanges from the last wrapText() call as substrings of text, so text must be
     * the same string that was wrapped. lineHeight sets the spacing and anchorIdx picks from
     * anchorFlags.
     */
    static void drawWrappedLines(String text, int x, int y, final int lineHeight, final int anchorIdx) {
        for (int line = 0; line < lineCount; ++line) {
            graphics.drawString(text.substring(lineRanges[line][0], lineRanges[line][1]), x, y, anchorFlags[anchorIdx]);
            y += lineHeight;
        }
    }

    /**
     * Wraps and draws text in one pass without touching lineRanges. Each line runs until the width
     * reaches maxWidth less 15 or a backslash, backs up to the last space when too wide, and the
     * separator character is dropped. It returns the number of line breaks, one less than the
     * lines drawn, or 0 for empty text. Example: "Hello world" too wide for one line draws "Hello"
     * and then "world", returning 1.
     */
    static int drawWrappedText(String text, final Font font, final int x, int y, int maxWidth, final int anchorIdx) {
        maxWidth -= 10 + 5;
        int lineNum = 0;
        graphics.setFont(font);
        while (true) {
            final int len = text.length();
            if (len <= 0) {
                break;
            }
            int i = 0;
            int width = 0;
            while (i < len) {
                final char c = text.charAt(i);
                if (width >= maxWidth || c == '\\') {
                    break;
                }
                width += font.charWidth(c);
                ++i;
            }
            if (width >= maxWidth) {
                if (i >= len) {
                    --i;
                }
                while (i > 0) {
                    final char c2 = text.charAt(i);
                    if (c2 == ' ' || c2 == '\\') {
                        break;
                    }
                    --i;
                }
            }
            if (i != 0) {
                graphics.drawString(text.substring(0, i), x, y, anchorFlags[anchorIdx]);
            }
            if (i >= len) {
                break;
            }
            y += font.getHeight();
            text = text.substring(i + 1);
            ++lineNum;
        }
        return lineNum;
    }

    /**
     * Rebuilds unlockedMask, totalCounts, doneCounts and playableMask from the finished bits in
     * CODII.saveData[2]. Row 0 is always open; rows 1 and 2 open when slots 0 and 1 are both
     * finished (mask 3), and row 3 opens when slots 10 and 11 are finished (mask 3072).
     */
    static void updateMenuStats() {
        unlockedMask = 1;
        if ((CODII.saveData[2] & 3) == 3) {
            unlockedMask |= 6;
        }
        if ((CODII.saveData[2] & 3072) == 3072) {
            unlockedMask |= 8;
        }
        // A row's total counts its non-empty slot columns 2 to 4 and 7 to 9, three for each group.
        for (int m = 0; m < 4; ++m) {
            totalCounts[m] = 0;
            if (GameData.levelTable[m][2] != -1) {
                ++totalCounts[m];
            }
            if (GameData.levelTable[m][3] != -1) {
                ++totalCounts[m];
            }
            if (GameData.levelTable[m][4] != -1) {
                ++totalCounts[m];
            }
            if (GameData.levelTable[m][7] != -1) {
                ++totalCounts[m];
            }
            if (GameData.levelTable[m][8] != -1) {
                ++totalCounts[m];
            }
            if (GameData.levelTable[m][9] != -1) {
                ++totalCounts[m];
            }
        }
        // Finished slots are counted per row over fixed slot ranges: 0 to 3, 5 to 9, 10 to 11, and
        // 15 alone.
        doneCounts[0] = 0;
        for (int m = 0; m < 4; ++m) {
            if ((CODII.saveData[2] & 1 << m) != 0) {
                ++doneCounts[0];
            }
        }
        doneCounts[1] = 0;
        for (int m = 5; m < 9 + 1; ++m) {
            if ((CODII.saveData[2] & 1 << m) != 0) {
                ++doneCounts[1];
            }
        }
        doneCounts[2] = 0;
        for (int m = 10; m < 11 + 1; ++m) {
            if ((CODII.saveData[2] & 1 << m) != 0) {
                ++doneCounts[2];
            }
        }
        doneCounts[3] = 0;
        for (int m = 15; m < 15 + 1; ++m) {
            if ((CODII.saveData[2] & 1 << m) != 0) {
                ++doneCounts[3];
            }
        }
        // Starts from a fixed set of playable slots; then each finished slot m whose next slot is
        // unfinished makes m + 1 playable. Finishing slot 4 while slot 5 is still open adds bit 5.
        playableMask = 42277;
        for (int m = 0; m < 16; ++m) {
            if ((CODII.saveData[2] & 1 << m) != 0 && (CODII.saveData[2] & 1 << m + 1) == 0) {
                playableMask |= 1 << m + 1;
            }
        }
        // With bit 8 of cheatMask set, every row (bits 0 to 3) and every slot 0 to 16 is opened,
        // since 131071 has its low 17 bits set.
        if ((CODII.cheatMask & 8) != 0) {
            unlockedMask = 15;
            playableMask = 131071;
        }
    }

    /**
     * Unloads every sprite from index 24 upward, then requests a garbage collection.
     */
    private static void releaseImages() {
        for (int i = 24; i < CODII.sprites.length; ++i) {
                CODII.unloadSprite(i);
        }
        System.gc();
    }

    /**
     * Picks the load list for selectedSlot and frees the higher sprites before loading starts.
     * loadTotal adds 10 fixed steps, so slot 0's 14 assets give 24 steps.
     */
    private static void loadLevelAssets() {
        loadList = levelLoadLists[selectedSlot];
        releaseImages();
        loadTotal = loadList.length + 10;
        loadProgress = 0;
    }

    /**
     * Runs one loading step and returns true, or returns false once all loadTotal steps are done.
     * Steps 0 to 9 load the mission's backdrop, four terrain sprites and four object sprites named
     * in GameData.missionSetup and set the colour scale. Later steps load the sprite for each
     * listed asset if it is not loaded yet.
     */
    private static boolean loadNextAsset() {
        // Columns 3 to 5 are percentages scaled to 256, so 80 gives 204. Steps 1 to 8 run with
        // each channel raised by 50; the other steps use the plain values.
        final int r = GameData.missionSetup[selectedSlot][3] * 256 / 100;
        final int g = GameData.missionSetup[selectedSlot][4] * 256 / 100;
        final int b = GameData.missionSetup[selectedSlot][5] * 256 / 100;
        if (loadProgress >= loadTotal) {
            return false;
        }
        if (loadProgress >= 1 && loadProgress <= 8) {
            CODII.setColorScale(r + 50, g + 50, b + 50);
        } else {
            CODII.setColorScale(r, g, b);
        }
        switch (loadProgress) {
            case 0: {
                GameData.backdropSprite = GameData.missionSetup[selectedSlot][0];
                GameData.terrainSpriteBase = GameData.missionSetup[selectedSlot][1];
                GameData.objectSpriteBase = GameData.missionSetup[selectedSlot][2];
                CODII.loadSprite(GameData.backdropSprite);
                break;
            }
            case 1: {
                CODII.loadSprite(GameData.terrainSpriteBase);
                break;
            }
            case 2: {
                CODII.loadSprite(GameData.terrainSpriteBase + 1);
                break;
            }
            case 3: {
                CODII.loadSprite(GameData.terrainSpriteBase + 2);
                break;
            }
            case 4: {
                CODII.loadSprite(GameData.terrainSpriteBase + 3);
                break;
            }
            case 5: {
                CODII.loadSprite(GameData.objectSpriteBase);
                break;
            }
            case 6: {
                CODII.loadSprite(GameData.objectSpriteBase + 1);
                break;
            }
            case 7: {
                CODII.loadSprite(GameData.objectSpriteBase + 2);
                break;
            }
            case 8: {
                CODII.loadSprite(GameData.objectSpriteBase + 3);
                break;
            }
            case 9: {
                CODII.setColorScale(256, 256, 256);
                break;
            }
        }
        // The first ten steps never read loadList.
        if (loadProgress < 10) {
            ++loadProgress;
            return true;
        }
        if (loadList == null) {
            return false;
        }
        // Step k from 10 on handles loadList[k - 10]; an asset whose sprite is -1 only resets the
        // colour scale. Assets 8, 14, 15, 18 and 56 also load the sprite right after their own.
        final int assetId = loadList[loadProgress - 10];
        int spriteIdx;
        if ((spriteIdx = GameData.assetSprites[assetId]) != -1) {
            if (CODII.sprites[spriteIdx] == null) {
                CODII.loadSprite(spriteIdx);
            }
            if (assetId == 8 || assetId == 14 || assetId == 15 || assetId == 18 || assetId == 56) {
                ++spriteIdx;
                if (CODII.sprites[spriteIdx] == null) {
                    CODII.loadSprite(spriteIdx);
                }
            }
        }
        // Restores the neutral 256 scale after each listed asset.
        CODII.setColorScale(256, 256, 256);
        ++loadProgress;
        return true;
    }

    /**
     * Frees the level sprites, runs sixteen rounds of gc and yield, then loads menu sprites 7, 8,
     * 9, 3 and 4. An exception in any load silently skips the loads after it.
     */
    static void preloadAssets() {
        releaseImages();
        for (int i = 0; i < 16; ++i) {
            System.gc();
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }
        try {
            CODII.loadSprite(7);
            CODII.loadSprite(8);
            CODII.loadSprite(9);
            CODII.loadSprite(3);
            CODII.loadSprite(4);
        } catch (Exception e2) {
        }
    }

    /**
     * Drops the same five menu sprites that preloadAssets() loads, so menu code later finds
     * sprites[3] null and reloads them on return.
     */
    private static void releaseMenuAssets() {
        CODII.unloadSprite(3);
        CODII.unloadSprite(4);
        CODII.unloadSprite(7);
        CODII.unloadSprite(8);
        CODII.unloadSprite(9);
    }

}
