/*
 * Runs a single-player Pong match against a CPU paddle on a GameCanvas, driven by a state byte: 0
 * playing, 1 get-ready pause, 2 player won, 3 CPU won. Each update moves the player paddle from
 * held keys, then updateAi steers the right paddle toward a predicted intercept. After that,
 * moveBall advances the ball in 9-bit fixed point and handles hits, scoring and serves. serve
 * resets positions and difficulty for every point, and serialize saves or restores the whole match
 * in one fixed field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class PongGame {
	public final GameCanvas game;

	/**
	 * When set, updateAi makes no new intercept predictions and the CPU paddle is drawn grey; the
	 * hash key toggles it in update.
	 */
	private boolean cpuBlind = false;

	/**
	 * ballX and ballY hold the ball's top-left corner shifted left by 9 bits; hitsLeft counts
	 * paddle hits left before the next speed increase.
	 */
	private int ballSpeed, ballX, ballY, ballAngle, hitsLeft;
	private boolean movingUp = false, movingDown = false;
	/**
	 * Set once the CPU paddle has reached targetPaddleY for the current prediction; cleared
	 * whenever a new prediction is made.
	 */
	boolean trackingBall = false;
	/**
	 * serveThreshold is the ball x pixel past which the CPU heads for targetPaddleY; difficulty
	 * stays within 0 to 8 and is recomputed on each serve.
	 */
	private int targetY = 0, targetPaddleY = 0, serveThreshold = 0,
			difficulty;
	/**
	 * Set by a right serve, a left-paddle hit or a wall bounce while moving right; it tells
	 * updateAi to make a fresh prediction.
	 */
	private boolean bounced;

	/**
	 * These are static and are overwritten by each constructor call; targetOffset is also saved
	 * and restored with the match.
	 */
	private static int paddleWidth, paddleLength, paddleMargin, targetOffset,
			trackThreshold, ballSize, ballHalfSize;

	/**
	 * Index 0 is the player's left paddle and index 1 the CPU's right paddle; all values are whole
	 * pixels.
	 */
	private int[] paddleSpeed = new int[2], paddleY = new int[2],
			paddleX = new int[2];

	public byte state;
	/**
	 * Time left in the get-ready or result state, reduced by game.frameDelta on each update.
	 */
	public int stateTimer;

	// scoring
	public static int playerScore, cpuScore;

	public PongGame(GameCanvas game) {
		this.game = game;

		// object sizes
		int size = this.game.screenHeight / 10;
		// For a 160-pixel-high screen: size 16, paddle width (48 / 8) >> 1 = 3, paddle length 16,
		// margin 3 + 6 = 9, ball size 4 and half-size 2.
		paddleWidth = ((size * 3) / 8) >> 1;
		paddleLength = size;
		if (paddleWidth < 2) {
			paddleWidth = 2;
		}
		paddleMargin = (this.game.screenHeight < 100) ? paddleWidth + 2
				: paddleWidth + 6;
		ballSize = size >> 2;
		if (ballSize < 2) {
			ballSize = 2;
		}
		ballHalfSize = ballSize >> 1;

		// paddle positions
		paddleX[0] = paddleMargin;
		// The right paddle keeps the same margin from the right edge; on a 240-pixel-wide screen
		// this gives 240 - 3 - 9 = 228.
		paddleX[1] = this.game.screenWidth - paddleWidth - paddleMargin;

		// CPU
		trackThreshold = paddleX[1] - (this.game.screenWidth >> 2);
	}

	/**
	 * Reads and writes must keep the same field order and types. For the settings block, neither
	 * happens. Given both streams, the values just read are written back.
	 */
	public void serialize(DataInputStream is, DataOutputStream os, boolean settings)
			throws IOException {
		// read saved state
		if (is != null && !settings) {
			// Read order must match the write order below; the static scores and targetOffset are
			// restored here too.
			state = is.readByte();

			// scoring
			playerScore = is.readInt();
			cpuScore = is.readInt();

			stateTimer = is.readInt();
			ballSpeed = is.readInt();
			hitsLeft = is.readInt();
			ballX = is.readInt();
			ballY = is.readInt();
			ballAngle = is.readInt();

			paddleSpeed[0] = is.readInt();
			paddleY[0] = is.readInt();
			paddleX[0] = is.readInt();

			paddleSpeed[1] = is.readInt();
			paddleY[1] = is.readInt();
			paddleX[1] = is.readInt();

			movingUp = is.readBoolean();
			movingDown = is.readBoolean();
			trackingBall = is.readBoolean();
			targetY = is.readInt();
			targetPaddleY = is.readInt();
			serveThreshold = is.readInt();
			difficulty = is.readInt();
			bounced = is.readBoolean();
			targetOffset = is.readInt();
		}

		// write state
		if (os != null && !settings) {
			// Same sequence as the read block: one byte, then the ints and booleans in the
			// identical order.
			os.writeByte(state);

			// scoring
			os.writeInt(playerScore);
			os.writeInt(cpuScore);

			os.writeInt(stateTimer);
			os.writeInt(ballSpeed);
			os.writeInt(hitsLeft);
			os.writeInt(ballX);
			os.writeInt(ballY);
			os.writeInt(ballAngle);

			os.writeInt(paddleSpeed[0]);
			os.writeInt(paddleY[0]);
			os.writeInt(paddleX[0]);

			os.writeInt(paddleSpeed[1]);
			os.writeInt(paddleY[1]);
			os.writeInt(paddleX[1]);

			os.writeBoolean(movingUp);
			os.writeBoolean(movingDown);
			os.writeBoolean(trackingBall);
			os.writeInt(targetY);
			os.writeInt(targetPaddleY);
			os.writeInt(serveThreshold);
			os.writeInt(difficulty);
			os.writeBoolean(bounced);
			os.writeInt(targetOffset);
		}
	}

	/**
	 * When loading, every index falls to the default and yields 0; otherwise the given value is
	 * returned unchanged.
	 */
	public short changeOption(int index, short value, boolean load) {
		if (load) {
			switch (index) {
			default:
				value = 0;
				break;
			}
		}

		return value;
	}

	public void onUpdate() {
	}

	/**
	 * Keeps the angle at least 10 units from 0, 0x80 and 0x100 inside each quarter split at 0x40,
	 * 0x80 and 0xC0. For example, 0x7C becomes 0x76 and 0x83 becomes 0x8A, while 0x40 and 0xC0
	 * pass unchanged.
	 */
	private final int clampAngle(int angle) {
		final int limit = 10;
		if (angle < 0x40) {
			if (angle < limit) {
				angle = limit;
			}
		} else if (angle < 0x80) {
			if (angle > 0x80 - limit) {
				angle = 0x80 - limit;
			}
		} else if (angle < 0xC0) {
			if (angle < 0x80 + limit) {
				angle = 0x80 + limit;
			}
		} else {
			if (angle > 0x100 - limit) {
				angle = 0x100 - limit;
			}
		}
		return angle;
	}

	private final void serve(boolean right) {
		// The ball restarts centred on the screen, converted to fixed point by the 9-bit shift.
		ballX = (game.centerX - ballHalfSize) << 9;
		ballY = (game.centerY - ballHalfSize) << 9;
		// A right serve sets bounced so the CPU predicts at once; a left serve leaves it clear, so
		// the CPU waits for the player's return.
		if (right) {
			// serve angle with some randomness and margins
			ballAngle = clampAngle(0x28 + game.randomInt(0x30));

			bounced = true;
		} else {
			// serve angle with some randomness and margins
			ballAngle = clampAngle(0xA8 + game.randomInt(0x30));

			bounced = false;
		}

		// speed depends on the player's score
		// A score of 11 ends the game before a serve, so the index stays within 0 to 5.
		ballSpeed = BrickGame.ballSpeeds[playerScore >> 1];
		// Five paddle hits remain before moveBall adds 200 to the speed.
		hitsLeft = 5;

		// Both paddles are centred vertically and stopped.
		paddleY[0] = (game.screenHeight - paddleLength) >> 1;
		paddleSpeed[0] = 0;
		paddleY[1] = paddleY[0];
		paddleSpeed[1] = 0;

		// initial pause at the start
		state = 1;
		game.menuScreen.wrapText(
				LocalizedStrings.getString(LocalizedStrings.STR_GET_READY),
				game.screenWidth);
		game.menuScreen.visibleRows = game.menuScreen.lineCount;

		stateTimer = 1200;

		// Clearing held keys and the CPU's movement flags keeps input from the last point out of
		// the new one.
		game.clearKeys();
		movingUp = false;
		movingDown = false;

		// difficulty is 8 minus the player's lead clamped to 0..8. At 3-5 the lead clamps to 0 and
		// difficulty is 8; at 9-1 the lead is 8 and difficulty is 0. A larger value starts CPU
		// tracking later and widens its random aim error.
		difficulty = playerScore - cpuScore;
		if (difficulty < 0) {
			difficulty = 0;
		} else if (difficulty > 8) {
			difficulty = 8;
		}
		difficulty = 8 - difficulty;
		// The value 1 makes updateAi recompute the aim spread from the new difficulty after its
		// next prediction.
		targetOffset = 1;
		trackingBall = false;
		targetPaddleY = paddleY[1];
	}

	public void restart(int mode) {
		// Slot 2 of gameInProgress stays set until the result screen is left in update.
		game.gameInProgress[2] = true;

		playerScore = 0;
		cpuScore = 0;
		// Every match opens with a serve toward the CPU and with cpuBlind off.
		serve(true);

		cpuBlind = false;
	}

	/**
	 * Builds the end-of-match text for states 2 and 3 and makes every wrapped line visible; other
	 * states only reset the visible row count.
	 */
	private final void showResult() {
		switch (state) {
		case 2: // player won
			game.menuScreen.wrapText(
					LocalizedStrings.getString(LocalizedStrings.STR_CONGRATULATIONS)
							+ "\n\n"
							+ LocalizedStrings
									.getString(LocalizedStrings.STR_WINNER)
							+ "\n"
							+ LocalizedStrings
									.getString(LocalizedStrings.STR_PLAYER),
					game.screenWidth);
			game.menuScreen.visibleRows = game.menuScreen.lineCount;
			break;
		case 3: // CPU won
			game.menuScreen.wrapText(
					LocalizedStrings
							.getString(LocalizedStrings.STR_GAME_OVER)
							+ "\n\n"
							+ LocalizedStrings
									.getString(LocalizedStrings.STR_WINNER)
							+ "\n"
							+ LocalizedStrings.getString(LocalizedStrings.STR_CPU),
					game.screenWidth);
			break;
		default:
			break;
		}
		game.menuScreen.visibleRows = game.menuScreen.lineCount;
	}

	/**
	 * Rebuilds the wrapped text for states 1 to 3 from the same strings that serve and showResult
	 * use; state 0 shows no text.
	 */
	public void updateMessage() {
		switch (state) {
		case 1: {
			game.menuScreen.wrapText(
					LocalizedStrings.getString(LocalizedStrings.STR_GET_READY),
					game.screenWidth);
			game.menuScreen.visibleRows = game.menuScreen.lineCount;
		}
			break;

		case 2:
		case 3:
			showResult();
			break;

		default:
			break;
		}
	}

	private final void movePaddle(int slot, int dir) {
		// Speed grows by 3 per call up to 8, so holding a direction moves the paddle 3, 6, then 8
		// pixels per update; callers reset it to 0 when nothing is held.
		paddleSpeed[slot] += 3;
		if (paddleSpeed[slot] > 8) {
			paddleSpeed[slot] = 8;
		}

		if (dir < 0) {
			paddleY[slot] -= paddleSpeed[slot];
		} else {
			paddleY[slot] += paddleSpeed[slot];
		}

		// Keeps the whole paddle inside the screen height.
		if (paddleY[slot] < 0) {
			paddleY[slot] = 0;
		} else if (paddleY[slot] > game.screenHeight - paddleLength) {
			paddleY[slot] = game.screenHeight - paddleLength;
		}
	}

	private final void moveBall() {
		// These start as placeholders; the first pass always enters the checkUpdated block, which
		// sets them.
		int ballDX = -1, ballDY = -1, nextX = -1, nextY = -1, wallX = -1, wallY = -1, checkX = -1, checkY = -1,
				stepX = -1, stepY = -1, checkCount = 0, initialCheckCount = 0, checkStartX = -1, checkStartY = -1;
		boolean collided = false, checkUpdated = true;

		int ballSpeedFp = ballSpeed;

		// The frame's movement is split into one check per pixel crossed along the larger axis, so
		// a fast ball cannot skip past a paddle. After any collision, the direction and remaining
		// distance are recomputed and the loop continues from the contact point.
		do {
			if (checkUpdated) {
				// fixed point with 9 fractional bits (512 = 1 pixel)
				ballDX = ballSpeedFp * BrickGame.cos(ballAngle) >> 9;
				ballDY = ballSpeedFp * BrickGame.sin(ballAngle) >> 9;
				nextX = ballX + ballDX;
				nextY = ballY + ballDY;

				checkStartX = ballX >> 9;
				wallX = nextX >> 9;
				checkStartY = ballY >> 9;
				wallY = nextY >> 9;

				// A move of 5 pixels across and 2 down gives 5 checks; a move within one pixel
				// still gets 1 check.
				checkCount = Math.max(Math.abs(wallX - checkStartX),
						Math.abs(wallY - checkStartY));
				if (checkCount == 0) {
					checkCount = 1;
				}
				initialCheckCount = checkCount;

				// per-pixel step along the path
				stepX = ballDX / checkCount;
				stepY = ballDY / checkCount;

				checkUpdated = false;
				checkX = ballX;
				checkY = ballY;

				collided = false;
			}

			checkX += stepX;
			checkY += stepY;

			// Centre of the ball in pixels at this check point.
			final int checkPX = (checkX >> 9) + ballHalfSize;
			final int checkPY = (checkY >> 9) + ballHalfSize;
			// Only a ball moving left can hit the left paddle, so a ball that has already
			// rebounded is not caught again.
			if (stepX < 0) {
				int size = paddleLength + ballSize;
				// left paddle
				if (checkPX + ballHalfSize >= paddleX[0]
						&& checkPX - ballHalfSize <= paddleX[0] + paddleWidth
						&& checkPY + ballHalfSize >= paddleY[0]
						&& checkPY - ballHalfSize <= paddleY[0] + paddleLength) {
					game.audioManager.playSound(SoundManager.SFX_PONG_BALL_HIT_BAT,
							128, 1);
					// The new angle grows with the contact point's distance from the paddle top.
					// With paddle length 16 and ball size 4, size is 20, so a contact 10 pixels
					// down gives (10240 + 2252 * 10) >> 9 = 63, and a contact at the top gives 20.
					ballAngle = (0x14 << 9)
							+ (((0x58 << 9) / size) * Math.abs((checkPY
									- paddleY[0])));
					ballAngle >>= 9;
					hitsLeft--;
					// Sets bounced so the CPU predicts where this return will arrive.
					bounced = true;
					collided = true;
				}
			}

			if (!collided && stepX > 0) {
				int size = paddleLength + ballSize;
				// right paddle
				if (checkPX + ballHalfSize >= paddleX[1]
						&& checkPX - ballHalfSize <= paddleX[1] + paddleWidth
						&& checkPY + ballHalfSize >= paddleY[1]
						&& checkPY - ballHalfSize <= paddleY[1] + paddleLength) {
					game.audioManager.playSound(SoundManager.SFX_PONG_BALL_HIT_BAT,
							128, 1);
					// Uses the same contact mapping as the left paddle, then passes the result
					// through mirrorAngle so the ball heads back left.
					ballAngle = (0x14 << 9)
							+ (((0x58 << 9) / size) * Math.abs((checkPY
									- paddleY[1])));
					ballAngle >>= 9;
					// facing left
					ballAngle = BrickGame.mirrorAngle(ballAngle, true, false);
					hitsLeft--;
					collided = true;
				}
			}

			// Every fifth paddle hit raises the speed by 200 and restarts the count.
			if (hitsLeft <= 0) {
				hitsLeft = 5;
				ballSpeed += 200;
			}

			// score
			if (!collided) {
				// A ball centre more than half a ball past the left edge scores for the CPU. The
				// 11th point ends the match with the result text and a 1000 input lock; otherwise
				// serve(false) restarts play. Returning here stops any further checks for the old
				// ball.
				if (checkPX < -ballHalfSize) {
					cpuScore++;
					if (cpuScore >= 11) {
						state = 3;
						showResult();
						stateTimer = 4000;

						game.lockInput(1000);
					} else {
						game.audioManager.playSound(SoundManager.SFX_PONG_BALL_LOST,
								128, 1);
						serve(false);
					}
					return;
				}

				// The mirror case at the right edge scores for the player and restarts with
				// serve(true).
				if (checkPX >= game.screenWidth + ballHalfSize) {
					playerScore++;
					if ((playerScore) >= 11) {
						state = 2;
						showResult();
						stateTimer = 4000;

						game.lockInput(1000);
					} else {
						game.audioManager.playSound(SoundManager.SFX_PONG_BALL_LOST,
								128, 1);
						serve(true);
					}
					return;
				}

				// bounce off upper and lower walls
				if ((stepY < 0 && checkPY <= ballHalfSize)
						|| (stepY > 0 && checkPY >= game.screenHeight
								- ballHalfSize)) {
					game.audioManager.playSound(SoundManager.SFX_PONG_BALL_HIT_WALL,
							128, 1);
					ballAngle = BrickGame.mirrorAngle(ballAngle, false, true);
					ballAngle = clampAngle(ballAngle);
					if (stepX > 0) {
						bounced = true;
					}
					collided = true;
				}
			}
			// The ball always advances to the checked point, including the contact point of a hit.
			ballX = checkX;
			ballY = checkY;

			if (collided) {
				checkUpdated = true;
				// Shrinks the remaining speed by the checks already passed: with speed 1200 and 4
				// planned checks, a hit on the second check subtracts (1200 / 4) * (4 - 3) = 300
				// and leaves 900 for the recomputed path.
				int skippedSteps = (ballSpeedFp / initialCheckCount)
						* (initialCheckCount - checkCount);
				initialCheckCount = checkCount;
				ballSpeedFp -= skippedSteps;
			}

		} while (--checkCount > 0);
	}

	/**
	 * Steers the CPU paddle by setting movingUp and movingDown, then moves it with movePaddle. A
	 * new prediction is made only when bounced is set. Between predictions, the paddle heads for
	 * targetPaddleY once the ball passes serveThreshold, drifts at random before that, and follows
	 * the ball's y late in the rally.
	 */
	private final void updateAi() {
		if (bounced && !cpuBlind) {
			// predict where the ball will reach the CPU paddle
			bounced = false;
			// Horizontal fixed-point distance to the CPU paddle; the zero checks below keep the
			// division from using a zero cosine.
			int diffX = (paddleX[1] << 9) - ballX;
			int cos = BrickGame.cos(ballAngle);
			int sin = BrickGame.sin(ballAngle);
			if (cos == 0) {
				cos++;
			}
			if (sin == 0) {
				sin++;
			}
			// projected Y value of bounce
			int bouncePosition = (ballY >> 9)
					+ ((diffX / cos) * sin >> 9);

			// reflect off the upper and lower walls
			if (bouncePosition < 0) {
				bouncePosition = -bouncePosition;
			} else if (bouncePosition >= game.screenHeight) {
				bouncePosition = game.screenHeight
						- (bouncePosition - game.screenHeight);
			}

			targetY = bouncePosition;
			// offset by target offset
			int offsetPercent = game.randomInt(targetOffset);
			// Aims the paddle centre at the target, shifted by randomInt(targetOffset) minus half
			// of targetOffset.
			targetPaddleY = targetY - (paddleLength >> 1)
					+ (offsetPercent - (targetOffset >> 1));

			// track
			if (targetPaddleY < 0) {
				targetPaddleY = 0;
			} else if (targetPaddleY > game.screenHeight - paddleLength) {
				targetPaddleY = game.screenHeight - paddleLength;
			}

			// when do we start tracking the ball?
			// the farther away we have to move, the faster we must start
			int distance = Math.abs(paddleY[1] - targetPaddleY);
			int trackBase = Math
					.max((game.screenWidth >> 2)
							+ (difficulty * (game.screenWidth >> 2) / 8),
							ballX >> 9);
			int trackRegion = paddleX[1] - trackBase - (paddleWidth << 3);
			// This local shadows the static trackThreshold; its result is kept only in
			// serveThreshold, and the direct-follow check further down reads the static value.
			int trackThreshold = trackRegion
					- (trackRegion * distance / game.screenHeight);
							if (trackThreshold <= 1) {
								trackThreshold = 2;
							}
			trackThreshold = trackBase + game.randomInt(trackThreshold);
			serveThreshold = trackThreshold;

			trackingBall = false;

			// After a serve's first prediction, the aim spread becomes a quarter of the paddle
			// plus difficulty eighths of it: 4 + 16 = 20 for paddle length 16 and difficulty 8.
			if (targetOffset == 1) {
				targetOffset = (paddleLength >> 2)
						+ ((paddleLength * difficulty) >> 3);
			}
		}

		// Targeted movement runs only for angles 1 to 126 and only once the ball is past
		// serveThreshold.
		boolean tracking = (ballAngle > 0)
				&& (ballAngle < 127)
				&& (ballX >> 9) > serveThreshold;
		if (tracking) {
			if (!trackingBall) {
				// move up/down to the prepared location
				if (paddleY[1] > targetPaddleY) {
					movingUp = true;
					movingDown = false;
				} else {
					movingUp = false;
					movingDown = true;
				}
			}
		} else {
			// tracking not active
			int command = game.randomInt(100);
			// reduced chance for the CPU to move up/down
			if (command >= 10 && command < 18) {
				// move away from the set location
				if (paddleY[1] > targetPaddleY) {
					movingUp = false;
					movingDown = true;
				} else {
					movingUp = true;
					movingDown = false;
				}
			} else if (command >= 70 && command < 78) {
				// move towards the set location
				if (paddleY[1] > targetPaddleY) {
					movingUp = true;
					movingDown = false;
				} else {
					movingUp = false;
					movingDown = true;
				}
			} else {
				movingUp = false;
				movingDown = false;
			}

		}

		// follow the ball's Y position directly
		if ((!trackingBall && paddleSpeed[1] == 0
				&& (ballX >> 9) >= trackThreshold)
				|| (ballX >> 9) > paddleX[1] + paddleWidth + 1) {
			if (paddleY[1] < (ballY >> 9)) {
				movingUp = false;
				movingDown = true;
			} else {
				movingUp = true;
				movingDown = false;
			}
		}

		if (movingUp && !movingDown) {
			// track up
			movePaddle(1, -1);
			// Reaching the target while tracking sets trackingBall, which stops this paddle
			// steering until the next prediction.
			if (tracking && paddleY[1] <= targetPaddleY) {
				// target location reached
				trackingBall = true;
				movingUp = false;
			}
		} else if (movingDown && !movingUp) {
			// track down
			movePaddle(1, 1);
			if (tracking && paddleY[1] >= targetPaddleY) {
				// target location reached
				trackingBall = true;
				movingDown = false;
			}
		} else {
			// When no single direction is requested, the speed resets so the next move starts slow
			// again.
			paddleSpeed[1] = 0;
		}
	}

	/**
	 * Called each frame; the soft-left key opens the game menu before anything else runs. In state
	 * 0, updateAi runs before moveBall, so the CPU reacts to the ball position from the previous
	 * frame.
	 */
	public void update() {
		if (game.softLeftPressed) {
			game.softLeftPressed = false;
			game.softRightPressed = false;
			game.menuScreen.showGameMenu();
			return;
		}

		switch (state) {
		case 0: { // playing
			// Holding hash while GameScreen.flipped is set toggles cpuBlind; clearing hashHeld
			// limits this to one toggle per press.
			if (GameScreen.flipped && game.hashHeld) {
				game.hashHeld = false;
				cpuBlind = !cpuBlind;
			}

			if (game.upHeld && !game.downHeld) {
				// track up
				movePaddle(0, -1);
			} else if (game.downHeld && !game.upHeld) {
				// track down
				movePaddle(0, 1);
			} else {
				paddleSpeed[0] = 0;
			}

			// update the CPU's tracking routine
			updateAi();

			// ball movement
			moveBall();
		}
			break;

		case 1: // get ready
			// When the get-ready time runs out, the text is cleared and play begins.
			stateTimer -= game.frameDelta;
			if (stateTimer <= 0) {
				game.menuScreen.clearText();
				state = 0;
			}
			break;

		case 2:
		case 3: // game over
			// The result stays until its timer runs out or any key is pressed; then the match is
			// marked finished and the game menu opens.
			stateTimer -= game.frameDelta;
			if (stateTimer > 0 && !game.keyAnyPressed) {
				break;
			}
			game.softLeftPressed = false;
			game.softRightPressed = false;
			game.menuScreen.clearText();
			game.gameInProgress[2] = false;
			game.menuScreen.showGameMenu();
			break;

		default:
			break;
		}

		// Every state requests a repaint, even those with nothing moving.
		game.repaintRequested = true;
	}

	private final void drawField(Graphics g) {
		// The centre line is dotted, and the stroke style is set back to solid so the paddles and
		// ball are drawn normally.
		g.setColor(0xffffff);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawLine(game.centerX, 0, game.centerX, game.screenHeight);
		g.setStrokeStyle(Graphics.SOLID);

		g.setColor(0xffffff);

		// PLAYER
		g.fillRect(paddleX[0], paddleY[0], paddleWidth, paddleLength);

		// CPU (shaded while blind)
		if (cpuBlind) {
			g.setColor(0xaaaaaa);
		}
		g.fillRect(paddleX[1], paddleY[1], paddleWidth, paddleLength);

		// hide the ball when the result is shown
		if (state == 3
				|| state == 2) {
			return;
		}

		// ball
		g.setColor(0xffffff);
		// The ball is drawn at its top-left pixel with corner arcs as large as the ball, which
		// makes it round.
		g.fillRoundRect(ballX >> 9, ballY >> 9, ballSize, ballSize, ballSize,
				ballSize);
	}

	private final void drawScores(Graphics g) {
		// The scores sit a quarter of the screen width either side of the centre line.
		game.drawNumber(g, playerScore, game.centerX - (game.centerX >> 1),
				game.hugeNumberHeight, Graphics.LEFT, true);
		game.drawNumber(g, cpuScore, game.centerX + (game.centerX >> 1),
				game.hugeNumberHeight, Graphics.RIGHT, true);

		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	public void render(Graphics g) {
		// clear screen
		g.setColor(0x0);
		// Every frame starts from a black screen; states outside 0 to 3 draw nothing else.
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);

		switch (state) {
		case 0:
			drawScores(g);
			drawField(g);
			break;

		case 1:
			drawScores(g);
			drawField(g);

			// The get-ready text is placed three quarters of the way down the screen, raised by
			// half a text line.
			game.menuScreen.drawWrapped(
					g,
					game.menuScreen.lineScroll,
					0xffffff,
					true,
					-1,
					(game.centerY + (game.centerY >> 1) - (game.fontLineHeight >> 1)));

			break;

		case 3:
		case 2: {
			drawScores(g);
			drawField(g);

			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			game.menuScreen.drawWrapped(g, game.menuScreen.lineScroll,
					0xffffff, true, -1, -1);
			break;
		}

		default:
			break;
		}
	}
}
