/*
 * Lets the player pick four characters from a grid of 3 rows by 2 columns. The first confirmed
 * pick becomes the human hero and the next three become computer opponents, each written into the
 * host's players array through Hero.setup. A 100 ms timer drives paint, which also runs the
 * screen's timing. It shows timed banners that keep input off, blinks the preview piece, and after
 * the fourth pick plays a white wipe and asks the host for the screen named main. keyPressed only
 * moves the cursor and records picks.
 */
package galdarex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//选择角色屏幕

public class RoleSelectCanvas extends Canvas {
    MainMedlet main;
    /**
     * Indexed by selectedSlot (0 to 5): -1 marks a free slot, 1 the human pick and 2 a computer
     * pick. paint frames taken slots in red or black.
     */
    public int[] slotStates = { -1, -1, -1, -1, -1, -1 }; //空位默认状态存放
    public int cursorCol = 0; //光标所在列
    public int cursorRow = 0; //光标所在行
    /**
     * Runs from 0 to 4 and is also the players index that the next pick fills.
     */
    public int pickCount = 0; //角色选取数
    Timer timer;
    TimerTask task;
    Image portrait;
    int screenWidth;
    int screenHeight;
    /**
     * A monospace font lets the banner text be centred as four times one character's width.
     */
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Renderer renderer = new Renderer();
    /**
     * Set by the confirm key. While it is true, paint shows pose 5 instead of 2, and it clears
     * itself after two paints.
     */
    boolean flashing = false;
    /**
     * Only paint sets this, after each banner has been shown for 15 paints.
     */
    boolean inputEnabled = false;
    int flashTicks = 0;
    /**
     * titleTicks and opponentTicks count banner paints before and after the first pick; introTicks
     * is the width of the exit wipe.
     */
    int titleTicks = 0;
    int opponentTicks = 0;
    int introTicks = 0;

    public RoleSelectCanvas(MainMedlet main) {
        setFullScreenMode(true);
        this.main = main;
        inputEnabled = false;
        screenWidth = 176;
        screenHeight = 220;
        // Heroes are created only when slot 0 is null; otherwise the existing four are reused, and
        // each pick's setup call overwrites its hero.
        if (this.main.players[0] == null) {
            for (int i = 0; i < 4; ++i)
                this.main.players[i] = new Hero();
        }
        startTimer();
        try {
            portrait = Image.createImage("/Image/menu_00.png");
        } catch (IOException ex) {
        }
    }

    private void loadAssets() throws Exception {
    }

