// Draws the line-up and fixture lists, the match sprites in depth order, the match overlays and the replay, each frame.
final class ScreenRenderer {
    /**
     * Draws two rows of the line-up into the left panel, then a stats panel on the right for the
     * player in GameCanvas.menuRow. When GameCanvas.canvasVisible is false, the panel backgrounds
     * and the right-hand text are skipped, and only the focused row is redrawn, and only if its
     * name is wider than 55 px. That row's name scrolls.
     */
    public static void drawLineup() {
        int rowY = 75;
        if (GameCanvas.canvasVisible) {
            GameStateHandler.fillRectWithBorder(1, 32, 124, 265, 0xffffff, true);
            GameStateHandler.fillRectWithBorder(1, 32, 124, 25, 0xffffff, true);
            if (GameCanvas.idleIcon != null) {
                // With an idle icon, the team badge comes from sideTeams[0], which is read
                // directly when gameType is 0 and mapped through entrants otherwise. Without one,
                // badge 0 is drawn with the other flag set.
                GameCanvas.drawIconButton(GameCanvas.graphics, GameCanvas.gameType == 0 ? GameCanvas.sideTeams[0] : GameCanvas.entrants[GameCanvas.sideTeams[0]], 9, 37, 0, false, true);
            } else {
                GameCanvas.drawIconButton(GameCanvas.graphics, 0, 8, 37, 0, true, true);
            }
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.menuHeaders[0], 52, 40, 1, 0, 1);
        }
        GameUtil.measureText("99%", 1);
        // Draws eleven rows starting at pageGroup, each 18 px tall. rowY starts at 75 and grows by
        // 18 per row whether or not the row is drawn, so a skipped row still keeps its place.
        for (int row = GameCanvas.pageGroup; row < GameCanvas.pageGroup + 11; row++) {
            // The low part of the lineup entry (mod 16) picks the player's slot in the name and
            // sprite tables. Entries of 16 or more are marked by the extra fill a few lines below.
            int slot = GameCanvas.lineupOrder[row] % 16;
            boolean scrollName;
            // scrollName takes only the left operand, so it is true for the focused row with a
            // name wider than 55 px. A visible canvas makes every row draw, but only that row
            // scrolls.
            if ((scrollName = row == GameCanvas.menuRow && (!GameCanvas.isLocked || GameCanvas.inMatch) && GameUtil.measureText(GameCanvas.playerNames[0][slot], 1) > 55) || (GameCanvas.canvasVisible)) {
                // Resets the clip, because the previous row ended with a 12x12 clip around its
                // icon.
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                // Rows 0 to 10 index homeTeam.players, which is read with eleven entries. Higher
                // rows always get the shaded background instead.
                if (row > 10) {
                    GameCanvas.graphics.setColor(7701924);
                    GameCanvas.graphics.fillRect(4, rowY + 1, 124 - 6, 18);
                    if (GameCanvas.lineupOrder[row] >= 16) {
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(4, rowY + 1, 124 - 6, 18);
                    }
                } else if (GameState.homeTeam.players[row].outFlag == 1) {
                    GameCanvas.graphics.setColor(7701924);
                    GameCanvas.graphics.fillRect(4, rowY + 1, 124 - 6, 18);
                }
                // On screen 51, the selected slot gets one fill colour and the focused row gets
                // another. The selected slot wins when both apply.
                if (GameCanvas.currentScreen == 51) {
                    int highlight = 0;
                    if (row == GameCanvas.selectedSlot) {
                        highlight = 4524811;
                    } else if (row == GameCanvas.menuRow && (!GameCanvas.isLocked || GameCanvas.inMatch)) {
                        highlight = 15378996;
                    } 
                    if (15566336 == highlight) {
                        GameCanvas.graphics.setColor(16776992);
                        GameCanvas.graphics.drawRect(4, rowY + 1, (124 - 6) - 5, 18);
                        GameCanvas.graphics.setColor(16439319);
                        GameCanvas.graphics.setColor(16164866);
                        GameCanvas.graphics.setColor(highlight);
                        GameCanvas.graphics.fillRect(4, rowY + 2, 124 - 6, 17);
                    }
                    else if (highlight != 0) {
                        GameCanvas.graphics.setColor(highlight);
                        GameCanvas.graphics.fillRect(4, rowY + 1, 124 - 6, 18);
                    }
                }
                int labelId = 0;
                int roleIndex = 0;
                // For rows above 10, the role label comes from the copied lineup entry when it
                // points at one of the first eleven players. Otherwise it comes from the low three
                // bits of byte 7 of the row's 12-byte sprite record.
                if (row >= 11) {
                    for (int bit = 0; bit < 4; bit++) {
                        if (GameCanvas.lineupCopy[row] < 11) {
                            labelId = 197 + GameState.teams[0].players[GameCanvas.lineupCopy[row]].role;
                            break;
                        }
                        if ((GameCanvas.spriteData[(row * 12) + 7] & 7) == 0 && bit == 0) {
                            labelId = 197;
                            roleIndex = 0;
                            break;
                        }
                        // For bit 1 to 3 this tests bits 0 to 2, so the first set bit wins. For
                        // example, a byte of 0b100 fails at bits 1 and 2, passes at bit 3, and
                        // gives label 200 and role index 3.
                        if ((GameCanvas.spriteData[(row * 12) + 7] & 1 << bit - 1) != 0) {
                            labelId = bit + 197;
                            roleIndex = bit;
                            break;
                        }
                    }

                } else {
                    labelId = 197 + GameState.teams[0].players[row].role;
                    roleIndex = GameState.teams[0].players[row].role;
                }
                // Style 0 is used on highlighted, selected, substitute and out rows, so the text
                // contrasts with the fill drawn under them. Other rows use style 1.
                int textStyle = 1;
                if (row == GameCanvas.selectedSlot || (row == GameCanvas.menuRow && (!GameCanvas.isLocked || GameCanvas.inMatch)) || row > 10 || GameState.homeTeam.players[row].outFlag == 1) {
                    textStyle = 0;
                }
                // A 2x7 stripe in the role's palette colour sits left of the role label.
                GameCanvas.graphics.setColor(GameCanvas.colorPalette[roleIndex]);
                GameCanvas.graphics.fillRect(4 + 1, rowY + 1 + 6, 2, 7);
                GameCanvas.drawLocalizedText(GameCanvas.graphics, labelId, 8, rowY + 7 - 1, 1, 0, textStyle);
                // Name text is clipped to x 23..87 while clipEnabled is set, so a scrolling name
                // cannot run over the label or the bar.
                GameCanvas.clipLeft = 18 + 5;
                GameCanvas.clipRight = (127 - 35) - 5;
                GameCanvas.clipEnabled = true;
                if (scrollName) {
                    // Each frame the shared textX moves 3 px left. Once the name's right end
                    // (textX + width) falls under 34, it restarts at clipRight, 87.
                    int nameWidth = GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[0][slot], GameCanvas.textX, rowY + 7 - 1, 1, 0, textStyle);
                    if ((GameCanvas.textX -= 3) + nameWidth < 34) {
                        GameCanvas.textX = GameCanvas.clipRight;
                    }
                } else {
                    GameCanvas.drawText(GameCanvas.graphics, GameCanvas.playerNames[0][slot], 27, rowY + 7 - 1, 1, 0, textStyle);
                }
                GameCanvas.clipEnabled = false;
                int fill = 0;
                // For rows 0 to 10, fatigue clamped to 0..99 and halved gives fill = 99 -
                // fatigue/2, which lies in 50..99. For example, fatigue 40 gives a fill of 79.
                if (row < 11) {
                    fill = 99 - (GameCanvas.clampInt(GameState.homeTeam.players[row].fatigue, 0, 99) >> 1);
                    // A player still in the first eleven stores the level in barLevels. Otherwise
                    // the shortfall of the stored level is added on top, and the sum is capped at
                    // 99 just below.
                    if (GameCanvas.lineupCopy[row] < 11) {
                        GameCanvas.barLevels[row] = fill;
                    } else {
                        fill += 99 - GameCanvas.barLevels[row];
                    }
                    if (fill > 99) {
                        fill = 99;
                    }
                    if (fill < 10) {
                        fill = 0;
                    }
                } else if (GameCanvas.lineupCopy[row] < 11) {
                    fill = GameCanvas.barLevels[GameCanvas.lineupCopy[row]];
                } else {
                    fill = 99;
                }
                int barY = rowY + 5;
                GameCanvas.graphics.setColor(GameCanvas.palette[0]);
                GameCanvas.graphics.fillRect(114, barY, 5, 10);
                // bars[step] equals 2*step, so the covering rectangle drawn next is 8 - 2*step px
                // tall.
                int bars[] = new int[5];
                bars[0] = 0;
                bars[1] = 2;
                bars[2] = 4;
                bars[3] = 6;
                bars[4] = 8;
                // step = fill/20 gives 0..4, which picks palette[step+1] for the bar. For example,
                // fill 79 gives step 3, palette[4], and a 2 px cover at the top.
                int step = fill / 20;
                GameCanvas.graphics.setColor(GameCanvas.palette[step + 1]);
                GameCanvas.graphics.fillRect(114 + 1, barY + 1, 5 - 2, 10 - 2);
                GameCanvas.graphics.setColor(GameCanvas.palette[1]);
                GameCanvas.graphics.fillRect(114 + 1, barY + 1, 5 - 2, 10 - bars[step] - 2);
                // rowY is lowered by one only while the icon is placed and is restored just after,
                // so the next row's spacing is unchanged.
                rowY -= 1;
                // The 12x12 clip shows one 12 px cell of iconImage. The image is shifted up by the
                // cell index times 12, and anchor 20 is the Graphics TOP|LEFT anchor.
                GameCanvas.graphics.setClip(124 - 30, rowY + 6 - 1, 12, 12);
                byte iconIndex = GameCanvas.spriteData[slot * 12 + 4];
                // A starter with cards shows cell cardCount + 3. Otherwise the icon index in byte
                // 4 of the player's record is used, and a negative index draws nothing.
                if (row < 11 && GameCanvas.lineupOrder[row] < 11 && GameState.homeTeam.players[row].cardCount > 0) {
                    GameCanvas.graphics.drawImage(GameCanvas.iconImage, 124 - 30, rowY + 6 - 12 * (GameState.homeTeam.players[row].cardCount + 3) - 1, 20);
                } else if (iconIndex >= 0) {
                    GameCanvas.graphics.drawImage(GameCanvas.iconImage, 124 - 30, rowY + 6 - iconIndex * 12 - 1, 20);
                }
                rowY++;
            }
            rowY += 18;
        }
        if (GameCanvas.canvasVisible) {
            GameStateHandler.fillRectWithBorder(128, 32, 238 - 130, 265, 0xffffff, true);
            GameStateHandler.fillRectWithBorder(128, 32, 238 - 130, 25, 0xffffff, true);
        }
        // The right panel has three views chosen by subMode, with header string 150 + subMode:
        // ratings, a trait list, and roles with a chart.
        GameStateHandler.setViewport(153, 217, 237 - 163, 260 - 217, false);
        Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, 59, 0, 141, 220, 0, 0);
        GameStateHandler.drawFormationPlayers(false);
        BoardRenderer.drawArrows(181, 38, 37, 1, 1);
        GameCanvas.drawLocalizedText(GameCanvas.graphics, 150 + GameCanvas.subMode, 181, 41, 1, 1, 1);
        // The 0x1f mask keeps values 16 to 31 as their own slot. The row loop above uses mod 16
        // instead.
        int playerSlot = 0x1f & GameCanvas.lineupOrder[GameCanvas.menuRow];
        int base = playerSlot * 12;
        // Stats shown are derived from a seeded linear congruential sequence
        long seed = (GameCanvas.sideTeams[0] + playerSlot ^ 0x5deece66dL) & 0xffffffffffffL;
        if (GameCanvas.canvasVisible) {
            if (GameCanvas.subMode == 0) {
                // Row 0, and rows whose byte-7 role bits are all zero, show 8 ratings. All other
                // rows show 6.
                boolean showAll = GameCanvas.menuRow == 0 || (GameCanvas.spriteData[(GameCanvas.menuRow * 12) + 7] & 7) == 0;
                for (int stat = 0; stat < (showAll ? 8 : 6); stat++) {
                    if (stat > 5) {
                        GameCanvas.drawLocalizedText(GameCanvas.graphics, 142 + stat - 6, 132, 62 + stat * 18, 1, 0, 1);
                    } else {
                        GameCanvas.drawLocalizedText(GameCanvas.graphics, 144 + stat, 132, 62 + stat * 18, 1, 0, 1);
                    }
                    // Maps each stat to a byte of the 12-byte record: 0 to 2, 1 to 3, 2 to 0, 3 to
                    // 1, 4 to 10, 5 to 11, 6 to 9 and 7 to 3.
                    int offset = 0;
                    if (stat == 0) {
                        offset += 2;
                    } else if (stat == 1) {
                        offset += 3;
                    } else if (stat == 3) {
                        offset++;
                    } else if (stat == 4) {
                        offset += 10;
                    } else if (stat == 5) {
                        offset += 11;
                    } else if (stat == 6) {
                        offset += 9;
                    } else if (stat == 7) {
                        offset += 3;
                    }
                    // This uses the same multiplier, increment and 48-bit mask as
                    // java.util.Random's step. The top 32 of the 48 bits are kept and made
                    // non-negative.
                    seed = seed * 25214903917L + 11L & 0xffffffffffffL;
                    int rating;
                    if ((rating = (int)(seed >>> 16)) <= 0) {
                        rating = -rating;
                    }
                    // The record byte sets the tens digit and the random value supplies the units.
                    // For example, a byte of 2 gives 70 plus 0..9, which is 70..79.
                    rating = (9 - GameCanvas.spriteData[base + offset]) * 10 + rating % 10;
                    int color;
                    if (rating >= 80) {
                        color = 2;
                    } else if (rating >= 70) {
                        color = 2;
                    } else {
                        color = 1;
                    }
                    // Right-aligned at x 230 on the same line as the label.
                    GameCanvas.drawText(GameCanvas.graphics, (new StringBuffer()).append("").append(rating).toString(), 230, 62 + stat * 18, 1, 2, color);
                }

            } else if (GameCanvas.subMode == 1) {
                // Lists one string, 202 + bit, for each set bit of byte 6, stacked 10 px apart
                // from y 60. There are at most eight.
                int line = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if ((GameCanvas.spriteData[base + 6] & 1 << bit) != 0) {
                        GameCanvas.drawLocalizedText(GameCanvas.graphics, 202 + bit, 132, 62 + line++ * 10, 1, 0, 0);
                    }
                }

            } else if (GameCanvas.subMode == 2) {
                GameCanvas.drawLocalizedText(GameCanvas.graphics, 412, 132, 60, 1, 0, 0);
                String roleText = "";
                // Builds a space-separated list of role names from byte 7. Bit 0 adds label 197
                // when bits 0..2 are all clear, and bits 1 to 3 add label 197 + bit when bit
                // (bit-1) is set.
                for (int bit = 0; bit < 4; bit++) {
                    if ((GameCanvas.spriteData[(playerSlot * 12) + 7] & 7) == 0 && bit == 0) {
                        roleText = (new StringBuffer()).append(roleText).append(' ').append(Strings.get(197)).toString();
                    } else if ((GameCanvas.spriteData[(playerSlot * 12) + 7] & 1 << bit - 1) != 0) {
                        if (roleText != Strings.get(412)) {
                            roleText = (new StringBuffer()).append(roleText).append(' ').toString();
                        }
                        roleText = (new StringBuffer()).append(roleText).append(Strings.get(197 + bit)).toString();
                    }
                }

                GameCanvas.drawText(GameCanvas.graphics, roleText, 230, 60, 1, 2, 0);
                int current = playerSlot * 12;
                // The chart is drawn first with the focused player's hexagon on top. With a slot
                // selected, that slot's hexagon is added, and the focused one is redrawn in the
                // second colour when the two rows differ.
                BoardRenderer.drawStatsChart(GameCanvas.radarBackground, 182, 122, 35, GameCanvas.menuRow == 0 || GameCanvas.menuRow == 11);
                BoardRenderer.drawHexagon(182, 122, 5, GameCanvas.spriteData, current, 1, 0x303ff);
                if (GameCanvas.selectedSlot != -1) {
                    int selected = (0x1f & GameCanvas.lineupOrder[GameCanvas.selectedSlot]) * 12;
                    boolean sameSlot = GameCanvas.menuRow == GameCanvas.selectedSlot;
                    BoardRenderer.drawHexagon(182, 122, 5, GameCanvas.spriteData, selected, 1, 0x303ff);
                    if (!sameSlot) {
                        BoardRenderer.drawHexagon(182, 122, 5, GameCanvas.spriteData, current, 1, 0xe10024);
                    }
                }
            }
        }
        BoardRenderer.drawUpDownArrows(55, 175, 103, 0);
    }

    public static void drawFixtures() {
        // Draws the fixture list with a title, team badges and names, and either the score or a
        // placeholder string. The list scrolls up one pixel per call.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameStateHandler.fillRectWithBorder(6, 70, 223, 159, 0xffffff, true);
        String title;
        // In gameType 1, the title is string 183 for group play. In knockout play it is 184 +
        // matchday - sideOffset. For example, matchday 5 on screen 115 gives string 185.
        if (GameCanvas.gameType == 1) {
            int sideOffset;
            if (GameCanvas.currentScreen == 115 && (GameCanvas.competition != 2 || !GameCanvas.isSecondLeg)) {
                sideOffset = 4;
            } else {
                sideOffset = 3;
            }
            if (!GameCanvas.isKnockout) {
                title = Strings.get(183);
            } else {
                title = Strings.get(184 + GameCanvas.matchday - sideOffset);
            }
        } else {
            title = Strings.get(32);
        }
        BoardRenderer.drawCenteredText(139 - 96, 120, 74, title, 0, true, false);
        // Counts fixtures into the shared rowCount. Counting stops at competitionSize/2 pairs or
        // at the first entry whose first field is -1. Each fixture takes four ints: two entrant
        // indexes and two goal counts.
        for (GameCanvas.rowCount = 0; GameCanvas.rowCount < GameCanvas.competitionSize >> 1 && GameCanvas.fixtures[GameCanvas.rowCount << 2] != -1; GameCanvas.rowCount++) {
        }
        // listOffsetY holds the scroll position between calls. rowY is rebuilt from it each call.
        GameCanvas.rowY = GameCanvas.listOffsetY;
        for (int row = 0; row < GameCanvas.rowCount; row++) {
            // In group play, each pair of fixtures gets a heading of string 182 and a letter
            // counted from 'A' (row/2). The heading adds 36 px of spacing.
            if (row % 2 == 0 && !GameCanvas.isKnockout && GameCanvas.gameType == 1) {
                if ((GameCanvas.rowY += 32) > 80 + GameCanvas.charWidths[1] && GameCanvas.rowY < 199 - GameCanvas.charWidths[1]) {
                    GameCanvas.drawText(GameCanvas.graphics, (new StringBuffer()).append(Strings.get(182)).append(" ").append((char)(65 + (row >> 1))).toString(), 34, GameCanvas.rowY + 3, 1, 0, 0);
                }
                GameCanvas.rowY += 4;
            }
            // Each fixture adds 23 px and is drawn only inside the band 92 < rowY < 199. Rows
            // scrolled outside the box still advance rowY.
            if ((GameCanvas.rowY += 23) > 69 + 23 && GameCanvas.rowY < 199) {
                // swap selects which of the pair's two entries appears on the left. In competition
                // 2 it depends on the screen, the matchday and the leg, and the goals are read in
                // the same swapped order.
                int swap = 0;
                if (GameCanvas.competition == 2) {
                    if (GameCanvas.currentScreen == 115) {
                        swap = GameCanvas.isSecondLeg && GameCanvas.matchday >= 3 || GameCanvas.matchday == 1 && !GameCanvas.isSecondLeg || GameCanvas.matchday == 2 || GameCanvas.matchday == 7 ? 0 : 1;
                    } else {
                        swap = GameCanvas.isSecondLeg && GameCanvas.matchday < 6 ? 1 : 0;
                    }
                }
                // The player's own team badge blinks: the badge shows on 5 of every 10 blinkTimer
                // counts and is hidden on the other 5.
                if (GameCanvas.fixtures[(row << 2) + swap] != GameCanvas.sideTeams[0] || GameCanvas.blinkTimer % 10 < 5) {
                    GameCanvas.drawIconButton(GameCanvas.graphics, GameCanvas.entrants[GameCanvas.fixtures[(row << 2) + swap]], 34, GameCanvas.rowY, 0, false, true);
                }
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.nameTable[GameCanvas.entrants[GameCanvas.fixtures[(row << 2) + swap]]], 60, GameCanvas.rowY + 3, 1, 0, 0);
                if (GameCanvas.fixtures[(row << 2) + (1 - swap)] != GameCanvas.sideTeams[0] || GameCanvas.blinkTimer % 10 < 5) {
                    GameCanvas.drawIconButton(GameCanvas.graphics, GameCanvas.entrants[GameCanvas.fixtures[(row << 2) + (1 - swap)]], 185, GameCanvas.rowY, 0, false, true);
                }
                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.nameTable[GameCanvas.entrants[GameCanvas.fixtures[(row << 2) + (1 - swap)]]], 180, GameCanvas.rowY + 3, 1, 2, 0);
                if (GameCanvas.currentScreen == 115) {
                    // The score shows field 2+swap, then string 408, then field 2+(1-swap), so the
                    // left goals always belong to the left team.
                    GameCanvas.drawText(GameCanvas.graphics, (new StringBuffer()).append(GameCanvas.fixtures[(row << 2) + 2 + swap]).append(Strings.get(408)).append(GameCanvas.fixtures[(row << 2) + 4 - (1 + 1) + (1 - swap)]).toString(), 121, GameCanvas.rowY + 3, 1, 1, 0);
                } else {
                    GameCanvas.drawLocalizedText(GameCanvas.graphics, 409, 120, GameCanvas.rowY + 3, 1, 1, 0);
                }
            }
        }

        // The list height is rowCount * 39 px in group play and rowCount * 26 otherwise. Once it
        // has scrolled above y 56, the offset jumps back to 187. For example, 8 group fixtures
        // wrap when the offset drops below -256.
        if (--GameCanvas.listOffsetY + GameCanvas.rowCount * (!GameCanvas.isKnockout && GameCanvas.gameType == 1 ? 3 : 2) * 26 / 2 < 56) {
            GameCanvas.listOffsetY = 187 - 15 + 15;
        }
    }


    /**
     * Builds the draw list of actors sorted by screen Y and draws it. It also animates sprites and
     * appends this frame's draw records to the replay ring buffer.
     */
    public static void updateSprites() {

        // Starts a new replay chunk before any sprite is drawn, so the draw records added during
        // this frame follow the camera header.
        ScreenRenderer.resetChunk();
        Sprite.drawCount = 0;
        int ballScreenX = 0;
        int ballScreenY = 0;
        for (int index = 0; index < Sprite.actorCount; index++) {
            Sprite actor;
            // The referee and layer-3 actors never enter the draw list here.
            if ((actor = Sprite.actors[index]) == Sprite.referee || actor.layer == 3) {
                continue;
            }
            actor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
            // The ball (type 2) is handled even when off screen, so its saved position is still
            // restored after the loop.
            if (actor.onScreen || actor.type == 2) {
                // Layer-2 actors are drawn at once, before anything sorted, so they sit under
                // every sorted sprite.
                if (actor.layer == 2) {
                    actor.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    continue;
                }
                // The ball is sorted by its shadow's screen position, so it is layered at ground
                // depth. Its real screen position is put back after the loop.
                if (actor.type == 2) {
                    ballScreenX = actor.screenX;
                    ballScreenY = actor.screenY;
                    actor.screenX = Sprite.shadowX;
                    actor.screenY = Sprite.shadowY;
                    if (Player2.isReversed) {
                        actor.screenY--;
                    }
                }
                // In trainingMode 2, players of team index 1 are left out except number 0.
                if (GameCanvas.trainingMode == 2 && actor.type == 0) {
                    Player2 player = (Player2) actor;
                    if (actor == Sprite.referee || player.team.index == 1 && player.number != 0) {
                        continue;
                    }
                }
                // Insert sorted by screen Y so nearer sprites are drawn last
                int insertAt = 0;
                // Uses a strict <, so a sprite with the same Y goes after those already placed and
                // is drawn over them.
                while (insertAt < Sprite.drawCount && Sprite.drawOrder[insertAt].screenY < actor.screenY) {
                    insertAt++;
                }
                int shift = Sprite.drawCount;
                while (shift > insertAt) {
                    Sprite.drawOrder[shift] = Sprite.drawOrder[shift - 1];
                    shift--;
                }
                Sprite.drawOrder[insertAt] = actor;
                Sprite.drawCount++;
            }
        }

        Sprite.matchBall.screenX = ballScreenX;
        Sprite.matchBall.screenY = ballScreenY;
        // Beyond ±132*1024 on X, the layering of the goal (type 3) and the ball is settled by
        // Sprite.isBehindGoal instead of by screen Y.
        if (Sprite.matchBall.posX > 132 * 1024 || Sprite.matchBall.posX < -132 * 1024) {
            int goalIndex = -1;
            int ballIndex = -1;
            for (int index = 0; index < Sprite.drawCount; index++) {
                Sprite sprite;
                if ((sprite = Sprite.drawOrder[index]).type == 3) {
                    goalIndex = index;
                } else if (sprite.type == 2) {
                    ballIndex = index;
                }
            }
            if (goalIndex != -1 && ballIndex != -1) {
                // If the goal is drawn first but the ball is not behind it, the ball is moved to
                // the goal's slot. Everything between then shifts one later, so the ball is drawn
                // before the goal.
                if (goalIndex < ballIndex) {
                    if (!Sprite.isBehindGoal()) {
                        for (int index = ballIndex; index > goalIndex; index--) {
                            Sprite.drawOrder[index] = Sprite.drawOrder[index - 1];
                        }

                        Sprite.drawOrder[goalIndex] = Sprite.matchBall;
                    }
                } else if (Sprite.isBehindGoal()) {
                    for (int index = ballIndex; index < goalIndex; index++) {
                        Sprite.drawOrder[index] = Sprite.drawOrder[index + 1];
                    }

                    Sprite.drawOrder[goalIndex] = Sprite.matchBall;
                }
            }
        }
        // The track marker sits on the home team's X edge. Its Y interpolates between trackMin and
        // trackMax as the bar runs from 19 to 102. For example, bar 60 lies 41/83 of the way.
        if (GameCanvas.showTrack) {
            // On the first dragging frame the bar position is frozen into displayedBarPos, so the
            // marker stays still while a drag is in progress.
            if (Player2.isDragging && !Player2.dragStarted) {
                Player2.dragStarted = true;
                GameCanvas.displayedBarPos = GameCanvas.barPosition;
            }
            int offset = ((GameState.homeTeam.isLeftSide) ? 132 * 1024 : -132 * 1024);
            int trackY;
            if (Player2.isDragging) {
                trackY = Player2.trackMin + (Player2.trackMax - Player2.trackMin) * (GameCanvas.displayedBarPos - 19) / 83;
            } else {
                trackY = Player2.trackMin + (Player2.trackMax - Player2.trackMin) * (GameCanvas.barPosition - 19) / 83;
            }
            Sprite.ballMarkSprite.setSequence(((GameState.homeTeam.isLeftSide) ? 33 : 34), true);
            GameCanvas.projectPoint(offset, trackY, 0);
            Sprite.ballMarkSprite.screenX = GameCanvas.screenX;
            Sprite.ballMarkSprite.screenY = GameCanvas.screenY;
            Sprite.ballMarkSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        for (int index = 0; index < Sprite.drawCount; index++) {
            // While the controlled team's ball is moving, or the spinner runs, the ball's sequence
            // is reset to 0. Its frame index and composite id are put back and its screen position
            // is recomputed before drawing. Sprite.paused is held true only for those steps.
            if (Sprite.drawOrder[index].type == 2 && (Sprite.moving && Player2.currentPlayer != null && Player2.currentPlayer.team.controlMode == 0 || GameCanvas.spinnerActive)) {
                Sprite.paused = true;
                Sprite ball = Sprite.drawOrder[index];
                int savedX = ball.posX;
                int savedY = ball.posY;
                int savedZ = ball.posZ;
                int savedFrame = ball.frameIndex;
                int savedDuration = ball.compositeId;
                ball.posX = savedX;
                ball.posY = savedY;
                ball.posZ = savedZ;
                ball.setSequence(0, true);
                ball.frameIndex = savedFrame;
                ball.compositeId = savedDuration;
                ball.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                Sprite.paused = false;

            }

            Sprite.drawOrder[index].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);


        }
        // The spinner draws over all other sprites and turns itself off when its animation reports
        // finished.
        if (GameCanvas.spinnerActive) {
            Sprite.spinnerSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Sprite.spinnerSprite.advanceFrame();
            if (Sprite.spinnerSprite.finished) {
                GameCanvas.spinnerActive = false;

            }
        }
        if (GameCanvas.overlayPass) {
            for (int index = 0; index < Sprite.actorCount; index++) {
                Sprite actor = Sprite.actors[index];
                if (actor.type == 2) {
                    int speed;
                    // Ball speed is the sum of the absolute velocities, capped at 1024. It maps to
                    // a frame delay of 10 - speed/64, which runs from 10 down to -6.
                    if ((speed = Math.abs(actor.velX) + Math.abs(actor.velY) + Math.abs(actor.velZ)) > 1024) {
                        speed = 1024;
                    }
                    speed = 10 - (speed >> 6);
                    // The ball advances a frame when the shared skipCounter reaches the delay and
                    // the delay is below 8. For example, speed 512 gives a delay of 2, so one
                    // frame every third call, while speeds under 192 never advance it.
                    if (GameCanvas.skipCounter++ >= speed && speed < 8) {
                        GameCanvas.skipCounter = 0;
                        actor.advanceFrame();
                    }

                } else if (actor.layer != 3) {
                    actor.advanceFrame();
                }
            }

        }
        // Each chunk is laid out as [length, cameraX, cameraY, 4-short draw records..., length].
        // The repeated length lets playback step backward from the chunk's end.
        if (!ScreenRenderer.isRecordingOff()) {
            // Free room in the circular buffer; drop the oldest chunks until the new one fits
            int freeSpace;
            // With the ring in use and start at or past end, the free gap is start - end.
            // Otherwise it wraps: 1290 - end + start, which is the whole buffer when empty.
            if (GameCanvas.replayStart >= GameCanvas.replayEnd && GameCanvas.bufferReady) {
                freeSpace = GameCanvas.replayStart - GameCanvas.replayEnd;
            } else {
                freeSpace = 1290 - GameCanvas.replayEnd + GameCanvas.replayStart;
            }
            // Reserves the trailing length slot.
            GameCanvas.chunkLength++;
            // Drops whole chunks from the start by the length stored at their head until more than
            // chunkLength shorts are free. For example, end 1200 and start 100 leave 190 free, so
            // a 50-short chunk needs no drop.
            while (freeSpace <= GameCanvas.chunkLength) {
                freeSpace += GameCanvas.replayBuffer[GameCanvas.replayStart];
                if ((GameCanvas.replayStart += GameCanvas.replayBuffer[GameCanvas.replayStart]) >= 1290) {
                    GameCanvas.replayStart -= 1290;
                }
            }
            GameCanvas.replayRecord[0] = (short) GameCanvas.chunkLength;
            GameCanvas.replayRecord[GameCanvas.chunkLength - 1] = (short) GameCanvas.chunkLength;
            // A chunk that fits before the end of the buffer is copied in one piece. One that
            // reaches exactly 1290 or beyond is split, with the tail at the end and the rest from
            // index 0. For example, end 1260 and length 50 copy 30 then 20, and end becomes 20.
            if (GameCanvas.replayEnd + GameCanvas.chunkLength < 1290) {
                System.arraycopy(GameCanvas.replayRecord, 0, GameCanvas.replayBuffer, GameCanvas.replayEnd, GameCanvas.chunkLength);
                GameCanvas.replayEnd += GameCanvas.chunkLength;
            } else {
                int tailLength = 1290 - GameCanvas.replayEnd;
                System.arraycopy(GameCanvas.replayRecord, 0, GameCanvas.replayBuffer, GameCanvas.replayEnd, tailLength);
                System.arraycopy(GameCanvas.replayRecord, tailLength, GameCanvas.replayBuffer, 0, GameCanvas.chunkLength - tailLength);
                GameCanvas.replayEnd = GameCanvas.chunkLength - tailLength;
            }
            GameCanvas.bufferReady = true;
        }
    }

    /**
     * Draws the overlays for the current match phase, then the HUD and timer bar when the phase
     * allows. The phase branches set exitPending to ask for the HUD; it is cleared first on each
     * call.
     */
    public static void drawGameState() {
        BoardRenderer.drawFooter();
        // Training stage 6, outside gameMode 5, draws its own footer with label 95 or 96 by
        // difficulty. The instruction box grows 14 px per wrapped segment plus 6, and the HUD path
        // is skipped.
        if (GameCanvas.trainingMode == 6 && GameCanvas.gameMode != 5) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 320 - 16, 240, 16);
            BoardRenderer.drawFooter();
            GameCanvas.drawLocalizedText(GameCanvas.graphics, GameCanvas.difficulty < 2?95:96, 238 - 6, 309, 1, 2, 0);
            // the stage's instruction in a box at the top, "5: Continue" below while it waits for 5
            GameUtil.drawMessageBar(-1, false);
            String text = GameScreens.wrapText(Strings.get(GameState.stateMessage), 220);
            GameStateHandler.fillRectWithBorder(4, 4, 232, GameUtil.countSegments(text) * 14 + 6, 5329233, true);
            GameCanvas.drawTextBlock(text, 120, 7, 14, 1, 1, 0, -1);
            GameCanvas.drawStatusIcon();
            BoardRenderer.drawTimerBar();
            return;
        }
        if (GameCanvas.trainingMode == 2) {
            GameCanvas.drawStatusIcon();
            BoardRenderer.drawTimerBar();
            return;
        }
        // Cleared each frame; a case that wants the HUD sets it back to true.
        GameCanvas.exitPending = false;
        switch (GameState.phase) {
            case 16: // '\020'
                GameHelper.updateMosaic();
                GameHelper.drawMosaic(400 - GameCanvas.cameraX, 96 - GameCanvas.cameraY, false);
                GameCanvas.graphics.setClip(0, 0, 240, 321);
                GameUtil.drawMessageBar(196, true);
                // After 99 ticks, or on key 4096, this phase hands over to state 2 and screen 107
                // and restarts at phase 1, subPhase 4.
                if (GameState.phaseTicks >= 99 || GameCanvas.isKeyPressed(4096)) {
                    GameCanvas.setState(2);
                    GameHelper.setScreen(107);
                    GameStateHandler.resetWipe();
                    GameState.phase = 1;
                    GameState.subPhase = 4;
                    return;
                }
                break;

            case 1: // '\001'
                if (GameState.subPhase == 0 && Player2.currentPlayer != null && Player2.currentPlayer.team.index != GameState.activeIndex) {
                    GameUtil.drawPlayerName(Player2.currentPlayer, true);
                }
                // Past tick 20 of the early sub-phases, the clip is widened one row below the
                // screen.
                if (GameState.subPhase <= 4 && GameState.phaseTicks > 20) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320 + 1);
                }
                if (GameState.phaseTicks <= 85) {
                    if (GameState.phaseTicks == 35) {
                        BoardRenderer.updateStatusText();
                    }
                    if (GameState.phaseTicks < 47) {
                        // frameCount is the banner's centre X. It slides in at 40 px per tick,
                        // rests at 120 from tick 17 to 26, and then slides out. For example, tick
                        // 15 gives 140 and tick 30 gives 0.
                        if (GameState.phaseTicks < 17) {
                            GameCanvas.frameCount = (236 + 24) - (GameState.phaseTicks - 12) * 40;
                        } else if (GameState.phaseTicks < 27) {
                            GameCanvas.frameCount = 120;
                        } else if (GameState.phaseTicks < 33) {
                            GameCanvas.frameCount = 120 - (GameState.phaseTicks - 15 - 12) * 40;
                        }
                        // Between ticks 18 and 26 the banner is hidden on two of every four ticks,
                        // so it blinks while at rest.
                        if (GameState.phaseTicks <= 17 || GameState.phaseTicks >= 27 || GameState.phaseTicks % 4 < 2) {
                            GameCanvas.aboutList.drawComposite(GameCanvas.graphics, 0, GameCanvas.frameCount - (GameCanvas.aboutList.widths[0] >> 1), 98, 0, 0, 0);
                        }
                    } else {
                        ScreenRenderer.scrollText();
                    }
                    if (GameState.phaseTicks == 85) {
                        GameCanvas.dialogText = null;
                        GameCanvas.dialogCode = 328;
                        // goalLog keeps six entries per goal, so this is the record of the last
                        // goal. For example, a 2-1 score gives 12. The code chooses string 336
                        // when that record's fields 0 and 2 differ, and otherwise 328 plus a
                        // random offset.
                        int lastGoal = (GameState.homeTeam.score + GameState.awayTeam.score - 1) * 6;
                        if (GameCanvas.goalLog[lastGoal] != GameCanvas.goalLog[lastGoal + 2]) {
                            GameCanvas.dialogCode = 336;
                        } else {
                            GameCanvas.dialogCode += GameUtil.randomRange(0, 3);
                        }
                        GameCanvas.dialogText = Strings.get(GameCanvas.dialogCode);
                        GameStateHandler.resetWipe();
                    }
                } else if (GameState.phaseTicks < 330) {
                    BoardRenderer.drawWipeTransition(234, GameCanvas.bannerHeight + 3, 320 - 265, 0x187b05);
                    if (GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 50) {
                        if (GameCanvas.labelHeight < 30) {
                            GameCanvas.textBaseY = 238;
                            GameCanvas.drawTextBlock(GameCanvas.dialogText, 50, 238, 13, 1, 0, 0, 3);
                        } else {
                            GameCanvas.graphics.setClip(0, 235, 240, GameCanvas.bannerHeight - 2);
                            GameCanvas.drawTextButton(GameCanvas.graphics, GameCanvas.hintText, 70, 246, 0, true, true);
                            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.hintSuffix, 101, 247, 1, 0, 0);
                        }
                        BoardRenderer.drawSprite(5, 235 + GameCanvas.bannerHeight - 50, 0);
                    }
                } else if (GameCanvas.showingDialog) {
                    GameHelper.drawMessageBox(GameCanvas.dialogText,0);
                }
                GameCanvas.exitPending = true;
                break;

            case 2: // '\002'
                if (GameState.subPhase == 5) {
                    ScreenRenderer.scrollText();
                }
                GameCanvas.exitPending = true;
                break;

            case 3: // '\003'
                if (GameState.subPhase == 5 && !GameState.isLocked) {
                    GameHelper.showMessage(245, 9);
                }

                if (GameState.subPhase == 0 && GameState.phaseTicks > 10) {
                    GameStateHandler.drawLocalizedText(191, 0, 298, 240, 20, 0);
                }
                GameCanvas.exitPending = true;
                break;

            case 4: // '\004'
                if (GameState.subPhase == 5) {
                    GameHelper.drawMessageBox((new StringBuffer()).append(Strings.get(238)).append(' ').append(Strings.get(239)).toString(), 1);
                }
                if (GameState.subPhase == 0 && GameState.phaseTicks > 10) {
                    GameStateHandler.drawLocalizedText(188, 0, 298, 240, 20, 0);
                }
                GameCanvas.exitPending = true;
                break;

            // Phases 3 to 7 share a pattern: a message at their stated sub-phase, and a scrolling
            // label in subPhase 0 after 10 or 15 ticks.
            case 5: // '\005'
                if (GameState.subPhase == 5) {
                    GameHelper.showMessage(189, 2);
                }
                if (GameState.subPhase == 0 && GameState.phaseTicks > 10) {
                    GameStateHandler.drawLocalizedText(189, 0, 298, 240, 20, 0);
                }
                GameCanvas.exitPending = true;
                break;

            case 6: // '\006'
                if (GameState.subPhase == 1 && !GameState.isLocked) {
                    GameHelper.showMessage(190, 3);
                }
                if (GameState.subPhase == 0 && GameState.phaseTicks > 15) {
                    GameStateHandler.drawLocalizedText(193, 0, 298, 240, 20, 0);
                }
                GameCanvas.exitPending = true;
                break;
            case 7:
                if (GameState.subPhase == 1 && !GameState.isLocked) {
                    if (GameCanvas.showingDialog) {
                        GameHelper.drawMessageBox(GameCanvas.dialogText, 0);
                    } else if (GameState.bookedPlayer != null && GameState.bookedPlayer.cardCount != 0) {
                        GameHelper.drawMessageBox(GameCanvas.dialogText = GameCanvas.playerNames[GameState.bookedPlayer.team.index][GameState.bookedPlayer.number], 0);
                        if (GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 29) {
                            int iconX;
                            // The card icon is clipped to 10x12 just right of the measured name,
                            // 74 px plus its width. The strip is shifted by cardCount*12 to pick
                            // the cell.
                            GameCanvas.graphics.setClip(iconX = GameUtil.measureText(GameCanvas.dialogText, 1) + (124 - 50), 145, 10, 12);
                            GameCanvas.graphics.drawImage(GameCanvas.iconImage, iconX - 1, 109 - GameState.bookedPlayer.cardCount * 12, 20);
                        }
                    }
                }

                if (GameState.subPhase == 0 && GameState.phaseTicks > 15) {
                    GameStateHandler.drawLocalizedText(194, 0, 298, 240, 20, 0);
                }
                GameCanvas.exitPending = true;
                break;

            case 8: // '\b'
                // subPhase 0 shows label 192, except when matchPeriod is 99 with a non-zero
                // penaltyIndex.
                if (GameState.subPhase == 0 && (GameCanvas.matchPeriod != 99 || (GameCanvas.matchPeriod == 99 && GameState.penaltyIndex == 0))) {
                    GameCanvas.graphics.setColor(0);
                    GameStateHandler.drawLocalizedText(192, 0, 298, 240, 20, 0);
                }
                if (GameState.subPhase == 1 && !GameState.isLocked && GameState.bookedPlayer != null && GameState.bookedPlayer.cardCount != 0) {
                    GameHelper.drawMessageBox(GameCanvas.dialogText = GameCanvas.playerNames[GameState.bookedPlayer.team.index][GameState.bookedPlayer.number], 0);
                    if (GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 29) {
                        int iconX;
                        GameCanvas.graphics.setClip(iconX = GameUtil.measureText(GameCanvas.dialogText, 1) + (124 - 50), 145, 10, 12);
                        GameCanvas.graphics.drawImage(GameCanvas.iconImage, iconX - 1, 109 - GameState.bookedPlayer.cardCount * 12, 20);
                    }

                }
                if (GameState.subPhase == 5 && GameState.activeIndex == 1) {
                    Sprite leader = GameState.homeTeam.players[0];
                    // The direction marker is projected 0x1e00 above or 0x1400 below the first
                    // home player, on the left. It moves 1280 to the right when matchPeriod is not
                    // 99 and the ball holder's team is not on the left side. Its sequence is only
                    // reset when it changes, so the animation keeps running.
                    if (GameState.moveDir == -1) {
                        GameCanvas.projectPoint(leader.posX - 32 * 40, leader.posY - 0x1e00, 0);
                        if (GameCanvas.matchPeriod != 99 && !GameState.ballHolder.team.isLeftSide) {
                            GameCanvas.projectPoint(leader.posX + 32 * 40, leader.posY - 0x1e00, 0);
                        }
                        Sprite.ballMarkSprite.screenX = GameCanvas.screenX;
                        Sprite.ballMarkSprite.screenY = GameCanvas.screenY;
                        if (Sprite.ballMarkSprite.seqIndex != 37) {
                            Sprite.ballMarkSprite.setSequence(37, true);
                        }
                        Sprite.ballMarkSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                        Sprite.ballMarkSprite.advanceFrame();
                    } else if (GameState.moveDir == 1) {
                        GameCanvas.projectPoint(leader.posX - 32 * 40, leader.posY + 0x1400, 0);
                        if (GameCanvas.matchPeriod != 99 && !GameState.ballHolder.team.isLeftSide) {
                            GameCanvas.projectPoint(leader.posX + 32 * 40, leader.posY + 0x1400, 0);
                        }
                        Sprite.ballMarkSprite.screenX = GameCanvas.screenX;
                        Sprite.ballMarkSprite.screenY = GameCanvas.screenY;
                        if (Sprite.ballMarkSprite.seqIndex != 38) {
                            Sprite.ballMarkSprite.setSequence(38, true);
                        }
                        Sprite.ballMarkSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                        Sprite.ballMarkSprite.advanceFrame();
                    }
                }

                // Draws the kick grid: five 30 px columns and one row per team, with team badges 0
                // and 1 on the left.
                if (GameCanvas.matchPeriod == 99 && GameState.penaltyIndex != 0 && GameState.subPhase == 0) {
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameCanvas.graphics.setColor(0xffffff);
                    GameCanvas.graphics.fillRect(32, 221, 180, 40);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameCanvas.graphics.setColor(0x333333);
                    GameCanvas.graphics.drawLine(65, 240, 211, 240);
                    GameCanvas.graphics.drawLine(32, 261, 211, 261);
                    GameCanvas.graphics.setColor(0x5a5a5a);
                    GameCanvas.graphics.fillRect(32, 206, 180, 15);
                    GameCanvas.graphics.setColor(0x333333);
                    for (int column = 0; column < 5; column++) {
                        GameCanvas.graphics.drawLine(65 + column * 30, 221, 65 + column * 30, 260);
                    }
                    GameCanvas.drawIconButton(GameCanvas.graphics, 0, 37, 224, 0, true, true);
                    GameCanvas.drawIconButton(GameCanvas.graphics, 1, 37, 244, 0, true, true);
                    GameCanvas.drawLocalizedText(GameCanvas.graphics, 192, 120, 210, 1, 1, 0);
                    int shot;
                    // Shows (penaltyIndex-1) % 10 + 1 marks, alternating rows per shot, in column
                    // shot/2. For example, penaltyIndex 7 gives seven marks, the last in column 3
                    // of row 0. Sequence 32 or 31 follows kickResults.
                    for (shot = 0; shot < (GameState.penaltyIndex - 1) % 10 + 1; shot++) {
                        Sprite.ballMarkSprite.setSequence(GameState.kickResults[shot] ? 32 : 31, false);
                        Sprite.ballMarkSprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, 78 + 30 * (shot / 2), 229 + 19 * (shot % 2), false, false, Sprite.ballMarkSprite.compositeId, 0);
                    }

                }
                break;

            case 9: // '\t'
                GameUtil.drawMessageBar(196, true);
                // In gameMode 5 this phase also moves the camera and redraws the sprites itself.
                if (GameCanvas.gameMode == 5) {
                    GameHelper.updateViewport(GameCanvas.cameraX, GameCanvas.cameraY);
                    ScreenRenderer.updateSprites();
                }

                // The status text scrolls until tick 77, the wipe restarts at 77, and from then on
                // the dialog text shows while labelHeight is 5..74.
                if (GameState.phaseTicks < 77) {
                    ScreenRenderer.scrollText();
                } else if (GameState.phaseTicks == 77) {
                    GameStateHandler.resetWipe();
                } else {
                    BoardRenderer.drawWipeTransition(150, GameCanvas.bannerHeight + 3, 320 - 240, 0x187b05);
                    if (GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 75) {
                        GameCanvas.drawTextBlock(GameCanvas.dialogText, 70, 154, 13, 1, 0, 0, -1);
                        BoardRenderer.drawSprite(5, 181 + GameCanvas.bannerHeight - 50 - 29, 0);
                    }
                }
                break;

            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 19: // '\023'
            case 20: // '\024'
                {
                    // Phase 11 draws one mosaic. Phase 13 draws two until tick 300, loading mosaic
                    // 1 and 3 into the two spots in an order set by isSwapped.
                    if (GameState.phase == 11 || GameState.phase == 13) {
                        if (GameState.phase == 11) {
                            GameHelper.updateMosaic();
                            GameHelper.drawMosaic(400 - GameCanvas.cameraX, 96 - GameCanvas.cameraY, false);
                        } else if (GameState.phaseTicks < 300) {
                            if (GameCanvas.isSwapped) {
                                GameHelper.loadMosaic(1, 1);
                            } else {
                                GameHelper.loadMosaic(3, 1);
                            }
                            GameHelper.drawMosaic(650 - GameCanvas.cameraX, 500 - GameCanvas.cameraY, true);
                            if (GameCanvas.isSwapped) {
                                GameHelper.loadMosaic(3, 1);
                            } else {
                                GameHelper.loadMosaic(1, 1);
                            }
                            GameHelper.drawMosaic(960 - GameCanvas.cameraX, 391 - GameCanvas.cameraY, true);
                        }
                        GameUtil.drawMessageBar(196, true);
                        GameCanvas.graphics.setClip(0, 30, 240, 236 + 24);
                    }
                    int scene;
                    // scene is 0, 1, 2, 8 or 9 for phases 11, 12, 13, 19 and 20. view starts equal
                    // to scene and may be switched to 2 below. Phase 13 (scene 2) stops after its
                    // mosaics.
                    int view = scene = GameState.phase - 11;
                    if (scene != 2) {
                        if (scene != 0) {
                            GameUtil.drawMessageBar(196, false);
                            // At tick 286, scene 1 starts phase 20 and ends this frame's phase
                            // drawing.
                            if (scene == 1 && GameState.phaseTicks == 286) {
                                GameLogic.startPhase(20, GameState.attackSide, 0, 0);
                                break;
                            }
                            // The bottom banner shows between ticks 6 and 265 and between 287 and
                            // 545. The loading bar runs up to tick 279 and resumes after 286, and
                            // the wipe restarts at 280.
                            if (GameState.phaseTicks > 5 && GameState.phaseTicks < 266 || GameState.phaseTicks > 286 && GameState.phaseTicks < 546) {
                                GameCanvas.graphics.setClip(0, 0, 240, 320);
                                GameCanvas.graphics.setColor(5329233);
                                GameCanvas.graphics.fillRect(0, 200, 240, 30);
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.drawRect(-1, 199, 242, 31);
                            }
                            if (GameState.phaseTicks > 5 && GameState.phaseTicks < 280) {
                                GameUtil.drawLoadingBar(70, 212, 0, 3, 255);
                            }
                            if (GameState.phaseTicks - 280 == 0) {
                                GameStateHandler.resetWipe();
                            }
                            if (GameState.phaseTicks > 286) {
                                GameUtil.drawLoadingBar(70, 212, 0, 3, 255);
                            }
                        }
                        // Scenes other than 0 draw their main view only from tick 10 to 270, and
                        // again from 291 to 549 as view 2.
                        if ((GameState.phaseTicks < 10 || GameState.phaseTicks > 270) && scene != 0) {
                            if (GameState.phaseTicks <= 290 || GameState.phaseTicks >= 550) {
                                break;
                            }
                            view = 2;
                        }
                        if (view == 0) {
                            // Ticks 10..29 show both team names and badges around a central image.
                            // labelHeight grows by one each of these ticks.
                            if (GameState.phaseTicks >= 10 && GameState.phaseTicks < 30) {
                                GameCanvas.labelHeight++;
                                GameCanvas.graphics.setColor(5329233);
                                GameCanvas.graphics.fillRect(0, 58, 240, 60);
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 56, 240, 2);
                                GameCanvas.graphics.fillRect(0, 118, 240, 2);
                                Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics, 68, 0, 112, 83, 0, 0);
                                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.menuHeaders[GameState.selectedTeam], 8, 63, 1, 0, 0);
                                GameCanvas.drawIconButton(GameCanvas.graphics, GameState.selectedTeam, 8 + GameCanvas.menuHeaders[GameState.selectedTeam].length() * 9 + 1, 61, 0, true, true);
                                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.menuHeaders[GameState.otherTeam], 235, 104, 1, 2, 0);
                                GameCanvas.drawIconButton(GameCanvas.graphics, GameState.otherTeam, 225 - (GameCanvas.menuHeaders[GameState.otherTeam].length() - 1) * 9 - 25, 102, 0, true, true);
                                break;
                            }
                            if (GameState.phaseTicks == 30) {
                                GameStateHandler.resetWipe();
                                break;
                            }
                            if (GameState.phaseTicks > 30) {
                                BoardRenderer.drawWipeTransition(188, GameCanvas.bannerHeight + 3, 80, 0x187b05);
                                if (GameCanvas.labelHeight > 4 && GameCanvas.labelHeight < 75) {
                                    // elapsed counts from labelHeight 4 and is pinned at 0 unless
                                    // scrollPending is set.
                                    int elapsed = GameCanvas.labelHeight - 4;
                                    if (!GameCanvas.scrollPending) {
                                        elapsed = 0;
                                    }
                                    // A line period is 20 ticks for dialog 314 and 15 otherwise.
                                    int linePeriod = 62 / (GameCanvas.dialogCode == 314 ? 3 : 4);
                                    GameCanvas.textBaseY = 194;
                                    GameCanvas.graphics.setClip(50, 189, 240, GameCanvas.bannerHeight + 3 - 2);
                                    GameCanvas.textClipped = true;
                                    // Scroll the text up one line per period after a short delay
                                    int remaining = GameCanvas.drawTextBlock(GameCanvas.dialogText, 50,
                                            185 - (elapsed <= 10 ? 0
                                            : (elapsed - 10) % linePeriod < 13 ? (elapsed - 10) % linePeriod + (elapsed - 10) / linePeriod * 13
                                            : (elapsed - 10) / linePeriod * 13 + 13), 13, 1, 0, 0, 3);
                                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                                    GameCanvas.textClipped = false;
                                    // Once drawTextBlock reports 3 or fewer remaining,
                                    // scrollPending is cleared, and from then elapsed is pinned to
                                    // 0.
                                    if (GameCanvas.scrollPending && remaining <= 3) {
                                        GameCanvas.scrollPending = false;
                                    }
                                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                                    BoardRenderer.drawSprite(5, 191, 0);
                                }
                            }
                            break;
                        }
                        if (view != 8 && view != 9) {
                            // Views 1 and 2 draw one team's pitch diagram. The team is view-1 when
                            // swapped and 2-view otherwise.
                            int side = GameCanvas.isSwapped ? view - 1 : 2 - view;
                            int inset = 0;
                            int height = 110;
                            int width = 160;
                            int top = 75;
                            // Sets up a 160 px wide trapezoid whose top edge is at y 75 and base
                            // at y 180. The zero inset gives both edges the same width.
                            GameCanvas.originX = 40;
                            GameCanvas.originY = top;
                            GameCanvas.spanH = width;
                            GameCanvas.spanW = height;
                            GameCanvas.startX = GameCanvas.originX + inset;
                            GameCanvas.startY = GameCanvas.originY;
                            GameCanvas.spanX = GameCanvas.spanH - (inset << 1);
                            GameCanvas.baseX = GameCanvas.originX;
                            GameCanvas.baseY = GameCanvas.originY + GameCanvas.spanW - 5;
                            GameCanvas.baseSpan = GameCanvas.spanH;
                            int team = side;
                            GameCanvas.graphics.setClip(0, 0, 240, 320);
                            if (GameCanvas.activeIcon != null && GameCanvas.gameMode == 4) {
                                GameCanvas.graphics.setColor(5329233);
                                GameCanvas.graphics.fillRect(0, 33, 240, 24);
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.drawRect(-1, 32, 242, 25);
                                GameCanvas.drawIconButton(GameCanvas.graphics, team, 55, 38, 0, true, true);
                                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.menuHeaders[team], 80, 41, 1, 0, 0);
                                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.labels[team], 200, 41, 1, 2, 0);
                            }
                            GameCanvas.graphics.setColor(0xffffff);
                            GameCanvas.graphics.setClip(0, 0, 240, 320);
                            GameCanvas.graphics.drawLine(GameCanvas.startX, GameCanvas.startY, GameCanvas.startX + GameCanvas.spanX, GameCanvas.startY);
                            GameCanvas.graphics.drawLine(GameCanvas.baseX, GameCanvas.baseY, GameCanvas.baseX + GameCanvas.baseSpan, GameCanvas.baseY);
                            GameCanvas.graphics.drawLine(GameCanvas.startX, GameCanvas.startY, GameCanvas.baseX, GameCanvas.baseY);
                            GameCanvas.graphics.drawLine(GameCanvas.startX + GameCanvas.spanX, GameCanvas.startY, GameCanvas.baseX + GameCanvas.baseSpan, GameCanvas.baseY);
                            // The penalty box uses pitch points at depths 465 and 528 and ±74
                            // across. The larger area uses 358 and 528 and ±190. Each line ends at
                            // the top edge's Y.
                            BoardRenderer.projectPitchPoint(team, 465, -74);
                            int boxX = GameCanvas.projX;
                            int boxY = GameCanvas.projY;
                            BoardRenderer.projectPitchPoint(team, 528, -74);
                            GameCanvas.graphics.drawLine(boxX, boxY, GameCanvas.projX, GameCanvas.startY);
                            BoardRenderer.projectPitchPoint(team, 465, 74);
                            GameCanvas.graphics.drawLine(boxX, boxY, GameCanvas.projX, GameCanvas.projY);
                            int boxEndX = GameCanvas.projX;
                            int boxEndY = GameCanvas.projY;
                            BoardRenderer.projectPitchPoint(team, 528, 74);
                            GameCanvas.graphics.drawLine(boxEndX, boxEndY, GameCanvas.projX, GameCanvas.startY);
                            BoardRenderer.projectPitchPoint(team, 358, -190);
                            int areaX = GameCanvas.projX;
                            int areaY = GameCanvas.projY;
                            // The arc at the top centre is clipped to a 20x20 square at y 71, so
                            // only part of it shows.
                            GameCanvas.graphics.setClip(GameCanvas.startX + (GameCanvas.spanX >> 1) - 7, 71, 20, 20);
                            GameCanvas.graphics.drawArc(GameCanvas.startX + (GameCanvas.spanX >> 1) - 7, areaY - 6, 14, 10, 0, -180);
                            GameCanvas.graphics.setClip(0, 0, 240, 320);
                            BoardRenderer.projectPitchPoint(team, 528, -190);
                            GameCanvas.graphics.drawLine(areaX, areaY, GameCanvas.projX, GameCanvas.startY);
                            BoardRenderer.projectPitchPoint(team, 358, 190);
                            GameCanvas.graphics.drawLine(areaX, areaY, GameCanvas.projX, GameCanvas.projY);
                            int areaEndX = GameCanvas.projX;
                            int areaEndY = GameCanvas.projY;
                            BoardRenderer.projectPitchPoint(team, 528, 190);
                            GameCanvas.graphics.drawLine(areaEndX, areaEndY, GameCanvas.projX, GameCanvas.startY);
                            GameCanvas.graphics.drawArc(GameCanvas.baseX + (GameCanvas.baseSpan >> 1) - 20, GameCanvas.baseY - 20, 40, 38, 0, 180);
                            int elapsed;
                            // elapsed counts from tick 10 for view 1 and from tick 290 for view 2.
                            // It shows the team name for 18 ticks, then string 195 with the team
                            // label for 18 more, then the players.
                            if ((elapsed = view == 1 ? GameState.phaseTicks - 10 : GameState.phaseTicks - 280 - 10) >= 0 && elapsed < 18) {
                                GameCanvas.drawText(GameCanvas.graphics, GameCanvas.menuHeaders[side], 105, 200 + GameCanvas.charWidths[1], 1, 0, 0);
                            } else if (elapsed >= 18 && elapsed < 36) {
                                GameCanvas.drawText(GameCanvas.graphics, (new StringBuffer()).append(Strings.get(195)).append(": ").append(GameCanvas.labels[side]).toString(), 105, 200 + GameCanvas.charWidths[1], 1, 0, 0);
                            }
                            for (int index = 0; index < 11; index++) {
                                Player2 player;
                                int column = -16 + ((player = GameState.teams[side].players[index]).formationX + 16) / 2;
                                // A new player appears every 20 ticks from elapsed 36, and each
                                // player at or below shown stays drawn. Integer division truncates
                                // toward zero, so shown is already 0 from elapsed 17.
                                int shown = (elapsed - 36) / 20;
                                // X goes in as a negated column derived from formationX and Y as
                                // formationY, each scaled by 32. The projected X is mirrored
                                // across the 240 px screen.
                                BoardRenderer.projectPitchPoint(side, -(column << 5), player.formationY << 5);
                                if (shown >= index) {
                                    // The newest player blinks on 5 of every 10 ticks, timed from
                                    // tick 0 for side 0 and from tick 280 otherwise.
                                    GameUtil.drawSprite(240 - GameCanvas.projX, GameCanvas.projY, player.role, shown == index && (side == 0 ? GameState.phaseTicks % 10 < 5 : (GameState.phaseTicks - 280) % 10 < 5));
                                }
                                if (shown == index && elapsed >= 36 && elapsed < 250) {
                                    GameCanvas.drawText(GameCanvas.graphics, (new StringBuffer()).append(Strings.get(197 + player.role)).append(Strings.get(403)).append(GameCanvas.playerNames[side][index]).toString(), 105, 200 + GameCanvas.charWidths[1], 1, 0, 0);
                                }
                            }
                            if (GameState.phase - 11 > 0 && elapsed < 250) {
                                BoardRenderer.drawSprite(5, 178, 0);
                                GameCanvas.drawIconButton(GameCanvas.graphics, side, 70, 209, 0, true, true);
                            }
                            break;
                        }
                        // Scenes 8 and 9 list the eleven players of one team, 12 px apart from y
                        // 34. Scene 8 uses the selected team and scene 9 the other.
                        int team = scene == 8 ? GameState.selectedTeam : 1 - GameState.selectedTeam;
                        GameCanvas.graphics.setColor(5329233);
                        GameCanvas.graphics.fillRect(44, 28, 152, 150);
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.drawRect(44, 28, 151, 150);
                        GameCanvas.graphics.fillRect(44, 179, 152, 1);
                        int lineY = 34;
                        for (int index = 0; index < 11; index++) {
                            Player2 member = GameState.teams[team].players[index];
                            GameCanvas.drawText(GameCanvas.graphics, (new StringBuffer()).append(Strings.get(197 + member.role)).append(Strings.get(403)).append(GameCanvas.playerNames[team][index]).toString(), 67, lineY, 1, 0, 0);
                            lineY += 12;
                        }
                        if (GameState.phaseTicks - 10 >= 0) {
                            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.menuHeaders[team], 105, 200 + GameCanvas.charWidths[1], 1, 0, 0);
                            GameCanvas.drawIconButton(GameCanvas.graphics, team, 70, 209, 0, true, true);
                        }
                    }
                    break;
                }

            case 14: // '\016'
            case 15: // '\017'
                GameUtil.drawMessageBar(196, true);
                break;

            case 10: // '\n'
            case 17: // '\021'
            case 18: // '\022'
            default:
                GameCanvas.exitPending = true;
                break;
        }

        // draw game information
        if (GameCanvas.exitPending) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            if (GameCanvas.matchPeriod != 99) {
                if ((Sprite.mode == 1 || Sprite.mode == 10) && !Sprite.pastTarget) {
                    GameCanvas.projectPoint(Sprite.aimX, Sprite.aimY, 0);
                    Sprite.ballMarkSprite.screenX = GameCanvas.screenX;
                    Sprite.ballMarkSprite.screenY = GameCanvas.screenY;
                    Sprite.ballMarkSprite.setSequence(20, true);
                    Sprite.ballMarkSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                GameUtil.drawHud();
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.graphics.drawImage(GameCanvas.barImage, 5, 10, 0);
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.drawLine(5, 9, 104, 9);
                GameCanvas.graphics.drawLine(5, 23, 104, 23);
                GameCanvas.drawStatusIcon();
                BoardRenderer.updateOverlay();
            } else {
                GameCanvas.drawStatusIcon();
            }

        } else if (GameState.phase == 8 && GameState.subPhase > 3) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            if (GameCanvas.matchPeriod != 99) {
                GameUtil.drawHud();
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.graphics.drawImage(GameCanvas.barImage, 5, 10, 0);
                GameCanvas.graphics.setColor(0x277d7);
                GameCanvas.graphics.drawLine(5, 9, 104 + 1, 9);
                GameCanvas.graphics.drawLine(5, 23, 104 + 1, 23);
            }
            GameCanvas.drawStatusIcon();
        } else if ((GameState.phase == 7 || GameState.phase == 3 || GameState.phase == 6 || GameState.phase == 5 || GameState.phase == 4) && GameState.subPhase > 5) {
            GameUtil.drawHud();
            GameCanvas.drawStatusIcon();
        }
        // The timer bar is drawn on every path that reaches here. The final clip leaves one extra
        // row below the screen.
        BoardRenderer.drawTimerBar();
        GameCanvas.graphics.setClip(0, 0, 240, 320 + 1);
    }
        
    // Steps the recorded replay forward or backward by one chunk and draws the stored sprites.
    public static boolean replayRecording() {
        try {
            // Returns false at once unless auto-play is on, key 68 is pressed or held, or
            // returnToMenu is set. 68 is 4 + 64, the two step keys tested below.
            if (!GameCanvas.isSelectingTarget && !GameCanvas.isKeyPressed(68) && !GameCanvas.isKeyHeld(68) && !GameCanvas.returnToMenu) {
                return false;
            }
            if (GameCanvas.isSelectingTarget) {
                // During auto-play, the loop spins for 80 ms before each step, which sets the
                // playback rate.
                long wait = System.currentTimeMillis() + 80L;
                while (System.currentTimeMillis() < wait) {
                }
            }
            // Stepping forward reads the chunk length from the head slot at replayPos. It returns
            // true, ending auto-play, when replayPos reaches replayEnd.
            if ((!GameCanvas.isSelectingTarget && (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyHeld(4))) || GameCanvas.isSelectingTarget) {
                if (GameCanvas.replayPos == GameCanvas.replayEnd) {
                    GameCanvas.isSelectingTarget = false;
                    return true;
                }
                GameCanvas.chunkLength = GameCanvas.replayBuffer[GameCanvas.replayPos];
                // historyDepth counts forward steps, so a backward step cannot go earlier than
                // where stepping began.
                GameCanvas.historyDepth++;
                // A chunk that crosses index 1290 is copied as its tail first and then the part
                // from index 0.
                if (GameCanvas.replayPos + GameCanvas.chunkLength < 1290) {
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPos, GameCanvas.replayRecord, 0, GameCanvas.chunkLength);
                } else {
                    int copyLen = 1290 - GameCanvas.replayPos;
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPos, GameCanvas.replayRecord, 0, copyLen);
                    System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.replayRecord, copyLen, GameCanvas.chunkLength - copyLen);
                }
                if ((GameCanvas.replayPos += GameCanvas.chunkLength) >= 1290) {
                    GameCanvas.replayPos -= 1290;
                }
            } else if (!GameCanvas.isSelectingTarget && (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyHeld(64))) {
                // Stepping back stops at replayStart, or when no forward steps remain to undo.
                if (GameCanvas.replayPos == GameCanvas.replayStart) {
                    return false;
                }
                if (GameCanvas.historyDepth <= 0) {
                    return false;
                }
                GameCanvas.historyDepth--;
                int prevIndex;
                // The trailing length slot of the previous chunk sits at replayPos - 1, wrapped
                // into 0..1289.
                if ((prevIndex = GameCanvas.replayPos - 1) < 0) {
                    prevIndex += 1290;
                }
                GameCanvas.chunkLength = GameCanvas.replayBuffer[prevIndex];
                if (GameCanvas.replayPos - GameCanvas.chunkLength >= 0) {
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPos - GameCanvas.chunkLength, GameCanvas.replayRecord, 0, GameCanvas.chunkLength);
                } else {
                    // When the chunk starts before index 0, the replayPos shorts from 0 fill the
                    // record's end. The first chunkLength - replayPos shorts come from the
                    // buffer's end.
                    System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.replayRecord, GameCanvas.chunkLength - GameCanvas.replayPos, GameCanvas.replayPos);
                    System.arraycopy(GameCanvas.replayBuffer, 1290 - (GameCanvas.chunkLength - GameCanvas.replayPos), GameCanvas.replayRecord, 0, GameCanvas.chunkLength - GameCanvas.replayPos);
                }
                if ((GameCanvas.replayPos -= GameCanvas.chunkLength) < 0) {
                    GameCanvas.replayPos += 1290;
                }
            }
            // The chunk's stored camera position is applied before its records are drawn.
            GameHelper.updateViewport(GameCanvas.replayRecord[1], GameCanvas.replayRecord[2]);
            // Each 4-short record packs sheet id and palette as high and low byte, X and Y doubled
            // with a flip flag in bit 0, and the frame. The final slot, the trailing length, is
            // excluded.
            for (int offset = 3; offset < GameCanvas.chunkLength - 1; offset += 4) {
                int sprId = GameCanvas.replayRecord[offset] >> 8;
                int pal = GameCanvas.replayRecord[offset] & 0xff;
                int screenX = GameCanvas.replayRecord[offset + 1] >> 1;
                int screenY = GameCanvas.replayRecord[offset + 2] >> 1;
                boolean flipH = (GameCanvas.replayRecord[offset + 1] & 1) == 1;
                boolean flipV = (GameCanvas.replayRecord[offset + 2] & 1) == 1;
                short frame = GameCanvas.replayRecord[offset + 3];
                SpriteSheet.sheets[sprId].drawCompositeWithPalette(GameCanvas.graphics, screenX, screenY, flipH, flipV, frame, pal);
            }

        } catch (Exception ex) {

        }
        // Any exception during stepping or drawing is caught, and the call returns false.
        return false;
    }

    // Starts the replay chunk of this frame: its viewport, then the draw records of Sprite.draw.
    public static void resetChunk() {
        // Three slots are reserved: the length in 0 and the camera X and Y in 1 and 2. Records are
        // appended from index 3.
        GameCanvas.chunkLength = 3;
        GameCanvas.replayRecord[1] = (short) GameCanvas.cameraX;
        GameCanvas.replayRecord[2] = (short) GameCanvas.cameraY;
    }

    // No replay recording in the menus, while reloading, while a replay is shown, or after play stopped (the replay ends there).
    public static boolean isRecordingOff() {
        return GameCanvas.gameMode == 2 || GameCanvas.gameMode == 5 || GameCanvas.isSelectingTarget || GameState.phase != 0;
    }

    public static void scrollText() {
        // Nothing is drawn while statusText is null.
        if (GameCanvas.statusText != null) {
            GameStateHandler.drawScrollingText(GameCanvas.statusText, 0, 298, 240, 20, 0);
        }
    }
}
