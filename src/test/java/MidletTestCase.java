import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator, headless, before each test, as the launcher's Start does,
 * with empty record stores. The loop thread is paused and the test steps frames itself through
 * the calls that GameCanvas.run makes, painting each one, and presses keys through
 * keyPressed / keyReleased.
 */
public abstract class MidletTestCase {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	protected GameMIDlet midlet;
	protected GameCanvas canvas;
	private Graphics graphics;

	@Before
	public void startMidlet() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
		} else {
			if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
				((GameMIDlet) MIDletBridge.getCurrentMIDlet()).quit();
			}
			MIDletBridge.getRecordStoreManager().deleteStores();
			resetStatics();
			launch();
		}
		awaitMidlet(null);
	}

	/** Starts the MIDlet again, keeping the record stores, as a user does after quitting. */
	protected void restart() throws Exception {
		GameMIDlet old = midlet;
		if (MIDletBridge.getCurrentMIDlet() == old) {
			old.quit();
		}
		resetStatics();
		launch();
		awaitMidlet(old);
	}

	/** Static state starts as a new process has it, so what a start shows comes from the record stores. */
	private static void resetStatics() {
		GameCanvas.language = 0;
		GameScreen.flipped = false;
		GameScreen.awaitingName = new boolean[] { false, false, false };
	}

	private void launch() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	private void awaitMidlet(GameMIDlet old) throws Exception {
		for (int i = 0; i < 200; i++) {
			Object current = MIDletBridge.getCurrentMIDlet();
			if (current instanceof GameMIDlet && current != old && ((GameMIDlet) current).canvas.running) {
				midlet = (GameMIDlet) current;
				canvas = midlet.canvas;
				graphics = Image.createImage(canvas.screenWidth, canvas.screenHeight).getGraphics();
				Thread.sleep(300);
				// a late showNotify resumes the loop, so the pause is made again until it holds
				do {
					canvas.pauseGame();
					Thread.sleep(200);
				} while (!canvas.paused);
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("GameMIDlet did not start");
	}

	/** One frame as GameCanvas.run makes it, 62 ms long, then a paint. */
	protected void frame() throws Exception {
		canvas.frameDelta = 62;
		if (canvas.exitRequested) {
			canvas.exitRequested = false;
			midlet.quit();
			return;
		}
		Field lock = GameCanvas.class.getDeclaredField("keyLockTimer");
		lock.setAccessible(true);
		lock.setInt(canvas, lock.getInt(canvas) - 62);
		GameCanvas.frameCount++;
		switch (canvas.screenState) {
		case 0:
			canvas.menuScreen.advancePhase();
			break;
		case 1:
			canvas.menuScreen.updateScreen();
			break;
		default:
			if (canvas.subState == 0) {
				canvas.brickGame.tick();
			} else if (canvas.subState == 1) {
				canvas.helpScreen.update();
			} else {
				canvas.pongGame.update();
			}
		}
		canvas.paint(graphics);
	}

	protected void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Press, one frame, release. */
	protected void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
	}

	protected void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** A left or right key that slides the flag or the game logo, and the frames the slide takes. */
	protected void slide(int keyCode) throws Exception {
		press(keyCode);
		frames(20);
	}

	protected void hold(int keyCode, int frameCount) throws Exception {
		canvas.keyPressed(keyCode);
		frames(frameCount);
		canvas.keyReleased(keyCode);
	}

	/** Language screen, then the three splash screens skipped, to the title menu. */
	protected void toTitle() throws Exception {
		press(SOFT_LEFT);
		frame();
		press(SOFT_LEFT, 3);
		frame();
	}

	protected GameScreen menu() {
		return canvas.menuScreen;
	}

	/** The text that GameScreen has wrapped for the screen, its lines joined by spaces. */
	protected String shownText() throws Exception {
		Object[] lines = (Object[]) field(menu(), "wrappedLines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < menu().lineCount; i++) {
			text.append(lines[i]).append(' ');
		}
		return text.toString();
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** From the title menu, with the game chosen, to its game menu. */
	protected void toGameMenu(int game) throws Exception {
		toTitle();
		while (canvas.subState != game) {
			slide(KEY_RIGHT);
		}
		press(SOFT_LEFT);
	}

	static final int KEY_LEFT = Canvas.KEY_NUM4, KEY_RIGHT = Canvas.KEY_NUM6, KEY_UP = Canvas.KEY_NUM2,
			KEY_DOWN = Canvas.KEY_NUM8, KEY_FIRE = Canvas.KEY_NUM5;
}
