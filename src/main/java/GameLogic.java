/**
 * Runs the match rules on shared static state. It tracks the side in possession, ball distances
 * and offside lines each tick, and starts restart phases with their flags, camera and commentary
 * text. It also places players for kick-off and drives a staged training sequence. The methods
 * work directly on GameState, GameCanvas, Player2 and Sprite fields, and moveTowards returns its
 * answer through GameState.resultX and resultY, so callers must read those right after the call.
 * startPhase relies on resetSlots and updateMessage, and runStateMachine moves between stages
 * through setStage, which resets the per-stage counters every time a stage begins.
 */
final class GameLogic
{
   /**
    * Writes a step point on the line between two positions into GameState.resultX/resultY instead
    * of returning it. Minus binds tighter than shift, so each difference is taken first and then
    * shifted right by 8, which puts speed and dist in these coarse units; the offset is shifted
    * back left by 8 afterwards.
    */
   public static void moveTowards( int speed, int fromX, int fromY, int toX, int toY )
   {
      int dX = toX - fromX >> 8;
      int dY = toY - fromY >> 8;
      int dist;
      // A coarse distance no larger than speed yields the target itself; coinciding points also
      // land here, so the division below gets a nonzero dist whenever speed is not negative.
      if( ( dist = GameUtil.approxHypot( dX, dY ) ) <= speed )
      {
         GameState.resultX = toX;
         GameState.resultY = toY;
      }
      else
      {
         // Otherwise the result lies speed coarse units back from the target toward the start.
         // Example: from (0,0) to (25600,0) with speed 20, dX is 100; if approxHypot gives 100,
         // resultX = 25600 - (20*100/100 << 8) = 25600 - 5120 = 20480 and resultY = 0.
         GameState.resultX = toX - ( speed * ( toX - fromX >> 8 ) / dist << 8 );
         GameState.resultY = toY - ( speed * ( toY - fromY >> 8 ) / dist << 8 );
      }
   }
   /**
    * Per-frame bookkeeping whose order matters: possession side first, then the reference point
    * and attack signs, side targets, the refresh decision, and finally per-player ball direction
    * and distance plus the offside lines read later.
    */
   public static void updateFrame()
   {
      //--- Cache ball owner's side index ---

      if( Player2.ballOwner == null )
      {
         // 2 marks a loose ball and is not a team index.
         GameState.currentSide = 2;
      }
      else
      {
         GameState.currentSide = Player2.ballOwner.team.index;
      }
      // sideChanged is true for exactly one tick after possession moves, including to or from a
      // loose ball, because previousSide is overwritten straight away.
      GameState.sideChanged = ( GameState.currentSide != GameState.previousSide );
      GameState.previousSide = GameState.currentSide;

      //--- Update phase reference point ---

      if( GameState.sideChanged || ( GameState.stage == 40 && GameCanvas.trainingMode == 6 ) )
      {
         // On a possession change (or every tick at stage 40 in training mode 6), a loose ball
         // stores its target as the anchor, while a held ball gives the holder's team attackSign
         // +1 and the other -1 and stores the holder's position as the reference for the movement
         // test below.
         if( GameState.currentSide == 2 )
         {
            GameState.anchorX = Sprite.matchBall.targetX;
            GameState.anchorY = Sprite.matchBall.targetY;
         }
         else
         {
            // isHomeSide is true only while team 0 holds the ball.
            GameCanvas.isHomeSide = ( GameState.currentSide == 0 );
            GameState.teams[ GameState.currentSide ].attackSign = 1;
            GameState.teams[ 1 - GameState.currentSide ].attackSign = -1;
            GameState.lastBallX = Player2.ballOwner.posX;
            GameState.lastBallY = Player2.ballOwner.posY;
         }
      }

      //--- Lock facing for non-loose phases ---

      if( GameState.phase != 0 )
      {
         // Outside phase 0 the team chosen by startPhase (activeIndex) gets +1, overriding the
         // possession-based signs set above.
         GameState.teams[ GameState.activeIndex ].attackSign = 1;
         GameState.teams[ 1 - GameState.activeIndex ].attackSign = -1;
      }

      //--- Update side targets every 8th tick ---

      if( ( GameCanvas.currentTime & 7L ) == 0L )
      {
         // This block runs on ticks 0, 8, 16 and so on. While in play or in phase 4 both targets
         // are 0; otherwise each team gets the ball X passed through its own clampToSide.
         if( Sprite.inPlay || GameState.phase == 4 )
         {
            GameState.homeTeam.setTarget( 0 );
            GameState.awayTeam.setTarget( 0 );
         }
         else
         {
            GameState.homeTeam.setTarget( GameState.homeTeam.clampToSide( Sprite.matchBall.posX ) );
            GameState.awayTeam.setTarget( GameState.awayTeam.clampToSide( Sprite.matchBall.posX ) );
         }
      }

      //--- Decide whether to refresh AI targets this frame ---

      GameState.needsRefresh = false;
      // A refresh is forced on a possession change, while frozen, or on every 60th tick of open
      // play with a loose ball.
      if( GameState.sideChanged || GameState.isFrozen || ( GameState.currentSide == 2
            && GameState.phase == 0 && GameCanvas.currentTime % 60L == 0L ) )
      {
         GameState.needsRefresh = true;
      }
      else if( GameState.phase == 0 )
      {
         if( Player2.ballOwner != null )
         {
            // Held-ball movement is measured in coarse units against the stored reference; the
            // absolute values below make the direction irrelevant.
            int dX = ( Player2.ballOwner.posX - GameState.lastBallX ) >> 8;
            int dY = ( Player2.ballOwner.posY - GameState.lastBallY ) >> 8;
            if( dX < 0 )
            {
               dX = -dX;
            }
            if( dY < 0 )
            {
               dY = -dY;
            }
            // The threshold is 128 coarse units (raw 32768) on either axis, e.g. a raw move of
            // 33000 shifts to 128 and triggers. The reference then jumps to the current spot, so
            // the next refresh needs another move of that size.
            if( ( GameState.needsRefresh = ( dX >= 128 || dY >= 128 ) ) )
            {
               GameState.lastBallX = Player2.ballOwner.posX;
               GameState.lastBallY = Player2.ballOwner.posY;
            }
         }
         else if( GameState.anchorX != Sprite.matchBall.targetX
               || GameState.anchorY != Sprite.matchBall.targetY )
         {
            // With a loose ball, any change of its target point triggers a refresh and the anchor
            // follows it.
            GameState.needsRefresh = true;
            GameState.anchorX = Sprite.matchBall.targetX;
            GameState.anchorY = Sprite.matchBall.targetY;
         }
      }
      // Separately, a refresh is forced after more than 30 idle ticks in phase 0 or 120 in other
      // phases, but never in phase 4 and never in a non-zero phase whose subPhase is still 0.
      if( GameState.phase != 4 && GameState.idleTicks > ( GameState.phase == 0 ? 30 : 120 )
            && ( GameState.phase == 0 || GameState.subPhase != 0 ) )
      {
         GameState.needsRefresh = true;
      }
      // The counter restarts on any refresh. In phase 0 with no other trigger, the refresh lands
      // on the tick where idleTicks is 31, and counting then starts again from 0.
      GameState.idleTicks = ( GameState.needsRefresh ? 0 : GameState.idleTicks + 1 );

      //--- Find sweeper line X positions and update per-player AI targets ---

      for( int sideIdx = 0; sideIdx < 2; sideIdx++ )
      {
         // The line starts at the ball X, so it never sits behind the ball in the chosen
         // direction.
         int sweepX = Sprite.matchBall.posX;
         GameState side = GameState.teams[ sideIdx ];
         for( int slot = 0; slot < 11; slot++ )
         {
            Player2 player;
            // Players with a nonzero outFlag are skipped for both the line and the distance
            // update, so their targetDir and distance keep their old values.
            if( ( player = side.players[ slot ] ).outFlag != 0 )
            {
               continue;
            }
            // Slot 0 is left out of the line.
            if( slot != 0 )
            {
               int candX = player.posX;
               // When the opposing team isLeftSide the line takes the greatest X, otherwise the
               // smallest. Example: ball at 0, players at 5000 and 9000, opponent on the left:
               // sweepX ends at 9000.
               if( GameState.teams[ 1 - sideIdx ].isLeftSide ? candX > sweepX : candX < sweepX )
               {
                  sweepX = candX;
               }
            }
            // Every active player, slot 0 included, gets its direction and approximate distance to
            // the ball, and needsUpdate is cleared.
            int dX = Sprite.matchBall.posX - player.posX;
            int dY = Sprite.matchBall.posY - player.posY;
            player.targetDir = Player2.directionTo( dX, dY );
            player.distance = GameUtil.approxHypot( dX, dY );
            player.needsUpdate = false;
         }
         // The line built from this side's players becomes the other team's offsideLine, after
         // passing through that team's clampToSide.
         GameState.teams[ 1 - sideIdx ].offsideLine =
              GameState.teams[ 1 - sideIdx ].clampToSide( sweepX );
      }
   }

