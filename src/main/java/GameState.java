/**
 * Holds one team's eleven players, its side of the pitch and its formation, plus static match
 * state that both teams and the player logic share. Both teams must be in teams[] and each
 * players[] slot filled before setup(side) runs, because setup links the opponent and walks every
 * player. Each tick, update() works out a target spot for every player from its formation place,
 * the team's depth and shift settings, and the ball's y. Outfield targets are held behind
 * offsideLine, and the chaser is the player nearest the ball. One formation place unit is 8192
 * pitch units (a shift by 13), mirrored for the team on the right.
 */
final class GameState
{
    // formation places per slot (0 = keeper): depth -16 (own goal line) .. 16, width -10 .. 10
    static final byte formations[][][] = {
        { {-16, 0}, {-11, -7}, {-12, -2}, {-12, 2}, {-11, 7}, {-4, -7}, {-5, -2}, {-5, 2}, {-4, 7}, {5, -3}, {6, 3} },
        { {-16, 0}, {-11, -7}, {-12, -2}, {-12, 2}, {-11, 7}, {-5, -5}, {-6, 0}, {-5, 5}, {4, -7}, {6, 0}, {4, 7} },
        { {-16, 0}, {-12, -5}, {-13, 0}, {-12, 5}, {-3, -8}, {-6, -3}, {-7, 0}, {-6, 3}, {-3, 8}, {5, -3}, {6, 3} },
        { {-16, 0}, {-10, -8}, {-12, -4}, {-13, 0}, {-12, 4}, {-10, 8}, {-5, -5}, {-5, 0}, {-5, 5}, {5, -3}, {6, 3} },
        { {-16, 0}, {-11, -7}, {-12, -2}, {-12, 2}, {-11, 7}, {-4, -8}, {-5, -4}, {-6, 0}, {-5, 4}, {-4, 8}, {6, 0} }
    };

    /**
     * Indexed by side, 0 or 1; setup reads teams[1 - side], so both entries must be set before
     * either team is set up.
     */
    static GameState teams[];
    static GameState homeTeam;
    static GameState awayTeam;
    static GameState currentTeam;
    static int activeIndex;
    static int attackSide;
    static int currentSide;
    static int previousSide;
    static boolean sideChanged;
    static int firstSide;
    static int secondSide = 1;
    static int selectedTeam;
    static int otherTeam;
    static int opponentIndex;

    static int phase;
    static int phaseTicks;
    static int subPhase;
    static int savedSubPhase;
    static int prevState;
    static int prevSubState;
    static boolean stateChanged;
    static boolean subState3;

    static int stage;
    static int variant;
    static int tutorialPart;
    static int tutorialVariant;
    static int savedStage;
    static int resumeStage;
    static int nextStage;
    static int nextMessage;
    static int stateMessage;
    static long stateStartTime;
    static boolean stageChanged;
    static boolean stageDone;
    static boolean inRecall;
    static boolean needsReset;
    static boolean awaitingInput;
    static boolean lockedFlag;
    static boolean wasKicked;
    static boolean armedA;
    static boolean armedB;
    static boolean armedC;
    static boolean isAiming;
    static boolean isPaused;
    static boolean pullActive;
    static boolean pullDone;
    static boolean ballVisible;
    static int hitCount;
    static int hitMask;
    static int waitCount;
    static int pendingIndex;
    static long lastActionTime;

    static int penaltyIndex;
    static boolean kickResults[] = new boolean[10];
    static boolean lastKickScored;
    static long nextKickTick;
    static int penaltyState;

    static int restartX;
    static int restartY;
    static int resultX;
    static int resultY;
    static int anchorX;
    static int anchorY;
    static int lastBallX;
    static int lastBallY;
    static int shiftX;
    static int shiftY;
    static int cursorX;
    static int cursorY;
    static int aimX;
    static int aimY;
    static int aimMode;
    static int moveDir;
    static int takerSlot;
    static int wallSize;
    static int idleTicks;
    static int actionCounter;
    static int transitionTicks;
    static int transitionTarget;
    static int reactionStage;
    static int setPieceStage;

    static Player2 setPieceTaker;
    static Player2 targetPlayer;
    static Player2 bookedPlayer;
    static Player2 focusPlayer;
    static Player2 offsidePlayer;
    static Player2 lastTouched;
    static Player2 ballHolder;
    static Sprite radarTarget;
    static Object trackedObject;
    static Object pendingSnapshot;
    static Object pendingEvent;
    static Object pendingAction;

