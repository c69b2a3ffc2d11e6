/*
 * Keeps one game's state in fields that every screen reads and writes through the MIDlet it is
 * handed: the four Hero seats, whose turn it is, the rounds left, a mini game's income and the
 * live map. The constructor resets that state and loads the shared images, and startApp puts up
 * the splash only when no screen is current. Screens move on by calling showScreen with a name,
 * which builds a fresh canvas each time. Entering the board stops the previous board's timer first
 * and restarts the looping music. Every sound goes through one Player, which is closed before the
 * next one opens.
 */
package galdarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the game shared by every screen (players, board, rounds, images, sound) and
 * switches between the screens by name.
 */
public class MainMedlet extends MIDlet {
	// Images of the board's wait state and of the mini games, each from its own file, loaded
	// once by the constructor: a resource is found only once the MIDlet is being made.
	static Image arrowImage, hintImage, background, tileImage, stoolImage, cursorImage, chipImage;
	static Image panelImage, rollerImage, diceImage, buttonImage, buttonGlow, digitImage;
	static Image winImage, loseImage, sparkImage, seatBackground, seatImage, seatBaseImage;
	static Image seatCursorImage, roomImage, autoPanelImage, autoFigureImage, reelImage;
	static Image flashImage, hitImage, missImage, betMenuImage, trackTileImage, railImage;
	static Image finishImage, raceTitleImage, autoPlayImage, autoPlayIcon, horseShadowImage;
	static Image horseDustImage, bottomCover, seatCursor, topBar, softKeyPanel, softKeyIcon;
	static Image diceBack, diceFace, diceSymbols, portraitFrame, cornerImage, cornerIcon;
	/**
	 * Five frames, filled by the loop at the end of the constructor from horse0.png to horse4.png.
	 */
	static Image[] horseImages = new Image[5];
	/**
	 * These instance images load in field initializers, which Java runs before the constructor
	 * body, so they are ready before resetGame and the static loads run.
	 */
	Image sideImage = GameCanvas.loadImage("/Image/sideImage.png");
	Image sidePanelImage = GameCanvas.loadImage("/Image/sidePanelImage.png");
	Image wallImage = GameCanvas.loadImage("/Image/wallImage.png");

	// Filled by LoadingCanvas.
	Image[] tileImages = new Image[51];
	Image[] bImages = new Image[5];
	Image[] hudImages = new Image[8];
	Image[][] roleImages = new Image[6][8];

	/**
	 * Always four seats. resetGame replaces each Hero with a new object, so a screen that keeps an
	 * old Hero reference no longer sees that seat.
	 */
	Hero[] players = new Hero[4];
	/**
	 * Index into players of the seat whose turn it is, set to 0 by resetGame; the board's
	 * nextPlayer steps it round 1, 2, 3, 0.
	 */
	int current;
	/**
	 * Rounds left, 20 after resetGame. The board takes one off each time the turn wraps back to
	 * seat 0, and it shows the result screen at 0.
	 */
	int rounds;
	/**
	 * Money a mini game settles for the current seat, zero after resetGame; the board moves it
	 * between seats and clears it when it passes the turn.
	 */
	int income;
	boolean resumeGame;
	GameSaveStore saveStore = new GameSaveStore();
	/**
	 * Indexed by a Hero's imageIndex, 0 to 5; role select copies the chosen entry into that seat's
	 * title.
	 */
	String[] names = { "角色1", "角色2", "角色3", "角色4", "角色5", "角色6" };
	String[] playerNames = { "玩家", "电脑1", "电脑2", "电脑3" };
	/**
	 * Read here only when showScreen enters the board, to decide whether the background music
	 * starts.
	 */
	boolean soundOn = true;
	boolean shownOnce;
	boolean hiddenOnce;
	boolean pauseOnHide;
	/**
	 * The last board showScreen built, null until one is first built; kept so the next board entry
	 * can stop its timer.
	 */
	GameCanvas board;
	/**
	 * The one MIDI Player in use, or null when none is open.
	 */
	Player player;

