/*
 * Runs one gambling session on the tile under the current player, driven by paint: a 100 ms timer
 * only requests repaints, and each paint draws the frame and also advances the state flags.
 * rolling, finishedRolling, showingResult and showingInvest select the phase. A roll lasts 29
 * frames and is settled into a prize in the same paint. The prize label then shows for 45 frames,
 * after which the session either rolls again or, once roundsLeft reaches 0, moves to the summary.
 * The summary grows a bubble, shows investment and income, flashes white stripes, settles wealth
 * on midlet.players and leaves through midlet.showScreen, with the tile value's ones digit scaling
 * both the round count and every amount.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One gambling session on the current player's tile. The 100 ms timer repaints, and paint advances
 * the phases: rolling, then result, once for each round, then the bubble, the investment
 * summary and the settlement.
 */
public class GameCanvas2 extends Canvas {
	MainMedlet midlet;
	int canvasWidth, canvasHeight;
	Timer repaintTimer;
	RepaintTask repaintTask;
	Renderer renderer = new Renderer();
	/**
	 * Key handling state; starts at initState (0) and moves to activeState once select is pressed.
	 */
	int phase;
	final int initState = 0;
	final int activeState = 1;
	/**
	 * Cursor moved by keys in initState, kept in 0..4 by wrapping.
	 */
	int selectedIndex = 0;
	/**
	 * Frames spent in the current roll; reset when the roll ends, either after 29 frames or on a
	 * key press.
	 */
	int frameCounter = 0;
	/**
	 * Frames the prize label has been shown; past 44 the next round or the summary starts.
	 */
	int endCounter = 0;
	/**
	 * Frames of the investment summary before the closing stripe effect starts.
	 */
	int resultCounter = 0;
	int prizeLevel;
	/**
	 * Width of the white stripes in the closing effect, 0 to 12.
	 */
	int flashStep = 0;
	/**
	 * Bubble size for the growing popup; starts at 0 and rises by 2 per frame.
	 */
	int popupStep;
	boolean popupGrowing = true;
	/**
	 * Rounds still to play; one chip is drawn per round, and the count drops as each roll is
	 * settled.
	 */
	int roundsLeft;
	int[] diceValues;
	/**
	 * Sum of prizes over all rounds, copied to midlet.income when the last round ends.
	 */
	int winnings = 0;
	boolean rolling = true;
	boolean showingResult;
	boolean finishedRolling;
	boolean showingInvest;
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public GameCanvas2(MainMedlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;

		canvasWidth = 176;
		canvasHeight = 208;

		diceValues = new int[4];
		// Rounds are (ones digit of the tile + 1) * 2, so a tile value of 305 gives 12 rounds; the
		// tile is read from midlet.map at the current player's offsetX and offsetY.
		roundsLeft = (getOnes(this.midlet.map[this.midlet.players[this.midlet.current].offsetX][this.midlet.players[this.midlet.current].offsetY]) + 1) * 2;

		startTimer();
	}

