import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The first tutorial part, reached from 131 by keys, moves on stage by stage as the asked keys are pressed. */
public class TrainingTest
{
    /**
     * These are the MIDP key codes for the 5 key (53) and the * key (42).
     */
    static final int FIVE = 53, STAR = 42;

    @After
    public void stopGame() throws Exception
    {
        GameDriver.stop();
    }

    static void stage(final int stage, long ms) throws Exception
    {
        // On timeout, the message gives both the expected and the current stage.
        assertTrue("tutorial stage " + stage + " expected, at " + GameDriver.getInt("GameState", "stage"),
                GameDriver.waitFor(new GameDriver.Check()
                {
                    public boolean holds() throws Exception
                    {
                        return GameDriver.getInt("GameState", "stage") == stage;
                    }
                }, ms));
    }

    static Object field(Object o, String name) throws Exception
    {
        // Only the runtime class is searched, so a field declared in a superclass throws
        // NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object activePlayer() throws Exception
    {
        return GameDriver.get("Player2", "activePlayer");
    }

    static void startTutorial() throws Exception
    {
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        assertTrue(GameDriver.waitScreen(137, 3000));
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.OK);
        assertTrue(GameDriver.waitScreen(2012, 3000));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        assertTrue(GameDriver.waitScreen(131, 3000));
        GameDriver.press(GameDriver.OK);
        stage(2, 30000);
    }

    @Test
    public void tutorialStagesAdvanceByKeys() throws Exception
    {
        startTutorial();
        // stage 2 (message 366): run in four directions
        assertEquals(366, GameDriver.getInt("GameState", "stateMessage"));
        // Each direction is held for 600 ms, then released for 300 ms before the next.
        int[] keys = {GameDriver.RIGHT, GameDriver.UP, GameDriver.LEFT, GameDriver.DOWN};
        for (int key : keys)
        {
            GameDriver.hold(key, 600);
            Thread.sleep(300);
        }
        // stage 4 (367): pass with 5, then 5 again switches to the player nearest the ball
        stage(4, 15000);
        assertTrue("the player has the ball and his team-mate is in place", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                // Player 9 of homeTeam is the team-mate. "ordered" being false is what counts as
                // in place.
                Object mate = java.lang.reflect.Array.get(field(GameDriver.get("GameState", "homeTeam"), "players"), 9);
                return GameDriver.get("Player2", "ballOwner") != null && !(Boolean) field(mate, "ordered");
            }
        }, 5000));
        GameDriver.hold(GameDriver.RIGHT, 300);
        GameDriver.press(FIVE);
        // The first 5 passes. The second 5 switches to the player nearest the ball.
        GameDriver.press(FIVE);
        // stage 7 (369): the pass drill
        stage(7, 15000);
    }

    /** The lob drill: the defender comes to stand in front of the player, and a lob with * clears him and ends the part. */
    @Test
    public void lobOverTheDefenderEndsThePart() throws Exception
    {
        startTutorial();
        // the pass drills are the first case's; once the kick-off is in place, stage 12's variant-3 branch leads into
        // the lob drill (33, 35)
        assertTrue(GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                // Waits for a still kick-off before jumping ahead, so stage 12 starts from rest.
                return activePlayer() != null && (Boolean) field(activePlayer(), "isAtRest");
            }
        }, 10000));
        // variant is set before stage, so stage 12 already sees variant 3 when it branches.
        GameDriver.set("GameState", "variant", 3);
        GameDriver.set("GameState", "stage", 12);
        stage(35, 15000);
        GameDriver.press(FIVE);
        // stage 36 (372): kick forward with 5 whenever the player has the ball, until he stands and the defender comes
        assertTrue("stage 37 expected", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                if (GameDriver.getInt("GameState", "stage") == 37)
                {
                    return true;
                }
                Object owner = GameDriver.get("Player2", "ballOwner");
                // Kicks only when the active player has the ball and is not under an order. The 1
                // s pause slows polling while this happens.
                if (owner != null && owner == activePlayer() && !(Boolean) field(owner, "ordered"))
                {
                    Thread.sleep(1000);
                    GameDriver.press(FIVE);
                }
                return false;
            }
        }, 20000));
        assertTrue("the player stops with the ball", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                return GameDriver.get("Player2", "ballOwner") == activePlayer() && !(Boolean) field(activePlayer(), "ordered");
            }
        }, 10000));
        // turn to the opponents' goal (up and right), where no team-mate stands: the lob is a short one
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameDriver.UP);
        GameDriver.hold(GameDriver.RIGHT, 700);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(GameDriver.UP);
        // stage 38 (373): the defender stands in front; hold * and release
        stage(38, 15000);
        GameDriver.hold(STAR, 600);
        assertTrue("training complete (381)", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                // the lob counts when * is pressed by a player standing still; after running, a second press counts
                if (GameDriver.getInt("GameState", "stage") == 38
                        && ((Number) GameDriver.get("GameState", "lastActionTime")).longValue() <= ((Number) GameDriver.get("GameState", "stateStartTime")).longValue())
                {
                    GameDriver.press(STAR);
                }
                return GameDriver.getInt("GameState", "stage") == 41;
            }
        }, 20000));
        assertEquals(381, GameDriver.getInt("GameState", "stateMessage"));
        assertTrue("the TRAINING menu", GameDriver.waitScreen(131, 10000));
    }
}
