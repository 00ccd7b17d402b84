/*
 * Starts the game from nothing and waits for CODII state to pass through 1, 2, 4 and 5 in turn. It
 * then checks the main menu's mode, its five items, the version string and nullLog, and that no
 * errors were recorded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsThroughSplashLogoAndLoadingToTheMainMenu() throws Exception
    {
        final Emulator game = Emulator.start(null);
        game.waitFor("splash", () -> game.intOf("CODII", "state") == 1);
        game.waitFor("logo", () -> game.intOf("CODII", "state") == 2);
        game.waitFor("loading", () -> game.intOf("CODII", "state") == 4);
        game.waitFor("main menu", () -> game.intOf("CODII", "state") == 5);
        assertEquals(2, game.intOf("MenuScreen", "screenMode"));
        assertArrayEquals(new String[] {"Campaign", "Options", "Instructions", "About", "Exit"}, game.menuItems());
        assertEquals("v1.0.0", game.get("CODII", "versionString"));
        assertEquals("NULL=", game.get("CODII", "nullLog"));
        assertEquals("[]", game.errors.toString());
    }
}
