/*
 * Runs a horse-race betting screen on a fixed 176x208 canvas. A Timer fires RepaintTask every 100
 * ms, and each paint call both draws and advances the state, so one tick is one animation step. In
 * the select state a human moves a cursor over five horses and confirms, or a computer player
 * picks after a delay. The race state then scrolls the track, draws a random winner and shows it.
 * It computes the payout from the current player's map cell and the chosen odds, moves wealth
 * between players on the midlet, switches to the "backmain3" screen and stops the timer.
 * keyPressed sets the same phase flags that paint reads.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceCanvas extends Canvas {
  MainMedlet midlet;
  int w;
  int h;
  Timer timer;
  RepaintTask task;
  Renderer renderer = new Renderer();
  /**
   * Starts at SELECT_STATE (0) and is only ever set to RACE_STATE.
   */
  int state;
  final int SELECT_STATE = 0;
  final int RACE_STATE = 1;
  int cursor = 0;
  /**
   * Rail scroll offset in pixels. It rises by 6 per race frame and resets to 0 on reaching 36, the
   * spacing of the rail images.
   */
  int step = 0;
  /**
   * Count of finished 36-pixel scrolls; the finish line shows during segments 4 and 5.
   */
  int segment = 0;
  /**
   * Alternates 0 and 1 to pick the horse sprite frame.
   */
  int frame = 0;
  /**
   * Counts winner-banner frames; it must pass 35, so 36 frames or about 3.6 s.
   */
  int resultTick = 0;
  int selectionTick = 0;
  int settleDelay = 0;
  int fadeStep = 0;
  /**
   * Scale factor s for drawBanner, growing by 2 per frame from 0 until it passes 10.
   */
  int bannerWidth;
  boolean bannerGrow = true;

  int[] odds = new int[6];
  int chosen;
  /**
   * Per-horse random x jitter, subtracted from each horse's x.
   */
  int[] horseOffsets = new int[5];
  /**
   * Leftward shift shared by every horse: +1 per running frame, +5 per finishing frame.
   */
  int progress = 0;
  int winner;

  boolean running = true;
  boolean finishing;
  boolean showWinner;
  boolean settle;
  boolean showResult;

  Font font = Font.getFont(
      Font.FACE_MONOSPACE,
      Font.STYLE_PLAIN,
      Font.SIZE_SMALL
  );

  String[] horseNames = {"小飞象", "一骑当千", "世纪名驹", "东方动力", "车水马龙"};

  public RaceCanvas(MainMedlet midlet) {
    setFullScreenMode(true);
    this.midlet = midlet;
    // Every layout number below assumes this fixed 176x208 size.
    this.w = 176;
    this.h = 208;

    // Each horse's odds come from Renderer.randomInt seeded with the clock and given its own
    // bounds. They stay fixed for this canvas and multiply the payout.
    odds[0] = Renderer.randomInt(System.currentTimeMillis(), 2, 8);
    odds[1] = Renderer.randomInt(System.currentTimeMillis(), 1, 9);
    odds[2] = Renderer.randomInt(System.currentTimeMillis(), 3, 10);
    odds[3] = Renderer.randomInt(System.currentTimeMillis(), 1, 8);
    odds[4] = Renderer.randomInt(System.currentTimeMillis(), 1, 5);
    startTimer();
  }

  /**
   * Changes state on every call, so any extra repaint also advances the animation one step.
   */
  protected void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0,0,176,208);
    switch (state) {
      case SELECT_STATE:
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        // A computer player picks automatically. The cursor jumps every frame and locks after 16
        // frames (selectionTick > 15), about 1.6 s at 100 ms per frame.
        if (midlet.players[midlet.current].isAi) {
          cursor = Renderer.randomInt(System.currentTimeMillis(), 0, 4);
          selectionTick++;
          if (selectionTick > 15) {
            selectionTick = 0;
            chosen = cursor;
            state = RACE_STATE;
          }
        }

        g.drawImage(MainMedlet.betMenuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x00FFAF);
        // Rows are 30 px tall from y 53; cursor 2 puts the bar at y 113 and its text at y 120.
        g.fillRect(0, cursor * 30 + 53, w, 30);
        g.setFont(font);
        g.setColor(0xffffff);
        for (int i = 0; i < 6; i++) {
          if (i < 5) {
            g.drawString(String.valueOf(i + 1), 6, i * 30 + 7 + 53, Graphics.TOP | Graphics.LEFT);
            // Columns are placed at multiples of one full-width character's width in the small
            // font.
            g.drawString(horseNames[i], 2 * font.charWidth('果') + 1, i * 30 + 7 + 53, Graphics.TOP | Graphics.LEFT);
            g.drawString("赔率", 8 * font.charWidth('果') + 1, i * 30 + 7 + 53, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(odds[i]), 12 * font.charWidth('果') + 8, i * 30 + 7 + 53, Graphics.TOP | Graphics.LEFT);
          }
        }
        break;
      case RACE_STATE:
        // The color is still 0 from the top of paint, so this clears to black.
        g.fillRect(0,0, w,h);
        // 6 rows by 8 columns of 16 px tiles, covering x 0..127 from y 55.
        for (int i = 0; i < 6; i++) {
          for (int j = 0; j < 8; j++) {
            g.drawImage(MainMedlet.trackTileImage,  j * 16,55 + i * 16, Graphics.TOP | Graphics.LEFT);
          }
        }

        // Four rail images 36 px apart slide right by step; resetting at 36 makes the scroll loop
        // without a gap.
        g.drawImage(MainMedlet.railImage, -36 + step, 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(MainMedlet.railImage, 0 + step, 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(MainMedlet.railImage, 36 + step, 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(MainMedlet.railImage, 72 + step, 20, Graphics.TOP | Graphics.LEFT);
        if(segment == 4){
          g.drawImage(MainMedlet.finishImage, -36 + step, 21, Graphics.TOP | Graphics.LEFT);
        }
        if(segment == 5){
          g.drawImage(MainMedlet.finishImage, step, 21, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(MainMedlet.raceTitleImage, 118, 30, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        g.fillRect(0, 162, 176, 32);

        g.setFont(font);
        g.setColor(0);
        g.drawLine(0, 164, 176, 164);
        g.drawLine(0, 192, 176, 192);
        g.drawString(midlet.playerNames[midlet.current], 2, 169, Graphics.TOP | Graphics.LEFT);


        // Shows only the first 44x37 frame of the chosen horse's sprite sheet.
        drawClipped(g, 122, 50, MainMedlet.horseImages[chosen], 0, 0, 44, 37);

        renderer.drawPiece(g,midlet.players[midlet.current].imageIndex,2,88, 108, midlet);

        if (midlet.players[midlet.current].isAi) {

          g.drawImage(
              MainMedlet.autoPlayImage,
              w - MainMedlet.autoPlayImage.getWidth(),  h - MainMedlet.autoPlayImage.getHeight(),
              Graphics.TOP | Graphics.LEFT
              );

          g.drawImage(
              MainMedlet.autoPlayIcon,
              w - MainMedlet.autoPlayImage.getWidth() - MainMedlet.autoPlayIcon.getWidth(),  h - MainMedlet.autoPlayImage.getHeight() + Renderer.randomInt(System.currentTimeMillis(),0,2),
              Graphics.TOP | Graphics.LEFT
              );

        }


        // While running, new offsets each frame make the horses jostle while progress drifts them
        // all left.
        if(running){
          horseOffsets[0] = Renderer. randomInt(System.currentTimeMillis(), 2, 8);
          horseOffsets[1] = Renderer. randomInt(System.currentTimeMillis(), 1, 9);
          horseOffsets[2] = Renderer. randomInt(System.currentTimeMillis(), 3, 10);
          horseOffsets[3] = Renderer. randomInt(System.currentTimeMillis(), 1, 8);
          horseOffsets[4] =Renderer. randomInt(System.currentTimeMillis(), 1, 5);

          drawHorse(g, 0 , 64 - horseOffsets[0] - progress , 20, frame);
          drawHorse(g, 1 , 64 - horseOffsets[1] - progress , 40, frame);
          drawHorse(g, 2 , 64 - horseOffsets[2] - progress , 60, frame);
          drawHorse(g, 3 , 64 - horseOffsets[3] - progress , 80, frame);
          drawHorse(g, 4 , 64 - horseOffsets[4] - progress , 100, frame);

          frame++;
          progress++;
          if(frame > 1){
            frame=0;
          }

          step+=6;

          // Six frames make one segment, so the winner is drawn when segment 4 ends, on frame 30
          // with progress at 30.
          if(step == 36 || step > 36){
            // the winner is drawn when the finish line segment comes up
            if(segment == 4){
              winner = raceWinner();
              // Offsets are no longer rerolled after this, so the winner keeps a 16 px lead to the
              // left.
              horseOffsets[winner] += 16;
              finishing = true;
              running = false;
              repaint();
            }
            step = 0;
            segment++;
          }
        } else if(finishing){
          // Finishing moves 5 px per frame from progress 30 until it passes 108, 16 frames later.
          drawHorse(g, 0 , 64 - horseOffsets[0] - progress , 20, frame);
          drawHorse(g, 1 , 64 - horseOffsets[1] - progress , 40, frame);
          drawHorse(g, 2 , 64 - horseOffsets[2] - progress , 60, frame);
          drawHorse(g, 3 , 64 - horseOffsets[3] - progress , 80, frame);
          drawHorse(g, 4 , 64 - horseOffsets[4] - progress , 100, frame);

          frame++;
          progress+=5;
          if(frame > 1){
            frame = 0;
          }

          if(progress > 108){
            showResult = false;
            running = false;
              finishing = false;
              showWinner = true;
          }
        }

        // Covers x 108 to the right edge in black, then redraws the title, chosen horse and name
        // bar on top.
        g.setColor(0);
        g.fillRect(108, 20, 68, h);
        g.drawImage(MainMedlet.raceTitleImage, 120, 30, Graphics.TOP | Graphics.LEFT);

        drawClipped(g, 122, 50, MainMedlet.horseImages[chosen], 0, 0, 44, 37);

        g.setColor(0xffffff);
        g.fillRect(0, 162, 176, 32);
        g.setFont(font);
        g.setColor(0);
        g.drawLine(0, 164, 176, 164);
        g.drawLine(0, 192, 176, 192);
        g.drawString(midlet.playerNames[midlet.current], 2, 169, Graphics.TOP | Graphics.LEFT);

        renderer.drawHud(g,midlet);
        renderer.drawPiece(g,midlet.players[midlet.current].imageIndex,2,88, 108, midlet);

        if (midlet.players[midlet.current].isAi) {

          g.drawImage(
              MainMedlet.autoPlayImage,
              w - MainMedlet.autoPlayImage.getWidth(),  h - MainMedlet.autoPlayImage.getHeight(),
              Graphics.TOP | Graphics.LEFT
              );

          g.drawImage(
              MainMedlet.autoPlayIcon,
              w - MainMedlet.autoPlayImage.getWidth() - MainMedlet.autoPlayIcon.getWidth(),  h - MainMedlet.autoPlayImage.getHeight() + Renderer.randomInt(System.currentTimeMillis(),0,2),
              Graphics.TOP | Graphics.LEFT
              );

        }

        if(showWinner) {
          g.setFont(font);
          g.setColor(0xffffff);
          // The banner is 40 px tall and centered, at y 84 for h 208.
          g.fillRect(0, (h-40)/2, 176, 40);
          g.setColor(0);

          drawClipped(g, (w - 44)/2 - 12, (h-40)/2 + 1, MainMedlet.horseImages[winner], 0, 0, 44, 37);

          g.drawString("胜出:", w/2-font.charWidth('过')*2-39, (h-40)/2+8,Graphics.TOP|Graphics.LEFT);
          g.drawString(horseNames[winner], w/2 - font.charWidth('过')*2 -39 + MainMedlet.horseImages[winner].getWidth() + 2, (h-40)/2+8,Graphics.TOP|Graphics.LEFT);
          resultTick++;
          if(resultTick >35){
            showResult = false;
            showWinner = false;
            running = false;
            finishing = false;
            settle = true;
          }
        }

        if(settle){
          if(chosen == winner){
            // Stake is (ones digit of the current player's map cell + 1) * 80. For cell 305 that
            // is 6 * 80 = 480, and odds 4 pay 1920; a loss pays 0.
            midlet.income = (getOnesDigit(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY])+1) * 80 * odds[chosen];
          } else {
            midlet.income = 0;
          }

          settle = false;
          showWinner = false;
          running = false;
          finishing = false;
          showResult = true;
        }

        // The first six frames grow the banner (s = 0, 2, …, 10) and break out of paint early.
        // After that the result panel is drawn instead.
        if(showResult){
          g.setFont(font);
          g.setColor(0xffffff);
          if(bannerGrow){
            drawBanner(g, bannerWidth);
            bannerWidth += 2;
            if(bannerWidth > 10){
              bannerGrow = !bannerGrow;
            }
            break;
          }

          drawPanel(g);
          g.setColor(0);
          g.drawString("投资:"+(getOnesDigit(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY])+1) * 80 , w/2- font.charWidth('过')*3 -28, (h-40)/2+8, Graphics.TOP | Graphics.LEFT);
          g.drawString("收入:" + midlet.income , w/2- font.charWidth('过')*3 +66, (h-40)/2+8,Graphics.TOP | Graphics.LEFT);

          settleDelay++;
          // Once settleDelay passes 20, 12 fade frames widen 18 white stripes 10 px apart from 0
          // to 11 px, each frame breaking out early.
          if(settleDelay > 20){
            if(fadeStep < 12){
              g.setColor(0xffffff);
              for (int i = 0; i < 18; i++) {
                g.fillRect(i*10, 0, fadeStep, 208);
              }
              fadeStep++;
              break;
            }
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);
            if(midlet.income > 0) {
              // The cell's hundreds digit picks the player to charge at index digit - 1, so cell
              // 305 charges player 2. Digit 8 charges nobody.
              if(getHundreds(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY]) != 8){
                midlet.players[getHundreds(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY])-1].wealth -= midlet.income;
              }

              midlet.players[midlet.current].wealth += midlet.income;

            }
            // Then cancels the timer so no further ticks repaint the canvas.
            midlet.showScreen(midlet , "backmain3");
            stopTimer();
          }
        }

        break;
      default:
        break;
    }
  }

  public void keyPressed(int keyCode) {
    // Keys only work for a human player. Computer players get only the -7 shortcut.
    if(midlet.players[midlet.current].isAi != true){
      switch (state) {
        case SELECT_STATE:
          // Up (-1 or 2) and down (-2 or 8) wrap the cursor around the five rows.
          if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            cursor--;
            if (cursor < 0) {
              cursor = 4;
            }
          }
          if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            cursor++;
            if (cursor > 4) {
              cursor = 0;
            }
            repaint();
          }
          // The next timer tick draws the race.
          if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
          chosen = cursor;
            state = RACE_STATE;
          }

          break;
        default:
          break;
      }
    } else {
      if (keyCode == -7 && !showResult) {
        // Jumps straight to the result with the horse shown; a winner not yet fixed is drawn now.
        chosen = cursor;
        state = RACE_STATE;
        if (running) {
          winner = raceWinner();
        }
        // Same payout rule as the settle step in paint; setting showResult skips the remaining
        // race phases.
        if(winner == chosen){
          midlet.income = (getOnesDigit(midlet.map[midlet.players[midlet.current].offsetX][midlet.players[midlet.current].offsetY])+1) * 80 * odds[chosen];
        } else{
          midlet.income = 0;
        }

        settle = false;
        showWinner = false;
        running = false;
        finishing = false;
        showResult = true;

      }
    }

  }
  /**
   * Each call makes a new Timer; the first repaint has no delay.
   */
  public void startTimer(){
    timer = new Timer();
    task = new RepaintTask(this);
    timer.schedule(task, 0L, 100L);
  }
  public void stopTimer(){
    timer.cancel();
  }
  /**
    *求一个数的百位数*/
  int getHundreds(int value){
  // Integer division, so values of 1000 and up return more than one digit, e.g. 1234 gives 12.
  return value/100;
}
  /**
    *求一个数的个位数*/
  int getOnesDigit(int value){
    // Equals value % 10: for 357, 357 - 300 = 57, then 57 - 50 = 7.
    return value - value/100*100 - (value-value/100*100)/10*10;

  }

  public int raceWinner(){
    // The winner does not depend on the odds.
    return Renderer. randomInt(System.currentTimeMillis(), 0, 4);
  }

  static class RepaintTask extends TimerTask {
    private final RaceCanvas canvas;

    RepaintTask(RaceCanvas canvas) {
      this.canvas = canvas;
    }

    /**
     * Runs on the timer thread; repaint only queues a paint.
     */
    public void run() {
canvas.repaint();
    }
  }

  /**
   * The outer rect is 17*s by 4*s (w/10 is 17 by integer division), centered, with a white fill
   * inset 4 px. For s = 10 it is 170x40 at x 3, y 84.
   */
  void drawBanner(Graphics g,int s){

    g.setColor(midlet.players[midlet.current].color);
    g.fillRoundRect(w/2-w/ 10 * s/2, h/2-4*s/2, w/10*s, 4*s, 4, 4);
    g.setColor(0xffffff);
    g.fillRoundRect(w/2-w/ 10 * s/2+4, h/2-4*s/2+4, w/10*s-8, 4*s-8, 4, 4);

  }

  /**
   * A fixed 176x40 box at y 84 in the player's color with a 4 px border, near the banner's final
   * 170x40.
   */
  void drawPanel(Graphics g) {
    g.setColor(midlet.players[midlet.current].color);
    g.fillRoundRect(0,(h-40)/2,176,40,4,4);
    g.setColor(0xffffff);
    g.fillRoundRect(4,(h-40)/2 + 4,168,32,4,4);
  }

  /**
   * Frames sit 44 px apart in the sprite sheet, so frameIndex 1 shows x 44..87.
   */
  void drawHorse(Graphics g, int id, int x, int y, int frameIndex){
    drawClipped(g, x, y, MainMedlet.horseImages[id], frameIndex * 44, 0, 44, 37);
    g.drawImage(MainMedlet.horseShadowImage, x + 8, y + 32, Graphics.TOP | Graphics.LEFT);
    g.drawImage(MainMedlet.horseDustImage,x+25,y+32, Graphics.TOP | Graphics.LEFT);

  }

  private void drawClipped(Graphics g, int x, int y, Image img, int clipX, int clipY, int clipWidth, int clipHeight) {
    // Clips to the target cell and shifts the image by the clip origin so only that region shows.
    // The full-screen clip is restored so later drawing is not cut.
    g.setClip(x, y, clipWidth, clipHeight);
    g.drawImage(img, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, w, h);
  }
  /**
   * The parameters w and h hide the fields of the same names. Each band is gh tall and the last is
   * gh + h % gh. An h below 14 makes gh 0, so h % gh throws ArithmeticException. The clip stays on
   * the inner area afterwards.
   */
  void drawGradientBox(Graphics g, int x, int y, int w, int h){
    int colorStartValue = 192;
    int gh = (h - 4) / 10;

    g.setColor(0x666666);
    g.setClip(x, y, w, h);
    g.fillRect(x, y, w, h);

    //画边框
    g.setColor(0xffffff);
    g.setClip(x + 1, y + 1, w - 2, h - 2);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);

    //画渐变颜色
    g.setClip(x + 2, y + 2, w - 4, h - 4);
    // A single int passed to setColor is 0xRRGGBB, so 192 - 8*i changes only the blue channel,
    // from 192 down to 112 over the eleven bands.
    for (int i = 0; i <= 10; i++) {
      //设置逐级递减的颜色
      g.setColor(colorStartValue - 8 * i);
      g.fillRect(
          x + 2,
          y + i * gh + 2,
          w - 4,
          i == 10 ? (gh + h % gh) : gh
      );
    }
}

  }
