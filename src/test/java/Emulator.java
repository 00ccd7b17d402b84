import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts the MIDlet jar in MicroEmulator, headless and in-process, with an in-memory record store,
 * as a user starts it; presses its keys and reads the game's static state by reflection through
 * the MIDlet's class loader. What the MIDlet prints is collected, and so is every error logged.
 */
final class Emulator implements LoggerAppender
{
    /**
     * Key codes that press hands to the display.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /**
     * The game started last: the next start stops its frame loop.
     */
    static Emulator current;
    /**
     * Filled from the logger; read under the lock, as tones does.
     */
    final List<String> output = new ArrayList<String>();
    final List<String> errors = new ArrayList<String>();
    Common common;
    MIDlet midlet;

    /**
     * A fresh game; given the record store of an earlier one, it starts again on that.
     */
    static Emulator start(final RecordStoreManager store) throws Exception
    {
        if (current != null && current.running())
        {
            current.display().clean();
            // Lets the frame under way finish while its MIDlet is still registered.
            Thread.sleep(200);
        }
        final Emulator emulator = new Emulator();
        current = emulator;
        // Only the newest game collects logs; an earlier one's lists stop growing.
        Logger.removeAllAppenders();
        Logger.addAppender(emulator);
        final Headless headless = new Headless();
        // Headless keeps its Common in a private field, reached here by reflection.
        final Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator.common = (Common) field.get(headless);
        final List<String> args = new ArrayList<String>();
        // An in-memory record store, so every start is fresh unless a store is given.
        args.add("--rms");
        args.add("memory");
        // The jar comes from the midlet.jar property, target/codii.jar by default.
        args.add(System.getProperty("midlet.jar", "target/codii.jar"));
        emulator.common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (store != null)
        {
            // Set between initParams and initMIDlet, so the MIDlet opens the given store.
            emulator.common.setRecordStoreManager(store);
        }
        emulator.common.initMIDlet(true);
        emulator.midlet = MIDletBridge.getCurrentMIDlet();
        return emulator;
    }

    /**
     * Started, past splash, logo and loading: the main menu, its slide in done.
     */
    static Emulator atMainMenu() throws Exception
    {
        return atMainMenu(null);
    }

    static Emulator atMainMenu(final RecordStoreManager store) throws Exception
    {
        final Emulator emulator = start(store);
        // State 2 is the logo; fire moves on from it.
        emulator.waitFor("logo", () -> emulator.intOf("CODII", "state") == 2);
        emulator.press(FIRE);
        // State 5 with screenMode 2 is the main menu.
        emulator.waitFor("main menu", () -> emulator.intOf("CODII", "state") == 5 && emulator.intOf("MenuScreen", "screenMode") == 2);
        emulator.settle();
        return emulator;
    }

    /**
     * From the main menu into the mission of the first slot of the first campaign, not yet started.
     */
    void enterFirstMission() throws Exception
    {
        choose(FIRE);
        choose(FIRE);
        choose(FIRE);
        // This press leaves the menus, so it waits for state 6 rather than a settled slide.
        press(FIRE);
        waitFor("mission", () -> intOf("CODII", "state") == 6);
    }

    public void append(final LoggingEvent event)
    {
        synchronized (this)
        {
            // Anything carrying a throwable counts as an error, whatever its level.
            if (event.getLevel() == LoggingEvent.ERROR || event.getThrowable() != null)
            {
                errors.add(event.getMessage() + " " + event.getThrowable());
            }
            else if (event.getMessage() != null)
            {
                output.add(event.getMessage());
            }
        }
    }

    /**
     * Every line starting "tone " is one sound played, counted over the whole run.
     */
    synchronized int tones()
    {
        int n = 0;
        for (final String line : output)
        {
            if (line.startsWith("tone "))
            {
                ++n;
            }
        }
        return n;
    }

