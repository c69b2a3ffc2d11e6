/*
 * Draws pieces shared by game screens: a seeded random helper, the current player's status HUD,
 * role images picked by character index, and a gauge bar that grows in steps. The drawing methods
 * read images and player state from the MainMedlet passed in. frame is their only state; drawGauge
 * advances it across calls so the gauge grows over successive paints.
 */
package galdarex;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Renderer {
	/**
	 * Advanced by 2 on each drawGauge call that draws, and reset to 0 on the call that stops
	 * drawing.
	 */
	public int frame = 0; // 进度条动画步数

	// 随机数生成器
	public static int randomInt(long seed, int min, int max) {
		// A new Random is seeded on each call, so equal seeds return equal results. Callers
		// passing System.currentTimeMillis() get the same value within one millisecond.
		Random random = new Random();
		random.setSeed(seed);
		// The result lies in min..max inclusive; for example, a draw of 1234 with min 0 and max 4
		// gives 1234 % 5 + 0 = 4.
		int number = Math.abs(random.nextInt()) % (max + 1 - min) + min;
		return number;
	}

	// 按照特定的格式绘制Status HUD
	public void drawHud(Graphics display, MainMedlet midlet) {
		// The first HUD image is picked per player, while slots 4 to 7 of hudImages hold icons
		// shared by all players.
		display.drawImage(midlet.hudImages[midlet.current], 0, 0, Graphics.TOP | Graphics.LEFT);
		// Role image 0 is drawn as the avatar and image 7 next to it, both chosen by the player's
		// imageIndex.
		display.drawImage(midlet.roleImages[midlet.players[midlet.current].imageIndex][0], 1, 2, Graphics.TOP | Graphics.LEFT);// 绘制Avatar
		display.drawImage(midlet.roleImages[midlet.players[midlet.current].imageIndex][7], 19, 3, Graphics.TOP | Graphics.LEFT);
		display.drawImage(midlet.hudImages[5], 76, 3, Graphics.TOP | Graphics.LEFT);
		display.drawImage(midlet.hudImages[6], 108, 4, Graphics.TOP | Graphics.LEFT);
		display.drawImage(midlet.hudImages[4], 134, 3, Graphics.TOP | Graphics.LEFT);
		display.drawImage(midlet.hudImages[7], 153,4, Graphics.TOP | Graphics.LEFT);
		display.setColor(0xffffff);
		// Anchored at the bottom right, the number's right edge stays at x 106 and longer numbers
		// grow leftward.
		display.drawString(midlet.players[midlet.current].wealth+"",106,18, Graphics.BOTTOM | Graphics.RIGHT);
		// Also right-anchored, at x 150, so the round count grows leftward from there.
		display.drawString(midlet.rounds+"",150,18, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	// 绘制地块加成
	public void drawPiece(Graphics g, int ID, int type, int offsetX, int offsetY, MainMedlet midlet) {
		// ID selects the character; each case draws base image 1 at the offset, then places the
		// overlay by per-character pixel offsets. An ID outside 0 to 5 draws nothing.
		switch (ID) {
			case 0:
				g.drawImage(midlet.roleImages[ID][1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);// 底座
				// type is also the index of the overlay image. Only 2, 4 and 5 add an overlay; any
				// other type leaves just the base.
				switch (type) {
					case 2:
						g.drawImage(midlet.roleImages[ID][2], offsetX + 21, offsetY + 39, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(midlet.roleImages[ID][4], offsetX + 21, offsetY + 36, Graphics.TOP | Graphics.LEFT);
						break;

					case 5:
						g.drawImage(midlet.roleImages[ID][5], offsetX + 26, offsetY + 36, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
			case 1:
				g.drawImage(midlet.roleImages[ID][1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);// 底座
				switch (type) {
					case 2:
						g.drawImage(midlet.roleImages[ID][2], offsetX + 11, offsetY + 26, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(midlet.roleImages[ID][4], offsetX + 13, offsetY + 25, Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(midlet.roleImages[ID][5], offsetX + 12, offsetY + 25, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
			case 2:
				g.drawImage(midlet.roleImages[ID][1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);// 底座
				switch (type) {
					case 2:
						g.drawImage(midlet.roleImages[ID][2], offsetX + 37, offsetY + 42, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(midlet.roleImages[ID][4], offsetX + 36, offsetY + 41, Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(midlet.roleImages[ID][5], offsetX + 37, offsetY + 39, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
			case 3:
				g.drawImage(midlet.roleImages[ID][1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);// 底座
				switch (type) {
					case 2:
						g.drawImage(midlet.roleImages[ID][2], offsetX + 34, offsetY + 48, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(midlet.roleImages[ID][4], offsetX + 32, offsetY + 52, Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(midlet.roleImages[ID][5], offsetX + 33, offsetY + 48, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
			case 4:
				g.drawImage(midlet.roleImages[ID][1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);// 底座
				switch (type) {
					case 2:
						g.drawImage(midlet.roleImages[ID][2], offsetX + 25, offsetY + 39, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(midlet.roleImages[ID][4], offsetX + 26, offsetY + 39, Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(midlet.roleImages[ID][5], offsetX + 27, offsetY + 39, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
			case 5:
				g.drawImage(midlet.roleImages[ID][1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);// 底座
				switch (type) {
					case 2:
						g.drawImage(midlet.roleImages[ID][2], offsetX + 23, offsetY, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(midlet.roleImages[ID][4], offsetX + 23, offsetY + 8, Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(midlet.roleImages[ID][5], offsetX + 23, offsetY, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
		}

	}
	
	// 绘制地块图腾
	public void drawBase(Graphics g, int ID, int offsetX, int offsetY, MainMedlet midlet) {
		// Draws role image 3 at a per-character offset. As in drawPiece, only IDs 0 to 5 draw
		// anything.
		switch (ID) {
			case 0:
				g.drawImage(midlet.roleImages[ID][3], offsetX + 39, offsetY + 65, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				g.drawImage(midlet.roleImages[ID][3], offsetX + 14, offsetY + 54, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(midlet.roleImages[ID][3], offsetX + 50, offsetY + 69, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(midlet.roleImages[ID][3], offsetX + 46, offsetY + 73, Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawImage(midlet.roleImages[ID][3], offsetX + 45, offsetY + 67, Graphics.TOP | Graphics.LEFT);
				break;
			case 5:
				g.drawImage(midlet.roleImages[ID][3], offsetX + 38, offsetY + 80, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}
	
    /**
     * Returns true for each call that draws. With frame at 0, 2, 4, 6, 8 and 10 that is six calls;
     * the seventh resets frame to 0 and returns false, so a caller can loop the animation until
     * false.
     */
    public boolean drawGauge(int offsetY,Graphics g, int k,int i){
    	if (frame <=10){
            // Centred on k / 2 and offsetY. With k = 176 and frame 10 the bar is 170 wide and 30
            // tall, starting at x 3.
            g.fillRect(k/2 - k/10 * frame/2, offsetY - (frame*3)/2, k/10*frame, frame *3);
    		frame += 2;
    		System.out.println(frame);
    		return true;
    	}
        else {
        	frame = 0;
        	return false;
        }
    }


}
