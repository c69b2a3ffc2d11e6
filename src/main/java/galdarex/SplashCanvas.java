/*
 * Shows a splash image and then switches to the loading screen, timed by a 300 ms timer that
 * repaints and advances animTicks and fadeCounter. In phase 1 the image is drawn while animTicks
 * is at most 5. The first paint that sees 6 stops the timer, drops the image and calls
 * midlet.showScreen with "load". Phase 2 fills a dark background and switches screens when a paint
 * sees fadeCounter equal to 10.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
	private MainMedlet midlet;
	private Image splashImage;
	private Timer animTimer;
	private int animTicks = 0;
	private int loadState = 0;
	int phase;
	int fadeCounter;

	public SplashCanvas(MainMedlet midlet) {
		setFullScreenMode(true);
		try {
			splashImage = Image.createImage("/Image/bbo.png");
		} catch (Exception e) {
			System.out.println("first Image Error!");
		}

		this.midlet = midlet;
		phase = 1;
		fadeCounter = 0;
		startTimer();
	}

	public void paint(Graphics graphics) {
		if (phase == 1) {
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			if (animTicks <= 5) {
				if (splashImage != null) {
					graphics.drawImage(splashImage, 0, 0, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				stopTimer();
				splashImage = null;

				midlet.showScreen(midlet, "load");
			}
		} else if (phase == 2) {
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(40, 23, 0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.setColor(234, 184, 134);

			if (fadeCounter == 10) {
				midlet.showScreen(midlet, "退出游戏");
			}
		}
	}

	protected void keyPressed(int key) {
	}

	public void startTimer() {
		animTimer = new Timer();
		animTimer.schedule(new AnimationTask(this), 0L, 300L);
	}

	public void stopTimer() {
		animTimer.cancel();
	}

	private static class AnimationTask extends TimerTask {
		private final SplashCanvas outer;

		private AnimationTask(SplashCanvas canvas) {
			this.outer = canvas;
		}

		/**
		 * repaint only requests a paint, so that paint may run before or after the counters below
		 * are incremented.
		 */
		public void run() {
			outer.repaint();
			outer.animTicks++;
			outer.fadeCounter++;
		}
	}
}
