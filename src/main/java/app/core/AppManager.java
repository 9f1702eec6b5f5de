/*
 * Holds the application's shared static state: the MIDlet reference, start and quit flags, a stack
 * of pending screens with a depth counter, and Base64 tables built when the class loads. startGame
 * runs AppLifecycle initialization once, and shutdownOnce runs its shutdown only while started and
 * not yet quitting. setScreen shows a screen at once when the depth is zero and otherwise pushes
 * it, and popScreen later restores it. The remaining helpers switch a canvas to full screen, hand
 * a URL to the platform, show an error alert, and wrap or skip bytes read through DataInput.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.lhpMIDlet;

public class AppManager {

	public static MIDlet midlet;
	public static int buildId = 31998;
	public static GameScreen gameScreen;
	/**
	 * Screens parked while screenDepth is nonzero; popScreen pops them last-in first-out and
	 * expects any Alert to sit directly above the screen it should return to.
	 */
	private static Stack displayStack = new Stack();
	public static AppManager instance = new AppManager();
	public static boolean started = false;
	public static boolean quitting = false;
	private static Displayable currentScreen;
	/**
	 * While nonzero, setScreen queues instead of showing; popScreen decrements it and reset sets
	 * it back to zero.
	 */
	private static int screenDepth;
	/**
	 * Set by the first setScreen; until then getCurrentScreen answers null, which
	 * lhpMIDlet.showCanvas takes as the cue to build a new canvas.
	 */
	private static boolean screenActive;
	private static byte[] skipBuffer = new byte[32];
	/**
	 * Read once from the platform name; openUrl uses it to exit after a platform request even when
	 * the request did not ask for that.
	 */
	private static boolean sonyEricsson;
	public static final char[] base64Chars;
	public static final byte[] base64Lookup;

	static {
		// The property can be null on some devices, so the prefix test is guarded.
		String platform = System.getProperty("microedition.platform");
		if (platform != null && platform.startsWith("SonyEricsson")) {
			sonyEricsson = true;
		}
		// Base64 alphabet and its reverse lookup table (-1 for invalid characters)
		base64Chars = new char[64];
		// Fills positions 0-25 with A-Z, 26-51 with a-z, 52-61 with 0-9, then 62 with '+' and 63
		// with '/', ending at idx 64.
		int idx = 0;
		for (char c = 'A'; c <= 'Z'; ++c) {
			AppManager.base64Chars[idx++] = c;
		}
		for (char c = 'a'; c <= 'z'; ++c) {
			AppManager.base64Chars[idx++] = c;
		}
		for (char c = '0'; c <= '9'; ++c) {
			AppManager.base64Chars[idx++] = c;
		}
		AppManager.base64Chars[idx++] = '+';
		AppManager.base64Chars[idx++] = '/';
		// 128 slots cover every 7-bit character; only the 64 alphabet entries are overwritten, so
		// for example base64Lookup['a'] (97) becomes 26 and base64Lookup['/'] (47) becomes 63.
		base64Lookup = new byte[128];
		int i;
		for (i = 0; i < base64Lookup.length; ++i) {
			AppManager.base64Lookup[i] = -1;
		}
		for (i = 0; i < 64; ++i) {
			AppManager.base64Lookup[AppManager.base64Chars[i]] = (byte) i;
		}
	}

	public static void initResources() {
		AppLifecycle.initResources();
	}

	public static void initUi() {
		AppLifecycle.initUi();
	}

	/**
	 * quit calls destroyApp, which calls this, and then calls it again; setting quitting first
	 * makes the second call do nothing, and synchronized stops two threads from both passing the
	 * check. Before startGame has run it does nothing.
	 */
	public static synchronized void shutdownOnce() {
		if (AppManager.started && !AppManager.quitting) {
			AppManager.quitting = true;
			AppLifecycle.shutdown();
		}
	}

	/**
	 * Answers the last screen that setScreen made current, or null until setScreen has been called
	 * once; reset clears the stored screen but not the active flag, so afterwards it can answer
	 * null with the flag still set.
	 */
	public static Displayable getCurrentScreen(Display display) {
		Displayable screen;
		if (AppManager.screenActive) {
			screen = AppManager.currentScreen;
		} else {
			screen = null;
		}
		return screen;
	}

	/**
	 * At depth zero the screen becomes current through the MIDlet's own Display; at any greater
	 * depth it only waits on the stack until popScreen reaches it.
	 */
	public static void setScreen(Display display, Displayable screen) {
		AppManager.screenActive = true;
		if (AppManager.screenDepth == 0) {
			AppManager.currentScreen = screen;
			Display.getDisplay(midlet).setCurrent(screen);
		} else {
			displayStack.push(screen);
		}
	}

	public static void reset() {
		AppManager.screenDepth = 0;
		AppManager.currentScreen = null;
		displayStack.removeAllElements();
	}

	/**
	 * Pops the top screen and shows it; if the top is an Alert, one more element is popped as the
	 * screen to show once the alert closes. With an empty stack currentScreen stays null and the
	 * display is left alone. The depth is lowered in every case.
	 */
	public static void popScreen() {
		Display display = Display.getDisplay(midlet);
		AppManager.currentScreen = null;
		if (!displayStack.empty()) {
			AppManager.currentScreen = (Displayable) displayStack.pop();
			if (AppManager.currentScreen instanceof Alert) {
				Alert alert = (Alert) AppManager.currentScreen;
				AppManager.currentScreen = (Displayable) displayStack.pop();
				display.setCurrent(alert, AppManager.currentScreen);
			} else {
				display.setCurrent(AppManager.currentScreen);
			}
		}
		AppManager.screenDepth--;
	}

	/**
	 * Devices whose platform name contains the checked model string are never switched and get
	 * false. Otherwise the answer is true only if setFullScreenMode returned without throwing;
	 * catching Throwable also covers errors, not just exceptions.
	 */
	public static boolean enableFullScreen(final Canvas c) {
		final String s = System.getProperty("microedition.platform");
		if (s == null || s.indexOf("Nokia6600") == -1) {
			try {
				c.setFullScreenMode(true);
				return true;
			} catch (Throwable t) {
				return false;
			}
		}
		return false;
	}

	/**
	 * platformRequest returns true when the MIDlet must exit before the request can be handled,
	 * and the MIDlet then destroys itself. The result is true even in that case and false only if
	 * the request threw.
	 */
	public static boolean openUrl(final String s) {
		try {
			if (AppManager.midlet.platformRequest(s)
					|| AppManager.sonyEricsson) {
				AppManager.midlet.notifyDestroyed();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The alert replaces the current screen directly and is not pushed onto the screen stack.
	 */
	public static void showError(final String m, final Throwable t) {
		final Alert a = new Alert("error", m, null, AlertType.ERROR);
		// The user has to dismiss the alert.
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(AppManager.midlet).setCurrent(a);
	}

	/**
	 * Reads the slice data[offset, offset + length) without copying the array into a new one.
	 */
	public static DataInputStream createInputStream(final byte[] data,
			final int offset, final int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset,
				length));
	}

	/**
	 * started is set before initialization, so a call made while initialization is still running
	 * skips it; resources are prepared before the UI.
	 */
	public void startGame() {
		if (!started) {
			AppManager.started = true;
			initResources();
			initUi();
		}
	}

	/**
	 * Depends on midlet being an lhpMIDlet; any other MIDlet class makes the cast throw.
	 */
	public void showMainScreen() {
		((lhpMIDlet) AppManager.midlet).showCanvas();
	}

	// Reads and discards the given number of bytes
	public static final void skipFully(final DataInput in, int bytes)
			throws IOException {
		while (bytes > 0) {
			// Works in chunks of at most 32 bytes through the shared scratch buffer; skipping 70
			// bytes reads 32, 32 and then 6. readFully throws if the input ends first, and a count
			// of zero or less reads nothing.
			final int delta = Math.min(bytes, skipBuffer.length);
			in.readFully(skipBuffer, 0, delta);
			bytes -= delta;
		}
	}

}
