import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** A won cup unlocks the next of teams 43-51, kept after a restart (its own JVM: a fresh record store). */
public class CupUnlockTest
{
    @After
    public void stopGame() throws Exception
    {
        GameDriver.stop();
    }

    @Test
    public void wonCupUnlocksTheNextHiddenTeamAndKeepsIt() throws Exception
    {
        // A new home folder gives an empty record store, so team 43 starts locked. This is why the
        // test needs its own JVM.
        CompetitionTest.startWithNewFileStore();
        assertEquals("teams 43-51 locked", Boolean.TRUE, GameDriver.call("BoardRenderer", "isLocked", 43));
        CompetitionTest.toCup();
        CompetitionTest.newCompetition();
        // the final (round 7) won: the cup's 111 leads to the champion's screen
        GameDriver.set("GameCanvas", "matchday", 7);
        GameDriver.set("GameCanvas", "matchResult", 3);
        GameDriver.call("GameHelper", "setScreen", 111);
        GameDriver.expectScreen(113);
        assertEquals("unlocked team named", 43, GameDriver.getInt("GameCanvas", "unlockedTeam"));
        GameDriver.press(GameDriver.OK);
        GameDriver.step(GameDriver.OK, 101);
        CompetitionTest.quit();

        CompetitionTest.startWithFileStore();
        // These are read after the restart, so they come from the saved record and not from the
        // first run's memory.
        assertEquals(Boolean.FALSE, GameDriver.call("BoardRenderer", "isLocked", 43));
        assertEquals(Boolean.TRUE, GameDriver.call("BoardRenderer", "isLocked", 44));
        assertEquals("cup 1 won, kept in game_sav", 1, GameDriver.element("GameCanvas", "teamHistory", 276 + 2));
    }
}
