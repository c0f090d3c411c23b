import javax.microedition.lcdui.Graphics;

public class Sprite {
    private static int[] playerBox = {-10, -28, 10, 4};
    private static int[] netTopBox = {-66, -85, 122, 38};
    private static int[] netBottomBox = {-120, -85, 60, 30};
    private static int[] plainBox = {5, -5, 5, -5};
    private static int progressPacked;
    public int velX;
    protected int seqIndex;
    protected int screenX;
    protected int screenY;
    private static int dirX;
    protected boolean flipX;
    private static long serial;
    public int slot;
    private int prevZ;
    public static Sprite backSpot;
    public static int progress;
    private static boolean spareFlag;
    private static boolean wallHit[];
    protected int gravity;
    private static boolean targetDirty;
    public static int kickBonus;
    protected static boolean kickReady;
    protected static int aimX;
    private static int timeAccum;
    protected int stepX;
    private static int stride;
    private static int arenaRadius;
    public static boolean inReplay;
    private int boxTop;
    private int boxLeft;
    public static boolean moving;
    private static int speedTableC[];
    private static int edgeCount;
    public static int ticks;
    public static int mode;
    private int boxRight;
    public int prevY;
    public int posX;
    public int type;
    private static int friction1;
    public static Sprite centerFace;
    public static Sprite rightWing;
    public static Sprite keeper;
    public static int[] pathX;
    public static int[] pathY;
    protected int frameTicks;
    private static int friction2;
    private static boolean[] pathFlagA;
    public static Player2 captain;
    public int layer = 3;
    public static Sprite reserve;
    private static int pathTrail[];
    public int targetY;
    protected boolean finished;
    public static int[] pathZ;
    private static boolean[] pathFlagB;
    private int boxBottom;
    public static boolean hasLeftFar;
    public static Sprite puck;
    public static Sprite sideGoal;
    public static Sprite bench;
    private static int dirY;
    public static int shadowX;
    public static int shadowY;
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
    public int frameDuration;
    private static int[] speedTableA;
    protected int stepY;
    protected boolean flipY;
    public static Sprite striker;
    private static Sprite netTop;
    private static Sprite netBottom;
    protected boolean looping = true;
    public static Sprite leftSpot;
    public static Sprite leftWing;
    public static Sprite actors[];
    public int floorZ;
    public static int actorCount;
    public static int spareCount;
    public static Sprite players[];
    public static Sprite rightSpot;
    public boolean onScreen;
    public static boolean inPlay;
    private static int speedTable[];
    private static int stuckTicks;
    private static boolean slowdownArmed;

    static {
        int[] wideBox = {-150, -28, 300, 4};
        int[] smallBox = {-75, -70, 25, 25};
        arenaRadius = 576;
        mode = 6;
        kickReady = true;
        pathX = new int[100];
        pathY = new int[100];
        pathZ = new int[100];
        pathFlagA = new boolean[100];
        pathFlagB = new boolean[100];
        subSteps = 4;
        stride = 3;
        pathTrail = new int[subSteps * stride];
        speedTableA = new int[]{100, 90, 83, 70};
        speedTable = new int[]{150, 130, 110, 100};
        speedTableC = new int[]{26, 25, 22, 18};
        spareFlag = false;
        wallHit = new boolean[2];
        lastDist = 0;
        kickBonus = 0;
    }

    public static Sprite createSprite(){
        Sprite s = new Sprite();
        s.slot = 11;
        s.type = 11;
        s.seqIndex = 0;
        s.sheet = new SpriteSheet();
        s.sheet.kind = 11;
        s.looping = true;
        return s;
    }


    private static Sprite spawn(boolean isPlayer,int slot,int type,int loop,int layerP,int p2[]){
    	Sprite t = isPlayer ? new Player2():new Sprite();
        t.slot = slot;
        t.type = type;
        t.seqIndex = loop;
        t.layer =layerP;
        t.boxLeft  = p2[0];
        t.boxTop  = p2[1];
        t.boxRight=p2[2];
        t.boxBottom =p2[3];
        actors[slot] = t;
        return t;
    }
    public static void initActors(){
    	
    	GameState.teams=new GameState[2];
    	GameState.homeTeam=new GameState();
    	GameState.awayTeam=new GameState();
    		
        GameState.teams[0]=GameState.homeTeam;
        GameState.teams[1]=GameState.awayTeam;
        
      
        actors =new Sprite[38];
        players =new Sprite[38];

        int idx = 0;
        
        idx++;
        // the ball always occupies slot 0
        puck = spawn(false,0,2,0,0,plainBox);
        
      
        for(int t=0;t<2;t++){
        	
            Sprite pl = spawn(true,idx++,1,0,0,playerBox);
            GameState.teams[t].players[0]=(Player2) pl;
        }
        for(int t=0;t<21;t++){
        	
        	
        	Sprite ip=null;
            if(t<20) 
            	ip=spawn(true,idx++,0,0,0,playerBox);
            	 else ip=spawn(true,idx++,0,68,0,playerBox);
            if(t<10)
            	GameState.homeTeam.players[t+1]=(Player2) ip;
            	else if(t<20)
                     GameState.awayTeam.players[t-9]=(Player2) ip;
                     else captain=(Player2) ip;
        }
      
        striker = spawn(false,idx++,4,11,3,plainBox);
        striker.looping = true;
      
        leftWing = spawn(false,idx++,4,13,3,plainBox);
        leftWing.looping = true;
        rightWing = spawn(false,idx++,4,22,3,plainBox);
        rightWing.looping = true;

        sideGoal = spawn(false,idx++,5,0,3,plainBox);
        sideGoal.looping = true;
        keeper = spawn(false,idx++,4,36,1,plainBox);
        keeper.looping = true;
        centerFace = spawn(false,idx++,5,0,3,plainBox);
        leftSpot = spawn(false,idx++,5,33,3,plainBox);
        leftSpot.looping = true;
        rightSpot = spawn(false,idx++,5,33,3,plainBox);
        rightSpot.looping = true;
        backSpot = spawn(false,idx++,5,33,3,plainBox);
        backSpot.looping = true;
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
        netTop.frameDuration = 4;
        netBottom.frameIndex = 0;
        netBottom.frameDuration = 0;

        reserve = spawn(false, idx++, 8, 0, 3, plainBox);

        bench = spawn(false, idx++, 7, 0, 3, plainBox);


         actorCount =idx;
         GameState.homeTeam.setup(0);
         GameState.awayTeam.setup(1);
    }

