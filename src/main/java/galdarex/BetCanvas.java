/*
 * Runs a two-screen betting mini-game on a full-screen canvas. The current player first picks one
 * of five seats, then a slot machine spins for a number of rounds set by the map cell under that
 * player, and finally a payout panel appears before the canvas calls medlet.showScreen with
 * "backmain1". A timer requests a repaint every 100 ms, and paint is the game loop: each call
 * draws a frame and advances the counters and the stage flags ready, settling, showResult and
 * investPanel. keyPressed only changes those same fields, so keys skip or trigger stages rather
 * than draw anything themselves.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The timer thread only calls repaint, so the state fields below are changed only from paint and
 * keyPressed.
 */
public class BetCanvas extends Canvas {

   /**
    * Source of players, the map, the current player index and the player names; it also receives
    * the payout in medlet.income.
    */
   MainMedlet medlet;

   /**
    * Set to a fixed 176x208 in the constructor, not read from the canvas; the layout coordinates
    * throughout assume this size.
    */
   int screenWidth;
   int screenHeight;

   Timer timer;
   /**
    * Started by the constructor and cancelled once the payout has been applied.
    */
   RepaintTask ttask;

   Renderer renderer = new Renderer();

   // Current screen: seat selection (0) or slot machine (1)

   int phase;

   /**
    * Both are constant variables, so they can serve as case labels; phase starts at 0, so every
    * new canvas opens on seat selection.
    */
   final int initState = 0;

   final int activeState = 1;

   /**
    * Seat index 0..4; both key handlers wrap at the ends, and the cursor x of seat*35+13 places it
    * over the matching stool.
    */
   int selectedSeat = 0;

   // Animation indices

   int blinkFrame = 0;
   /**
    * Selects which spark pair drawScene draws; it cycles 0..5 and is advanced after drawing.
    */
   int sceneStep = 0;
   /**
    * Counts spin frames while ready is set.
    */
   int spinCounter = 0;
   /**
    * Counts frames of the win or lose overlay.
    */
   int waitCounter = 0;
   int introCounter = 0;
   /**
    * Frames the finished panel stays before the fade starts.
    */
   int resultCounter = 0;
   /**
    * Width in pixels of each fade stripe.
    */
   int fadeStep = 0;
   /**
    * Size passed to drawProgressBar; grows by 2 per frame while popupOpening is true.
    */
   int popupStep = 0;
   boolean popupOpening = true;
   /**
    * Picks the lose image over the win image in the result overlay.
    */
   boolean lost = false;
   /**
    * Rounds left; starts equal to the first multiplier and is lowered once per settle.
    */
   int turnsLeft;

   // Slot values (digit indices)

   int reel1;
   /**
    * Reel values are row indices into digitImage, whose rows are 14 px tall, so drawClipped reads
    * a reel at srcY = reel*14.
    */
   int reel2;
   int reel3;

   // Betting multiplier

   int multiplier;

   /**
    * Slot-screen stage flags. Each transition in paint and keyPressed sets one of them and clears
    * the rest, so paint's if/else chain runs at most one stage per frame. ready starts true, so
    * the reels spin as soon as the slot screen appears.
    */
   boolean ready = true;
   boolean showResult = false;
   boolean settling = false;
   boolean investPanel = false;

   
   Font font;
   
   /**
   * Constructor
    */

   public BetCanvas(MainMedlet mainobj) {
      super();
      setFullScreenMode(true);
      this.medlet = mainobj;
      screenWidth = 176;
      screenHeight = 208;

      // Multiplier is (ones digit of the map cell + 1) * 2. For example, a cell of 347 has ones
      // digit 7, giving 16 chips and 16 rounds.
      multiplier = (getOnesDigit(medlet.map[medlet.players[medlet.current].offsetX][medlet.players[medlet.current].offsetY]) + 1) * 2;
      turnsLeft = multiplier;

      font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
      
      // The timer is scheduled with no delay, so painting and animation begin at once.
      startTimer();
   }

   /**
   * Paint routine
    */