    public void keyPressed(final int keyCode) {
        if (this.inputEnabled) {
            // Rows wrap within 0..2 and columns within 0..1, matching the 3x2 grid drawn in paint.
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    this.cursorRow = 2;
                }
                this.repaint();
            }
            if (keyCode == -2 || keyCode == KEY_NUM8) {
                ++this.cursorRow;
                if (this.cursorRow > 2) {
                    this.cursorRow = 0;
                }
                this.repaint();
            }
            if (keyCode == KEY_NUM4 || keyCode == -3) {
                --this.cursorCol;
                if (this.cursorCol < 0) {
                    this.cursorCol = 1;
                }
                this.repaint();
            }
            if (keyCode == KEY_NUM6 || keyCode == -4) {
                ++this.cursorCol;
                if (this.cursorCol > 1) {
                    this.cursorCol = 0;
                }
                this.repaint();
            }
            if (keyCode == KEY_NUM5 || keyCode == -5) {
                flashing = true;
                // The key flashes the preview even when the slot is taken or four picks exist.
                // Only a free slot with fewer than four picks records a hero.
                if (this.slotStates[this.selectedSlot()] == -1 && this.pickCount < 4) {
                    // The first pick gets the fixed colour 0xb90de4 and isAi=false; ResultCanvas
                    // finds this hero by isAi being false.
                    if (this.pickCount < 1) {
                        this.slotStates[this.selectedSlot()] = 1;
                        // If cell [4][6] of the host's map equals the one in defaultMap, heroes
                        // get offsets (23, 14); otherwise they get (20, 14).
                        if (this.main.map[4][6] == this.main.defaultMap[4][6]) {
                            this.main.players[this.pickCount].setup(
                                    this.selectedSlot(), 23, 14, false, false,
                                    0xb90de4, this.main.names[this
                                            .selectedSlot()]);
                        } else {
                            this.main.players[this.pickCount].setup(
                                    this.selectedSlot(), 20, 14, false, false,
                                    0xb90de4, this.main.names[this
                                            .selectedSlot()]);
                        }
                    } else if (this.main.map[4][6] == this.main.defaultMap[4][6]) {
                        // Later picks become computer heroes. colorForPickCount reads pickCount
                        // before the increment below, so picks two, three and four get the colours
                        // for counts 1, 2 and 3.
                        this.slotStates[this.selectedSlot()] = 2;
                        this.main.players[this.pickCount].setup(
                                this.selectedSlot(), 23, 14, false, true, this
                                        .colorForPickCount(),
                                this.main.names[this.selectedSlot()]);
                    } else {
                        this.slotStates[this.selectedSlot()] = 2;
                        this.main.players[this.pickCount].setup(
                                this.selectedSlot(), 20, 14, false, true, this
                                        .colorForPickCount(),
                                this.main.names[this.selectedSlot()]);
                    }
                    ++this.pickCount;
                }
                if (this.pickCount > 3) {
                    this.repaint();
                }
                this.repaint();
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        // After the fourth pick, every paint draws the exit wipe: 18 white bars, 10 px apart, each
        // one pixel wider per paint.
        if (this.pickCount > 3 && this.introTicks < 13) {
            g.setColor(0xffffff);
            for (int i = 0; i < 18; ++i) {
                g.fillRect(i * 10, 0, this.introTicks, 208);
            }
            ++this.introTicks;
            // showScreen is called once, on the paint where introTicks reaches 12.
            if (this.introTicks == 12) {
                this.main.showScreen(this.main, "main");
            }
            return;
        }
        g.setFont(this.font);
        this.drawPanel(g, 0, 0, 176, 208);
        g.drawImage(this.portrait, (this.screenWidth - this.portrait
                .getWidth()) / 2, this.screenHeight - this.portrait.getHeight()
                - 5, Graphics.TOP | Graphics.LEFT);
        int row = 0;
        int col = 0;
        // Slots 0-1 go to row 0, 2-3 to row 1 and 4-5 to row 2, while col alternates 0, 1.
        // Example: slot 5 is row 2, col 1, with its image at (1*88 + 6, 2*19 + 8) = (94, 46).
        for (int slot = 0; slot < 6; ++slot) {
            if (slot > 1 && slot < 4) {
                row = 1;
            } else if (slot > 3 && slot < 6) {
                row = 2;
            }
            if (this.slotStates[slot] != -1) {
                if (this.slotStates[slot] == 1) {
                    g.setColor(0xff0000);
                } else if (this.slotStates[slot] == 2) {
                    g.setColor(0x0);
                }
                this.drawCursorFrame(g, col * 88 + 4, row * 19 + 6);
            }
            g.drawImage(this.main.roleImages[slot][0], col * 88 + 6,
                    row * 19 + 8, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.main.roleImages[slot][7], col * 88 + 6 + 15,
                    row * 19 + 9, Graphics.TOP | Graphics.LEFT);
            ++col;
            if (col > 1) {
                col = 0;
            }
        }
        // The green cursor frame is drawn after the slot frames, so it stays visible over a taken
        // slot.
        g.setColor(0x06ff00);
        this.drawCursorFrame(g, this.cursorCol * 88 + 4, this.cursorRow * 19 + 6);
        // The preview of the slot under the cursor is centred on the width of image 1 at y 80.
        if (this.flashing) {
            this.renderer.drawPiece(g, this.selectedSlot(), 5,
                    (this.screenWidth - this.main.roleImages[this
                            .selectedSlot()][1].getWidth()) / 2, 80, this.main);
        } else {
            this.renderer.drawPiece(g, this.selectedSlot(), 2,
                    (this.screenWidth - this.main.roleImages[this
                            .selectedSlot()][1].getWidth()) / 2, 80, this.main);
        }
        // flashing lasts two paints: the first raises flashTicks to 1, and the second to 2, which
        // clears both flashing and the counter.
        if (this.flashing) {
            ++this.flashTicks;
            if (this.flashTicks > 1) {
                this.flashing = !this.flashing;
                this.flashTicks = 0;
            }
        }
        // While no pick exists, the 选择角色 banner covers the grid for 15 paints with input off; the
        // paint after that turns input on.
        if (this.pickCount < 1 && this.titleTicks < 15) {
            this.inputEnabled = false;
            g.setColor(0xffffff);
            this.drawTitleBanner(g);
            g.setColor(0);
            g.drawString(
                    "选择角色",
                    (this.screenWidth - this.font.charWidth('的') * 4) / 2,
                    this.screenHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
            ++this.titleTicks;
        } else if (this.pickCount < 1 && this.titleTicks > 14) {
            this.inputEnabled = true;
        }
        // After the first pick, a second 15-paint banner, 选择对手, turns input off again. From the
        // second pick on, neither branch runs, so input stays on.
        if (this.pickCount == 1 && this.opponentTicks < 15) {
            this.inputEnabled = false;
            g.setColor(0xffffff);
            this.drawTitleBanner(g);
            g.setColor(0);
            g.drawString(
                    "选择对手",
                    (this.screenWidth - this.font.charWidth('的') * 4) / 2,
                    this.screenHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
            ++this.opponentTicks;
        } else if (this.pickCount == 1 && this.opponentTicks > 14) {
            this.inputEnabled = true;
        }
        g.setColor(0);
    }

    public void startTimer() {
        this.timer = new Timer();
        this.task = new SelectRepaintTask(this);
        this.timer.schedule(this.task, 0L, 100L);
    }

    public void stopTimer() {
        this.timer.cancel();
    }

    /**
     * Returns cursorRow*2 + cursorCol: row 1 adds 1 and then 1 again, and row 2 adds 2 and then 2.
     * Example: row 2, col 1 gives 1 + 2 + 2 = 5, the last slot in paint's layout.
     */
    int selectedSlot() {
        int slot = 0;
        if (this.cursorRow == 0) {
            slot = this.cursorCol;
        } else if (this.cursorRow == 1) {
            slot = this.cursorCol + 1;
        } else if (this.cursorRow == 2) {
            slot = this.cursorCol + 2;
        }
        slot += this.cursorRow;
        return slot;
    }

    /**
     * Outline in the current colour. The 88 px column and 19 px row spacing used by callers keep
     * neighbouring frames from touching.
     */
    void drawCursorFrame(final Graphics g, final int x, final int y) {
        g.fillRect(x, y, 78, 2);
        g.fillRect(x + 78, y, 2, 18);
        g.fillRect(x, y, 2, 17);
        g.fillRect(x, y + 17, 78, 2);
    }

    /**
     * Called only while pickCount is 1 to 3, which map to three opponent colours. Any other count
     * gives 0.
     */
    int colorForPickCount() {
        switch (this.pickCount) {
        case 1: {
            return 0xff6b85;
        }
        case 2: {
            return 0xe4b100;
        }
        case 3: {
            return 0x3596;
        }
        default: {
            return 0;
        }
        }
    }

    /**
     * A gray and a white 1 px border, then 11 strips. setColor takes 0xRRGGBB, so 192 down to 112
     * go into the red byte. For height 208 the strips are (208-4)/10 = 20 px and the last is 20
     * + 208%20 = 28 px, cut by the clip. A height below 14 makes stripHeight 0 and the % throws
     * ArithmeticException. The clip then goes back to the whole screen.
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
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * A black rounded box, 176 by 40, centred vertically at y 90 on the 220 px screen, with a
     * white box inset 4 px. It leaves the colour white, so callers set black before drawing text.
     */
    void drawTitleBanner(final Graphics g) {
        g.setColor(0);
        g.fillRoundRect(0, (this.screenHeight - 40) / 2, 176, 40, 4, 4);
        g.setColor(0xffffff);
        g.fillRoundRect(4, (this.screenHeight - 40) / 2 + 4, 168, 32, 4, 4);
    }

    static class SelectRepaintTask extends TimerTask {
        private final RoleSelectCanvas canvas;

        SelectRepaintTask(final RoleSelectCanvas canvas) {
            this.canvas = canvas;
        }

        /**
         * Only requests a repaint; paint advances every tick counter on this screen.
         */
        public void run() {
            this.canvas.repaint();
        }
    }
}
