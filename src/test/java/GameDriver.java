/*
 * Starts the game in headless MicroEmulator and gives tests two kinds of access: key events sent
 * to the emulator's display, and reflective reads, writes and calls on static members of the
 * game's classes. All reflection loads classes through the MIDlet's class loader, so midlet must
 * be set first, by start or by a caller. Waiting works by polling: waitFor checks a condition
 * every 50 ms until a deadline, and waitScreen, expectScreen and step build on it to follow screen
 * changes.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;

/** Starts GloftRF12 in MicroEmulator (headless) and drives it with key events, as a user does. */
public class GameDriver
{
    /**
     * Negative key codes passed as they stand to the display's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

    static MIDlet midlet;

    static void start() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        // main returns while the game keeps running on its own thread, so callers poll for each
        // later state.
        org.microemu.app.Headless.main(new String[] {"GloftRF12"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static Class<?> type(String name) throws Exception
    {
        // Game classes must come from the MIDlet's class loader; a class loaded by another loader
        // would be a separate Class with its own statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field field(String cls, String name) throws Exception
    {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) throws Exception
    {
        // A null receiver reads a static field; an instance field would throw here.
        return field(cls, name).get(null);
    }

    static int getInt(String cls, String name) throws Exception
    {
        // Going through Number accepts byte, short, int or long fields alike and converts them to
        // int.
        return ((Number) get(cls, name)).intValue();
    }

    static int element(String cls, String name, int i) throws Exception
    {
        // Array.get boxes a primitive element, so byte and int arrays both work.
        return ((Number) Array.get(get(cls, name), i)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception
    {
        field(cls, name).set(null, value);
    }

    static Object call(String cls, String name, Object... args) throws Exception
    {
        for (Method m : type(cls).getDeclaredMethods())
        {
            // Only the name and parameter count are matched, so among same-arity overloads the
            // first one getDeclaredMethods returns is invoked; invoke unboxes the arguments and a
            // null receiver means a static call.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    static int screen() throws Exception
    {
        return getInt("GameCanvas", "currentScreen");
    }

    /** Presses and releases each key in turn, leaving the game a few frames to see it. */
    static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // Each 150 ms pause lets the game's loop run while the key is held and again after
            // release, so both states can be seen.
            Thread.sleep(150);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            Thread.sleep(150);
        }
    }

    static void expectScreen(int id) throws Exception
    {
        if (!waitScreen(id, 5000))
        {
            // The message reports the screen actually reached, which helps when the path went
            // wrong.
            throw new AssertionError("screen " + id + " expected, at " + screen());
        }
    }

    /** Presses a key and expects the screen it leads to. */
    static void step(int key, int id) throws Exception
    {
        press(key);
        expectScreen(id);
    }

    static void hold(int key, long ms) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Ends the game's frame loop, so that the next test starts a fresh MIDlet. */
    static void stop() throws Exception
    {
        set("GameCanvas", "running", Boolean.FALSE);
        // The pause gives the loop time to see running false and exit before the next start.
        Thread.sleep(300);
    }

    interface Check
    {
        boolean holds() throws Exception;
    }

    static boolean waitFor(Check check, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            if (check.holds())
            {
                return true;
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return check.holds();
    }

    static boolean waitScreen(final int id, long ms) throws Exception
    {
        return waitFor(new Check()
        {
            public boolean holds() throws Exception
            {
                // gameMode must also be 2, so a matching screen id in any other mode does not
                // count.
                return screen() == id && getInt("GameCanvas", "gameMode") == 2;
            }
        }, ms);
    }

    /** Waits for the title (state 8) that ends the first boot's loading, and presses a key there. */
    static void passTitle() throws Exception
    {
        if (!waitFor(new Check()
        {
            public boolean holds() throws Exception
            {
                return getInt("GameCanvas", "gameMode") == 8;
            }
        }, 60000))
        {
            throw new AssertionError("title not reached, state " + getInt("GameCanvas", "gameMode"));
        }
        press(OK);
    }

    /** Boots the game and answers the sound question (screen 15) with OK, reaching the main menu. */
    static void toMainMenu() throws Exception
    {
        start();
        passTitle();
        if (!waitScreen(15, 10000))
        {
            throw new AssertionError("sound question not reached, screen " + screen());
        }
        press(OK);
        if (!waitScreen(101, 10000))
        {
            throw new AssertionError("main menu not reached, screen " + screen());
        }
    }
}
