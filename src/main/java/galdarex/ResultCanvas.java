/*
 * Shows the final standings. The constructor reorders the host's four heroes by wealth, plays
 * good.mid or bad.mid for the human hero's place, and starts a 100 ms repaint timer. paint draws
 * either the ranked list with an animated piece for each human hero, or, after a confirm key sets
 * STATE_WIPE, a white wipe. The wipe asks the host for the screen named 主菜单 and then cancels this
 * canvas's timer. The sort rewrites players in place, so every later read of players[i] sees place
 * order, with index 0 the richest.
 */
package galdarex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏结果屏幕

public class ResultCanvas extends Canvas {
    MainMedlet host;
    public int[] slotStates = { -1, -1, -1, -1, -1, -1 }; //空位默认状态存放
    /**
     * phase and baseIndex feed selectedIndex; rank feeds rankColor.
     */
    public int phase = 0;
    public int baseIndex = 0;
    public int rank = 0;
    Timer timer;
    TimerTask task;
    Image portrait;
    int screenWidth;
    int screenHeight;
    Font font;
    Renderer renderer;
    boolean paused;
    int idleTicks;
    /**
     * fadeTicks and rowTicks count paints for the pose cycle of a human hero in the list.
     */
    int fadeTicks;
    int rowTicks;
    /**
     * Starts as STATE_LIST because an int field defaults to 0; only keyPressed moves it to
     * STATE_WIPE.
     */
    int viewState;
    static final int STATE_LIST = 0;
    static final int STATE_WIPE = 1;
    /**
     * Width in pixels of each wipe bar; it grows by 1 on every STATE_WIPE paint.
     */
    int wipeStep;
    