    public static void addTime(int t){
        timeAccum += t;
        ticks = 0;
        while(timeAccum >= 100){
            timeAccum -= 100;
            ticks++;
        }
    }
 
    public final int countFrames(int time){
        int count = 0;
        if(time <= 0) return 0;
        while(time > 0){
            time--;
            count += (sheet.entryData[(sheet.entryStarts[seqIndex] + time) * 5 + 1] & 0xff);
        }
        return count > 1 ? count - 1 : 1;
    }

    public final int elapsedFrames(){
        int total = frameTicks;
        int j = frameIndex;
        while(j > 0){
            j--;
            total += (sheet.entryData[(sheet.entryStarts[seqIndex] + j) * 5 + 1] & 0xff);
        }
        return total;
    }

    protected final void setSequence(int seq,boolean force){
        if(!force && seqIndex == seq) return;
        seqIndex = seq;
        frameTicks = 0;
        frameIndex = 0;

        finished = false;
        int m = (sheet.entryStarts[seqIndex]) * 5;
        frameDuration = sheet.entryData[m] & 0xFF;
        frameDuration  = frameDuration | ((sheet.entryData[m + 4] & 192) << 2);
    }

    public void advanceFrame(){
        if(GameCanvas.width == 2 && GameCanvas.subState == 3 && this != leftSpot) return;
        finished = false;

        for(int step=0;step < ticks;step++){
            int spriteTicks = (sheet.entryData[(sheet.entryStarts[seqIndex] + frameIndex) * 5 + 1] & 0xff);

            if(spriteTicks == 0) return;
            frameTicks++;
            if(spriteTicks > frameTicks) continue;
            frameTicks = 0;
            frameIndex++;
            if(frameIndex >= sheet.entryFlags[seqIndex]){
                finished = true;
                if(looping)frameIndex = 0;
                else frameIndex--;

            }

        }

        int m = (sheet.entryStarts[seqIndex] + frameIndex) * 5;
        frameDuration = sheet.entryData[m] & 0xFF;
        frameDuration = frameDuration | ((sheet.entryData[m + 4] & 192) << 2);
    }
 
    public final void updateScreen(int viewX,int viewY){
        if(layer == 0){
            GameCanvas.projectPoint(posX,posY,posZ);
            screenX = GameCanvas.screenX;
            screenY = GameCanvas.screenY;

            if(type == 2){
                GameCanvas.projectPoint(posX,posY,0);
                shadowX = GameCanvas.screenX;
                shadowY = GameCanvas.screenY;
            }

        }

        onScreen = screenX + boxRight >= viewX &&
            screenX + boxLeft <= viewX +240 &&

            screenY + boxBottom >= viewY &&
            screenY + boxTop <= viewY +320;
    }

    public final void draw(Graphics targetGraphicsP,int offsetXP,int offsetYP){
        Graphics g=targetGraphicsP;
        int ox=offsetXP;
        int oy=offsetYP;
        
        if(type == 2 &&!paused){
            if(inPlay || inReplay ||Player2.isSuspended())return;
            rightWing.setSequence(puck.posZ < 3840 ? 21 : 22,false);
            rightWing.screenX = shadowX;
            rightWing.screenY=shadowY;
            rightWing.draw(g,ox,oy);

        }

        int x = screenX - ox;
        int y = screenY - oy;

        int base = 0;
        
        if(type == 3 &&finished){
        	
            netTop.frameIndex = 0;
            netTop.frameDuration = 4;
            netTop.setSequence(0,true);
            netBottom.frameIndex = 0;
            netBottom.frameDuration = 0;
            netBottom.setSequence(2,true);

        }

        if(type == 0){
            Player2 u=(Player2)this;
            if(u.outFlag != 0)return;
            base = this==captain ?0:base + u.team.index;
        }
        else if(type == 1){
            Player2 u=(Player2)this;
            if(u.outFlag != 0)return;
            base = 2;
            if(!inPlay &&!Player2.isSuspended()){
                base = 130;
            }
        }
        if(sheet.kind == 3) base = SpriteSheet.sprites[3].paletteIndex;
        int j = (flipX ? 1:0) | (flipY ? 2 : 0);
        sheet.paletteIndex = base;
        
        int n1 = (sheet.entryStarts[seqIndex] + frameIndex) * 5;
        sheet.drawCells(g,frameDuration,x,y,
            j ^ (sheet.entryData[n1 + 4] & 0xf),
            0,0);
            
        // record the draw call so it can be replayed later
        if(!ScreenRenderer.isRecordingOff()){
            GameCanvas.chunkBuffer[GameCanvas.chunkLength++] = (short) ((sheet.kind << 8) + base);
            GameCanvas.chunkBuffer[GameCanvas.chunkLength++] = (short) ((x << 1) + (flipX ? 1 : 0));
            GameCanvas.chunkBuffer[GameCanvas.chunkLength++] = (short) ((y << 1) + (flipY ? 1 : 0));
            GameCanvas.chunkBuffer[GameCanvas.chunkLength++] = (short) frameDuration;
        }
        
    }

