/*
 * Toggles options on 120, exits through 124 and restarts the game with a file store, checking that
 * the two toggled options come back. A second test fills in the name entry field by field and
 * checks that it refuses missing fields with a message each time before accepting a name. The
 * @After hook stops the game after each test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Options kept in game_sav over a restart, leaving through 124, and the name entry's validation. */
public class OptionsTest
{
    @After
    public void stopGame() throws Exception
    {
        GameDriver.stop();
    }

    /**
     * The cast unboxes the field, so it must hold a Boolean. A null or a non-Boolean value throws
     * instead.
     */
    static boolean option(String name) throws Exception
    {
        return (Boolean) GameDriver.get("GameCanvas", name);
    }

    @Test
    public void optionsSurviveARestartAndExitEndsTheMidlet() throws Exception
    {
        CompetitionTest.startWithNewFileStore();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.step(GameDriver.OK, 120);
        // The starting values are captured because the test only expects each option to flip.
        // RIGHT on row 0 and LEFT on row 1 each invert one option.
        boolean replays = option("hasItemA"), hints = option("hasItemB");
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(!replays, option("hasItemA"));
        assertEquals(!hints, option("hasItemB"));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        // Two RIGHT presses on row 2 turn sound off and then on again, so sound ends as it
        // started.
        assertFalse("row 2 turns the sound off", option("soundOn"));
        GameDriver.press(GameDriver.RIGHT);
        assertTrue("and on again", option("soundOn"));
        GameDriver.step(GameDriver.BACK, 101);
        GameDriver.press(GameDriver.UP);
        GameDriver.step(GameDriver.OK, 124);
        GameDriver.press(GameDriver.UP);
        // OK on the row above in 124 stops the canvas loop, and running reads false.
        GameDriver.press(GameDriver.OK);
        assertFalse("the canvas thread ends", option("running"));

        // After the restart, both options read back inverted from their starting values, which
        // shows they were stored and reloaded.
        CompetitionTest.startWithFileStore();
        assertEquals(!replays, option("hasItemA"));
        assertEquals(!hints, option("hasItemB"));
    }

    /**
     * type waits 1300 ms after each key press before the next step.
     */
    static void type(int key) throws Exception
    {
        GameDriver.press(key);
        Thread.sleep(1300);
    }

    @Test
    public void nameEntryRefusesMissingFieldsAndAcceptsAName() throws Exception
    {
        GameDriver.toMainMenu();
        // a new career's hub 141, whose row 2 opens 400 while no profile is set
        CompetitionTest.newCareer();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.step(GameDriver.OK, 400);
        GameDriver.press(GameDriver.OK);
        // OK with both fields empty leaves prompt 432 in nameInput. With only the first field
        // filled it shows 434. With both filled, pendingText is the very string object 469
        // (assertSame), and FIRE then confirms and returns to 141.
        assertEquals(GameDriver.call("Strings", "get", 432), GameDriver.get("GameCanvas", "nameInput"));
        type('2');
        GameDriver.press(GameDriver.DOWN);
        type('3');
        GameDriver.press(GameDriver.OK);
        assertEquals(GameDriver.call("Strings", "get", 434), GameDriver.get("GameCanvas", "nameInput"));
        GameDriver.press(GameDriver.DOWN);
        type('3');
        GameDriver.press(GameDriver.OK);
        assertSame("the yes/no box", GameDriver.call("Strings", "get", 469), GameDriver.get("GameCanvas", "pendingText"));
        GameDriver.step(GameDriver.FIRE, 141);
        assertEquals("A", GameDriver.get("GameCanvas", "accountName"));
        assertEquals("D", GameDriver.get("GameCanvas", "accountPassword"));
    }
}
