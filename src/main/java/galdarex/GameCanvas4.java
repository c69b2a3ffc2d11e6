/*
 * Runs the slot-machine stop for the current player. A fixed-rate timer repaints the canvas, and
 * each paint both draws the screen and advances the state held in phase and in the rolling,
 * settling, showResult and investPanel flags, of which each branch leaves exactly one set. Chips
 * and spins come from the units digit of the board cell under the player, and each settle adjusts
 * chips; once spins run out, income becomes chips * 40. A human player chooses a seat and can cut
 * a roll short through keyPressed, while an AI player's seat is picked in paint and the -7 key
 * settles its game in one step. After the wipe, income moves to the current player, the midlet
 * switches screens and the timer stops.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slot-machine screen. A 100 ms timer repaint drives everything, and each paint advances the
 * state: seat choice (initState), then in activeState rolling, settling, showing a result, and
 * finally the summary bar and wipe.
 */
public class GameCanvas4 extends Canvas {
    /**
     * Shared game state read and written here: players, current, map, images, income and screen
     * switching.
     */
    MainMedlet midlet;
    int width;
    int height;
    Timer timer;
    RepaintTask repaintTask;
    Renderer renderer = new Renderer();
    /**
     * Starts at 0, which is initState, so the seat choice is shown first.
     */
    int phase;
    final int initState = 0;
    final int activeState = 1;
    /**
     * Seat index 0 to 4, one for each of the five seats drawn in initState; key presses wrap it
     * around at both ends.
     */
    int selectedSeat = 0;
    int flashFrame = 0;
    int jiansu_i = 0;
    /**
     * These counters each count paint frames, which come about 100 ms apart, and each is reset to
     * 0 when its stage ends.
     */
    int spinCounter = 0;
    int waitCounter = 0;
    int autoSelectTick = 0;
    int resultCounter = 0;
    /**
     * Width of each wipe stripe, grown 1 px per frame from 0 up to 12.
     */
    int wipeWidth = 0;
    /**
     * Starts at 0 and grows by 2 per frame while barGrowing is true.
     */
    int barSize;
    boolean barGrowing = true;
    /**
     * Set by each settle and read by the hit/miss overlay drawn after the switch in paint.
     */
    boolean missed;
    /**
     * Spins left; starts equal to chips.
     */
    int spinsLeft;
    /**
     * Each reel value is a row index into the reelImage strip, 9 px per face. Rolling picks from
     * 0..4, 1..4 and 2..4, settling forces 1, 3 or 0, and auto mode forces 5, 4 or 8.
     */
    int reel1;
    int reel2;
    int reel3;
    int chips; // 投资
    /**
     * True at the start so that the first activeState frame begins a roll.
     */
    boolean rolling = true;
    boolean showResult;
    boolean settling;
    boolean investPanel;

    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public GameCanvas4(MainMedlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // Fixed at 176 by 208. Several rectangles below hard-code the same size, so both have to
        // change together.
        this.width = 176;
        this.height = 208;
        // For board cell 215 the units digit is 5, giving 12 chips and 12 spins. At payout an
        // unchanged chips gives 12 * 40 = 480, matching the investment shown as (5 + 1) * 80.
        chips = (getOnesDigit(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY])
                + 1) * 2;
        spinsLeft = chips;
        // Started last so the first paint already sees chips and spinsLeft set.
        this.startTimer();
    }

    /**
     * The whole canvas is cleared each frame, so every stage redraws everything it shows.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        switch (phase) {
            case initState: {

                // 自动选择座位
                if (midlet.players[midlet.current].isAi) {
                    // For a computer player the seat is picked automatically: the cursor jumps
                    // randomly each frame, and after 16 frames (about 1.6 s) the screen moves
                    // to activeState.
                    selectedSeat = Renderer.randomInt(System.currentTimeMillis(), 0, 4);
                    autoSelectTick++;
                    if (autoSelectTick > 15) {
                        autoSelectTick = 0;
                        phase = activeState;
                    }
                }
                g.setColor(0);

                g.fillRect(0, 0, width, height);
                g.drawImage(MainMedlet.seatBackground, 0, 125, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 5; i++) {
                    g.drawImage(MainMedlet.seatImage, 35 * i, 20, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MainMedlet.seatBaseImage, i * 35 + 9, 98, Graphics.TOP | Graphics.LEFT);

                }
                // Cursor x is 35 * seat + 13, so seat 2 puts it at 83, over the third seat image.
                g.drawImage(MainMedlet.seatCursorImage, 35 * selectedSeat + 13, 32, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                g.fillRect(0, 165, 176, 40);
                g.setFont(font);
                g.setColor(0);
                // Centred as if the four characters were each as wide as one CJK glyph: x = (176 -
                // 4w) / 2.
                g.drawString("选择座位", (width - font.charWidth('过') * 4) / 2, 180, Graphics.TOP | Graphics.LEFT);

                break;
            }
            case activeState: {
                // 背景
                g.fillRect(0, 0, width, height);

                // 白色房间背景
                g.setColor(0xffffff);
                g.fillRect(0, 20, 113, 127);
                // 绘制挂壁
                g.drawImage(midlet.wallImage, 123, 30, Graphics.TOP
                        | Graphics.LEFT);
                // 白色名称背景

                g.fillRect(0, 162, 176, 32);
                g.setFont(font);
                // 描边

                g.setColor(0);
                g.drawLine(0, 164, 176, 164);
                g.drawLine(0, 192, 176, 192);
                // 名字
                g.drawString(midlet.playerNames[midlet.current], 2, 169, Graphics.TOP | Graphics.LEFT);
                // Chips stack 7 px upward from y 99, so with 12 chips the top chip sits at 99 - 77
                // = 22.
                for (int sd = 0; sd < chips; sd++) {
                    g.drawImage(MainMedlet.chipImage, 126, 99 - sd * 7, Graphics.TOP | Graphics.LEFT);
                }

                g.drawImage(MainMedlet.roomImage, 0, 20, Graphics.TOP | Graphics.LEFT);

                renderer.drawHud(g, midlet);
                // Type 2 selects overlay image 2 of the player's role images. Both offsets are
                // derived from the room image width.
                renderer.drawPiece(g, midlet.players[midlet.current].imageIndex, 2,
                        MainMedlet.roomImage.getWidth() - 20, MainMedlet.roomImage.getWidth(),
                        midlet);
                if (midlet.players[midlet.current].isAi) {
                    g.drawImage(MainMedlet.autoPanelImage, width - MainMedlet.autoPanelImage.getWidth(), height
                            - MainMedlet.autoPanelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MainMedlet.autoFigureImage, width - MainMedlet.autoPanelImage.getWidth()
                                    - MainMedlet.autoFigureImage.getWidth(),
                            height
                                    - MainMedlet.autoPanelImage.getHeight()
                                    + Renderer.randomInt(System.currentTimeMillis(),
                                    0, 2), Graphics.TOP | Graphics.LEFT);
                }
                if (rolling) {
                    // 准备
                    showResult = false;
                    investPanel = false;
                    settling = false;
                    // Reels change every frame while rolling; after 29 frames play moves to
                    // settling. A key press in activeState jumps there at once.
                    reel1 = Renderer.randomInt(System.currentTimeMillis(), 0, 4);
                    reel2 = Renderer.randomInt(System.currentTimeMillis(), 1, 4);
                    reel3 = Renderer.randomInt(System.currentTimeMillis(), 2, 4);
                    spinCounter++;
                    if (spinCounter > 28) {
                        spinCounter = 0;
                        investPanel = false;
                        rolling = false;
                        showResult = false;
                        settling = true;
                    }
                } else if (settling) {
                    // Each settle uses one spin. A miss costs one chip; outcomes 1, 2 and 3 add 1,
                    // 3 and 5 chips and force all reels to the same face. chips cannot drop below 0
                    // here, because there are only as many spins as starting chips.
                    spinsLeft--;
                    // The outcome decides the chip change and, on a hit, the face shown on all
                    // three reels.
                    switch (rollOutcome()) {
                        case 0:
                            chips--;
                            missed = true;
                            break;
                        case 1:
                            reel3 = 1;
                            reel2 = 1;
                            reel1 = 1;
                            chips++;
                            missed = false;
                            break;
                        case 2:
                            reel3 = 3;
                            reel2 = 3;
                            reel1 = 3;
                            chips += 3;
                            missed = false;
                            break;
                        case 3:
                            reel3 = 0;
                            reel2 = 0;
                            reel1 = 0;
                            chips += 5;
                            missed = false;
                            break;
                    }
                    investPanel = false;
                    rolling = false;
                    settling = false;
                    showResult = true;
                } else if (showResult) {
                    // The reels are drawn here and again after the branch; the flash overlay drawn
                    // next covers the room area from y 20.
                    drawImageClip(g, 31, 88, MainMedlet.reelImage, 0, reel1 * 9, 14, 9);
                    drawImageClip(g, 50, 88, MainMedlet.reelImage, 0, reel2 * 9, 14, 9);
                    drawImageClip(g, 69, 88, MainMedlet.reelImage, 0, reel3 * 9, 14, 9);

                    // flashFrame alternates between 0 and 1, so the flash overlay shows on every
                    // other frame.
                    if (flashFrame > 0) {
                        g.drawImage(MainMedlet.flashImage, 0, 20, Graphics.TOP | Graphics.LEFT);
                    }
                    flashFrame++;
                    if (flashFrame > 1) {
                        flashFrame = 0;
                    }

                    waitCounter++;
                    // The result stays for 31 frames. Then another roll starts while spins remain;
                    // otherwise the summary begins with income = chips * 40.
                    if (waitCounter > 30) {
                        waitCounter = 0;
                        showResult = false;
                        if (spinsLeft < 1) {
                            settling = false;
                            rolling = false;
                            investPanel = true;
                            // Set once here and shown on the summary panel. At the end of the wipe
                            // it is also the amount transferred.
                            midlet.income = chips * 40;
                        } else {
                            rolling = true;
                            settling = false;
                            investPanel = false;
                        }
                    }

                }
                // 旋转老虎机
                drawImageClip(g, 31, 88, MainMedlet.reelImage, 0, reel1 * 9, 14, 9);
                drawImageClip(g, 50, 88, MainMedlet.reelImage, 0, reel2 * 9, 14, 9);
                drawImageClip(g, 69, 88, MainMedlet.reelImage, 0, reel3 * 9, 14, 9);

                if (investPanel) {

                    g.setFont(font);
                    g.setColor(0xffffff);
                    if (barGrowing) {

                        // barSize is drawn at 0, 2, 4, 6, 8 and 10, six frames in all, before it
                        // passes 10 and the panel replaces the bar.
                        drawRoundBar(g, barSize);
                        barSize += 2;
                        if (barSize > 10) {
                            barGrowing = !barGrowing;
                        }
                    } else {

                        // 绘制矩形底板
                        this.drawPanel(g);
                        // 绘制数字
                        g.setColor(0);
                        // Recomputes the investment from the board cell: (units digit + 1) * 80,
                        // for example 480 for a cell ending in 5.
                        g.drawString("投资:" + ((getOnesDigit(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]) + 1) * 80),
                                width / 2 - font.charWidth('过') * 3 - 28, (height - 40) / 2 + 8, Graphics.TOP | Graphics.LEFT);
                        g.drawString("收入:" + midlet.income, width / 2 - font.charWidth('过') * 3 + 66,
                                (height - 40) / 2 + 8, Graphics.TOP | Graphics.LEFT);
                        // The panel stays alone for 16 frames before the wipe begins.
                        resultCounter += 1;
                        if (resultCounter > 15) {
                            // Eighteen stripes at 10 px spacing widen by 1 px per frame. From
                            // width 10 they touch, and after 12 frames the full white fill takes
                            // over.
                            if (wipeWidth < 12) {
                                g.setColor(0xffffff);
                                for (int j = 0; j < 18; j++) {

                                    g.fillRect(j * 10, 0, wipeWidth, 208);
                                }
                                wipeWidth++;
                            } else {
                                g.setColor(0xffffff);
                                g.fillRect(0, 0, width, height);
                                // A zero income moves no wealth. Otherwise, unless the hundreds
                                // digit is 8, the player at index (hundreds digit - 1) pays it;
                                // for cell 215 that is players[1].
                                if (midlet.income > 0) {
                                    if (getHundreds(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]) != 8) {
                                        midlet.players[getHundreds(midlet.map[midlet.players[midlet.current]
                                                .offsetX][midlet.players[midlet.current].offsetY]) - 1].wealth -= midlet.income;
                                    }
                                    midlet.players[midlet.current].wealth += midlet.income;
                                }
                                // The screen switch happens before stopTimer. Cancelling the timer
                                // stops further scheduled repaints of this canvas.
                                midlet.showScreen(midlet, "backmain2");

                                this.stopTimer();
                            }

                        }
                    }
                }

                break;

            }

        }

        // Drawn after the switch so that the hit or miss image sits on top of the reels and the
        // flash, centred on the 176 by 208 canvas.
        if (showResult) {
            if (!missed) {
                g.drawImage(MainMedlet.hitImage, (width - MainMedlet.hitImage.getWidth()) / 2, (height -
                                MainMedlet.hitImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(MainMedlet.missImage, (width - MainMedlet.missImage.getWidth()) / 2, (height -
                                MainMedlet.missImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void keyPressed(int keyCode) {
        // Keys are read only for a human player; in auto mode only -7 acts.
        if (!midlet.players[midlet.current].isAi) {
            switch (phase) {
                case initState: {
                    // Moving left from seat 0 wraps to seat 4, and moving right from seat 4 wraps
                    // to seat 0.
                    if (keyCode == KEY_NUM4 || keyCode == -3) {
                        selectedSeat--;
                        if (selectedSeat < 0) {
                            selectedSeat = 4;
                        }
                    }
                    if (keyCode == KEY_NUM6 || keyCode == -4) {
                        selectedSeat++;
                        if (selectedSeat > 4) {
                            selectedSeat = 0;
                        }
                        this.repaint();
                    }
                    if (keyCode == KEY_NUM5 || keyCode == -5) {
                        phase = activeState;
                    }
                    break;
                }
                case activeState: {

                    // Resetting spinCounter makes the next roll start from zero. The settle itself
                    // happens on the next paint, which also takes a spin.
                    if (rolling) {
                        spinCounter = 0;
                        investPanel = false;
                        rolling = false;
                        showResult = false;
                        settling = true;
                    }

                    break;
                }
            }
        } else {
            // The investPanel check stops a second settle once the summary has started.
            if (keyCode == -7 && !investPanel) {
                // Auto mode settles in one draw. A miss costs one chip, never going below 0;
                // outcomes 1, 2 and 3 add 1, 2 and 3 chips. It then goes straight to the summary.
                switch (rollOutcome()) {
                    case 0:
                        if (chips > 1) {
                            chips -= 1;
                        } else {
                            chips = 0;
                        }
                        break;
                    case 1:
                        reel3 = 5;
                        reel2 = 5;
                        reel1 = 5;
                        chips++;
                        break;
                    case 2:
                        reel3 = 4;
                        reel2 = 4;
                        reel1 = 4;
                        chips += 2;
                        break;
                    case 3:
                        reel3 = 8;
                        reel2 = 8;
                        reel1 = 8;
                        chips += 3;
                        break;
                }
                showResult = false;
                settling = false;
                rolling = false;
                investPanel = true;
                missed = true;
                // Income comes from chips after this single draw; for example, 12 chips and a miss
                // give 11 * 40 = 440.
                midlet.income = chips * 40;
            }
        }
    }

    // 计时器计时
    public void startTimer() {
        // A delay of 0 and a period of 100 ms mean the first repaint is requested at once, and the
        // constructor sets chips before this point.
        timer = new Timer();
        repaintTask = new RepaintTask(this);
        timer.schedule(repaintTask, 0, 100);

    }

    public void stopTimer() {
        timer.cancel();

    }

    /**
     * Runs on the timer thread. repaint only asks for a paint, which the platform then runs with
     * paint.
     */
    static class RepaintTask extends TimerTask {

        private final GameCanvas4 canvas;

        RepaintTask(GameCanvas4 canvas) {
            this.canvas = canvas;

        }

        public void run() {
            canvas.repaint();
        }

    }

    // 获取百位数字
    int getHundreds(int value) {
        // Returns value / 100, e.g. 2 for 215; values of 1000 or more yield more than one digit.
        return value / 100;
    }

    // 获取个位数字
    int getOnesDigit(int value) {
        // For 215: a = 2, and 215 - (200 + 15 / 10 * 10) = 215 - 210 = 5.
        int a = value / 100;
        // Equals value % 10 for non-negative values, e.g. 5 for 215.
        int units = value - (a * 100 + (value - a * 100) / 10 * 10);
        return units;
    }

    /**
     * The checks run in order, and the first match wins. With the same millisecond seed, every
     * call maps one underlying value into its own range, for example outcome 1 when that value %
     * 10 is 0.
     */
    public int rollOutcome() {
        if (Renderer.randomInt(System.currentTimeMillis(), 1, 10) == 1) {
            return 1;
        }
        if (Renderer.randomInt(System.currentTimeMillis(), 1, 50) == 2) {
            return 2;

        }
        if (Renderer.randomInt(System.currentTimeMillis(), 1, 100) == 3) {
            return 3;

        }
        return 0;
    }

    // 通过裁剪区域绘制图片的一部分
    private void drawImageClip(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h) {
        // The clip limits drawing to the w by h target box, and the image is shifted by the source
        // offset. For reel value 3, srcY is 27, so the image is drawn at y 61 and its rows 27 to
        // 35 show at y 88 to 96.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        // Resetting to the full canvas keeps later drawing in paint from being clipped to the reel
        // box.
        g.setClip(0, 0, width, height);
    }

    /**
     * width / 10 is 17, so i = 10 gives a 170 by 40 bar centred at (88, 104), starting at x 3 and
     * y 84. A white inner bar 4 px smaller on each side leaves a border in the player's colour.
     */
    void drawRoundBar(Graphics g, int i) {
        g.setColor(midlet.players[midlet.current].color);
        g.fillRoundRect(width / 2 - width / 10 * i / 2, height / 2 - (i * 4) / 2, width / 10 * i, 4 * i, 4, 4);
        g.setColor(0xffffff);
        g.fillRoundRect(width / 2 - width / 10 * i / 2 + 4, height / 2 - (i * 4) / 2
                + 4, width / 10 * i - 8, 4 * i - 8, 4, 4);

    }

    /**
     * A 40 px tall panel centred vertically, with y = (208 - 40) / 2 = 84, and a 4 px border in
     * the player's colour around a white interior.
     */
    void drawPanel(Graphics g) {
        g.setColor(midlet.players[midlet.current].color);
        g.fillRoundRect(0, (height - 40) / 2, 176, 40, 4, 4);
        g.setColor(0xffffff);
        g.fillRoundRect(4, (height - 40) / 2 + 4, 176 - 8, 40 - 8, 4, 4);
    }

}
