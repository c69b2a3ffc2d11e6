/*
 * Main menu with five entries plus help and about pages, repainted every 100 ms by a timer.
 * screenState picks what paint draws. keyPressed changes selectedIndex or screenState, or calls
 * handleSelect, which starts map selection, restores a saved game into midlet, opens a page or
 * exits. Menu labels are cut from one sprite sheet, and the text pages share drawHeader,
 * drawWrappedText and drawFooter.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas {
	private MainMedlet midlet;
	int canvasWidth, canvasHeight;
	/**
	 * Highlighted menu entry, 0 to 4, wrapping at both ends.
	 */
	int selectedIndex = 0;
	/**
	 * Current page: menuPage, helpPage or aboutPage.
	 */
	int screenState = 0;
	private Image showImage;
	private Image menuImage;
	private Image arrowImage;
	private Timer repaintTimer;
	final int menuPage = 0;
	final int helpPage = 1;
	final int aboutPage = 2;
	int startPage;
	boolean active = true;
	Renderer renderer = new Renderer();

	Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public MainMenuCanvas(MainMedlet midlet) {
		setFullScreenMode(true);

		canvasWidth = 176;
		canvasHeight = 220;

		try {
			showImage = Image.createImage("/Image/show.png");
			menuImage = Image.createImage("/Image/index.png");
			arrowImage = Image.createImage("/Image/jiantou.png");
		} catch (Exception e) {
			System.out.println("first Image Error!");
		}

		this.midlet = midlet;

		startPage = 1;

		startTimer();
	}

	public void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);

		switch (screenState) {
		case menuPage:
			graphics.drawImage(showImage, 0, 6, Graphics.TOP | Graphics.LEFT);

			// entries above and below the selection wrap around the five-item menu
			if (selectedIndex == 0) {
				drawClippedImage(graphics, 62, 110, menuImage, 0, 56, 50, 14);
			} else {
				drawClippedImage(graphics, 62, 110, menuImage, 0,
						(selectedIndex - 1) * 14, 50, 14);
			}

			if (selectedIndex == 4) {
				drawClippedImage(graphics, 62, 146, menuImage, 0, 0, 50, 14);
			} else {
				drawClippedImage(graphics, 62, 146, menuImage, 0,
						(selectedIndex + 1) * 14, 50, 14);
			}

			// The sheet holds unselected labels in the column at x 0 and selected labels at x 52,
			// each entry a 14 px row, so the highlighted entry is drawn from the second column.
			drawClippedImage(graphics, 62, 128, menuImage, 52,
					selectedIndex * 14, 50, 14);

			graphics.drawImage(arrowImage, 44, 128, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(arrowImage, 114, 128, Graphics.TOP
					| Graphics.LEFT);
			break;

		case helpPage:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			drawHeader(graphics, "游戏帮助", canvasWidth, canvasHeight);
			graphics.setFont(textFont);
			drawWrappedText(
					graphics,
					"玩家以大富翁的形式周&游全国建立赌场和挑战&对手，最终成为赌王之&王.数字键2468/导航上&下左右控制光标上下左&右移动。数字键5/中键:&确定/投掷骰子。左软键：&唤出菜单。右软键：返&回上一级菜单。",
					6, 30, Graphics.TOP | Graphics.LEFT, textFont.getHeight(), canvasWidth);
			drawFooter(graphics, null, "返回", 0x8CDAFC);
			break;

		case aboutPage:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			drawHeader(graphics, "关于我们", canvasWidth, canvasHeight);
			graphics.setFont(textFont);
			drawWrappedText(
					graphics,
					"开发商：&示例互动娱乐科技有限&公司。更多精彩请访问&官网:&WWW.GAMES.EXAMPLE。&如果您有什么建议请致&电/E-MAIL:000-00000000&service@games.example&非常感谢您的使用。",
					6, 30, Graphics.TOP | Graphics.LEFT, mediumFont.getHeight(), canvasWidth);
			drawFooter(graphics, null, "返回", 0x8CDAFC);
			break;
		}
	}

	/**
	 * A hide while midlet.pauseOnHide is false releases nothing; the flag is then set, so each
	 * later hide releases resources unless other code clears it first.
	 */
	public void hideNotify() {
		if (midlet.pauseOnHide) {
			midlet.releaseResources();
		}

		midlet.pauseOnHide = true;
	}

	/**
	 * Negative codes are handset-specific navigation and soft keys.
	 */
	protected void keyPressed(int key) {
		switch (screenState) {
		case menuPage:
			// Up (2 or -1) and down (8 or -2) move the highlight with wrap-around; select (5 or
			// -5) runs the highlighted entry.
			if (key == -1 || key == KEY_NUM2) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 4;
				}
			}

			if (key == -2 || key == KEY_NUM8) {
				selectedIndex++;
				if (selectedIndex > 4) {
					selectedIndex = 0;
				}
				repaint();
			}

			if (key == KEY_NUM5 || key == -5) {
				handleSelect();
			}
			break;

		case helpPage:
			// -7 returns from either text page to the menu.
			if (key == -7) {
				screenState = menuPage;
			}
			break;

		case aboutPage:
			if (key == -7) {
				screenState = menuPage;
			}
			break;
		}
	}

	void handleSelect() {
		switch (selectedIndex) {
		case 0:
			midlet.showScreen(midlet, "地图选择");
			break;

		case 1:
			// Loading proceeds only when saveStore.loadState() returns true; otherwise the menu
			// stays as it is.
			if (midlet.saveStore.loadState()) {
				active = false;
				// The board array is taken from saveStore as it stands.
				midlet.map = midlet.saveStore.board;
				// The loop bounds assume map has at least 28 rows of 22 entries.
				for (int i = 0; i < 28; i++) {
					for (int j = 0; j < 22; j++) {
						System.out.println(midlet.map[i][j]);
					}
				}
				System.out
						.println("................................................");
				midlet.rounds = midlet.saveStore.round;
				// Players are first set up with default arguments, player 0 with a fixed color and
				// players 1 to 3 with getPlayerColor, and only afterwards overwritten with the
				// saved wealth, image, position and directions, so the saved values win. Names
				// come from midlet.names indexed by the saved image index.
				midlet.players[0].setup(0, 23, 14, false, false, 0x0186E4,
						midlet.names[midlet.saveStore.imageIndexes[0]]);
				for (int i = 1; i < 4; i++) {
					midlet.players[i].setup(0, 23, 14, false, true,
							getPlayerColor(i),
							midlet.names[midlet.saveStore.imageIndexes[i]]);
				}
				for (int i = 0; i < 4; i++) {
					midlet.players[i].wealth = midlet.saveStore.wealths[i];
					midlet.players[i].imageIndex = midlet.saveStore.imageIndexes[i];
					midlet.players[i].offsetX = midlet.saveStore.offsetXs[i];
					midlet.players[i].offsetY = midlet.saveStore.offsetYs[i];
					midlet.players[i].lastDirection = midlet.saveStore.lastDirections[i];
					midlet.players[i].direction = midlet.saveStore.directions[i];
					System.out.println(midlet.players[i].wealth);
					System.out.println(midlet.players[i].imageIndex);
					System.out
							.println("staute ::::" + midlet.players[i].lastDirection);
				}

				// Marks the session as resumed and restores whose turn it is before switching to
				// the main screen.
				midlet.resumeGame = true;

				midlet.current = midlet.saveStore.current;
				midlet.showScreen(midlet, "main");
			}
			break;

		case 2:
			screenState = helpPage;
			break;

		case 3:
			screenState = aboutPage;
			break;

		case 4:
			// Releases resources before destroying the app and telling the platform it has ended.
			midlet.releaseResources();
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
			break;
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so each start creates a new one.
	 */
	public void startTimer() {
		repaintTimer = new Timer();
		repaintTimer.schedule(new RepaintTask(this), 0L, 100L);
	}

	public void stopTimer() {
		repaintTimer.cancel();
	}

	/**
	 * Values for computer players 1 to 3; any other player yields 0.
	 */
	int getPlayerColor(int player) {
		switch (player) {
		case 1:
			return 0x0BE400;
		case 2:
			return 0xE4B100;
		case 3:
			return 0x0DB9E4;
		}

		return 0;
	}

	private void drawClippedImage(Graphics graphics, int x, int y, Image image,
			int srcX, int srcY, int w, int h) {
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP
				| Graphics.LEFT);
		graphics.setClip(0, 0, canvasWidth, canvasHeight);
	}

	void drawHeader(Graphics graphics, String title, int w, int h) {
		int color = 0xFFFFFF;
		graphics.setClip(0, 0, w, h);

		// Eleven bands run from i = 10 down to 0, each 7 px tall under the title; the color loses
		// 0x19 of red and green per band, going from white to 0x0505FF. Each band starts at i * (w
		// / 10) and reaches right, so the darker bands painted later cover the left parts of
		// earlier ones.
		for (int i = 10; i >= 0; i--) {
			graphics.setColor(color);
			color -= 0x191900;

			graphics.fillRect(i * (w / 10), titleFont.getHeight(),
					(i + 1) * (w / 10), 7);
		}

		graphics.setColor(0xFF0000);
		graphics.setFont(titleFont);
		graphics.drawString(title, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
	}

	// Draws text whose lines are separated by '&', skipping lines outside [0, canvasHeight)
	void drawWrappedText(Graphics graphics, String text, int x, int localY,
			int anchor, int lineHeight, int canvasHeight) {
		boolean hasMore = true;
		int offset = 0;
		int pipeIndex;

		// For "ab&cd" this draws "ab" (offset 0, length 2), then "cd" from offset 3, and stops
		// when indexOf finds no further '&'. Lines outside the bound are skipped but still advance
		// localY. The bound is the last argument, not the field of the same name.
		do {
			pipeIndex = text.indexOf("&", offset);

			if (localY >= 0 && localY < canvasHeight) {
				int strLen;

				if (pipeIndex != -1) {
					strLen = pipeIndex - offset;
				} else {
					strLen = text.length() - offset;
				}

				graphics.drawSubstring(text, offset, strLen, x, localY, anchor);
			}

			offset = pipeIndex + 1;
			localY += lineHeight;
		} while (pipeIndex != -1);
	}

	void drawFooter(Graphics graphics, String leftLabel, String rightLabel,
			int barColor) {
		graphics.setClip(0, 0, canvasWidth, canvasHeight);
		graphics.setColor(barColor);
		// The bar runs from y 192 to the bottom (28 px at height 220); labels are anchored to the
		// bottom corners, and null labels are skipped.
		graphics.fillRect(0, 192, canvasWidth, canvasHeight - 192);
		graphics.setColor(0x000000);
		graphics.setFont(barFont);

		if (leftLabel != null) {
			graphics.drawString(leftLabel, 2, canvasHeight, Graphics.BOTTOM
					| Graphics.LEFT);
		}

		if (rightLabel != null) {
			graphics.drawString(rightLabel, canvasWidth - 2, canvasHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Repaint-only timer task.
	 */
	private static class RepaintTask extends TimerTask {
		private final MainMenuCanvas outer;

		private RepaintTask(MainMenuCanvas canvas) {
			this.outer = canvas;
		}

		public void run() {
			outer.repaint();
		}
	}
}
