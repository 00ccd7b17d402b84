/*
 * Plays the first mission through Emulator, sending keys and reading GameData, MenuScreen and
 * CODII fields to check winning, losing, pausing, a suspend and cheat codes. The helpers build on
 * each other: startPlay enters the mission and starts it with FIRE, waitForEnemy waits until an
 * enemy shows at a cover, and move holds an arrow key until the crosshair reaches a given
 * coordinate.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The mission, played through the running game from mission select.
 */
public class MissionTest
{
    /**
     * Holds the key until the crosshair's coordinate has come within 2 pixels of the target.
     */
    static void move(final Emulator game, final String axis, final int target, final int less, final int more) throws Exception
    {
        // The aim fields hold pixels times 1000, so 64500 is pixel 64, and a distance of 2 or less
        // counts as arrived.
        final int distance = game.intOf("GameData", axis) / 1000 - target;
        if (Math.abs(distance) <= 2)
        {
            return;
        }
        // When the coordinate is past the target, the key that lowers it is held. The key stays
        // down until the wait succeeds and is released only afterwards, so one call makes one
        // continuous move.
        final int key = distance > 0 ? less : more;
        game.display().keyPressed(key);
        game.waitFor("crosshair", () -> Math.abs(game.intOf("GameData", axis) / 1000 - target) <= 2);
        game.display().keyReleased(key);
    }

    static void startPlay(final Emulator game) throws Exception
    {
        game.enterFirstMission();
        // The phase is 1 before the first FIRE and 2 once play has started, and the won test loops
        // while it stays 2.
        assertEquals(1, game.intOf("GameData", "gamePhase"));
        game.press(Emulator.FIRE);
        assertEquals(2, game.intOf("GameData", "gamePhase"));
    }

    static void waitForEnemy(final Emulator game) throws Exception
    {
        // enemyCover is -1 while no enemy is out, and otherwise it is the index of the cover the
        // enemy shows at.
        game.waitFor("an enemy", () -> game.intOf("GameData", "enemyCover") != -1);
    }

