/*
 * Drives the game's menus with key presses through Emulator from the main menu, and checks the
 * outcome in MenuScreen and CODII fields, in the save data array and in the count of tones
 * sounded. Tests write saveData entries before opening a screen so that the screen shows those
 * values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menus' jobs, each through the running game.
 */
public class MenuTest
{
    @Test
    public void soundOffSilencesTheTonesAndOnBringsThemBack() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        game.choose(Emulator.FIRE);
        game.press(Emulator.DOWN);
        // The count is taken once the cursor is on the item, so the comparisons below measure only
        // the tones from the selections that follow.
        final int tones = game.tones();
        game.choose(Emulator.FIRE);
        assertEquals(3, game.intOf("MenuScreen", "screenMode"));
        assertEquals(0, game.saveData()[0]);
        game.choose(Emulator.FIRE);
        assertEquals(10, game.intOf("MenuScreen", "screenMode"));
        // With sound off, this selection must add no tone, so tones() still equals the count taken
        // before.
        assertEquals(tones, game.tones());
        game.press(Emulator.UP);
        game.choose(Emulator.FIRE);
        // UP moves back to the item above, and choosing it sets saveData[0] to 1 and sounds
        // exactly one tone.
        assertEquals(1, game.saveData()[0]);
        assertEquals(tones + 1, game.tones());
    }

    @Test
    public void resetProgressClearsOnYesAndKeepsOnNo() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        // Entries 2 and 3 hold progress and are seeded before the menu opens, so there is
        // something to clear.
        game.saveData()[2] = 3;
        game.saveData()[3] = 5000;
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        assertEquals(25, game.intOf("MenuScreen", "screenMode"));
        // The first answer leaves both entries as they were.
        game.choose(Emulator.FIRE);
        assertEquals(3, game.saveData()[2]);
        assertEquals(5000, game.saveData()[3]);
        // This reopens the question and takes the second answer, which zeroes both entries and
        // goes back to mode 3.
        game.choose(Emulator.FIRE);
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        assertEquals(3, game.intOf("MenuScreen", "screenMode"));
        assertEquals(0, game.saveData()[2]);
        assertEquals(0, game.saveData()[3]);
    }

    @Test
    public void instructionsOpenOnTheFirstOfThreePagesAndScrollWithUpAndDown() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        game.press(Emulator.DOWN);
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        // The Instructions menu lists a single item.
        assertEquals("[How to play]", java.util.Arrays.toString(game.menuItems()));
        game.choose(Emulator.FIRE);
        assertEquals(15, game.intOf("MenuScreen", "screenMode"));
        assertTrue(game.texts().contains("HOW TO PLAY"));
        assertEquals(1, game.intOf("MenuScreen", "briefingPage"));
        game.press(Emulator.DOWN);
        assertTrue(game.intOf("MenuScreen", "scrollOffset") > 0);
        // After one DOWN there are two UP presses, and the second must not take scrollOffset below
        // 0.
        game.press(Emulator.UP);
        game.press(Emulator.UP);
        assertEquals(0, game.intOf("MenuScreen", "scrollOffset"));
        for (int page = 2; page <= 3; ++page)
        {
            game.press(Emulator.FIRE);
            assertEquals(page, game.intOf("MenuScreen", "briefingPage"));
        }
        assertTrue(game.texts().contains("WINNING"));
        // FIRE on the last page keeps briefingPage at 3 rather than going past it, and RIGHT_SOFT
        // then leaves to mode 4.
        game.press(Emulator.FIRE);
        assertEquals(3, game.intOf("MenuScreen", "briefingPage"));
        game.choose(Emulator.RIGHT_SOFT);
        assertEquals(4, game.intOf("MenuScreen", "screenMode"));
    }

    @Test
    public void aboutScrollsToItsSecondPageAndBackToTheMainMenu() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        for (int i = 0; i < 3; ++i)
        {
            game.press(Emulator.DOWN);
        }
        // No further keys are sent after FIRE. The screens change on their own from mode 6 to 7
        // and back to the main menu at mode 2, with the cursor still on About at index 3.
        game.press(Emulator.FIRE);
        game.waitFor("about", () -> game.intOf("MenuScreen", "screenMode") == 6);
        assertTrue(game.texts().contains("v1.0.0"));
        game.waitFor("second page", () -> game.intOf("MenuScreen", "screenMode") == 7);
        game.waitFor("main menu", () -> game.intOf("MenuScreen", "screenMode") == 2);
        assertEquals(3, game.intOf("MenuScreen", "selectedIndex"));
    }

    @Test
    public void exitAsksAndYesClosesAfterTheSplash() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        // UP from the first item lands on Exit, the last of the five, as selectedIndex 4 shows
        // below.
        game.press(Emulator.UP);
        game.choose(Emulator.FIRE);
        assertEquals(17, game.intOf("MenuScreen", "screenMode"));
        assertTrue(game.texts().contains("Exit the game?"));
        // The first answer returns to the main menu with Exit still selected.
        game.choose(Emulator.FIRE);
        assertEquals(2, game.intOf("MenuScreen", "screenMode"));
        assertEquals(4, game.intOf("MenuScreen", "selectedIndex"));
        game.choose(Emulator.FIRE);
        // This time the second answer is taken, so the splash at mode 22 is shown and the game
        // must stop running between 3 and 6 seconds after it appears.
        game.press(Emulator.DOWN);
        game.press(Emulator.FIRE);
        game.waitFor("closing splash", () -> game.intOf("MenuScreen", "screenMode") == 22);
        final long shown = System.currentTimeMillis();
        game.waitFor("destroyed", () -> !game.running());
        final long after = System.currentTimeMillis() - shown;
        assertTrue("closed after " + after + " ms", after > 3000 && after < 6000);
    }

    @Test
    public void campaignSelectShowsLocksAndCountsAndRefusesALockedCampaign() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        // Only bit 0 is set, so campaign select shows 1/4 and unlockedMask 1. The second campaign
        // is locked, and choosing it leaves the screen at mode 19.
        game.saveData()[2] = 1;
        game.choose(Emulator.FIRE);
        assertEquals(19, game.intOf("MenuScreen", "screenMode"));
        assertTrue(game.texts().contains("1/4"));
        assertEquals(1, game.intOf("MenuScreen", "unlockedMask"));
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        assertEquals(19, game.intOf("MenuScreen", "screenMode"));
    }

    @Test
    public void missionSelectMovesBetweenSlotsAndRefusesALockedOne() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        game.choose(Emulator.FIRE);
        game.choose(Emulator.FIRE);
        assertTrue(game.texts().contains("River crossing"));
        // RIGHT moves selectedSub to the next slot, which is refused, so choosing it leaves the
        // screen at mode 20.
        game.press(Emulator.RIGHT);
        assertEquals(1, game.intOf("MenuScreen", "selectedSub"));
        game.choose(Emulator.FIRE);
        assertEquals(20, game.intOf("MenuScreen", "screenMode"));
        // DOWN brings selectedSub back to 0, and choosing it opens mode 13 with selectedSlot 2.
        game.press(Emulator.DOWN);
        assertEquals(0, game.intOf("MenuScreen", "selectedSub"));
        game.choose(Emulator.FIRE);
        assertEquals(13, game.intOf("MenuScreen", "screenMode"));
        assertEquals(2, game.intOf("MenuScreen", "selectedSlot"));
    }

    @Test
    public void missionInfoShowsTheBestTimeOrNone() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        game.choose(Emulator.FIRE);
        game.choose(Emulator.FIRE);
        game.choose(Emulator.FIRE);
        assertTrue(game.texts().contains("Best: none"));
        game.choose(Emulator.RIGHT_SOFT);
        // The best time 83456 splits as 1 × 60000 + 23456, so it is shown as 1:23.45 with the last
        // digit dropped.
        game.saveData()[2] = 1;
        game.saveData()[3] = 83456;
        game.choose(Emulator.FIRE);
        assertTrue(game.texts().contains("Best: 1:23.45"));
    }

    @Test
    public void aCheatCodeTypedInAMenuOpensEveryCampaign() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        // Typing these digits on the main menu sets cheatMask to 8. Campaign select then reports
        // all four campaigns open (mask 15), and the one two rows down opens at mode 20 with
        // levelRow 3.
        for (final char digit : "369147".toCharArray())
        {
            game.press(digit);
        }
        assertEquals(8, game.intOf("CODII", "cheatMask"));
        game.choose(Emulator.FIRE);
        assertEquals(15, game.intOf("MenuScreen", "unlockedMask"));
        game.press(Emulator.DOWN);
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        assertEquals(20, game.intOf("MenuScreen", "screenMode"));
        assertEquals(3, game.intOf("MenuScreen", "levelRow"));
    }
}
