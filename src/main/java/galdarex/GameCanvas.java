/*
 * Runs the board screen of a turn-based property game for four players on a 176x208 display. A
 * Timer repaints every 100 ms, and paint both draws the frame and advances a state machine in
 * state: opening dialog, waiting for a roll, dice animation, step-by-step move, landing result,
 * buy/upgrade/acquire choice, and a flash that hands off to a minigame screen, plus menu, help and
 * save screens. keyPressed drives human players through the same states, while computer players
 * advance from frame counters inside paint. Each board cell in m.map packs owner, kind and level
 * into one decimal number read by getOwner, getKind and getLevel, and buying, upgrading, acquiring
 * and paying rent rewrite that number and move wealth between players.
 */
package galdarex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game progress depends on paint running once per timer tick, because counters such as age, cnt,
 * talkCount, saveCount and flashCount only advance inside paint. Any extra repaint, such as those
 * requested from keyPressed, advances them too.
 */
public class GameCanvas extends Canvas {
    /**
     * Dialog text is centred by multiplying the string length by the width of one wide glyph,
     * which assumes every character drawn is that wide.
     */
    Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN
            , Font.SIZE_SMALL);
    /**
     * Passed to drawMenu for both the pause menu and the save confirmation screen.
     */
    static final Font MENU_FONT = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The midlet holds the players, the map, images, sound control, the current player index and
     * the round count. This canvas reads and writes those fields directly.
     */
    MainMedlet m;
    /**
     * Built in startTimer and cancelled in stopTimer. A cancelled Timer cannot be scheduled again,
     * so restarting needs a new one.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Draws pieces, their blinking bases and the HUD.
     */
    Renderer r = new Renderer();
    int screenWidth, screenHeight;
    //绘制棋盘时的列、行计数
    int boardCol, boardRow;
    //当前行，列
    int curRow;
    /**
     * curRow and curCol are scratch cursors for drawBoard and are reset at the start of each of
     * its two passes.
     */
    int curCol;
    //滚动绘制棋盘时的行，列
    int scrollRow, scrollCol;
    //骰子点数，即剩余的移动步数
    int moveStep;
    //骰子动画帧
    int diceFrame = 7;
    /**
     * rollFrame counts the twelve frames of the roll animation. age and blink time the idle and
     * arrive dialogs. cnt times the result dialog. barSize sizes the growing box drawn while
     * opening is true. talkCount times computer-player dialogs. flashCount sizes the stripes of
     * the flash transition.
     */
    int rollFrame = 0, age = 0, blink = 0, cnt = 0, barSize = 0, talkCount = 0, flashCount = 0;
    //是否正在播放对话框展开动画
    boolean opening = true;
    /**
     * Counts frames of the "保存成功" box in saveSet. After seven frames, state returns to
     * stateBeforeMenu.
     */
    int saveCount = 0;
    //菜单选中项
    int menuIndex = 0;
    GameSaveStore saveStore;
    //每次显示偏移量
    int offSet = 48;
    /**
     * Starts as wait, the value of the wait constant. The constructor changes it to idle when
     * needed.
     */
    int state = 2;
    //打开菜单前的状态
    int stateBeforeMenu;
    /**
     * State codes for paint and keyPressed. stateBeforeMenu is passed to saveState as a plain int,
     * so renumbering these changes what a save records.
     */
    final int idle = 1;
    final int wait = 2;
    final int roll = 3;
    final int move = 4;
    final int result = 5;
    final int choice = 6;
    final int arrive = 7;
    final int menu = 8;
    final int flash = 9;
    final int help = 10;
    final int saveSet = 11;

    //当前提示框的类型：购买、升级、收购
    boolean buyChoice;
    /**
     * In the choice state only one of the three flags is set true. keyPressed acts on whichever is
     * true and clears it before buying, upgrading, acquiring or paying.
     */
    boolean upgradeChoice;
    boolean acquireChoice;
    //出现对话框时，所选择的yes/no项
    int choiceIndex = 0;
    /**
     * Lets showNotify tell the first display of the canvas from later returns to it.
     */
    boolean shownBefore;
    /**
     * One row per character image, indexed by imageIndex, so imageIndex must lie in 0..5. Column 0
     * is spoken at the start of a turn, column 1 in arrive when m.income is positive, and column 2
     * otherwise.
     */
    String[][] action = {
        {"来来来，大杀四方", "哈哈，财神爷看上我了", "啊，被穷神盯上了"}, {"顺我者昌，逆我者亡", "钱多得口袋都装不下了", "哼！小意思"}, {"我该去哪里好呢？", "和气生财！", "我真有点失败"}, {"吗哩吗哩哄！", "多多益善",
            "色即是空，空即是色"}, {"走快点，走快点", "我还应付得了", "唉，心急吃不到热豆腐"}, {"东南西北中发白", "糊了！", "炸糊！"}};
    /**
     * Indexes 0..4 are venue names chosen by getKind. Index 5 is shown for a cell holding 50, and
     * index 6 for a cell holding 0.
     */
    String[] place = {"扑克馆", "弹珠台店", "老虎机店", "赛马场", "彩票店", "银行", "前进点"};
    /**
     * The order must match the cases in handleMenuAction. paint rewrites item 2 on every menu
     * frame to show the current sound setting.
     */
    String[] menuItems = {"回到游戏", "保  存", "声音/开", "帮 助", "返回主菜单"};
    //标题栏字体
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    //显示字体
    Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    //底栏字体
    Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * 构造方法，创建画布实例
     */
    public GameCanvas(MainMedlet midlet) {
        //设置为全屏
        this.setFullScreenMode(true);
        //主程序
        m = midlet;
        //设置高宽
        screenWidth = 176;
        // Fixed at 176x208 rather than read from the canvas. paint blacks out a 12-pixel strip
        // below y 208, and drawClippedImage accepts y positions up to 220.
        screenHeight = 208;
        // Timing starts at once. state stays wait, for the human's roll, unless resumeGame is
        // false or a computer player's turn was saved.
        startTimer();
        if (m.resumeGame == false || m.players[m.current].isAi) {
            state = idle;
        }
    }

    private void init() throws Exception {
    }

    /**
     * Each call draws the current state and then advances its counters, so state changes happen
     * here and not only in keyPressed. The HUD is drawn after the state content, and the flash
     * stripes and help page are drawn after that.
     */
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        // Covers the strip from y 208 to 220, below the 208-pixel game area.
        g.fillRect(0, 208, 176, 12);
        // The static board and piece are drawn only while moving is false. During a move, the move
        // case draws the sliding boards instead.
        if (m.players[m.current].moving != true) {
            drawBackground(g);
            // The current player's piece always sits at screen position 67,78 while the board
            // moves beneath it. Column 0 of the role sheet is the standing frame, and the row is
            // direction*32.
            drawClippedImage(g, 67, 78, m.roleImages[m.players[m.current].imageIndex][6], 0, m.players[m.current].direction * 32, 32, 32);
        }
        g.setFont(textFont);
        switch (state) {
            // The box grows through barSize 0, 2, 4, 6, 8 and 10, six frames in all. When barSize
            // reaches 12, opening turns false and the dialog runs until age passes 15, which takes
            // 17 frames counting from age 0.
            case idle: {
                r.drawPiece(g, m.players[m.current].imageIndex, 2, (screenWidth - m.roleImages[m.players[m.current].imageIndex][1].getWidth()) / 2, 50, m);
                g.setColor(0xffffff);
                if (opening) {
                    drawProgressBar(g, barSize);
                    barSize += 2;
                    if (barSize > 10) {
                        opening = !opening;
                    }
                } else {
                    drawDialogBox(g);
                    g.setColor(0x000000);
                    // Centred from glyph count. For example, 8 characters of a 12-pixel glyph give
                    // x = (176 - 96) / 2 = 40.
                    g.drawString(action[m.players[m.current].imageIndex][0], (screenWidth -
                            action[m.players[m.current].imageIndex][0].length() *
                            textFont.charWidth('过')) / 2, 174, Graphics.TOP | Graphics.LEFT);
                    if (age > 15) {
                        // Computer players (isAi) roll automatically once the dialog ends. Others
                        // wait for a key.
                        if (!m.players[m.current].isAi) {
                            state = wait;
                            opening = !opening;
                            barSize = 0;
                        } else {
                            state = roll;
                            // drawRollScene shows face moveStep*25 and adds one before moving, so
                            // the number of steps walked is one more than this value.
                            moveStep = Renderer.randomInt(System.currentTimeMillis(), 0, 5);
                            opening = !opening;
                            barSize = 0;
                        }
                        age = 0;
                    }
                    // blink reads 0, then 1, then 2. At 2 it is reset and the later increment
                    // makes it 1. After the first two frames, the base is therefore drawn on every
                    // other frame.
                    if (blink > 1) {
                        blink = 0;
                    } else {
                        r.drawBase(g, m.players[m.current].imageIndex, (screenWidth -
                                m.roleImages[m.players[m.current].imageIndex][1].getWidth()) / 2,
                                50, m);
                    }
                    age++;
                    blink++;
                }
                break;
            }
            // Only the dice and arrow hints are drawn here. keyPressed leaves this state on a
            // confirm key.
            case wait: {
                drawIntroArrows(g);
                break;
            }
            case roll: {
                drawRollScene(g);
                break;
            }
            // Each direction case slides the board by offSet, then commits one step once offSet
            // reaches -12. The step moves the player two map cells, and when moveStep hits 0 the
            // case switches to result.
            case move: {
                switch (m.players[m.current].direction) {
                    case 0: {
                        if (moveStep > 0) {
                            // offSet runs 48, 36, 24, 12, 0, so each step takes five frames of
                            // about 100 ms. The step covers two 24-pixel cells. The frame is drawn
                            // only while moving is true.
                            if ((offSet > -12) && (m.players[m.current].moving)) {
                                // The old view slides from y 16 at offSet 48 to y -32 at offSet 0,
                                // 48 pixels or two cells. The view two cells ahead slides from y
                                // 64 to 16, which is where drawBackground draws it.
                                drawBoard(g, 0, -32 + offSet);
                                drawScrolledBoard(g, m.players[m.current].direction, 0,
                                        16 + offSet);
                                drawClippedImage(g, 67, 78, m.roleImages[m.players[m.current].imageIndex][6],
                                        getSlideFrame(offSet), m.players[m.current].direction * 32, 32, 32);
                                offSet = offSet - 12;
                            }
                            if (offSet == -12) {
                                offSet = 48;
                                // moving is cleared around updateDirection and set again before the
                                // next frame. While it is true, the slide frames are drawn instead
                                // of the static board.
                                m.players[m.current].moving = false;
                                m.players[m.current].lastDirection = 0;
                                moveStep--;
                                // Two map cells per step, matching the 48-pixel slide.
                                m.players[m.current].offsetY = m.players[m.current].offsetY + 2;
                                // Runs after the position changes, so turning is decided from the
                                // neighbours of the new cell.
                                updateDirection(m.players[m.current].lastDirection);
                                m.players[m.current].moving = true;
                                // Called on every cell stepped onto, so passing a value-50 cell
                                // pays out even when the move does not end there.
                                collectBonus();
                            }
                        } else {
                            // moveStep is 0, so the move ends here. lastDirection records the
                            // direction of the final step.
                            m.players[m.current].moving = false;
                            m.players[m.current].lastDirection = 0;
                            state = result;
                        }
                        break;
                    }
                    case 1: {
                        if (moveStep > 0) {
                            if ((offSet > -12) && (m.players[m.current].moving)) {
                                // Horizontal version of direction 0. The old view moves from x 0
                                // to -48 while the view two cells ahead moves from x 48 to 0.
                                drawBoard(g, 0 - 48 + offSet, 16);
                                drawScrolledBoard(g, m.players[m.current].direction, 0 + offSet, 16);
                                drawClippedImage(g, 67, 78, m.roleImages[m.players[m.current].imageIndex][6],
                                        getSlideFrame(offSet), m.players[m.current].direction * 32, 32, 32);
                                offSet = offSet - 12;
                            }
                            if (offSet == -12) {
                                offSet = 48;
                                m.players[m.current].moving = false;
                                m.players[m.current].lastDirection = 1;
                                moveStep--;
                                m.players[m.current].offsetX = m.players[m.current].offsetX + 2;
                                updateDirection(m.players[m.current].lastDirection);
                                m.players[m.current].moving = true;
                                collectBonus();
                            }
                        } else {
                            m.players[m.current].moving = false;
                            m.players[m.current].lastDirection = 1;
                            state = result;
                        }
                        break;
                    }
                    case 2: {
                        if (moveStep > 0) {
                            // The trailing view is drawn first, from y -32 to 16. The old view is
                            // then drawn over it, moving from y 16 to 64.
                            if ((offSet > -12) && (m.players[m.current].moving)) {
                                drawScrolledBoard(g, m.players[m.current].direction, 0,
                                        16 - offSet);
                                drawBoard(g, 0, 64 - offSet);
                                drawClippedImage(g, 67, 78, m.roleImages[m.players[m.current].imageIndex][6],
                                        getSlideFrame(offSet), m.players[m.current].direction * 32, 32, 32);
                                offSet = offSet - 12;
                            }
                            if (offSet == -12) {
                                offSet = 48;
                                m.players[m.current].moving = false;
                                m.players[m.current].lastDirection = 2;
                                moveStep--;
                                m.players[m.current].offsetY = m.players[m.current].offsetY - 2;
                                updateDirection(m.players[m.current].lastDirection);
                                m.players[m.current].moving = true;
                                collectBonus();
                            }
                        } else {
                            m.players[m.current].moving = false;
                            m.players[m.current].lastDirection = 2;
                            state = result;
                        }
                        break;
                    }
                    case 3: {
                        if (moveStep > 0) {
                            // Only the view two cells to the left is drawn, from x -48 to 0. Its
                            // terrain pass spans nine columns, which fills the screen width at
                            // every offset.
                            if ((offSet > -12) && (m.players[m.current].moving)) {
                                drawScrolledBoard(g, m.players[m.current].direction, 0 - offSet,
                                        16);
                                drawClippedImage(g, 67, 78, m.roleImages[m.players[m.current].imageIndex][6],
                                        getSlideFrame(offSet), m.players[m.current].direction * 32, 32, 32);
                                offSet = offSet - 12;
                            }
                            if (offSet == -12) {
                                offSet = 48;
                                m.players[m.current].moving = false;
                                m.players[m.current].lastDirection = 3;
                                moveStep--;
                                m.players[m.current].offsetX = m.players[m.current].offsetX - 2;
                                updateDirection(m.players[m.current].lastDirection);
                                m.players[m.current].moving = true;
                                collectBonus();
                            }
                        } else {
                            m.players[m.current].moving = false;
                            m.players[m.current].lastDirection = 3;
                            state = result;
                        }
                        rollFrame = 0;
                        break;
                    }
                    default:
                        g.fillRect(0, 0, 50, 50);
                        break;
                }
                break;
            }
            // Names the landing cell, then waits until cnt passes 20, which is 21 frames. A
            // value-50 cell ends the turn, since collectBonus has already paid. A value-0 cell
            // moves again straight away through rollDice. Any other cell goes to choice.
            case result: {
                g.setColor(0xffffff);
                if (opening) {
                    drawProgressBar(g, barSize);
                    barSize += 2;
                    if (barSize > 10) {
                        opening = !opening;
                    }
                } else {
                    drawDialogBox(g);
                    g.setColor(0x000000);
                    g.setFont(textFont);
                    // The two special values are tested before getKind so that they never index
                    // place through a kind digit.
                    if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] == 50) {
                        g.drawString(place[5], (screenWidth - textFont.charWidth('过') *
                                place[5].length()) / 2, 173, Graphics.TOP | Graphics.LEFT);
                    } else if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] == 0) {
                        g.drawString(place[6], (screenWidth - textFont.charWidth('过') *
                                place[6].length()) / 2, 173,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])],
                                (screenWidth - textFont.charWidth('过') * place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])].length()) / 2, 173, Graphics.TOP | Graphics.LEFT);
                    }
                    if (cnt > 20) {
                        cnt = 0;
                        if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] == 50) {
                            opening = !opening;
                            barSize = 0;
                            resetTurn();
                        } else if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] == 0) {
                            opening = !opening;
                            barSize = 0;
                            // Starts a new move without the roll animation, with moveStep taken
                            // directly from randomInt(..., 1, 6).
                            rollDice();
                        } else {
                            opening = !opening;
                            barSize = 0;
                            state = choice;
                        }
                    }
                    cnt++;
                }
                break;
            }
            case choice: {
                // Owner 8 is handled as unowned. An owner of m.current+1 means the current player
                // already owns the cell. Any other owner is a rival. Each branch runs again on
                // every frame until a choice is made.
                if (getOwner(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) == 8) {
                    /*
                     //主角购买场馆
                     如果该区域没有人拥有，且主角的钱>100，需要显示选择框。
                     */
                    if (m.players[m.current].wealth > 100) {
                        // Buying needs strictly more than the 100 price. With 100 or less, payRent
                        // runs on the unowned cell, and the rent is deducted with no owner to
                        // receive it.
                        acquireChoice = false;
                        upgradeChoice = false;
                        buyChoice = true;
                        // A human player gets the prompt on every frame. The red box at x 38 or
                        // 88, chosen by choiceIndex, sits behind 是 at 56 or 否 at 106, and
                        // keyPressed applies the answer.
                        if (!(m.players[m.current].isAi)) {
                            g.setColor(0x000000);
                            drawPromptBox(g);
                            g.setColor(0xff0000);
                            g.fillRect(38 + choiceIndex * 50, 184, 50, 17);
                            g.setColor(0xffffff);
                            g.setFont(textFont);
                            // The x position is centred on the length of 购买, the place name and
                            // four spaces, and the same width is used for all three prompts.
                            g.drawString("购买" +
                                    place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])] +
                                    "价: 100RMB",
                                    (screenWidth - textFont.charWidth('过') *
                                    ("购买" +
                                    place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])] +
                                    "    ").length()) / 2, 165, Graphics.TOP | Graphics.LEFT);
                            g.drawString("是", 56, 184, Graphics.TOP | Graphics.LEFT);
                            g.drawString("否", 106, 184, Graphics.TOP | Graphics.LEFT);
                        }
                        // A computer player always buys. It first shows the growing box, then 16
                        // dialog frames while talkCount climbs to 16, and then calls buyProperty,
                        // which ends the turn.
                        if (m.players[m.current].isAi) {
                            if (opening) {
                                drawProgressBar(g, barSize);
                                barSize += 2;
                                if (barSize > 10) {
                                    opening = !opening;
                                }
                            } else {
                                drawDialogBox(g);
                                g.setColor(0x000000);
                                // The width counts the title, the place name and three extra
                                // characters for the joining text, and the result is shifted 6
                                // pixels right.
                                g.drawString(m.players[m.current].title + "买了" +
                                        place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])],
                                        (screenWidth - (m.players[m.current].title.length() +
                                        place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])].length() +
                                        3) *
                                        textFont.charWidth('的')) / 2 + 6, 173, Graphics.TOP | Graphics.LEFT);

                                talkCount++;
                                if (talkCount > 15) {
                                    opening = !opening;
                                    talkCount = 0;
                                    barSize = 0;
                                    buyProperty();
                                }
                            }
                        }
                    } else { //否则，付租金
                        // No money to buy: rent is deducted and the state switches to flash.
                        payRent();
                    }
                } else if (getOwner(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) ==
                        m.current + 1) {
                    /*
                     //主角升级该地点
                     当主角点数大于100*（当前等级+2），显示提示框，等待确认
                     */
                    if (m.players[m.current].wealth > 100 * (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 1 + 1) &&
                            getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) < 2) {
                        // Upgrades are allowed only below level 2, and only when wealth exceeds
                        // 100*(level+2). For example, at level 1 the price is 300, so 301 or more
                        // is needed. Otherwise the turn ends with no rent.
                        upgradeChoice = true;
                        acquireChoice = false;
                        buyChoice = false;
                        if (!(m.players[m.current].isAi)) {
                            g.setColor(0x000000);
                            drawPromptBox(g);
                            g.setColor(0xff0000);
                            g.fillRect(38 + choiceIndex * 50, 184, 50, 17);
                            g.setColor(0xffffff);
                            g.setFont(textFont);
                            g.drawString("升级" +
                                    place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])] + "价: " +
                                    String.valueOf(
                                    100 * (getLevel(m.map[
                                    m.players[m.current].offsetX][m.players[m.current]
                                    .offsetY]) + 2)) +
                                    "RMB",
                                    (screenWidth - textFont.charWidth('过') *
                                    ("购买" +
                                    place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])] +
                                    "    ").length()) / 2,
                                    165, Graphics.TOP |
                                    Graphics.LEFT);

                            g.drawString("是", 56, 184, Graphics.TOP | Graphics.LEFT);
                            g.drawString("否", 106, 184, Graphics.TOP | Graphics.LEFT);

                        }
                        if (m.players[m.current].isAi) {
                            if (opening) {
                                drawProgressBar(g, barSize);
                                barSize += 2;
                                if (barSize > 10) {
                                    opening = !opening;
                                }
                            } else {
                                drawDialogBox(g);
                                g.setColor(0x000000);
                                g.drawString(m.players[m.current].title + "升级了" +
                                        place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])],
                                        (screenWidth - (m.players[m.current].title.length() +
                                        place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])].length() +
                                        3) *
                                        textFont.charWidth('的')) / 2, 173, Graphics.TOP | Graphics.LEFT);

                                talkCount++;
                                if (talkCount > 15) {
                                    opening = !opening;
                                    talkCount = 0;
                                    barSize = 0;
                                    upgradeProperty();
                                }
                            }
                        }
                    } else { //不能升级，结束该人物的回合
                        // The player owns this cell but cannot or may not upgrade, so the turn
                        // passes on with no charge.
                        resetTurn();
                    }
                } else if (getOwner(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) !=
                        m.current + 1) {
                    //这个地点被其它人物拥有，需要付租金或者花多点钱获取这个地点
                    if (m.players[m.current].wealth > (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 1) * 200) {
                        // Acquiring is offered when wealth exceeds (level+1)*200. For example, a
                        // level-2 venue costs 600, so 601 or more is needed. Otherwise rent is
                        // paid.
                        upgradeChoice = false;
                        acquireChoice = true;
                        buyChoice = false;
                        if (!(m.players[m.current].isAi)) {
                            g.setColor(0x000000);
                            drawPromptBox(g);
                            g.setColor(0xff0000);
                            g.fillRect(38 + choiceIndex * 50, 184, 50, 17);
                            g.setColor(0xffffff);
                            g.setFont(textFont);
                            g.drawString("收购" +
                                    place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])] +
                                    "价: " + String.valueOf(200 * (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 1)) +
                                    "RMB",
                                    (screenWidth - textFont.charWidth('过') *
                                    ("购买" +
                                    place[getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])] +
                                    "    ").length()) / 2, 165, Graphics.TOP | Graphics.LEFT);
                            g.drawString("是", 56, 184, Graphics.TOP | Graphics.LEFT);
                            g.drawString("否", 106, 184, Graphics.TOP | Graphics.LEFT);
                        }
                        // Computer players never acquire. They always pay rent and go on to the
                        // flash transition.
                        if (m.players[m.current].isAi) {
                            payRent();
                        }
                    } else {
                        payRent();
                    }
                } else {
                    System.out.println("select error");
                }
                break;
            }
            // Shows the gain or loss line chosen by the sign of m.income. After 17 frames counting
            // from age 0, play passes to the next player and income is cleared. The piece's base
            // blinks as it does in idle.
            case arrive: {
                r.drawPiece(g, m.players[m.current].imageIndex, 2, (screenWidth - m.roleImages[m.players[m.current].imageIndex][1].getWidth()) / 2, 50, m);
                g.setColor(0xffffff);
                drawDialogBox(g);
                g.setColor(0x000000);
                if (m.income > 0) {
                    g.drawString(action[m.players[m.current].imageIndex][1], (screenWidth -
                            action[m.players[m.current].imageIndex][1].length() *
                            textFont.charWidth('过')) / 2, 174, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(action[m.players[m.current].imageIndex][2], (screenWidth -
                            action[m.players[m.current].imageIndex][2].length() *
                            textFont.charWidth('过')) / 2, 174, Graphics.TOP | Graphics.LEFT);
                }
                if (age > 15) {
                    state = idle;
                    age = 0;
                    // The next player is chosen before the state becomes idle, so idle draws the
                    // new player.
                    nextPlayer();
                    m.income = 0;
                }
                if (blink > 1) {
                    blink = 0;
                } else {
                    r.drawBase(g, m.players[m.current].imageIndex, (screenWidth -
                            m.roleImages[m.players[m.current].imageIndex][1].getWidth()) / 2,
                            50, m);
                }
                age++;
                blink++;
                break;
            }
            case menu: {
                drawBackground(g);
                /*
                 * {"回到游戏", "保  存", "声音/开", "帮 助", "返回主菜单"};
                 */
                if (!m.soundOn) {
                    // The label is rebuilt from m.soundOn on every frame, so it follows changes
                    // made from any menu action.
                    menuItems[2] = "声音/关";

                } else {
                    this.menuItems[2] = "声音/开";
                }
                // Centred over the whole screen, with white borders and text on black, and the
                // selected item in red on black.
                drawMenu(g, menuItems, menuIndex, 0, 0, screenWidth, screenHeight, MENU_FONT,
                        0xffffff, 0x000000, 0,
                        0xff0000, true);
                break;
            }
            // Keeps showing the menu, with the confirmation box over it for seven frames. It then
            // returns to the state saved before the menu opened, not to the menu.
            case saveSet: {
                drawBackground(g);
                drawMenu(g, menuItems, menuIndex, 0, 0, screenWidth, screenHeight, MENU_FONT,
                        0xffffff, 0x000000, 0,
                        0xff0000, true);

                if (saveCount < 7) {
                    drawDialogBox(g);
                    g.setColor(0x000000);
                    g.drawString("保存成功", (screenWidth - textFont.charWidth('过') * 4) / 2, 173, Graphics.TOP | Graphics.LEFT);
                    saveCount++;
                } else {
                    saveCount = 0;
                    state = stateBeforeMenu;
                }
                break;
            }
            default:
                break;
        }
        // The HUD is drawn on top of every state's content.
        r.drawHud(g, m);
        // The flash state is drawn after the HUD so the white stripes cover it.
        if (state == flash) {
            // Eighteen white stripes 10 pixels apart widen by one pixel per frame, through widths
            // 0 to 11. When flashCount reaches 12, the screen for the landing cell's kind is shown
            // and the counter resets.
            if (flashCount < 13) {
                g.setColor(0xffffff);
                for (int t = 0; t < 18; t++) {
                    g.fillRect(t * 10, 0, flashCount, 208);
                }
                flashCount++;
                if (flashCount == 12) {
                    // Kinds 0 to 4 each select a minigame screen. Only payRent sets flash, so a
                    // minigame follows every rent payment.
                    switch (getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY])) {
                        case 0:
                            m.showScreen(m, "Game4");
                            break;
                        case 1:
                            m.showScreen(m, "Game1");
                            break;
                        case 2:
                            m.showScreen(m, "Game2");
                            break;
                        case 3:
                            m.showScreen(m, "Game3");
                            break;
                        case 4:
                            m.showScreen(m, "Game5");
                            break;
                        default:
                            break;
                    }
                    flashCount = 0;
                }
            }
        }

        /* Draw help screen (if needed)
         */
        if (state == help) {
            // The help page covers the whole screen. Right soft key -7 returns to the menu.
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawTitleBar(g, "游戏帮助", screenWidth, screenHeight);
            g.setFont(textFont);

            // Each & marks a line break for drawWrappedText.
            drawWrappedText(g,
                    "玩家以大富翁的形式周&游全国建立赌场和挑战&对手，最终成为赌王之&王.数字键2468/导航上&下左右控制光标上下左&右移动。数字键5/中键:&确定/投掷骰子。左软键：&唤出菜单。右软键：返&回上一级菜单。",
                    6, 30, Graphics.TOP |
                    Graphics.LEFT, textFont.getHeight(), screenWidth);
            drawBottomBar(g, null, "返回", 0x8cdafc);

        }
    }

    public void startTimer() {
        timer = new Timer();
        // 创建TimerTask,指定任务
        timerTask = new RepaintTask(this);
        // The first run is immediate, and later runs follow at a 100 ms fixed delay on the Timer
        // thread.
        timer.schedule(timerTask, 0L, 100L);
    }

    public void stopTimer() {
        timer.cancel();
    }

    //XXX 主角投掷骰子
    void rollDice() {
        // Shared by human and computer turns when a value-0 cell grants another move. It skips the
        // roll scene and sets moving so the move frames are drawn.
        moveStep = Renderer.randomInt(System.currentTimeMillis(), 1, 6);
        state = move;
        if (m.players[m.current].moving != true) {
            m.players[m.current].moving = true;
        }
    }

    //XXX 主角付租金
    void payRent() {
        // Rent is (level+1)*80: 80 at level 0 and 240 at level 2. Wealth is lowered without a
        // floor, so it can go negative. The owner is credited unless the cell is unowned (owner
        // 8). The state then switches to flash.
        int rent = (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 1) * 80;
        m.players[m.current].wealth = m.players[m.current].wealth - rent;
        if (getOwner(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) != 8) {
            m.players[getOwner(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) - 1].wealth += rent;
        }
        state = flash;
    }

    /**
     * Passes play on first, so the reset counters and the idle dialog belong to the next player.
     */
    void resetTurn() {
        nextPlayer();
        blink = 0;
        age = 0;
        state = idle;
    }

    //XXX 绘制进度条
    void drawProgressBar(Graphics g, int a) {
        g.setColor(m.players[m.current].color);
        // a comes from barSize and runs 0..10. The outer box is 17*a wide and 3*a tall, centred on
        // x 88 and y 182, and the white interior is inset 4 pixels. For example, a = 10 gives a
        // 170x30 box at 3,167.
        g.fillRoundRect(screenWidth / 2 - screenWidth / 10 * a / 2, 182 - 3 * a / 2, screenWidth / 10 * a, 3 * a, 4, 4);
        g.setColor(0xffffff);
        g.fillRoundRect(screenWidth / 2 - screenWidth / 10 * a / 2 + 4, 182 - 3 * a / 2 + 4, screenWidth / 10 * a - 8, 3 * a - 8, 4, 4);
    }

    //XXX 绘制对话框
    void drawDialogBox(Graphics g) {
        // A 4-pixel border in the current player's colour around a white panel from y 165 to 200,
        // where the dialog lines are drawn at y 173 or 174.
        g.setColor(m.players[m.current].color);
        g.fillRoundRect(0, 165, 176, 35, 4, 4);
        g.setColor(0xffffff);
        g.fillRoundRect(4, 169, 168, 27, 4, 4);
    }

    //XXX 绘制提示框
    void drawPromptBox(Graphics g) {
        // Uses whatever colour the caller set. In choice that is black, under the red answer
        // highlight.
        g.fillRoundRect(0, 165, 176, 38, 4, 4);
    }

    /**
     * The hundreds digit is the owner. For example, 312 has owner 3, kind 1 and level 2, and
     * player numbers map to players[owner-1]. A value below 100 has owner 0.
     */
    int getOwner(int i) {
        return (i / 100);
    }

    /**
     * The tens digit after removing the owner. For example, 50 gives kind 5 and level 0.
     */
    int getKind(int i) {
        return (i - getOwner(i) * 100) / 10;
    }

    int getLevel(int i) {
        return (i - getOwner(i) * 100 - getKind(i) * 10);
    }

    /**
     * An owned venue gets a 30x30 square in the owner's colour behind it. The image comes from
     * bImages[kind], using the 26x32 frame at column level*26.
     */
    void drawCell(Graphics g, int row, int col, int x, int y) {
        int owner = getOwner(m.map[row][col]);
        int kind = getKind(m.map[row][col]);
        int level = getLevel(m.map[row][col]);
        if (owner != 8) {
            g.setColor(m.players[owner - 1].color);
            g.fillRect(x - 4, y - 5, 30, 30);
        }
        drawClippedImage(g, x - 2, y - 8, m.bImages[kind], level * 26, 0, 26, 32);
    }

    //XXX 绘制方框
    void drawBoard(Graphics g, int x, int y) {
        //以主角为中心，从左上偏移3格开始绘制
        curRow = m.players[m.current].offsetX - 3;
        // Draws an 8x8 window of 24-pixel cells, starting three cells before the player on both
        // map axes. The first map index moves along screen x and the second along screen y. The
        // map must extend three cells before and four cells past the player, or the array index
        // fails.
        curCol = m.players[m.current].offsetY - 3;
        //画自然景观
        for (boardCol = 0; boardCol < 8; boardCol++) {
            for (boardRow = 0; boardRow < 8; boardRow++) {
                // Values up to 90 index tileImages directly. Larger values are venues, drawn in
                // the second pass over the finished terrain.
                if (m.map[curRow][curCol] <= 90) {
                    g.drawImage(m.tileImages[m.map[curRow][curCol]], x + boardCol * 24, y + boardRow * 24, Graphics.TOP | Graphics.LEFT);
                }
                curCol++;
            }
            curRow++;
            // Brings the column cursor back to the start of the window before the next row.
            curCol -= 8;
        }
        //画赌馆和其他人物
        curRow = m.players[m.current].offsetX - 3;
        curCol = m.players[m.current].offsetY - 3;
        // The second pass draws venues and other players after all terrain, so nothing in the
        // first pass covers them.
        for (boardCol = 0; boardCol < 8; boardCol++) {
            for (boardRow = 0; boardRow < 8; boardRow++) {
                if (m.map[curRow][curCol] > 90) {
                    drawCell(g, curRow, curCol, x + boardCol * 24, y + boardRow * 24);
                }
                // Other players on this cell are drawn offset by -6,-11. The current player is
                // skipped because paint draws that piece at the screen centre.
                for (int c = 0; c < 4; c++) {
                    //画该位置上的其他人物，当前人物无需画。
                    if (c != m.current && m.players[c].offsetX == curRow && m.players[c].offsetY == curCol) {
                        drawClippedImage(g, x + boardCol * 24 - 6, y + boardRow * 24 - 11, m.roleImages[m.players[c].imageIndex][6], 0, m.players[c].direction * 32, 32, 32);
                    }
                }
                curCol++;
            }
            curRow++;
            curCol -= 8;
        }
    }

    //XXX 在指定区域内裁剪绘制图片的一部分，超出屏幕时不绘制
    private void drawClippedImage(Graphics g, int a, int b, Image img, int offsetX, int offsetY, int width, int height) {
        // Draws one frame of a sprite sheet. The clip is set to a width-by-height window at a,b,
        // and the image is shifted so that its offsetX,offsetY point lands at a,b. The clip is
        // then reset to the full screen, so any clip set by the caller is lost. Only positions
        // past the right or bottom edge are skipped.
        if (a > 176 || b > 220) {
            return;
        }
        g.setClip(a, b, width, height);
        g.drawImage(img, a - offsetX, b - offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    //根据偏移量返回行走动画帧在图片中的横向偏移
    int getSlideFrame(int offsetX) {
        // 48 and 24 give column 32, 36 and 12 give column 64, and anything else, which from paint
        // means 0, gives 32. The walk frame therefore alternates across the five frames of a step.
        if (offsetX == 48 || offsetX == 24) {
            return 32;
        }
        if (offsetX == 36 || offsetX == 12) {
            return 64;
        }
        return 32;
    }

    /**
     * Works like drawBoard, but the window is moved two cells along direction, giving the
     * neighbouring view that slides in during a move. It shares the boardCol and boardRow fields
     * with drawBoard.
     */
    void drawScrolledBoard(Graphics g, int direction, int offsetX, int offsetY) {
        switch (direction) {
            case 0:
                // The view starts two cells ahead in the travel direction, matching the two-cell
                // step. Directions 0 to 3 follow the same order as direction.
                scrollRow = m.players[m.current].offsetX - 3;
                // For direction 0 the window starts two cells further along the second map index,
                // so it begins two cells later than the view drawn by drawBoard.
                scrollCol = m.players[m.current].offsetY - 3 + 2;
                break;
            case 1:
                scrollRow = m.players[m.current].offsetX - 3 + 2;
                scrollCol = m.players[m.current].offsetY - 3;
                break;
            case 2:
                scrollRow = m.players[m.current].offsetX - 3;
                scrollCol = m.players[m.current].offsetY - 3 - 2;
                break;
            case 3:
                scrollRow = m.players[m.current].offsetX - 3 - 2;
                scrollCol = m.players[m.current].offsetY - 3;
                break;
            default:
                break;
        }
        // The start of the window is kept here because the terrain pass moves scrollRow and
        // scrollCol.
        int tx = scrollRow;
        int ty = scrollCol;
        //画自然景观
        for (boardCol = 0; boardCol < 9; boardCol++) {
            // The terrain pass covers nine columns so that horizontal slides leave no gap. Once
            // scrollRow passes 27, the inner loop stops drawing for the remaining columns.
            for (boardRow = 0; boardRow < 8 && scrollRow <= 27; boardRow++) {
                if (m.map[scrollRow][scrollCol] <= 90) {
                    g.drawImage(m.tileImages[m.map[scrollRow][scrollCol]], offsetX + boardCol * 24, offsetY + boardRow * 24, Graphics.TOP | Graphics.LEFT);
                }
                scrollCol++;
            }
            scrollRow++;
            scrollCol -= 8;
        }
        //画赌馆和其他人物
        for (boardCol = 0; boardCol < 8; boardCol++) {
            // The venue and player pass covers only 8x8 and has no bound on the first map index.
            for (boardRow = 0; boardRow < 8; boardRow++) {
                if (m.map[tx][ty] > 90) {
                    drawCell(g, tx, ty, offsetX + boardCol * 24, offsetY + boardRow * 24);
                }
                for (int c = 0; c < 4; c++) {
                    //画该位置上的其他人物，当前人物无需画。
                    if (c != m.current && m.players[c].offsetX == tx && m.players[c].offsetY == ty) {
                        drawClippedImage(g, offsetX + boardCol * 24 - 6, offsetY + boardRow * 24 - 11, m.roleImages[m.players[c].imageIndex][6], 0, m.players[c].direction * 32, 32, 32);
                    }
                }
                ty++;
            }
            tx++;
            ty -= 8;
        }
    }

    /**
     * Player indexes cycle 0..3. Each wrap back to 0 counts one full round. When m.rounds falls
     * below 1, the over screen is shown, for example when rounds is 1 and player 3 finishes.
     */
    void nextPlayer() {
        m.current = m.current + 1;
        if (m.current > 3) {
            m.current = 0;
            m.rounds--;
            if (m.rounds < 1) {
                m.showScreen(m, "over");
            }
        }
    }

    public void showNotify() {
        // The first show only records itself. Later returns open the menu and save the running
        // state in stateBeforeMenu. Help and menu are excluded so stateBeforeMenu is never
        // overwritten with menu.
        if (shownBefore == true) {
            if (state != help && state != menu) {
                stateBeforeMenu = state;
                state = menu;
            }
        }
        shownBefore = true;
        if (m.soundOn && m.shownOnce) {
        }
        // Recorded on every show, so only the first show finds shownOnce false.
        m.shownOnce = true;
    }

    /**
     * Stops sound on every hide except the first one.
     */
    public void hideNotify() {
        if (m.hiddenOnce) {
            m.stopSound();
        }
        m.hiddenOnce = true;
    }

    /**
     * Soft keys are checked before the state-specific keys, so the left soft key opens the menu
     * from any state except help and menu.
     */
    public void keyPressed(int keyCode) {
        //-6为左软键，-7为右软键，-5为中键，-1/-2/-3/-4为导航上下左右
        if (keyCode == -7 && state == help) {
            state = menu;
        } else if (keyCode == -6 && !(state == help || state == menu)) {
            if (state != menu) {
                stateBeforeMenu = state;
                state = menu;
                // Music stops while the menu is open and restarts when the menu is left through -7
                // or 回到游戏.
                m.stopSound();
            }
        } else if (state == menu) {
            // Moving up and down stops at items 0 and 4 and does not wrap, which keeps menuIndex a
            // valid index into menuItems.
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                // Moving up stops at item 0 and moving down stops at item 4, so menuIndex always
                // indexes menuItems.
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = 0;
                }
            }
            if (keyCode == -2 || keyCode == KEY_NUM8) {
                ++menuIndex;
                if (menuIndex > 4) {
                    menuIndex = 4;
                }
            }

            // In the menu, the left soft key confirms the item just as 5 and the centre key do.
            if (keyCode == KEY_NUM5 || keyCode == -6 ||
                    keyCode == -5) {
                handleMenuAction();
            }
            if (keyCode == -7) {
                state = stateBeforeMenu;
                if (m.soundOn == true) {
                    m.playSound("/sound/bgm.mid", -1);
                }
            }
        } else {
            // Computer players (isAi) get no key handling. paint rolls, buys and upgrades for them
            // after the dialog timers run.
            if (!m.players[m.current].isAi) {
                switch (state) {
                    case wait:
                        // A human roll uses the same 0..5 value as a computer roll, and
                        // drawRollScene adds one before the move starts.
                        if (keyCode == KEY_NUM5 || keyCode == -7 || keyCode == -5) {
                            if (m.players[m.current].moving != true) {
                                m.players[m.current].moving = true;
                            }
                            // The roll is seeded from the current time in milliseconds.
                            moveStep = Renderer.randomInt(System.currentTimeMillis(), 0, 5);
                            state = roll;

                        }
                        break;
                    case choice:
                        // choiceIndex only ever holds 0 or 1, wrapping in both directions. 0 is 是
                        // and 1 is 否, matching the red box at x 38+choiceIndex*50.
                        if (keyCode == KEY_NUM4 || keyCode == -3) {
                            choiceIndex--;
                            if (choiceIndex < 0) {
                                choiceIndex = 1;
                            }
                            repaint();

                        }
                        if (keyCode == KEY_NUM6 || keyCode == -4) {
                            choiceIndex++;
                            if (choiceIndex > 1) {
                                choiceIndex = 0;
                            }
                            repaint();
                        }
                        if (keyCode == KEY_NUM5 || keyCode == -7 || keyCode == -5) {
                            // The flag is cleared before the action so that a repeated confirm key
                            // cannot apply it twice. Saying no to a buy or an acquire pays rent,
                            // and saying no to an upgrade ends the turn.
                            if (buyChoice) {
                                buyChoice = !buyChoice;
                                if (choiceIndex == 0) {
                                    buyProperty();
                                } else {
                                    payRent();
                                }

                            } else if (upgradeChoice) {
                                upgradeChoice = !upgradeChoice;
                                if (choiceIndex == 0) {
                                    upgradeProperty();
                                } else {
                                    resetTurn();
                                }

                            } else if (acquireChoice) {
                                acquireChoice = !acquireChoice;
                                if (choiceIndex == 0) {
                                    acquireProperty();
                                } else {
                                    payRent();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //XXX 玩家购买地点
    void buyProperty() {
        // Costs 100. The owner digit is replaced with the current player's number, and kind and
        // level are kept. For example, 820 bought by player index 1 becomes 220. The turn then
        // ends.
        m.players[m.current].wealth = m.players[m.current].wealth - 100;
        m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] = (m.current + 1) * 100 + getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) * 10 + getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]);
        resetTurn();
    }

    //XXX 玩家升级地点
    void upgradeProperty() {
        // Costs 100*(level+2): 200 from level 0 and 300 from level 1.
        m.players[m.current].wealth = m.players[m.current].wealth - 100 * (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 2);
        // getLevel of the cell value plus one yields level+1, since level is below 2 here. For
        // example, 210 held by player index 1 becomes 211.
        m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] = (m.current + 1) * 100 + getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) * 10 + getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] + 1);
        resetTurn();
    }

    //XXX 玩家收购地点
    void acquireProperty() {
        // The price (level+1)*200 goes from the buyer to the previous owner. The owner is read
        // before the cell is rewritten, so these lines must stay in this order.
        m.players[m.current].wealth = m.players[m.current].wealth - (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 1) * 200;
        m.players[getOwner(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) - 1].wealth += (getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) + 1) * 200;
        // For example, 312 acquired by player index 0 becomes 112, with the same kind and level.
        // The previous owner, player index 2, gains 600.
        m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] = (m.current + 1) * 100 + getKind(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]) * 10 + getLevel(m.map[m.players[m.current].offsetX][m.players[m.current].offsetY]);
        resetTurn();
    }

    /**
     * Adds 200 each time the current player steps onto a cell holding 50. paint calls it after
     * every step of a move.
     */
    void collectBonus() {
        if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY] == 50) {
            m.players[m.current].wealth += 200;
        }
    }

    /**
     * direction is the travel direction. A neighbour holding one of the listed tile values
     * turns the player, and the second check wins when both match.
     */
    void updateDirection(int dir) {
        // Steps along the second map index (0 and 2) check neighbours on the first index, and
        // steps along the first index (1 and 3) check the second. Only cells one away are checked,
        // even though a step moves two cells.
        switch (dir) {
            case 0:
            case 2:
                if (m.map[m.players[m.current].offsetX + 1][m.players[m.current].offsetY] == 28) {
                    m.players[m.current].direction = 1;
                }
                if (m.map[m.players[m.current].offsetX - 1][m.players[m.current].offsetY] == 30) {
                    m.players[m.current].direction = 3;
                }
                break;
            case 1:
            case 3:
                if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY + 1] == 29) {
                    m.players[m.current].direction = 0;
                }
                if (m.map[m.players[m.current].offsetX][m.players[m.current].offsetY - 1] == 27) {
                    m.players[m.current].direction = 2;
                }
                break;
            default:
                break;
        }
    }

    void drawOtherPieces(Graphics g, int curRow, int curCol) {
        for (int i = 0; i < 4; i++) {
            if (m.players[i].offsetX == curRow && m.players[i].offsetY == curCol) {
                drawClippedImage(g, 66, 78, m.roleImages[m.players[i].imageIndex][6], 0, m.players[m.current].direction * 32, 32, 32);
            }
        }
    }

    //画动画方向键
    void drawIntroArrows(Graphics g) {
        // The dice icon at 150,155 uses frames 7 to 9 of the 25-pixel-wide strip in
        // tileImages[49].
        drawClippedImage(g, 150, 155, m.tileImages[49], diceFrame * 25, 0, 25, 24);
        // The arrow sheet holds two 9x6 halves at rows 0 and 7. Swapping them between frames makes
        // the arrows flicker.
        if (diceFrame < 8) {
            drawClippedImage(g, screenWidth -
                    MainMedlet.arrowImage.getWidth() - 5,
                    155 - MainMedlet.arrowImage.getHeight() - 2, MainMedlet.arrowImage, 0, 0, 9, 6);

            drawClippedImage(g, screenWidth -
                    MainMedlet.arrowImage.getWidth() - 5,
                    155 - MainMedlet.arrowImage.getHeight() / 2 - 2, MainMedlet.arrowImage, 0, 7, 9, 6);

        } else {
            drawClippedImage(g,
                    screenWidth - MainMedlet.arrowImage.getWidth() - 5,
                    155 - MainMedlet.arrowImage.getHeight() - 2, MainMedlet.arrowImage, 0, 7, 9, 6);

            drawClippedImage(g, screenWidth -
                    MainMedlet.arrowImage.getWidth() - 5,
                    155 - MainMedlet.arrowImage.getHeight() / 2 - 2, MainMedlet.arrowImage, 0, 0, 9, 6);

        }
        // The hint image sits above the arrows, aligned to the right edge.
        g.drawImage(MainMedlet.hintImage, screenWidth -
                MainMedlet.hintImage.getWidth(),
                155 - MainMedlet.hintImage.getHeight() -
                MainMedlet.arrowImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        // diceFrame cycles 7, 8, 9, selecting the dice frame at diceFrame*25. At 7 the arrow halves
        // are drawn one way, and at 8 and 9 they are swapped.
        diceFrame++;
        if (diceFrame > 9) {
            diceFrame = 7;
        }
    }

    //画摇色子场景
    void drawRollScene(Graphics g) {
        // Frames 0 to 4 bounce the spinning dice across five positions. Frames 5 to 10 hold the
        // rolled face with a panel and a 36x36 number image. Frame 11 starts the move. The whole
        // roll takes twelve frames, about 1.2 seconds.
        drawBackground(g);
        drawClippedImage(g, 67, 78, m.roleImages[m.players[m.current].imageIndex][6], 0, m.players[m.current].direction * 32, 32, 32);
        switch (rollFrame) {
            case 0:
                drawClippedImage(g, 130, 126, m.tileImages[49], diceFrame * 25,
                        0,
                        25, 24);

                break;
            case 1:
                drawClippedImage(g, 110, 100, m.tileImages[49], diceFrame * 25,
                        0,
                        25, 24);
                break;
            case 2:
                drawClippedImage(g, 90, 125, m.tileImages[49], diceFrame * 25, 0,
                        25, 24);

                break;
            case 3:
                drawClippedImage(g, 75, 100, m.tileImages[49], diceFrame * 25, 0,
                        25, 24);

                break;
            case 4:
                drawClippedImage(g, 60, 110, m.tileImages[49], diceFrame * 25, 0,
                        25, 24);

                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // The face frame is chosen by moveStep, and the value shown is one less than the
                // step count.
                drawClippedImage(g, 60, 110, m.tileImages[49], moveStep *
                        25, 0,
                        25, 24);

                g.drawImage(m.tileImages[48], 48, 58, Graphics.TOP | Graphics.LEFT);

                // The number sheet uses row 0 for moveStep 0..3, at column (moveStep+1)*36, and
                // row 36 for moveStep 4 and 5, at column (moveStep-4)*36. For example, moveStep 2
                // uses column 108 on row 0, and moveStep 5 uses column 36 on row 36.
                if (moveStep + 1 > 4) {
                    drawClippedImage(g, 54, 64, m.tileImages[47], (moveStep - 4) * 36, 36, 36, 36);
                } else {
                    drawClippedImage(g, 54, 64, m.tileImages[47], (moveStep + 1) * 36, 0, 36, 36);
                }
                break;
            case 11:
                state = move;
                // The shown value is turned into the step count here, so a 0..5 roll walks 1 to 6
                // steps.
                moveStep++;
                if (m.players[m.current].moving != true) {
                    m.players[m.current].moving = true;
                }
                break;
            default:
                break;
        }
        // rollFrame returns to 0 after frame 11, so the next roll starts its animation from the
        // beginning.
        rollFrame++;
        if (rollFrame > 11) {
            rollFrame = 0;
        }
        diceFrame++;
        if (diceFrame > 9) {
            diceFrame = 7;
        }
    }

    /**
     * The static view starts at y 16, the same place the move cases finish each slide.
     */
    void drawBackground(Graphics g) {
        drawBoard(g, 0, 16);
    }

    /**
     * 通用菜单绘制
     * g: 绘图所用的Graphics对象
     * items: 菜单选项数组
     * select: 选中菜单项的索引
     * x,y: 不居中时菜单绘制的左上角坐标
     * left,top: 居中时所用的区域宽度和高度
     * font: 绘制时用的字体
     * borderColor: 边框与非选中项文字颜色
     * bgColor: 菜单背景颜色
     * selectBgColor: 被选中项背景颜色
     * selectColor: 被选中项文字颜色
     * center: 是否自动居中
     */
    public void drawMenu(Graphics g, String[] items, int select, int x, int y,
                         int left,
                         int top, Font font, int borderColor, int bgColor, int selectBgColor, int selectColor, boolean center) {
        // h becomes the widest glyph width plus 4 and is used as the row height. width is the
        // widest item plus 20. For example, items of up to five 12-pixel glyphs give 80x16 rows,
        // and five items centred on 176x208 start at 48,64.
        int h = 0, row, col;

        g.setFont(font);
        int width = 0;
        int height = 0;
        for (int i = 0; i < items.length; i++) {
            row = 0;
            for (int j = 0; j <
                    items[i].length();
                 j++) {
                col = font.charWidth(items[i].charAt(j));

                if (col > h) {
                    h = col;
                }
                row += col;
            }
            if (row > width) {
                width = row;
            }
        }
        width += 20;
        h += 4;
        height = items.length * h;

        // When centring, left and top give the area size and the x and y arguments are ignored.
        if (center) {
            x = (left - width) >> 1;
            y = (top - height) >> 1;
        }
        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        for (int i = 0; i < items.length; i++) {
            // Every item gets a bordered row, and its text baseline sits 2 pixels above the row
            // bottom.
            g.drawRect(x, y + i * h, width, h);
            g.drawString(items[i], x + (width >> 1),
                    y +
                    i * h + (h - 2),
                    Graphics.HCENTER | Graphics.BASELINE);
        }
        // The selected row is repainted, inset by 1 pixel, and its text drawn again in the
        // selection colour.
        g.setColor(selectBgColor);
        g.fillRect(x + 1, y + select * h + 1, width - 1, h - 1);
        g.setColor(selectColor);
        g.drawString(items[select], x + (width >> 1),
                y +
                select * h + (h - 2),
                Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Runs the item at menuIndex, in the same order as menuItems.
     */
    void handleMenuAction() {
        //{"回到游戏", "保  存", "声音/开", "帮 助", "返回主菜单"}
        switch (menuIndex) {
            case 0:
                state = stateBeforeMenu;
                if (m.soundOn == true) {
                    m.playSound("/sound/bgm.mid", -1);
                }
                break;
            case 1:
                // Per-player fields are copied into parallel arrays indexed by player for
                // saveState, together with the map, rounds, current player, moveStep and the state
                // from before the menu opened.
                int[] wealths = new int[4];
                int[] imageIndexes = new int[4];
                int[] offsetXs = new int[4];
                int[] offsetYs = new int[4];
                int[] lastDirections = new int[4];
                int[] directions = new int[4];
                for (int i = 0; i < 4; i++) {
                    wealths[i] = m.players[i].wealth;
                    imageIndexes[i] = m.players[i].imageIndex;
                    offsetXs[i] = m.players[i].offsetX;
                    offsetYs[i] = m.players[i].offsetY;
                    lastDirections[i] = m.players[i].lastDirection;
                    directions[i] = m.players[i].direction;
                }
                // The saved state is the one from before the menu was opened, not saveSet.
                // The success box shows only when the record was written; else the menu stays.
                if (m.saveStore.saveState(m.map, wealths, 0
                        , m.rounds, true,
                        imageIndexes, offsetXs, offsetYs,
                        lastDirections, directions, m.current,
                        moveStep,
                        stateBeforeMenu)) {
                    state = saveSet;
                }
                break;
            case 2:
                // Toggles sound and starts or stops the looping background music to match.
                m.soundOn = !(m.soundOn);
                if (m.soundOn == false) {
                    m.stopSound();
                } else {
                    m.playSound("/sound/bgm.mid", -1);
                }
                break;
            case 3:
                state = help;
                break;
            case 4:
                // Resets the game data before leaving for the main menu screen.
                m.resetGame();
                m.showScreen(m, "主菜单");
                break;
            default:
                break;
        }
        if (menuIndex == 0) {
            state = stateBeforeMenu;
        }
    }

    /**
     * Returns null when the image cannot be read with an IOException, so callers must handle null.
     * Other exceptions propagate.
     */
    static Image loadImage(final String path) {

        Image image = null;
        try {

            image = Image.createImage(path);

        } catch (IOException e) {
            image = null;
        }
        return image;
    }

    /**
     * Draws a gradient strip 7 pixels tall under the title, followed by the title in red, centred.
     * The clip is set to the given size.
     */
    void drawTitleBar(Graphics g, String title, int width, int height) {
        int i, fade = 0xFFFFFF;
        g.setClip(0, 0, width, height);

        // Eleven strips are painted from right to left. Each step removes 0x19 from the red and
        // green channels, so the colour goes from white at the right to 0x0505FF, nearly pure
        // blue, at the left.
        for (i = 10; i >= 0; i--, fade -= 0x191900) {
            g.setColor(fade);
            g.fillRect(i * (width / 10), titleFont.getHeight(),
                    (i + 1) * (width / 10), 7);
        }
        g.setColor(0xff0000);
        g.setFont(titleFont);
        g.drawString(title, width / 2, 0, Graphics.HCENTER |
                Graphics.TOP);
    }

    /**
     * Splits text at each & and draws each piece lineHeight below the previous one. Lines that
     * fall outside 0 up to the limit in the last parameter are skipped but still move y down. For
     * example, "ab&cd" draws ab at y and cd at y+lineHeight.
     */
    void drawWrappedText(Graphics g, String text, int x, int y, int anchor, int lineHeight, int screenHeight) {
        int i = 0, j = 0;

        do {
            j = text.indexOf("&", i);
            if (y >= 0 && y < screenHeight) {
                g.drawSubstring(text, i, (j != -1) ? (j - i) :
                        (text.length() - i), x, y, anchor);
            }
            // After the last piece, j is -1, so the loop ends with the final segment already drawn
            // up to the end of the text.
            i = j + 1;
            y += lineHeight;
        } while (j != -1);
    }

    void drawBottomBar(Graphics g, String leftLabel, String rightLabel,
                       int bgColor) {
        //
        // Clip the Graphics object to the screen
        //
        g.setClip(0, 0, screenWidth, screenHeight);

        //
        // Draw the background
        //
        g.setColor(bgColor);
        // The bar fills the bottom 16 pixels, from y 192 to 208.
        g.fillRect(0, 192, screenWidth, screenHeight -
                192);

        //
        // Set the label color and draw the soft key
        // labels
        //
        g.setColor(0x000000);
        g.setFont(barFont);

        // A null label is skipped. Labels are drawn 2 pixels in from each side and anchored to the
        // bottom edge.
        if (leftLabel != null) {
            g.drawString(leftLabel, 2, screenHeight,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if (rightLabel != null) {
            g.drawString(rightLabel, screenWidth - 2,
                    screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    //XXX 专用重绘timerTask
    static class RepaintTask extends TimerTask {

        /**
         * Holds the canvas that is repainted on each timer tick.
         */
        private final GameCanvas canvas;

        RepaintTask(GameCanvas canvas) {
            this.canvas = canvas;
        }

        /**
         * Runs on the Timer thread and only requests a repaint. paint itself runs later on the
         * display thread.
         */
        public void run() {
            canvas.repaint();
        }

    }
}
