import static org.junit.Assert.*;

import org.junit.Test;

/** The first tutorial part, reached from 131 by keys, moves on stage by stage as the asked keys are pressed. */
public class TrainingTest
{
    static final int FIVE = 53;

    static void stage(final int stage, long ms) throws Exception
    {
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
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void tutorialStagesAdvanceByKeys() throws Exception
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

        // stage 2 (message 366): run in four directions
        stage(2, 30000);
        assertEquals(366, GameDriver.getInt("GameState", "stateMessage"));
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
                Object mate = java.lang.reflect.Array.get(field(GameDriver.get("GameState", "homeTeam"), "players"), 9);
                return GameDriver.get("Player2", "ballOwner") != null && !(Boolean) field(mate, "ordered");
            }
        }, 5000));
        GameDriver.hold(GameDriver.RIGHT, 300);
        GameDriver.press(FIVE);
        GameDriver.press(FIVE);
        // stage 7 (369): the pass drill
        stage(7, 15000);
    }
}
