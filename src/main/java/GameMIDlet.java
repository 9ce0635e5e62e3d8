/*
 * Connects the MIDlet lifecycle to one GameCanvas: the first start shows it and starts the game,
 * later starts resume it, and pause and destroy pause or stop it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public GameCanvas canvas = null;

	public GameMIDlet() {
		canvas = new GameCanvas(this);
	}

	public void startApp() {
		Displayable displayable = Display.getDisplay(this).getCurrent();

		if (displayable == null) {
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGame();

		} else {
			Display.getDisplay(this).setCurrent(displayable);
			if (canvas != null) {
				canvas.resumeGame();
			}
		}
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.pauseGame();
		}
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stopGame();
		}
	}

	void quit() {
		// notifyDestroyed does not call destroyApp, so the game is stopped here first.
		destroyApp(false);
		notifyDestroyed();
	}
}