    static boolean altFlag;
    static boolean chipEnabled;
    static boolean passEnabled;
    static boolean shotEnabled;
    static boolean customPlacement;
    static boolean extraFlag;
    static boolean flagB;
    static boolean flagW;
    static boolean hasUpdate;
    static boolean hitPendingFlag;
    static boolean userInGoal;
    static boolean isMultiplayer;
    static boolean isPaused2;
    static boolean isFrozen;
    static boolean isLocked;
    static boolean needsRefresh;
    static boolean freezeCamera;
    static boolean homeWon;
    static boolean goalScored;
    static boolean hasPendingShot;
    static boolean inReplay;
    static boolean transitionPending;
    static boolean showBallPath;
    static boolean showBanner;
    static boolean showCursor;
    static boolean guardBall;
    static boolean replayFlag;

    static boolean flashing;
    static int flashTick;
    static int flashTarget;
    static int flashColor;
    static int flashOffset;

    static int teamSize;
    static boolean cpuMode;
    static boolean replayMode;
    static boolean isFirstServe;
    static boolean hasSpectators;
    static boolean hasTimeout;
    static boolean finished;
    static boolean inRound;
    static int elapsed;
    static int lastMoveA;
    static int lastMoveB;
    static int lastTeam;
    static int scrollPos;

    /**
     * Slot 0 is the keeper: setup takes goalie from it, and update and nearestSlot treat it apart
     * from the outfield slots 1..10.
     */
    Player2 players[] = new Player2[11];
    boolean slotFlags[] = new boolean[11];
    GameState opponent;
    Player2 goalie;
    Player2 chaser;
    int index;
    int score;
    boolean isLeftSide;
    int controlMode;
    int formation;
    int kit;
    int defenceDepth;
    int attackDepth;
    /**
     * Added twice to every outfield depth in update, so a value of 1 moves the whole block two
     * places toward the opponent goal.
     */
    int attackSign;
    /**
     * Pitch x that outfield targets may not pass toward the opponent goal; resetSide sets it to 0,
     * the halfway line.
     */
    int offsideLine;
    int target;
    /**
     * Eased toward target by an eighth of the gap on each update; half of it is added to every
     * outfield target x.
     */
    int shift;
    boolean aimLocked;

    /**
     * Example: side 1 gives index 1, controlMode 1, isLeftSide false and opponent teams[0], so
     * toPitch mirrors every place for this team.
     */
    public void setup(int side)
    {
        index = side;
        controlMode = side;
        isLeftSide = side == 0;
        opponent = teams[1 - side];
        goalie = players[0];
        // number is the slot index, so the player in slot 0 gets number 0, and updateSprite gives
        // number 0 the keeper type.
        for(int k = 0; k < 11; k++)
        {
            players[k].team = this;
            players[k].number = k;
        }
        // The formation is applied before chaser is chosen; slot 10 is only a starting choice
        // until update or refreshFormation picks the nearest player.
        setFormation(0);
        chaser = players[10];
    }

    /**
     * formationId must be 0..4, the rows of formations. Role comes from depth: 0 for the keeper, 1
     * for depth below -8, 2 below 2, otherwise 3. In formation 0, slot 5 at depth -4 gets role 2
     * and slot 9 at depth 5 gets role 3.
     */
    public void setFormation(int formationId)
    {
        formation = formationId;
        for(int k = 0; k < 11; k++)
        {
            players[k].formationX = formations[formationId][k][0];
            players[k].formationY = formations[formationId][k][1];
            players[k].role = k == 0 ? 0 : formations[formationId][k][0] < -8 ? 1 : formations[formationId][k][0] < 2 ? 2 : 3;
        }
    }

    public void setKit(int kitId)
    {
        kit = kitId;
    }

    /**
     * Example: the keeper place -16 gives -131072 for the left team and 131072 for the right team.
     * Unary minus applies before the shift.
     */
    public int toPitch(int place)
    {
        return isLeftSide ? place << 13 : -place << 13;
    }

    /**
     * Keeps x on the half this team attacks toward: non-negative for the left team, non-positive
     * for the right team.
     */
    public int clampToSide(int x)
    {
        return isLeftSide ? Math.max(x, 0) : Math.min(x, 0);
    }

    public void setTarget(int x)
    {
        target = x;
    }

    public void resetSide()
    {
        target = 0;
        shift = 0;
        attackSign = 0;
        offsideLine = 0;
        aimLocked = false;
    }

