package app.core;

/**
 * The startup and shutdown steps that AppManager runs.
 */
public class AppLifecycle {

	/**
	 * The canvas loads its own images and sounds stage by stage while the loading bar fills, so
	 * nothing is loaded here.
	 */
	public static void initResources() {
	}

	/**
	 * The only UI step is handing the display to AppManager's main screen.
	 */
	public static void initUi() {
		AppManager.instance.showMainScreen();
	}

	/**
	 * Tells the host that the MIDlet has quit.
	 */
	public static void shutdown() {
		AppManager.midlet.notifyDestroyed();
	}

}
