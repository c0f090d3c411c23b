/*
 * Runs a staged loading sequence, sets up matches and draws several menu elements, all through
 * static fields shared in GameCanvas, GameState, Sprite and SpriteSheet. advanceState is called
 * repeatedly, and the GameCanvas.stateTicks value picks one step per call. Values with no case of
 * their own fall to a step that collects garbage and sleeps. loadChunk unpacks tables from a
 * packed byte resource into GameCanvas arrays, and loadSpriteSheets binds sheets to actors.
 * swapPlayers, pickRandomOpponent, resetGameState and startMatch change team and match state. The
 * drawing helpers render a scrolling marquee, bordered boxes, the formation view and a two-option
 * dialog.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class GameStateHandler
{
    /**
     * Each call runs only the step chosen by GameCanvas.stateTicks and never changes that value
     * itself. Any exception from a step is caught and discarded, so a failed step can leave its
     * fields partly set while later ticks still run.
     */
    public static void advanceState()
    {
        try
        {
            switch(GameCanvas.stateTicks)
            {
                case 1:
                    // Cleared at the first step so the rest of the sequence is treated as
                    // unfinished.
                    GameCanvas.loadFinished=false;
                    if(GameCanvas.introShown)
                    {
                        // Two extra sheets of kind 100 are made only while introShown is set.
                        GameCanvas.extraSheets=new SpriteSheet[2];
                        for(int k=0;k<2;k++)
                        {
                            GameCanvas.extraSheets[k]=new SpriteSheet();
                            GameCanvas.extraSheets[k].kind=100;
                        }
                    }
                    GameHelper.init();
                    break;
                case 3:
                    GameCanvas.colorTables=new int[4][256];
                    GameCanvas.cupRleData=new byte[7][];
                    GameCanvas.cupPalettes=new int[7][];
                    GameCanvas.pieceCounts=new int[7];
                    GameCanvas.pieceTotals=new int[7];
                    GameCanvas.menuScroll=0;
                    // The buffer exists only for the loadImage call and is dropped right after, so
                    // its memory can be reclaimed.
                    GameCanvas.paletteBuffer=new int[27363];
                    GameCanvas.idleIcon=GameScreens.loadImage(Strings.get(483),0);
                    GameCanvas.paletteBuffer=null;
                    break;
                case 5:
                    // Only level 9 loads images here. The argument is 1 while the intro has not
                    // been shown and 0 once it has.
                    if(GameCanvas.level==9)
                    {
                        if(!GameCanvas.introShown)
                        {
                            GameCanvas.loadImages(1);
                            break;
                        }
                        GameCanvas.loadImages(0);
                    }
                    break;
                case 7:
                    GameHelper.loadTeamData();
                    break;
                case 9:
                    if(GameCanvas.introShown)
                    {
                        // The whole resource goes into a 900-byte buffer. Chunks 2 through 8 are
                        // parsed from it only while introShown is set.
                        byte tables[]=new byte[900];
                        GameHelper.readResource("/a",tables);
                        for(int chunk=2;chunk<9;chunk++)
                            loadChunk(tables,chunk);
                    }
                    break;
                // These ticks do nothing on purpose, so they skip the garbage collection and sleep
                // of the default step.
                case 13:
                case 15:
                case 17:
                    break;
                case 11:
                    if(GameCanvas.introShown)
                    {
                        GameUtil.accessSaveRecord(false);
                        BoardRenderer.resetTournament();
                        GameCanvas.accessLockInfo(false);
                    }
                    break;
               case 19:
                    // The cache is marked not ready before it is resized to 100.
                    SpriteSheet.current.cacheReady=false;
                    SpriteSheet.setCacheSize(100);
                    break;
                case 23:
                    GameCanvas.paletteBuffer=new int[400];
                    // Equivalent to !hasSave && isLeftLocked, so the cursor image loads only when
                    // there is no save and the left side is locked.
                    if(!(GameCanvas.hasSave||!GameCanvas.isLeftLocked))
                        GameCanvas.cursorImage=GameScreens.loadImage(Strings.get(486),0);
                    break;
               case 25:
                    // These buffers were needed only by the earlier loading steps, so they are
                    // released here.
                    GameCanvas.colorTables=null;
                    GameCanvas.paletteBuffer=null;
                    break;
               case 27:
                    // Unlike ticks 9 and 11, this step runs whatever introShown holds, so the team
                    // grid from chunk 1 is parsed on every pass.
                    byte tables[]=new byte[900];
                    GameHelper.readResource("/a",tables);

                    loadChunk(tables,0);
                    loadChunk(tables,1);
                    break;
                case 29:
                    // These defaults are set before loadConfig runs.
                    GameCanvas.trainingMode=0;
                    GameState.teamSize=11;
                    GameState.replayMode =false;
                    GameState.cpuMode=false;
                    GameState.isFirstServe=true;
                    GameState.hasSpectators = false;
                    GameState.hasTimeout=false;
                    GameHelper.loadConfig();//instellungen laden
                    break;
                case 31:
                    // When the intro was not shown, outFlag is cleared on both teams and control
                    // goes to state 2 and the pending screen. Otherwise state 8 starts with music
                    // 8.
                    GameCanvas.inMatch=false;
                        if(!GameCanvas.introShown)
                        {
                            // Only the home team and its first player are checked. The away team
                            // is indexed without a check, so it must hold 11 players whenever the
                            // home team does.
                            if(GameState.homeTeam != null && GameState.homeTeam.players[0] != null) 
                            {
                                for(int j = 0; j < 11; j++)
                                {
                                    Player2 homePlayer = GameState.homeTeam.players[j];
                                    GameState.awayTeam.players[j].outFlag = 0;
                                    homePlayer.outFlag = 0;
                                }

                            }
                            GameCanvas.setState(2);
                            GameHelper.setScreen(GameCanvas.pendingScreen);
                            break;
                        }
                    GameCanvas.setState(8);
                    GameUtil.playMusic(8);
                    GameCanvas.needsRedraw=true;
                    GameCanvas.canvasVisible=true;
                    // With introShown cleared, a later run of this sequence skips every step
                    // guarded by it.
                    GameCanvas.introShown=false;
                    break;
               default:
                    System.gc();
                    Thread.sleep(50);
                    break;
            }        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Creates ten sheets whose kind equals their index. Sheets 1 to 4 are never loaded because the
     * check excludes string ids 471 to 474, and sheet 6 is also skipped, so only 0, 5, 7, 8 and 9
     * read data. Sheets 8 and 9 then set character metrics in slots 0 and 1.
     */
    public static void loadSpriteSheets()
    {
        int i = 0;
        SpriteSheet.sheets = new SpriteSheet[10];
        for(i = 0; i < 10; i++)
        {
            SpriteSheet.sheets[i] = new SpriteSheet();
            SpriteSheet.sheets[i].kind = i;
            if(i + 470 != 473 && i + 470 != 471 && i + 470 != 472 && i + 470 != 474)
            {
                if(i != 6)
                    SpriteSheet.sheets[i].load(Strings.get(i + 470));
                if(i >= 8)
                {
					// (i - 10) + 2 maps sheet 8 to slot 0 and sheet 9 to slot 1. The width is four
					// thirds of the first height, truncated: a height of 12 gives 48 / 3 = 16, and
					// the offset is then 16 - 12 = 4.
					GameCanvas.charWidths[(i - 10) + 2] = (byte)((SpriteSheet.sheets[i].heights[0] << 2) / 3);
					GameCanvas.charOffsets[(i - 10) + 2] = (byte)(GameCanvas.charWidths[(i - 10) + 2] - SpriteSheet.sheets[i].heights[0]);
                }
            }
        }

        // Every actor type must be between 0 and 9. Types 1 to 4 get their sheet but keep their
        // current sequence.
        for(i = 0; i < Sprite.actorCount; i++)
        {
            Sprite.actors[i].sheet = SpriteSheet.sheets[Sprite.actors[i].type];
            if(Sprite.actors[i].type != 3 && Sprite.actors[i].type != 1 && Sprite.actors[i].type != 2 && Sprite.actors[i].type != 4)
                Sprite.actors[i].setSequence(Sprite.actors[i].seqIndex, true);
        }

        // Uses the width that sheet 9 just stored, so it must come after the loop. A width of 16
        // gives 3 * 16 + 16 = 64.
        GameCanvas.benchOffset = 3 * GameCanvas.charWidths[1] + 16;
    }

    /**
     * The buffer starts with a count n and n 16-bit offsets, so the data begins at 2 + 2n. Chunk 0
     * starts right there. Chunk k starts there plus the offset read at 2 + 2(k - 1). For example,
     * with n = 9 the data starts at 20, and the start of chunk 3 adds the value at byte 6.
     */
    static void loadChunk(byte data[],int chunk)
    {
         // header: chunk count followed by 16-bit chunk offsets
         int readIndex=2+(GameCanvas.readShort(data,0)<<1);
         if(chunk!=0)
             readIndex+=GameCanvas.readShort(data,2+(chunk-1<<1));
        if(chunk==1)
        {
            byte count;
            // Counts and row lengths are signed bytes, so each must be between 0 and 127. A larger
            // value reads as negative and the allocation throws.
            GameCanvas.teamGrid=new byte[count=data[readIndex++]][];
            for(int j=0;j<count;j++)
            {
                // Each row is length-prefixed and copied in order, so readIndex must move past
                // every row before the next prefix is read.
                byte rowLength=data[readIndex++];
                GameCanvas.teamGrid[j]=new byte[rowLength];
                System.arraycopy(data,readIndex,GameCanvas.teamGrid[j],0,rowLength);
                readIndex+=rowLength;
            }

        }
        else if(chunk>=2 && chunk<=7)
        {
            byte count;
            // Chunks 2 to 7 share one layout, a length byte and then that many bytes. Only the
            // field that receives the table differs.
            byte table[]=new byte[count=data[readIndex++]];
            System.arraycopy(data,readIndex,table,0,count);
            if(chunk==2)
               GameCanvas.tableOrder=table;
            else if(chunk==3)
                GameCanvas.columnOrder=table;
            else if(chunk==4)
               GameCanvas.matchLengths=table;
            else if(chunk==5)
               GameCanvas.weights=table;
            else if(chunk==6)
                GameCanvas.soundIds=table;
            else if(chunk==7)
               GameCanvas.extraBytes=table;
        }
        else if(chunk==8)
        {
            byte count;
          // Chunk 8 holds a count and then that many 16-bit values, which is why readIndex moves
          // by 2 per entry.
          GameCanvas.rowWidths=new short[count=data[readIndex++]];
            for(int k=0;k<count;k++)
            {
              GameCanvas.rowWidths[k]=GameCanvas.readShort(data,readIndex);
                readIndex+=2;
            }
        }
    }

    static int readShortLE(DataInputStream in)
        throws IOException
    {
        // Java evaluates the operands left to right, so the first byte read is the low byte. The
        // bytes 0x34 then 0x12 give 0x1234.
        return (in.readByte()&0xff)|(in.readByte()&0xff)<<8;
    }

    static int readIntLE(DataInputStream in)
        throws IOException
    {
        // A little-endian 32-bit read in stream order. When the last byte has its high bit set,
        // the result is negative.
        return (in.readByte()&0xff)| (in.readByte()&0xff)<<8|(in.readByte()&0xff)<<16|(in.readByte()&0xff)<<24;
    }

  /**
   * Each slot owns a 12-byte record in spriteData starting at slot * 12. The records and the names
   * in playerNames[0] are always swapped, so slots 2 and 5 exchange bytes 24 to 35 with 60 to 71.
   * The team objects and lineups change only when slotA is below 11.
   */
  static void swapPlayers(int slotA, int slotB)
    {
        int offsetA = 0;
        int offsetB = 0;
        byte held = 0;
        offsetA = slotA * 12;
        offsetB = slotB * 12;
       
        for(int i = 0; i < 12; i++)
        {
            held = GameCanvas.spriteData[offsetA + i];
            byte data[] = GameCanvas.spriteData;
            int pos = offsetA + i;
            data[pos] = GameCanvas.spriteData[offsetB + i];
            data[offsetB + i] = held;
        }

        String name = GameCanvas.playerNames[0][slotA];
        GameCanvas.playerNames[0][slotA] = GameCanvas.playerNames[0][slotB];
        GameCanvas.playerNames[0][slotB] = name;
        if(slotA < 11)
        {
            Player2 player = GameState.homeTeam.players[slotA];
            // Both slots are on the pitch. The Player2 objects trade places and take the numbers
            // of their new slots, and GameState is told about the pair.
            if(slotB < 11) {
         Player2  otherPlayer = GameState.homeTeam.players[slotB];
                GameCanvas.tempPlayer = new Player2();
                GameCanvas.tempPlayer = otherPlayer;
                GameState.homeTeam.players[slotB] = player;
                GameState.homeTeam.players[slotA] = GameCanvas.tempPlayer;
                GameState.homeTeam.players[slotB].number = slotB;
                GameState.homeTeam.players[slotA].number = slotA;
                GameState.onPlayersSwapped(player, otherPlayer);

                // When slot 0 gets a new occupant, that player becomes goalie with tackles 14,
                // targetX 1728, type 1 and sheet 1. The player who moves out gets type 0 and sheet
                // 0.
                if(slotA == 0)
                {
                    GameState.homeTeam.goalie = GameState.homeTeam.players[0];
                    GameState.homeTeam.goalie.tackles = 14;
                    GameState.homeTeam.goalie.targetX = 1728;
                    GameState.homeTeam.players[slotA].type = 1;
                    GameState.homeTeam.players[slotA].sheet = SpriteSheet.sheets[1];
                    GameState.homeTeam.players[slotB].type = 0;
                    GameState.homeTeam.players[slotB].sheet = SpriteSheet.sheets[0];
                }
                if(GameCanvas.inMatch)
                {
                    // lastMinute is set one below the current minute before setMinutes runs, for
                    // the player who came in.
                    otherPlayer.lastMinute = GameCanvas.minutes -1;
                    otherPlayer.setMinutes(GameCanvas.minutes);
                    byte indexA = -1;
                    byte indexB = -1;
                    // Both slots must appear in the first 16 lineup entries. Otherwise an index
                    // stays -1 and the swap below throws.
                    for(byte i = 0; i < 16; i++)
                    {
                        if(GameCanvas.lineups[0][i] == slotA)
                            indexA = i;
                        if(GameCanvas.lineups[0][i] == slotB)
                            indexB = i;
                    }

                    byte temp = GameCanvas.lineups[0][indexA];
                    GameCanvas.lineups[0][indexA] = GameCanvas.lineups[0][indexB];
                    GameCanvas.lineups[0][indexB] = temp;

                    GameCanvas.lineupCopy[indexA] = GameCanvas.lineups[0][indexA];
                    GameCanvas.lineupCopy[indexB] = GameCanvas.lineups[0][indexB];
                }
            } else {
                // slotB is 11 or higher. The lineup entries are swapped unless gameMode is 2
                // outside a match, and the outgoing player's waiting counter is cleared.
                byte indexA = -1;
                byte indexB = -1;
                if(GameCanvas.gameMode != 2 || GameCanvas.inMatch) {
                    for(byte j = 0; j < 16; j++)
                    {
                        if(GameCanvas.lineups[0][j] == slotA)
                            indexA = j;
                        if(GameCanvas.lineups[0][j] == slotB)
                            indexB = j;
                    }

                    byte temp = GameCanvas.lineups[0][indexA];
                    GameCanvas.lineups[0][indexA] = GameCanvas.lineups[0][indexB];
                    GameCanvas.lineups[0][indexB] = temp;
                    player.waiting = 0;
                }
            }
            // During a match the player who was in slotA gets the same minute update as the
            // incoming player above.
            if(GameCanvas.inMatch)
            {
                player.lastMinute = GameCanvas.minutes-1;
                player.setMinutes(GameCanvas.minutes);
            }
        }
    }

    /**
     * Goal log entries are 6 bytes long, and byte 1 of entry index is matched against byte 8 of
     * each of the 16 player records, so index 2 reads goalLog[13]. The first match returns that
     * player's name from side with a trailing space. No match returns an empty string.
     */
    public static String scorerName(int index, int side)
    {
        for(int k = 0; k < 16; k++)
            if(GameCanvas.goalLog[(index * 6) + 1] == GameCanvas.spriteData[(k * 12) + 8])
            {
                return GameCanvas.playerNames[side][k] + " ";
            }

        return "";
    }

    /**
     * Draws one frame of a marquee clipped to the box. The text moves 3 pixels left per call and
     * restarts at x 240 once it has fully left the box. A 100-pixel text at x 0 restarts when
     * scrollX reaches -102.
     */
    public static void drawScrollingText(String text, int x, int y, int width, int height, int color)
    {
        byte textColor = 0;
        byte anchor = 8;
		GameCanvas.clipLeft = x;
		GameCanvas.clipRight = (x + width) - 2;
        // A false flag means a plain fill with no border. fillRectWithBorder also resets the clip
        // to the whole 240x320 screen.
        fillRectWithBorder(x, y, width, height, color, false);
		GameCanvas.clipEnabled = true;
		// The value drawText returns is kept as the text width for the restart test below.
		GameCanvas.textWidth = GameCanvas.drawText(GameCanvas.graphics, text,GameCanvas.scrollX, y + (height / 2), 1, anchor, textColor);
		GameCanvas.clipEnabled = false;
        GameCanvas.scrollX -= 3;
        if(GameCanvas.scrollX + GameCanvas.textWidth < x)
			GameCanvas.scrollX = 240;
    }

    /**
     * Always draws into a fixed 240x20 strip at y 298. Only id and color affect the output.
     */
    public static void drawLocalizedText(int id, int x, int y, int width, int height, int color)
    {
        String text = Strings.get(id);
        drawScrollingText(text, 0, 298, 240, 20, color);
    }

   public static void drawFormation()
    {
      drawFormationPlayers(true);
    }

    /**
     * Positions come from the formation coordinates of teams[0]. Players with role 1 are shifted 2
     * grid units along x. Visibility is read from homeTeam's outFlag. Screens 51 and 105 add their
     * own pixel offsets, and the player at menuRow is highlighted unless the game is waiting
     * outside a match.
     */
    public static void drawFormationPlayers(boolean rotated)
    {
        for(int j = 0; j < 11; j++)
        {
            Player2 player;
            int role;
            if((role = (player = GameState.teams[0].players[j]).role) == 1)
                computeScreenPos(0, player.formationX + 2, player.formationY, rotated);
            else
                computeScreenPos(0, player.formationX, player.formationY, rotated);
            int offsetX=0;
            int offsetY=0;
            if(GameCanvas.currentScreen == 51)
            {offsetX = -4; offsetY = 8;}
            else if(GameCanvas.currentScreen == 105)
            {offsetY = -12;}
            if(GameState.homeTeam.players[j].outFlag == 0) {
            GameUtil.drawSprite(GameCanvas.boardX + offsetX, GameCanvas.boardY +offsetY , role, j == GameCanvas.menuRow&&(!GameCanvas.isWaiting || GameCanvas.inMatch) );}
        }
    }

    /**
     * computeScreenPos reads these four values. In rotated mode the axes trade places: vpX becomes
     * the bottom edge y + height and width and height are swapped.
     */
    public static void setViewport(int x, int y, int width, int height, boolean rotated)
    {
        if(rotated)
        {
			GameCanvas.vpX = y + height;
			GameCanvas.vpY = x;
			GameCanvas.vpH = width;
			GameCanvas.vpW = height;
        } else
        {
			GameCanvas.vpX = x;
			GameCanvas.vpY = y;
			GameCanvas.vpW = width;
			GameCanvas.vpH = height;
        }
    }

    /**
     * Grid units are multiplied by 32 and scaled from a 1056 by 672 field into the viewport, with
     * grid 0 at its centre. Unrotated, gridX 11 with vpW 200 gives 352 * 200 / 1056 = 66, plus 100
     * and vpX. Rotated, gridY drives boardX and gridX moves boardY upward.
     */
    private static void computeScreenPos(int i, int gridX, int gridY, boolean rotated)
    {
        int scaledX = gridX << 5;
        int scaledY = gridY << 5;
        if(rotated)
        {
			GameCanvas.boardX = (scaledY * GameCanvas.vpW) / 1056 + (GameCanvas.vpH >> 1) + GameCanvas.vpY;
			GameCanvas.boardY = -(scaledX * GameCanvas.vpH) / 672 - (GameCanvas.vpW >> 1) + GameCanvas.vpX;
        } else
        {
			GameCanvas.boardX = (scaledX * GameCanvas.vpW) / 1056 + (GameCanvas.vpW >> 1) + GameCanvas.vpX;
			GameCanvas.boardY = (scaledY * GameCanvas.vpH) / 672 + (GameCanvas.vpH >> 1) + GameCanvas.vpY;
        }
    }

    public static void resetWipe()
    {
        GameCanvas.wipeOffset = 0;
        GameCanvas.wipeShift = 0;
        GameCanvas.labelHeight = 0;
    }

    /**
     * Only the first occurrence of c is replaced. Text without c is returned as it is, so '%' in
     * "Goal %" with "Bob" gives "Goal Bob".
     */
    public static String replaceFirstChar(String text, char c, String replacement)
    {
        int index = 0;
        StringBuffer buffer = new StringBuffer(text);
        if((index = text.indexOf(c)) != -1)
        {
            buffer.deleteCharAt(index);
            return buffer.insert(index, replacement).toString();
        }
        return text;
    }

    public static String replaceFirstCharById(int id, char c, String replacement)
    {
        return replaceFirstChar(Strings.get(id), c, replacement);
    }

    public static void fillRectWithBorder(int x, int y, int w, int h, int fillColor, boolean drawBorder)
    {
		// The clip is reset first so an earlier clip cannot cut into the fill or the border.
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameCanvas.graphics.setColor(fillColor);
		GameCanvas.graphics.fillRect(x, y, w, h);

        if(drawBorder) {
            int height = h;
            int width = w;

            int top = y;
            int left = x;

			// Four black bars, each borderInset thick, frame the box. A thinner black outline is
			// then drawn inside it.
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRect(left, top, width, GameCanvas.borderInset);
			GameCanvas.graphics.fillRect(left, top, GameCanvas.borderInset, height);
			GameCanvas.graphics.fillRect(left, (top + height) -GameCanvas.borderInset, width, GameCanvas.borderInset);
			GameCanvas.graphics.fillRect(((left + width) -GameCanvas.borderInset), top, GameCanvas.borderInset, height);

            int innerLeft = left + GameCanvas.padding;
            int innerTop = top + GameCanvas.padding;
            // The right and bottom lines sit 2 * padding in from the edge, but the left and top
            // sit 1 * padding in. With x 10, width 220 and padding 3, the outline runs from x 13
            // to x 224.
            int innerRight = (left + width) - 2 * GameCanvas.padding;
            int bottomLeftX = left + GameCanvas.padding;
            int innerBottom = (top + height) - 2 * GameCanvas.padding;

			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.drawLine(innerLeft, innerTop, innerRight, innerTop);
			GameCanvas.graphics.drawLine(innerLeft, innerTop, bottomLeftX, innerBottom);
			GameCanvas.graphics.drawLine(innerRight, innerTop, innerRight, innerBottom);
			GameCanvas.graphics.drawLine(bottomLeftX, innerBottom, innerRight, innerBottom);
        }
    }
    /**
     * Only in quick play. Up to 32 candidates are gathered from 4 rows of the 8 columns starting
     * at loadSubstep, leaving out empty cells (-1) and locked teams. otherColumns counts the
     * candidates outside the cursor's column. With more than one candidate, one is drawn at random
     * and loaded as the side 1 team.
     */
    public static void pickRandomOpponent()
    {
        if(GameCanvas.isQuickPlay)
        {
            int i = 0;
            int candidateCount = 0;
            int otherColumns = 0;
            int candidates[][] = new int[32][2];
            for(i = 0; i < 8; i++)
            {
                for(int row = 0; row < 4;row ++)
                {
                    if(GameCanvas.teamGrid[row][i + GameCanvas.loadSubstep] != -1 && !BoardRenderer.isLocked(GameCanvas.teamGrid[row][i + GameCanvas.loadSubstep]))
                    {
						candidates[candidateCount][0] = row;
						candidates[candidateCount][1] = (i + GameCanvas.loadSubstep);
                        candidateCount++;
                        if(i + GameCanvas.loadSubstep != GameCanvas.cursorCol)
                            otherColumns++;
                    }
                }

            }

            if(candidateCount > 1)
            {
				byte cursorTeam = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
				int currentCol = GameCanvas.cursorCol;
                int candidateList[][] = candidates;
                int choice = currentCol;
                byte teamArg = cursorTeam;
                int lastIndex = candidateCount - 1;
                int pick = 0;
                int low = 0;
                int high = lastIndex;
                int pool[][] = candidateList;
                int avoidCol = choice;
                byte avoidTeam = teamArg;
                boolean searching = true;
                int roll;
                if(lastIndex == 0)
                {
                    roll = 0;
                } else
                {
                    if(lastIndex < 0)
                    {
                        low = lastIndex;
                        high = 0;
                    }
                    // pick a random candidate that differs from the cursor team, and from its column while another column has one
                    do
                    {
                        if(!searching)
                            break;
                        roll = Math.abs(GameCanvas.random.nextInt());
                        // Maps the roll onto low..high, so with 5 candidates the pick is roll % 5.
                        pick = (roll % ((high - low) + 1)) + low;
                        if(avoidTeam != GameCanvas.teamGrid[pool[pick][0]][pool[pick][1]] && (pool[pick][1] != avoidCol || otherColumns == 0))
                            searching = false;
                    } while(true);
                    roll = pick;
                }
                choice = roll;
                // If the chosen team is the cursor's team, the next candidate, wrapping around, is
                // used instead.
                if(GameCanvas.teamGrid[candidates[choice][0]][candidates[choice][1]] == GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol])
                    choice = (choice + 1) % candidateCount;
				// sideTeams[1] holds the chosen team id both before and after loadTeam runs.
				GameCanvas.sideTeams[1] = GameCanvas.teamGrid[candidates[choice][0]][candidates[choice][1]];
                GameHelper.loadTeam(1, GameCanvas.teamGrid[candidates[choice][0]][candidates[choice][1]], 1);
				GameCanvas.sideTeams[1] = GameCanvas.teamGrid[candidates[choice][0]][candidates[choice][1]];
            }
        }
    }
  /**
   * Home starts with controlMode 0 and away with 1. Training mode 3 sets home to 1 as well, and
   * mode 2 gives home the default depths. isSwapped makes side 0 attack first, otherwise side 1.
   * Stats, pending events and all 22 players are reset.
   */
  public static void resetGameState()
    {
        GameState.homeTeam.controlMode = 0;
        GameState.awayTeam.controlMode = 1;

        if(GameCanvas.trainingMode == 3)
        GameState.homeTeam.controlMode = 1;
        else if(GameCanvas.trainingMode == 2) {
            GameState.homeTeam.defenceDepth = GameCanvas.defaultDefenceDepth;
            GameState.homeTeam.attackDepth = GameCanvas.defaultAttackDepth;
        }
        GameState.attackSide = GameState.firstSide = GameCanvas.isSwapped ? 0 : 1;
        GameState.secondSide = 1 - GameState.firstSide;
        GameState.homeTeam.isLeftSide = GameCanvas.isSwapped;
        GameState.awayTeam.isLeftSide = !GameCanvas.isSwapped;
        GameState.finished = false;
        GameState.elapsed = 0;
        for(int i = 0; i < 12; i++)
        {
			GameCanvas.matchStats[0][i] = 0;
			GameCanvas.matchStats[1][i] = 0;
        }

        // The scores are copied before they are zeroed, so the first-leg totals survive the reset.
        GameCanvas.firstLegHomeGoals = GameState.homeTeam.score;
        GameCanvas.firstLegAwayGoals = GameState.awayTeam.score;
        GameState.homeTeam.score = 0;
        GameState.awayTeam.score = 0;
        GameCanvas.goalCount = 0;
        GameState.pendingEvent = null;
        GameState.pendingAction = null;
        Player2.pendingOwner = null;
        Player2.pendingSprites[0] = null;
        Player2.pendingSprites[1] = null;
        Player2.pendingFlags[0] = false;
        Player2.pendingFlags[1] = false;
        GameState.lastTeam = -1;
        for(int team = 0; team < 2; team++)
        {
            for(int player = 0; player < 11; player++)
            {
             GameState.teams[team].players[player].reset(0);
             GameState.teams[team].players[player].clearStats();
             GameState.teams[team].players[player].outFlag=0;
            }
        }
    }

    /**
     * Resets state and then sets up the start for the training mode. Mode 4 only places the ball
     * and camera. Modes 2 and 6 start phase 2 at once. Any other mode places a kick-off, starts
     * quick play directly, and otherwise pans in for phase 11, or to a projected point when
     * flagged. A period and score bar are started for every mode except 4.
     */
    public static void startMatch()
    {
        resetGameState();
        GameState.inRound=false;
        // A difficulty below 1 gives stage -2, otherwise -1.
        GameState.stage = GameCanvas.difficulty<1 ? -2 : -1;
        if(GameCanvas.trainingMode == 4)
        {
            Sprite.resetBall(83968, 0);
            GameHelper.updateCamera(true);
            GameState.lastMoveA = 0;
        } else
        {
            if(GameCanvas.trainingMode != 2 && GameCanvas.trainingMode != 6)
            {
                GameLogic.placeForKickOff();
				GameState.lastMoveA = -1;
                GameState.lastMoveB = -1;
                if(GameCanvas.isQuickPlay)
                {
                    GameLogic.startPhase(2, GameState.attackSide, 0, 1536);
                } else
                {
                    if(!GameCanvas.flagged)
                    {
                        Sprite.resetBall(0, 0);
						GameCanvas.panCameraTo(true, 475, 80, 0, -1);
                        GameHelper.updateCamera(true);
                        GameHelper.loadMosaic(0, 2);
                        GameLogic.startPhase(11, GameState.attackSide, 0, 1536);
                        Sprite.resetBall(0, 0);
                    }else {
                     GameState.showCursor=false;
                     GameState.scrollPos=0;
                      GameCanvas.projectPoint(103936, 0, 0);
                            GameCanvas.panCameraTo(true, GameCanvas.screenX, GameCanvas.screenY, 0, -1);
                            GameHelper.updateCamera(true);

                    }
                }
                // isSwapped decides which team's 11 players go to x -153088 and which go to
                // -155648. All of them face direction 4 and stop running.
                for(int k = 0; k < 11; k++)
                {
					Player2 player;
                    (player = GameCanvas.isSwapped ? GameState.homeTeam.players[k] : GameState.awayTeam.players[k]).posX = -153088;
                    player.posY = -86016;
                    player.faceDir = 4;
                    player.reset(0);
                    player.running = false;
					Player2 opponent;
                    (opponent = GameCanvas.isSwapped ? GameState.awayTeam.players[k] : GameState.homeTeam.players[k]).posX = -155648;
                    opponent.posY = -86016;
                    opponent.faceDir = 4;
                    opponent.reset(0);
                    opponent.running = false;
                }
            } else
            {
                GameLogic.startPhase(2, GameState.attackSide, 0, 0);
            }
            GameCanvas.matchPeriod = 0;
            GameCanvas.startPeriod();
            GameCanvas.drawScoreBar();
        }
        // This runs after the mode setup, mode 4 included. It overrides the period, attack side
        // and sides that resetGameState chose, then starts phase 8.
        if(GameCanvas.flagged)
        {
			GameCanvas.matchPeriod = 99;
			GameState.penaltyIndex = 0;
            GameState.attackSide = 0;
            GameState.homeTeam.isLeftSide = true;
            GameState.awayTeam.isLeftSide = false;
            Sprite.resetBall(103936, 256);
            GameHelper.updateCamera(true);
            GameLogic.startPhase(8, GameState.attackSide, 103680, 256);
        }
		GameCanvas.replayStart = 0;
		GameCanvas.replayEnd = 0;
		GameCanvas.bufferReady = false;
		GameCanvas.isReady = false;
        if(GameCanvas.trainingMode == 0 || GameCanvas.trainingMode == 3)
        {
            if(!GameCanvas.flagged && !GameCanvas.isQuickPlay)
                GameUtil.playMusic(2);
        }

    }

  /**
   * Reads a little-endian int from bytes offset to offset + 3. The bytes 0x78, 0x56, 0x34, 0x12
   * give 0x12345678.
   */
  public static int readIntAt(byte data[],int offset)
    {
        return (data[offset + 3] & 0xff) << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8 | data[offset] & 0xff;
    }
  /**
   * Returns false when no text is pending. Otherwise it draws the message box with two options and
   * handles the keys, then returns true. Key 17 moves the selection and key 256 confirms and
   * closes the dialog.
   */
  public static boolean updateDialog() {
        String text;
         GameCanvas.isBusy=false;
        if(GameCanvas.pendingText == null) return false;
        GameCanvas.canvasVisible = true;
        BoardRenderer.createIcons(true,true);
        // This is a reference comparison, so only the same String object from Strings.get(469)
        // takes the taller layout. An equal string held in another object uses the lower box.
        if((text = GameCanvas.pendingText) == Strings.get(469))
        {
            GameCanvas.isBusy = true;
            fillRectWithBorder(10, 57, 220, 164, 394770, true);
            text = GameScreens.wrapText(GameCanvas.pendingText, 216);
            GameCanvas.drawTextBlock(text, 120, GameCanvas.baseY+ GameCanvas.charWidths[1]-48, 10, 1, 1, 0, -1);
        } else
        {
            fillRectWithBorder(10, 87, 220, 164, 394770, true);
            text = GameScreens.wrapText(GameCanvas.pendingText, 200);
            GameCanvas.drawTextBlock(text, 120, GameCanvas.baseY + GameCanvas.charWidths[1]-5,10, 1, 1, 0, -1);
            }
        // The selected option uses frame sequence 57 and the other uses 58. The rows sit at y 144
        // and 176, with their labels at 151 and 183.
        Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, GameCanvas.selectedField == 0 ? 57 : 58, 0, 70, (144), 0, 0);
       Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, GameCanvas.selectedField == 1 ? 57 : 58, 0, 70, (176), 0, 0);
        GameCanvas.drawText(GameCanvas.graphics, Strings.get(210), 120, (151), 1, 1, 0);
        GameCanvas.drawText(GameCanvas.graphics, Strings.get(211), 120, (183), 1, 1, 0);
        if(GameCanvas.isKeyPressed(17))
        {
            GameCanvas.selectedField = 1 - GameCanvas.selectedField;
            GameCanvas.canvasVisible = true;
        } else
        if(GameCanvas.isKeyPressed(256))
        {
            if(GameCanvas.selectedField == 0)
            {
                   // Confirming the first option on screen 141 or 400 moves to screen 401. Screen
                   // 400 first stores the name and password inputs and an id from randomRange(0,
                   // 60000).
                   switch(GameCanvas.currentScreen){
                  case 141:
                  case 400:
                    if(GameCanvas.currentScreen==400)
                    {
                        GameCanvas.accountName=GameCanvas.nameInputs[0].toString();
                        GameCanvas.accountPassword=GameCanvas.nameInputs[1].toString();
                        GameCanvas.accountId=GameUtil.randomRange(0,60000);
                    }
                    GameHelper.setScreen(401);
                        break;
                  }
            }
            // Any confirmation clears pendingText, which closes the dialog, and puts the selection
            // back on the second option for the next dialog.
            GameCanvas.selectedField = 1;
            GameCanvas.pendingText = null;
            GameCanvas.canvasVisible = true;
        }

        // Key flags are cleared on every call while a dialog is shown, so one press acts only
        // once.
        GameCanvas.resetKeyFlags();
        return true;
   }
}
