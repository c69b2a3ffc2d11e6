/*
 * Drives GameCanvas by hand on the shared MIDlet. Each test starts from Host.newGame and builds a
 * board with its timer stopped, then calls keyPressed and paints frames itself, setting
 * board.state directly to enter the state under test. The tests pin a turn from idle through roll,
 * move and result, the digit packing of cell values, and the costs of buying, upgrading, take-over
 * and rent. They also cover how turns, rounds and the ranked result screen follow on.
 */
package galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimerTask;

import org.junit.Test;

/** Board turns on GameCanvas, and the result screen. */
public class BoardTest {

	/** Paints until the board leaves the given state, at most 300 frames. */
	private void paintWhile(GameCanvas board, int state) throws Exception {
		// The 300-frame cap turns a board that never leaves the state into a failed assert instead
		// of a hang.
		for (int i = 0; i < 300 && board.state == state; i++) {
			Host.paint(board, 1);
		}
	}

	/** Puts the current player on a cell of the given value and paints the choice state once. */
	private GameCanvas choice(MainMedlet midlet, int cell) throws Exception {
		// Writes the cell under the current seat so the choice state acts on that hall; every seat
		// starts at (23, 14).
		Hero hero = midlet.players[midlet.current];
		midlet.map[hero.offsetX][hero.offsetY] = cell;
		GameCanvas board = Host.board(midlet);
		board.state = board.choice;
		Host.paint(board, 1);
		return board;
	}

