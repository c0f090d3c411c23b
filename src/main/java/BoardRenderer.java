import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class BoardRenderer {

	public static int wrapIndex(final int decKey, final int incKey, final int index, final int count,
			final boolean redraw) {
		int result = index;
		if (Game.isKeyPressed(decKey) || Game.isKeyPressed(incKey)) {
			int stepped;
			if (Game.isKeyPressed(decKey)) {
				result = (stepped = result - 1);
			} else {
				result = (stepped = result + 1);
			}
			result = (stepped + count) % count;
			Game.canvasVisible = redraw ? true : Game.canvasVisible;
		}
		return result;
	}

	public static void drawTicker(final int x, final int y) {
		final String text = Texts.get(291);
		final String introText = text;
		final String loopText = text;
		Game.graphics.setClip(0, 0, 240, 320);
		if (Game.keyCode != 113) {
			Ui.fillRectWithBorder(9, 83, 223, 164, 16777215,
					true);
		}
		Game.graphics.setColor(16777215);
		int lineCount;
		if (Game.keyCode == 119
				|| (Game.keyCode == 113 && Game.idleTicks > 55)) {
			lineCount = Game.drawCredits(loopText, Game.listOffsetY);
		} else {
			lineCount = Game.drawCredits(introText, Game.listOffsetY);
		}
		Game.listOffsetY -= Game.listScrollStep;
		if (Game.listOffsetY + lineCount * 12 < 77) {
			Game.listOffsetY = 247;
		}
	}

	static void movePiece(final int first, final int second) {
		int low = first;
		int high = second;
		if (first != second && (first < 11 || second < 11)) {
			if (first > second) {
				low = second;
				high = first;
			}
			if (high >= 11 && (Game.skipCount == 0
					|| Game.tileIdsA[high + 0] >= 16
					|| Match.homeTeam.bounced[low].draggable != 0)) {
				return;
			}
			if (Game.hasFinished) {
				int lowFree;
				if (low < 11) {
					lowFree = Match.teams[0].bounced[low].status == 0 ? 1 : 0;
				} else {
					lowFree = (Game.spriteData[0 + low * 12 + 7] & 7) == 0 ? 1 : 0;
				}
				int highTaken = 1;
				if (high >= 11) {
					highTaken = (Game.spriteData[0 + high * 12 + 7] & 7) != 0 ? 1 : 0;
				}
				if (lowFree != 0) {
					if (highTaken != 0) {
						return;
					}
				} else if (highTaken == 0) {
					return;
				}
				if (high >= 11) {
					byte outside = 0;
					for (int k = 0; k < 5; ++k) {
						if ((Game.tileIdsA[k + 11] < 11)
								|| (Game.tileIdsA[k + 11] >= 16)) {
							++outside;
						}
						if (outside > 2) {
							break;
						}
					}
					if (outside > 2 && Game.tileIdsA[low + 0] < 11
							&& Game.tileIdsA[high + 0] > 10) {
						return;
					}
					byte linked;
					if ((linked = Game.tileIdsA[low + 0]) > 10 && linked != high) {
						Game.tileIdsA[low + 0] = Game.tileIdsA[linked + 0];
						Game.tileIdsA[linked + 0] = linked;
					}
					if (linked != high && Game.tileIdsA[high + 0] < 11) {
						Ui.swapSlots(Game.tileIdsA[low + 0], Game.tileIdsA[high + 0]);
					} else {
						final byte held = Game.tileIdsA[low + 0];
						Game.tileIdsA[low + 0] = Game.tileIdsA[high + 0];
						Game.tileIdsA[high + 0] = held;
						Game.tileIdsB[low + 0] = Game.tileIdsA[low + 0];
						Game.tileIdsB[high + 0] = Game.tileIdsA[high + 0];
					}
					Game.dirty = true;
					return;
				}
				final byte lowTile = Game.tileIdsA[low];
				final byte highTile = Game.tileIdsA[high];
				Ui.swapSlots(low, high);
				if (lowTile >= 11) {
					Game.tileIdsA[lowTile] = (byte) high;
					Game.tileIdsA[high] = lowTile;
					Game.tileIdsA[low] = ((highTile >= 11) ? highTile
							: ((byte) low));
				}
				if (highTile >= 11) {
					Game.tileIdsA[highTile] = (byte) low;
					Game.tileIdsA[low] = highTile;
					Game.tileIdsA[high] = ((lowTile >= 11) ? lowTile
							: ((byte) high));
				}
				Match.homeTeam.bounced[low].inGoalArea();
				Match.homeTeam.bounced[high].inGoalArea();
				return;
			}
			int lowFree;
			if (low < 11) {
				lowFree = Match.teams[0].bounced[low].status == 0 ? 1 : 0;
			} else {
				lowFree = (Game.spriteData[0 + low * 12 + 7] & 7) == 0 ? 1 : 0;
			}
			int highTaken = 1;
			if (high >= 11) {
				highTaken = (Game.spriteData[0 + high * 12 + 7] & 7) != 0 ? 1 : 0;
			}
			if (lowFree != 0) {
				if (highTaken != 0) {
					return;
				}
			} else if (highTaken == 0) {
				return;
			}
			Ui.swapSlots(low, high);
		}
	}

	public static void updateStatusText() {
		int index;
		if ((index = Match.homeTeam.turnCount
				+ Match.awayTeam.turnCount - 1) > 99) {
			index = 99;
		}
		if (Game.cellData[index * 6] != Game.cellData[index * 6 + 2]) {
			if (Game.cellData[index * 6 + 2] == 0) {
				Game.nameMode = 0;
				Game.statusText = Ui.lookupName(index,
						Game.nameMode);
			} else {
				Game.nameMode = 1;
				Game.statusText = Game.tileNameGroups[1][Game.cellData[index * 6 + 1]];
			}
			Game.statusText = new StringBuffer()
					.append(Game.statusText).append(Texts.get(390))
					.toString();
		} else if (Game.cellData[index * 6] == 0) {
			Game.nameMode = 0;
			Game.statusText = Ui.lookupName(index,
					Game.nameMode);
		} else {
			Game.nameMode = 1;
			Game.statusText = Game.tileNameGroups[1][Game.cellData[index * 6 + 1]];
		}
		Game.statusText = new StringBuffer()
				.append(Game.statusText).append(" ")
				.append(Game.cellData[index * 6 + 3])
				.append("'").toString();
	}

	public static void drawSprite(final int x, final int y, final int frame) {
		Game.titleList.drawFrame(Game.graphics, 0, 5, y + 8, 0,
				0, 0);
	}

	public static void drawGrid(final boolean full, final boolean overlay) {
		Game.hidden = false;
		if (!Game.canvasVisible) {
			return;
		}
		Game.graphics.setClip(0, 0, 240, 320);
		if (Game.hasFinished || (Game.actionCode == 1 && Game.keyCode == 106)) {
			Screens.updateViewport(Game.cameraX, Game.cameraY);
			Actors.updateSprites();
		}
		if (overlay) {
			if (Game.keyCode == 400 || Game.keyCode == 141) {
				Game.graphics.setClip(0, 0, 240, 320);
				Core.fillScreen(29238);
			}
			Game.graphics.setColor(16777215);
			for (int x = 0; x < 240; x += 2) {
				Game.graphics.drawLine(x, 0, x, 320);
			}
		}
	}

	public static void drawSoftKeys(final int textId, final boolean right, final boolean left) {
		if (textId != -100) {
			Core.drawTopBar(52, 1);
		}
		if (textId != -100) {
			Game.drawLocalizedText(Game.graphics, textId, 6, 9, 0, 0,
					0);
		}
		Game.graphics.setColor(5329233);
		if (right) {
			Game.graphics.fillRect(205, 298,
					35, 20);
			Sprite.sideGoal.sheet.drawDefaultPalette(Game.graphics,
					12, 0, 240, 318,
					0, 0);
		}
		if (left) {
			Game.graphics.fillRect(0, 298, 35, 20);
			Sprite.sideGoal.sheet.drawDefaultPalette(Game.graphics,
					10, 0, 0, 318,
					0, 0);
		}
	}

	public static void drawSoftKeyLabel(final String text, final boolean right, final boolean left) {
		final String label = text;
		if (text != null) {
			Core.drawTopBar(52, 1);
		}
		if (label != null) {
			Game.drawText(Game.graphics, label, 6,
					9, 0, 0, 0);
		}
		Game.graphics.setColor(5329233);
		Game.graphics.fillRect(0, 298, 35, 20);
		Sprite.sideGoal.sheet.drawDefaultPalette(Game.graphics,
				10, 0, 0, 318, 0, 0);
	}

	public static void drawProgressBar(final int x, final int y, final int width, int progress, final int total) {
		Game.graphics.setClip(0, 0, 240, 320);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(64, 166, 64, 168);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(175, 166, 175, 168);
		Game.graphics.setColor(0);
		Game.graphics.fillRect(65, 165, 110, 5);
		Game.graphics.setColor(0);
		Game.graphics.fillRect(65, 166, 110, 3);
		if (progress > 30) {
			progress = 30;
		}
		Game.graphics.setClip(65, 166, progress * 110 / 30, 3);
		Game.drawGradientBar(Game.graphics, 65, 165,
				110, 4, 14818828, 8523013);
	}

	public static void drawCenteredText(final int width, final int x, final int y, final String text,
			final int color, final boolean center, final boolean underline) {
		Game.graphics.setClip(0, 0, 240, 320);
		Game.drawText(Game.graphics, text, x,
				y + 3, 1, 1, color);
		if (underline) {
			drawItemSlot(x, y + 1, 49,
					1, 1);
		}
	}

	public static void drawHandFrame(final byte team, final int centerX, final int y, final int size,
			final boolean highlight) {
		Sprite.sideGoal.sheet.drawDefaultPalette(Game.graphics,
				61, 0, centerX, 122, 0, 0);
		final int[] xs = Game.polyX[0];
		Game.polyX[0][3] = centerX;
		xs[0] = centerX;
		Game.polyY[0][0] = 87;
		Game.polyX[0][2] = (Game.polyX[0][1] = centerX + (35 * Game.cosValue >> 8));
		Game.polyY[0][5] = (Game.polyY[0][1] = 122 - (35 * Game.sinValue >> 8));
		Game.polyY[0][4] = (Game.polyY[0][2] = 122 + (35 * Game.sinValue >> 8));
		Game.polyY[0][3] = 157;
		Game.polyX[0][5] = (Game.polyX[0][4] = centerX - (35 * Game.cosValue >> 8));
		Game.drawLocalizedText(Game.graphics, 138, Game.polyX[0][0],
				Game.polyY[0][0] - Game.charWidths[1] + Game.charOffsets[1]
						+ ((Game.keyCode == 103) ? 5 : 4), 1, 1, 1);
		Game.drawLocalizedText(Game.graphics, 136, Game.polyX[0][0] + 53
				- ((Game.keyCode == 103) ? 2 : 4), Game.polyY[0][1]
				- Game.charWidths[1] + 4, 1, 2, 1);
		Game.drawLocalizedText(Game.graphics, 398, Game.polyX[0][0] + 53
				- ((Game.keyCode == 103) ? 2 : 4), Game.polyY[0][2]
				+ (Game.charWidths[1] >> 1)
				- ((Game.keyCode == 103) ? 3 : 4), 1, 2, 1);
		Game.drawLocalizedText(Game.graphics, 139, Game.polyX[0][3],
				Game.polyY[0][3] - ((Game.keyCode == 103) ? 5 : 4), 1, 1, 1);
		Game.drawLocalizedText(Game.graphics, 399, Game.polyX[0][0] - 53
				+ ((Game.keyCode == 103) ? 2 : 4), Game.polyY[0][4]
				+ (Game.charWidths[1] >> 1)
				- 4, 1, 0, 1);
		Game.drawLocalizedText(Game.graphics, 141, Game.polyX[0][0] - 53
				+ ((Game.keyCode == 103) ? 2 : 4), Game.polyY[0][5]
				- Game.charWidths[1] + 4, 1, 0, 1);
	}

	public static void drawHexagon(final int centerX, final int y, final int radius, final byte[] stats,
			final int offset, final int slot, final int color) {
		final int step = 5;
		final int centerY = 122;
		final byte[] order;
		if (stats != Game.tableA[0] && stats != Game.tableA[1]) {
			order = Game.columnOrder;
		} else {
			order = Game.tableOrder;
		}
		final byte top = stats[order[0] + offset];
		final byte bottom = stats[order[1] + offset];
		final byte upperLeft = stats[order[2] + offset];
		final byte upperRight = stats[order[3] + offset];
		final byte lowerRight = stats[order[4] + offset];
		final byte lowerLeft = stats[order[5] + offset];
		Game.polyX[slot][0] = centerX;
		Game.polyY[slot][0] = centerY - (4 - top) * step;
		Game.polyX[slot][1] = centerX
				+ ((4 - upperRight) * step * Game.cosValue >> 8);
		Game.polyY[slot][1] = centerY
				- ((4 - upperRight) * step * Game.sinValue >> 8);
		Game.polyX[slot][2] = centerX
				+ ((4 - lowerRight) * step * Game.cosValue >> 8);
		Game.polyY[slot][2] = centerY
				+ ((4 - lowerRight) * step * Game.sinValue >> 8);
		Game.polyX[slot][3] = centerX;
		Game.polyY[slot][3] = centerY + (4 - bottom) * step;
		Game.polyX[slot][4] = centerX
				- ((4 - lowerLeft) * step * Game.cosValue >> 8);
		Game.polyY[slot][4] = centerY
				+ ((4 - lowerLeft) * step * Game.sinValue >> 8);
		Game.polyX[slot][5] = centerX
				- ((4 - upperLeft) * step * Game.cosValue >> 8);
		Game.polyY[slot][5] = centerY
				- ((4 - upperLeft) * step * Game.sinValue >> 8);
		Game.graphics.setColor(color);
		for (int i = 0; i < Game.polyX[0].length; ++i) {
			Game.graphics.drawLine(
					Game.polyX[slot][i
							% Game.polyX[0].length],
					Game.polyY[slot][i
							% Game.polyX[0].length], Game.polyX[slot][(i + 1)
							% Game.polyX[0].length],
					Game.polyY[slot][(i + 1)
							% Game.polyX[0].length]);
			Game.graphics.drawLine(
					Game.polyX[slot][i
							% Game.polyX[0].length],
					Game.polyY[slot][i % Game.polyX[0].length]
							- 1,
					Game.polyX[slot][(i + 1)
							% Game.polyX[0].length],
					Game.polyY[slot][(i + 1)
							% Game.polyX[0].length] - 1);
		}
	}

	public static void drawWipeTransition(final int top, final int height, final int duration, final int style) {
		if (Game.labelHeight > duration + 20) {
			return;
		}
		final int step = (height >> 1) / 4;
		Game.graphics.setClip(0, top, 240, height + 2);
		Game.graphics.setColor(0);
		if (Game.labelHeight < duration) {
			Game.graphics.drawLine(0, top + Game.wipeOffset, Game.labelHeight * 56, top
					+ Game.wipeOffset);
			Game.graphics.drawLine(0, top + height - Game.wipeOffset, 240,
					top + height - Game.wipeOffset);
		} else {
			Game.graphics.setColor(0);
			Game.graphics.drawLine(Game.wipeShift, top + height / 2,
					240, top + height / 2);
		}
		if (Game.labelHeight > 4) {
			Game.graphics.setColor(5329233);
			if (height - 1 - (Game.wipeOffset << 1) > 1) {
				Game.graphics.fillRect(0, top + 1 + Game.wipeOffset,
						240, height - 1 - (Game.wipeOffset << 1));
			}
			if (Game.labelHeight > duration - 6 && Game.labelHeight < duration) {
				Game.wipeOffset += step;
			}
			if (Game.labelHeight > duration) {
				Game.wipeShift += 120;
			}
		}
		++Game.labelHeight;
	}

	public static void computeSlideOffset(final int x, final int position, final int scale) {
		final int distance = Game.gameMode != 4 ? position : 528 - position;
		final int along = (distance * (Game.trackEnd - Game.trackStart) << 1) / 1056;
		final int width = (scale * ((Game.startScore * along + Game.endScore
				* (Game.trackEnd - Game.trackStart - along))
				/ (Game.trackEnd - Game.trackStart)) << 1) / 672;
		Game.slideX = (width >> 1)
				+ (Game.trackCenter >> 1) + Game.trackBase;
		Game.slideY = Game.trackStart + along;
	}

	public static boolean canContinue() {
		boolean result = false;
		if (Game.actionCode == 2) {
			result = !Game.canSkipA
					|| Match.homeTeam.turnCount != Match.awayTeam.turnCount
					&& !Game.hasOffset
					|| Game.hasOffset && (Match.awayTeam.turnCount != Game.lastMenuIndex
							|| Match.homeTeam.turnCount != Game.lastSubIndex);
		} else if (Game.actionCode == 4) {
			result = !Game.canSkipB
					|| Match.homeTeam.turnCount != Match.awayTeam.turnCount
					&& !Game.hasOffset
					|| Game.hasOffset && (Match.awayTeam.turnCount != Game.lastMenuIndex
							|| Match.homeTeam.turnCount != Game.lastSubIndex);
		} else if (Game.actionCode == 99) {
			result = true;
		} else if (Game.actionCode == 100) {
			result = true;
		}
		return result;
	}

	public static void advanceTurn() {
		if (canContinue()) {
			if (Game.keyCode != 139) {
				Core.resetGame();
			}
			Game.keyAux = 106;
			if (Game.levelCount2 < 255) {
				++Game.levelCount2;
			}
		} else if (Game.actionCode == 4) {
			Game.actionCode = 99;
			Match.turnCount = 0;
			Match.flagA = false;
			Match.currentSide = 0;
			Match.homeTeam.flag = true;
			Match.awayTeam.flag = false;
			Moves.applyMove(8, Match.currentSide, 103680, 256);
		} else if (Game.actionCode == 1) {
			Screens.setScreen(106);
			Game.showIndicators = false;
			Game.setState(2);
		} else {
			Match.currentSide = 1 - Match.currentSide;
			Match.homeTeam.flag = !Match.homeTeam.flag;
			Match.awayTeam.flag = !Match.awayTeam.flag;
			Moves.applyMove(2, Match.currentSide, 0, 0);
			Game.startRound();
			Game.drawClock();
		}
		try {
			Core.stopMusic();
		} catch (Exception ex) {
		}
	}

	public static void drawClippedImage(final int srcX, final int srcY, final int width, final int height,
			final int destX, final int destY) {
		Game.graphics.setClip(destX, destY, width, height);
		Game.graphics.drawImage(Game.offscreenImage, destX - srcX, destY - srcY, 0);
	}

	public static void drawFooter() {
		Atlas.sprites[4].drawEntry(Game.graphics, 23, 0, 8,
				310, 2, 0, 0);
	}

	public static void drawTimerBar() {
		int barOffset = 32;
		if (Game.gameState == 6) {
			barOffset = 43;
		}
		if (Shot.state == 5 && Shot.power >= 3
				|| Shot.state == 2
				|| Shot.state == 3
				|| Shot.active != null && (Shot.active.kind == 3 || Shot.active.kind == 4)
				|| Game.currentTime < Shot.deadline) {
			if (Shot.active != null
					&& (Shot.active.kind == 3 || Shot.active.kind == 4)) {
				if (!Shot.active.owner.flag) {
					if (Shot.active.velocityX >= 48128) {
						return;
					}
				} else if (Shot.active.velocityX <= -48128) {
					return;
				}
			}
			final int filled = Game.barMax * Shot.power / 12;
			final int segments = filled / 6;
			final int width = segments * 6;
			Game.graphics.setClip(19, 330 - barOffset - 20, width, 8);
			Game.powerBar.paint(Game.graphics, 0, 19, 330 - barOffset - 20, 0);
			if (Shot.marker != 0) {
				final int scaled = Game.barMax * Shot.marker;
				int markerX;
				if ((markerX = scaled / 12) > Game.barMax) {
					markerX = Game.barMax;
				}
				final int lineX = markerX + 19;
				Game.graphics.setClip(0, 0, 240, 320);
				Game.graphics.setColor(4486894);
				Game.graphics.drawRect(19, 289, 75, 7);
				Game.graphics.setColor(0);
				Game.graphics.fillRect(20, 290, 74, 6);
				Game.graphics.setColor(
						((Game.currentTime % 2L == 0L) ? 16711680 : 16776960));
				Game.graphics.drawLine(lineX, 291, lineX, 294);
				Game.graphics.drawLine(lineX - 1, 291, lineX - 1, 294);
			}
		}
	}

	public static void updateOverlay() {
		if (!Game.hasItemA || !Game.hasItemB) {
			return;
		}
		Sprite.reserve.screenX = Game.cameraX + 120;
		Sprite.reserve.screenY = 66 + Game.cameraY;
		Sprite.reserve.advanceFrame();
		Game.graphics.setClip(0, 0, 240, 320);
		Sprite.reserve.draw(Game.graphics, Game.cameraX, Game.cameraY);
		if (Sprite.reserve.finished) {
			Game.hasItemB = false;
		}
	}

	public static void createIcons(final boolean full, final boolean withIndicator) {
		if (Game.gameState == 2) {
			return;
		}
		Game.activeIcon = Image.createImage(21, 28);
		Game.bufferGraphics4 = Game.activeIcon.getGraphics();
		if (Game.gameType == 0) {
			Game.drawIconButton(Game.bufferGraphics4,
					Game.cursorPos[0], 0, 0, 0, false, false);
			Game.drawIconButton(Game.bufferGraphics4,
					Game.cursorPos[1], 0, 14, 0, false, false);
		} else {
			Game.drawIconButton(Game.bufferGraphics4,
					Game.cellValues[Game.cursorPos[0]], 0, 0, 0,
					false, false);
			Game.drawIconButton(Game.bufferGraphics4,
					Game.cellValues[Game.cursorPos[1]], 0, 14, 0,
					false, false);
		}
		Game.bufferGraphics4 = null;
		if (withIndicator) {
			Game.indicatorOn = Image.createImage(9, 14);
			Game.bufferGraphics4 = Game.indicatorOn.getGraphics();
			Game.bufferGraphics4.setColor(3804419);
			Game.bufferGraphics4.setClip(0, 0, 9, 14);
			Game.bufferGraphics4.fillRect(0, 0, 9, 14);
			if (Game.gameType == 0) {
				Game.drawIconButton(Game.bufferGraphics4,
						Game.cursorPos[0], 0, 0, 1, false, false);
				Game.drawIconButton(Game.bufferGraphics4,
						Game.cursorPos[1], 0, 7, 1, false, false);
			} else {
				Game.drawIconButton(Game.bufferGraphics4,
						Game.cellValues[Game.cursorPos[0]], 0, 0, 1,
						false, false);
				Game.drawIconButton(Game.bufferGraphics4,
						Game.cellValues[Game.cursorPos[1]], 0, 7, 1,
						false, false);
			}
			Game.bufferGraphics4 = null;
		}
	}

	protected static void drawItemSlot(final int x, final int y, final int offset, final int direction,
			final int variant) {
		// The animation only advances once per tick unless the same tick repeats
		if (Game.gateCheck != Game.updateTick) {
			Game.gateStreak = 0;
			Game.gateCheck = Game.updateTick;
		} else if (Game.keyCode != 105) {
			++Game.gateStreak;
		}
		Sprite sprite;
		if (Game.gateStreak == 0) {
			sprite = Sprite.leftSpot;
		} else if (Game.gateStreak == 1) {
			sprite = Sprite.backSpot;
		} else if (Game.gateStreak == 2) {
			sprite = Sprite.rightSpot;
		} else {
			sprite = Sprite.leftWing;
		}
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
		sprite.advanceFrame();
		switch (direction) {
		case 0:
		case 6: {
			sprite.sheet.drawPalette(Game.graphics, x, y
					+ offset, false, false, sprite.frameDuration, 0);
			if (direction != 6) {
				break;
			}
			return;
		}
		case 1:
		case 4: {
			sprite.sheet.drawPalette(Game.graphics, x + offset,
					y, false, false, sprite.frameDuration, 0);
			if (direction == 4) {
				return;
			}
			sprite.sheet.drawDefaultPalette(Game.graphics, sprite.seqIndex - 1,
					sprite.frameIndex, x - offset, y, 0, 0);
			return;
		}
		case 3: {
			sprite.sheet.drawDefaultPalette(Game.graphics, sprite.seqIndex - 1,
					sprite.frameIndex, x - offset, y, 0, 0);
			return;
		}
		case 5: {
			break;
		}
		case 7: {
			sprite.sheet.drawPalette(Game.graphics, x + offset, y,
					false, false, sprite.frameDuration, 0);
			return;
		}
		default: {
			return;
		}
		}
		sprite.sheet.drawPalette(Game.graphics, x, y - offset,
				false, true, sprite.frameDuration, 0);
	}

	public static void drawItem(final int x, final int y, final int offset, final int style) {
		drawItemSlot(x, y, offset, 0, 1);
	}

	public static void assignRandomState(final int row, final int column) {
		final int base = row * 192 + column * 12;
		final int roll;
		if ((roll = Core.randomRange(1, 100)) <= 50) {
			Game.spriteData[base + 4] = 1;
		} else if (roll <= 70) {
			Game.spriteData[base + 4] = 0;
		} else {
			Game.spriteData[base + 4] = 2;
		}
	}

	static String readString(final int offset, final int length) {
		final char[] value = new char[length];
		int i;
		for (i = 0; i < length; ++i) {
			value[i] = (char) (Game.symbolMap[offset + 10212 + i] & 0xFF);
		}
		return new String(value, 0, i);
	}

	// Plays out a match between two teams and returns the result code for the first team
	public static byte scorePair(final int home, final int away) {
		if (home == Game.currentTile || away == Game.currentTile) {
			Game.moveCells[Game.moveCount << 2] = (byte) home;
			Game.moveCells[(Game.moveCount << 2) + 1] = (byte) away;
			final short homeDiff = Game.readShort(Game.handCodes[home], 5);
			if (home == Game.currentTile) {
				Game.moveCells[(Game.moveCount << 2) + 2] = (byte) Match.homeTeam.turnCount;
				Game.moveCells[(Game.moveCount << 2) + 3] = (byte) Match.awayTeam.turnCount;
				final int updated = homeDiff + (Match.homeTeam.turnCount - Match.awayTeam.turnCount);
				Game.handCodes[home][5] = (byte) ((updated >> 8) & 0xFF);
				Game.handCodes[home][6] = (byte) updated;
			} else {
				Game.moveCells[(Game.moveCount << 2) + 3] = (byte) Match.homeTeam.turnCount;
				Game.moveCells[(Game.moveCount << 2) + 2] = (byte) Match.awayTeam.turnCount;
				final int updated = homeDiff + (Match.awayTeam.turnCount - Match.homeTeam.turnCount);
				Game.handCodes[home][5] = (byte) ((updated >> 8) & 0xFF);
				Game.handCodes[home][6] = (byte) updated;
			}
			Game.handCodes[home][7] += ((home == Game.currentTile) ? Game.ownBonus : Game.oppBonus);
			final short awayDiff = Game.readShort(Game.handCodes[away], 5);
			if (home == Game.currentTile) {
				final int updated = awayDiff + (Match.awayTeam.turnCount - Match.homeTeam.turnCount);
				Game.handCodes[away][5] = (byte) ((updated >> 8) & 0xFF);
				Game.handCodes[away][6] = (byte) updated;
			} else {
				final int updated = awayDiff + (Match.homeTeam.turnCount - Match.awayTeam.turnCount);
				Game.handCodes[away][5] = (byte) ((updated >> 8) & 0xFF);
				Game.handCodes[away][6] = (byte) updated;
			}
			Game.handCodes[away][7] += ((home == Game.currentTile) ? Game.oppBonus : Game.ownBonus);
			++Game.moveCount;
			if (Game.difficultyLevel != 2 || Game.playerSide < 3 || !Game.hasOffset) {
				return (byte) ((home == Game.currentTile) ? (int) Game.aiLevel : (4 - Game.aiLevel));
			}
			if (Game.readShort(Game.handCodes[home], 5) >= 0) {
				return 3;
			}
			return 1;
		} else {
			final int[] ratings = new int[2];
			ratings[0] = Game.handCodes[home][0];
			ratings[1] = Game.handCodes[away][0];
			final int average = (ratings[0] + ratings[1]) / 2;
			int strongerIndex;
			if (ratings[0] >= ratings[1]) {
				strongerIndex = 0;
			} else {
				strongerIndex = 1;
			}
			final int strongerRating = ratings[strongerIndex];
			int baseGoals;
			if ((baseGoals = (strongerRating - average) / 3) == 0) {
				baseGoals = 1;
			}
			int strongGoals;
			if ((strongGoals = baseGoals + Core.randomRange(-2, 2)) < 0) {
				strongGoals = 0;
			}
			final int weakGoals = Core.randomRange(0, 2);
			// Knockout rounds cannot end in a draw
			if (Game.playerSide > 2 && weakGoals == strongGoals) {
				++strongGoals;
			}
			final short homeDiff = Game.readShort(Game.handCodes[home], 5);
			int homeUpdated;
			if (strongerIndex == 0) {
				homeUpdated = homeDiff + (strongGoals - weakGoals);
			} else {
				homeUpdated = homeDiff + (weakGoals - strongGoals);
			}
			Game.handCodes[home][5] = (byte) ((homeUpdated >> 8) & 0xFF);
			Game.handCodes[home][6] = (byte) homeUpdated;
			Game.handCodes[home][7] += ((strongerIndex == 0) ? strongGoals : weakGoals);
			final short awayDiff = Game.readShort(Game.handCodes[away], 5);
			int awayUpdated;
			if (strongerIndex == 0) {
				awayUpdated = awayDiff + (weakGoals - strongGoals);
			} else {
				awayUpdated = awayDiff + (strongGoals - weakGoals);
			}
			Game.handCodes[away][5] = (byte) ((awayUpdated >> 8) & 0xFF);
			Game.handCodes[away][6] = (byte) awayUpdated;
			Game.handCodes[away][7] += ((strongerIndex == 0) ? weakGoals : strongGoals);
			final boolean earlierHigher = Game.moveCells[(Game.moveCount << 2) + 2]
					+ Game.moveCells[(Game.moveCount << 2) + 3] > (byte) strongGoals + (byte) weakGoals
					^ Game.isSwapped;
			Game.moveCells[Game.moveCount << 2] = (byte) home;
			Game.moveCells[(Game.moveCount << 2) + 1] = (byte) away;
			Game.moveCells[(Game.moveCount << 2) + 2] = (byte) ((strongerIndex == 0) ? strongGoals : weakGoals);
			Game.moveCells[(Game.moveCount << 2) + 3] = (byte) ((strongerIndex == 0) ? weakGoals : strongGoals);
			++Game.moveCount;
			if (Game.difficultyLevel != 2 || Game.playerSide < 3 || !Game.hasOffset) {
				if (strongGoals > weakGoals) {
					return (byte) ((strongerIndex == 0) ? 3 : 1);
				}
				if (strongGoals == weakGoals) {
					return 2;
				}
				return (byte) ((strongerIndex == 0) ? 1 : 3);
			} else {
				if (Game.readShort(Game.handCodes[home], 5) <= 0) {
					if (Game.readShort(Game.handCodes[home], 5) != 0 || !earlierHigher) {
						return 1;
					}
				}
				return 3;
			}
		}
	}

	public static void simulateRound() {
		Game.moveCount = 0;
		for (int i = 0; i < 64; ++i) {
			Game.moveCells[i] = -1;
		}
		if (Game.playerSide < 3) {
			for (int group = 0; group < Game.boardSize / 4; ++group) {
				final byte result = scorePair(group << 2, (group << 2) + Game.playerSide + 1);
				Game.handCodes[group << 2][5 - result]++;
				Game.handCodes[(group << 2) + Game.playerSide + 1][result + 1]++;
				if (result == 3) {
					Game.handCodes[group << 2][1] += 3;
				} else if (result == 2) {
					Game.handCodes[group << 2][1]++;
					Game.handCodes[(group << 2) + Game.playerSide + 1][1]++;
				} else {
					Game.handCodes[(group << 2) + Game.playerSide + 1][1] += 3;
				}
				final byte secondResult = scorePair((group << 2) + (4 - Game.playerSide) / 2,
						(group << 2) + 3 - Game.playerSide / 2);
				Game.handCodes[(group << 2) + (4 - Game.playerSide) / 2][5 - secondResult]++;
				Game.handCodes[(group << 2) + 3 - Game.playerSide / 2][secondResult + 1]++;
				if (secondResult == 3) {
					Game.handCodes[(group << 2) + (4 - Game.playerSide) / 2][1] += 3;
				} else if (secondResult == 2) {
					Game.handCodes[(group << 2) + (4 - Game.playerSide) / 2][1]++;
					Game.handCodes[(group << 2) + 3 - Game.playerSide / 2][1]++;
				} else {
					Game.handCodes[(group << 2) + 3 - Game.playerSide / 2][1] += 3;
				}
			}
			if (Game.playerSide == 2 && Game.difficultyLevel != 2
					|| Game.playerSide == 0 && Game.difficultyLevel == 2 && Game.hasOffset) {
				for (int group = 0; group < Game.boardSize / 4; ++group) {
					final byte[] points = new byte[4];
					final short[] goalDiffs = new short[4];
					for (int k = 0; k < 4; ++k) {
						points[k] = Game.handCodes[(group << 2) + k][1];
						goalDiffs[k] = Game.readShort(Game.handCodes[(group << 2) + k], 5);
					}
					final byte[] order = {0, 1, 2, 3};
					for (int k = 0; k < 4; ++k) {
						for (int l = k + 1; l < 4; ++l) {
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
					if (group << 2 <= Game.currentTile && Game.currentTile <= (group << 2) + 3) {
						if (order[3] + (group << 2) == Game.currentTile) {
							if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
								final byte held = order[3];
								order[3] = order[1];
								order[1] = held;
							}
						} else if (order[2] + (group << 2) == Game.currentTile && points[2] == points[1]
								&& goalDiffs[2] == goalDiffs[1]) {
							final byte held = order[2];
							order[2] = order[1];
							order[1] = held;
						}
						if (order[0] + (group << 2) != Game.currentTile
								&& order[1] + (group << 2) != Game.currentTile) {
							Game.isEliminated = true;
						} else {
							Game.isEliminated = false;
						}
					}
					Game.bracket[(Game.cupCount % 2 << 4) + (group << 1)] = (byte) (order[0] + (group << 2));
					Game.bracket[(Game.cupCount % 2 << 4) + (group << 1) + 1] = (byte) (order[1] + (group << 2));
				}
				// Pair each group winner with the runner-up of another group
				for (int pair = 0; pair < Game.boardSize / 8; ++pair) {
					final byte runnerUp = Game.bracket[(Game.cupCount % 2 << 4) + (pair << 1) + 1];
					Game.bracket[(Game.cupCount % 2 << 4) + (pair << 1) + 1] =
							Game.bracket[(Game.cupCount % 2 << 4) + (pair << 1) + Game.boardSize / 4];
					Game.bracket[(Game.cupCount % 2 << 4) + (pair << 1) + Game.boardSize / 4] = runnerUp;
				}
			}
		} else if (Game.playerSide < 7) {
			Game.isEliminated = true;
			for (int match = 0; match < Core.power(2, 6 - Game.playerSide); ++match) {
				if (scorePair(Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1)],
						Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1) + 1]) == 3) {
					Game.bracket[Game.roundOffsets[Game.playerSide - 2] + match] =
							Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1)];
					if (Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1)] == Game.cursorPos[0]) {
						Game.isEliminated = false;
					}
				} else {
					Game.bracket[Game.roundOffsets[Game.playerSide - 2] + match] =
							Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1) + 1];
					if (Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1) + 1] == Game.cursorPos[0]) {
						Game.isEliminated = false;
					}
				}
			}
		}
	}

	public static void buildFixtures() {
		Game.moveCount = 0;
		for (int i = 0; i < 64; ++i) {
			Game.moveCells[i] = -1;
		}
		if (Game.playerSide < 3) {
			for (int group = 0; group < Game.boardSize >> 2; ++group) {
				Game.moveCells[Game.moveCount << 2] = (byte) (group << 2);
				Game.moveCells[(Game.moveCount << 2) + 1] = (byte) ((group << 2) + Game.playerSide + 1);
				++Game.moveCount;
				Game.moveCells[Game.moveCount << 2] = (byte) ((group << 2) + (4 - Game.playerSide) / 2);
				Game.moveCells[(Game.moveCount << 2) + 1] = (byte) ((group << 2) + 3 - Game.playerSide / 2);
				++Game.moveCount;
			}
			for (int match = 0; match < Game.boardSize >> 1; ++match) {
				if (Game.moveCells[match << 2] == Game.cursorPos[0]) {
					Game.cursorPos[1] = Game.moveCells[(match << 2) + 1];
					Game.isSwapped = !Game.hasOffset;
					return;
				}
				if (Game.moveCells[(match << 2) + 1] == Game.cursorPos[0]) {
					Game.cursorPos[1] = Game.moveCells[match << 2];
					Game.isSwapped = Game.hasOffset;
					return;
				}
			}
		} else if (Game.playerSide < 7) {
			for (int match = 0; match < Core.power(2, 6 - Game.playerSide); ++match) {
				Game.moveCells[Game.moveCount << 2] =
						Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1)];
				Game.moveCells[(Game.moveCount << 2) + 1] =
						Game.bracket[Game.roundOffsets[Game.playerSide - 3] + (match << 1) + 1];
				if (Game.moveCells[Game.moveCount << 2] == Game.cursorPos[0]) {
					Game.cursorPos[1] = Game.moveCells[(Game.moveCount << 2) + 1];
					Game.isSwapped = !Game.hasOffset;
				} else if (Game.moveCells[(Game.moveCount << 2) + 1] == Game.cursorPos[0]) {
					Game.cursorPos[1] = Game.moveCells[Game.moveCount << 2];
					Game.isSwapped = Game.hasOffset;
				}
				++Game.moveCount;
			}
		}
	}

	public static void resetTournament() {
		Game.playerSide = 0;
		for (int team = 0; team < Game.handCodes.length; ++team) {
			for (int stat = 0; stat < 8; ++stat) {
				Game.handCodes[team][stat] = 0;
			}
		}
		for (int i = 0; i < Game.bracket.length; ++i) {
			Game.bracket[i] = -1;
		}
	}

	public static void swapSlots(final byte slot, final byte target) {
		byte previous = Game.cellValues[target];
		if (Game.isReady) {
			if (Game.cellValues[target] == -1
					&& Game.cellValues[slot] == -1) {
				return;
			}
			Game.cellValues[target] = Game.cellValues[slot];
			Game.cellValues[slot] = previous;
			if (Game.cellValues[slot] != -1) {
				Game.handCodes[slot][0] = Game.symbolMap[Game.cellValues[slot]];
			}
			if (Game.currentTile == slot || Game.currentTile == target) {
				Game.currentTile = ((Game.currentTile == slot) ? target : slot);
			}
		} else {
			for (int i = 0; i < Game.boardSize; ++i) {
				if (Game.cellValues[i] == slot) {
					Game.cellValues[i] = -1;
					previous = 0;
					if (i == Game.currentTile) {
						Game.currentTile = target;
					}
					if (Game.cellValues[target] != -1) {
						--Game.lastTileTotal;
					}
				}
			}
			Game.cellValues[target] = slot;
			if (Game.lastTileTotal == 0) {
				Game.currentTile = target;
			}
			if (previous == -1) {
				++Game.lastTileTotal;
			}
		}
		if (Game.cellValues[target] != -1) {
			Game.handCodes[target][0] = Game.symbolMap[Game.cellValues[target]];
		}
		Game.lastCursorCol = -1;
	}

	public static void clearCounters() {
		for (int i = 0; i < Game.rowScores.length; ++i) {
			Game.rowScores[i] = 0;
		}
		for (int j = 0; j < Game.bonusTable.length; ++j) {
			Game.bonusTable[j] = 0;
		}
		for (int k = 0; k < Game.diagScores.length; ++k) {
			Game.diagScores[k] = 0;
		}
		for (int l = 0; l < Game.optionFlags.length; ++l) {
			Game.optionFlags[l] = 0;
		}
	}

	public static void buildMenuEntries() {
		int teamCount;
		if (Game.difficultyLevel <= 2) {
			teamCount = Game.boardSize;
		} else {
			teamCount = Game.boardSize >> 1;
		}
		int groupSize;
		if (Game.difficultyLevel <= 2) {
			groupSize = 0;
		} else {
			groupSize = Game.boardSize >> 1;
		}
		int localTile = Game.currentTile;
		int inGroup = 1;
		if (groupSize != 0) {
			localTile = Game.currentTile % groupSize;
			inGroup = Game.hintLevel == Game.currentTile / groupSize ? 1 : 0;
		}
		final int[] sizes = new int[3];
		sizes[0] = (teamCount << 1) + ((inGroup != 0) ? 14 : 0);
		sizes[1] = teamCount + ((inGroup != 0) ? 15 : 0);
		sizes[2] = 10 + ((inGroup != 0) ? 11 : 0);
		Game.rankTable = new short[3][][];
		Game.rankTable[0] = new short[sizes[0]][2];
		Game.rankTable[1] = new short[sizes[1]][2];
		Game.rankTable[2] = new short[sizes[2]][2];
		for (int i = 0; i < sizes[0]; ++i) {
			if (i >> 1 >= localTile && inGroup != 0) {
				if (i >> 1 >= localTile && i < (teamCount << 1) - 2) {
					if (i % 2 == 0) {
						Game.rankTable[0][i][0] = (short) (Game.handCodes[Game.hintLevel * groupSize + (i + 2 >> 1)][7] / 3
								+ Game.handCodes[Game.hintLevel * groupSize + (i + 2 >> 1)][7] % 3);
						Game.rankTable[0][i][1] = 10;
					} else {
						Game.rankTable[0][i][0] = (short) (Game.handCodes[Game.hintLevel * groupSize + (i + 2 >> 1)][7] / 3);
						Game.rankTable[0][i][1] = 9;
					}
					Game.rankTable[0][i][1] |= i + 2 >> 1 << 8;
				} else if (i >= (teamCount << 1) - 2) {
					Game.rankTable[0][i][1] = (short) (i - ((teamCount << 1) - 2));
					Game.rankTable[0][i][1] |= localTile << 8;
					Game.rankTable[0][i][0] = Game.rowScores[i - (teamCount << 1) + 2];
				}
			} else {
				if (i % 2 == 0) {
					Game.rankTable[0][i][0] = (short) (Game.handCodes[Game.hintLevel * groupSize + (i >> 1)][7] / 3
							+ Game.handCodes[Game.hintLevel * groupSize + (i >> 1)][7] % 3);
					Game.rankTable[0][i][1] = 10;
				} else {
					Game.rankTable[0][i][0] = (short) (Game.handCodes[Game.hintLevel * groupSize + (i >> 1)][7] / 3);
					Game.rankTable[0][i][1] = 9;
				}
				Game.rankTable[0][i][1] |= i >> 1 << 8;
			}
		}
		for (byte b = 0; b < sizes[1]; ++b) {
			if (b >= localTile && inGroup != 0) {
				if (b >= localTile && b < teamCount - 1) {
					Game.rankTable[1][b][1] = (short) Core.findFrame(b + 1);
					Game.rankTable[1][b][1] |= b + 1 << 8;
					Game.rankTable[1][b][0] = (short) (Game.rankTable[0][b + 1 << 1][0] / 2
							+ Game.rankTable[0][b + 1 << 1][0] % 2);
				} else if (b >= teamCount - 1) {
					Game.rankTable[1][b][1] = (short) (b - (teamCount - 1));
					Game.rankTable[1][b][1] |= localTile << 8;
					Game.rankTable[1][b][0] = Game.bonusTable[b - (teamCount - 1)];
				}
			} else {
				Game.rankTable[1][b][1] = (short) Core.findFrame(b);
				Game.rankTable[1][b][1] |= b << 8;
				Game.rankTable[1][b][0] = (short) (Game.rankTable[0][b << 1][0] / 2 + Game.rankTable[0][b << 1][0] % 2);
			}
		}
		for (int table = 0; table < 3; ++table) {
			if (table == 2) {
				int source = 0;
				for (byte b = 0; b < sizes[2]; ++b) {
					if (b < 10) {
						Game.rankTable[2][b][0] = (short) (Game.optionFlags[b] + 800);
						if (b == 5) {
							source = 0;
						}
						while ((Game.rankTable[(b < 5) ? 0 : 1][source][1] >> 8 & 0xFF) == localTile) {
							++source;
						}
						Game.rankTable[2][b][1] = Game.rankTable[(b < 5) ? 0 : 1][source][1];
						++source;
					} else {
						Game.rankTable[2][b][1] = (short) (b - 10);
						Game.rankTable[2][b][1] |= localTile << 8;
						Game.rankTable[2][b][0] = Game.diagScores[b - 10];
					}
				}
			}
			for (int k = 0; k < sizes[table]; ++k) {
				for (int l = k + 1; l < sizes[table]; ++l) {
					if (Game.rankTable[table][k][0] < Game.rankTable[table][l][0]) {
						final short[] held = Game.rankTable[table][k];
						Game.rankTable[table][k] = Game.rankTable[table][l];
						Game.rankTable[table][l] = held;
					}
				}
			}
		}
	}

	public static void drawPanel() {
		int teamCount;
		if (Game.difficultyLevel <= 2) {
			teamCount = Game.boardSize;
		} else {
			teamCount = Game.boardSize >> 1;
		}
		int groupSize;
		if (Game.difficultyLevel <= 2) {
			groupSize = 0;
		} else {
			groupSize = Game.boardSize >> 1;
		}
		Ui.fillRectWithBorder(6, 70, 223, 167,
				394770, true);
		drawCenteredText(43, 120, 74, Texts.get(216 + Game.gamesPlayed - 1), 0,
				true, false);
		drawItem(112, 153, 90, 0);
		final String[] headers = new String[3];
		headers[0] = Texts.get(214);
		headers[1] = Texts.get(215);
		headers[2] = Texts.get(219 + Game.gamesPlayed - 1);
		Game.messageY = 272;
		for (int i = 0; i < 3; ++i) {
			Game.drawText(Game.graphics, headers[i], 69 + i * 61, 107,
					1, 1, 0);
		}
		for (int row = 0; row < 4; ++row) {
			final int entryTeam = Game.rankTable[Game.gamesPlayed - 1][row + Game.focusCol][1] >> 8 & 0xFF;
			if (Game.hintLevel * teamCount + entryTeam != Game.currentTile
					|| (Game.blinkTimer % 10 < 5 && Game.gamesPlayed < 0) || Game.gamesPlayed > 0) {
				Game.drawIconButton(Game.graphics,
						Game.cellValues[Game.hintLevel * groupSize + entryTeam], 27, 93 + row
								* 26 + 5 + 28, 0, false, true);
			}
			final int rowY = 124 + row * 26 + 5;
			Game.graphics.setClip(0, 0, 240, 320);
			Game.drawText(Game.graphics, 1 + row + Game.focusCol
					+ "", 69, rowY, 1, 1, 0);
			final byte team = Game.cellValues[Game.hintLevel * groupSize + entryTeam];
			final int code = Game.rankTable[Game.gamesPlayed - 1][row
					+ Game.focusCol][1]
					& 0xFF;
			int entry = 1380 + ((team << 4) + code) * 6;
			final short textOffset = Game.readShort(Game.symbolMap, entry);
			entry += 2;
			final int packed = Game.symbolMap[entry] & 0xFF;
			Game.drawText(Game.graphics, ""
					+ readString(textOffset, packed >> 4), 130, rowY, 1, 1, 0);
			String value = String.valueOf(
					Game.rankTable[Game.gamesPlayed - 1][row + Game.focusCol][0]);
			if (Game.gamesPlayed == 3) {
				final int fraction = Game.rankTable[Game.gamesPlayed - 1][row
						+ Game.focusCol][0] % 100;
				value = String.valueOf(new StringBuffer()
						.append(
								Game.rankTable[Game.gamesPlayed
										- 1][row + Game.focusCol][0]
										/ 100)
						.append(".").append((fraction == 0) ? "0" : "")
						.append(fraction).toString());
			}
			Game.drawText(Game.graphics, value, 191, rowY, 1, 1, 0);
		}
	}

	public static void drawRankings() {
		int groupSize;
		if (Game.gameType == 1) {
			groupSize = 4;
		} else {
			groupSize = Game.boardSize >> 1;
		}
		final byte[] order = new byte[groupSize];
		for (int i = 0; i < groupSize; ++i) {
			order[i] = (byte) i;
		}
		final byte[] points = new byte[groupSize];
		final short[] goalDiffs = new short[groupSize];
		for (int j = 0; j < groupSize; ++j) {
			points[j] = Game.handCodes[Game.hintLevel * groupSize + j][1];
			goalDiffs[j] = Game.readShort(Game.handCodes[Game.hintLevel * groupSize + j], 5);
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
		Game.graphics.setClip(0, 0, 240, 320);
		Ui.fillRectWithBorder(6, 70, 223, 159,
				16777215, true);
		Game.graphics.setColor(5921370);
		Game.graphics.fillRect(9, 73, 217, 18);
		if (Game.keyCode == 126) {
			Game.graphics.setColor(276983);
			Game.graphics.fillRect(9, 121, 217, 46);
		}
		drawCenteredText(21, 120, 75,
				new StringBuffer()
						.append(
								Texts.get((Game.difficultyLevel > 2)
										? 32
										: 182))
						.append(" ").append((char) (65 + Game.hintLevel))
						.toString(), 0, true, false);
		if (groupSize != 4) {
			drawItem(113, 149, 86, 0);
		}
		drawItemSlot(120, 75, 70, 1, 1);
		Game.graphics.setColor(0);
		for (int column = 0; column < 6; ++column) {
			Game.drawLocalizedText(Game.graphics, column + 176, 69 + column
					* 27, 102, 1, 1, 0);
		}
		if (Game.gameType == 2 && Game.blinkTimer == 1) {
			for (int i = 0; i < groupSize; ++i) {
				if (Game.currentTile == order[i]) {
					Game.focusCol = i;
					break;
				}
			}
			if (Game.focusCol > groupSize - 4) {
				Game.focusCol = groupSize - 4;
			}
		}
		for (int row = 0; row < 4; ++row) {
			final int rowY = 124 + row * 26 + 3;
			if (Game.hintLevel * groupSize + order[row + Game.focusCol] != Game.currentTile
					|| Game.blinkTimer % 10 < 5) {
				Game.drawIconButton(Game.graphics,
						Game.cellValues[Game.hintLevel * groupSize + order[row + Game.focusCol]], 15,
						rowY - 3, 0, false, true);
				Game.drawText(Game.graphics, Game.nameTable[
						Game.cellValues[Game.hintLevel * groupSize + order[row + Game.focusCol]]
				], 39, rowY - 1, 1, 0, 0);
			}
			Game.drawText(Game.graphics, 1 + row + Game.focusCol + "", 69, rowY
					- 1, 1, 1, 0);
			for (int stat = 1; stat < 5; ++stat) {
				Game.drawText(Game.graphics, Game.handCodes[Game.hintLevel
						* groupSize + order[row + Game.focusCol]][stat]
								+ "", 69 + stat * 27, rowY - 1, 1, 1, 0);
			}
			final short goalDiff = Game.readShort(
					Game.handCodes[Game.hintLevel * groupSize + order[row + Game.focusCol]], 5);
			Game.drawText(Game.graphics, goalDiff + "", 204, rowY - 1, 1, 1, 0);
		}
	}

	public static boolean isUnlocked(final int id) {
		return id >= 43 && id < 52 && (Game.unlockCounter & 1 << id - 43) != 0x0;
	}

	public static void syncRecordStore(final boolean save, final String name) {
		final String storeName = name;
		try {
			final int difficultyLevel = Game.difficultyLevel;
			Game.saveBuffer = new byte[426];
			Game.recordStore = RecordStore.openRecordStore(storeName, true);
			if (save) {
				if (Game.recordStore.getNumRecords() > 0) {
					Game.writeSaveData();
					Game.recordStore.setRecord(1, Game.saveBuffer, 0,
							Game.saveBuffer.length);
				} else {
					Game.writeSaveData();
					Game.recordStore.addRecord(Game.saveBuffer, 0,
							Game.saveBuffer.length);
				}
			} else if (Game.recordStore.getNumRecords() > 0) {
				Game.recordStore.getRecord(1, Game.saveBuffer, 0);
				Game.readSaveData();
				Game.hasEnemy = true;
				if (Game.difficultyLevel == 8) {
					Game.fullyLoaded = true;
					Screens.loadRecord(0, Game.cursorPos[0], 0);
				}
			}
			Game.recordStore.closeRecordStore();
			Game.saveBuffer = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void allocateBuffers() {
		Game.boardMatrix = new byte[Game.boardSize >> 1][Game.boardSize >> 1];
		Game.sortedOrder = new byte[Game.boardSize];
	}

	public static void clearRecords() {
		Game.playerSide = 0;
		for (int i = 0; i < Game.boardSize; ++i) {
			for (int j = 0; j < 8; ++j) {
				Game.handCodes[i][j] = 0;
			}
		}
	}

	public static void clearSlots() {
		for (int i = 0; i < Game.boardSize; ++i) {
			Game.cellValues[i] = -1;
		}
	}

	public static void markCurrentPlayer() {
		final int difficultyLevel = Game.difficultyLevel;
		Game.pendingOps[difficultyLevel << 1] = 1;
		Game.pendingOps[(difficultyLevel << 1) + 1] = Game.cellValues[Game.cursorPos[0]];
		Game.savedLevel = difficultyLevel;
		Core.accessSaveRecord(true);
	}
}
