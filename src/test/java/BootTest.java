/*
 * Boots the game through GameDriver and checks each stage in turn: the emulator's current
 * displayable becomes a GameCanvas, its currentTime counter passes 5, the title leads to the sound
 * question (screen 15), and OK there reaches the main menu (101). The test then moves the cursor
 * down and up twice to check that menuRow wraps below row 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** GloftRF12 starts in MicroEmulator, its canvas becomes current, its thread runs and it loads to the main menu. */
public class BootTest
{
    @Test
    public void bootsThroughLoadingToMainMenu() throws Exception
    {
        GameDriver.start();
        assertTrue("canvas current", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds()
            {
                Object current = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
                return current != null && current.getClass().getName().equals("GameCanvas");
            }
        }, 10000));
        assertTrue("frame loop runs", GameDriver.waitFor(new GameDriver.Check()
        {
            public boolean holds() throws Exception
            {
                // A currentTime past 5 shows the counter has advanced several times since start,
                // not merely been created.
                return GameDriver.getInt("GameCanvas", "currentTime") > 5;
            }
        }, 10000));
        GameDriver.passTitle();
        assertTrue("sound question", GameDriver.waitScreen(15, 10000));
        GameDriver.press(GameDriver.OK);
        assertTrue("main menu", GameDriver.waitScreen(101, 10000));
        assertEquals(0, GameDriver.getInt("GameCanvas", "menuRow"));
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameDriver.getInt("GameCanvas", "menuRow"));
        GameDriver.press(GameDriver.UP);
        // From row 1 the first UP returns to 0 and the second wraps to the last row, which the
        // assertion expects to be 5.
        GameDriver.press(GameDriver.UP);
        assertEquals("cursor wraps to the last row", 5, GameDriver.getInt("GameCanvas", "menuRow"));
    }
}
