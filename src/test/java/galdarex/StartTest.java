/*
 * Checks that after start-up the main menu is showing and every image MainMedlet is expected to
 * hold has loaded.
 */
package galdarex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashAndLoadingLeadToTheMainMenuWithEveryImageLoaded() throws Exception {
		MainMedlet midlet = Host.midlet();
		assertTrue(Host.current() instanceof MainMenuCanvas);
		// Counts match the arrays' expected sizes: 51 tiles, 8 HUD and per-role images for 6
		// roles, 5 of each other set.
		for (int i = 0; i < 51; i++) {
			assertNotNull(midlet.tileImages[i]);
		}
		for (int i = 0; i < 8; i++) {
			assertNotNull(midlet.hudImages[i]);
			for (int r = 0; r < 6; r++) {
				assertNotNull(midlet.roleImages[r][i]);
			}
		}
		for (int i = 0; i < 5; i++) {
			assertNotNull(midlet.bImages[i]);
			assertNotNull(MainMedlet.horseImages[i]);
		}
		// Reflection also catches any single Image field, static or not, that the loops above do
		// not list.
		Field[] fields = MainMedlet.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Image.class) {
				fields[i].setAccessible(true);
				assertNotNull(fields[i].getName(), fields[i].get(midlet));
			}
		}
	}
}
