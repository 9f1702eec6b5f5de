package app.core;

/**
 * The game's screen. The canvas, unnamed.lhpcanvas, implements it.
 */
public interface GameScreen {
}
