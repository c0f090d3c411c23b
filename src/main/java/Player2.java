/**
 * A match player sprite. Static fields hold the shared possession and control state: owner, active
 * player, pass target and kick charge. Each tick, update() picks one behaviour in order: set-piece
 * movement, a timed slide or dive counted down by timer, a moveTo order, a halt, user control,
 * keeper logic or outfield logic. After that it carries the ball and finish() sets the running and
 * rest flags. Every kick goes through kickBall, which gives up possession, starts the ball's
 * flight and checks offside for open-play passes. computeOffset, computeDirection and findReceiver
 * return their results in static fields, so callers read offsetX/offsetY or passX/passY right
 * after the call.
 */
public class Player2 extends Sprite
{
    // unit vectors (<<8) for the eight directions: 0 = -y, 2 = +x, 4 = +y, 6 = -x
    private static final int[] dirX = {0, 181, 256, 181, 0, -181, -256, -181};
    private static final int[] dirY = {-256, -181, 0, 181, 256, 181, 0, -181};

    /**
     * The one player under human control; set it only through setActive so that its controlled
     * flag matches.
     */
    public static Player2 activePlayer;
    public static Player2 ballOwner;
    public static Player2 passTarget;
    /**
     * Nearest player to a loose ball that nobody can take yet, as set by Hud.update.
     */
    public static Player2 pendingOwner;
    public static Player2 lastToucher;
    public static Player2 shooter;
    public static Player2 lastSwitched;
    public static Player2 passer;
    public static Player2 currentPlayer;
    public static Player2[] pendingSprites = new Player2[2];
    public static boolean[] pendingFlags = new boolean[2];
    public static int offsetX;
    public static int offsetY;
    /**
     * Target point written by findReceiver: a team-mate's position, or a point ahead in the pass
     * direction.
     */
    public static int passX;
    public static int passY;
    public static int nearestIndex;
    /**
     * Charge of a user shot or lob, rising by one per tick up to 12.
     */
    public static int power;
    public static int shotType;
    public static int aimDistance;
    public static int stepIndex;
    public static int stepOffset;
    public static int shotRoll;
    /**
     * Ticks the current owner has held the ball; Hud.update sets it to zero whenever the ball has
     * no owner.
     */
    public static int possessionTicks;
    public static int trackMin;
    public static int trackMax;
    public static int elapsed;
    public static long startTime;
    public static long lastClickTime;
    public static long deadline;
    public static boolean highShot;
    public static boolean shotCaught;
    public static boolean pathLocked;
    public static boolean isDragging;
    public static boolean dragStarted;
    public static boolean isReversed;

    public GameState team;
    public int number;
    public int role;
    public int formationX;
    public int formationY;
    public int faceDir;
    public int lastFaceDir;
    public int targetDir;
    public int defaultFaceDir;
    public int outFlag;
    /**
     * Values used here: 0 idle, 1 running under control, 3 charging a shot, 4 lob prepared, 7
     * diving, 13 sliding.
     */
    public int action;
    public int subState;
    public int poseId;
    public int bounceMode;
    /**
     * Distance to the ball, written by Hud.update each open-play tick.
     */
    public int distance;
    public int runSpeed;
    /**
     * Ticks before this player may take the ball or tackle again; update lowers it by one each
     * tick down to zero.
     */
    public int cooldown;
    public int slowTicks;
    public int prevSlot;
    public int lastSlot;
    public int moveFlags;
    public int accelX;
    public int accelY;
    public int accelZ;
    public int cardCount;
    public int highlight;
    public int waiting;
    public int fatigue;
    public int lastMinute;
    public int goals;
    public int assists;
    public int passes;
    public int saves;
    public int tackles;
    public int rating;
    public boolean controlled;
    public boolean holdsBall;
    public boolean powered;
    public boolean isAtRest = true;
    public boolean isAvailable = true;
    public boolean needsUpdate;
    public boolean pendingReset;
    public boolean inWall;
    public boolean running;
    /**
     * Set while a moveTo target has not been reached; update keeps running toward orderX, orderY
     * until arrival.
     */
    private boolean ordered;
    private int orderX;
    private int orderY;
    /**
     * Ticks left in a slide, dive or kick follow-through; while it is non-zero, update skips all
     * other behaviour.
     */
    private int timer;

    public Player2()
    {
    }