   /**
    * Only records a pending transition: the current subPhase is saved and the tick counter is
    * zeroed, with no other effect here.
    */
   public static void startTransition( int target )
   {
      GameState.savedSubPhase = GameState.subPhase;
      GameState.transitionTarget = target;
      GameState.transitionTicks = 0;
      GameState.transitionPending = true;
   }
   /**
    * Picks the slot of a penalty taker by counting backwards through the active players, moving
    * one step for each pair of kicks.
    */
   public static int penaltyTakerSlot( int side )
   {
      int count = 0;
      for( int slot = 0; slot < 11; slot++ )
      {
         if( GameState.teams[ side ].players[ slot ].outFlag == 0 )
         {
            count++;
         }
      }

      // target is an index among active players only. With 11 active, penaltyIndex 0 or 1 gives
      // (10 + 11) % 11 = 10, the last active player, and 2 or 3 gives 9. Adding count keeps this
      // non-negative while penaltyIndex >> 1 stays at most 2*count - 1.
      int target = ( count - 1 - ( GameState.penaltyIndex >> 1 ) + count ) % count;
      int seen = 0;
      int freeSlot;
      // A second pass counts only active slots and returns the one where the count reaches target.
      for( freeSlot = 0; freeSlot < 11; freeSlot++ )
      {
         if( GameState.teams[ side ].players[ freeSlot ].outFlag == 0 )
         {
            if( target == seen )
            {
               return freeSlot;
            }
            seen++;
         }
      }
      // If nothing matched, the loop has run out and 11 is returned.
      return freeSlot;
   }

   /**
    * Begins a restart phase of a given kind for a side at point (dx, dy). Kind, side and point are
    * first rewritten per training mode and the counts updated. Then the phase fields, sub-phase,
    * permission and camera flags, commentary and, with an overlay, the lineup arrays are written.
    */
   public static void startPhase( int kind, int side, int dx, int dy )
   {
      // Pending key input is dropped so presses from the previous phase do not carry over.
      GameCanvas.pendingKeys = 0;
      GameUtil.randomRange( 0, 3 );
      int phaseKind = kind;
      int phaseSide = side;
      int restartX = dx;
      int restartY = dy;

      //--- In game state 2, moves of side 1 go to side 0 ---

      if( GameCanvas.trainingMode == 2 && side == 1 && kind != 4 )
      {
         phaseSide = 0;
         if( kind == 5 || kind == 8 )
         {
            restartX = -dx;
         }
      }

      //--- In game state 6, decide the side and kind of the move ---

      if( GameCanvas.trainingMode == 6 && kind != 2 )
      {
         // Side 1 keeps a kicked restart only when armedB is set, either at stage 11 together with
         // variant 2 or (variant 3 and armedA), or at stage 29. The kind must also be 1, or 10 at
         // stage 11 with armedC; at stage 29, armedC with lockedFlag admits any kind.
         if( ( ( GameState.stage == 11 && ( ( GameState.variant == 3 && GameState.armedA )
               || GameState.variant == 2 ) && GameState.armedB )
               || ( GameState.stage == 29
               && GameState.armedB ) ) && side == 1 && ( kind == 1 || ( kind == 10
               && GameState.stage == 11 && GameState.armedC )
               || ( GameState.stage == 29 && GameState.armedC && GameState.lockedFlag ) ) )
         {
            // That case sets wasKicked and gives the restart to side 0, or to side 1 in variant 3;
            // armedC is used up except at stage 29.
            GameState.wasKicked = true;
            phaseSide = 0;
            if( GameState.variant == 3 )
            {
               phaseSide = 1;
            }
            if( GameState.stage != 29 )
            {
               GameState.armedC = false;
            }
         }
         else
         {
            // Every other mode-6 restart goes to side 0 and uses up armedC.
            phaseSide = 0;
            GameState.armedC = false;
         }
         // armedA and armedB last for one restart: they are cleared on every mode-6 restart.
         GameState.armedA = false;
         GameState.armedB = false;
         if( GameState.stage == 29 )
         {
            GameState.wasKicked = true;
         }
         // Mode-6 restarts always start at the origin. Kind becomes 10 only when 10 was asked for
         // and wasKicked is false, and wasKicked is not cleared here, so once set it keeps turning
         // these restarts into kind 1.
         restartX = 0;
         restartY = 0;
         if( kind == 10 && !GameState.wasKicked )
         {
            phaseKind = 10;
         }
         else
         {
            phaseKind = 1;
         }
      }
      // homeWon is cleared for every phase. It is set only for kind 9 when the match is over, the
      // mode is not 3 and isAheadOfOpponent holds.
      GameState.homeWon = false;
      if( phaseKind == 9 && BoardRenderer.isMatchOver() && GameCanvas.trainingMode != 3
            && GameCanvas.isAheadOfOpponent() )
      {
         if( GameCanvas.matchPeriod == 99 )
         {
            // In period 99, an even penaltyIndex focuses the home player from penaltyTakerSlot(0)
            // and an odd one the home goalie.
            if( GameState.penaltyIndex % 2 == 0 )
            {
               GameState.focusPlayer = GameState.homeTeam.players[ penaltyTakerSlot( 0 ) ];
            }
            else
            {
               GameState.focusPlayer = GameState.homeTeam.goalie;
            }
         }
         else
         {
            GameState.focusPlayer = Player2.activePlayer;
         }
         GameState.homeWon = true;
      }
      if( phaseKind == 9 )
      {
         Player2.lastClickTime = 0L;
      }
      // Kind 5 adds to count 2 of phaseSide. Kinds 6 and 7 add to count 3 unless lastTouched and
      // targetPlayer are both set and on the same team.
      if( phaseKind == 5 )
      {
         GameCanvas.incrementCount( phaseSide, 2 );
      }
      else if( ( phaseKind == 7 || phaseKind == 6 ) && ( GameState.lastTouched == null
            || GameState.targetPlayer == null
            || GameState.lastTouched.team.index != GameState.targetPlayer.team.index ) )
      {
         GameCanvas.incrementCount( phaseSide, 3 );
      }
      // From here on only the rewritten kind, side and point are used.
      GameState.phase = phaseKind;
      GameState.activeIndex = phaseSide;
      GameState.currentTeam = GameState.teams[ phaseSide ];
      GameState.restartX = restartX;
      GameState.restartY = restartY;
      // Kind 1 runs resetSlots after phase has been set to 1, so both slot-0 players keep their
      // availability. It also clears the pending shot, the last switched player and the snapshot.
      if( phaseKind == 1 )
      {
         resetSlots();
         GameState.hasPendingShot = false;
         Player2.lastSwitched = null;
         GameState.pendingSnapshot = null;
      }
      if( phaseKind == 7 || phaseKind == 6 )
      {
         // Kinds 6 and 7 clamp X to ±133888 and Y to ±84736. A left-side team's X below -103936
         // (or the other team's above 103936) is then pulled to that bound, e.g. -120000 becomes
         // -103936. The test reads the unclamped restartX, which gives the same outcome because
         // the clamp limit lies beyond 103936.
         GameState.restartX = GameCanvas.clampInt( restartX, -133888, 133888 );
         GameState.restartY = GameCanvas.clampInt( restartY, -84736, 84736 );
         if( ( GameState.currentTeam.isLeftSide && restartX < -103936 )
               || ( !GameState.currentTeam.isLeftSide && restartX > 103936 ) )
         {
            GameState.restartX = ( GameState.currentTeam.isLeftSide ? -103936 : 103936 );
         }
      }
      // Kind 2 starts at sub-phase 4 and every other kind at 0.
      if( phaseKind == 2 )
      {
         GameState.subPhase = 4;
      }
      else
      {
         GameState.subPhase = 0;
      }
      GameState.phaseTicks = 0;
      // Kind 8 turns passing off, and kinds 1, 2, 3 and 8 turn shooting off.
      GameState.passEnabled = ( phaseKind != 8 );
      GameState.shotEnabled = ( ( phaseKind != 1 && phaseKind != 2 && phaseKind != 3
            && phaseKind != 8 ) );
      // The ball path is shown only for kinds 7 and 8 when the holder isPossessing.
      GameState.showBallPath = ( ( phaseKind == 8 || phaseKind == 7 )
            && Player2.ballOwner != null
            && Player2.ballOwner.isPossessing() );
      if( Player2.ballOwner != null && ( phaseKind == 7 || phaseKind == 6 ) )
      {
         GameCanvas.followSprite( false, Player2.ballOwner, false );
      }
      Hud.reset();
      GameState.homeTeam.aimLocked = false;
      GameState.awayTeam.aimLocked = false;
      GameState.shiftX = 0;
      GameState.shiftY = 0;
      // The camera freezes when the current team's controlMode is 1 and the phase is one of 3 to
      // 7.
      GameState.freezeCamera = ( GameState.currentTeam.controlMode == 1 && ( GameState.phase == 5
            || GameState.phase == 3 || GameState.phase == 6 || GameState.phase == 7
            || GameState.phase == 4 ) );
      GameState.inReplay = ( GameState.phase == 8 );
      GameState.actionCounter = 0;
      GameCanvas.pendingAnim = false;
      // Kind 9 plays music 4 after periods 1 and 3 and music 3 after periods 2 and 4; other
      // periods play nothing here.
      if( phaseKind == 9 )
      {
         if( GameCanvas.matchPeriod == 1 || GameCanvas.matchPeriod == 3 )
         {
            GameUtil.playMusic( 4 );
         }
         if( GameCanvas.matchPeriod == 2 || GameCanvas.matchPeriod == 4 )
         {
            GameUtil.playMusic( 3 );
         }
      }
      // Commentary is chosen after the phase fields are written, because updateMessage reads
      // activeIndex.
      updateMessage( phaseKind );
      // For phases up to 9 while an overlay is active (except kind 9 once the match is over),
      // pending lineup entries are committed.
      if( GameState.phase <= 9 && GameCanvas.hasOverlay )
      {
         if( !BoardRenderer.isMatchOver() || GameState.phase != 9 )
         {
            GameCanvas.overlayReady = true;
            int emptyIdx = GameCanvas.substitutionsLeft;
            int slot;
            // Positions 11 to 15 holding a value below 11 are recorded in lineupCopy[3 -
            // substitutionsLeft] and emptySlots[6 - substitutionsLeft], use one substitution and
            // are marked slot + 27; values from 11 to 15 are reset to slot + 11. With 3 left, the
            // first such entry fills lineupCopy[0] and emptySlots[3].
            for( slot = 0; slot < 5; slot++ )
            {
               if( GameCanvas.lineupOrder[ slot + 11 ] < 11 )
               {
                  GameCanvas.lineupCopy[ 3 - GameCanvas.substitutionsLeft ] = GameCanvas.lineupOrder[ slot + 11 ];
                  GameCanvas.emptySlots[ 6 - GameCanvas.substitutionsLeft ] = GameCanvas.lineupOrder[ slot
                        + 11 ];
                  GameCanvas.substitutionsLeft--;
                  GameCanvas.lineupOrder[ slot + 11 ] = ( byte )( slot + 27 );
               }
               else if( GameCanvas.lineupOrder[ slot + 11 ] < 16 )
               {
                  GameCanvas.lineupOrder[ slot + 11 ] = ( byte )( slot + 11 );
               }
            }
            // Among the first 11 positions, a value above 10 goes to emptySlots[3 - emptyIdx],
            // where emptyIdx started from substitutionsLeft before the pass above. Each position
            // is then reset to its own index.
            for( slot = 0; slot < 11; slot++ )
            {
               if( GameCanvas.lineupOrder[ slot ] > 10 )
               {
                  GameCanvas.emptySlots[ 3 - emptyIdx ] = GameCanvas.lineupOrder[ slot ];
                  emptyIdx--;
               }
               GameCanvas.lineupOrder[ slot ] = ( byte )slot;
            }
         }
      }
   }