    @Test
    public void aMissionWonSavesItsBestTimeAndOpensTheNextSlot() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        startPlay(game);
        waitForEnemy(game);
        // The crosshair starts in the middle, on no cover: a shot there misses.
        game.press(Emulator.FIRE);
        assertEquals(4, game.intOf("GameData", "enemiesLeft"));
        while (game.intOf("GameData", "gamePhase") == 2)
        {
            waitForEnemy(game);
            final int cover = game.intOf("GameData", "enemyCover");
            // The aim goes to the cover's x and 6 pixels above its top. The top is taken as 100
            // minus the cover sprite's height, so a height of 20 gives a top of 80 and an aim of
            // 74.
            final int coverX = ((int[]) game.get("GameData", "coverX"))[cover];
            final int top = 100 - game.sprite(game.intOf("GameData", "objectSpriteBase") + cover, 0, 0)[1];
            move(game, "aimX", coverX, Emulator.LEFT, Emulator.RIGHT);
            move(game, "aimY", top - 6, Emulator.UP, Emulator.DOWN);
            game.press(Emulator.FIRE);
        }
        assertEquals(2, game.intOf("GameData", "missionResult"));
        // The test waits until results mode 32 has finished sliding and the game has settled
        // before it reads the saved values.
        game.waitFor("results", () -> game.intOf("MenuScreen", "screenMode") == 32 && game.intOf("MenuScreen", "slideSteps") == 0);
        game.settle();
        final int time = game.intOf("GameData", "missionTime");
        assertTrue(time > 0);
        // The mission time becomes the best time in saveData[3], saveData[2] gets bit 0, and bit 1
        // of playableMask opens the next slot.
        assertEquals(time, game.saveData()[3]);
        assertEquals(1, game.saveData()[2]);
        assertEquals(2, game.intOf("MenuScreen", "playableMask") & 2);
        game.choose(Emulator.FIRE);
        assertEquals(20, game.intOf("MenuScreen", "screenMode"));
    }

    @Test
    public void aMissionLostLeadsToTheFailedMenu() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        startPlay(game);
        // No keys are pressed, so health falls to 0 and the mission is lost (missionResult 1) with
        // saveData[2] untouched.
        game.waitFor("failed menu", () -> game.intOf("MenuScreen", "screenMode") == 31);
        assertEquals(1, game.intOf("GameData", "missionResult"));
        assertEquals(0, game.intOf("GameData", "health"));
        assertArrayEquals(new String[] {"Retry", "Mission select", "Main menu"}, game.menuItems());
        assertEquals(0, game.saveData()[2]);
        game.settle();
        // FIRE on Retry, the first item, returns to play state 6 at phase 1.
        game.press(Emulator.FIRE);
        game.waitFor("the mission again", () -> game.intOf("CODII", "state") == 6);
        assertEquals(1, game.intOf("GameData", "gamePhase"));
    }

    @Test
    public void thePauseMenuResumesTheMissionHeldUntilFire() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        startPlay(game);
        // RIGHT_SOFT pauses the game, giving CODII state 5 and the pause menu at mode 8.
        game.press(Emulator.RIGHT_SOFT);
        assertEquals(5, game.intOf("CODII", "state"));
        assertEquals(8, game.intOf("MenuScreen", "screenMode"));
        game.settle();
        assertArrayEquals(new String[] {"Continue", "Instructions", "Options", "Main menu"}, game.menuItems());
        game.press(Emulator.FIRE);
        assertEquals(6, game.intOf("CODII", "state"));
        // Continue returns to state 6 but leaves the mission held, so missionTime stays still for
        // 500 ms until LEFT_SOFT releases it.
        assertTrue((Boolean) game.get("GameData", "held"));
        final int time = game.intOf("GameData", "missionTime");
        Thread.sleep(500);
        assertEquals(time, game.intOf("GameData", "missionTime"));
        game.press(Emulator.LEFT_SOFT);
        assertFalse((Boolean) game.get("GameData", "held"));
        Thread.sleep(300);
        assertTrue(game.intOf("GameData", "missionTime") > time);
    }

    @Test
    public void aSuspendDuringPlayShowsTheSuspendTextThenThePauseMenu() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        startPlay(game);
        final Display display = Display.getDisplay(game.midlet);
        final Displayable canvas = display.getCurrent();
        // Showing another Displayable over the canvas moves the game to suspendState 1, and
        // showing the canvas again draws the suspend text.
        display.setCurrent(new Form("Incoming call"));
        game.waitFor("suspend", () -> game.intOf("CODII", "suspendState") == 1);
        display.setCurrent(canvas);
        assertTrue(String.join(" ", game.texts()).contains("Game Suspended - Press any key to resume"));
        // Any key, here DOWN, ends the suspend and lands on the pause menu rather than back in
        // play.
        game.press(Emulator.DOWN);
        game.waitFor("resume", () -> game.intOf("CODII", "suspendState") == 0);
        assertEquals(5, game.intOf("CODII", "state"));
        assertEquals(8, game.intOf("MenuScreen", "screenMode"));
    }

    @Test
    public void cheatCodesKeepHealthDownTheEnemyUpAndStopTheClock() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        // These digits set cheatMask to 7.
        for (final char digit : "194763376109906431".toCharArray())
        {
            game.press(digit);
        }
        assertEquals(7, game.intOf("CODII", "cheatMask"));
        startPlay(game);
        game.waitFor("an enemy firing", () -> (Boolean) game.get("GameData", "enemyFiring"));
        game.waitFor("it to duck", () -> game.intOf("GameData", "enemyCover") == -1);
        // Even after the enemy has fired and ducked, health is still 3.
        assertEquals(3, game.intOf("GameData", "health"));
        waitForEnemy(game);
        // Unlike in the won test, a shot from the middle now takes enemiesLeft from 4 to 3, and
        // missionTime is still 0.
        game.press(Emulator.FIRE);
        assertEquals(3, game.intOf("GameData", "enemiesLeft"));
        assertEquals(0, game.intOf("GameData", "missionTime"));
    }
}