    /**
     * Example: len 1000 and dir 1 give 181000 >> 8 = 707 and -181000 >> 8 = -708, since the shift
     * rounds down.
     */
    public static void computeOffset(int len, int dir)
    {
        offsetX = len * dirX[dir & 7] >> 8;
        offsetY = len * dirY[dir & 7] >> 8;
    }

    /**
     * Scales dx, dy to length len, with a long product so large pitch offsets do not overflow. A
     * zero vector gives a zero offset.
     */
    public static void computeDirection(int len, int dx, int dy)
    {
        int d = GameUtil.approxHypot(dx, dy);
        if(d == 0)
        {
            offsetX = 0;
            offsetY = 0;
            return;
        }
        offsetX = (int)((long)dx * len / d);
        offsetY = (int)((long)dy * len / d);
    }

    /**
     * 106/256 is about tan 22.5°, which splits the plane into eight sectors. Example: dx 100, dy
     * -30 gives 2; dx 100, dy 100 gives 3. A zero vector gives 4.
     */
    public static int directionTo(int dx, int dy)
    {
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        if(ax * 256 <= ay * 106)
            return dy < 0 ? 0 : 4;
        if(ay * 256 <= ax * 106)
            return dx > 0 ? 2 : 6;
        if(dx > 0)
            return dy < 0 ? 1 : 3;
        return dy > 0 ? 5 : 7;
    }

    public static boolean isBallHeld()
    {
        return ballOwner != null && ballOwner.holdsBall;
    }

    /**
     * Clears the old player's controlled flag before setting the new one, so at most one player is
     * marked controlled.
     */
    static void setActive(Player2 p)
    {
        if(activePlayer != null)
            activePlayer.controlled = false;
        activePlayer = p;
        if(p != null)
            p.controlled = true;
    }

    /**
     * Credits a pass when the previous toucher is a team-mate, and a save when a keeper takes a
     * shot (mode 2 or 9) from an opponent. Only a keeper in its own box holds the ball, and not in
     * mode 7; holding stops it at once.
     */
    static void takeBall(Player2 p)
    {
        if(ballOwner != null)
            ballOwner.action = 0;
        if(lastToucher != null && lastToucher != p && lastToucher.team == p.team)
        {
            lastToucher.passes++;
            // a pass reached a team-mate: the tutorial's pass drills (stages 7, 11) are done
            GameState.stageDone |= GameCanvas.trainingMode == 6;
        }
        if(p.type == 1 && (mode == 2 || mode == 9) && lastToucher != null && lastToucher.team != p.team)
            p.saves++;
        ballOwner = p;
        lastToucher = p;
        currentPlayer = p;
        passTarget = null;
        pendingOwner = null;
        p.holdsBall = p.type == 1 && mode != 7 && p.inOwnBox(p.posX, p.posY);
        p.isAtRest = false;
        if(p.holdsBall)
            p.halt();
        if(p.team.controlMode == 0)
            setActive(p);
    }

    static boolean inGame(Player2 p)
    {
        // In training mode 2, only team 0 and the other team's keeper are in play.
        return p.outFlag == 0 && (GameCanvas.trainingMode != 2 || p.team.index == 0 || p.number == 0);
    }

