/*
 * Runs the game's fixed-tick loop on its own thread and paints into an off-screen image that
 * paint() copies to the display. Each tick latches the keys gathered by keyPressed, advances the
 * shared counters and dispatches on gameMode to loading, the title, the menus or the match. Menu
 * screens are chosen by currentScreen and drawn by drawScreen and its helpers through the
 * sprite-font text routines. The rest of the class is shared static state plus competition
 * helpers: team slots, round-robin fixtures, league tables, the saveBuffer layout, the lock record
 * and multi-tap name entry.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Raised by one in each startPeriod call. Periods above 2 last 15 minutes and show their clock
     * from 90. playFrame refuses the pause key while it is 99.
     */
    static int matchPeriod;
    /**
     * Number of six-int entries written to goalLog; recordGoal stops adding at 64 (384 / 6).
     */
    static int goalCount;
    static int activeInput;
    static int matchResult;
    static int animFrame;
    static int awayDotColor;
    static int awayLineColor;
    static int bannerHeight = 39;
    static int barMax = 74;
    static int barPosition = 60;
    static int barX;
    static int baseRow;
    static int baseSpan;
    static int baseX;
    static int baseY = 180;
    static int benchOffset;
    static int bestIndex;
    static int blinkTimer;
    static int competitionSize;
    static int boardX;
    static int boardY;
    static int addedSeconds;
    static int addedMinutes;
    static int bonusValue;
    static int borderInset = 1;
    static int cameraX;
    static int cameraY;
    static int chunkLength;
    static int clipLeft;
    static int clipRight;
    static int cosValue = 222;
    static int smallCup;
    static int currentFrameIndex;
    static int userSlot;
    static int cursorCol;
    static int cursorRow;
    static int dialogCode;
    static int kitChoice;
    static int difficulty;
    static int aiDifficulty;
    static int quitOrigin;
    static int competition;
    static int digitBase = 26;
    static int displayedBarPos;
    static int stateTicks;
    static int endScore;
    static int entryMode;
    static int accountId;
    static int fadeLevel;
    static int focusCol;
    static int focusIndex;
    static int frameCount;
    static int frameCountLimit;
    static int drawsAllowed;
    /**
     * Tick length in milliseconds. run sleeps the rest of it after each frame and passes it to
     * Sprite.addTime, so animation time moves 80 ms per tick however long the frame really took.
     */
    static int frameMs = 80;
    static int gameMode;
    static int trainingMode;
    static int gameType;
    static int hubPage;
    static int gateCheck;
    static int gateStreak;
    static int hintIndex;
    static int menuRow;
    static int historyDepth;
    static int homeDotColor;
    static int homeLineColor;
    static int idleTicks;
    static int inputCount;
    static int inputDelay;
    /**
     * Selects the painter in drawScreen; GameHelper.setScreen changes it.
     */
    static int currentScreen;
    static int previousScreen;
    static int labelHeight;
    static int lastCursorCol;
    static int lastDeltaX;
    static int lastDeltaY;
    static int firstLegHomeGoals;
    static int lastClockSeconds;
    static int lastScreen;
    static int firstLegAwayGoals;
    static int filledSlots;
    static int drawnTileLeft;
    static int drawnTileRight;
    static int drawnTileTop;
    static int drawnTileBottom;
    static int letterBase = 0;
    static int level = 9;
    static int formationCount = GameState.formations.length;
    static int matchesPlayed;
    static int formationIndex;
    static int lineHeight = 39;
    static int listOffsetY;
    static int tacticPreset;
    static int loadSubstep;
    static int lowerBound;
    static int maxX;
    static int maxY;
    static int menuScroll;
    static int messageId;
    static int messageY;
    static int minutes;
    static int panTicks;
    static int fixtureCount;
    static int clockSeconds;
    static int cameraMode;
    static int nameMode;
    static int nextOpponent;
    static int opponentGoals;
    static int originX;
    static int originY;
    static int userGoals;
    static int pType;
    static int padding = 3;
    static int pageGroup;
    static int pageIndex;
    static int pageSubstate;
    static int pageWidth = 7;
    static int pendingCount;
    /**
     * OR of the key bits from every keyPressed since the last tick; run moves it into pressedKeys
     * and clears it at the start of each frame.
     */
    static int pendingKeys;
    static int pendingScreen;
    static int pendingSkip = 3;
    static int pieceCount;
    static int playerCount;
    static int unlockedTeam;
    static int matchday;
    static int prevSkip;
    static int progressLevel;
    static int projX;
    static int projY;
    static int rangeCount;
    static int rangeStart;
    static int repeatKey;
    static int returnScreen;
    static int rewardLevel;
    static int matchLengthIndex;
    static int rowCount;
    static int rowY;
    static int lastWonCompetition;
    static int homeKitId;
    static int awayKitId;
    static int careerClub;
    static int defaultDefenceDepth;
    static int defaultAttackDepth;
    static int userPlace;
    static int screenX;
    static int screenY;
    static int tacticSliderX;
    static int scrollRow;
    static int scrollX;
    static int selectedField;
    static int panHoldTicks;
    static int selectedSlot = -1;
    static int longSleeves;
    static int settingThree;
    static int shiftCount;
    static int shiftTarget;
    static int sinValue = 128;
    /**
     * resetLineup derives reserveCounts from this as 14 minus it, which gives 11 with the default
     * 3.
     */
    static int substitutionsLeft = 3;
    static int skipCounter;
    static int spanH;
    static int spanW;
    static int spanX;
    static int tacticSliderY;
    static int scrollSpeed = 2;
    static int startScore;
    static int startTick;
    static int startX;
    static int startY;
    static int startingSide;
    static int statsPage;
    static int subMode;
    static int subState;
    static int targetX;
    static int targetY;
    static int homeKitShade;
    static int awayKitShade;
    static int homeKitColor;
    static int awayKitColor;
    static int textBaseY;
    static int textWidth;
    static int textX;
    static int tickCount;
    static int pendingCellCount;
    static int mosaicHeight;
    static int mosaicWidth;
    static int timeLimitMs;
    static int replayStart;
    static int replayEnd;
    static int replayPos;
    static int totalPoints;
    static int periodLength;
    static int trackBase;
    static int trackCenter;
    static int trackEnd;
    static int trackStart;
    static int unlockCount;
    /**
     * Nine bits of team-lock flags; accessLockInfo masks whatever it reads with 511, so the bits
     * above the ninth are never restored.
     */
    static int lockedTeams = 511;
    static int upperBound;
    static int variantIndex;
    static int velocityX;
    static int velocityY;
    static int vpH;
    static int vpW;
    static int vpX;
    static int vpY;
    static int width;
    static int wipeOffset;
    static int wipeShift;
    static boolean awaitingConfirm;
    static boolean blinkPhase;
    static boolean bufferReady;
    static boolean extraTimeOnDraw;
    static boolean penaltiesOnDraw;
    static boolean canvasVisible;
    static boolean clipEnabled;
    static boolean dirty;
    static boolean exitPending;
    static boolean extraFlag;
    static boolean flagged;
    static boolean fullyLoaded;
    static boolean gameOver;
    static boolean hasSavedCompetition;
    static boolean hasExtraOption = true;
    static boolean inMatch;
    static boolean hasItemA;
    static boolean hasItemB;
    static boolean isSecondLeg;
    static boolean hasOverlay;
    static boolean hasSave;
    static boolean soundOn;
    static boolean hidden;
    static boolean hideCursor;
    static boolean inputFull;
    static boolean inputLocked;
    static boolean introDone;
    static boolean introShown = true;
    static boolean isAtTarget;
    static boolean isBusy;
    static boolean isCompact;
    static boolean isConfirmed;
    static boolean panHolding;
    static boolean isEliminated;
    static boolean inAddedTime;
    static boolean isShootout;
    static boolean isHomeSide;
    static boolean isKnockout;
    static boolean isLastPage;
    static boolean isLeftLocked;
    static boolean isLocked;
    static boolean isMultiplayer;
    static boolean isOvertime;
    static boolean isPaused;
    static boolean isQuickPlay;
    static boolean isPlaying;
    static boolean mapRedrawPending;
    static boolean isReady;
    static boolean snapPending;
    static boolean isRestarted;
    static boolean isRightLocked;
    static boolean isSaved;
    static boolean isSelectingTarget;
    static boolean isSettled;
    static boolean isShifting;
    static boolean isSmallScreen;
    static boolean isSwapped;
    static boolean isTimeUp;
    static boolean isTransitioning;
    static boolean isTutorial;
    static boolean isWaiting;
    static boolean loadFinished;
    static boolean needsPop;
    static boolean needsRedraw;
    static boolean offscreenReady;
    static boolean overlayPass;
    static boolean overlayReady;
    static boolean overlayVisible;
    static boolean pendingAnim;
    static boolean pendingPress;
    static boolean pointerReleased;
    static boolean returnToMenu;
    static boolean scrollPending;
    static boolean selectionDone;
    static boolean showIndicators;
    static boolean showIntro;
    static boolean showStats;
    static boolean showTrack;
    static boolean showingDialog;
    static boolean skipFrame;
    static boolean spinnerActive;
    static boolean stateChanged;
    static boolean targetChanged;
    static boolean textClipped;
    static boolean wasPlayed;
    static boolean wasSelected;
    static int[] barLevels = new int[16];
    /**
     * Six ints per goal (side, scorer number, scorer's team index, minute, seconds, -1), so 384
     * entries hold 64 goals.
     */
    static int[] goalLog = new int[384];
    static int[] pickedGridCells = new int[4];
    static int[] charOffsets = new int[2];
    static int[] charSpacing = {1, 1};
    static int[] charWidths = new int[2];
    static int[] colorPalette = {0xE0E000, 0x0060E0, 0x00C000, 0xE00000};
    static int[] sideTeams = new int[2];
    static int[] layerFrameBase = new int[2];
    static int[] careerScores = new int[80];
    static int[] emptySlots = {-1, -1, -1, -1, -1, -1, -1};
    static int[] cupColorCounts = new int[7];
    static int[] cupIndexBits = new int[7];
    static int[] palette = {0x000000, 0x303030, 0xE00000, 0xE08000, 0xE0E000, 0x00C000};
    static int[] paletteBuffer;
    static int[] pauseDelays = new int[9];
    static int[] pieceCounts;
    static int[] pieceTotals;
    static int[] kitPalettes = new int[2];
    static int[] reserveCounts = new int[2];
    static int[] roundOffsets = {0, 16, 24, 28, 30};
    static int[] rowPositions = {76, 106, 136};
    static int[] slotStates = new int[2];
    /**
     * One entry per mosaic cell of a 42 by 28 grid, packed as x << 8 | y by startMosaicFrame.
     */
    static int[] pendingCells = new int[42 * 28];
    static byte[] bracket = new byte[32];
    static byte[] mosaicCells = new byte[42 * 28];
    static byte[] entrants = new byte[40];
    static byte[] columnOrder;
    static byte[] extraBytes;
    static byte[] formTrend = new byte[10];
    static byte[] matchLengths;
    static byte[] fixtures = new byte[64];
    static byte[] teamHistory = new byte[292];
    static byte[] saveBuffer = new byte[305];
    static byte[] sortedOrder;
    static byte[] soundIds;
    static byte[] spriteData = new byte[384];
    static byte[] teamData;
    static byte[] tableOrder;
    /**
     * Identity order 0..15; resetLineup writes the same order into lineups for a side.
     */
    static byte[] lineupOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    static byte[] lineupCopy = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    static byte[] weights;
    static Image activeIcon;
    static Image barFrameImage;
    static Image barImage;
    static Image cursorImage;
    static Image fontImage;
    static Image iconImage;
    static Image idleIcon;
    static Image indicatorOn;
    static Image introImage;
    static Image offscreenImage;
    static Image panelImage;
    static Image tipImage;
    /**
     * [round][team] gives the opponent's index within the division, plus the team count when the
     * row's team plays away (see buildRoundRobin).
     */
    static byte[][] leagueSchedule;
    static byte[][] cupRleData;
    static byte[][] mapTiles;
    static byte[][] mapTileFlags;
    /**
     * One row per competition slot. Column 0 holds the team's rating byte, column 1 the points,
     * and columns 2-4 are counted by updateLeague per result. Columns 5-6 are read as one
     * big-endian short by sortLeagueTable as its tie-breaker.
     */
    static byte[][] standings = new byte[40][8];
    static byte[][] imageDataSets = new byte[4][];
    static byte[][] lineups = new byte[2][16];
    static byte[][] resourceTable = new byte[9][];
    static byte[][] teamGrid;
    static String currentMessage;
    static String dialogText;
    static String hintSuffix = "";
    static String hintText = "";
    static String nameInput = "";
    static String pendingText;
    static String accountName = "";
    static String accountPassword = "";
    static String statusText;
    static int[][] colorTable;
    static int[][] colorTables;
    static int[][] matchStats = new int[2][12];
    static int[][] polyX = new int[2][6];
    static int[][] polyY = new int[2][6];
    static int[][] cupPalettes;
    static byte[][] teamSkills = new byte[2][8];
    static long currentTime;
    static long clockMillis;
    static long gcTimeout;
    static long lastKeyTime;
    static int lastRawKey;
    static int tapKey;
    static long lastTimeMillis;
    static long nextRefreshTime;
    static short[] squadAssists = new short[16];
    static short[] replayRecord = new short[160];
    static short[] squadRatings = new short[16];
    static short[] replayBuffer;
    static short[] squadGoals = new short[16];
    static short[] rowWidths;
    static Graphics barGraphics;
    static Graphics bufferGraphics1;
    static Graphics bufferGraphics3;
    static Graphics iconGraphics;
    static Graphics mapGraphics;
    static Graphics graphics;
    /**
     * Created during class initialisation through newSheet, so these sheets exist before any load
     * call; helpList is not created here.
     */
    static SpriteSheet aboutList = newSheet();
    static SpriteSheet helpList;
    static SpriteSheet optionList = newSheet();
    static SpriteSheet powerBar = newSheet();
    static SpriteSheet titleList = newSheet();
    static String[] helpLines;
    static String[] creditLines;
    static int[] difficultyLabels = {80, 82};
    static String[] itemNames;
    static String[] labels = {"", ""};
    static String[] menuHeaders = new String[2];
    static String[] nameTable;
    static Object focusedPanel;
    static Object fontSet;
    static Object introData;
    static Image[] backgroundImages = new Image[4];
    static Image[] tileImages;
    static SpriteSheet[] extraSheets;
    static Player2 tempPlayer;
    static Random random = new Random();
    static RecordStore recordStore;
    static Sprite cameraTarget;
    static StringBuffer[] nameInputs = new StringBuffer[3];
    static String[][] playerNames = new String[2][16];
    static byte radarBackground;
    static javax.microedition.media.Player player;
    static short[][][] rankTable;

    /**
     * The loop in run keeps going while this is true.
     */
    static boolean running;
    /**
     * Back buffer with a 64-pixel margin on the right and bottom; every painter draws through
     * graphics into it and paint only copies it.
     */
    private static Image screenImage;
    /**
     * Keys newly pressed before this tick, frozen for the whole frame, so every handler in one
     * frame sees the same presses and a press is seen by one frame only.
     */
    private static int pressedKeys;
    /**
     * Keys currently down: set by keyPressed and cleared per key by keyReleased, independent of
     * the tick.
     */
    private static int heldKeys;

    /**
     * Text ids of the rows of the screen each array is named after; drawMenuItems draws one row
     * per entry.
     */
    static final int[] menu101 = {33, 34, 35, 36, 37, 38};
    static final int[] menu137 = {39, 40, 41, 42};
    static final int[] menu2012 = {43, 44, 45, 46};
    static final int[] menu120 = {56, 57, 58, 59, 60, 61};
    static final int[] menu3 = {51, 52, 53, 54, 55};
    static final int[] menu110 = {47, 48};
    static final int[] menu131 = {261, 262, 263};
    static final int[] menuLeagues = {83, 84};
    static final int[] menuYesNo = {210, 211};
    static final int[] menu141 = {113, 111, 12, 110, 112};
    /**
     * Indexed by difficulty + 1 on screen 123, so difficulty must lie in -1..2.
     */
    static final int[] resultTexts = {101, 102, 99, 100};

    /**
     * Thread body: creates the back buffer, loads the sounds, then runs one frame per pass until
     * running is cleared, aiming at one pass per frameMs.
     */
    public void run() {
        // 64 pixels of margin: sprites drawn with drawRGB across the right or bottom edge stay inside the image
        screenImage = Image.createImage(240 + 64, 320 + 64);
        graphics = screenImage.getGraphics();
        GameUtil.loadSounds();
        running = true;
        while (running) {
            long frameStart = System.currentTimeMillis();
            // Copying then clearing makes a key that was pressed and released between two ticks
            // still count once in the next frame.
            pressedKeys = pendingKeys;
            pendingKeys = 0;
            skipFrame = false;
            ++currentTime;
            ++tickCount;
            ++stateTicks;
            ++blinkTimer;
            // Animation time advances by the fixed tick, not the measured time, so a slow frame
            // does not make sprites jump.
            Sprite.addTime(frameMs);
            // The frame code can count on a buffer here, since the loop re-creates it with 305
            // bytes whenever it is null.
            if (saveBuffer == null) {
                saveBuffer = new byte[305];
            }
            // Any exception from the frame is printed and dropped, so the screen is still
            // repainted and the loop goes on to the next tick.
            try {
                updateFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // serviceRepaints blocks until paint has run, so the image is on screen before the
            // thread sleeps and the next frame starts drawing over it.
            repaint();
            serviceRepaints();
            // Sleeps for what is left of the tick, at least 10 ms. A 30 ms frame sleeps 50 ms; a
            // 75 ms frame would leave 5 and sleeps 10; an overlong frame also sleeps 10.
            long rest = frameMs - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Copies the back buffer with its top-left corner at the canvas origin (anchor 20 is TOP |
     * LEFT); before run creates the image nothing is drawn.
     */
    protected void paint(Graphics g) {
        if (screenImage != null) {
            g.drawImage(screenImage, 0, 0, 20);
        }
    }

    // one frame of the state that setState wrote: 0 boot, 5 reload, 8 title, 2 menus, 6/3 match start, 4 match
    static void updateFrame() {
        switch (gameMode) {
            case 0:
            case 5:
                GameStateHandler.advanceState();
                GameHelper.drawLoadingScreen();
                break;
            case 8:
                // setState zeroes stateTicks and run increments it before updateFrame, so 1 means
                // the first frame of this state: the title is drawn once and left on the buffer.
                if (stateTicks == 1) {
                    drawBackground();
                    drawLocalizedText(graphics, 294, 120, 140, 1, 9, 0);
                    drawLocalizedText(graphics, 295, 120, 180, 1, 9, 0);
                }
                // Any key at all leaves the title for the menus.
                if (hasPressedKeys()) {
                    introDone = true;
                    setState(2);
                    GameHelper.setScreen(15);
                }
                break;
            case 2:
                // While GameStateHandler.updateDialog reports a dialog, this frame neither reads
                // menu input nor paints the menu.
                if (GameStateHandler.updateDialog()) {
                    break;
                }
                GameScreens.handleInput();
                // handleInput may have left the menus or set skipFrame; the screen is painted only
                // when neither happened.
                if (gameMode == 2 && !skipFrame) {
                    drawScreen();
                    // Painters redraw their static parts only when canvasVisible is true, so
                    // clearing it after a paint means the next frames redraw only what changes
                    // until input sets it again.
                    canvasVisible = false;
                }
                break;
            case 6:
                // Mode 6 loads the match resources before the kick-off; mode 3 goes to the
                // kick-off with what is already loaded.
                loadMatch();
                GameStateHandler.startMatch();
                setState(4);
                break;
            case 3:
                GameStateHandler.startMatch();
                setState(4);
                break;
            case 4:
                playFrame();
                break;
        }
    }

    /**
     * Prepares the match: sets the time limit, swaps menu resources for the match sheets, map and
     * images, builds the off-screen pitch buffer and small HUD images, and empties the replay
     * buffer.
     */
    static void loadMatch() {
        inMatch = true;
        // Minutes to milliseconds: a matchLengths entry of 5 gives 5 * 60 * 1000 = 300000. A limit
        // already set is kept unless this is a quick match.
        if (isQuickPlay || timeLimitMs == 0) {
            timeLimitMs = matchLengths[matchLengthIndex] * 60 * 1000;
        }
        BoardRenderer.createIcons(true, true);
        GameHelper.releaseResources();
        // Sheets 1 to 4 load from the names at text ids 471 to 474.
        for (int i = 1; i < 5; ++i) {
            SpriteSheet.sheets[i].load(Strings.get(470 + i));
        }
        // A 180 by 70 tile map with every cell -1 and a flag array a quarter its size;
        // loadImages(2) below replaces both with the map resource, so these stay only if that read
        // throws first.
        mapTiles = new byte[2][180 * 70];
        mapTileFlags = new byte[2][180 * 70 / 4];
        for (int i = 0; i < 180 * 70; ++i) {
            mapTiles[0][i] = mapTiles[1][i] = -1;
        }
        // maxY below is computed after this call, so it follows the height of the map actually
        // loaded.
        loadImages(2);
        SpriteSheet.setCacheSize(SpriteSheet.cacheSizes[1]);
        for (int layer = 0; layer < 2; ++layer) {
            extraSheets[layer].cacheAllFrames();
        }
        offscreenReady = true;
        // 256 by 336 is the 240 by 320 screen plus 16 pixels each way; mapRedrawPending asks for
        // the whole buffer to be filled on the next draw.
        offscreenImage = Image.createImage(256, 336);
        mapGraphics = offscreenImage.getGraphics();
        mapGraphics.setColor(0x3C8C28);
        mapGraphics.fillRect(0, 0, 256, 336);
        mapRedrawPending = true;
        // Camera x limit: 180 tiles of 16 pixels minus the screen width, 2880 - 240 = 2640.
        maxX = 180 * 16 - 240;
        // Rows are the cell count divided by the 180 columns; 12600 cells give 70 rows, 1120
        // pixels, and a limit of 1120 - 352 = 768.
        maxY = (mapTiles[0].length / 180) * 16 - 352;
        barImage = Image.createImage(100, 13);
        barGraphics = barImage.getGraphics();
        tipImage = Image.createImage(70, 26);
        drawClock();
        // 1290 shorts of recorded play; start, end and position all begin at 0, so the replay is
        // empty.
        replayBuffer = new short[1290];
        replayStart = replayEnd = replayPos = 0;
        bufferReady = false;
        cameraMode = 0;
        for (int i = 0; i < 4; ++i) {
            imageDataSets[i] = new byte[] {0, 0, 1};
        }
    }

    // match frame: play, clock, camera, then the pitch, the sprites and the HUD
    static void playFrame() {
        // Bit 4096 is raw key -7. It pauses only when GameState.phase is 0 and matchPeriod is not
        // 99, then opens the pause screen 3 in menu mode and skips the rest of the frame.
        if (isKeyPressed(4096) && GameState.phase == 0 && matchPeriod != 99) {
            setState(2);
            GameHelper.setScreen(3);
            return;
        }
        // a "press 5" message holds the tutorial until 5, a "well done" (stage 45) for two seconds
        if (trainingMode == 6 && (GameState.stateMessage != 365 && GameState.stateMessage != 376 || isKeyPressed(256))
                && (GameState.stage != 45 || currentTime - GameState.stateStartTime > 25)) {
            GameLogic.runStateMachine();
        }
        // The transition is advanced before drawing, so the black band below uses this tick's
        // count.
        updateTransition();
        GameUtil.renderGame();
        GameHelper.updateClock();
        GameHelper.updateCamera(false);
        // Rendering, the clock or the camera can switch gameMode (for example to a menu screen);
        // the match picture is then not drawn over it.
        if (gameMode != 4) {
            return;
        }
        GameHelper.updateViewport(cameraX, cameraY);
        ScreenRenderer.updateSprites();
        ScreenRenderer.drawGameState();
        GameScreens.drawRadar();
        GameUtil.updateMessageBar();
        GameUtil.drawFlashEffect();
        if (GameState.transitionPending) {
            // Half-height of the black band centred on row 160: tick 5 gives 80 (band 160 high),
            // tick 10 gives 160 (the whole 320 rows), tick 20 gives (30 - 20) * 8 = 80, tick 29
            // gives 8.
            int h = GameState.transitionTicks <= 10 ? GameState.transitionTicks * 16 : (30 - GameState.transitionTicks) * 8;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 160 - h, 240, h << 1);
        }
    }

    // GameLogic.startTransition: the screen closes over 10 frames, the restart moves on to the target step, then it opens over 20
    static void updateTransition() {
        if (!GameState.transitionPending) {
            return;
        }
        // The step changes on tick 10, the frame on which the band covers the whole screen, so the
        // jump to the target step is never visible.
        if (++GameState.transitionTicks == 10) {
            GameState.subPhase = GameState.transitionTarget;
            GameState.phaseTicks = 0;
        }
        if (GameState.transitionTicks >= 30) {
            GameState.transitionPending = false;
        }
    }

    // menu painter of the current screen
    static void drawScreen() {
        // rows stays null for screens that finish drawing inside the switch. Screens that set it
        // fall through to the shared list drawing below with the title text id.
        int[] rows = null;
        int title = -100;
        switch (currentScreen) {
            case 15:
                // 17 is bit 1 | bit 16, up or down from keyMask; either flips the yes/no row
                // between 0 and 1 and asks for a full redraw.
                if (isKeyPressed(17)) {
                    menuRow = 1 - menuRow;
                    canvasVisible = true;
                }
                rows = menuYesNo;
                title = 93;
                break;
            case 101:
                rows = menu101;
                title = 13;
                break;
            case 137:
                // Without the extra option the short list omits id 41; the menuRow mapping on the
                // drawMenuItems call below shows row 3 as row 2.
                rows = hasExtraOption ? menu137 : menu137Short;
                title = 14;
                break;
            case 2012:
                rows = menu2012;
                title = 15;
                break;
            case 120:
                rows = optionRows();
                title = 16;
                break;
            case 124:
                rows = menuYesNo;
                title = inMatch ? 90 : 89;
                break;
            case 3:
                // pauseMenu can switch to another screen in this frame; the recursive call then
                // paints that screen instead of the pause list.
                pauseMenu();
                if (currentScreen != 3) {
                    drawScreen();
                    return;
                }
                rows = menu3;
                title = 8;
                break;
            case 110:
                rows = menu110;
                title = 80 + competition;
                break;
            case 131:
                rows = menu131;
                title = 30;
                break;
            case 139:
                if (canvasVisible) {
                    drawBackground();
                    BoardRenderer.drawSoftKeys(80 + competition, false, true);
                    drawTextBlock(GameScreens.wrapText(Strings.get(returnScreen == 105 ? 92 : 91), 220), 120, 50, 16, 1, 1, 0, -1);
                }
                GameScreens.drawMenuItems(graphics, 120, 120, 2, menuRow, menuYesNo);
                return;
            case 129:
                rows = pageSubstate == 0 ? difficultyLabels : menuLeagues;
                title = pageSubstate == 0 ? 43 : 44;
                break;
            case 51:
                if (canvasVisible) {
                    if (inMatch) {
                        BoardRenderer.drawMenuBackdrop(false, true);
                    } else {
                        drawBackground();
                    }
                    BoardRenderer.drawSoftKeys(24, true, !inMatch);
                }
                ScreenRenderer.drawLineup();
                return;
            case 105:
                drawTactics();
                return;
            case 102:
                drawSettings();
                return;
            case 103:
                drawTeams();
                return;
            case 104:
                drawKits();
                return;
            case 121:
                drawHelp();
                return;
            case 107:
                drawReplay();
                return;
            case 106:
                drawResult();
                return;
            case 132:
                // 132 is only a redirect: it becomes 101 and paints it in the same frame.
                GameHelper.setScreen(101);
                drawScreen();
                return;
            case 401:
                // Screen 401 syncs the record store named cl_sav plus the competition number, then
                // moves to 141 and paints it at once.
                BoardRenderer.syncRecordStore(true, "cl_sav" + competition);
                GameHelper.setScreen(141);
                drawScreen();
                return;
            case 114:
            case 126:
                if (canvasVisible) {
                    drawBackground();
                    BoardRenderer.drawSoftKeys(80 + competition, currentScreen == 114, true);
                }
                // A positive hubPage shows the stat rankings; page 0 shows the league table, but
                // only after the screen's first tick has reset blinkTimer.
                if (hubPage > 0) {
                    BoardRenderer.drawStatRankings();
                } else if (blinkTimer > 0) {
                    // drawRankings scrolls the league table to the user's row on the screen's first tick
                    BoardRenderer.drawRankings();
                }
                return;
            case 115:
            case 116:
                if (canvasVisible) {
                    drawBackground();
                    BoardRenderer.drawSoftKeys(currentScreen == 115 ? 27 : 28, currentScreen == 116, true);
                }
                ScreenRenderer.drawFixtures();
                return;
            case 400:
                GameScreens.drawNameScreen();
                return;
            case 113:
                if (canvasVisible) {
                    drawBackground();
                    BoardRenderer.drawSoftKeys(99, false, true);
                }
                GameHelper.drawChampionScreen();
                if (isConfirmed && !isSaved) {
                    drawText(graphics, Strings.get(126) + " " + nameTable[unlockedTeam], 120, 262, 1, 1, 0);
                }
                return;
            case 112:
                drawMessageScreen(97, Strings.get(98), false, true);
                return;
            case 123:
                // On the last page a fixed text; otherwise the result text for difficulty + 1
                // joined by a '^' line break to text 103.
                drawMessageScreen(80 + competition, isLastPage ? Strings.get(296) : Strings.get(resultTexts[difficulty + 1]) + "^" + Strings.get(103), false, true);
                return;
            case 500:
                drawMessageScreen(31, Strings.get(125), true, true);
                return;
            case 141:
                if (canvasVisible) {
                    drawBackground();
                    BoardRenderer.drawSoftKeys(31, true, true);
                    GameStateHandler.fillRectWithBorder(6, 34, 228, 82, 16777215, true);
                    drawText(graphics, menuHeaders[0], 120, 42, 1, 1, 0);
                    drawText(graphics, Strings.get(230) + ": " + totalPoints, 120, 66, 1, 1, 0);
                    drawText(graphics, Strings.get(231) + " " + (aiDifficulty + 1) + "   " + Strings.get(232) + " " + (matchday + 1) + " " + Strings.get(233) + " 40", 120, 90, 1, 1, 0);
                }
                GameScreens.drawMenuItems(graphics, 120, 124, frameCountLimit, menuRow, menu141);
                return;
            case 142:
                if (canvasVisible) {
                    // teamHistory holds two bytes per menu row from 276: a flag byte that is 1
                    // when there is a winner, then the winner's team index; otherwise "-" is
                    // shown.
                    drawMessageScreen(111, Strings.get(80 + menuRow) + "^^" + (teamHistory[276 + (menuRow << 1)] == 1 ? Strings.get(99) + "^" + nameTable[teamHistory[277 + (menuRow << 1)]] : "-"), true, false);
                }
                return;
            case 143:
                if (canvasVisible) {
                    drawMessageScreen(110, menuHeaders[0] + "^^" + GameState.homeTeam.score + Strings.get(408) + GameState.awayTeam.score + "^^" + menuHeaders[1], true, false);
                    drawIconButton(graphics, 0, 20, 108, 0, true, true);
                    drawIconButton(graphics, 1, 20, 140, 0, true, true);
                }
                return;
            case 119:
                if (canvasVisible) {
                    drawBackground();
                    BoardRenderer.drawSoftKeys(18, true, false);
                }
                BoardRenderer.drawTicker(291, 37);
                return;
        }
        // Screens not listed above paint nothing.
        if (rows == null) {
            return;
        }
        if (canvasVisible) {
            if (inMatch) {
                BoardRenderer.drawMenuBackdrop(false, true);
            } else {
                drawBackground();
            }
            // Screens 101 and 15 pass false as the second soft-key argument; every other list
            // screen passes true.
            BoardRenderer.drawSoftKeys(title, currentScreen != 101 && currentScreen != 15, true);
        }
        // Screen 137 without the extra option has three rows, so a menuRow of 3 is drawn as row 2;
        // every other case draws menuRow as it stands.
        GameScreens.drawMenuItems(graphics, 120, 74, rows.length, currentScreen == 137 && !hasExtraOption && menuRow == 3 ? 2 : menuRow, rows);
        if (currentScreen == 120) {
            drawOptionValues();
        }
    }

    // competition message screens: the title bar, the text in a box, the soft keys
    static void drawMessageScreen(int title, String text, boolean back, boolean ok) {
        if (canvasVisible) {
            drawBackground();
            BoardRenderer.drawSoftKeys(title, back, ok);
            GameStateHandler.fillRectWithBorder(6, 70, 223, 159, 16777215, true);
            drawTextBlock(text, 120, 110, 16, 1, 1, 0, -1);
        }
    }

    static final int[] menu137Short = {39, 40, 42};
    static final int[] settingRows = {64, 68, 69, 70, 71, 72, 243};

    // options 120 start at "sound" in training and in the shoot-out mode, as handleInput counts its rows
    static int optionsFirstRow() {
        return trainingMode == 2 || trainingMode == 6 || isShootout ? 2 : 0;
    }

    // 6 rows in the menus, 4 (or 2) in a match
    static int[] optionRows() {
        int first = optionsFirstRow();
        // Six rows in the menus, four in a match, less the skipped first rows: in a match during
        // training mode 2 this is 4 - 2 = 2 rows, copied from menu120[2] and menu120[3].
        int[] rows = new int[(inMatch ? 4 : 6) - first];
        System.arraycopy(menu120, first, rows, 0, rows.length);
        return rows;
    }

    // the on/off values of options rows 0-2: hasItemA, hasItemB and the sound
    static void drawOptionValues() {
        int first = optionsFirstRow();
        // Only rows 0 to 2 carry an on/off value; rows start at y 84 and step 32, so with first 2
        // the sound value sits at y 84.
        for (int row = first; row < 3; ++row) {
            boolean on = row == 0 ? hasItemA : (row == 1 ? hasItemB : soundOn);
            drawLocalizedText(graphics, on ? 62 : 63, 212, 84 + (row - first) * 32, 1, 10, 0);
        }
    }

    // match settings 102: the saved settings in save order; up/down choose a row, left/right change its value
    static void drawSettings() {
        // Wraps menuRow over the seven rows before the key test, so the value change below applies
        // to the row as it is after this frame's move.
        menuRow = BoardRenderer.wrapIndex(1, 16, menuRow, settingRows.length, true);
        // 68 is left (64) or right (4); right adds 1, left subtracts 1, and each setting wraps
        // through GameUtil.wrapIndex over its own count. The last row just flips drawsAllowed
        // between 0 and 1.
        if (isKeyPressed(68)) {
            int step = isKeyPressed(4) ? 1 : -1;
            if (menuRow == 0) {
                aiDifficulty = GameUtil.wrapIndex(aiDifficulty + step, 3);
            } else if (menuRow == 1) {
                matchLengthIndex = GameUtil.wrapIndex(matchLengthIndex + step, matchLengths.length);
            } else if (menuRow == 2) {
                progressLevel = GameUtil.wrapIndex(progressLevel + step, 4);
            } else if (menuRow == 3) {
                settingThree = GameUtil.wrapIndex(settingThree + step, 3);
            } else if (menuRow == 4) {
                longSleeves = GameUtil.wrapIndex(longSleeves + step, 3);
            } else if (menuRow == 5) {
                rewardLevel = GameUtil.wrapIndex(rewardLevel + step, 5);
            } else {
                drawsAllowed = 1 - drawsAllowed;
            }
            canvasVisible = true;
        }
        if (!canvasVisible) {
            return;
        }
        drawBackground();
        BoardRenderer.drawSoftKeys(19, true, returnScreen != 120);
        // One value per row in settingRows order. A value past its text range falls back to text
        // 78 for the difficulty or 73 for the others, for example aiDifficulty 3.
        String[] values = {
            Strings.get(aiDifficulty < 3 ? 65 + aiDifficulty : 78),
            matchLengths[matchLengthIndex] + " " + Strings.get(77),
            Strings.get(progressLevel < 3 ? 74 + progressLevel : 73),
            Strings.get(settingThree < 2 ? 63 - settingThree : 73),
            Strings.get(longSleeves < 2 ? 63 - longSleeves : 73),
            Strings.get(rewardLevel < 4 ? 264 + rewardLevel : 73),
            Strings.get(62 + drawsAllowed)
        };
        for (int row = 0; row < settingRows.length; ++row) {
            // Rows are 36 pixels apart from y 34; the selected row uses sequence 5 of the UI
            // sheet, others sequence 3, and row 6 lands at y 250.
            int y = 34 + row * 36;
            Sprite.uiSprite.sheet.drawSeqFrame(graphics, row == menuRow ? 5 : 3, 0, 120, y, 0, 0);
            drawLocalizedText(graphics, settingRows[row], 28, y + 10, 1, 8, 0);
            drawText(graphics, values[row], 212, y + 10, 1, 10, 0);
        }
    }

    // team selection 103: the teams with their stars and skill hexagon (or the competition slots), and a page of the grid
    static void drawTeams() {
        // Keeps the shown page of eight columns around the cursor: focusIndex snaps down to a
        // multiple of 8, so cursorCol 13 gives page start 8.
        if (cursorCol < focusIndex || cursorCol >= focusIndex + 8) {
            focusIndex = cursorCol >> 3 << 3;
        }
        drawBackground();
        BoardRenderer.drawSoftKeys(20, true, true);
        // Two sides are shown when playerCount is positive, otherwise only side 0.
        int sides = playerCount > 0 ? 2 : 1;
        for (int side = 0; side < sides; ++side) {
            drawText(graphics, menuHeaders[side], side == 0 ? 8 : 232, 38, 1, side == 0 ? 0 : 2, 0);
            GameScreens.drawRatingBar(side == 0 ? 8 : 162, 69, teamData[sideTeams[side]], 100);
        }
        if (sides == 2) {
            drawLocalizedText(graphics, 409, 120, 38, 1, 1, 2);
        }
        if (isTutorial) {
            drawSlots();
        } else {
            BoardRenderer.drawStatsChart((byte) 0, 120, 122, 35, false);
            for (int side = 0; side < sides; ++side) {
                BoardRenderer.drawHexagon(120, 122, 5, teamSkills[side], 0, side, side == 0 ? 0x303ff : 0xe10024);
            }
        }
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 8; ++col) {
                int team = teamGrid[row][focusIndex + col];
                if (team == -1) {
                    continue;
                }
                int x = 8 + col * 28;
                int y = 172 + row * 30;
                boolean locked = BoardRenderer.isLocked(team);
                // A team counts as chosen when it is side 0's team outside quick play with players
                // set, or, for any gameType other than 0, when it already fills a slot among the
                // first competitionSize entrants.
                boolean chosen = !isQuickPlay && playerCount > 0 && team == sideTeams[0];
                for (int slot = 0; gameType != 0 && slot < competitionSize; ++slot) {
                    chosen |= entrants[slot] == team;
                }
                drawIconButton(graphics, team, x + 3, y + 2, 0, false, true);
                if (locked) {
                    graphics.setColor(0x808080);
                    graphics.fillRect(x + 3, y + 2, 21, 14);
                }
                // Colour index 5 for locked teams, 4 for chosen ones and 0 otherwise; locked
                // badges are also greyed over.
                drawText(graphics, nameTable[team], x + 14, y + 17, 1, 1, locked ? 5 : (chosen ? 4 : 0));
                if (!isTutorial && row == cursorRow && focusIndex + col == cursorCol) {
                    graphics.setColor(0xF0D020);
                    graphics.drawRect(x, y, 27, 29);
                    graphics.drawRect(x + 1, y + 1, 25, 27);
                }
            }
        }
        // Page number and page count in eights from lowerBound: focusIndex 8 with lowerBound 0 is
        // page 2, and upperBound 23 gives (23 >> 3) + 1 = 3 pages.
        drawText(graphics, Strings.get(130) + " " + ((focusIndex - lowerBound >> 3) + 1) + "/" + ((upperBound - lowerBound >> 3) + 1), 120, 302, 1, 1, 0);
    }

    // the competition slots on 103 (2048 shows them): four slots of the group or division around the cursor slot
    static void drawSlots() {
        boolean cup = competition <= 2;
        // Cups (competition 2 or less) have 4 slots per group row; other competitions have half
        // competitionSize per division row. Size 20, menuRow 1 and focusCol 2 give cursor slot 10
        // + 2 = 12.
        int cursor = menuRow * (cup ? 4 : competitionSize >> 1) + focusCol;
        int first = cup ? menuRow << 2 : scrollRow;
        // Moves the four-slot window just enough to contain the cursor: with scrollRow 7 and
        // cursor 12 the window starts at 9. Only non-cups keep that start in scrollRow.
        if (cursor < first) {
            first = cursor;
        } else if (cursor > first + 3) {
            first = cursor - 3;
        }
        if (!cup) {
            scrollRow = first;
        }
        GameStateHandler.fillRectWithBorder(6, 88, 228, 82, 16777215, true);
        // Header with the group or division letter from 'A' plus menuRow, then filled slots over
        // the competition size.
        drawText(graphics, Strings.get(cup ? 182 : 32) + " " + (char) ('A' + menuRow) + "   " + filledSlots + "/" + competitionSize, 120, 92, 1, 1, 0);
        for (int i = 0; i < 4; ++i) {
            int slot = first + i;
            int y = 106 + i * 16;
            if (slot == cursor) {
                graphics.setColor(15378996);
                graphics.fillRect(9, y, 222, 16);
            }
            // While isReady, the slot at lastCursorCol gets an outline on top of the cursor
            // highlight.
            if (isReady && slot == lastCursorCol) {
                graphics.setColor(4524811);
                graphics.drawRect(9, y, 221, 15);
            }
            drawText(graphics, (slot + 1) + ".", 14, y + 2, 1, 0, 0);
            if (entrants[slot] != -1) {
                drawIconButton(graphics, entrants[slot], 40, y + 1, 0, false, true);
                drawText(graphics, teamName(entrants[slot]), 66, y + 2, 1, 0, slot == userSlot ? 2 : 0);
            }
        }
    }

    /**
     * Team records are 14 bytes from offset 92; bytes 0-1 are read as a short and byte 2 passed
     * with it to BoardRenderer.readString. Team 2 starts at 92 + 28 = 120.
     */
    static String teamName(int team) {
        int offset = 92 + team * 14;
        return BoardRenderer.readString(readShort(teamData, offset), teamData[offset + 2]);
    }

    // kit selection 104: both teams in the kits kitChoice picks (home kitChoice / 2, away kitChoice % 2)
    static void drawKits() {
        if (isKeyPressed(68)) {
            canvasVisible = true;
        }
        if (!canvasVisible) {
            return;
        }
        drawBackground();
        BoardRenderer.drawSoftKeys(22, true, true);
        for (int side = 0; side < 2; ++side) {
            int x = 60 + side * 120;
            // kitChoice 0..3 packs both kits: 2 gives home kit 1 and away kit 0.
            int kit = side == 0 ? kitChoice / 2 : kitChoice % 2;
            drawText(graphics, menuHeaders[side], x, 64, 1, 1, 0);
            drawKit(teamOf(side), kit, x, 100);
            drawLocalizedText(graphics, 212 + kit, x, 180, 1, 1, 0);
        }
        drawLocalizedText(graphics, 409, 120, 130, 1, 1, 2);
    }

    // a kit as flat shapes: shirt, shorts and socks in the palette rows of the team record's nibbles (+6..+8)
    static void drawKit(int team, int kit, int x, int y) {
        int offset = 92 + team * 14 + 6;
        for (int part = 0; part < 3; ++part) {
            int packed = teamData[offset + part] & 255;
            // Kit 0 uses the high nibble of the part's byte, any other kit the low one; the nibble
            // selects a 32-entry palette row and entry 4 of it. Byte 0x3A gives entry 100 for kit
            // 0 and 324 for kit 1.
            graphics.setColor(shortToColor(SpriteSheet.paletteColors[((kit == 0 ? packed >> 4 : packed & 15) << 5) + 4]));
            if (part == 0) {
                graphics.fillRect(x - 30, y, 60, 14);
                graphics.fillRect(x - 20, y, 40, 34);
            } else if (part == 1) {
                graphics.fillRect(x - 20, y + 34, 40, 18);
            } else {
                graphics.fillRect(x - 17, y + 54, 12, 16);
                graphics.fillRect(x + 5, y + 54, 12, 16);
            }
        }
    }

    // tactics 105: the formation and style rows over the formation board (GameStateHandler.drawFormation)
    static void drawTactics() {
        if (!canvasVisible) {
            return;
        }
        if (inMatch) {
            BoardRenderer.drawMenuBackdrop(false, true);
        } else {
            drawBackground();
        }
        BoardRenderer.drawSoftKeys(23, true, !inMatch);
        int[] values = {222 + formationIndex, 170 + tacticPreset};
        for (int row = 0; row < 2; ++row) {
            int y = 30 + row * 32;
            Sprite.uiSprite.sheet.drawSeqFrame(graphics, row == menuRow ? 5 : 3, 0, 120, y, 0, 0);
            drawLocalizedText(graphics, 168 + row, 28, y + 10, 1, 8, 0);
            drawLocalizedText(graphics, values[row], 212, y + 10, 1, 10, 0);
        }
        // A fixed pitch for the formation: outline, halfway line at y 196, a centre circle of 28
        // pixels around (120, 196) and a box at each end.
        graphics.setColor(0x3C8C28);
        graphics.fillRect(64, 104, 112, 184);
        graphics.setColor(16777215);
        graphics.drawRect(66, 106, 107, 179);
        graphics.drawLine(66, 196, 173, 196);
        graphics.drawArc(106, 182, 28, 28, 0, 360);
        graphics.drawRect(94, 106, 52, 22);
        graphics.drawRect(94, 263, 52, 22);
        // The viewport maps the formation inside the pitch lines before drawFormation places the
        // players.
        GameStateHandler.setViewport(68, 134, 105, 148, true);
        GameStateHandler.drawFormation();
    }

    // help 121: the help pages as lines (helpLines, cleared when 121 is left), scrolled with up/down
    static void drawHelp() {
        if (helpLines == null) {
            String text = "";
            int count = 0;
            // Pages 122 to 125 are joined with '^' after every line; a line wider than 206 pixels
            // is wrapped first, and each page ends with an extra empty line.
            for (int id = 122; id <= 125; ++id) {
                String page = Strings.get(id) + "^";
                for (int start = 0, end; (end = page.indexOf('^', start)) >= 0; start = end + 1) {
                    String line = page.substring(start, end);
                    text += (GameUtil.measureText(line, 1) > 206 ? GameScreens.wrapText(line, 206) : line) + "^";
                }
                text += "^";
            }
            // Every line in text ends with '^', so the number of '^' characters is the number of
            // lines and the substring loop below never runs past the end.
            for (int i = 0; i < text.length(); ++i) {
                count += text.charAt(i) == '^' ? 1 : 0;
            }
            helpLines = new String[count];
            for (int line = 0, start = 0; line < count; ++line) {
                int end = text.indexOf('^', start);
                helpLines[line] = text.substring(start, end);
                start = end + 1;
            }
        }
        // 17 lines of 14 pixels from y 44; the last scroll position is the line count minus 17, or
        // 0 when everything fits.
        int shown = 17;
        int last = Math.max(0, helpLines.length - shown);
        // Bit 1 scrolls up and bit 16 down, one line per press, stopping at 0 and at the last
        // position.
        if (isKeyPressed(1) && scrollRow > 0) {
            --scrollRow;
            canvasVisible = true;
        } else if (isKeyPressed(16) && scrollRow < last) {
            ++scrollRow;
            canvasVisible = true;
        }
        if (!canvasVisible) {
            return;
        }
        drawBackground();
        BoardRenderer.drawSoftKeys(17, true, false);
        GameStateHandler.fillRectWithBorder(9, 34, 223, 258, 16777215, true);
        for (int i = 0; i < shown && scrollRow + i < helpLines.length; ++i) {
            drawText(graphics, helpLines[scrollRow + i], 18, 44 + i * 14, 1, 0, 0);
        }
        graphics.setColor(0);
        if (scrollRow > 0) {
            graphics.fillTriangle(222, 40, 216, 48, 228, 48);
        }
        if (scrollRow < last) {
            graphics.fillTriangle(222, 286, 216, 278, 228, 278);
        }
    }

    // 3, the pause menu of a match: resume, line-up 51, tactics 105, options 120, quit 124 (which return to 3)
    static void pauseMenu() {
        if (blinkTimer == 0) {
            return; // 3 entered this frame (124 "No"): its key is not for the pause menu
        }
        menuRow = BoardRenderer.wrapIndex(1, 16, menuRow, menu3.length, true);
        // 8448 is bit 256 (5 or fire) with bit 8192 (raw key -6). Key 4096, or a select on row 0,
        // resumes the match; a select on rows 1-4 opens line-up, tactics, options or the quit
        // question.
        if (isKeyPressed(4096) || isKeyPressed(8448) && menuRow == 0) {
            setState(4);
        } else if (isKeyPressed(8448)) {
            quitOrigin = 0;
            GameHelper.setScreen(menuRow == 1 ? 51 : (menuRow == 2 ? 105 : (menuRow == 3 ? 120 : 124)));
        }
    }

    // 106, half time and full time: the score, the goals with scorer and minute, the match stats; # shows the ratings (right: the other team)
    static void drawResult() {
        if (!canvasVisible) {
            return;
        }
        drawBackground();
        // Period 1 takes title 25, any other period title 26.
        BoardRenderer.drawSoftKeys(matchPeriod == 1 ? 25 : 26, false, true);
        GameStateHandler.fillRectWithBorder(6, 34, 228, 258, 16777215, true);
        for (int side = 0; side < 2; ++side) {
            drawIconButton(graphics, side, side == 0 ? 14 : 205, 40, 0, true, true);
            drawText(graphics, menuHeaders[side], side == 0 ? 64 : 176, 58, 1, 1, 0);
        }
        drawText(graphics, GameState.homeTeam.score + Strings.get(408) + GameState.awayTeam.score, 120, 42, 1, 1, 0);
        int y = 80;
        // With showStats, statsPage (0 or 1) picks whose first 11 players are listed with their
        // ratings instead of the goal list.
        if (showStats) {
            GameState team = GameState.teams[statsPage];
            drawText(graphics, Strings.get(166) + ": " + menuHeaders[statsPage], 120, y, 1, 1, 0);
            for (int i = 0; i < 11; ++i) {
                drawText(graphics, playerNames[statsPage][team.players[i].number], 14, y + 18 + i * 16, 1, 0, 0);
                drawText(graphics, "" + team.players[i].rating, 226, y + 18 + i * 16, 1, 2, 0);
            }
        } else {
            for (int i = 0; i < goalCount && i < 8; ++i) {
                int side = goalLog[i * 6];
                // The scorer's name comes from the team stored in slot 2; when that differs from
                // the side credited in slot 0, text 390 is appended. Home goals are left-aligned
                // at 14, away goals right-aligned at 226.
                String name = playerNames[goalLog[i * 6 + 2]][goalLog[i * 6 + 1]] + (side != goalLog[i * 6 + 2] ? Strings.get(390) : "");
                drawText(graphics, name + " " + goalLog[i * 6 + 3] + "'", side == 0 ? 14 : 226, y, 1, side == 0 ? 0 : 2, 0);
                y += 14;
            }
            // At most eight goal lines; the stat rows start 8 pixels below them but never above y
            // 156.
            y = Math.max(y + 8, 156);
            // Pairs of text id and matchStats column: text 156 with column 2, text 190 with column
            // 3, home value left and away value right.
            int[] stats = {156, 2, 190, 3};
            for (int i = 0; i < stats.length; i += 2) {
                drawText(graphics, "" + matchStats[0][stats[i + 1]], 14, y, 1, 0, 0);
                drawLocalizedText(graphics, stats[i], 120, y, 1, 1, 0);
                drawText(graphics, "" + matchStats[1][stats[i + 1]], 226, y, 1, 2, 0);
                y += 16;
            }
        }
        canvasVisible = false;
    }

    // 107, after a goal or a near miss (awaitingConfirm): the recorded play runs once, then left/right step it; OK/Back goes on to the restart
    static void drawReplay() {
        graphics.setClip(0, 0, 240, 320);
        // On the first tick of the replay state the playback restarts at replayStart with an empty
        // history.
        if (stateTicks == 1) {
            replayPos = replayStart;
            historyDepth = 0;
            isSelectingTarget = true;
        }
        ScreenRenderer.replayRecording();
        // 12288 is 4096 | 8192, either raw key -7 or -6, which ends the replay and returns to the
        // match.
        if (isKeyPressed(12288)) {
            isSelectingTarget = false;
            GameState.hasUpdate = true;
            setState(4);
            return;
        }
        drawLocalizedText(graphics, 259, 120, 8, 1, 1, 2);
    }

    /**
     * The raw code is kept for handleKeyInput, which works out digits from it; the mapped bits go
     * into both the held set and the set for the next tick.
     */
    public void keyPressed(int code) {
        lastRawKey = code;
        int mask = keyMask(code);
        heldKeys |= mask;
        pendingKeys |= mask;
    }

    /**
     * Only the held set is cleared, so a key released before the next tick still reaches
     * pendingKeys' frame.
     */
    public void keyReleased(int code) {
        heldKeys &= ~keyMask(code);
    }

    // MIDP key code -> key bits: digits by raw code, then soft keys, then the game actions
    int keyMask(int code) {
        switch (code) {
            case KEY_NUM1:
                return 128;
            case KEY_NUM2:
                return 1;
            case KEY_NUM3:
                return 2;
            case KEY_NUM4:
                return 64;
            case KEY_NUM5:
                return 256;
            case KEY_NUM6:
                return 4;
            case KEY_NUM7:
                return 32;
            case KEY_NUM8:
                return 16;
            case KEY_NUM9:
                return 8;
            case KEY_NUM0:
                return 512;
            case KEY_STAR:
                return 1024;
            case KEY_POUND:
                return 2048;
            case -6:
                return 8192;
            case -7:
                return 4096;
        }
        // Canvas.getGameAction throws IllegalArgumentException for a code that is not a key; the
        // catch leaves action 0 and the mask 0.
        int action = 0;
        try {
            action = getGameAction(code);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                // The direction keys carry an extra bit (16384 for up, 65536 for down) next to the
                // bit shared with digit 2 or 8, so code can tell them apart; digits are checked
                // first, so a digit never gets them.
                return 1 | 16384;
            case DOWN:
                return 16 | 65536;
            case LEFT:
                return 64;
            case RIGHT:
                return 4;
            case FIRE:
                return 256;
        }
        return 0;
    }

    /**
     * True when any bit of mask was pressed this frame: 68 matches left or right.
     */
    static boolean isKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    static boolean isKeyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    static boolean hasPressedKeys() {
        return pressedKeys != 0;
    }

    static void resetKeyFlags() {
        pressedKeys = 0;
    }

    static void resetKeyState() {
        pressedKeys = 0;
        heldKeys = 0;
    }

    /**
     * Zeroing stateTicks makes the first frame of the new state see 1 after run's increment.
     */
    static void setState(int state) {
        gameMode = state;
        stateTicks = 0;
    }

    static void stop() {
        Launcher.exitGame();
    }

    // the start-up reads no address: nothing to fetch before the canvas thread starts
    static void loadBaseUrl() {
    }

    // set 2: the match images; otherwise the menu images (set 1 on a later load, 0 on the first)
    static void loadImages(int set) {
        try {
            // A 2048-int scratch palette exists only for the duration of the load and is dropped
            // at the end, even if the load fails.
            paletteBuffer = new int[2048];
            if (set == 2) {
                for (int layer = 0; layer < 2; ++layer) {
                    extraSheets[layer].load(Strings.get(487 + layer));
                }
                powerBar.load(Strings.get(482));
                titleList.load(Strings.get(480));
                aboutList.load(Strings.get(481));
                iconImage = GameScreens.loadImage(Strings.get(484), 0);
                byte[] map = GameHelper.readResource(Strings.get(485), null);
                // Each layer is cells bytes of tiles plus cells / 4 bytes of flags, so two layers
                // take 2.5 times cells: a 31500-byte map gives 12600 cells and 3150 flag bytes per
                // layer.
                int cells = map.length * 2 / 5;
                mapTiles = new byte[2][cells];
                mapTileFlags = new byte[2][cells / 4];
                int offset = 0;
                for (int layer = 0; layer < 2; ++layer) {
                    System.arraycopy(map, offset, mapTiles[layer], 0, cells);
                    offset += cells;
                    System.arraycopy(map, offset, mapTileFlags[layer], 0, cells / 4);
                    offset += cells / 4;
                }
            } else {
                iconImage = GameScreens.loadImage(Strings.get(484), 0);
            }
        } catch (Exception e) {
        }
        // Any load error was swallowed above; whatever was assigned before it stays in place.
        paletteBuffer = null;
    }

    /**
     * Draws s in sprite font sheet 8 + font and returns the width measured by
     * GameUtil.measureText. Anchor bits: 1 centres horizontally, 2 right-aligns, 8 centres
     * vertically, 4 aligns the bottom.
     */
    static int drawText(Graphics g, String s, int x, int y, int font, int anchor, int color) {
        SpriteSheet sheet = SpriteSheet.sheets[8 + font];
        int width = GameUtil.measureText(s, font);
        int height = charWidths[font] - charOffsets[font];
        // Width 50 with anchor 1 starts 25 pixels left of x; the height is charWidths minus
        // charOffsets for the font.
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 2) != 0) {
            x -= width;
        }
        if ((anchor & 8) != 0) {
            y -= height >> 1;
        } else if ((anchor & 4) != 0) {
            y -= height;
        }
        // The caller's clip is saved here and restored after the glyphs, so the optional
        // clipEnabled band never leaks into later drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // With clipEnabled the text is cut to the column band clipLeft..clipRight over the full
        // 320 rows.
        if (clipEnabled) {
            g.clipRect(clipLeft, 0, clipRight - clipLeft, 320);
        }
        sheet.setPalette(color);
        int spacing = font != 1 ? 0 : -1;
        for (int i = 0; i < s.length(); ++i) {
            int glyph = GameUtil.charToGlyph(s.charAt(i));
            // A character with no glyph advances 4 pixels and draws nothing.
            if (glyph == -1) {
                x += 4;
            } else {
                sheet.drawComposite(g, glyph, x, y, 0, 0, 0);
                // Each glyph advances by its own width plus charSpacing, one pixel less for font
                // 1.
                x += GameUtil.getGlyphAdvance(sheet, glyph) + charSpacing[font] + spacing;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return width;
    }

    static void drawLocalizedText(Graphics g, int textId, int x, int y, int font, int anchor, int color) {
        drawText(g, Strings.get(textId), x, y, font, anchor, color);
    }

    // lines split at '^' as GameUtil.countSegments counts them; returns the lines not yet scrolled off
    static int drawTextBlock(String s, int x, int y, int lineH, int font, int anchor, int color, int maxLines) {
        int remaining = GameUtil.countSegments(s);
        int drawn = 0;
        int start = 0;
        for (int line = 0; start <= s.length(); ++line) {
            // Searching from start + 1 keeps a '^' at start inside the line; it is then stripped
            // below. "ab^cd" gives "ab" at y and "cd" at y + lineH.
            int end = s.indexOf('^', start + 1);
            if (end < 0) {
                end = s.length();
            }
            String text = s.substring(start, end);
            if (text.length() > 0 && text.charAt(0) == '^') {
                text = text.substring(1);
            }
            int lineY = y + line * lineH;
            // With textClipped, a line whose bottom is at or above textBaseY is skipped and no
            // longer counted; otherwise lines are drawn until maxLines (negative means no limit).
            if (textClipped && lineY + lineH <= textBaseY) {
                --remaining;
            } else if (maxLines < 0 || drawn < maxLines) {
                drawText(graphics, text, x, lineY, font, anchor, color);
                ++drawn;
            }
            start = end + 1;
        }
        return remaining;
    }

    static int drawCredits(String s, int y) {
        if (creditLines == null) {
            String text = GameScreens.wrapText(s, 200);
            creditLines = new String[GameUtil.countSegments(text)];
            int start = 0;
            for (int i = 0; i < creditLines.length; ++i) {
                int end = text.indexOf('^', start + 1);
                if (end < 0) {
                    end = text.length();
                }
                creditLines[i] = text.substring(start, end);
                if (creditLines[i].length() > 0 && creditLines[i].charAt(0) == '^') {
                    creditLines[i] = creditLines[i].substring(1);
                }
                start = end + 1;
            }
        }
        graphics.setClip(12, 86, 217, 158);
        for (int i = 0; i < creditLines.length; ++i) {
            drawText(graphics, creditLines[i], 120, y + i * 12, 1, 1, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        return creditLines.length;
    }

    /**
     * Wraps rather than cuts: the text is broken into '^' lines no wider than maxX - x.
     */
    static String truncateText(String s, int x, int maxX) {
        return GameScreens.wrapText(s, maxX - x);
    }

    // team badge: shirt and shorts colours of team record `team`, or the pre-drawn badge of side `team`
    static void drawIconButton(Graphics g, int team, int x, int y, int size, boolean fromMatchIcons, boolean framed) {
        // Size 0 draws a 21 by 14 badge, any other size 9 by 7; drawing is clipped to the badge.
        int w = size == 0 ? 21 : 9;
        int h = size == 0 ? 14 : 7;
        g.setClip(x, y, w, h);
        if (fromMatchIcons) {
            // The match icon images stack one badge per side; moving the image up by team * h
            // brings that side's badge into the clip, so side 1 at size 0 is drawn at y - 14.
            Image icons = size == 0 ? activeIcon : indicatorOn;
            if (icons != null) {
                g.drawImage(icons, x, y - team * h, 20);
            }
        } else if (team >= 0) {
            int offset = 92 + team * 14 + 6;
            g.setColor(shortToColor(SpriteSheet.paletteColors[((teamData[offset] & 255) >> 4 << 5) + 4]));
            g.fillRect(x, y, w, h);
            g.setColor(shortToColor(SpriteSheet.paletteColors[((teamData[offset + 1] & 255) >> 4 << 5) + 4]));
            // Shirt colour fills the badge and the shorts colour covers its lower third: for h 14
            // the split is at 9, leaving a 5-pixel band.
            g.fillRect(x, y + (h << 1) / 3, w, h - (h << 1) / 3);
        }
        if (framed) {
            g.setColor(0);
            g.drawRect(x, y, w - 1, h - 1);
        }
        // The clip is reset to the whole screen, not to the caller's previous clip.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the text left-aligned in font 1 with colour 0 at x, y; a null text draws nothing.
     */
    static void drawTextButton(Graphics g, String text, int x, int y, int size, boolean fromMatchIcons, boolean framed) {
        if (text != null) {
            drawText(g, text, x, y, 1, 0, 0);
        }
    }

    /**
     * One vertical line per column with each channel blended linearly: w 4 from 0xFF0000 to
     * 0x0000FF gives red 191 and blue 63 in column 1.
     */
    static void drawGradientBar(Graphics g, int x, int y, int w, int h, int colorFrom, int colorTo) {
        for (int i = 0; i < w; ++i) {
            // Weights w - i and i over w, so column 0 is exactly colorFrom and the last column
            // stops one step short of colorTo.
            int r = ((colorFrom >> 16 & 255) * (w - i) + (colorTo >> 16 & 255) * i) / w;
            int gr = ((colorFrom >> 8 & 255) * (w - i) + (colorTo >> 8 & 255) * i) / w;
            int b = ((colorFrom & 255) * (w - i) + (colorTo & 255) * i) / w;
            g.setColor(r, gr, b);
            g.drawLine(x + i, y, x + i, y + h - 1);
        }
    }

    /**
     * Fills the screen, then draws a line in every even column from 0 to 238, so the background
     * alternates columns.
     */
    static void drawBackground() {
        GameUtil.fillScreen(29238);
        graphics.setColor(16777215);
        for (int lineX = 0; lineX < 240; lineX += 2) {
            graphics.drawLine(lineX, 0, lineX, 320);
        }
    }

    static void drawStatusBar() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(5329233);
        graphics.fillRect(0, 298, 240, 22);
    }

    // the right soft key opens the pause menu during the match
    static void drawStatusIcon() {
        graphics.setClip(0, 0, 240, 320);
        Sprite.uiSprite.sheet.drawSeqFrame(graphics, 12, 0, 240, 318, 0, 0);
    }

    // score box: both team codes and the score, blitted at (5,10) by ScreenRenderer
    static void drawScoreBar() {
        if (barGraphics == null) {
            return;
        }
        barGraphics.setClip(0, 0, 100, 13);
        barGraphics.setColor(0);
        barGraphics.fillRect(0, 0, 100, 13);
        // Size 1 match badges of both sides at the ends, names aligned towards the centre, and the
        // score centred at x 50.
        drawIconButton(barGraphics, 0, 1, 3, 1, true, false);
        drawIconButton(barGraphics, 1, 90, 3, 1, true, false);
        drawText(barGraphics, nameTable[teamOf(0)], 12, 1, 1, 0, 0);
        drawText(barGraphics, nameTable[teamOf(1)], 88, 1, 1, 2, 0);
        drawText(barGraphics, GameState.homeTeam.score + "-" + GameState.awayTeam.score, 50, 1, 1, 1, 0);
    }

    /**
     * With gameType 0, sideTeams holds team indexes; otherwise it holds competition slots that
     * entrants turns into teams.
     */
    static int teamOf(int side) {
        return gameType == 0 ? sideTeams[side] : entrants[sideTeams[side]];
    }

    /**
     * Redraws the whole score box whichever side scored.
     */
    static void showScore(int side) {
        drawScoreBar();
    }

    // clock box: minutes:seconds on the top row, the added time on the bottom row
    static void drawClock() {
        if (tipImage == null) {
            return;
        }
        Graphics g = tipImage.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 70, 26);
        // Periods after the second continue from 90, so minute 5 with 7 seconds reads "95:07".
        int shown = matchPeriod > 2 ? minutes + 90 : minutes;
        drawText(g, (shown < 10 ? "0" : "") + shown + ":" + (clockSeconds < 10 ? "0" : "") + clockSeconds, 35, 1, 1, 1, 0);
        drawText(g, "+" + addedMinutes, 35, 14, 1, 1, 0);
    }

    /**
     * Opens the next period: resets the clock, added time and time-up flags, and fixes its length.
     */
    static void startPeriod() {
        ++matchPeriod;
        clockMillis = 0L;
        lastTimeMillis = System.currentTimeMillis();
        minutes = 0;
        clockSeconds = 0;
        lastClockSeconds = 0;
        addedMinutes = 0;
        pendingCount = 0;
        isTimeUp = false;
        inAddedTime = false;
        // 45 minutes for the two halves, 15 for later periods, plus GameUtil.randomRange(1, 4).
        periodLength = (matchPeriod <= 2 ? 45 : 15) + GameUtil.randomRange(1, 4);
    }

    static void onMatchEnd() {
        isTimeUp = true;
    }

    // second half: kick-off positions are set by the caller; the clock, score box and camera restart here
    static void resetPositions() {
        startPeriod();
        drawScoreBar();
        drawClock();
        GameHelper.updateCamera(true);
    }

    /**
     * Restores the side's line-up to the identity order.
     */
    static void resetLineup(int side) {
        for (int i = 0; i < 16; ++i) {
            lineups[side][i] = (byte) i;
        }
        // With substitutionsLeft 3 this gives 14 - 3 = 11.
        reserveCounts[side] = 14 - substitutionsLeft;
    }

    static void incrementCount(int side, int stat) {
        ++matchStats[side][stat];
    }

    // goal record: side, scorer, scorer's team, minute, -, assister
    static void recordGoal(int side) {
        // Nothing is recorded past 64 goals, so goalCount never points past goalLog.
        if ((goalCount + 1) * 6 > goalLog.length) {
            return;
        }
        int base = goalCount * 6;
        goalLog[base] = side;
        goalLog[base + 1] = Player2.lastToucher.number;
        goalLog[base + 2] = Player2.lastToucher.team.index;
        goalLog[base + 3] = matchPeriod > 2 ? minutes + 90 : minutes;
        // Slot 4 takes the seconds and slot 5 starts at -1.
        goalLog[base + 4] = clockSeconds;
        goalLog[base + 5] = -1;
        ++goalCount;
    }

    /**
     * Compares the home team with the away team only, whichever side the user plays.
     */
    static boolean isAheadOfOpponent() {
        return GameState.homeTeam.score > GameState.awayTeam.score;
    }

    /**
     * Limits v to lo..hi; if lo is above hi, lo wins for v below lo and hi for anything above hi.
     */
    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    static int clampInt(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    // world (pitch centre 0,0; x +-528<<8, y +-336<<8, height z) -> map pixels, as GameUtil.projectIso
    static void projectPoint(int x, int y, int z) {
        // Multiplies before dividing so the fractions stay exact in int: x = 528 << 8 at y = z = 0
        // gives screenX 1392 + 791 = 2183 and screenY 559 - 264 = 295; the origin lands on (1392,
        // 559).
        screenX = 1392 + ((x * 1583 / 1056 + y * 1102 / 672) >> 8);
        screenY = 559 + ((x * -527 / 1056 + y * 368 / 672) >> 8) - (z >> 8);
    }

    // map pixels -> world / 256, the inverse of projectPoint at height 0
    static void unprojectPoint(int sx, int sy) {
        // long keeps products like u * 368 * 1056 from overflowing int.
        long u = sx - 1392;
        long v = sy - 559;
        // 1163298 is 1583 * 368 + 1102 * 527, the determinant of the projection's matrix. (2183,
        // 295) gives back 528 and 0, world x and y divided by 256.
        screenX = (int) ((u * 368 * 1056 - v * 1102 * 1056) / 1163298L);
        screenY = (int) ((u * 527 * 672 + v * 1583 * 672) / 1163298L);
    }

    // camera pan to map point (x,y) at `speed` pixels per tick; after `count` ticks there it follows again
    static void panCameraTo(boolean snap, int x, int y, int speed, int count) {
        cameraMode = 2;
        // Offsets by half of 240 by 320 so the point ends up centred on screen.
        targetX = x - 120;
        targetY = y - 160;
        if (snap) {
            cameraX = targetX;
            cameraY = targetY;
            mapRedrawPending = true;
        }
        originX = cameraX;
        originY = cameraY;
        int dx = targetX - cameraX;
        int dy = targetY - cameraY;
        int distance = GameUtil.approxHypot(dx, dy);
        // Velocity is in 1/256 pixels per tick along the straight line: dx 300, dy 400, distance
        // about 500 and speed 4 give velocityX about 614 (2.4 pixels); a zero distance gives no
        // movement.
        velocityX = distance == 0 ? 0 : (dx << 8) * speed / distance;
        velocityY = distance == 0 ? 0 : (dy << 8) * speed / distance;
        panTicks = 0;
        isAtTarget = false;
        panHoldTicks = count;
        panHolding = count > 0;
    }

    /**
     * Camera mode 1 tracks target; snap asks for a jump instead of a glide on the next camera
     * update.
     */
    static void followSprite(boolean snap, Sprite target, boolean flag) {
        cameraTarget = target;
        cameraMode = 1;
        isSettled = false;
        snapPending = snap;
    }

    /**
     * Mode 0 holds the camera still and ends any pan hold.
     */
    static void stopCamera(boolean snap) {
        cameraMode = 0;
        panHolding = false;
        snapPending = snap;
    }

    /**
     * Moves under 4 pixels either way pass unchanged; larger ones are quartered, truncating
     * towards zero, so 10 gives 2 and -10 gives -2.
     */
    static int scaleSwipe(int distance, int velocity) {
        if (distance > -4 && distance < 4) {
            return distance;
        }
        return distance / 4;
    }

    /**
     * Big-endian signed short: 0x01 0x2C gives 300 and 0xFF 0xFF gives -1; callers mask with
     * 0xFFFF for the unsigned value.
     */
    static short readShort(byte[] b, int off) {
        return (short) ((b[off] << 8) | (b[off + 1] & 255));
    }

    /**
     * Widens four 4-bit fields to 8 bits each by multiplying by 17 (0xF becomes 0xFF); the top
     * field goes to bits 24-31, so 0xF80F gives 0xFF8800FF.
     */
    static int shortToColor(short c) {
        return ((c >> 12 & 15) * 17) << 24 | ((c >> 8 & 15) * 17) << 16 | ((c >> 4 & 15) * 17) << 8 | (c & 15) * 17;
    }

    // the darker shade of a colour (radar dot inside its line colour)
    static int unbiasColor(int rgb) {
        // Halves each channel; the mask drops the bit shifted in from the next channel, so
        // 0xE0E000 gives 0x707000 and 0x01FF00 gives 0x007F00.
        return rgb >> 1 & 0x7F7F7F;
    }

    /**
     * Takes the width and height from the third- and second-last bytes of data and queues all 1176
     * cells in column order.
     */
    static void startMosaicFrame(byte[] data) {
        mosaicWidth = data[data.length - 3];
        mosaicHeight = data[data.length - 2];
        pendingCellCount = 0;
        for (int x = 0; x < 42; ++x) {
            for (int y = 0; y < 28; ++y) {
                pendingCells[pendingCellCount++] = x << 8 | y;
            }
        }
    }

    /**
     * Sheets made here get kind 4 before anything is loaded into them.
     */
    static SpriteSheet newSheet() {
        SpriteSheet sheet = new SpriteSheet();
        sheet.kind = 4;
        return sheet;
    }

    /**
     * Fills the empty slots among the first count entrants with unlocked grid teams not already
     * entered; random false takes them in grid order. Updates filledSlots and picks userSlot if it
     * is still negative.
     */
    static void fillTeamSlots(boolean random, int count) {
        byte[] pool = new byte[128];
        int teams = 0;
        // The pool is the unlocked teams of columns lowerBound..upperBound, all rows, that appear
        // in no entrant slot.
        for (int col = lowerBound; col <= upperBound; col++) {
            for (int row = 0; row < teamGrid.length; row++) {
                byte team = teamGrid[row][col];
                if (team != -1 && !BoardRenderer.isLocked(team)) {
                    int slot = 0;
                    while (slot < entrants.length && entrants[slot] != team) {
                        slot++;
                    }
                    if (slot == entrants.length) {
                        pool[teams++] = team;
                    }
                }
            }
        }
        // Only a negative userSlot is replaced, with a random slot below count or slot 0.
        if (userSlot < 0) {
            userSlot = random ? GameUtil.randomRange(0, count - 1) : 0;
        }
        filledSlots = 0;
        // When the pool runs dry the remaining empty slots stay -1 and are not counted in
        // filledSlots.
        for (int slot = 0; slot < count; slot++) {
            if (entrants[slot] == -1 && teams > 0) {
                int pick = random ? GameUtil.randomRange(0, teams - 1) : 0;
                entrants[slot] = pool[pick];
                teams--;
                // Removes the picked team by shifting the rest down one place, so no team is dealt
                // twice from the pool.
                System.arraycopy(pool, pick + 1, pool, pick, teams - pick);
                standings[slot][0] = teamData[entrants[slot]];
            }
            if (entrants[slot] != -1) {
                filledSlots++;
            }
        }
    }

    // Career: the user's club goes last, the other clubs are dealt and ordered by rating
    static void setupCareerOpponents() {
        // With competitionSize 40 the user's club takes slot 39 and slots 0-38 are dealt at
        // random.
        int last = competitionSize - 1;
        userSlot = sideTeams[0];
        careerClub = userSlot;
        for (int slot = 0; slot < entrants.length; slot++) {
            entrants[slot] = -1;
        }
        entrants[last] = (byte) userSlot;
        standings[last][0] = teamData[userSlot];
        fillTeamSlots(true, last);
        // Exchange sort of slots below last by ascending rating, moving team and rating together,
        // so slot 0 holds the lowest-rated club.
        for (int i = 0; i < last; i++) {
            for (int j = i + 1; j < last; j++) {
                if (standings[j][0] < standings[i][0]) {
                    byte team = entrants[i];
                    entrants[i] = entrants[j];
                    entrants[j] = team;
                    byte rating = standings[i][0];
                    standings[i][0] = standings[j][0];
                    standings[j][0] = rating;
                }
            }
        }
        // From here sideTeams holds slots, not teams: the user in the last slot, the first
        // opponent in slot 0.
        sideTeams[0] = last;
        sideTeams[1] = 0;
    }

    // League round robin: leagueSchedule[round][team] = opponent, + teams when the team plays away
    static void buildRoundRobin() {
        // Circle method for an even team count per division: team teams - 1 stays fixed, the
        // others rotate one place per round, over teams - 1 rounds.
        int teams = competitionSize >> 1;
        for (int round = 0; round < teams - 1; round++) {
            for (int pair = 0; pair < teams >> 1; pair++) {
                // With 4 teams, round 0 pairs 3 with 0 (3 at home) and 1 with 2 (2 at home, since
                // (0 + 1) is odd).
                int first = pair == 0 ? teams - 1 : (round + pair) % (teams - 1);
                int second = (round + teams - 1 - pair) % (teams - 1);
                int home = (round + pair) % 2 == 0 ? first : second;
                int away = home == first ? second : first;
                // The home row gets the plain opponent index and the away row gets home + teams,
                // so schedule[0][3] = 0 and schedule[0][0] = 7; any value at or above teams marks
                // an away match.
                leagueSchedule[round][home] = (byte) away;
                leagueSchedule[round][away] = (byte) (home + teams);
            }
        }
    }

    // League: the fixtures of round matchday and the user's opponent
    static void buildRoundFixtures() {
        // Refreshes each slot's rating from teamData and lists round matchday's matches for both
        // divisions, which share one schedule.
        int teams = competitionSize >> 1;
        for (int slot = 0; slot < competitionSize; slot++) {
            standings[slot][0] = teamData[entrants[slot]];
        }
        fixtureCount = 0;
        for (int i = 0; i < fixtures.length; i++) {
            fixtures[i] = -1;
        }
        for (int division = 0; division < 2; division++) {
            for (int team = 0; team < teams; team++) {
                // Only home rows add a fixture, so each pairing appears once; a fixture takes 4
                // bytes, home slot then away slot, and the last two stay -1.
                if (leagueSchedule[matchday][team] < teams) {
                    fixtures[fixtureCount << 2] = (byte) (division * teams + team);
                    fixtures[(fixtureCount << 2) + 1] = (byte) (division * teams + leagueSchedule[matchday][team]);
                    // The user's opponent goes into sideTeams[1]; isSwapped is true when the
                    // user's slot is the home one.
                    if (fixtures[fixtureCount << 2] == userSlot) {
                        sideTeams[1] = fixtures[(fixtureCount << 2) + 1];
                        isSwapped = true;
                    } else if (fixtures[(fixtureCount << 2) + 1] == userSlot) {
                        sideTeams[1] = fixtures[fixtureCount << 2];
                        isSwapped = false;
                    }
                    fixtureCount++;
                }
            }
        }
    }

    // League: plays round matchday - 1 (the user's match from its score) and scores 3/1/0
    static void updateLeague() {
        // Works on round matchday - 1, so matchday must already point past the round being played.
        int teams = competitionSize >> 1;
        int round = matchday - 1;
        fixtureCount = 0;
        for (int i = 0; i < fixtures.length; i++) {
            fixtures[i] = -1;
        }
        for (int division = 0; division < 2; division++) {
            for (int team = 0; team < teams; team++) {
                if (leagueSchedule[round][team] < teams) {
                    int home = division * teams + team;
                    int away = division * teams + leagueSchedule[round][team];
                    // A result of 3 gives the home side 3 points and 2 gives each side one; any
                    // other value gives the away side 3.
                    byte result = BoardRenderer.playFixture(home, away);
                    // Result 3 adds to the home row's column 2 and the away row's column 4, result
                    // 2 to column 3 of both; a result of 1 would add to home column 4 and away
                    // column 2.
                    standings[home][5 - result]++;
                    standings[away][result + 1]++;
                    if (result == 3) {
                        standings[home][1] += 3;
                    } else if (result == 2) {
                        standings[home][1]++;
                        standings[away][1]++;
                    } else {
                        standings[away][1] += 3;
                    }
                }
            }
        }
    }

    // League table: each division ordered by points, then goal difference; userPlace = the user's place
    static void sortLeagueTable() {
        // Sorts slot indexes in sortedOrder, each division of competitionSize / 2 on its own, so
        // the standings rows never move.
        int teams = competitionSize >> 1;
        for (int slot = 0; slot < competitionSize; slot++) {
            sortedOrder[slot] = (byte) slot;
        }
        for (int base = 0; base < competitionSize; base += teams) {
            for (int k = base; k < base + teams; k++) {
                for (int l = k + 1; l < base + teams; l++) {
                    byte[] upper = standings[sortedOrder[k]];
                    byte[] lower = standings[sortedOrder[l]];
                    // Higher points first; equal points fall back to the short in columns 5-6,
                    // higher first. Equal rows keep their relative order only as far as exchange
                    // sort allows.
                    if (upper[1] < lower[1] || upper[1] == lower[1] && readShort(upper, 5) < readShort(lower, 5)) {
                        byte held = sortedOrder[k];
                        sortedOrder[k] = sortedOrder[l];
                        sortedOrder[l] = held;
                    }
                }
            }
        }
        // userPlace is the user's 0-based index in the whole sortedOrder, so a place in the second
        // division is counted from teams upward.
        for (int slot = 0; slot < competitionSize; slot++) {
            if (sortedOrder[slot] == userSlot) {
                userPlace = slot;
            }
        }
    }

    // cl_sav<n> layout: 0 matchday, 1 userSlot, 2 competitionSize, then by mode
    // career (8): 3 sideTeams[0], 4 aiDifficulty, 5-6 totalPoints, 7 careerClub, 8-47 clubs,
    //   48-125 scores, 126-137 accountName, 138-149 accountPassword, 150-151 accountId
    // cups/leagues: 3 isSecondLeg, 4-35 teams, 36-291 table rows, 292-322 bracket,
    //   323-354 goals, 355-386 assists, 387-408 ratings, 409-418 form
    static void writeSaveData() {
        saveBuffer[0] = (byte) matchday;
        saveBuffer[1] = (byte) userSlot;
        saveBuffer[2] = (byte) competitionSize;
        if (competition == 8) {
            saveBuffer[3] = (byte) sideTeams[0];
            saveBuffer[4] = (byte) aiDifficulty;
            // Points are stored big-endian in two bytes; readSaveData masks them back to 0..65535.
            saveBuffer[5] = (byte) (totalPoints >> 8);
            saveBuffer[6] = (byte) totalPoints;
            saveBuffer[7] = (byte) careerClub;
            System.arraycopy(entrants, 0, saveBuffer, 8, 40);
            // Each of the first 78 career scores keeps only its low 8 bits.
            for (int i = 0; i < 78; i++) {
                saveBuffer[48 + i] = (byte) careerScores[i];
            }
            writeSaveText(accountName, 126);
            writeSaveText(accountPassword, 138);
            saveBuffer[150] = (byte) (accountId >> 8);
            saveBuffer[151] = (byte) accountId;
        } else {
            saveBuffer[3] = (byte) (isSecondLeg ? 1 : 0);
            System.arraycopy(entrants, 0, saveBuffer, 4, 32);
            for (int team = 0; team < 32; team++) {
                // Eight bytes per table row, 32 rows: offsets 36 to 291.
                System.arraycopy(standings[team], 0, saveBuffer, 36 + (team << 3), 8);
            }
            System.arraycopy(bracket, 0, saveBuffer, 292, 31);
            for (int i = 0; i < 16; i++) {
                saveBuffer[323 + (i << 1)] = (byte) (squadGoals[i] >> 8);
                saveBuffer[324 + (i << 1)] = (byte) squadGoals[i];
                saveBuffer[355 + (i << 1)] = (byte) (squadAssists[i] >> 8);
                saveBuffer[356 + (i << 1)] = (byte) squadAssists[i];
            }
            for (int i = 0; i < 11; i++) {
                saveBuffer[387 + (i << 1)] = (byte) (squadRatings[i] >> 8);
                saveBuffer[388 + (i << 1)] = (byte) squadRatings[i];
            }
            for (int i = 0; i < 10; i++) {
                saveBuffer[409 + i] = formTrend[i];
            }
        }
    }

    /**
     * Reverses writeSaveData field for field from saveBuffer, choosing the layout by competition,
     * which must already be set.
     */
    static void readSaveData() {
        matchday = saveBuffer[0];
        userSlot = saveBuffer[1];
        competitionSize = saveBuffer[2];
        if (competition == 8) {
            sideTeams[0] = saveBuffer[3];
            aiDifficulty = saveBuffer[4];
            // Masking with 0xFFFF undoes the sign extension of readShort, so 40000 points survive
            // the round trip.
            totalPoints = readShort(saveBuffer, 5) & 0xFFFF;
            careerClub = saveBuffer[7];
            System.arraycopy(saveBuffer, 8, entrants, 0, 40);
            for (int i = 0; i < 78; i++) {
                careerScores[i] = saveBuffer[48 + i];
            }
            accountName = readSaveText(126);
            accountPassword = readSaveText(138);
            accountId = readShort(saveBuffer, 150) & 0xFFFF;
        } else {
            // Outside career mode the user's side 0 is the saved userSlot.
            sideTeams[0] = userSlot;
            isSecondLeg = saveBuffer[3] == 1;
            System.arraycopy(saveBuffer, 4, entrants, 0, 32);
            for (int team = 0; team < 32; team++) {
                System.arraycopy(saveBuffer, 36 + (team << 3), standings[team], 0, 8);
            }
            System.arraycopy(saveBuffer, 292, bracket, 0, 31);
            for (int i = 0; i < 16; i++) {
                squadGoals[i] = readShort(saveBuffer, 323 + (i << 1));
                squadAssists[i] = readShort(saveBuffer, 355 + (i << 1));
            }
            for (int i = 0; i < 11; i++) {
                squadRatings[i] = readShort(saveBuffer, 387 + (i << 1));
            }
            for (int i = 0; i < 10; i++) {
                formTrend[i] = saveBuffer[409 + i];
            }
            // The schedule is not part of the save; for leagues (competition above 2) the buffers
            // are allocated and the same deterministic round robin is rebuilt from
            // competitionSize.
            if (competition > 2) {
                BoardRenderer.allocateBuffers();
                buildRoundRobin();
            }
        }
    }

    /**
     * A length byte followed by one byte per character, low 8 bits only; the 12-byte fields at 126
     * and 138 hold up to 11 characters, and name entry stops at 10.
     */
    static void writeSaveText(String text, int offset) {
        saveBuffer[offset] = (byte) text.length();
        for (int i = 0; i < text.length(); i++) {
            saveBuffer[offset + 1 + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Reads as many characters as the length byte says, starting one byte after it.
     */
    static String readSaveText(int offset) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < saveBuffer[offset]; i++) {
            // Masking with 0xFF maps stored bytes 128-255 back to characters 128-255 instead of
            // negative values.
            text.append((char) (saveBuffer[offset + 1 + i] & 0xFF));
        }
        return text.toString();
    }

    // Career: cleared before cl_sav8 is loaded, so a missing save starts a new career
    static void resetState() {
        matchday = 0;
        totalPoints = 0;
        hasSavedCompetition = false;
        fullyLoaded = false;
        for (int slot = 0; slot < entrants.length; slot++) {
            entrants[slot] = -1;
        }
        for (int i = 0; i < careerScores.length; i++) {
            careerScores[i] = 0;
        }
    }

    // lock_sav: 0-1 unlockCounter (locked hidden teams), 2 isLeftLocked, 3 isRightLocked
    static void accessLockInfo(boolean write) {
        byte[] data = new byte[4];
        try {
            // Opens the record store, creating it when absent; reading with no records leaves the
            // fields unchanged and writes them instead.
            recordStore = RecordStore.openRecordStore("lock_sav", true);
            if (!write && recordStore.getNumRecords() > 0) {
                // The lock data lives in record 1, four bytes.
                recordStore.getRecord(1, data, 0);
                lockedTeams = readShort(data, 0) & 511;
                isLeftLocked = data[2] == 1;
                isRightLocked = data[3] == 1;
            } else {
                data[0] = (byte) (lockedTeams >> 8);
                data[1] = (byte) lockedTeams;
                data[2] = (byte) (isLeftLocked ? 1 : 0);
                data[3] = (byte) (isRightLocked ? 1 : 0);
                // Record 1 is replaced when it exists, otherwise the first record is added; any
                // record store error is swallowed and the fields keep their values.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.setRecord(1, data, 0, data.length);
                } else {
                    recordStore.addRecord(data, 0, data.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Multi-tap letters for digits 0-9; each ends with its digit, so cycling reaches the digit
     * itself.
     */
    static final String[] keyLetters = {" 0", ".,-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};

    // Name entry: a digit key adds its first letter; the same key again within 1.2 s cycles the last letter
    static void handleKeyInput() {
        // KEY_NUM0 to KEY_NUM9 are the consecutive codes '0' to '9', so anything outside 0..9 here
        // is not a digit; the raw key is cleared so one press is used once.
        int digit = lastRawKey - KEY_NUM0;
        lastRawKey = 0;
        if (!hasPressedKeys() || digit < 0 || digit > 9) {
            return;
        }
        StringBuffer text = nameInputs[activeInput];
        String letters = keyLetters[digit];
        long now = System.currentTimeMillis();
        // tapKey combines field and digit (field 1, key 2 gives 12), so cycling happens only on
        // the same key in the same field. Pressing 2 four times quickly gives "A", "B", "C", then
        // "2".
        if (tapKey == activeInput * 10 + digit && now - lastKeyTime <= 1200L && text.length() > 0) {
            inputCount = (inputCount + 1) % letters.length();
            text.setCharAt(text.length() - 1, letters.charAt(inputCount));
        } else if (!inputFull) {
            inputCount = 0;
            text.append(letters.charAt(0));
        } else {
            return;
        }
        // Every accepted tap restarts the 1.2-second cycling window for this key.
        tapKey = activeInput * 10 + digit;
        lastKeyTime = now;
        // Ten characters fill a field, keeping it within the 12-byte save text fields.
        inputFull = text.length() >= 10;
    }

    // "" when the name is set and both passwords are set and equal, else the error text
    static String validateNameInputs() {
        // Field 0 is the name, fields 1 and 2 the password and its repeat; the checks run in that
        // order and the first failure decides the text returned.
        if (nameInputs[0].length() == 0) {
            return Strings.get(432);
        }
        if (nameInputs[1].length() == 0) {
            return Strings.get(433);
        }
        if (!nameInputs[1].toString().equals(nameInputs[2].toString())) {
            return Strings.get(434);
        }
        return "";
    }
}
