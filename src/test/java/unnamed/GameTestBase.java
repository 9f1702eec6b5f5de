package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import app.core.AppManager;

/**
 * Starts lhpMIDlet in MicroEmulator's headless device and drives its canvas with the phone keys.
 * hold() stops the canvas thread; frame() then runs a frame as run() does, so play is stepped.
 */
public abstract class GameTestBase {

	protected lhpMIDlet midlet;
	protected lhpcanvas canvas;
	private Graphics graphics;
	/** The image that frame() and pixels() paint into. */
	protected Image screen;
	/** The loading bar's values, as seen while the MIDlet started. */
	protected final List<Integer> loadingBars = new ArrayList<Integer>();

	@Before
	public void startMidlet() throws Exception {
		launch(null);
	}

	/** The host starts the MIDlet again, with the record stores of the run before. */
	protected void restart() throws Exception {
		launch((Common) MIDletBridge.getMicroEmulator());
	}

	private void launch(Common host) throws Exception {
		// The AppManager flags are static and outlive a MIDlet, so they are cleared before every
		// launch.
		AppManager.started = false;
		AppManager.quitting = false;
		AppManager.reset();
		if (host == null) {
			// The MIDlet is loaded with the system class loader, which the casts to lhpMIDlet and
			// lhpcanvas below rely on.
			Headless.main(new String[] {"--usesystemclassloader", "unnamed.lhpMIDlet"});
		} else {
			host.initMIDlet(true);
		}
		midlet = (lhpMIDlet) AppManager.midlet;
		canvas = (lhpcanvas) get(midlet, "canvas");
		loadingBars.clear();
		// Waits up to about 10 s (2000 x 5 ms) for state 1, recording each distinct bar value on
		// the way.
		for (int i = 0; i < 2000 && intOf("state") != 1; i++) {
			if (!loadingBars.contains(get(canvas, "barUnits"))) {
				loadingBars.add((Integer) get(canvas, "barUnits"));
			}
			Thread.sleep(5);
		}
	}

	@After
	public void stopMidlet() throws Exception {
		// The thread is stopped first; destroyApp runs only while the MIDlet still has a context,
		// since an exit test may already have ended it.
		canvas.stopThread();
		if (MIDletBridge.getMIDletContext(midlet) != null) {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		}
	}

	/** Stops the canvas thread and waits for its last frame to end. */
	protected void hold() throws Exception {
		Thread thread = (Thread) get(canvas, "gameThread");
		canvas.stopThread();
		if (thread != null) {
			// A bounded wait, so a thread that does not end costs 2 s instead of the whole run.
			thread.join(2000);
		}
		// An off-screen image the size of the canvas, so stepped frames paint without the display.
		screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		graphics = screen.getGraphics();
	}

	/** Runs frames as run() does after loading: tick unless a key is being handled, then paint. */
	protected void frame(int frames) throws Exception {
		for (int i = 0; i < frames; i++) {
			if (!((Boolean) get(canvas, "handlingKey")).booleanValue()) {
				call("tick");
			}
			canvas.paint(graphics);
		}
	}

	/** Paints one frame with no tick and returns its pixels. */
	protected int[] pixels() {
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[screen.getWidth() * screen.getHeight()];
		screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		return rgb;
	}

	protected void key(int code) throws Exception {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		frame(1);
	}

	/** Presses fire until no action runs and no message shows. */
	protected void settle() throws Exception {
		// There is no bound: each press of 5 must eventually end the action or the message.
		while (intOf("action") > 0 || intOf("messageTimer") > 0) {
			// 53 is Canvas.KEY_NUM5.
			key(53);
		}
	}

	/** Opens the in-game menu. */
	protected void menu() throws Exception {
		settle();
		key(53);
	}

	/** The message shown, its wrapped lines joined. */
	protected String message() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < intOf("lineCount"); i++) {
			text.append(((String[]) get(canvas, "lines"))[i]);
		}
		return text.toString();
	}

	/** Holds a key down while the player walks the given number of cells, walkFrames frames each. */
	protected void go(int code, int steps) throws Exception {
		canvas.keyPressed(code);
		// Example: 3 cells at 4 walkFrames is 12 frames with the key held.
		frame(steps * intOf("walkFrames"));
		canvas.keyReleased(code);
		frame(1);
	}

	/** Moves the menu cursor to the item with this label and presses 5. */
	protected void choose(String label) throws Exception {
		String[] labels = (String[]) get(canvas, "itemLabels");
		int item = -1;
		// Only items 0 to maxCursor are searched; entries of itemLabels past maxCursor are
		// ignored.
		for (int i = 0; i <= intOf("maxCursor") && item < 0; i++) {
			if (label.equals(labels[i])) {
				item = i;
			}
		}
		if (item < 0) {
			throw new AssertionError("no item " + label + " on screen " + intOf("screenState"));
		}
		while (intOf("cursor") < item) {
			// Key 8 (56) raises the cursor and key 2 (50) lowers it, one item per press.
			key(56);
		}
		while (intOf("cursor") > item) {
			key(50);
		}
		key(53);
	}

	/** From the title screen into play at home. */
	protected void newGame(String sex, String character, String appartment) throws Exception {
		hold();
		// Key 1 leaves the title for the title menu, state 9.
		key(49);
		choose("new game");
		choose(sex);
		choose(character);
		choose(appartment);
	}

	/** From the start of a furnished home, out of the door into the location chooser. */
	protected void toDoor() throws Exception {
		// These key and cell counts fit only the start and layout of a furnished home.
		go(54, 1);
		go(56, 8);
		go(54, 6);
		go(56, 3);
	}

	/** From the start of a furnished home to the office, facing its boss. */
	protected void toBoss() throws Exception {
		toDoor();
		choose("office");
		go(50, 3);
		go(54, 1);
	}

	protected int intOf(String name) throws Exception {
		return ((Number) get(canvas, name)).intValue();
	}

	protected int[] ints(String name) throws Exception {
		return (int[]) get(canvas, name);
	}

	protected static Object get(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not at inherited fields.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	protected void set(String name, Object value) throws Exception {
		Field field = lhpcanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(canvas, value);
	}

	protected Object call(String name, Object... args) throws Exception {
		for (Method method : lhpcanvas.class.getDeclaredMethods()) {
			// Matches by name and argument count only, so the first method with that many
			// parameters is called; boxed arguments are unboxed by invoke.
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
