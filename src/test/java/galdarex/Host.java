package galdarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless runner and gives the tests a frame to
 * paint on.
 */
final class Host {
	private static MainMedlet midlet;

	static synchronized MainMedlet midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "galdarex.MainMedlet" });
			midlet = (MainMedlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static Displayable current() throws Exception {
		return Display.getDisplay(midlet()).getCurrent();
	}

	/** Waits up to the given time for a screen of the given class to become current. */
	static Displayable waitFor(Class screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return current();
	}

	static Graphics frame() {
		return Image.createImage(176, 220).getGraphics();
	}
}
