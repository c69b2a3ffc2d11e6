/*
 * Shows a progress bar while image resources are loaded into the midlet's arrays, one index per
 * frame. Each repaint, driven by a 100 ms timer, loads tile num and, while num is below each
 * array's limit, the matching b, bar and role images. After 51 frames it switches to the menu
 * screen and cancels the timer.
 */
package galdarex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas {

    private Timer timer;
    private MainMedlet game;
    int num = 0;
    int width, height;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);


    public LoadingCanvas(MainMedlet game) {
        setFullScreenMode(true);
        this.game = game;
		width = 176;
		height = 220;
        startTimer();
    }

    public void paint(Graphics g){
        g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);

		// num runs from 0 to 50; a failed load skips the rest of that index's images, and loading
		// moves on to the next index.
		if(num < 51) {
                    try {
                        game.tileImages[num] = Image.createImage("/map/m"+num+".png");
                        if(num < 5){
                        game.bImages[num] = Image.createImage("/Image/b"+num+".png");
                        }     
                        if(num < 8){
                        game.hudImages[num] = Image.createImage("/Image/bar"+num+".png");
                        }
                        if(num < 6){
                        for (int i = 0;i<8;i++){
                            game.roleImages[num][i] = Image.createImage("/Image/"+num+""+i+".png");
                        }
                        }
                    } catch (IOException ex) {
                    }
                    num++;

                    g.setColor(0xffffff);
                    g.fillRect((width - 106) / 2, 100, 106, 14); // 外框
                    g.setColor(0x000000);
                    // A bar width of num*2 reaches 102 after the 51st load, filling the 102-px
                    // inner box.
                    g.fillRect((width - 102) / 2, 102, num * 2, 10); // 进度条
                }
                else {
                    game.showScreen(game,"主菜单");
                    stopTimer();
                }
    }

    protected void keyPressed(int keyCode) {

    }

    // repaint every 100 ms
    public void startTimer() {
	timer = new Timer();
	// Each run only calls repaint, so loading advances one index every 100 ms.
	timer.schedule(new RepaintTask(this), 0, 100);
    }

    public void stopTimer() {
	timer.cancel();
    }

    private static class RepaintTask extends TimerTask {
	private final LoadingCanvas canvas;

	private RepaintTask(LoadingCanvas canvas) {
	    this.canvas = canvas;
	}

	public void run() {
	    canvas.repaint();
	}
    }

}
