package galdarex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Roll-the-dice screen. All game state advances inside paint(), so each counter below counts
 * repaints, which the timer requests every 100 ms.
 */
public class GameCanvas3 extends Canvas {

    MainMedlet game;
    int width, height;
    Timer timer;
    RepaintTask repaintTask;
    Renderer renderer = new Renderer();
    
    int phase = 0; // 0 = select seat, 1 = roll dice
    int x = 0;
    
    final int diceDestX = 0;
    final int diceDestY = 1;
    
    int show = 0;
    int show1 = 0;
    int show2 = 10;
    int show3 = 0;
    int show4 = 0;
    int show5 = 0;
    int show11 = 0;
    
    int show6 = 0;
    int show7 = 0;
    int show8;
    boolean zoomIn = true;
    boolean next1 = true;
    boolean next2 = false;
    
    int [] colorHong;
    int [] colorMei;
    int [] colorFang;
    boolean pportest = false;
    boolean seledice = false;
    boolean show10 = false;
    
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    public GameCanvas3(MainMedlet game) {
        setFullScreenMode(true);
        this.game = game;
	width = 176;
	height = 208;
        colorHong = new int[5];
        colorMei = new int[5];
        colorFang = new int[5];
        
        // Chips and rolls both come from the last digit of the current map code. For example, code
        // 347 gives digit 7, so (7+1)*2 = 16 chips and 16 rolls.
        show8 = (getUnitDigit(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY])+1)*2;
        show5 = show8;
        startTimer();
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        switch(phase){

    // A computer player gets no key input. Instead the cursor jumps to a random seat each frame, and
    // after 16 frames play moves to the roll phase.
    case 0:if (game.players[game.current].isAi == true){
        x = Renderer.randomInt(System.currentTimeMillis(), 0, 4);
        show++;
        if (show > 15){
        show = 0;
        phase = 1;
        }
        }

        g.setColor(0x000000);
	g.fillRect(0, 0, width, height);

	g.drawImage(MainMedlet.bottomCover, 0, 125, Graphics.TOP | Graphics.LEFT);// 底部盖板

        for(int i = 0;i<5;i++){
        g.drawImage(MainMedlet.seatImage, i*35, 20, Graphics.TOP | Graphics.LEFT);

	g.drawImage(MainMedlet.seatBaseImage, i*35+9, 98, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(MainMedlet.seatCursor, x*35+13, 32, Graphics.TOP | Graphics.LEFT);

	g.setColor(0xffffff);
	g.fillRect(0, 165, 176, 40); // 底部背景框
	g.setFont(font);
	g.setColor(0x000000);
        // Centres four full-width characters by measuring one of them and multiplying by four.
        g.drawString("选择座位",(width-font.charWidth('过')*4)/2, 180, Graphics.TOP | Graphics.LEFT);

        break;

                case 1:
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

		for (int i = 0; i < show8; i++) {
		g.drawImage(MainMedlet.chipImage, 138, 99 -i*3, Graphics.TOP | Graphics.LEFT);
		}

		g.drawImage(MainMedlet.topBar, 0, 20, Graphics.TOP | Graphics.LEFT);// 顶部显示栏

		renderer.drawHud(g, game);
		
		show6++;
                if(show6 > 5){show6=0;}
                show7++;
                if(show7 > 2){show7=0;}

		renderer.drawPiece(g, game.players[game.current].imageIndex, 2, MainMedlet.topBar.getWidth()-20, MainMedlet.topBar.getWidth(), game);

		if (game.players[game.current].isAi == true){
			g.drawImage(MainMedlet.softKeyPanel, width - MainMedlet.softKeyPanel.getWidth(),
				height - MainMedlet.softKeyPanel.getHeight(), Graphics.TOP
						| Graphics.LEFT);
			g.drawImage(
					MainMedlet.softKeyIcon,
					width - MainMedlet.softKeyPanel.getWidth()
							- MainMedlet.softKeyIcon.getWidth(), height
							- MainMedlet.softKeyPanel.getHeight()
							+ Renderer.randomInt(System.currentTimeMillis(), 0, 2), Graphics.TOP | Graphics.LEFT);
		}


                // roll animation: random faces, one more die every other frame
                if (next1 == true){
                seledice = false;
                show10 = false;
                next2 = false;
                // show2 runs 10, 15, ... 50, so show2/10-1 gives each die index 0..4 for two
                // frames. The reset above 52 keeps the index inside the 5-slot arrays.
                colorHong[show2/10 - 1] = Renderer.randomInt(System.currentTimeMillis(), 0, 12);
                colorMei[show2/10 - 1] = Renderer.randomInt(System.currentTimeMillis(), 13, 14);
                colorFang[show2/10 - 1] = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
                show2 += 5;
                if (show2 > 52){
                show2 = 10;
                show10 = false;
                next1 = false;
                seledice = false;
                next2 = true;
                }
                }
                else if(next2 == true) {
                // show5 is decremented once per settled roll, whatever the outcome.
                show5--;
                int diceChoice;
                // Each outcome overwrites the random faces with a matching pattern and adds to the
                // chips. Outcome 0 removes one chip and shows the lose icon.
                switch(test()){
                    case 0:
                    show8--;
                    pportest = true;
                    break;
                    case 1:
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 0, 8);
                    for(int i=0;i<5;i++){
                    colorHong[i] = diceChoice;
                    diceChoice++;
                    }
                    colorFang[0] = 1;
                    colorFang[2] = 0;
                    show8++;
                    pportest = false;
                    break;
                    case 2:
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 13, 14);
                    int diceChoice1 = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
                    for(int i=0;i<5;i++){
                    colorMei[i] = diceChoice;
                    colorFang[i] = diceChoice1;
                    }
                    show8+=3;
                    pportest = false;
                    break;
                    case 3:
                    
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 0, 12);
                    int diceChoice2 = Renderer.randomInt(System.currentTimeMillis(), 2, 12);
                    // Keeps the two groups of faces different. diceChoice2 is at least 2 here, so
                    // after the decrement it is still at least 1.
                    if (diceChoice==diceChoice2){diceChoice2--;}
                    for(int i=0;i<2;i++){
                    colorHong[i] = diceChoice;
                    }
                    for(int i=2;i<5;i++){
                    colorHong[i] = diceChoice2;
                    }
                    show8+=5;
                    pportest = false;
                    break;

                    case 4:
                    diceChoice = Renderer.randomInt(System.currentTimeMillis(), 0, 8);
                    int diceChoice3 = Renderer.randomInt(System.currentTimeMillis(), 13, 14);
                    int diceChoice4 = Renderer.randomInt(System.currentTimeMillis(), 0, 1);
                    for(int i=0;i<5;i++){
                    colorMei[i] = diceChoice3;
                    colorFang[i] = diceChoice4;
                    colorHong[i] = diceChoice;
                    diceChoice++;
                    }
                    show8+=8;
                    pportest = false;
                    break;
                }

                show10 = false;
                next1 = false;
                next2 = false;
                seledice = true;
                }



