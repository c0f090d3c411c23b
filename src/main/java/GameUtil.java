/*
 * Static helpers that the game canvas calls each frame and at load time. They cover screen drawing
 * for bars, HUD, flashes, markers and player names, text measurement against the bitmap font
 * sheets, integer geometry and random helpers, sound-pack loading and playback, and the save
 * record. Most methods read or write shared static state on GameCanvas, GameState and Sprite
 * instead of taking it as arguments, so their results depend on what those classes hold at the
 * time of the call. loadSounds must fill GameCanvas.resourceTable before playMusic is called, and
 * accessSaveRecord moves one fixed byte layout in both directions.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

 final class GameUtil
 {
   public static final void fillScreen(int color)
   {
     // Resets the clip to the full screen first so a narrower clip left by an earlier draw cannot
     // mask the fill; the clip runs one row past the 320-row fill.
     GameCanvas.graphics.setClip(0, 0, 240, 321);
     GameCanvas.graphics.setColor(color);
     GameCanvas.graphics.fillRect(0, 0, 240, 320);
   }

   public static int wrapIndex(int value, int len)
   {
     // Adding len before the modulo keeps a one-step underflow positive: wrapIndex(-1, 5) is 4 % 5
     // = 4, and wrapIndex(5, 5) is 0. The result is in range only when value is at least -len.
     return (value + len) % len;
   }

   public static void drawTopBar(int pad, int height)
   {
     // The second setClip replaces the first, so the black strip and the sprite frame are drawn
     // with the full-screen clip.
     GameCanvas.graphics.setClip(0, 0, 240, 25);
     GameCanvas.graphics.setClip(0, 0, 240, 320);
     GameCanvas.graphics.setColor(0);
     GameCanvas.graphics.fillRect(0, 0, 240, 2);
     Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, 0, 0, 52, 5, 0, 0);
   }

   public static void drawLoadingBar(int pad, int height, int barWidth, int barHeight, int value)
   {
       int gap;
       int lineY;
       int lineEnd;

       // GameCanvas.labelHeight acts as a frame counter that is bumped at the end of each call.
       // Counts 0 to 3 sweep a white line on row 212 measured from the right edge, count 5 resets
       // barX to 70, and counts 255 to 258 sweep the line from barX. Other counts, including 4,
       // only advance the counter.
       if ( GameCanvas.labelHeight < 4 && GameCanvas.labelHeight >= 0 )
       {
           GameCanvas.graphics.setClip(0, 211, 240, 2);
           GameCanvas.graphics.setColor(0xffffff);
           GameCanvas.graphics.drawLine(240 - GameCanvas.barX, 212, 240 - GameCanvas.barX + 70, 212);
           // The line moves 85 pixels per frame while its left end (240 - barX) still has more
           // than 70 pixels of room. For example, barX 70 gives a gap of 169, so barX becomes 155.
           gap = 240 - GameCanvas.barX - 1;
           if ( gap > 70 )
               GameCanvas.barX += 85;
       }
       else if ( GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 6 )
       {
           GameCanvas.barX = 70;
       }
       else if ( GameCanvas.labelHeight < 259 && GameCanvas.labelHeight >= 255 )
       {
           GameCanvas.graphics.setClip(0, 211, 240, 2);
           GameCanvas.graphics.setColor(0xffffff);
           lineY = 212;
           lineEnd = GameCanvas.barX + 70;
           GameCanvas.graphics.drawLine(GameCanvas.barX, lineY, lineEnd, lineY);
           // Steps barX by 85 until it reaches the right edge: from 70 it goes to 155 and then
           // 240, where stepping stops.
           if ( GameCanvas.barX < 240 )
               GameCanvas.barX += 85;
       }
       ++GameCanvas.labelHeight;
   }

   public static void drawMenuBackground()
   {
     // Skipped during a match or while the canvas is hidden, so the menu background is not drawn
     // over play.
     if (!GameCanvas.inMatch && GameCanvas.canvasVisible)
     {
       GameCanvas.graphics.setColor(0xffffff);
       GameCanvas.graphics.setClip(0, 0, 240, 320);
       GameCanvas.drawBackground();
     }
   }

   public static void resetGame()
   {
       int i;

       // Switches to state 5 and redraws the menu backdrop before the match data is cleared.
       GameCanvas.setState(5);
       BoardRenderer.drawMenuBackdrop(false, true);
       GameCanvas.needsRedraw = true;
       // Clearing the start time and the elapsed time restarts Player2 timing from zero.
       Player2.startTime = 0L;
       Player2.elapsed = 0;
       // Sixteen random-state slots are reassigned. Only the first 11 indices, one per squad
       // player, also clear outFlag and reset the players of both teams.
       for ( i = 0; i < 16; ++i )
       {
           BoardRenderer.assignRandomState(0, i);
           if ( i < 11 )
           {
               GameState.homeTeam.players[i].outFlag = 0;
               GameState.awayTeam.players[i].outFlag = 0;
               GameState.homeTeam.players[i].reset(0);
               GameState.awayTeam.players[i].reset(0);
           }
       }
   }

   public static void renderGame()
   {
     int i;

     // Layer-0 actors get physics first, walked from the last index down, before the HUD and game
     // logic run.
     for (i = Sprite.actorCount - 1; i >= 0; --i)
       if ((Sprite.actors[i]).layer == 0)
         Sprite.actors[i].updatePhysics();
     Hud.update();
     // When GameLoop.tick() returns true, only the ball keeps moving. Otherwise game logic, both
     // teams and each player update, and then the ball.
     if (!GameLoop.tick())
     {
       GameLogic.updateFrame();
       GameState.homeTeam.update();
       GameState.awayTeam.update();
       for (i = 10; i >= 0; --i)
       {
         // In training mode 6 from stage 33 onward, only the controlled home player updates,
         // except at stage 40, where all of them do.
         if (GameCanvas.trainingMode != 6 || GameState.stage < 33 || GameState.homeTeam.players[i].controlled || GameState.stage == 40)
           GameState.homeTeam.players[i].update();
         // Away players are frozen in training mode 2. In mode 6 only some of them move: index 0,
         // any index when phase is not 0, index 9 from stage 33, or indices 8 to 10 during a
         // recall. In mode 2 the away goalie updates instead at index 0.
         if (GameCanvas.trainingMode != 2 && (GameCanvas.trainingMode != 6 || i == 0 || GameState.phase != 0 || GameState.stage >= 33 && i == 9 || GameState.inRecall && (i == 10 || i == 9 || i == 8)))
           GameState.awayTeam.players[i].update();
         else if (i == 0)
           GameState.awayTeam.goalie.update();
       }
       Sprite.matchBall.updateMotion();
     }
     else
     {
       Sprite.matchBall.updateMotion();
     }
   }

   public static void drawPlayerName(Player2 player, boolean active)
   {
     Player2 sprite;
     int x;
     int y;
     String text;
     int width;

     sprite = player;
     x = 0;
     // Converts the player's world position to screen space, then lifts the label 44 pixels above
     // it (60 up, then 16 back down).
     x += sprite.posX;
     x -= GameCanvas.cameraX;
     y = 0;
     y += sprite.posY;
     y -= GameCanvas.cameraY;
     y -= 60;
     y += 16;
     text = GameCanvas.playerNames[sprite.team.index][sprite.number];
     width = measureText(text, 1);
     // Clamps the label centre so the text keeps one pixel clear of each edge; a 40-pixel name
     // stays between x 21 and x 219.
     x = GameCanvas.clampInt(x, width / 2 + 1, 240 - width / 2 - 1);
     GameCanvas.drawText(GameCanvas.graphics, text, x, y, 1, 9, 0);
   }

   public static void drawFlashEffect()
   {
       int row;
       int column;
       int squareSize;

       // Runs one step per call while GameState.flashing is set, with flashTick advancing once per
       // call.
       if ( GameState.flashing )
       {
           GameCanvas.graphics.setColor(0, 0, 0);
           squareSize = GameState.flashTick;
           if ( GameState.flashTick > 0 )
           {
               // Squares grow and then shrink over 16 ticks. Ticks 0 to 7 give sizes 0 to 14, tick
               // 8 gives 16 (full cells), and ticks 9 to 15 give 14 down to 2.
               if ( squareSize % 16 >= 8 )
                   squareSize = 32 - (squareSize % 16) * 2;
               else
                   squareSize = (squareSize % 16) * 2;
               // A 16 by 21 grid of 16-pixel cells covers 256 by 336 pixels, past the screen, with
               // each square centred at (col*16+8, row*16+8).
               for ( column = 0; column < 16; ++column )
               {
                   for ( row = 0; row < 21; ++row )
                       GameCanvas.graphics.fillRect((column << 4) + 8 - (squareSize >> 1), (row << 4) + 8 - (squareSize >> 1), squareSize, squareSize);
               }
           }
           // At tick 8 the squares fill their cells, so the switch to flashTarget happens while
           // the screen is fully covered.
           if ( GameState.flashTick == 8 )
           {
               GameState.flashColor = GameState.flashTarget;
           }
           // Tick 16 ends the effect and clears flashOffset.
           if ( GameState.flashTick == 16 )
           {
               GameState.flashOffset = 0;
               GameState.flashing = false;
           }
           ++GameState.flashTick;
       }
   }

   public static void drawHud()
   {
       // Draws the tip image inside a 70 by 15 box framed by black lines on rows 9 and 23.
       GameCanvas.graphics.setClip(164, 9, 70, 15);
       GameCanvas.graphics.setColor(0);
       GameCanvas.graphics.drawLine(164, 9, 236, 9);
       GameCanvas.graphics.drawImage(GameCanvas.tipImage, 164, 10, 0);
       GameCanvas.graphics.setColor(0);
       GameCanvas.graphics.drawLine(164, 23, 236, 23);
       if ( GameCanvas.inAddedTime )
       {
           // In added time, pendingCount grows by 2 per call and slides a 13-row clip upward from
           // y 34 to y 23, where the cap of 13 holds it. After 7 calls the count is 14 and the
           // clip top is 23.
           GameCanvas.pendingCount += 2;
           GameCanvas.graphics.setClip(164, 36 - (GameCanvas.pendingCount > 0xD ? 0xD : GameCanvas.pendingCount), 70, 13);
           GameCanvas.graphics.drawImage(GameCanvas.tipImage, 164, 10, 0);
       }
   }

   public static void drawSprite(int x, int y, int frame, boolean animate)
   {
       int screenY;
       Sprite sprite;

       screenY = y;
       sprite = Sprite.formationMarker;
       // In game mode 2 the UI sprite uses sequences 25 to 28 when still and 29 to 32 when
       // animated, or frame+62 looping on screen 105. Otherwise the formation marker uses 6 to 9
       // when still and 1 to 4 when animated. Frame values above 2 take the last case.
       if ( GameCanvas.gameMode == 2 )
       {
           sprite = Sprite.uiSprite;
           if ( GameCanvas.currentScreen == 105 )
           {
               sprite.setSequence(frame + 62, true);
           }
           else if ( frame == 0 )
           {
               sprite.setSequence(animate ? 29 : 25, false);
           }
           else if ( frame == 1 )
           {
               sprite.setSequence(animate ? 30 : 26, false);
           }
           else if ( frame == 2 )
           {
               sprite.setSequence(animate ? 31 : 27, false);
           }
           else
           {
               sprite.setSequence(animate ? 32 : 28, false);
           }
       }
       else if ( frame == 0 )
       {
           sprite.setSequence(animate ? 1 : 6, false);
       }
       else if ( frame == 1 )
       {
           // Frame 1 of the marker is drawn 5 pixels lower.
           screenY += 5;
           sprite.setSequence(animate ? 4 : 9, false);
       }
       else if ( frame == 2 )
       {
           sprite.setSequence(animate ? 3 : 8, false);
       }
       else
       {
           sprite.setSequence(animate ? 2 : 7, false);
       }
       // Animated sprites advance on each call. In mode 2 they advance only on screen 51 and only
       // when blinkTimer % 4 is 2 or 3, so the UI animation steps on half the ticks.
       if ( animate && (GameCanvas.gameMode != 2 || GameCanvas.blinkTimer % 4 > 1 && GameCanvas.currentScreen == 51) )
       {
           sprite.advanceFrame();
       }
       // On screen 105, frames other than 0 are shifted down by pageWidth - 7.
       if ( GameCanvas.gameMode == 2 && GameCanvas.currentScreen == 105 && frame != 0 )
       {
           sprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x, screenY + GameCanvas.pageWidth - 7, false, false, sprite.compositeId, 0);
       }
       else
       {
         sprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x, screenY, false, false, sprite.compositeId, 0);
       }
   }

   public static int countSegments(String text)
   {
       int separatorCount;
       int prevIndex;
       int caretIndex;
       int fromIndex;

       // Starts at 1 so that a string with no '^' (char 94) counts as one segment, and each later
       // caret adds one, so "ab^cd^e" gives 3. A caret at index 0 is not counted because the loop
       // needs an index above 0. The search resumes two places past the last caret, so the
       // character right after a caret is not checked.
       separatorCount = 1;
       prevIndex = -1;
       caretIndex = 0;
       for ( fromIndex = prevIndex + 2; (caretIndex = text.indexOf(94, fromIndex)) > 0; fromIndex = prevIndex + 2 )
       {
           ++separatorCount;
           prevIndex = caretIndex;
       }
       return separatorCount;
   }

   public static void drawMessageBar(int messageIndex, boolean showBanner)
   {
       int bottomHeight;
       int topHeight;

       GameCanvas.graphics.setClip(0, 0, 240, 320);
       GameCanvas.graphics.setColor(0);
       // Outside game mode 9, black bars are painted at the top and bottom: 30 pixels tall with
       // the banner and 16 without.
       if ( GameCanvas.gameMode != 9 )
       {
           if ( showBanner )
               topHeight = 30;
           else
               topHeight = 16;
           GameCanvas.graphics.fillRect(0, 0, 240, topHeight);
           if ( showBanner )
               bottomHeight = 30;
           else
               bottomHeight = 16;
           GameCanvas.graphics.fillRect(0, 320 - bottomHeight, 240, bottomHeight);
       }
       // -1 draws no message. 95 and 96 are drawn at y 308 with anchor 2, 21 draws a UI sprite
       // frame instead of text, and other indices are drawn at x 232 with anchor 6, 12 or 19
       // pixels above the bottom.
       if ( messageIndex != -1 )
       {
           if ( messageIndex != 95 && messageIndex != 96 )
           {
               if ( messageIndex != 21 )
               {
                   GameCanvas.drawLocalizedText(GameCanvas.graphics, messageIndex, 232, 320 - (showBanner ? 19 : 12), 1, 6, 0);
                   // In the listed phases the footer is drawn under the message as well.
                   if ( GameState.phase == 11 || GameState.phase == 13 || GameState.phase == 12 || GameState.phase == 19 || GameState.phase == 20 || GameState.phase == 15 || GameState.phase == 9 || GameState.phase == 14 || GameState.phase == 16 )
                       BoardRenderer.drawFooter();
               }
               else
               {
                   Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, 10, 0, 0, 320, 0, 0);
               }
           }
           else
           {
               GameCanvas.drawLocalizedText(GameCanvas.graphics, messageIndex, 232, 308, 1, 2, 0);
           }
       }
       // Message 96, the shared banner flag, or training mode 6 on state message 376 or 365 adds
       // the "5: " prompt built from string 393, together with the footer.
       if ( messageIndex == 96 || GameState.showBanner || GameCanvas.trainingMode == 6 && (GameState.stateMessage == 376 || GameState.stateMessage == 365) )
       {
           GameCanvas.drawText(GameCanvas.graphics, new StringBuffer().append("5: ").append(Strings.get(393)).toString(), 80, 308, 1, 5, 0);
           BoardRenderer.drawFooter();
       }
   }

   public static void updateMessageBar()
   {

       // Acts only while the canvas is visible. Phases 11 and 16 redraw tall bars and phase 12
       // short ones, all without a message; other phases draw nothing.
       if ( GameCanvas.canvasVisible )
       {
           if ( GameState.phase == 11 || GameState.phase == 16 )
           {
               drawMessageBar(-1, true);
           } else if( GameState.phase == 12 )
           {
               drawMessageBar(-1, false);
           }
       }
   }

   public static int charToGlyph(char ch)
   {
       int glyph;

       // Upper and lower case letters share glyphs from letterBase, and digits start at digitBase,
       // so 'c' and 'C' both map to letterBase + 2.
       if ( ch >= 'A' && ch <= 'Z' )
       {
           glyph = GameCanvas.letterBase + (ch - 'A');
       }
       else if ( ch >= 'a' && ch <= 'z' )
       {
           glyph = GameCanvas.letterBase + (ch - 'a');
       }
       else if ( ch >= '0' && ch <= '9' )
       {
           glyph = GameCanvas.digitBase + (ch - '0');
       }
       else
           glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&".indexOf(ch);
       // Other characters are looked up by their position in the font's character order string. If
       // that fails, the code 32 lower is tried, which in Latin-1 is the uppercase form of many
       // accented lowercase letters. A character found by neither lookup gives -1.
       if ( glyph == -1 )
           glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e&".indexOf(ch - 32);
       return glyph;
   }

   public static int measureText(String text, int type)
   {
       int glyph;
       SpriteSheet font;
       int spacing;
       int width;
       int length;
       int index;
       char ch;

       length = text.length();
       width = 0;
       index = 0;
       // Font type t is read from sprite sheet t + 8, and type 1 is drawn one pixel tighter per
       // character.
       font = SpriteSheet.sheets[type + 8];
       spacing = type != 1 ? 0 : -1;
       // Sums each glyph's advance plus the per-type spacing, adds 4 pixels for characters the
       // font lacks, and then removes one trailing spacing. With advances 6 and 7 and spacing s,
       // "AB" in type 0 measures 13 + s. An empty string returns -charSpacing[type].
       while ( index < length )
       {
           ch = text.charAt(index);
           glyph = charToGlyph(ch);
           if ( glyph == -1 )
               width += 4;
           else
               width += getGlyphAdvance(font, glyph) + GameCanvas.charSpacing[type] + spacing;
           ++index;
       }
       width -= GameCanvas.charSpacing[type];
       return width;
   }

   public static int getGlyphAdvance(SpriteSheet sheet, int glyph)
   {
       // The glyph's first part index times 4 locates its record in partData. The record's first
       // byte, read unsigned, indexes the widths table.
       return sheet.widths[sheet.partData[sheet.partStarts[glyph] << 2] & 0xff];
   }

   public static void updateColors()
   {
       int homeColor;
       int awayColor;

       homeColor = 0xffffff;
       awayColor = 0xffffff;
       // Palette values -1 and -2 keep the kit white. Other values read entry 4 of a 32-entry
       // palette block, so palette 2 reads paletteColors[68].
       if ( GameCanvas.kitPalettes[0] != -1 && GameCanvas.kitPalettes[0] != -2 )
           homeColor = GameCanvas.shortToColor(SpriteSheet.paletteColors[(GameCanvas.kitPalettes[0] << 5) + 4]);
       // Stores the raw colour and its unbiased shade in one step.
       GameCanvas.homeKitShade = GameCanvas.unbiasColor(GameCanvas.homeKitColor = homeColor);
       if ( GameCanvas.kitPalettes[1] != -1 && GameCanvas.kitPalettes[1] != -2 )
           awayColor = GameCanvas.shortToColor(SpriteSheet.paletteColors[(GameCanvas.kitPalettes[1] << 5) + 4]);
       GameCanvas.awayKitShade = GameCanvas.unbiasColor(GameCanvas.awayKitColor = awayColor);
   }

   public static int log2(int value)
   {
       int bits;
       int high;

       // Returns floor(log2(value)) by a binary search over bit positions, narrowing in steps of
       // 16, 8, 4, 2 and 1. For 1000, the test against 256 passes (bits 8, bound 4096), the tests
       // against 4096 and 1024 fail, and the test against 512 passes, giving 9. Zero and negative
       // values give 0.
       bits = 0;
       if ( value >= 65536 )
       {
           high = 16777216;
           bits += 16;
       }
       else
       {
           high = 256;
       }
       if ( value >= high )
       {
           high <<= 4;
           bits += 8;
       }
       else
       {
           high >>= 4;
       }
       if ( value >= high )
       {
           high <<= 2;
           bits += 4;
       }
       else
       {
           high >>= 2;
       }
       if ( value >= high )
       {
           high <<= 1;
           bits += 2;
       }
       else
       {
           high >>= 1;
       }
       if ( value >= high )
           ++bits;
       return bits;
   }

   public static int randomRange(int lo, int hi)
   {
       int tmp;

       // Bounds are inclusive and may come in either order: (5, 3) is swapped to (3, 5) and yields
       // 3, 4 or 5 from a modulo of 3.
       if (hi == lo)
           return lo;
       if (hi < lo)
       {
           tmp = lo;
           lo = hi;
           hi = tmp;
       }
       return Math.abs(GameCanvas.random.nextInt()) % (hi - lo + 1) + lo;
   }

   // Approximates the length of the vector (x, y) without a square root.
   public static int approxHypot(int x, int y)
   {
       int absX;
       int absY;
       int minVal;

       // Computes max + 3/8 of min with shifts (the sum, minus min/2, minus min/4, plus min/8).
       // For (30, 40) this gives 70 - 15 - 7 + 3 = 51, against a true length of 50.
       absX = x;
       absY = y;
       if (x < 0)
           absX = -x;
       if (y < 0)
           absY = -y;
       minVal = absX > absY ? absY : absX;
       return absX + absY - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
   }

   public static int projectIso(int x, int y)
   {
       int lengthToScreenX = 1583;
       int pitchLength = 1056;

       int widthToScreenX = 1102;
       int pitchWidth = 672;

       int widthToScreenY = 368;

       int lengthToScreenY = -527;

       int screenDy;
       int screenDx;
       // Maps pitch offsets to screen offsets by scaling each axis by its screen-to-pitch ratio; x
       // = 1056 with y = 0 gives (1583, -527).
       screenDx = y * widthToScreenX / pitchWidth + x * lengthToScreenX / pitchLength;
       screenDy = y * widthToScreenY / pitchWidth + x * lengthToScreenY / pitchLength;
       // The vertical part is stretched by 1.75 (adding half and a quarter of itself) before the
       // length estimate. In the example, -527 becomes -923 and the result is 1930.
       return approxHypot(screenDx, screenDy + (screenDy >> 1) + (screenDy >> 2));
   }

   public static boolean sameSide(int ax, int ay, int bx, int by, int cx, int cy)
   {
       int dx;
       int dy;
       int offset;
       boolean sideB;
       boolean sideC;
       // Evaluates f(p) = (b - c) dot (p - a) at b and at c, with offset holding -(b - c) dot a,
       // and returns true when exactly one result is positive. This holds when a's projection onto
       // line bc lies between c (included) and b (excluded). With b = (10, 0) and c = (0, 0), a =
       // (5, 0) gives 50 and -50, so true; a = (15, 0) gives -50 and -150, so false.
       dx = bx - cx;
       dy = by - cy;
       offset = cx * ax - bx * ax + cy * ay - by * ay;
       sideB = (dx * bx + dy * by + offset > 0);
       sideC = (dx * cx + dy * cy + offset > 0);
       return sideB ^ sideC;
   }

   public static boolean circleIntersectsSegment(int cx, int cy, int startX, int startY, int endX, int endY, int radius)
   {
       int dx;
       int dy;
       int offset;
       boolean startSide;
       boolean endSide;
       // A centre lying exactly on an endpoint counts as a hit.
       if ((cx == startX && cy == startY) || (cx == endX && cy == endY))
           return true;
       // Uses the same projection test as sameSide with start and end as the two points. A centre
       // that does not project onto the segment returns false, even when it lies within radius of
       // an endpoint.
       dx = startX - endX;
       dy = startY - endY;
       offset = endX * cx - startX * cx + endY * cy - startY * cy;
       startSide = (dx * startX + dy * startY + offset > 0);
       endSide = (dx * endX + dy * endY + offset > 0);
       if (startSide == endSide)
           return false;
       // The cross product equals the centre's distance from the line times the segment length, so
       // comparing it with radius times approxHypot(dx, dy) avoids a division. For a segment from
       // (0, 0) to (10, 0) and centre (5, 3), the values are 30 against radius * 10, a hit for any
       // radius of 3 or more.
       if (Math.abs(-dy * cx + dx * cy + endX * startY - startX * endY) <= radius * approxHypot(dx, dy))
           return true;
       return false;
   }

   public static int integerSqrt(int n)
   {
       int root;
       int next;
       // Iterates r = (256 * n / r + r) / 2, whose fixed point is 16 * sqrt(n), and returns the
       // current estimate once the next one is within 256 of it. For n = 256 it returns 256 at
       // once. For n = 10000 it steps through 10000, 5128, 2692 and 1730 and returns 1730, against
       // an exact 1600.
       if (n == 0)
           return 0;
       root = n;
       while (true)
       {
           next = ((n / root << 8) + root) >> 1;
           if ((root < next ? next - root : root - next) < 256)
               return root;
           root = next;
       }
   }

   public static void loadTeamNames()
   {
       int counter;
       int offset;
       byte textLength;
       String teamName;
       short textOffset;

       // The name array is created once at competitionSize and then reused; slots whose entrant is
       // -1 keep whatever name they already held.
       if (GameCanvas.itemNames == null)
           GameCanvas.itemNames = new String[GameCanvas.competitionSize];
       for (counter = 0; counter < GameCanvas.competitionSize; ++counter)
       {
           if (GameCanvas.entrants[counter] != -1)
           {
               // Each team record is 14 bytes long, starting at offset 92, and begins with a
               // 2-byte text offset followed by a length byte. Entrant 3 reads its offset at 134
               // and its length at 136.
               offset = 92 + 14 * GameCanvas.entrants[counter];
               textOffset = GameCanvas.readShort(GameCanvas.teamData, offset);
               offset += 2;
               textLength = GameCanvas.teamData[offset];
               teamName = BoardRenderer.readString(textOffset, textLength);
               GameCanvas.itemNames[counter] = teamName;
           }
       }
   }

   static int findFrame(int team)
   {
       int offset;
       int slot;
       int code;

       slot = 10;
       offset = 0;
       // Scans slots 10 down to 0 of the team's 16-slot block of 6-byte records and returns the
       // first slot whose fifth byte has low nibble 4, or 8 if none does. Team 1, slot 10 reads
       // byte 1540.
       while (slot >= 0)
       {
           offset = 1380 + 6 * (16 * team + slot);
           offset += 2;
           offset += 2;
           code = (GameCanvas.teamData[offset]) & 15;
           code = (byte)code;
           if (code == 4)
               return slot;
           --slot;
       }
       return 8;
   }

   public static void loadSounds()
   {
       DataInputStream dis;
       byte[] header;
       byte[] offsetTable;
       int numEntries;
       int i;
       int endOffset;
       int startOffset;

       // Returns at once while a player exists, so the pack is not reloaded during playback.
       if (GameCanvas.player != null)
           return;
       try
       {
           // Pack layout: entry count, offset table, then the sound data.
           dis = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
           header = new byte[4];
           dis.readFully(header);
           numEntries = GameStateHandler.readIntAt(header, 0);
           offsetTable = new byte[numEntries << 2];
           dis.readFully(offsetTable, 0, numEntries << 2);
           // Entry i spans offset[i] to offset[i + 1], so with N offsets only N - 1 entries are
           // read, and the last slot stays null, which playMusic skips. Offsets 0, 100 and 250
           // give entries of 100 and 150 bytes.
           GameCanvas.resourceTable = new byte[numEntries - 1 + 1][];
           for (i = 0; i < numEntries - 1; ++ i)
           {
               endOffset = GameStateHandler.readIntAt(offsetTable, i + 1 << 2);
               startOffset = GameStateHandler.readIntAt(offsetTable, i << 2);
               GameCanvas.resourceTable[i] = new byte[-startOffset + endOffset];
               dis.readFully(GameCanvas.resourceTable[i], 0, -startOffset + endOffset);
           }
           dis.close();
       }
       catch (Exception e)
       {
           // A read failure leaves resourceTable partly filled, and the config still loads
           // afterwards.
           e.printStackTrace();
       }
       GameHelper.loadConfig();
   }

   public static void playMusic(int music)
   {
       InputStream is;

       // Ignores out-of-range or null entries and returns when sound is off. It also skips
       // restarting the loaded track (music 1 counts as the same track when 8 is loaded) while
       // less than that track's pauseDelays entry has passed since it started.
       if (music < 0 || music >= GameCanvas.resourceTable.length
           || !GameCanvas.soundOn
           || GameCanvas.resourceTable[music] == null
           || ((GameCanvas.lastScreen == music || music == 1 && GameCanvas.lastScreen == 8) && GameCanvas.player != null && System.currentTimeMillis() - GameCanvas.gcTimeout < GameCanvas.pauseDelays[GameCanvas.lastScreen]))
           return;
       try
       {
           // Stops and frees any current player first, so GameCanvas.player holds at most one
           // player.
           stopMusic();
           GameCanvas.lastScreen = music;
           // The first byte of the data picks the content type: 82 for WAV, 77 for MIDI, 35 for
           // AMR, and anything else for MPEG.
           if (GameCanvas.resourceTable[GameCanvas.lastScreen][0] == 82)
           {
               is = new ByteArrayInputStream(GameCanvas.resourceTable[GameCanvas.lastScreen]);
               GameCanvas.player = Manager.createPlayer(is, "audio/x-wav");
           }
           else if (GameCanvas.resourceTable[GameCanvas.lastScreen][0] == 77)
           {
               is = new ByteArrayInputStream(GameCanvas.resourceTable[GameCanvas.lastScreen]);
               GameCanvas.player = Manager.createPlayer(is, "audio/midi");
           }
           else if (GameCanvas.resourceTable[GameCanvas.lastScreen][0] == 35)
           {
               is = new ByteArrayInputStream(GameCanvas.resourceTable[GameCanvas.lastScreen]);
               GameCanvas.player = Manager.createPlayer(is, "audio/amr");
           }
           else
           {
               is = new ByteArrayInputStream(GameCanvas.resourceTable[GameCanvas.lastScreen]);
               GameCanvas.player = Manager.createPlayer(is, "audio/mpeg");
           }
           // The player is realized before the input stream is closed. The track plays once, and
           // its start time feeds the restart guard above.
           GameCanvas.player.realize();
           is.close();
           GameCanvas.player.setLoopCount(1);
           GameCanvas.player.start();
           GameCanvas.gcTimeout = System.currentTimeMillis();
           Thread.sleep(10L);
       }
       catch (Exception e)
       {
       }
   }

   public static void stopMusic()
   {
       if (GameCanvas.player == null)
           return;
       // Each step is guarded on its own, so a failure in stop still lets deallocate and close
       // run.
       try { GameCanvas.player.stop(); }
       catch (Exception e) { }
       try { GameCanvas.player.deallocate(); }
       catch (Exception e) { }
       try { GameCanvas.player.close(); }
       catch (Exception e) { }
       GameCanvas.player = null;
       // Pushing gcTimeout far into the past leaves no restart window in force, and the garbage
       // collector is then asked to reclaim the released media memory.
       GameCanvas.gcTimeout = -200000L;
       System.gc();
   }

   public static int selectByDifficulty(int easy, int normal, int hard)
   {
       // aiDifficulty 0 picks easy, 1 picks normal, and any other value picks hard.
       if (GameCanvas.aiDifficulty != 0)
       {
           if (GameCanvas.aiDifficulty == 1)
               return normal;
           return hard;
       }
       return easy;
   }

   public static int powerOfTwo(int base, int exp)
   {
       int result;
       int i;

       // Shifts 1 left exp times, so exp = 3 gives 8 and exp <= 0 gives 1.
       result = 1;
       for (i = 0; i < exp; ++i)
           result <<= 1;
       return result;
   }

   private static void packSaveData()
   {
       int ix;

       // Byte layout: 0-281 team history, 282 unlock count, 283-292 extra bytes, 293 matches
       // played. These bytes are left as they were when returnScreen is 120.
       if (GameCanvas.returnScreen != 120)
       {
           for (ix = 0; ix < 282; ++ix)
               GameCanvas.saveBuffer[ix] = GameCanvas.teamHistory[ix];
           GameCanvas.saveBuffer[282] = (byte)GameCanvas.unlockCount;
           System.arraycopy(GameCanvas.extraBytes, 0, GameCanvas.saveBuffer, 283, 10);
           GameCanvas.saveBuffer[293] = (byte)GameCanvas.matchesPlayed;
       }
       // Item flags at 294 and 295 are always written, but settings at 296-304 are written only
       // outside a match, so a save made during play keeps the earlier settings bytes.
       GameCanvas.saveBuffer[294] = (byte)(GameCanvas.hasItemA ? 1 : 0);
       GameCanvas.saveBuffer[295] = (byte)(GameCanvas.hasItemB ? 1 : 0);
       if (GameCanvas.inMatch)
           return;
       // Each value is cast to one signed byte, so only -128 to 127 survive the round trip; 200
       // reads back as -56.
       GameCanvas.saveBuffer[296] = (byte)GameCanvas.aiDifficulty;
       GameCanvas.saveBuffer[297] = (byte)GameCanvas.matchLengthIndex;
       GameCanvas.saveBuffer[298] = (byte)GameCanvas.progressLevel;
       GameCanvas.saveBuffer[299] = (byte)GameCanvas.settingThree;
       GameCanvas.saveBuffer[300] = (byte)GameCanvas.longSleeves;
       GameCanvas.saveBuffer[301] = (byte)GameCanvas.rewardLevel;
       GameCanvas.saveBuffer[302] = (byte)GameCanvas.drawsAllowed;
       GameCanvas.saveBuffer[303] = (byte)(GameCanvas.extraFlag ? 1 : 0);
       GameCanvas.saveBuffer[304] = (byte)(GameCanvas.gameOver ? 1 : 0);
   }

   public static void accessSaveRecord(boolean write)
   {
       try
       {
           if (write)
           {
               // Writing overwrites record 1 with the packed buffer, and the store is created if
               // it is missing.
               GameCanvas.recordStore = RecordStore.openRecordStore("game_sav", true);
               packSaveData();
               GameCanvas.recordStore.setRecord(1, GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
           }
           else
           {
               GameCanvas.recordStore = RecordStore.openRecordStore("game_sav", true);
               // An empty store is seeded with the current values as its first record instead of
               // being read.
               if (GameCanvas.recordStore.getNumRecords() > 0)
               {
                   GameCanvas.recordStore.getRecord(1, GameCanvas.saveBuffer, 0);
                   for (int i = 0; i < 282; ++i)
                       GameCanvas.teamHistory[i] = GameCanvas.saveBuffer[i];
                   GameCanvas.unlockCount = GameCanvas.saveBuffer[282];
                   System.arraycopy(GameCanvas.saveBuffer, 283, GameCanvas.extraBytes, 0, 10);
                   GameCanvas.matchesPlayed = GameCanvas.saveBuffer[293];
                   GameCanvas.hasItemA = (GameCanvas.saveBuffer[294] == 1);
                   GameCanvas.hasItemB = (GameCanvas.saveBuffer[295] == 1);
                   // Settings are loaded only outside a match, matching the rule used when
                   // packing.
                   if (!GameCanvas.inMatch)
                   {
                       GameCanvas.aiDifficulty = GameCanvas.saveBuffer[296];
                       GameCanvas.matchLengthIndex = GameCanvas.saveBuffer[297];
                       GameCanvas.progressLevel = GameCanvas.saveBuffer[298];
                       GameCanvas.settingThree = GameCanvas.saveBuffer[299];
                       GameCanvas.longSleeves = GameCanvas.saveBuffer[300];
                       GameCanvas.rewardLevel = GameCanvas.saveBuffer[301];
                       GameCanvas.drawsAllowed = GameCanvas.saveBuffer[302];
                       GameCanvas.extraFlag = (GameCanvas.saveBuffer[303] == 1);
                       GameCanvas.gameOver = (GameCanvas.saveBuffer[304] == 1);
                   }
               }
               else
               {
                   packSaveData();
                   GameCanvas.recordStore.addRecord(GameCanvas.saveBuffer, 0, GameCanvas.saveBuffer.length);
               }
           }
           GameCanvas.recordStore.closeRecordStore();
       }
       catch (Exception e)
       {
           // Any failure is swallowed after an attempt to close the store.
           try
           {
               GameCanvas.recordStore.closeRecordStore();
           }
           catch (Exception closeEx)
           {
           }
       }
   }
}
