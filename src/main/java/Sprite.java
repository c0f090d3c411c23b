/*
 * Keeps the animation, screen placement and drawing state of every actor, and drives the single
 * match ball through precomputed flights. initActors fills the actors table once; each frame
 * addTime turns elapsed milliseconds into 100 ms ticks that advanceFrame and updatePhysics
 * consume, updateScreen projects world positions and tests visibility, and draw renders the sprite
 * and, unless recording is off, records the call for replay. A kick goes through launchShot, which
 * sets the static mode, decelerations and direction and then lets simulatePath fill the 100-entry
 * pathX/pathY/pathZ arrays; updatePhysics plays the ball along that path while updateMotion tests
 * goal and boundary planes and re-simulates after every bounce. Ball state lives in static fields
 * shared by all of these methods, so initActors must run before any of them.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
    /**
     * Offsets {left, top, right, bottom} from a sprite's screen position; spawn copies them into
     * boxLeft, boxTop, boxRight and boxBottom, and updateScreen adds them to screenX/screenY to
     * decide onScreen.
     */
    private static int[] playerBox = {-10, -28, 10, 4};
    private static int[] netTopBox = {-66, -85, 122, 38};
    private static int[] netBottomBox = {-120, -85, 60, 30};
    /**
     * Both horizontal entries are 5 and both vertical ones are -5, so updateScreen reports a
     * sprite with this box as visible only when the single point (screenX+5, screenY-5) lies
     * inside the 240 by 320 view.
     */
    private static int[] plainBox = {5, -5, 5, -5};
    /**
     * Ball position along the precomputed path in 8.8 fixed point: the bits above the low byte
     * index pathX/pathY/pathZ and the low byte is the fraction toward the next entry, so 0x0280
     * means halfway from entry 2 to entry 3. simulatePath resets it to 0.
     */
    private static int pathStepFixed;
    public int velX;
    protected int seqIndex;
    protected int screenX;
    protected int screenY;
    /**
     * Horizontal ball direction as a unit vector scaled by 256 (with dirY below), set by
     * launchShot, applyImpulse, placeBall and the bend step of simulatePath; updateSpeedLimits and
     * applyFriction use it to aim the deceleration.
     */
    private static int dirX;
    protected boolean flipX;
    /**
     * GameCanvas.currentTime value at which the glide begun by glideTo ends; while the clock is
     * below it, attachTo re-aims the glide instead of snapping the ball to its owner.
     */
    private static long glideEndTime;
    public int slot;
    private int prevZ;
    public static Sprite secondArrows;
    public static int pathStep;
    private static boolean spareFlag;
    /**
     * Filled by launchShot for modes 1 and 10: entry 1 turns true when any path point has x at or
     * above 135168, entry 0 when any has x at or below -135168; other modes leave both false.
     */
    private static boolean endLineCrossed[];
    protected int gravity;
    /**
     * Asks updateMotion to recompute targetX/targetY; landings in applyGravity, applyImpulse and
     * the mode 0 crossing test in updatePhysics set it, and updateMotion clears it once the target
     * is refreshed.
     */
    private static boolean targetDirty;
    /**
     * Kick strength index. Modes 0 and 5 add it to gravity and both decelerations and then reset
     * it to 0; mode 2 indexes gravities, airSpeeds and speedCaps with it, so it must stay within 0
     * to 3 there; mode 10 takes 16 per level off airSpeed.
     */
    public static int kickPowerLevel;
    /**
     * Set once the ball has passed or bounced beyond its aim; modes 2, 4 and 5 and every
     * applyImpulse start with it set. While set, clampSpeed enforces a minimum deceleration and
     * mode 0 runs its stuck check; simulatePath stores its value per step in pathPastTarget.
     */
    protected static boolean pastTarget;
    /**
     * Predicted landing point (with aimY) worked out by launchShot for modes 1 and 10 from the
     * computed flight time and reach.
     */
    protected static int aimX;
    /**
     * Milliseconds left below 100 after addTime has counted whole ticks; updatePhysics compares it
     * with startTicks to get the fraction of the current path step.
     */
    private static int timeAccum;
    protected int stepX;
    private static int stride;
    /**
     * Added to the ball's coordinates in the out-of-play test, so the whole ball, not just its
     * centre, must cross a boundary.
     */
    private static int ballRadius;
    public static boolean inReplay;
    private int boxTop;
    private int boxLeft;
    public static boolean moving;
    /**
     * Per-power speed ceilings for mode 2 shots, shifted left by 8 before use: level 0 allows 26
     * << 8 = 6656.
     */
    private static int speedCaps[];
    /**
     * Signed count of frames the ball spends out of the field: it climbs while the ball is inside
     * the box checked first in updatePhysics and falls while it is out elsewhere, dropping to 0
     * when the direction changes; +2 scores, -2 restarts, and any frame back in the field resets
     * it.
     */
    private static int outOfPlayStreak;
    /**
     * Whole 100 ms steps counted by the last addTime call; advanceFrame and updatePhysics move
     * that many steps, and it is 0 on frames that do not complete a step.
     */
    public static int ticks;
    /**
     * Ball motion mode, chosen by launchShot or set directly by attachTo, glideTo, applyImpulse
     * and resetBall: 6 is at rest and 7 moves by velocity alone, while the others replay the path
     * from simulatePath. It starts at 6.
     */
    public static int mode;
    private int boxRight;
    public int prevY;
    public int posX;
    public int type;
    /**
     * Deceleration per step on the ground (with airSpeed for the air), set per kick by launchShot
     * and applyImpulse and rescaled by adjustSpeed; updateSpeedLimits turns them into stepX/stepY.
     */
    private static int groundSpeed;
    public static Sprite centerFace;
    public static Sprite ballMarkSprite;
    public static Sprite pitchsideSprite;
    /**
     * Simulated ball positions, one entry per 100 ms tick, written by simulatePath for up to 100
     * steps; updatePhysics interpolates between entry i and i+1, which is why pathStep stays below
     * 95 - ticks.
     */
    public static int[] pathX;
    public static int[] pathY;
    protected int frameTicks;
    private static int airSpeed;
    /**
     * targetDirty and pastTarget as recorded at each simulated step (with pathPastTarget);
     * updateMotion ORs the entry at pathStep into the live flags so a bounce predicted in the
     * look-ahead takes effect when the ball reaches it.
     */
    private static boolean[] pathTargetDirty;
    public static Player2 referee;
    /**
     * Layer 0 sprites are projected from world coordinates on every updateScreen; any other layer
     * keeps whatever screenX/screenY was set directly.
     */
    public int layer = 3;
    public static Sprite overlaySprite;
    /**
     * subSteps triples of x, y, z stepping back from the ball's position toward its previous one,
     * refreshed at the end of updateMotion while the ball moves.
     */
    private static int pathTrail[];
    public int targetY;
    protected boolean finished;
    public static int[] pathZ;
    private static boolean[] pathPastTarget;
    private int boxBottom;
    /**
     * Set by updateMotion when inGoalArea first reports the ball inside; after that the back plane
     * tested is x = 141056 instead of 146432. Nothing in this class clears it.
     */
    public static boolean enteredGoal;
    public static Sprite matchBall;
    public static Sprite uiSprite;
    public static Sprite spinnerSprite;
    private static int dirY;
    public static int shadowX;
    public static int shadowY;
    /**
     * timeAccum value captured on the first physics frame of a new path; -1, set by simulatePath,
     * means not captured yet.
     */
    private static int startTicks;
    public int prevX;
    public int posZ;
    protected static int aimY;
    public static boolean paused;
    public int velY;
    public int velZ;
    public static int lastDist;
    public SpriteSheet sheet;
    protected int frameIndex;
    public int targetX;
    private static int subSteps;
    public int posY;
    /**
     * Frame id passed to drawComposite: the low byte of the frame entry plus bits 6 and 7 of its
     * fifth byte moved up to bits 8 and 9.
     */
    public int compositeId;
    private static int[] gravities;
    protected int stepY;
    protected boolean flipY;
    public static Sprite formationMarker;
    private static Sprite netTop;
    private static Sprite netBottom;
    protected boolean looping = true;
    public static Sprite firstArrows;
    public static Sprite extraArrows;
    /**
     * Indexed by each sprite's slot; initActors fills slots 0 to 36 of the 38 and sets actorCount
     * to 37.
     */
    public static Sprite actors[];
    public int targetZ;
    public static int actorCount;
    public static int drawCount;
    public static Sprite drawOrder[];
    public static Sprite thirdArrows;
    public boolean onScreen;
    public static boolean inPlay;
    private static int airSpeeds[];
    /**
     * Frames counted in mode 0 since pastTarget became set; when it reaches exactly 5 with
     * targetDirty clear, updateMotion checks the target and resets the count.
     */
    private static int stuckTicks;
    /**
     * Set by launchShot when a mode 0 distance is clamped or a mode 2/9 kick from beyond |x| 91648
     * aims high. In modes 2 and 9 it cuts deceleration to 60% once |x| passes |targetX| (mode 9
     * also cuts falling gravity), and in mode 0 it fixes the target where the simulated ball slows
     * to 1024.
     */
    private static boolean slowdownArmed;

    static {
        ballRadius = 576;
        mode = 6;
        pastTarget = true;
        pathX = new int[100];
        pathY = new int[100];
        pathZ = new int[100];
        pathTargetDirty = new boolean[100];
        pathPastTarget = new boolean[100];
        subSteps = 4;
        stride = 3;
        // Four sample points of three ints each, so 12 entries.
        pathTrail = new int[subSteps * stride];
        // These three tables are indexed by kickPowerLevel for mode 2; mode 9 always uses entry 0.
        gravities = new int[]{100, 90, 83, 70};
        airSpeeds = new int[]{150, 130, 110, 100};
        speedCaps = new int[]{26, 25, 22, 18};
        spareFlag = false;
        endLineCrossed = new boolean[2];
        lastDist = 0;
        kickPowerLevel = 0;
    }

    /**
     * Builds a sprite outside the actors table, with its own new SpriteSheet of kind 11 and slot
     * and type both 11; actors and actorCount are not touched.
     */
    public static Sprite createSprite(){
        Sprite sprite = new Sprite();
        sprite.slot = 11;
        sprite.type = 11;
        sprite.seqIndex = 0;
        sprite.sheet = new SpriteSheet();
        sprite.sheet.kind = 11;
        sprite.looping = true;
        return sprite;
    }


    /**
     * Creates a Player2 when isPlayer is true, otherwise a plain Sprite, copies the box offsets
     * and stores it in actors[slot], replacing whatever was there. Callers cast player slots back
     * to Player2, so isPlayer must be true for anything later treated as a player.
     */
    private static Sprite spawn(boolean isPlayer,int slot,int type,int sequence,int drawLayer,int box[]){
    	Sprite sprite = isPlayer ? new Player2():new Sprite();
        sprite.slot = slot;
        sprite.type = type;
        sprite.seqIndex = sequence;
        sprite.layer =drawLayer;
        sprite.boxLeft  = box[0];
        sprite.boxTop  = box[1];
        sprite.boxRight=box[2];
        sprite.boxBottom =box[3];
        actors[slot] = sprite;
        return sprite;
    }
    /**
     * Builds both teams and all 37 actors in a fixed slot order: ball 0, the two type 1 players 1
     * and 2, type 0 players 3 to 22, referee 23, then markers, arrows, nets, overlay and spinner
     * in 24 to 36. The team objects must exist before players are stored into them, and setup runs
     * only after every player is in place.
     */
    public static void initActors(){
    	
    	GameState.teams=new GameState[2];
    	GameState.homeTeam=new GameState();
    	GameState.awayTeam=new GameState();
    		
        GameState.teams[0]=GameState.homeTeam;
        GameState.teams[1]=GameState.awayTeam;
        
      
        actors =new Sprite[38];
        drawOrder =new Sprite[38];

        int idx = 0;
        
        // The ball takes slot 0 by literal, so the counter starts at 1 for everything else.
        idx++;
        // the ball always occupies slot 0
        matchBall = spawn(false,0,2,0,0,plainBox);
        
      
        // One type 1 player per team, stored at players[0] of teams[t]; they take slots 1 and 2.
        for(int t=0;t<2;t++){
        	
            Sprite goalie = spawn(true,idx++,1,0,0,playerBox);
            GameState.teams[t].players[0]=(Player2) goalie;
        }
        for(int t=0;t<21;t++){
        	
        	
        	Sprite player=null;
            // t 0 to 19 are type 0 players on sequence 0; t = 20 starts on sequence 68 and becomes
            // the referee.
            if(t<20) 
            	player=spawn(true,idx++,0,0,0,playerBox);
            	 else player=spawn(true,idx++,0,68,0,playerBox);
            // Home gets players[1..10] from t 0 to 9 and away gets players[1..10] from t 10 to 19,
            // since t - 9 maps 10 to 1 and 19 to 10.
            if(t<10)
            	GameState.homeTeam.players[t+1]=(Player2) player;
            	else if(t<20)
                     GameState.awayTeam.players[t-9]=(Player2) player;
                     else referee=(Player2) player;
        }
      
        formationMarker = spawn(false,idx++,4,11,3,plainBox);
        formationMarker.looping = true;
      
        extraArrows = spawn(false,idx++,4,13,3,plainBox);
        extraArrows.looping = true;
        ballMarkSprite = spawn(false,idx++,4,22,3,plainBox);
        ballMarkSprite.looping = true;

        uiSprite = spawn(false,idx++,5,0,3,plainBox);
        uiSprite.looping = true;
        pitchsideSprite = spawn(false,idx++,4,36,1,plainBox);
        pitchsideSprite.looping = true;
        centerFace = spawn(false,idx++,5,0,3,plainBox);
        firstArrows = spawn(false,idx++,5,33,3,plainBox);
        firstArrows.looping = true;
        thirdArrows = spawn(false,idx++,5,33,3,plainBox);
        thirdArrows.looping = true;
        secondArrows = spawn(false,idx++,5,33,3,plainBox);
        secondArrows.looping = true;
        // Net screen coordinates are set by hand because layer 1 means updateScreen never projects
        // them; their non-looping sequences stay on the last frame until draw resets them.
        netTop = spawn(false,idx++,3,0,1,netTopBox);
        netTop.posX = 2190;
        netTop.screenX = 2190;
        netTop.posY = 276;
        netTop.screenY = 276;
        netTop.looping = false;
        netBottom = spawn(false,idx++,3,2,1,netBottomBox);
        netBottom.posX = 577;
        netBottom.screenX = 577;
        netBottom.posY = 844;
        netBottom.screenY = 844;
        netBottom.looping = false;
        netTop.frameIndex = 0;
        netTop.compositeId = 4;
        netBottom.frameIndex = 0;
        netBottom.compositeId = 0;

        overlaySprite = spawn(false, idx++, 8, 0, 3, plainBox);

        spinnerSprite = spawn(false, idx++, 7, 0, 3, plainBox);


         actorCount =idx;
         GameState.homeTeam.setup(0);
         GameState.awayTeam.setup(1);
    }

    /**
     * Adds elapsed time and turns whole 100 ms blocks into ticks, keeping the remainder: with 30
     * ms carried and 250 ms elapsed, the total 280 gives ticks = 2 and leaves 80. ticks is reset
     * on every call, so it reports only this call's steps.
     */
    public static void addTime(int elapsedMs){
        timeAccum += elapsedMs;
        ticks = 0;
        while(timeAccum >= 100){
            timeAccum -= 100;
            ticks++;
        }
    }
 
    /**
     * Sums the display durations (byte 1 of each 5-byte frame entry) of the first time frames of
     * the current sequence, walking from frame time-1 down to 0, and returns the sum minus 1 with
     * a floor of 1: durations 3 and 4 give 6, and time <= 0 gives 0.
     */
    public final int countFrames(int time){
        int count = 0;
        if(time <= 0) return 0;
        while(time > 0){
            time--;
            count += (sheet.seqFrames[(sheet.seqStarts[seqIndex] + time) * 5 + 1] & 0xff);
        }
        return count > 1 ? count - 1 : 1;
    }

    /**
     * Ticks already spent in the current sequence: the durations of completed frames plus
     * frameTicks; frames of 3 and 4 ticks with frameIndex 2 and frameTicks 1 give 8.
     */
    public final int elapsedFrames(){
        int total = frameTicks;
        int frame = frameIndex;
        while(frame > 0){
            frame--;
            total += (sheet.seqFrames[(sheet.seqStarts[seqIndex] + frame) * 5 + 1] & 0xff);
        }
        return total;
    }

    /**
     * Without force a request for the sequence already playing is ignored so its frame position
     * survives, which followTarget relies on to keep animation 17 or 16 running.
     */
    protected final void setSequence(int seq,boolean force){
        if(!force && seqIndex == seq) return;
        seqIndex = seq;
        frameTicks = 0;
        frameIndex = 0;

        finished = false;
        // Each frame takes 5 bytes in seqFrames starting at seqStarts[seqIndex]; for byte 0 = 0x10
        // and byte 4 = 0x40 the id is 0x10 | (0x40 << 2) = 0x110.
        int entry = (sheet.seqStarts[seqIndex]) * 5;
        compositeId = sheet.seqFrames[entry] & 0xFF;
        compositeId  = compositeId | ((sheet.seqFrames[entry + 4] & 192) << 2);
    }

    /**
     * Moves the animation forward by ticks steps, counting frameTicks up to each frame's duration
     * before going to the next frame, then refreshes compositeId from the frame it lands on.
     */
    public void advanceFrame(){
        // In this GameCanvas state every sprite except firstArrows holds its current frame.
        if(GameCanvas.width == 2 && GameCanvas.subState == 3 && this != firstArrows) return;
        finished = false;

        for(int step=0;step < ticks;step++){
            int spriteTicks = (sheet.seqFrames[(sheet.seqStarts[seqIndex] + frameIndex) * 5 + 1] & 0xff);

            // A duration of 0 marks a frame that holds forever; returning here also leaves
            // compositeId as it was.
            if(spriteTicks == 0) return;
            frameTicks++;
            // The frame advances when frameTicks reaches its duration, so a frame of duration 3
            // shows for three ticks.
            if(spriteTicks > frameTicks) continue;
            frameTicks = 0;
            frameIndex++;
            // Past the last frame the sequence sets finished and either wraps to 0 when looping or
            // stays on its last frame, which is how the net sprites stop.
            if(frameIndex >= sheet.seqLengths[seqIndex]){
                finished = true;
                if(looping)frameIndex = 0;
                else frameIndex--;

            }

        }

        int entry = (sheet.seqStarts[seqIndex] + frameIndex) * 5;
        compositeId = sheet.seqFrames[entry] & 0xFF;
        compositeId = compositeId | ((sheet.seqFrames[entry + 4] & 192) << 2);
    }
 
    /**
     * Updates the screen position and onScreen for a view whose top-left corner is (viewX, viewY);
     * GameCanvas.projectPoint hands back its result through GameCanvas.screenX and screenY.
     */
    public final void updateScreen(int viewX,int viewY){
        if(layer == 0){
            GameCanvas.projectPoint(posX,posY,posZ);
            screenX = GameCanvas.screenX;
            screenY = GameCanvas.screenY;

            // For the ball a second projection at height 0 gives the shadow point that draw uses
            // for ballMarkSprite.
            if(type == 2){
                GameCanvas.projectPoint(posX,posY,0);
                shadowX = GameCanvas.screenX;
                shadowY = GameCanvas.screenY;
            }

        }

        // Visible when the box overlaps the 240 by 320 view: right edge not left of viewX, left
        // edge not right of viewX+240, and the same for bottom and top against viewY and
        // viewY+320.
        onScreen = screenX + boxRight >= viewX &&
            screenX + boxLeft <= viewX +240 &&

            screenY + boxBottom >= viewY &&
            screenY + boxTop <= viewY +320;
    }

    /**
     * Draws at the screen position minus the view offset (ox, oy), choosing palette and flip, and
     * appends the call to GameCanvas.replayRecord when recording is on.
     */
    public final void draw(Graphics targetGraphicsP,int offsetXP,int offsetYP){
        Graphics g=targetGraphicsP;
        int ox=offsetXP;
        int oy=offsetYP;
        
        if(type == 2 &&!paused){
            // While in play, in a replay or with the ball held, the ball returns here and draws
            // neither its mark nor itself.
            if(inPlay || inReplay ||Player2.isBallHeld())return;
            // The mark is drawn before the ball so the ball appears on top; it shows sequence 21
            // while the ball is below height 3840 and 22 above.
            ballMarkSprite.setSequence(matchBall.posZ < 3840 ? 21 : 22,false);
            ballMarkSprite.screenX = shadowX;
            ballMarkSprite.screenY=shadowY;
            ballMarkSprite.draw(g,ox,oy);

        }

        int x = screenX - ox;
        int y = screenY - oy;

        int palette = 0;
        
        // Once a net sprite's non-looping animation has finished, both nets go back to their
        // resting sequences 0 and 2.
        if(type == 3 &&finished){
        	
            netTop.frameIndex = 0;
            netTop.compositeId = 4;
            netTop.setSequence(0,true);
            netBottom.frameIndex = 0;
            netBottom.compositeId = 0;
            netBottom.setSequence(2,true);

        }

        // Type 0 players with a nonzero outFlag are not drawn; the referee uses palette 0 and the
        // others their team index.
        if(type == 0){
            Player2 player=(Player2)this;
            if(player.outFlag != 0)return;
            palette = this==referee ?0:palette + player.team.index;
        }
        else if(type == 1){
            Player2 player=(Player2)this;
            if(player.outFlag != 0)return;
            palette = 2;
            // Type 1 players use palette 2, switched to 130 whenever the ball is neither in play
            // nor held.
            if(!inPlay &&!Player2.isBallHeld()){
                palette = 130;
            }
        }
        // Sheets of kind 3 always take the palette of SpriteSheet.sheets[3], overriding the choice
        // above.
        if(sheet.kind == 3) palette = SpriteSheet.sheets[3].paletteIndex;
        // Bit 0 flips horizontally and bit 1 vertically; the XOR with the frame's own low four
        // flag bits lets the sprite flip an already flipped frame back.
        int flip = (flipX ? 1:0) | (flipY ? 2 : 0);
        sheet.paletteIndex = palette;
        
        int entry = (sheet.seqStarts[seqIndex] + frameIndex) * 5;
        sheet.drawComposite(g,compositeId,x,y,
            flip ^ (sheet.seqFrames[entry + 4] & 0xf),
            0,0);
            
        // record the draw call so it can be replayed later
        if(!ScreenRenderer.isRecordingOff()){
            // Four shorts per draw: (kind << 8) + palette, then x and y each shifted left 1 with
            // their flip flag in bit 0, then the composite id; kind 2 with palette 1 stores 513,
            // and chunkLength advances by 4.
            GameCanvas.replayRecord[GameCanvas.chunkLength++] = (short) ((sheet.kind << 8) + palette);
            GameCanvas.replayRecord[GameCanvas.chunkLength++] = (short) ((x << 1) + (flipX ? 1 : 0));
            GameCanvas.replayRecord[GameCanvas.chunkLength++] = (short) ((y << 1) + (flipY ? 1 : 0));
            GameCanvas.replayRecord[GameCanvas.chunkLength++] = (short) compositeId;
        }
        
    }

    /**
     * Places this indicator over target, or on the nearest view edge when the target is outside
     * the view, picks its animation from the control and pass state, and draws it; x and y are the
     * view's top-left corner.
     */
    public final void followTarget(Graphics gT,int xt,int yt,Player2 targetT){
        Graphics g=gT;               
        int x=xt;
        int y=yt;
        Player2 target=targetT;
        // Nothing is drawn for a null target or for a team whose controlMode is not 0.
        if(targetT == null || target.team.controlMode != 0) return;

        // When the target is on screen and within the view's horizontal span, the indicator sits
        // 34 pixels above it, or 10 below and flipped vertically when that would put it above the
        // view's top.
        if(target.onScreen&&target.screenX >= x&&target.screenX <= x +240){
            screenX = target.screenX;
            screenY = target.screenY - 34;
            flipX = false;
            flipY = false;
            if(screenY < y){
                screenY = target.screenY +10;
                flipY = true;
            }
            // Controlled players show 11 when they own the ball or are the pass target and 13
            // otherwise; a pending owner that is neither shows 15.
            if(target.controlled){
                if(target != Player2.ballOwner && target !=Player2.passTarget)
                    setSequence(13,true);
                else
                    setSequence(11,true);
            }
            else if(Player2.pendingOwner != null && Player2.pendingOwner != Player2.ballOwner && Player2.pendingOwner != Player2.passTarget){
                setSequence(15,true);
            }
            else{
                // Stage 1 starts the looping animation 17 and on later frames advances it instead
                // of restarting it; stages 2 and 3 show 15 and 19, anything else 13.
                switch(GameState.reactionStage){
                case 1:
                    if(seqIndex == 17){
                        advanceFrame();
                        break;
                    }
                    looping=true;
                    setSequence(17,false);
                    break;
                case 2:
                    setSequence(15, true);
                    break;
                case 3:
                    setSequence(19, true);
                    break;
                default:
                    setSequence(13,true);
                    break;
                }
            }

        }
        else{
            // Offsets from the view centre (120, 160) pick the edge: with the view at (0, 0) and
            // the target at (300, 200), dx = 180 and dy = 40, so the indicator goes to the right
            // edge at x 230 with y clamped to 200.
            int dx = target.screenX - x -120;
            int dy = target.screenY - y -160;
            // When the vertical offset dominates, the indicator is pinned to the top edge
            // (flipped) or the bottom edge, sliding along x inside a 4 pixel margin; in
            // trainingMode 6 the bottom position is raised by 20.
            if(Math.abs(dy) >=Math.abs(dx)){
                screenX = GameCanvas.clampInt(target.screenX,x +4,x +240 -4);
                flipX = false;
                if(dy < 0){
                    screenY = y + 10;
                    flipY = true;
                }
                else{
                	screenY = y +320 -10 -(GameCanvas.trainingMode==6?20 :0);
                    flipY = false;
                }
                if(target.controlled){
                    if(target != Player2.ballOwner && target !=Player2.passTarget)
                        setSequence(13,true);
                    else
                        setSequence(11,true);

                }
                else if(Player2.pendingOwner != null && Player2.pendingOwner != Player2.ballOwner && Player2.pendingOwner != Player2.passTarget){
                    setSequence(15,true);
                }
                else{
                    switch(GameState.reactionStage){
                    case 1:
                        advanceFrame();
                        setSequence(17,false);
                        break;
                    case 2:
                        setSequence(15,true);
                        break;
                    case 3:
                        setSequence(19,true);
                        break;
                    default:
                        setSequence(13,true);
                        break;
                    }

                }

            }
            else{
                // When the horizontal offset dominates, the indicator is pinned to the left edge
                // (flipped) or the right edge and uses animations 10, 12, 14, 16 and 18 in place
                // of 11, 13, 15, 17 and 19.
                screenY = GameCanvas.clampInt(target.screenY,y +6 ,y +320 -16 -(GameCanvas.trainingMode==6?20 :0));
                flipY = false;
                if(dx < 0){
                    screenX = x +10;
                    flipX = true;

                }
                else{
                    screenX = x +240 -10;
                    flipX = false;

                }
                if(target.controlled){
                    if(target == Player2.ballOwner ||target ==Player2.passTarget)
                        setSequence(10,true);
                    else
                        setSequence(12,true);

                }
                else if(Player2.pendingOwner != null && Player2.pendingOwner != Player2.ballOwner && Player2.pendingOwner != Player2.passTarget){
                    setSequence(14,true);
                }
                else{
                    switch(GameState.reactionStage){
                    case 1:
                        if(seqIndex == 16){
                            advanceFrame();
                            break;
                        }
                        looping=true;
                        setSequence(16,false);
                        break;
                    case 2:
                        setSequence(14,true);
                        break;
                    case 3:
                    	setSequence(18,true);
                        break;
                    default:
                        setSequence(12,true);
                        break;
                    }

                }

            }

        }
        onScreen = true;
        draw(g,x,y);

    }



    /**
     * Saves the previous position, then moves the ball along its path or by velocity, or moves a
     * player by velocity, and applies the field-edge rules for each. Every non-ball sprite passed
     * here is cast to Player2, so only the ball and Player2 actors may call it.
     */
    public final void updatePhysics(){
       
        prevX = posX;
        prevY = posY;
        prevZ = posZ;
       
        if(type == 2){
            // In path modes the ball is placed by interpolation between path entries rather than
            // by integrating velocity.
            if(mode != 7 && mode != 6){
                Sprite ball = this;
                if(pathStep == 0 &&startTicks == -1) startTicks = timeAccum;
                int index;

                // pathStepFixed 0x0280 gives index 2 and fraction 128/256, putting the ball
                // halfway between entries 2 and 3.
                if(pathStepFixed != 0) index = pathStepFixed >> 8;
                else index = 0;

                ball.posX = pathX[index];
                ball.posY = pathY[index];
                ball.posZ = pathZ[index];

                int nextX = pathX[index + 1];
                int nextY = pathY[index + 1];
                int nextZ = pathZ[index + 1];
                ball.posX += (nextX - ball.posX) * (pathStepFixed & 255) >> 8;
                ball.posY += (nextY - ball.posY) * (pathStepFixed & 255) >> 8;
                ball.posZ += (nextZ - ball.posZ) * (pathStepFixed & 255) >> 8;

                // pathStep grows by ticks only while index + 1 stays inside the 100 entries; on
                // the very first frame it moves one step even if no tick has passed.
                if(pathStep < 95 -ticks){
                    if(pathStep == 0 &&ticks == 0) pathStep++;
                    else pathStep += ticks;
                  
                    int wholeSteps;
                    int partTicks; 
                    // The fraction is the time since startTicks as a share of 100 ms; when
                    // timeAccum has wrapped below startTicks one whole step is taken back. With
                    // startTicks 40 and pathStep 3, timeAccum 90 gives (3 << 8) + 128 = 896, while
                    // timeAccum 20 gives (2 << 8) + 204 = 716.
                    if(timeAccum >=startTicks) wholeSteps =pathStep;
                    else wholeSteps = Math.max(0,pathStep - 1);

                    if(timeAccum >=startTicks) partTicks = timeAccum -startTicks;
                    else partTicks = (timeAccum + 100) -startTicks;

                    pathStepFixed = (wholeSteps << 8) + ((partTicks << 8) / 100);

                }

            }
            else{
              // In modes 6 and 7 velocity is per 100 ms, so it is scaled by the frame length in
              // milliseconds; players below move the same way.
              posX += (velX * GameCanvas.frameMs) / 100;
              posY += (velY * GameCanvas.frameMs) / 100;
              posZ += (velZ * GameCanvas.frameMs) / 100;

                // In mode 7 a ball more than 1280 from an owner whose action is 0 and whose
                // runSpeed is below 1280 is put back to its previous position.
                if(mode == 7 && Player2.ballOwner != null &&
                    Player2.ballOwner.action == 0 && GameUtil.approxHypot(posX - Player2.ballOwner.posX,posY - Player2.ballOwner.posY) > 1280 &&
                    Player2.ballOwner.runSpeed < 1280){
                    posX = prevX;
                    posY = prevY;
                    posZ = prevZ;

                }

            }

            if(posZ < 0) posZ = 0;


            // Only in phase 0, and only once the ball is fully past x = ±135168 or y = ±86016.
            if(GameState.phase == 0 && ((posX - ballRadius > 135168) ||(posX + ballRadius < -135168) ||
                (posY - ballRadius > 86016) || (posY + ballRadius < -86016))){
                Player2 toucher = Player2.ballOwner != null ? Player2.ballOwner : Player2.lastToucher;

                // A ball with |x| between 135168 and 146432, y between -9472 and 7680 and height
                // below 9728 pushes the streak up; anywhere else out of the field pushes it down.
                // A fresh streak needs two frames to score; one that was negative needs three.
                if(Math.abs(matchBall.posX)> 135168 &&Math.abs(matchBall.posX)< 146432 &&
                    matchBall.posY > -9472 &&matchBall.posY < 7680&&
                    matchBall.posZ < 9728){
                    outOfPlayStreak++;
                    if(outOfPlayStreak < 0)outOfPlayStreak = 0;
                }
                else{
                    outOfPlayStreak--;
                    if(outOfPlayStreak > 0)outOfPlayStreak = 0;
                }

                if(outOfPlayStreak >= 2){
                    // When matchPeriod is 99 a qualifying ball only sets lastKickScored and
                    // nothing else happens.
                    if(GameCanvas.matchPeriod == 99){
                    	GameState.lastKickScored = true;
                        
                    }
                    else{
                        // The team given by attackSide is credited for positive x and the other
                        // one for negative x; the restart, phase 1 or phase 10 in trainingMode 6,
                        // goes to 1 - scoringTeam.
                        int scoringTeam = posX > 0 ? GameState.attackSide : 1 -GameState.attackSide;
                        if(GameCanvas.trainingMode == 6){
                            GameState.stageDone = true;
                            GameLogic.startPhase(10,1 -scoringTeam,0,0);
                        }
                        else GameLogic.startPhase(1,1 -scoringTeam,0,0);
                        GameState.teams[scoringTeam].score++;
                        GameCanvas.recordGoal(scoringTeam);
                        GameCanvas.drawScoreBar();

                    }

                }
                else if((GameCanvas.matchPeriod != 99)&&(outOfPlayStreak <= -2)){
                    // Over the end line on the toucher's own side (x below -135168 for a left-side
                    // team) gives phase 5 to the opponents at a fixed point chosen by side and the
                    // ball's y sign; over the other end line gives phase 4 (10 in trainingMode 6)
                    // at x ±119040; over a side line gives phase 3 (or 10) at the ball's x.
                    if(toucher.team.isLeftSide ? posX < -135168 : posX > 135168){
                    	GameLogic.startPhase(5,1 -toucher.team.index,toucher.team.isLeftSide ? -134656 : 134400,posY <= 0 ? -84736 : 85504);
                    }
                    else if(toucher.team.isLeftSide ? posX > 135168 :posX < -135168){
                        // In modes 2, 9 and 3 a ball leaving within |y| < 18944 also sets
                        // awaitingConfirm and clears replayFlag.
                        if((mode ==2 || mode ==9 ||mode ==3) && matchBall.posY > -18944 && matchBall.posY < 18944){
                        	GameCanvas.awaitingConfirm = true;
                        	GameState.replayFlag = false;
                           
                        }
                        if(GameCanvas.trainingMode == 6)GameLogic.startPhase(10,1 -toucher.team.index,toucher.team.isLeftSide? 119040 : -119040,matchBall.posY > 0 ? 10240 : -10240);
                        else GameLogic.startPhase(4,1 -toucher.team.index,toucher.team.isLeftSide? 119040 : -119040,matchBall.posY > 0 ? 10240 : -10240);
                    }
                    else if(posY > 86016 ||posY < -85248){
                        if(GameCanvas.trainingMode == 6)GameLogic.startPhase(10,1 -toucher.team.index, posX,posY <= 0 ? -87040 : 87552);
                        else GameLogic.startPhase(3,1 -toucher.team.index, posX,posY <= 0 ? -87040 : 87552);
                    }

                }
                

            }
            else outOfPlayStreak = 0;

            // A mode 0 ball that GameUtil.sameSide reports as crossing its target between the
            // previous and current position becomes pastTarget and asks for a new target.
            if(mode == 0 &&!pastTarget && GameUtil.sameSide(targetX,targetY, posX,posY,prevX,prevY)){
                pastTarget = true;
                targetDirty = true;
                return;
            }

        }
        else{
            posX += (velX * GameCanvas.frameMs) / 100;
            posY +=  (velY * GameCanvas.frameMs) / 100;
            posZ +=  (velZ * GameCanvas.frameMs) / 100;

            if(posZ < 0) posZ = 0;
            
            Player2 player=(Player2)this;
            // With guardBall set, a controlled type 0 player whose move ends with a
            // GameUtil.projectIso distance below 30720 from the ball is put back where it was.
            if(GameState.guardBall && type == 0 && player.controlled && GameUtil.projectIso(matchBall.posX - posX,matchBall.posY - posY)< 30720){
                posX = prevX;
                posY = prevY;
                posZ = prevZ;
            }


            // Catches a player stepping from inside the field bounds to outside in phase 0 or
            // setPieceStage 3, unless it is controlled and neither owns the ball nor is the pass
            // target; the player is clamped back onto the edge and stopped.
            if((GameState.phase == 0||GameState.setPieceStage==3) &&
                (!player.controlled || (player == Player2.ballOwner ||player ==Player2.passTarget)) &&
                (posY >86016 ||posY < -86016 ||posX > 135168||posX < -135168) &&
                (prevX <= 135168)&& (prevX >= -135168)&& (prevY <= 86016) &&(prevY >= -86016)){
                int dir = Player2.directionTo(posX - prevX,posY - prevY);
               
                posX = GameCanvas.clampInt(posX,-135168,135168);
                posY = GameCanvas.clampInt(posY,-86016,86016);
                // A player holding the ball drops it, and the ball is launched in mode 0 toward a
                // spot 5120 ahead in the direction the player was moving.
                if(player.holdsBall) {
                    player.dropBall();
                    Player2.computeOffset(5120,dir);
                    launchShot(0, matchBall.posX + Player2.offsetX, matchBall.posY + Player2.offsetY, 0, -1, -1);
                }
                player.stopMoving();

            }

        }

    }

    /**
     * Whether a circle of radius 1280 around (x, y) meets the segment from the ball to path entry
     * pathStep + ahead; false in modes 6 and 7, which replay no path. pathStep + ahead must stay
     * below 100.
     */
    public static boolean nearPathAhead(int x,int y,int ahead){
        if(mode == 7|| mode == 6) return false;
        int index = ahead + pathStep;
        return GameUtil.circleIntersectsSegment(x,y,matchBall.posX,matchBall.posY, pathX[index], pathY[index], 256 * 5);
    }


    /**
     * Like nearPathAhead, but for ahead > 0 the segment runs between path entries index - 1 and
     * index, so each call tests one stretch of the future flight; ahead 0 uses the stretch from
     * the ball to the current entry.
     */
    public static boolean canReachPoint(int x,int y,int ahead){


        if(mode == 7|| mode == 6) return false;
        if(ahead == 0)
            return GameUtil.circleIntersectsSegment(x,y,matchBall.posX,matchBall.posY, pathX[pathStep], pathY[pathStep], 256 * 5);
        int index = ahead + pathStep;
        return GameUtil.circleIntersectsSegment(x,y, pathX[index - 1], pathY[index - 1], pathX[index], pathY[index], 256 * 5);

    }


    /**
     * True when |x| lies strictly between 135168 and 141056, y strictly between -9472 and 7680 and
     * height below 9728: the streak box of updatePhysics but less deep.
     */
    private static boolean inGoalArea(){
        if(Math.abs(matchBall.posX)> 135168 && Math.abs(matchBall.posX)< 141056 &&
            matchBall.posY > -9472 &&matchBall.posY < 7680&&
            matchBall.posZ < 9728)
            return true;
        return false;

    }
 
    /**
     * For positive x: true anywhere up to x 135168 or above height 9728; beyond that, inside
     * inGoalArea the answer comes from a projected screen-position test, and otherwise it is true
     * only for y of 7680 or more. For x at or below 0 it is false when x >= -141056, y <= 7680 and
     * height <= 9728, and true otherwise.
     */
    public static boolean isBehindGoal(){
        if(matchBall.posX > 0){
            if(matchBall.posX > 135168 &&matchBall.posZ <= 9728){
                if(inGoalArea()){

                    GameCanvas.projectPoint(matchBall.posX,matchBall.posY,matchBall.posZ);
                    int sx = GameCanvas.screenX, sy = GameCanvas.screenY;
                    boolean behind =false;
                    if(sx >= 2250 -131 && sx <= 2250 -131 && sy >= 274 && sy <= 272){
                        if(sy >= 274 +41) behind =false;
                        else if(sy <= 274 -42){
                            int lim =(sx -(2250 -131)) * -42;
                            if(lim >= 0) behind =false;
                            else behind =true;

                        }
                        else behind =true;
                    }
                    else behind =false;
                    if(behind){
                        return true;
                    }

                }
                else if(matchBall.posY >= 7680){
                    return true;
                }
                return false;

            }
            return true;

        }
        else if(matchBall.posX >= -141056 && matchBall.posY <= 7680 &&matchBall.posZ <= 9728){
            return false;
        }
        return true;

    }




    /**
     * Look-ahead that runs the ball's physics for up to 100 steps from its current state, fills
     * pathX/Y/Z and the per-step flag arrays, optionally bends the airborne part into a curve,
     * then restores the ball. bendPercent <= 0 skips the bend; bendSide 0 lets the method choose a
     * side.
     */
    private static void simulatePath(int bendPercent,int bendSide){
        int landing = -1;
        int step = 0;
        int sx = matchBall.posX;
        int sy = matchBall.posY;
        int sz = matchBall.posZ;
        int svx = matchBall.velX;
        int svy = matchBall.velY;
        int svz = matchBall.velZ;
        int savedStepX = matchBall.stepX;
        int savedStepY = matchBall.stepY;
        int savedGravity = matchBall.gravity;
        boolean savedDirty = targetDirty;
        boolean savedKickReady = pastTarget;
        while(step < 100){
        	pastTarget = false;
        	targetDirty = false;
            matchBall.applyGravity();

            matchBall.posX += matchBall.velX;
            matchBall.posY += matchBall.velY;
            matchBall.posZ += matchBall.velZ;
 
            // A curving mode 2 shot ends its flight as soon as it reaches targetZ and passes
            // targetX on the side it started from.
            if(mode ==2 && bendPercent > 0 && matchBall.posZ >= matchBall.targetZ &&
                (sx > 0 ? matchBall.posX >= matchBall.targetX : matchBall.posX <= matchBall.targetX)){
                landing = step;
                pathX[step] = matchBall.posX;
                pathY[step] = matchBall.posY;
                pathZ[step] = matchBall.posZ;
                pathPastTarget[step] =pastTarget;
                pathTargetDirty[step] =targetDirty;
                break;
            }

 
            // step only advances on airborne entries, so landing is the index of the last recorded
            // entry.
            if(matchBall.posZ >= 0){

               pathX[step] = matchBall.posX;
               pathY[step] = matchBall.posY;
               pathZ[step] = matchBall.posZ;
               pathPastTarget[step] =pastTarget;
               pathTargetDirty[step] =targetDirty;
               step++;

            }
            else{
                // The first ground contact ends the flight with height clamped to 0; for modes 1
                // and 10 that spot becomes the target.
                matchBall.posZ  = 0;
                landing = step;
                pathX[step] = matchBall.posX;
                pathY[step] = matchBall.posY;
                pathZ[step] = matchBall.posZ;
                pathPastTarget[step] =pastTarget;
                pathTargetDirty[step] =targetDirty;

                if(mode == 10 || mode == 1){
                    matchBall.targetX = matchBall.posX;
                    matchBall.targetY = matchBall.posY;

                }
                break;

            }

        }

        // bend the computed path sideways into a curve
        if(bendPercent > 0 &&landing != -1){
           
            // An automatic side follows GameCanvas.barPosition in mode 2, otherwise the start
            // quadrant, with the choice reversed when the start is near a corner, beyond |x|
            // 131328 and |y| 82176.
            if(bendSide == 0){
                if(mode == 2){
                    if(GameCanvas.barPosition <= 60) bendSide = -1;
                    else bendSide = 1;
                }
                else if(sx > 0){
                    if(sy > 0){
                        if(sx > 131328&&sy > 82176) bendSide = -1;
                        else bendSide = 1;
                    }
                    else{
                        if(sx > 131328&& sy <-82176) bendSide = 1;
                        else bendSide = -1;
                    }
                }
                else{
                    if(sy > 0){
                        if(sx < -131328 && sy >82176) bendSide = 1;
                        else bendSide = -1;
                    }
                    else{
                        if(sx < -131328 && sy < -82176) bendSide = -1;
                        else bendSide = 1;
                    }
                }
            }

                // span is the straight distance to landing along dirX/dirY and R = shootProj is
                // bendPercent% of it. Each point's projected distance is shifted by proj = R -
                // span/2, and rem comes from vp(2R - vp), which equals dist at both the start and
                // the landing point, so the sideways offset rem - dist is zero at both ends and
                // largest mid-flight.
                int span =Math.abs(((pathX[landing] - sx) * dirX >> 8) +
                    ((pathY[landing] - sy) * dirY >> 8));
                int shootProj = bendPercent * span / 100;
                int proj = shootProj - (span / 2);
                int dist = GameUtil.integerSqrt((shootProj >> 8)* shootProj -(span >> 8)*span / 4);
          
                for(int i = 0;i <= landing;i++){
                	
                    int vx = pathX[i];
                    int vy = pathY[i];
                    int vp = ((vx - sx) * dirX >> 8) + ((vy - sy) * dirY >> 8);
                    vp += proj;
                    int rem = GameUtil.integerSqrt(2 * (vp >> 8) * shootProj - (vp >> 8) * vp);
                    int dx = ((vp - proj) * dirX >> 8) - ((rem - dist) * (bendSide * dirY) >> 8) + sx;
                    int dy = ((vp - proj) * (bendSide * dirY) >> 8) + ((rem - dist) * dirX >> 8) + bendSide * sy;
                    pathX[i] = dx;
                    pathY[i] = bendSide * dy;

                }


                // The roll after landing starts along the last bent segment: dirX/dirY take its
                // direction, adjustSpeed rescales both decelerations, and the horizontal speed
                // keeps its size but turns to match; a landing at entry 0 stops horizontal motion.
                if(landing > 0){
                	int dx = pathX[landing]-pathX[landing - 1];
                	int dy = pathY[landing]-pathY[landing - 1];
                    int len = GameUtil.approxHypot(dx,dy);
                    dirX = (dx << 8)  / len;
                    dirY = (dy << 8)   / len;

                    adjustSpeed(256,dirX,dirY);
                    len = GameUtil.approxHypot(matchBall.velX,matchBall.velY);
                    matchBall.velX = (dirX * len)>>8;
                    matchBall.velY = (dirY * len)>>8;
                }
                else{
                    dirX = 0;
                    dirY = 0;
                    matchBall.velX = 0;
                    matchBall.velY = 0;

                }
           
        }

        // After landing the remaining slots are filled by rolling and bouncing; once every
        // velocity component is 0 the last entry is repeated up to 5 times and the loop stops,
        // leaving later slots as they were.
        if(landing != -1){
            int n;
            for(n = landing + 1;n < 100;n++){
            	
                // In mode 0 with slowdownArmed, the first step at speed 1024 or less fixes the
                // target there and disarms the slowdown.
                if(mode == 0 && slowdownArmed && GameUtil.approxHypot(matchBall.velX,matchBall.velY)<= 1024){
                    matchBall.targetX = matchBall.posX;
                    matchBall.targetY = matchBall.posY;
                    slowdownArmed = false;
                }
                if((matchBall.velX == 0) &&(matchBall.velY == 0) &&(matchBall.velZ == 0)){
                    int stopStep = n;
                    for(;n < stopStep +5 &&n < 100;n++){
                        pathX[n] = pathX[stopStep-1];
                        pathY[n] = pathY[stopStep-1];
                        pathZ[n] = pathZ[stopStep-1];
                        pathPastTarget[n] =pastTarget;
                        pathTargetDirty[n] =targetDirty;
                    }
                    break;
                }
 
                pastTarget = false;
                targetDirty = false;
                matchBall.applyGravity();


                matchBall.posX += matchBall.velX;
                matchBall.posY += matchBall.velY;
                matchBall.posZ += matchBall.velZ;

                if(matchBall.posZ < 0)matchBall.posZ = 0;
                pathX[n] = matchBall.posX;
                pathY[n] = matchBall.posY;
                pathZ[n] = matchBall.posZ;
                pathPastTarget[n] =pastTarget;
                pathTargetDirty[n] =targetDirty;


            }

        }
        // Ball position, velocity, steps, gravity and both flags return to their values from
        // before the simulation; targetX/targetY, slowdownArmed, dirX/dirY and the two
        // decelerations may stay changed.
        matchBall.posX = sx;
        matchBall.posY = sy;
        matchBall.posZ = sz;
        matchBall.velX = svx;
        matchBall.velY = svy;
        matchBall.velZ = svz;
        matchBall.stepX = savedStepX;
        matchBall.stepY = savedStepY;
        matchBall.gravity = savedGravity;
        targetDirty = savedDirty;
        pastTarget = savedKickReady;

        // The new path plays from entry 0, and updatePhysics captures startTicks again on its next
        // frame.
        pathStep = 0;
        startTicks = -1;
        pathStepFixed = 0;

    }

    /**
     * Tests whether this frame's move from pos to pos + vel crosses a plane and, if the crossing
     * lies inside a rectangle, places the sprite one unit from it on the side it came from. Axis 1
     * is a plane of constant z spanned by x and y, axis 2 constant y with x and z, axis 3 constant
     * x with y and z; min..max bounds the first and bottom..top the second.
     */
    public final boolean clipToLine(int axis,int plane,int min,int max,int top,int bottom){
        int start;
        int end;
        int depthStart;
        int depthEnd;
        int heightStart = 0;
        int heightEnd =0;
        if(axis == 1){
            start = posX;
            heightStart = posY;
            depthStart = posZ;
            end = posX + velX;
            heightEnd = posY + velY;
            depthEnd = posZ + velZ;
            if(depthEnd < 0) depthEnd = 0;

        }
        else if(axis == 2){
            start = posX;
            heightStart = posZ;
            depthStart = posY;
            end = posX + velX;
            heightEnd =  posZ + velZ;
            depthEnd =  posY + velY;
            if(heightEnd < 0)heightEnd = 0;

        }
        else {
            start = posY;
            heightStart = posZ;
            depthStart = posX;
            end = posY + velY;
            heightEnd =  posZ + velZ;
            depthEnd =  posX + velX;
            if(heightEnd < 0)heightEnd = 0;

        }
        // Only a real crossing counts, and since both depths then differ, span below is never 0.
        if(depthStart < plane && depthEnd >= plane || depthStart > plane && depthEnd <= plane){
  
            int span = depthEnd-depthStart;
            // Linear interpolation to the crossing, with coordinates shifted down 8 before
            // multiplying and back up after to keep products small: moving y from 0 to 1024 while
            // x goes from 134912 to 135424 crosses x = 135168 halfway, at y 512.
            int crossPos = (((start >> 8) * (depthEnd - plane) + (end >> 8) * (plane - depthStart)) / span) << 8;
            int crossHeight =  (((heightStart >> 8) *(depthEnd - plane) + (heightEnd >> 8) * (plane - depthStart)) / span ) << 8;
            if(crossPos >= min && crossPos <= max &&crossHeight <= top&&crossHeight >= bottom){
               
                if(axis == 1){
                   if(posX < crossPos)posX = crossPos -1;
                   else posX = crossPos +1;
                   if(posY < crossHeight)posY = crossHeight -1;
                   else posY = crossHeight +1;
                   if(posZ < plane)posZ = plane -1;
                   else posZ = plane +1;

                }
                else if(axis == 2){
                    if(posX < crossPos)posX = crossPos -1;
                    else posX = crossPos +1;
                    if(posZ < crossHeight)posZ = crossHeight -1;
                    else posZ = crossHeight +1;
                    if(posY < plane)matchBall.posY = plane -1;
                    else matchBall.posY = plane +1;


                }
                else{
                    if(posY < crossPos)posY = crossPos -1;
                    else posY = crossPos +1;
                    if(posZ < crossHeight)posZ = crossHeight -1;
                    else posZ = crossHeight +1;
                    if(posX < plane)matchBall.posX = plane -1;
                    else matchBall.posX = plane +1;


                }
                return true;

            }
            else return false;
        }
        else return false;

    }

    /**
     * Picks the deceleration for this step and turns it into stepX/stepY along dirX/dirY, passed
     * through clampSpeed.
     */
    private void updateSpeedLimits(){
       int targetSpeed;
       int speed=GameUtil.approxHypot(velX,velY);
       // A slow ball (speed up to 1024) uses a fixed 32, or 24 in mode 4, except in mode 5 and in
       // modes 1 and 10 before pastTarget.
       if(speed <= 1024 &&(mode != 1&& mode != 10 ||pastTarget) &&mode != 5){
               targetSpeed = mode == 4 ? 24 : 32;
       }
       else{
     
          targetSpeed = posZ <= 0 ? groundSpeed : airSpeed;
          if((mode==2|| mode == 9) && slowdownArmed && Math.abs(posX)>Math.abs(targetX)) targetSpeed=(targetSpeed*6)/10;
       }
       // dirX 256 with airSpeed 150 gives stepX 150; the zero stepY then becomes 16 wherever
       // clampSpeed applies its minimum.
       stepX =clampSpeed((dirX * targetSpeed) >> 8);
       stepY = clampSpeed((dirY * targetSpeed) >> 8);



    }

  /**
   * When pastTarget is set or the mode is not 0, 1 or 10, raises the size of a step to at least 16
   * (12 in mode 4), treating 0 as positive: 5 becomes 16, -3 becomes -16 and 0 becomes 16.
   */
  private static int clampSpeed(int step){
       
        if(pastTarget||mode != 1&&mode != 10&&mode != 0){            
        	if(mode == 4){
        		if(step >= 0&& step < 12)step = 12;
                else if(step < 0&& step > -12)step = -12;
        	}
        	else if(step >= 0&& step < 16)step = 16;
        else if(step < 0&& step > -16)step = -16;
        }
        return step;

    }

    /**
     * Takes stepX and stepY off the velocity and zeroes a component that would reach or cross its
     * step: with dirX 200 and stepX 40, velX 100 becomes 60 and velX 30 becomes 0. When dirX is 0
     * one of the tests always matches, so velX is zeroed.
     */
    private void applyFriction(){
        if((dirX >= 0&&velX <= stepX) || (dirX <= 0 &&velX >= stepX)){
            velX = 0;
        } else velX -= stepX;
        if((dirY >= 0&&velY <= stepY) || (dirY <= 0 &&velY >= stepY)){
            velY = 0;
        }else velY -= stepY;

    }

    /**
     * One step of vertical motion: landing or bouncing when falling at ground level, gravity when
     * airborne, then deceleration through updateSpeedLimits and applyFriction on every call, so
     * rolling balls keep slowing.
     */
    private void applyGravity(){
    	if(velZ<0 && posZ<=0){
    	boolean groundPass=mode==0 || mode==5;
    	 // A soft landing (velZ at least -512 in mode 0, -768 otherwise) stops vertical motion;
    	 // outside modes 0 and 5 it also asks for a new target.
    	 if((velZ >= (mode == 0 ? -512 : -768))){
             posZ = 0;
             velZ = 0;
             if(!groundPass)targetDirty = true;
         }
         else{
             // A hard landing bounces back up with a third of its speed in modes 2 and 9 and half
             // otherwise: -1200 becomes 400 or 600.
             if((mode == 2 || mode == 9)) velZ = -(velZ / 3);
             else velZ = -(velZ >> 1);
             
             // Outside modes 0 and 5 the bounce adds a quarter of the new upward speed to
             // horizontal velocity along dirX/dirY: 600 up with dirX 256 adds 150 to velX.
             if(!groundPass){
                 int v = velZ >> 2;
                 velX += (dirX * v) >> 8;
                 velY += (dirY * v) >> 8;
                 
                 pastTarget = true;
                 targetDirty = true;

             }

         }
    	}else if(posZ != 0 || velZ != 0){
        // A falling mode 9 ball with slowdownArmed past |targetX| has only 60% of gravity taken
        // off velZ per step.
        if(mode == 9 && slowdownArmed && velZ < 0 &&Math.abs(posX)>Math.abs(targetX)) velZ -= (gravity*6)/10;
        else velZ -= gravity;
    	}

        updateSpeedLimits();
        applyFriction();

    }

    /**
     * Per-frame ball control. Path modes take velocity from the path, test goal and outer planes,
     * re-simulate after any bounce and refresh the target; mode 7 decelerates by stepX/stepY; any
     * mode ends at rest in mode 6 once velocity is zero, and a moving ball refreshes pathTrail.
     */
    public final void updateMotion(){

    if(mode ==2 || mode == 9) Player2.highShot = true;
    else {
        Player2.highShot = false;
        Player2.shotCaught = false;
    }

        switch(mode){
        // Case 0 has no break, so after the stuck check it runs the shared path code below.
        case 0:
            if(pastTarget){
                stuckTicks++;
                // When the count reaches 5 with no target request pending, the target is marked
                // stale if it lies more than 1280 from the path entry 4 steps ahead; pathStep + 4
                // must be below 100.
                if(targetDirty==false && stuckTicks == 5){
                    int dist=GameUtil.approxHypot(targetX - pathX[pathStep +5-1],targetY - pathY[pathStep + 5 -1]);
                    if(dist > 1280)targetDirty = true;
                    stuckTicks = 0;

                }

            }
        	
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 9:
        case 10:

            // Skipped while Player2.pathLocked is set, leaving velocity and flags as they are.
            if(Player2.pathLocked == false){
                Sprite ball = this;
                int index;
                if(pathStepFixed != 0) index = pathStepFixed >> 8;
                else index = 0;
                int fromX = pathX[index];
                int fromY = pathY[index];
                int fromZ = pathZ[index];
                int toX = pathX[index + 1];
                int toY = pathY[index + 1];
                int toZ = pathZ[index + 1];
                int atX = fromX + (((toX - fromX) *(pathStepFixed & 255)) >> 8);
                int atY = fromY + (((toY - fromY) * (pathStepFixed & 255)) >> 8);
                int atZ = fromZ + (((toZ - fromZ) * (pathStepFixed & 255)) >> 8);

                // Velocity becomes the gap between the ball and its interpolated path position,
                // which is the move clipToLine tests below.
                ball.velX = atX - ball.posX;
                ball.velY = atY - ball.posY;
                ball.velZ = atZ - ball.posZ;

                pastTarget |= pathPastTarget[pathStep];
                targetDirty |= pathTargetDirty[pathStep];

            }

            Sprite ball = this;
            // goal collisions are only checked on the positive side, so mirror the ball there
            boolean mirrored = posX < 0;
            // Every value flipped here is flipped back after the loop, so the loop must always end
            // through its break.
            if(mirrored){
                ball.velX = -ball.velX;
                ball.posX = -ball.posX;
                dirX = -dirX;
                pathX[pathStep] = -pathX[pathStep];

            }
            boolean hit = false;

            // The back plane sits at 146432 until the ball has been in inGoalArea, then moves in
            // to 141056.
            int netDepth = 141056;
            if(!enteredGoal){
                if(inGoalArea()){
                    enteredGoal = true;
                    netDepth = 141056;
                }
               else netDepth = 146432;
            }
            // Repeats while the ball is beyond x 123136 and either past 135168 or moving outward;
            // each hit re-runs the tests with the new velocity, and a pass with no hit ends in the
            // break.
            while(ball.posX > 123136 &&(ball.posX >= 135168|| ball.velX >= 0)){
                // The scale argument keeps scale/256 of the speed after reflection: 16 keeps 1/16,
                // 128 half and 256 all of it.
                if(ball.clipToLine(2,-9472,135680,netDepth,9728,0)){
                    applyImpulse(2,-37,16);
                    hit = true;
                    continue;
                }
                if(ball.clipToLine(2,7680,135680,netDepth,9728,0)){
                    applyImpulse(2,30,16);
                    hit = true;
                    continue;
                }
                // On the plane z = 9728 a rising ball keeps only 1/16 of its speed and re-tests,
                // while a falling one is reflected at full speed and the loop ends.
                if(ball.clipToLine(1,9728,135680,netDepth,8704,-10496)){
                    if(ball.velZ > 0){
                        applyImpulse(1,38,16);
                        hit = true;
                        continue;
                    }
                    applyImpulse(1,38,256);
                    hit = true;
                }
                else{
                    if(ball.clipToLine(3,netDepth,-9472,7680,9728,0)){
                        applyImpulse(3,netDepth,16);
                        hit = true;
                        continue;
                    }


                    // On the band of height 9216..10240 at x = 135168 the reflected ball keeps
                    // half its speed; velX is then randomised and velZ takes the rest of their
                    // approxHypot magnitude with a random sign, a new direction is computed and a
                    // sound plays.
                    if(ball.velX > 0 &&
                        ball.clipToLine(3,135168,-9472, 7680,10240,9216)){
                        applyImpulse(3,528,128);
                        hit = true;
                        int mag=GameUtil.approxHypot(ball.velX,ball.velZ);
                        if(GameUtil.randomRange(0,1)==0)ball.velX=GameUtil.randomRange(ball.velX,ball.velX >> 1);
                        else ball.velX=GameUtil.randomRange(-ball.velX,ball.velX >> 1);
                        ball.velZ=mag-Math.abs(ball.velX);
                        if(GameUtil.randomRange(0,1)==0)ball.velZ=-ball.velZ;
                        Player2.computeDirection(256,matchBall.velX,matchBall.velY);    dirX=Player2.offsetX;  dirY=Player2.offsetY;
                        // A ball still moving outward that would sit at or inside 528 << 8 is
                        // placed at 135424, just beyond the plane.
                        if((ball.velX>0)&&((ball.posX+matchBall.velX)>>8)<=528)ball.posX=135424;
                        GameUtil.playMusic(0); 
                        continue;
                    }
                    // Two narrow y bands on x = 135168, -9984..-8960 and 7168..8192, reflect at
                    // half speed, randomly reverse x and give y the rest of the horizontal
                    // magnitude with a random sign.
                    if(ball.velX > 0 && (ball.clipToLine(3,135168,-9984,-8960,9728,0)||ball.clipToLine(3,135168,7168,8192,9728,0))){
                    	applyImpulse(3,528,128);
                    	hit = true;

                    	int mag=GameUtil.approxHypot(ball.velX,ball.velY);
                    	if(GameUtil.randomRange(0,1)==0)ball.velX=-(ball.velX);
                    	ball.velY=mag-Math.abs(ball.velX);
                    	if(GameUtil.randomRange(0,1)==0)ball.velY=-ball.velY;
                        Player2.computeDirection(256,matchBall.velX,matchBall.velY);    dirX=Player2.offsetX;  dirY=Player2.offsetY;
                        if((ball.velX>0)&&((ball.posX+matchBall.velX)>>8)<=528)ball.posX=135424;
                        GameUtil.playMusic(0); 
                        continue;
                    }
                }
                break;
            }
            if(mirrored){
                ball.velX = -ball.velX;
                ball.posX = -ball.posX;
                dirX = -dirX;
                pathX[pathStep] = -pathX[pathStep];
            }
           // Any hit replaces the path with an unbent one from the new velocity and plays the hit
           // animation of the net sprite on the ball's side.
           if(hit)simulatePath(-1,0);  
            if(hit){
            	 if(ball.posX < 0)netBottom.setSequence(3, true);   
            	         else   netTop.setSequence(1, true);
            	
            }
          
            // Outer planes at y = 108544 and -99840 and at x = 153088 and -155392, up to height
            // 64000, reflect the ball at half speed; at most one applies per frame.
            if(ball.velY > 0 && ball.posY > 86016 && ball.clipToLine(2,108544,-153344,195072,64000,0)) {applyImpulse(2, 424, 128);simulatePath(-1,0);}
            else if(ball.velY < 0 && ball.posY < -86016 && ball.clipToLine(2,-99840,-180992,152832,64000,0)) {applyImpulse(2, -390, 128);simulatePath(-1,0);}
            else if(ball.velX > 0 && ball.posX > 135168 && ball.clipToLine(3,153088,-151040,152832,64000,0)) {applyImpulse(3, 598, 128);simulatePath(-1,0);}
            else if(ball.velX < 0 && ball.posX < -86016 && ball.clipToLine(3,-155392,-126720,159744,64000,0)) {applyImpulse(3, -607, 128);simulatePath(-1,0);}
            
            // recompute where the ball will come to rest
            if(targetDirty){
                Sprite self = this;
           
                // An airborne ball outside mode 0 gets its target from a forward run of its own
                // physics until it reaches the ground, with position and velocity restored
                // afterwards; otherwise the target is the path entry 4 steps ahead.
                if(mode != 0 &&(self.posZ > 0 ||self.velZ != 0)){
                    int sx = self.posX;
                    int sy = self.posY;
                    int sz = self.posZ;
                    int svx = self.velX;
                    int svy = self.velY;
                    int svz = self.velZ;

                    self.posX += self.velX;
                    self.posY += self.velY;
                    self.posZ += self.velZ;

                   self.stepX = dirX * airSpeed >> 8;
                   self.stepY = dirY * airSpeed >> 8;
                    while(self.posZ > 0){
                        self.velZ  = self.velZ -self.gravity;
                        self.updateSpeedLimits();
                        self.applyFriction();

                        self.posX += self.velX;
                        self.posY += self.velY;
                        self.posZ += self.velZ ;

                    }
                    self.targetX = self.posX;
                    self.targetY = self.posY;

                    self.posX = sx;
                    self.posY = sy;
                    self.posZ = sz;
                    self.velX = svx;
                    self.velY = svy;
                    self.velZ = svz;

                }
                else{
                     self.targetX = pathX[pathStep +5-1];
                     self.targetY = pathY[pathStep +5-1];
                }
                targetDirty = false;
            }
          
            
            // A ball with no velocity left is put on the ground at rest in mode 6.
            if((this.velX == 0) && (this.velY == 0) &&(this.velZ == 0)){
                this.posZ = 0;
                mode = 6;
            }


            break;

        case 6:

            targetX = this.posX;
            targetY = this.posY;

            break;

        // Mode 7 is entered only through attachTo and glideTo, which both zero stepX and stepY.
        case 7:
        	
        	// Subtracts the step while that does not reverse the velocity, otherwise stops the
        	// axis: velX 100 with stepX 30 gives 70, velX 20 gives 0. A zero step leaves the
        	// velocity unchanged.
        	if((this.velX-stepX)*stepX>=0)this.velX -=stepX;
        	else this.velX=0;
        	if((this.velY-stepY)*stepY>=0)this.velY -=stepY;
        	else this.velY=0;
           if(this.posZ>0)this.velZ -=gravity;
           else this.velZ=0;
             
            
            if((this.velX == 0) &&(this.velY == 0) &&(this.velZ == 0)){
                this.posZ = 0;
                mode = 6;
            }

            break;

        }




        
        if(this.velX == 0 && this.velY == 0 && this.velZ == 0) moving = false;
        else {
        moving = true;
        // steps is doubled in mode 2 and tripled in mode 9, so the trail covers less of the
        // frame's travel; the loop still writes only subSteps entries.
        int steps=subSteps;
        if(mode==2) steps=subSteps << 1;
        if(mode==9) steps=subSteps * 3;
        for(int i = 0;i < subSteps;i++){
            // From x 1000 with prevX 0, four steps give 800, 600, 400 and 200, while mode 2 (steps
            // 8) gives 889, 778, 667 and 556.
            pathTrail[i * stride] = this.posX - ((this.posX - prevX) /(steps+ 1)) * (i + 1);
            pathTrail[i * stride + 1] = this.posY - ((this.posY - prevY) /(steps + 1)) * (i + 1);
            pathTrail[i * stride + 2] = this.posZ - ((this.posZ - prevZ) /(steps + 1)) * (i + 1);

        }

        }

    }

    /**
     * Puts the ball on the ground at (x, y), stopped, in mode 6; the path arrays are left alone.
     */
    public static void resetBall(int x,int y){
        matchBall.posX = x;
        matchBall.posY = y;
        matchBall.posZ = 0;
        matchBall.velX = 0;
        matchBall.velY = 0;
        matchBall.velZ = 0;
       mode = 6;

    }

    /**
     * Keeps the ball with its owner in mode 7: during a glide it re-aims at the spot 1280 ahead in
     * the owner's facing direction plus the owner's velocity over the remaining time; after that
     * it copies the owner's velocity with no deceleration and turns any upward speed downward.
     */
    protected static void attachTo(Player2 owner){
        if(GameCanvas.currentTime < glideEndTime){
            int remaining =(int)(glideEndTime -GameCanvas.currentTime);
            Player2.computeOffset(1280,owner.faceDir);
            glideTo(owner.posX + Player2.offsetX+owner.velX,owner.posY + Player2.offsetY+owner.velY,remaining);
            return;

        }

        matchBall.velX = owner.velX;
        matchBall.velY = owner.velY;
        if(matchBall.velZ > 0) matchBall.velZ = -matchBall.velZ;
        matchBall.stepX = 0;
        matchBall.stepY = 0;
        Player2.computeOffset(1280,owner.faceDir); 
        // Outside phase 0 only the velocity follows the owner; the position is not snapped.
        if(GameState.phase==0){
        	matchBall.posX = owner.posX + Player2.offsetX;
        	matchBall.posY = owner.posY + Player2.offsetY;
        }
        mode = 7;

    }

    /**
     * Shows the shot on the HUD with length 11424, or 2142 for an owner that is not powered, then
     * launches a mode 0 pass toward the ball's position plus Player2.offsetX/offsetY as they were
     * last set.
     */
    protected static void releaseBall(Player2 owner){
        int length = 11424;
        if(!owner.powered)length = 2142;
        Hud.showShot(length,owner.velX,owner.velY,0);
        launchShot(0, matchBall.posX + Player2.offsetX, matchBall.posY + Player2.offsetY, 0, -1, -1);

    }

    /**
     * Sets a straight glide to (x, y): velocity is the distance divided by duration, both steps
     * are zero so nothing slows it, and gravity is 512. attachTo calls it only with a positive
     * remaining time.
     */
    protected static void glideTo(int x,int y,int duration){
    glideEndTime = GameCanvas.currentTime + duration;
        int dx = x - matchBall.posX;
        int dy = y - matchBall.posY;
        matchBall.velX = dx / duration;
        matchBall.velY = dy / duration;
        
        matchBall.gravity = 512;
        
        matchBall.stepX=0;
        matchBall.stepY=0;
        mode = 7;

    }
    
 
    /**
     * Scales both decelerations by 365 / GameUtil.projectIso(dx, dy): a result of 365 leaves them
     * as they are and 730 halves them. A division by 0 throws before either changes and is
     * ignored.
     */
    private static void adjustSpeed(int scale,int dx,int dy){
    	 try{
             groundSpeed = (groundSpeed * 365) / GameUtil.projectIso(dx, dy);
             airSpeed = (airSpeed * 365) / GameUtil.projectIso(dx, dy);
        }catch(Exception e){}

    }

    /**
     * Starts a flight toward (x, y, targetZ): sets mode, direction, gravity, both decelerations
     * and the launch velocity for the kind of kick, fills the path through simulatePath, and for
     * modes 1 and 10 records which end lines the path crosses.
     */
    protected static void launchShot(int desiredMode,int x,int y,int targetZ,int bendPercent,int bendSide){
    	int dx = x - matchBall.posX;
        int dy = y - matchBall.posY;
        int magnitude;
        // Modes 0, 1 and 10 measure distance with integerSqrt of the squared components; the
        // others use approxHypot.
        if(desiredMode != 0&&desiredMode != 1&&desiredMode != 10){
            magnitude =GameUtil.approxHypot(dx, dy);
        }
        else{
            int ay = dy;
            int ax = dx;
            int absX= dx;
            int absY = dy;
            if(ax < 0) absX = -ax;
            if(ay < 0) absY = -ay;
            magnitude = GameUtil.integerSqrt((absX >> 8) * absX + (absY >> 8) * absY);
        }
        // Floored at 1 so the divisions for dirX and dirY below cannot divide by 0.
        if(magnitude <= 0) magnitude = 1;
        lastDist = magnitude;

        matchBall.targetX = x;
        matchBall.targetY = y;
        matchBall.targetZ = targetZ;
        dirX = (dx << 8) /magnitude;
        dirY = (dy << 8) / magnitude;

        targetDirty = false;
        pastTarget = false;
        mode = desiredMode;
        slowdownArmed=false;
        switch(mode){
        case 0:
        case 5:
        {
        	// kickPowerLevel adds to gravity and both decelerations once and is then spent.
        	matchBall.gravity=260+kickPowerLevel;
            airSpeed =180+kickPowerLevel;
            groundSpeed=180+kickPowerLevel;
            kickPowerLevel=0;

            if(desiredMode ==0){
                // Mode 0 adds 8192 and clamps to 6144..131072; clamping arms the slowdown, so
                // 130000 becomes 131072 with slowdownArmed set.
                magnitude += 8192;
                int clamped=GameCanvas.clampInt(magnitude,24*256,512*256);
                if(clamped!=magnitude)slowdownArmed=true;
                magnitude=clamped;
                adjustSpeed(256,dirX,dirY);
            }

            //velocity
            magnitude = GameUtil.integerSqrt(((magnitude * airSpeed) >> 7));
            // Launch speed is integerSqrt(magnitude * airSpeed >> 7) along the direction, with a
            // fifth of it upward.
            matchBall.velX = (dirX * magnitude) >> 8;
            matchBall.velY = (dirY * magnitude) >> 8;
            matchBall.velZ = magnitude / 5;
            
            // Any ball below height 1024 starts the flight at height 1.
            if(matchBall.posZ < 1024) matchBall.posZ = 1;


            // Only mode 5 starts past its target, which switches on the minimum deceleration at
            // once.
            pastTarget = mode == 5;

            break;
        }

        case 1:
        case 10:
        {
            // Distance is clamped to 6144..131072 and gravity falls linearly with it, from 300 at
            // 30720 to 210 at 122880 in mode 10, and from 256 to 218 in mode 1.
            int dist = GameCanvas.clampInt(magnitude,24*256,512*256);
            if(mode == 10){
                matchBall.gravity = 300 - 90 * (dist - 30720) / 92160;
                groundSpeed = 64;
                airSpeed = 128;
                airSpeed = 128 - (kickPowerLevel << 4);
            }
            else{
                matchBall.gravity = 256 - 38 * (dist - 30720) / 92160;
                groundSpeed = 64;
                airSpeed = 80;
            }

            //velocity
            adjustSpeed(256,dirX,dirY);
            // Horizontal speed grows with the square root of the distance; velZ is chosen from the
            // height difference to targetZ, gravity and airSpeed.
            int v = GameUtil.integerSqrt(dist * 8 * airSpeed / 3 >> 8);
            matchBall.velX = (dirX * v) >> 8;
            matchBall.velY = (dirY * v) >> 8;
            matchBall.velZ = (8 * airSpeed * airSpeed * ((targetZ - matchBall.posZ) >> 8)+matchBall.gravity * ((v * v) >> 8))/(4 * ((airSpeed * v) >> 8));
            
            // predicted landing point
            int flight=(4 * airSpeed*matchBall.velZ - v * matchBall.gravity)/(2*airSpeed*matchBall.gravity);
            // reach adds to the distance the run during the computed flight time, and aimX/aimY
            // place it along the direction from the ball.
            int reach = dist + ((v >> 1) * flight + (airSpeed * flight * flight >> 1));
            aimX = matchBall.posX + ((reach * dirX) >> 8);
            aimY = matchBall.posY + ((reach * dirY) >> 8);
            // A ball starting on the ground is lifted to height 1 and keeps its full upward speed;
            // one already above ground loses an eighth of it.
            if(matchBall.posZ == 0){
                matchBall.posZ = 1;
                break;
            }
            matchBall.velZ -= matchBall.velZ>>3;

            break;
        }

        case 2:
        case 9:
        {
            // Aiming at y -9472..7680 no higher than 9728 records the last toucher as
            // Player2.shooter.
            if(y >= -9472 &&y <= 7680&&targetZ <= 9728){
                Player2.shooter = Player2.lastToucher;

            }
            if(mode == 9){
                matchBall.gravity = gravities[0];
                groundSpeed =128;
                airSpeed  = airSpeeds[0];
            }
            else{
                matchBall.gravity = gravities[kickPowerLevel];
                groundSpeed =128;
                airSpeed  = airSpeeds[kickPowerLevel];
            }

            // From beyond |x| 91648, aiming inside that y range but above 9728, gravity drops by a
            // quarter and the slowdown is armed.
            if(Math.abs(matchBall.posX)> 91648 && -9472 <= y && y <= 7680&&targetZ > 9728){
                matchBall.gravity = matchBall.gravity - (matchBall.gravity >> 2);
               slowdownArmed=true;
            }
            // Distances over 40960 lose a quarter before the speed is derived, and that speed is
            // then capped by speedCaps.
            if(magnitude > 160 *256) magnitude = magnitude -(magnitude >> 2);
            
            magnitude = GameUtil.integerSqrt(((magnitude * 32 * airSpeed)/7) >> 8);

         //cap for ball speed depending on power
            if(magnitude > (speedCaps[kickPowerLevel] << 8)) magnitude = speedCaps[kickPowerLevel] << 8;
            matchBall.velX = (dirX * magnitude) >> 8;
            matchBall.velY = (dirY * magnitude) >> 8;
            
            //z velocity
            if(matchBall.posZ== targetZ){
                // With equal start and target heights the upward speed is gravity * speed /
                // airSpeed / 8; otherwise it comes from the height difference, negated when the
                // ball starts below the target.
                matchBall.velZ = (matchBall.gravity * magnitude/airSpeed)>>3;
            }
            else {
            	     matchBall.velZ = (8 * airSpeed * airSpeed * ((matchBall.posZ - targetZ) >> 8)-matchBall.gravity * ((magnitude * magnitude) >> 8))/(4 * ((airSpeed * magnitude) >> 8));

            if(matchBall.posZ < targetZ) matchBall.velZ = -matchBall.velZ;
            }

            // In phase 8 or matchPeriod 99 a shotRoll is drawn from GameUtil.randomRange(2, 12)
            // when penaltyState is 1, raised to at least 6, and any value above 9 adds 1024 to the
            // upward speed.
            if(GameState.phase==8 || GameCanvas.matchPeriod == 99){
                if(GameState.penaltyState == 1){
                    Player2.shotRoll = GameUtil.randomRange(2,12);
                }
                if(Player2.shotRoll < 6)Player2.shotRoll = 6;
                if(Player2.shotRoll > 9)matchBall.velZ += 1024;

            }
            if(matchBall.posZ == 0) matchBall.posZ = 1;
            pastTarget = true;
            break;
        }

        case 4:
        {
        	matchBall.gravity=256;
            groundSpeed=64;
            airSpeed =80;
            
            // flight is 2048 / 256 = 8, so magnitude becomes (80 * 64 + 2m) / 16 = 320 + m/8:
            // 25600 gives 3520.
            int flight=8 * 256 /matchBall.gravity;
            magnitude=(airSpeed * flight*flight + magnitude * 2)/(flight*2);
            matchBall.velX = (dirX * magnitude) >> 8;
            matchBall.velY = (dirY * magnitude) >> 8;
            
            matchBall.velZ = 1024;
            pastTarget = true;

            break;
        }

        default:
            break;

        }

        simulatePath(bendPercent, bendSide);

        endLineCrossed[0] = false;
        endLineCrossed[1] = false;
        if(mode == 10 || mode == 1){
            for(int i = 0;i < 100;i++){
                if(pathX[i] >= 135168) endLineCrossed[1] = true;
                else if(pathX[i] <= -135168) endLineCrossed[0] = true;
            }
        }

    }

    /**
     * Deflects the ball off the diver: applyImpulse reflects one axis with a strength of 32..80
     * (96 when bounceMode is not 0), parts of the new velocity are randomised and clamped, the
     * ball moves to the diver and an unbent path is simulated in the mode 3 that applyImpulse
     * leaves.
     */
    protected static void placeBall(Player2 diver){
        int strength;
        int notSideDive;
        if(diver.bounceMode==0)strength = GameUtil.randomRange(32,80);
        else strength=96;
        boolean deflected=false;
        if(diver.faceDir == 0 || diver.faceDir == 4)
            applyImpulse(2,diver.posY >> 8,strength);
        else if(diver.bounceMode==0&&diver.action == 7 && diver.poseId != 102){
        	// notSideDive is 1 for any pose other than 103 and 104; divePosY and diveNegY mark
        	// poses 104 and 103.
        	notSideDive=diver.poseId != 104&&diver.poseId!=103 ?1:0;
        	int divePosY=diver.poseId == 104 ? 1 : 0;
        	int diveNegY=diver.poseId == 103 ? 1 : 0;
        	
        	// In the x reflection applyImpulse flips velX and the next statement flips it back, so
        	// x keeps its sign and only the strength scaling remains.
        	if(notSideDive!=0 && matchBall.velZ<0)applyImpulse(1,diver.posX >> 8,strength);
        	else {
        	applyImpulse(3,diver.posX >> 8,strength);
        	matchBall.velX = -matchBall.velX;
        	}
        
        	// A target y of -19..15 after the shift either doubles velX or reverses and quadruples
        	// it at random, with a new upward speed of 6..8 << 8, when notSideDive is set, and
        	// just reverses velX otherwise.
        	if((matchBall.targetY >> 8) <= 15 && (matchBall.targetY >> 8) >= -19){
        	 if(notSideDive!=0){
        		 matchBall.velX=GameUtil.randomRange(0,1)==0?matchBall.velX<<1:-matchBall.velX<<2;
        		 matchBall.velZ = GameUtil.randomRange(6, 8) << 8;
        		 deflected=true;
        	 }
        	 else matchBall.velX = -matchBall.velX;
        	 	
        	}
        	else{
        		// Outside that y range velY gets a size of 8..10 << 8, made negative for pose 103
        		// on a team not on the left side, pose 104 on a left-side team, or, for other
        		// poses, when the ball was moving toward negative y.
        		int sideSign;
        		sideSign=matchBall.velY > 0 ? 1 : -1;
        		 matchBall.velY = GameUtil.randomRange(8, 10) << 8;
        		 if(diveNegY!=0 && !diver.team.isLeftSide || divePosY!=0 && diver.team.isLeftSide || diveNegY==0 && divePosY==0 && sideSign<0)matchBall.velY = -matchBall.velY;
        		 deflected=true;
        		
        	}
        	
        	
        	
        }
        
        else applyImpulse(3,diver.posX >> 8,strength);
        
        
        // Unless already deflected, velY is randomised between -velY and velY.
        if(!deflected)matchBall.velY =GameUtil.randomRange(-matchBall.velY,matchBall.velY);
        
       
       
        // Each horizontal axis is capped at ±2560 before the direction is recomputed; a stopped
        // ball gets direction (0, 0).
        matchBall.velX = GameCanvas.clampInt(matchBall.velX,-2560,2560);
        matchBall.velY = GameCanvas.clampInt(matchBall.velY,-2560,2560);
        int speed =GameUtil.approxHypot(matchBall.velX,matchBall.velY);
      
        dirX = 0;
        dirY = 0;
        if(speed != 0){
            dirX = (matchBall.velX << 8) / speed;
            dirY = (matchBall.velY << 8) / speed;
        }
        
       // Unless deflected, the upward speed is random between half and all of the horizontal
       // speed.
       if (!deflected)matchBall.velZ = GameUtil.randomRange(speed >> 1, speed);
        matchBall.posX = diver.posX;
        matchBall.posY = diver.posY;

        simulatePath(-1,0);

    }

    /**
     * Common bounce: resets gravity and both decelerations, reflects one axis (1 z, 2 y, 3 x),
     * keeps scale/256 of every component (half that in mode 9), caps horizontal speed at ±2560,
     * recomputes dirX/dirY and puts the ball in mode 3 with a target refresh requested. velX 2000
     * reflected on axis 3 with scale 128 becomes -1000.
     */
    private static void applyImpulse(int axis,int x,int scale){
    	int factor=scale;	
        matchBall.gravity = 192;
        groundSpeed = 64;
        airSpeed = 80;
        if(axis == 1) matchBall.velZ = -matchBall.velZ;
        else if(axis == 2) matchBall.velY = -matchBall.velY;
        else if(axis == 3) matchBall.velX = -matchBall.velX;
        if(mode == 9) factor = scale >> 1;
        matchBall.velX = (matchBall.velX * factor) >> 8;
        matchBall.velY = (matchBall.velY * factor) >> 8;
        matchBall.velZ = (matchBall.velZ * factor) >> 8;
        
        matchBall.velX = GameCanvas.clampInt(matchBall.velX,-2560,2560);
        matchBall.velY = GameCanvas.clampInt(matchBall.velY,-2560,2560);
        
        int mag = GameUtil.approxHypot(matchBall.velX,matchBall.velY);
        if(mag != 0){
        dirX = (matchBall.velX << 8) / mag;
        dirY = (matchBall.velY << 8) / mag;
        }
        else{
        	dirX = 1<<4;
            dirY = 1<<4;
        }
        mode = 3;
        targetDirty = true;
        pastTarget = true;

    }

}