		for(int i = 0; i<5;i++){
                g.drawImage(MainMedlet.diceBack, i*22+5, 70, Graphics.TOP | Graphics.LEFT);
		}
                // The settled faces stay up for 31 frames before they turn face down again.
                if(seledice == true){
                for(int i = 0; i<5;i++){
		drawDice(g, i*22+5, 70, colorHong[i], colorMei[i], colorFang[i]);
		}
                show1++;
                if (show1 > 30){
                show1 = 0;
                seledice = false; // show the back of the dice again after rolling
                // With no rolls left, the result panel opens and income is fixed at 40 per chip.
                // For example, 16 chips give 640.
                if(show5<1){ // show5 is the number of remaining rolls
                
                next2 = false;
                next1 = false;
                show10 = true;
                game.income = show8*40;
                }
                else{
                next1 = true;
                next2 = false;
                show10 = false;
                }
                }
                }
		if (show10 == true) {
                g.setFont(font);
                g.setColor(0xffffff);

                // The box grows with show3 = 0, 2, ... 10, where width/10 is 17. At size 10 it is
                // 170 by 40, close to the 176 by 40 panel drawn next.
                if(zoomIn == true){
                drawjuli(g, show3);
                show3 += 2;
                if(show3 >10){
                zoomIn = !zoomIn;
                }
                }
                else {
                drawxin(g);

                g.setColor(0x000000);
                // Shows the stake as 80 per unit of the last digit, which is twice the 40 paid per
                // chip.
                g.drawString("投资:"+((getUnitDigit(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY])+1)*80),
                width/2-font.charWidth('过')*3 -28, (height-40)/2+8,
                Graphics.TOP | Graphics.LEFT);
                g.drawString("收入:"+game.income,
                width/2-font.charWidth('过')*3 +66, (height-40)/2+8,
			Graphics.TOP | Graphics.LEFT);
                show4++;
                // The result is held 16 frames, then a wipe runs. There are 18 strips spaced 10 px
                // apart, covering 180 px. Each widens by 1 px per frame until, at 12 px, they
                // close the gaps.
                if(show4 > 15){
                if (show11<12){
                g.setColor(0xffffff);
                for(int i = 0;i<18;i++)
                g.fillRect(i*10, 0, show11, 208);
                show11++;
                }
                else{
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
                if(game.income>0){
                // The row code, minus one, picks the player who pays the income. When the row code
                // is 8, no other player's wealth is reduced.
                if(getRowCode(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY]) != 8){
                game.players[(getRowCode(game.map[game.players[game.current].offsetX][game.players[game.current].offsetY]))-1].wealth -= game.income;
                }
                 game.players[game.current].wealth += game.income;
                }
                // The timer is stopped after switching, so the background repaints that drive this
                // screen end.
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
        if (seledice == true){
        // seledice is true only while settled faces are shown, so the icon appears only for those
        // frames.
        if (pportest == false){g.drawImage(MainMedlet.winImage, (width - MainMedlet.winImage.getWidth()) / 2, (height - MainMedlet.winImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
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

        case 0:

        if (keyCode == KEY_NUM4 || keyCode == -3){ // left
            x--;
            if (x<0){x=4;}
        }
        if (keyCode == KEY_NUM6 || keyCode == -4){ // right
            x++;
            if (x>4){x=0;}
            repaint();
        }

        if (keyCode == KEY_NUM5 || keyCode == -5){ // center
            phase = 1;
        }

        break;
            case 1:

                if(next1 == true){
		show2 = 10;
                show10 = false;
                next1 = false;
                seledice = false;
                next2 = true;
                }

                break;


            default:
                break;
        }
        }

        else if (keyCode == -7 && !show10){
// On skip, outcome 0 takes one chip, never going below zero. Other outcomes add chips, and income
// is then 40 per chip.
switch(test()){
                    case 0:
                    if(show8>1){show8-=1;}
                    else{show8=0;}
                    break;
                    case 1:
                    show8++;
                    break;
                    case 2:
                    show8+=2;
                    break;
                    case 3:
                    show8+=3;
                    break;
                    case 4:
                    show8+=4;
                    break;
                }
                     
		next1 = false;
                seledice = false;
                pportest = true;
                next2 = false;
                show10 = true;
                game.income = show8*40;
		}
    }


    // repaint every 100 ms
    public void startTimer() {
	timer = new Timer();
	repaintTask = new RepaintTask(this);
	// The first repaint is immediate, then one follows every 100 ms until stopTimer().
	timer.schedule(repaintTask, 0, 100);
    }

    /**
     * A cancelled Timer cannot be rescheduled, so a restart needs startTimer() to create a new
     * one.
     */
    public void stopTimer() {
	timer.cancel();
    }

    static class RepaintTask extends TimerTask {
	private final GameCanvas3 game;

	RepaintTask(GameCanvas3 game) {
	    this.game = game;
	}

	public void run() {
	    game.repaint();
	}
    }

    // hundreds part of a map code
    int getRowCode(int k){
            // For 347 this returns 3, the part above the last two digits.
            int l = k / 100;
            int n = k - l * 100 - (k - l * 100) / 10 * 10;
            return l;
    }

    // last digit of a map code
    int getUnitDigit(int k){
            int l = k / 100;
            // For 347: 347 - 300 = 47, then 47 - 40 = 7.
            return k - l * 100 - (k - l * 100) / 10 * 10;
    }

    /**
     * The checks run in order and the first match wins. Outcome 1 is tried first, and 0 is
     * returned when none match.
     */
    public int test() {
        int test1 = Renderer.randomInt(System.currentTimeMillis(), 1, 10);
        if (test1 == 1){
        return 1;
        }
        test1 = Renderer.randomInt(System.currentTimeMillis(), 1, 50);
        if (test1 == 2){
        return 2;
        }
        test1 = Renderer.randomInt(System.currentTimeMillis(), 1, 100);
        if (test1 == 3){
        return 3;
        }
        test1 = Renderer.randomInt(System.currentTimeMillis(), 1, 1000);
        if (test1 == 4){
        return 4;
        }
        else {return 0;}
    }
    
        // 画骰子
    void drawDice(Graphics g, int posX, int posY, int dx, int dy, int dz) {
        g.drawImage(MainMedlet.diceFace, posX, posY, Graphics.TOP
                | Graphics.LEFT); // Draw Dice Background
        // In diceSymbols, dy selects a 7-px-wide column and dz an 8-px-high row. The lower symbol
        // uses column dx in row 0.
        drawClippedImage(g, posX + 6, posY + 4, MainMedlet.diceSymbols, dy * 7, dz * 8, 7,
                8);
        drawClippedImage(g, posX + 6, posY + 17, MainMedlet.diceSymbols, dx * 7, 0, 7, 8);
    }

    private void drawClippedImage(Graphics g, int posX, int posY, Image img,
            int soX, int soY, int ClipWidth, int ClipHeight) {
        // Only the 7 by 8 cell at (soX, soY) shows, because the whole sheet is shifted by that
        // amount inside the clip.
        g.setClip(posX, posY, ClipWidth, ClipHeight);
        g.drawImage(img, posX - soX, posY - soY, Graphics.TOP
                | Graphics.LEFT);
        // Restores the full-canvas clip so that later drawing is not confined to the cell.
        g.setClip(0, 0, width, height);
    }

    void drawjuli(Graphics g, int p_size) {
             g.setColor(game.players[game.current].color);
                     // The white inner box is inset 4 px on each side, leaving a coloured border
                     // in the player's colour.
                     g.fillRoundRect(width/2 - width/10*p_size/2, height/2 - 4*p_size/2, width/10*p_size, 4*p_size, 4, 4);
                     g.setColor(0xffffff);
                     g.fillRoundRect(width/2 - width/10*p_size/2+4, height/2 - 4*p_size/2+4, width/10*p_size-8, 4*p_size-8, 4, 4);
    }

    void drawxin(Graphics g) {
            g.setColor(game.players[game.current].color);
			g.fillRoundRect(0, (height-40)/2, 176, 40, 4, 4);
                        g.setColor(0xffffff);
			g.fillRoundRect(4, (height-40)/2+4, 168, 32, 4, 4);
    }

}
