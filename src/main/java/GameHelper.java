/*
 * Static helpers for a game whose state lives in shared statics on GameCanvas, GameState, Sprite
 * and Player2. They free and reload assets, draw the loading screen, message box and champion
 * screen, switch screens, run the match clock and camera, scroll a wrapped tile buffer, animate a
 * tile mosaic and decode team records from a packed resource. Values pass through those statics
 * rather than through parameters, so the order of calls matters. loadTeamData must fill teamData
 * before loadTeam reads it, and loadMosaic must set up the frame range before updateMosaic and
 * drawMosaic run. A snap in updateCamera sets mapRedrawPending, which makes the next
 * updateViewport redraw every tile.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class GameHelper {
   /**
    * Drops references to images, buffers and tables so they can be collected, then asks for a
    * collection. titleList, aboutList, optionList and both extraSheets are released without a null
    * check. An exception at any step lands in the empty catch and skips every later step,
    * including the gc and the sleep.
    */
   public static void releaseResources() {
      try {
         // The four background images are dropped only in game mode 6 or on screen 101; in any
         // other state they stay loaded.
         if (GameCanvas.gameMode == 6 || GameCanvas.currentScreen == 101) {
            GameCanvas.backgroundImages[3] = null;
            GameCanvas.backgroundImages[2] = null;
            GameCanvas.backgroundImages[1] = null;
            GameCanvas.backgroundImages[0] = null;
         }

         // The intro image is freed only once the intro has finished and is not marked as shown.
         if (!GameCanvas.introShown && GameCanvas.introDone) {
            GameCanvas.introImage = null;
         }

         GameCanvas.iconImage = null;
         GameCanvas.cupRleData = null;
         GameCanvas.cupPalettes = null;
         GameCanvas.panelImage = null;
         GameCanvas.cursorImage = null;
         // Sprite sheets 1 to 4 are released only when present; index 0 is not touched here.
         if (SpriteSheet.sheets[1] != null) {
            SpriteSheet.sheets[1].release();
         }

         if (SpriteSheet.sheets[3] != null) {
            SpriteSheet.sheets[3].release();
         }

         if (SpriteSheet.sheets[2] != null) {
            SpriteSheet.sheets[2].release();
         }

         if (SpriteSheet.sheets[4] != null) {
            SpriteSheet.sheets[4].release();
         }

         GameCanvas.tileImages = null;
         GameCanvas.teamGrid = null;
         GameCanvas.mapTileFlags = null;
         GameCanvas.mapTiles = null;
         if (GameCanvas.helpList != null) {
            GameCanvas.helpList.release();
         }

         GameCanvas.titleList.release();
         GameCanvas.aboutList.release();
         GameCanvas.optionList.release();
         GameCanvas.idleIcon = null;
         GameCanvas.iconGraphics = null;
         GameCanvas.fontImage = null;
         GameCanvas.tipImage = null;
         GameCanvas.barFrameImage = null;
         GameCanvas.paletteBuffer = null;
         GameCanvas.offscreenImage = null;
         GameCanvas.mapGraphics = null;

         for(int layer = 0; layer < 2; ++layer) {
            GameCanvas.extraSheets[layer].release();
         }

         GameCanvas.tipImage = null;
         GameCanvas.bufferGraphics1 = null;
         GameCanvas.barImage = null;
         GameCanvas.barGraphics = null;
         GameCanvas.bufferGraphics3 = null;
         GameCanvas.teamData = null;
         SpriteSheet.clearCache();
         GameCanvas.replayBuffer = null;
         GameCanvas.currentMessage = null;
         GameCanvas.statusText = null;
         GameCanvas.fontSet = null;
         GameCanvas.focusedPanel = null;

         for(int set = 0; set < 4; ++set) {
            GameCanvas.imageDataSets[set] = null;
         }

         // System.gc is only a request, and the 50 ms sleep gives it time before the caller starts
         // loading. An InterruptedException falls into the same catch.
         System.gc();
         Thread.sleep(50L);
      } catch (Exception e) {
      }

   }

   /**
    * Frees everything first so that the sprite sheets loaded afterwards do not sit in memory next
    * to the old ones. The actor table is created only on the first call and is reused after that.
    */
   static void init() {
      releaseResources();
      if (Sprite.actors == null) {
         Sprite.initActors();
      }

      GameStateHandler.loadSpriteSheets();
   }

   /**
    * Draws nothing while stateTicks is 0. Otherwise it draws one of two styles, chosen by
    * introShown, each with the same bordered box, string 292 and a progress bar of stateTicks
    * against 30.
    */
   public static void drawLoadingScreen() {
      if (GameCanvas.stateTicks != 0) {
         GameCanvas.graphics.setClip(0, 0, 240, 320);
         if (!GameCanvas.introShown) {
            // animFrame cycles 0, 1, 2, 3, 0. After its first increment it is never negative, so
            // from then on the background is refilled on every call.
            if (GameCanvas.needsRedraw || GameCanvas.animFrame >= 0) {
               GameUtil.fillScreen(29238);
               if (++GameCanvas.animFrame > 3) {
                  GameCanvas.animFrame = 0;
               }

               GameCanvas.needsRedraw = false;
            }

            // Covers the fill with vertical lines two pixels apart, in colour 16777215, which is
            // RGB white.
            GameCanvas.graphics.setColor(16777215);

            for(int lineX = 0; lineX < 240; lineX += 2) {
               GameCanvas.graphics.drawLine(lineX, 0, lineX, 320);
            }

            GameStateHandler.fillRectWithBorder(18, 142, 203, 36, 16777215, true);
            GameCanvas.drawLocalizedText(GameCanvas.graphics, 292, 120, 154, 1, 9, 1);
            if (GameCanvas.stateTicks != 0) {
               BoardRenderer.drawProgressBar(65, 165, 110, GameCanvas.stateTicks, 30);
            }

         } else {
            GameUtil.fillScreen(15394538);
            GameStateHandler.fillRectWithBorder(18, 142, 203, 36, 16777215, true);
            GameCanvas.drawText(GameCanvas.graphics, Strings.get(292), 120, 154, 1, 9, 0);
            if (GameCanvas.stateTicks != 0) {
               BoardRenderer.drawProgressBar(65, 165, 110, GameCanvas.stateTicks, 30);
            }

         }
      }
   }

   /**
    * Looks up the string by id and hands it to drawMessageBox with the same style.
    */
   public static void showMessage(int textId, int style) {
      drawMessageBox(Strings.get(textId), style);
   }

   /**
    * Wraps the text into statusText, grows a box with drawWipeTransition, and draws content only
    * while labelHeight is between 5 and 29. That content is either the substitution list or the
    * wrapped text. The style parameter is not read here.
    */
   public static void drawMessageBox(String text, int style) {
      BoardRenderer.drawAnimation();
      GameUtil.countSegments(GameCanvas.statusText = GameCanvas.truncateText(text, 70, 220));
      int lines = GameUtil.countSegments(GameCanvas.statusText);
      // Up to three lines use a fixed height of lineHeight + 3; more lines get 14 pixels each, so
      // 5 lines give a height of 70.
      BoardRenderer.drawWipeTransition(142, lines <= 3 ? GameCanvas.lineHeight + 3 : lines * 14, 35, 1604357);
      if (GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 30) {
         // Ends the substitution display early when both emptySlots entries tied to the current
         // shiftCount are -1.
         if (GameCanvas.shiftCount > 0 && GameCanvas.emptySlots[6 - GameCanvas.shiftCount] == -1 && GameCanvas.emptySlots[3 - GameCanvas.shiftCount] == -1 && GameCanvas.isShifting) {
            GameCanvas.isShifting = false;
         }

         if (GameCanvas.isShifting) {
            // During the first half of the growth (labelHeight under 17) slotBase is 3, so the
            // list reads the higher emptySlots entries. From 17 on it reads the lower ones.
            int slotBase = GameCanvas.labelHeight < 17 ? 3 : 0;
            GameCanvas.drawIconButton(GameCanvas.graphics, 0, 70, 154, 0, true, false);
            GameCanvas.graphics.setColor(13421772);
            // visible centres the rows on y 164. With visible 2, row 0 gives 164 + (-1*11)/2 =
            // 159, because Java division truncates toward zero, and row 1 gives 169.
            int visible = GameCanvas.shiftCount - GameCanvas.substitutionsLeft;

            for(int row = 0; row < GameCanvas.shiftCount - GameCanvas.substitutionsLeft; ++row) {
               GameCanvas.graphics.setClip(70, 146, 170, GameCanvas.lineHeight + 5);
               GameCanvas.graphics.setColor(slotBase == 3 ? 39168 : 16737792);
               int arrowY = 164 + (2 * row - visible + 1) * 11 / 2;
               // With slotBase 3 the apex sits 5 pixels above a flat base, so the triangle points
               // up. Otherwise the base is raised 5 pixels and the apex is below it, so it points
               // down. Each direction has its own colour.
               GameCanvas.graphics.fillTriangle(195, arrowY - (slotBase == 3 ? 0 : 5), 205, arrowY - (slotBase == 3 ? 0 : 5), 200, arrowY - (slotBase == 3 ? 5 : 0));
               // The name index is row + slotBase + 3 - shiftCount. With shiftCount 2 and slotBase
               // 3 the rows read emptySlots[4] and [5]; with slotBase 0 they read [1] and [2].
               GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[0][GameCanvas.emptySlots[row + slotBase + 3 - GameCanvas.shiftCount]], 105, 156 + (2 * row - visible + 1) * 11 / 2, 1, 0, 0);
            }

            // When the growth reaches 29, the shift is done and shiftCount takes its target value,
            // so the next message box shows plain text.
            if (GameCanvas.labelHeight == 29) {
               GameCanvas.isShifting = false;
               GameCanvas.shiftCount = GameCanvas.shiftTarget;
            }
         } else {
            GameCanvas.drawTextBlock(GameCanvas.statusText, 70, 147, 13, 1, 0, 0, -1);
         }

         int spriteY = 143 + GameCanvas.lineHeight - 50;
         BoardRenderer.drawSprite(5, spriteY, 0);
      }
   }

   /**
    * Each call draws one frame and advances idleTicks, which setScreen resets to 0. From tick 9 to
    * 43 the title for the competition bounces sideways; after tick 55 the ticker and arrows
    * appear.
    */
   public static void drawChampionScreen() {
      GameCanvas.graphics.setClip(0, 0, 240, 320);
      GameStateHandler.fillRectWithBorder(9, 83, 223, 164, 16777215, true);
      if (GameCanvas.idleTicks < 44 && GameCanvas.idleTicks >= 9) {
         byte[] bounce = new byte[]{0, 1, 2, 1, 0, -1, -2, -1};
         // The offset comes from the 8-entry bounce table and changes every 2 ticks. At idleTicks
         // 14, 14 / 2 % 8 = 7 gives -1, so the text is drawn at x 119.
         GameCanvas.drawTextBlock(new StringBuffer(String.valueOf(Strings.get(80 + GameCanvas.competition))).append(Strings.get(418)).toString(), 120 + bounce[GameCanvas.idleTicks / 2 % 8], 145, 10, 1, 1, 0, -1);
      }

      if (GameCanvas.idleTicks > 55) {
         BoardRenderer.drawTicker(291, 37);
         BoardRenderer.drawArrows(120, 164, 101, 0, 0);
      }

      ++GameCanvas.idleTicks;
   }

   /**
    * Switches to a new screen. It first clears input, timers and list positions shared by every
    * screen, records the old screen in previousScreen, and then runs the set-up step for the
    * target screen. Screens 140 and 124/53 are the branches that recurse or set menuRow directly.
    * The wipe is reset unless the move goes to or from screen 3.
    */
   public static void setScreen(int screen) {
      GameCanvas.pendingKeys = 0;
      GameCanvas.stateChanged = true;
      GameCanvas.fadeLevel = 235;
      if (GameCanvas.currentScreen != 3 && screen != 3) {
         GameStateHandler.resetWipe();
      }

      // Leaving screen 103 ends any tutorial and puts the tactic sliders back at 5, 5 with preset
      // 2.
      if (GameCanvas.currentScreen == 103) {
         GameCanvas.isTutorial = false;
         GameCanvas.tacticSliderX = 5;
         GameCanvas.tacticSliderY = 5;
         GameCanvas.tacticPreset = 2;
      }

      GameCanvas.previousScreen = GameCanvas.currentScreen;
      GameCanvas.currentScreen = screen;
      GameCanvas.canvasVisible = true;
      GameCanvas.lastCursorCol = 0;
      GameCanvas.blinkTimer = 0;
      if (!GameCanvas.isTransitioning) {
         GameCanvas.menuRow = 0;
      }

      GameCanvas.focusCol = 0;
      GameCanvas.inputCount = 0;
      GameCanvas.listOffsetY = screen == 143 ? 155 : 161;
      GameCanvas.idleTicks = 0;
      GameCanvas.scrollRow = 0;
      GameCanvas.creditLines = null;
      // currentScreen already holds the new screen here, so itemNames survive only when entering
      // 103 or while gameType is 5.
      if (GameCanvas.currentScreen != 103 && GameCanvas.gameType != 5) {
         GameCanvas.itemNames = null;
      }

      // Sets up team selection. It resets the entrant slots when needed, places the cursor on a
      // grid range that depends on the competition, and loads the team under the cursor for both
      // sides.
      if (screen == 103) {
         if (GameCanvas.gameType != 0) {
            GameCanvas.filledSlots = 0;
            // For competition 8, entrants are cleared only on matchday 0; every other competition
            // clears them each time.
            if (GameCanvas.competition == 8 && GameCanvas.matchday == 0 || GameCanvas.competition != 8) {
               for(int slot = 0; slot < GameCanvas.entrants.length; ++slot) {
                  GameCanvas.entrants[slot] = -1;
                  GameCanvas.userSlot = -2;
               }
            }
         }

         GameCanvas.selectionDone = false;
         GameCanvas.cursorRow = 0;
         // The range is cursorCol to upperBound: gameType 0 uses columns 0 to 31, competitions 2,
         // 4 and 8 use 16 to 31, competitions 0 and 3 use 0 to 15, and competition 1 uses 0 to 7.
         // Any other competition keeps the previous values.
         if (GameCanvas.gameType == 0) {
            GameCanvas.cursorCol = 0;
            GameCanvas.upperBound = 31;
         } else if (GameCanvas.competition != 2 && GameCanvas.competition != 4) {
            if (GameCanvas.competition != 0 && GameCanvas.competition != 3) {
               if (GameCanvas.competition == 8) {
                  GameCanvas.cursorCol = 16;
                  GameCanvas.upperBound = 31;
               } else if (GameCanvas.competition == 1) {
                  GameCanvas.cursorCol = 0;
                  GameCanvas.upperBound = 7;
               }
            } else {
               GameCanvas.cursorCol = 0;
               GameCanvas.upperBound = 15;
            }
         } else {
            GameCanvas.cursorCol = 16;
            GameCanvas.upperBound = 31;
         }

         GameCanvas.loadSubstep = GameCanvas.cursorCol;
         GameCanvas.pageIndex = 0;
         GameCanvas.lowerBound = GameCanvas.cursorCol;
         GameCanvas.playerCount = 0;
         GameCanvas.sideTeams[0] = GameCanvas.sideTeams[1] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
         loadTeam(GameCanvas.playerCount, GameCanvas.sideTeams[0], 0);
         // Quick play chooses both teams at once. Home is the first unlocked team in the grid, and
         // away is a random other unlocked team. With fewer than two candidates, both sides use
         // teamGrid[0][0].
         if (GameCanvas.isQuickPlay) {
            GameCanvas.upperBound = 31;
            GameCanvas.loadSubstep = 0;
            int[][] candidates = new int[32][2];
            int candidateCount = 0;

            // collect every filled cell that is not unlocked yet
            for(int col = 0; col < 8; ++col) {
               // Scans 8 columns by 4 rows from column 0, because loadSubstep was just reset.
               // Empty cells (-1) and locked teams are skipped, so candidateCount is at most 32,
               // the size of the array.
               for(int row = 0; row < 4; ++row) {
                  if (GameCanvas.teamGrid[row][col + GameCanvas.loadSubstep] != -1 && !BoardRenderer.isLocked(GameCanvas.teamGrid[row][col + GameCanvas.loadSubstep])) {
                     candidates[candidateCount][0] = row;
                     candidates[candidateCount][1] = col + GameCanvas.loadSubstep;
                     ++candidateCount;
                  }
               }
            }

            GameCanvas.cursorRow = 0;
            GameCanvas.cursorCol = 0;
            GameCanvas.sideTeams[0] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
            GameCanvas.sideTeams[1] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
            if (candidateCount > 1) {
               GameCanvas.cursorRow = candidates[0][0];
               GameCanvas.cursorCol = candidates[0][1];
               GameCanvas.sideTeams[0] = GameCanvas.teamGrid[GameCanvas.cursorRow][GameCanvas.cursorCol];
               // A draw of 0 is turned into 1, so the away team never comes from the same grid
               // cell as the home team, which is candidate 0.
               int pick = GameUtil.randomRange(0, candidateCount - 1);
               if (pick == 0) {
                  pick = (pick + 1) % candidateCount;
               }

               GameCanvas.sideTeams[1] = GameCanvas.teamGrid[candidates[pick][0]][candidates[pick][1]];
            }

            loadTeam(0, GameCanvas.sideTeams[0], 0);
            loadTeam(1, GameCanvas.sideTeams[1], 1);
            // The away side is first loaded in its alternate kit. If the shirt values still match
            // the home side's, it is reloaded in its primary kit and kitChoice becomes 0.
            GameCanvas.kitChoice = 1;
            if (GameCanvas.kitPalettes[0] == GameCanvas.kitPalettes[1]) {
               GameCanvas.kitChoice = 0;
               loadTeam(1, GameCanvas.sideTeams[1], 0);
            }

            GameCanvas.pageIndex = 0;
            GameCanvas.playerCount = 1;
         }
      } else {
         // Screen 140 resets state and syncs the record named cl_sav plus the competition number.
         // It then recurses into setScreen(141) or setScreen(500) depending on fullyLoaded, so
         // previousScreen ends up as 140.
         if (screen == 140) {
            GameCanvas.resetState();
            BoardRenderer.syncRecordStore(false, new StringBuffer("cl_sav").append(GameCanvas.competition).toString());
            if (GameCanvas.fullyLoaded) {
               BoardRenderer.syncRecordStore(false, new StringBuffer("cl_sav").append(GameCanvas.competition).toString());
               setScreen(141);
            } else {
               GameCanvas.aiDifficulty = 0;
               GameCanvas.isLastPage = true;
               GameCanvas.variantIndex = 0;
               setScreen(500);
            }
         } else {
            if (screen != 124 && screen != 53) {
               // Screen 106 runs after a match. Unless matchPeriod is 1, it adds the logged goals
               // to the tallies and works out player ratings and bonusValue.
               if (screen == 106) {
                  GameCanvas.listOffsetY = 264 - GameCanvas.charWidths[1] - 14;
                  if (GameCanvas.matchPeriod != 1) {
                     int count = GameCanvas.goalCount;

                     // Each goal takes 6 ints in goalLog. Field 0 is the side, field 1 the
                     // scorer's index and field 5 the assist index, where -1 and 0 both mean no
                     // assist. A goal counts only when field 0 equals field 2 and both indices are
                     // under 11.
                     for(int entry = 0; entry < count; ++entry) {
                        if (GameCanvas.goalLog[entry * 6] == GameCanvas.goalLog[entry * 6 + 2] && GameCanvas.goalLog[entry * 6 + 1] < 11 && GameCanvas.goalLog[entry * 6 + 5] < 11) {
                           if (GameCanvas.goalLog[entry * 6] == 0) {
                              // Season tallies (userGoals, squadGoals, squadAssists,
                              // opponentGoals) change only outside gameType 0. The per-match goals
                              // and assists on the team objects always change.
                              if (GameCanvas.gameType != 0) {
                                 ++GameCanvas.userGoals;
                                 GameCanvas.squadGoals[GameCanvas.goalLog[entry * 6 + 1]]++;
                                 if (GameCanvas.goalLog[entry * 6 + 5] != -1 && GameCanvas.goalLog[entry * 6 + 5] != 0) {
                                    GameCanvas.squadAssists[GameCanvas.goalLog[entry * 6 + 5]]++;
                                 }
                              }

                              GameState.homeTeam.players[GameCanvas.goalLog[entry * 6 + 1]].goals++;
                              if (GameCanvas.goalLog[entry * 6 + 5] != -1 && GameCanvas.goalLog[entry * 6 + 5] != 0) {
                                 GameState.homeTeam.players[GameCanvas.goalLog[entry * 6 + 5]].assists++;
                              }
                           } else {
                              if (GameCanvas.gameType != 0) {
                                 GameCanvas.opponentGoals++;
                              }

                              GameState.awayTeam.players[GameCanvas.goalLog[entry * 6 + 1]].goals++;
                              if (GameCanvas.goalLog[entry * 6 + 5] != -1 && GameCanvas.goalLog[entry * 6 + 5] != 0) {
                                 GameState.awayTeam.players[GameCanvas.goalLog[entry * 6 + 5]].assists++;
                              }
                           }
                        }
                     }

                     for(int side = 0; side < 2; ++side) {
                        for(int index = 0; index < 11; ++index) {
                           GameState team = side == 0 ? GameState.homeTeam : GameState.awayTeam;
                           // divisor is half the chosen match length, so every matchLengths entry
                           // must be at least 2 or the divisions below throw.
                           int divisor = GameCanvas.matchLengths[GameCanvas.matchLengthIndex] / 2;
                           // Example with divisor 5: 32 passes give 32/15 = 2, 9 tackles give 9/20
                           // = 0, no saves give 0, 1 goal gives (1+1)/2 = 1, no assists give 0,
                           // and a home win adds 1. The total is 6+2+0+0+1+0+1 = 10. A loss
                           // subtracts 1 and a draw adds 0.
                           team.players[index].rating = 6 + 0 / (divisor * 3) + team.players[index].passes / (divisor * 3) + team.players[index].tackles / (divisor * 4) + team.players[index].saves / (divisor * 2) + (team.players[index].goals + 1) / 2 + (team.players[index].assists + 1) / 2 + (team == GameState.homeTeam ? 1 : -1) * (GameState.homeTeam.score > GameState.awayTeam.score ? 1 : (GameState.homeTeam.score < GameState.awayTeam.score ? -1 : 0));
                           // Ratings are clamped to the range 3 to 10.
                           if (team.players[index].rating < 3) {
                              team.players[index].rating = 3;
                           } else if (team.players[index].rating > 10) {
                              team.players[index].rating = 10;
                           }

                           if (GameCanvas.gameType != 0 && side == 0) {
                              // squadRatings holds a running mean scaled by 100 over matchday + 1
                              // matches. With matchday 2, an old value of 700 and a rating of 8:
                              // (800 + 1400) / 3 = 733.
                              GameCanvas.squadRatings[index] = (short)((team.players[index].rating * 100 + GameCanvas.squadRatings[index] * GameCanvas.matchday) / (GameCanvas.matchday + 1));
                           }
                        }
                     }

                     GameCanvas.bonusValue = 6 + (GameState.homeTeam.score > GameState.awayTeam.score ? 1 : (GameState.homeTeam.score < GameState.awayTeam.score ? -1 : 0));
                  }
               } else if (screen != 114 && screen != 126) {
                  // Screen 101 clears the competition choice back to none (-1), leaves quick play
                  // and resets the selected and other team to 0 and 1.
                  if (screen == 101) {
                     GameCanvas.isQuickPlay = false;
                     GameCanvas.activeIcon = null;
                     GameCanvas.indicatorOn = null;
                     if (!GameCanvas.isTransitioning) {
                        GameCanvas.menuRow = 0;
                     }

                     GameCanvas.flagged = false;
                     GameCanvas.isConfirmed = false;
                     GameCanvas.gameType = 0;
                     GameCanvas.competition = -1;
                     GameState.selectedTeam = 0;
                     GameState.otherTeam = 1;
                  } else if (screen == 137) {
                     GameCanvas.activeIcon = null;
                     GameCanvas.indicatorOn = null;
                     GameCanvas.menuRow = 0;
                     GameCanvas.flagged = false;
                     GameCanvas.isConfirmed = false;
                     GameCanvas.gameType = 0;
                     GameState.selectedTeam = 0;
                     GameState.otherTeam = 1;
                  } else if (screen == 130) {
                     GameCanvas.labelHeight = 0;
                  } else if (screen == 104) {
                     // kitChoice packs both variants: home uses kitChoice / 2 and away uses
                     // kitChoice % 2. If the primary kits share a shirt value, kitChoice becomes 1
                     // and the away side is reloaded in its alternate kit.
                     if (GameCanvas.gameType != 0) {
                        GameCanvas.kitChoice = 0;
                        loadTeam(0, GameCanvas.entrants[GameCanvas.sideTeams[0]], GameCanvas.kitChoice / 2);
                        loadTeam(1, GameCanvas.entrants[GameCanvas.sideTeams[1]], GameCanvas.kitChoice % 2);
                        if (GameCanvas.kitPalettes[0] == GameCanvas.kitPalettes[1]) {
                           GameCanvas.kitChoice = 1;
                           loadTeam(1, GameCanvas.entrants[GameCanvas.sideTeams[1]], 1);
                        }
                     }
                  } else if (screen != 102 && screen != 120) {
                     if (screen == 110) {
                        GameCanvas.isEliminated = false;
                        BoardRenderer.syncRecordStore(false, new StringBuffer("cl_sav").append(GameCanvas.competition).toString());
                        if (GameCanvas.hasSavedCompetition && GameCanvas.matchday >= 0) {
                           GameCanvas.menuRow = 1;
                        }
                     } else if (screen == 113) {
                        // Finds the lowest set bit of lockedTeams and maps it to a team number,
                        // bit + 43. If lockedTeams is 0, unlockedTeam keeps its old value.
                        for(int bit = 0; bit < 32; ++bit) {
                           if ((GameCanvas.lockedTeams & 1 << bit) != 0) {
                              GameCanvas.unlockedTeam = bit + 43;
                              break;
                           }
                        }

                        GameCanvas.isConfirmed = true;
                        if (GameCanvas.lockedTeams == 0) {
                           GameCanvas.isConfirmed = false;
                        }

                        // Shifts the mask left and keeps 9 bits. 4 (bit 2) announces team 45 and
                        // becomes 8. 256 (bit 8) announces team 51 and becomes 512 & 511 = 0, so
                        // later calls confirm nothing.
                        GameCanvas.lockedTeams = GameCanvas.lockedTeams << 1 & 511;
                     } else if (screen == 3) {
                        GameCanvas.menuScroll = 0;
                        SpriteSheet.cacheSizes[1] = 10;
                     } else if (screen == 400) {
                        GameCanvas.activeInput = 0;

                        for(int field = 0; field < 3; ++field) {
                           GameCanvas.nameInputs[field] = new StringBuffer("");
                        }
                     } else if (screen == 139) {
                        GameCanvas.menuRow = 1;
                     }
                  } else {
                     GameUtil.accessSaveRecord(false);
                  }
               } else {
                  // Screens 114 and 126 open the competition hub: they save on 114 where allowed,
                  // point the hub rows at the user's slot and build the stat rankings.
                  if (!GameCanvas.needsPop) {
                     GameCanvas.needsPop = true;
                  }

                  // Screen 114 syncs with true, except on matchday 7 of competitions 0 to 2.
                  if (screen == 114 && (GameCanvas.matchday != 7 || GameCanvas.competition > 2)) {
                     BoardRenderer.syncRecordStore(true, new StringBuffer("cl_sav").append(GameCanvas.competition).toString());
                  }

                  // gameType 1 groups slots by 4 and any other type groups them by 16. userSlot 21
                  // gives row 5 under type 1. Under other types it gives row 1, and column 5 on
                  // matchday 0.
                  if (GameCanvas.gameType == 1) {
                     GameCanvas.menuRow = GameCanvas.hintIndex = GameCanvas.userSlot >> 2;
                  } else {
                     GameCanvas.menuRow = GameCanvas.hintIndex = GameCanvas.userSlot >> 4;
                     GameCanvas.focusCol = (GameCanvas.matchday == 0 ? GameCanvas.userSlot : GameCanvas.bestIndex) % 16;
                  }

                  BoardRenderer.buildStatRankings();
                  GameCanvas.hubPage = 0;
               }
            } else {
               GameCanvas.menuRow = 1;
            }
         }
      }

   }

   /**
    * Advances the match clock from wall time. It converts elapsed milliseconds into game minutes
    * and seconds, fills in the added-time display, stops play once the period runs out and the
    * ball is in a stoppable spot, redraws the clock and applies fatigue. While stateTicks is 1 or
    * play is not in phase 0, it only records the current time.
    */
   public static void updateClock() {
      if (GameCanvas.stateTicks == 1 || GameState.phase != 0) {
         // Refreshing lastTimeMillis during stoppages means the next running tick adds only time
         // spent in play.
         GameCanvas.lastTimeMillis = System.currentTimeMillis();
      } else if (GameCanvas.trainingMode != 2 && GameCanvas.trainingMode != 6 && GameCanvas.matchPeriod != 99) {
         if (!GameCanvas.isTimeUp) {
            long now = System.currentTimeMillis();
            GameCanvas.clockMillis += now - GameCanvas.lastTimeMillis;
            GameCanvas.lastTimeMillis = now;
            // The running time is scaled so that reaching timeLimitMs gives 5400 game seconds. For
            // example, with timeLimitMs 300000 and clockMillis 150000, minutes first holds 2700,
            // which then splits into 45 minutes and 0 seconds.
            GameCanvas.minutes = (int)(5400L * GameCanvas.clockMillis / GameCanvas.timeLimitMs);
            GameCanvas.clockSeconds = GameCanvas.minutes;
            GameCanvas.minutes /= 60;
            GameCanvas.clockSeconds -= GameCanvas.minutes * 60;
         }

         // Added time starts at minute 45 in periods 1 and 2 and at minute 15 in later periods. It
         // is derived from periodLength minus the elapsed game time and drops to 0 once
         // periodLength is reached.
         if (GameCanvas.minutes >= (GameCanvas.matchPeriod <= 2 ? 45 : 15)) {
            GameCanvas.inAddedTime = true;
            GameCanvas.addedMinutes = GameCanvas.periodLength - GameCanvas.minutes;
            GameCanvas.addedSeconds = (60 - GameCanvas.clockSeconds) % 60;
            if (GameCanvas.addedSeconds == 0) {
               ++GameCanvas.addedMinutes;
            }

            if (GameCanvas.addedMinutes <= 0) {
               GameCanvas.addedSeconds = 0;
               GameCanvas.addedMinutes = 0;
            }
         }

         if (GameCanvas.minutes >= GameCanvas.periodLength) {
            int canStop = 0;
            // The period can end at once while the ball's x lies within ±67584. Beyond that band,
            // it ends only when the ball holder and the pass target are both on the team whose
            // side is checked for that end, or on the phase 3 test.
            if (Sprite.matchBall.posX <= 67584 && Sprite.matchBall.posX >= -67584) {
               canStop = 1;
            } else if (Sprite.matchBall.posX > 67584) {
               if (Player2.ballOwner != null && !GameState.teams[Player2.ballOwner.team.index].isLeftSide && Player2.passTarget != null && !GameState.teams[Player2.passTarget.team.index].isLeftSide || GameState.phase != 0 && GameState.phase == 3 && !GameState.teams[Player2.ballOwner.team.index].isLeftSide) {
                  canStop = 1;
               }
            } else if (Sprite.matchBall.posX < -67584 && (Player2.ballOwner != null && GameState.teams[Player2.ballOwner.team.index].isLeftSide && Player2.passTarget != null && GameState.teams[Player2.passTarget.team.index].isLeftSide || GameState.phase != 0 && GameState.phase == 3 && GameState.teams[GameState.opponentIndex].isLeftSide)) {
               canStop = 1;
            }

            // Play is not stopped while the ball holder is in action 13. Once stopped, phase 9
            // starts at the ball's position and isTimeUp freezes the clock.
            if (canStop != 0 && (Player2.ballOwner == null && Player2.passTarget == null || Player2.ballOwner != null && Player2.ballOwner.action != 13)) {
               GameLogic.startPhase(9, GameState.attackSide, Sprite.matchBall.posX, Sprite.matchBall.posY);
               GameCanvas.isTimeUp = true;
            }

            // The display is pinned at periodLength, then periods 2 and 4 add 45 or 15 so the
            // clock shows time since kick-off rather than since the period began.
            GameCanvas.minutes = GameCanvas.periodLength;
            GameCanvas.clockSeconds = 0;
         }

         if (GameCanvas.matchPeriod == 2) {
            GameCanvas.minutes += 45;
         } else if (GameCanvas.matchPeriod == 4) {
            GameCanvas.minutes += 15;
         }

         // Redraws the clock about every 15 game seconds, and on the first tick of each minute,
         // instead of on every call.
         if (GameCanvas.clockSeconds > GameCanvas.lastClockSeconds + 14 || GameCanvas.clockSeconds == 0 || GameCanvas.clockSeconds + 14 < GameCanvas.lastClockSeconds) {
            GameCanvas.drawClock();
            GameCanvas.lastClockSeconds = GameCanvas.clockSeconds;
         }

         // Fatigue is applied on every call made during the first 15 game seconds of each minute.
         // It is passed the displayed minute.
         if (GameCanvas.clockSeconds < 15) {
            if (GameCanvas.trainingMode == 4) {
               GameState.awayTeam.goalie.updateFatigue(GameCanvas.minutes);
            } else {
               for(int index = 10; index >= 0; --index) {
                  // In training mode 6 from stage 33 on, only controlled home players tire.
                  // Training mode 4 tires only the away goalie. In mode 2, and in some mode 6
                  // cases, the away side tires only through its goalie.
                  if (GameCanvas.trainingMode != 6 || GameState.stage < 33 || GameState.homeTeam.players[index].controlled) {
                     GameState.homeTeam.players[index].updateFatigue(GameCanvas.minutes);
                  }

                  if (GameCanvas.trainingMode != 2 && (GameCanvas.trainingMode != 6 || index == 0 || GameState.phase != 0 || GameState.stage >= 33 && index == 9)) {
                     GameState.awayTeam.players[index].updateFatigue(GameCanvas.minutes);
                  } else if (index == 0) {
                     GameState.awayTeam.goalie.updateFatigue(GameCanvas.minutes);
                  }
               }
            }
         }

      }
   }

   /**
    * Moves the camera toward a target chosen from the ball and its holder, clamps it to the map
    * and places the pitchside sprite. With snap set, or with a pending snap, it jumps straight to
    * the target and asks for a full tile redraw. Phase 20 leaves everything unchanged.
    */
   public static void updateCamera(boolean snap) {
      if (GameState.phase != 20) {
         boolean snapNow = snap;
         if (GameCanvas.snapPending) {
            snapNow = true;
            GameCanvas.snapPending = false;
         }

         if (GameCanvas.cameraMode == 0) {
            // In mode 0 the camera follows the ball holder once it has held the ball for more than
            // 2 ticks, or at once outside open play. Failing that it follows the pass target, and
            // otherwise the ball. isSettled records whether a player is being followed.
            if (Player2.ballOwner != null && (Player2.possessionTicks > 2 || GameState.phase != 0) || Player2.passTarget != null) {
               if (Player2.ballOwner != null) {
                  GameCanvas.cameraTarget = Player2.ballOwner;
               } else {
                  GameCanvas.cameraTarget = Player2.passTarget;
               }

               GameCanvas.isSettled = true;
            } else {
               GameCanvas.cameraTarget = Sprite.matchBall;
               GameCanvas.isSettled = false;
            }
         }

         if (GameCanvas.cameraMode == 0 || GameCanvas.cameraMode == 1) {
            int focusX = GameCanvas.cameraTarget.posX;
            int focusY = GameCanvas.cameraTarget.posY;
            if (GameCanvas.cameraMode == 0) {
               if (GameState.phase == 0) {
                  // Clamping the focus y keeps the view inside the pitch rows used by phases 0 and
                  // 5. targetChanged records whether the clamp moved the focus away from the
                  // target.
                  focusY = GameCanvas.clampInt(focusY, -74240, 74240);
               } else if (GameState.phase == 5) {
                  focusY = GameCanvas.clampInt(focusY, -84480, 84480);
               }

               // In phase 3 the method returns here, so the camera keeps its position and the map
               // clamp and pitchside placement are skipped.
               if (GameState.phase == 3) {
                  return;
               }

               if (focusY != GameCanvas.cameraTarget.posY || focusX != GameCanvas.cameraTarget.posX) {
                  GameCanvas.targetChanged = true;
               } else {
                  GameCanvas.targetChanged = false;
               }
            }

            // velocityX and velocityY are the projected focus minus the target's own screen
            // position. Subtracting 120 and 160 centres a 240 by 320 view on the focus.
            GameCanvas.projectPoint(focusX, focusY, 0);
            GameCanvas.velocityX = GameCanvas.screenX - GameCanvas.cameraTarget.screenX;
            GameCanvas.velocityY = GameCanvas.screenY - GameCanvas.cameraTarget.screenY;
            GameCanvas.targetX = GameCanvas.screenX - 120;
            GameCanvas.targetY = GameCanvas.screenY - 160;
            if (GameCanvas.isSettled && !GameCanvas.targetChanged) {
               // every follow mode keeps the target as it is
               Player2 player;
               // In mode 0, isSettled is set true only together with a Player2 target, which is
               // what this cast relies on.
               switch((player = (Player2)GameCanvas.cameraTarget).faceDir) {
               case 0:
                  GameCanvas.targetX = GameCanvas.targetX;
                  GameCanvas.targetY = GameCanvas.targetY;
                  break;
               case 1:
                  GameCanvas.targetY = GameCanvas.targetY;
                  break;
               case 2: {
                  int targetX = GameCanvas.targetX;
                  boolean finished = player.team.isLeftSide;
                  GameCanvas.targetX = targetX;
                  int targetY = GameCanvas.targetY;
                  boolean finishedAgain = player.team.isLeftSide;
                  GameCanvas.targetY = targetY;
                  break;
               }
               case 3: {
                  int targetX = GameCanvas.targetX;
                  boolean finished = player.team.isLeftSide;
                  GameCanvas.targetX = targetX;
                  break;
               }
               case 4:
                  GameCanvas.targetX = GameCanvas.targetX;
                  GameCanvas.targetY = GameCanvas.targetY;
                  break;
               case 5:
                  GameCanvas.targetY = GameCanvas.targetY;
                  break;
               case 6: {
                  int targetX = GameCanvas.targetX;
                  boolean finished = player.team.isLeftSide;
                  GameCanvas.targetX = targetX;
                  int targetY = GameCanvas.targetY;
                  boolean finishedAgain = player.team.isLeftSide;
                  GameCanvas.targetY = targetY;
                  break;
               }
               case 7: {
                  int targetX = GameCanvas.targetX;
                  boolean finished = player.team.isLeftSide;
                  GameCanvas.targetX = targetX;
                  break;
               }
               default:
                  break;
               }
            }
         }

         if (snapNow) {
            GameCanvas.mapRedrawPending = true;
            GameCanvas.cameraX = GameCanvas.targetX;
            GameCanvas.cameraY = GameCanvas.targetY;
            GameCanvas.lastDeltaX = 0;
            GameCanvas.lastDeltaY = 0;
         } else {
            if (GameCanvas.cameraMode == 2) {
               GameCanvas.isAtTarget = false;
               int stepX = GameCanvas.originX + (GameCanvas.velocityX * GameCanvas.panTicks >> 8);
               int stepY = GameCanvas.originY + (GameCanvas.velocityY * GameCanvas.panTicks >> 8);
               if (GameUtil.sameSide(GameCanvas.targetX, GameCanvas.targetY, GameCanvas.cameraX, GameCanvas.cameraY, stepX, stepY)) {
                  GameCanvas.cameraX = GameCanvas.targetX;
                  GameCanvas.cameraY = GameCanvas.targetY;
               } else if (GameCanvas.cameraX == GameCanvas.targetX && GameCanvas.cameraY == GameCanvas.targetY) {
                  GameCanvas.isAtTarget = true;
                  if (GameCanvas.panHolding) {
                     --GameCanvas.panHoldTicks;
                     if (GameCanvas.panHoldTicks <= 0) {
                        if (GameState.phase == 11) {
                           GameCanvas.panCameraTo(true, 50, 545, 6, -1);
                           GameCanvas.overlayVisible = true;
                        } else {
                           GameCanvas.cameraMode = 1;
                           GameCanvas.panHolding = false;
                           if (GameState.phase == 1) {
                              GameCanvas.snapPending = true;
                           }
                        }
                     }
                  }
               } else {
                  GameCanvas.cameraX = stepX;
                  GameCanvas.cameraY = stepY;
                  GameCanvas.panTicks += Sprite.ticks;
               }
            } else {
               int distanceX = GameCanvas.targetX - GameCanvas.cameraX;
               int distanceY = GameCanvas.targetY - GameCanvas.cameraY;
               int deltaX = GameCanvas.scaleSwipe(distanceX, GameCanvas.velocityX);
               int deltaY = GameCanvas.scaleSwipe(distanceY, GameCanvas.velocityY);
               // If the step would reverse the direction of the last one on an axis, that axis
               // stays still for this frame instead.
               if (GameCanvas.lastDeltaX > 0 && deltaX < 0 || GameCanvas.lastDeltaX < 0 && deltaX > 0) {
                  deltaX = 0;
               }

               if (GameCanvas.lastDeltaY > 0 && deltaY < 0 || GameCanvas.lastDeltaY < 0 && deltaY > 0) {
                  deltaY = 0;
               }

               GameCanvas.cameraX += deltaX;
               GameCanvas.cameraY += deltaY;
               GameCanvas.lastDeltaX = deltaX;
               GameCanvas.lastDeltaY = deltaY;
            }
         }

         // The camera stays within 0 to maxX and 0 to maxY. The pitchside sprite then takes one of
         // four fixed positions, chosen by which band of cameraX is in view: below 600, below
         // 1392, below 2183, or above.
         GameCanvas.cameraX = GameCanvas.clampInt(GameCanvas.cameraX, 0, GameCanvas.maxX);
         GameCanvas.cameraY = GameCanvas.clampInt(GameCanvas.cameraY, 0, GameCanvas.maxY);
         if (GameCanvas.cameraX < 600) {
            Sprite.pitchsideSprite.screenX = 50;
            Sprite.pitchsideSprite.screenY = 639;
         } else if (GameCanvas.cameraX < 1392) {
            Sprite.pitchsideSprite.screenX = 1152;
            Sprite.pitchsideSprite.screenY = 1007;
         } else if (GameCanvas.cameraX < 2183) {
            Sprite.pitchsideSprite.screenX = 1633;
            Sprite.pitchsideSprite.screenY = 112;
         } else {
            Sprite.pitchsideSprite.screenX = 2735;
            Sprite.pitchsideSprite.screenY = 479;
         }
      }
   }

   /**
    * Draws the 240 by 320 view at map position x, y + 32 from a tile buffer that scrolls and
    * wraps. It first paints any 16-pixel tiles that are new since the last call, then copies the
    * buffer to the screen. drawnTile* record the tile rectangle the buffer holds.
    */
   static void updateViewport(int x, int y) {
      int left = x;
      int top = y + 32;
      int tileLeft = left >> 4;
      int tileTop = top >> 4;
      // The right and bottom tile indices are inclusive. An unaligned view spans 16 columns by 21
      // rows, which fills the 256 by 336 buffer exactly, so wrapped tiles never overwrite visible
      // ones.
      int tileRight = left + 240 >> 4;
      int tileBottom = top + 320 >> 4;
      if (GameCanvas.mapRedrawPending) {
         GameCanvas.mapRedrawPending = false;
         drawTiles(tileLeft, tileTop, tileRight, tileBottom);
         GameCanvas.drawnTileLeft = tileLeft;
         GameCanvas.drawnTileTop = tileTop;
         GameCanvas.drawnTileRight = tileRight;
         GameCanvas.drawnTileBottom = tileBottom;
      } else {
         // redraw only the columns and rows that scrolled into view
         if (GameCanvas.drawnTileLeft != tileLeft || GameCanvas.drawnTileRight != tileRight) {
            int fromCol;
            int toCol;
            // If both drawn edges sit at or right of the new ones, the view moved left, and only
            // columns tileLeft to drawnTileLeft - 1 are new. For example, drawn 10 to 25 and new 9
            // to 24 paints only column 9. Otherwise the new columns are drawnTileRight + 1 to
            // tileRight.
            if (GameCanvas.drawnTileLeft >= tileLeft && GameCanvas.drawnTileRight >= tileRight) {
               fromCol = tileLeft;
               toCol = GameCanvas.drawnTileLeft - 1;
            } else {
               fromCol = GameCanvas.drawnTileRight + 1;
               toCol = tileRight;
            }

            drawTiles(fromCol, tileTop, toCol, tileBottom);
            GameCanvas.drawnTileLeft = tileLeft;
            GameCanvas.drawnTileRight = tileRight;
         }

         if (GameCanvas.drawnTileTop != tileTop || GameCanvas.drawnTileBottom != tileBottom) {
            int fromRow;
            int toRow;
            if (GameCanvas.drawnTileTop >= tileTop && GameCanvas.drawnTileBottom >= tileBottom) {
               fromRow = tileTop;
               toRow = GameCanvas.drawnTileTop - 1;
            } else {
               fromRow = GameCanvas.drawnTileBottom + 1;
               toRow = tileBottom;
            }

            // The row strip spans the new column range, which was stored just above, so the corner
            // cell is painted even when the view moves diagonally.
            drawTiles(tileLeft, fromRow, tileRight, toRow);
            GameCanvas.drawnTileTop = tileTop;
            GameCanvas.drawnTileBottom = tileBottom;
         }
      }

      // the tile buffer wraps at 256 x 336, so the copy is split where it wraps
      int srcX = left % 256;
      // For example, left 300 gives srcX 44 and wrapX 540 % 256 = 28. Because wrapX is below srcX,
      // the copy is split: 212 pixels wide from x 44, then 28 pixels from x 0 placed at screen x
      // 212.
      int srcY = top % 336;
      int wrapX = (left + 240) % 256;
      int wrapY = (top + 320) % 336;
      if (wrapX > srcX) {
         if (wrapY > srcY) {
            BoardRenderer.drawClippedImage(srcX, srcY, 240, 320, 0, 0);
         } else {
            BoardRenderer.drawClippedImage(srcX, srcY, 240, 320 - wrapY, 0, 0);
            BoardRenderer.drawClippedImage(srcX, 0, 240, wrapY, 0, 320 - wrapY);
         }
      } else if (wrapY > srcY) {
         BoardRenderer.drawClippedImage(srcX, srcY, 240 - wrapX, 320, 0, 0);
         BoardRenderer.drawClippedImage(0, srcY, wrapX, 320, 240 - wrapX, 0);
      } else {
         BoardRenderer.drawClippedImage(srcX, srcY, 240 - wrapX, 320 - wrapY, 0, 0);
         BoardRenderer.drawClippedImage(srcX, 0, 240 - wrapX, wrapY, 0, 320 - wrapY);
         BoardRenderer.drawClippedImage(0, srcY, wrapX, 320 - wrapY, 240 - wrapX, 0);
         BoardRenderer.drawClippedImage(0, 0, wrapX, wrapY, 240 - wrapX, 320 - wrapY);
      }

      GameCanvas.graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Paints the inclusive tile rectangle of both map layers into the wrapped buffer through
    * mapGraphics, with layer 0 first so layer 1 lands on top. The map is 180 tiles wide. Cells
    * with tile value 255 are left undrawn.
    */
   private static void drawTiles(int left, int top, int right, int bottom) {
      Image[] images = SpriteSheet.cachedImages[2];

      for(int layer = 0; layer < 2; ++layer) {
         // layerFrameBase selects the layer's block of cached images: baseIndex plus paletteIndex
         // times frameCount.
         GameCanvas.layerFrameBase[layer] = GameCanvas.extraSheets[layer].baseIndex + GameCanvas.extraSheets[layer].paletteIndex * GameCanvas.extraSheets[layer].frameCount;
      }

      for(int layer = 0; layer < 2; ++layer) {
         int cell = top * 180 + left;
         // rowSkip moves from the cell after right to left on the next row. With left 9 and right
         // 24 the inner loop advances 16 cells and rowSkip adds 179 - 24 + 9 = 164, which totals
         // 180.
         int rowSkip = 179 - right + left;
         int drawY = (top << 4) % 336;
         int startX = (left << 4) % 256;

         for(int row = top; row <= bottom; ++row) {
            int drawX = startX;

            for(int col = left; col <= right; ++col) {
               // An index past the end of the layer is held at its last cell instead of throwing.
               if (cell >= GameCanvas.mapTiles[layer].length) {
                  cell = GameCanvas.mapTiles[layer].length - 1;
               }

               if ((GameCanvas.mapTiles[layer][cell] & 255) != 255) {
                  int transform = 0;
                  int tile = GameCanvas.mapTiles[layer][cell] & 255;
                  // two mirror bits per cell, four cells to a byte
                  int packedFlags = GameCanvas.mapTileFlags[layer][cell >> 2] & 255;
                  // The first of each four cells sits in the top two bits. Cell 6 reads byte 1
                  // shifted right by (3 - 2) * 2 = 2.
                  int flags = packedFlags >> (3 - (cell & 3) << 1) & 3;
                  if (flags != 0) {
                     // These map onto the MIDP Sprite transform values: bit 0 gives 2 (horizontal
                     // mirror), bit 1 gives 1 (vertical mirror), and both give 3 (a 180-degree
                     // turn). Anchor 20 is TOP | LEFT.
                     if ((flags & 1) != 0) {
                        transform = 2;
                     }

                     if ((flags & 2) != 0) {
                        transform |= 1;
                     }
                  }

                  GameCanvas.mapGraphics.setClip(drawX, drawY, 16, 16);
                  // When offscreenReady is set, the tile comes from the cached images. Otherwise
                  // the layer's sheet draws it and receives the raw flags instead of a transform.
                  if (GameCanvas.offscreenReady) {
                     if (transform == 0) {
                        GameCanvas.mapGraphics.drawImage(images[GameCanvas.layerFrameBase[layer] + tile], drawX, drawY, 20);
                     } else {
                        GameCanvas.mapGraphics.drawRegion(images[GameCanvas.layerFrameBase[layer] + tile], 0, 0, 16, 16, transform, drawX, drawY, 20);
                     }
                  } else {
                     GameCanvas.extraSheets[layer].drawFrame(GameCanvas.mapGraphics, tile, drawX, drawY, flags);
                  }
               }

               drawX += 16;
               if (drawX >= 256) {
                  drawX -= 256;
               }

               ++cell;
            }

            cell += rowSkip;
            drawY += 16;
            if (drawY >= 336) {
               drawY -= 336;
            }
         }
      }

   }

   /**
    * Steps the mosaic animation. Once the refresh time has passed, or while the mosaic size is 0,
    * it reveals up to 30 random cells of the next frame per call. Only data whose last byte (mode)
    * is 1 can do this, so other modes never advance the frame from here.
    */
   static void updateMosaic() {
      if (GameCanvas.currentTime >= GameCanvas.nextRefreshTime || GameCanvas.mosaicWidth == 0 || GameCanvas.mosaicHeight == 0) {
         int next = nextMosaicFrame();
         byte[] data = GameCanvas.imageDataSets[next];
         byte mode = data[data.length - 1];
         // Each frame's data ends with three bytes: width, height and mode.
         byte width = data[data.length - 3];
         byte height = data[data.length - 2];
         boolean allPlaced = false;
         if (mode == 1) {
            for(int step = 0; step < 30; ++step) {
               if (GameCanvas.pendingCellCount <= 0) {
                  allPlaced = true;
                  break;
               }

               int pick = GameUtil.randomRange(0, GameCanvas.pendingCellCount - 1);
               // Each pending cell packs its column into bits 8 to 15 and its row into bits 0 to
               // 7. Cells outside the frame's width and height are blanked.
               int tileX = GameCanvas.pendingCells[pick] >> 8 & 255;
               int tileY = GameCanvas.pendingCells[pick] & 255;
               if (tileX < width && tileY < height) {
                  setMosaicCell(tileX, tileY, data[tileX + tileY * width]);
               } else {
                  setMosaicCell(tileX, tileY, -1);
               }

               int index = pick + 1;

               // Removing the chosen entry by shifting the later entries down keeps the list
               // packed, so the next random pick stays inside pendingCellCount.
               while(index < GameCanvas.pendingCellCount) {
                  GameCanvas.pendingCells[index - 1] = GameCanvas.pendingCells[index++];
               }

               --GameCanvas.pendingCellCount;
            }
         }

         // once every pending cell is placed, move on to the next frame
         if (allPlaced) {
            GameCanvas.nextRefreshTime = GameCanvas.currentTime + 50L;
            GameCanvas.currentFrameIndex = next;
            GameCanvas.startMosaicFrame(GameCanvas.imageDataSets[GameCanvas.currentFrameIndex]);
         }
      }
   }

   /**
    * Starts the mosaic on frame start of a range of count frames. It fills all 42 by 28 cells at
    * once, blanking those outside mosaicWidth and mosaicHeight as set after startMosaicFrame. The
    * first change is due 50 after currentTime.
    */
   static void loadMosaic(int start, int count) {
      GameCanvas.nextRefreshTime = GameCanvas.currentTime + 50L;
      GameCanvas.rangeStart = start;
      GameCanvas.rangeCount = count;
      GameCanvas.currentFrameIndex = GameCanvas.rangeStart;
      byte[] data = GameCanvas.imageDataSets[GameCanvas.currentFrameIndex];
      GameCanvas.startMosaicFrame(data);

      for(int row = 0; row < 28; ++row) {
         for(int col = 0; col < 42; ++col) {
            if (col < GameCanvas.mosaicWidth && row < GameCanvas.mosaicHeight) {
               setMosaicCell(col, row, data[col + row * GameCanvas.mosaicWidth]);
            } else {
               setMosaicCell(col, row, -1);
            }
         }
      }

   }

   /**
    * Cycles through the range. With start 4 and count 3 it goes 4, 5, 6, 4. A count of 1 or less
    * always returns start.
    */
   static int nextMosaicFrame() {
      if (GameCanvas.currentFrameIndex < GameCanvas.rangeStart + GameCanvas.rangeCount - 1) {
         return GameCanvas.currentFrameIndex + 1;
      } else {
         return GameCanvas.rangeStart;
      }
   }

   /**
    * Tile codes use the low 5 bits. Each non-blank cell gets a random bit 5, which drawMosaic uses
    * to pick one of two images. Blank stays -1.
    */
   private static void setMosaicCell(int col, int row, int code) {
      if (code != -1) {
         code |= GameUtil.randomRange(0, 1) << 5;
      }

      GameCanvas.mosaicCells[col + row * 42] = (byte)code;
   }

   /**
    * Draws the 42 by 28 mosaic at a slant from x, y. Each column step moves 6 right and 2 up, and
    * each row step moves (3, 3), or (6, 2) when alternate is set. Any exception is swallowed, so a
    * bad code just ends the drawing.
    */
   static void drawMosaic(int x, int y, boolean alternate) {
      try {
         int rowStepX;
         int rowStepY;
         if (alternate) {
            rowStepX = 6;
            rowStepY = 2;
         } else {
            rowStepX = 3;
            rowStepY = 3;
         }

         int rowX = x;
         int rowY = y;
         int rowOffset = 0;

         for(int row = 0; row < 28; ++row) {
            int drawX = rowX;
            int drawY = rowY;

            for(int col = 0; col < 42; ++col) {
               byte code;
               if ((code = GameCanvas.mosaicCells[col + rowOffset]) != -1) {
                  // Cells off the left edge or too low are skipped, but the position still
                  // advances so later columns stay in place.
                  if (drawX + 9 < 0 || drawY + 16 >= 320) {
                     drawX += 6;
                     drawY -= 2;
                     continue;
                  }

                  // Columns only move further right and up, so once one cell is past the right
                  // edge or above the top band, the rest of the row is skipped.
                  if (drawX >= 240 || drawY + 4 < 16) {
                     break;
                  }

                  // Each code owns two adjacent images. The alternate view always uses the second
                  // one; the normal view picks by the random bit set in setMosaicCell.
                  if (alternate) {
                     GameCanvas.graphics.drawImage(GameCanvas.tileImages[((code & 31) << 1) + 1], drawX, drawY, 20);
                  } else {
                     GameCanvas.graphics.drawImage(GameCanvas.tileImages[((code & 31) << 1) + ((code & 224) >> 5)], drawX, drawY, 20);
                  }
               }

               drawX += 6;
               drawY -= 2;
            }

            rowX += rowStepX;
            rowY += rowStepY;
            rowOffset += 42;
         }

      } catch (Exception e) {
      }
   }

   /**
    * Reads the team resource into a fixed 22000-byte buffer and builds a 3-character code for each
    * of 92 teams. Each team record is 14 bytes, starting at offset 92, and the code sits at bytes
    * 3 to 5 of the record.
    */
   static void loadTeamData() {
      GameCanvas.teamData = new byte[22000];
      readResource("/d", GameCanvas.teamData);
      if (GameCanvas.nameTable == null) {
         GameCanvas.nameTable = new String[92];
      }

      for(int record = 0; record < 92; ++record) {
         int offset = 92 + record * 14 + 3;
         char[] chars;
         (chars = new char[3])[0] = (char)(GameCanvas.teamData[offset] & 255);
         chars[1] = (char)(GameCanvas.teamData[offset + 1] & 255);
         chars[2] = (char)GameCanvas.teamData[offset + 2];
         GameCanvas.nameTable[record] = new String(chars);
      }

   }

   /**
    * Decodes team record into a side: name, kit colours, kit id, 16 players and team skills.
    * variant 0 picks the primary kit and any other value picks the alternate. kitPalettes keeps
    * the shirt value so callers can detect two sides in the same shirt.
    */
   static void loadTeam(int side, int record, int variant) {
      int offset = 92 + record * 14;
      short teamNameOffset = GameCanvas.readShort(GameCanvas.teamData, offset);
      // Record layout: 2-byte name offset, name length, the 3-byte code, four packed kit bytes,
      // kit id, then three skill bytes. That is 14 bytes in total.
      offset += 2;
      byte teamNameLength = GameCanvas.teamData[offset++];
      GameCanvas.menuHeaders[side] = BoardRenderer.readString(teamNameOffset, teamNameLength);
      offset += 3;
      // each byte holds the primary value in the high nibble and the alternate one in the low nibble
      int packed = GameCanvas.teamData[offset++] & 255;
      int shirtPrimary = packed >> 4;
      int shirtAlternate = packed & 15;
      packed = GameCanvas.teamData[offset++] & 255;
      int colorPrimary = packed >> 4;
      int colorAlternate = packed & 15;
      packed = GameCanvas.teamData[offset++] & 255;
      int shadePrimary = packed >> 4;
      int shadeAlternate = packed & 15;
      packed = GameCanvas.teamData[offset++] & 255;
      int trimPrimary = packed >> 4;
      int trimAlternate = packed & 15;
      if (side == 0) {
         GameCanvas.homeKitId = GameCanvas.teamData[offset++];
         GameState.homeTeam.setKit(GameCanvas.homeKitId);
      } else {
         GameCanvas.awayKitId = GameCanvas.teamData[offset++];
         GameState.awayTeam.setKit(GameCanvas.awayKitId);
      }

      if (variant == 0) {
         GameCanvas.kitPalettes[side] = (byte)shirtPrimary;
         SpriteSheet.buildColorTable(side, 19, shirtPrimary, colorPrimary, shadePrimary, GameCanvas.longSleeves == 1, trimPrimary);
      } else {
         GameCanvas.kitPalettes[side] = (byte)shirtAlternate;
         SpriteSheet.buildColorTable(side, 19, shirtAlternate, colorAlternate, shadeAlternate, GameCanvas.longSleeves == 1, trimAlternate);
      }

      // Colour table 2 is rebuilt with fixed arguments on every load.
      SpriteSheet.buildColorTable(2, 6, 6, 6, 6, false, 0);

      for(int slot = 0; slot < 16; ++slot) {
         // Each side owns 192 bytes of spriteData, which is 12 per player slot.
         int base = side * 192 + slot * 12;
         // The player table follows the 92 team records, since 92 + 92 * 14 = 1380. Each team has
         // 16 players of 6 bytes: name offset, a byte holding the name length and another nibble,
         // two skill bytes and one raw byte.
         int pos = 1380 + 6 * ((record << 4) + slot);
         short playerNameOffset = GameCanvas.readShort(GameCanvas.teamData, pos);
         pos += 2;
         int packedInfo = GameCanvas.teamData[pos] & 255;
         int playerNameLength = packedInfo >> 4;
         ++pos;
         GameCanvas.playerNames[side][slot] = BoardRenderer.readString(playerNameOffset, playerNameLength);
         byte skills = GameCanvas.teamData[pos];
         // Two-bit skills are stored inverted as 3 - value. A skills byte of binary 11 01 00 10
         // gives base+2 = 0, base+3 = 2, base+1 = 3 and base = 1.
         GameCanvas.spriteData[base + 2] = (byte)(3 - (skills >> 6 & 3));
         GameCanvas.spriteData[base + 3] = (byte)(3 - (skills >> 4 & 3));
         GameCanvas.spriteData[base + 1] = (byte)(3 - (skills >> 2 & 3));
         GameCanvas.spriteData[base] = (byte)(3 - (skills & 3));
         ++pos;
         byte extra = GameCanvas.teamData[pos];
         GameCanvas.spriteData[base + 10] = (byte)(3 - (extra >> 6 & 3));
         GameCanvas.spriteData[base + 11] = (byte)(3 - (extra >> 4 & 3));
         GameCanvas.spriteData[base + 7] = (byte)(packedInfo & 15);
         // On screens 103, 110 and 104 a random state is assigned after base+7 is written and
         // before base+5, base+6 and base+8.
         if (GameCanvas.currentScreen == 103 || GameCanvas.currentScreen == 110 || GameCanvas.currentScreen == 104) {
            BoardRenderer.assignRandomState(side, slot);
         }

         GameCanvas.spriteData[base + 5] = (byte)(extra & 15);
         ++pos;
         GameCanvas.spriteData[base + 6] = GameCanvas.teamData[pos];
         GameCanvas.spriteData[base + 8] = (byte)slot;
      }

      // offset was left just past the kit id, so these are the record's last three bytes. The
      // first byte holds four inverted 2-bit skills, the second two more (bits 5 to 4 first), and
      // the third two raw nibbles.
      byte first = GameCanvas.teamData[offset++];
      GameCanvas.teamSkills[side][0] = (byte)(3 - (first >> 6 & 3));
      GameCanvas.teamSkills[side][1] = (byte)(3 - (first >> 4 & 3));
      GameCanvas.teamSkills[side][2] = (byte)(3 - (first >> 2 & 3));
      GameCanvas.teamSkills[side][3] = (byte)(3 - (first & 3));
      byte second = GameCanvas.teamData[offset++];
      GameCanvas.teamSkills[side][4] = (byte)(3 - (second >> 4 & 3));
      GameCanvas.teamSkills[side][5] = (byte)(3 - (second >> 6 & 3));
      byte third = GameCanvas.teamData[offset];
      GameCanvas.teamSkills[side][6] = (byte)(third >> 4 & 15);
      GameCanvas.teamSkills[side][7] = (byte)(third & 15);
   }

   /**
    * Reads a classpath resource through the Class of the String object. If buffer is null, it is
    * sized from available(). Reading stops when the buffer is full or read returns 0 or less, so a
    * short stream leaves the tail as it was. Any exception, including the one from a missing
    * resource's null stream, returns null.
    */
   public static byte[] readResource(String path, byte[] buffer) {
      try {
         InputStream stream = path.getClass().getResourceAsStream(path);
         if (buffer == null) {
            buffer = new byte[stream.available()];
         }

         int done = 0;
         int got;
         while (done < buffer.length && (got = stream.read(buffer, done, buffer.length - done)) > 0) {
            done += got;
         }
         stream.close();
         return buffer;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Loads resource /c into resourceTable slot 8 at most once. If readResource returns null, the
    * slot stays empty and the next call tries again.
    */
   public static void loadConfig() {
      if (GameCanvas.resourceTable[8] != null) {
         return;
      }

      try {
         GameCanvas.resourceTable[8] = readResource("/c", null);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
