/*
 * Checks two menu cases through Emulator: saveData[2] set to 3 still refuses the third campaign,
 * and sound switched off is read back by a second game built on the first game's record stores.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The two slips of the first commit, tried as a new user would.
 */
public class SlipTest
{
    @Test
    public void theThirdCampaignStaysShutWhenOnlySlotsZeroAndOneAreFinished() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        game.saveData()[2] = 3;
        game.choose(Emulator.FIRE);
        // unlockedMask reads 7, yet choosing the third row stays at mode 19, while one row up the
        // second opens at mode 20 with levelRow 2.
        assertEquals(7, game.intOf("MenuScreen", "unlockedMask"));
        game.press(Emulator.DOWN);
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        assertEquals(19, game.intOf("MenuScreen", "screenMode"));
        game.press(Emulator.UP);
        game.choose(Emulator.FIRE);
        assertEquals(20, game.intOf("MenuScreen", "screenMode"));
        assertEquals(2, game.intOf("MenuScreen", "levelRow"));
    }

    @Test
    public void soundTurnedOffStaysOffAfterARestart() throws Exception
    {
        final Emulator first = Emulator.atMainMenu();
        first.press(Emulator.DOWN);
        first.choose(Emulator.FIRE);
        first.choose(Emulator.FIRE);
        first.press(Emulator.DOWN);
        first.choose(Emulator.FIRE);
        // Because it shares the first game's record store manager, the new game starts with
        // saveData[0] at 0, and its selection adds no tone.
        final Emulator game = Emulator.atMainMenu(first.common.getRecordStoreManager());
        assertEquals(0, game.saveData()[0]);
        final int tones = game.tones();
        game.choose(Emulator.FIRE);
        game.press(Emulator.DOWN);
        game.choose(Emulator.RIGHT_SOFT);
        assertEquals(tones, game.tones());
    }
}
