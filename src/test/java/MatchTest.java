/*
 * Plays a friendly match through GameDriver key presses and reads game fields by reflection to
 * check each step. Before kick-off it sets the shortest match length and turns draws on, and it
 * checks a line-up swap. In open play it pauses and queues a substitution. It then plays through
 * half time and full time with playToResult, and checks the score against the goal log at each
 * break. At the end it compares the W/D/L byte in the saved record with the copy read before
 * kick-off. The @After hook stops the game so each test starts it fresh.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** A short friendly played by keys through half time to the full-time result, and the W/D/L record saved. */
public class MatchTest
{
    @After
    public void stopGame() throws Exception
    {
        GameDriver.stop();
    }

    /**
     * Gets the team object at index side (0 or 1) of GameState.teams and reads its private int
     * score field by reflection.
     */
    static int score(int side) throws Exception
    {
        Object team = ((Object[]) GameDriver.get("GameState", "teams"))[side];
        Field f = team.getClass().getDeclaredField("score");
        f.setAccessible(true);
        return f.getInt(team);
    }

    /** Each side's score equals the goals logged for it (side, scorer, scorer's team, minute, ...). */
    static void checkScoreAgainstLog() throws Exception
    {
        // goalLog holds six entries per goal: entry 0 is the side index (0 or 1) and entry 3 is
        // the minute. For example, goal i = 2 uses entries 12 to 17, with its side at 12 and its
        // minute at 15.
        int[] logged = new int[2];
        for (int i = 0; i < GameDriver.getInt("GameCanvas", "goalCount"); ++i)
        {
            logged[GameDriver.element("GameCanvas", "goalLog", i * 6)]++;
            assertTrue("minute logged", GameDriver.element("GameCanvas", "goalLog", i * 6 + 3) <= 120);
        }
        assertEquals(logged[0], score(0));
        assertEquals(logged[1], score(1));
    }

    /**
     * Opens game_sav with createIfNecessary false, so openRecordStore throws if the store is
     * missing, and the reflective call wraps that in InvocationTargetException. Returns record id
     * 1.
     */
    static byte[] savedRecord() throws Exception
    {
        Class<?> rs = GameDriver.type("javax.microedition.rms.RecordStore");
        Object store = rs.getMethod("openRecordStore", String.class, boolean.class).invoke(null, "game_sav", false);
        return (byte[]) rs.getMethod("getRecord", int.class).invoke(store, 1);
    }

    /** Plays on by keys as a user does (kick-offs, restarts, skipping the goal scenes and replays) until the result screen 106 (or open play). */
    static void playToResult(boolean openPlay) throws Exception
    {
        // The wall-clock budget is 480000 ms, which is eight minutes, polled every 200 ms. When it
        // runs out, the failure message reports the last mode and phase.
        long end = System.currentTimeMillis() + 480000;
        while (System.currentTimeMillis() < end)
        {
            int state = GameDriver.getInt("GameCanvas", "gameMode");
            int phase = GameDriver.getInt("GameState", "phase");
            // The open-play exit is checked first, so with openPlay true the loop stops at the
            // first gameMode 4 with phase 0, even before a result screen.
            if (openPlay && state == 4 && phase == 0)
            {
                return;
            }
            // In gameMode 2, screens 107 and 3 get OK to continue. Screen 106 ends the loop, and
            // any other screen is left to change by itself.
            if (state == 2)
            {
                int screen = GameDriver.screen();
                if (screen == 106)
                {
                    return;
                }
                if (screen == 107 || screen == 3)
                {
                    GameDriver.press(GameDriver.OK);
                }
            }
            else if (state == 4 && phase != 0)
            {
                // The order of checks matters. Phase 9 and above always gets BACK, even during
                // subPhase 5 or 6. The OK for phase 1 is sent only after more than 10 phase ticks.
                if (phase >= 9)
                {
                    GameDriver.press(GameDriver.BACK);
                }
                else if (GameDriver.getInt("GameState", "subPhase") == 5 || GameDriver.getInt("GameState", "subPhase") == 6)
                {
                    GameDriver.press(GameDriver.FIRE);
                }
                else if (phase == 1 && GameDriver.getInt("GameState", "phaseTicks") > 10)
                {
                    GameDriver.press(GameDriver.OK);
                }
            }
            Thread.sleep(200);
        }
        fail("no result screen, state " + GameDriver.getInt("GameCanvas", "gameMode") + " phase " + GameDriver.getInt("GameState", "phase"));
    }

