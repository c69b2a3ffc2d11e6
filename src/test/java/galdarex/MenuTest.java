/*
 * Drives the screens that lead to a game, with each screen's timer stopped and keys pressed
 * directly. Screen changes go through showScreen on the shared MIDlet, so a test waits for the
 * next screen and stops its timer. The last test walks both map loops with the board's own move
 * rule, checking that each stop is a bank, an advance point or an unowned hall.
 */
package galdarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu, map select and role select: a new game up to the board. */
public class MenuTest {

	@Test
	public void mainMenuWrapsAndShowsHelpAndAbout() throws Exception {
		MainMenuCanvas menu = new MainMenuCanvas(Host.midlet());
		menu.stopTimer();
		// The five entries wrap both ways: -1 from entry 0 gives 4, and 56 from entry 4 gives 0.
		menu.keyPressed(-1);
		assertEquals(4, menu.selectedIndex);
		menu.keyPressed(56);
		assertEquals(0, menu.selectedIndex);
		menu.keyPressed(-2);
		menu.keyPressed(56);
		// Entry 2 opens screen state 1, which ignores 53 and leaves on -7; entry 3 opens state 2
		// on -5.
		menu.keyPressed(53);
		assertEquals(1, menu.screenState);
		Host.paint(menu, 1);
		menu.keyPressed(53);
		assertEquals(1, menu.screenState);
		menu.keyPressed(-7);
		assertEquals(0, menu.screenState);
		menu.keyPressed(-2);
		menu.keyPressed(-5);
		assertEquals(2, menu.screenState);
		Host.paint(menu, 1);
		menu.keyPressed(-7);
		assertEquals(0, menu.screenState);
	}

	@Test
	public void newGameStartsFreshOnTheMapSelect() throws Exception {
		MainMedlet midlet = Host.midlet();
		Hero old = midlet.players[0];
		midlet.current = 2;
		midlet.rounds = 3;
		midlet.income = 80;
		midlet.resumeGame = true;
		MainMenuCanvas menu = new MainMenuCanvas(midlet);
		menu.stopTimer();
		// Entry 0 goes to map select, which resets the seats, turn, rounds, income and resume flag
		// set above.
		menu.keyPressed(53);
		assertTrue(Host.waitFor(MapSelectCanvas.class) instanceof MapSelectCanvas);
		assertNotSame(old, midlet.players[0]);
		assertEquals(0, midlet.current);
		assertEquals(20, midlet.rounds);
		assertEquals(0, midlet.income);
		assertFalse(midlet.resumeGame);
	}

	@Test
	public void mapSelectTogglesAndCopiesTheChosenMap() throws Exception {
		MainMedlet midlet = Host.midlet();
		MapSelectCanvas select = new MapSelectCanvas(midlet);
		select.stopTimer();
		// 54 and -4 choose map 2, and -3 chooses map 1.
		select.keyPressed(54);
		assertEquals(2, select.selectedMap);
		select.keyPressed(-3);
		assertEquals(1, select.selectedMap);
		select.keyPressed(-4);
		Host.paint(select, 1);
		select.keyPressed(53);
		// Each column is copied as a new array, so changes to the live board never reach the
		// template.
		for (int i = 0; i < 28; i++) {
			assertArrayEquals(midlet.alternateMap[i], midlet.map[i]);
			assertNotSame(midlet.alternateMap[i], midlet.map[i]);
		}
		// RoleSelectCanvas tells the maps apart by this cell.
		assertTrue(midlet.map[4][6] != midlet.defaultMap[4][6]);
		assertTrue(Host.waitFor(RoleSelectCanvas.class) instanceof RoleSelectCanvas);
		Host.stop(Host.current());

		// The select screen still takes keys after it is left: 52 goes back to map 1 and -5
		// confirms, copying defaultMap.
		select.keyPressed(52);
		select.keyPressed(-5);
		assertArrayEquals(midlet.defaultMap[4], midlet.map[4]);
	}

