/*
 * Holds static helpers for a screen-driven Java ME game: it turns palette-indexed,
 * run-length-encoded resources into RGB images, or caches their raw data for cup resources. It
 * word-wraps text using '^' as the line separator, and draws menu lists, star ratings, a pitch
 * radar and a three-field entry screen. It also handles one frame of key input for each screen
 * through one large switch on GameCanvas.currentScreen. Most of it works only through shared
 * static state on GameCanvas, GameState and Sprite, such as the current screen, menuRow, scroll
 * and page positions, competition progress, the graphics context and the palette buffers. Input
 * handling moves between screens with GameHelper.setScreen and sets flags like skipFrame,
 * startTick and canvasVisible, which the rest of the game reads. loadImage passes any failure on
 * unchanged through rethrow.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static and the class keeps no fields of its own; every method reads and writes
 * the shared state on GameCanvas, GameState and Sprite, so results depend on what the rest of the
 * game has set beforehand.
 */
final class GameScreens {

    /**
     * Reads a header with little-endian width and height, then a palette block of paletteCount ×
     * colorCount little-endian ARGB ints, then a format word, a data length and the pixel data.
     * Palettes go into GameCanvas.colorTable, pixels are expanded into GameCanvas.paletteBuffer,
     * and the result is an RGB image with alpha. The pixel loop reads colours from palette 0 only.
     */
    public static Image loadImage(final String path, final int variant) {
        // Load an image resource
        // Cup resources (path like "?cupN....") only cache palette and data, no image; returns null
        try {
            // path.getClass() is String.class, so Class.getResourceAsStream resolves the name: a
            // name starting with '/' is taken as absolute, and any other name is resolved against
            // String's package.
            DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
            // The first 8 header bytes carry nothing this method uses.
            stream.skipBytes(8);
            // readShortLE is used for every 16-bit field, so the file stores them low byte first.
            int width = GameStateHandler.readShortLE(stream);
            int height = GameStateHandler.readShortLE(stream);
            // Ten more header bytes are skipped before the two palette counts.
            stream.skipBytes(10);
            // Both counts are single unsigned bytes, so each lies in 0..255.
            int paletteCount = stream.readUnsignedByte();
            int colorCount = stream.readUnsignedByte();
            // Works out how many low bits of a pixel byte index the palette: shiftCount ends as
            // the bit length of colorCount - 1, and mask as that many one bits. For colorCount 16,
            // remaining goes 15, 7, 3, 1, 0, so shiftCount is 4 and mask 15. For colorCount 5 it
            // goes 4, 2, 1, 0, giving 3 and 7. For colorCount 1 both are 0, so every byte is a
            // pure run length of colour 0.
            int remaining = colorCount - 1;
            int shiftCount = 0;
            int mask = 1;
            while (remaining != 0x00) {
                remaining >>= 1;
                mask <<= 1;
                shiftCount++;
            }
            mask--;
            // Outside gameMode 5 a fresh outer table is made on each call. In mode 5 the existing
            // table is reused and its rows are not reallocated below, so it must already hold
            // paletteCount rows of at least colorCount entries.
            if (GameCanvas.gameMode != 5) {
                GameCanvas.colorTable = new int[paletteCount][];
            }
            // A cup resource is recognised purely by shape: exactly 13 characters with "cup" at
            // indices 1..3. The digit at index 4 selects the cup slot, with '1' mapping to slot 0,
            // so a '3' there fills slot 2.
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                int cupIndex = path.charAt(4) - '0' - 1;
                // Each cup keeps all its palettes flattened into one array, with palette i
                // starting at i × colorCount.
                GameCanvas.cupPalettes[cupIndex] = new int[paletteCount * colorCount];
                GameCanvas.cupColorCounts[cupIndex] = colorCount;
            }
            // Palette entries are read in file order, palette by palette and colour by colour.
            for (int i = 0; i < paletteCount; i++) {
                if (GameCanvas.gameMode != 5) {
                    GameCanvas.colorTable[i] = new int[colorCount];
                }
                for (int j = 0; j < colorCount; j++) {
                    int argb = GameStateHandler.readIntLE(stream);
                    // An entry whose alpha byte is zero is cleared to 0 as a whole, so every fully
                    // transparent colour ends up as the same value whatever its RGB bits were.
                    if ((argb & 0xFF000000) == 0x00) {
                        argb = 0x00;
                    }
                    // The shared table is filled for cup resources as well as for images.
                    GameCanvas.colorTable[i][j] = argb;
                    if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                        GameCanvas.cupPalettes[path.charAt(4) - '0' - 1][i * colorCount + j] = argb;
                    }
                }
            }
            // Only format 0x64F0 is expanded below; dataSize is read in every case but used only
            // to size the cup data copy.
            int format = GameStateHandler.readShortLE(stream);
            int dataSize = GameStateHandler.readShortLE(stream);
            // Cup resources stop here. The index bit count and the raw run-length bytes are cached
            // per cup slot next to the cached palette, the stream is closed and null is returned,
            // so callers get no image for these paths.
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                int cupIndex = path.charAt(4) - '0' - 1;
                GameCanvas.cupIndexBits[cupIndex] = shiftCount;
                GameCanvas.cupRleData[cupIndex] = new byte[dataSize];
                stream.readFully(GameCanvas.cupRleData[cupIndex]);
                stream.close();
                return null;
            }
            // pixelIndex counts decoded pixels. Runs are written whole and never trimmed to
            // pixelCount, so paletteBuffer needs room for a last run that ends past width ×
            // height.
            int pixelIndex = 0;
            int pixelCount = width * height;
            // RLE: low bits are the palette index, high bits the repeat count
            if (format == 0x64F0) {
                // Each byte holds a palette index in its low shiftCount bits and a run length in
                // the bits above them; with 16 colours the byte 0x35 gives index 5 and run 3.
                while (pixelIndex < pixelCount) {
                    int value = stream.readUnsignedByte() & 0xFF;
                    int color = GameCanvas.colorTable[0][value & mask];
                    int runLength = value >> shiftCount;
                    // The post-decrement test runs the body runLength + 1 times, so a stored run
                    // of 3 writes 4 pixels and a run of 0 still writes one.
                    for (int j = runLength; j-- >= 0; ) {
                        GameCanvas.paletteBuffer[pixelIndex++] = color;
                    }
                }
            }
            // The palette is released after use except in game modes 5 and 6, where colorTable
            // stays set for later callers.
            if (GameCanvas.gameMode != 5 && GameCanvas.gameMode != 6) {
                GameCanvas.colorTable = null;
            }
            stream.close();
            // createRGBImage reads width × height values from offset 0 of paletteBuffer, and the
            // true flag keeps each pixel's alpha from the palette.
            return Image.createRGBImage(GameCanvas.paletteBuffer, width, height, true);
        } catch (Throwable throwable) {
            // Every exception and error, checked or not, leaves through here with its own type.
            // rethrow never returns; the throw keyword is there only so the compiler sees this
            // path end.
            throw GameScreens.<RuntimeException>rethrow(throwable);
        }
    }

    /**
     * Returns the text with '^' marking line ends, so that each line measures less than maxWidth
     * with GameUtil.measureText(…, 1). Breaks go at the last space before the overflow, and a word
     * with no space before it on its line is cut where it overflows. The do loop reads charAt(end)
     * with end starting at 1 before any length check, so the text needs at least two characters.
     */
    static String wrapText(String text, int maxWidth) {
        // Word-wrap text
        int start = 0;
        // The current line is cleaned.substring(start, end); end always stays at least one past
        // start, so every line holds at least one character.
        int end = 1;
        // Finished lines are collected here, each followed by '^'.
        String result = "";
        String cleaned = text;
        // Remove lone '^'; insert a space if neither side is a space
        int i = 0;
        // A caret is removed only when it is not first or last and has no caret on either side.
        // Carets in a pair such as "^^", and carets at either end, stay for the wrapping pass,
        // which treats them as forced breaks.
        while (i < cleaned.length()) {
            if (i == 0 || i == cleaned.length() - 1 || cleaned.charAt(i - 1) == '^' || cleaned.charAt(i) != '^' || cleaned.charAt(i + 1) == '^') {
                i++;
                continue;
            }
            // The string is rebuilt around position i without the caret there.
            String before = cleaned.substring(0, i);
            String after = cleaned.substring(i + 1, cleaned.length());
            String separator = "";
            // When one neighbour is already a space, no separator is added and i stays put, so the
            // character that moved into position i is checked next; "ab ^cd" becomes "ab cd".
            if (cleaned.charAt(i - 1) != ' ') {
                if (cleaned.charAt(i + 1) != ' ') {
                    separator = " ";
                    i++;
                }
            }
            // When a space was inserted, i was already advanced past it, so "ab^cd" becomes "ab
            // cd" and scanning resumes at the 'c' after the space.
            cleaned = new StringBuffer().append(before).append(separator).append(after).toString();
        }

        // When too wide, break at the previous space, using '^' as line break
        do {
            // The line grows one character at a time while it still fits and the next character is
            // not a caret; if either condition fails, the line is closed.
            if ((GameUtil.measureText(cleaned.substring(start, end), 1) < maxWidth) && cleaned.charAt(end) != '^') {
                end++;
            } else {
                // A caret at end is a forced break, so no backing up is needed; otherwise the line
                // overflowed and a break point is searched for.
                if (cleaned.charAt(end) != '^') {
                    // If the overflowing character is itself a space, end steps back onto the last
                    // letter of the word that overflowed, so that word moves to the next line as a
                    // whole.
                    if (cleaned.charAt(end) == ' ') {
                        end--;
                    }
                    // Walks end back to the nearest space, but stops as soon as the text from
                    // start to end holds no space, so a single word wider than maxWidth is cut
                    // mid-word instead. Example: with "ab cd" overflowing at end 4, end goes 4, 3,
                    // 2 and stops on the space, giving the line "ab".
                    for (; end >= 0 && cleaned.charAt(end) != ' ' && cleaned.substring(start, end).indexOf(' ') != -1; end--) {
                    }
                }
                // The segment gets a '^' appended; the character at end, whether a space or a
                // caret, is not copied.
                result = new StringBuffer().append(result).append(cleaned.substring(start, end)).append("^").toString();
                // end steps over the break character, start moves to the next line's first
                // character, and end moves one further so the new line starts with one character.
                // Tracing "ab cd" gives start 3 and end 4, and the tail below completes the result
                // "ab^cd".
                end++;
                start = end;
                end++;
            }
        } while (end < cleaned.length());
        // Whatever is left after the last break is appended without a trailing caret.
        i = cleaned.length();
        result = new StringBuffer().append(result).append(cleaned.substring(start, i)).toString();

        return result;
    }

    /**
     * Draws rows from first up to menuLength - 1, going down from y. Each row gets background
     * frame 5 when it equals selected and frame 3 otherwise, centred on x 120, with the text for
     * textIds[i] at x and y + 10. Rows skipped on screen 101 do not move y, so the rows after them
     * close the gap.
     */
    public static void drawMenuItems(Graphics g, int x, int y, int menuLength, int selected, int[] textIds) {
        // Draw menu items
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        // On screens 101 and 3 the list is scrolled and starts at GameCanvas.menuScroll; other
        // screens always start at row 0. The clip set just above covers 240 × 320, so each call
        // starts from the full area.
        int first;
        if (GameCanvas.currentScreen == 101 || GameCanvas.currentScreen == 3) {
            first = GameCanvas.menuScroll;
        } else {
            first = 0;
        }
        for (int i = first; i < menuLength; i++) {
            // On screen 101, row 3 is shown only when isLeftLocked is true and row 4 only when
            // isRightLocked is true; the input code for screen 101 skips the same rows when moving
            // the cursor.
            if (!GameCanvas.isLeftLocked) {
                if (GameCanvas.currentScreen == 101) {
                    if (i == 3) {
                        continue;
                    }
                }
            }
            if (!GameCanvas.isRightLocked) {
                if (GameCanvas.currentScreen == 101) {
                    if (i == 4) {
                        continue;
                    }
                }
            }
            int textY = y + 10;
            if (i == selected) {
                Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, 5, 0, 120, y, 0, 0);
            } else {
                Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, 3, 0, 120, y, 0, 0);
            }
            // Rows 3 and 4 of screen 101 pass 2 as the last argument of drawLocalizedText; every
            // other row passes 0.
            if (i != 3 && i != 4 || GameCanvas.currentScreen != 101) {
                GameCanvas.drawLocalizedText(GameCanvas.graphics, textIds[i], x, textY, 1, 9, 0);
            } else {
                GameCanvas.drawLocalizedText(GameCanvas.graphics, textIds[i], x, textY, 1, 9, 2);
            }
            if (GameCanvas.currentScreen == 101) {
                // The row-3 cursor image is drawn for 4 of every 7 values of currentTime. On the
                // other 3, or while cursorImage is null, a 30 × 12 box of colour 16645627 is
                // filled over the same spot instead.
                if (i == 3 && GameCanvas.isLeftLocked && !GameCanvas.hideCursor) {
                    if (GameCanvas.currentTime % 7L < 4L && GameCanvas.cursorImage != null) {
                        GameCanvas.graphics.drawImage(GameCanvas.cursorImage, x + 84, y + 6, 0x00);
                    } else {
                        GameCanvas.graphics.setClip(x + 84, y + 6, 30, 12);
                        GameCanvas.graphics.setColor(16645627);
                        GameCanvas.graphics.fillRect(x + 84, y + 6, 30, 12);
                    }
                }
            }
            if (GameCanvas.currentScreen == 137) {
                // On screen 137 with hasExtraOption set, frame 56 of centerFace is drawn at the
                // fixed point (200, 162) on every pass of the loop.
                if (GameCanvas.hasExtraOption) {
                    Sprite.centerFace.sheet.drawSeqFrame(GameCanvas.graphics, 56, 0, 200, 162, 0, 0);
                }
            }
            // Row spacing is 25 pixels on screen 141 and 32 everywhere else.
            if (GameCanvas.currentScreen == 141) {
                y += 25;
            } else {
                y += 32;
            }
        }
        // After drawing, lastCursorCol is set to menuRow.
        GameCanvas.lastCursorCol = GameCanvas.menuRow;
    }

    /**
     * Draws five stars 14 pixels apart starting at x; the caller's y is replaced by a fixed value.
     * progress is treated as a percentage and scaled to half stars by progress × 11 / 100. So 50
     * gives 5, which draws two full stars, a half and two empty ones.
     */
    protected static void drawRatingBar(int x, int y, int progress, int maxProgress) {
        // Draw star rating
        // Frame 52 is an empty star, 50 full, 51 half; y is fixed at 69
        int stars = 5;
        y = 70;
        y--;
        // The factor is stars × 2 + 1 = 11 rather than 10, so every star is full from 91 upward
        // (1001 / 100 = 10), while 90 gives 9, which is four and a half stars.
        int filledHalves = progress * (stars * 2 + 1) / 100;
        for (int i = 0; i < stars; i++) {
            // Star i is empty while filledHalves is at most 2i, full once it reaches 2(i + 1), and
            // half in between; since + binds tighter than <<, the second test reads (i + 1) << 1.
            if (filledHalves <= i << 1) {
                Sprite.uiSprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x + i * 14, y, false, false, 52, 0);
            } else {
                if (filledHalves >= i + 1 << 1) {
                    Sprite.uiSprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x + i * 14, y, false, false, 50, 0);
                } else {
                    Sprite.uiSprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x + i * 14, y, false, false, 51, 0);
                }
            }
        }
    }

    /**
     * Handles one frame of key input for the screen in GameCanvas.currentScreen. Keys are tested
     * as bit masks through isKeyPressed, and several masks are unions of single masks tested
     * elsewhere, such as 8448 = 8192 | 256 and 12544 = 8448 | 4096. Nothing runs after the switch,
     * so return and break inside a case have the same effect, and screens not listed do nothing.
     */
    public static void handleInput() {
        switch (GameCanvas.currentScreen) {
            case 15:
                if (GameCanvas.isKeyPressed(8448)) {
                    // Row 0 switches sound on and any other row switches it off, then the main
                    // menu opens.
                    GameCanvas.soundOn = GameCanvas.menuRow == 0;
                    GameHelper.setScreen(101);
                    return;
                }
                break;

            // Screen 51 works on a 16-row list shown in windows of 11 rows; pageGroup is the first
            // visible row and runs 0..5.
            case 51:
                // Mask 4096 leaves to screen 3 during a match or to screen 105 outside one. It
                // clears any picked row and resets the window, cursor, pendingPress and subMode.
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.hidden = true;
                    GameHelper.setScreen(GameCanvas.inMatch ? 3 : 105);
                    GameCanvas.selectedSlot = -1;
                    GameCanvas.pageGroup = 0;
                    GameCanvas.menuRow = 0;
                    GameCanvas.pendingPress = false;
                    GameCanvas.subMode = 0;
                } else if (GameCanvas.hasPressedKeys() && !GameCanvas.isKeyPressed(256) && GameCanvas.pendingPress && !GameCanvas.inMatch) {
                    GameCanvas.pendingPress = false;
                    GameCanvas.menuRow = 0;
                    GameCanvas.canvasVisible = true;
                } else if (GameCanvas.isKeyPressed(16)) {
                    // Moving down from the last visible row, pageGroup + 10, scrolls the window
                    // one row, and from pageGroup 5 (rows 5..15) the window goes back to 0.
                    // Example: menuRow 10 with pageGroup 0 gives pageGroup 1 and menuRow 11.
                    if (GameCanvas.menuRow == GameCanvas.pageGroup + 11 - 1) {
                        if (GameCanvas.pageGroup == 5) {
                            GameCanvas.pageGroup = 0;
                        } else {
                            GameCanvas.pageGroup++;
                        }
                    }
                    GameCanvas.menuRow++;
                    GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 16);
                    GameCanvas.repeatKey = 68;
                    GameCanvas.canvasVisible = true;
                } else if (GameCanvas.isKeyPressed(1)) {
                    // Moving up from the first visible row scrolls the window up, wrapping from 0
                    // to 5.
                    if (GameCanvas.menuRow == GameCanvas.pageGroup) {
                        if (GameCanvas.pageGroup == 0) {
                            GameCanvas.pageGroup = 5;
                        } else {
                            GameCanvas.pageGroup--;
                        }
                    }
                    GameCanvas.menuRow--;
                    GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 16);
                    GameCanvas.repeatKey = 68;
                    GameCanvas.canvasVisible = true;
                } else if (GameCanvas.isKeyPressed(64)) {
                    // subMode cycles through 0, 1 and 2; adding 2 modulo 3 steps back one without
                    // going negative, so 0 becomes 2.
                    GameCanvas.subMode = (GameCanvas.subMode + 2) % 3;
                    GameCanvas.canvasVisible = true;
                } else if (GameCanvas.isKeyPressed(4)) {
                    GameCanvas.subMode = (GameCanvas.subMode + 1) % 3;
                    GameCanvas.canvasVisible = true;
                }
                // Mask 256 always enters here, and 8192 only outside a match. Key 256 picks and
                // swaps rows, unless pendingPress is set outside a match; the remaining cases
                // start the match through setState(6).
                if (GameCanvas.isKeyPressed(8192) && !GameCanvas.inMatch || GameCanvas.isKeyPressed(256)) {
                    if (GameCanvas.isKeyPressed(256) && (!GameCanvas.pendingPress || GameCanvas.inMatch)) {
                        // Rows whose lineupOrder entry is 16 or more cannot be picked. The break
                        // ends the whole case, so the cancel check below is also skipped on that
                        // frame.
                        if (GameCanvas.lineupOrder[GameCanvas.menuRow] >= 16) {
                            break;
                        }
                        // The first press stores the row, a press on another row swaps the two
                        // through changeLineup, and a press on the same row only drops the pick;
                        // selectedSlot -1 means nothing is picked.
                        if (GameCanvas.selectedSlot == -1) {
                            GameCanvas.selectedSlot = GameCanvas.menuRow;
                        } else if (GameCanvas.selectedSlot != GameCanvas.menuRow) {
                            BoardRenderer.changeLineup(GameCanvas.selectedSlot, GameCanvas.menuRow);
                            GameCanvas.selectedSlot = -1;
                        } else if (GameCanvas.selectedSlot == GameCanvas.menuRow) {
                            GameCanvas.selectedSlot = -1;
                            GameCanvas.canvasVisible = true;
                        }
                        GameCanvas.canvasVisible = true;
                    } else {
                        GameCanvas.trainingMode = 0;
                        GameCanvas.selectedSlot = -1;
                        GameCanvas.pageGroup = 0;
                        // In competition 2, from matchday 3 on and while not on the second leg,
                        // columns 5 and 6 of each standings row are zeroed for competitionSize / 4
                        // groups of four rows, so 32 entrants clear rows 0..31. Screen 139 repeats
                        // this same step.
                        if (GameCanvas.competition == 2 && GameCanvas.matchday >= 3 && !GameCanvas.isSecondLeg) {
                            for (int i = 0; i < GameCanvas.competitionSize / 4; i++) {
                                for (int j = 0; j < 4; j++) {
                                    GameCanvas.standings[(i << 2) + j][5] = 0;
                                    GameCanvas.standings[(i << 2) + j][6] = 0;
                                }
                            }
                        }
                        GameCanvas.setState(6);
                        GameCanvas.subMode = 0;
                    }
                }
                // Mask 512 only cancels a pending pick; with nothing picked it does nothing.
                if (GameCanvas.isKeyPressed(512) && GameCanvas.selectedSlot >= 0) {
                    // Cancel selection
                    GameCanvas.selectedSlot = -1;
                    GameCanvas.canvasVisible = true;
                    return;
                }
                break;

            case 101:
            // Main menu
                GameCanvas.returnScreen = 101;
                // Nothing here runs while skipFrame is set. Moving down first finds where the
                // window of six shown rows ends: scanning from menuScroll, rows hidden by the lock
                // flags are not counted, so windowEnd ends as menuScroll plus the number of rows
                // scanned. With menuScroll 0, isLeftLocked false and isRightLocked true, rows 0..6
                // are scanned and windowEnd is 7.
                if (GameCanvas.isKeyPressed(16) && !GameCanvas.skipFrame) {
                    int visible = 0;
                    int windowEnd = GameCanvas.menuScroll;
                    int row = 0;
                    while (visible < 6) {
                        if ((GameCanvas.isLeftLocked || row + GameCanvas.menuScroll != 3)
                            && (GameCanvas.isRightLocked || row + GameCanvas.menuScroll != 4)) {
                            visible++;
                        }
                        windowEnd++;
                        row++;
                    }
                    GameCanvas.canvasVisible = true;
                    // From row 5 the cursor wraps to the top, so scrolling resets to 0; otherwise
                    // the list scrolls by one only when the cursor sits on the window's last row.
                    if (GameCanvas.menuRow == 5) {
                        GameCanvas.menuScroll = 0;
                    } else {
                        if (windowEnd == GameCanvas.menuRow + 1) {
                            GameCanvas.menuScroll++;
                        }
                    }
                    GameCanvas.menuRow++;
                    GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 6);
                    // Rows hidden by the lock flags are stepped over after the move. Row 3 is
                    // checked before row 4, so with both hidden, row 2 moves on to 5.
                    if (!GameCanvas.isLeftLocked) {
                        if (GameCanvas.menuRow == 3) {
                            GameCanvas.menuRow++;
                        }
                    }
                    if (!GameCanvas.isRightLocked) {
                        if (GameCanvas.menuRow == 4) {
                            GameCanvas.menuRow++;
                            return;
                        }
                    }
                    break;

                }
                // Moving up scans backwards from the sixth window row, counting only shown rows
                // until six are found. windowStart ends as 6 minus the rows scanned and is used as
                // the scroll position only if it is above 0.
                if (GameCanvas.isKeyPressed(1) && !GameCanvas.skipFrame) {
                    int visible = 6;
                    int windowStart = 6;
                    int row = 5;
                    while (visible > 0) {
                        if ((GameCanvas.isLeftLocked || row + GameCanvas.menuScroll != 3)
                            && (GameCanvas.isRightLocked || row + GameCanvas.menuScroll != 4)) {
                            visible--;
                        }
                        windowStart--;
                        row--;
                    }
                    GameCanvas.canvasVisible = true;
                    // Wrapping from row 0 to the bottom scrolls to windowStart. Otherwise the list
                    // scrolls back one while the cursor is above row 3, or above row 4 when
                    // isLeftLocked is set.
                    if (GameCanvas.menuRow == 0 && windowStart > 0) {
                        GameCanvas.menuScroll = windowStart;
                    } else if (GameCanvas.menuScroll > 0 && GameCanvas.menuRow < (!GameCanvas.isLeftLocked ? 3 : 4)) {
                        GameCanvas.menuScroll--;
                    }
                    GameCanvas.menuRow--;
                    GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 6);
                    // Hidden rows are stepped over in the opposite order to moving down, row 4
                    // before row 3, so with both hidden, row 5 moves on to 2.
                    if (!GameCanvas.isRightLocked) {
                        if (GameCanvas.menuRow == 4) {
                            GameCanvas.menuRow--;
                        }
                    }
                    if (!GameCanvas.isLeftLocked) {
                        if (GameCanvas.menuRow == 3) {
                            GameCanvas.menuRow--;
                            return;
                        }
                    }
                    break;

                }
                // Confirming records startTick from stateTicks, sets skipFrame, and sets
                // wasSelected false and isSwapped true for every row before that row's own action.
                if (GameCanvas.isKeyPressed(8448) && !GameCanvas.skipFrame) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    GameCanvas.wasSelected = false;
                    GameCanvas.isSwapped = true;
                    GameCanvas.canvasVisible = true;

                    // Row 0 starts a quick single match: screen 103 with gameType 0 and
                    // isQuickPlay set.
                    if (GameCanvas.menuRow == 0) {
                        GameCanvas.isQuickPlay = true;
                        GameHelper.setScreen(103);
                        GameCanvas.gameType = 0;
                        return;
                    }
                    if (GameCanvas.menuRow == 1) {
                        GameHelper.setScreen(137);
                        return;
                    }
                    if (GameCanvas.menuRow == 2) {
                        GameHelper.setScreen(120);
                        return;
                    }
                    // Row 3: the garbage collection, short sleep, yield and stopMusic all sit in
                    // one try, so any exception there, including one from stopMusic, is swallowed
                    // and the steps after the try still run.
                    if (GameCanvas.menuRow == 3) {
                        try {
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            GameUtil.stopMusic();
                        } catch (Exception e) {
                        }
                        GameCanvas.hideCursor = true;
                        // The save record is written before switching to screen 132 and showing
                        // the banner for string 292; the cursor image is dropped afterwards.
                        GameUtil.accessSaveRecord(true);
                        GameHelper.setScreen(132);
                        Launcher.showBanner(Strings.get(292), 0);
                        GameCanvas.cursorImage = null;
                        return;
                    }
                    // Row 4 sets isTransitioning, does the same clean-up, then shows screen 133
                    // and calls Launcher.exitGame.
                    if (GameCanvas.menuRow == 4) {
                        GameCanvas.isTransitioning = true;
                        try {
                            System.gc();
                            Thread.sleep(200L);
                            Thread.yield();
                            GameUtil.stopMusic();
                        } catch (Exception e) {
                        }
                        GameHelper.setScreen(133);
                        Launcher.exitGame();
                        return;
                    }
                    // quitOrigin 1 makes the confirm on screen 124 call GameCanvas.stop instead of
                    // resetting the game.
                    if (GameCanvas.menuRow == 5) {
                        GameCanvas.quitOrigin = 1;
                        GameHelper.setScreen(124);
                        return;
                    }
                }
                break;

            case 102:
                // When returnScreen is 120, mask 4096 is the confirm key and 8448 does nothing
                // here. Otherwise 8448 confirms, and 4096, tested further down, goes back.
                if ((GameCanvas.returnScreen != 120 && GameCanvas.isKeyPressed(8448))
                    || (GameCanvas.returnScreen == 120 && GameCanvas.isKeyPressed(4096))) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    GameCanvas.canvasVisible = true;
                    GameUtil.accessSaveRecord(true);

                    // The values 2 for longSleeves and settingThree, 3 for progressLevel and,
                    // further down, 4 for rewardLevel are replaced by GameUtil.randomRange results
                    // before the teams are loaded.
                    if (GameCanvas.longSleeves == 2) {
                        GameCanvas.longSleeves = GameUtil.randomRange(0, 1);
                    }
                    if (GameCanvas.progressLevel == 3) {
                        GameCanvas.progressLevel = GameUtil.randomRange(0, 2);
                    }
                    if (GameCanvas.settingThree == 2) {
                        if ((GameCanvas.settingThree = GameUtil.randomRange(0, 1)) != 0
                            && GameCanvas.longSleeves == 2) {
                            GameCanvas.longSleeves = 1;
                        }
                    }
                    if (GameCanvas.longSleeves == 2) {
                        GameCanvas.longSleeves = GameUtil.randomRange(0, 1);
                    }
                    // kitChoice 0..3 holds two kit choices, kitChoice / 2 for side 0 and kitChoice
                    // % 2 for side 1, so 3 gives 1 and 1, and 2 gives 1 and 0.
                    GameHelper.loadTeam(0, GameCanvas.sideTeams[0], GameCanvas.kitChoice / 2);
                    GameHelper.loadTeam(1, GameCanvas.sideTeams[1], GameCanvas.kitChoice % 2);
                    // When opened from options, the screen only applies the settings and returns
                    // there.
                    if (GameCanvas.returnScreen == 120) {
                        GameHelper.setScreen(GameCanvas.returnScreen);
                        GameUtil.accessSaveRecord(true);
                        return;
                    }
                    // A single match resets tactics to preset 2 with both sliders at 5 and opens
                    // screen 105; other game types return to screen 103.
                    if (GameCanvas.gameType == 0) {
                        GameCanvas.tacticPreset = 2;
                        GameCanvas.tacticSliderX = 5;
                        GameCanvas.tacticSliderY = 5;
                        GameHelper.setScreen(105);
                    } else {
                        GameHelper.setScreen(103);
                    }
                    if (GameCanvas.rewardLevel == 4) {
                        GameCanvas.rewardLevel = GameUtil.randomRange(0, 3);
                    }
                    // The chosen length is stored in minutes and converted here to milliseconds;
                    // an entry of 3 gives 180000.
                    GameCanvas.timeLimitMs = GameCanvas.matchLengths[GameCanvas.matchLengthIndex] * 60 * 1000;
                    if (GameCanvas.gameType == 0) {
                        // In a single match, extra time and penalties on a draw are both on only
                        // when drawsAllowed is 0.
                        GameCanvas.extraTimeOnDraw = GameCanvas.penaltiesOnDraw = GameCanvas.drawsAllowed == 0;
                        return;
                    }
                    break;

                }
                // Back returns to screen 120 when the screen was opened from there; otherwise a
                // single match goes back to 104 and other types to returnScreen.
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    GameCanvas.canvasVisible = true;
                    if (GameCanvas.returnScreen == 120) {
                        GameHelper.setScreen(GameCanvas.returnScreen);
                        return;
                    }
                    GameHelper.setScreen(GameCanvas.gameType == 0 ? 104 : GameCanvas.returnScreen);
                    return;
                }
                break;

            case 103:
                // In cup and league setups (gameType 1 or 2), entrants are placed into competition
                // slots, and isTutorial is the mode in which slots are arranged. Mask 2048 toggles
                // it; switching it on clears the remembered slot in lastCursorCol and puts the
                // slot cursor at the start.
                if (GameCanvas.gameType == 1
                    || GameCanvas.gameType == 2) {
                    if (GameCanvas.isKeyPressed(2048)) {
                        GameCanvas.isTutorial = !GameCanvas.isTutorial;
                        GameCanvas.canvasVisible = true;
                        if (GameCanvas.isTutorial) {
                            GameCanvas.isReady = false;
                            GameCanvas.lastCursorCol = -1;
                            GameCanvas.menuRow = 0;
                            GameCanvas.scrollRow = 0;
                            GameCanvas.focusCol = 0;
                        }
                    } else if (GameCanvas.isKeyPressed(8192)) {
                        GameCanvas.skipFrame = true;
                        GameCanvas.canvasVisible = true;
                        // Once every slot is filled, the user's slot becomes side 0 and the
                        // competition starts: screen 122 when competition is above 2, screen 111
                        // otherwise.
                        if (GameCanvas.filledSlots == GameCanvas.competitionSize) {
                            GameCanvas.sideTeams[0] = GameCanvas.userSlot;
                            GameHelper.setScreen(GameCanvas.competition > 2 ? 122 : 111);
                        } else {
                            // If nothing is placed yet and no slot has been picked in arranging
                            // mode, the team in lastCursorCol goes into a random slot, recorded as
                            // userSlot, before the rest are filled.
                            if (GameCanvas.filledSlots == 0 && GameCanvas.isTutorial && !GameCanvas.isReady) {
                                GameCanvas.userSlot = GameUtil.randomRange(0, GameCanvas.competitionSize - 1);
                                GameCanvas.entrants[GameCanvas.userSlot] = (byte) GameCanvas.lastCursorCol;
                                GameCanvas.filledSlots++;
                            }
                            // fillTeamSlots fills the remaining slots, after which arranging mode
                            // is on with no slot remembered.
                            GameCanvas.fillTeamSlots(true, GameCanvas.competitionSize);
                            GameCanvas.lastCursorCol = -1;
                            if (!GameCanvas.isTutorial) {
                                GameCanvas.isTutorial = true;
                            }
                        }
                    }
                }
                // Navigation runs only when the press is not a selection. Key 256 always selects;
                // 8192 also selects in a single match, in career (gameType 5) and in training
                // modes 2 and 6. Selections fall through to the code after this block.
                if (!GameCanvas.isKeyPressed(256) && (!GameCanvas.isKeyPressed(8192)
                    || GameCanvas.gameType != 0) && (!GameCanvas.isKeyPressed(8192) || !(GameCanvas.gameType == 5 || GameCanvas.trainingMode == 2 || GameCanvas.trainingMode == 6))) {
                    if (GameCanvas.isKeyPressed(4096)) {
                        // Back
                        GameCanvas.skipFrame = true;
                        GameCanvas.isTutorial = false;
                        GameCanvas.canvasVisible = true;
                        if (GameCanvas.isQuickPlay) {
                            GameHelper.setScreen(101);
                            return;
                        }
                        // While the second side is being picked, back returns to the first pick.
                        // The grid cell saved for it in pickedGridCells, stored as a (row, column)
                        // pair at 2 × playerCount, is restored and that team is reloaded into its
                        // side.
                        if (GameCanvas.playerCount > 0) {
                            GameCanvas.playerCount--;
                            GameCanvas.cursorRow = GameCanvas.pickedGridCells[(GameCanvas.playerCount << 1)];
                            GameCanvas.cursorCol = GameCanvas.pickedGridCells[(GameCanvas.playerCount << 1) + 1];
                            GameHelper.loadTeam(GameCanvas.playerCount, GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol], 0);
                            return;
                        }
                        // In a career already under way, side 0 is set to the entrants index that
                        // holds userSlot; the loop scans all 40 entries without stopping, so the
                        // last match counts.
                        if (GameCanvas.gameType == 5 && GameCanvas.matchday != 0) {
                            for (int i = 0; i < 40; i++) {
                                if (GameCanvas.entrants[i] == GameCanvas.userSlot) {
                                    GameCanvas.sideTeams[0] = i;
                                }
                            }
                            GameHelper.setScreen(141);
                            return;
                        }
                        if (GameCanvas.gameType == 5) {
                            GameHelper.setScreen(101);
                            return;
                        }
                        // Single matches go back to 2012 for a shootout or to 137 otherwise; the
                        // remaining types go to 102.
                        GameHelper.setScreen(GameCanvas.gameType == 0 ? GameCanvas.isShootout ? 2012 : 137 : 102);
                        return;
                    }
                    // Mask 85 is 64 | 16 | 4 | 1, the four direction masks tested one by one
                    // below.
                    if (GameCanvas.isKeyPressed(85)) {
                        if (GameCanvas.gameType == 0) {
                            GameCanvas.clipLeft = GameCanvas.clipRight;
                            GameCanvas.isCompact = true;
                        }
                        // When arranging cup slots (competition 1 or 2), slots form rows of four.
                        // menuRow picks one of competitionSize / 4 rows, scrollRow is that row's
                        // first slot index, and focusCol is the position 0..3 within it.
                        if (GameCanvas.isTutorial) {
                            if (GameCanvas.competition <= 2) {
                                GameCanvas.menuRow = BoardRenderer.wrapIndex(64, 4, GameCanvas.menuRow, GameCanvas.competitionSize >> 2, false);
                                GameCanvas.scrollRow = GameCanvas.menuRow << 2;
                                GameCanvas.focusCol = BoardRenderer.wrapIndex(1, 16, GameCanvas.focusCol, 4, true);
                                return;
                            }
                            // For leagues the slots form two halves of competitionSize / 2 each,
                            // chosen by menuRow 0 or 1; scrollRow is an absolute slot index within
                            // the chosen half.
                            GameCanvas.menuRow = BoardRenderer.wrapIndex(64, 4, GameCanvas.menuRow, 2, true);
                            if (GameCanvas.isKeyPressed(68)) {
                                // Changing half keeps the offset inside the half: with 32 entrants
                                // and scrollRow 5, moving to half 1 gives 16 + 5 = 21.
                                GameCanvas.scrollRow = GameCanvas.menuRow * (GameCanvas.competitionSize >> 1) + GameCanvas.scrollRow % (GameCanvas.competitionSize >> 1);
                            }
                            // Moving up from the top of the window scrolls one slot up, wrapping
                            // inside the half; with 32 entrants in half 1, scrollRow 16 becomes
                            // 31.
                            if (GameCanvas.isKeyPressed(1)
                                && (GameCanvas.scrollRow == GameCanvas.focusCol + GameCanvas.menuRow * (GameCanvas.competitionSize >> 1))) {
                                GameCanvas.scrollRow--;
                                if (GameCanvas.scrollRow < GameCanvas.menuRow * (GameCanvas.competitionSize >> 1)) {
                                    GameCanvas.scrollRow = (GameCanvas.menuRow + 1) * (GameCanvas.competitionSize >> 1) - 1;
                                }
                            } else if (GameCanvas.isKeyPressed(16)) {
                                // Moving down scrolls one slot when scrollRow equals the half's
                                // start plus focusCol minus 3 or plus 13, wrapping to the half's
                                // first slot after its last.
                                if ((GameCanvas.scrollRow == GameCanvas.focusCol + GameCanvas.menuRow * (GameCanvas.competitionSize >> 1) - 3)
                                    || (GameCanvas.scrollRow == GameCanvas.focusCol + GameCanvas.menuRow * (GameCanvas.competitionSize >> 1) + 13)) {
                                    GameCanvas.scrollRow++;
                                    if (GameCanvas.scrollRow > (GameCanvas.menuRow + 1) * (GameCanvas.competitionSize >> 1) - 1) {
                                        GameCanvas.scrollRow = GameCanvas.menuRow * (GameCanvas.competitionSize >> 1);
                                    }
                                }
                            }
                            GameCanvas.focusCol = BoardRenderer.wrapIndex(1, 16, GameCanvas.focusCol, GameCanvas.competitionSize >> 1, true);
                            return;
                        }
                        // While sides are still being picked, the cursor moves over teamGrid,
                        // where -1 marks an empty cell. Columns come in pages of eight starting at
                        // focusIndex, and baseRow is the top row of the current column.
                        if (GameCanvas.playerCount < 2) {
                            GameCanvas.canvasVisible = true;
                            int count;
                            // Down counts the filled cells among the four rows from baseRow in
                            // this column and wraps back to baseRow after the last one; with three
                            // filled, rows go 0, 1, 2, 0.
                            if (GameCanvas.isKeyPressed(16)) {
                                count = 0x0000;
                                for (int i = 0; i < 4; i++) {
                                    if (GameCanvas.teamGrid[GameCanvas.baseRow + i][GameCanvas.cursorCol] != -1) {
                                        count++;
                                    }
                                }
                                GameCanvas.cursorRow++;
                                if (GameCanvas.cursorRow - GameCanvas.baseRow > count - 1) {
                                    GameCanvas.cursorRow = GameCanvas.baseRow;
                                }
                                // A new random opponent is picked whenever the cursor lands on a
                                // filled cell outside columns 24..31.
                                if (!((GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) || (GameCanvas.cursorCol >= 24 && GameCanvas.cursorCol <= 31))) {
                                    GameStateHandler.pickRandomOpponent();
                                }
                            } else {
                                // Up mirrors down, wrapping from baseRow to the last filled row.
                                if (GameCanvas.isKeyPressed(1)) {
                                    count = 0x0000;
                                    for (int i = 0; i < 4; i++) {
                                        if (GameCanvas.teamGrid[GameCanvas.baseRow + i][GameCanvas.cursorCol] != -1) {
                                            count++;
                                        }
                                    }
                                    GameCanvas.cursorRow--;
                                    if (GameCanvas.cursorRow - GameCanvas.baseRow < 0) {
                                        GameCanvas.cursorRow = GameCanvas.baseRow + count - 1;
                                    }
                                    if (!((GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) || (GameCanvas.cursorCol >= 24 && GameCanvas.cursorCol <= 31))) {
                                        GameStateHandler.pickRandomOpponent();
                                    }
                                } else {
                                    // Right moves one column. Reaching a column that is a multiple
                                    // of 8 starts a new page at that column, wrapping to
                                    // lowerBound past upperBound; an empty cell inside the page
                                    // jumps straight to the next page instead.
                                    if (GameCanvas.isKeyPressed(4)) {
                                        GameCanvas.cursorCol++;
                                        if (GameCanvas.cursorCol >= GameCanvas.focusIndex + 8 || GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] != -1) {
                                            if (GameCanvas.cursorCol % 8 == 0) {
                                                GameCanvas.focusIndex = GameCanvas.cursorCol;
                                                if (GameCanvas.focusIndex > GameCanvas.upperBound) {
                                                    GameCanvas.focusIndex = GameCanvas.lowerBound;
                                                    GameCanvas.cursorCol = GameCanvas.lowerBound;
                                                }
                                                // On an empty cell the search climbs rows in the
                                                // page's first column: each step back across the
                                                // page edge is undone and the row moves up one. A
                                                // filled cell must therefore exist above before
                                                // cursorRow would drop below 0.
                                                while (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                                    GameCanvas.cursorCol--;
                                                    if ((GameCanvas.cursorCol + 1) % 8 == 0) {
                                                        GameCanvas.cursorCol++;
                                                        GameCanvas.cursorRow--;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Jumping to the next page wraps to lowerBound when
                                            // the new column reaches upperBound.
                                            GameCanvas.cursorCol = GameCanvas.focusIndex + 8;
                                            if (GameCanvas.cursorCol >= GameCanvas.upperBound) {
                                                GameCanvas.cursorCol = GameCanvas.lowerBound;
                                            }
                                            GameCanvas.focusIndex = GameCanvas.cursorCol;
                                            while (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                                GameCanvas.cursorCol--;
                                                if ((GameCanvas.cursorCol + 1) % 8 == 0) {
                                                    GameCanvas.cursorCol++;
                                                    GameCanvas.cursorRow--;
                                                }
                                            }
                                        }
                                        if (!(GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1)) {
                                            GameStateHandler.pickRandomOpponent();
                                        }
                                    } else {
                                        // Left moves one column. Crossing to the column just
                                        // before a multiple of 8 moves the page back eight; below
                                        // lowerBound, the last page starting at upperBound - 7 is
                                        // used with the cursor on upperBound.
                                        if (GameCanvas.isKeyPressed(64)) {
                                            GameCanvas.cursorCol--;
                                            if ((GameCanvas.cursorCol + 1) % 8 == 0) {
                                                GameCanvas.focusIndex -= 8;
                                                if (GameCanvas.focusIndex < GameCanvas.lowerBound) {
                                                    GameCanvas.focusIndex = GameCanvas.upperBound - 8 + 1;
                                                    GameCanvas.cursorCol = GameCanvas.upperBound;
                                                }
                                                if (GameCanvas.focusIndex < 0) {
                                                    GameCanvas.focusIndex = GameCanvas.upperBound - 8 + 1;
                                                    GameCanvas.cursorCol = GameCanvas.upperBound;
                                                    while (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                                        GameCanvas.cursorCol--;
                                                        if ((GameCanvas.cursorCol + 1) % 8 == 0) {
                                                            GameCanvas.cursorCol += 8;
                                                            GameCanvas.cursorRow--;
                                                        }
                                                    }
                                                } else if (GameCanvas.focusIndex >= 0) {
                                                    // Both branches run the same search: scan left, and
                                                    // on crossing the page's left edge jump to the
                                                    // page's last column one row up.
                                                    while (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                                        GameCanvas.cursorCol--;
                                                        if ((GameCanvas.cursorCol + 1) % 8 == 0) {
                                                            GameCanvas.cursorCol += 8;
                                                            GameCanvas.cursorRow--;
                                                        }
                                                    }
                                                }
                                            }
                                            // Within the page, an empty cell is searched for
                                            // leftward; once the scan passes focusIndex - 8, it
                                            // restarts from the original column one row up.
                                            if (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                                int startCol = GameCanvas.cursorCol;
                                                while (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                                    GameCanvas.cursorCol--;
                                                    if (GameCanvas.cursorCol < GameCanvas.focusIndex - 8) {
                                                        GameCanvas.cursorCol = startCol;
                                                        GameCanvas.cursorRow--;
                                                    }
                                                }
                                            }
                                            if (!(GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1)) {
                                                GameStateHandler.pickRandomOpponent();
                                            }
                                        }
                                    }
                                }
                            }
                            // Every move previews the team under the cursor: quick play always
                            // loads it into side 0, other modes into the side being picked.
                            if (GameCanvas.isQuickPlay) {
                                GameHelper.loadTeam(0, GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol], 0);
                                GameCanvas.sideTeams[0] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                                return;
                            }
                            GameHelper.loadTeam(GameCanvas.playerCount, GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol], 0);
                            GameCanvas.sideTeams[GameCanvas.playerCount] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                            return;
                        }
                        break;
                    }
                    // Mask 130 is 128 | 2, the two page-jump masks tested below; they work only
                    // when the allowed columns span more than one page of eight.
                    if (GameCanvas.isKeyPressed(130)) {
                        if (GameCanvas.gameType == 0) {
                            GameCanvas.clipLeft = GameCanvas.clipRight;
                            GameCanvas.isCompact = true;
                        }
                        if (GameCanvas.playerCount < 2 && GameCanvas.upperBound - GameCanvas.lowerBound > 7) {
                            GameCanvas.canvasVisible = true;
                            // Mask 2 jumps to the next page, wrapping to lowerBound, and keeps
                            // stepping eight columns while the row-0 cell there is empty or
                            // locked. Mask 128 below does the same backwards, wrapping to
                            // upperBound - 7.
                            if (GameCanvas.isKeyPressed(2)) {
                                GameCanvas.cursorCol = GameCanvas.focusIndex + 8;
                                if (GameCanvas.cursorCol > GameCanvas.upperBound) {
                                    GameCanvas.cursorCol = GameCanvas.lowerBound;
                                }
                                GameCanvas.cursorRow = 0;
                                while ((GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) || (BoardRenderer.isLocked(GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol]))) {
                                    GameCanvas.cursorCol += 8;
                                    if (GameCanvas.cursorCol > GameCanvas.upperBound) {
                                        GameCanvas.cursorCol = GameCanvas.lowerBound;
                                    }
                                }
                            } else {
                                if (GameCanvas.isKeyPressed(128)) {
                                    GameCanvas.cursorCol = GameCanvas.focusIndex - 8;
                                    if (GameCanvas.cursorCol < GameCanvas.lowerBound) {
                                        GameCanvas.cursorCol = GameCanvas.upperBound - 8 + 1;
                                    }
                                    GameCanvas.cursorRow = 0;
                                    while ((GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) || (BoardRenderer.isLocked(GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol]))) {
                                        GameCanvas.cursorCol -= 8;
                                        if (GameCanvas.cursorCol < GameCanvas.lowerBound) {
                                            GameCanvas.cursorCol = GameCanvas.upperBound - 8 + 1;
                                        }
                                    }
                                }
                            }
                            // After a page jump the cursor sits on row 0, which becomes baseRow,
                            // and the page starts at the cursor's column.
                            GameCanvas.baseRow = GameCanvas.cursorRow;
                            GameCanvas.focusIndex = GameCanvas.cursorCol;
                            GameStateHandler.pickRandomOpponent();
                            if (GameCanvas.isQuickPlay) {
                                GameHelper.loadTeam(0, GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol], 0);
                                GameCanvas.sideTeams[0] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                                return;
                            }
                            GameHelper.loadTeam(GameCanvas.playerCount, GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol], 0);
                            GameCanvas.sideTeams[GameCanvas.playerCount] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                            return;
                        }
                    }
                    break;
                }
                // On a selection skipFrame is always set, but nothing else happens on a locked
                // team.
                GameCanvas.skipFrame = true;
                if (!BoardRenderer.isLocked(GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol])) {
                    GameCanvas.canvasVisible = true;
                    // Quick play fixes every match setting: lineups, length index 1, AI difficulty
                    // 0, draws resolved by extra time and penalties, and fixed kit values. It then
                    // starts the match through setState(6).
                    if (GameCanvas.isQuickPlay) {
                        GameCanvas.isQuickPlay = true;
                        GameUtil.updateColors();
                        GameCanvas.trainingMode = 0;
                        GameCanvas.resetLineup(0);
                        GameCanvas.resetLineup(1);
                        GameCanvas.matchLengthIndex = 1;
                        GameCanvas.aiDifficulty = 0;
                        GameCanvas.drawsAllowed = 1;
                        GameCanvas.penaltiesOnDraw = true;
                        GameCanvas.extraTimeOnDraw = true;
                        GameCanvas.longSleeves = 0;
                        GameCanvas.rewardLevel = 0;
                        GameCanvas.progressLevel = 3;
                        GameCanvas.settingThree = 0;
                        GameCanvas.setState(6);
                        return;
                    }
                    // Outside cups and leagues, the pick is recorded in pickedGridCells and
                    // sideTeams for the side being picked.
                    if (GameCanvas.gameType != 1 && GameCanvas.gameType != 2) {
                        if (!BoardRenderer.isLocked(GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol])) {
                            GameCanvas.pickedGridCells[(GameCanvas.playerCount << 1)] = GameCanvas.cursorRow;
                            GameCanvas.pickedGridCells[(GameCanvas.playerCount << 1) + 1] = GameCanvas.cursorCol;
                            GameCanvas.sideTeams[GameCanvas.playerCount] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                            // After the first pick in an ordinary match, the cursor moves to the
                            // second side. It goes to row 0 of the same page, one column right if
                            // that cell holds side 0's team, then two columns left if the cell it
                            // lands on is empty. The result is stored as the second pick and
                            // loaded into side 1.
                            if (GameCanvas.playerCount == 0) {
                                if (GameCanvas.gameType != 5 && GameCanvas.trainingMode != 2 && GameCanvas.trainingMode != 6) {
                                    GameCanvas.playerCount++;
                                    // cursorCol / 8 << 3 rounds down to the page start, so column
                                    // 13 gives 8.
                                    GameCanvas.focusIndex = (GameCanvas.cursorCol / 8 << 3);
                                    GameCanvas.cursorRow = 0;
                                    GameCanvas.cursorCol = GameCanvas.focusIndex;
                                    GameCanvas.cursorCol += (GameCanvas.sideTeams[0] == GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] ? 1 : 0);
                                    if (GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol] == -1) {
                                        GameCanvas.cursorCol -= 2;
                                    }
                                    GameCanvas.pickedGridCells[2] = GameCanvas.cursorRow;
                                    GameCanvas.pickedGridCells[3] = GameCanvas.cursorCol;
                                    GameCanvas.sideTeams[1] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                                    GameHelper.loadTeam(GameCanvas.playerCount, GameCanvas.sideTeams[1], 0);
                                    return;
                                }
                                // Career: on matchday 0 setupCareerOpponents builds the opponents;
                                // later the chosen team is swapped into entrants at the index held
                                // in sideTeams[0]. The save goes to a record store named "cl_sav"
                                // plus the competition number, which is "cl_sav8" for the career
                                // set up from screen 137.
                                if (GameCanvas.gameType == 5) {
                                    if (GameCanvas.matchday == 0) {
                                        GameCanvas.setupCareerOpponents();
                                    } else {
                                        GameCanvas.userSlot = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                                        for (int i = 0; i < 40; i++) {
                                            if (GameCanvas.entrants[i] == GameCanvas.userSlot) {
                                                GameCanvas.entrants[i] = GameCanvas.entrants[GameCanvas.sideTeams[0]];
                                                GameCanvas.entrants[GameCanvas.sideTeams[0]] = (byte) GameCanvas.userSlot;
                                            }
                                        }
                                    }
                                    BoardRenderer.syncRecordStore(true, new StringBuffer().append("cl_sav").append(GameCanvas.competition).toString());
                                    GameHelper.setScreen(141);
                                    return;
                                }
                                // Training modes 2 and 6 stop after recording the pick.
                                break;
                            }
                            // With both sides picked, kitChoice 1 gives side 0 kit 0 and side 1
                            // kit 1, and screen 104 follows.
                            if (GameCanvas.gameType != 5) {
                                GameCanvas.kitChoice = 0x01;
                                GameHelper.loadTeam(0, GameCanvas.sideTeams[0], GameCanvas.kitChoice / 2);
                                GameHelper.loadTeam(1, GameCanvas.sideTeams[1], GameCanvas.kitChoice % 2);
                                if (GameCanvas.slotStates[0] == GameCanvas.slotStates[1]) {
                                    GameCanvas.kitChoice = 0x01;
                                    GameHelper.loadTeam(1, GameCanvas.sideTeams[1], 0x01);
                                }
                                GameHelper.setScreen(104);
                                return;
                            }
                        }
                        break;
                    }
                    // Arranging slots: cups use rows of four and leagues rows of half the
                    // entrants. The slot index is menuRow × rowLength + focusCol, so row 1, column
                    // 3 with 16 per row is slot 19.
                    int rowLength = GameCanvas.competition <= 2 ? 4 : GameCanvas.competitionSize >> 1;
                    if (GameCanvas.isTutorial) {
                        // The first selection remembers a slot and sets isReady; each later
                        // selection swaps the remembered slot with the one under the cursor.
                        if (GameCanvas.lastCursorCol == -1) {
                            GameCanvas.lastCursorCol = GameCanvas.menuRow * rowLength + GameCanvas.focusCol;
                            GameCanvas.isReady = true;
                        } else {
                            BoardRenderer.swapTeamSlots((byte) GameCanvas.lastCursorCol, (byte) (GameCanvas.menuRow * rowLength + GameCanvas.focusCol));
                        }
                    } else {
                        // Selecting from the team grid enters arranging mode with the grid team in
                        // lastCursorCol and puts that team into the first empty slot (entrants
                        // value -1), moving the cursor there. With rows of four, free slot 6 gives
                        // menuRow 1 and focusCol 2; with no empty slot the cursor stays on row 0.
                        GameCanvas.isTutorial = true;
                        GameCanvas.lastCursorCol = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
                        GameCanvas.menuRow = 0;
                        GameCanvas.isReady = false;
                        int freeSlot = 0;
                        while (freeSlot < GameCanvas.competitionSize && GameCanvas.entrants[freeSlot] != -1) {
                            freeSlot++;
                        }
                        if (freeSlot != GameCanvas.competitionSize) {
                            BoardRenderer.swapTeamSlots((byte) GameCanvas.lastCursorCol, (byte) freeSlot);
                            GameCanvas.menuRow = freeSlot / rowLength;
                            GameCanvas.focusCol = freeSlot % rowLength;
                            // Only league rows, which are longer than four, also set scrollRow to
                            // the column.
                            if (rowLength > 4) {
                                GameCanvas.scrollRow = GameCanvas.focusCol;
                            }
                        }
                    }
                    // Team names are reloaded after any change to the slots.
                    GameUtil.loadTeamNames();
                    return;
                }
                break;

            case 104:
                // Confirming fixes the radar colours for both sides. A shootout then starts at
                // once with a random starting side, a single match opens screen 102, and other
                // types open tactics on 105 with the default preset.
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    // unbiasColor derives each dot colour from its line colour; drawRadar uses
                    // both pairs.
                    GameCanvas.homeLineColor = 4474111;
                    GameCanvas.homeDotColor = GameCanvas.unbiasColor(4474111);
                    GameCanvas.awayLineColor = 16776960;
                    GameCanvas.awayDotColor = GameCanvas.unbiasColor(16776960);
                    if (GameCanvas.isShootout) {
                        GameCanvas.flagged = true;
                        GameCanvas.trainingMode = 0x00;
                        GameCanvas.startingSide = GameUtil.randomRange(0, 1);
                        GameCanvas.setState(6);
                    } else {
                        if (GameCanvas.gameType == 0) {
                            GameHelper.setScreen(102);
                        } else {
                            GameCanvas.tacticPreset = 2;
                            GameCanvas.tacticSliderX = 5;
                            GameCanvas.tacticSliderY = 5;
                            GameHelper.setScreen(105);
                        }
                    }

                    // Both lineups are reset, and the lineup order and its copy both start as
                    // 0..15.
                    GameCanvas.resetLineup(0);
                    GameCanvas.resetLineup(1);
                    for (int i = 0; i < 16; i++) {
                        GameCanvas.lineupOrder[i] = GameCanvas.lineupCopy[i] = (byte) i;
                    }
                    // emptySlots is cleared only when substitutionsLeft is not 3, that is when
                    // substitutions were used.
                    if (GameCanvas.substitutionsLeft != 3) {
                        for (int i = 0; i < GameCanvas.emptySlots.length; i++) {
                            GameCanvas.emptySlots[i] = -1;
                        }
                    }
                    GameCanvas.isOvertime = false;
                    GameCanvas.wasPlayed = false;
                    // prevSkip keeps the old pendingSkip before both counters are reset to 3.
                    GameCanvas.prevSkip = GameCanvas.pendingSkip;
                    GameCanvas.substitutionsLeft = 3;
                    GameCanvas.pendingSkip = 3;
                    return;
                }
                // Back: a single match returns to team picking; career undoes the matchday
                // increment made when the match was started from screen 141, never going below 0;
                // cups and leagues return to 116.
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    if (GameCanvas.gameType == 0) {
                        GameHelper.setScreen(103);
                        return;
                    }
                    if (GameCanvas.gameType == 5) {
                        if (--GameCanvas.matchday < 0) {
                            GameCanvas.matchday = 0;
                        }
                        GameHelper.setScreen(141);
                        return;
                    }
                    if (GameCanvas.gameType != 1 && GameCanvas.gameType != 2) {
                        break;
                    }
                    GameHelper.setScreen(116);
                    return;
                }
                // Mask 68 is 64 | 4: 64 steps kitChoice down and 4 steps it up, over 0..3. In a
                // single match sideTeams holds team ids; in other modes it holds entrant indices,
                // which are mapped through entrants before loading.
                if (GameCanvas.isKeyPressed(68)) {
                    if (GameCanvas.isKeyPressed(64)) {
                        GameCanvas.kitChoice--;
                    } else {
                        GameCanvas.kitChoice++;
                    }

                    GameCanvas.kitChoice = GameUtil.wrapIndex(GameCanvas.kitChoice, 4);
                    GameHelper.loadTeam(0, (GameCanvas.gameType == 0 ? GameCanvas.sideTeams[0] : GameCanvas.entrants[GameCanvas.sideTeams[0]]), GameCanvas.kitChoice / 2);
                    GameHelper.loadTeam(1, (GameCanvas.gameType == 0 ? GameCanvas.sideTeams[1] : GameCanvas.entrants[GameCanvas.sideTeams[1]]), GameCanvas.kitChoice % 2);
                    return;
                }
                break;

            case 105:
                // Mask 2048 toggles isPaused. Mask 12544 covers both 8448 and 4096, and either one
                // applies the tactics to the home team before leaving.
                if (GameCanvas.isKeyPressed(2048)) {
                    GameCanvas.isPaused = !GameCanvas.isPaused;
                } else if (GameCanvas.isKeyPressed(12544)) {
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    GameCanvas.skipFrame = true;
                    GameCanvas.hidden = true;
                    // Preset 2 restores the default depths. Otherwise each slider value 0..10 maps
                    // to -10..10 in steps of two; since - binds tighter than <<, sliderX 7 gives
                    // (5 - 7) << 1 = -4 and sliderY 10 gives 10.
                    if (GameCanvas.tacticPreset == 2) {
                        GameState.homeTeam.defenceDepth = GameCanvas.defaultDefenceDepth;
                        GameState.homeTeam.attackDepth = GameCanvas.defaultAttackDepth;
                    } else {
                        GameState.homeTeam.defenceDepth = 5 - GameCanvas.tacticSliderX << 1;
                        GameState.homeTeam.attackDepth = GameCanvas.tacticSliderY - 5 << 1;
                    }
                    // Confirm outside a match goes to screen 51 with pendingPress cleared. Back
                    // records 105 as returnScreen and goes to screen 3 in a match; otherwise it
                    // goes to 102 for a single match, 104 for career and 139 for other types.
                    if (GameCanvas.isKeyPressed(8448) && !GameCanvas.inMatch) {
                        GameHelper.setScreen(GameCanvas.inMatch ? 3 : 51);
                        GameCanvas.subMode = 0;
                        if (!GameCanvas.inMatch) {
                            GameCanvas.pendingPress = false;
                        }
                    } else if (GameCanvas.isKeyPressed(4096)) {
                        GameCanvas.returnScreen = 105;
                        GameHelper.setScreen(GameCanvas.inMatch ? 3 : (GameCanvas.gameType == 0 ? 102 : GameCanvas.gameType != 5 ? 139 : 104));
                    }
                }
                // Row 0 cycles the formation over formationCount entries with 68, 4 going forward
                // and 64 back, and applies it at once.
                if (GameCanvas.menuRow == 0) {
                    if (GameCanvas.isKeyPressed(68)) {
                        if (GameCanvas.isKeyPressed(4)) {
                            GameCanvas.formationIndex++;
                        } else {
                            GameCanvas.formationIndex--;
                        }
                        GameCanvas.formationIndex = GameUtil.wrapIndex(GameCanvas.formationIndex, GameCanvas.formationCount);
                        GameState.homeTeam.setFormation(GameCanvas.formationIndex);
                        GameCanvas.canvasVisible = true;
                    }
                }

                if (GameCanvas.menuRow == 1) {
                    // Row 1 steps through presets 0..4, each of which sets a fixed slider pair
                    // summing to 10: 0 gives X 0 and Y 10, 1 gives 3 and 7, 2 gives 5 and 5, 3
                    // gives 7 and 3, and 4 gives 10 and 0.
                    GameCanvas.tacticPreset = BoardRenderer.wrapIndex(64, 4, GameCanvas.tacticPreset, 5, true);

                    if (GameCanvas.tacticPreset == 4) {
                        GameCanvas.tacticSliderY = 0;
                        GameCanvas.tacticSliderX = 10;
                    } else if (GameCanvas.tacticPreset == 3) {
                        GameCanvas.tacticSliderY = 3;
                        GameCanvas.tacticSliderX = 7;
                    } else if (GameCanvas.tacticPreset == 2) {
                        GameCanvas.tacticSliderX = 5;
                        GameCanvas.tacticSliderY = 5;
                    } else if (GameCanvas.tacticPreset == 1) {
                        GameCanvas.tacticSliderY = 7;
                        GameCanvas.tacticSliderX = 3;
                    } else if (GameCanvas.tacticPreset == 0) {
                        GameCanvas.tacticSliderY = 10;
                        GameCanvas.tacticSliderX = 0;
                    }
                }
                // Rows 2 and 3 each move one slider within 0..10 and set the other to 10 minus it,
                // so X + Y always stays 10.
                if (GameCanvas.menuRow == 2) {
                    if (GameCanvas.isKeyPressed(4) && GameCanvas.tacticSliderX < 10) {
                        GameCanvas.tacticSliderX += 1;
                    } else if (GameCanvas.isKeyPressed(64) && GameCanvas.tacticSliderX > 0) {
                        GameCanvas.tacticSliderX -= 1;
                    }
                    GameCanvas.tacticSliderY = 10 - GameCanvas.tacticSliderX;
                } else if (GameCanvas.menuRow == 3) {
                    if (GameCanvas.isKeyPressed(4) && GameCanvas.tacticSliderY < 10) {
                        GameCanvas.tacticSliderY += 1;
                    } else if (GameCanvas.isKeyPressed(64) && GameCanvas.tacticSliderY > 0) {
                        GameCanvas.tacticSliderY -= 1;
                    }
                    GameCanvas.tacticSliderX = 10 - GameCanvas.tacticSliderY;
                }
                GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, 2, true);
                return;

            case 106:
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.showStats = false;
                    GameCanvas.statsPage = 0;
                    // Confirming at matchPeriod 1 swaps ends and restarts play; otherwise the
                    // result is booked according to game type and the next screen is chosen.
                    if (GameCanvas.matchPeriod == 1) {
                        // Switch sides
                        GameState.attackSide = 1 - GameState.attackSide;
                        // Both teams flip isLeftSide together with attackSide; state 4 and phase 2
                        // then restart play with positions reset.
                        GameState.homeTeam.isLeftSide = !GameState.homeTeam.isLeftSide;
                        GameState.awayTeam.isLeftSide = !GameState.awayTeam.isLeftSide;
                        GameCanvas.setState(4);
                        GameLogic.startPhase(2, GameState.attackSide, 0, 1536);
                        GameCanvas.resetPositions();
                        return;
                    }
                    // Single matches count results per team in teamHistory, three bytes per team
                    // starting at 3 × team: home win, draw, and the third counter, each capped at
                    // 255.
                    if (GameCanvas.gameType == 0) {
                        if (GameCanvas.isShootout) {
                            GameHelper.setScreen(2012);
                        } else {
                            GameHelper.setScreen(101);
                        }
                        if (GameState.homeTeam.score > GameState.awayTeam.score && GameCanvas.teamHistory[3 * GameCanvas.sideTeams[0]] < 255) {
                            GameCanvas.teamHistory[3 * GameCanvas.sideTeams[0]]++;
                        } else if (GameState.homeTeam.score == GameState.awayTeam.score && GameCanvas.teamHistory[3 * GameCanvas.sideTeams[0] + 1] < 255) {
                            GameCanvas.teamHistory[3 * GameCanvas.sideTeams[0] + 1]++;
                        } else if (GameCanvas.teamHistory[3 * GameCanvas.sideTeams[0] + 2] < 255) {
                            GameCanvas.teamHistory[3 * GameCanvas.sideTeams[0] + 2]++;
                        }
                    } else if (GameCanvas.gameType == 5) {
                        if (GameState.homeTeam.score > GameState.awayTeam.score) {
                            // Career points for a win are (3 + goals) << 1 times (aiDifficulty +
                            // 2), since + binds tighter than <<; a 2-goal win at difficulty 1
                            // gives 10 × 3 = 30. A draw gives (2 + goals) × (aiDifficulty + 2), so
                            // 1-1 at difficulty 1 gives 9; losses add nothing.
                            GameCanvas.totalPoints += (3 + GameState.homeTeam.score << 1) * (GameCanvas.aiDifficulty + 2);
                        } else if (GameState.homeTeam.score == GameState.awayTeam.score) {
                            GameCanvas.totalPoints += (2 + GameState.homeTeam.score) * (GameCanvas.aiDifficulty + 2);
                        }
                        // The points total is held at 65000.
                        if (GameCanvas.totalPoints > 65000) {
                            GameCanvas.totalPoints = 65000;
                        }
                    } else {
                        // matchResult is 3 for a home win, 2 for a draw and 1 otherwise; 3 -
                        // matchResult then gives offsets 0, 1 and 2 into the same three-counter
                        // layout of teamHistory.
                        if (GameState.homeTeam.score > GameState.awayTeam.score) {
                            GameCanvas.matchResult = 3;
                        } else if (GameState.homeTeam.score == GameState.awayTeam.score) {
                            GameCanvas.matchResult = 2;
                        } else {
                            GameCanvas.matchResult = 1;
                        }
                        // formTrend keeps ten running averages of sample × 100. On matchday 0 each
                        // entry is a fresh sample; later the new sample is averaged with the old
                        // value weighted by matchday. With matchday 3, an old value of 50 and
                        // sample 1, the result is (100 + 150) / 4 = 62.
                        if (GameCanvas.formTrend == null) {
                            GameCanvas.formTrend = new byte[10];
                        }
                        for (int i = 0; i < 10; i++) {
                            if (GameCanvas.matchday == 0) {
                                GameCanvas.formTrend[i] = (byte) (GameUtil.randomRange(-1, 1) * 100);
                            } else {
                                byte sample = (byte) GameUtil.randomRange(-1, 1);
                                GameCanvas.formTrend[i] = (byte) ((sample * 100 + GameCanvas.formTrend[i] * GameCanvas.matchday) / (GameCanvas.matchday + 1));
                            }
                        }
                        // The counter index uses the team id that entrants holds at side 0's slot.
                        if (GameCanvas.teamHistory[3 * GameCanvas.entrants[GameCanvas.sideTeams[0]] + 3 - GameCanvas.matchResult] < 255) {
                            GameCanvas.teamHistory[3 * GameCanvas.entrants[GameCanvas.sideTeams[0]] + 3 - GameCanvas.matchResult]++;
                        }
                        if (GameCanvas.gameType == 1) {
                            BoardRenderer.simulateRound();
                            // Competition 2 plays matchdays 0, 1 and 2 as first legs, then goes
                            // back through 2, 1 and 0 as second legs, then jumps to 3. Matchdays 3
                            // to 5 are each played as a first and then a second leg, and 6 moves
                            // on to 7 after one match.
                            if (GameCanvas.competition == 2) {
                                if (GameCanvas.matchday == 0 && GameCanvas.isSecondLeg) {
                                    GameCanvas.matchday += 3;
                                    GameCanvas.isSecondLeg = false;
                                } else if (GameCanvas.matchday != 2 && (GameCanvas.matchday >= 2 || GameCanvas.matchday < 0 || !GameCanvas.isSecondLeg)) {
                                    if (GameCanvas.matchday > 2 && GameCanvas.matchday < 6 && !GameCanvas.isSecondLeg) {
                                        GameCanvas.isSecondLeg = true;
                                    } else {
                                        GameCanvas.matchday++;
                                        GameCanvas.isSecondLeg = false;
                                    }
                                } else {
                                    if (GameCanvas.isSecondLeg) {
                                        GameCanvas.matchday--;
                                    }
                                    GameCanvas.isSecondLeg = true;
                                }
                            } else {
                                GameCanvas.matchday++;
                            }
                            // With smallCup set, matchday 3 is skipped.
                            if (GameCanvas.matchday == 3 && GameCanvas.smallCup == 1) {
                                GameCanvas.matchday++;
                            }
                        } else {
                            // Leagues move to the next matchday and update the table.
                            GameCanvas.matchday++;
                            GameCanvas.updateLeague();
                        }
                    }
                    if (GameCanvas.gameType == 1) {
                        GameHelper.setScreen(115);
                    } else if (GameCanvas.gameType == 2) {
                        GameCanvas.isConfirmed = true;
                        GameHelper.setScreen(122);
                    } else if (GameCanvas.gameType == 5) {
                        // Career scores are stored two bytes per matchday at 2 × (matchday - 1).
                        // matchday was advanced when the match started, so matchday 1 fills
                        // indices 0 and 1.
                        GameCanvas.careerScores[2 * (GameCanvas.matchday - 1)] = (byte) GameState.homeTeam.score;
                        GameCanvas.careerScores[2 * (GameCanvas.matchday - 1) + 1] = (byte) GameState.awayTeam.score;
                        // Both reserve counts become 14 - substitutionsLeft.
                        GameCanvas.reserveCounts[0] = 14 - GameCanvas.substitutionsLeft;
                        GameCanvas.reserveCounts[1] = 14 - GameCanvas.substitutionsLeft;
                        // Lineups restart as 0..15. Then each pair emptySlots[i] and emptySlots[i
                        // + 3], for i 0..2, is swapped, and -1 in the first entry of a pair skips
                        // it.
                        for (int i = 0; i < 16; i++) {
                            GameCanvas.lineups[0][i] = (byte) i;
                            GameCanvas.lineups[1][i] = (byte) i;
                        }
                        for (int i = 0; i < 3; i++) {
                            if (GameCanvas.emptySlots[i] != -1) {
                                byte swap = GameCanvas.lineups[0][GameCanvas.emptySlots[i]];
                                GameCanvas.lineups[0][GameCanvas.emptySlots[i]] = GameCanvas.lineups[0][GameCanvas.emptySlots[i + 3]];
                                GameCanvas.lineups[0][GameCanvas.emptySlots[i + 3]] = swap;
                            }
                        }
                        // careerClub records the user's slot before saving.
                        GameCanvas.careerClub = GameCanvas.userSlot;
                        BoardRenderer.syncRecordStore(true, new StringBuffer().append("cl_sav").append(GameCanvas.competition).toString());
                        GameHelper.setScreen(141);
                    } else if (GameCanvas.isShootout) {
                        GameHelper.setScreen(2012);
                    } else {
                        GameHelper.setScreen(101);
                    }
                    GameUtil.accessSaveRecord(true);
                }
                // Mask 2048 toggles the stats view, except in a shootout or at matchPeriod 1;
                // while the view is shown, statsPage moves over two pages.
                if (GameCanvas.isKeyPressed(2048) && !GameCanvas.isShootout && GameCanvas.matchPeriod != 1) {
                    GameCanvas.showStats = !GameCanvas.showStats;
                    GameCanvas.canvasVisible = true;
                }
                if (GameCanvas.showStats) {
                    GameCanvas.statsPage = BoardRenderer.wrapIndex(4, 4, GameCanvas.statsPage, 2, true);
                }
                // inputDelay is set to 209 after a stats page flip or toggle.
                if (GameCanvas.showStats && GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(2048) && GameCanvas.matchPeriod != 1 && !GameCanvas.isShootout) {
                    GameCanvas.inputDelay = 209;
                    return;
                }
                break;

            case 110:
                GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, 2, true);
                // Screen 110 offers two rows; back goes to 137 for competition 1 and to 129
                // otherwise.
                if (GameCanvas.isKeyPressed(4096)) {
                    if (GameCanvas.competition == 1) {
                        GameHelper.setScreen(137);
                        return;
                    }
                    GameHelper.setScreen(129);
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    if (GameCanvas.menuRow == 0) {
                        if (GameCanvas.competition <= 2) {
                            // With a saved competition whose matchday is 0 or more, row 0 asks
                            // first on screen 139. Otherwise a new competition is set up: cups get
                            // 16 entrants for competition 1 and 32 otherwise, leagues get 32 - 16
                            // × smallCup entrants and buildRoundRobin is run.
                            if (GameCanvas.hasSavedCompetition && GameCanvas.matchday >= 0) {
                                GameHelper.setScreen(139);
                            } else {
                                GameCanvas.competitionSize = GameCanvas.competition == 1 ? 16 : 32;
                                BoardRenderer.resetTournament();
                                GameCanvas.isKnockout = false;
                                GameCanvas.isSecondLeg = false;
                                GameHelper.setScreen(123);
                            }
                        } else {
                            if (GameCanvas.hasSavedCompetition && GameCanvas.matchday >= 0) {
                                GameHelper.setScreen(139);
                            } else {
                                GameCanvas.isMultiplayer = true;
                                GameCanvas.difficulty = 3;
                                GameCanvas.competitionSize = 32 - (GameCanvas.smallCup << 4);
                                BoardRenderer.allocateBuffers();
                                BoardRenderer.clearSlots();
                                BoardRenderer.clearStandings();
                                GameCanvas.buildRoundRobin();
                                GameHelper.setScreen(123);
                            }
                        }
                        // returnScreen 110 tells screen 139 whether to restart the competition or
                        // come back here.
                        GameCanvas.returnScreen = 110;
                        GameCanvas.isLastPage = true;
                        GameCanvas.difficulty = 3;
                        BoardRenderer.clearCounters();
                        return;
                    }
                    // Row 1 resumes a running saved competition on screen 114 with the user's team
                    // loaded.
                    if (GameCanvas.hasSavedCompetition && GameCanvas.matchday >= 0) {
                        GameHelper.setScreen(114);
                        GameHelper.loadTeam(0, GameCanvas.entrants[GameCanvas.userSlot], 0);
                        return;
                    }
                }
                break;

            case 111:
                // Cup opponents on matchdays 0..2 are the other three slots of the user's group of
                // four. Matchday 0 pairs even and odd neighbours (6 with 7), matchday 1 adds or
                // subtracts 2 (5 meets 7, 6 meets 4), and matchday 2 mirrors within the group as
                // base + 3 - slot % 4 (5 meets 6).
                if (GameCanvas.matchday == 0) {
                    GameCanvas.nextOpponent = GameCanvas.userSlot + (((GameCanvas.userSlot % 2) == 0) ? 1 : -1);
                } else if (GameCanvas.matchday == 1) {
                    if (((GameCanvas.userSlot % 4) / 2) == 0) {
                        GameCanvas.nextOpponent = (byte) (GameCanvas.userSlot + 2);
                    } else {
                        GameCanvas.nextOpponent = (byte) (GameCanvas.userSlot - 2);
                    }
                } else if (GameCanvas.matchday == 2) {
                    GameCanvas.nextOpponent = (byte) ((GameCanvas.userSlot >> 2 << 2) + 3 - (GameCanvas.userSlot % 4));
                } else if (GameCanvas.matchday < 7) {
                    // From matchday 3, an eliminated user goes to screen 112, except in
                    // competition 2 while isSecondLeg is set.
                    if (GameCanvas.isEliminated && (GameCanvas.competition != 2
                        || GameCanvas.competition == 2 && !GameCanvas.isSecondLeg)) {
                        GameHelper.setScreen(112);
                        return;
                    }
                    int pos;
                    // The user's position is searched for in this round's part of bracket, which
                    // starts at roundOffsets[matchday - 3] and holds rowWidths[7 - matchday]
                    // entries. The opponent is its neighbour: pos + 1 when pos is even, pos - 1
                    // when odd.
                    for (pos = 0; pos < GameCanvas.rowWidths[7 - GameCanvas.matchday] && GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + pos] != GameCanvas.userSlot; pos++) {
                    }
                    GameCanvas.nextOpponent = GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + pos + (((pos % 2) == 0) ? 1 : -1)];
                } else if (GameCanvas.matchday == 7) {
                    // After the last round, a loss (matchResult 1) ends at 112. Otherwise matchday
                    // -1 marks the cup as finished, the trophy is recorded and progress is saved.
                    if (GameCanvas.matchResult == 1) {
                        GameHelper.setScreen(112);
                        return;
                    }
                    GameCanvas.matchday = -1;
                    GameHelper.setScreen(113);
                    BoardRenderer.recordTrophy();
                    GameUtil.accessSaveRecord(true);
                    GameCanvas.accessLockInfo(true);
                    return;
                }
                // The opponent becomes side 1, and its team, looked up through entrants, is
                // loaded.
                GameCanvas.sideTeams[1] = GameCanvas.nextOpponent;
                GameHelper.loadTeam(1, GameCanvas.entrants[GameCanvas.sideTeams[1]], 0);
                GameHelper.setScreen(114);
                return;

            case 112:
                if (GameCanvas.isKeyPressed(8448)) {
                    GameHelper.setScreen(101);
                    return;
                }
                break;

            case 113:
                if (GameCanvas.isKeyPressed(8448)) {
                    // The first confirm saves the competition once, when isConfirmed is set and it
                    // has not been saved yet. The next one writes 1 to teamHistory[276 + 2 ×
                    // competition] and the winning team id to the following byte, so competition 3
                    // uses 282 and 283, then leaves to 101 for cups or 123 for leagues.
                    if (!GameCanvas.isSaved && GameCanvas.isConfirmed) {
                        BoardRenderer.syncRecordStore(true, new StringBuffer().append("cl_sav").append(GameCanvas.competition).toString());
                        GameCanvas.isSaved = true;
                    } else {
                        int competition = GameCanvas.competition;
                        GameCanvas.teamHistory[276 + (competition << 1)] = 1;
                        GameCanvas.teamHistory[276 + (competition << 1) + 1] = GameCanvas.entrants[GameCanvas.sideTeams[0]];
                        GameCanvas.lastWonCompetition = competition;
                        GameHelper.setScreen(GameCanvas.competition <= 2 ? 101 : 123);
                        GameCanvas.isSaved = false;
                        GameCanvas.isConfirmed = false;
                        GameCanvas.helpLines = null;
                    }
                    GameCanvas.canvasVisible = true;
                }
                // Mask 1 doubles scrollSpeed up to 16, and mask 16 halves it down to 1.
                if (GameCanvas.isKeyPressed(1)) {
                    GameCanvas.scrollSpeed <<= 1;
                    if (GameCanvas.scrollSpeed > 16) {
                        GameCanvas.scrollSpeed = 16;
                        return;
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(16)) {
                    GameCanvas.scrollSpeed /= 2;
                    if (GameCanvas.scrollSpeed < 1) {
                        GameCanvas.scrollSpeed = 1;
                        return;
                    }
                }
                break;

            case 114:
            case 126:

                // Mask 2048 cycles hubPage over 0..3 once matchday is above 0 or a second leg is
                // under way; the pre-increment makes page 3 wrap to 0.
                if (GameCanvas.isKeyPressed(2048)) {
                    if (GameCanvas.matchday > 0 || GameCanvas.isSecondLeg) {
                        GameCanvas.hubPage = ++GameCanvas.hubPage % 4;
                        GameCanvas.focusCol = 0;
                        GameCanvas.canvasVisible = true;
                    }
                }

                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    if (GameCanvas.currentScreen == 114) {
                        if (GameCanvas.gameType == 1) {
                            // Cup matches have extra time and penalties from matchday 3, except on
                            // competition 2 first legs; matchday 6 always has them.
                            GameCanvas.penaltiesOnDraw = GameCanvas.extraTimeOnDraw = (GameCanvas.matchday > 2) && (GameCanvas.competition != 2 || GameCanvas.isSecondLeg || GameCanvas.matchday == 6);
                            // Matchday 7 is stepped to 8 and screen 111 opens without a match.
                            if (GameCanvas.matchday == 7) {
                                GameCanvas.matchday++;
                                GameHelper.setScreen(111);
                            } else {
                                GameHelper.setScreen(116);
                                BoardRenderer.buildFixtures();
                                GameCanvas.isKnockout = GameCanvas.matchday >= 3;
                            }
                        } else {
                            // A league's last matchday is competitionSize / 2 - 1, which is 15
                            // with 32 entrants; confirming there advances to 16, where screen 122
                            // ends the season.
                            if (GameCanvas.matchday == (GameCanvas.competitionSize >> 1) - 1) {
                                GameCanvas.matchday++;
                                GameHelper.setScreen(122);
                            } else {
                                GameHelper.setScreen(116);
                                GameCanvas.buildRoundFixtures();
                            }
                        }
                        // firstSide is 0 when isSwapped is set and 1 otherwise; secondSide is
                        // always the other.
                        GameState.firstSide = GameCanvas.isSwapped ? 0 : 1;
                        GameState.secondSide = 1 - GameState.firstSide;
                    } else {
                        // Screen 126 returns to 112 if the user is eliminated and to 111
                        // otherwise.
                        GameCanvas.hubPage = 0;
                        GameHelper.setScreen(GameCanvas.isEliminated ? 112 : 111);
                    }
                } else {
                    if (GameCanvas.isKeyPressed(4096) && GameCanvas.currentScreen == 114) {
                        GameCanvas.skipFrame = true;
                        GameHelper.setScreen(110);
                    }
                }

                // On hub pages other than 0, up and down move focusCol over 0..6 with wrap. On
                // page 0 the slot grid is navigated instead, by groups of four in cups and by
                // halves in leagues.
                if (GameCanvas.hubPage > 0) {
                    if (GameCanvas.isKeyPressed(1)) {
                        GameCanvas.focusCol = GameCanvas.focusCol <= 0 ? 6 : --GameCanvas.focusCol;
                        return;
                    }
                    if (GameCanvas.isKeyPressed(16)) {
                        GameCanvas.focusCol = GameCanvas.focusCol >= 6 ? 0 : ++GameCanvas.focusCol;
                        return;
                    }
                    break;
                }
                if (GameCanvas.gameType == 1) {
                    GameCanvas.menuRow = BoardRenderer.wrapIndex(64, 4, GameCanvas.menuRow, GameCanvas.competitionSize >> 2, false);
                    return;
                }
                GameCanvas.menuRow = BoardRenderer.wrapIndex(64, 4, GameCanvas.menuRow, 2, true);
                GameCanvas.focusCol = BoardRenderer.wrapIndex(1, 16, GameCanvas.focusCol, (GameCanvas.competitionSize >> 1) - 3, true);
                return;

            case 115:
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.menuRow = 0x00;
                    int nextScreen;
                    // In cups on matchday 3 + smallCup % 2 while not on a second leg, screen 126
                    // is shown; when matchday 3 is skipped that matchday is 4. Every other case
                    // sets isConfirmed and continues to 111 for cups or 114 for leagues.
                    if (GameCanvas.matchday != 3 + GameCanvas.smallCup % 2 || GameCanvas.gameType != 1 || GameCanvas.isSecondLeg) {
                        GameCanvas.isConfirmed = true;
                        nextScreen = GameCanvas.gameType == 1 ? 111 : 114;
                    } else {
                        nextScreen = 126;
                    }
                    GameHelper.setScreen(nextScreen);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                break;

            case 116:
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(114);
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    // Starting a competition match draws new random match settings, with
                    // longSleeves following settingThree, and opens screen 104.
                    GameCanvas.rewardLevel = GameUtil.randomRange(0, 3);
                    GameCanvas.progressLevel = GameUtil.randomRange(0, 2);
                    GameCanvas.longSleeves = (GameCanvas.settingThree = GameUtil.randomRange(0, 1)) > 0 ? 1 : 0;
                    GameHelper.setScreen(104);
                    return;
                }
                break;

            case 119:
                // These are the same speed controls as on screen 113; leaving resets the speed to
                // 2 and drops the help lines.
                if (GameCanvas.isKeyPressed(1)) {
                    GameCanvas.scrollSpeed <<= 1;
                    if (GameCanvas.scrollSpeed > 16) {
                        GameCanvas.scrollSpeed = 16;
                    }
                } else if (GameCanvas.isKeyPressed(16)) {
                    GameCanvas.scrollSpeed /= 2;
                    if (GameCanvas.scrollSpeed < 1) {
                        GameCanvas.scrollSpeed = 1;
                    }
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    GameCanvas.helpLines = null;
                    GameHelper.setScreen(120);
                    GameCanvas.scrollSpeed = 2;
                    return;
                }
                break;

            case 120: {
            // Options screen
                boolean inMatch = false;
                // The local inMatch flag is true for training modes 2 and 6 and for shootouts. In
                // those modes the menu shows two rows when GameCanvas.inMatch is set, and the
                // option number is shifted by 2 so the first visible row is option 2. Otherwise a
                // running match shows four rows, and the menu outside a match shows six.
                if (GameCanvas.trainingMode == 2
                    || GameCanvas.trainingMode == 6 || GameCanvas.isShootout) {
                    inMatch = true;
                }
                int option = GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, GameCanvas.inMatch ? (inMatch ? 2 : 4) : 6, true);
                if ((GameCanvas.trainingMode == 2 || GameCanvas.trainingMode == 6 || GameCanvas.isShootout)) {
                    option += 2;
                }
                // Mask 68 toggles options 0 and 1 with an immediate save, and for option 2 toggles
                // sound, stopping the music or starting track 1.
                if (GameCanvas.isKeyPressed(68)) {
                    if (option == 0) {
                        GameCanvas.hasItemA = !GameCanvas.hasItemA;
                        GameUtil.accessSaveRecord(true);
                    } else if (option == 1) {
                        GameCanvas.hasItemB = !GameCanvas.hasItemB;
                        GameUtil.accessSaveRecord(true);
                    } else if (option == 2) {
                        // The assignment toggles soundOn, and the test reads the new value.
                        if (!(GameCanvas.soundOn = !GameCanvas.soundOn)) {
                            try {
                                GameUtil.stopMusic();
                            } catch (Exception exception) {
                            }
                        } else {
                            GameUtil.playMusic(1);
                        }
                    }
                }

                // Confirm opens sub-screens: option 3 goes to 121, option 5 to 119, and option 4
                // to 102 with returnScreen 120, which makes 102 use 4096 as its confirm key.
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.hidden = true;
                    GameUtil.accessSaveRecord(true);
                    if (option == 3) {
                        GameHelper.setScreen(121);
                    } else if (option == 4) {
                        GameHelper.setScreen(102);
                        GameCanvas.returnScreen = 120;
                    } else if (option == 5) {
                        GameHelper.setScreen(119);
                    }
                }

                // Back saves, then returns to the match (screen 3) or to the main menu.
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.hidden = true;
                    GameUtil.accessSaveRecord(true);
                    if (GameCanvas.inMatch) {
                        GameHelper.setScreen(3);
                        return;
                    }
                    GameHelper.setScreen(101);
                    return;
                }
                break;
            }

            case 121:
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.hidden = true;
                    GameHelper.setScreen(120);
                    GameCanvas.helpLines = null;
                    return;
                }
                break;

            case 122:
                // When the league reaches matchday competitionSize / 2 the season ends. The table
                // is sorted, and the teams at sortedOrder 14 and 15 swap entrants with those at 17
                // and 16.
                if (GameCanvas.matchday == GameCanvas.competitionSize >> 1) {
                    GameCanvas.sortLeagueTable();
                    byte saved14 = GameCanvas.entrants[GameCanvas.sortedOrder[14]];
                    byte saved15 = GameCanvas.entrants[GameCanvas.sortedOrder[15]];
                    byte ownTeam = GameCanvas.entrants[GameCanvas.userSlot];
                    GameCanvas.entrants[GameCanvas.sortedOrder[14]] = GameCanvas.entrants[GameCanvas.sortedOrder[17]];
                    GameCanvas.entrants[GameCanvas.sortedOrder[15]] = GameCanvas.entrants[GameCanvas.sortedOrder[16]];
                    GameCanvas.entrants[GameCanvas.sortedOrder[17]] = saved14;
                    GameCanvas.entrants[GameCanvas.sortedOrder[16]] = saved15;
                    // The user's own team is then found by team id, and its new slot is stored in
                    // sideTeams[0] and userSlot.
                    for (int i = 0; i < GameCanvas.competitionSize; i++) {
                        if (ownTeam == GameCanvas.entrants[i]) {
                            GameCanvas.sideTeams[0] = i;
                            GameCanvas.userSlot = i;
                            break;
                        }
                    }
                    BoardRenderer.clearCounters();
                    BoardRenderer.clearStandings();
                    GameCanvas.matchday = 0;
                    GameCanvas.difficulty = 0;
                    GameCanvas.isMultiplayer = false;
                    GameCanvas.isLastPage = false;
                    // userPlace 0 sets difficulty 1 and records a trophy. Places 14 and 15 set
                    // difficulty to -1, places 16 and 17 set it to 2, and any other place leaves
                    // it at 0.
                    if (GameCanvas.userPlace == 0) {
                        GameCanvas.difficulty = 1;
                        GameHelper.setScreen(113);
                        BoardRenderer.recordTrophy();
                        GameCanvas.accessLockInfo(true);
                        return;
                    }
                    if (GameCanvas.userPlace == 14
                        || GameCanvas.userPlace == 15) {
                        GameCanvas.difficulty = -1;
                    }
                    if (GameCanvas.userPlace == 16
                        || GameCanvas.userPlace == 17) {
                        GameCanvas.difficulty = 2;
                    }
                    GameHelper.setScreen(123);
                    return;
                }
                // Matchday 0 builds the first round's fixtures and shows 114; mid-season the table
                // is sorted and 115 is shown.
                if (GameCanvas.matchday == 0) {
                    GameCanvas.buildRoundFixtures();
                    GameHelper.setScreen(114);
                    return;
                }
                GameCanvas.sortLeagueTable();
                GameHelper.setScreen(115);
                return;

            case 123:
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    // Confirm goes to 102 when isLastPage is set, as screen 110 does for a new
                    // competition, and to 122 otherwise.
                    GameHelper.setScreen(GameCanvas.isLastPage ? 102 : 122);
                    return;
                }
                break;

            case 500:
                // Screen 500 confirms to 103 and goes back to 137.
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(103);
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(137);
                    return;
                }
                break;

            case 124:
                // Row 0 confirms by setting skipFrame, which triggers the block below in the same
                // call. Any other row returns to the match or the main menu and sets isRestarted.
                if (GameCanvas.isKeyPressed(8448) && !GameCanvas.skipFrame) {
                    if (GameCanvas.menuRow == 0) {
                        GameCanvas.startTick = GameCanvas.stateTicks;
                        GameCanvas.skipFrame = true;
                    } else {
                        GameHelper.setScreen(GameCanvas.inMatch ? 3 : 101);
                        GameCanvas.startTick = GameCanvas.stateTicks;
                        GameCanvas.canvasVisible = true;
                        GameCanvas.isRestarted = true;
                    }
                }
                // The reset runs whenever skipFrame is set, including when it was set before this
                // call. With quitOrigin 0 the game is reset, and the next screen is 131 after
                // training mode 2 and 101 otherwise; any other quitOrigin calls stop.
                if (GameCanvas.skipFrame) {
                    if (GameCanvas.quitOrigin == 0) {
                        GameUtil.resetGame();
                        GameCanvas.resetLineup(0);
                        GameCanvas.resetLineup(1);
                        // emptySlots is cleared only when substitutions were used, and only for
                        // indices inside its length.
                        for (int i = 0; i < 16; i++) {
                            GameCanvas.lineupOrder[i] = (byte) i;
                            if (GameCanvas.substitutionsLeft != 3) {
                                if (i < GameCanvas.emptySlots.length) {
                                    GameCanvas.emptySlots[i] = -1;
                                }
                            }
                        }
                        GameCanvas.pendingScreen = GameCanvas.trainingMode == 2
                                ? 131
                                : 101;
                        GameCanvas.inMatch = false;
                        GameCanvas.isPlaying = false;
                    } else {
                        GameCanvas.stop();
                    }
                }
                GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, 2, true);
                break;

            case 129:
                // The row list is as long as difficultyLabels. pageSubstate 0 sets up a cup, where
                // row 1 maps to competition 2 and any other row to its own number. pageSubstate 1
                // sets up a league: competition row + 3, 32 entrants and buffers allocated.
                GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, GameCanvas.difficultyLabels.length, true);
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.matchday = 0;
                    GameCanvas.returnScreen = 129;
                    if (GameCanvas.pageSubstate == 0) {
                        GameCanvas.gameType = 1;
                        GameCanvas.smallCup = (GameCanvas.competition = GameCanvas.menuRow == 1 ? 2 : GameCanvas.menuRow) == 1 ? 1 : 0;
                    } else {
                        GameCanvas.smallCup = 0;
                        GameCanvas.competition = GameCanvas.menuRow + 3;
                        GameCanvas.gameType = 2;
                        GameCanvas.competitionSize = 32;
                        GameCanvas.userPlace = 0;
                        BoardRenderer.allocateBuffers();
                    }
                    // hasSavedCompetition is cleared before screen 110 opens.
                    GameCanvas.hasSavedCompetition = false;
                    GameHelper.setScreen(110);
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(2012);
                    return;
                }
                break;

            case 131:
                // Row 2 starts training mode 2; other rows start mode 6 with difficulty 1 and that
                // row as tutorialPart. Teams 1 and 10 are loaded as the two sides every time.
                GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, GameCanvas.menu131.length, true);
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.gameType = 0;
                    GameCanvas.skipFrame = true;
                    GameHelper.loadTeam(0, 1, 0);
                    GameHelper.loadTeam(1, 10, 0);
                    if (GameCanvas.menuRow == 2) {
                        GameCanvas.trainingMode = 2;
                    } else {
                        GameCanvas.trainingMode = 6;
                        GameCanvas.difficulty = 1;
                        GameState.tutorialPart = GameCanvas.menuRow;
                    }
                    GameCanvas.progressLevel = GameUtil.randomRange(0, 2);
                    GameCanvas.setState(6);
                    // variant is 2 for tutorialPart 0 and 1 otherwise; for row 2, tutorialPart
                    // keeps its earlier value.
                    if (GameState.tutorialPart == 0) {
                        GameState.variant = 2;
                        return;
                    }
                    GameState.variant = 1;
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(2012);
                    return;
                }
                break;

            case 137:
            // Game mode selection
                if (GameCanvas.isKeyPressed(16)) {
                    // Without hasExtraOption, row 2 is skipped: down from 1 lands on 3, and up
                    // from 3 lands on 1.
                    if (!GameCanvas.hasExtraOption) {
                        GameCanvas.menuRow++;
                        if (GameCanvas.menuRow == 2) {
                            GameCanvas.menuRow = 3;
                        }
                        GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 4);
                    } else {
                        GameCanvas.menuRow++;
                        GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 4);
                    }
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    if (!GameCanvas.hasExtraOption) {
                        GameCanvas.menuRow--;
                        if (GameCanvas.menuRow == 2) {
                            GameCanvas.menuRow = 1;
                        }
                        GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 4);
                    } else {
                        GameCanvas.menuRow--;
                        GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, 4);
                    }
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.wasSelected = false;
                    GameCanvas.isSwapped = true;
                    GameCanvas.isShootout = false;
                    // Row 0 starts a single match with entryMode 1, row 1 sets up cup competition
                    // 1 with smallCup set, row 2 sets up a career of 40 entrants as competition 8
                    // through screen 140, and row 3 opens screen 2012.
                    if (GameCanvas.menuRow == 0) {
                        GameHelper.setScreen(103);
                        GameCanvas.gameType = 0;
                        GameCanvas.entryMode = 1;
                        return;
                    }
                    if (GameCanvas.menuRow == 2) {
                        GameCanvas.entryMode = 0;
                        GameCanvas.gameType = 5;
                        GameCanvas.returnScreen = 137;
                        GameCanvas.competition = 8;
                        GameCanvas.competitionSize = 40;
                        GameHelper.setScreen(140);
                        return;
                    }
                    if (GameCanvas.menuRow == 1) {
                        GameCanvas.matchday = 0;
                        GameCanvas.entryMode = 0;
                        GameCanvas.pageSubstate = 0;
                        GameCanvas.gameType = 1;
                        GameCanvas.competition = 1;
                        GameCanvas.smallCup = ((GameCanvas.competition == 1) ? 1 : 0);
                        GameCanvas.hasSavedCompetition = false;
                        GameHelper.setScreen(110);
                        return;
                    }
                    if (GameCanvas.menuRow == 3) {
                        GameHelper.setScreen(2012);
                        return;
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(101);
                    return;
                }
                break;

            case 139:
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.startTick = GameCanvas.stateTicks;
                    // Row 0, when coming from 110, rebuilds the tournament and saves it with
                    // matchday -1, then sets matchday back to 0 and shows 123.
                    if (GameCanvas.menuRow == 0) {
                        if (GameCanvas.returnScreen == 110) {
                            GameCanvas.competitionSize = GameCanvas.competition == 1 ? 16 : 32;
                            BoardRenderer.resetTournament();
                            GameCanvas.isKnockout = false;
                            GameCanvas.isSecondLeg = false;
                            GameCanvas.matchday = -1;
                            BoardRenderer.syncRecordStore(true, new StringBuffer().append("cl_sav").append(GameCanvas.competition).toString());
                            GameCanvas.matchday = 0;
                            GameHelper.setScreen(123);
                            return;
                        }
                        // Coming from elsewhere, the current match is booked as 0-3 to the away
                        // side: the state is reset, the score set, matchPeriod set to 99 and the
                        // period ended before result screen 106 opens.
                        if (GameCanvas.competition == 2 && GameCanvas.matchday >= 3 && !GameCanvas.isSecondLeg) {
                            for (int i = 0; i < GameCanvas.competitionSize / 4; i++) {
                                for (int j = 0; j < 4; j++) {
                                    GameCanvas.standings[(i << 2) + j][5] = 0;
                                    GameCanvas.standings[(i << 2) + j][6] = 0;
                                }
                            }
                        }
                        GameStateHandler.resetGameState();
                        GameState.homeTeam.score = 0;
                        GameState.awayTeam.score = 3;
                        GameCanvas.matchPeriod = 99;
                        BoardRenderer.endPeriod();
                        BoardRenderer.createIcons(true, false);
                        GameHelper.setScreen(106);
                    } else {
                        // Row 1 goes back to 110, or to 105 when returnScreen is anything else.
                        if (GameCanvas.returnScreen == 110) {
                            GameHelper.setScreen(110);
                        } else {
                            GameHelper.setScreen(105);
                        }
                    }
                }
                GameCanvas.menuRow = BoardRenderer.wrapIndex(1, 16, GameCanvas.menuRow, 2, true);
                return;

            case 141:
                // The career menu has 3 rows on matchday 0, 5 rows on every fifth matchday and 4
                // rows otherwise.
                if (GameCanvas.matchday == 0) {
                    GameCanvas.frameCountLimit = 3;
                } else {
                    if ((GameCanvas.matchday % 5) != 0) {
                        GameCanvas.frameCountLimit = 4;
                    } else {
                        GameCanvas.frameCountLimit = 5;
                    }
                }

                if (GameCanvas.isKeyPressed(16)) {
                    GameCanvas.menuRow++;
                    GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, GameCanvas.frameCountLimit);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    GameCanvas.menuRow--;
                    GameCanvas.menuRow = GameUtil.wrapIndex(GameCanvas.menuRow, GameCanvas.frameCountLimit);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.isShootout = false;
                    GameCanvas.wasSelected = false;
                    GameCanvas.isSwapped = true;
                    // Row 0 plays the next match, with matchday counting 1..39 and the opponent at
                    // entrant index matchday - 1. Past 39 it restarts at 1, the allowed team
                    // columns become 16..31, and aiDifficulty rises by one up to 5.
                    if (GameCanvas.menuRow == 0) {
                        GameCanvas.matchday++;
                        if (GameCanvas.matchday > 39) {
                            // Matchday 40 becomes 40 - 40 + 1 = 1.
                            GameCanvas.matchday = GameCanvas.matchday - 40 + 1;
                            GameCanvas.lowerBound = 16;
                            GameCanvas.upperBound = 31;
                            GameCanvas.aiDifficulty++;
                            if (GameCanvas.aiDifficulty > 5) {
                                GameCanvas.aiDifficulty = 5;
                            }
                        }
                        GameCanvas.sideTeams[1] = GameCanvas.matchday - 1;
                        GameCanvas.isSwapped = true;
                        GameCanvas.drawsAllowed = 1;
                        GameCanvas.penaltiesOnDraw = false;
                        GameCanvas.extraTimeOnDraw = false;
                        GameCanvas.rewardLevel = GameUtil.randomRange(0, 3);
                        GameCanvas.progressLevel = GameUtil.randomRange(0, 2);
                        int setting = GameUtil.randomRange(0, 1);
                        GameCanvas.settingThree = setting;
                        // longSleeves is 1 when the random settingThree is positive and 0
                        // otherwise.
                        GameCanvas.longSleeves = (setting <= 0) ? 0 : 1;
                        GameHelper.setScreen(104);
                        return;
                    }
                    if (GameCanvas.menuRow == 1) {
                        GameHelper.setScreen(142);
                        return;
                    }
                    // Row 3 shows the stored result of the last match: both teams are loaded and
                    // the scores are read back from careerScores.
                    if (GameCanvas.menuRow == 3) {
                        GameCanvas.sideTeams[GameState.secondSide] = GameCanvas.matchday - 1;
                        GameHelper.loadTeam(0, GameCanvas.careerClub, 0);
                        GameHelper.loadTeam(1, GameCanvas.entrants[GameCanvas.sideTeams[GameState.secondSide]], 0);
                        GameState.homeTeam.score = GameCanvas.careerScores[2 * (GameCanvas.matchday - 1)];
                        GameState.awayTeam.score = GameCanvas.careerScores[2 * (GameCanvas.matchday - 1) + 1];
                        BoardRenderer.createIcons(true, false);
                        GameHelper.setScreen(143);
                        return;
                    }
                    // Row 4 goes to team picking with returnScreen 4.
                    if (GameCanvas.menuRow == 4) {
                        GameCanvas.returnScreen = 4;
                        GameHelper.setScreen(103);
                        return;
                    }
                    // Row 2 opens screen 400 only when neither account field has any text;
                    // otherwise string 469 is queued in pendingText.
                    if (GameCanvas.menuRow == 2) {
                        if (GameCanvas.accountName.equals("") && GameCanvas.accountPassword.equals("")) {
                            GameHelper.setScreen(400);
                            return;
                        }
                        GameCanvas.pendingText = Strings.get(469);
                        return;
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(137);
                    return;
                }
                break;

            case 142:
                // Screen 142 cycles eight pages with masks 4 and 64; back returns to 141 unless
                // 8448 is pressed at the same time.
                if (GameCanvas.isKeyPressed(4)) {
                    GameCanvas.menuRow = GameUtil.wrapIndex(++GameCanvas.menuRow, 8);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(64)) {
                    GameCanvas.menuRow = GameUtil.wrapIndex(--GameCanvas.menuRow, 8);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (!GameCanvas.isKeyPressed(8448) && GameCanvas.isKeyPressed(4096)) {
                    GameHelper.setScreen(141);
                    return;
                }
                break;

            case 143:
                if (GameCanvas.isKeyPressed(4096)) {
                    // Back also turns the stats view off.
                    if (GameCanvas.showStats) {
                        GameCanvas.showStats = false;
                    }
                    GameHelper.setScreen(141);
                    return;
                }
                break;

            case 400:
                if (GameCanvas.isKeyPressed(4096)) {
                    // Back clears the typed name and inputFull before returning.
                    GameCanvas.inputFull = false;
                    GameCanvas.nameInput = "";
                    GameHelper.setScreen(141);
                    return;
                }
                break;

            case 2012:
                // Screen 2012 cycles four rows; confirm first clears the shootout and flagged
                // state.
                if (GameCanvas.isKeyPressed(16)) {
                    GameCanvas.menuRow = GameUtil.wrapIndex(++GameCanvas.menuRow, 4);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    GameCanvas.menuRow = GameUtil.wrapIndex(--GameCanvas.menuRow, 4);
                    GameCanvas.canvasVisible = true;
                    return;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    GameCanvas.skipFrame = true;
                    GameCanvas.wasSelected = false;
                    GameCanvas.isSwapped = true;
                    GameCanvas.isShootout = false;
                    GameCanvas.flagged = false;
                    // Row 2 sets entryMode 2, and rows 0, 1 and 3 set it to 0.
                    if (GameCanvas.menuRow == 2) {
                        GameCanvas.entryMode = GameCanvas.menuRow;
                    }
                    // Rows 0 and 1 both go to 129, with pageSubstate 0 choosing cups and 1
                    // choosing leagues; the league path also sets gameType 2, matchday 0 and no
                    // extra time or penalties.
                    if (GameCanvas.menuRow == 0) {
                        GameCanvas.entryMode = 0;
                        GameCanvas.pageSubstate = 0;
                        GameHelper.setScreen(129);
                        return;
                    }
                    if (GameCanvas.menuRow == 1) {
                        GameCanvas.matchday = 0;
                        GameCanvas.entryMode = 0;
                        GameCanvas.gameType = 2;
                        GameCanvas.penaltiesOnDraw = false;
                        GameCanvas.extraTimeOnDraw = false;
                        GameCanvas.pageSubstate = 1;
                        GameHelper.setScreen(129);
                        return;
                    }
                    if (GameCanvas.menuRow == 2) {
                        GameHelper.setScreen(131);
                        return;
                    }
                    // Row 3 sets up a shootout as a single match with the first match length and
                    // draws resolved, then opens team picking on 103.
                    if (GameCanvas.menuRow == 3) {
                        GameCanvas.isShootout = true;
                        GameCanvas.entryMode = 0;
                        GameCanvas.gameType = 0;
                        GameCanvas.timeLimitMs = GameCanvas.matchLengths[0] * 60 * 1000;
                        GameCanvas.penaltiesOnDraw = true;
                        GameCanvas.extraTimeOnDraw = true;
                        GameHelper.setScreen(103);
                        return;
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.skipFrame = true;
                    GameHelper.setScreen(137);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws a small map of the pitch: a 66 × 42 outline at (159, 273), a halfway line at x 192,
     * two boxes and a centre circle. It then draws each on-field player of both teams, the ball
     * and, if one is set, the radar target.
     */
    public static void drawRadar() {
        // Draw radar
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.setClip(0, 0, 240, 320);

        GameCanvas.graphics.drawRect(159, 273, 66, 42);
        GameCanvas.graphics.drawLine(192, 273, 192, 315);
        GameCanvas.graphics.drawRect(159, 283, 10, 23);
        GameCanvas.graphics.drawRect(215, 283, 10, 23);
        GameCanvas.graphics.drawArc(186, 288, 12, 12, 0, 360);

        // Away players are drawn before home players, so home markers sit on top where they
        // overlap. Player2 is assignable to Sprite, so posX and posY are read through the Sprite
        // type.
        for (int i = 0; i < 11; i++) {
            Player2 player = GameState.awayTeam.players[i];
            Sprite sprite = player;
            // Null entries and players whose outFlag is nonzero are skipped.
            if (sprite != null && player.outFlag == 0) {
                // Positions are divided by 4096 (shift by 12) and drawn relative to the centre at
                // (192, 294), so posX 40960 gives x = 192 + 10 - 1 = 201. Players are placed 2
                // pixels lower; the ball and target use -1 on both axes.
                int x = 192 + (sprite.posX >> 12) - 1;
                int y = 294 + (sprite.posY >> 12) + 2;
                GameCanvas.graphics.setColor(GameCanvas.awayDotColor);
                GameCanvas.graphics.drawRect(x - 1, y - 1, 2, 2);
                GameCanvas.graphics.setColor(GameCanvas.awayLineColor);
                GameCanvas.graphics.drawLine(x, y, x, y);
            }
        }
        for (int i = 0; i < 11; i++) {
            Player2 player = GameState.homeTeam.players[i];
            Sprite sprite = player;
            if (sprite != null && player.outFlag == 0) {
                int x = 192 + (sprite.posX >> 12) - 1;
                int y = 294 + (sprite.posY >> 12) + 2;
                GameCanvas.graphics.setColor(GameCanvas.homeDotColor);
                GameCanvas.graphics.drawRect(x - 1, y - 1, 2, 2);
                GameCanvas.graphics.setColor(GameCanvas.homeLineColor);
                GameCanvas.graphics.drawLine(x, y, x, y);
            }
        }

        // Blink the ball
        if (GameCanvas.blinkPhase) {
            // blinkPhase flips on every call, so the ball alternates between two fill colours from
            // one frame to the next.
            GameCanvas.blinkPhase = false;
            GameCanvas.graphics.setColor(16768134);
        } else {
            GameCanvas.blinkPhase = true;
            GameCanvas.graphics.setColor(15310398);
        }

        Sprite ball = Sprite.matchBall;
        int ballX = 192 + (ball.posX >> 12) - 1;
        int ballY = 294 + (ball.posY >> 12) - 1;
        GameCanvas.graphics.fillRect(ballX, ballY, 4, 4);
        GameCanvas.graphics.setColor(13193474);
        GameCanvas.graphics.drawRect(ballX - 1, ballY - 1, 5, 5);

        // The target picks its colour from the value of blinkPhase after the flip above.
        if (GameState.radarTarget != null) {
            if (GameCanvas.blinkPhase) {
                GameCanvas.graphics.setColor(4494062);
            } else {
                GameCanvas.graphics.setColor(4486894);
            }
            int x = 192 + (GameState.radarTarget.posX >> 12) - 1;
            int y = 294 + (GameState.radarTarget.posY >> 12) - 1;
            GameCanvas.graphics.fillRect(x, y, 4, 4);
            GameCanvas.graphics.setColor(20172);
            GameCanvas.graphics.drawRect(x - 1, y - 1, 5, 5);
        }

    }

    /**
     * Draws the three-field entry screen and handles its keys in the same call: field 0 is shown
     * as typed and fields 1 and 2 are masked. A validated result is moved into nameInput.
     */
    public static void drawNameScreen() {
        // The background is redrawn only when canvasVisible is set, and canvasVisible is cleared
        // at the end of every call.
        if (GameCanvas.canvasVisible) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameUtil.drawMenuBackground();
        }
        // The time since the last key press keeps the newest character of a masked field readable
        // for 1200 ms.
        long sinceLastKey = System.currentTimeMillis() - GameCanvas.lastKeyTime;

        // Key input goes to handleKeyInput only once blinkTimer exceeds 1.
        if (GameCanvas.blinkTimer > 1) {
            GameCanvas.handleKeyInput();
        }

        // Two bordered boxes: the upper one holds the three fields, the lower one shows nameInput
        // at y 205, with string 50 drawn at y 194 while nameInput is empty.
        GameStateHandler.fillRectWithBorder(12, 50, 216, 99, 394770, true);
        GameStateHandler.fillRectWithBorder(12, 187, 216, 61, 394770, true);
        GameCanvas.drawTextBlock(GameCanvas.nameInput, 120, 205, 13, 1, 1, 0, -1);
        // Field i gets label string 429 + i, drawn just above rowPositions[i].
        for (int i = 0; i < 3; i++) {
            GameCanvas.drawTextBlock(Strings.get(i + 429), 120, GameCanvas.rowPositions[i] - 13, 13, 1, 1, 0, -1);
            String nameOutput = GameCanvas.nameInputs[i].toString();
            if (i != 0) // Mask the second and third rows with '*'
            {
                if (GameCanvas.nameInputs[i].toString().length() > 0) {
                    StringBuffer stringBuffer = new StringBuffer("");
                    // Every character but the last becomes '*'. The last is shown plain only in
                    // the active field within 1200 ms of a key press, so "abc" shows as "**c" and
                    // then "***".
                    for (int j = 0; j < nameOutput.length() - 1; j++) {
                        stringBuffer.append('*');
                    }

                    // Briefly show the last character typed
                    if (sinceLastKey <= 1200L && i == GameCanvas.activeInput) {
                        stringBuffer.append(nameOutput.substring(nameOutput.length() - 1, nameOutput.length()));
                    } else {
                        stringBuffer.append('*');
                    }

                    nameOutput = stringBuffer.toString();
                }
            }

            // The active field shows a cursor while it is shorter than 10 characters: '-' for
            // ticks 0..4 of every 10 and a space for ticks 5..9.
            if (nameOutput.length() < 10 && GameCanvas.activeInput == i) {
                if (GameCanvas.stateTicks % 10 < 5) {
                    nameOutput = new StringBuffer().append(nameOutput).append("-").toString();
                } else {
                    nameOutput = new StringBuffer().append(nameOutput).append(" ").toString();
                }
            }

            GameCanvas.drawText(GameCanvas.graphics, nameOutput, 120, GameCanvas.rowPositions[i], 1, 1, 0);
        }

        if (GameCanvas.nameInput.equals("")) {
            GameCanvas.drawTextBlock(Strings.get(50), 120, 194, 13, 1, 1, 0, -1);
        }
        GameCanvas.drawStatusBar();
        BoardRenderer.drawSoftKeys(12, true, true);
        GameCanvas.canvasVisible = false;
        // Mask 8192 or inputLocked submits: an empty result from validateNameInputs queues string
        // 469 in pendingText, and any other result becomes nameInput.
        if (GameCanvas.isKeyPressed(8192) || GameCanvas.inputLocked) {
            if (GameCanvas.validateNameInputs().equals("")) {
                GameCanvas.pendingText = Strings.get(469);
            } else {
                GameCanvas.nameInput = GameCanvas.validateNameInputs();
            }

        } else {
            // Mask 2048 deletes the last character of the active field, if it has one, and clears
            // inputFull.
            if (GameCanvas.isKeyPressed(2048) && GameCanvas.nameInputs[GameCanvas.activeInput].length() > 0) {
                // Delete key
                GameCanvas.inputFull = false;
                GameCanvas.nameInputs[GameCanvas.activeInput].deleteCharAt(GameCanvas.nameInputs[GameCanvas.activeInput].length() - 1);
            } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(16384)) {
                GameCanvas.inputFull = false;
            }
        }

        GameCanvas.activeInput = BoardRenderer.wrapIndex(16384, 65536, GameCanvas.activeInput, 3, true);
    }

    // Rethrow as-is without declaring a checked exception
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is RuntimeException and the cast is unchecked, so the throwable
        // passes through with its own type, checked or not, without being wrapped.
        throw (T) thrown;
    }

}
