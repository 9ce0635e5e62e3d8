/*
 * Plays the space shooter in HelpScreen through the canvas, checking its rules by setting the
 * game's fields between frames. play() starts a game and passes Get Ready, whose 1200 timer loses
 * 67 a frame and so ends on frame 18, then parks the saucer timer so no saucer appears. onlyRock()
 * and count() rewrite and read the rock slots, where size 0 is a free slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpScreenTest extends MidletTestCase {

	private HelpScreen game;

	/** New Game on the second game, through Get Ready, into play. */
	private void play() throws Exception {
		toGameMenu(1);
		press(SOFT_LEFT);
		game = canvas.helpScreen;
		assertEquals(2, canvas.screenState);
		assertEquals(1, game.state);
		assertEquals("Get Ready ", shownText());
		frames(18);
		assertEquals(0, game.state);
		// no saucer unless a test calls one
		game.saucerTimer = 100000;
	}

	/** Leaves one rock of the given size at (x, y) pixels, at rest. */
	private void onlyRock(int size, int x, int y) {
		for (int i = 0; i < game.rockSize.length; i++) {
			game.rockSize[i] = 0;
		}
		game.rockSize[0] = size;
		game.rockX[0] = x << 8;
		game.rockY[0] = y << 8;
		game.rockVX[0] = game.rockVY[0] = 0;
	}

	private int count(int size) {
		int n = 0;
		for (int i = 0; i < game.rockSize.length; i++) {
			if (game.rockSize[i] == size) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void newGameOpensTheFirstWaveAfterGetReady() throws Exception {
		play();
		// Wave 1 places min(3 + 1, 8) = 4 large rocks.
		assertEquals(4, count(3));
		assertEquals(3, game.lives);
		assertEquals(0, game.playerScore);
		assertTrue(canvas.gameInProgress[1]);
		// a new game over a paused one starts afresh
		game.lives = 1;
		press(SOFT_LEFT);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		// New Game over a paused game calls start again, resetting lives to 3, wave to 1 and the
		// rocks.
		assertEquals(4, count(3) + count(2) + count(1));
		assertEquals(1, game.wave);
		assertEquals(3, game.lives);
	}

	@Test
	public void rotationTurnsTheShipAndThrustCarriesItAcrossTheEdge() throws Exception {
		play();
		// The small rock at (5, 5) keeps the field from emptying, since an empty field starts a
		// new wave and Get Ready.
		onlyRock(1, 5, 5);
		hold(KEY_RIGHT, 8);
		// Each frame turns one of 32 steps, and 8 is right, so thrust leaves shipY alone; speed
		// stays at most 1024, 4 pixels a frame.
		assertEquals(8, game.heading);
		hold(KEY_LEFT, 2);
		assertEquals(6, game.heading);
		hold(KEY_RIGHT, 2);
		int y = game.shipY;
		int lastX = game.shipX;
		boolean wrapped = false;
		canvas.keyPressed(KEY_UP);
		for (int i = 0; i < 100 && !wrapped; i++) {
			frame();
			wrapped = game.shipX < lastX;
			lastX = game.shipX;
		}
		canvas.keyReleased(KEY_UP);
		assertTrue(wrapped);
		assertTrue(game.shipX < 20 << 8);
		assertEquals(y, game.shipY);
		assertTrue(game.shipVX <= 1024);
	}

	@Test
	public void aShotSplitsRocksAndScoresEachSize() throws Exception {
		play();
		int x = game.shipX >> 8, y = game.shipY >> 8;
		// Heading 0 fires up at 4 pixels a frame, so a rock 40 pixels up is hit within the 12
		// frames and SHOT_LIFE 20; points run 20 large, 50 medium, 100 small.
		onlyRock(3, x, y - 40);
		press(KEY_FIRE);
		frames(12);
		assertEquals(0, count(3));
		assertEquals(2, count(2));
		assertEquals(20, game.playerScore);

		onlyRock(2, x, y - 40);
		press(KEY_FIRE);
		frames(12);
		assertEquals(2, count(1));
		assertEquals(70, game.playerScore);

		onlyRock(1, x, y - 40);
		game.rockSize[1] = 1;
		game.rockX[1] = 5 << 8;
		game.rockY[1] = 5 << 8;
		press(KEY_FIRE);
		frames(12);
		assertEquals(1, count(1));
		assertEquals(170, game.playerScore);
	}

	@Test
	public void fireShotsAreLimitedAndExpire() throws Exception {
		play();
		onlyRock(1, 5, 5);
		for (int i = 0; i < 6; i++) {
			press(KEY_FIRE);
		}
		int live = 0;
		for (int i = 0; i < game.shotLife.length; i++) {
			live += game.shotLife[i] > 0 ? 1 : 0;
		}
		// Only 4 of the 6 presses find a free ship slot, and after 20 frames each shot has
		// expired.
		assertEquals(4, live);
		frames(20);
		for (int i = 0; i < game.shotLife.length; i++) {
			assertEquals(0, game.shotLife[i]);
		}
	}

	@Test
	public void clearingTheRocksStartsABiggerWave() throws Exception {
		play();
		int x = game.shipX >> 8, y = game.shipY >> 8;
		onlyRock(1, x, y - 40);
		press(KEY_FIRE);
		frames(12);
		assertEquals(1, game.state);
		assertEquals(2, game.wave);
		// Wave 2 places 3 + 2 = 5 large rocks and goes back to Get Ready.
		assertEquals(5, count(3));
	}

	@Test
	public void theShieldSavesALifeUntilItsEnergyRunsOut() throws Exception {
		play();
		onlyRock(3, game.shipX >> 8, game.shipY >> 8);
		canvas.keyPressed(KEY_DOWN);
		frames(50);
		assertEquals(3, game.lives);
		assertTrue(game.shielded);
		// The shield drains one point a frame from 100 and is empty after 100 frames, when the
		// rock on the ship costs a life and newLife refills it.
		assertEquals(50, game.shieldEnergy);
		frames(60);
		canvas.keyReleased(KEY_DOWN);
		assertEquals(2, game.lives);
		assertEquals(1, game.state);
		assertEquals(100, game.shieldEnergy);
		// play comes back only once the rock has drifted away from the ship
		frames(30);
		assertEquals(1, game.state);
		game.rockVX[0] = 512;
		frames(30);
		assertEquals(0, game.state);
		assertEquals(2, game.lives);
	}

	@Test
	public void theSaucerAimsAtTheShipAndScoresWhenShot() throws Exception {
		play();
		onlyRock(1, 5, 5);
		// A saucerTimer of 1 brings the saucer in next frame with 20 frames to its first shot;
		// placed left of and above the ship and held still, it must fire right and down.
		game.saucerTimer = 1;
		frame();
		assertTrue(game.saucerActive);
		game.saucerY = game.shipY - (30 << 8);
		game.saucerX = game.shipX - (60 << 8);
		game.saucerVX = 0;
		frames(20);
		assertTrue(game.shotLife[4] > 0);
		assertTrue(game.shotVX[4] > 0);
		assertTrue(game.shotVY[4] > 0);
		game.shotLife[4] = 0;

		game.saucerX = game.shipX;
		game.saucerY = game.shipY - (40 << 8);
		// 100 frames keep the saucer from firing while the ship's shot travels 40 pixels to it for
		// 200 points.
		game.saucerTimer = 100;
		press(KEY_FIRE);
		frames(12);
		assertFalse(game.saucerActive);
		assertEquals(200, game.playerScore);
	}

	@Test
	public void theLastLifeEndsInGameOverTheMenuAndNameEntry() throws Exception {
		play();
		game.lives = 1;
		game.playerScore = 16000;
		// A large rock on the ship takes the last life in one frame; 16000 beats the table's fifth
		// score, so name entry, screen 10, follows.
		onlyRock(3, game.shipX >> 8, game.shipY >> 8);
		frame();
		assertEquals(2, game.state);
		assertEquals("GAME OVER ", shownText());
		frames(52);
		assertEquals(1, canvas.screenState);
		assertEquals(10, menu().screenId);

		press(KEY_UP);
		press(SOFT_LEFT);
		press(KEY_UP, 2);
		press(SOFT_LEFT);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		assertEquals(5, menu().screenId);
		assertEquals(1, menu().selectedScore);
		assertEquals("BC ", menu().hiscoreNames[1][0][1]);
		assertEquals(16000, menu().hiscoreValues[1][0][1]);
		assertEquals(15000, menu().hiscoreValues[1][0][2]);
		assertFalse(canvas.gameInProgress[1]);
	}

	@Test
	public void pauseAndContinueKeepTheGame() throws Exception {
		play();
		hold(KEY_RIGHT, 3);
		int heading = game.heading, rockX = game.rockX[0], rockY = game.rockY[0];
		press(SOFT_LEFT);
		assertEquals(1, canvas.screenState);
		assertEquals(4, menu().screenId);
		assertEquals(0, menu().cursor);
		press(SOFT_LEFT);
		assertEquals(2, canvas.screenState);
		assertEquals(heading, game.heading);
		assertEquals(rockX, game.rockX[0]);
		frame();
		// The rock must move one frame after Continue, so play resumes where it stopped.
		assertTrue(rockX != game.rockX[0] || rockY != game.rockY[0]);
	}
}
