package galdarex;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless runner, past the splash and the
 * loading screen, and drives canvases frame by frame as the emulator would.
 */
final class Host {
	private static MainMedlet midlet;

	static synchronized MainMedlet midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "galdarex.MainMedlet" });
			midlet = (MainMedlet) MIDletBridge.getCurrentMIDlet();
			waitFor(MainMenuCanvas.class);
		}
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits up to 20 s for a screen of the given class to become current, and returns it. */
	static Displayable waitFor(Class screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return current();
	}

	/**
	 * Stops the timer of a screen the program has shown, and waits for a paint under way on the
	 * emulator's side to end.
	 */
	static void stop(Displayable screen) throws Exception {
		screen.getClass().getMethod("stopTimer", new Class[0]).invoke(screen, new Object[0]);
		Thread.sleep(150);
	}

	/** Paints the given number of frames on a 176x220 image. */
	static void paint(Canvas canvas, int frames) throws Exception {
		paint(canvas, frames, Image.createImage(176, 220).getGraphics());
	}

	private static void paint(Canvas canvas, int frames, Graphics g) throws Exception {
		Method paint = canvas.getClass().getDeclaredMethod("paint", new Class[] { Graphics.class });
		paint.setAccessible(true);
		for (int i = 0; i < frames; i++) {
			paint.invoke(canvas, new Object[] { g });
		}
	}

	/** Presses a key on any of the canvases. */
	static void key(Canvas canvas, int code) throws Exception {
		Method key = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] { int.class });
		key.setAccessible(true);
		key.invoke(canvas, new Object[] { new Integer(code) });
	}

	/** Paints one frame and returns the texts it draws, each followed by a line break. */
	static String text(Canvas canvas) throws Exception {
		Texts texts = new Texts();
		paint(canvas, 1, texts);
		return texts.drawn.toString();
	}

	/** A Graphics that keeps the strings drawn on it and draws nothing else. */
	private static class Texts extends Graphics {
		StringBuffer drawn = new StringBuffer();

		public void drawString(String text, int x, int y, int anchor) {
			drawn.append(text).append('\n');
		}

		public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
			drawString(text.substring(offset, offset + length), x, y, anchor);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			image.getWidth();
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void drawRect(int x, int y, int width, int height) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		}

		public void setClip(int x, int y, int width, int height) {
		}

		public void setColor(int rgb) {
		}

		public void setColor(int red, int green, int blue) {
		}

		public void setFont(Font font) {
		}
	}

	/** A board the test drives itself, its timer stopped. */
	static GameCanvas board(MainMedlet midlet) {
		GameCanvas board = new GameCanvas(midlet);
		board.stopTimer();
		return board;
	}

	/** A new game on the default map: four players, the human first, all at the start cell. */
	static MainMedlet newGame() throws Exception {
		MainMedlet m = midlet();
		m.resetGame();
		for (int i = 0; i < 28; i++) {
			m.map[i] = (int[]) m.defaultMap[i].clone();
		}
		m.players[0].setup(0, 23, 14, false, false, 0xb90de4, m.names[0]);
		for (int i = 1; i < 4; i++) {
			m.players[i].setup(i, 23, 14, false, true, 0xff6b85, m.names[i]);
		}
		return m;
	}
}