    @Test
    public void friendlyToFullTimeSavesTheRecord() throws Exception
    {
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.DOWN, GameDriver.OK);
        GameDriver.expectScreen(137);
        GameDriver.step(GameDriver.OK, 103);
        GameDriver.press(GameDriver.FIRE, GameDriver.OK);
        GameDriver.expectScreen(104);
        GameDriver.step(GameDriver.FIRE, 102);
        // match length (row 1) to its shortest, extra time (row 6) off
        GameDriver.press(GameDriver.DOWN);
        // Pressing LEFT at most four times stops as soon as matchLengths[matchLengthIndex] is 2.
        // The later timeLimitMs check confirms this gives 2 * 60 * 1000 = 120000 ms.
        for (int i = 0; i < 4 && GameDriver.element("GameCanvas", "matchLengths", GameDriver.getInt("GameCanvas", "matchLengthIndex")) != 2; ++i)
        {
            GameDriver.press(GameDriver.LEFT);
        }
        GameDriver.press(GameDriver.UP, GameDriver.UP);
        // RIGHT is pressed only while drawsAllowed is 0, so the setting ends up non-zero whatever
        // it was before.
        if (GameDriver.getInt("GameCanvas", "drawsAllowed") == 0)
        {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.step(GameDriver.OK, 105);
        assertEquals(2 * 60 * 1000, GameDriver.getInt("GameCanvas", "timeLimitMs"));
        GameDriver.step(GameDriver.OK, 51);
        // before kick-off: the keeper (row 0) does not swap with a defender (row 1); two outfield players (rows 1, 2) do
        String[] names = ((String[][]) GameDriver.get("GameCanvas", "playerNames"))[0];
        final String keeper = names[0], first = names[1], second = names[2];
        // FIRE on row 0, then DOWN and FIRE, tries to swap the keeper with row 1, which is
        // refused. FIRE on row 1, then DOWN and FIRE, swaps rows 1 and 2.
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.FIRE, GameDriver.FIRE, GameDriver.DOWN, GameDriver.FIRE);
        names = ((String[][]) GameDriver.get("GameCanvas", "playerNames"))[0];
        assertEquals("keeper stays", keeper, names[0]);
        assertEquals(second, names[1]);
        assertEquals(first, names[2]);
        // The team id and the record are read before kick-off because the final check indexes the
        // record at 3 * team + result.
        int team = GameDriver.element("GameCanvas", "sideTeams", 0);
        byte[] before = savedRecord();
        GameDriver.press(GameDriver.OK);

        // in open play: pause (Back pauses in open play only, so again if a restart came first), on 51 line-up row 10 is refused the bench keeper (row 11) and takes the bench defender (row 12), resume
        int tries = 0;
        // tries increments only after a failed wait, so the loop makes three attempts: it stops
        // once tries reaches 3, and expectScreen then fails the test if screen 3 never came.
        do
        {
            playToResult(true);
            GameDriver.press(GameDriver.BACK);
        }
        while (!GameDriver.waitScreen(3, 2000) && ++tries < 3);
        GameDriver.expectScreen(3);
        GameDriver.press(GameDriver.DOWN, GameDriver.FIRE);
        GameDriver.expectScreen(51);
        // The name is captured from bench row 12 now, because the swap is only queued and names
        // change at the next stoppage.
        final String in = ((String[][]) GameDriver.get("GameCanvas", "playerNames"))[0][12];
        for (int i = 0; i < 10; ++i)
        {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("keeper for a forward refused", 10, GameDriver.element("GameCanvas", "lineupOrder", 10));
        // After the refused try the cursor is on row 11. UP returns to row 10 and FIRE selects it,
        // then two DOWNs reach row 12 and FIRE queues the swap, so lineupOrder[10] becomes 12.
        GameDriver.press(GameDriver.UP, GameDriver.FIRE, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("substitution queued", 12, GameDriver.element("GameCanvas", "lineupOrder", 10));
        GameDriver.press(GameDriver.BACK);
        GameDriver.expectScreen(3);
        GameDriver.press(GameDriver.BACK);

        playToResult(false);
        assertEquals("half time", 1, GameDriver.getInt("GameCanvas", "matchPeriod"));
        checkScoreAgainstLog();
        // Afterwards attackSide != 0 must equal leftSide. For example, if attackSide was 0 before
        // the restart, it must be non-zero after it.
        boolean leftSide = GameDriver.getInt("GameState", "attackSide") == 0;
        GameDriver.press(GameDriver.OK);
        assertTrue(GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                return GameDriver.getInt("GameCanvas", "gameMode") == 4;
            }
        }, 5000));
        assertEquals("ends swapped", leftSide, GameDriver.getInt("GameState", "attackSide") != 0);
        // the substitution is applied at that stoppage: the bench player takes slot 10, the one taken off is locked
        assertTrue("substitute on", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                return in.equals(((String[][]) GameDriver.get("GameCanvas", "playerNames"))[0][10]);
            }
        }, 5000));
        // A lineupOrder entry of 16 or more marks the player taken off, and using the substitution
        // leaves substitutionsLeft at 2.
        assertTrue("player off locked", GameDriver.element("GameCanvas", "lineupOrder", 12) >= 16);
        assertEquals("substitutions left", 2, GameDriver.getInt("GameCanvas", "substitutionsLeft"));

        playToResult(false);
        assertEquals("full time", 2, GameDriver.getInt("GameCanvas", "matchPeriod"));
        checkScoreAgainstLog();
        // result is 0 when side 0 wins, 1 for a draw and 2 for a loss. For example, a 2-1 score
        // gives 0, and with team 4 the byte checked is index 12.
        int result = score(0) > score(1) ? 0 : score(0) == score(1) ? 1 : 2;
        // The record is read again only after OK reaches 101.
        GameDriver.step(GameDriver.OK, 101);
        assertEquals("W/D/L counter", before[3 * team + result] + 1, savedRecord()[3 * team + result]);
    }
}