    public final void followTarget(Graphics gT,int xt,int yt,Player2 targetT){
        Graphics g=gT;               
        int x=xt;
        int y=yt;
        Player2 t=targetT;
        if(targetT == null || t.team.controlMode != 0) return;

        if(t.onScreen&&t.screenX >= x&&t.screenX <= x +240){
            screenX = t.screenX;
            screenY = t.screenY - 34;
            flipX = false;
            flipY = false;
            if(screenY < y){
                screenY = t.screenY +10;
                flipY = true;
            }
            if(t.controlled){
                if(t != Player2.ballOwner && t !=Player2.passTarget)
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
            int k = t.screenX - x -120;
            int kk = t.screenY - y -160;
            if(Math.abs(kk) >=Math.abs(k)){
                screenX = GameCanvas.clampInt(t.screenX,x +4,x +240 -4);
                flipX = false;
                if(kk < 0){
                    screenY = y + 10;
                    flipY = true;
                }
                else{
                	screenY = y +320 -10 -(GameCanvas.gameState==6?20 :0);
                    flipY = false;
                }
                if(t.controlled){
                    if(t != Player2.ballOwner && t !=Player2.passTarget)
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
                screenY = GameCanvas.clampInt(t.screenY,y +6 ,y +320 -16 -(GameCanvas.gameState==6?20 :0));
                flipY = false;
                if(k < 0){
                    screenX = x +10;
                    flipX = true;

                }
                else{
                    screenX = x +240 -10;
                    flipX = false;

                }
                if(t.controlled){
                    if(t == Player2.ballOwner ||t ==Player2.passTarget)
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



    public final void updatePhysics(){
       
        prevX = posX;
        prevY = posY;
        prevZ = posZ;
       
        if(type == 2){
            if(mode != 7 && mode != 6){
                Sprite n = this;
                if(progress == 0 &&startTicks == -1) startTicks = timeAccum;
                int pp;

                if(progressPacked != 0) pp = progressPacked >> 8;
                else pp = 0;

                n.posX = pathX[pp];
                n.posY = pathY[pp];
                n.posZ = pathZ[pp];

                int nn1 = pathX[pp + 1];
                int nn2 = pathY[pp + 1];
                int nn3 = pathZ[pp + 1];
                n.posX += (nn1 - n.posX) * (progressPacked & 255) >> 8;
                n.posY += (nn2 - n.posY) * (progressPacked & 255) >> 8;
                n.posZ += (nn3 - n.posZ) * (progressPacked & 255) >> 8;

                if(progress < 95 -ticks){
                    if(progress == 0 &&ticks == 0) progress++;
                    else progress += ticks;
                  
                    int ppp;
                    int pppp; 
                    if(timeAccum >=startTicks) ppp =progress;
                    else ppp = Math.max(0,progress - 1);

                    if(timeAccum >=startTicks) pppp = timeAccum -startTicks;
                    else pppp = (timeAccum + 100) -startTicks;

                    progressPacked = (ppp << 8) + ((pppp << 8) / 100);

                }

            }
            else{
              posX += (velX * GameCanvas.frameMs) / 100;
              posY += (velY * GameCanvas.frameMs) / 100;
              posZ += (velZ * GameCanvas.frameMs) / 100;

                if(mode == 7 && Player2.ballOwner != null &&
                    Player2.ballOwner.action == 0 && GameUtil.approxHypot(posX - Player2.ballOwner.posX,posY - Player2.ballOwner.posY) > 1280 &&
                    Player2.ballOwner.runSpeed < 1280){
                    posX = prevX;
                    posY = prevY;
                    posZ = prevZ;

                }

            }

            if(posZ < 0) posZ = 0;


            if(GameState.phase == 0 && ((posX - arenaRadius > 135168) ||(posX + arenaRadius < -135168) ||
                (posY - arenaRadius > 86016) || (posY + arenaRadius < -86016))){
                Player2 t = Player2.ballOwner != null ? Player2.ballOwner : Player2.lastToucher;

                if(Math.abs(puck.posX)> 135168 &&Math.abs(puck.posX)< 146432 &&
                    puck.posY > -9472 &&puck.posY < 7680&&
                    puck.posZ < 9728){
                    edgeCount++;
                    if(edgeCount < 0)edgeCount = 0;
                }
                else{
                    edgeCount--;
                    if(edgeCount > 0)edgeCount = 0;
                }

                if(edgeCount >= 2){
                    if(GameCanvas.actionCode == 99){
                    	GameState.lastKickScored = true;
                        
                    }
                    else{
                        int updateType = posX > 0 ? GameState.attackSide : 1 -GameState.attackSide;
                        if(GameCanvas.gameState == 6){
                            GameState.stageDone = true;
                            GameLogic.applyMove(10,1 -updateType,0,0);
                        }
                        else GameLogic.applyMove(1,1 -updateType,0,0);
                        GameState.teams[updateType].score++;
                        GameCanvas.addMoveRecord(updateType);
                        GameCanvas.drawScoreBar();

                    }

                }
                else if((GameCanvas.actionCode != 99)&&(edgeCount <= -2)){
                    if(t.team.isLeftSide ? posX < -135168 : posX > 135168){
                    	GameLogic.applyMove(5,1 -t.team.index,t.team.isLeftSide ? -134656 : 134400,posY <= 0 ? -84736 : 85504);
                    }
                    else if(t.team.isLeftSide ? posX > 135168 :posX < -135168){
                        if((mode ==2 || mode ==9 ||mode ==3) && puck.posY > -18944 && puck.posY < 18944){
                        	GameCanvas.awaitingConfirm = true;
                        	GameState.replayFlag = false;
                           
                        }
                        if(GameCanvas.gameState == 6)GameLogic.applyMove(10,1 -t.team.index,t.team.isLeftSide? 119040 : -119040,puck.posY > 0 ? 10240 : -10240);
                        else GameLogic.applyMove(4,1 -t.team.index,t.team.isLeftSide? 119040 : -119040,puck.posY > 0 ? 10240 : -10240);
                    }
                    else if(posY > 86016 ||posY < -85248){
                        if(GameCanvas.gameState == 6)GameLogic.applyMove(10,1 -t.team.index, posX,posY <= 0 ? -87040 : 87552);
                        else GameLogic.applyMove(3,1 -t.team.index, posX,posY <= 0 ? -87040 : 87552);
                    }

                }
                

            }
            else edgeCount = 0;

            if(mode == 0 &&!kickReady && GameUtil.sameSide(targetX,targetY, posX,posY,prevX,prevY)){
                kickReady = true;
                targetDirty = true;
                return;
            }

        }
        else{
            posX += (velX * GameCanvas.frameMs) / 100;
            posY +=  (velY * GameCanvas.frameMs) / 100;
            posZ +=  (velZ * GameCanvas.frameMs) / 100;

            if(posZ < 0) posZ = 0;
            
            Player2 u=(Player2)this;
            if(GameState.guardBall && type == 0 && u.controlled && GameUtil.projectIso(puck.posX - posX,puck.posY - posY)< 30720){
                posX = prevX;
                posY = prevY;
                posZ = prevZ;
            }


            if((GameState.phase == 0||GameState.setPieceStage==3) &&
                (!u.controlled || (u == Player2.ballOwner ||u ==Player2.passTarget)) &&
                (posY >86016 ||posY < -86016 ||posX > 135168||posX < -135168) &&
                (prevX <= 135168)&& (prevX >= -135168)&& (prevY <= 86016) &&(prevY >= -86016)){
                int k = Player2.directionTo(posX - prevX,posY - prevY);
               
                posX = GameCanvas.clampInt(posX,-135168,135168);
                posY = GameCanvas.clampInt(posY,-86016,86016);
                if(u.holdsBall) {
                    u.dropBall();
                    Player2.computeOffset(5120,k);
                    launchShot(0, puck.posX + Player2.offsetX, puck.posY + Player2.offsetY, 0, -1, -1);
                }
                u.stopMoving();

            }

        }

    }

    public static boolean nearPathAhead(int x,int y,int s){
        if(mode == 7|| mode == 6) return false;
        int ps = s + progress;
        return GameUtil.circleIntersectsSegment(x,y,puck.posX,puck.posY, pathX[ps], pathY[ps], 256 * 5);
    }


    public static boolean canReachPoint(int x,int y,int mode_){


        if(mode == 7|| mode == 6) return false;
        if(mode_ == 0)
            return GameUtil.circleIntersectsSegment(x,y,puck.posX,puck.posY, pathX[progress], pathY[progress], 256 * 5);
        int mm = mode_ + progress;
        return GameUtil.circleIntersectsSegment(x,y, pathX[mm - 1], pathY[mm - 1], pathX[mm], pathY[mm], 256 * 5);

    }


    private static boolean inGoalArea(){
        if(Math.abs(puck.posX)> 135168 && Math.abs(puck.posX)< 141056 &&
            puck.posY > -9472 &&puck.posY < 7680&&
            puck.posZ < 9728)
            return true;
        return false;

    }
 
    public static boolean isBehindGoal(){
        if(puck.posX > 0){
            if(puck.posX > 135168 &&puck.posZ <= 9728){
                if(inGoalArea()){

                    GameCanvas.projectPoint(puck.posX,puck.posY,puck.posZ);
                    int sx = GameCanvas.screenX, sy = GameCanvas.screenY;
                    boolean last =false;
                    if(sx >= 2250 -131 && sx <= 2250 -131 && sy >= 274 && sy <= 272){
                        if(sy >= 274 +41) last =false;
                        else if(sy <= 274 -42){
                            int y = sy -274;
                            int lim =(sx -(2250 -131)) * -42;
                            if(lim >= 0) last =false;
                            else last =true;

                        }
                        else last =true;
                    }
                    else last =false;
                    if(last){
                        return true;
                    }

                }
                else if(puck.posY >= 7680){
                    return true;
                }
                return false;

            }
            return true;

        }
        else if(puck.posX >= -141056 && puck.posY <= 7680 &&puck.posZ <= 9728){
            return false;
        }
        return true;

    }




    private static void simulatePath(int mADD,int mm){
        int savedBouncesCount = -1;
        int m = 0;
        int sx = puck.posX;
        int sy = puck.posY;
        int sz = puck.posZ;
        int svx = puck.velX;
        int svy = puck.velY;
        int svz = puck.velZ;
        int ssx = puck.stepX;
        int ssy = puck.stepY;
        int ssz = puck.gravity;
        boolean sb = targetDirty;
        boolean skr = kickReady;
        while(m < 100){
        	kickReady = false;
        	targetDirty = false;
            puck.applyGravity();

            puck.posX += puck.velX;
            puck.posY += puck.velY;
            puck.posZ += puck.velZ;
 
            if(mode ==2 && mADD > 0 && puck.posZ >= puck.floorZ &&
                (sx > 0 ? puck.posX >= puck.targetX : puck.posX <= puck.targetX)){
                savedBouncesCount = m;
                pathX[m] = puck.posX;
                pathY[m] = puck.posY;
                pathZ[m] = puck.posZ;
                pathFlagB[m] =kickReady;
                pathFlagA[m] =targetDirty;
                break;
            }

 
            if(puck.posZ >= 0){

               pathX[m] = puck.posX;
               pathY[m] = puck.posY;
               pathZ[m] = puck.posZ;
               pathFlagB[m] =kickReady;
               pathFlagA[m] =targetDirty;
               m++;

            }
            else{
                puck.posZ  = 0;
                savedBouncesCount = m;
                pathX[m] = puck.posX;
                pathY[m] = puck.posY;
                pathZ[m] = puck.posZ;
                pathFlagB[m] =kickReady;
                pathFlagA[m] =targetDirty;

                if(mode == 10 || mode == 1){
                    puck.targetX = puck.posX;
                    puck.targetY = puck.posY;

                }
                break;

            }

        }

        // bend the computed path sideways into a curve
        if(mADD > 0 &&savedBouncesCount != -1){
           
            if(mm == 0){
                if(mode == 2){
                    if(GameCanvas.barPosition <= 60) mm = -1;
                    else mm = 1;
                }
                else if(sx > 0){
                    if(sy > 0){
                        if(sx > 131328&&sy > 82176) mm = -1;
                        else mm = 1;
                    }
                    else{
                        if(sx > 131328&& sy <-82176) mm = 1;
                        else mm = -1;
                    }
                }
                else{
                    if(sy > 0){
                        if(sx < -131328 && sy >82176) mm = 1;
                        else mm = -1;
                    }
                    else{
                        if(sx < -131328 && sy < -82176) mm = -1;
                        else mm = 1;
                    }
                }
            }

                int dm =Math.abs(((pathX[savedBouncesCount] - sx) * dirX >> 8) +
                    ((pathY[savedBouncesCount] - sy) * dirY >> 8));
                int shootProj = mADD * dm / 100;
                int proj = shootProj - (dm / 2);
                int dist = GameUtil.integerSqrt((shootProj >> 8)* shootProj -(dm >> 8)*dm / 4);
          
                for(int i = 0;i <= savedBouncesCount;i++){
                	
                    int vx = pathX[i];
                    int vy = pathY[i];
                    int vp = ((vx - sx) * dirX >> 8) + ((vy - sy) * dirY >> 8);
                    vp += proj;
                    int rem = GameUtil.integerSqrt(2 * (vp >> 8) * shootProj - (vp >> 8) * vp);
                    int dx = ((vp - proj) * dirX >> 8) - ((rem - dist) * (mm * dirY) >> 8) + sx;
                    int dy = ((vp - proj) * (mm * dirY) >> 8) + ((rem - dist) * dirX >> 8) + mm * sy;
                    pathX[i] = dx;
                    pathY[i] = mm * dy;

                }


                if(savedBouncesCount > 0){
                	int dx = pathX[savedBouncesCount]-pathX[savedBouncesCount - 1];
                	int dy = pathY[savedBouncesCount]-pathY[savedBouncesCount - 1];
                    int len = GameUtil.approxHypot(dx,dy);
                    dirX = (dx << 8)  / len;
                    dirY = (dy << 8)   / len;

                    adjustSpeed(256,dirX,dirY);
                    len = GameUtil.approxHypot(puck.velX,puck.velY);
                    puck.velX = (dirX * len)>>8;
                    puck.velY = (dirY * len)>>8;
                }
                else{
                    dirX = 0;
                    dirY = 0;
                    puck.velX = 0;
                    puck.velY = 0;

                }
           
        }

        if(savedBouncesCount != -1){
            int n;
            for(n = savedBouncesCount + 1;n < 100;n++){
            	
                if(mode == 0 && slowdownArmed && GameUtil.approxHypot(puck.velX,puck.velY)<= 1024){
                    puck.targetX = puck.posX;
                    puck.targetY = puck.posY;
                    slowdownArmed = false;
                }
                if((puck.velX == 0) &&(puck.velY == 0) &&(puck.velZ == 0)){
                    int no = n;
                    for(;n < no +5 &&n < 100;n++){
                        pathX[n] = pathX[no-1];
                        pathY[n] = pathY[no-1];
                        pathZ[n] = pathZ[no-1];
                        pathFlagB[n] =kickReady;
                        pathFlagA[n] =targetDirty;
                    }
                    break;
                }
 
                kickReady = false;
                targetDirty = false;
                puck.applyGravity();


                puck.posX += puck.velX;
                puck.posY += puck.velY;
                puck.posZ += puck.velZ;

                if(puck.posZ < 0)puck.posZ = 0;
                pathX[n] = puck.posX;
                pathY[n] = puck.posY;
                pathZ[n] = puck.posZ;
                pathFlagB[n] =kickReady;
                pathFlagA[n] =targetDirty;


            }

        }
        puck.posX = sx;
        puck.posY = sy;
        puck.posZ = sz;
        puck.velX = svx;
        puck.velY = svy;
        puck.velZ = svz;
        puck.stepX = ssx;
        puck.stepY = ssy;
        puck.gravity = ssz;
        targetDirty = sb;
        kickReady = skr;

        progress = 0;
        startTicks = -1;
        progressPacked = 0;

    }

    public final boolean clipToLine(int a,int b,int c,int d,int e,int f){
        int start;
        int end;
        int start2;
        int end2;
        int height = 0;
        int height2 =0;
        if(a == 1){
            start = posX;
            height = posY;
            start2 = posZ;
            end = posX + velX;
            height2 = posY + velY;
            end2 = posZ + velZ;
            if(end2 < 0) end2 = 0;

        }
        else if(a == 2){
            start = posX;
            height = posZ;
            start2 = posY;
            end = posX + velX;
            height2 =  posZ + velZ;
            end2 =  posY + velY;
            if(height2 < 0)height2 = 0;

        }
        else {
            start = posY;
            height = posZ;
            start2 = posX;
            end = posY + velY;
            height2 =  posZ + velZ;
            end2 =  posX + velX;
            if(height2 < 0)height2 = 0;

        }
        if(start2 < b && end2 >= b || start2 > b && end2 <= b){
  
            int l = end2-start2;
            int p = (((start >> 8) * (end2 - b) + (end >> 8) * (b - start2)) / l) << 8;
            int pp =  (((height >> 8) *(end2 - b) + (height2 >> 8) * (b - start2)) / l ) << 8;
            if(p >= c && p <= d &&pp <= e&&pp >= f){
               
                if(a == 1){
                   if(posX < p)posX = p -1;
                   else posX = p +1;
                   if(posY < pp)posY = pp -1;
                   else posY = pp +1;
                   if(posZ < b)posZ = b -1;
                   else posZ = b +1;

                }
                else if(a == 2){
                    if(posX < p)posX = p -1;
                    else posX = p +1;
                    if(posZ < pp)posZ = pp -1;
                    else posZ = pp +1;
                    if(posY < b)puck.posY = b -1;
                    else puck.posY = b +1;


                }
                else{
                    if(posY < p)posY = p -1;
                    else posY = p +1;
                    if(posZ < pp)posZ = pp -1;
                    else posZ = pp +1;
                    if(posX < b)puck.posX = b -1;
                    else puck.posX = b +1;


                }
                return true;

            }
            else return false;
        }
        else return false;

    }

    private void updateSpeedLimits(){
       int targetSpeed;
       int speed=GameUtil.approxHypot(velX,velY);
       if(speed <= 1024 &&(mode != 1&& mode != 10 ||kickReady) &&mode != 5){
               targetSpeed = mode == 4 ? 24 : 32;
       }
       else{
     
          targetSpeed = posZ <= 0 ? friction1 : friction2;
          if((mode==2|| mode == 9) && slowdownArmed && Math.abs(posX)>Math.abs(targetX)) targetSpeed=(targetSpeed*6)/10;
       }
       stepX =clampSpeed((dirX * targetSpeed) >> 8);
       stepY = clampSpeed((dirY * targetSpeed) >> 8);



    }

  private static int clampSpeed(int s){
       
        if(kickReady||mode != 1&&mode != 10&&mode != 0){            
        	if(mode == 4){
        		if(s >= 0&& s < 12)s = 12;
                else if(s < 0&& s > -12)s = -12;
        	}
        	else if(s >= 0&& s < 16)s = 16;
        else if(s < 0&& s > -16)s = -16;
        }
        return s;

    }

    private void applyFriction(){
        if((dirX >= 0&&velX <= stepX) || (dirX <= 0 &&velX >= stepX)){
            velX = 0;
        } else velX -= stepX;
        if((dirY >= 0&&velY <= stepY) || (dirY <= 0 &&velY >= stepY)){
            velY = 0;
        }else velY -= stepY;

    }

    private void applyGravity(){
    	if(velZ<0 && posZ<=0){
    	boolean groundPass=mode==0 || mode==5;
    	 if((velZ >= (mode == 0 ? -512 : -768))){
             posZ = 0;
             velZ = 0;
             if(!groundPass)targetDirty = true;
         }
         else{
             if((mode == 2 || mode == 9)) velZ = -(velZ / 3);
             else velZ = -(velZ >> 1);
             
             if(!groundPass){
                 int v = velZ >> 2;
                 velX += (dirX * v) >> 8;
                 velY += (dirY * v) >> 8;
                 
                 kickReady = true;
                 targetDirty = true;

             }

         }
    	}else if(posZ != 0 || velZ != 0){
        if(mode == 9 && slowdownArmed && velZ < 0 &&Math.abs(posX)>Math.abs(targetX)) velZ -= (gravity*6)/10;
        else velZ -= gravity;
    	}

        updateSpeedLimits();
        applyFriction();

    }

    public final void updateMotion(){

    if(mode ==2 || mode == 9) Player2.highShot = true;
    else {
        Player2.highShot = false;
        Player2.shotCaught = false;
    }

        switch(mode){
        case 0:
            if(kickReady){
                stuckTicks++;
                if(targetDirty==false && stuckTicks == 5){
                    int dist=GameUtil.approxHypot(targetX - pathX[progress +5-1],targetY - pathY[progress + 5 -1]);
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

            if(Player2.pathLocked == false){
                Sprite n = this;
                int pp;
                if(progressPacked != 0) pp = progressPacked >> 8;
                else pp = 0;
                int n1 = pathX[pp];
                int n2 = pathY[pp];
                int n3 = pathZ[pp];
                int nn1 = pathX[pp + 1];
                int nn2 = pathY[pp + 1];
                int nn3 = pathZ[pp + 1];
                int p = n1 + (((nn1 - n1) *(progressPacked & 255)) >> 8);
                int pp2 = n2 + (((nn2 - n2) * (progressPacked & 255)) >> 8);
                int p2 = n3 + (((nn3 - n3) * (progressPacked & 255)) >> 8);

                n.velX = p - n.posX;
                n.velY = pp2 - n.posY;
                n.velZ = p2 - n.posZ;

                kickReady |= pathFlagB[progress];
                targetDirty |= pathFlagA[progress];

            }

            Sprite n = this;
            // goal collisions are only checked on the positive side, so mirror the ball there
            boolean n2 = posX < 0 ? true : false;
            if(n2){
                n.velX = -n.velX;
                n.posX = -n.posX;
                dirX = -dirX;
                pathX[progress] = -pathX[progress];

            }
            boolean hit = false;

            int n3 = 141056;
            if(!hasLeftFar){
                if(inGoalArea()){
                    hasLeftFar = true;
                    n3 = 141056;
                }
               else n3 = 146432;
            }
            while(n.posX > 123136 &&(n.posX >= 135168|| n.velX >= 0)){
                if(n.clipToLine(2,-9472,135680,n3,9728,0)){
                    applyImpulse(2,-37,16);
                    hit = true;
                    continue;
                }
                if(n.clipToLine(2,7680,135680,n3,9728,0)){
                    applyImpulse(2,30,16);
                    hit = true;
                    continue;
                }
                if(n.clipToLine(1,9728,135680,n3,8704,-10496)){
                    if(n.velZ > 0){
                        applyImpulse(1,38,16);
                        hit = true;
                        continue;
                    }
                    applyImpulse(1,38,256);
                    hit = true;
                }
                else{
                    if(n.clipToLine(3,n3,-9472,7680,9728,0)){
                        applyImpulse(3,n3,16);
                        hit = true;
                        continue;
                    }


                    if(n.velX > 0 &&
                        n.clipToLine(3,135168,-9472, 7680,10240,9216)){
                        applyImpulse(3,528,128);
                        hit = true;
                        int mag=GameUtil.approxHypot(n.velX,n.velZ);
                        if(GameUtil.randomRange(0,1)==0)n.velX=GameUtil.randomRange(n.velX,n.velX >> 1);
                        else n.velX=GameUtil.randomRange(-n.velX,n.velX >> 1);
                        n.velZ=mag-Math.abs(n.velX);
                        if(GameUtil.randomRange(0,1)==0)n.velZ=-n.velZ;
                        Player2.computeDirection(256,puck.velX,puck.velY);    dirX=Player2.offsetX;  dirY=Player2.offsetY;
                        if((n.velX>0)&&((n.posX+puck.velX)>>8)<=528)n.posX=135424;
                        GameUtil.playMusic(0); 
                        continue;
                    }
                    if(n.velX > 0 && (n.clipToLine(3,135168,-9984,-8960,9728,0)||n.clipToLine(3,135168,7168,8192,9728,0))){
                    	applyImpulse(3,528,128);
                    	hit = true;

                    	int mag=GameUtil.approxHypot(n.velX,n.velY);
                    	if(GameUtil.randomRange(0,1)==0)n.velX=-(n.velX);
                    	n.velY=mag-Math.abs(n.velX);
                    	if(GameUtil.randomRange(0,1)==0)n.velY=-n.velY;
                        Player2.computeDirection(256,puck.velX,puck.velY);    dirX=Player2.offsetX;  dirY=Player2.offsetY;
                        if((n.velX>0)&&((n.posX+puck.velX)>>8)<=528)n.posX=135424;
                        GameUtil.playMusic(0); 
                        continue;
                    }
                }
                break;
            }
            if(n2){
                n.velX = -n.velX;
                n.posX = -n.posX;
                dirX = -dirX;
                pathX[progress] = -pathX[progress];
            }
           if(hit)simulatePath(-1,0);  
            if(hit){
            	 if(n.posX < 0)netBottom.setSequence(3, true);   
            	         else   netTop.setSequence(1, true);
            	
            }
          
            if(n.velY > 0 && n.posY > 86016 && n.clipToLine(2,108544,-153344,195072,64000,0)) {applyImpulse(2, 424, 128);simulatePath(-1,0);}
            else if(n.velY < 0 && n.posY < -86016 && n.clipToLine(2,-99840,-180992,152832,64000,0)) {applyImpulse(2, -390, 128);simulatePath(-1,0);}
            else if(n.velX > 0 && n.posX > 135168 && n.clipToLine(3,153088,-151040,152832,64000,0)) {applyImpulse(3, 598, 128);simulatePath(-1,0);}
            else if(n.velX < 0 && n.posX < -86016 && n.clipToLine(3,-155392,-126720,159744,64000,0)) {applyImpulse(3, -607, 128);simulatePath(-1,0);}
            
            // recompute where the ball will come to rest
            if(targetDirty){
                Sprite ns = this;
           
                if(mode != 0 &&(ns.posZ > 0 ||ns.velZ != 0)){
                    int sx = ns.posX;
                    int sy = ns.posY;
                    int sz = ns.posZ;
                    int svx = ns.velX;
                    int svy = ns.velY;
                    int svz = ns.velZ;

                    ns.posX += ns.velX;
                    ns.posY += ns.velY;
                    ns.posZ += ns.velZ;

                   ns.stepX = dirX * friction2 >> 8;
                   ns.stepY = dirY * friction2 >> 8;
                    while(ns.posZ > 0){
                        ns.velZ  = ns.velZ -ns.gravity;
                        ns.updateSpeedLimits();
                        ns.applyFriction();

                        ns.posX += ns.velX;
                        ns.posY += ns.velY;
                        ns.posZ += ns.velZ ;

                    }
                    ns.targetX = ns.posX;
                    ns.targetY = ns.posY;

                    ns.posX = sx;
                    ns.posY = sy;
                    ns.posZ = sz;
                    ns.velX = svx;
                    ns.velY = svy;
                    ns.velZ = svz;

                }
                else{
                     ns.targetX = pathX[progress +5-1];
                     ns.targetY = pathY[progress +5-1];
                }
                targetDirty = false;
            }
          
            
            if((this.velX == 0) && (this.velY == 0) &&(this.velZ == 0)){
                this.posZ = 0;
                mode = 6;
            }


            break;

        case 6:

            targetX = this.posX;
            targetY = this.posY;

            break;

        case 7:
        	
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
        int steps=subSteps;
        if(mode==2) steps=subSteps << 1;
        if(mode==9) steps=subSteps * 3;
        for(int i = 0;i < subSteps;i++){
            pathTrail[i * stride] = this.posX - ((this.posX - prevX) /(steps+ 1)) * (i + 1);
            pathTrail[i * stride + 1] = this.posY - ((this.posY - prevY) /(steps + 1)) * (i + 1);
            pathTrail[i * stride + 2] = this.posZ - ((this.posZ - prevZ) /(steps + 1)) * (i + 1);

        }

        }

    }

    public static void resetPuck(int x,int y){
        puck.posX = x;
        puck.posY = y;
        puck.posZ = 0;
        puck.velX = 0;
        puck.velY = 0;
        puck.velZ = 0;
       mode = 6;

    }

    protected static void attachTo(Player2 t){
        if(GameCanvas.currentTime < serial){
            int remaining =(int)(serial -GameCanvas.currentTime);
            Player2.computeOffset(1280,t.faceDir);
            glideTo(t.posX + Player2.offsetX+t.velX,t.posY + Player2.offsetY+t.velY,remaining);
            return;

        }

        puck.velX = t.velX;
        puck.velY = t.velY;
        if(puck.velZ > 0) puck.velZ = -puck.velZ;
        puck.stepX = 0;
        puck.stepY = 0;
        Player2.computeOffset(1280,t.faceDir); 
        if(GameState.phase==0){
        	puck.posX = t.posX + Player2.offsetX;
        	puck.posY = t.posY + Player2.offsetY;
        }
        mode = 7;

    }

    protected static void releaseBall(Player2 t){
        int p = 11424;
        if(!t.powered)p = 2142;
        Hud.showShot(p,t.velX,t.velY,0);
        launchShot(0, puck.posX + Player2.offsetX, puck.posY + Player2.offsetY, 0, -1, -1);

    }

    protected static void glideTo(int x,int y,int z){
    serial = GameCanvas.currentTime + z;
        int dx = x - puck.posX;
        int dy = y - puck.posY;
        puck.velX = dx / z;
        puck.velY = dy / z;
        
        puck.gravity = 512;
        
        puck.stepX=0;
        puck.stepY=0;
        mode = 7;

    }
    
 
    private static void adjustSpeed(int scale,int dx,int dy){
    	 try{
             friction1 = (friction1 * 365) / GameUtil.projectIso(dx, dy);
             friction2 = (friction2 * 365) / GameUtil.projectIso(dx, dy);
        }catch(Exception e){}

    }

    protected static void launchShot(int desiredMode,int x,int y,int dirT,int s,int m){
    	int dx = x - puck.posX;
        int dy = y - puck.posY;
        int p;
        if(desiredMode != 0&&desiredMode != 1&&desiredMode != 10){
            p =GameUtil.approxHypot(dx, dy);
        }
        else{
            int ay = dy;
            int ax = dx;
            int bx= dx;
            int by = dy;
            if(ax < 0) bx = -ax;
            if(ay < 0) by = -ay;
            p = GameUtil.integerSqrt((bx >> 8) * bx + (by >> 8) * by);
        }
        if(p <= 0) p = 1;
        lastDist = p;

        puck.targetX = x;
        puck.targetY = y;
        puck.floorZ = dirT;
        dirX = (dx << 8) /p;
        dirY = (dy << 8) / p;

        targetDirty = false;
        kickReady = false;
        mode = desiredMode;
        slowdownArmed=false;
        switch(mode){
        case 0:
        case 5:
        {
        	puck.gravity=260+kickBonus;
            friction2 =180+kickBonus;
            friction1=180+kickBonus;
            kickBonus=0;

            if(desiredMode ==0){
                p += 8192;
                int p2=GameCanvas.clampInt(p,24*256,512*256);
                if(p2!=p)slowdownArmed=true;
                p=p2;
                adjustSpeed(256,dirX,dirY);
            }

            //velocity
            p = GameUtil.integerSqrt(((p * friction2) >> 7));
            puck.velX = (dirX * p) >> 8;
            puck.velY = (dirY * p) >> 8;
            puck.velZ = p / 5;
            
            if(puck.posZ < 1024) puck.posZ = 1;


            kickReady = mode == 5;

            break;
        }

        case 1:
        case 10:
        {
            int dist = GameCanvas.clampInt(p,24*256,512*256);
            if(mode == 10){
                puck.gravity = 300 - 90 * (dist - 30720) / 92160;
                friction1 = 64;
                friction2 = 128;
                friction2 = 128 - (kickBonus << 4);
            }
            else{
                puck.gravity = 256 - 38 * (dist - 30720) / 92160;
                friction1 = 64;
                friction2 = 80;
            }

            //velocity
            adjustSpeed(256,dirX,dirY);
            int v = GameUtil.integerSqrt(dist * 8 * friction2 / 3 >> 8);
            puck.velX = (dirX * v) >> 8;
            puck.velY = (dirY * v) >> 8;
            puck.velZ = (8 * friction2 * friction2 * ((dirT - puck.posZ) >> 8)+puck.gravity * ((v * v) >> 8))/(4 * ((friction2 * v) >> 8));
            
            // predicted landing point
            int flight=(4 * friction2*puck.velZ - v * puck.gravity)/(2*friction2*puck.gravity);
            int reach = dist + ((v >> 1) * flight + (friction2 * flight * flight >> 1));
            aimX = puck.posX + ((reach * dirX) >> 8);
            aimY = puck.posY + ((reach * dirY) >> 8);
            if(puck.posZ == 0){
                puck.posZ = 1;
                break;
            }
            puck.velZ -= puck.velZ>>3;

            break;
        }

        case 2:
        case 9:
        {
            if(y >= -9472 &&y <= 7680&&dirT <= 9728){
                Player2.shooter = Player2.lastToucher;

            }
            if(mode == 9){
                puck.gravity = speedTableA[0];
                friction1 =128;
                friction2  = speedTable[0];
            }
            else{
                puck.gravity = speedTableA[kickBonus];
                friction1 =128;
                friction2  = speedTable[kickBonus];
            }

            if(Math.abs(puck.posX)> 91648 && -9472 <= y && y <= 7680&&dirT > 9728){
                puck.gravity = puck.gravity - (puck.gravity >> 2);
               slowdownArmed=true;
            }
            if(p > 160 *256) p = p -(p >> 2);
            
            p = GameUtil.integerSqrt(((p * 32 * friction2)/7) >> 8);

         //cap for ball speed depending on power
            if(p > (speedTableC[kickBonus] << 8)) p = speedTableC[kickBonus] << 8;
            puck.velX = (dirX * p) >> 8;
            puck.velY = (dirY * p) >> 8;
            
            //z velocity
            if(puck.posZ== dirT){
                puck.velZ = (puck.gravity * p/friction2)>>3;
            }
            else {
            	     puck.velZ = (8 * friction2 * friction2 * ((puck.posZ - dirT) >> 8)-puck.gravity * ((p * p) >> 8))/(4 * ((friction2 * p) >> 8));

            if(puck.posZ < dirT) puck.velZ = -puck.velZ;
            }

            if(GameState.phase==8 || GameCanvas.actionCode == 99){
                if(GameState.penaltyState == 1){
                    Player2.shotRoll = GameUtil.randomRange(2,12);
                }
                if(Player2.shotRoll < 6)Player2.shotRoll = 6;
                if(Player2.shotRoll > 9)puck.velZ += 1024;

            }
            if(puck.posZ == 0) puck.posZ = 1;
            kickReady = true;
            break;
        }

        case 4:
        {
        	puck.gravity=256;
            friction1=64;
            friction2 =80;
            
            int flight=8 * 256 /puck.gravity;
            p=(friction2 * flight*flight + p * 2)/(flight*2);
            puck.velX = (dirX * p) >> 8;
            puck.velY = (dirY * p) >> 8;
            
            puck.velZ = 1024;
            kickReady = true;

            break;
        }

        default:
            break;

        }

        simulatePath(s, m);

        wallHit[0] = false;
        wallHit[1] = false;
        if(mode == 10 || mode == 1){
            for(int i = 0;i < 100;i++){
                if(pathX[i] >= 135168) wallHit[1] = true;
                else if(pathX[i] <= -135168) wallHit[0] = true;
            }
        }

    }

    protected static void placeBall(Player2 u){
        int sATI;
        int notTennis;
        if(u.bounceMode==0)sATI = GameUtil.randomRange(32,80);
        else sATI=96;
        boolean ball=false;
        if(u.faceDir == 0 || u.faceDir == 4)
            applyImpulse(2,u.posY >> 8,sATI);
        else if(u.bounceMode==0&&u.action == 7 && u.poseId != 102){
        	notTennis=u.poseId != 104&&u.poseId!=103 ?1:0;
        	int tennis104=u.poseId == 104 ? 1 : 0;
        	int tennis103=u.poseId == 103 ? 1 : 0;
        	
        	if(notTennis!=0 && puck.velZ<0)applyImpulse(1,u.posX >> 8,sATI);
        	else {
        	applyImpulse(3,u.posX >> 8,sATI);
        	puck.velX = -puck.velX;
        	}
        
        	if((puck.targetY >> 8) <= 15 && (puck.targetY >> 8) >= -19){
        	 if(notTennis!=0){
        		 puck.velX=GameUtil.randomRange(0,1)==0?puck.velX<<1:-puck.velX<<2;
        		 puck.velZ = GameUtil.randomRange(6, 8) << 8;
        		 ball=true;
        	 }
        	 else puck.velX = -puck.velX;
        	 	
        	}
        	else{
        		int signRandom;
        		signRandom=puck.velY > 0 ? 1 : -1;
        		 puck.velY = GameUtil.randomRange(8, 10) << 8;
        		 if(tennis103!=0 && !u.team.isLeftSide || tennis104!=0 && u.team.isLeftSide || tennis103==0 && tennis104==0 && signRandom<0)puck.velY = -puck.velY;
        		 ball=true;
        		
        	}
        	
        	
        	
        }
        
        else applyImpulse(3,u.posX >> 8,sATI);
        
        
        if(!ball)puck.velY =GameUtil.randomRange(-puck.velY,puck.velY);
        
       
       
        puck.velX = GameCanvas.clampInt(puck.velX,-2560,2560);
        puck.velY = GameCanvas.clampInt(puck.velY,-2560,2560);
        int m =GameUtil.approxHypot(puck.velX,puck.velY);
      
        dirX = 0;
        dirY = 0;
        if(m != 0){
            dirX = (puck.velX << 8) / m;
            dirY = (puck.velY << 8) / m;
        }
        
       if (!ball)puck.velZ = GameUtil.randomRange(m >> 1, m);
        puck.posX = u.posX;
        puck.posY = u.posY;

        simulatePath(-1,0);

    }

    private static void applyImpulse(int a,int x,int p2){
    	int p=p2;	
        puck.gravity = 192;
        friction1 = 64;
        friction2 = 80;
        if(a == 1) puck.velZ = -puck.velZ;
        else if(a == 2) puck.velY = -puck.velY;
        else if(a == 3) puck.velX = -puck.velX;
        if(mode == 9) p = p2 >> 1;
        puck.velX = (puck.velX * p) >> 8;
        puck.velY = (puck.velY * p) >> 8;
        puck.velZ = (puck.velZ * p) >> 8;
        
        puck.velX = GameCanvas.clampInt(puck.velX,-2560,2560);
        puck.velY = GameCanvas.clampInt(puck.velY,-2560,2560);
        
        int mag = GameUtil.approxHypot(puck.velX,puck.velY);
        if(mag != 0){
        dirX = (puck.velX << 8) / mag;
        dirY = (puck.velY << 8) / mag;
        }
        else{
        	dirX = 1<<4;
            dirY = 1<<4;
        }
        mode = 3;
        targetDirty = true;
        kickReady = true;

    }

}