   protected void paint(Graphics graph) {
      // Clears 176x220, which is taller than screenHeight; each phase then paints its own
      // background over it.
      graph.setColor(0x000000);
      graph.fillRect(0, 0, 176, 220);

      switch (phase) {
         case initState:                                  // seat selection
            if (medlet.players[medlet.current].isAi) {
               // A computer hero gets a random seat each frame, and the screen moves to the slot
               // phase after 16 frames without any input.
               selectedSeat = Renderer.randomInt(System.currentTimeMillis(), 0, 4);
               introCounter++;
               if (introCounter > 15) {
                  introCounter = 0;
                  phase = activeState;
               }
            }

            graph.setColor(0x0);
            graph.fillRect(0, 0, screenWidth, screenHeight);

            // Only the background is null-checked; the other images are drawn without a check.
            if (MainMedlet.background != null) {
               graph.drawImage(MainMedlet.background, 0, 125, Graphics.TOP | Graphics.LEFT);
            }

            // Five tiles and stools 35 px apart span 175 px, fitting the 176 px width.
            for (int i = 0; i < 5; i++) {
               graph.drawImage(MainMedlet.tileImage, 35 * i, 20, Graphics.TOP | Graphics.LEFT);
               graph.drawImage(MainMedlet.stoolImage, i * 35 + 9, 98, Graphics.TOP | Graphics.LEFT);
            }

            graph.drawImage(MainMedlet.cursorImage, selectedSeat * 35 + 13, 32, Graphics.TOP | Graphics.LEFT);

            graph.setColor(0xffffff);
            graph.fillRect(0, 165, 176, 40);
            graph.setFont(font);
            graph.setColor(0x0);
            // Centres four characters by measuring one wide character and multiplying by four,
            // which assumes every glyph has that width.
            graph.drawString("选择座位", ((screenWidth - (font.charWidth('过') * 4))) / 2, 180, Graphics.TOP | Graphics.LEFT);

            break;

         case activeState:                               // slot screen
            graph.fillRect(0, 0, screenWidth, screenHeight);

            graph.setColor(0xffffff);
            graph.fillRect(0, 20, 119, 127);
            
            graph.drawImage(medlet.sideImage, 129, 30, Graphics.TOP | Graphics.LEFT);

            // bet panel
            graph.fillRect(0, 162, 176, 32);
            graph.setFont(font);
            graph.setColor(0x0);
            graph.drawLine(0, 164, 176, 164);
            graph.drawLine(0, 192, 176, 192);
            graph.drawString(medlet.playerNames[medlet.current], 2, 169, Graphics.TOP | Graphics.LEFT);

            // Draws one chip per multiplier point, stacked upward 7 px apart from y 99; a
            // multiplier of 0 or less draws none.
            for (int i = 0; i < multiplier; i++) {
               graph.drawImage(MainMedlet.chipImage, 131, (99 - (i * 7)), Graphics.TOP | Graphics.LEFT);
            }

            graph.drawImage(MainMedlet.panelImage, 0, 20, Graphics.TOP | Graphics.LEFT);
            // Picks one of two 18 px frames of the roller image at random on each frame.
            int roll = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
            drawClipped(graph, 50, 132, MainMedlet.rollerImage, roll * 18, 0, 18, 16);

            // dice
            drawClipped(graph, 3, 82, MainMedlet.diceImage, blinkFrame * 13, 0, 13, 13);
            // Both dice show the same 13 px frame, chosen by blinkFrame, which cycles 0, 1, 2
            // below.
            drawClipped(graph, 102, 82, MainMedlet.diceImage, blinkFrame * 13, 0, 13, 13);

            renderer.drawHud(graph, medlet);

            // drawScene reads sceneStep before it is advanced, so the first slot frame shows step
            // 0.
            drawScene(graph);

            // decorative sparks
            sceneStep++;
            if (sceneStep > 5) {
               sceneStep = 0;
            }

            blinkFrame++;
            if (blinkFrame > 2) {
               blinkFrame = 0;
            }

            renderer.drawPiece(graph, medlet.players[medlet.current].imageIndex, 2, (MainMedlet.panelImage.getWidth() - 20), MainMedlet.panelImage.getWidth(), medlet);

            // The button and its glow appear only for a computer player; the glow's y jitters by
            // randomInt(0..2) each frame.
            if (medlet.players[medlet.current].isAi) {
               graph.drawImage(MainMedlet.buttonImage, (screenWidth - MainMedlet.buttonImage.getWidth()), (screenHeight - MainMedlet.buttonImage.getHeight()), Graphics.TOP | Graphics.LEFT);
               graph.drawImage(MainMedlet.buttonGlow, ((screenWidth - MainMedlet.buttonImage.getWidth()) - (MainMedlet.buttonGlow.getWidth())), ((screenHeight - MainMedlet.buttonImage.getHeight()) + (Renderer.randomInt(System.currentTimeMillis(), 0, 2))), Graphics.TOP | Graphics.LEFT);
            }

            if (ready) {
               showResult = false;
               investPanel = false;
               settling = false;

               // Each reel gets a fresh random row every frame; the lower bounds 0, 4 and 7 keep
               // the later reels in higher rows.
               reel1 = Renderer.randomInt(System.currentTimeMillis(), 0, 11);
               reel2 = Renderer.randomInt(System.currentTimeMillis(), 4, 11);
               reel3 = Renderer.randomInt(System.currentTimeMillis(), 7, 11);

               spinCounter++;

               // The spin ends on the 29th frame, about 2.9 s at the 100 ms tick, unless a key
               // press ends it sooner.
               if (spinCounter > 28) {
                  spinCounter = 0;
                  investPanel = false;
                  ready = false;
                  showResult = false;
                  settling = true;
               }
            } else if (settling) {
               // Settling lasts exactly one frame: it uses up a round, draws one outcome and
               // switches to showResult. A loss lowers the multiplier by 1 and leaves the reels at
               // their last random rows. A win forces three equal rows and adds 1, 3 or 5.
               turnsLeft--;
               switch (rollOutcome()) {
                  case 0:
                     multiplier--;
                     lost = true;
                     break;
                  case 1:
                     reel3 = 5;
                     reel2 = 5;
                     reel1 = 5;
                     multiplier++;
                     lost = false;
                     break;
                  case 2:
                     reel3 = 4;
                     reel2 = 4;
                     reel1 = 4;
                     multiplier = multiplier + 3;
                     lost = false;
                     break;
                  case 3:
                     reel3 = 8;
                     reel2 = 8;
                     reel1 = 8;
                     multiplier = multiplier + 5;
                     lost = false;
                     break;
               }

               investPanel = false;
               ready = false;
               settling = false;
               showResult = true;
            } else if (showResult) {
               waitCounter++;
               // The overlay stays for 31 frames. Then either a new spin starts, or, after the
               // last round, the invest panel opens.
               if (waitCounter > 30) {
                  waitCounter = 0;
                  showResult = false;
                  if (turnsLeft < 1) {
                     settling = false;
                     ready = false;
                     investPanel = true;
                     // Payout is fixed here, before the panel opens, because the panel reads
                     // medlet.income to display income and to transfer wealth.
                     medlet.income = multiplier * 40;
                  } else {
                     ready = true;
                     settling = false;
                     investPanel = false;
                  }
               }
            }

            // Reels are drawn after the stage chain, so the rows set by a settle show in that same
            // frame.
            drawClipped(graph, 40, 85, MainMedlet.digitImage, 0, reel1 * 14, 10, 14);
            drawClipped(graph, 55, 85, MainMedlet.digitImage, 0, reel2 * 14, 10, 14);
            drawClipped(graph, 70, 85, MainMedlet.digitImage, 0, reel3 * 14, 10, 14);

            if (investPanel) {
               graph.setFont(font);

               graph.setColor(0xffffff);

               // popupStep is drawn at 0, 2, … 10 and then reaches 12, which flips popupOpening.
               // Nothing sets popupOpening back, so the full panel stays for the rest of this
               // canvas.
               if (popupOpening) {
                  drawProgressBar(graph, popupStep);
                  popupStep = popupStep + 2;
                  if (popupStep > 10) {
                     popupOpening = !popupOpening;
                  }
               } else {
                  drawPanel(graph);
                  graph.setColor(0x0);
                  // The investment shown is (ones digit + 1) * 80, which equals the starting
                  // multiplier times 40. For example, ones digit 2 shows 240, and an unchanged
                  // multiplier of 6 also pays 240.
                  graph.drawString(("投资:" + (getOnesDigit(medlet.map[medlet.players[medlet.current].offsetX][medlet.players[medlet.current].offsetY]) + 1) * 80), ((screenWidth / 2) - (font.charWidth('过') * 3)) - 28, ((screenHeight - 40) / 2) + 8, Graphics.TOP | Graphics.LEFT);
                  graph.drawString(("收入:" + medlet.income), ((screenWidth / 2) - (font.charWidth('过') * 3)) + 66, ((screenHeight - 40) / 2) + 8, Graphics.TOP | Graphics.LEFT);

                  resultCounter++;
                  // The finished panel stays for 16 frames before the fade starts.
                  if (resultCounter > 15) {
                     // Eighteen stripes 10 px apart widen 1 px per frame and cover the whole width
                     // by fadeStep 10. After 12 frames the screen is filled white and the payout
                     // is applied.
                     if (fadeStep < 12) {
                        graph.setColor(0xffffff);

                        for (int h = 0; h < 18; h++) {
                           graph.fillRect(h * 10, 0, fadeStep, 208);
                        }

                        fadeStep++;
                     } else {
                        graph.setColor(0xffffff);
                        graph.fillRect(0, 0, screenWidth, screenHeight);
                        if (medlet.income > 0) {
                           // The hundreds digit of the map cell selects the player at index
                           // hundreds-1 to be debited, and a hundreds digit of 8 skips the debit.
                           // For example, cell 347 debits players[2]. The current player is
                           // credited in every case, and wealth moves only when income is
                           // positive.
                           if (getHundreds(medlet.map[medlet.players[medlet.current].offsetX][medlet.players[medlet.current].offsetY]) != 8) {
                              medlet.players[getHundreds(medlet.map[medlet.players[medlet.current].offsetX][medlet.players[medlet.current].offsetY]) - 1].wealth =
                                 medlet.players[getHundreds(medlet.map[medlet.players[medlet.current].offsetX][medlet.players[medlet.current].offsetY]) - 1].wealth -
                                 medlet.income;
                           }
                           medlet.players[medlet.current].wealth = medlet.players[medlet.current].wealth + medlet.income;
                        }
                        // fadeStep stays at 12, so any later paint would reach this branch again
                        // and repeat the transfer; cancelling the timer ends the periodic repaints
                        // that drive it.
                        medlet.showScreen(medlet, "backmain1");
                        stopTimer();
                     }
                  }
               }
            }

            break;
      }

      // result overlay
      if (showResult) {
         // Drawn after the switch so it sits on top of the reels. The computer key path leaves
         // showResult false, so no overlay appears there.
         if (!lost) {
            graph.drawImage(MainMedlet.winImage,
               ((screenWidth - MainMedlet.winImage.getWidth()) / 2),
               ((screenHeight - MainMedlet.winImage.getHeight()) / 2),
               (Graphics.LEFT | Graphics.TOP));
         } else {
            graph.drawImage(MainMedlet.loseImage,
               ((screenWidth - MainMedlet.loseImage.getWidth()) / 2),
               ((screenHeight - MainMedlet.loseImage.getHeight()) / 2),
               (Graphics.LEFT | Graphics.TOP));
         }
      }
   }

