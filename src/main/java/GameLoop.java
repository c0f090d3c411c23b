/**
 * Advances a match's state machine by one step per call to tick, working on static state in
 * GameState, GameCanvas, Sprite and Player2. GameState.phase picks the branch. Phase 0 settles
 * shootout kicks. Phases 1 to 8 run a restart through subPhase steps that wait, place players and
 * ball, let a human aim and charge or the computer choose, then kick. Phase 9 closes a period, and
 * phases 10 to 20 step through intro and stage screens. Branches advance by writing phase,
 * subPhase or phaseTicks, or by calling GameLogic. readPenaltySide turns direction keys into
 * moveDir, which both the penalty aim and the keeper's move use.
 */
final class GameLoop
{
    // the direction keys pick a penalty's side: left -1, right 1, up or down the middle
    static void readPenaltySide()
    {
        // The checks run in order, so when several keys are down in one tick the left key wins
        // over the right, and the right over up or down. With none of them down, moveDir keeps its
        // old value. The result is later multiplied by 6656 to give the y of the penalty aim and
        // of a human keeper's move, so -1, 0 and 1 become -6656, 0 and 6656.
        if(GameCanvas.isKeyPressed(64))
            GameState.moveDir = -1;
        else
        if(GameCanvas.isKeyPressed(4))
            GameState.moveDir = 1;
        else
        if(GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(16))
            GameState.moveDir = 0;
    }