    /**
     * Returns null when every player of team t is excluded.
     */
    private static Player2 nearestTo(GameState t, int x, int y, Player2 except)
    {
        Player2 best = null;
        int bestD = 0x7fffffff;
        for(int i = 0; i < 11; i++)
        {
            Player2 p = t.players[i];
            if(p == except || !inGame(p))
                continue;
            int d = GameUtil.approxHypot(x - p.posX, y - p.posY);
            if(d < bestD)
            {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Key bits: 1 up, 4 right, 16 down, 64 left. Each result is an index into dirX/dirY, so up
     * alone gives 1 (+x together with −y), and no key gives -1.
     */
    private static int keyDirection()
    {
        boolean up = GameCanvas.isKeyHeld(1);
        boolean right = GameCanvas.isKeyHeld(4);
        boolean down = GameCanvas.isKeyHeld(16);
        boolean left = GameCanvas.isKeyHeld(64);
        if(up)
            return right ? 2 : (left ? 0 : 1);
        if(down)
            return right ? 4 : (left ? 6 : 5);
        if(right)
            return 3;
        if(left)
            return 7;
        return -1;
    }

    /**
     * The box reaches 42240 out from the own goal line at ±135168 and 48640 either side of the
     * centre.
     */
    private boolean inOwnBox(int x, int y)
    {
        int goalX = team.isLeftSide ? -135168 : 135168;
        return Math.abs(goalX - x) < 42240 && Math.abs(y) < 48640;
    }

    private void halt()
    {
        velX = 0;
        velY = 0;
        running = false;
    }

    private void run(int dir, int pace)
    {
        computeOffset(pace, dir);
        velX = offsetX;
        velY = offsetY;
        faceDir = dir;
    }

    /**
     * The arrival step is pace scaled by frameMs/100, at least 256. Example: pace 1280 at 50 ms
     * gives 640. Within one step the player snaps onto the point, stops and returns true;
     * otherwise it sets a velocity and a facing toward the point.
     */
    private boolean runTo(int x, int y, int pace)
    {
        int dx = x - posX;
        int dy = y - posY;
        int step = Math.max(pace * GameCanvas.frameMs / 100, 256);
        if(GameUtil.approxHypot(dx, dy) <= step)
        {
            posX = x;
            posY = y;
            halt();
            return true;
        }
        computeDirection(pace, dx, dy);
        velX = offsetX;
        velY = offsetY;
        faceDir = directionTo(dx, dy);
        return false;
    }

    public void update()
    {
        // cooldown runs down even for players that are out or held in a set piece.
        cooldown = Math.max(cooldown - 1, 0);
        defaultFaceDir = team.isLeftSide ? 2 : 6;
        if(outFlag != 0)
        {
            halt();
            return;
        }
        if(GameState.phase != 0)
        {
            if(GameState.phase == 11)
                runTo((-210 - (11 - number) * 10) << 8, -75776 + (team.index == GameState.attackSide ? 0 : 2560), 768);
            else if(ordered)
                ordered = !runTo(orderX, orderY, 1280);
            else
                halt();
            finish();
            return;
        }
        // A slide set to 12 ticks moves while timer is 11 down to 5, seven ticks in all, then
        // stands still; action clears when timer reaches zero.
        if(timer > 0)
        {
            timer--;
            if(action == 13 && timer > 4)
                slideStep();
            else if(action == 7)
                diveStep();
            else
                halt();
            if(timer == 0)
            {
                action = 0;
                subState = 0;
            }
        }
        else if(action == 4 && this == ballOwner && !controlled)
            lob();
        else if(ordered)
            ordered = !runTo(orderX, orderY, 1536);
        else if(!isAvailable || GameCanvas.matchPeriod == 99 && type != 1)
            halt();
        else if(controlled)
            userControl();
        else if(type == 1)
            keeperPlay();
        else
            fieldPlay();
        if(this == ballOwner)
        {
            // A holding keeper carries the ball 1024 ahead toward the opponent goal; any other
            // owner has the ball attached to it.
            if(holdsBall)
                resetBall(posX + (team.isLeftSide ? 1024 : -1024), posY);
            else
                attachTo(this);
        }
        finish();
    }

    private void finish()
    {
        runSpeed = GameUtil.approxHypot(velX, velY);
        running = runSpeed != 0;
        // An owner counts as at rest only in stage 2.
        isAtRest = !running && timer == 0 && (this != ballOwner || GameState.stage == 2);
    }

    private void userControl()
    {
        int dir = keyDirection();
        if(holdsBall)
        {
            halt();
            // A holding keeper releases on any of the three action keys, or on its own after 150
            // ticks.
            if(GameCanvas.isKeyPressed(256 | 512 | 1024) || possessionTicks > 150)
                keeperKick();
            return;
        }
        if(dir >= 0)
        {
            run(dir, this == ballOwner ? 1408 : 1536);
            lastFaceDir = dir;
            if(action == 0)
                action = 1;
        }
        else
            halt();
        if(this == ballOwner)
        {
            if(action == 3 || action == 4)
            {
                // Power rises once per tick while the key stays down. Release, or reaching 12,
                // fires the kick; a shot's height is power * 640, so power 5 gives 3200 and the
                // cap gives 7680.
                if(GameCanvas.isKeyHeld(action == 3 ? 512 : 1024) && power < 12)
                    power++;
                else
                {
                    deadline = GameCanvas.currentTime + 10;
                    if(action == 3)
                        shoot(power * 640);
                    else
                        lob();
                }
            }
            else if(GameCanvas.isKeyPressed(256))
                kick();
            else if(GameCanvas.isKeyPressed(512) || GameCanvas.isKeyPressed(1024))
            {
                // Key 512 starts a shot charge and key 1024 a lob charge, both from zero power.
                action = GameCanvas.isKeyPressed(512) ? 3 : 4;
                power = 0;
            }
            return;
        }
        // Losing the ball cancels any charge in progress.
        if(action == 3 || action == 4)
            action = 0;
        if(GameCanvas.isKeyPressed(256))
        {
            // Passes control to the team-mate nearest the ball, not to self, and only to an
            // outfield player.
            Player2 p = nearestTo(team, matchBall.posX, matchBall.posY, this);
            if(p != null && p.type == 0)
            {
                setActive(p);
                lastSwitched = p;
            }
        }
        else if(GameCanvas.isKeyPressed(512))
        {
            // A slide lasts 12 ticks at pace 2304 along the current facing.
            action = 13;
            subState = 1;
            timer = 12;
            run(faceDir, 2304);
        }
        else if(ballOwner != null && ballOwner.team != team)
            challenge();
    }

    /**
     * Speed drops by an eighth each tick. The ball is won only within 2304 and below height 2560:
     * a loose ball is taken, and an owner from the other team is tackled.
     */
    private void slideStep()
    {
        velX -= velX >> 3;
        velY -= velY >> 3;
        if(timer == 5)
            subState = 2;
        if(GameUtil.approxHypot(matchBall.posX - posX, matchBall.posY - posY) > 2304 || matchBall.posZ > 2560)
            return;
        if(ballOwner == null)
        {
            if(cooldown == 0)
                takeBall(this);
        }
        else if(ballOwner.team != team && cooldown == 0)
        {
            cooldown = 12;
            tackle(ballOwner);
        }
    }

    /**
     * Speed drops by a quarter each tick. Only a catchable dive (subState 1) reaches the ball
     * within 3072 and below 10240. A ball below 5120 may be caught on one roll result; any other
     * ball is parried with placeBall, and either way it counts as a save.
     */
    private void diveStep()
    {
        velX -= velX >> 2;
        velY -= velY >> 2;
        if(subState != 1 || GameUtil.approxHypot(matchBall.posX - posX, matchBall.posY - posY) > 3072 || matchBall.posZ > 10240)
            return;
        subState = 2;
        saves++;
        lastToucher = this;
        if(matchBall.posZ < 5120 && GameUtil.randomRange(0, 1) == 0)
            takeBall(this);
        else
            placeBall(this);
    }

    private void challenge()
    {
        // At most one try per 12 ticks, and never against a keeper holding the ball; within 2048,
        // one roll result tackles.
        if(cooldown == 0 && !ballOwner.holdsBall && GameUtil.approxHypot(ballOwner.posX - posX, ballOwner.posY - posY) < 2048)
        {
            cooldown = 12;
            if(GameUtil.randomRange(0, 1) == 0)
                tackle(ballOwner);
        }
    }

    private void tackle(Player2 victim)
    {
        // Rolls 0..5 win the ball and freeze the victim for 12 ticks. A slide fouls on 6 or 7 and
        // a standing tackle on 9, except in training modes 2 and 6.
        int roll = GameUtil.randomRange(0, 9);
        if(roll < 6)
        {
            victim.cooldown = 12;
            takeBall(this);
            tackles++;
        }
        else if((action == 13 ? roll < 8 : roll == 9) && GameCanvas.trainingMode != 2 && GameCanvas.trainingMode != 6)
            foul(victim);
    }

    private void foul(Player2 victim)
    {
        GameState victimTeam = victim.team;
        int goalX = victimTeam.isLeftSide ? 135168 : -135168;
        // A foul inside the box at the goal the victim attacks starts phase 8 from the spot 103680
        // out; any other foul starts phase 7 where the victim stands.
        if(Math.abs(goalX - victim.posX) < 42240 && Math.abs(victim.posY) < 48640)
            GameLogic.startPhase(8, victimTeam.index, victimTeam.isLeftSide ? 103680 : -103680, 0);
        else
            GameLogic.startPhase(7, victimTeam.index, victim.posX, victim.posY);
        // A booking comes on one roll result out of randomRange(0, 3).
        if(GameUtil.randomRange(0, 3) == 0)
        {
            cardCount++;
            GameState.bookedPlayer = this;
        }
    }

    private void fieldPlay()
    {
        if(this == ballOwner)
        {
            carryBall(team.isLeftSide ? 1 : -1);
            return;
        }
        boolean attacking = ballOwner != null && ballOwner.team == team;
        // Every non-controlled player of a human team, and any CPU player that is neither pass
        // target nor a chaser facing an opponent's possession, keeps to its formation target and
        // faces the ball there.
        if(team.controlMode == 0 || this != passTarget && (attacking || this != team.chaser))
        {
            if(runTo(targetX, targetY, 1280))
                faceDir = directionTo(matchBall.posX - posX, matchBall.posY - posY);
            return;
        }
        if(ballOwner == null)
        {
            // A far-off moving ball is chased toward its target point; in modes 6 and 7, or within
            // 5120, toward the ball itself.
            if(mode != 6 && mode != 7 && GameUtil.approxHypot(matchBall.targetX - posX, matchBall.targetY - posY) > 5120)
                runTo(matchBall.targetX, matchBall.targetY, 1664);
            else
                runTo(matchBall.posX, matchBall.posY, 1664);
            return;
        }
        runTo(ballOwner.posX, ballOwner.posY, 1664);
        challenge();
    }

    private void carryBall(int sign)
    {
        int goalX = sign * 135168;
        int toGoal = GameUtil.approxHypot(goalX - posX, posY);
        Player2 near = nearestTo(GameState.teams[1 - team.index], posX, posY, null);
        int toOpp = near == null ? 0x7fffffff : GameUtil.approxHypot(near.posX - posX, near.posY - posY);
        // Shoots inside 30720 of the opponent goal, or sometimes anywhere within isInRange.
        if(toGoal < 30720 || isInRange() && GameUtil.randomRange(0, 12) == 0)
        {
            shoot(GameUtil.randomRange(0, 8192));
            return;
        }
        if(toOpp < 4096 && GameUtil.randomRange(0, 8) == 0 || possessionTicks > 90 && GameUtil.randomRange(0, 20) == 0)
        {
            // Tries the nearest team-mate toward goal (passKind 4, within one direction step),
            // then the farthest one along the facing, then a point ahead.
            if(!findReceiver(directionTo(goalX - posX, -posY), 4))
                findReceiver(faceDir, 1);
            passTo(passX, passY, -1);
            return;
        }
        // Dribbles to 10240 short of the goal line, pulling y three quarters of the way toward the
        // centre.
        runTo(goalX - sign * 10240, posY * 3 / 4, 1408);
    }

    private void shoot(int height)
    {
        // The shot's y is chosen by facing: facing −y gives -8192..-4096, facing +y gives
        // 3072..6656, and any other facing gives -7168..5376.
        int shotY = GameUtil.randomRange(-7168, 5376);
        if(dirY[faceDir & 7] < 0)
            shotY = GameUtil.randomRange(-8192, -4096);
        else if(dirY[faceDir & 7] > 0)
            shotY = GameUtil.randomRange(3072, 6656);
        kickBall(2, team.isLeftSide ? 135168 : -135168, shotY, height, 0);
    }

    // the prepared kick (action 4, the * key): a lob to the farthest team-mate ahead
    private void lob()
    {
        findReceiver(faceDir, 1);
        kickBall(1, passX, passY, 0, 0);
    }

    /**
     * Intercept: when a high shot is coming toward the own goal, the keeper scans the ball path
     * for the step where it crosses his x. If that is under 4 steps ahead, he dives so as to cover
     * the gap in that many steps. Example: a gap of 6000 with steps 3 gives a speed of 2000,
     * clamped to ±4096.
     */
    private void keeperPlay()
    {
        int sign = team.isLeftSide ? 1 : -1;
        if(this == ballOwner)
        {
            halt();
            if(!holdsBall || possessionTicks > 45)
                keeperKick();
            return;
        }
        int d = GameUtil.approxHypot(matchBall.posX - posX, matchBall.posY - posY);
        if(highShot && !shotCaught && (sign > 0 ? matchBall.velX < 0 : matchBall.velX > 0))
        {
            int i = pathStep;
            while(i < 99 && (sign > 0 ? pathX[i] > posX : pathX[i] < posX))
                i++;
            if(i < 99 && i - pathStep < 4)
            {
                shotCaught = true;
                int steps = i - pathStep + 1;
                velX = GameCanvas.clampInt((GameCanvas.clampInt(pathX[i], -134144, 134144) - posX) / steps, -4096, 4096);
                velY = GameCanvas.clampInt((pathY[i] - posY) / steps, -4096, 4096);
                action = 7;
                timer = 12;
                bounceMode = 0;
                faceDir = sign > 0 ? 2 : 6;
                poseId = pathY[i] < posY ? 103 : 104;
                // The dive can catch only when the ball passes within 7680 sideways, below 10240
                // and on roll 0..6. Otherwise cooldown equals the dive's 12 ticks, so the keeper
                // cannot take the ball during it.
                subState = Math.abs(pathY[i] - posY) < 7680 && pathZ[i] < 10240 && GameUtil.randomRange(0, 9) < 7 ? 1 : 0;
                if(subState == 0)
                    cooldown = timer;
                return;
            }
        }
        // A loose ball within 25600 and inside the box draws the keeper off his line, except
        // during shots in modes 2 and 9.
        if(ballOwner == null && mode != 2 && mode != 9 && d < 25600 && inOwnBox(matchBall.posX, matchBall.posY))
            runTo(matchBall.posX, matchBall.posY, 1536);
        else if(runTo(targetX, targetY, 1280))
            faceDir = directionTo(matchBall.posX - posX, matchBall.posY - posY);
    }

    /**
     * Prefers the farthest team-mate ahead, then the nearest one within one direction step, then a
     * point ahead.
     */
    private void keeperKick()
    {
        holdsBall = false;
        if(!findReceiver(team.isLeftSide ? 2 : 6, 1))
            findReceiver(team.isLeftSide ? 2 : 6, 4);
        kickBall(1, passX, passY, 0, 0);
    }

    /**
     * Kind 2 is used for shots and kind 9 for aimed kicks; neither gets a pass target. timer 3
     * holds the kicker still and cooldown 6 stops him taking the ball straight back.
     */
    private void kickBall(int kind, int x, int y, int z, int curve)
    {
        // Captured before the phase reset below, so kicks taken from a set piece skip the offside
        // check.
        boolean open = GameState.phase == 0;
        faceDir = directionTo(x - posX, y - posY);
        lastFaceDir = faceDir;
        holdsBall = false;
        action = 0;
        timer = 3;
        cooldown = 6;
        ballOwner = null;
        lastToucher = this;
        passer = this;
        currentPlayer = this;
        launchShot(kind, x, y, z, -1, curve);
        passTarget = kind == 2 || kind == 9 ? null : nearestTo(team, x, y, this);
        // Any kick ends set-piece phases 1..8. With matchPeriod 99, the next kick is scheduled 60
        // ticks on.
        if(GameState.phase > 0 && GameState.phase <= 8)
        {
            GameState.phase = 0;
            if(GameCanvas.matchPeriod == 99)
            {
                GameState.lastKickScored = false;
                GameState.nextKickTick = GameCanvas.tickCount + 60;
            }
        }
        if(open && passTarget != null && GameLogic.isOffside(passTarget))
        {
            GameState.offsidePlayer = passTarget;
            GameLogic.startPhase(6, 1 - team.index, passTarget.posX, passTarget.posY);
        }
    }

    public boolean findReceiver(int dir, int passKind)
    {
        int best = -1;
        int bestScore = 0x7fffffff;
        passer = this;
        for(int i = 1; i < 11; i++)
        {
            Player2 p = team.players[i];
            if(p == this || !inGame(p) || GameLogic.isOffside(p))
                continue;
            int dx = p.posX - posX;
            int dy = p.posY - posY;
            int d = GameUtil.approxHypot(dx, dy);
            // Angular gap in direction steps, folded to 0..4. Example: direction 7 against dir 1
            // gives 6, folded to 2.
            int diff = (directionTo(dx, dy) - dir) & 7;
            if(diff > 4)
                diff = 8 - diff;
            // Team-mates closer than 2560 are skipped. passKind 0 needs the exact direction; any
            // other kind allows one step either side.
            if(d < 2560 || diff > (passKind == 0 ? 0 : 1))
                continue;
            // passKind 1 prefers the farthest receiver; every other kind prefers the nearest.
            int score = passKind == 1 ? -d : d;
            if(score < bestScore)
            {
                bestScore = score;
                best = i;
            }
        }
        if(best < 0)
        {
            // With no receiver, the target is 40960 ahead for passKind 1, 15360 for other kinds,
            // clamped to the pitch.
            computeOffset(passKind == 1 ? 40960 : 15360, dir);
            passX = GameCanvas.clampInt(posX + offsetX, -133120, 133120);
            passY = GameCanvas.clampInt(posY + offsetY, -83968, 83968);
            return false;
        }
        nearestIndex = best;
        passX = team.players[best].posX;
        passY = team.players[best].posY;
        return true;
    }

    public boolean isInRange()
    {
        // In range means within 76800 of the centre of the opponent goal.
        return GameUtil.approxHypot((team.isLeftSide ? 135168 : -135168) - posX, posY) < 76800;
    }

    public boolean isPossessing()
    {
        return this == ballOwner && !holdsBall;
    }

    public void passTo(int x, int y, int curve)
    {
        kickBall(0, x, y, 0, curve);
    }

    public void kickTo(int x, int y, int z)
    {
        // In phase 3 the kick uses kind 4; otherwise it uses kind 2, the shot kind.
        kickBall(GameState.phase == 3 ? 4 : 2, x, y, z, 0);
    }

    public void kickToAim(int z)
    {
        kickBall(9, GameState.aimX, GameState.aimY, z, 0);
    }

    public void kick()
    {
        findReceiver(faceDir, 4);
        passTo(passX, passY, -1);
    }

    public void prepareShot()
    {
        action = 4;
        power = 0;
    }

    public void moveTo(int x, int y, boolean fast)
    {
        orderX = x;
        orderY = y;
        // The first step is taken now. update then keeps running at 1536 in open play and 1280 in
        // set pieces until arrival, whatever fast was.
        ordered = !runTo(x, y, fast ? 1792 : 1536);
    }

    public void dropBall()
    {
        if(this == ballOwner)
            ballOwner = null;
        holdsBall = false;
        // The cooldown of 8 ticks stops the same player taking the ball back straight away.
        cooldown = 8;
    }

    public void stopMoving()
    {
        halt();
        targetX = posX;
        targetY = posY;
        ordered = false;
    }

    /**
     * Fixes the target to the current spot and drops any order; velocity is kept unless stop is
     * set.
     */
    public void snapToPosition(boolean stop)
    {
        targetX = posX;
        targetY = posY;
        ordered = false;
        if(stop)
            halt();
    }

    public void updateRest()
    {
        stopMoving();
        action = 0;
    }

    public void takePossession()
    {
        ballOwner = this;
        lastToucher = this;
        currentPlayer = this;
        holdsBall = false;
        if(team.controlMode == 0)
            setActive(this);
    }

    public void resetMove()
    {
        stopMoving();
        action = 0;
        timer = 0;
    }

    public void setAimDir(int dir)
    {
        faceDir = dir;
        lastFaceDir = dir;
    }

    public void setAvailable(boolean available)
    {
        isAvailable = available;
    }

    public void faceBall()
    {
        stopMoving();
        faceDir = targetDir;
    }

    public void updateSprite()
    {
        // Number 0 gets type 1 and the keeper sheet; every other number gets type 0.
        type = number == 0 ? 1 : 0;
        sheet = SpriteSheet.sheets[type];
        setSequence(seqIndex, true);
    }

    /**
     * Clears movement, timed actions, the hold and the wall flag, and gives up ownership and human
     * control if this player had them.
     */
    public void reset(int kind)
    {
        stopMoving();
        velZ = 0;
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        action = 0;
        subState = 0;
        timer = 0;
        cooldown = 0;
        holdsBall = false;
        inWall = false;
        isAtRest = true;
        isAvailable = true;
        if(this == ballOwner)
            ballOwner = null;
        if(this == activePlayer)
            setActive(null);
    }

    public void clearStats()
    {
        cardCount = 0;
        highlight = 0;
        fatigue = 0;
        lastMinute = 0;
        goals = 0;
        assists = 0;
        passes = 0;
        saves = 0;
        tackles = 0;
        rating = 0;
    }

    public void setMinutes(int minutes)
    {
        lastMinute = minutes;
        fatigue = 0;
    }

    /**
     * Adds the minutes since the last call, capped at 99. Example: lastMinute 30, minutes 45 and
     * fatigue 80 give 95. Players that are out gain nothing, but lastMinute still moves on.
     */
    public void updateFatigue(int minutes)
    {
        if(minutes > lastMinute && outFlag == 0)
            fatigue = Math.min(fatigue + minutes - lastMinute, 99);
        lastMinute = minutes;
    }
}
