import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The space shooter, game 1 of the suite. Positions and speeds are fixed point with 8 fraction
 * bits, so 256 units make one pixel, and headings index GameCanvas.sinTable / cosTable (32 steps,
 * 0 up, 8 right). States: 0 playing, 1 get ready, 2 game over.
 */
public class HelpScreen {
	public final GameCanvas host;

	public byte state;
	public int timer;

	public int playerScore;
	int lives, wave, shieldEnergy;

	private static final int MAX_ROCKS = 32, MAX_SHOTS = 4, SHIELD_MAX = 100,
			SHOT_LIFE = 20, SHIP_RADIUS = 5, MAX_SPEED = 1024;
	/** Radius and points per rock size: 1 small, 2 medium, 3 large; 0 is a free slot. */
	private static final int[] rockRadius = { 0, 4, 7, 12 };
	private static final int[] rockPoints = { 0, 100, 50, 20 };

	int shipX, shipY, shipVX, shipVY, heading;
	boolean thrusting, shielded;

	int[] rockX = new int[MAX_ROCKS], rockY = new int[MAX_ROCKS],
			rockVX = new int[MAX_ROCKS], rockVY = new int[MAX_ROCKS],
			rockSize = new int[MAX_ROCKS];

	/** The last slot is the saucer's shot; the others are the ship's. */
	int[] shotX = new int[MAX_SHOTS + 1], shotY = new int[MAX_SHOTS + 1],
			shotVX = new int[MAX_SHOTS + 1], shotVY = new int[MAX_SHOTS + 1],
			shotLife = new int[MAX_SHOTS + 1];

	boolean saucerActive;
	int saucerX, saucerY, saucerVX, saucerTimer;

	public HelpScreen(GameCanvas host) {
		this.host = host;
	}

	public void start(int aLevel) {
		host.gameInProgress[1] = true;
		playerScore = 0;
		lives = 3;
		wave = 0;
		for (int i = 0; i < MAX_ROCKS; i++) {
			rockSize[i] = 0;
		}
		newLife();
		newWave();
	}

	private final void showMessage(int id) {
		host.menuScreen.wrapText(LocalizedStrings.getString(id), host.screenWidth);
		host.menuScreen.visibleRows = host.menuScreen.lineCount;
	}

	/** Puts the ship at rest in the centre with a full shield and clears every shot and the saucer. */
	private final void newLife() {
		shipX = host.centerX << 8;
		shipY = (host.screenHeight >> 1) << 8;
		shipVX = shipVY = heading = 0;
		thrusting = shielded = false;
		shieldEnergy = SHIELD_MAX;
		for (int i = 0; i <= MAX_SHOTS; i++) {
			shotLife[i] = 0;
		}
		saucerActive = false;
		saucerTimer = 150 + GameCanvas.randomInt(150);
		getReady();
	}

	private final void getReady() {
		state = 1;
		timer = 1200;
		showMessage(LocalizedStrings.STR_GET_READY);
	}

	/** Places 3 + wave large rocks (at most 8) along the screen edges. */
	private final void newWave() {
		wave++;
		int count = Math.min(3 + wave, 8);
		for (int i = 0; i < count; i++) {
			int edge = GameCanvas.randomInt(host.screenWidth + host.screenHeight);
			if (edge < host.screenWidth) {
				addRock(edge << 8, 0, 3);
			} else {
				addRock(0, (edge - host.screenWidth) << 8, 3);
			}
		}
	}

	/** Starts a rock in a free slot with a random heading; smaller rocks are faster. */
	private final void addRock(int x, int y, int size) {
		for (int i = 0; i < MAX_ROCKS; i++) {
			if (rockSize[i] == 0) {
				int dir = GameCanvas.randomInt(32);
				int speed = (128 + GameCanvas.randomInt(128)) * (5 - size) >> 1;
				rockX[i] = x;
				rockY[i] = y;
				rockVX[i] = GameCanvas.sinTable[dir] * speed >> 8;
				rockVY[i] = GameCanvas.cosTable[dir] * speed >> 8;
				rockSize[i] = size;
				return;
			}
		}
	}

	/** Wraps a fixed point coordinate into 0 .. size pixels. */
	private static int wrap(int v, int size) {
		size <<= 8;
		if (v < 0) {
			v += size;
		} else if (v >= size) {
			v -= size;
		}
		return v;
	}

