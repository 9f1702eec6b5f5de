/*
 * Connects the MIDlet lifecycle to AppManager and one lhpcanvas. startApp triggers the one-time
 * startup and, on later resumes, shows the screen again; pauseApp and destroyApp stop the canvas
 * thread, and shutdown goes through AppManager.shutdownOnce.
 */
package unnamed;

import app.core.AppManager;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class lhpMIDlet extends MIDlet {
    private lhpcanvas canvas;
    private RecordStore recordStore;
    private String recordName;
    private boolean initialized;

    public void resetState() {
        this.canvas = null;
        this.recordStore = null;
        this.recordName = "";
    }

    /**
     * The first call clears the fields. With no active screen, a new canvas is built, its thread
     * started, and the canvas made current; otherwise the remembered screen is shown again, and
     * the thread is restarted only if that screen is this canvas.
     */
    public void showCanvas() {
        if (!this.initialized) {
            this.initialized = true;
            this.resetState();
        }
        final Displayable screen = AppManager.getCurrentScreen(Display.getDisplay(this));
        if (screen == null) {
            this.canvas = new lhpcanvas(this, Display.getDisplay(this));
            this.canvas.startThread();
            AppManager.setScreen(Display.getDisplay(this), this.canvas);
        }
        else {
            AppManager.setScreen(Display.getDisplay(this), screen);
            if (screen == this.canvas) {
                this.canvas.startThread();
            }
        }
    }

    @Override
    public void pauseApp() {
        if (this.canvas != null) {
            this.canvas.stopThread();
        }
    }

    @Override
    public void destroyApp(final boolean b) {
        if (this.canvas != null) {
            this.canvas.stopThread();
            this.canvas = null;
        }
        AppManager.shutdownOnce();
    }

    public void quit() {
        // destroyApp already calls shutdownOnce, so this second call finds quitting set and
        // returns at once.
        this.destroyApp(false);
        AppManager.shutdownOnce();
    }

    @Override
    public void startApp() {
        // startGame runs only once; a resume after pauseApp shows the canvas again.
        if (AppManager.started) {
            this.showCanvas();
        }
        // On a resume started is already true, so this call does nothing and only the canvas is
        // shown again.
        AppManager.instance.startGame();
    }

    public lhpMIDlet() {
        // Registers the instance before startApp, since AppManager looks up the Display and the
        // canvas through this reference.
        AppManager.midlet = this;
    }
}