    public ResultCanvas(MainMedlet host) {
        this.renderer = new Renderer();
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.wipeStep = 0;
        this.paused = false;
        this.idleTicks = 0;
        this.fadeTicks = 0;
        this.rowTicks = 0;
        setFullScreenMode(true);
        this.host = host;
        // Read after setFullScreenMode, so the sizes are those of the full-screen canvas. The
        // panel itself still uses a fixed 176 by 208.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        try {
            this.portrait = Image.createImage("/Image/menu_04.png");
        } catch (IOException ex) {
        }
        // Sorting has to come before the sound check, because that loop treats index i as
        // finishing place i + 1.
        this.sortHeroesByWealth();
        if (host.soundOn) {
            for (int i = 0; i < 4; ++i) {
                // The first hero with isAi false is the role screen's first pick; a top-two
                // finish plays good.mid, otherwise bad.mid. If every hero is a computer, no sound
                // plays.
                if (!host.players[i].isAi) {
                    if (i < 2) {
                        host.playSound("/sound/good.mid", 1);
                        break;
                    }
                    host.playSound("/sound/bad.mid", 1);
                    break;
                }
            }
        }
        this.startTimer();
    }

    private void loadAssets() throws Exception {
    }

    public void keyPressed(final int keyCode) {
        // Key 5, -5 or -6 stops the host's timer and starts the wipe; this canvas's own timer
        // keeps running to animate it.
        if (keyCode == KEY_NUM5 || keyCode == -6 || keyCode == -5) {
            host.stopTimer();
            this.viewState = STATE_WIPE;
        }
    }

    protected void paint(final Graphics g) {
        switch (this.viewState) {
        case STATE_LIST: {
            g.setFont(this.font);
            this.drawPanel(g, 0, 0, 176, 208);
            // The portrait is centred 5 px from the top; the ranking rows start below it at y 35.
            g.drawImage(this.portrait, (this.screenWidth - this.portrait
                    .getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            // One row per place, 20 px apart. The label is at x 2, the two role images follow
            // after a gap of two full-width characters plus 6, and the wealth text sits 57 px
            // further right.
            for (int i = 0; i < 4; ++i) {
                g.drawString("第"+ String.valueOf(i + 1) +"名", 2, 35 + 20 * i,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.host.roleImages[this.host.players[i].imageIndex][0],
                        this.font.charWidth('个') * 2 + 6, 33 + 20 * i,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.host.roleImages[this.host.players[i].imageIndex][7],
                        this.font.charWidth('的') * 2 + 6 + this.host.roleImages[this.host.players[i].imageIndex][0]
                                .getWidth(), 33 + 20 * i, Graphics.TOP
                                | Graphics.LEFT);
                g.drawString("资产:"
                                + String.valueOf(this.host.players[i].wealth),
                        2
                                + this.font.charWidth('的')
                                * 2
                                + 6
                                + this.host.roleImages[this.host.players[i].imageIndex][0]
                                .getWidth() + 57, 35 + 20 * i,
                        Graphics.TOP | Graphics.LEFT);
                // Highlight cycle: pose 2 every paint; from the 9th paint pose 5 (top two) or 4
                // (others) is drawn over it for 5 paints, then both counters reset, so one cycle
                // is 13 paints. The counters are shared, so each human hero advances them once
                // per paint.
                if (!this.host.players[i].isAi) {
                    // Centred on the width of image 1 at y 107, so every human hero is drawn at
                    // the same spot and a later one covers an earlier one.
                    this.renderer.drawPiece(
                            g,
                            this.host.players[i].imageIndex,
                            2,
                            (this.screenWidth - this.host.roleImages[this.host.players[i].imageIndex][1]
                                    .getWidth()) / 2, 107, this.host);
                    ++this.fadeTicks;
                    if (this.fadeTicks > 8) {
                        // After sorting, i < 2 means first or second place, which picks pose 5;
                        // lower places get pose 4.
                        if (i < 2) {
                            this.renderer
                                    .drawPiece(
                                            g,
                                            this.host.players[i].imageIndex,
                                            5,
                                            (this.screenWidth - this.host.roleImages[this.host.players[i].imageIndex][1]
                                                    .getWidth()) / 2, 107,
                                            this.host);
                        } else {
                            this.renderer
                                    .drawPiece(
                                            g,
                                            this.host.players[i].imageIndex,
                                            4,
                                            (this.screenWidth - this.host.roleImages[this.host.players[i].imageIndex][1]
                                                    .getWidth()) / 2, 107,
                                            this.host);
                        }
                        ++this.rowTicks;
                        if (this.rowTicks > 4) {
                            this.fadeTicks = 0;
                            this.rowTicks = 0;
                        }
                    }
                }
            }
            break;
        }
        case STATE_WIPE: {
            // Each wipe paint draws 18 white bars, 10 px apart, one pixel wider than the last
            // time. wipeStep runs 0 to 11, so the final 11 px bars close the 10 px gaps across 180
            // px, wider than the 176 px screen.
            if (this.wipeStep < 12) {
                g.setColor(0xffffff);
                for (int i = 0; i < 18; ++i) {
                    g.fillRect(i * 10, 0, this.wipeStep, 208);
                }
                ++this.wipeStep;
                break;
            }
            // On the paint after the widest bars, the host switches screens, wipeStep returns to
            // 0, and the cancelled timer ends this canvas's repaints.
            this.host.showScreen(this.host, "主菜单");
            this.wipeStep = 0;
            this.stopTimer();
            break;
        }
        }
    }

    /**
     * Requests a repaint every 100 ms. The counters above advance once per paint call, not once
     * per tick.
     */
    public void startTimer() {
        this.timer = new Timer();
        this.task = new ResultRepaintTask(this);
        this.timer.schedule(this.task, 0L, 100L);
    }

    public void stopTimer() {
        this.timer.cancel();
    }

    /**
     * Returns baseIndex + 2*phase for phase 0, 1 or 2: phase 1 adds 1 and then 1 again, and phase
     * 2 adds 2 and then 2. Any other phase returns phase itself, since slot stays 0. Example:
     * baseIndex 3 and phase 2 give 3 + 2 + 2 = 7.
     */
    int selectedIndex() {
        int slot = 0;
        if (this.phase == 0) {
            slot = this.baseIndex;
        } else if (this.phase == 1) {
            slot = this.baseIndex + 1;
        } else if (this.phase == 2) {
            slot = this.baseIndex + 2;
        }
        slot += this.phase;
        return slot;
    }

    /**
     * Four 2 px bars in the current colour outline a box about 80 by 19 px whose top-left corner
     * is (x, y).
     */
    void drawCursorFrame(final Graphics g, final int x, final int y) {
        g.fillRect(x, y, 78, 2);
        g.fillRect(x + 78, y, 2, 18);
        g.fillRect(x, y, 2, 17);
        g.fillRect(x, y + 17, 78, 2);
    }

    /**
     * Maps rank 1, 2 and 3 to three fixed 0xRRGGBB colours; any other rank, including the initial
     * 0, gives black.
     */
    int rankColor() {
        switch (this.rank) {
        case 1: {
            return 0x0be400;
        }
        case 2: {
            return 0xe4b100;
        }
        case 3: {
            return 0x0db9e4;
        }
        default: {
            return 0;
        }
        }
    }

    /**
     * The same panel as the role screen: red strips from 192 down to 112; it needs a height of at
     * least 14 and leaves the clip on the inner rectangle.
     */
    void drawPanel(final Graphics g, final int x, final int y, final int width,
            final int height) {
        final int red = 192;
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
    }

    static class ResultRepaintTask extends TimerTask {
        private final ResultCanvas canvas;

        ResultRepaintTask(final ResultCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            // Only requests a repaint; paint changes all state, including the wipe and pose
            // counters.
            this.canvas.repaint();
        }
    }

    /**
     * Exchange sort, richest first; equal wealth is never swapped. Only wealth, imageIndex and
     * isAi move; color, moving, title and the offsets stay with their array slot.
     */
    void sortHeroesByWealth() {
        for (int i = 0; i <= 3; ++i) {
            for (int k = i + 1; k <= 3; ++k) {
                // Example with wealths 300, 800, 500, 800. Pass i=0 gives 800, 300, 500, 800,
                // since the equal 800 is not swapped. Pass i=1 gives 800, 500, 300, 800 and then
                // 800, 800, 300, 500. Pass i=2 gives 800, 800, 500, 300.
                if (this.host.players[k].wealth > this.host.players[i].wealth) {
                    final int tempWealth = this.host.players[k].wealth;
                    final int tempImage = this.host.players[k].imageIndex;
                    final boolean tempIsAi = this.host.players[k].isAi;
                    this.host.players[k].wealth = this.host.players[i].wealth;
                    this.host.players[k].imageIndex = this.host.players[i].imageIndex;
                    this.host.players[k].isAi = this.host.players[i].isAi;
                    this.host.players[i].wealth = tempWealth;
                    this.host.players[i].imageIndex = tempImage;
                    this.host.players[i].isAi = tempIsAi;
                }
            }
        }
    }
}
