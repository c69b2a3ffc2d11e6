/*
 * Runs a five-seat dice minigame on a 176 by 208 canvas, redrawn every 100 ms by a timer whose
 * task only calls repaint, so paint itself advances all state. Phase 0 lets the player pick a
 * seat, or moves a random cursor for a computer player. Phase 1 cycles through rolling, settling
 * and showing faces until rollsLeft reaches zero, then pops up a panel with the investment and the
 * income. The starting chip count and the paying player come from digits of the current player's
 * map code. keyPressed only flips the flags that paint reads, and the last frame moves the income
 * between players, switches screens and cancels the timer.
 */
package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas3 extends Canvas {

    /**
     * Host midlet; its map, players and current index supply the data read each frame.
     */
    MainMedlet game;
    int width, height;
    Timer timer;
    RepaintTask repaintTask;
    Renderer renderer = new Renderer();
    
    int phase = 0; // 0 = select seat, 1 = roll dice
    int selectedSeat = 0;
    
    final int initState = 0;
    final int activeState = 1;
    
    int introCounter = 0;
    int waitCounter = 0;
    int rollStep = 10;
    int popupStep = 0;
    int resultCounter = 0;
    /**
     * Rolls still to play; set to the starting chip count and lowered once per settled roll.
     */
    int rollsLeft = 0;
    int fadeStep = 0;
    
    int sceneStep = 0;
    int blinkFrame = 0;
    /**
     * Chip count; stacked on screen, changed by each outcome, and multiplied by 40 into
     * game.income at the end.
     */
    int chips;
    boolean zoomIn = true;
    /**
     * rolling, settling, showResult and investPanel act as one state: every hand-over in paint and
     * keyPressed sets exactly one of them true.
     */
    boolean rolling = true;
    boolean settling = false;
    
    /**
     * Per-die faces: ranks picks the lower symbol column, and suitColumns with suitRows pick the
     * upper symbol; each array has one entry per die.
     */
    int [] ranks;
    int [] suitColumns;
    int [] suitRows;
    /**
     * True after a losing outcome, choosing the lose icon over the win icon.
     */
    boolean lost = false;
    boolean showResult = false;
    boolean investPanel = false;
    
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    public GameCanvas3(MainMedlet game) {
        setFullScreenMode(true);
        this.game = game;
	width = 176;
	height = 208;
        ranks = new int[5];
        suitColumns = new int[5];
        suitRows = new int[5];
        
        // Example: map code 347 has unit digit 7, so chips = (7+1)*2 = 16, and rollsLeft also
        // starts at 16.
        chips = (getUnitDigit(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY])+1)*2;
        rollsLeft = chips;
        // Started after every field is set, because the first repaint is scheduled with no delay.
        startTimer();
    }

    /**
     * Each call draws one frame and advances the state machine one step, so the 100 ms repaint
     * rate sets the speed of every counter below.
     */
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        switch(phase){

    // A computer player gets no key input. Instead the cursor jumps to a random seat each frame,
    // and after 16 frames play moves to the roll phase.
    case initState:if (game.players[game.current].isAi == true){
        // The seat is redrawn at random each frame, so the seat kept is wherever the cursor sits
        // on the frame the phase changes.
        selectedSeat = Renderer.randomInt(System.currentTimeMillis(), 0, 4);
        introCounter++;
        if (introCounter > 15){
        introCounter = 0;
        phase = activeState;
        }
        }

        g.setColor(0x000000);
	g.fillRect(0, 0, width, height);

	g.drawImage(MainMedlet.bottomCover, 0, 125, Graphics.TOP | Graphics.LEFT);// 底部盖板

        // Five seats at x = 0, 35, ... 140; the cursor below uses the same 35-px step plus 13.
        for(int i = 0;i<5;i++){
        g.drawImage(MainMedlet.seatImage, i*35, 20, Graphics.TOP | Graphics.LEFT);

	g.drawImage(MainMedlet.seatBaseImage, i*35+9, 98, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(MainMedlet.seatCursor, selectedSeat*35+13, 32, Graphics.TOP | Graphics.LEFT);

	g.setColor(0xffffff);
	g.fillRect(0, 165, 176, 40); // 底部背景框
	g.setFont(font);
	g.setColor(0x000000);
        // Centers four glyphs by measuring one full-width character and multiplying by four.
        g.drawString("选择座位",(width-font.charWidth('过')*4)/2, 180, Graphics.TOP | Graphics.LEFT);

        break;

                case activeState:
		g.fillRect(0, 0, width, height);

		g.setColor(0xffffff);
		g.fillRect(0, 20, 118, 119); // 人物面板背景

		g.drawImage(game.sidePanelImage, 128, 30, Graphics.TOP
				| Graphics.LEFT);

		g.fillRect(0, 162, 176, 32); // 底部背景框
		g.setFont(font);
		g.setColor(0x000000);
		g.drawLine(0, 164, 176, 164);
		g.drawLine(0, 192, 176, 192);
		g.drawString(game.playerNames[game.current], 2, 169, Graphics.TOP | Graphics.LEFT); // 当前位置和状态

		// One chip image per chip, each 3 px higher, so 16 chips reach from y=99 up to y=54.
		for (int i = 0; i < chips; i++) {
		g.drawImage(MainMedlet.chipImage, 138, 99 -i*3, Graphics.TOP | Graphics.LEFT);
		}

		g.drawImage(MainMedlet.topBar, 0, 20, Graphics.TOP | Graphics.LEFT);// 顶部显示栏

		renderer.drawHud(g, game);
		
		// Wrap-around frame counters: sceneStep cycles 0..5 and blinkFrame 0..2.
		sceneStep++;
                if(sceneStep > 5){sceneStep=0;}
                blinkFrame++;
                if(blinkFrame > 2){blinkFrame=0;}

		renderer.drawPiece(g, game.players[game.current].imageIndex, 2, MainMedlet.topBar.getWidth()-20, MainMedlet.topBar.getWidth(), game);

		if (game.players[game.current].isAi == true){
			g.drawImage(MainMedlet.softKeyPanel, width - MainMedlet.softKeyPanel.getWidth(),
				height - MainMedlet.softKeyPanel.getHeight(), Graphics.TOP
						| Graphics.LEFT);
			// The icon's y gets a fresh random offset each frame, so it shifts slightly while the
			// computer plays.
			g.drawImage(
					MainMedlet.softKeyIcon,
					width - MainMedlet.softKeyPanel.getWidth()
							- MainMedlet.softKeyIcon.getWidth(), height
							- MainMedlet.softKeyPanel.getHeight()
							+ Renderer.randomInt(System.currentTimeMillis(), 0, 2), Graphics.TOP | Graphics.LEFT);
		}


                // roll animation: random faces, one more die every other frame
                if (rolling == true){
                showResult = false;
                investPanel = false;
                settling = false;
                // rollStep runs 10, 15, ... 50, so rollStep/10-1 gives each die index 0..4 for two
                // frames. The reset above 52 keeps the index inside the 5-slot arrays.
                ranks[rollStep/10 - 1] = Renderer.randomInt(System.currentTimeMillis(), 0, 12);
                suitColumns[rollStep/10 - 1] = Renderer.randomInt(System.currentTimeMillis(), 13, 14);
                suitRows[rollStep/10 - 1] = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
                rollStep += 5;
                if (rollStep > 52){
                rollStep = 10;
                investPanel = false;
                rolling = false;
                showResult = false;
                settling = true;
                }
                }
                else if(settling == true) {
                // rollsLeft is decremented once per settled roll, whatever the outcome.
                rollsLeft--;
                int diceChoice;
                // The outcome sets the chip change, then overwrites the random faces so they show
                // a matching pattern; outcome 0 keeps the faces from the roll.
                switch(rollOutcome()){
                    case 0:
                    chips--;
                    lost = true;
                    break;
                    case 1:
                    // Straight: the last rank is start+4, so a start drawn from 0 to 8 stays
                    // within 12; a start of 3 gives ranks 3, 4, 5, 6, 7.
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 0, 8);
                    for(int i=0;i<5;i++){
                    ranks[i] = diceChoice;
                    diceChoice++;
                    }
                    // Putting die 0 and die 2 in different rows keeps the five upper symbols from
                    // all matching.
                    suitRows[0] = 1;
                    suitRows[2] = 0;
                    chips++;
                    lost = false;
                    break;
                    case 2:
                    // Flush: one symbol column and row copied to all five dice, with the ranks
                    // left as rolled.
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 13, 14);
                    int flushRow = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
                    for(int i=0;i<5;i++){
                    suitColumns[i] = diceChoice;
                    suitRows[i] = flushRow;
                    }
                    chips+=3;
                    lost = false;
                    break;
                    case 3:
                    
                    // Full house: dice 0 and 1 take one rank, and dice 2 to 4 take another.
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 0, 12);
                    int tripleRank = Renderer.randomInt(System.currentTimeMillis(), 2, 12);
                    // Keeps the two groups of faces different. tripleRank is at least 2 here, so
                    // after the decrement it is still at least 1.
                    if (diceChoice==tripleRank){tripleRank--;}
                    for(int i=0;i<2;i++){
                    ranks[i] = diceChoice;
                    }
                    for(int i=2;i<5;i++){
                    ranks[i] = tripleRank;
                    }
                    chips+=5;
                    lost = false;
                    break;

                    case 4:
                    // Straight flush: consecutive ranks as in outcome 1 plus one shared upper
                    // symbol, the largest chip gain.
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 0, 8);
                    int suitColumn = Renderer.randomInt(System.currentTimeMillis(), 13, 14);
                    int suitRow = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
                    for(int i=0;i<5;i++){
                    suitColumns[i] = suitColumn;
                    suitRows[i] = suitRow;
                    ranks[i] = diceChoice;
                    diceChoice++;
                    }
                    chips+=8;
                    lost = false;
                    break;
                }

                // Whatever the outcome, the next frame shows the settled faces.
                investPanel = false;
                rolling = false;
                settling = false;
                showResult = true;
                }



		for(int i = 0; i<5;i++){
                g.drawImage(MainMedlet.diceBack, i*22+5, 70, Graphics.TOP | Graphics.LEFT);
		}
                if(showResult == true){
                for(int i = 0; i<5;i++){
		drawDice(g, i*22+5, 70, ranks[i], suitColumns[i], suitRows[i]);
		}
                // Faces stay up for 31 frames, about 3.1 s at one frame per 100 ms, before the
                // next roll or the panel.
                waitCounter++;
                if (waitCounter > 30){
                waitCounter = 0;
                showResult = false; // show the back of the dice again after rolling
                if(rollsLeft<1){ // rollsLeft is the number of remaining rolls
                
                settling = false;
                rolling = false;
                investPanel = true;
                // Example: 16 chips give income 16*40 = 640.
                game.income = chips*40;
                }
                else{
                rolling = true;
                settling = false;
                investPanel = false;
                }
                }
                }
		if (investPanel == true) {
                g.setFont(font);
                g.setColor(0xffffff);

                // The box grows with popupStep = 0, 2, ... 10, where width/10 is 17. At size 10 it
                // is 170 by 40, close to the 176 by 40 panel drawn next.
                if(zoomIn == true){
                drawProgressBar(g, popupStep);
                popupStep += 2;
                if(popupStep >10){
                zoomIn = !zoomIn;
                }
                }
                else {
                // Once the grow-in ends, the full panel is drawn every frame under the text.
                drawPanel(g);

                g.setColor(0x000000);
                // Shows the starting chip count times 40: unit digit 7 gives (7+1)*80 = 640, the
                // same as 16 starting chips times 40.
                g.drawString("投资:"+((getUnitDigit(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY])+1)*80),
                width/2-font.charWidth('过')*3 -28, (height-40)/2+8,
                Graphics.TOP | Graphics.LEFT);
                g.drawString("收入:"+game.income,
                width/2-font.charWidth('过')*3 +66, (height-40)/2+8,
			Graphics.TOP | Graphics.LEFT);
                // The fade begins after 16 frames with the panel up.
                resultCounter++;
                if(resultCounter > 15){
                // White stripes every 10 px widen by 1 px per frame; at width 10 they meet, and 18
                // stripes reach x=180, past the 176-px screen.
                if (fadeStep<12){
                g.setColor(0xffffff);
                for(int i = 0;i<18;i++)
                g.fillRect(i*10, 0, fadeStep, 208);
                fadeStep++;
                }
                else{
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
                if(game.income>0){
                // The hundreds digit, minus one, picks the player who pays the income. When
                // the digit is 8, no other player's wealth is reduced.
                if(getHundreds(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY]) != 8){
                // Example: map code 347 has hundreds digit 3, so players[2] pays, and the payer's
                // wealth drops by exactly what the current player gains.
                game.players[(getHundreds(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY]))-1].wealth -= game.income;
                }
                 game.players[game.current].wealth += game.income;
                }
                // Switches the screen, then cancels the timer so no further frames advance this
                // state.
                game.showScreen(game , "backmain1");
                stopTimer();
                }
                }
                }
                }
            

                break;



        default:
            break;
        }

        // roll result icon
        if (showResult == true){
        // showResult is true only while settled faces are shown, so the icon appears only for
        // those frames.
        if (lost == false){g.drawImage(MainMedlet.winImage, (width - MainMedlet.winImage.getWidth()) / 2, (height - MainMedlet.winImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        else{g.drawImage(MainMedlet.loseImage, (width - MainMedlet.loseImage.getWidth()) / 2, (height - MainMedlet.loseImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        }

    }

    /**
     * Keys steer seat choice and start the roll only for a human player. For a computer player,
     * key -7 alone skips straight to the result.
     */
    public void keyPressed(int keyCode) {
        if(game.players[game.current].isAi != true){


        switch(phase){

        case initState:

        if (keyCode == KEY_NUM4 || keyCode == -3){ // left
            selectedSeat--;
            // Seat choice wraps: left from 0 goes to 4, and right from 4 goes to 0.
            if (selectedSeat<0){selectedSeat=4;}
        }
        if (keyCode == KEY_NUM6 || keyCode == -4){ // right
            selectedSeat++;
            if (selectedSeat>4){selectedSeat=0;}
            repaint();
        }

        if (keyCode == KEY_NUM5 || keyCode == -5){ // center
            // The roll phase starts with rolling already true, so the animation begins on the next
            // frame.
            phase = activeState;
        }

        break;
            case activeState:

                if(rolling == true){
		// A key press during the roll stops the animation and settles at once; resetting rollStep
		// to 10 makes the next roll start again from die 0.
		rollStep = 10;
                investPanel = false;
                rolling = false;
                showResult = false;
                settling = true;
                }

                break;


            default:
                break;
        }
        }

        else if (keyCode == -7 && !investPanel){
// On skip, outcome 0 takes one chip, never going below zero. Other outcomes add chips, and income
// is then 40 per chip.
switch(rollOutcome()){
                    case 0:
                    if(chips>1){chips-=1;}
                    else{chips=0;}
                    break;
                    case 1:
                    chips++;
                    break;
                    case 2:
                    chips+=2;
                    break;
                    case 3:
                    chips+=3;
                    break;
                    case 4:
                    chips+=4;
                    break;
                }
                     
		// The skip goes straight to the panel and leaves rollsLeft unchanged; with showResult
		// false, no win or lose icon is drawn.
		rolling = false;
                showResult = false;
                lost = true;
                settling = false;
                investPanel = true;
                game.income = chips*40;
		}
    }


    // repaint every 100 ms
    public void startTimer() {
	timer = new Timer();
	repaintTask = new RepaintTask(this);
	timer.schedule(repaintTask, 0, 100);
    }

    public void stopTimer() {
	// A cancelled Timer cannot be rescheduled, so startTimer must build a new one.
	timer.cancel();
    }

    /**
     * Holds the canvas and only requests a repaint, leaving all game logic to paint.
     */
    static class RepaintTask extends TimerTask {
	private final GameCanvas3 canvas;

	RepaintTask(GameCanvas3 canvas) {
	    this.canvas = canvas;
	}

	public void run() {
	    canvas.repaint();
	}
    }

    // hundreds part of a map code
    int getHundreds(int k){
            // Integer division: 347 gives 3, and codes below 100 give 0.
            return k / 100;
    }

    // last digit of a map code
    int getUnitDigit(int k){
            // Strips the hundreds, then the tens: 347 becomes 47, then 47 - 40 = 7.
            int l = k / 100;
            return k - l * 100 - (k - l * 100) / 10 * 10;
    }

    public int rollOutcome() {
        // Each stage makes a new draw over a wider range than the stage before and checks it
        // against one value; the first match wins, and later stages are skipped.
        int draw = Renderer.randomInt(System.currentTimeMillis(), 1, 10);
        if (draw == 1){
        return 1;
        }
        draw = Renderer.randomInt(System.currentTimeMillis(), 1, 50);
        if (draw == 2){
        return 2;
        }
        draw = Renderer.randomInt(System.currentTimeMillis(), 1, 100);
        if (draw == 3){
        return 3;
        }
        draw = Renderer.randomInt(System.currentTimeMillis(), 1, 1000);
        if (draw == 4){
        return 4;
        }
        else {return 0;}
    }
    
        // 画骰子
    void drawDice(Graphics g, int posX, int posY, int rank, int suitColumn, int suitRow) {
        g.drawImage(MainMedlet.diceFace, posX, posY, Graphics.TOP
                | Graphics.LEFT); // Draw Dice Background
        // In diceSymbols, suitColumn selects a 7-px-wide column and suitRow an 8-px-high row. The
        // lower symbol uses column rank in row 0.
        drawClippedImage(g, posX + 6, posY + 4, MainMedlet.diceSymbols, suitColumn * 7, suitRow * 8, 7,
                8);
        drawClippedImage(g, posX + 6, posY + 17, MainMedlet.diceSymbols, rank * 7, 0, 7, 8);
    }

    /**
     * Copies a ClipWidth by ClipHeight tile at (soX, soY) in img to (posX, posY): the clip limits
     * drawing to the target box, and the offset places the tile inside it. Resetting the clip to
     * the whole canvas afterwards keeps later drawing from being cut.
     */
    private void drawClippedImage(Graphics g, int posX, int posY, Image img,
            int soX, int soY, int ClipWidth, int ClipHeight) {
        g.setClip(posX, posY, ClipWidth, ClipHeight);
        g.drawImage(img, posX - soX, posY - soY, Graphics.TOP
                | Graphics.LEFT);
        g.setClip(0, 0, width, height);
    }

    /**
     * Draws a rounded box 17*size by 4*size, centered, with a 4-px border in the player's color;
     * size 4 gives a 68 by 16 box at (54, 96).
     */
    void drawProgressBar(Graphics g, int size) {
             g.setColor(game.players[game.current].color);
                     g.fillRoundRect(width/2 - width/10*size/2, height/2 - 4*size/2, width/10*size, 4*size, 4, 4);
                     g.setColor(0xffffff);
                     g.fillRoundRect(width/2 - width/10*size/2+4, height/2 - 4*size/2+4, width/10*size-8, 4*size-8, 4, 4);
    }

    void drawPanel(Graphics g) {
            // Same two-layer look as drawProgressBar at full size: a 176 by 40 box at y = 84 with
            // a 168 by 32 white inside.
            g.setColor(game.players[game.current].color);
			g.fillRoundRect(0, (height-40)/2, 176, 40, 4, 4);
                        g.setColor(0xffffff);
			g.fillRoundRect(4, (height-40)/2+4, 168, 32, 4, 4);
    }

}