    boolean running()
    {
        return MIDletBridge.getMIDletContext(midlet) != null;
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Holds the key for a few frames, so the game's once-a-frame snapshot sees it, then lets go.
     */
    void press(final int keyCode) throws InterruptedException
    {
        // 150 ms down and 150 ms up, so two presses in a row are seen as two.
        display().keyPressed(keyCode);
        Thread.sleep(150);
        display().keyReleased(keyCode);
        Thread.sleep(150);
    }

    /**
     * Presses the key and waits until the menu's slide out and in are over.
     */
    void choose(final int keyCode) throws Exception
    {
        press(keyCode);
        settle();
    }

    void settle() throws Exception
    {
        // A slideOffset of 0 means no slide is under way.
        waitFor("menu to settle", () -> intOf("MenuScreen", "slideOffset") == 0);
    }

    Field field(final String className, final String name) throws Exception
    {
        // Goes through the MIDlet's loader: the same name from the test's loader would be another
        // class with its own statics.
        final Field field = midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    Object get(final String className, final String name) throws Exception
    {
        return field(className, name).get(null);
    }

    int intOf(final String className, final String name) throws Exception
    {
        // Takes any numeric field; a boolean one throws ClassCastException.
        return ((Number) get(className, name)).intValue();
    }

    int[] saveData() throws Exception
    {
        return (int[]) get("CODII", "saveData");
    }

    /**
     * A loaded sprite's width, height and the colour of its pixel at x, y (alpha included).
     */
    int[] sprite(final int n, final int x, final int y) throws Exception
    {
        // Object[] because ImageRenderer here is the MIDlet loader's class.
        final Object sprite = ((Object[]) get("CODII", "sprites"))[n];
        final Image image = (Image) field(sprite, "image");
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return new int[] {(Integer) field(sprite, "width"), (Integer) field(sprite, "height"), pixel[0]};
    }

    static Object field(final Object object, final String name) throws Exception
    {
        // Reads only declared fields of the object's own class; an inherited one is not found.
        final Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    String[] menuItems() throws Exception
    {
        // The array can be longer than menuCount; only the first menuCount entries are items.
        final String[] items = new String[intOf("MenuScreen", "menuCount")];
        System.arraycopy((String[]) get("MenuScreen", "menuItems"), 0, items, 0, items.length);
        return items;
    }

    /**
     * Runs on the event thread, between the game's frames.
     */
    void onEventThread(final Runnable runnable) throws Exception
    {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs it on the event thread, between frames.
        Display.getDisplay(midlet).callSerially(() -> {
            runnable.run();
            done.countDown();
        });
        // After 5 s the caller goes on whether or not the runnable finished.
        done.await(5, TimeUnit.SECONDS);
    }

    /**
     * The texts that one frame of the game draws.
     */
    List<String> texts() throws Exception
    {
        final Screen screen = new Screen();
        // render is a static method of the MIDlet class, so it is invoked on null.
        final Method render = midlet.getClass().getDeclaredMethod("render", Graphics.class);
        render.setAccessible(true);
        onEventThread(() -> {
            try
            {
                render.invoke(null, screen);
            }
            catch (final Exception ex)
            {
                // Thrown on the event thread, so the caller never sees it and waits out the 5 s.
                throw new AssertionError(ex);
            }
        });
        return screen.texts;
    }

    /**
     * A Graphics that keeps the texts drawn on it and draws nothing.
     */
    static final class Screen extends Graphics
    {
        final List<String> texts = new ArrayList<String>();

        public void drawString(final String text, final int x, final int y, final int anchor)
        {
            texts.add(text);
        }

        public void setColor(final int rgb)
        {
        }

        public void setColor(final int r, final int g, final int b)
        {
        }

        public void setFont(final Font font)
        {
        }

        public void setClip(final int x, final int y, final int width, final int height)
        {
        }

        public void clipRect(final int x, final int y, final int width, final int height)
        {
        }

        public void fillRect(final int x, final int y, final int width, final int height)
        {
        }

        public void drawRect(final int x, final int y, final int width, final int height)
        {
        }

        public void drawLine(final int x1, final int y1, final int x2, final int y2)
        {
        }

        public void drawImage(final Image image, final int x, final int y, final int anchor)
        {
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    void waitFor(final String what, final Condition condition) throws Exception
    {
        // Polls every 20 ms for up to 30 s; a condition that throws ends the wait at once.
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                // Lists the errors logged so far, to show why.
                throw new AssertionError("timed out waiting for " + what + "; errors: " + errors);
            }
            Thread.sleep(20);
        }
    }
}
