/*
 * Drives the in-game menu of GameCanvas with key presses and checks saving, sound toggling, help,
 * leaving to the main menu, and continuing a saved game from MainMenuCanvas. Each test builds a
 * game with Host, optionally fills it via gameInProgress, and then inspects the record store "j"
 * through GameSaveStore.loadState or checks the restored MainMedlet fields. Tests that need an
 * empty store first call deleteSave.
 */
package galdarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The in-game menu, save, sound, help, and continue from the main menu. */
public class SaveTest {

	/** Opens the menu on the board and confirms the entry at the given index. */
	private void menuEntry(GameCanvas board, int entry) {
		// The same key opens the menu in the bounds test below.
		board.keyPressed(-6);
		// Four upward presses cover the five entries (indexes 0 to 4, per the bounds test), so
		// counting down with 56 starts from the top whatever index the menu remembered.
		for (int i = 0; i < 4; i++) {
			board.keyPressed(50);
		}
		for (int i = 0; i < entry; i++) {
			board.keyPressed(56);
		}
		board.keyPressed(53);
	}

	/** A game in progress: the players spread over the loop with their own values. */
	private MainMedlet gameInProgress(int current) throws Exception {
		// Each player gets distinct values so a save/load mix-up between players shows: wealths
		// 100, 211, 322, 433; image indexes 5 down to 2; x offsets 3, 5, 7, 9.
		MainMedlet midlet = Host.newGame();
		for (int i = 0; i < 4; i++) {
			Hero hero = midlet.players[i];
			hero.wealth = 100 + i * 111;
			hero.imageIndex = 5 - i;
			hero.offsetX = 3 + 2 * i;
			hero.offsetY = 16;
			hero.lastDirection = 3;
			hero.direction = 3;
		}
		// Marks one map cell so the save can be checked to carry the map, not just the players.
		midlet.map[5][16] = 121;
		midlet.rounds = 7;
		midlet.current = current;
		return midlet;
	}

	private void deleteSave() throws Exception {
		// Started before the delete so the record-store calls run with a midlet up; a missing
		// store is ignored, so this works whether or not an earlier test saved.
		Host.midlet();
		try {
			RecordStore.deleteRecordStore("j");
		} catch (RecordStoreNotFoundException e) {
		}
	}

	@Test
	public void theMenuKeepsItsBoundsAndReturnsToTheStateBeforeIt() throws Exception {
		GameCanvas board = Host.board(Host.newGame());
		board.state = board.wait;
		board.keyPressed(-6);
		assertEquals(board.menu, board.state);
		// Moving up from index 0 stays at 0, and six presses down stop at 4, showing the index is
		// clamped at both ends.
		board.keyPressed(-1);
		assertEquals(0, board.menuIndex);
		for (int i = 0; i < 6; i++) {
			board.keyPressed(-2);
		}
		assertEquals(4, board.menuIndex);
		Host.paint(board, 1);
		board.keyPressed(-7);
		assertEquals(board.wait, board.state);

		board.keyPressed(-6);
		board.keyPressed(50);
		board.keyPressed(50);
		board.keyPressed(50);
		board.keyPressed(50);
		// The bounds test closes the reopened menu from index 0 and returns to the waiting state,
		// the same as cancelling.
		board.keyPressed(-5);
		assertEquals(board.wait, board.state);
	}

	@Test
	public void saveWritesTheWholeGameAndASecondSaveOverwritesIt() throws Exception {
		deleteSave();
		MainMedlet midlet = gameInProgress(2);
		GameCanvas board = Host.board(midlet);
		board.state = board.wait;
		menuEntry(board, 1);
		assertEquals(board.saveSet, board.state);
		assertTrue(Host.text(board).indexOf("保存成功\n") >= 0);
		Host.paint(board, 7);
		assertEquals(board.wait, board.state);

		// Changed after the first save; finding 4321 and round 6 in the store proves the second
		// save replaced the first.
		midlet.players[3].wealth = 4321;
		midlet.rounds = 6;
		menuEntry(board, 1);
		GameSaveStore store = new GameSaveStore();
		assertTrue(store.loadState());
		assertArrayEquals(new int[] { 100, 211, 322, 4321 }, store.wealths);
		assertArrayEquals(new int[] { 5, 4, 3, 2 }, store.imageIndexes);
		assertArrayEquals(new int[] { 3, 5, 7, 9 }, store.offsetXs);
		assertArrayEquals(new int[] { 16, 16, 16, 16 }, store.offsetYs);
		assertArrayEquals(new int[] { 3, 3, 3, 3 }, store.lastDirections);
		assertArrayEquals(new int[] { 3, 3, 3, 3 }, store.directions);
		assertEquals(2, store.current);
		assertEquals(6, store.round);
		assertEquals(121, store.board[5][16]);
		// An untouched cell of the starting map, checking the whole map is written and not only
		// edited cells.
		assertEquals(50, store.board[23][14]);
		RecordStore records = RecordStore.openRecordStore("j", false);
		// Only one record exists, so saving rewrites rather than appends.
		assertEquals(1, records.getNumRecords());
		records.closeRecordStore();
	}

