/*
 * Checks the last main menu entry: -1 wraps the selection from entry 0 to it, and 53 there ends
 * the MIDlet in MicroEmulator.
 */
package galdarex;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEntryEndsTheMidlet() throws Exception {
		MainMedlet midlet = Host.midlet();
		MainMenuCanvas menu = new MainMenuCanvas(midlet);
		menu.stopTimer();
		menu.keyPressed(-1);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		menu.keyPressed(53);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
