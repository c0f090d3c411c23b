/*
 * Starts the shoot-out mode by keys and waits until gameMode 4 with matchPeriod 99. It then plays
 * each kick by keys: it aims and shoots on the user's turns and dives when the user is in goal. It
 * tallies the goals itself from kickResults as penaltyIndex moves on, then checks the tally
 * against both team scores and the winner's message. Finally it checks that leaving through 106
 * adds a win or a loss to teamHistory for the side 0 team.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.Test;

/** The shoot-out mode (2012 row 3) played by keys to its end; the winner against the kicks scored. */
public class ShootoutTest
{
    /**
     * The field is looked up on the class GameDriver.type("GameState") returns, so each element of
     * teams must be an instance of that class, or getInt throws.
     */
    static int teamInt(int side, String name) throws Exception
    {
        Object team = Array.get(GameDriver.get("GameState", "teams"), side);
        java.lang.reflect.Field f = GameDriver.type("GameState").getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(team);
    }

    static boolean kickResult(int kick) throws Exception
    {
        // kickResults is read as a ring of ten. For example, kick 13 reads slot 3.
        return Array.getBoolean(GameDriver.get("GameState", "kickResults"), kick % 10);
    }

    @Test
    public void shootOutByKeysEndsWithTheSideThatScoredMore() throws Exception
    {
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.step(GameDriver.OK, 137);
        GameDriver.press(GameDriver.UP);
        GameDriver.step(GameDriver.OK, 2012);
        GameDriver.press(GameDriver.UP);
        GameDriver.step(GameDriver.OK, 103);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.step(GameDriver.OK, 104);
        GameDriver.press(GameDriver.OK);
        assertTrue("the shoot-out starts", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                return GameDriver.getInt("GameCanvas", "gameMode") == 4 && GameDriver.getInt("GameCanvas", "matchPeriod") == 99;
            }
        }, 60000));

        int[] goals = new int[2];
        int kick = 0;
        int turns = 0;
        long end = System.currentTimeMillis() + 600000;
        // The loop runs until phase 9 or for at most 600000 ms (ten minutes), polling every 100
        // ms.
        while (GameDriver.getInt("GameState", "phase") != 9 && System.currentTimeMillis() < end)
        {
            int index = GameDriver.getInt("GameState", "penaltyIndex");
            // When penaltyIndex moves on, the finished kick's result is credited to side kick % 2,
            // so even kicks count for side 0.
            if (index != kick)
            {
                goals[kick % 2] += kickResult(kick) ? 1 : 0;
                kick = index;
            }
            int sub = GameDriver.getInt("GameState", "subPhase");
            // On phase 8 with subPhase 9 the user shoots: the aim alternates LEFT and RIGHT, and
            // '0' is held for 700 ms. When the user is in goal, every third turn dives RIGHT and
            // the others dive LEFT.
            if (GameDriver.getInt("GameState", "phase") == 8 && sub == 9)
            {
                GameDriver.press(turns++ % 2 == 0 ? GameDriver.LEFT : GameDriver.RIGHT);
                GameDriver.hold('0', 700);
            }
            else if (sub == 5 && ((Boolean) GameDriver.get("GameState", "userInGoal")).booleanValue())
            {
                GameDriver.press(turns++ % 3 == 0 ? GameDriver.RIGHT : GameDriver.LEFT);
                Thread.sleep(1500);
            }
            Thread.sleep(100);
        }
        assertEquals("the shoot-out ended", 9, GameDriver.getInt("GameState", "phase"));
        // The last kick is credited here because penaltyIndex does not move past it before phase
        // 9.
        goals[kick % 2] += kickResult(kick) ? 1 : 0;
        assertEquals(goals[0], teamInt(0, "score"));
        assertEquals(goals[1], teamInt(1, "score"));
        assertTrue("one side wins", goals[0] != goals[1]);
        int winner = goals[0] > goals[1] ? 0 : 1;
        String name = (String) Array.get(GameDriver.get("GameCanvas", "menuHeaders"), winner);
        assertEquals(name + " win^the shoot-out!", GameDriver.get("GameCanvas", "dialogText"));

        // BACK is sent only after phaseTicks reaches 2, so the end phase is already reading keys.
        assertTrue("the end takes keys", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                return GameDriver.getInt("GameState", "phaseTicks") >= 2;
            }
        }, 5000));
        GameDriver.press(GameDriver.BACK);
        assertTrue("full time", GameDriver.waitScreen(106, 30000));
        // teamHistory holds three entries per team, with wins at 3 * team and losses at 3 * team +
        // 2. For example, team 5 uses indexes 15 and 17, and exactly one of them grows after OK.
        int team = GameDriver.element("GameCanvas", "sideTeams", 0);
        int wins = GameDriver.element("GameCanvas", "teamHistory", 3 * team);
        int losses = GameDriver.element("GameCanvas", "teamHistory", 3 * team + 2);
        GameDriver.step(GameDriver.OK, 2012);
        assertEquals(wins + (winner == 0 ? 1 : 0), GameDriver.element("GameCanvas", "teamHistory", 3 * team));
        assertEquals(losses + (winner == 1 ? 1 : 0), GameDriver.element("GameCanvas", "teamHistory", 3 * team + 2));
    }
}
