/*
 * Starts the MIDlet through GameTestBase and checks what the host sees: the loading bar, the title
 * menu, exit, and pause and resume. Tests that press keys call hold first, so the test steps the
 * frames instead of the canvas thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The MIDlet in its host: start, title menu, exit, pause and resume. */
public class HostTest extends GameTestBase {

	@Test
	public void startFillsTheLoadingBarThenShowsTheTitleWithItsMusic() throws Exception {
		// launch records each new barUnits value; at least four stages, each smaller than the one
		// before, show the bar counting down to 0.
		assertTrue("bar stages seen: " + loadingBars, loadingBars.size() >= 4);
		for (int i = 1; i < loadingBars.size(); i++) {
			assertTrue("bar stages seen: " + loadingBars, loadingBars.get(i) < loadingBars.get(i - 1));
		}
		assertEquals(1, intOf("state"));
		assertEquals(0, intOf("barUnits"));
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertEquals(1, ((lhppolysound) get(canvas, "polySound")).currentTrack);
		hold();
		frame(1);
	}

	@Test
	public void titleMenuOffersNewGameLoadSoundAndExit() throws Exception {
		hold();
		key(49);
		// Key 1 on the title opens state 9, whose first four labels form the title menu.
		assertEquals(9, intOf("state"));
		assertEquals(Arrays.asList("new game", "load", "sound", "exit game"),
				Arrays.asList((String[]) get(canvas, "itemLabels")).subList(0, 4));
		choose("load");
		assertEquals(42, intOf("screenState"));
		choose("<< back");
		choose("sound");
		choose("off");
		assertEquals(40, intOf("screenState"));
		assertFalse(((lhppolysound) get(canvas, "polySound")).enabled);
		choose("new game");
		assertEquals(41, intOf("screenState"));
	}

	@Test
	public void exitGameFromTheTitleMenuEndsTheMidlet() throws Exception {
		hold();
		key(49);
		choose("exit game");
		assertNull(MIDletBridge.getMIDletContext(midlet));
		assertTrue(app.core.AppManager.quitting);
	}

	@Test
	public void hostPauseStopsTheGameAndResumeRestartsIt() throws Exception {
		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		// After pauseApp the game thread is gone and animFrame stays fixed over 300 ms; startApp
		// must start a new thread that changes it again.
		host.pauseApp();
		assertNull(get(canvas, "gameThread"));
		Thread.sleep(300);
		int frame = intOf("animFrame");
		Thread.sleep(300);
		assertEquals(frame, intOf("animFrame"));
		host.startApp();
		Thread.sleep(300);
		assertTrue(frame != intOf("animFrame"));
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertNotNull(get(canvas, "gameThread"));
	}
}
