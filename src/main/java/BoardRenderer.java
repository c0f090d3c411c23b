/*
 * Holds static helpers that read and write shared fields in GameCanvas, GameState and Player2:
 * they wrap menu indexes, draw interface pieces, move players in the lineup, end match periods,
 * simulate tournament rounds, build ranking tables and save or load a record store. Tournament
 * data moves in a fixed order. buildFixtures pairs the slots for the current matchday and picks
 * the user's opponent. simulateRound then calls playFixture for each pairing, which writes scores
 * into fixtures and standings; at the end of the group stage it sorts each group into bracket.
 * buildStatRankings must fill rankTable before drawStatRankings reads it, and drawStatsChart and
 * drawHexagon share the polyX/polyY vertex buffers and the cosValue/sinValue factors.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class BoardRenderer {

	/**
	 * Moves index one step when either key is held and wraps it into 0..count-1; count must be
	 * positive or the remainder throws ArithmeticException. If both keys are held, decKey wins.
	 * Example with count 5: index 0 with decKey gives 4, and index 4 with incKey gives 0.
	 */
	public static int wrapIndex(final int decKey, final int incKey, final int index, final int count,
			final boolean redraw) {
		int result = index;
		if (GameCanvas.isKeyPressed(decKey) || GameCanvas.isKeyPressed(incKey)) {
			int stepped;
			if (GameCanvas.isKeyPressed(decKey)) {
				result = (stepped = result - 1);
			} else {
				result = (stepped = result + 1);
			}
			// Adding count before taking the remainder keeps the result non-negative, because
			// Java's % takes the sign of the dividend: -1 % 5 is -1, but (-1 + 5) % 5 is 4.
			result = (stepped + count) % count;
			// Can only turn canvasVisible on; when redraw is false the flag keeps its old value.
			GameCanvas.canvasVisible = redraw ? true : GameCanvas.canvasVisible;
		}
		return result;
	}

	/**
	 * Draws string 291 as a block of text that scrolls upward by scrollSpeed on each call and
	 * restarts from the bottom once it has left the panel.
	 */
	public static void drawTicker(final int x, final int y) {
		final String text = Strings.get(291);
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		// Screen 113 gets no framed panel behind the text.
		if (GameCanvas.currentScreen != 113) {
			GameStateHandler.fillRectWithBorder(9, 83, 223, 164, 16777215,
					true);
		}
		GameCanvas.graphics.setColor(16777215);
		int lineCount;
		if (GameCanvas.currentScreen == 119
				|| (GameCanvas.currentScreen == 113 && GameCanvas.idleTicks > 55)) {
			lineCount = GameCanvas.drawCredits(text, GameCanvas.listOffsetY);
		} else {
			lineCount = GameCanvas.drawCredits(text, GameCanvas.listOffsetY);
		}
		// The offset moves after the draw, so each frame shows the position from the previous
		// call.
		GameCanvas.listOffsetY -= GameCanvas.scrollSpeed;
		// Lines are 12 pixels apart. With 10 lines the block is 120 pixels tall, so the offset
		// resets to 247 once it drops below -43, which is when the last line passes y 77.
		if (GameCanvas.listOffsetY + lineCount * 12 < 77) {
			GameCanvas.listOffsetY = 247;
		}
	}

	/**
	 * Swaps two lineup positions after checking the rules. Slots below 11 and slots 11 and up are
	 * handled differently, and at least one slot must be below 11. Inside a match, lineupOrder
	 * entries of 11 or more act as cross-links between slots and are kept consistent on both ends.
	 * Outside a match, only the flag check and GameStateHandler.swapPlayers take part.
	 */
	static void changeLineup(final int first, final int second) {
		int low = first;
		int high = second;
		// Swapping a slot with itself, or swapping two slots that are both 11 or above, does
		// nothing.
		if (first != second && (first < 11 || second < 11)) {
			// After this step low <= high, so every later test can treat high as the one that may
			// be 11 or more.
			if (first > second) {
				low = second;
				high = first;
			}
			// A move into slot 11 or above is refused when substitutionsLeft is zero, when that
			// slot's entry is 16 or more, or when the lower slot's player has a non-zero outFlag.
			if (high >= 11 && (GameCanvas.substitutionsLeft == 0
					|| GameCanvas.lineupOrder[high] >= 16
					|| GameState.homeTeam.players[low].outFlag != 0)) {
				return;
			}
			if (GameCanvas.inMatch) {
				int lowFree;
				if (low < 11) {
					// Below 11 the flag comes from the player's role. From 11 upward it comes from
					// the low three bits of byte 7 in that slot's 12-byte spriteData record, which
					// has no 192-byte side offset and so belongs to side 0.
					lowFree = GameState.teams[0].players[low].role == 0 ? 1 : 0;
				} else {
					lowFree = (GameCanvas.spriteData[low * 12 + 7] & 7) == 0 ? 1 : 0;
				}
				// highTaken defaults to 1. When both slots are below 11, the swap therefore goes
				// ahead only if the lower slot's player has a non-zero role.
				int highTaken = 1;
				if (high >= 11) {
					highTaken = (GameCanvas.spriteData[high * 12 + 7] & 7) != 0 ? 1 : 0;
				}
				// Continues only when exactly one of lowFree and highTaken is set; if both are set
				// or both are clear, the method returns.
				if (lowFree != 0) {
					if (highTaken != 0) {
						return;
					}
				} else if (highTaken == 0) {
					return;
				}
				if (high >= 11) {
					byte outside = 0;
					// Counts how many of the five entries at lineupOrder[11..15] are below 11 or
					// at least 16. The loop stops as soon as the count passes 2, because only
					// "more than two" matters below.
					for (int k = 0; k < 5; ++k) {
						if ((GameCanvas.lineupOrder[k + 11] < 11)
								|| (GameCanvas.lineupOrder[k + 11] >= 16)) {
							++outside;
						}
						if (outside > 2) {
							break;
						}
					}
					// With more than two such entries, a starter (entry below 11) may not be
					// swapped for a slot whose entry is above 10.
					if (outside > 2 && GameCanvas.lineupOrder[low] < 11
							&& GameCanvas.lineupOrder[high] > 10) {
						return;
					}
					byte linked;
					// If the lower slot already links to another slot above 10, and not to high,
					// that link is undone first. The lower slot takes back the linked slot's
					// entry, and the linked slot points back to itself.
					if ((linked = GameCanvas.lineupOrder[low]) > 10 && linked != high) {
						GameCanvas.lineupOrder[low] = GameCanvas.lineupOrder[linked];
						GameCanvas.lineupOrder[linked] = linked;
					}
					// Compares against the original link value, not the entry rewritten just
					// above. Starter entries are swapped through swapPlayers; otherwise the two
					// entries are exchanged directly and mirrored into lineupCopy.
					if (linked != high && GameCanvas.lineupOrder[high] < 11) {
						GameStateHandler.swapPlayers(GameCanvas.lineupOrder[low], GameCanvas.lineupOrder[high]);
					} else {
						final byte held = GameCanvas.lineupOrder[low];
						GameCanvas.lineupOrder[low] = GameCanvas.lineupOrder[high];
						GameCanvas.lineupOrder[high] = held;
						GameCanvas.lineupCopy[low] = GameCanvas.lineupOrder[low];
						GameCanvas.lineupCopy[high] = GameCanvas.lineupOrder[high];
					}
					// Raises hasOverlay after a swap involving slot 11 or above; the plain
					// in-match swap below does not set it.
					GameCanvas.hasOverlay = true;
					return;
				}
				// Both entries are read before swapPlayers runs, so the link repair below uses the
				// values from before the swap.
				final byte lowEntry = GameCanvas.lineupOrder[low];
				final byte highEntry = GameCanvas.lineupOrder[high];
				GameStateHandler.swapPlayers(low, high);
				// If the lower slot linked to slot L (11 or above), L now points at high and high
				// takes the link. low gets high's old link, or its own index when high had none.
				// The next block does the same in the other direction.
				if (lowEntry >= 11) {
					GameCanvas.lineupOrder[lowEntry] = (byte) high;
					GameCanvas.lineupOrder[high] = lowEntry;
					GameCanvas.lineupOrder[low] = ((highEntry >= 11) ? highEntry
							: ((byte) low));
				}
				if (highEntry >= 11) {
					GameCanvas.lineupOrder[highEntry] = (byte) low;
					GameCanvas.lineupOrder[low] = highEntry;
					GameCanvas.lineupOrder[high] = ((lowEntry >= 11) ? lowEntry
							: ((byte) high));
				}
				// Both players refresh their sprites so the swap shows on the next draw.
				GameState.homeTeam.players[low].updateSprite();
				GameState.homeTeam.players[high].updateSprite();
				return;
			}
			// Outside a match, the same exactly-one-flag test applies, and swapPlayers alone
			// performs the swap.
			int lowFree;
			if (low < 11) {
				lowFree = GameState.teams[0].players[low].role == 0 ? 1 : 0;
			} else {
				lowFree = (GameCanvas.spriteData[low * 12 + 7] & 7) == 0 ? 1 : 0;
			}
			int highTaken = 1;
			if (high >= 11) {
				highTaken = (GameCanvas.spriteData[high * 12 + 7] & 7) != 0 ? 1 : 0;
			}
			if (lowFree != 0) {
				if (highTaken != 0) {
					return;
				}
			} else if (highTaken == 0) {
				return;
			}
			GameStateHandler.swapPlayers(low, high);
		}
	}

	/**
	 * Builds statusText for the most recent goal as a name, an optional suffix, a space, a number
	 * and an apostrophe. goalLog holds 6 bytes per goal.
	 */
	public static void updateStatusText() {
		int index;
		// The index is the total goals minus one, capped at 99. At least one goal is required: at
		// 0-0 the index is -1 and goalLog[-6] throws.
		if ((index = GameState.homeTeam.score
				+ GameState.awayTeam.score - 1) > 99) {
			index = 99;
		}
		// When bytes 0 and 2 of the entry differ, byte 2 chooses the name source and string 390 is
		// appended. Otherwise byte 0 chooses it. In both cases a zero means scorerName (nameMode
		// 0) and a non-zero value means playerNames[1][byte 1] (nameMode 1).
		if (GameCanvas.goalLog[index * 6] != GameCanvas.goalLog[index * 6 + 2]) {
			if (GameCanvas.goalLog[index * 6 + 2] == 0) {
				GameCanvas.nameMode = 0;
				GameCanvas.statusText = GameStateHandler.scorerName(index,
						GameCanvas.nameMode);
			} else {
				GameCanvas.nameMode = 1;
				GameCanvas.statusText = GameCanvas.playerNames[1][GameCanvas.goalLog[index * 6 + 1]];
			}
			GameCanvas.statusText = new StringBuffer()
					.append(GameCanvas.statusText).append(Strings.get(390))
					.toString();
		} else if (GameCanvas.goalLog[index * 6] == 0) {
			GameCanvas.nameMode = 0;
			GameCanvas.statusText = GameStateHandler.scorerName(index,
					GameCanvas.nameMode);
		} else {
			GameCanvas.nameMode = 1;
			GameCanvas.statusText = GameCanvas.playerNames[1][GameCanvas.goalLog[index * 6 + 1]];
		}
		// Example: if byte 3 of the entry is 67, the text ends with " 67'".
		GameCanvas.statusText = new StringBuffer()
				.append(GameCanvas.statusText).append(" ")
				.append(GameCanvas.goalLog[index * 6 + 3])
				.append("'").toString();
	}

	public static void drawSprite(final int x, final int y, final int frame) {
		GameCanvas.titleList.drawComposite(GameCanvas.graphics, 0, 5, y + 8, 0,
				0, 0);
	}

	/**
	 * Clears hidden even when it returns early. When the canvas is visible, it refreshes the
	 * viewport and sprites during a match (or in period 1 on screen 106) and can then lay a
	 * striped overlay on top.
	 */
	public static void drawMenuBackdrop(final boolean full, final boolean overlay) {
		GameCanvas.hidden = false;
		if (!GameCanvas.canvasVisible) {
			return;
		}
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		if (GameCanvas.inMatch || (GameCanvas.matchPeriod == 1 && GameCanvas.currentScreen == 106)) {
			GameHelper.updateViewport(GameCanvas.cameraX, GameCanvas.cameraY);
			ScreenRenderer.updateSprites();
		}
		if (overlay) {
			if (GameCanvas.currentScreen == 400 || GameCanvas.currentScreen == 141) {
				GameCanvas.graphics.setClip(0, 0, 240, 320);
				GameUtil.fillScreen(29238);
			}
			GameCanvas.graphics.setColor(16777215);
			// Draws vertical lines on every second column, 120 of them across the 240-pixel width,
			// so the picture underneath still shows between them.
			for (int x = 0; x < 240; x += 2) {
				GameCanvas.graphics.drawLine(x, 0, x, 320);
			}
		}
	}

	/**
	 * Draws the title bar and the soft-key corner buttons. A textId of -100 means no title, which
	 * skips both the bar and the text.
	 */
	public static void drawSoftKeys(final int textId, final boolean right, final boolean left) {
		if (textId != -100) {
			GameUtil.drawTopBar(52, 1);
		}
		if (textId != -100) {
			GameCanvas.drawLocalizedText(GameCanvas.graphics, textId, 6, 9, 0, 0,
					0);
		}
		GameCanvas.graphics.setColor(5329233);
		// The 35x20 box at x 205 forms the right key's background, and frame 12 is anchored at the
		// right edge (x 240). The left key uses frame 10 anchored at x 0.
		if (right) {
			GameCanvas.graphics.fillRect(205, 298,
					35, 20);
			Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics,
					12, 0, 240, 318,
					0, 0);
		}
		if (left) {
			GameCanvas.graphics.fillRect(0, 298, 35, 20);
			Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics,
					10, 0, 0, 318,
					0, 0);
		}
	}

	/**
	 * Works like drawSoftKeys but takes a ready-made string, where null means no title. The left
	 * key is drawn on every call, whatever the two flags say.
	 */
	public static void drawSoftKeyLabel(final String text, final boolean right, final boolean left) {
		if (text != null) {
			GameUtil.drawTopBar(52, 1);
		}
		if (text != null) {
			GameCanvas.drawText(GameCanvas.graphics, text, 6,
					9, 0, 0, 0);
		}
		GameCanvas.graphics.setColor(5329233);
		GameCanvas.graphics.fillRect(0, 298, 35, 20);
		Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics,
				10, 0, 0, 318, 0, 0);
	}

	/**
	 * Draws a 110-pixel bar with tick marks at x 64 and 175 and fills it with a gradient in
	 * proportion to progress out of 30.
	 */
	public static void drawProgressBar(final int x, final int y, final int width, int progress, final int total) {
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawLine(64, 166, 64, 168);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawLine(175, 166, 175, 168);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(65, 165, 110, 5);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(65, 166, 110, 3);
		// Values above 30 are clamped so the clip never grows wider than the bar.
		if (progress > 30) {
			progress = 30;
		}
		// The gradient is always drawn at full width; the clip limits how much of it shows.
		// Example: progress 15 gives 15*110/30 = 55 pixels, and 30 gives the full 110.
		GameCanvas.graphics.setClip(65, 166, progress * 110 / 30, 3);
		GameCanvas.drawGradientBar(GameCanvas.graphics, 65, 165,
				110, 4, 14818828, 8523013);
	}

	/**
	 * Draws text anchored at (x, y + 3). With underline set, it adds direction-1 arrows 49 pixels
	 * to each side.
	 */
	public static void drawCenteredText(final int width, final int x, final int y, final String text,
			final int color, final boolean center, final boolean underline) {
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameCanvas.drawText(GameCanvas.graphics, text, x,
				y + 3, 1, 1, color);
		if (underline) {
			drawArrows(x, y + 1, 49,
					1, 1);
		}
	}

	/**
	 * Draws the chart background and fills vertex slot 0 with a fixed hexagon of radius 35 around
	 * (centerX, 122), then places six axis labels around it. The vertices run clockwise: 0 top, 1
	 * upper right, 2 lower right, 3 bottom, 4 lower left, 5 upper left.
	 */
	public static void drawStatsChart(final byte team, final int centerX, final int y, final int size,
			final boolean highlight) {
		Sprite.uiSprite.sheet.drawSeqFrame(GameCanvas.graphics,
				61, 0, centerX, 122, 0, 0);
		final int[] xs = GameCanvas.polyX[0];
		GameCanvas.polyX[0][3] = centerX;
		xs[0] = centerX;
		GameCanvas.polyY[0][0] = 87;
		// cosValue and sinValue are scaled by 256, so >> 8 turns 35*factor into pixels. Example: a
		// factor of 128 gives 35*128 >> 8 = 17.
		GameCanvas.polyX[0][2] = (GameCanvas.polyX[0][1] = centerX + (35 * GameCanvas.cosValue >> 8));
		GameCanvas.polyY[0][5] = (GameCanvas.polyY[0][1] = 122 - (35 * GameCanvas.sinValue >> 8));
		GameCanvas.polyY[0][4] = (GameCanvas.polyY[0][2] = 122 + (35 * GameCanvas.sinValue >> 8));
		// The top and bottom vertices sit straight above and below the center, at 122 - 35 = 87
		// and 122 + 35 = 157.
		GameCanvas.polyY[0][3] = 157;
		GameCanvas.polyX[0][5] = (GameCanvas.polyX[0][4] = centerX - (35 * GameCanvas.cosValue >> 8));
		// Each label is placed from its vertex and the font metrics charWidths[1] and
		// charOffsets[1]. Screen 103 uses slightly different offsets of 2, 3 or 5 pixels instead
		// of 4.
		GameCanvas.drawLocalizedText(GameCanvas.graphics, 138, GameCanvas.polyX[0][0],
				GameCanvas.polyY[0][0] - GameCanvas.charWidths[1] + GameCanvas.charOffsets[1]
						+ ((GameCanvas.currentScreen == 103) ? 5 : 4), 1, 1, 1);
		GameCanvas.drawLocalizedText(GameCanvas.graphics, 136, GameCanvas.polyX[0][0] + 53
				- ((GameCanvas.currentScreen == 103) ? 2 : 4), GameCanvas.polyY[0][1]
				- GameCanvas.charWidths[1] + 4, 1, 2, 1);
		GameCanvas.drawLocalizedText(GameCanvas.graphics, 398, GameCanvas.polyX[0][0] + 53
				- ((GameCanvas.currentScreen == 103) ? 2 : 4), GameCanvas.polyY[0][2]
				+ (GameCanvas.charWidths[1] >> 1)
				- ((GameCanvas.currentScreen == 103) ? 3 : 4), 1, 2, 1);
		GameCanvas.drawLocalizedText(GameCanvas.graphics, 139, GameCanvas.polyX[0][3],
				GameCanvas.polyY[0][3] - ((GameCanvas.currentScreen == 103) ? 5 : 4), 1, 1, 1);
		GameCanvas.drawLocalizedText(GameCanvas.graphics, 399, GameCanvas.polyX[0][0] - 53
				+ ((GameCanvas.currentScreen == 103) ? 2 : 4), GameCanvas.polyY[0][4]
				+ (GameCanvas.charWidths[1] >> 1)
				- 4, 1, 0, 1);
		GameCanvas.drawLocalizedText(GameCanvas.graphics, 141, GameCanvas.polyX[0][0] - 53
				+ ((GameCanvas.currentScreen == 103) ? 2 : 4), GameCanvas.polyY[0][5]
				- GameCanvas.charWidths[1] + 4, 1, 0, 1);
	}

	/**
	 * Draws one stat hexagon into vertex slot slot. Each of the six stats sets the distance of its
	 * vertex from the center (centerX, 122), and the outline is drawn two pixels thick.
	 */
	public static void drawHexagon(final int centerX, final int y, final int radius, final byte[] stats,
			final int offset, final int slot, final int color) {
		final int step = 5;
		final int centerY = 122;
		final byte[] order;
		// The lookup table is chosen by comparing array references, not contents: only the two
		// teamSkills arrays themselves use tableOrder.
		if (stats != GameCanvas.teamSkills[0] && stats != GameCanvas.teamSkills[1]) {
			order = GameCanvas.columnOrder;
		} else {
			order = GameCanvas.tableOrder;
		}
		// The order table maps each vertex position to an index in stats, shifted by offset.
		// Entries 0 to 5 feed top, bottom, upper left, upper right, lower right and lower left in
		// that order.
		final byte top = stats[order[0] + offset];
		final byte bottom = stats[order[1] + offset];
		final byte upperLeft = stats[order[2] + offset];
		final byte upperRight = stats[order[3] + offset];
		final byte lowerRight = stats[order[4] + offset];
		final byte lowerLeft = stats[order[5] + offset];
		GameCanvas.polyX[slot][0] = centerX;
		// A value v puts its vertex (4 - v) * 5 pixels from the center: 0 gives 20 pixels, 4 puts
		// it at the center, and values above 4 cross to the opposite side. Example: top = 1 gives
		// y = 122 - 15 = 107.
		GameCanvas.polyY[slot][0] = centerY - (4 - top) * step;
		GameCanvas.polyX[slot][1] = centerX
				+ ((4 - upperRight) * step * GameCanvas.cosValue >> 8);
		GameCanvas.polyY[slot][1] = centerY
				- ((4 - upperRight) * step * GameCanvas.sinValue >> 8);
		GameCanvas.polyX[slot][2] = centerX
				+ ((4 - lowerRight) * step * GameCanvas.cosValue >> 8);
		GameCanvas.polyY[slot][2] = centerY
				+ ((4 - lowerRight) * step * GameCanvas.sinValue >> 8);
		GameCanvas.polyX[slot][3] = centerX;
		GameCanvas.polyY[slot][3] = centerY + (4 - bottom) * step;
		GameCanvas.polyX[slot][4] = centerX
				- ((4 - lowerLeft) * step * GameCanvas.cosValue >> 8);
		GameCanvas.polyY[slot][4] = centerY
				+ ((4 - lowerLeft) * step * GameCanvas.sinValue >> 8);
		GameCanvas.polyX[slot][5] = centerX
				- ((4 - upperLeft) * step * GameCanvas.cosValue >> 8);
		GameCanvas.polyY[slot][5] = centerY
				- ((4 - upperLeft) * step * GameCanvas.sinValue >> 8);
		GameCanvas.graphics.setColor(color);
		// The vertex count is taken from the length of polyX[0]. The modulo wraps the last edge
		// back to vertex 0, which closes the shape; the second line, one pixel higher, thickens
		// each edge.
		for (int i = 0; i < GameCanvas.polyX[0].length; ++i) {
			GameCanvas.graphics.drawLine(
					GameCanvas.polyX[slot][i
							% GameCanvas.polyX[0].length],
					GameCanvas.polyY[slot][i
							% GameCanvas.polyX[0].length], GameCanvas.polyX[slot][(i + 1)
							% GameCanvas.polyX[0].length],
					GameCanvas.polyY[slot][(i + 1)
							% GameCanvas.polyX[0].length]);
			GameCanvas.graphics.drawLine(
					GameCanvas.polyX[slot][i
							% GameCanvas.polyX[0].length],
					GameCanvas.polyY[slot][i % GameCanvas.polyX[0].length]
							- 1,
					GameCanvas.polyX[slot][(i + 1)
							% GameCanvas.polyX[0].length],
					GameCanvas.polyY[slot][(i + 1)
							% GameCanvas.polyX[0].length] - 1);
		}
	}

	/**
	 * Steps a band animation by one frame on each call, using labelHeight as the frame counter. It
	 * also advances wipeOffset and wipeShift, and stops drawing once labelHeight passes duration +
	 * 20. This method never resets these three fields.
	 */
	public static void drawWipeTransition(final int top, final int height, final int duration, final int style) {
		if (GameCanvas.labelHeight > duration + 20) {
			return;
		}
		// step is one eighth of height. Example: height 40 gives step 5.
		final int step = (height >> 1) / 4;
		GameCanvas.graphics.setClip(0, top, 240, height + 2);
		GameCanvas.graphics.setColor(0);
		if (GameCanvas.labelHeight < duration) {
			// The top line grows 56 pixels per frame, so it spans the full 240-pixel width from
			// frame 5 on. The bottom line is full width from the start.
			GameCanvas.graphics.drawLine(0, top + GameCanvas.wipeOffset, GameCanvas.labelHeight * 56, top
					+ GameCanvas.wipeOffset);
			GameCanvas.graphics.drawLine(0, top + height - GameCanvas.wipeOffset, 240,
					top + height - GameCanvas.wipeOffset);
		} else {
			GameCanvas.graphics.setColor(0);
			// From duration on, a single middle line is drawn starting at wipeShift. Since
			// wipeShift grows by 120 each frame, the line shrinks toward the right edge.
			GameCanvas.graphics.drawLine(GameCanvas.wipeShift, top + height / 2,
					240, top + height / 2);
		}
		if (GameCanvas.labelHeight > 4) {
			GameCanvas.graphics.setColor(5329233);
			// The guard skips the fill once the lines close in. Example: height 40 with wipeOffset
			// 20 would give 40 - 1 - 40 = -1.
			if (height - 1 - (GameCanvas.wipeOffset << 1) > 1) {
				GameCanvas.graphics.fillRect(0, top + 1 + GameCanvas.wipeOffset,
						240, height - 1 - (GameCanvas.wipeOffset << 1));
			}
			// wipeOffset grows on frames duration - 5 through duration - 1, five frames in all,
			// which moves both lines inward by step each time.
			if (GameCanvas.labelHeight > duration - 6 && GameCanvas.labelHeight < duration) {
				GameCanvas.wipeOffset += step;
			}
			if (GameCanvas.labelHeight > duration) {
				GameCanvas.wipeShift += 120;
			}
		}
		++GameCanvas.labelHeight;
	}

	/**
	 * Turns a pitch point into the screen coordinates projX and projY. Depth runs linearly from
	 * startY to baseY, and the width of the row is interpolated between spanX at the top and
	 * baseSpan at the bottom. baseY must differ from startY, or the division throws.
	 */
	public static void projectPitchPoint(final int side, final int position, final int lateral) {
		// In gameMode 4 the depth is mirrored, so position p is treated as 528 - p.
		final int distance = GameCanvas.gameMode != 4 ? position : 528 - position;
		// Multiplying by 2 and dividing by 1056 is the same as dividing by 528. Example: with
		// baseY - startY = 100, position 264 gives along 50, halfway down.
		final int along = (distance * (GameCanvas.baseY - GameCanvas.startY) << 1) / 1056;
		// The row width is a weighted mean of spanX and baseSpan according to how far along the
		// point is. lateral is then scaled against 672 (the * 2 and the >> 1 below cancel), so
		// lateral 336 lands half the row width from the center, which sits at startX + spanX / 2.
		final int lateralOffset = (lateral * ((GameCanvas.baseSpan * along + GameCanvas.spanX
				* (GameCanvas.baseY - GameCanvas.startY - along))
				/ (GameCanvas.baseY - GameCanvas.startY)) << 1) / 672;
		GameCanvas.projX = (lateralOffset >> 1)
				+ (GameCanvas.spanX >> 1) + GameCanvas.startX;
		GameCanvas.projY = GameCanvas.startY + along;
	}

	/**
	 * Decides whether the match ends at this break. Periods 99 and 100 always end it, periods 2
	 * and 4 end it unless a tie still has to be broken, and every other period returns false.
	 */
	public static boolean isMatchOver() {
		boolean result = false;
		if (GameCanvas.matchPeriod == 2) {
			// && binds tighter than ||, so the match is over when extraTimeOnDraw is off, or when
			// a single-leg match is not level, or when a second leg does not exactly mirror the
			// first leg's score. Example: after a 2-1 first leg, a second leg at home 1, away 2
			// continues, and any other score ends the match.
			result = !GameCanvas.extraTimeOnDraw
					|| GameState.homeTeam.score != GameState.awayTeam.score
					&& !GameCanvas.isSecondLeg
					|| GameCanvas.isSecondLeg && (GameState.awayTeam.score != GameCanvas.firstLegHomeGoals
							|| GameState.homeTeam.score != GameCanvas.firstLegAwayGoals);
		} else if (GameCanvas.matchPeriod == 4) {
			// Same test as period 2, but it uses penaltiesOnDraw.
			result = !GameCanvas.penaltiesOnDraw
					|| GameState.homeTeam.score != GameState.awayTeam.score
					&& !GameCanvas.isSecondLeg
					|| GameCanvas.isSecondLeg && (GameState.awayTeam.score != GameCanvas.firstLegHomeGoals
							|| GameState.homeTeam.score != GameCanvas.firstLegAwayGoals);
		} else if (GameCanvas.matchPeriod == 99) {
			result = true;
		} else if (GameCanvas.matchPeriod == 100) {
			result = true;
		}
		return result;
	}

	/**
	 * Runs when a period ends. A finished match resets the game and queues screen 106. Period 4 is
	 * followed by a shootout (period 99), period 1 by the state change to 2, and any other period
	 * by a change of ends and a new kick-off. Music is stopped in every case.
	 */
	public static void endPeriod() {
		if (isMatchOver()) {
			if (GameCanvas.currentScreen != 139) {
				GameUtil.resetGame();
			}
			GameCanvas.pendingScreen = 106;
			// The counter stops at 255.
			if (GameCanvas.matchesPlayed < 255) {
				++GameCanvas.matchesPlayed;
			}
		} else if (GameCanvas.matchPeriod == 4) {
			// isMatchOver has already returned false, so the score is still level and penalties
			// follow. The shootout counters are reset, and the home team is put on the left before
			// phase 8 starts.
			GameCanvas.matchPeriod = 99;
			GameState.penaltyIndex = 0;
			GameState.lastKickScored = false;
			GameState.attackSide = 0;
			GameState.homeTeam.isLeftSide = true;
			GameState.awayTeam.isLeftSide = false;
			GameLogic.startPhase(8, GameState.attackSide, 103680, 256);
		} else if (GameCanvas.matchPeriod == 1) {
			GameHelper.setScreen(106);
			GameCanvas.showIndicators = false;
			GameCanvas.setState(2);
		} else {
			// Swaps attacking side and pitch halves for both teams before the next period starts.
			GameState.attackSide = 1 - GameState.attackSide;
			GameState.homeTeam.isLeftSide = !GameState.homeTeam.isLeftSide;
			GameState.awayTeam.isLeftSide = !GameState.awayTeam.isLeftSide;
			GameLogic.startPhase(2, GameState.attackSide, 0, 0);
			GameCanvas.startPeriod();
			GameCanvas.drawClock();
		}
		// Any failure from stopMusic is swallowed, so ending the period cannot fail because of
		// audio.
		try {
			GameUtil.stopMusic();
		} catch (Exception ex) {
		}
	}

	/**
	 * Copies a width x height area from offscreenImage, starting at its point (srcX, srcY), to
	 * (destX, destY). The clip limits the draw to the target area, and the image is shifted so
	 * that source point lands on the target point. Example: src (10, 20) to dest (100, 50) draws
	 * the image at (90, 30).
	 */
	public static void drawClippedImage(final int srcX, final int srcY, final int width, final int height,
			final int destX, final int destY) {
		GameCanvas.graphics.setClip(destX, destY, width, height);
		GameCanvas.graphics.drawImage(GameCanvas.offscreenImage, destX - srcX, destY - srcY, 0);
	}

	public static void drawFooter() {
		SpriteSheet.sheets[4].drawSeqFrameTransformed(GameCanvas.graphics, 23, 0, 8,
				310, 2, 0, 0);
	}

	/**
	 * Draws the shot power bar, and the aim marker when one is set. It is shown only during
	 * certain shot types, during player actions 3 and 4, or before Player2.deadline.
	 */
	public static void drawTimerBar() {
		int barOffset = 32;
		// trainingMode 6 lifts the bar: its y is 330 - 43 - 20 = 267 instead of 330 - 32 - 20 =
		// 278.
		if (GameCanvas.trainingMode == 6) {
			barOffset = 43;
		}
		if (Player2.shotType == 5 && Player2.power >= 3
				|| Player2.shotType == 2
				|| Player2.shotType == 3
				|| Player2.activePlayer != null && (Player2.activePlayer.action == 3 || Player2.activePlayer.action == 4)
				|| GameCanvas.currentTime < Player2.deadline) {
			if (Player2.activePlayer != null
					&& (Player2.activePlayer.action == 3 || Player2.activePlayer.action == 4)) {
				// During actions 3 and 4, the bar is hidden once the active player's posX has
				// passed 48128 toward the side given by the team's isLeftSide flag.
				if (!Player2.activePlayer.team.isLeftSide) {
					if (Player2.activePlayer.posX >= 48128) {
						return;
					}
				} else if (Player2.activePlayer.posX <= -48128) {
					return;
				}
			}
			// Power is out of 12 and is rounded down to whole 6-pixel segments. Example: barMax 75
			// and power 5 give 31, which becomes 5 segments or 30 pixels.
			final int filled = GameCanvas.barMax * Player2.power / 12;
			final int segments = filled / 6;
			final int width = segments * 6;
			GameCanvas.graphics.setClip(19, 330 - barOffset - 20, width, 8);
			GameCanvas.powerBar.drawFrame(GameCanvas.graphics, 0, 19, 330 - barOffset - 20, 0);
			if (Player2.aimDistance != 0) {
				final int scaled = GameCanvas.barMax * Player2.aimDistance;
				int markerX;
				// The marker position is capped at barMax so it cannot leave the bar.
				if ((markerX = scaled / 12) > GameCanvas.barMax) {
					markerX = GameCanvas.barMax;
				}
				final int lineX = markerX + 19;
				GameCanvas.graphics.setClip(0, 0, 240, 320);
				GameCanvas.graphics.setColor(4486894);
				GameCanvas.graphics.drawRect(19, 289, 75, 7);
				GameCanvas.graphics.setColor(0);
				GameCanvas.graphics.fillRect(20, 290, 74, 6);
				// The marker is drawn two pixels wide and changes color each time the parity of
				// currentTime changes.
				GameCanvas.graphics.setColor(
						((GameCanvas.currentTime % 2L == 0L) ? 16711680 : 16776960));
				GameCanvas.graphics.drawLine(lineX, 291, lineX, 294);
				GameCanvas.graphics.drawLine(lineX - 1, 291, lineX - 1, 294);
			}
		}
	}

	/**
	 * Plays the overlay sprite only while hasItemA and hasItemB are both set. Its position is
	 * fixed relative to the camera. When the animation finishes, hasItemB is cleared, so later
	 * calls return at once.
	 */
	public static void updateOverlay() {
		if (!GameCanvas.hasItemA || !GameCanvas.hasItemB) {
			return;
		}
		Sprite.overlaySprite.screenX = GameCanvas.cameraX + 120;
		Sprite.overlaySprite.screenY = 66 + GameCanvas.cameraY;
		Sprite.overlaySprite.advanceFrame();
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		Sprite.overlaySprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
		if (Sprite.overlaySprite.finished) {
			GameCanvas.hasItemB = false;
		}
	}

	/**
	 * Prepares the two team icons, stacked 14 pixels apart in a 21x28 image, and with
	 * withIndicator set, a smaller 9x14 filled variant-1 pair stacked 7 pixels apart. Training
	 * mode 2 creates nothing.
	 */
	public static void createIcons(final boolean full, final boolean withIndicator) {
		if (GameCanvas.trainingMode == 2) {
			return;
		}
		GameCanvas.activeIcon = Image.createImage(21, 28);
		GameCanvas.iconGraphics = GameCanvas.activeIcon.getGraphics();
		// In gameType 0, sideTeams values are passed straight on as team ids. Otherwise they are
		// slot indexes and go through entrants first.
		if (GameCanvas.gameType == 0) {
			GameCanvas.drawIconButton(GameCanvas.iconGraphics,
					GameCanvas.sideTeams[0], 0, 0, 0, false, false);
			GameCanvas.drawIconButton(GameCanvas.iconGraphics,
					GameCanvas.sideTeams[1], 0, 14, 0, false, false);
		} else {
			GameCanvas.drawIconButton(GameCanvas.iconGraphics,
					GameCanvas.entrants[GameCanvas.sideTeams[0]], 0, 0, 0,
					false, false);
			GameCanvas.drawIconButton(GameCanvas.iconGraphics,
					GameCanvas.entrants[GameCanvas.sideTeams[1]], 0, 14, 0,
					false, false);
		}
		// The Graphics object is released after drawing; code that needs it again has to call
		// getGraphics again.
		GameCanvas.iconGraphics = null;
		if (withIndicator) {
			GameCanvas.indicatorOn = Image.createImage(9, 14);
			GameCanvas.iconGraphics = GameCanvas.indicatorOn.getGraphics();
			GameCanvas.iconGraphics.setColor(3804419);
			GameCanvas.iconGraphics.setClip(0, 0, 9, 14);
			GameCanvas.iconGraphics.fillRect(0, 0, 9, 14);
			if (GameCanvas.gameType == 0) {
				GameCanvas.drawIconButton(GameCanvas.iconGraphics,
						GameCanvas.sideTeams[0], 0, 0, 1, false, false);
				GameCanvas.drawIconButton(GameCanvas.iconGraphics,
						GameCanvas.sideTeams[1], 0, 7, 1, false, false);
			} else {
				GameCanvas.drawIconButton(GameCanvas.iconGraphics,
						GameCanvas.entrants[GameCanvas.sideTeams[0]], 0, 0, 1,
						false, false);
				GameCanvas.drawIconButton(GameCanvas.iconGraphics,
						GameCanvas.entrants[GameCanvas.sideTeams[1]], 0, 7, 1,
						false, false);
			}
			GameCanvas.iconGraphics = null;
		}
	}

	/**
	 * Draws arrow markers around (x, y), offset pixels away in the directions given by direction.
	 * variant selects the animation sequence. Repeated calls within one tick use different Sprite
	 * instances, up to three, so each set animates on its own; any further calls share
	 * extraArrows.
	 */
	protected static void drawArrows(final int x, final int y, final int offset, final int direction,
			final int variant) {
		// The animation only advances once per tick unless the same tick repeats
		if (GameCanvas.gateCheck != GameCanvas.tickCount) {
			GameCanvas.gateStreak = 0;
			GameCanvas.gateCheck = GameCanvas.tickCount;
		} else if (GameCanvas.currentScreen != 105) {
			// On screen 105, repeated calls in the same tick all reuse firstArrows.
			++GameCanvas.gateStreak;
		}
		Sprite sprite;
		if (GameCanvas.gateStreak == 0) {
			sprite = Sprite.firstArrows;
		} else if (GameCanvas.gateStreak == 1) {
			sprite = Sprite.secondArrows;
		} else if (GameCanvas.gateStreak == 2) {
			sprite = Sprite.thirdArrows;
		} else {
			sprite = Sprite.extraArrows;
		}
		// A direction that has no case here leaves the sprite on the sequence it already had.
		if (variant == 0) {
			switch (direction) {
			case 0:
			case 5:
			case 6: {
				sprite.setSequence(34, false);
				break;
			}
			}
		} else if (variant == 1) {
			switch (direction) {
			case 0:
			case 5:
			case 6: {
				sprite.setSequence(40, false);
				break;
			}
			case 1:
			case 4: {
				sprite.setSequence(36, false);
				break;
			}
			case 7: {
				sprite.setSequence(38, false);
				break;
			}
			}
		} else {
			switch (direction) {
			case 1: {
				sprite.setSequence(42, false);
				break;
			}
			}
		}
		// The frame advances before the draw, so the first call shows frame one step after the
		// sequence was set.
		sprite.advanceFrame();
		switch (direction) {
		case 0:
		// Direction 0 draws below (y + offset) and then, through the break, also above. Direction
		// 6 draws below only.
		case 6: {
			sprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x, y
					+ offset, false, false, sprite.compositeId, 0);
			if (direction != 6) {
				break;
			}
			return;
		}
		case 1:
		case 4: {
			sprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x + offset,
					y, false, false, sprite.compositeId, 0);
			if (direction == 4) {
				return;
			}
			// Direction 1 draws the composite on the right and a frame from the previous sequence
			// (seqIndex - 1) on the left. Direction 4 draws only the right one, and direction 3
			// only the left one.
			sprite.sheet.drawSeqFrame(GameCanvas.graphics, sprite.seqIndex - 1,
					sprite.frameIndex, x - offset, y, 0, 0);
			return;
		}
		case 3: {
			sprite.sheet.drawSeqFrame(GameCanvas.graphics, sprite.seqIndex - 1,
					sprite.frameIndex, x - offset, y, 0, 0);
			return;
		}
		case 5: {
			break;
		}
		case 7: {
			sprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x + offset, y,
					false, false, sprite.compositeId, 0);
			return;
		}
		default: {
			return;
		}
		}
		// Reached only from directions 0 and 5. This copy, above the point, is the one composite
		// draw that passes true as the second boolean argument.
		sprite.sheet.drawCompositeWithPalette(GameCanvas.graphics, x, y - offset,
				false, true, sprite.compositeId, 0);
	}

	/**
	 * Uses direction 0 with variant 1, sequence 40, so markers appear offset pixels above and
	 * below (x, y).
	 */
	public static void drawUpDownArrows(final int x, final int y, final int offset, final int style) {
		drawArrows(x, y, offset, 0, 1);
	}

	/**
	 * Writes a random value into byte 4 of a slot's 12-byte spriteData record, with 192 bytes (16
	 * slots) per side. Rolls up to 50 give 1, rolls from 51 to 70 give 0, and higher rolls give 2.
	 */
	public static void assignRandomState(final int side, final int slot) {
		final int base = side * 192 + slot * 12;
		final int roll;
		if ((roll = GameUtil.randomRange(1, 100)) <= 50) {
			GameCanvas.spriteData[base + 4] = 1;
		} else if (roll <= 70) {
			GameCanvas.spriteData[base + 4] = 0;
		} else {
			GameCanvas.spriteData[base + 4] = 2;
		}
	}

	/**
	 * Builds a string of length characters, one per byte, starting at teamData[offset + 10212].
	 * Masking with 0xFF maps bytes 128 to 255 to chars U+0080 to U+00FF instead of negative
	 * values. A length of 0 gives an empty string.
	 */
	static String readString(final int offset, final int length) {
		final char[] value = new char[length];
		int i;
		for (i = 0; i < length; ++i) {
			value[i] = (char) (GameCanvas.teamData[offset + 10212 + i] & 0xFF);
		}
		return new String(value, 0, i);
	}

	// Plays out a match between two teams and returns the result code for the first team
	public static byte playFixture(final int home, final int away) {
		// A match involving the user's slot takes its score from GameState. Any other match is
		// simulated from ratings. Both kinds append a 4-byte fixture entry (home, away, home
		// goals, away goals) and update standings bytes 5 to 7.
		if (home == GameCanvas.userSlot || away == GameCanvas.userSlot) {
			GameCanvas.fixtures[GameCanvas.fixtureCount << 2] = (byte) home;
			GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1] = (byte) away;
			// Bytes 5 and 6 hold a signed 16-bit value, high byte first, which is read with
			// readShort. It moves by the goal margin from each team's point of view.
			final short homeDiff = GameCanvas.readShort(GameCanvas.standings[home], 5);
			if (home == GameCanvas.userSlot) {
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 2] = (byte) GameState.homeTeam.score;
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 3] = (byte) GameState.awayTeam.score;
				// Example: the user at home wins 3-1, so the home value rises by 2 and the away
				// value below falls by 2.
				final int updated = homeDiff + (GameState.homeTeam.score - GameState.awayTeam.score);
				GameCanvas.standings[home][5] = (byte) ((updated >> 8) & 0xFF);
				GameCanvas.standings[home][6] = (byte) updated;
			} else {
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 3] = (byte) GameState.homeTeam.score;
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 2] = (byte) GameState.awayTeam.score;
				final int updated = homeDiff + (GameState.awayTeam.score - GameState.homeTeam.score);
				GameCanvas.standings[home][5] = (byte) ((updated >> 8) & 0xFF);
				GameCanvas.standings[home][6] = (byte) updated;
			}
			GameCanvas.standings[home][7] += ((home == GameCanvas.userSlot) ? GameCanvas.userGoals : GameCanvas.opponentGoals);
			final short awayDiff = GameCanvas.readShort(GameCanvas.standings[away], 5);
			if (home == GameCanvas.userSlot) {
				final int updated = awayDiff + (GameState.awayTeam.score - GameState.homeTeam.score);
				GameCanvas.standings[away][5] = (byte) ((updated >> 8) & 0xFF);
				GameCanvas.standings[away][6] = (byte) updated;
			} else {
				final int updated = awayDiff + (GameState.homeTeam.score - GameState.awayTeam.score);
				GameCanvas.standings[away][5] = (byte) ((updated >> 8) & 0xFF);
				GameCanvas.standings[away][6] = (byte) updated;
			}
			GameCanvas.standings[away][7] += ((home == GameCanvas.userSlot) ? GameCanvas.opponentGoals : GameCanvas.userGoals);
			++GameCanvas.fixtureCount;
			if (GameCanvas.competition != 2 || GameCanvas.matchday < 3 || !GameCanvas.isSecondLeg) {
				// Result codes are 3 for a home win, 2 for a draw and 1 for a home loss.
				// matchResult is written from the user's side, so 4 - matchResult mirrors it for
				// an away user: 3 and 1 swap, and 2 stays 2.
				return (byte) ((home == GameCanvas.userSlot) ? GameCanvas.matchResult : (4 - GameCanvas.matchResult));
			}
			// In competition 2 from matchday 3 on, on the second leg, the result depends only on
			// the sign of the home team's running value: zero or more gives 3.
			if (GameCanvas.readShort(GameCanvas.standings[home], 5) >= 0) {
				return 3;
			}
			return 1;
		} else {
			// Byte 0 of each standings row is the team's rating. Equal ratings make the home team
			// the stronger one.
			final int[] ratings = new int[2];
			ratings[0] = GameCanvas.standings[home][0];
			ratings[1] = GameCanvas.standings[away][0];
			final int average = (ratings[0] + ratings[1]) / 2;
			int strongerIndex;
			if (ratings[0] >= ratings[1]) {
				strongerIndex = 0;
			} else {
				strongerIndex = 1;
			}
			final int strongerRating = ratings[strongerIndex];
			int baseGoals;
			// Example: ratings 80 and 60 give average 70 and base (80 - 70) / 3 = 3, so the
			// stronger side scores 3 plus a random -2..2, never below 0. A zero base is raised to
			// 1.
			if ((baseGoals = (strongerRating - average) / 3) == 0) {
				baseGoals = 1;
			}
			int strongGoals;
			if ((strongGoals = baseGoals + GameUtil.randomRange(-2, 2)) < 0) {
				strongGoals = 0;
			}
			final int weakGoals = GameUtil.randomRange(0, 2);
			// Knockout rounds cannot end in a draw
			if (GameCanvas.gameType == 1 && GameCanvas.matchday > 2 && weakGoals == strongGoals) {
				++strongGoals;
			}
			final short homeDiff = GameCanvas.readShort(GameCanvas.standings[home], 5);
			int homeUpdated;
			if (strongerIndex == 0) {
				homeUpdated = homeDiff + (strongGoals - weakGoals);
			} else {
				homeUpdated = homeDiff + (weakGoals - strongGoals);
			}
			GameCanvas.standings[home][5] = (byte) ((homeUpdated >> 8) & 0xFF);
			GameCanvas.standings[home][6] = (byte) homeUpdated;
			GameCanvas.standings[home][7] += ((strongerIndex == 0) ? strongGoals : weakGoals);
			final short awayDiff = GameCanvas.readShort(GameCanvas.standings[away], 5);
			int awayUpdated;
			if (strongerIndex == 0) {
				awayUpdated = awayDiff + (weakGoals - strongGoals);
			} else {
				awayUpdated = awayDiff + (strongGoals - weakGoals);
			}
			GameCanvas.standings[away][5] = (byte) ((awayUpdated >> 8) & 0xFF);
			GameCanvas.standings[away][6] = (byte) awayUpdated;
			GameCanvas.standings[away][7] += ((strongerIndex == 0) ? weakGoals : strongGoals);
			// Must run before the four writes below, because it reads the goal bytes already
			// stored in the slot about to be overwritten. The XOR is applied to the comparison
			// result. After simulateRound's reset both bytes hold -1, so the sum is -2 and the
			// flag equals isSwapped.
			final boolean earlierHigher = GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 2]
					+ GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 3] > (byte) strongGoals + (byte) weakGoals
					^ GameCanvas.isSwapped;
			GameCanvas.fixtures[GameCanvas.fixtureCount << 2] = (byte) home;
			GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1] = (byte) away;
			GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 2] = (byte) ((strongerIndex == 0) ? strongGoals : weakGoals);
			GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 3] = (byte) ((strongerIndex == 0) ? weakGoals : strongGoals);
			++GameCanvas.fixtureCount;
			if (GameCanvas.competition != 2 || GameCanvas.matchday < 3 || !GameCanvas.isSecondLeg) {
				if (strongGoals > weakGoals) {
					return (byte) ((strongerIndex == 0) ? 3 : 1);
				}
				if (strongGoals == weakGoals) {
					return 2;
				}
				return (byte) ((strongerIndex == 0) ? 1 : 3);
			} else {
				// A negative running value loses. A value of exactly zero wins only when
				// earlierHigher is set.
				if (GameCanvas.readShort(GameCanvas.standings[home], 5) <= 0) {
					if (GameCanvas.readShort(GameCanvas.standings[home], 5) != 0 || !earlierHigher) {
						return 1;
					}
				}
				return 3;
			}
		}
	}

	/**
	 * Plays every fixture of the current matchday and records the results. Matchdays 0 to 2 are
	 * group rounds; matchdays 3 to 6 are knockout rounds read from bracket. The 64 fixture bytes
	 * (16 entries of 4 bytes) are cleared to -1 first.
	 */
	public static void simulateRound() {
		GameCanvas.fixtureCount = 0;
		for (int i = 0; i < 64; ++i) {
			GameCanvas.fixtures[i] = -1;
		}
		if (GameCanvas.matchday < 3) {
			for (int group = 0; group < GameCanvas.competitionSize / 4; ++group) {
				// Groups are four consecutive slots. This pairing gives 0-1, 0-2 and 0-3 on
				// matchdays 0, 1 and 2, and the second pairing below gives 2-3, 1-3 and 1-2, so
				// each pair meets exactly once.
				final byte result = playFixture(group << 2, (group << 2) + GameCanvas.matchday + 1);
				// 5 - result and result + 1 send a home win to home byte 2 and away byte 4, a draw
				// to byte 3 for both teams, and a home loss to home byte 4 and away byte 2. Byte 1
				// gets 3 points for a win and 1 point each for a draw.
				GameCanvas.standings[group << 2][5 - result]++;
				GameCanvas.standings[(group << 2) + GameCanvas.matchday + 1][result + 1]++;
				if (result == 3) {
					GameCanvas.standings[group << 2][1] += 3;
				} else if (result == 2) {
					GameCanvas.standings[group << 2][1]++;
					GameCanvas.standings[(group << 2) + GameCanvas.matchday + 1][1]++;
				} else {
					GameCanvas.standings[(group << 2) + GameCanvas.matchday + 1][1] += 3;
				}
				final byte secondResult = playFixture((group << 2) + (4 - GameCanvas.matchday) / 2,
						(group << 2) + 3 - GameCanvas.matchday / 2);
				GameCanvas.standings[(group << 2) + (4 - GameCanvas.matchday) / 2][5 - secondResult]++;
				GameCanvas.standings[(group << 2) + 3 - GameCanvas.matchday / 2][secondResult + 1]++;
				if (secondResult == 3) {
					GameCanvas.standings[(group << 2) + (4 - GameCanvas.matchday) / 2][1] += 3;
				} else if (secondResult == 2) {
					GameCanvas.standings[(group << 2) + (4 - GameCanvas.matchday) / 2][1]++;
					GameCanvas.standings[(group << 2) + 3 - GameCanvas.matchday / 2][1]++;
				} else {
					GameCanvas.standings[(group << 2) + 3 - GameCanvas.matchday / 2][1] += 3;
				}
			}
			// Once the group stage is over, each group is sorted by byte-1 points and then by the
			// bytes-5-6 value, both descending. The top two go into bracket.
			if (GameCanvas.matchday == 2 && GameCanvas.competition != 2
					|| GameCanvas.matchday == 0 && GameCanvas.competition == 2 && GameCanvas.isSecondLeg) {
				for (int group = 0; group < GameCanvas.competitionSize / 4; ++group) {
					final byte[] points = new byte[4];
					final short[] goalDiffs = new short[4];
					for (int k = 0; k < 4; ++k) {
						points[k] = GameCanvas.standings[(group << 2) + k][1];
						goalDiffs[k] = GameCanvas.readShort(GameCanvas.standings[(group << 2) + k], 5);
					}
					final byte[] order = {0, 1, 2, 3};
					for (int k = 0; k < 4; ++k) {
						for (int l = k + 1; l < 4; ++l) {
							// An exchange sort, not a stable one: teams level on both keys may end
							// up in any order.
							if (points[k] < points[l] || points[k] == points[l] && goalDiffs[k] < goalDiffs[l]) {
								final byte heldPoints = points[k];
								points[k] = points[l];
								points[l] = heldPoints;
								final byte heldOrder = order[k];
								order[k] = order[l];
								order[l] = heldOrder;
								final short heldDiff = goalDiffs[k];
								goalDiffs[k] = goalDiffs[l];
								goalDiffs[l] = heldDiff;
							}
						}
					}
					// Only in the user's group, a user placed third or fourth who is exactly level
					// with second on both keys is moved up to second. isEliminated then records
					// whether the user is outside the top two.
					if (group << 2 <= GameCanvas.userSlot && GameCanvas.userSlot <= (group << 2) + 3) {
						if (order[3] + (group << 2) == GameCanvas.userSlot) {
							if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
								final byte held = order[3];
								order[3] = order[1];
								order[1] = held;
							}
						} else if (order[2] + (group << 2) == GameCanvas.userSlot && points[2] == points[1]
								&& goalDiffs[2] == goalDiffs[1]) {
							final byte held = order[2];
							order[2] = order[1];
							order[1] = held;
						}
						if (order[0] + (group << 2) != GameCanvas.userSlot
								&& order[1] + (group << 2) != GameCanvas.userSlot) {
							GameCanvas.isEliminated = true;
						} else {
							GameCanvas.isEliminated = false;
						}
					}
					// Each half of bracket is 16 entries, selected by smallCup % 2. Group g's
					// winner and runner-up go to offsets 2g and 2g + 1.
					GameCanvas.bracket[(GameCanvas.smallCup % 2 << 4) + (group << 1)] = (byte) (order[0] + (group << 2));
					GameCanvas.bracket[(GameCanvas.smallCup % 2 << 4) + (group << 1) + 1] = (byte) (order[1] + (group << 2));
				}
				// Pair each group winner with the runner-up of another group
				for (int pair = 0; pair < GameCanvas.competitionSize / 8; ++pair) {
					// Example with 16 teams (four groups): pair 0 swaps offset 1 with 5, so group
					// 0's winner meets group 2's runner-up, and pair 1 swaps 3 with 7.
					final byte runnerUp = GameCanvas.bracket[(GameCanvas.smallCup % 2 << 4) + (pair << 1) + 1];
					GameCanvas.bracket[(GameCanvas.smallCup % 2 << 4) + (pair << 1) + 1] =
							GameCanvas.bracket[(GameCanvas.smallCup % 2 << 4) + (pair << 1) + GameCanvas.competitionSize / 4 + 1];
					GameCanvas.bracket[(GameCanvas.smallCup % 2 << 4) + (pair << 1) + GameCanvas.competitionSize / 4 + 1] = runnerUp;
				}
			}
		} else if (GameCanvas.matchday < 7) {
			// Starts as true and is cleared only if sideTeams[0] wins through. A user team absent
			// from the bracket therefore counts as eliminated.
			GameCanvas.isEliminated = true;
			// roundOffsets[matchday - 3] is where this round's pairs start, and
			// roundOffsets[matchday - 2] is where its winners go. Result 3 advances the first team
			// of the pair, and any other result advances the second.
			for (int match = 0; match < GameUtil.powerOfTwo(2, 6 - GameCanvas.matchday); ++match) {
				if (playFixture(GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1)],
						GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1) + 1]) == 3) {
					GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 2] + match] =
							GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1)];
					if (GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1)] == GameCanvas.sideTeams[0]) {
						GameCanvas.isEliminated = false;
					}
				} else {
					GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 2] + match] =
							GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1) + 1];
					if (GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1) + 1] == GameCanvas.sideTeams[0]) {
						GameCanvas.isEliminated = false;
					}
				}
			}
		}
	}

	/**
	 * Lays out the current matchday's pairings the same way simulateRound does, without playing
	 * them. It sets sideTeams[1] to the user's opponent.
	 */
	public static void buildFixtures() {
		GameCanvas.fixtureCount = 0;
		for (int i = 0; i < 64; ++i) {
			GameCanvas.fixtures[i] = -1;
		}
		if (GameCanvas.matchday < 3) {
			for (int group = 0; group < GameCanvas.competitionSize >> 2; ++group) {
				GameCanvas.fixtures[GameCanvas.fixtureCount << 2] = (byte) (group << 2);
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1] = (byte) ((group << 2) + GameCanvas.matchday + 1);
				++GameCanvas.fixtureCount;
				GameCanvas.fixtures[GameCanvas.fixtureCount << 2] = (byte) ((group << 2) + (4 - GameCanvas.matchday) / 2);
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1] = (byte) ((group << 2) + 3 - GameCanvas.matchday / 2);
				++GameCanvas.fixtureCount;
			}
			for (int match = 0; match < GameCanvas.competitionSize >> 1; ++match) {
				// isSwapped is true when the user is listed first outside a second leg, or listed
				// second in a second leg. The group branch stops at the user's match, so later
				// entries keep their -1.
				if (GameCanvas.fixtures[match << 2] == GameCanvas.sideTeams[0]) {
					GameCanvas.sideTeams[1] = GameCanvas.fixtures[(match << 2) + 1];
					GameCanvas.isSwapped = !GameCanvas.isSecondLeg;
					return;
				}
				if (GameCanvas.fixtures[(match << 2) + 1] == GameCanvas.sideTeams[0]) {
					GameCanvas.sideTeams[1] = GameCanvas.fixtures[match << 2];
					GameCanvas.isSwapped = GameCanvas.isSecondLeg;
					return;
				}
			}
		} else if (GameCanvas.matchday < 7) {
			// Unlike the group branch, the knockout branch fills in every match, even after the
			// user's match is found.
			for (int match = 0; match < GameUtil.powerOfTwo(2, 6 - GameCanvas.matchday); ++match) {
				GameCanvas.fixtures[GameCanvas.fixtureCount << 2] =
						GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1)];
				GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1] =
						GameCanvas.bracket[GameCanvas.roundOffsets[GameCanvas.matchday - 3] + (match << 1) + 1];
				if (GameCanvas.fixtures[GameCanvas.fixtureCount << 2] == GameCanvas.sideTeams[0]) {
					GameCanvas.sideTeams[1] = GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1];
					GameCanvas.isSwapped = !GameCanvas.isSecondLeg;
				} else if (GameCanvas.fixtures[(GameCanvas.fixtureCount << 2) + 1] == GameCanvas.sideTeams[0]) {
					GameCanvas.sideTeams[1] = GameCanvas.fixtures[GameCanvas.fixtureCount << 2];
					GameCanvas.isSwapped = GameCanvas.isSecondLeg;
				}
				++GameCanvas.fixtureCount;
			}
		}
	}

	/**
	 * Goes back to matchday 0 and zeroes all eight bytes of every standings row, across the whole
	 * array. It also empties bracket with -1, the same empty marker fixtures uses.
	 */
	public static void resetTournament() {
		GameCanvas.matchday = 0;
		for (int team = 0; team < GameCanvas.standings.length; ++team) {
			for (int stat = 0; stat < 8; ++stat) {
				GameCanvas.standings[team][stat] = 0;
			}
		}
		for (int i = 0; i < GameCanvas.bracket.length; ++i) {
			GameCanvas.bracket[i] = -1;
		}
	}

	/**
	 * Has two modes. When isReady is set, it swaps the teams held in two slots. Otherwise slot is
	 * a team id, which is moved into target and removed from any slot that already held it. After
	 * either mode, target's rating in byte 0 is refreshed from teamData, and lastCursorCol is
	 * cleared.
	 */
	public static void swapTeamSlots(final byte slot, final byte target) {
		byte previous = GameCanvas.entrants[target];
		if (GameCanvas.isReady) {
			// Swapping two empty slots (-1) changes nothing.
			if (GameCanvas.entrants[target] == -1
					&& GameCanvas.entrants[slot] == -1) {
				return;
			}
			GameCanvas.entrants[target] = GameCanvas.entrants[slot];
			GameCanvas.entrants[slot] = previous;
			if (GameCanvas.entrants[slot] != -1) {
				GameCanvas.standings[slot][0] = GameCanvas.teamData[GameCanvas.entrants[slot]];
			}
			// userSlot follows the user's team to its new slot.
			if (GameCanvas.userSlot == slot || GameCanvas.userSlot == target) {
				GameCanvas.userSlot = ((GameCanvas.userSlot == slot) ? target : slot);
			}
		} else {
			for (int i = 0; i < GameCanvas.competitionSize; ++i) {
				// A team already placed elsewhere is removed there. previous is set to 0 so the
				// count does not go up. filledSlots drops by one when target was occupied, because
				// target's old team is overwritten.
				if (GameCanvas.entrants[i] == slot) {
					GameCanvas.entrants[i] = -1;
					previous = 0;
					if (i == GameCanvas.userSlot) {
						GameCanvas.userSlot = target;
					}
					if (GameCanvas.entrants[target] != -1) {
						--GameCanvas.filledSlots;
					}
				}
			}
			GameCanvas.entrants[target] = slot;
			// Tested before the count goes up, so the first team placed in an empty competition
			// becomes the user's slot.
			if (GameCanvas.filledSlots == 0) {
				GameCanvas.userSlot = target;
			}
			if (previous == -1) {
				++GameCanvas.filledSlots;
			}
		}
		if (GameCanvas.entrants[target] != -1) {
			GameCanvas.standings[target][0] = GameCanvas.teamData[GameCanvas.entrants[target]];
		}
		GameCanvas.lastCursorCol = -1;
	}

	/**
	 * Zeroes the squad goal, assist and rating counters and formTrend, which feed the squad rows
	 * of buildStatRankings.
	 */
	public static void clearCounters() {
		for (int i = 0; i < GameCanvas.squadGoals.length; ++i) {
			GameCanvas.squadGoals[i] = 0;
		}
		for (int j = 0; j < GameCanvas.squadAssists.length; ++j) {
			GameCanvas.squadAssists[j] = 0;
		}
		for (int k = 0; k < GameCanvas.squadRatings.length; ++k) {
			GameCanvas.squadRatings[k] = 0;
		}
		for (int l = 0; l < GameCanvas.formTrend.length; ++l) {
			GameCanvas.formTrend[l] = 0;
		}
	}

	/**
	 * Fills rankTable with three tables, sorted by value in descending order. Each row holds a
	 * value and a key: the high byte is the team's index within the group, and the low byte is a
	 * code used by drawStatRankings. When the user's group is shown, the user's team is replaced
	 * by 16 per-squad rows taken from squadGoals, squadAssists or squadRatings.
	 */
	public static void buildStatRankings() {
		int teamCount;
		if (GameCanvas.competition <= 2) {
			teamCount = GameCanvas.competitionSize;
		} else {
			teamCount = GameCanvas.competitionSize >> 1;
		}
		int groupSize;
		// Competitions up to 2 use a groupSize of 0. menuRow * groupSize is then 0, and every team
		// is treated as part of the user's group.
		if (GameCanvas.competition <= 2) {
			groupSize = 0;
		} else {
			groupSize = GameCanvas.competitionSize >> 1;
		}
		int userGroupSlot = GameCanvas.userSlot;
		int inGroup = 1;
		if (groupSize != 0) {
			userGroupSlot = GameCanvas.userSlot % groupSize;
			inGroup = GameCanvas.menuRow == GameCanvas.userSlot / groupSize ? 1 : 0;
		}
		final int[] sizes = new int[3];
		// The extra 14, 15 and 11 rows, on top of the rows the user's team gives up, make 16, 16
		// and 11 squad rows.
		sizes[0] = (teamCount << 1) + ((inGroup != 0) ? 14 : 0);
		sizes[1] = teamCount + ((inGroup != 0) ? 15 : 0);
		sizes[2] = 10 + ((inGroup != 0) ? 11 : 0);
		GameCanvas.rankTable = new short[3][][];
		GameCanvas.rankTable[0] = new short[sizes[0]][2];
		GameCanvas.rankTable[1] = new short[sizes[1]][2];
		GameCanvas.rankTable[2] = new short[sizes[2]][2];
		for (int i = 0; i < sizes[0]; ++i) {
			// Table 0 has two rows per team, taken from standings byte 7 divided by 3, with the
			// remainder added to the code-10 row. Example: a byte value of 7 gives 3 (code 10) and
			// 2 (code 9). From the user's position on, the rows belong to the next team.
			if (i >> 1 >= userGroupSlot && inGroup != 0) {
				if (i >> 1 >= userGroupSlot && i < (teamCount << 1) - 2) {
					if (i % 2 == 0) {
						GameCanvas.rankTable[0][i][0] = (short) (GameCanvas.standings[GameCanvas.menuRow * groupSize + (i + 2 >> 1)][7] / 3
								+ GameCanvas.standings[GameCanvas.menuRow * groupSize + (i + 2 >> 1)][7] % 3);
						GameCanvas.rankTable[0][i][1] = 10;
					} else {
						GameCanvas.rankTable[0][i][0] = (short) (GameCanvas.standings[GameCanvas.menuRow * groupSize + (i + 2 >> 1)][7] / 3);
						GameCanvas.rankTable[0][i][1] = 9;
					}
					GameCanvas.rankTable[0][i][1] |= i + 2 >> 1 << 8;
				} else if (i >= (teamCount << 1) - 2) {
					// The last 16 rows hold squad entries 0 to 15, each keyed to the user's team
					// index.
					GameCanvas.rankTable[0][i][1] = (short) (i - ((teamCount << 1) - 2));
					GameCanvas.rankTable[0][i][1] |= userGroupSlot << 8;
					GameCanvas.rankTable[0][i][0] = GameCanvas.squadGoals[i - (teamCount << 1) + 2];
				}
			} else {
				if (i % 2 == 0) {
					GameCanvas.rankTable[0][i][0] = (short) (GameCanvas.standings[GameCanvas.menuRow * groupSize + (i >> 1)][7] / 3
							+ GameCanvas.standings[GameCanvas.menuRow * groupSize + (i >> 1)][7] % 3);
					GameCanvas.rankTable[0][i][1] = 10;
				} else {
					GameCanvas.rankTable[0][i][0] = (short) (GameCanvas.standings[GameCanvas.menuRow * groupSize + (i >> 1)][7] / 3);
					GameCanvas.rankTable[0][i][1] = 9;
				}
				GameCanvas.rankTable[0][i][1] |= i >> 1 << 8;
			}
		}
		// Table 1 halves the code-10 row of table 0, rounding up. Table 0 has not been sorted yet
		// at this point, so its rows are still in team order.
		for (byte row = 0; row < sizes[1]; ++row) {
			if (row >= userGroupSlot && inGroup != 0) {
				if (row >= userGroupSlot && row < teamCount - 1) {
					GameCanvas.rankTable[1][row][1] = (short) GameUtil.findFrame(row + 1);
					GameCanvas.rankTable[1][row][1] |= row + 1 << 8;
					GameCanvas.rankTable[1][row][0] = (short) (GameCanvas.rankTable[0][row + 1 << 1][0] / 2
							+ GameCanvas.rankTable[0][row + 1 << 1][0] % 2);
				} else if (row >= teamCount - 1) {
					GameCanvas.rankTable[1][row][1] = (short) (row - (teamCount - 1));
					GameCanvas.rankTable[1][row][1] |= userGroupSlot << 8;
					GameCanvas.rankTable[1][row][0] = GameCanvas.squadAssists[row - (teamCount - 1)];
				}
			} else {
				GameCanvas.rankTable[1][row][1] = (short) GameUtil.findFrame(row);
				GameCanvas.rankTable[1][row][1] |= row << 8;
				GameCanvas.rankTable[1][row][0] = (short) (GameCanvas.rankTable[0][row << 1][0] / 2 + GameCanvas.rankTable[0][row << 1][0] % 2);
			}
		}
		// Table 2 is filled inside the sort loop, after tables 0 and 1 are sorted. Its first ten
		// rows copy keys from the top entries of table 0 (rows 0 to 4) and table 1 (rows 5 to 9),
		// skipping any key for the user's team. They hold formTrend plus 800. Its last 11 rows
		// hold squadRatings.
		for (int table = 0; table < 3; ++table) {
			if (table == 2) {
				int source = 0;
				for (byte row = 0; row < sizes[2]; ++row) {
					if (row < 10) {
						GameCanvas.rankTable[2][row][0] = (short) (GameCanvas.formTrend[row] + 800);
						if (row == 5) {
							source = 0;
						}
						while ((GameCanvas.rankTable[(row < 5) ? 0 : 1][source][1] >> 8 & 0xFF) == userGroupSlot) {
							++source;
						}
						GameCanvas.rankTable[2][row][1] = GameCanvas.rankTable[(row < 5) ? 0 : 1][source][1];
						++source;
					} else {
						GameCanvas.rankTable[2][row][1] = (short) (row - 10);
						GameCanvas.rankTable[2][row][1] |= userGroupSlot << 8;
						GameCanvas.rankTable[2][row][0] = GameCanvas.squadRatings[row - 10];
					}
				}
			}
			// The exchange sort moves whole row arrays, so each value stays paired with its key.
			for (int k = 0; k < sizes[table]; ++k) {
				for (int l = k + 1; l < sizes[table]; ++l) {
					if (GameCanvas.rankTable[table][k][0] < GameCanvas.rankTable[table][l][0]) {
						final short[] held = GameCanvas.rankTable[table][k];
						GameCanvas.rankTable[table][k] = GameCanvas.rankTable[table][l];
						GameCanvas.rankTable[table][l] = held;
					}
				}
			}
		}
	}

	/**
	 * Draws four rows of rankTable[hubPage - 1] starting at focusCol, so hubPage must be 1 to 3.
	 * Each row shows rank, icon, name and value; the name is looked up through each key's team and
	 * code.
	 */
	public static void drawStatRankings() {
		int teamCount;
		if (GameCanvas.competition <= 2) {
			teamCount = GameCanvas.competitionSize;
		} else {
			teamCount = GameCanvas.competitionSize >> 1;
		}
		int groupSize;
		if (GameCanvas.competition <= 2) {
			groupSize = 0;
		} else {
			groupSize = GameCanvas.competitionSize >> 1;
		}
		GameStateHandler.fillRectWithBorder(6, 70, 223, 167,
				394770, true);
		drawCenteredText(43, 120, 74, Strings.get(216 + GameCanvas.hubPage - 1), 0,
				true, false);
		drawUpDownArrows(112, 153, 90, 0);
		final String[] headers = new String[3];
		headers[0] = Strings.get(214);
		headers[1] = Strings.get(215);
		headers[2] = Strings.get(219 + GameCanvas.hubPage - 1);
		GameCanvas.messageY = 272;
		for (int i = 0; i < 3; ++i) {
			GameCanvas.drawText(GameCanvas.graphics, headers[i], 69 + i * 61, 107,
					1, 1, 0);
		}
		for (int row = 0; row < 4; ++row) {
			final int entryTeam = GameCanvas.rankTable[GameCanvas.hubPage - 1][row + GameCanvas.focusCol][1] >> 8 & 0xFF;
			if (GameCanvas.menuRow * teamCount + entryTeam != GameCanvas.userSlot
					|| (GameCanvas.blinkTimer % 10 < 5 && GameCanvas.hubPage < 0) || GameCanvas.hubPage > 0) {
				GameCanvas.drawIconButton(GameCanvas.graphics,
						GameCanvas.entrants[GameCanvas.menuRow * groupSize + entryTeam], 27, 93 + row
								* 26 + 5 + 28, 0, false, true);
			}
			final int rowY = 124 + row * 26 + 5;
			GameCanvas.graphics.setClip(0, 0, 240, 320);
			GameCanvas.drawText(GameCanvas.graphics, 1 + row + GameCanvas.focusCol
					+ "", 69, rowY, 1, 1, 0);
			final byte team = GameCanvas.entrants[GameCanvas.menuRow * groupSize + entryTeam];
			final int code = GameCanvas.rankTable[GameCanvas.hubPage - 1][row
					+ GameCanvas.focusCol][1]
					& 0xFF;
			// Name records are 6 bytes each, 16 per team, from offset 1380. The first two bytes
			// hold a text offset, and the high nibble of the third byte is the length. Example:
			// team 2 with code 5 reads at 1380 + 37 * 6 = 1602.
			int entry = 1380 + ((team << 4) + code) * 6;
			final short textOffset = GameCanvas.readShort(GameCanvas.teamData, entry);
			entry += 2;
			final int packed = GameCanvas.teamData[entry] & 0xFF;
			GameCanvas.drawText(GameCanvas.graphics, ""
					+ readString(textOffset, packed >> 4), 130, rowY, 1, 1, 0);
			String value = String.valueOf(
					GameCanvas.rankTable[GameCanvas.hubPage - 1][row + GameCanvas.focusCol][0]);
			// Page 3 values are shown as hundredths with two decimals, so 845 prints as 8.45 and
			// 803 as 8.03.
			if (GameCanvas.hubPage == 3) {
				final int fraction = GameCanvas.rankTable[GameCanvas.hubPage - 1][row
						+ GameCanvas.focusCol][0] % 100;
				value = String.valueOf(new StringBuffer()
						.append(
								GameCanvas.rankTable[GameCanvas.hubPage
										- 1][row + GameCanvas.focusCol][0]
										/ 100)
						.append(".").append((fraction < 10) ? "0" : "")
						.append(fraction).toString());
			}
			GameCanvas.drawText(GameCanvas.graphics, value, 191, rowY, 1, 1, 0);
		}
	}

	/**
	 * Sorts the group shown by menuRow using the same points-then-value order as simulateRound,
	 * then draws a four-row table at focusCol. The group needs at least four teams, or order[row +
	 * focusCol] runs past the end.
	 */
	public static void drawRankings() {
		int groupSize;
		if (GameCanvas.gameType == 1) {
			groupSize = 4;
		} else {
			groupSize = GameCanvas.competitionSize >> 1;
		}
		final byte[] order = new byte[groupSize];
		for (int i = 0; i < groupSize; ++i) {
			order[i] = (byte) i;
		}
		final byte[] points = new byte[groupSize];
		final short[] goalDiffs = new short[groupSize];
		for (int j = 0; j < groupSize; ++j) {
			points[j] = GameCanvas.standings[GameCanvas.menuRow * groupSize + j][1];
			goalDiffs[j] = GameCanvas.readShort(GameCanvas.standings[GameCanvas.menuRow * groupSize + j], 5);
		}
		for (int k = 0; k < groupSize; ++k) {
			for (int l = k + 1; l < groupSize; ++l) {
				if (points[k] < points[l] || (points[k] == points[l] && goalDiffs[k] < goalDiffs[l])) {
					final byte heldPoints = points[k];
					points[k] = points[l];
					points[l] = heldPoints;
					final byte heldOrder = order[k];
					order[k] = order[l];
					order[l] = heldOrder;
					final short heldDiff = goalDiffs[k];
					goalDiffs[k] = goalDiffs[l];
					goalDiffs[l] = heldDiff;
				}
			}
		}
		GameCanvas.graphics.setClip(0, 0, 240, 320);
		GameStateHandler.fillRectWithBorder(6, 70, 223, 159,
				16777215, true);
		GameCanvas.graphics.setColor(5921370);
		GameCanvas.graphics.fillRect(9, 73, 217, 18);
		if (GameCanvas.currentScreen == 126) {
			GameCanvas.graphics.setColor(276983);
			GameCanvas.graphics.fillRect(9, 121, 217, 46);
		}
		// Adding 65 to menuRow gives the group letter, so row 0 shows 'A'.
		drawCenteredText(21, 120, 75,
				new StringBuffer()
						.append(
								Strings.get((GameCanvas.competition > 2)
										? 32
										: 182))
						.append(" ").append((char) (65 + GameCanvas.menuRow))
						.toString(), 0, true, false);
		// Only groups larger than four get scroll arrows.
		if (groupSize != 4) {
			drawUpDownArrows(113, 149, 86, 0);
		}
		drawArrows(120, 75, 70, 1, 1);
		GameCanvas.graphics.setColor(0);
		for (int column = 0; column < 6; ++column) {
			GameCanvas.drawLocalizedText(GameCanvas.graphics, column + 176, 69 + column
					* 27, 102, 1, 1, 0);
		}
		// On the first blink frame of gameType 2, the view jumps to the user's row, clamped so
		// that four rows still fit. Example: with 10 teams and the user tenth, focusCol is 6.
		if (GameCanvas.gameType == 2 && GameCanvas.blinkTimer == 1) {
			for (int i = 0; i < groupSize; ++i) {
				if (GameCanvas.userSlot == GameCanvas.menuRow * groupSize + order[i]) {
					GameCanvas.focusCol = i;
					break;
				}
			}
			if (GameCanvas.focusCol > groupSize - 4) {
				GameCanvas.focusCol = groupSize - 4;
			}
		}
		for (int row = 0; row < 4; ++row) {
			final int rowY = 124 + row * 26 + 3;
			// The user's row is hidden whenever blinkTimer % 10 is 5 or more, so it blinks at half
			// duty.
			if (GameCanvas.menuRow * groupSize + order[row + GameCanvas.focusCol] != GameCanvas.userSlot
					|| GameCanvas.blinkTimer % 10 < 5) {
				GameCanvas.drawIconButton(GameCanvas.graphics,
						GameCanvas.entrants[GameCanvas.menuRow * groupSize + order[row + GameCanvas.focusCol]], 15,
						rowY - 3, 0, false, true);
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.nameTable[
						GameCanvas.entrants[GameCanvas.menuRow * groupSize + order[row + GameCanvas.focusCol]]
				], 39, rowY - 1, 1, 0, 0);
			}
			GameCanvas.drawText(GameCanvas.graphics, 1 + row + GameCanvas.focusCol + "", 69, rowY
					- 1, 1, 1, 0);
			for (int stat = 1; stat < 5; ++stat) {
				GameCanvas.drawText(GameCanvas.graphics, GameCanvas.standings[GameCanvas.menuRow
						* groupSize + order[row + GameCanvas.focusCol]][stat]
								+ "", 69 + stat * 27, rowY - 1, 1, 1, 0);
			}
			final short goalDiff = GameCanvas.readShort(
					GameCanvas.standings[GameCanvas.menuRow * groupSize + order[row + GameCanvas.focusCol]], 5);
			GameCanvas.drawText(GameCanvas.graphics, goalDiff + "", 204, rowY - 1, 1, 1, 0);
		}
	}

	/**
	 * Ids 43 to 51 map to bits 0 to 8 of lockedTeams, so id 45 tests mask 4. Any other id counts
	 * as unlocked.
	 */
	public static boolean isLocked(final int id) {
		return id >= 43 && id < 52 && (GameCanvas.lockedTeams & 1 << id - 43) != 0x0;
	}

	/**
	 * Saves or loads one 426-byte record in the named record store, creating the store if it is
	 * missing. The buffer exists only during the call and is dropped again once the store is
	 * closed.
	 */
	public static void syncRecordStore(final boolean save, final String name) {
		try {
			GameCanvas.saveBuffer = new byte[426];
			GameCanvas.recordStore = RecordStore.openRecordStore(name, true);
			if (save) {
				// An existing store is overwritten at record 1. An empty store gets its first
				// record through addRecord, and RMS numbers that record 1.
				if (GameCanvas.recordStore.getNumRecords() > 0) {
					GameCanvas.writeSaveData();
					GameCanvas.recordStore.setRecord(1, GameCanvas.saveBuffer, 0,
							GameCanvas.saveBuffer.length);
				} else {
					GameCanvas.writeSaveData();
					GameCanvas.recordStore.addRecord(GameCanvas.saveBuffer, 0,
							GameCanvas.saveBuffer.length);
				}
			} else if (GameCanvas.recordStore.getNumRecords() > 0) {
				// Loading with no record present leaves all state untouched and
				// hasSavedCompetition unset.
				GameCanvas.recordStore.getRecord(1, GameCanvas.saveBuffer, 0);
				GameCanvas.readSaveData();
				GameCanvas.hasSavedCompetition = true;
				// Competition 8 also loads the user's team right after the data is read.
				if (GameCanvas.competition == 8) {
					GameCanvas.fullyLoaded = true;
					GameHelper.loadTeam(0, GameCanvas.entrants[GameCanvas.sideTeams[0]], 0);
				}
			}
			GameCanvas.recordStore.closeRecordStore();
			GameCanvas.saveBuffer = null;
		} catch (Exception ex) {
			// On failure the store is still closed where possible, and errors from that close are
			// ignored.
			ex.printStackTrace();
			try {
				GameCanvas.recordStore.closeRecordStore();
			} catch (Exception closeEx) {
			}
		}
	}

	/**
	 * Sizes the schedule as a square of competitionSize / 2, so competitionSize must already be
	 * set.
	 */
	public static void allocateBuffers() {
		GameCanvas.leagueSchedule = new byte[GameCanvas.competitionSize >> 1][GameCanvas.competitionSize >> 1];
		GameCanvas.sortedOrder = new byte[GameCanvas.competitionSize];
	}

	/**
	 * Unlike resetTournament, clears only the first competitionSize rows and leaves bracket alone.
	 */
	public static void clearStandings() {
		GameCanvas.matchday = 0;
		for (int i = 0; i < GameCanvas.competitionSize; ++i) {
			for (int j = 0; j < 8; ++j) {
				GameCanvas.standings[i][j] = 0;
			}
		}
	}

	/**
	 * Marks every used slot empty with -1, the marker swapTeamSlots tests for.
	 */
	public static void clearSlots() {
		for (int i = 0; i < GameCanvas.competitionSize; ++i) {
			GameCanvas.entrants[i] = -1;
		}
	}

	/**
	 * Stores two bytes per competition in teamHistory from offset 276: a flag of 1 and the team id
	 * in the user's slot. It then calls accessSaveRecord(true).
	 */
	public static void recordTrophy() {
		final int competition = GameCanvas.competition;
		GameCanvas.teamHistory[276 + (competition << 1)] = 1;
		GameCanvas.teamHistory[276 + (competition << 1) + 1] = GameCanvas.entrants[GameCanvas.sideTeams[0]];
		GameCanvas.lastWonCompetition = competition;
		GameUtil.accessSaveRecord(true);
	}

	// no drawing step is known for this call (GameHelper.drawMessageBox)
	public static void drawAnimation() {
	}

	// no drawing step is known for this call (GameLoop, kick-off after a goal)
	public static void drawTitle() {
	}
}