	/** True when two points, in fixed point, are closer than r pixels. */
	private static boolean near(int x1, int y1, int x2, int y2, int r) {
		int dx = (x1 - x2) >> 8;
		int dy = (y1 - y2) >> 8;
		return dx * dx + dy * dy < r * r;
	}

	private final void moveRocks() {
		for (int i = 0; i < MAX_ROCKS; i++) {
			if (rockSize[i] != 0) {
				rockX[i] = wrap(rockX[i] + rockVX[i], host.screenWidth);
				rockY[i] = wrap(rockY[i] + rockVY[i], host.screenHeight);
			}
		}
	}

	/** A large rock splits into two medium ones, a medium into two small, and a small one is gone. */
	private final void destroyRock(int i) {
		playerScore += rockPoints[rockSize[i]];
		host.audioManager.playSound(SoundManager.SFX_ASTEROIDS_ENEMY_EXPLODE, 128, 1);
		int size = rockSize[i] - 1;
		rockSize[i] = 0;
		if (size > 0) {
			addRock(rockX[i], rockY[i], size);
			addRock(rockX[i], rockY[i], size);
		}
	}

	/** Costs a life; the last one ends the game. */
	private final void loseLife() {
		host.audioManager.playSound(SoundManager.SFX_ASTEROIDS_DEAD, 128, 1);
		if (--lives <= 0) {
			state = 2;
			timer = 3200;
			host.clearKeys();
			showMessage(LocalizedStrings.STR_GAME_OVER);
		} else {
			newLife();
		}
	}