	@Test
	public void roleSelectTakesTheHumanThenThreeOpponentsAndOpensTheBoard() throws Exception {
		MainMedlet midlet = Host.newGame();
		for (int i = 0; i < 28; i++) {
			midlet.map[i] = (int[]) midlet.alternateMap[i].clone();
		}
		RoleSelectCanvas roles = new RoleSelectCanvas(midlet);
		roles.stopTimer();
		roles.keyPressed(53);
		assertEquals("the banner blocks keys", 0, roles.pickCount);
		// The banner still refuses keys after 15 frames; one more frame lets picks through.
		Host.paint(roles, 15);
		roles.keyPressed(53);
		assertEquals(0, roles.pickCount);
		Host.paint(roles, 1);

		roles.keyPressed(-2);
		roles.keyPressed(53);
		Hero human = midlet.players[0];
		assertEquals(2, human.imageIndex);
		assertFalse(human.isAi);
		// On the alternate map the human starts at (20, 14) with 500.
		assertEquals(20, human.offsetX);
		assertEquals(14, human.offsetY);
		assertEquals(500, human.wealth);

		Host.paint(roles, 16);
		roles.keyPressed(53);
		// A slot already picked is refused. After the human, picks fill seats 1 to 3 in order,
		// each seat with its own colour.
		assertEquals("a taken slot is refused", 1, roles.pickCount);
		roles.keyPressed(54);
		roles.keyPressed(53);
		roles.keyPressed(56);
		roles.keyPressed(53);
		roles.keyPressed(52);
		roles.keyPressed(53);
		assertEquals(4, roles.pickCount);
		roles.keyPressed(50);
		roles.keyPressed(50);
		roles.keyPressed(53);
		assertEquals("an empty slot after the fourth pick is refused", 4, roles.pickCount);
		assertEquals(3, midlet.players[1].imageIndex);
		assertEquals(5, midlet.players[2].imageIndex);
		assertEquals(4, midlet.players[3].imageIndex);
		int[] colours = { 0xff6b85, 0xe4b100, 0x3596 };
		for (int i = 1; i < 4; i++) {
			assertTrue(midlet.players[i].isAi);
			assertEquals(colours[i - 1], midlet.players[i].color);
			assertEquals(midlet.names[midlet.players[i].imageIndex], midlet.players[i].title);
		}

		// Twelve frames after the fourth pick, the board is shown and stored in midlet.board,
		// idle, with seat 0 to play.
		Host.paint(roles, 12);
		assertTrue(Host.waitFor(GameCanvas.class) instanceof GameCanvas);
		assertSame(midlet.board, Host.current());
		Host.stop(midlet.board);
		assertEquals(midlet.board.idle, midlet.board.state);
		assertEquals(0, midlet.current);
		assertTrue("the HUD shows the wealth and the rounds",
				Host.text(midlet.board).indexOf("500\n20\n") >= 0);
	}

	/** Walks each loop with the board's own move and turn rule, one full lap from its start. */
	@Test
	public void eachLoopClosesOnItselfThroughStopsOnly() throws Exception {
		MainMedlet midlet = Host.midlet();
		walkLoop(midlet, midlet.defaultMap, 23, 32);
		walkLoop(midlet, midlet.alternateMap, 20, 28);
	}

	/**
	 * Each stop puts the board in move with one step and paints six frames, enough for a two-cell
	 * step to reach result.
	 */
	private void walkLoop(MainMedlet midlet, int[][] map, int startX, int stops) throws Exception {
		Host.newGame();
		for (int i = 0; i < 28; i++) {
			midlet.map[i] = (int[]) map[i].clone();
		}
		Hero hero = midlet.players[0];
		hero.offsetX = startX;
		GameCanvas board = Host.board(midlet);
		int banks = 0;
		boolean[] kinds = new boolean[5];
		boolean advance = false;
		for (int stop = 1; stop <= stops; stop++) {
			board.state = board.move;
			board.moveStep = 1;
			hero.moving = true;
			Host.paint(board, 6);
			assertEquals(board.result, board.state);
			int cell = midlet.map[hero.offsetX][hero.offsetY];
			assertTrue("stop " + hero.offsetX + "," + hero.offsetY + " holds " + cell,
					cell == 50 || cell == 0 || (cell >= 800 && cell <= 840 && cell % 10 == 0));
			if (cell == 50) {
				banks++;
			} else if (cell == 0) {
				advance = true;
			} else {
				kinds[board.getKind(cell)] = true;
			}
			// The start is revisited only on the final stop, so the count covers exactly one full
			// lap.
			assertTrue(stop == stops || hero.offsetX != startX || hero.offsetY != 14);
		}
		assertEquals(startX, hero.offsetX);
		assertEquals(14, hero.offsetY);
		assertEquals(0, hero.direction);
		assertTrue(advance);
		for (int k = 0; k < 5; k++) {
			assertTrue(kinds[k]);
		}
		assertTrue(banks > 0);
		// Only banks change wealth on the lap: each bank stopped on adds 200, the start bank
		// included as the last stop.
		assertEquals("+200 a bank passed", 500 + 200 * banks, hero.wealth);
	}
}