    /**
     * Runs one step and returns a flag to the caller. It returns true once subPhase 4 has finished
     * placing players, in subPhases 7 and 10, and for any subPhase of phases 1 to 8 that has no
     * case of its own. Every other path returns false.
     */
    public static boolean tick()
    {
        // The comparison is made before the previous values are overwritten, so stateChanged is
        // true on the first tick after phase or subPhase changed, whether the last run of tick or
        // other code made the change. A change made later in this tick shows up on the next call.
        GameState.stateChanged = GameState.phase != GameState.prevState || GameState.subPhase != GameState.prevSubState;
        GameState.prevState = GameState.phase;
        GameState.prevSubState = GameState.subPhase;
        // The counter is incremented before dispatch, so a value a branch writes (330, 10000, 37,
        // 287) reads one higher on the next tick. Several branches jump the counter this way to
        // cut a wait short or to give a later step a fixed base.
        GameState.phaseTicks++;
        switch(GameState.phase)
        {
        case 0: // '\0'
            // Shootout bookkeeping runs only when matchPeriod is 99 and tickCount has passed
            // nextKickTick. Otherwise phase 0 does nothing and returns false.
            if(GameCanvas.matchPeriod == 99 && GameCanvas.tickCount > GameState.nextKickTick)
            {
                Sprite.enteredGoal = false;
                if(GameState.lastKickScored)
                {
                    // The kicking team alternates with the parity of penaltyIndex: even kicks
                    // credit teams[0] and odd kicks credit teams[1].
                    GameState.teams[GameState.penaltyIndex % 2].score++;
                    GameCanvas.showScore(GameState.attackSide);
                }
                // Only ten result slots exist. From kick ten on, the index wraps with % 10, so
                // sudden-death pairs reuse slots 0 and 1, 2 and 3, and so on.
                GameState.kickResults[GameState.penaltyIndex % 10] = GameState.lastKickScored;
                // A result of 2 means undecided; 0 or 1 names the winning side.
                int result = 2;
                if(GameState.penaltyIndex < 10)
                {
                    // Fill the remaining kicks alternately to see whether the outcome is already decided
                    boolean scored = GameState.lastKickScored;
                    for(int i = GameState.penaltyIndex + 1; i < 10; i++)
                    {
                        GameState.kickResults[i] = scored;
                        scored = !scored;
                    }
                    // The fill gives the next kick the same value as the last one, and later kicks
                    // alternate. If the last kick scored, the team that just kicked is assumed to
                    // miss every remaining kick while the other side scores them all; if it
                    // missed, the reverse. Example with activeIndex 0: kicks 0, 2, 4 and 6 score
                    // and only kick 1 of 1, 3 and 5 scores. The fill makes 7 and 9 true and 8
                    // false, so the count is 4 to 3.
                    int sideGoals = 0;
                    int otherGoals = 0;
                    for(int i = 0; i < 10; i++)
                        if(GameState.kickResults[i])
                        {
                            if(i % 2 == GameState.activeIndex)
                                sideGoals++;
                            else
                                otherGoals++;
                        }

                    // sideGoals counts kicks at the parity of activeIndex. After a goal, that side
                    // is declared the winner only if it still leads under the filled results.
                    // After a miss, the other side wins only if activeIndex's side still trails.
                    // Any other outcome, including a tie, leaves result at 2, as in the example
                    // above where 4 beats 3 and gives result 0.
                    if(GameState.lastKickScored)
                    {
                        if(sideGoals > otherGoals)
                            result = GameState.activeIndex;
                    } else
                    if(sideGoals < otherGoals)
                        result = 1 - GameState.activeIndex;
                } else
                if(GameState.penaltyIndex % 2 == 1 && GameState.kickResults[GameState.penaltyIndex % 10] != GameState.kickResults[GameState.penaltyIndex % 10 - 1])
                {
                    // From kick ten on, this check runs only after the second kick of a pair (an
                    // odd index) and compares its slot with the one before. Because the index is
                    // odd, the earlier slot is never below 0. If the two kicks differ, the last
                    // kick decides: a goal gives activeIndex the win, a miss gives it to the other
                    // side. Example: penaltyIndex 11 compares slots 1 and 0.
                    if(GameState.lastKickScored)
                        result = GameState.activeIndex;
                    else
                        result = 1 - GameState.activeIndex;
                }
                // When undecided, the attacking side and both teams' ends are swapped, the next
                // kick is set up as phase 8 at fixed coordinates, and penaltyIndex moves on to the
                // next kick.
                if(result == 2)
                {
                    GameState.attackSide = 1 - GameState.attackSide;
                    GameState.homeTeam.isLeftSide = !GameState.homeTeam.isLeftSide;
                    GameState.awayTeam.isLeftSide = !GameState.awayTeam.isLeftSide;
                    GameLogic.startPhase(8, GameState.attackSide, 103680, 256);
                    GameState.penaltyIndex++;
                } else
                {
                    // When decided, phase 9 starts at the ball's position and screen 106 is
                    // queued.
                    GameLogic.startPhase(9, GameState.attackSide, Sprite.matchBall.posX, Sprite.matchBall.posY);
                    GameCanvas.pendingScreen = 106;
                    // matchesPlayed stops counting at 255.
                    if(GameCanvas.matchesPlayed < 255)
                        GameCanvas.matchesPlayed++;
                }
            }
            return false;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            // Phases 1 to 8 share one restart sequence keyed by subPhase. The current team's
            // update runs every tick before that step.
            GameState.currentTeam.update();
            switch(GameState.subPhase)
            {
            // subPhase 0 is the wait before a restart. Each branch below ends it by forcing
            // phaseTicks to 330, which the check further down turns into the next step.
            case 0: // '\0'
                if(GameCanvas.trainingMode == 6 && GameState.phase == 1)
                {
                    if(GameState.subState3 && (GameState.stage == 11 || GameState.altFlag && GameState.stage == 29 && GameState.flagB))
                    {
                        // The pending hit is flagged at exactly tick 19 and subState3 is cleared,
                        // so this branch fires once. Stage 29 also clears flagB.
                        if(GameState.phaseTicks == 19)
                        {
                            GameState.hitPendingFlag = true;
                            GameState.subState3 = false;
                            if(GameState.stage == 29)
                                GameState.flagB = false;
                        }
                    } else
                    if(GameState.stage != 33 && GameState.stage != 41 && GameState.stage != 9 && GameState.flagW)
                    {
                        if(GameState.phaseTicks == 20)
                            GameState.flagW = true;
                        // Because phase becomes 2 here, the rest of this tick already sees phase
                        // 2. It falls into the generic wait branch, keeps 330 since that is at
                        // least 41, and the 330 check then moves it to subPhase 4.
                        GameState.phase = 2;
                        GameState.phaseTicks = 330;
                    } else
                    if(!GameState.flagW)
                    {
                        // When flagW is false, the same jump to phase 2 happens after subState3,
                        // extraFlag and altFlag are cleared.
                        GameState.subState3 = false;
                        GameState.extraFlag = false;
                        GameState.altFlag = false;
                        GameState.phase = 2;
                        GameState.phaseTicks = 330;
                    }
                } else
                if(GameCanvas.trainingMode == 2 && GameState.phase == 1 && GameState.phaseTicks == 20)
                {
                    // Training mode 2 leaves the kick-off wait at tick 20 by the same jump to
                    // phase 2.
                    GameState.phase = 2;
                    GameState.phaseTicks = 330;
                }
                // Phases 6 and 7, phase 8 outside a shootout, and shootout kicks after the first
                // each wait 82 ticks (0x52). The first shootout kick falls to the last branch and
                // waits 41. Phase 1 in training mode 6 matches none of these branches and relies
                // on the training branch above.
                if(GameState.phase == 6 || GameState.phase == 7)
                {
                    if(GameState.phaseTicks >= 0x52)
                        GameState.phaseTicks = 330;
                } else if(GameState.phase == 8 && GameCanvas.matchPeriod != 99)
                {
                    if(GameState.phaseTicks >= 0x52)
                    {
                        GameState.phaseTicks = 330;
                        // trackedObject is released when the phase 8 wait ends outside a shootout.
                        if(GameState.trackedObject != null)
                            GameState.trackedObject = null;
                    }
                } else if(GameState.phase == 8 && GameCanvas.matchPeriod == 99 && GameState.penaltyIndex != 0)
                {
                    if(GameState.phaseTicks >= 0x52)
                        GameState.phaseTicks = 330;
                } else
                if(GameState.phase == 1 && GameCanvas.trainingMode != 6)
                {
                    // A kick-off can be skipped with key mask 8448 after 10 ticks. Otherwise it
                    // times out at 247 ticks, except in multiplayer, where only the key ends it.
                    if(GameState.phaseTicks >= 10 && GameCanvas.isKeyPressed(8448))
                        GameState.phaseTicks = 330;
                    else if(GameState.phaseTicks >= 247 && !GameState.isMultiplayer)
                        GameState.phaseTicks = 330;
                } else
                if(GameState.phase != 1)
                {
                    if(GameState.phaseTicks >= 41)
                        GameState.phaseTicks = 330;
                }
                // Music 2 starts once, at tick 5 of a kick-off, except in training modes 6 and 2.
                if(GameState.phase == 1 && GameState.phaseTicks == 5 && (GameCanvas.trainingMode != 6 && GameCanvas.trainingMode != 2))
                    GameUtil.playMusic(2);
                // At 330 with no transition pending, phases 6 and 7 and non-shootout phase 8 call
                // startTransition(1) and keep their subPhase. Kick-offs go straight to subPhase 4,
                // as do shootout kicks on small screens. Everything else passes through subPhase
                // 3. The isSmallScreen test only affects shootout kicks, since other phase 8
                // restarts take the first branch.
                if(GameState.phaseTicks == 330 && !GameState.transitionPending)
                {
                    if(GameState.phase == 7 || GameState.phase == 6 || GameState.phase == 8 && GameCanvas.matchPeriod != 99)
                    {
                        GameLogic.startTransition(1);
                    } else
                    if(GameState.phase == 2 || GameState.phase == 1 || GameState.phase == 8 && GameCanvas.isSmallScreen)
                        GameState.subPhase = 4;
                    else
                        GameState.subPhase = 3;
                    // The reset lets subPhase 3 count its 50 ticks from here.
                    GameState.phaseTicks = 0;
                    if(GameState.phase == 7 || GameState.phase == 6)
                        GameCanvas.panCameraTo(false, GameCanvas.cameraX, GameCanvas.cameraY, 0, 0);
                }
                // From tick 5, while the ball is not in play outside a shootout, the taker's
                // movement and the ball are reset in place every tick, which holds both still
                // during the wait.
                if(GameState.phaseTicks >= 5 && GameState.setPieceTaker != null && GameCanvas.matchPeriod != 99 && !Sprite.inPlay)
                {
                    GameState.setPieceTaker.resetMove();
                    Sprite.resetBall(Sprite.matchBall.posX, Sprite.matchBall.posY);
                }
                return false;

            case 1: // '\001'
                // With a transition pending, this step handles a booking and queued substitutions
                // on fixed ticks. Otherwise it waits for tick 37 or a key and then starts
                // transition 4.
                if(GameState.transitionPending)
                {
                    // On tick 9, a booked player with more than one card gets outFlag 1, and the
                    // home formation is rebuilt if the player belongs to team index 0. The camera
                    // then follows the booked player, or, when there is none, snaps to the
                    // projected restart point.
                    if(GameState.phaseTicks == 9)
                    {
                        if(GameState.bookedPlayer != null)
                        {
                            if(GameState.bookedPlayer.cardCount > 1)
                            {
                                GameState.bookedPlayer.outFlag = 1;
                                if(GameState.bookedPlayer.team.index == 0)
                                    GameState.homeTeam.refreshFormation(true);
                            }
                            GameCanvas.followSprite(true, GameState.bookedPlayer, false);
                        } else
                        {
                            GameCanvas.projectPoint(GameState.restartX, GameState.restartY, 0);
                            GameCanvas.panCameraTo(true, GameCanvas.screenX, GameCanvas.screenY, -1, -1);
                        }
                        GameHelper.updateCamera(true);
                        GameLogic.resetSlots();
                    }
                    // Applies queued substitutions, running pendingSkip minus substitutionsLeft
                    // swaps between emptySlots entries 6 + i - pendingSkip and 3 + i -
                    // pendingSkip. Example: pendingSkip 3 and substitutionsLeft 1 swap the entries
                    // at indexes 3 and 0, then 4 and 1. The same block runs in subPhase 4, and the
                    // two must stay alike.
                    if(GameState.phase <= 9 && GameCanvas.overlayReady)
                    {
                        for(int i = 0; i < GameCanvas.pendingSkip - GameCanvas.substitutionsLeft; i++)
                            GameStateHandler.swapPlayers(GameCanvas.emptySlots[(6 + i) - GameCanvas.pendingSkip], GameCanvas.emptySlots[(3 + i) - GameCanvas.pendingSkip]);

                        for(int i = 0; i < 11; i++)
                            GameState.homeTeam.players[i].updateSprite();

                        // shiftCount takes the old pendingSkip before pendingSkip drops to
                        // substitutionsLeft, which brings the swap count to zero. Clearing
                        // overlayReady keeps the block from running again.
                        GameCanvas.shiftCount = GameCanvas.pendingSkip;
                        GameCanvas.isShifting = true;
                        GameCanvas.pendingSkip = GameCanvas.substitutionsLeft;
                        GameCanvas.overlayReady = false;
                    }
                    // On tick 16, if the booked player has more than one card, players of that
                    // team with a nonzero outFlag are counted. Five or more end the match 0 to 3
                    // against that team, set matchPeriod to 100 and start phase 9 at the player's
                    // spot.
                    if(GameState.phaseTicks == 16 && GameState.bookedPlayer != null && GameState.bookedPlayer.cardCount > 1)
                    {
                        int teamIdx = GameState.bookedPlayer.team.index;
                        int activeCount = 0;
                        for(int i = 0; i < 11; i++)
                            if(GameState.teams[teamIdx].players[i].outFlag != 0)
                                activeCount++;

                        if(activeCount > 4)
                        {
                            GameState.teams[teamIdx].score = 0;
                            GameState.teams[1 - teamIdx].score = 3;
                            GameCanvas.matchPeriod = 100;
                            GameLogic.startPhase(9, GameState.attackSide, GameState.bookedPlayer.posX, GameState.bookedPlayer.posY);
                            GameState.homeTeam.refreshFormation(true);
                            GameState.bookedPlayer.highlight = 0;
                        }
                    }
                } else
                {
                    // Key mask 8448 jumps straight to tick 37 and resets the wipe, so the check
                    // below starts transition 4 in this same tick.
                    if(GameCanvas.isKeyPressed(8448))
                    {
                        GameState.phaseTicks = 37;
                        GameStateHandler.resetWipe();
                    }
                    if(GameState.phaseTicks == 37)
                        GameLogic.startTransition(4);
                }
                return false;

            case 3: // '\003'
                // Shootout kicks skip this delay by jumping to 50. Other restarts wait 50 ticks
                // from the reset in subPhase 0, then move to subPhase 4 with a fresh count.
                if(GameState.phase == 8 && GameCanvas.matchPeriod == 99)
                    GameState.phaseTicks = 50;
                if(GameState.phaseTicks == 50)
                {
                    GameState.subPhase = 4;
                    GameState.phaseTicks = 0;
                }
                return false;

            case 4: // '\004'
            {
                // Placement runs unless this is a kick-off or a phase 4 restart awaiting
                // confirmation; training mode 2 or hasUpdate forces it anyway. Skipped cases go to
                // the camera intro or to screen 107 at the end of this case.
                if(GameState.phase != 1 && (GameState.phase != 4 || !GameCanvas.awaitingConfirm) || GameCanvas.trainingMode == 2 || GameState.hasUpdate)
                {
                    // hasUpdate and awaitingConfirm are cleared so this placement is not forced
                    // again, and the replay range is zeroed.
                    GameState.hasUpdate = false;
                    GameCanvas.awaitingConfirm = false;
                    GameCanvas.replayStart = 0;
                    GameCanvas.replayEnd = 0;
                    GameCanvas.bufferReady = false;
                    GameCanvas.isLastPage = false;
                    Sprite.enteredGoal = false;

                    if(GameState.phase <= 9 && GameCanvas.overlayReady)
                    {
                    	int i;
                    	for(i = 0; i < GameCanvas.pendingSkip - GameCanvas.substitutionsLeft; i++)
                            GameStateHandler.swapPlayers(GameCanvas.emptySlots[(6 + i) - GameCanvas.pendingSkip], GameCanvas.emptySlots[(3 + i) - GameCanvas.pendingSkip]);

                    	for(i = 0; i < 11; i++)
                            GameState.homeTeam.players[i].updateSprite();

                        GameCanvas.shiftCount = GameCanvas.pendingSkip;
                        GameCanvas.isShifting = true;
                        GameCanvas.pendingSkip = GameCanvas.substitutionsLeft;
                        GameCanvas.overlayReady = false;
                    }
                    // The formation is refreshed first. Phases 3 to 5 then get
                    // updatePositions(40), phases 6 to 8 get updatePositions(0), and kick-offs get
                    // neither.
                    GameState.homeTeam.refreshFormation(true);
                    if(GameState.phase == 3 || GameState.phase == 4 || GameState.phase == 5)
                        GameLogic.updatePositions(40);
                    else
                    if(GameState.phase == 6 || GameState.phase == 7 || GameState.phase == 8)
                        GameLogic.updatePositions(0);
                    // The ball goes to the restart point before the taker is chosen. Some training
                    // branches move the restart point afterwards and reset the ball again.
                    Sprite.resetBall(GameState.restartX, GameState.restartY);
                    if(GameState.phase == 1 || GameState.phase == 2)
                    {
                        GameLogic.placeForKickOff();
                        if(GameCanvas.trainingMode == 6 && GameState.needsReset)
                        {
                            // Training variants pick another taker. Variants 3 and 2 start from
                            // home players 8 and 9. Variant 4 starts from away player 9 and also
                            // switches currentTeam to the away side, which the taker lookup below
                            // relies on. Other variants keep the earlier restart point and
                            // takerSlot.
                            if(GameState.variant == 3)
                            {
                                GameState.restartX = GameState.homeTeam.players[8].posX;
                                GameState.restartY = GameState.homeTeam.players[8].posY;
                                GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, 8, -1, -1);
                            } else
                            if(GameState.variant == 2)
                            {
                                GameState.restartX = GameState.homeTeam.players[9].posX;
                                GameState.restartY = GameState.homeTeam.players[9].posY;
                                GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, 9, -1, -1);
                            } else
                            if(GameState.variant == 4)
                            {
                                GameState.restartX = GameState.awayTeam.players[9].posX;
                                GameState.restartY = GameState.awayTeam.players[9].posY;
                                GameState.takerSlot = GameLogic.findSlot(1, 9, -1, -1);
                                GameState.currentTeam = GameState.awayTeam;
                            }
                            Sprite.resetBall(GameState.restartX, GameState.restartY);
                        } else
                        {
                            // An ordinary kick-off takes its taker from findSlot with 10.
                            GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, 10, -1, -1);
                        }
                        GameState.setPieceTaker = GameState.currentTeam.players[GameState.takerSlot];
                        // In a training kick-off, when activeIndex equals attackSide the taker
                        // stands 1280 lower in x and faces 2. Otherwise it stands 1280 lower in y
                        // and faces 4.
                        if(GameCanvas.trainingMode == 6 && GameState.variant < 11)
                        {
                            GameState.setPieceTaker.posX = GameState.restartX + (GameState.activeIndex != GameState.attackSide ? 0 : -1280);
                            GameState.setPieceTaker.posY = GameState.restartY + (GameState.activeIndex != GameState.attackSide ? -1280 : 0);
                            GameState.setPieceTaker.faceDir = GameState.activeIndex != GameState.attackSide ? 4 : 2;
                        } else
                        {
                            // The taker stands on the restart x and 1280 off in y. A partner,
                            // found from the slot below the taker, stands at x 0 and y ±6912. When
                            // activeIndex equals attackSide, the taker is at +1280 facing 0 and
                            // the partner at -6912 facing 4.
                            GameState.setPieceTaker.posX = GameState.restartX;
                            GameState.setPieceTaker.posY = GameState.restartY + (GameState.activeIndex != GameState.attackSide ? -1280 : 1280);
                            GameState.setPieceTaker.faceDir = GameState.activeIndex != GameState.attackSide ? 4 : 0;
                            int partnerSlot = GameLogic.findSlot(GameState.activeIndex, GameState.takerSlot - 1, -1, -1);
                            GameState.currentTeam.players[partnerSlot].posX = 0;
                            GameState.currentTeam.players[partnerSlot].posY = GameState.activeIndex != GameState.attackSide ? 6912 : -6912;
                            GameState.currentTeam.players[partnerSlot].faceDir = GameState.activeIndex != GameState.attackSide ? 0 : 4;
                            // When the current team is on the left side, and in training mode 6
                            // only after stage 12, three of the other team's players are placed.
                            // Each slot is found from the previous slot minus one, and the players
                            // stand at (7680, -20480), (7680, 20480) and (25600, 0), facing their
                            // defaults.
                            if(GameState.currentTeam.isLeftSide && (GameCanvas.trainingMode != 6 || GameState.stage > 12))
                            {
                                int lastSlot = GameLogic.findSlot(1 - GameState.activeIndex, 10, -1, -1);
                                GameState.teams[1 - GameState.activeIndex].players[lastSlot].posX = GameState.currentTeam.isLeftSide ? 7680 : -7680;
                                GameState.teams[1 - GameState.activeIndex].players[lastSlot].posY = GameState.currentTeam.isLeftSide ? -20480 : 20480;
                                GameState.teams[1 - GameState.activeIndex].players[lastSlot].faceDir = GameState.teams[1 - GameState.activeIndex].players[lastSlot].defaultFaceDir;
                                int secondSlot = GameLogic.findSlot(1 - GameState.activeIndex, lastSlot - 1, -1, -1);
                                GameState.teams[1 - GameState.activeIndex].players[secondSlot].posX = GameState.currentTeam.isLeftSide ? 7680 : -7680;
                                GameState.teams[1 - GameState.activeIndex].players[secondSlot].posY = GameState.currentTeam.isLeftSide ? 20480 : -20480;
                                GameState.teams[1 - GameState.activeIndex].players[secondSlot].faceDir = GameState.teams[1 - GameState.activeIndex].players[secondSlot].defaultFaceDir;
                                int thirdSlot = GameLogic.findSlot(1 - GameState.activeIndex, secondSlot - 1, -1, -1);
                                GameState.teams[1 - GameState.activeIndex].players[thirdSlot].posX = GameState.currentTeam.isLeftSide ? 25600 : -25600;
                                GameState.teams[1 - GameState.activeIndex].players[thirdSlot].posY = GameState.currentTeam.isLeftSide ? 0 : 0;
                                GameState.teams[1 - GameState.activeIndex].players[thirdSlot].faceDir = GameState.teams[1 - GameState.activeIndex].players[thirdSlot].defaultFaceDir;
                            }
                            // Music 5 plays for kick-offs when pType is 4 outside training.
                            if(GameCanvas.pType == 4 && GameCanvas.trainingMode == 0)
                                GameUtil.playMusic(5);
                        }
                    } else
                    if(GameState.phase == 3)
                    {
                        // In phase 3, the taker comes from randomRange(6, 8) and stands on the
                        // restart point, facing 0 when y is at or above 0 and 4 below it. The ball
                        // is lifted to height 0x1e00 with zero velocity, and inReplay is set.
                        GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, GameUtil.randomRange(6, 8), 1, -1);
                        GameState.setPieceTaker = GameState.currentTeam.players[GameState.takerSlot];
                        GameState.setPieceTaker.posX = GameState.restartX;
                        GameState.setPieceTaker.posY = GameState.restartY;
                        GameState.setPieceTaker.faceDir = GameState.restartY >= 0 ? 0 : 4;
                        Sprite.matchBall.posZ = 0x1e00;
                        Sprite.matchBall.velX = 0;
                        Sprite.matchBall.velY = 0;
                        Sprite.matchBall.velZ = 0;
                        Sprite.inReplay = true;
                    } else
                    if(GameState.phase == 4)
                    {
                        // In phase 4, the taker is always slot 0 of the current team, with no
                        // findSlot lookup, and stands 5120 off in x.
                        GameState.takerSlot = 0;
                        GameState.setPieceTaker = GameState.currentTeam.players[GameState.takerSlot];
                        GameState.setPieceTaker.posX = GameState.restartX + (GameState.activeIndex != GameState.attackSide ? 5120 : -5120);
                        GameState.setPieceTaker.posY = GameState.restartY;
                        GameState.setPieceTaker.faceDir = GameState.activeIndex != GameState.attackSide ? 6 : 2;
                    } else
                    if(GameState.phase == 5)
                    {
                        // In phase 5, the taker is slot 8 or 6, picked by randomRange(0, 1), and
                        // stands 5120 further from y 0 than the restart point. Example: restartY
                        // 20000 puts the taker at 25120 facing 0.
                        GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, GameUtil.randomRange(0, 1) != 0 ? 8 : 6, 0, -1);
                        GameState.setPieceTaker = GameState.currentTeam.players[GameState.takerSlot];
                        GameState.setPieceTaker.posX = GameState.restartX;
                        GameState.setPieceTaker.posY = GameState.restartY + (GameState.restartY >= 0 ? 5120 : -5120);
                        GameState.setPieceTaker.faceDir = GameState.restartY >= 0 ? 0 : 4;
                    } else
                    if(GameState.phase == 6 || GameState.phase == 7)
                    {
                        // goalX is in unshifted units and is shifted by 8 where used. facing is
                        // the direction from the restart point to (goalX << 8, 0), and backDir is
                        // its opposite among eight directions. Example: facing 2 gives 6, and
                        // facing 7 gives 3.
                        int goalX = 1 - GameState.activeIndex != GameState.attackSide ? 520 : -520;
                        int facing = Player2.directionTo((goalX << 8) - GameState.restartX, 0 - GameState.restartY);
                        int backDir = (facing + 4) & 7;
                        // Phase 6 uses findSlot with 6. Phase 7 takes the first player with
                        // outFlag 0 whose moveFlags has bit value 2, else the first with bit value
                        // 4, else findSlot with 8. The first loop keeps scanning, but the -1 test
                        // keeps its first match.
                        if(GameState.phase == 6)
                        {
                            GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, 6, 0, -1);
                        } else
                        {
                            GameState.takerSlot = -1;
                            for(int j = 0; j < 11; j++)
                                if(GameState.currentTeam.players[j].outFlag == 0 && (GameState.currentTeam.players[j].moveFlags & 2) != 0 && GameState.takerSlot == -1)
                                    GameState.takerSlot = j;

                            if(GameState.takerSlot == -1)
                            {
                                for(int j = 0; j < 11; j++)
                                {
                                    if(GameState.currentTeam.players[j].outFlag != 0 || (GameState.currentTeam.players[j].moveFlags & 4) == 0)
                                        continue;
                                    GameState.takerSlot = j;
                                    break;
                                }

                            }
                            if(GameState.takerSlot == -1)
                                GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, 8, 0, -1);
                        }
                        GameState.setPieceTaker = GameState.currentTeam.players[GameState.takerSlot];
                        // The taker backs off along backDir by 5120 when |restartY| exceeds 76800
                        // and by 10240 otherwise. Both offsets are doubled when backDir is 5.
                        int distance = 5120;
                        if((GameState.restartY < 0 ? -GameState.restartY : GameState.restartY) > 76800)
                        {
                            Player2.computeOffset(distance, backDir);
                        } else
                        {
                            Player2.computeOffset(distance * 2, backDir);
                        }
                        if(backDir == 5)
                        {
                            Player2.offsetX <<= 1;
                            Player2.offsetY <<= 1;
                        }
                        GameState.setPieceTaker.posX = GameState.restartX + Player2.offsetX;
                        GameState.setPieceTaker.posY = GameState.restartY + Player2.offsetY;
                        GameState.setPieceTaker.faceDir = facing;
                        // A wall is built only for a restart at positive x when activeIndex equals
                        // attackSide, or at negative x when they differ. Any other restart gets
                        // wallSize 0.
                        if(GameState.activeIndex == GameState.attackSide && GameState.restartX > 0 || (GameState.activeIndex != GameState.attackSide && GameState.restartX < 0))
                        {
                            // The distance to the goal point, shifted down by 8, sets the size.
                            // Beyond 470 there is no wall and beyond 320 the wall has three
                            // players. Nearer in, facing 2 or 6 gives five, facing 0 or 4 gives
                            // three and a diagonal gives four. Example: distance 300 facing 6
                            // gives five.
                            int dist = GameUtil.approxHypot((goalX << 8) - GameState.restartX, 0 - GameState.restartY);
                            if(dist >> 8 > 470)
                            {
                                GameState.wallSize = 0;
                            } else
                            {
                                if(dist >> 8 > 320)
                                    GameState.wallSize = 3;
                                else
                                if(facing == 2 || facing == 6)
                                    GameState.wallSize = 5;
                                else
                                if(facing == 0 || facing == 4)
                                    GameState.wallSize = 3;
                                else
                                    GameState.wallSize = 4;
                                int wallSide = 1 - GameState.activeIndex;

                                // The first wall player comes from findSlot with 10 on the
                                // defending side. It stands at the point moveTowards(92, ...)
                                // writes to resultX and resultY.
                                GameLogic.moveTowards(92, goalX << 8, 0, GameState.restartX, GameState.restartY);
                                int firstSlot = GameLogic.findSlot(wallSide, 10, 0, -1);
                                int wallSlot = firstSlot;
                                GameState.teams[wallSide].players[firstSlot].posX = GameState.resultX;
                                GameState.teams[wallSide].players[firstSlot].posY = GameState.resultY;
                                GameState.teams[wallSide].players[firstSlot].inWall = true;

                                // Line up the wall players alternately on both sides of the first one
                                int step = 2;
                                // Each later player comes from the slot below the previous one.
                                // step flips to -2, 2, -2, 2, so players go at backDir - 2 and
                                // backDir + 2 in turn, wrapped to 0..7, at 1536 for the first pair
                                // and 3072 for the second. Example: wallSize 5 and backDir 6 give
                                // directions 4, 0, 4, 0 at 1536, 1536, 3072, 3072.
                                for(int i = 0; i < GameState.wallSize - 1; i++)
                                {
                                    step = -step;
                                    wallSlot = GameLogic.findSlot(wallSide, wallSlot - 1, 0, -1);
                                    Player2.computeOffset(1536 * ((i >> 1) + 1), ((backDir + step) + 8) & 7);
                                    GameState.teams[wallSide].players[wallSlot].posX = GameState.teams[wallSide].players[firstSlot].posX + Player2.offsetX;
                                    GameState.teams[wallSide].players[wallSlot].posY = GameState.teams[wallSide].players[firstSlot].posY + Player2.offsetY;
                                    GameState.teams[wallSide].players[wallSlot].inWall = true;
                                }

                            }
                        } else
                        {
                            GameState.wallSize = 0;
                        }
                    } else
                    if(GameState.phase == 8)
                    {
                        if(GameCanvas.matchPeriod == 99)
                        {
                            // For a shootout, both teams line up with home at x -2560 and away at
                            // 2560. Slot i stands at y (i * 10 - 50) << 8, from -12800 for slot 0
                            // to 12800 for slot 10. Slot 0 is skipped for the team that is not
                            // currentTeam.
                            for(int i = 0; i < 11; i++)
                            {
                                if(i != 0 || GameState.homeTeam == GameState.currentTeam)
                                {
                                    GameState.homeTeam.players[i].posX = -2560;
                                    GameState.homeTeam.players[i].posY = (-50 + i * 10) << 8;
                                    GameState.homeTeam.players[i].faceDir = 2;
                                    GameState.homeTeam.players[i].snapToPosition(true);
                                }
                                if(i != 0 || GameState.awayTeam == GameState.currentTeam)
                                {
                                    GameState.awayTeam.players[i].posX = 2560;
                                    GameState.awayTeam.players[i].posY = (-50 + i * 10) << 8;
                                    GameState.awayTeam.players[i].faceDir = 2;
                                    GameState.awayTeam.players[i].snapToPosition(true);
                                }
                            }
                            // penaltyTakerSlot picks the kicker here instead of findSlot.
                            GameState.takerSlot = GameLogic.penaltyTakerSlot(GameState.activeIndex);
                        } else
                        {
                            // For other phase 8 restarts, outfield players with outFlag 0 are
                            // clamped in x to a band and turned toward x ±135168. Which band they
                            // get depends on whether activeIndex equals attackSide.
                            for(int side = 0; side < 2; side++)
                            {
                                for(int i = 1; i < 11; i++)
                                {
                                    Player2 player = GameState.teams[side].players[i];
                                    if(player.outFlag == 0)
                                    {
                                        if(GameState.activeIndex == GameState.attackSide)
                                        {
                                            player.posX = GameCanvas.clamp(player.posX, -135168, 76288);
                                            player.faceDir = Player2.directionTo(135168, 0);
                                        } else
                                        {
                                            player.posX = GameCanvas.clamp(player.posX, -76288, 135168);
                                            player.faceDir = Player2.directionTo(-135168, 0);
                                        }
                                        player.snapToPosition(true);
                                    }
                                }
                            }
                            GameState.takerSlot = GameLogic.findSlot(GameState.activeIndex, 10, 0, -1);
                        }
                        GameState.setPieceTaker = GameState.currentTeam.players[GameState.takerSlot];
                        // The taker stands 5120 behind the spot in x. When activeIndex equals
                        // attackSide it is at -5120 facing 2; otherwise it is at +5120 facing 6.
                        GameState.setPieceTaker.posX = GameState.restartX + (GameState.activeIndex != GameState.attackSide ? 5120 : -5120);
                        GameState.setPieceTaker.posY = GameState.restartY;
                        GameState.setPieceTaker.faceDir = GameState.activeIndex != GameState.attackSide ? 6 : 2;
                    }
                    // After all placing, the taker's rest state and the frame are updated before
                    // the formation is applied.
                    GameState.setPieceTaker.updateRest();
                    GameLogic.updateFrame();
                    // When side 1 takes the restart outside training mode 6, Player2.activePlayer
                    // is moved to the point moveTowards(100, ...) computes from the goal and
                    // restart point. This applies only if that player is not in the wall and its
                    // distance is under 23040.
                    if(GameState.activeIndex == 1 && Player2.activePlayer != null && GameCanvas.trainingMode != 6 && !Player2.activePlayer.inWall && Player2.activePlayer.distance < 23040)
                    {
                        int goalX = 1 - GameState.activeIndex != GameState.attackSide ? 520 : -520;
                        GameLogic.moveTowards(100, goalX << 8, 0, GameState.restartX, GameState.restartY);
                        Player2.activePlayer.posX = GameState.resultX;
                        Player2.activePlayer.posY = GameState.resultY;
                    }
                    if(GameState.phase == 1 || GameState.phase == 2)
                    {
                        // Kick-offs return every player of both teams to defaultFaceDir after
                        // updateRest and updateFrame. The facings set above therefore last only
                        // through those calls.
                        for(int j = 0; j < 11; j++)
                        {
                            GameState.homeTeam.players[j].faceDir = GameState.homeTeam.players[j].defaultFaceDir;
                            GameState.awayTeam.players[j].faceDir = GameState.awayTeam.players[j].defaultFaceDir;
                        }

                    }
                    GameLogic.applyFormation();
                    Sprite.inPlay = false;
                    // Except in training mode 3, the taker takes possession for a human-controlled
                    // team (controlMode 0); otherwise the team's chaser does.
                    if(GameCanvas.trainingMode != 3)
                        if(GameState.currentTeam.controlMode == 0)
                        {
                            GameState.setPieceTaker.takePossession();
                        } else
                        {
                            if(GameState.phase != 8)
                            {
                                GameState.currentTeam.chaser.takePossession();
                            } else
                            {
                                GameState.currentTeam.chaser.takePossession();
                            }
                        }
                    // With no transition pending, the restart becomes active. phaseTicks 10000 is
                    // the base for the subPhase 5 timeouts, so 10030 means 30 ticks later.
                    if(!GameState.transitionPending)
                    {
                        GameCanvas.stopCamera(true);
                        GameHelper.updateCamera(true);
                        GameState.phaseTicks = 10000;
                        if(GameState.bookedPlayer != null)
                        {
                            GameState.bookedPlayer.highlight = 0;
                            GameState.bookedPlayer = null;
                        }
                        GameState.subPhase = 5;
                        GameState.moveDir = 0;
                        // userInGoal is set only for penalties where the defending team is
                        // human-controlled. A computer penalty then pans to one of two fixed
                        // views, chosen by the kicking team's side.
                        GameState.userInGoal = GameState.phase == 8 && GameState.teams[1 - GameState.activeIndex].controlMode == 0;
                        GameStateHandler.resetWipe();
                        if(GameState.phase == 8 && GameState.currentTeam.controlMode == 1)
                        {
                            if(GameState.currentTeam.isLeftSide)
                                GameCanvas.panCameraTo(false, 2140, 300, 12, -1);
                            else
                                GameCanvas.panCameraTo(false, 634, 830, 12, -1);
                        }
                    }
                    // Returns here except in the stage 44 training case, which restores the stage
                    // phase 10 saved, using a stage-specific number. savedStage 7 goes to stage 6,
                    // and 11 goes to 19 under variant 3. Saved stages not listed are left alone.
                    if(GameCanvas.trainingMode != 6 || GameState.activeIndex != 0 || GameState.stage != 44)
                        return true;
                    if(GameState.savedStage == 2)
                        GameLogic.setStage(GameState.savedStage, GameState.tutorialVariant == 0 ? 366 : 382);
                    else
                    if(GameState.savedStage == 4)
                        GameLogic.setStage(GameState.savedStage, 367);
                    else
                    if(GameState.savedStage == 7)
                        GameLogic.setStage(6, 368);
                    else
                    if(GameState.savedStage == 11)
                    {
                        if(GameState.variant == 3)
                        {
                            GameLogic.setStage(19, 384);
                        } else
                        {
                            GameLogic.setStage(GameState.savedStage, 370);
                        }
                    } else
                    if(GameState.savedStage == 14)
                        GameLogic.setStage(GameState.savedStage, 382);
                    else
                    if(GameState.savedStage == 16)
                        GameLogic.setStage(GameState.savedStage, 383);
                    else
                    if(GameState.savedStage == 19)
                        GameLogic.setStage(GameState.savedStage, 384);
                    else
                    if(GameState.savedStage == 9)
                        GameLogic.setStage(GameState.savedStage, 374);
                    return true;
                }
                // Reached when placement was skipped. A kick-off plays a camera intro, and a phase
                // 4 restart awaiting confirmation switches to canvas state 2 and screen 107.
                int startX;
                int startY;
                int endX;
                int endY;
                // The pan runs between two fixed screen points, and the sign of the ball's x picks
                // which one comes first. The first call with true, followed by updateCamera, snaps
                // the camera there; the second call starts the pan to the other point.
                if(GameState.phase == 1)
                {
                    if(Sprite.matchBall.posX > 0)
                    {
                        startX = 670;
                        startY = 35;
                        endX = 412;
                        endY = 122;
                    } else
                    {
                        startX = 412;
                        startY = 122;
                        endX = 670;
                        endY = 35;
                    }
                    GameCanvas.panCameraTo(true, startX, startY, 0, -1);
                    GameHelper.updateCamera(true);
                    GameCanvas.panCameraTo(false, endX, endY, 3, -1);
                    if(GameState.activeIndex == 1)
                        GameHelper.loadMosaic(0, 2);
                    else
                        GameHelper.loadMosaic(2, 2);
                    GameCanvas.dialogText = null;
                    GameCanvas.dialogCode = 328;
                    // The nested assignment stores 328 plus randomRange(0, 3) in dialogCode,
                    // overwriting the 328 set just before, and looks up that string.
                    GameCanvas.dialogText = Strings.get(GameCanvas.dialogCode = 328 + GameUtil.randomRange(0, 3));
                    GameStateHandler.resetWipe();
                    BoardRenderer.drawTitle();
                    // tick has no case for phase 16, so later ticks only track state and count
                    // phaseTicks until the phase changes.
                    GameLogic.startPhase(16, GameState.activeIndex, 0, 0);
                } else
                {
                    GameCanvas.setState(2);
                    GameHelper.setScreen(107);
                }
                return true;
            }

            case 5: // '\005'
                if(GameState.currentTeam.controlMode == 0)
                {
                    if(GameState.phase == 1 || GameState.phase == 2)
                    {
                        // In training mode 6, tutorial variants 0 and 1 end the kick-off by
                        // setting phase 0, where nothing happens unless matchPeriod is 99.
                        if(GameCanvas.trainingMode == 6 && (GameState.tutorialVariant == 0 || GameState.tutorialVariant == 1))
                        {
                            GameState.phase = 0;
                            return false;
                        }
                        // The kick-off target is the teammate found from the taker's number minus
                        // one. Key mask 256 passes to that player's position with power 0.
                        int slot = GameLogic.findSlot(GameState.activeIndex, GameState.setPieceTaker.number - 1, 0, -1);
                        GameState.targetPlayer = GameState.currentTeam.players[slot];
                        if(GameCanvas.isKeyPressed(256))
                        {
                            Player2.power = 0;
                            GameState.setPieceTaker.passTo(GameState.setPieceTaker.team.players[slot].posX, GameState.setPieceTaker.team.players[slot].posY, -1);
                        }
                    } else
                    if(GameState.phase == 8)
                        GameLogic.setSubPhase(8);
                    else
                    if(GameState.phaseTicks <= 10030 && !GameCanvas.hasPressedKeys())
                        return false;
                    else
                    {
                        // Penalties skip straight to subPhase 8. Other phases wait 30 ticks or
                        // until any key is pressed, then pick the first target. Phase 5 tries a
                        // receiver along the taker's facing with findReceiver argument 6, and
                        // phase 4 uses findSlot(activeIndex, 3, 11, 1). Otherwise a receiver with
                        // argument 4 is tried, then the player currentTeam.findSlot picks near the
                        // restart point.
                        if(GameState.phase == 5 && GameState.setPieceTaker.findReceiver(GameState.setPieceTaker.faceDir, 6))
                            GameState.targetPlayer = GameState.currentTeam.players[Player2.nearestIndex];
                        else
                        if(GameState.phase == 4)
                        {
                            int slot = GameLogic.findSlot(GameState.activeIndex, 3, 11, 1);
                            GameState.targetPlayer = GameState.currentTeam.players[slot];
                        } else
                        if(GameState.setPieceTaker.findReceiver(GameState.setPieceTaker.faceDir, 4))
                            GameState.targetPlayer = GameState.currentTeam.players[Player2.nearestIndex];
                        else
                        {
                            int slot = GameState.currentTeam.findSlot(GameState.restartX, GameState.restartY, true);
                            GameState.targetPlayer = GameState.currentTeam.players[slot];
                        }
                        // The cursor starts on the target's projected screen position, phaseTicks
                        // resets to the 10000 base, and subPhase 6 begins aiming.
                        GameState.aimMode = 0;
                        GameState.cursorX = GameState.targetPlayer.posX;
                        GameState.cursorY = GameState.targetPlayer.posY;
                        GameCanvas.projectPoint(GameState.cursorX, GameState.cursorY, 0);
                        GameState.cursorX = GameCanvas.screenX;
                        GameState.cursorY = GameCanvas.screenY;
                        GameState.isPaused2 = false;
                        GameState.phaseTicks = 10000;
                        GameState.subPhase = 6;
                        GameCanvas.panCameraTo(false, GameState.cursorX, GameState.cursorY, 12, -1);
                    }
                } else
                if(GameState.phaseTicks > (GameState.phase == 8 ? 10045 : GameState.phase == 3 ? 10025 : 10055) || GameCanvas.isKeyPressed(256) && GameState.phase != 8 || GameCanvas.trainingMode == 6)
                {
                    // The computer kicks after 45 ticks for penalties, 25 for phase 3 and 55
                    // otherwise, counted from the 10000 base. Key mask 256 outside penalties, or
                    // training mode 6, triggers the kick at once.
                    GameLogic.setSubPhase(11);
                    GameCanvas.isLeftLocked = false;
                    GameCanvas.shiftCount = GameCanvas.pendingSkip;
                } else
                if(GameState.userInGoal)
                    readPenaltySide();
                // While a computer penalty waits, readPenaltySide reads a human keeper's chosen
                // side on every tick.
                return false;

            case 6: // '\006'
            {
                // The direction checks run in order and the last match wins, so key 4 beats 64, 64
                // beats 16 and 16 beats 1.
                int dir = -1;
                if(GameCanvas.isKeyPressed(1))
                    dir = 1;
                if(GameCanvas.isKeyPressed(16))
                    dir = 5;
                if(GameCanvas.isKeyPressed(64))
                    dir = 7;
                if(GameCanvas.isKeyPressed(4))
                    dir = 3;
                // When a direction is pressed, the target jumps to the receiver findReceiver finds
                // that way. If none is found, the target stays.
                if(dir != -1 && GameState.targetPlayer.findReceiver(dir, 4))
                    GameState.targetPlayer = GameState.currentTeam.players[Player2.nearestIndex];
                GameState.cursorX = GameState.targetPlayer.posX;
                GameState.cursorY = GameState.targetPlayer.posY;
                GameCanvas.projectPoint(GameState.cursorX, GameState.cursorY, 0);
                GameState.cursorX = GameCanvas.screenX;
                GameState.cursorY = GameCanvas.screenY;
                // The screen cursor is held to at least 120 in x and 160 in y. The aim point comes
                // from unprojecting that clamped point, so the aim follows the clamp rather than
                // the player.
                GameState.cursorX = Math.max(120, GameState.cursorX);
                GameState.cursorY = Math.max(160, GameState.cursorY);
                GameCanvas.panCameraTo(false, GameState.cursorX, GameState.cursorY, 12, -1);
                GameCanvas.unprojectPoint(GameState.cursorX, GameState.cursorY);
                GameState.aimX = GameCanvas.screenX << 8;
                GameState.aimY = GameCanvas.screenY << 8;
                if(GameState.phase != 3)
                {
                    // Outside phase 3, aiming defaults to a shot at power 0. aimDistance is the
                    // approximate distance to the aim in units of 10240, so 51200 gives 5.
                    Player2.shotType = 2;
                    Player2.power = 0;
                    Player2.aimDistance = GameUtil.approxHypot(GameState.aimX - Sprite.matchBall.posX, GameState.aimY - Sprite.matchBall.posY) / 10240;
                }
                // chipEnabled holds only for phases 7 and 8 when the taker is in range.
                GameState.chipEnabled = (GameState.phase == 8 || GameState.phase == 7) && GameState.setPieceTaker != null && GameState.setPieceTaker.isInRange();
                // Each key needs its enabling flag. Key mask 256 is tested first and makes a pass
                // (shotType 1, then subPhase 7). 512, or 1024 when the taker's number is 0, starts
                // charging in subPhase 10. 1024 alone with chipEnabled goes to subPhase 8.
                if(GameState.passEnabled && GameCanvas.isKeyPressed(256) || GameState.shotEnabled && GameCanvas.isKeyPressed(512) || GameState.shotEnabled && GameState.setPieceTaker != null && GameState.setPieceTaker.number == 0 && GameCanvas.isKeyPressed(1024) || GameState.chipEnabled && GameCanvas.isKeyPressed(1024))
                    if(GameCanvas.isKeyPressed(256))
                    {
                        Player2.shotType = 1;
                        GameLogic.setSubPhase(7);
                    } else
                    if(GameCanvas.isKeyPressed(512) || GameState.setPieceTaker != null && GameState.setPieceTaker.number == 0 && GameCanvas.isKeyPressed(1024))
                        GameLogic.setSubPhase(10);
                    else
                    if(GameCanvas.isKeyPressed(1024))
                        GameLogic.setSubPhase(8);
                return false;
            }

            case 7: // '\007'
                // Waits for the camera to reach its target before kicking in subPhase 11.
                if(GameCanvas.isAtTarget)
                    GameLogic.setSubPhase(11);
                return true;

            case 8: // '\b'
                // The same camera wait, after which subPhase 9 begins.
                if(GameCanvas.isAtTarget)
                    GameLogic.setSubPhase(9);
                return false;

            case 9: // '\t'
                // For a penalty, key 512 aims at the opposing slot 0 player, at x 135168 if the
                // current team isLeftSide or -135168 otherwise, and at y moveDir times 6656. The
                // shot then charges from power 0 in subPhase 10. Other phases start charging on
                // key 1024.
                if(GameState.phase == 8)
                {
                    readPenaltySide();
                    if(GameCanvas.isKeyPressed(512))
                    {
                        GameState.targetPlayer = GameState.teams[1 - GameState.activeIndex].players[0];
                        GameState.aimX = GameState.currentTeam.isLeftSide ? 135168 : -135168;
                        GameState.aimY = GameState.moveDir * 6656;
                        Player2.shotType = 2;
                        Player2.power = 0;
                        GameLogic.setSubPhase(10);
                    }
                } else
                if(GameCanvas.isKeyPressed(1024))
                    GameLogic.setSubPhase(10);
                return false;

            case 10: // '\n'
                // Power rises by 2 per tick while the key is held and is capped at 12. Once the
                // key is released, or on the tick after 12 is reached, subPhase 7 waits for the
                // camera and then kicks. Holding three ticks gives power 6, and six ticks reach
                // 12. Shot type 2 listens to 512 (or to 1024 for a taker numbered 0); type 3
                // listens to 1024.
                if(Player2.shotType == 2)
                {
                    if((GameCanvas.isKeyHeld(512) || GameState.setPieceTaker != null && GameState.setPieceTaker.number == 0 && GameCanvas.isKeyHeld(1024)) && Player2.power < 12)
                    {
                        Player2.power += 2;
                        if(Player2.power > 12)
                            Player2.power = 12;
                    } else
                    {
                        GameLogic.setSubPhase(7);
                    }
                } else
                if(Player2.shotType == 3)
                    if(GameCanvas.isKeyHeld(1024) && Player2.power < 12)
                    {
                        Player2.power += 2;
                        if(Player2.power > 12)
                            Player2.power = 12;
                    } else
                    {
                        GameState.isPaused2 = false;
                        GameLogic.setSubPhase(7);
                    }
                return true;

            case 11: // '\013'
                // penaltyState records the kicking team's controlMode before the kick.
                GameState.penaltyState = GameState.currentTeam.controlMode;
                if(GameState.currentTeam.controlMode == 0)
                {
                    if(Player2.shotType == 1)
                    {
                        if(GameState.phase == 3)
                        {
                            GameState.setPieceTaker.kickTo(GameState.aimX, GameState.aimY, 0);
                        } else
                        {
                            // A pass aimed further than 66560 (65 * 1024) from the ball is pulled
                            // in to the offset computeDirection(256, ...) returns, shifted up by
                            // 8.
                            int maxDist = 65 * 1024;
                            if(GameUtil.approxHypot(GameState.aimX - Sprite.matchBall.posX, GameState.aimY - Sprite.matchBall.posY) > maxDist)
                            {
                                Player2.computeDirection(256, GameState.aimX - Sprite.matchBall.posX, GameState.aimY - Sprite.matchBall.posY);
                                GameState.aimX = Sprite.matchBall.posX + (Player2.offsetX << 8);
                                GameState.aimY = Sprite.matchBall.posY + (Player2.offsetY << 8);
                            }
                            GameState.setPieceTaker.passTo(GameState.aimX, GameState.aimY, -1);
                        }
                    } else
                    if(Player2.shotType == 2)
                    {
                        // A shot kicks toward the offset computeDirection returns for 10240 times
                        // power and the aim vector shifted down by 4. Power 12 passes 122880, and
                        // shotRoll keeps the power. Type 3 calls kickToAim with 11264 * power /
                        // 12, which is 5632 at power 6.
                        int distance = 2048 * 5;
                        Player2.computeDirection(distance * Player2.power, (GameState.aimX - Sprite.matchBall.posX) >> 4, (GameState.aimY - Sprite.matchBall.posY) >> 4);
                        Player2.shotRoll = Player2.power;
                        GameState.setPieceTaker.kickTo(Sprite.matchBall.posX + Player2.offsetX, Sprite.matchBall.posY + Player2.offsetY, 0);
                    } else
                    if(Player2.shotType == 3)
                        GameState.setPieceTaker.kickToAim((11264 * Player2.power) / 12);
                    // shotType and aimDistance are cleared after the kick.
                    Player2.shotType = 0;
                    Player2.aimDistance = 0;
                } else
                {
                    // For a computer kick, the taker is made the team's chaser first.
                    GameState.currentTeam.setChaser(GameState.setPieceTaker.number);
                    if(GameState.phase == 1 || GameState.phase == 2)
                    {
                        // Training variant 4 ends the kick-off in phase 0 instead of kicking.
                        if(GameCanvas.trainingMode == 6 && GameState.variant == 4)
                        {
                            GameState.phase = 0;
                            return false;
                        }
                        // The kick-off is a type 2 pass to the teammate found from the taker's
                        // number minus one.
                        GameState.setPieceTaker.action = 9;
                        GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 2, GameState.setPieceTaker.team.players[GameLogic.findSlot(GameState.activeIndex, GameState.setPieceTaker.number - 1, 0, -1)].posX, GameState.setPieceTaker.team.players[GameLogic.findSlot(GameState.activeIndex, GameState.setPieceTaker.number - 1, 0, -1)].posY, 0);
                    } else
                    if(GameState.phase == 8)
                    {
                        // A penalty is a type 4 shot with randomRange(0, 9728). A human keeper
                        // moves to y moveDir times 6656, the same scale the human penalty aim
                        // uses.
                        GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 4, -1, -1, GameUtil.randomRange(0, 9728));
                        if(GameState.userInGoal)
                        {
                            Player2 keeper = GameState.teams[1 - GameState.activeIndex].players[0];
                            keeper.moveTo(keeper.posX, GameState.moveDir * 6656, true);
                        }
                    } else
                    if(GameState.phase == 5 && GameUtil.randomRange(0, 10) != 0)
                    {
                        // Phase 5 sends a type 3 ball at 5120 to a receiver's pass point, or to x
                        // ±119040 by the sign of restartX when there is no receiver. When
                        // randomRange(0, 10) returns 0, phase 5 instead falls through to the
                        // in-range test below.
                        if(GameState.setPieceTaker.findReceiver(GameState.setPieceTaker.faceDir, 1))
                        {
                            GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 3, Player2.passX, Player2.passY, 5120);
                        } else
                        {
                            GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 3, GameState.restartX > 0 ? 119040 : -119040, 0, 5120);
                        }
                    } else
                    if(GameState.phase == 4)
                    {
                        // Phase 4 sends a type 3 ball to a random point with x within ±100 and y
                        // within ±250, shifted by 8, unless randomRange(0, 7) returns 0. In that
                        // case it passes to player 2 or 3.
                        if(GameUtil.randomRange(0, 7) != 0)
                        {
                            GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 3, GameUtil.randomRange(-100, 100) << 8, GameUtil.randomRange(-250, 250) << 8, 5120);
                        } else
                        {
                            Sprite receiver = GameState.currentTeam.players[GameUtil.randomRange(2, 3)];
                            GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 2, receiver.posX, receiver.posY, 0);
                        }
                    } else
                    if(GameState.phase == 3)
                    {
                        // Phase 3 looks for a receiver one direction to one side of the facing,
                        // then the other side, then straight ahead, stopping at the first found.
                        // The shot uses Player2.passX and passY as those calls left them.
                        if(!GameState.setPieceTaker.findReceiver((GameState.setPieceTaker.faceDir - 1) & 7, 0) && !GameState.setPieceTaker.findReceiver((GameState.setPieceTaker.faceDir + 1) & 7, 0))
                            GameState.setPieceTaker.findReceiver(GameState.setPieceTaker.faceDir, 0);
                        GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 3, Player2.passX, Player2.passY, 0);
                    } else
                    if(GameState.setPieceTaker.isInRange())
                    {
                        // Phases 6 and 7, and the phase 5 fallback, shoot when the taker is in
                        // range and randomRange(0, 9) is 5 or less, and pass otherwise. Out of
                        // range, they send a type 3 ball at 5120 to a receiver.
                        if(GameUtil.randomRange(0, 9) <= 5)
                        {
                            GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 4, -1, -1, GameUtil.randomRange(0, 11264));
                        } else
                        {
                            GameState.setPieceTaker.findReceiver(GameState.setPieceTaker.faceDir, 0);
                            GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 2, Player2.passX, Player2.passY, 0);
                        }
                    } else
                    {
                        GameState.setPieceTaker.findReceiver(GameState.setPieceTaker.faceDir, 1);
                        GameState.currentTeam.applyShot(GameState.setPieceTaker.number, 3, Player2.passX, Player2.passY, 5120);
                    }
                }
                return false;

            default:
                return true;
            }

        case 9: // '\t'
            switch(GameState.subPhase)
            {
            case 0: // '\0'
                // In phase 9, the camera pans to a fixed view once the ball has stopped, except in
                // multiplayer.
                if(Sprite.matchBall.velX == 0 && Sprite.matchBall.velY == 0 && !GameState.isMultiplayer)
                    GameCanvas.panCameraTo(false, 1171, 486, 3, -1);
                // From tick 5, the taker and ball are held in place on every tick.
                if(GameState.phaseTicks >= 5 && GameState.setPieceTaker != null)
                {
                    GameState.setPieceTaker.resetMove();
                    Sprite.resetBall(Sprite.matchBall.posX, Sprite.matchBall.posY);
                }
                // At tick 50, a finished match triggers onMatchEnd and music 7.
                if(GameState.phaseTicks == 50 && BoardRenderer.isMatchOver())
                {
                    GameCanvas.onMatchEnd();
                    GameUtil.playMusic(7);
                }
                // endPeriod runs after 330 ticks, or from tick 2 on key 4096.
                if(GameState.phaseTicks >= 330 || GameCanvas.isKeyPressed(4096) && GameState.phaseTicks >= 2)
                    BoardRenderer.endPeriod();
                break;
            }
            break;

        case 10: // '\n'
            // The current stage is saved so that the stage 44 branch in subPhase 4 can restore it.
            GameState.savedStage = GameState.stage;
            GameLogic.setStage(44, 388);
            break;

        case 11: // '\013'
        {
            boolean skipped = false;
            if(GameCanvas.isKeyPressed(4096))
                skipped = true;
            // The wait ends on key 4096 or after 320 ticks.
            if(skipped || GameState.phaseTicks >= 320)
            {
                // Both teams stand in rows, the attacking side at y -75776 and the other 2560
                // higher. Each player's x comes from its number as (-210 - (11 - number) * 10) <<
                // 8, so number 10 stands at -56320 and number 0 at -81920. Velocities and
                // accelerations are zeroed.
                int lineY = -75776;
                for(int i = 0; i < 11; i++)
                {
                    Player2 player = GameState.teams[GameState.attackSide].players[i];
                    player.posX = (-210 - (11 - player.number) * 10) << 8;
                    player.posY = lineY;
                    player.velZ = 0;
                    player.velY = 0;
                    player.velX = 0;
                    player.accelZ = 0;
                    player.accelY = 0;
                    player.accelX = 0;
                    Player2 opponent = GameState.teams[1 - GameState.attackSide].players[i];
                    opponent.posX = (-210 - (11 - opponent.number) * 10) << 8;
                    opponent.posY = lineY + 2560;
                    opponent.velZ = 0;
                    opponent.velY = 0;
                    opponent.velX = 0;
                    opponent.accelZ = 0;
                    opponent.accelY = 0;
                    opponent.accelX = 0;
                }
                // Phase 13 then starts with a camera snap and music 6, and the intro image and
                // data are dropped.
                GameLogic.startPhase(13, GameState.attackSide, 0, 0);
                GameHelper.loadMosaic(0, 2);
                GameState.phaseTicks = 0;
                GameCanvas.panCameraTo(true, 764, 500, 0, -1);
                GameHelper.updateCamera(true);
                GameUtil.playMusic(6);
                GameCanvas.showIntro = false;
                GameCanvas.introImage = null;
                GameCanvas.introData = null;
            }
            break;
        }

        case 12: // '\f'
            // The phase ends after 990 ticks or on key 0x1000. A skip before tick 290 goes to
            // phase 20; a later one goes to a kick-off.
            if(GameState.phaseTicks >= 990 || GameCanvas.isKeyPressed(0x1000))
                if(GameState.phaseTicks < 290)
                    GameLogic.startPhase(20, GameState.attackSide, 0, 0);
                else
                {
                    GameLogic.placeForKickOff();
                    GameLogic.startPhase(2, GameState.attackSide, 0, 0);
                }
            break;

        case 13: // '\r'
            // At tick 100, the camera snaps to one point and starts a pan to another.
            if(GameState.phaseTicks == 100)
            {
                GameCanvas.panCameraTo(true, 764, 500, 0, -1);
                GameHelper.updateCamera(true);
                GameCanvas.panCameraTo(false, 1067, 400, 2, -1);
            }
            // Phase 19 follows after 430 ticks or on the key.
            if(GameState.phaseTicks >= 430 || GameCanvas.isKeyPressed(0x1000))
            {
                GameLogic.startPhase(19, GameState.attackSide, 0, 0);
                GameCanvas.panCameraTo(true, 620, 750, 0, -1);
                GameHelper.updateCamera(true);
                GameUtil.playMusic(2);
            }
            break;

        case 14: // '\016'
            // Sets a pan, moves to phase 15 and restarts the count, all within a single tick.
            GameCanvas.panCameraTo(false, 1856, 160, 2, -1);
            GameLogic.startPhase(15, GameState.attackSide, 0, 0);
            GameState.phaseTicks = 0;
            break;

        case 15: // '\017'
        {
        	 boolean skipped;
            if(GameCanvas.isKeyPressed(0x1000))
                skipped = true;
            else
                skipped = false;
            // Waits for the key or a pointer release, then starts phase 11.
            if(skipped || GameCanvas.pointerReleased)
            {
                GameLogic.startPhase(11, GameState.attackSide, 0, 0);
                GameCanvas.panCameraTo(true, 640, 5, 0, -1);
                GameHelper.updateCamera(true);
                GameState.phaseTicks = 0;
            }
            break;
        }

        case 19: // '\023'
            // Phase 12 starts after 80 ticks; a key before that goes to phase 20.
            if(GameState.phaseTicks >= 80)
                GameLogic.startPhase(12, GameState.attackSide, 0, 0);
            else
            if(GameCanvas.isKeyPressed(0x1000))
                GameLogic.startPhase(20, GameState.attackSide, 0, 0);
            break;

        case 20: // '\024'
            if(GameState.phaseTicks >= 80)
            {
                GameLogic.startPhase(12, GameState.attackSide, 0, 0);
                // Because 287 is written after startPhase, phase 12 resumes counting from there. A
                // skip key at 288 or 289 goes back to phase 20. From 290 on, a skip leads to
                // kick-off, and the 990 timeout comes 703 ticks later.
                GameState.phaseTicks = 287;
            } else
            if(GameCanvas.isKeyPressed(0x1000))
            {
                // A key during phase 20 goes straight to kick-off.
                GameLogic.placeForKickOff();
                GameLogic.startPhase(2, GameState.attackSide, 0, 0);
            }
            break;

        default:
            break;
        }
        // Phases 9 to 20, and phases with no case, end here and return false.
        return false;
    }

}