   /**
    * Sets dialogText for a phase by choosing a string id from a base plus a period-based or random
    * offset and filling in its marker characters. dialogCode serves as scratch and ends at -1 for
    * every phase but 11.
    */
   public static void updateMessage( int phase )
   {
      int messageOffset = 0;
      GameStateHandler.resetWipe();
      switch( phase )
      {
         case 9:
         {
            // For kind 9 the offset comes from matchPeriod. Period 99 gives 6 if the scores
            // differ, else 2. Periods 2 and 4 give 1 or 2 once the match is over, otherwise 3 or
            // 5. Period 1 gives 0, 3 gives 4, 100 gives 7, and others stay 0. The id is 340 plus
            // the offset.
            switch( GameCanvas.matchPeriod )
            {
               case 99:
                  messageOffset = ( GameState.homeTeam.score != GameState.awayTeam.score ) ? 6 : 2;
                  break;
               case 1:
                  messageOffset = 0;
                  break;
               case 3:
                  messageOffset = 4;
                  break;
               case 2:
                  messageOffset = ( BoardRenderer.isMatchOver() ? ( ( GameState.homeTeam.score !=
                        GameState.awayTeam.score ) ? 1 : 2 ) : 3 );
                  break;
               case 4:
                  messageOffset = ( BoardRenderer.isMatchOver() ? ( ( GameState.homeTeam.score !=
                        GameState.awayTeam.score ) ? 1 : 2 ) : 5 );
                  break;
               case 100:
                  messageOffset = 7;
                  break;
               default:
                  break;
            }
            GameCanvas.dialogCode = 340;
            // Offsets 1 and 6 put the header of the side ahead into '~': index 0 when home leads,
            // else 1.
            if( messageOffset == 1 || messageOffset == 6 )
            {
               GameCanvas.dialogText = GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode
                     + messageOffset, '~', GameCanvas.menuHeaders[ ( GameState.homeTeam.score >
                     GameState.awayTeam.score ) ? 0 : 1 ] );
            }
            // Offsets 0 and 2 fill '~' and '*' with headers 0 and 1, and '#' with the score
            // written home-away, e.g. "2-1".
            if( messageOffset == 0 || messageOffset == 2 )
            {
               GameCanvas.dialogText = GameStateHandler.replaceFirstChar(
                     GameStateHandler.replaceFirstChar( GameStateHandler.replaceFirstCharById(
                     GameCanvas.dialogCode + messageOffset, '~', GameCanvas.menuHeaders[ 0 ] ), '*',
                     GameCanvas.menuHeaders[ 1 ] ), '#', "" + GameState.homeTeam.score + "-"
                     + GameState.awayTeam.score );
            }
            if( messageOffset == 3 || messageOffset == 4 || messageOffset == 5 )
            {
               GameCanvas.dialogText = Strings.get( GameCanvas.dialogCode + messageOffset );
            }
            // Offset 7 uses header 0 when home trails, otherwise 1.
            if( messageOffset == 7 )
            {
               GameCanvas.dialogText = GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode
                     + messageOffset, '~', GameCanvas.menuHeaders[ ( GameState.homeTeam.score <
                     GameState.awayTeam.score ) ? 0 : 1 ] );
            }
            break;
         }
         case 3:
         {
            GameCanvas.dialogCode = 320;
            // The id is 320 plus a random draw, and landing on 321 swaps in buildRandomStatusText.
            // Cases 4 (319/320), 6 (321/322), 7 (322 to 326, status on 326) and 5 (316 to 319,
            // status on 319) follow the same pattern.
            if( ( GameCanvas.dialogCode = 320 + GameUtil.randomRange( 0, 1 ) )
                  == 321 )
            {
               GameCanvas.dialogText = buildRandomStatusText();
            }
            else
            {
               GameCanvas.dialogText = Strings.get( GameCanvas.dialogCode );
            }
            break;
         }
         case 4:
         {
            GameCanvas.dialogCode = 319;
            if( ( GameCanvas.dialogCode = 319 + GameUtil.randomRange( 0, 1 ) )
                  == 320 )
            {
               GameCanvas.dialogText = buildRandomStatusText();
            }
            else
            {
               GameCanvas.dialogText = Strings.get( GameCanvas.dialogCode );
            }
            break;
         }
         case 6:
         {
            GameCanvas.dialogCode = 321;
            if( ( GameCanvas.dialogCode = 321 + GameUtil.randomRange( 0, 1 ) )
                  == 322 )
            {
               GameCanvas.dialogText = buildRandomStatusText();
            }
            else
            {
               // Otherwise case 6 names offsidePlayer from playerNames by team and number, so
               // offsidePlayer must be set before a kind-6 phase starts.
               GameCanvas.dialogText = GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode,
                     '~', GameCanvas.playerNames[ GameState.offsidePlayer.team.index
                     ][ GameState.offsidePlayer.number ] );
            }
            break;
         }
         case 7:
         {
            GameCanvas.dialogCode = 322;
            if( ( GameCanvas.dialogCode = 322 + GameUtil.randomRange( 0, 4 ) )
                  == 326 )
            {
               GameCanvas.dialogText = buildRandomStatusText();
            }
            else
            {
               GameCanvas.dialogText = Strings.get( GameCanvas.dialogCode );
            }
            break;
         }
         case 5:
         {
            GameCanvas.dialogCode = 316;
            if( ( GameCanvas.dialogCode = 316 + GameUtil.randomRange( 0, 3 ) )
                  == 319 )
            {
               GameCanvas.dialogText = buildRandomStatusText();
            }
            else
            {
               GameCanvas.dialogText = Strings.get( GameCanvas.dialogCode );
               // Id 317 also fills '-' with the header of the active side.
               if( GameCanvas.dialogCode == 317 )
               {
                  GameCanvas.dialogText = GameStateHandler.replaceFirstChar(
                        GameCanvas.dialogText, '-', GameCanvas.menuHeaders[ GameState.activeIndex ] );
               }
            }
            break;
         }
         case 11:
         {
            // Case 11 picks id 314 or 315. For 314, '#' becomes string 312 or 313 and '~' becomes
            // string 114 + pieceCount, and two '*' calls insert header 0 and then header 1.
            if( ( GameCanvas.dialogCode = 314 + GameUtil.randomRange( 0, 1 ) )
                  == 314 )
            {
               int extra = 312 + GameUtil.randomRange( 0, 1 );
               String line = GameStateHandler.replaceFirstChar( Strings.get( 314 ), '#',
                     Strings.get( extra ) );
               GameCanvas.dialogText = line;
               int textId = 114 + GameCanvas.pieceCount;
               GameCanvas.dialogText = GameStateHandler.replaceFirstChar(
                     GameCanvas.dialogText = GameStateHandler.replaceFirstChar(
                     GameCanvas.dialogText = GameStateHandler.replaceFirstChar(
                     line, '~', Strings.get( textId ) ), '*', GameCanvas.menuHeaders[ 0
                     ] ), '*', GameCanvas.menuHeaders[ 1 ] );
            }
            else
            {
               // Id 315 fills '-' with header 0 and '*' with header 1.
               GameCanvas.dialogText = GameStateHandler.replaceFirstChar( GameCanvas.dialogText =
                     GameStateHandler.replaceFirstCharById( 315, '-', GameCanvas.menuHeaders[ 0 ] ),
                     '*', GameCanvas.menuHeaders[ 1 ] );
            }
            break;
         }
         default:
         {
            break;
         }
      }
      // Only phase 11 keeps its id; every other phase, unhandled ones included, leaves -1.
      if( phase != 11 )
      {
         GameCanvas.dialogCode = -1;
      }
   }

   /**
    * Builds a random commentary line about the score or a match statistic, using dialogCode as the
    * scratch string id.
    */
   private static String buildRandomStatusText()
   {
      String text;
      if( GameUtil.randomRange( 0, 1 ) == 0 )
      {
         // A lead greater than 2 for either side picks ids from 351 upward via randomRange(0, 6).
         if( GameState.homeTeam.score - GameState.awayTeam.score > 2
               || GameState.awayTeam.score - GameState.homeTeam.score > 2 )
         {
            GameCanvas.dialogCode = 351;
            // Id 351 fills '*' with header 1 when home leads, else 0. Ids up to 353 fill '~' with
            // header 0 when home leads, else 1, and higher ids are plain text.
            if( ( GameCanvas.dialogCode += GameUtil.randomRange( 0, 6 ) ) == 351 )
            {
               text = GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode, '*',
                     GameCanvas.menuHeaders[ ( GameState.awayTeam.score <
                     GameState.homeTeam.score ) ? 1 : 0 ] );
            }
            else
            {
               text = ( ( GameCanvas.dialogCode <= 353 ) ?
                     GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode, '~',
                     GameCanvas.menuHeaders[ ( GameState.awayTeam.score <
                     GameState.homeTeam.score ) ? 0 : 1 ] ) :
                     Strings.get( GameCanvas.dialogCode ) );
            }
         }
         else
         {
            // Closer games use 348 with '~' set to header 1 when home leads, else 0, if the scores
            // differ. Level scores use 348 plus randomRange(1, 2) as plain text.
            GameCanvas.dialogCode = 348;
            if( GameState.awayTeam.score != GameState.homeTeam.score )
            {
               text = GameStateHandler.replaceFirstCharById( 348, '~',
                     GameCanvas.menuHeaders[ ( GameState.awayTeam.score <
                     GameState.homeTeam.score ) ? 1 : 0 ] );
            }
            else
            {
               text = Strings.get( GameCanvas.dialogCode += GameUtil.randomRange( 1, 2 ) );
            }
         }
      }
      else
      {
         GameCanvas.dialogCode = 358;
         String template;
         char marker;
         StringBuffer buffer;
         int value;
         // The id is 358, raised by randomRange(0, 1) only when the scores differ, so level scores
         // always use 358.
         if( ( GameCanvas.dialogCode += ( GameState.awayTeam.score !=
               GameState.homeTeam.score ) ? GameUtil.randomRange( 0, 1 ) : 0 ) == 359 )
         {
            // Id 359 names the leader in '*' (header 0 when home leads) and puts
            // matchStats[leader][0] into '~'.
            template = GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode, '*',
                  GameCanvas.menuHeaders[ ( GameState.awayTeam.score <
                  GameState.homeTeam.score ) ? 0 : 1 ] );
            marker = '~';
            buffer = new StringBuffer().append( "" );
            value = GameCanvas.matchStats[ ( GameState.awayTeam.score <
                  GameState.homeTeam.score ) ? 0 : 1 ][ 0 ];
         }
         else
         {
            // Id 358 names a random side in '~' and puts 100 * stat 8 / stat 10 of that side into
            // '*', with integer division and 0 when stat 10 is 0; e.g. 6 and 8 give 75.
            int side = GameUtil.randomRange( 0, 1 );
            template = GameStateHandler.replaceFirstCharById( GameCanvas.dialogCode, '~',
                  GameCanvas.menuHeaders[ side ] );
            marker = '*';
            buffer = new StringBuffer().append( "" );
            value = ( ( GameCanvas.matchStats[ side ][ 10 ] == 0 ) ? 0 : ( 100 *
                  GameCanvas.matchStats[ side ][ 8 ] / GameCanvas.matchStats[ side
                  ][ 10 ] ) );
         }
         text = GameStateHandler.replaceFirstChar( template, marker, buffer.append( value ).toString() );
      }
      return text;
   }
   /**
    * Zeroes every player's velocity on both teams and makes them available, except for the slot-0
    * pair during phase 1.
    */
   public static void resetSlots()
   {
      for( int slot = 0; slot < 11; slot++ )
      {
         // In phase 1 both slot-0 players keep their current availability, but their velocities
         // are still cleared.
         if( slot != 0 || GameState.phase != 1 )
         {
            GameState.homeTeam.players[ slot ].setAvailable( true );
            GameState.awayTeam.players[ slot ].setAvailable( true );
         }
         GameState.homeTeam.players[ slot ].velX = 0;
         GameState.homeTeam.players[ slot ].velY = 0;
         GameState.homeTeam.players[ slot ].velZ = 0;
         GameState.awayTeam.players[ slot ].velX = 0;
         GameState.awayTeam.players[ slot ].velY = 0;
         GameState.awayTeam.players[ slot ].velZ = 0;
      }
   }
   /**
    * Kick-off X for a player, scaled from formationX one way for the team named by activeIndex and
    * another way for the other team, then converted by the team's toPitch.
    */
   static int kickOffX( Player2 player )
   {
      int speed;
      if( GameState.activeIndex == player.team.index )
      {
         // Plus binds tighter than shift, so this is (formationX + 16) * 4 / 5 - 16. With
         // formationX 4 this gives 80 / 5 - 16 = 0; for the other team, (20 * 2) / 3 - 16 = 13 -
         // 16 = -3 with integer division.
         speed = ( player.formationX + 16 << 2 ) / 5 - 16;
      }
      else
      {
         speed = ( player.formationX + 16 << 1 ) / 3 - 16;
      }
      // A nonzero slowTicks raises values below -11 to -11.
      if( player.slowTicks != 0 && speed < -11 )
      {
         speed = -11;
      }
      // The value is then capped at -3 for formationY between -2 and 2, otherwise at -1. For
      // example, 0 becomes -3 when formationY is 0 and -1 when formationY is 5.
      if( speed > -3 && player.formationY > -3 && player.formationY < 3 )
      {
         speed = -3;
      }
      else if( speed > -1 )
      {
         speed = -1;
      }
      return player.team.toPitch( speed );
   }
   /**
    * Places every player for kick-off, clearing per-slot flags and setting position and facing.
    * Velocities, sides, the ball holder and the replay flag are then reset. In training mode 6
    * each variant puts only some players in play and moves some to fixed spots.
    */
   public static void placeForKickOff()
   {
      for( int sideIdx = 0; sideIdx < 2; sideIdx++ )
      {
         for( int slot = 0; slot < 11; slot++ )
         {
            Player2 player;
            if( ( player = GameState.teams[ sideIdx ].players[ slot ] )
                  .pendingReset )
            {
               player.pendingReset = false;
            }
            // Per-slot flags and remembered slot indices start fresh for each kick-off.
            GameState.teams[ sideIdx ].slotFlags[ slot ] = false;
            player.prevSlot = -1;
            player.lastSlot = -1;
            // In training mode 2, side-1 players outside slot 0 are all put at the origin with no
            // further setup.
            if( GameCanvas.trainingMode == 2 && sideIdx == 1 && slot != 0 )
            {
               player.posX = 0;
               player.posY = 0;
               player.posZ = 0;
            }
            else
            {
               player.posX = kickOffX( player );
               player.posY = GameState.teams[ sideIdx ].toPitch( player.formationY );
               player.posZ = 0;
               // In mode 6 the formation spot is set first and the variant then overrides it;
               // players no branch touches keep that spot and their old outFlag.
               if( GameCanvas.trainingMode == 6 )
               {
                  if( GameState.variant == 1 )
                  {
                     // Variant 1 keeps away slots 0, 8, 9 and 10 and only home slot 10 in play.
                     // Away 8 to 10 go to fixed points on Y 0, and home 10 goes to the origin.
                     if( ( sideIdx == 1
                           && slot != 0 && slot != 10 && slot != 9 && slot != 8 )
                           || ( sideIdx == 0 && slot != 10 ) )
                     {
                        player.outFlag = 1;
                     }
                     else
                     {
                        player.outFlag = 0;
                        if( sideIdx == 1 )
                        {
                           if( slot == 10 )
                           {
                              player.posX = 17920;
                              player.posY = 0;
                           }
                           else if( slot == 9 )
                           {
                              player.posX = 46080;
                              player.posY = 0;
                           }
                           else if( slot == 8 )
                           {
                              player.posX = 76800;
                              player.posY = 0;
                           }
                        }
                        else
                        {
                           player.posY = 0;
                           player.posX = 0;
                        }
                     }
                  }
                  else if( GameState.variant == 2 )
                  {
                     // Variant 2 marks the away slot 0 and home slot 9 in play, and all other
                     // players out except home slot 10, which keeps its previous outFlag. Home 9's
                     // spot depends on whether stage is 16, 14/31, or something else.
                     if( ( sideIdx == 1
                           && slot != 0 ) || ( sideIdx == 0 && slot != 9 && slot != 10 ) )
                     {
                        player.outFlag = 1;
                     }
                     else if( sideIdx == 0 && slot == 9 )
                     {
                        player.outFlag = 0;
                        if( GameState.stage == 16 )
                        {
                           player.posX = 12800;
                           player.posY = -10240;
                        }
                        else if( GameState.stage != 14 && GameState.stage != 31 )
                        {
                           player.posX = 103936;
                           player.posY = 7680;
                        }
                        else
                        {
                           player.posX = 28160;
                           player.posY = -10240;
                        }
                     }
                  }
                  else if( GameState.variant == 3 )
                  {
                     // Variant 3 only moves home 9 and 8 and marks 8 in play.
                     if( sideIdx == 0 && slot == 9 )
                     {
                        player.posX = 106496;
                        player.posY = 0;
                     }
                     if( sideIdx == 0 && slot == 8 )
                     {
                        player.posX = 111616;
                        player.posY = 80896;
                        player.outFlag = 0;
                     }
                  }
                  else if( GameState.variant == 4 )
                  {
                     // Variant 4 puts away 9 at the origin, leaves away slot 0 alone and marks the
                     // other away players out. Home 8 to 10 get fixed spots and other home players
                     // keep their formation spots.
                     if( ( sideIdx == 1
                           && ( slot == 9 || slot == 0 ) ) )
                     {
                        if( slot == 9 )
                        {
                           player.posX = 0;
                           player.posY = 0;
                        }
                     }
                     else if( sideIdx == 0 )
                     {
                        if( slot == 10 )
                        {
                           player.posX = 12800;
                           player.posY = -10240;
                        }
                        else if( slot == 9 )
                        {
                           player.posX = 12800;
                           player.posY = 10240;
                        }
                        else if( slot == 8 )
                        {
                           player.posX = -12800;
                           player.posY = -10240;
                        }
                     }
                     else
                     {
                        player.outFlag = 1;
                     }
                  }
                  else
                  {
                     // Any other variant marks every player in play. At stage 33, home 9 gets its
                     // own spot and everyone else shares one point.
                     if( GameState.stage == 33 )
                     {
                        if( sideIdx == 0 && slot == 9 )
                        {
                           player.posX = -10240;
                           player.posY = 2560;
                        }
                        else
                        {
                           player.posX = 102400;
                           player.posY = 0;
                        }
                     }
                     player.outFlag = 0;
                  }
               }
            }
            // Side 0 faces direction 2 and side 1 faces 6.
            player.faceDir = ( sideIdx == 0 ? 2 : 6 );
         }
      }
      // resetSlots reads the current phase, so slot-0 availability is left alone if this runs
      // during phase 1.
      resetSlots();
      GameState.homeTeam.resetSide();
      GameState.awayTeam.resetSide();
      if( Player2.ballOwner != null )
      {
         Player2.ballOwner.dropBall();
      }
      Player2.lastSwitched = null;
      Hud.clear();
      GameState.pendingSnapshot = null;
      Sprite.inReplay = false;
   }
   /**
    * Returns the first slot, starting at from and moving by step, whose player is active, stopping
    * before to, or -1 if none is. The loop ends only when slot equals to exactly, so to must be
    * reachable in whole steps with every slot visited in 0..10; findSlot(0, 10, 0, -1) checks 10
    * down to 1.
    */
   public static int findSlot( int side, int from, int to, int step )
   {
      for( int slot = from; slot != to; slot += step )
      {
         if( GameState.teams[ side ].players[ slot ].outFlag == 0 )
         {
            return slot;
         }
      }
      return -1;
   }
   /**
    * Stores the sub-phase and then runs its entry action: camera moves for 11, 7 and 8, step
    * offsets for 10 and the goal flag for 9. Any other value has no entry action.
    */
   public static void setSubPhase( int newPhase )
   {
      GameState.subPhase = newPhase;
      switch( newPhase )
      {
         case 11:
         {
            GameCanvas.stopCamera( true );
            GameHelper.updateCamera( true );
            break;
         }
         case 7:
         {
            GameCanvas.panCameraTo( false, GameState.targetPlayer.screenX, GameState.targetPlayer.screenY, 48,
                  GameState.targetPlayer.faceDir );
            break;
         }
         case 8:
         {
            // Sub-phase 8 pans to one of two fixed screen points, chosen by the current team's
            // side.
            if( GameState.currentTeam.isLeftSide )
            {
               GameCanvas.panCameraTo( false, 2140, 300, 24, -1 );
               break;
            }
            GameCanvas.panCameraTo( false, 634, 830, 24, -1 );
            break;
         }
         case 10:
         {
            // stepIndex 2 gives offset 4 and 3 gives 1; other values leave the offset unchanged.
            if( Player2.stepIndex == 2 )
            {
               Player2.stepOffset = 4;
               break;
            }
            if( Player2.stepIndex == 3 )
            {
               Player2.stepOffset = 1;
               break;
            }
            break;
         }
         case 9:
         {
            Player2.stepIndex = 3;
            Player2.stepOffset = 0;
            GameState.goalScored = true;
            break;
         }
      }
   }
   /**
    * Per-tick training stage machine in which each stage waits for a condition and then moves on
    * through setStage with a message id. Stage 45 is a relay: a stage stores
    * nextStage/nextMessage, enters 45 with message 387, and the next tick applies the stored pair.
    */
   public static void runStateMachine()
   {
      // For stages 2 to 20: in variant 2 (not stage 16), home players other than the controlled
      // one head to (78336, 0) unless the controlled one sits exactly at (31232, 0). In variant 3,
      // home 9 and 8 keep heading to their variant-3 kick-off spots unless controlled.
      if( GameState.stage <= 20 && GameState.stage > 1 )
      {
         if( GameState.variant == 2 && GameState.stage != 16 )
         {
            for( int slot = 10; slot >= 0; slot-- )
            {
               Player2 player = GameState.homeTeam.players[ slot ];
               if( Player2.activePlayer != null && Player2.activePlayer.posX == 31232
                     && Player2.activePlayer.posY == 0 )
               {
                  break;
               }
               if( Player2.activePlayer == null || player != Player2.activePlayer )
               {
                  player.moveTo( 78336, 0, false );
               }
            }
         }
         else if( GameState.variant == 3 )
         {
            Player2 player = GameState.homeTeam.players[ 9 ];
            if( Player2.activePlayer == null || player != Player2.activePlayer )
            {
               player.moveTo( 106496, 0, false );
            }
            Player2 secondPlayer = GameState.homeTeam.players[ 8 ];
            if( Player2.activePlayer == null || secondPlayer != Player2.activePlayer )
            {
               secondPlayer.moveTo( 111616, 80896, false );
            }
         }
      }
      switch( GameState.stage )
      {
         // Stage -2 starts part 0, and -1 then picks stage 2 with message 366 in part 0, or stage
         // 23 with 378 otherwise.
         case -2:
            GameState.tutorialPart = 0;
            setStage( -1, 365 );
            break;
         case -1:
            setStage( GameState.tutorialPart == 0 ? 2 : 23, GameState.tutorialPart == 0
                  ? 366 : 378 );
            break;
         case 1:
            // Stage 1 waits for home 9 to come to rest, clears the hit counters and goes to the
            // same next stage as -1.
            if( GameState.homeTeam.players[ 9 ].isAtRest )
            {
               GameState.hitCount = 0;
               GameState.hitMask = 0;
               if( GameState.tutorialPart == 1 )
               {
                  Player2.stepOffset = 0;
                  GameState.pendingIndex = -1;
               }
               setStage( GameState.tutorialPart == 0 ? 2 : 23, GameState.tutorialPart == 0
                     ? 366 : 378 );
            }
            break;
         case 2:
            if( Player2.activePlayer != null && Player2.activePlayer.isAtRest
                  && Player2.activePlayer.action == 1 )
            {
               // hitMask keeps one bit per faceDir, so hitCount counts distinct directions in
               // which the active player rests with action 1; faceDir 3 sets bit 8. After 4
               // directions the stage waits 10 more qualifying ticks, then relays to 4 with
               // message 367.
               if( ( 1 << Player2.activePlayer.faceDir & GameState.hitMask ) == 0 )
               {
                  GameState.hitCount++;
                  GameState.hitMask |= 1 << Player2.activePlayer.faceDir;
               }
               if( GameState.hitCount > 3 )
               {
                  if( GameState.waitCount < 10 )
                  {
                     GameState.waitCount++;
                     return;
                  }
                  GameState.nextStage = 4;
                  GameState.nextMessage = 367;
                  setStage( 45, 387 );
               }
            }
            break;
         case 4:
            // Stage 4 waits for the active player to be the last switched one, plus 20 more such
            // ticks, then relays to 6 with message 368.
            if( Player2.activePlayer != null && Player2.activePlayer == Player2.lastSwitched )
            {
               if( GameState.waitCount < 20 )
               {
                  GameState.waitCount++;
                  return;
               }
               GameState.nextStage = 6;
               GameState.nextMessage = 368;
               setStage( 45, 387 );
            }
            break;
         case 6:
            setStage( 7, 369 );
            break;
         case 7:
            // Stage 7, once stageDone, turns the holder to face 2, switches to variant 2, restarts
            // with kind 1 and relays to 11 with message 370.
            if( GameState.stageDone )
            {
               if( Player2.ballOwner != null )
               {
                  Player2.ballOwner.faceDir = 2;
                  Player2.ballOwner.lastFaceDir = 2;
               }
               GameState.variant = 2;
               GameState.needsReset = true;
               startPhase( 1, 0, 0, 0 );
               GameState.nextStage = 11;
               GameState.nextMessage = 370;
               setStage( 45, 387 );
            }
            break;
         case 9:
            // Stage 9 clears key state while Sprite.mode is 10 or a reset is pending. It relays to
            // 19 with 384 once the ball is on the ground and the active player faces its
            // targetDir.
            if( GameState.stageDone )
            {
               GameState.needsReset = true;
            }
            if( Sprite.mode == 10 || GameState.needsReset )
            {
               GameCanvas.resetKeyState();
            }
            if( GameState.needsReset && Sprite.matchBall.posZ == 0
                  && Player2.activePlayer != null && Player2.activePlayer.faceDir
                  == Player2.activePlayer.targetDir )
            {
               GameState.nextStage = 19;
               GameState.nextMessage = 384;
               setStage( 45, 387 );
            }
            break;
         case 11:
            // Stage 11 goes to 41 (381) in part 1; otherwise it goes to 12 with 385 for variant 2,
            // or 386 for any other variant.
            if( GameState.stageDone )
            {
               GameState.needsReset = false;
               setStage( GameState.tutorialPart == 1 ? 41 : 12, GameState.tutorialPart == 1 ? 381
                     : ( GameState.variant == 2 ? 385 : 386 ) );
            }
            break;
         case 12:
            // Stage 12 writes stage directly instead of calling setStage, so counters, start time
            // and message are not reset. Variant 3 jumps to 33 with variant 11 and a kind-1
            // restart; otherwise it goes to 13, and part 0 also sets variant 3.
            if( GameState.variant == 3 )
            {
               GameState.stage = 33;
               GameState.variant = 11;
               startPhase( 1, 0, 0, 0 );
               break;
            }
            GameState.awaitingInput = false;
            GameState.stage = 13;
            if( GameState.tutorialPart == 0 )
            {
               GameState.variant = 3;
            }
            break;
         case 29:
            // Stage 29 ends at 41 with 381. With difficulty 1, gameOver is set and the save record
            // written only on the first pass.
            if( GameState.stageDone )
            {
               GameState.needsReset = false;
               setStage( 41, 381 );
               GameState.lockedFlag = false;
               if( GameCanvas.difficulty == 1 && !GameCanvas.gameOver )
               {
                  GameCanvas.gameOver = true;
                  GameUtil.accessSaveRecord( true );
               }
            }
            break;
         case 31:
            setStage( 14, 382 );
            break;
         case 14:
            if( GameState.stageDone )
            {
               setStage( 15, 380 );
            }
            break;
         case 15:
            // Stage 15 writes 16 and restarts, then setStage(16, 383) stamps the start time and
            // message.
            GameState.stage = 16;
            GameState.isPaused = false;
            GameState.awaitingInput = false;
            startPhase( 1, 0, 0, 0 );
            setStage( 16, 383 );
            break;
         case 16:
            if( GameState.stageDone || Sprite.mode == 2 )
            {
               setStage( 17, 380 );
            }
            break;
         case 19:
            setStage( 11, 370 );
            break;
         case 17:
            // Stage 17 moves to 32 with a kind-1 restart, and the next tick stage 32 enters 29
            // with message 379.
            GameState.stage = 32;
            GameState.awaitingInput = false;
            GameState.needsReset = true;
            startPhase( 1, 0, 0, 0 );
            break;
         case 32:
            setStage( 29, 379 );
            break;
         case 22:
            GameState.isPaused = false;
            setStage( 16, 383 );
            break;
         case 35:
            // Stage 35: key 256 arms aiming. While the ball is loose the active player runs at it;
            // while aiming, the player walks to the moveTowards(20, ...) point until within
            // approximately 5120, then becomes available and stage 36 (372) begins. Without aiming
            // the player is made unavailable each tick.
            if( GameCanvas.isKeyPressed( 256 ) )
            {
               GameState.isAiming = true;
            }
            if( Player2.ballOwner == null )
            {
               Player2.activePlayer.moveTo( Sprite.matchBall.posX, Sprite.matchBall.posY, false );
               break;
            }
            if( GameState.isAiming )
            {
               if( Player2.ballOwner == null )
               {
                  Player2.activePlayer.moveTo( Sprite.matchBall.posX, Sprite.matchBall.posY, false );
                  break;
               }
               if( GameUtil.approxHypot( Sprite.matchBall.posX - Player2.activePlayer.posX,
                     Sprite.matchBall.posY - Player2.activePlayer.posY ) > 5120 )
               {
                  moveTowards( 20, Player2.activePlayer.posX, Player2.activePlayer.posY, Sprite.matchBall.posX,
                        Sprite.matchBall.posY );
                  Player2.activePlayer.moveTo( GameState.resultX, GameState.resultY, false );
                  break;
               }
               Player2.stepIndex = 0;
               Player2.activePlayer.setAvailable( true );
               GameState.isAiming = false;
               setStage( 36, 372 );
               break;
            }
            Player2.activePlayer.setAvailable( false );
            break;
         case 36:
            // Stage 36: until the active player rests, it chases a loose ball or, on key 256,
            // faces the ball and kicks. Once it is at rest the stage becomes 37 directly.
            if( Player2.activePlayer == null || !Player2.activePlayer.isAtRest )
            {
               if( Player2.activePlayer != null && Player2.ballOwner == null )
               {
                  Player2.activePlayer.moveTo( Sprite.matchBall.posX, Sprite.matchBall.posY, false );
                  break;
               }
               if( Player2.activePlayer != null && GameCanvas.isKeyPressed( 256 ) )
               {
                  Player2.activePlayer.faceDir = Player2.directionTo( Sprite.matchBall.posX - Player2.activePlayer.posX,
                        Sprite.matchBall.posY - Player2.activePlayer.posY );
                  Player2.activePlayer.lastFaceDir = Player2.activePlayer.faceDir;
                  Player2.activePlayer.kick();
               }
               break;
            }
            GameState.stage = 37;
            break;
         case 37:
         {
            Player2 player;
            // Stage 37: away 9 fetches the ball and prepares a shot within 3840. Once it rests, it
            // walks to the point 3072 ahead of the active player along faceDir, and arriving
            // exactly there starts stage 38 (373).
            if( !( player = GameState.awayTeam.players[ 9 ] ).isAtRest )
            {
               if( Player2.ballOwner == null )
               {
                  player.moveTo( Sprite.matchBall.posX, Sprite.matchBall.posY, false );
                  break;
               }
               if( GameUtil.approxHypot( Sprite.matchBall.posX - player.posX, Sprite.matchBall.posY -
                     player.posY ) > 3840 )
               {
                  player.moveTo( Sprite.matchBall.posX, Sprite.matchBall.posY, false );
                  break;
               }
               player.faceDir = Player2.directionTo( Sprite.matchBall.posX - player.posX,
                     Sprite.matchBall.posY - player.posY );
               player.lastFaceDir = player.faceDir;
               player.prepareShot();
               break;
            }
            Player2 activeP = Player2.activePlayer;
            Player2.computeOffset( 3072, activeP.faceDir );
            if( player.posX == activeP.posX + Player2.offsetX && player.posY == activeP.posY
                  + Player2.offsetY )
            {
               setStage( 38, 373 );
               break;
            }
            player.moveTo( activeP.posX + Player2.offsetX, activeP.posY + Player2.offsetY, false );
            break;
         }
         case 38:
            // Stage 38: key 1024 with action 0 prepares a shot and stamps the time. More than 10
            // ticks later, with action 0, a stamp later than the stage start and the ball loose or
            // held by the active player, it switches to variant 4, restarts and goes to 41.
            Player2.activePlayer.setAimDir( Player2.activePlayer.targetDir );
            if( GameCanvas.isKeyPressed( 1024 ) && Player2.activePlayer.action == 0 )
            {
               Player2.activePlayer.prepareShot();
               GameState.lastActionTime = GameCanvas.currentTime;
            }
            if( Player2.activePlayer.action == 0 && GameState.lastActionTime > GameState.stateStartTime && ( Player2.ballOwner == null || Player2.ballOwner ==
                  Player2.activePlayer ) && GameCanvas.currentTime - GameState.lastActionTime > 10L )
            {
               GameState.variant = 4;
               GameState.awaitingInput = false;
               GameState.needsReset = true;
               startPhase( 1, 0, 0, 0 );
               setStage( 41, 381 );
            }
            break;
         case 45:
            setStage( GameState.nextStage, GameState.nextMessage );
            break;
         case 41:
            // Below difficulty 1, part 0 becomes part 1 with variant 1, a restart and stage 43
            // (376), while part 1 leaves training for state 3. Otherwise the game resets, screen
            // 131 is queued, stage 41 is re-entered and gameOver is saved once.
            if( GameCanvas.difficulty < 1 )
            {
               if( GameState.tutorialPart == 0 )
               {
                  GameState.tutorialPart = 1;
                  GameState.variant = 1;
                  GameState.currentTeam = GameState.homeTeam;
                  startPhase( 1, 0, 0, 0 );
                  GameState.awaitingInput = false;
                  setStage( 43, 376 );
               }
               else
               {
                  GameCanvas.trainingMode = 0;
                  GameCanvas.setState( 3 );
               }
            }
            else
            {
               GameUtil.resetGame();
               GameCanvas.pendingScreen = 131;
               GameState.needsReset = false;
               setStage( 41, 381 );
               GameState.lockedFlag = false;
               if( !GameCanvas.gameOver )
               {
                  GameCanvas.gameOver = true;
                  GameUtil.accessSaveRecord( true );
               }
            }
            break;
         case 44:
            // Stage 44 restarts with kind 2 for the side stored in resumeStage.
            startPhase( 2, GameState.resumeStage, 0, 0 );
            break;
         case 43:
         {
            // Stage 43 waits until phaseTicks is above 21, then goes to 23 with 378.
            if( GameState.phaseTicks > 21 )
            {
               setStage( 23, 378 );
               break;
            }
            break;
         }
         case 13:
            // Stage 13 hides the ball and enters stage 9 with message 374.
            GameState.ballVisible = false;
            setStage( 9, 374 );
            break;
         case 23:
         {
            GameState.inRecall = true;
            // Stage 23 walks away slots 10 down to 1. Because this case runs with stage 23, the
            // ternary picks slot 10 as the actor, and the rest only face the ball.
            for( int idx = 10; idx > 0; idx-- )
            {
               Player2 player = GameState.awayTeam.players[ idx ];
               if( idx != ( GameState.stage == 23 ? 10 : ( GameState.stage == 25 ? 9 : 8 ) ) )
               {
                  player.faceBall();
               }
               else
               {
                  // The test is an approximate distance under 4096 (3840 + 256) before the pull is
                  // done. If the active player is in action 13 with subState 1, the actor kicks
                  // and pullDone is set; otherwise an available actor takes the ball and becomes
                  // unavailable.
                  if( GameUtil.approxHypot( Sprite.matchBall.posX - player.posX,
                        Sprite.matchBall.posY - player.posY ) - 256 < 3840 && !GameState.pullDone )
                  {
                     GameState.pullActive = true;
                     if( Player2.activePlayer != null && Player2.activePlayer.action == 13 && Player2.activePlayer.subState == 1 )
                     {
                        player.kick();
                        GameState.pullDone = true;
                     }
                     else if( player.isAvailable )
                     {
                        player.faceDir = Player2.directionTo( Sprite.matchBall.posX - player.posX,
                              Sprite.matchBall.posY - player.posY );
                        player.lastFaceDir = player.faceDir;
                        player.faceBall();
                        player.takePossession();
                        player.setAvailable( false );
                     }
                  }
                  else if( player.isAvailable && !GameState.pullDone )
                  {
                     // Farther away, an available actor walks to the moveTowards(15, ...) point.
                     moveTowards( 15, player.posX, player.posY, Sprite.matchBall.posX, Sprite.matchBall.posY
                           );
                     player.moveTo( GameState.resultX, GameState.resultY, false );
                  }
                  // After the pull, the stage is done once the available active player is more
                  // than 7680 X beyond the actor. The flags then clear and the check below moves
                  // to 24 with 380.
                  if( Player2.activePlayer != null && Player2.activePlayer.isAvailable && GameState.pullDone )
                  {
                     player.faceBall();
                     if( Player2.activePlayer.posX > player.posX + 7680 )
                     {
                        GameState.pullActive = false;
                        GameState.pullDone = false;
                        GameState.stageDone = true;
                     }
                  }
               }
            }
            if( GameState.stageDone )
            {
               setStage( 24, 380 );
               break;
            }
            break;
         }
         case 24:
            // Stage 24 leaves recall and sets stage 31 with variant 2 and a restart; the next tick
            // 31 enters 14 with 382.
            GameState.inRecall = false;
            GameState.needsReset = false;
            GameState.stage = 31;
            GameState.awaitingInput = false;
            GameState.variant = 2;
            startPhase( 1, 0, 0, 0 );
            break;
         case 33:
            // Stage 33 waits for open play with away 9 at rest, then makes it unavailable and
            // enters 35 (371).
            if( GameState.phase == 0 && GameState.awayTeam.players[ 9 ].isAtRest )
            {
               GameState.awayTeam.players[ 9 ].setAvailable( false );
               setStage( 35, 371 );
            }
            break;
      }
   }
   
   
   /**
    * Snaps players to their formation targets, except in training mode 6 once tutorialPart is past
    * 0.
    */
   public static void applyFormation()
   {
      if( GameCanvas.trainingMode != 6 || GameState.tutorialPart == 0 )
      {
         updatePositions( 0 );
      }
   }

   /**
    * Moves players toward targetX/targetY. Step 0 snaps everyone; otherwise slot 0 snaps and the
    * others advance via moveTowards(step). In period 99 only the current team's opponent goalie
    * moves, to (135168, 0) facing 6.
    */
   public static void updatePositions( int step )
   {
      if( GameCanvas.matchPeriod == 99 )
      {
         Player2 keeper;
         ( keeper = GameState.currentTeam.opponent.goalie ).posX = 135168;
         keeper.posY = 0;
         keeper.faceDir = 6;
      }
      else
      {
         for( int sideIdx = 0; sideIdx < 2; sideIdx++ )
         {
            for( int slot = 0; slot < 11; slot++ )
            {
               Sprite actor = GameState.teams[ sideIdx ].players[ slot ];
               if( slot == 0 || step == 0 )
               {
                  actor.posX = actor.targetX;
                  actor.posY = actor.targetY;
               }
               else
               {
                  // The shared result fields are copied straight away, because the next call
                  // overwrites them.
                  GameLogic.moveTowards( step, actor.posX, actor.posY, actor.targetX, actor.targetY );
                  actor.posX = GameState.resultX;
                  actor.posY = GameState.resultY;
               }
            }
         }
      }
   }

   
   /**
    * Decides whether a receiver is offside relative to Player2.passer and the active opposing
    * players in slots 1 to 10.
    */
   public static boolean isOffside( Player2 player )
   {
      // Training modes 2 and 6 never report offside.
      if( GameCanvas.trainingMode == 2 || GameCanvas.trainingMode == 6 )
      {
         return false;
      }
      // Checking goes on only in phase 0 with a non-null player, Sprite.mode not 2, 9 or 3, and
      // the same team as the passer; passer must be set when this is reached.
      if( GameState.phase != 0 || player == null 
           || Sprite.mode ==2 || 
           Sprite.mode ==9 || Sprite.mode == 3 ||
              Player2.passer.team.index != player.team.index )
      {
         return false;
      }
      // A left-side player needs posX of at least passer + 1024, and any other player at most
      // passer - 1024; otherwise, or with a nonzero outFlag, the answer is false. For example,
      // passer 10000 and left-side player 10500 gives false.
      if( ( ( ( !player.team.isLeftSide ) ? ( player.posX > Player2.passer.posX - 1024 ) : ( player.posX <
              Player2.passer.posX + 1024 ) ) ? true : ( player.outFlag != 0 ) ) )
      {
         return false;
      }
      int otherSide = 1 - player.team.index;
      if( player.team.isLeftSide )
      {
         // A left-side player also needs posX of at least 0, and any other player at most 0.
         if( player.posX < 0 )
         {
            return false;
         }
         // The player must be beyond every active opposing player in slots 1 to 10, and slot 0 is
         // ignored. The comparison is strict, so being level with one of them still counts as
         // offside.
         for( int j = 1; j < 11; j++ )
         {
            if( GameState.teams[ otherSide ].players[ j ].outFlag == 0 && player.posX < GameState.teams[ otherSide ].players[ j
                  ].posX )
            {
               return false;
            }
         }
      }
      else
      {
         if( player.posX > 0 )
         {
            return false;
         }
         for( int j = 1; j < 11; j++ )
         {
            if( GameState.teams[ otherSide ].players[ j ].outFlag == 0 && player.posX > GameState.teams[ otherSide ].players[ j
                  ].posX )
            {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Enters a stage: stamps its start time, flags the change, clears the hit, mask and wait
    * counters and stageDone, sets the message and resets the wipe. An active player not holding
    * the ball gets cooldown -1.
    */
   public static void setStage( int stage, int message )
   {
      GameState.stage = stage;
      GameState.stageChanged = true;
      GameState.stateStartTime = GameCanvas.currentTime;
      if( Player2.activePlayer != null && Player2.activePlayer != Player2.ballOwner )
      {
         Player2.activePlayer.cooldown = -1;
      }
      GameState.hitCount = 0;
      GameState.hitMask = 0;
      GameState.waitCount = 0;
      GameState.stageDone = false;
      GameState.stateMessage = message;
      GameStateHandler.resetWipe();
   }
}
