import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Sprites built through CODII.loadSprite from the pack, as the game loads them.
 */
public class SpriteTest
{
    @Test
    public void spritesHaveThePacksSizeAndItsColourScaledBySpriteAndMission() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        // The menu bar as packed; the finished icon is frame 0 of a grey strip, red and blue halved.
        assertArrayEquals(new int[] {116, 17, 0xFF242C1C}, game.sprite(5, 0, 0));
        // sprite gives width, height and the ARGB colour at the pixel given by the last two
        // arguments.
        assertArrayEquals(new int[] {12, 9, 0xFF50A050}, game.sprite(7, 11, 8));
        game.choose(Emulator.FIRE);
        game.choose(Emulator.FIRE);
        game.press(Emulator.DOWN);
        game.choose(Emulator.FIRE);
        game.press(Emulator.FIRE);
        game.waitFor("mission", () -> game.intOf("CODII", "state") == 6);
        // Slot 2 is tinted 90 % red, 100 % green, 90 % blue: 0x7890A8 becomes 0x6B9096.
        assertArrayEquals(new int[] {128, 96, 0xFF6B9096}, game.sprite(24, 127, 95));
        // The level's assets take the tint too: the rifleman's 0x3C4C2C becomes 0x354C27.
        assertArrayEquals(new int[] {12, 20, 0xFF354C27}, game.sprite(51, 0, 0));
    }

    @Test
    public void aCompositeIsTheBoxAroundItsPartsWithGapsLeftClear() throws Exception
    {
        final Emulator game = Emulator.atMainMenu();
        final java.lang.reflect.Method loadSprite = game.midlet.getClass().getDeclaredMethod("loadSprite", int.class);
        loadSprite.setAccessible(true);
        // loadSprite is static and is run on the event thread, as the game runs it; any failure is
        // rethrown as an AssertionError so that the test fails.
        game.onEventThread(() -> {
            try
            {
                loadSprite.invoke(null, 11);
            }
            catch (final Exception ex)
            {
                throw new AssertionError(ex);
            }
        });
        // Three 16 x 16 parts, 20 pixels apart.
        assertArrayEquals(new int[] {56, 16, 0xFFB04030}, game.sprite(11, 0, 0));
        // The parts span x 0 to 15, 20 to 35 and 40 to 55, 56 wide in all; x = 18 falls in a gap
        // and is transparent (0).
        assertArrayEquals(new int[] {56, 16, 0}, game.sprite(11, 18, 8));
        assertArrayEquals(new int[] {56, 16, 0xFF4070B0}, game.sprite(11, 55, 15));
    }
}
