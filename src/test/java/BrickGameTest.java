/*
 * Drives the brick game through the menus and the canvas, one test per rule: each mode's layout
 * and serve, the second ball, trapped balls, the row push, level changes, winning, losing and the
 * key shortcuts. The helpers read the game's ball counters and arrays by name, steer the paddle by
 * writing paddleX before a frame, and rewrite the static brick grid so that one brick decides a
 * level. In these tests grid cells of 3 or less count as bricks and 5 as empty.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BrickGameTest extends MidletTestCase {

	private BrickGame game;

	/** From the game menu, New Game and the mode's entry. */
	private void start(int mode) throws Exception {
		// Screen 14 is the New Game list; each KEY_DOWN moves one mode down it, and the chosen
		// mode must then wait in state 2 showing Get Ready.
		press(SOFT_LEFT);
		assertEquals(14, menu().screenId);
		press(KEY_DOWN, mode);
		press(SOFT_LEFT);
		game = canvas.brickGame;
		assertEquals(2, canvas.screenState);
		assertEquals(2, BrickGame.state);
		assertEquals("Get Ready ", shownText());
	}

	private int balls(String counter) throws Exception {
		return ((Integer) field(game, counter)).intValue();
	}

	private int[] ballArray(String name) throws Exception {
		return (int[]) field(game, name);
	}

	/** The free ball nearest the bottom, or -1. */
	private int lowestBall() throws Exception {
		int[] flags = ballArray("ballFlags"), y = ballArray("ballY");
		int lowest = -1;
		for (int i = 0; i < 3; i++) {
			// Bits 0 and 1 equal to 1 mark a free ball; on equal y the lower index stays, since
			// only a strictly larger y replaces it.
			if ((flags[i] & 3) == 1 && (lowest < 0 || y[i] > y[lowest])) {
				lowest = i;
			}
		}
		return lowest;
	}

	/** Frames with the paddle kept under the lowest ball, or as far from it as it goes. */
	private void paddle(boolean under) throws Exception {
		int i = lowestBall();
		if (i >= 0) {
			// Ball x has 9 fraction bits, so >> 9 gives pixels; a ball at pixel 77 gives x = 79
			// and paddleX 67 under it, or away from it the edge opposite the ball's half of the
			// screen.
			int x = (ballArray("ballX")[i] >> 9) + 2;
			if (under) {
				game.paddleX = x - 12;
			} else {
				game.paddleX = x < canvas.centerX ? canvas.screenWidth - 30 : 3;
			}
		}
		frame();
	}

	private int bricksBelow(int row) {
		int n = 0;
		for (int y = row; y < BrickGame.rowCount; y++) {
			for (int x = 0; x < 10; x++) {
				n += BrickGame.brickGrid[x][y] <= 3 ? 1 : 0;
			}
		}
		return n;
	}

	/** Leaves one brick, in column 4 of row 5, and sends ball 0 up into it. */
	private void breakLastBrick() throws Exception {
		for (int y = 0; y < BrickGame.rowCount; y++) {
			for (int x = 0; x < 10; x++) {
				if (BrickGame.brickGrid[x][y] <= 3) {
					BrickGame.brickGrid[x][y] = 5;
				}
			}
		}
		// The last brick, at column 4 of row 5, has health 1 so a single hit breaks it, and ball 0
		// starts below it at pixel (77, 80) with angle 10.
		BrickGame.brickGrid[4][5] = 3;
		BrickGame.brickHealth[4][5] = 1;
		game.bricksLeft = 1;
		ballArray("ballX")[0] = 77 << 9;
		ballArray("ballY")[0] = 80 << 9;
		ballArray("ballAngle")[0] = 10;
		int level = BrickGame.level;
		for (int i = 0; i < 20 && BrickGame.level == level && BrickGame.state == 0; i++) {
			frame();
		}
	}

	@Test
	public void eachModeServesItsBallAfterGetReady() throws Exception {
		toGameMenu(0);
		for (int mode = 0; mode < 4; mode++) {
			start(mode);
			assertEquals(mode, ((Integer) field(game, "difficulty")).intValue());
			// Mode 1 keeps two cells of row 3 at 6, so it starts with two bricks fewer, and it
			// launches 3 balls against 1 in the other modes.
			assertEquals(mode == 1 ? 38 : 40, game.bricksLeft);
			// each run of the file ends where its length says: whole rows, the empty ones after
			for (int x = 0; x < 10; x++) {
				assertEquals(mode == 2 ? 1 : 0, BrickGame.brickGrid[x][2]);
				assertEquals(mode == 2 ? 2 : 3, BrickGame.brickGrid[x][5]);
				assertEquals(5, BrickGame.brickGrid[x][6]);
			}
			assertEquals(mode == 1 ? 3 : 1, balls("launchedBalls"));
			assertEquals(1, balls("unstuckBalls"));
			// 18 frames end Get Ready; one more frame must carry the lowest ball down the screen.
			frames(18);
			assertEquals(0, BrickGame.state);
			int y = ballArray("ballY")[lowestBall()];
			frame();
			assertTrue(ballArray("ballY")[lowestBall()] > y);
			press(SOFT_LEFT);
			assertEquals(4, menu().screenId);
			// Pausing leaves the game-menu cursor on 0, so KEY_DOWN moves it to the entry the next
			// start opens with soft left.
			press(KEY_DOWN);
		}
	}

	@Test
	public void doubleServesASecondBallFromThePaddle() throws Exception {
		toGameMenu(0);
		start(0);
		frames(18);
		for (int i = 0; i < 200 && balls("launchedBalls") < 2; i++) {
			paddle(true);
		}
		assertEquals(2, balls("launchedBalls"));
		assertEquals(2, balls("unstuckBalls"));
	}

	@Test
	public void cavityBallsStayTrappedUntilTheirBricksBreak() throws Exception {
		toGameMenu(0);
		start(1);
		assertEquals(6, BrickGame.brickGrid[2][3]);
		assertEquals(6, BrickGame.brickGrid[7][3]);
		frames(60);
		assertEquals(1, balls("unstuckBalls"));
		// Setting the four cells around the trapped ball at column 2, row 3, to 5 opens its
		// cavity, so paddle hits must then free a second ball.
		BrickGame.brickGrid[2][2] = BrickGame.brickGrid[1][3] = BrickGame.brickGrid[3][3] = BrickGame.brickGrid[2][4] = 5;
		for (int i = 0; i < 40 && balls("unstuckBalls") < 2; i++) {
			paddle(true);
		}
		assertEquals(2, balls("unstuckBalls"));
	}

	@Test
	public void progressivePushesARowAfterTenPaddleHits() throws Exception {
		toGameMenu(0);
		start(2);
		assertEquals(1, BrickGame.brickGrid[0][3]);
		assertEquals(2, BrickGame.brickGrid[0][4]);
		frames(18);
		int hits = 0, last = 10;
		// A paddle hit shows as a drop in rowShiftCountdown; after ten hits the countdown is back
		// at 10 and row 0 holds no bricks.
		for (int i = 0; i < 3000 && ((Integer) field(game, "rowsUntilToggle")).intValue() == 4; i++) {
			paddle(true);
			int countdown = ((Integer) field(game, "rowShiftCountdown")).intValue();
			hits += countdown < last ? 1 : 0;
			last = countdown;
		}
		assertEquals(10, hits);
		assertEquals(10, last);
		for (int x = 0; x < 10; x++) {
			assertEquals(5, BrickGame.brickGrid[x][0]);
		}
	}

	@Test
	public void breakingTheLastBrickLoadsTheNextLevelFile() throws Exception {
		toGameMenu(0);
		start(3);
		frames(18);
		breakLastBrick();
		assertEquals(1, BrickGame.level);
		assertEquals(2, BrickGame.state);
		assertEquals(40, game.bricksLeft);
		assertEquals(1, BrickGame.score);
	}

	@Test
	public void winningTheLastLevelCongratulatesWithTheModeName() throws Exception {
		toGameMenu(0);
		start(1);
		frames(18);
		// Level 7 is the last of mode 1's eight, so breaking its last brick ends the mode in state
		// 1 with the congratulations text.
		BrickGame.level = 7;
		breakLastBrick();
		assertEquals(1, BrickGame.state);
		assertEquals("Congratulations  Cavity Complete ", shownText());
		frames(78);
		assertEquals(1, canvas.screenState);
		assertEquals(4, menu().screenId);
		assertFalse(canvas.gameInProgress[0]);
	}

	@Test
	public void losingTheLastBallOfTheLastLifeEndsInGameOverAndNameEntry() throws Exception {
		toGameMenu(0);
		start(3);
		frames(18);
		for (int i = 0; i < 200 && BrickGame.lives == 3; i++) {
			paddle(false);
		}
		assertEquals(2, BrickGame.lives);
		assertEquals(2, BrickGame.state);
		// With one life and 800 points the next lost ball ends in game over; screen 10 is name
		// entry, and the score lands at rank 3 of mode 3's table.
		BrickGame.lives = 1;
		BrickGame.score = 800;
		frames(18);
		for (int i = 0; i < 200 && BrickGame.state == 0; i++) {
			paddle(false);
		}
		assertEquals(3, BrickGame.state);
		assertEquals("GAME OVER ", shownText());
		frames(52);
		assertEquals(1, canvas.screenState);
		assertEquals(10, menu().screenId);
		press(SOFT_LEFT, 3);
		assertEquals(800, menu().hiscoreValues[0][3][3]);
		assertEquals(3, menu().selectedScore);
	}

	@Test
	public void withTheAboutSequenceOnHashPlaysThroughEveryLevelFileAndStarWins() throws Exception {
		// With flipped set, '#' skips a level: 8 levels in modes 0 to 2 and 10 in mode 3, 40
		// bricks up to level 3 and 50 after, two fewer in mode 1.
		GameScreen.flipped = true;
		toGameMenu(0);
		int[] levels = { 8, 8, 8, 10 };
		for (int mode = 0; mode < 4; mode++) {
			start(mode);
			for (int level = 1; level < levels[mode]; level++) {
				press(Canvas.KEY_POUND);
				assertEquals(level, BrickGame.level);
				assertEquals((level < 4 ? 40 : 50) - (mode == 1 ? 2 : 0), game.bricksLeft);
			}
			press(Canvas.KEY_POUND);
			assertEquals(1, BrickGame.state);
			press(SOFT_LEFT);
			press(KEY_DOWN);
		}
		press(KEY_DOWN);
		press(SOFT_LEFT);
		press(SOFT_LEFT);
		press(Canvas.KEY_STAR);
		assertEquals(1, BrickGame.state);
		assertTrue(shownText().indexOf("Double") > 0);
	}
}
