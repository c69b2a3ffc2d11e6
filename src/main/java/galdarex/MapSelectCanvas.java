/*
 * Shows a picker for two maps. A timer repaints the screen every 100 ms, and the left and right
 * keys toggle selectedMap between 1 and 2. The confirm key copies the chosen 28 by 22 layout into
 * the host's map, then asks the host for the screen named 选择角色. The copy has to come first,
 * because RoleSelectCanvas reads host.map when it places heroes. drawPanel paints the striped
 * background, and paint lays the images over it.
 */
package galdarex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//地图选择器

public class MapSelectCanvas extends Canvas {
    MainMedlet host;
    Timer timer;
    TimerTask task;    
    Renderer renderer;
    Image mapImage1;
    Image mapImage2;
    Image wordImage;
    Image menuImage;
    Image arrowLeftImage;
    Image arrowRightImage;
    int screenWidth;
    int screenHeight;
    /**
     * Only 1 and 2 occur: it starts at 1, and every key handler flips it between these two values.
     */
    int selectedMap = 1;

    public MapSelectCanvas(MainMedlet host) {
        this.renderer = new Renderer();
        setFullScreenMode(true);
        this.host = host;
        try {
            this.mapImage1 = Image.createImage("/Image/ditu1.png");
            this.mapImage2 = Image.createImage("/Image/ditu2.png");
            this.wordImage = Image.createImage("/Image/word.png");
            this.menuImage = Image.createImage("/Image/menu_02.png");
            this.arrowLeftImage = Image.createImage("/Image/arrowleft.png");
            this.arrowRightImage = Image.createImage("/Image/arrowright.png");
        } catch (IOException ex) {
        }
        // Layout uses a fixed 176 by 220 screen rather than getWidth and getHeight, and paint
        // clears exactly that area.
        this.screenWidth = 176;
        this.screenHeight = 220;
        this.startTimer();
    }

    protected void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        // A panel height of 208 leaves the bottom 12 pixel rows of the 220 px screen black.
        this.drawPanel(g, 0, 0, 176, 208);
        g.drawImage(this.wordImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The word image is drawn twice: at the top-left corner and 23 px in from the right edge.
        g.drawImage(this.wordImage, this.screenWidth - 23, 0, Graphics.TOP | Graphics.LEFT);
        // The chosen map is centred horizontally at y 60, so switching maps redraws it in place.
        if (selectedMap == 1)
        	g.drawImage(this.mapImage1, (this.screenWidth - this.mapImage1
                .getWidth()) / 2, 60, Graphics.TOP | Graphics.LEFT);
        else
        	g.drawImage(this.mapImage2, (this.screenWidth - this.mapImage1
                .getWidth()) / 2, 60, Graphics.TOP | Graphics.LEFT);
        // Both arrows sit at y 80: one 5 px right of the map's right edge, the other 25 px left of
        // its left edge, with the edges measured from mapImage1's width.
        g.drawImage(this.arrowRightImage, (this.screenWidth + this.mapImage1
                .getWidth()) / 2 + 5, 80, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.arrowLeftImage, (this.screenWidth - this.mapImage1
                .getWidth()) / 2 - 25, 80, Graphics.TOP | Graphics.LEFT);
        // The menu strip is centred horizontally, with its bottom 10 px above the bottom of the
        // screen.
        g.drawImage(this.menuImage, (this.screenWidth - this.menuImage.getWidth())
                / 2, this.screenHeight - this.menuImage.getHeight() - 10,
        		Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(final int keyCode) {
        // With only two maps, left and right act the same: each press turns 1 into 2 or 2 into 1.
        if (keyCode == KEY_NUM4 || keyCode == -3) {
            if (selectedMap == 1)
            	selectedMap = 2;
            else if (selectedMap == 2)
            	selectedMap = 1;
        }
        if (keyCode == KEY_NUM6 || keyCode == -4) {
            if (selectedMap == 1)
            	selectedMap = 2;
            else if (selectedMap == 2)
            	selectedMap = 1;
        }
        if (keyCode == KEY_NUM5 || keyCode == -5) {
            System.out.println(selectedMap);
            // Copies every cell of the 28 by 22 grid. RoleSelectCanvas later compares cell [4][6]
            // with defaultMap to choose hero offsets.
            if (selectedMap == 1) {
                for (int i = 0; i < 28; ++i) {
                    for (int j = 0; j < 22; ++j) {
                        this.host.map[i][j] = this.host.defaultMap[i][j];
                    }
                }
            } else {
                for (int i = 0; i < 28; ++i) {
                    for (int j = 0; j < 22; ++j) {
                        this.host.map[i][j] = this.host.alternateMap[i][j];
                    }
                }
            }
            this.host.showScreen(this.host, "选择角色");
        }
    }

    public void startTimer() {
        this.timer = new Timer();
        this.task = new MapRepaintTask(this);
        this.timer.schedule(this.task, 0L, 100L);
    }

    /**
     * A cancelled java.util.Timer can't take new tasks, so startTimer builds a fresh Timer on each
     * call.
     */
    public void stopTimer() {
        this.timer.cancel();
    }

    void drawPanel(final Graphics g, final int x, final int y, final int width,
            final int height) {
        final int red = 192;
        // Ten strips of (height - 4) / 10 px plus an eleventh that absorbs the remainder. Strip i
        // is red 192 - 8*i.
        final int stripHeight = (height - 4) / 10;
        g.setColor(0x666666);
        g.setClip(x, y, width, height);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);
        g.setClip(x + 1, y + 1, width - 2, height - 2);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setClip(x + 2, y + 2, width - 4, height - 4);
        for (int i = 0; i <= 10; ++i) {
            g.setColor((red - 8 * i) << 16);
            g.fillRect(x + 2, y + i * stripHeight + 2, width - 4, (i == 10) ? (stripHeight + height % stripHeight) : stripHeight);
        }
        // Restores a clip over the whole screen, so the images painted afterwards aren't cut to
        // the panel's inner rectangle.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    static class MapRepaintTask extends TimerTask {
        private final MapSelectCanvas canvas;

        MapRepaintTask(final MapSelectCanvas canvas) {
            this.canvas = canvas;
        }

        /**
         * Runs on the timer thread and only requests a repaint; all drawing happens in paint.
         */
        public void run() {
            this.canvas.repaint();
        }
    }
}
