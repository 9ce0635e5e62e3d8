/*
 * Drives the third game through the emulator harness: each test starts a match through play(),
 * then places the ball and paddles by reflection and steps frames to check serving, paddle
 * movement, scoring, the end of a match at eleven and a Continue back into a finished match.
 * Scores are statics on PongGame, so tests set one to 10 to reach match point.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PongGameTest extends MidletTestCase {

	private PongGame game;

	/** New Game on the third game, through Get Ready, into play. */
	private void play() throws Exception {
		toGameMenu(2);
		press(SOFT_LEFT);
		game = canvas.pongGame;
		assertEquals(2, canvas.screenState);
		assertEquals(1, game.state);
		assertEquals("Get Ready ", shownText());
		// Twenty frames of 62 ms, about 1.2 s, carry Get Ready over into play.
		frames(20);
		assertEquals(0, game.state);
	}

	private int[] paddleY() throws Exception {
		return (int[]) field(game, "paddleY");
	}

	/** Puts the ball at pixel x near the top, heading along angle, with the CPU's paddle at the bottom. */
	private void ball(int x, int angle) throws Exception {
		// Ball coordinates carry 9 fraction bits, so pixel 100 is stored as 51200.
		setField(game, "ballX", new Integer(x << 9));
		setField(game, "ballY", new Integer(10 << 9));
		setField(game, "ballAngle", new Integer(angle));
		// On a 320-pixel screen this puts the CPU paddle at 288, far below a ball at y 10.
		paddleY()[1] = canvas.screenHeight - canvas.screenHeight / 10;
	}

	private void untilNotPlaying() throws Exception {
		// Stops as soon as a point ends play, with ten frames at most.
		for (int i = 0; i < 10 && game.state == 0; i++) {
			frame();
		}
	}

	@Test
	public void newGameServesAfterGetReady() throws Exception {
		play();
		assertEquals(0, PongGame.playerScore);
		assertEquals(0, PongGame.cpuScore);
		int x = ((Integer) field(game, "ballX")).intValue();
		frame();
		assertTrue(((Integer) field(game, "ballX")).intValue() > x);
	}

	@Test
	public void thePlayersPaddleFollowsUpAndDown() throws Exception {
		play();
		int y = paddleY()[0];
		hold(KEY_UP, 3);
		// Three held frames move the paddle up 17; two frames down then move it 9, leaving it 8
		// above the start.
		assertEquals(y - 17, paddleY()[0]);
		frame();
		hold(KEY_DOWN, 2);
		assertEquals(y - 8, paddleY()[0]);
		hold(KEY_UP, 40);
		assertEquals(0, paddleY()[0]);
	}

	@Test
	public void aBallPastTheCpuScoresForThePlayerAndPastThePlayerForTheCpu() throws Exception {
		play();
		ball(canvas.screenWidth - 2, 64);
		untilNotPlaying();
		assertEquals(1, PongGame.playerScore);
		assertEquals(0, PongGame.cpuScore);
		assertEquals(1, game.state);
		frames(20);
		ball(2, 192);
		untilNotPlaying();
		assertEquals(1, PongGame.playerScore);
		assertEquals(1, PongGame.cpuScore);
		assertEquals(1, game.state);
	}

	@Test
	public void elevenEndsTheMatchWithItsResultAndTheGameMenu() throws Exception {
		play();
		PongGame.playerScore = 10;
		ball(canvas.screenWidth - 2, 64);
		untilNotPlaying();
		assertEquals(2, game.state);
		assertEquals("Congratulations  Winner: Player ", shownText());
		// keys are locked for a second, then any key ends the result
		press(KEY_FIRE);
		assertEquals(2, game.state);
		// Seventeen frames plus the one in press make 1116 ms, past the one-second lock.
		frames(17);
		press(KEY_FIRE);
		assertEquals(1, canvas.screenState);
		assertEquals(4, menu().screenId);
		assertFalse(canvas.gameInProgress[2]);

		press(SOFT_LEFT);
		frames(20);
		PongGame.cpuScore = 10;
		ball(2, 192);
		untilNotPlaying();
		assertEquals(3, game.state);
		assertEquals("GAME OVER  Winner: CPU ", shownText());
		// Sixty-six frames, about 4.1 s, end the CPU's result with no key pressed.
		frames(66);
		assertEquals(4, menu().screenId);
	}

	@Test
	public void continueDuringTheCpusWinShowsItsResultAgain() throws Exception {
		play();
		PongGame.cpuScore = 10;
		ball(2, 192);
		untilNotPlaying();
		assertEquals(3, game.state);
		frames(17);
		press(SOFT_LEFT);
		assertEquals(1, canvas.screenState);
		assertEquals(4, menu().screenId);
		assertEquals(0, menu().cursor);
		press(SOFT_LEFT);
		assertEquals(2, canvas.screenState);
		assertEquals(3, game.state);
		assertEquals("GAME OVER  Winner: CPU ", shownText());
	}
}