   // spark decorations

   void drawScene(Graphics graph) {
      // Each of the six steps draws a fixed pair of sparks; steps 0 and 2 add extra sparks when
      // randomInt(0..1) returns 1.
      switch (sceneStep) {
         case 0:
            graph.drawImage(MainMedlet.sparkImage, 5, 34, Graphics.TOP | Graphics.LEFT);
            graph.drawImage(MainMedlet.sparkImage, 40, 21, Graphics.TOP | Graphics.LEFT);

            if (Renderer.randomInt(System.currentTimeMillis(), 0, 1) == 1) {
               graph.drawImage(MainMedlet.sparkImage, 50, 24, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 1:
            graph.drawImage(MainMedlet.sparkImage, 13, 42, Graphics.TOP | Graphics.LEFT);
            graph.drawImage(MainMedlet.sparkImage, 65, 24, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            graph.drawImage(MainMedlet.sparkImage, 10, 61, Graphics.TOP | Graphics.LEFT);
            graph.drawImage(MainMedlet.sparkImage, 90, 43, Graphics.TOP | Graphics.LEFT);

            if (Renderer.randomInt(System.currentTimeMillis(), 0, 1) == 1) {
               graph.drawImage(MainMedlet.sparkImage, 110, 57, Graphics.TOP | Graphics.LEFT);
               graph.drawImage(MainMedlet.sparkImage, 22, 51, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 3:
            graph.drawImage(MainMedlet.sparkImage, 11, 101, Graphics.TOP | Graphics.LEFT);
            graph.drawImage(MainMedlet.sparkImage, 103, 76, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            graph.drawImage(MainMedlet.sparkImage, 31, 120, Graphics.TOP | Graphics.LEFT);
            graph.drawImage(MainMedlet.sparkImage, 103, 106, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            graph.drawImage(MainMedlet.sparkImage, 37, 140, Graphics.TOP | Graphics.LEFT);
            graph.drawImage(MainMedlet.sparkImage, 77, 123, Graphics.TOP | Graphics.LEFT);
            break;
      }
   }

   /**
   * Input handling
    */

   public void keyPressed(int key) {
      if (!medlet.players[medlet.current].isAi) {
         switch (phase) {
            case initState:
               // 4 / left key
               if ((key == Canvas.KEY_NUM4) || (key == -3)) {
                  // Left wraps 0 to 4 without an explicit repaint; the next timer tick shows the
                  // change.
                  selectedSeat--;

                  if (selectedSeat < 0) {
                     selectedSeat = 4;
                  }
               }

               // 6 / right key
               if ((key == Canvas.KEY_NUM6) || (key == -4)) {
                  selectedSeat++;

                  if (selectedSeat > 4) {
                     selectedSeat = 0;
                  }

                  repaint();
               }

               // 5 / select key
               if ((key == Canvas.KEY_NUM5) || (key == -5)) {
                  // ready is already true, so the next paint starts the spin.
                  phase = activeState;
               }

               break;

            case activeState: //action
               // Any key during the spin cuts it short and goes to settling on the next paint.
               // Keys pressed in the other stages are ignored.
               if (ready) {
                  spinCounter = 0;

                  investPanel = false;
                  ready = false;
                  showResult = false;
                  settling = true;
               }

               break;
         }
      } else {
         // For a computer hero, only this key acts: it resolves a single outcome at once and
         // goes straight to the invest panel. The result overlay is skipped and the win steps
         // here are smaller than in the timed spin.
         if (key == -7 && !investPanel) { // right soft key
            switch (rollOutcome()) {
               case 0:
                  // A loss lowers the multiplier but never below 0.
                  if (multiplier > 1) {
                     multiplier = multiplier - 1;
                  } else {
                     multiplier = 0;
                  }
                  break;
               case 1:
                  reel3 = 5;
                  reel2 = 5;
                  reel1 = 5;
                  multiplier++;
                  break;
               case 2:
                  reel3 = 4;
                  reel2 = 4;
                  reel1 = 4;
                  multiplier = multiplier + 2;
                  break;
               case 3:
                  reel3 = 8;
                  reel2 = 8;
                  reel1 = 8;
                  multiplier = multiplier + 3;
                  break;
            }

            showResult = false;
            settling = false;
            ready = false;
            
            investPanel = true;
            lost = true;

            // The payout is set at once because the panel opens on the next paint; turnsLeft is
            // not used, so a single press ends the game.
            medlet.income = multiplier * 40;
         }
      }
   }

   /**
   * Timer
    */

   public void startTimer() {
      // Creates a new Timer on each call. The period of 100 ms gives about ten paints, and so ten
      // game steps, per second.
      timer = new Timer();
      ttask = new RepaintTask(this);

      timer.schedule(ttask, 0, 100);
   }

   public void stopTimer() {
      // After cancel the timer runs no further repaint tasks.
      timer.cancel();
   }

   int getHundreds(int value) {
      // Integer division, so 347 gives 3.
      return value / 100;
   }

   int getOnesDigit(int value) {
      // Removes the hundreds, then the tens. For example, 347 - 300 = 47, and 47 - (47/10)*10 = 47
      // - 40 = 7.
      return (value - (getHundreds(value) * 100) - (((value - getHundreds(value) * 100)) / 10) * 10);
   }

   // Returns 0 for a loss, or 1-3 for increasingly rare wins.
   public int rollOutcome() {
      // The three checks run in order and the first match returns, each making its own randomInt
      // call with the current time. Only a draw that misses all three returns 0.
      if (Renderer.randomInt(System.currentTimeMillis(), 1, 10) == 1) {
         return 1;
      }
      if (Renderer.randomInt(System.currentTimeMillis(), 1, 50) == 2) {
         return 2;
      }
      if (Renderer.randomInt(System.currentTimeMillis(), 1, 100) == 3) {
         return 3;
      } else {
         return 0;
      }
   }


   /////////////////////////////////////////////////////////////
   // Slot specific methods
   //////////////////////////////////////////////////////////////


   private void drawClipped(Graphics graph, int x, int y, Image source,
                            int srcX, int srcY, int clipW, int clipH) {
      // Clips to the destination rectangle and shifts the whole image so that source pixel (srcX,
      // srcY) lands at (x, y). For example, reel 5 has srcY 70: the image is drawn at y-70, and
      // the 14 px clip shows rows 70..83. Restoring the full-screen clip afterwards keeps later
      // draws from being cut.
      graph.setClip(x, y, clipW, clipH);
      graph.drawImage(source, x - srcX, y - srcY,
         Graphics.LEFT | Graphics.TOP);
      graph.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Static nested task that keeps a reference to its canvas and only requests a repaint; all
    * state changes happen in paint.
    */
   static class RepaintTask extends TimerTask {
      private final BetCanvas owner;

      RepaintTask(BetCanvas owner) {
         this.owner = owner;
      }

      public void run() {
         owner.repaint();
      }
   }
   //////////////////////////////////////
   // Scene drawing
   //////////////////////////////////////


   void drawProgressBar(Graphics graph, int segments) {
      // For s segments, the box is 17*s wide (176/10 is 17 in integer division) and 4*s tall,
      // centred on (88, 104). At s = 10 it is 170x40 at (3, 84), close to drawPanel's 176x40 box
      // at y 84. The white inner box, inset 4 px, leaves a border in the player's colour.
      graph.setColor(medlet.players[medlet.current].color);
      graph.fillRoundRect(
         (screenWidth / 2) - ((screenWidth / 10 * segments) / 2),
         (screenHeight / 2) - ((4 * segments) / 2),
         screenWidth / 10 * segments,
         4 * segments,
         4,
         4);

      graph.setColor(0xffffff);
      graph.fillRoundRect(
         (screenWidth / 2) - ((screenWidth / 10 * segments) / 2) + 4,
         (screenHeight / 2) - ((4 * segments) / 2) + 4,
         screenWidth / 10 * segments - 8,
         4 * segments - 8,
         4,
         4);
   }

   void drawPanel(Graphics graph) {
      // panel frame
      graph.setColor(medlet.players[medlet.current].color);
      // A full-width box 40 px tall, vertically centred at y 84. The white inset leaves a 4 px
      // border in the player's colour, and the investment and income strings are drawn inside it
      // at y 92.
      graph.fillRoundRect(
         0,
         (screenHeight - 40) / 2,
         176,
         40,
         4,
         4);

      graph.setColor(0xffffff);
      graph.fillRoundRect(
         4,
         (screenHeight - 40) / 2 + 4,
         176 - 8,
         40 - 8,
         4,
         4);
   }
}
