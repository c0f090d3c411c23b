/*
 * Walks two branches of the main menu by keys, checking the screen reached after each step. It
 * goes down into 137 and its sub-screens, then into 120 and its help and other screens, and
 * returns to 101 with BACK each time. It checks that UP from row 0 wraps to row 3 and that DOWN in
 * help scrolls by one line.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The main-menu tree walked by keys, as a user does, checking the screen reached at each step. */
public class MenuTest
{
    @Test
    public void walksTheMainMenuTree() throws Exception
    {
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.step(GameDriver.OK, 137);
        GameDriver.press(GameDriver.UP);
        assertEquals("up wraps to the last row", 3, GameDriver.getInt("GameCanvas", "menuRow"));
        GameDriver.step(GameDriver.OK, 2012);
        GameDriver.step(GameDriver.OK, 129);
        GameDriver.step(GameDriver.BACK, 2012);
        GameDriver.step(GameDriver.BACK, 137);
        GameDriver.step(GameDriver.BACK, 101);

        // Two DOWN presses from the top row reach row 2, which opens 120. Three UP presses there
        // reach the row that opens help (121).
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.step(GameDriver.OK, 120);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.step(GameDriver.OK, 121);
        GameDriver.press(GameDriver.DOWN);
        assertEquals("help scrolls by a line", 1, GameDriver.getInt("GameCanvas", "scrollRow"));
        GameDriver.step(GameDriver.BACK, 120);
        GameDriver.press(GameDriver.UP);
        GameDriver.step(GameDriver.OK, 119);
        GameDriver.step(GameDriver.BACK, 120);
        GameDriver.step(GameDriver.BACK, 101);
    }
}
