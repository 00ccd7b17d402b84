import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The game's tables and the mission that runs in CODII state 6: a shooting gallery in which
 * enemies pop up one at a time from behind four covers and fire at the player unless the
 * crosshair downs them first.
 */
public final class GameData
{
    /**
     * The target that render and drawPlainBackground draw on; it has to be set before either of
     * them runs.
     */
    static Graphics graphics;
    /**
     * Eight entries a sprite: pack image, red, green and blue scales (256 keeps the pack's colour),
     * parts (more than 1 builds a composite of consecutive pack images), the composite's x and y
     * steps, and the frame. Rows of zeros are sprites the game never loads.
     */
    static int[] spriteInfo = {
        0, 256, 256, 256, 1, 0, 0, 0, // 0 splash backdrop
        1, 256, 256, 256, 1, 0, 0, 0, // 1 splash band
        2, 256, 256, 256, 1, 0, 0, 0, // 2 publisher logo
        3, 256, 256, 256, 1, 0, 0, 0, // 3 menu background
        4, 256, 256, 256, 1, 0, 0, 0, // 4 menu emblem
        5, 256, 256, 256, 1, 0, 0, 0, // 5 menu bar
        6, 256, 256, 256, 1, 0, 0, 0, // 6 highlighted menu bar
        7, 128, 256, 128, 1, 0, 0, 0, // 7 finished slot icon
        7, 256, 256, 64, 1, 0, 0, 1, // 8 playable slot icon
        7, 256, 256, 256, 1, 0, 0, 2, // 9 locked slot icon
        0, 0, 0, 0, 0, 0, 0, 0, // 10
        8, 256, 256, 256, 3, 20, 0, 0, // 11 loading screen logo, three blocks
        11, 256, 256, 256, 1, 0, 0, 0, // 12 health icon
        0, 0, 0, 0, 0, 0, 0, 0, // 13
        0, 0, 0, 0, 0, 0, 0, 0, // 14
        0, 0, 0, 0, 0, 0, 0, 0, // 15
        0, 0, 0, 0, 0, 0, 0, 0, // 16
        0, 0, 0, 0, 0, 0, 0, 0, // 17
        0, 0, 0, 0, 0, 0, 0, 0, // 18
        0, 0, 0, 0, 0, 0, 0, 0, // 19
        0, 0, 0, 0, 0, 0, 0, 0, // 20
        0, 0, 0, 0, 0, 0, 0, 0, // 21
        0, 0, 0, 0, 0, 0, 0, 0, // 22
        0, 0, 0, 0, 0, 0, 0, 0, // 23
        12, 256, 256, 256, 1, 0, 0, 0, // 24 backdrop, 1942
        12, 300, 256, 200, 1, 0, 0, 0, // 25 backdrop, 1944
        12, 210, 230, 300, 1, 0, 0, 0, // 26 backdrop, 1945
        13, 256, 256, 256, 1, 0, 0, 0, // 27-30 ground, 1942
        13, 256, 256, 256, 1, 0, 0, 1,
        13, 256, 256, 256, 1, 0, 0, 2,
        13, 256, 256, 256, 1, 0, 0, 3,
        13, 300, 256, 180, 1, 0, 0, 0, // 31-34 ground, 1944
        13, 300, 256, 180, 1, 0, 0, 1,
        13, 300, 256, 180, 1, 0, 0, 2,
        13, 300, 256, 180, 1, 0, 0, 3,
        13, 340, 350, 380, 1, 0, 0, 0, // 35-38 ground, 1945
        13, 340, 350, 380, 1, 0, 0, 1,
        13, 340, 350, 380, 1, 0, 0, 2,
        13, 340, 350, 380, 1, 0, 0, 3,
        14, 256, 256, 256, 1, 0, 0, 0, // 39-42 covers, 1942
        15, 256, 256, 256, 1, 0, 0, 0,
        16, 256, 256, 256, 1, 0, 0, 0,
        17, 256, 256, 256, 1, 0, 0, 0,
        14, 280, 240, 200, 1, 0, 0, 0, // 43-46 covers, 1944
        15, 280, 240, 200, 1, 0, 0, 0,
        16, 280, 240, 200, 1, 0, 0, 0,
        17, 280, 240, 200, 1, 0, 0, 0,
        14, 320, 320, 340, 1, 0, 0, 0, // 47-50 covers, 1945
        15, 320, 320, 340, 1, 0, 0, 0,
        16, 320, 320, 340, 1, 0, 0, 0,
        17, 320, 320, 340, 1, 0, 0, 0,
        18, 256, 256, 256, 1, 0, 0, 0, // 51 rifleman
        19, 256, 256, 256, 1, 0, 0, 0, // 52, 53 officer, and firing
        19, 400, 320, 160, 1, 0, 0, 1,
        20, 256, 256, 256, 1, 0, 0, 0, // 54, 55 gunner, and firing
        20, 400, 320, 160, 1, 0, 0, 1,
        18, 200, 256, 320, 1, 0, 0, 0, // 56, 57 sniper, and firing
        18, 400, 320, 160, 1, 0, 0, 1,
        19, 256, 200, 160, 1, 0, 0, 0, // 58, 59 grenadier, and firing
        19, 400, 320, 160, 1, 0, 0, 1,
        0, 0, 0, 0, 0, 0, 0, 0, // 60-94
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Sprites the loading screen loads one a frame: the menu bars and the mission's health icon.
     */
    static int[] spriteOrder = {5, 6, 12};
    /**
     * Six digits each, a digit a hex nibble: no damage, one shot downs the enemy that is up, the
     * mission clock stands still, every campaign and slot open.
     */
    static int[] cheatCodes = {0x194763, 0x376109, 0x906431, 0x369147};
    /**
     * A campaign row: entry name, campaign type, three slots, then the same for a second entry
     * (type -1 when there is none); -1 is an empty slot.
     */
    static int[][] levelTable = {
        {52, 0, 0, 1, -1, 53, 1, 2, 3, -1},
        {54, 2, 5, 6, 7, 55, 2, 8, 9, -1},
        {56, 3, 10, 11, -1, -1, -1, -1, -1, -1},
        {57, 4, 15, -1, -1, -1, -1, -1, -1, -1}
    };
    /**
     * Per campaign type: column 0 is not read, then the string ids of the operation and the
     * campaign.
     */
    static int[][] campaignTable = {
        {0, 110, 111},
        {0, 112, 111},
        {0, 113, 114},
        {0, 115, 116},
        {0, 117, 118}
    };
    /**
     * Per slot: backdrop sprite, first of four ground sprites, first of four cover sprites, red,
     * green and blue in percent, the number of enemies and how long, in ms, an enemy stays up
     * before it fires.
     */
    static int[][] missionSetup = {
        {24, 27, 39, 100, 100, 100, 4, 2500},
        {24, 27, 39, 110, 90, 75, 5, 2300},
        {24, 27, 39, 90, 100, 90, 5, 2300},
        {24, 27, 39, 55, 65, 100, 6, 2100},
        {24, 27, 39, 100, 100, 100, 6, 2100},
        {24, 31, 43, 100, 100, 100, 6, 2200},
        {24, 31, 43, 110, 95, 80, 6, 2100},
        {24, 31, 43, 95, 95, 100, 7, 2000},
        {24, 31, 43, 100, 90, 80, 7, 2000},
        {24, 31, 43, 60, 70, 100, 8, 1900},
        {25, 31, 43, 100, 100, 100, 6, 2000},
        {25, 31, 43, 105, 85, 70, 8, 1800},
        {25, 31, 43, 100, 100, 100, 8, 1800},
        {25, 31, 43, 100, 100, 100, 8, 1800},
        {26, 35, 47, 100, 100, 100, 9, 1700},
        {26, 35, 47, 85, 90, 110, 10, 1600},
        {26, 35, 47, 100, 100, 100, 10, 1600}
    };
    /**
     * Asset id to sprite id, -1 for an asset with no sprite. The assets with sprites are the
     * enemies; 14, 15, 18 and 56 have a second sprite, shown while they fire.
     */
    static int[] assetSprites = new int[87];
    /**
     * Sprite ids that render draws; the ground and cover ids are each the first of four
     * consecutive sprites.
     */
    static int backdropSprite;
    static int terrainSpriteBase;
    static int objectSpriteBase;
    /**
     * 1 not started, 2 under way, 3 over.
     */
    static int gamePhase;
    static int softkeyColor = 16777215;
    /**
     * 1 failed, 2 complete.
     */
    static int missionResult;
    /**
     * Mission time in ms; the HUD shows whole seconds, so 2999 reads as 2s.
     */
    static int missionTime;
    static int unlockFlag;
    /**
     * Set by resumeGame: the mission is drawn but holds still until fire.
     */
    static boolean held;
    /**
     * Starts at 3 and loses one each time an enemy fires; the HUD draws one icon a point.
     */
    static int health;
    static int enemiesLeft;
    /**
     * The crosshair in thousandths of a pixel.
     */
    static int aimX;
    static int aimY;
    /**
     * The enemies a mission can raise; it needs at least one, as nextInt(0) throws when an enemy
     * comes up.
     */
    static int[] enemyAssets;
    /**
     * The cover the enemy that is up stands behind, -1 while none is up.
     */
    static int enemyCover;
    static int enemyAsset;
    static boolean enemyFiring;
    /**
     * A countdown in ms whose meaning follows the enemy's stage: to the next rise, to firing, to
     * ducking, and after the end to the result screen.
     */
    static int enemyTimer;
    static final Random random = new Random();
    /**
     * Cover centres, 32 pixels apart; covers and enemies are drawn bottom-centred on them.
     */
    static final int[] coverX = {16, 48, 80, 112};
    /**
     * Eight directions clockwise from up, indexed by the digit action, which must stay in 0 to 7.
     */
    static final int[] directionX = {0, 1, 1, 1, 0, -1, -1, -1};
    static final int[] directionY = {-1, -1, 0, 1, 1, 1, 0, -1};
    
    /**
     * Every asset defaults to no sprite; only the ones set here can be chosen as enemies.
     */
    static
    {
        for (int i = 0; i < assetSprites.length; ++i)
        {
            assetSprites[i] = -1;
        }
        assetSprites[5] = 51;
        assetSprites[14] = 52;
        assetSprites[15] = 54;
        assetSprites[18] = 56;
        assetSprites[56] = 58;
    }
    
    /**
     * All state is static, so nothing is kept from the app.
     */
    GameData(final CODII app)
    {
    }
    
    /**
     * Resets everything a mission keeps; selectedSlot must index missionSetup and every loadList
     * entry must be below 87.
     */
    static void startMission()
    {
        missionResult = 0;
        missionTime = 0;
        unlockFlag = 0;
        held = false;
        health = 3;
        enemiesLeft = missionSetup[MenuScreen.selectedSlot][6];
        // The screen centre, in thousandths.
        aimX = CODII.centerX * 1000;
        aimY = CODII.centerY * 1000;
        enemyCover = -1;
        // The first enemy rises a second after the player starts.
        enemyTimer = 1000;
        // The enemies are the loaded assets that have sprites.
        int count = 0;
        // Sized for the case where every loaded asset is an enemy, then trimmed to count.
        final int[] assets = new int[MenuScreen.loadList.length];
        for (int i = 0; i < assets.length; ++i)
        {
            if (assetSprites[MenuScreen.loadList[i]] != -1)
            {
                assets[count++] = MenuScreen.loadList[i];
            }
        }
        enemyAssets = new int[count];
        System.arraycopy(assets, 0, enemyAssets, 0, count);
        // Phase 1 waits for fire; until then update moves nothing.
        gamePhase = 1;
        GameCanvas.showMessage(CODII.getString(42), CODII.getString(28), 40, softkeyColor);
    }
    
    /**
     * Leaves all mission state as it was; only the next fire lets it run on.
     */
    static void resumeGame()
    {
        held = true;
    }
    
    /**
     * Runs once a frame, with frameDelta in ms.
     */
    static void update()
    {
        // Returns before any key is read, so nothing pressed counts once the mission is over.
        if (gamePhase == 3)
        {
            // The mission is over: about a second later the menus show the result.
            enemyTimer -= CODII.frameDelta;
            if (enemyTimer <= 0)
            {
                MenuScreen.setScreen(14, 0);
                CODII.state = 5;
            }
            return;
        }
        // Checked before the hold, so bit 1024 leaves for menu screen 8 even before the start or
        // while held.
        if ((CODII.keysPressed & 1024) != 0)
        {
            MenuScreen.setScreen(8, 0);
            CODII.state = 5;
            return;
        }
        // Fire, 5 and the left soft key, as confirm in the menus.
        final boolean fire = (CODII.keysPressed & 133632) != 0;
        // The fire that starts or resumes is spent here and shoots nothing; meanwhile the clock,
        // the aim and the enemy stand still.
        if (gamePhase == 1 || held)
        {
            if (fire)
            {
                gamePhase = 2;
                held = false;
                GameCanvas.showMessage("", "", 0, softkeyColor);
            }
            return;
        }
        // Cheat bit 4 stops the clock.
        if ((CODII.cheatMask & 4) == 0)
        {
            missionTime += CODII.frameDelta;
        }
        int dx = 0;
        int dy = 0;
        // When both keys of an axis are held, right and down win, as they are checked last.
        if ((CODII.keysHeld & 1) != 0)
        {
            dx = -1;
        }
        if ((CODII.keysHeld & 2) != 0)
        {
            dx = 1;
        }
        if ((CODII.keysHeld & 4) != 0)
        {
            dy = -1;
        }
        if ((CODII.keysHeld & 8) != 0)
        {
            dy = 1;
        }
        // A digit direction overrides the arrow keys.
        if (CODII.digitAction >= 0)
        {
            dx = directionX[CODII.digitAction];
            dy = directionY[CODII.digitAction];
        }
        // 64 pixels a second.
        aimX = Math.max(0, Math.min(aimX + dx * 64 * CODII.frameDelta, (CODII.screenWidth - 1) * 1000));
        aimY = Math.max(0, Math.min(aimY + dy * 64 * CODII.frameDelta, (CODII.screenHeight - 1) * 1000));
        if (fire)
        {
            // Every fire sounds, hit or miss.
            GameCanvas.playSound(0);
            // Cheat bit 2 downs the enemy that is up wherever the crosshair is; with no enemy up a
            // shot does nothing more.
            if (enemyCover != -1 && ((CODII.cheatMask & 2) != 0 || onTarget()))
            {
                GameCanvas.playSound(2);
                --enemiesLeft;
                enemyCover = -1;
                // The next enemy rises 800 ms after a hit, less this frame's delta taken below.
                enemyTimer = 800;
            }
        }
        enemyTimer -= CODII.frameDelta;
        if (enemyTimer <= 0)
        {
            // Three stages: none up, so one rises; up and not yet firing, so it fires; firing, so
            // it ducks.
            if (enemyCover == -1)
            {
                // Cover and enemy are drawn at random, so the same cover can come up twice
                // running.
                enemyCover = random.nextInt(4);
                enemyAsset = enemyAssets[random.nextInt(enemyAssets.length)];
                enemyFiring = false;
                // Column 7 sets how long the enemy stays up before it fires.
                enemyTimer = missionSetup[MenuScreen.selectedSlot][7];
            }
            else if (!enemyFiring)
            {
                // The damage lands the moment it fires; for the next 400 ms it shows its firing
                // sprite and can still be downed.
                enemyFiring = true;
                enemyTimer = 400;
                // Cheat bit 1 leaves health alone.
                if ((CODII.cheatMask & 1) == 0)
                {
                    --health;
                    GameCanvas.playSound(3);
                }
            }
            else
            {
                // Ducks after firing, to come up again later.
                enemyCover = -1;
                enemyTimer = 1000;
            }
        }
        // Runs after both the shot and the enemy's fire; if the last enemy falls in the same frame
        // as the last health, enemiesLeft is 0 and the mission counts as complete.
        if (enemiesLeft == 0 || health <= 0)
        {
            missionResult = enemiesLeft == 0 ? 2 : 1;
            gamePhase = 3;
            unlockFlag = 1;
            CODII.started = false;
            // Feeds the phase 3 countdown before the result screen.
            enemyTimer = 1000;
            GameCanvas.playSound(4);
        }
    }
    
    /**
     * The top of cover i, which stands on the ground at y 100.
     */
    static int coverTop(final int i)
    {
        return 100 - CODII.sprites[objectSpriteBase + i].height;
    }
    
    /**
     * The enemy's sprite: the second one of a pair while it fires.
     */
    static ImageRenderer enemySprite()
    {
        // Assets listed here show the sprite after theirs while firing; asset 5 is not listed and
        // keeps its one sprite.
        final boolean pair = enemyAsset == 8 || enemyAsset == 14 || enemyAsset == 15 || enemyAsset == 18 || enemyAsset == 56;
        return CODII.sprites[assetSprites[enemyAsset] + (pair && enemyFiring ? 1 : 0)];
    }
    
    /**
     * Whether the crosshair is on the part of the enemy that shows above its cover; its lowest 6
     * pixels are behind it.
     */
    static boolean onTarget()
    {
        final ImageRenderer sprite = enemySprite();
        // x is measured from the cover's centre and y from its top; negative y is above the cover.
        final int x = aimX / 1000 - coverX[enemyCover];
        final int y = aimY / 1000 - coverTop(enemyCover);
        // For a 20 by 30 sprite, x from -10 to 9 and y from -24 to -1 hit: its top lies at 6 -
        // height, and the cover hides the rest.
        return x >= -(sprite.width >> 1) && x < sprite.width - (sprite.width >> 1) && y < 0 && y >= 6 - sprite.height;
    }
    
    /**
     * Drawn back to front: backdrop, ground, enemy, covers, crosshair, HUD; the enemy goes before
     * the covers so they hide its lowest pixels.
     */
    static void render()
    {
        graphics.setClip(0, 0, CODII.screenWidth, CODII.screenHeight);
        ImageRenderer.drawImage(graphics, CODII.sprites[backdropSprite], 0, 0, 0);
        int x = 0;
        for (int i = 0; i < 4; ++i)
        {
            // Ground tiles sit side by side from the left edge, each at y 96.
            ImageRenderer.drawImage(graphics, CODII.sprites[terrainSpriteBase + i], x, 96, 0);
            x += CODII.sprites[terrainSpriteBase + i].width;
        }
        if (enemyCover != -1)
        {
            // 65792 is 65536 plus 256: the enemy is bottom-centred, its bottom 6 pixels below the
            // cover's top.
            ImageRenderer.drawImage(graphics, enemySprite(), coverX[enemyCover], coverTop(enemyCover) + 6, 65792);
        }
        for (int i = 0; i < 4; ++i)
        {
            ImageRenderer.drawImage(graphics, CODII.sprites[objectSpriteBase + i], coverX[i], 100, 65792);
        }
        // Four 5-pixel arms, leaving the 3 pixels round the aim point clear.
        x = aimX / 1000;
        final int y = aimY / 1000;
        graphics.setColor(16777215);
        graphics.drawLine(x - 6, y, x - 2, y);
        graphics.drawLine(x + 2, y, x + 6, y);
        graphics.drawLine(x, y - 6, x, y - 2);
        graphics.drawLine(x, y + 2, x, y + 6);
        // The HUD: health, enemies left and the time in seconds.
        final int hudHeight = MenuScreen.smallFont.getHeight() + 2;
        graphics.setColor(0);
        graphics.fillRect(0, 0, CODII.screenWidth, hudHeight);
        for (int i = 0; i < health; ++i)
        {
            // Anchor 512 centres each icon on the HUD bar; the icons sit 2 pixels apart.
            ImageRenderer.drawImage(graphics, CODII.sprites[12], 2 + i * (CODII.sprites[12].width + 2), hudHeight >> 1, 512);
        }
        graphics.setColor(16777215);
        graphics.setFont(MenuScreen.smallFont);
        // Anchors 17 and 24 are HCENTER|TOP and RIGHT|TOP.
        graphics.drawString(new StringBuffer().append(enemiesLeft).toString(), CODII.centerX, 1, 17);
        graphics.drawString(new StringBuffer().append(missionTime / 1000).append("s").toString(), CODII.screenWidth - 2, 1, 24);
        if (gamePhase == 1)
        {
            // Before the start: the mission's name and objective.
            final int slot = MenuScreen.selectedSlot;
            graphics.setColor(0);
            graphics.fillRect(4, hudHeight + 8, CODII.screenWidth - 8, 64);
            graphics.setColor(16777215);
            // Slot s has its name at string 67 + 2s and its objective at 68 + 2s, so slot 3 uses
            // 73 and 74; drawWrappedText returns the number of lines it drew.
            final int lines = MenuScreen.drawWrappedText(CODII.getString(67 + (slot << 1)), MenuScreen.boldFont, CODII.centerX, hudHeight + 10, CODII.screenWidth - 4, 1);
            // Leaves one blank bold line plus 4 pixels below the name.
            MenuScreen.drawWrappedText(CODII.getString(68 + (slot << 1)), MenuScreen.smallFont, CODII.centerX, hudHeight + 14 + (lines + 1) * MenuScreen.boldFont.getHeight(), CODII.screenWidth - 4, 1);
        }
    }
    
    static void drawPlainBackground()
    {
        graphics.setClip(0, 0, CODII.screenWidth, CODII.screenHeight);
        graphics.setColor(1976850);
        graphics.fillRect(0, 0, CODII.screenWidth, CODII.screenHeight);
    }
}