	protected void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setFont(font);

		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 20, 119, 119);
		graphics.drawImage(midlet.panelImage, 129, 30, Graphics.TOP | Graphics.LEFT);
		graphics.fillRect(0, 162, 176, 32);
		graphics.setFont(font);
		graphics.setColor(0);
		graphics.drawLine(0, 164, 176, 164);
		graphics.drawLine(0, 192, 176, 192);
		graphics.drawString(midlet.playerNames[midlet.current], 2, 169, Graphics.TOP
				| Graphics.LEFT);

		renderer.drawHud(graphics, midlet);

		// Rolling frames redraw random dice values; the 29th frame ends the roll and sets
		// finishedRolling, which the block further down handles in this same paint.
		if (rolling) {
			showingResult = false;
			showingInvest = false;
			finishedRolling = false;

			diceValues[0] = Renderer.randomInt(System.currentTimeMillis(), 0, 9);
			diceValues[1] = Renderer.randomInt(System.currentTimeMillis(), 1, 9);
			diceValues[2] = Renderer.randomInt(System.currentTimeMillis(), 2, 8);
			diceValues[3] = Renderer.randomInt(System.currentTimeMillis(), 0, 8);

			frameCounter++;

			if (frameCounter > 28) {
				frameCounter = 0;
				showingInvest = false;
				rolling = false;
				showingResult = false;
				finishedRolling = true;
			}
		}

		// Chips stack upward 11 px apart from y 99, one for each round left.
		for (int i = 0; i < roundsLeft; i++) {
			graphics.drawImage(MainMedlet.chipImage, 124, 99 - i * 11, Graphics.TOP
					| Graphics.LEFT);
		}

		graphics.drawImage(MainMedlet.portraitFrame, 0, 20, Graphics.TOP | Graphics.LEFT);
		renderer.drawPiece(graphics,
				midlet.players[midlet.current].imageIndex, 2,
				MainMedlet.portraitFrame.getWidth() - 20, MainMedlet.portraitFrame.getWidth(),
				midlet);

		if (midlet.players[midlet.current].isAi) {
			graphics.drawImage(MainMedlet.cornerImage, canvasWidth
					- MainMedlet.cornerImage.getWidth(),
					canvasHeight - MainMedlet.cornerImage.getHeight(), Graphics.TOP
							| Graphics.LEFT);
			graphics.drawImage(MainMedlet.cornerIcon, canvasWidth
					- MainMedlet.cornerImage.getWidth() - MainMedlet.cornerIcon.getWidth(),
					canvasHeight - MainMedlet.cornerImage.getHeight()
							+ Renderer.randomInt(System.currentTimeMillis(), 0,
									2), Graphics.TOP | Graphics.LEFT);
		}

		// Settles exactly one round: the count drops and the prize is added before the flags
		// switch to showingResult, so this block runs once per roll. Prizes scale the base (ones
		// digit + 1) * 80; for ones digit 2 the base is 240, so levels 1, 2 and 3 add 120, 480 and
		// 1200.
		if (finishedRolling) {
			roundsLeft--;

			switch (rollResult()) {
			case 0:
				prizeLevel = 0;
				break;

			case 1:
				winnings += (getOnes(
						midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]
								) + 1)
						* 80 / 2;
				prizeLevel = 1;
				break;

			case 2:
				winnings += (getOnes(
						midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]
								) + 1)
						* 80 * 2;
				prizeLevel = 2;
				break;

			case 3:
				winnings += (getOnes(
						midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]
								) + 1)
						* 80 * 5;
				prizeLevel = 3;
				break;
			}

			showingInvest = false;
			rolling = false;
			finishedRolling = false;
			showingResult = true;
		} else if (showingResult) {
			drawInfoBox(graphics);

			graphics.setColor(0);

			switch (prizeLevel) {
			case 0:
				graphics.drawString("无奖",
						(canvasWidth - font.charWidth('的') * 2) / 2,
						canvasHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
				break;

			case 1:
				graphics.drawString("三等奖",
						(canvasWidth - font.charWidth('的') * 3) / 2,
						canvasHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
				break;

			case 2:
				graphics.drawString("二等奖",
						(canvasWidth - font.charWidth('的') * 3) / 2,
						canvasHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
				break;

			case 3:
				graphics.drawString("一等奖",
						(canvasWidth - font.charWidth('的') * 3) / 2,
						canvasHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
				break;
			}

			// After 45 frames of label, the last round hands winnings to midlet.income and opens
			// the summary; otherwise a new roll begins.
			endCounter++;

			if (endCounter > 44) {
				endCounter = 0;
				showingResult = false;

				if (roundsLeft < 1) {
					finishedRolling = false;
					rolling = false;
					showingInvest = true;

					midlet.income = winnings;
				} else {
					rolling = true;
					finishedRolling = false;
					showingInvest = false;
				}
			}
		}

		if (showingInvest) {
			graphics.setFont(font);
			graphics.setColor(0xFFFFFF);

			// popupStep goes 0, 2, 4, 6, 8, 10 while growing, so six bubbles are drawn before the
			// info box takes its place.
			if (popupGrowing) {
				drawBubble(graphics, popupStep);

				popupStep += 2;

				if (popupStep > 10) {
					popupGrowing = !popupGrowing;
				}
			} else {
				drawInfoBox(graphics);

				graphics.setColor(0);
				graphics
						.drawString(
								"投资:"
										+ String
												.valueOf((getOnes(
														midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]) + 1) * 80),
								canvasWidth / 2
										- font.charWidth('过')
										* 3 - 28,
								(canvasHeight - 40) / 2 + 8, Graphics.TOP
										| Graphics.LEFT);
				graphics.drawString("收入:" + midlet.income, canvasWidth / 2
						- font.charWidth('过') * 3 + 66,
						(canvasHeight - 40) / 2 + 8, Graphics.TOP
								| Graphics.LEFT);

				resultCounter++;

				// After 16 summary frames, 12 frames follow in which white stripes every 10 px
				// widen by 1 px each; 18 stripes reach past the 176 px width.
				if (resultCounter > 15) {
					if (flashStep < 12) {
						graphics.setColor(0xFFFFFF);

						for (int i = 0; i < 18; i++) {
							graphics.fillRect(i * 10, 0, flashStep, 208);
						}

						flashStep++;
						return;
					} else {
						graphics.setColor(0xFFFFFF);
						graphics.fillRect(0, 0, canvasWidth, canvasHeight);

						// the owner (hundreds digit of the tile) pays the income, unless it is 8
						if (midlet.income > 0) {
							if (getHundreds(
									midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]) != 8) {
								// The hundreds digit counts players from 1, so digit 2 charges
								// midlet.players[1].
								midlet.players[getHundreds(
										midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]) - 1].wealth -= midlet.income;
							}

							midlet.players[midlet.current].wealth += midlet.income;
						}

						midlet.showScreen(midlet, "backmain5");
						stopTimer();
					}
				}
			}
		}
	}

	/**
	 * For human players, initState uses 4/left and 6/right to move the cursor with wrap-around and
	 * 5/select to enter activeState; in activeState any key during a roll ends it at once, and the
	 * next paint settles the round. For computer players only key -7 acts, and only outside the
	 * summary.
	 */
	public void keyPressed(int key) {
		if (!midlet.players[midlet.current].isAi) {
			switch (phase) {
			case initState:
				if (key == KEY_NUM4 || key == -3) {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = 4;
					}
				}

				if (key == KEY_NUM6 || key == -4) {
					selectedIndex++;
					if (selectedIndex > 4) {
						selectedIndex = 0;
					}
					repaint();
				}

				if (key == KEY_NUM5 || key == -5) {
					phase = activeState;
				}
				break;

			case activeState:
				if (rolling) {
					frameCounter = 0;
					showingInvest = false;
					rolling = false;
					showingResult = false;
					finishedRolling = true;
				}
				break;
			}
		} else if (key == -7 && !showingInvest) {
			// Adds 0, 1, 3 or 5 units for one extra roll, where a result of 0 leaves winnings
			// above 1 as they are and sets smaller values to 0, then jumps straight to the
			// summary. Income is winnings * (ones digit + 1) * 50; with winnings 3 and ones digit
			// 2 that is 450.
			switch (rollResult()) {
			case 0:
				if (winnings > 1) {
					winnings += 0;
				} else {
					winnings = 0;
				}
				break;

			case 1:
				winnings += 1;
				break;

			case 2:
				winnings += 3;
				break;

			case 3:
				winnings += 5;
				break;
			}

			showingResult = false;
			finishedRolling = false;
			rolling = false;
			showingInvest = true;

			midlet.income = winnings
					* (getOnes(
							midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]
									) + 1) * 50;
		}
	}

	public void startTimer() {
		repaintTimer = new Timer();
		repaintTask = new RepaintTask(this);

		repaintTimer.schedule(repaintTask, 0L, 100L);
	}

	public void stopTimer() {
		repaintTimer.cancel();
	}

	/**
	 * Integer division drops the last two digits: 305 gives 3, 1234 gives 12.
	 */
	int getHundreds(int number) {
		return number / 100;
	}

	/**
	 * Strips hundreds and tens: 1234 has hundreds 12 and tens 3, leaving 4.
	 */
	int getOnes(int number) {
		int hundreds = number / 100;
		int tens = (number - hundreds * 100) / 10;
		int ones = number - hundreds * 100 - tens * 10;

		return ones;
	}

	/**
	 * Tries level 1 first, then 2, then 3, each with a fresh Renderer.randomInt draw compared
	 * against its own target; the first match wins and no match gives 0.
	 */
	public int rollResult() {
		return Renderer.randomInt(System.currentTimeMillis(), 1, 10) == 1 ? 1
				: Renderer.randomInt(System.currentTimeMillis(), 1, 50) == 2 ? 2
						: Renderer.randomInt(System.currentTimeMillis(), 1,
								100) == 3 ? 3 : 0;
	}

	void drawPanel(Graphics graphics) {
		graphics.setColor(0xFFFFFF);

		int panelHeight = 40;
		graphics.fillRect(0, (canvasHeight - panelHeight) / 2, 176, panelHeight);
	}

	/**
	 * Clips to a w x h window at (x, y) and offsets the image so that its point (srcX, srcY) lands
	 * there, drawing one cell of a sheet; the clip is reset to the whole canvas afterwards.
	 */
	private void drawClippedImage(Graphics graphics, int x, int y, Image image,
			int srcX, int srcY, int w, int h) {
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP
				| Graphics.LEFT);
		graphics.setClip(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * The bubble is 17 px wide and 4 px tall per unit of size (canvasWidth / 10 is 17), centred on
	 * the canvas, with a white inset 4 px inside a player-colored border; size 10 gives 170 x 40.
	 */
	void drawBubble(Graphics graphics, int size) {
		graphics.setColor(midlet.players[midlet.current].color);
		graphics.fillRoundRect(canvasWidth / 2 - canvasWidth / 10 * size / 2,
				canvasHeight / 2 - 4 * size / 2, canvasWidth / 10 * size, 4 * size, 4,
				4);
		graphics.setColor(0xFFFFFF);
		graphics.fillRoundRect(canvasWidth / 2 - canvasWidth / 10 * size / 2 + 4,
				canvasHeight / 2 - 4 * size / 2 + 4, canvasWidth / 10 * size - 8, 4
						* size - 8, 4, 4);
	}

	/**
	 * A 40 px band centred vertically at y 84 in the player's color, with a white rounded inset 4
	 * px in, on which the prize label and the summary text are drawn.
	 */
	void drawInfoBox(Graphics graphics) {
		graphics.setColor(midlet.players[midlet.current].color);

		int panelHeight = 40;
		graphics.fillRoundRect(0, (canvasHeight - panelHeight) / 2, 176,
				panelHeight, 4, 4);

		graphics.setColor(0xFFFFFF);

		int innerHeight = panelHeight - 8;
		graphics.fillRoundRect(4, (canvasHeight - panelHeight) / 2 + 4,
				168, innerHeight, 4, 4);
	}

	/**
	 * Timer-thread task that only requests a repaint; all state changes happen in paint.
	 */
	static class RepaintTask extends TimerTask {
		private final GameCanvas2 outer;

		RepaintTask(GameCanvas2 canvas) {
			this.outer = canvas;
		}

		public void run() {
			outer.repaint();
		}
	}
}