	private final void updateShip() {
		if (host.leftHeld && !host.rightHeld) {
			heading = (heading + 31) & 31;
		} else if (host.rightHeld && !host.leftHeld) {
			heading = (heading + 1) & 31;
		}

		thrusting = host.upHeld;
		if (thrusting) {
			shipVX += GameCanvas.sinTable[heading] >> 3;
			shipVY += GameCanvas.cosTable[heading] >> 3;
		}
		// drift slows down, and each axis keeps to the top speed
		shipVX -= shipVX >> 5;
		shipVY -= shipVY >> 5;
		shipVX = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, shipVX));
		shipVY = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, shipVY));
		shipX = wrap(shipX + shipVX, host.screenWidth);
		shipY = wrap(shipY + shipVY, host.screenHeight);

		// the shield drains while it is up
		shielded = host.downHeld && shieldEnergy > 0;
		if (shielded) {
			shieldEnergy--;
		}

		// one shot per press of fire
		if (host.fireHeld) {
			host.fireHeld = false;
			for (int i = 0; i < MAX_SHOTS; i++) {
				if (shotLife[i] <= 0) {
					fire(i, shipX, shipY, heading, shipVX, shipVY);
					break;
				}
			}
		}
	}

	/** Launches shot i from (x, y) along table index dir at 4 pixels per tick plus a base speed. */
	private final void fire(int i, int x, int y, int dir, int vx, int vy) {
		shotX[i] = x;
		shotY[i] = y;
		shotVX[i] = vx + (GameCanvas.sinTable[dir] << 2);
		shotVY[i] = vy + (GameCanvas.cosTable[dir] << 2);
		shotLife[i] = SHOT_LIFE;
		host.audioManager.playSound(SoundManager.SFX_ASTEROIDS_SHOOT, 128, 1);
	}

	private final void updateShots() {
		for (int i = 0; i <= MAX_SHOTS; i++) {
			if (shotLife[i] <= 0) {
				continue;
			}
			shotLife[i]--;
			shotX[i] = wrap(shotX[i] + shotVX[i], host.screenWidth);
			shotY[i] = wrap(shotY[i] + shotVY[i], host.screenHeight);
			if (i == MAX_SHOTS) {
				continue;
			}
			for (int r = 0; r < MAX_ROCKS; r++) {
				if (rockSize[r] != 0 && near(shotX[i], shotY[i], rockX[r], rockY[r], rockRadius[rockSize[r]])) {
					shotLife[i] = 0;
					destroyRock(r);
					break;
				}
			}
			if (shotLife[i] > 0 && saucerActive && near(shotX[i], shotY[i], saucerX, saucerY, 7)) {
				shotLife[i] = 0;
				saucerActive = false;
				playerScore += 200;
				host.audioManager.playSound(SoundManager.SFX_ASTEROIDS_ENEMY_EXPLODE, 128, 1);
			}
		}
	}

	/** The saucer crosses the screen from time to time and fires at the ship. */
	private final void updateSaucer() {
		if (!saucerActive) {
			if (--saucerTimer <= 0) {
				saucerActive = true;
				saucerTimer = 20;
				boolean fromLeft = GameCanvas.randomInt(2) == 0;
				saucerX = fromLeft ? 0 : (host.screenWidth - 1) << 8;
				saucerVX = fromLeft ? 384 : -384;
				saucerY = (16 + GameCanvas.randomInt(host.screenHeight - 32)) << 8;
			}
			return;
		}
		saucerX += saucerVX;
		if (saucerX < 0 || saucerX >= host.screenWidth << 8) {
			saucerActive = false;
			saucerTimer = 150 + GameCanvas.randomInt(150);
			return;
		}
		if (--saucerTimer <= 0) {
			saucerTimer = 30;
			if (shotLife[MAX_SHOTS] <= 0) {
				int sector = GameCanvas.angleSector(saucerX >> 8, saucerY >> 8, shipX >> 8, shipY >> 8);
				fire(MAX_SHOTS, saucerX, saucerY, sector << 1, 0, 0);
			}
		}
	}

	/** A rock, the saucer or its shot meeting the ship costs a life unless the shield is up. */
	private final void checkShip() {
		if (shielded) {
			return;
		}
		boolean hit = saucerActive && near(shipX, shipY, saucerX, saucerY, SHIP_RADIUS + 6);
		if (shotLife[MAX_SHOTS] > 0 && near(shipX, shipY, shotX[MAX_SHOTS], shotY[MAX_SHOTS], SHIP_RADIUS)) {
			hit = true;
		}
		if (hit || rockNear(0)) {
			loseLife();
		}
	}

	/** True when a rock is within margin pixels of touching the ship. */
	private final boolean rockNear(int margin) {
		for (int i = 0; i < MAX_ROCKS; i++) {
			if (rockSize[i] != 0 && near(shipX, shipY, rockX[i], rockY[i], SHIP_RADIUS + rockRadius[rockSize[i]] + margin)) {
				return true;
			}
		}
		return false;
	}

	private final boolean rocksLeft() {
		for (int i = 0; i < MAX_ROCKS; i++) {
			if (rockSize[i] != 0) {
				return true;
			}
		}
		return false;
	}

	public void update() {
		if (host.softLeftPressed) {
			host.softLeftPressed = false;
			host.softRightPressed = false;
			host.menuScreen.showGameMenu();
			return;
		}

		host.repaintRequested = true;

		switch (state) {
		case 0: // playing
			updateShip();
			moveRocks();
			updateShots();
			updateSaucer();
			checkShip();
			if (state == 0 && !rocksLeft()) {
				newWave();
				getReady();
			}
			break;

		case 1: // get ready, which waits until the rocks have drifted away from the ship
			timer -= 67;
			if (timer <= 0 && rockNear(20)) {
				moveRocks();
			} else if (timer <= 0) {
				host.menuScreen.clearText();
				host.fireHeld = false;
				state = 0;
			}
			break;

		case 2: // game over
			timer = (int) (timer - host.frameDelta);
			if (timer <= 0) {
				host.softLeftPressed = false;
				host.softRightPressed = false;
				host.menuScreen.clearText();
				host.gameInProgress[1] = false;
				host.menuScreen.showGameMenu();
				if (playerScore > host.menuScreen.hiscoreValues[1][0][4]) {
					host.menuScreen.startNameEntry();
				}
			}
			break;
		}
	}

	public void onEnter() {
		if (state == 1) {
			showMessage(LocalizedStrings.STR_GET_READY);
		} else if (state == 2) {
			showMessage(LocalizedStrings.STR_GAME_OVER);
		}
	}

	public short changeOption(int index, short value, boolean load) {
		return value;
	}

	/** Adds a point at distance len along table index dir from the ship to the coordinates. */
	private final void shipPoint(int[] xy, int n, int dir, int len) {
		xy[n] = (shipX >> 8) + (GameCanvas.sinTable[dir & 31] * len >> 8);
		xy[n + 1] = (shipY >> 8) + (GameCanvas.cosTable[dir & 31] * len >> 8);
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, host.screenWidth, host.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, host.screenWidth, host.screenHeight);

		// rocks
		g.setColor(0xbbbbbb);
		for (int i = 0; i < MAX_ROCKS; i++) {
			if (rockSize[i] != 0) {
				int r = rockRadius[rockSize[i]];
				g.drawArc((rockX[i] >> 8) - r, (rockY[i] >> 8) - r, r << 1, r << 1, 0, 360);
			}
		}

		// ship: nose and two rear corners, a flame while thrusting, a circle while shielded
		if (state != 2) {
			int[] p = new int[8];
			shipPoint(p, 0, heading, 7);
			shipPoint(p, 2, heading + 12, 5);
			shipPoint(p, 4, heading + 20, 5);
			shipPoint(p, 6, heading + 16, 8);
			g.setColor(0xffffff);
			g.drawLine(p[0], p[1], p[2], p[3]);
			g.drawLine(p[0], p[1], p[4], p[5]);
			g.drawLine(p[2], p[3], p[4], p[5]);
			if (thrusting) {
				g.setColor(0xffa600);
				g.drawLine(p[2], p[3], p[6], p[7]);
				g.drawLine(p[4], p[5], p[6], p[7]);
			}
			if (shielded) {
				g.setColor(0x00aaff);
				g.drawArc((shipX >> 8) - 9, (shipY >> 8) - 9, 18, 18, 0, 360);
			}
		}

		// saucer
		if (saucerActive) {
			g.setColor(0x00ff00);
			g.drawArc((saucerX >> 8) - 7, (saucerY >> 8) - 3, 14, 6, 0, 360);
			g.drawLine((saucerX >> 8) - 3, (saucerY >> 8) - 4, (saucerX >> 8) + 3, (saucerY >> 8) - 4);
		}

		// shots
		for (int i = 0; i <= MAX_SHOTS; i++) {
			if (shotLife[i] > 0) {
				g.setColor(i == MAX_SHOTS ? 0xff0000 : 0xffffff);
				g.fillRect(shotX[i] >> 8, shotY[i] >> 8, 2, 2);
			}
		}

		// score, lives and the shield energy
		host.drawNumber(g, playerScore, 2, 2, Graphics.LEFT, false);
		host.drawNumber(g, lives, host.screenWidth - 2, 2, Graphics.RIGHT, false);
		g.setClip(0, 0, host.screenWidth, host.screenHeight);
		g.setColor(0x00aaff);
		g.fillRect(2, host.numberHeight + 4, shieldEnergy * 30 / SHIELD_MAX, 3);

		if (state != 0) {
			host.menuScreen.drawWrapped(g, host.menuScreen.lineScroll, 0xffffff, true, -1, -1);
		}
	}

	/** Writes v to os when it is given, then returns the next int of is, or v without one. */
	private static int io(DataInputStream is, DataOutputStream os, int v) throws IOException {
		if (os != null) {
			os.writeInt(v);
		}
		return is != null ? is.readInt() : v;
	}

	/**
	 * Saves or restores the whole game in one order. Nothing happens for the settings block; with
	 * both streams the save runs first, as in BrickGame.
	 */
	public void serialize(DataInputStream is, DataOutputStream os, boolean settings) throws IOException {
		if (settings) {
			return;
		}
		state = (byte) io(is, os, state);
		timer = io(is, os, timer);
		playerScore = io(is, os, playerScore);
		lives = io(is, os, lives);
		wave = io(is, os, wave);
		shieldEnergy = io(is, os, shieldEnergy);
		shipX = io(is, os, shipX);
		shipY = io(is, os, shipY);
		shipVX = io(is, os, shipVX);
		shipVY = io(is, os, shipVY);
		heading = io(is, os, heading);
		for (int i = 0; i < MAX_ROCKS; i++) {
			rockX[i] = io(is, os, rockX[i]);
			rockY[i] = io(is, os, rockY[i]);
			rockVX[i] = io(is, os, rockVX[i]);
			rockVY[i] = io(is, os, rockVY[i]);
			rockSize[i] = io(is, os, rockSize[i]);
		}
		for (int i = 0; i <= MAX_SHOTS; i++) {
			shotX[i] = io(is, os, shotX[i]);
			shotY[i] = io(is, os, shotY[i]);
			shotVX[i] = io(is, os, shotVX[i]);
			shotVY[i] = io(is, os, shotVY[i]);
			shotLife[i] = io(is, os, shotLife[i]);
		}
		saucerActive = io(is, os, saucerActive ? 1 : 0) != 0;
		saucerX = io(is, os, saucerX);
		saucerY = io(is, os, saucerY);
		saucerVX = io(is, os, saucerVX);
		saucerTimer = io(is, os, saucerTimer);
	}
}
