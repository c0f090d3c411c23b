/*
 * Drives whole competitions with key presses, then reads GameCanvas statics by reflection to check
 * the game's bookkeeping. The helpers chain: toCup or the league path reaches setup screen 110,
 * newCompetition walks on to the hub 114, and forfeitRound plays one round by forfeiting and ends
 * on whatever screen the caller names. The tests check cup standings and quarter-final pairings,
 * league promotion and relegation, a cup save surviving a restart through file record stores, and
 * career points. Ending the frame loop after each test makes the next test boot a fresh MIDlet.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** A cup round, a league season's promotion and relegation, and a competition saved and resumed. */
public class CompetitionTest
{
    /**
     * JUnit runs this after each test, failed ones included, so a failing test still ends its
     * frame loop before the next start.
     */
    @After
    public void stopGame() throws Exception
    {
        GameDriver.stop();
    }

    static short goalDifference(byte[] row)
    {
        // Bytes 5 and 6 of a standings row form a signed big-endian 16-bit goal difference: the
        // high byte keeps its sign and the low byte is masked to 0-255, so bytes 0xFF, 0xFD give
        // -256 | 253 = -3.
        return (short) ((row[5] << 8) | (row[6] & 0xFF));
    }

    /** New competition from 110: 123, settings 102, team choice 103 (own team, the rest dealt), then the hub 114. */
    static void newCompetition() throws Exception
    {
        GameDriver.step(GameDriver.OK, 123);
        GameDriver.step(GameDriver.OK, 102);
        GameDriver.step(GameDriver.OK, 103);
        GameDriver.press(GameDriver.FIRE, GameDriver.OK, GameDriver.OK);
        GameDriver.expectScreen(114);
    }

    /** The 16-team cup from the main menu: 137 row 1 -> 110. */
    static void toCup() throws Exception
    {
        GameDriver.press(GameDriver.DOWN, GameDriver.OK);
        GameDriver.expectScreen(137);
        GameDriver.press(GameDriver.DOWN, GameDriver.OK);
        GameDriver.expectScreen(110);
    }