	@Test
	public void continueResumesTheSavedGame() throws Exception {
		deleteSave();
		MainMedlet midlet = gameInProgress(0);
		GameCanvas board = Host.board(midlet);
		board.state = board.wait;
		menuEntry(board, 1);
		// Entry 4 leaves for the main menu, which resets rounds to 20; the map is then wiped so
		// only loading can bring back the 121.
		menuEntry(board, 4);
		assertTrue(Host.waitFor(MainMenuCanvas.class) instanceof MainMenuCanvas);
		assertEquals(20, midlet.rounds);
		midlet.map = new int[28][22];

		MainMenuCanvas menu = (MainMenuCanvas) Host.current();
		Host.stop(menu);
		// Selects the second main-menu entry, the continue option.
		menu.keyPressed(56);
		menu.keyPressed(53);
		assertTrue(Host.waitFor(GameCanvas.class) instanceof GameCanvas);
		assertSame(midlet.board, Host.current());
		Host.stop(midlet.board);
		assertEquals("waits for the human's roll", midlet.board.wait, midlet.board.state);
		assertTrue(midlet.resumeGame);
		assertEquals(7, midlet.rounds);
		assertEquals(0, midlet.current);
		assertEquals(121, midlet.map[5][16]);
		for (int i = 0; i < 4; i++) {
			Hero hero = midlet.players[i];
			assertEquals(100 + i * 111, hero.wealth);
			assertEquals(5 - i, hero.imageIndex);
			assertEquals(3 + 2 * i, hero.offsetX);
			assertEquals(16, hero.offsetY);
			assertEquals(3, hero.direction);
			assertEquals(i > 0, hero.isAi);
			// The title follows the saved image index, so names are rebuilt from it on load.
			assertEquals(midlet.names[5 - i], hero.title);
		}
		midlet.board.keyPressed(53);
		assertEquals(midlet.board.roll, midlet.board.state);

		// A computer player's saved turn goes on by itself.
		midlet.current = 2;
		// A board built when a computer player holds the turn starts idle instead of waiting for a
		// key.
		assertEquals(midlet.board.idle, Host.board(midlet).state);
	}

	@Test
	public void continueWithoutAWholeSaveLeavesTheMenu() throws Exception {
		MainMedlet midlet = Host.midlet();
		deleteSave();
		assertFalse(new GameSaveStore().loadState());
		GameCanvas before = midlet.board;
		MainMenuCanvas menu = new MainMenuCanvas(midlet);
		menu.stopTimer();
		menu.selectedIndex = 1;
		menu.keyPressed(53);
		assertSame(before, midlet.board);
		assertFalse(midlet.resumeGame);

		RecordStore records = RecordStore.openRecordStore("j", true);
		// Even with a store present, a single 100-byte record is not accepted as a whole save.
		records.addRecord(new byte[100], 0, 100);
		records.closeRecordStore();
		assertFalse(new GameSaveStore().loadState());
	}

	@Test
	public void soundTurnsOffAndOnAndHelpReturnsToTheMenu() throws Exception {
		MainMedlet midlet = Host.newGame();
		GameCanvas board = Host.board(midlet);
		board.state = board.wait;
		// Entry 2 toggles sound and the menu stays on it, so 53 toggles it back.
		menuEntry(board, 2);
		assertFalse(midlet.soundOn);
		assertTrue(Host.text(board).indexOf("声音/关\n") >= 0);
		board.keyPressed(53);
		assertTrue(midlet.soundOn);
		assertTrue(Host.text(board).indexOf("声音/开\n") >= 0);

		board.keyPressed(56);
		board.keyPressed(53);
		assertEquals(board.help, board.state);
		assertTrue(Host.text(board).indexOf("游戏帮助\n") >= 0);
		// Opening the menu is ignored while help shows; each -7 steps back one level.
		board.keyPressed(-6);
		assertEquals(board.help, board.state);
		board.keyPressed(-7);
		assertEquals(board.menu, board.state);
		board.keyPressed(-7);
		assertEquals(board.wait, board.state);
	}

	@Test
	public void backToTheMainMenuEndsTheGame() throws Exception {
		MainMedlet midlet = gameInProgress(3);
		Hero old = midlet.players[0];
		GameCanvas board = Host.board(midlet);
		menuEntry(board, 4);
		assertTrue(Host.waitFor(MainMenuCanvas.class) instanceof MainMenuCanvas);
		Host.stop(Host.current());
		// Leaving creates new players and resets the turn to 0 and rounds to 20.
		assertNotSame(old, midlet.players[0]);
		assertEquals(0, midlet.current);
		assertEquals(20, midlet.rounds);
	}
}