    /**
     * Reads the keeper from slot 0 again and reapplies the current formation table by slot, which
     * overwrites any places swapped by onPlayersSwapped. With refresh set, the chaser becomes the
     * outfield player nearest the ball.
     */
    public void refreshFormation(boolean refresh)
    {
        goalie = players[0];
        setFormation(formation);
        if(refresh)
            chaser = players[nearestSlot(Sprite.matchBall.posX, Sprite.matchBall.posY, null)];
    }

    /**
     * With skipTaker, the current set-piece taker is left out of the search.
     */
    public int findSlot(int x, int y, boolean skipTaker)
    {
        return nearestSlot(x, y, skipTaker ? setPieceTaker : null);
    }

    /**
     * Only slots 1..10 are searched, skipping players with a non-zero outFlag and skip. Offsets
     * are shifted down by 8 before measuring. If no player qualifies, the result is 0, the keeper
     * slot.
     */
    private int nearestSlot(int x, int y, Player2 skip)
    {
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for(int k = 1; k < 11; k++)
        {
            Player2 p = players[k];
            if(p.outFlag != 0 || p == skip)
                continue;
            int d = GameUtil.approxHypot((p.posX - x) >> 8, (p.posY - y) >> 8);
            if(d < bestDist)
            {
                bestDist = d;
                best = k;
            }
        }
        return best;
    }

    public void setChaser(int number)
    {
        chaser = players[number];
    }

    public void applyShot(int number, int kind, int x, int y, int z)
    {
        Player2 taker = players[number];
        chaser = taker;
        if(kind == 4)
        {
            x = isLeftSide ? 135168 : -135168;
            y = GameUtil.randomRange(-20, 20) << 8;
        }
        if(kind == 2)
            taker.passTo(x, y, -1);
        else
            taker.kickTo(x, y, z);
    }

    public void update()
    {
        // Example: with target 800 and shift 0, shift goes to 100, then 187. A positive gap under
        // 8 shifts to 0, so shift can settle up to 7 below a higher target.
        shift += (target - shift) >> 3;
        int ballY = Sprite.matchBall.posY;
        Player2 near = null;
        int nearDist = Integer.MAX_VALUE;
        for(int k = 0; k < 11; k++)
        {
            Player2 p = players[k];
            if(p.outFlag != 0)
                continue;
            // The keeper keeps its formation depth and follows a quarter of the ball's y, clamped
            // to ±7680. It is never a chasing candidate.
            if(k == 0)
            {
                p.targetX = toPitch(p.formationX);
                p.targetY = GameCanvas.clampInt(ballY >> 2, -7680, 7680);
                continue;
            }
            // Example: formationX -11, attackSign 1 and defenceDepth 8 give -11 + 2 + 8/4 = -7.
            // Division by 4 truncates toward zero.
            int depth = p.formationX + attackSign * 2 + (p.formationX < -8 ? defenceDepth : attackDepth) / 4;
            int x = toPitch(depth) + (shift >> 1);
            // A target past the offside line toward the opponent goal is pulled back onto the
            // line, for either side.
            if(isLeftSide ? x > offsideLine : x < offsideLine)
                x = offsideLine;
            int y = toPitch(p.formationY);
            p.targetX = GameCanvas.clampInt(x, -133120, 133120);
            // The target y moves a quarter of the way toward the ball's y and is then clamped to
            // the pitch.
            p.targetY = GameCanvas.clampInt(y + ((ballY - y) >> 2), -83968, 83968);
            // distance is written by Hud.update, so the nearest player is chosen from the
            // distances Hud last measured.
            int d = p.distance;
            if(d < nearDist)
            {
                nearDist = d;
                near = p;
            }
        }
        // During a set piece the current team's own taker stays chaser; otherwise the nearest
        // outfield player still in play takes the role.
        if(phase != 0 && this == currentTeam && setPieceTaker != null && setPieceTaker.team == this)
            chaser = setPieceTaker;
        else if(near != null)
            chaser = near;
    }

    /**
     * Swaps only the two formation places. Role, slot and number are unchanged, and the next
     * setFormation or refreshFormation puts the places back from the table by slot.
     */
    static void onPlayersSwapped(Player2 a, Player2 b)
    {
        int depth = a.formationX;
        int width = a.formationY;
        a.formationX = b.formationX;
        a.formationY = b.formationY;
        b.formationX = depth;
        b.formationY = width;
    }
}