    /** A new career from the main menu: 137 row 2 -> new career 500 -> club 103 -> hub 141. */
    static void newCareer() throws Exception
    {
        GameDriver.press(GameDriver.DOWN, GameDriver.OK);
        GameDriver.expectScreen(137);
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK);
        GameDriver.expectScreen(500);
        GameDriver.step(GameDriver.OK, 103);
        GameDriver.step(GameDriver.FIRE, 141);
    }

    /** One round from the hub: preview 116, kits 104, tactics 105, Back forfeits on 139 (0-3), full time 106, results 115. */
    static void forfeitRound(int afterResult) throws Exception
    {
        GameDriver.step(GameDriver.OK, 116);
        GameDriver.step(GameDriver.OK, 104);
        GameDriver.step(GameDriver.OK, 105);
        // BACK on the tactics screen leaves for 139 instead of starting the match.
        GameDriver.step(GameDriver.BACK, 139);
        // UP then OK on 139 picks the forfeit, which the cup test later checks was recorded as a
        // 0-3 loss.
        GameDriver.press(GameDriver.UP, GameDriver.OK);
        GameDriver.expectScreen(106);
        GameDriver.step(GameDriver.OK, 115);
        GameDriver.press(GameDriver.OK);
        // Callers pass 114 while group rounds remain and 126 for the round that ends the group
        // stage.
        GameDriver.expectScreen(afterResult);
    }

    @Test
    public void cupRoundTableFollowsTheScores() throws Exception
    {
        GameDriver.toMainMenu();
        toCup();
        newCompetition();
        // userSlot indexes standings and entrants; below it picks out the side that forfeited.
        int user = GameDriver.getInt("GameCanvas", "userSlot");
        forfeitRound(114);
        assertEquals(1, GameDriver.getInt("GameCanvas", "matchday"));
        byte[][] table = (byte[][]) GameDriver.get("GameCanvas", "standings");
        // fixtures holds four bytes per match (home slot, away slot, home goals, away goals); the
        // loop reads eight matches, bytes 0-31.
        byte[] results = (byte[]) GameDriver.get("GameCanvas", "fixtures");
        boolean userPlayed = false;
        for (int match = 0; match < 8; match++)
        {
            int home = results[match * 4], away = results[match * 4 + 1];
            int homeGoals = results[match * 4 + 2], awayGoals = results[match * 4 + 3];
            // Slots come in fours, so slot >> 2 is the group: slots 0-3 are group 0, 4-7 group 1,
            // and so on.
            assertEquals("same group", home >> 2, away >> 2);
            int[] sides = {home, away};
            for (int s = 0; s < 2; s++)
            {
                int diff = s == 0 ? homeGoals - awayGoals : awayGoals - homeGoals;
                byte[] row = table[sides[s]];
                // After one round a row must show 3, 1 or 0 points in byte 1 and exactly one win,
                // draw or loss in bytes 2-4; a 2-1 home win gives diff 1 at home (3 points, 1,0,0)
                // and -1 away (0 points, 0,0,1).
                assertEquals("points of " + sides[s], diff > 0 ? 3 : diff == 0 ? 1 : 0, row[1]);
                assertEquals("W/D/L of " + sides[s], Arrays.toString(new int[] {diff > 0 ? 1 : 0, diff == 0 ? 1 : 0, diff < 0 ? 1 : 0}),
                        Arrays.toString(new int[] {row[2], row[3], row[4]}));
                assertEquals("goal difference of " + sides[s], diff, goalDifference(row));
                if (sides[s] == user)
                {
                    userPlayed = true;
                    assertEquals("the forfeit counts 0-3", -3, diff);
                }
            }
        }
        assertTrue(userPlayed);

        // the group stage's end: each quarter-final (bracket 16-23) pairs a group winner with the runner-up of another group
        forfeitRound(114);
        forfeitRound(126);
        byte[] bracket = (byte[]) GameDriver.get("GameCanvas", "bracket");
        int winners = 0, runnersUp = 0;
        for (int pair = 0; pair < 4; pair++)
        {
            // Bracket bytes 16-23 hold four quarter-final pairs, each as winner slot then
            // runner-up slot.
            int winner = bracket[16 + pair * 2], runnerUp = bracket[17 + pair * 2];
            assertNotEquals("quarter-final " + pair + " within one group", winner >> 2, runnerUp >> 2);
            // winner & ~3 is the first slot of the winner's group, so winner 6 scans slots 4-7,
            // and nobody there may have more points.
            for (int team = winner & ~3; team < (winner & ~3) + 4; team++)
            {
                assertTrue("winner of group " + (winner >> 2), table[winner][1] >= table[team][1]);
            }
            // Each group sets one bit; seeing all four groups gives 0b1111 = 15, and a repeated
            // group would leave a bit clear.
            winners |= 1 << (winner >> 2);
            runnersUp |= 1 << (runnerUp >> 2);
        }
        assertEquals("one winner of each group", 15, winners);
        assertEquals("one runner-up of each group", 15, runnersUp);
    }

    @Test
    public void leagueSeasonPromotesAndRelegatesTwo() throws Exception
    {
        GameDriver.toMainMenu();
        // 101 -> 137 -> more modes 2012 -> leagues 129 -> first league -> 110
        GameDriver.press(GameDriver.DOWN, GameDriver.OK, GameDriver.UP, GameDriver.OK);
        GameDriver.expectScreen(2012);
        GameDriver.press(GameDriver.DOWN, GameDriver.OK);
        GameDriver.expectScreen(129);
        GameDriver.step(GameDriver.OK, 110);
        newCompetition();
        forfeitRound(114);
        // the other 14 matchdays through the game's own round (the user keeps the 0-3 of matchday 1)
        for (int matchday = 2; matchday <= 15; matchday++)
        {
            // Setting matchday and calling updateLeague runs each remaining matchday through the
            // game's own code, without the key presses.
            GameDriver.set("GameCanvas", "matchday", matchday);
            GameDriver.call("GameCanvas", "updateLeague");
        }
        GameDriver.call("GameCanvas", "sortLeagueTable");
        // Copies keep the final order and the season's entrants, because the step to 123 rewrites
        // entrants and the test compares old with new.
        byte[] order = ((byte[]) GameDriver.get("GameCanvas", "sortedOrder")).clone();
        byte[] before = ((byte[]) GameDriver.get("GameCanvas", "entrants")).clone();
        // entrants maps a slot to a team id, so this is the user's team.
        int userTeam = before[GameDriver.getInt("GameCanvas", "userSlot")];
        GameDriver.step(GameDriver.OK, 123);
        byte[] after = (byte[]) GameDriver.get("GameCanvas", "entrants");
        for (int place = 0; place < 32; place++)
        {
            int team = before[order[place]];
            // Across the 32 places, 1-14 stay in division 0 and 19-32 in division 1; indexes
            // 14-15, the bottom two of the first 16, drop to 1, and indexes 16-17 rise to 0. For
            // example, index 15 gives 1 and index 16 gives 0.
            int division = place < 14 || place >= 18 ? place / 16 : place < 16 ? 1 : 0;
            int slot = 0;
            // Finds the team's new slot; slot / 16 is its division.
            while (after[slot] != team)
            {
                slot++;
            }
            assertEquals("division of the team placed " + (place + 1), division, slot / 16);
        }
        assertEquals("the user lost every match: relegated", -1, GameDriver.getInt("GameCanvas", "difficulty"));
        // userSlot is read again after the move and must still point at the user's team in the
        // rewritten entrants.
        assertEquals(userTeam, after[GameDriver.getInt("GameCanvas", "userSlot")]);
        GameDriver.step(GameDriver.OK, 114);
        // A new season restarts matchday at 0.
        assertEquals("next season", 0, GameDriver.getInt("GameCanvas", "matchday"));
    }

    /** Starts the MIDlet with MicroEmulator's file record stores, so that a second start reads what the first saved. */
    static void startWithFileStore() throws Exception
    {
        // With --rms file, MicroEmulator keeps record stores as files under the user home, which
        // the save test looks for under .microemulator.
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "GloftRF12"});
        // midlet must be refreshed on every start, since GameDriver.type loads game classes
        // through its class loader.
        GameDriver.midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        GameDriver.passTitle();
        GameDriver.expectScreen(15);
        GameDriver.step(GameDriver.OK, 101);
    }

    /** The first start on a new home folder for the file record stores (MicroEmulator takes it once per JVM). */
    static File startWithNewFileStore() throws Exception
    {
        File home = Files.createTempDirectory("rms").toFile();
        // This must be set before the first start; later starts in the same JVM then reuse this
        // folder.
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        startWithFileStore();
        return home;
    }

    @Test
    public void cupSavedAndResumedAfterRestart() throws Exception
    {
        File home = startWithNewFileStore();
        toCup();
        newCompetition();
        forfeitRound(114);
        int round = GameDriver.getInt("GameCanvas", "matchday");
        int user = GameDriver.getInt("GameCanvas", "userSlot");
        // Only the first 16 entries are compared: the slots a 16-team cup uses.
        byte[] teams = Arrays.copyOf((byte[]) GameDriver.get("GameCanvas", "entrants"), 16);
        byte[][] table = (byte[][]) GameDriver.get("GameCanvas", "standings");
        // deepToString takes a snapshot by value now, so the comparison after restart is not
        // against rows the game may later change.
        String saved = Arrays.deepToString(Arrays.copyOf(table, 16));
        // quit: 114 -> 110 -> 137 -> 101, last row, 124 Yes
        GameDriver.press(GameDriver.BACK, GameDriver.BACK, GameDriver.BACK);
        GameDriver.expectScreen(101);
        quit();
        // Quitting must have written the cup save as a file in the new home folder.
        assertTrue(new File(home, ".microemulator/suite-null/cl_sav1.rs").exists());

        startWithFileStore();
        toCup();
        // With a save present, the cup menu starts on row 1; UP then OK picks row 0 and resumes
        // through 139.
        assertEquals("Continue offered first", 1, GameDriver.getInt("GameCanvas", "menuRow"));
        GameDriver.press(GameDriver.UP, GameDriver.OK);
        GameDriver.expectScreen(139);
        GameDriver.step(GameDriver.OK, 110);
        GameDriver.step(GameDriver.OK, 114);
        assertEquals(round, GameDriver.getInt("GameCanvas", "matchday"));
        assertEquals(user, GameDriver.getInt("GameCanvas", "userSlot"));
        assertArrayEquals(teams, Arrays.copyOf((byte[]) GameDriver.get("GameCanvas", "entrants"), 16));
        assertEquals(saved, Arrays.deepToString(Arrays.copyOf((byte[][]) GameDriver.get("GameCanvas", "standings"), 16)));
    }

    /** Quits through 101's last row and 124 Yes, which ends the MIDlet. */
    static void quit() throws Exception
    {
        // UP from row 0 wraps to the menu's last row, the quit entry.
        GameDriver.press(GameDriver.UP, GameDriver.OK);
        GameDriver.expectScreen(124);
        GameDriver.press(GameDriver.UP, GameDriver.OK);
    }

    @Test
    public void careerMatchAddsItsPoints() throws Exception
    {
        GameDriver.toMainMenu();
        newCareer();
        // next match: kits 104, tactics 105, line-up 51
        GameDriver.step(GameDriver.OK, 104);
        GameDriver.step(GameDriver.OK, 105);
        GameDriver.step(GameDriver.OK, 51);
        GameDriver.press(GameDriver.OK);
        MatchTest.playToResult(false);
        GameDriver.press(GameDriver.OK);
        MatchTest.playToResult(false);
        int home = MatchTest.score(0), away = MatchTest.score(1);
        GameDriver.step(GameDriver.OK, 141);
        assertEquals("match 1 of 40 played", 1, GameDriver.getInt("GameCanvas", "matchday"));
        // A win with h home goals is worth (3 + h) * 4 (2-1 gives 20), a draw (2 + h) * 2 (1-1
        // gives 6) and a loss 0.
        assertEquals("points for " + home + "-" + away, home > away ? (3 + home) * 2 * 2 : home == away ? (2 + home) * 2 : 0,
                GameDriver.getInt("GameCanvas", "totalPoints"));
    }
}
