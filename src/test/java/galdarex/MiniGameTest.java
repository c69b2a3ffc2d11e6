package galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The five mini games, opened by paying rent on the board, and the way back to it. */
public class MiniGameTest {
	static final int HUMAN = 0;
	static final int COMPUTER = 1;
	static final int SKIP = 2;

	/**
	 * Puts the current player on the hall, lets the board's flash open the hall's game, and plays
	 * it the given way until the game switches back to the board. Returns the game.
	 */
	private Canvas play(MainMedlet midlet, int hall, Class screen, int way) throws Exception {
		Hero hero = midlet.players[midlet.current];
		midlet.map[hero.offsetX][hero.offsetY] = hall;
		GameCanvas old = Host.board(midlet);
		midlet.board = old;
		old.state = old.flash;
		Host.paint(old, 12);
		Canvas game = (Canvas) Host.waitFor(screen);
		assertTrue(screen.isInstance(game));
		Host.stop(game);
		if (way != COMPUTER) {
			Host.key(game, way == HUMAN ? 53 : -7);
		}
		for (int i = 0; i < 3000 && midlet.board == old; i++) {
			if (way == HUMAN) {
				Host.key(game, 53);
			} else if (way == SKIP) {
				Thread.sleep(2);
				Host.key(game, -7);
			}
			Host.paint(game, 1);
		}
		assertNotSame("back on the board", old, midlet.board);
		Host.stop(midlet.board);
		return game;
	}

	/** The income moved, the board in its arrive state says its line and passes the turn. */
	private void backOnTheBoard(MainMedlet midlet, int player, int owner) throws Exception {
		int income = midlet.income;
		assertEquals(500 + income, midlet.players[player].wealth);
		for (int i = 0; i < 4; i++) {
			if (i != player) {
				assertEquals(i == owner ? 500 - income : 500, midlet.players[i].wealth);
			}
		}
		GameCanvas board = midlet.board;
		assertEquals(board.arrive, board.state);
		String line = board.action[midlet.players[player].imageIndex][income > 0 ? 1 : 2];
		assertTrue(Host.text(board).indexOf(line + "\n") >= 0);
		Host.paint(board, 16);
		assertEquals(board.idle, board.state);
		assertEquals(player + 1, midlet.current);
		assertEquals(0, midlet.income);
	}

	/** The income each game fixes from its own final count. */
	private int income(Canvas game) {
		if (game instanceof BetCanvas) {
			return ((BetCanvas) game).multiplier * 40;
		} else if (game instanceof GameCanvas4) {
			return ((GameCanvas4) game).chips * 40;
		} else if (game instanceof GameCanvas3) {
			return ((GameCanvas3) game).chips * 40;
		} else if (game instanceof GameCanvas2) {
			return ((GameCanvas2) game).winnings;
		}
		RaceCanvas race = (RaceCanvas) game;
		return race.chosen == race.winner ? 80 * race.odds[race.chosen] : 0;
	}

	/** The human plays on player 2's hall of the kind, then a computer on player 3's. */
	private void playedByBoth(int kind, Class screen) throws Exception {
		MainMedlet midlet = Host.newGame();
		Canvas game = play(midlet, 200 + kind * 10, screen, HUMAN);
		assertEquals(income(game), midlet.income);
		backOnTheBoard(midlet, 0, 1);

		midlet = Host.newGame();
		midlet.current = 1;
		game = play(midlet, 300 + kind * 10, screen, COMPUTER);
		assertEquals(income(game), midlet.income);
		backOnTheBoard(midlet, 1, 2);
	}

	@Test
	public void poker() throws Exception {
		playedByBoth(0, GameCanvas3.class);
	}

	@Test
	public void pinball() throws Exception {
		playedByBoth(1, BetCanvas.class);
	}

	@Test
	public void slotMachine() throws Exception {
		playedByBoth(2, GameCanvas4.class);
	}

	@Test
	public void horseRace() throws Exception {
		playedByBoth(3, RaceCanvas.class);
	}

	@Test
	public void lottery() throws Exception {
		playedByBoth(4, GameCanvas2.class);
	}

	/**
	 * A computer player's game skipped to its result, the key held down to the end; owner 8 pays
	 * nobody. The skip draws once, a loss takes a chip from the two staked, and the race pays on
	 * the horses shown.
	 */
	@Test
	public void theRightSoftKeySkipsAComputersGameAndNobodyPaysForAnUnownedHall() throws Exception {
		Class[] screens = { GameCanvas3.class, BetCanvas.class, GameCanvas4.class, RaceCanvas.class,
				GameCanvas2.class };
		for (int kind = 0; kind < 5; kind++) {
			MainMedlet midlet = Host.newGame();
			midlet.current = 2;
			Canvas game = play(midlet, 800 + kind * 10, screens[kind], SKIP);
			if (kind < 4) {
				assertEquals(income(game), midlet.income);
			}
			if (kind < 3) {
				int chips = midlet.income / 40;
				assertTrue(chips + " chips", chips == 1 || chips > 2 && chips < 7);
			}
			backOnTheBoard(midlet, 2, -1);
		}
	}

	@Test
	public void stakeAndRoundsComeFromTheHallsLevelDigit() throws Exception {
		MainMedlet midlet = Host.newGame();
		midlet.map[23][14] = 213;
		BetCanvas pinball = new BetCanvas(midlet);
		pinball.stopTimer();
		assertEquals(8, pinball.multiplier);
		assertEquals(8, pinball.turnsLeft);
		GameCanvas4 slots = new GameCanvas4(midlet);
		slots.stopTimer();
		assertEquals(8, slots.chips);
		assertEquals(8, slots.spinsLeft);
		GameCanvas3 poker = new GameCanvas3(midlet);
		poker.stopTimer();
		assertEquals(8, poker.chips);
		assertEquals(8, poker.rollsLeft);
		GameCanvas2 lottery = new GameCanvas2(midlet);
		lottery.stopTimer();
		assertEquals(8, lottery.roundsLeft);

		RaceCanvas race = new RaceCanvas(midlet);
		race.stopTimer();
		race.state = race.RACE_STATE;
		race.running = false;
		race.chosen = 3;
		race.winner = 3;
		race.settle = true;
		Host.paint(race, 1);
		assertEquals(4 * 80 * race.odds[3], midlet.income);
		race.winner = 2;
		race.settle = true;
		Host.paint(race, 1);
		assertEquals(0, midlet.income);

		// A computer's skip while the winner is on show pays on that winner.
		midlet.current = 1;
		race.cursor = 3;
		race.winner = 3;
		for (int i = 0; i < 5; i++) {
			race.showResult = false;
			race.showWinner = true;
			Thread.sleep(2);
			race.keyPressed(-7);
			assertEquals(4 * 80 * race.odds[3], midlet.income);
		}
	}
}
