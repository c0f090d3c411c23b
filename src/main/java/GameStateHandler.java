import java.io.DataInputStream;
import java.io.IOException;

final class GameStateHandler
{
    public static void advanceState()
    {
        try
        {
            switch(GameCanvas.elapsedTicks2)
            {
                case 1:
                    GameCanvas.loadFinished=false;
                    if(GameCanvas.introShown)
                    {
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
                    GameCanvas.boardPieces=new byte[7][];
                    GameCanvas.scoreGrid=new int[7][];
                    GameCanvas.pieceCounts=new int[7];
                    GameCanvas.pieceTotals=new int[7];
                    GameCanvas.menuScroll=0;
                    GameCanvas.paletteBuffer=new int[27363];
                    GameCanvas.idleIcon=GameScreens.loadImage(Strings.get(483),0);
                    GameCanvas.paletteBuffer=null;
                    break;
                case 5:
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
                    GameHelper.loadStrings();
                    break;
                case 9:
                    if(GameCanvas.introShown)
                    {
                        byte tables[]=new byte[900];
                        GameHelper.readResource("/a",tables);
                        for(int c=2;c<9;c++)
                            loadChunk(tables,c);
                    }
                    break;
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
                    SpriteSheet.current.cacheReady=false;
                    SpriteSheet.setCacheSize(100);
                    break;
                case 23:
                    GameCanvas.paletteBuffer=new int[400];
                    if(!(GameCanvas.hasSave||!GameCanvas.isLeftLocked))
                        GameCanvas.cursorImage=GameScreens.loadImage(Strings.get(486),0);
                    break;
               case 25:
                    GameCanvas.colorTables=null;
                    GameCanvas.paletteBuffer=null;
                    break;
               case 27:
                    byte abyte0[]=new byte[900];
                    GameHelper.readResource("/a",abyte0);

                    loadChunk(abyte0,0);
                    loadChunk(abyte0,1);
                    break;
                case 29:
                    GameCanvas.gameState=0;
                    GameState.teamSize=11;
                    GameState.replayMode =false;
                    GameState.cpuMode=false;
                    GameState.isFirstServe=true;
                    GameState.hasSpectators = false;
                    GameState.hasTimeout=false;
                    GameHelper.loadConfig();//instellungen laden
                    break;
                case 31:
                    GameCanvas.hasFinished=false;
                        if(!GameCanvas.introShown)
                        {
                            if(GameState.homeTeam != null && GameState.homeTeam.players[0] != null) 
                            {
                                for(int j = 0; j < 11; j++)
                                {
                                    Player2 playerpersHome = GameState.homeTeam.players[j];
                                    GameState.awayTeam.players[j].outFlag = 0;
                                    playerpersHome.outFlag = 0;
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

    public static void initTables()
    {
        int i = 0;
        SpriteSheet.sprites = new SpriteSheet[10];
        for(i = 0; i < 10; i++)
        {
            SpriteSheet.sprites[i] = new SpriteSheet();
            SpriteSheet.sprites[i].kind = i;
            if(i + 470 != 473 && i + 470 != 471 && i + 470 != 472 && i + 470 != 474)
            {
                if(i != 6)
                    SpriteSheet.sprites[i].load(Strings.get(i + 470));
                if(i >= 8)
                {
					GameCanvas.charWidths[(i - 10) + 2] = (byte)((SpriteSheet.sprites[i].heights[0] << 2) / 3);
					GameCanvas.charOffsets[(i - 10) + 2] = (byte)(GameCanvas.charWidths[(i - 10) + 2] - SpriteSheet.sprites[i].heights[0]);
                }
            }
        }

        for(i = 0; i < Sprite.actorCount; i++)
        {
            Sprite.actors[i].sheet = SpriteSheet.sprites[Sprite.actors[i].type];
            if(Sprite.actors[i].type != 3 && Sprite.actors[i].type != 1 && Sprite.actors[i].type != 2 && Sprite.actors[i].type != 4)
                Sprite.actors[i].setSequence(Sprite.actors[i].seqIndex, true);
        }

        GameCanvas.benchOffset = 3 * GameCanvas.charWidths[1] + 16;
    }

    static void loadChunk(byte abyte0[],int i)
    {
         byte data[]=abyte0;
         byte bt=0;
         // header: chunk count followed by 16-bit chunk offsets
         int readIndex=2+(GameCanvas.readShort(abyte0,bt)<<1);
         if(i!=0)
             readIndex+=GameCanvas.readShort(data,2+(i-1<<1));
        if(i==1)
        {
            byte count;
            GameCanvas.tileGrid=new byte[count=abyte0[readIndex++]][];
            for(int j=0;j<count;j++)
            {
                byte l1=abyte0[readIndex++];
                GameCanvas.tileGrid[j]=new byte[l1];
                System.arraycopy(abyte0,readIndex,GameCanvas.tileGrid[j],0,l1);
                readIndex+=l1;
            }

        }
        else if(i>=2 && i<=7)
        {
            byte count;
            byte abyte1[]=new byte[count=abyte0[readIndex++]];
            System.arraycopy(abyte0,readIndex,abyte1,0,count);
            if(i==2)
               GameCanvas.tableOrder=abyte1;
            else if(i==3)
                GameCanvas.columnOrder=abyte1;
            else if(i==4)
               GameCanvas.itemCosts=abyte1;
            else if(i==5)
               GameCanvas.weights=abyte1;
            else if(i==6)
                GameCanvas.soundIds=abyte1;
            else if(i==7)
               GameCanvas.extraBytes=abyte1;
        }
        else if(i==8)
        {
            byte count;
          GameCanvas.rowWidths=new short[count=abyte0[readIndex++]];
            for(int k=0;k<count;k++)
            {
              GameCanvas.rowWidths[k]=GameCanvas.readShort(abyte0,readIndex);
                readIndex+=2;
            }
        }
    }

    static int readShortLE(DataInputStream datainputstream)
        throws IOException
    {
        int i,lw,hw;
        return i=(lw=datainputstream.readByte()&0xff)|(hw=datainputstream.readByte()&0xff)<<8;
    }

    static int readIntLE(DataInputStream datainputstream)
        throws IOException
    {
        int i,w0,w1,w2;
        return i=(w2=(w1=(w0=datainputstream.readByte()&0xff)| (datainputstream.readByte()&0xff)<<8)|(datainputstream.readByte()&0xff)<<16)|(datainputstream.readByte()&0xff)<<24;
    }

  static void swapSlots(int slotA, int slotB)
    {
        int k = 0;
        int l = 0;
        byte byte1 = 0;
        k = 0 + slotA * 12;
        l = 0 + slotB * 12;
       
        for(int i1 = 0; i1 < 12; i1++)
        {
            byte1 = GameCanvas.spriteData[k + i1];
            byte abyte0[] = GameCanvas.spriteData;
            int k1 = k + i1;
            abyte0[k1] = GameCanvas.spriteData[l + i1];
            abyte0[l + i1] = byte1;
        }

        String s = GameCanvas.tileNameGroups[0][slotA];
        GameCanvas.tileNameGroups[0][slotA] = GameCanvas.tileNameGroups[0][slotB];
        GameCanvas.tileNameGroups[0][slotB] = s;
        if(slotA < 11)
        {
            Player2 player = GameState.homeTeam.players[slotA];
            if(slotB < 11) {
         Player2  otherplayer = GameState.homeTeam.players[slotB];
                GameCanvas.tempPlayer = new Player2();
                GameCanvas.tempPlayer = otherplayer;
                GameState.homeTeam.players[slotB] = player;
                GameState.homeTeam.players[slotA] = GameCanvas.tempPlayer;
                GameState.homeTeam.players[slotB].number = slotB;
                GameState.homeTeam.players[slotA].number = slotA;
                GameState.onPlayersSwapped(player, otherplayer);

                if(slotA == 0)
                {
                    GameState.homeTeam.goalie = GameState.homeTeam.players[0];
                    GameState.homeTeam.goalie.speed = 14;
                    GameState.homeTeam.goalie.targetX = 1728;
                    GameState.homeTeam.players[slotA].type = 1;
                    GameState.homeTeam.players[slotA].sheet = SpriteSheet.sprites[1];
                    GameState.homeTeam.players[slotB].type = 0;
                    GameState.homeTeam.players[slotB].sheet = SpriteSheet.sprites[0];
                }
                if(GameCanvas.hasFinished)
                {
                    otherplayer.lastMinute = GameCanvas.minutes -1;
                    otherplayer.setMinutes(GameCanvas.minutes);
                    byte byteIndexA = -1;
                    byte byteIndexB = -1;
                    for(byte i = 0; i < 16; i++)
                    {
                        if(GameCanvas.lineups[0][i] == slotA)
                            byteIndexA = i;
                        if(GameCanvas.lineups[0][i] == slotB)
                            byteIndexB = i;
                    }

                    byte temp = GameCanvas.lineups[0][byteIndexA];
                    GameCanvas.lineups[0][byteIndexA] = GameCanvas.lineups[0][byteIndexB];
                    GameCanvas.lineups[0][byteIndexB] = temp;

                    GameCanvas.tileIdsB[byteIndexA] = GameCanvas.lineups[0][byteIndexA];
                    GameCanvas.tileIdsB[byteIndexB] = GameCanvas.lineups[0][byteIndexB];
                }
            } else {
                byte byteIndexA = -1;
                byte byteIndexB = -1;
                if(GameCanvas.gameMode != 2 || GameCanvas.hasFinished) {
                    for(byte j = 0; j < 16; j++)
                    {
                        if(GameCanvas.lineups[0][j] == slotA)
                            byteIndexA = j;
                        if(GameCanvas.lineups[0][j] == slotB)
                            byteIndexB = j;
                    }

                    byte temp = GameCanvas.lineups[0][byteIndexA];
                    GameCanvas.lineups[0][byteIndexA] = GameCanvas.lineups[0][byteIndexB];
                    GameCanvas.lineups[0][byteIndexB] = temp;
                    player.waiting = 0;
                }
            }
            if(GameCanvas.hasFinished)
            {
                player.lastMinute = GameCanvas.minutes-1;
                player.setMinutes(GameCanvas.minutes);
            }
        }
    }

    public static String lookupName(int i, int j)
    {
        for(int k = 0; k < 16; k++)
            if(GameCanvas.cellData[(i * 6) + 1] == GameCanvas.spriteData[0 + (k * 12) + 8])
            {
                return GameCanvas.tileNameGroups[j][k] + " ";
            }

        return "";
    }

    public static void drawCenteredText(String s, int i, int j, int k, int l, int i1)
    {
        byte byte0 = 0;
        byte byte1 = 8;
		GameCanvas.clipLeft = i;
		GameCanvas.clipRight = (i + k) - 2;
        fillRectWithBorder(i, j, k, l, i1, false);
		GameCanvas.clipEnabled = true;
		GameCanvas.textWidth = GameCanvas.drawText(GameCanvas.graphics, s,GameCanvas.scrollX, j + (l / 2), 1, byte1, byte0);
		GameCanvas.clipEnabled = false;
        GameCanvas.scrollX -= 3;
        if(GameCanvas.scrollX + GameCanvas.textWidth < i)
			GameCanvas.scrollX = 240;
    }

    public static void drawLocalizedText(int id, int i, int j, int k, int l, int i1)
    {
        String s = Strings.get(id);
        drawCenteredText(s, 0, 298, 240, 20, i1);
    }

   public static void drawBoard()
    {
      drawBoardPieces(true);
    }

    public static void drawBoardPieces(boolean flag)
    {
        for(int j = 0; j < 11; j++)
        {
            Player2 player;
            int k;
            if((k = (player = GameState.teams[0].players[j]).role) == 1)
                computeScreenPos(0, player.formationX + 2, player.formationY, flag);
            else
                computeScreenPos(0, player.formationX, player.formationY, flag);
            int k1=0;
            int l1=0;
            if(GameCanvas.keyCode == 51)
            {k1 = -4; l1 = 8;}
            else if(GameCanvas.keyCode == 105)
            {l1 = -12;}
            if(GameState.homeTeam.players[j].outFlag == 0) {
            GameUtil.drawSprite(GameCanvas.boardX + k1, GameCanvas.boardY +l1 , k, j == GameCanvas.hintLevel&&(!GameCanvas.isWaiting || GameCanvas.hasFinished) );}
        }
    }

    public static void setViewport(int i, int j, int k, int l, boolean flag)
    {
        if(flag)
        {
			GameCanvas.vpX = j + l;
			GameCanvas.vpY = i;
			GameCanvas.vpH = k;
			GameCanvas.vpW = l;
        } else
        {
			GameCanvas.vpX = i;
			GameCanvas.vpY = j;
			GameCanvas.vpW = k;
			GameCanvas.vpH = l;
        }
    }

    private static void computeScreenPos(int i, int j, int k, boolean flag)
    {
        int l = j << 5;
        int i1 = k << 5;
        if(flag)
        {
			GameCanvas.boardX = (i1 * GameCanvas.vpW) / 1056 + (GameCanvas.vpH >> 1) + GameCanvas.vpY;
			GameCanvas.boardY = -(l * GameCanvas.vpH) / 672 - (GameCanvas.vpW >> 1) + GameCanvas.vpX;
        } else
        {
			GameCanvas.boardX = (l * GameCanvas.vpW) / 1056 + (GameCanvas.vpW >> 1) + GameCanvas.vpX;
			GameCanvas.boardY = (i1 * GameCanvas.vpH) / 672 + (GameCanvas.vpH >> 1) + GameCanvas.vpY;
        }
    }

    public static void resetCounters()
    {
        GameCanvas.wipeOffset = 0;
        GameCanvas.wipeShift = 0;
        GameCanvas.labelHeight = 0;
    }

    public static String replaceFirstChar(String s, char c, String s1)
    {
        int i = 0;
        StringBuffer stringbuffer = new StringBuffer(s);
        if((i = s.indexOf(c)) != -1)
        {
            stringbuffer.deleteCharAt(i);
            return stringbuffer.insert(i, s1).toString();
        }
        return s;
    }

    public static String replaceFirstCharById(int id, char c, String s1)
    {
        return replaceFirstChar(Strings.get(id), c, s1);
    }

    public static void fillRectWithBorder(int x, int y, int w, int h, int fillColor, boolean drawBorder)
    {
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameCanvas.graphics.setColor(fillColor);
		GameCanvas.graphics.fillRect(x, y, w, h);

        if(drawBorder) {
            int height = h;
            int width = w;

            int top = y;
            int left = x;

			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRect(left, top, width, GameCanvas.borderInset);
			GameCanvas.graphics.fillRect(left, top, GameCanvas.borderInset, height);
			GameCanvas.graphics.fillRect(left, (top + height) -GameCanvas.borderInset, width, GameCanvas.borderInset);
			GameCanvas.graphics.fillRect(((left + width) -GameCanvas.borderInset), top, GameCanvas.borderInset, height);

            int x1 = left + GameCanvas.padding;
            int y1 = top + GameCanvas.padding;
            int x2 = (left + width) - 2 * GameCanvas.padding;
            int x3 = left + GameCanvas.padding;
            int y2 = (top + height) - 2 * GameCanvas.padding;

			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.drawLine(x1, y1, x2, y1);
			GameCanvas.graphics.drawLine(x1, y1, x3, y2);
			GameCanvas.graphics.drawLine(x2, y1, x2, y2);
			GameCanvas.graphics.drawLine(x3, y2, x2, y2);
        }
    }
    public static void chooseRandomPiece()
    {
        if(GameCanvas.isPlayerFirst)
        {
            int i = 0;
            int j = 0;
            int otherColumns = 0;
            int ai[][] = new int[32][2];
            for(i = 0; i < 8; i++)
            {
                for(int l = 0; l < 4;l ++)
                {
                    if(GameCanvas.tileGrid[l][i + GameCanvas.loadSubstep] != -1 && !BoardRenderer.isUnlocked(GameCanvas.tileGrid[l][i + GameCanvas.loadSubstep]))
                    {
						ai[j][0] = l;
						ai[j][1] = (i + GameCanvas.loadSubstep);
                        j++;
                        if(i + GameCanvas.loadSubstep != GameCanvas.cursorCol)
                            otherColumns++;
                    }
                }

            }

            if(j > 1)
            {
				byte byte0 = GameCanvas.tileGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
				int k = GameCanvas.cursorCol;
                int ai1[][] = ai;
                int i1 = k;
                byte byte1 = byte0;
                int j1 = 0;
                int k1 = 0;
                int l1 = j - 1;
                int i2 = 0;
                int j2 = 0;
                int k2 = l1;
                int ai2[][] = ai1;
                int l2 = i1;
                byte byte2 = byte1;
                boolean flag = true;
                int l3;
                if(l1 == 0)
                {
                    l3 = 0;
                } else
                {
                    if(l1 < 0)
                    {
                        j2 = l1;
                        k2 = 0;
                    }
                    // pick a random candidate that differs from the current tile, and from its column while another column has one
                    do
                    {
                        if(!flag)
                            break;
                        l3 = Math.abs(GameCanvas.random.nextInt());
                        i2 = (l3 % ((k2 - j2) + 1)) + j2;
                        if(byte2 != GameCanvas.tileGrid[ai2[i2][0]][ai2[i2][1]] && (ai2[i2][1] != l2 || otherColumns == 0))
                            flag = false;
                    } while(true);
                    l3 = i2;
                }
                i1 = l3;
                byte byte3;
                if((byte3 = GameCanvas.tileGrid[ai[i1][0]][ai[i1][1]]) == GameCanvas.tileGrid[GameCanvas.cursorRow][GameCanvas.cursorCol])
                    i1 = (i1 + 1) % j;
				GameCanvas.cursorPos[1] = GameCanvas.tileGrid[ai[i1][0]][ai[i1][1]];
                GameHelper.loadRecord(1, GameCanvas.tileGrid[ai[i1][0]][ai[i1][1]], 1);
				GameCanvas.cursorPos[1] = GameCanvas.tileGrid[ai[i1][0]][ai[i1][1]];
            }
        }
    }
  public static void resetGameState()
    {
        GameState.homeTeam.controlMode = 0;
        GameState.awayTeam.controlMode = 1;

        if(GameCanvas.gameState == 3)
        GameState.homeTeam.controlMode = 1;
        else if(GameCanvas.gameState == 2) {
            GameState.homeTeam.offsetX = GameCanvas.savedX;
            GameState.homeTeam.offsetY = GameCanvas.savedY;
        }
        GameState.attackSide = GameState.firstSide = GameCanvas.isSwapped ? 0 : 1;
        GameState.secondSide = 1 - GameState.firstSide;
        GameState.homeTeam.isLeftSide = GameCanvas.isSwapped;
        GameState.awayTeam.isLeftSide = !GameCanvas.isSwapped;
        GameState.finished = false;
        GameState.elapsed = 0;
        for(int i = 0; i < 12; i++)
        {
			GameCanvas.pieceStats[0][i] = 0;
			GameCanvas.pieceStats[1][i] = 0;
        }

        GameCanvas.lastMenuIndex = GameState.homeTeam.score;
        GameCanvas.lastSubIndex = GameState.awayTeam.score;
        GameState.homeTeam.score = 0;
        GameState.awayTeam.score = 0;
        GameCanvas.actionCount = 0;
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
             GameState.teams[team].players[player].clearState();
             GameState.teams[team].players[player].outFlag=0;
            }
        }
    }

    public static void startLevel()
    {
        resetGameState();
        GameState.inRound=false;
        GameState.stage = GameCanvas.difficulty<1 ? -2 : -1;
        if(GameCanvas.gameState == 4)
        {
            Sprite.resetPuck(83968, 0);
            GameHelper.updateCamera(true);
            GameState.lastMoveA = 0;
        } else
        {
            if(GameCanvas.gameState != 2 && GameCanvas.gameState != 6)
            {
                GameLogic.resetLevel();
				GameState.lastMoveA = -1;
                GameState.lastMoveB = -1;
                if(GameCanvas.isPlayerFirst)
                {
                    GameLogic.applyMove(2, GameState.attackSide, 0, 1536);
                } else
                {
                    if(!GameCanvas.flagged)
                    {
                        Sprite.resetPuck(0, 0);
						GameCanvas.startDrag(true, 475, 80, 0, -1);
                        GameHelper.updateCamera(true);
                        GameHelper.loadMap(0, 2);
                        GameLogic.applyMove(11, GameState.attackSide, 0, 1536);
                        Sprite.resetPuck(0, 0);
                    }else {
                     GameState.showCursor=false;
                     GameState.scrollPos=0;
                      GameCanvas.projectPoint(103936, 0, 0);
                            GameCanvas.startDrag(true, GameCanvas.screenX, GameCanvas.screenY, 0, -1);
                            GameHelper.updateCamera(true);

                    }
                }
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
                GameLogic.applyMove(2, GameState.attackSide, 0, 0);
            }
            GameCanvas.actionCode = 0;
            GameCanvas.startRound();
            GameCanvas.drawScoreBar();
        }
        if(GameCanvas.flagged)
        {
			GameCanvas.actionCode = 99;
			GameState.penaltyIndex = 0;
            GameState.attackSide = 0;
            GameState.homeTeam.isLeftSide = true;
            GameState.awayTeam.isLeftSide = false;
            Sprite.resetPuck(103936, 256);
            GameHelper.updateCamera(true);
            GameLogic.applyMove(8, GameState.attackSide, 103680, 256);
        }
		GameCanvas.timerBase = 0;
		GameCanvas.timerEnd = 0;
		GameCanvas.bufferReady = false;
		GameCanvas.isReady = false;
        if(GameCanvas.gameState == 0 || GameCanvas.gameState == 3)
        {
            if(!GameCanvas.flagged && !GameCanvas.isPlayerFirst)
                GameUtil.playMusic(2);
        }

    }

  public static int readIntAt(byte abyte0[],int i)
    {
        return (abyte0[i + 3] & 0xff) << 24 | (abyte0[i + 2] & 0xff) << 16 | (abyte0[i + 1] & 0xff) << 8 | abyte0[i] & 0xff;
    }
  public static boolean updateDialog() {
        String s;
         GameCanvas.isBusy=false;
        if(GameCanvas.pendingText == null) return false;
        GameCanvas.canvasVisible = true;
        BoardRenderer.createIcons(true,true);
        if((s = GameCanvas.pendingText) == Strings.get(469))
        {
            GameCanvas.isBusy = true;
            fillRectWithBorder(10, 57, 220, 164, 394770, true);
            s = GameScreens.wrapText(GameCanvas.pendingText, 216);
            GameCanvas.drawTextBlock(s, 120, GameCanvas.baseY+ GameCanvas.charWidths[1]-48, 10, 1, 1, 0, -1);
        } else
        {
            fillRectWithBorder(10, 87, 220, 164, 394770, true);
            s = GameScreens.wrapText(GameCanvas.pendingText, 200);
            GameCanvas.drawTextBlock(s, 120, GameCanvas.baseY + GameCanvas.charWidths[1]-5,10, 1, 1, 0, -1);
            }
        Sprite.sideGoal.sheet.drawDefaultPalette(GameCanvas.graphics, GameCanvas.selectedField == 0 ? 57 : 58, 0, 70, (144), 0, 0);
       Sprite.sideGoal.sheet.drawDefaultPalette(GameCanvas.graphics, GameCanvas.selectedField == 1 ? 57 : 58, 0, 70, (176), 0, 0);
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
                   switch(GameCanvas.keyCode){
                  case 141:
                  case 400:
                    if(GameCanvas.keyCode==400)
                    {
                        GameCanvas.playerName2=GameCanvas.nameInputs[0].toString();
                        GameCanvas.programId=GameCanvas.nameInputs[1].toString();
                        GameCanvas.extraFlags=GameUtil.randomRange(0,60000);
                    }
                    GameHelper.setScreen(401);
                        break;
                  }
            }
            GameCanvas.selectedField = 1;
            GameCanvas.pendingText = null;
            GameCanvas.canvasVisible = true;
        }

        GameCanvas.resetKeyFlags();
        return true;
   }
}
