/*
 * Checks AppManager against the running MIDlet: its screen stack and display, its full-screen, URL
 * and error calls, and its stream and Base64 helpers. The host shows screens on its own event
 * thread, so the display checks poll for the expected screen rather than reading it at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.EmptyStackException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.core.AppManager;

/** app.core.AppManager for its callers, with the game's MIDlet running in the host. */
public class AppManagerTest extends GameTestBase {

	@Test
	public void screenStackDisplayAndPlatformCalls() throws Exception {
		Display display = Display.getDisplay(midlet);
		Form form = new Form("form");
		Alert alert = new Alert("alert");
		AppManager.reset();
		assertNull(AppManager.getCurrentScreen(display));
		AppManager.setScreen(display, form);
		assertShown(display, form);
		assertSame(form, AppManager.getCurrentScreen(display));
		AppManager.popScreen();
		AppManager.setScreen(display, canvas);
		// With canvas and then alert pushed, the display is expected to keep showing form; popping
		// then leaves canvas as the current screen while the display shows alert.
		AppManager.setScreen(display, alert);
		assertShown(display, form);
		AppManager.popScreen();
		assertSame(canvas, AppManager.getCurrentScreen(display));
		assertShown(display, alert);
		AppManager.reset();
		assertNull(AppManager.getCurrentScreen(display));

		assertTrue(AppManager.enableFullScreen(canvas));
		assertTrue(AppManager.openUrl("http://localhost/"));
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		AppManager.showError("message", new Exception());
		// showError is expected to bring up an ERROR alert titled error; this waits at most 100
		// polls of 10 ms for it.
		for (int i = 0; i < 100 && !"error".equals(display.getCurrent().getTitle()); i++) {
			Thread.sleep(10);
		}
		Alert error = (Alert) display.getCurrent();
		assertEquals("error", error.getTitle());
		assertSame(AlertType.ERROR, error.getType());
	}

	/** The host shows a new screen on its own event thread, so this waits for it. */
	private static void assertShown(Display display, Displayable screen) throws InterruptedException {
		for (int i = 0; i < 100 && display.getCurrent() != screen; i++) {
			Thread.sleep(10);
		}
		assertSame(screen, display.getCurrent());
	}

	@Test
	public void aLoneAlertHasNoScreenToReturnTo() throws Exception {
		AppManager.reset();
		// Popping with the stack just reset is expected not to throw, yet popping a lone alert
		// throws EmptyStackException.
		AppManager.popScreen();
		AppManager.setScreen(Display.getDisplay(midlet), new Alert("alone"));
		try {
			AppManager.popScreen();
			fail();
		} catch (EmptyStackException expected) {
		}
	}

	@Test
	public void skipFullyReadsInChunksAndFailsOnAShortStream() throws Exception {
		byte[] data = new byte[72];
		data[71] = 7;
		// The stream covers bytes 1 to 71, so skipping 70 leaves only data[71], the 7; a skip of 0
		// moves nothing, and skipping 11 of 10 bytes throws EOFException.
		DataInputStream in = AppManager.createInputStream(data, 1, 71);
		AppManager.skipFully(in, 70);
		AppManager.skipFully(in, 0);
		assertEquals(7, in.readByte());
		try {
			AppManager.skipFully(AppManager.createInputStream(data, 0, 10), 11);
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void base64TablesAreEachOthersInverse() {
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/",
				new String(AppManager.base64Chars));
		// For each ASCII code, -1 must mean the character is not among the 64, and any other entry
		// must index back to that same character.
		for (int c = 0; c < 128; c++) {
			int value = AppManager.base64Lookup[c];
			assertTrue(value == -1 ? new String(AppManager.base64Chars).indexOf(c) < 0 : AppManager.base64Chars[value] == c);
		}
	}
}