	@Test
	public void theHumanRollsAndMovesTwoCellsAStepAlongTheLoop() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = Host.board(midlet);
		// 53 is the 5 key. In idle it does not roll; the board stays idle until its talk dialog
		// has been painted through.
		board.keyPressed(53);
		assertEquals("the talk dialog comes first", board.idle, board.state);
		paintWhile(board, board.idle);
		assertEquals(board.wait, board.state);
		board.keyPressed(53);
		assertEquals(board.roll, board.state);
		// The roll adds one to moveStep, so steps is the number of moves made.
		int steps = board.moveStep + 1;
		paintWhile(board, board.roll);
		assertEquals(board.move, board.state);
		assertEquals(steps, board.moveStep);
		paintWhile(board, board.move);
		assertEquals(board.result, board.state);
		Hero hero = midlet.players[0];
		// From (23, 14) the first step reaches the corner (23, 16), then the loop turns left.
		assertEquals(steps == 1 ? 23 : 25 - 2 * steps, hero.offsetX);
		assertEquals(16, hero.offsetY);
		assertEquals("turned at the corner", 3, hero.direction);
	}

	@Test
	public void aComputerPlayerRollsByItself() throws Exception {
		MainMedlet midlet = Host.newGame();
		midlet.current = 1;
		GameCanvas board = Host.board(midlet);
		paintWhile(board, board.idle);
		assertEquals(board.roll, board.state);
		paintWhile(board, board.roll);
		paintWhile(board, board.move);
		assertEquals(board.result, board.state);
		assertEquals(16, midlet.players[1].offsetY);
	}

	@Test
	public void cellValuesPackOwnerKindAndLevel() throws Exception {
		GameCanvas board = Host.board(Host.newGame());
		// Digits are owner, kind and level, and the owner digit is seat + 1. So 213 is seat 1's
		// kind 1 hall at level 3, and 840 is an unowned kind 4 hall.
		assertEquals(2, board.getOwner(213));
		assertEquals(1, board.getKind(213));
		assertEquals(3, board.getLevel(213));
		assertEquals(8, board.getOwner(840));
		assertEquals(4, board.getKind(840));
		assertEquals(0, board.getLevel(840));
	}

	@Test
	public void aBankEndsTheTurnAndAnAdvancePointRollsAgain() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = Host.board(midlet);
		board.state = board.result;
		// (23, 14) holds a bank (50) on the default map, so result ends the turn and seat 1 goes
		// to idle.
		paintWhile(board, board.result);
		assertEquals(board.idle, board.state);
		assertEquals(1, midlet.current);

		// An advance point instead moves the same seat again, with a fresh roll of 1 to 7 steps.
		midlet.map[23][14] = 0;
		board.state = board.result;
		paintWhile(board, board.result);
		assertEquals(board.move, board.state);
		assertEquals(1, midlet.current);
		assertTrue(board.moveStep >= 1 && board.moveStep <= 7);
	}

	@Test
	public void theHumanBuysAnUnownedHallOrRefusesAndPaysRentToNobody() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = choice(midlet, 810);
		// Buying the level 0 hall costs 100 (500 to 400) and writes 110: owner 1 for seat 0, kind
		// 1, level 0.
		board.keyPressed(53);
		assertEquals(400, midlet.players[0].wealth);
		assertEquals(110, midlet.map[23][14]);
		assertEquals(board.idle, board.state);
		assertEquals(1, midlet.current);

		midlet.current = 0;
		board = choice(midlet, 830);
		// 54 moves the choice to refuse. The refused 830 costs 180 rent (500 to 320), which no
		// seat receives, and flash then opens the mini game.
		board.keyPressed(54);
		board.keyPressed(53);
		assertEquals(320, midlet.players[0].wealth);
		assertEquals(500, midlet.players[1].wealth);
		assertEquals(830, midlet.map[23][14]);
		assertEquals(board.flash, board.state);
	}

	@Test
	public void theOwnerUpgradesWhileRichEnoughAndBelowLevelTwo() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = choice(midlet, 110);
		// The upgrade from level 0 to 1 costs 200: wealth goes from 500 to 300 and the cell from
		// 110 to 111.
		board.keyPressed(53);
		assertEquals(300, midlet.players[0].wealth);
		assertEquals(111, midlet.map[23][14]);

		midlet.current = 0;
		board = choice(midlet, 111);
		assertEquals("300 is not above the 300 price", board.idle, board.state);
		assertEquals(1, midlet.current);

		midlet.current = 0;
		midlet.players[0].wealth = 1000;
		board = choice(midlet, 112);
		assertEquals("no upgrade past level 2", board.idle, board.state);
		assertEquals(112, midlet.map[23][14]);
	}

	@Test
	public void theHumanTakesOverAHallOrPaysItsRentToTheOwner() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = choice(midlet, 211);
		// Taking over seat 1's level 1 hall costs 400: 500 to 100, paid to seat 1 (now 900), and
		// the owner digit becomes 1.
		board.keyPressed(53);
		assertEquals(100, midlet.players[0].wealth);
		assertEquals(900, midlet.players[1].wealth);
		assertEquals(111, midlet.map[23][14]);

		midlet.current = 0;
		board = choice(midlet, 311);
		// -4 then -5 refuses, and the rent of 160 takes the human from 100 to -60, below zero.
		board.keyPressed(-4);
		board.keyPressed(-5);
		assertEquals(-60, midlet.players[0].wealth);
		assertEquals(660, midlet.players[2].wealth);
		assertEquals(board.flash, board.state);

		// Too poor to take over a level 2 hall: 240 rent at once.
		midlet.players[0].wealth = 500;
		board = choice(midlet, 412);
		assertEquals(260, midlet.players[0].wealth);
		assertEquals(740, midlet.players[3].wealth);
		assertEquals(board.flash, board.state);
	}

	@Test
	public void payingRentOpensTheHallsMiniGame() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = choice(midlet, 230);
		board.keyPressed(54);
		board.keyPressed(53);
		Host.paint(board, 12);
		// The kind digit 3 in 230 opens RaceCanvas; Host.stop halts its timer so it does not run
		// on into later tests.
		assertTrue(Host.waitFor(RaceCanvas.class) instanceof RaceCanvas);
		Host.stop(Host.current());
	}

	@Test
	public void computerPlayersBuyUpgradeAndPayRentByThemselves() throws Exception {
		MainMedlet midlet = Host.newGame();
		midlet.current = 1;
		GameCanvas board = choice(midlet, 820);
		// A computer decides by itself while the choice state is painted: it buys 820 for 100 (500
		// to 400, cell 220), and the turn passes to seat 2.
		paintWhile(board, board.choice);
		assertEquals(400, midlet.players[1].wealth);
		assertEquals(220, midlet.map[23][14]);
		assertEquals(2, midlet.current);

		midlet.current = 1;
		board = choice(midlet, 220);
		paintWhile(board, board.choice);
		assertEquals(200, midlet.players[1].wealth);
		assertEquals(221, midlet.map[23][14]);

		midlet.current = 1;
		// A computer on the human's hall 120 pays 80 rent (200 to 120, seat 0 up to 580) instead
		// of taking the hall over.
		board = choice(midlet, 120);
		assertEquals("no take-over by a computer", board.flash, board.state);
		assertEquals(120, midlet.players[1].wealth);
		assertEquals(580, midlet.players[0].wealth);
	}

	@Test
	public void theTurnPassesRoundByRoundUntilTheResultScreen() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = Host.board(midlet);
		for (int i = 1; i <= 4; i++) {
			// Four passes wrap the turn 1, 2, 3, 0 and take rounds from 20 to 19.
			board.nextPlayer();
			assertEquals(i % 4, midlet.current);
		}
		assertEquals(19, midlet.rounds);
		midlet.rounds = 1;
		midlet.current = 3;
		// From seat 3 with one round left, the pass takes rounds to 0 and the result screen shows.
		board.nextPlayer();
		assertEquals(0, midlet.rounds);
		assertTrue(Host.waitFor(ResultCanvas.class) instanceof ResultCanvas);
		Host.stop(Host.current());
	}

	@Test
	public void theResultScreenRanksByWealthAndAKeyReturnsToTheMainMenu() throws Exception {
		MainMedlet midlet = Host.newGame();
		int[] wealth = { 300, 900, 100, 600 };
		for (int i = 0; i < 4; i++) {
			midlet.players[i].wealth = wealth[i];
		}
		midlet.board = new GameCanvas(midlet);
		ResultCanvas result = new ResultCanvas(midlet);
		result.stopTimer();
		// Constructing ResultCanvas reordered players by wealth, high to low, so seat 2 now holds
		// the human (300) and the character indexes follow.
		int[] ranked = { 900, 600, 300, 100 };
		int[] characters = { 1, 3, 0, 2 };
		for (int i = 0; i < 4; i++) {
			assertEquals(ranked[i], midlet.players[i].wealth);
			assertEquals(characters[i], midlet.players[i].imageIndex);
			assertEquals(i != 2, midlet.players[i].isAi);
		}
		Host.paint(result, 1);
		result.keyPressed(-6);
		assertEquals(ResultCanvas.STATE_WIPE, result.viewState);
		try {
			// java.util.Timer.schedule throws IllegalStateException on a cancelled timer, which
			// proves the board's timer was stopped by the time the wipe began.
			midlet.board.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the board's timer runs on");
		} catch (IllegalStateException e) {
		}
		Host.paint(result, 13);
		assertTrue(Host.waitFor(MainMenuCanvas.class) instanceof MainMenuCanvas);
		Host.stop(Host.current());
	}
}