	// The live board, filled from one of the two maps below: map[column][row].
	int[][] map = new int[28][22];
	// 50 bank, 0 advance point, 8k0 a hall of kind k nobody owns, 27..30 turn markers, 2 road,
	// 1 ground.
	int[][] defaultMap = {
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 820, 2, 50, 2, 810, 2, 800, 2, 840, 2, 0, 27, 830, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 28, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 830, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 820, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 840, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 810, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 50, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 800, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 800, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 810, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 840, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 820, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 830, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 50, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 830, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 820, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 840, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 810, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 30, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 800, 29, 0, 2, 810, 2, 820, 2, 830, 2, 50, 2, 800, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };
	/**
	 * Uses the same cell codes on a narrower loop: columns 4 to 20 against 3 to 23, with 28 stops
	 * against 32. Stops alternate with road cells (2), so one step moves two cells. Cell (4, 6) is
	 * a hall here where defaultMap has ground, which tells the two maps apart.
	 */
	int[][] alternateMap = {
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 810, 2, 800, 2, 840, 2, 0, 2, 830, 2, 820, 27, 810, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 28, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 50, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 50, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 820, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 800, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 830, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 840, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 840, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 830, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 800, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 820, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 810, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 810, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 30, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 820, 29, 50, 2, 830, 2, 840, 2, 800, 2, 50, 2, 800, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/**
	 * resetGame runs before any image loads, so the seats exist as soon as the MIDlet does. The
	 * images are static, so building a second MainMedlet reloads and replaces them for every
	 * screen.
	 */
	public MainMedlet() {
		resetGame();
		arrowImage = GameCanvas.loadImage("/Image/arrowImage.png");
		hintImage = GameCanvas.loadImage("/Image/hintImage.png");
		background = GameCanvas.loadImage("/Image/background.png");
		tileImage = GameCanvas.loadImage("/Image/tileImage.png");
		stoolImage = GameCanvas.loadImage("/Image/stoolImage.png");
		cursorImage = GameCanvas.loadImage("/Image/cursorImage.png");
		chipImage = GameCanvas.loadImage("/Image/chipImage.png");
		panelImage = GameCanvas.loadImage("/Image/panelImage.png");
		rollerImage = GameCanvas.loadImage("/Image/rollerImage.png");
		diceImage = GameCanvas.loadImage("/Image/diceImage.png");
		buttonImage = GameCanvas.loadImage("/Image/buttonImage.png");
		buttonGlow = GameCanvas.loadImage("/Image/buttonGlow.png");
		digitImage = GameCanvas.loadImage("/Image/digitImage.png");
		winImage = GameCanvas.loadImage("/Image/winImage.png");
		loseImage = GameCanvas.loadImage("/Image/loseImage.png");
		sparkImage = GameCanvas.loadImage("/Image/sparkImage.png");
		seatBackground = GameCanvas.loadImage("/Image/seatBackground.png");
		seatImage = GameCanvas.loadImage("/Image/seatImage.png");
		seatBaseImage = GameCanvas.loadImage("/Image/seatBaseImage.png");
		seatCursorImage = GameCanvas.loadImage("/Image/seatCursorImage.png");
		roomImage = GameCanvas.loadImage("/Image/roomImage.png");
		autoPanelImage = GameCanvas.loadImage("/Image/autoPanelImage.png");
		autoFigureImage = GameCanvas.loadImage("/Image/autoFigureImage.png");
		reelImage = GameCanvas.loadImage("/Image/reelImage.png");
		flashImage = GameCanvas.loadImage("/Image/flashImage.png");
		hitImage = GameCanvas.loadImage("/Image/hitImage.png");
		missImage = GameCanvas.loadImage("/Image/missImage.png");
		betMenuImage = GameCanvas.loadImage("/Image/betMenuImage.png");
		trackTileImage = GameCanvas.loadImage("/Image/trackTileImage.png");
		railImage = GameCanvas.loadImage("/Image/railImage.png");
		finishImage = GameCanvas.loadImage("/Image/finishImage.png");
		raceTitleImage = GameCanvas.loadImage("/Image/raceTitleImage.png");
		autoPlayImage = GameCanvas.loadImage("/Image/autoPlayImage.png");
		autoPlayIcon = GameCanvas.loadImage("/Image/autoPlayIcon.png");
		horseShadowImage = GameCanvas.loadImage("/Image/horseShadowImage.png");
		horseDustImage = GameCanvas.loadImage("/Image/horseDustImage.png");
		bottomCover = GameCanvas.loadImage("/Image/bottomCover.png");
		seatCursor = GameCanvas.loadImage("/Image/seatCursor.png");
		topBar = GameCanvas.loadImage("/Image/topBar.png");
		softKeyPanel = GameCanvas.loadImage("/Image/softKeyPanel.png");
		softKeyIcon = GameCanvas.loadImage("/Image/softKeyIcon.png");
		diceBack = GameCanvas.loadImage("/Image/diceBack.png");
		diceFace = GameCanvas.loadImage("/Image/diceFace.png");
		diceSymbols = GameCanvas.loadImage("/Image/diceSymbols.png");
		portraitFrame = GameCanvas.loadImage("/Image/portraitFrame.png");
		cornerImage = GameCanvas.loadImage("/Image/cornerImage.png");
		cornerIcon = GameCanvas.loadImage("/Image/cornerIcon.png");
		for (int i = 0; i < 5; i++) {
			horseImages[i] = GameCanvas.loadImage("/Image/horse" + i + ".png");
		}
	}

	/**
	 * The platform calls startApp again when a paused MIDlet resumes; the null check keeps the
	 * screen already up instead of going back to the splash.
	 */
	protected void startApp() {
		if (Display.getDisplay(this).getCurrent() == null) {
			Display.getDisplay(this).setCurrent(new SplashCanvas(this));
		}
	}

	/**
	 * Does nothing: no timer is stopped and any music keeps its Player.
	 */
	protected void pauseApp() {
	}

	/**
	 * Called by the platform and by the exit entry of showScreen. It only closes the Player,
	 * whatever unconditional says.
	 */
	public void destroyApp(boolean unconditional) {
		releaseResources();
	}

	/**
	 * Leaves map, board and the sound alone; the map select screen fills map afterwards.
	 */
	void resetGame() {
		for (int i = 0; i < 4; i++) {
			players[i] = new Hero();
		}
		current = 0;
		rounds = 20;
		income = 0;
		resumeGame = false;
	}

	/**
	 * Names must match exactly, except that any name starting with "backmain" counts as a board
	 * entry. Each call makes a new screen from midlet, so whatever state a screen kept is lost on
	 * leaving it, and only the fields here carry over.
	 */
	public void showScreen(MainMedlet midlet, String name) {
		Displayable next = null;
		if (name.equals("load")) {
			next = new LoadingCanvas(midlet);
		} else if (name.equals("主菜单")) {
			next = new MainMenuCanvas(midlet);
		} else if (name.equals("地图选择")) {
			// Map select is where a new game starts, so the seats, turn, rounds and income are
			// reset before the map is chosen.
			resetGame();
			next = new MapSelectCanvas(midlet);
		} else if (name.equals("选择角色")) {
			next = new RoleSelectCanvas(midlet);
		} else if (name.equals("main") || name.startsWith("backmain")) {
			// Stops the outgoing board's timer before board is overwritten; otherwise that timer
			// would keep firing with no reference left to stop it.
			stopTimer();
			board = new GameCanvas(midlet);
			if (name.startsWith("backmain")) {
				// A backmain name starts the new board in its arrive state, which is where
				// MiniGameTest finds the board after each mini game.
				board.state = board.arrive;
			}
			next = board;
			if (soundOn) {
				// A loop count of -1 keeps the music playing until the next playSound or
				// releaseResources closes the Player.
				playSound("/sound/bgm.mid", -1);
			}
		} else if (name.equals("Game1")) {
			next = new BetCanvas(midlet);
		} else if (name.equals("Game2")) {
			next = new GameCanvas4(midlet);
		} else if (name.equals("Game3")) {
			next = new RaceCanvas(midlet);
		} else if (name.equals("Game4")) {
			next = new GameCanvas3(midlet);
		} else if (name.equals("Game5")) {
			next = new GameCanvas2(midlet);
		} else if (name.equals("over")) {
			next = new ResultCanvas(midlet);
		} else if (name.equals("退出游戏")) {
			// destroyApp closes the Player before notifyDestroyed ends the MIDlet; the return
			// skips setCurrent, since no screen follows.
			destroyApp(true);
			notifyDestroyed();
			return;
		}
		Display.getDisplay(midlet).setCurrent(next);
	}

	// Stops the board's timer.
	void stopTimer() {
		if (board != null) {
			board.stopTimer();
		}
	}

	// Plays a MIDI resource; -1 loops forever. Without a sound device the game goes on silent.
	void playSound(String path, int loopCount) {
		// Closes any previous sound first, so at most one Player is open. If createPlayer fails,
		// the field is already null; if setLoopCount or start fails, the catch closes the new
		// Player.
		releaseResources();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			releaseResources();
		}
	}

	/**
	 * Stops without closing, so player stays set and a later playSound or releaseResources still
	 * closes it; a failure to stop is ignored.
	 */
	void stopSound() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Setting player to null makes a second call do nothing, as happens when playSound's catch
	 * runs after a failed createPlayer.
	 */
	void releaseResources() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
