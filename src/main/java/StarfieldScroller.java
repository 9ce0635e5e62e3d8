/*
 * Draws two wireframe effects with integer fixed-point math: a rotating starfield (state 1) and a
 * line-drawn string that flies in, holds, flies out and then alternates with a fixed string (state
 * 2). setState releases the active effect and builds the next one. update advances it one tick and
 * fills one of three slots of projected points, and render draws the slot at frameIndex. All state
 * is static and both effects share pointX, the screen arrays, frameIndex and travel, so switching
 * goes through setState or stop, which null the arrays that the init methods check.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class StarfieldScroller {

	private final GameCanvas game;

	/**
	 * Active effect: 0 none, 1 starfield, 2 text scroller; being static, it is shared by every
	 * instance.
	 */
	public static short state = 0;

	/**
	 * Per-tick increments in fixed point with 10 fraction bits, scaled by 67/1000, the same 67
	 * that updateScroller takes off timer each tick; travelStep is 131072*67/1000 = 8781, about
	 * 8.6 depth units per tick.
	 */
	private static final int travelStep = (toFixed(128) * 67) / 1000;
	private static final int rollStep = (toFixed(16) * 67) / 1000;

	/**
	 * Negative while the text flies in, zero while it holds, positive while it flies out.
	 */
	private static int scrollStep = 0; // current scroll speed

	/**
	 * In milliseconds; buildText resets it to 5000 and each hold tick lowers it by 67.
	 */
	private static int timer = 0; // delay before the text scrolls away
	private static boolean showLogo = false; // the logo text instead of the name

	/**
	 * scrollLimit - scrollEnd is exactly 11 * scrollSpeed (1640448 - 131072 = 11 * 137216), so
	 * travel hits both with ==. Changing these must keep that multiple or the scroll never stops.
	 */
	private static final int scrollEnd = toFixed(128); // end scroll offset
	/**
	 * In whole units 137216 >> 10 = 134 depth per tick, so the text moves from depth 1602 to 128
	 * in 11 ticks.
	 */
	private static final int scrollSpeed = (toFixed(2000) * 67) / 1000; // scroll
																		// speed
	private static final int scrollLimit = scrollEnd + scrollSpeed * 11; // scroll
																			// limit

	private static final int pitchStep = (toFixed(67) * 67) / 1000;

	/**
	 * Per-tick angle increments for the text's rotations, in fixed-point table steps where 256
	 * steps make a full turn; yawStep is 88064*67/1000 = 5900, about 5.8 steps per tick.
	 */
	private static final int yawStep = (toFixed(86) * 67) / 1000;
	private static final int tiltStep = (toFixed(45) * 67) / 1000;

	/**
	 * Model points of the active effect: star positions for the starfield, glyph outline points
	 * for the scroller (pointZ only for stars); null means no effect is set up.
	 */
	private static int[] pointX = null;
	private static int[] pointY = null;
	private static int[] pointZ = null;
	private static int[] scratchA = null;
	private static int[] scratchB = null;
	private static int[] scratchC = null;
	private static int[] scratchD = null;

	/**
	 * Entries of pointX/pointY used by the scroller, markers included; it must fit the 295-entry
	 * arrays or buildText throws ArrayIndexOutOfBoundsException.
	 */
	private static volatile int pointCount;
	/**
	 * Per-channel step of 0x11; renderStars multiplies it by a size from 0 to 12, reaching at most
	 * 0x11*12 = 0xCC per channel, so no channel carries into the next.
	 */
	private static int lineColor = (0x11 << 16) | (0x11 << 8) | 0x11;
	/**
	 * cameraX/Y is the star view center, travel the fixed-point star distance or the signed z of
	 * the text, and the angles are fixed-point sine-table indices.
	 */
	private static int cameraX, cameraY, travel, pitchAngle, yawAngle,
			rollAngle;
	/**
	 * Three slots of projected points: update moves frameIndex to the next slot, fills it and
	 * stores its count here, and render reads the slot at frameIndex.
	 */
	private static int[] frameCounts = { 0, 0, 0 };
	private static int frameIndex;
	/**
	 * screenX holds Integer.MAX_VALUE where the scroller has a pen-up.
	 */
	private static int screenX[][] = null;
	private static int screenY[][] = null;
	private static int screenDepth[][] = null;

	private static Random random = new Random();

	/**
	 * One full turn in 256 entries, scaled so 1024 stands for 1.0, matching the 10 fraction bits
	 * of toFixed.
	 */
	private final static short[] sineTable = { 0, 25, 50, 75, 100, 125, 150,
			175, 199, 224, 248, 273, 297, 321, 344, 368, 391, 414, 437, 460,
			482, 504, 526, 547, 568, 589, 609, 629, 649, 668, 687, 706, 724,
			741, 758, 775, 791, 807, 822, 837, 851, 865, 878, 890, 903, 914,
			925, 936, 946, 955, 964, 972, 979, 986, 993, 999, 1004, 1008, 1012,
			1016, 1019, 1021, 1022, 1023, 1024, 1023, 1022, 1021, 1019, 1016,
			1012, 1008, 1004, 999, 993, 986, 979, 972, 964, 955, 946, 936, 925,
			914, 903, 890, 878, 865, 851, 837, 822, 807, 791, 775, 758, 741,
			724, 706, 687, 668, 649, 629, 609, 589, 568, 547, 526, 504, 482,
			460, 437, 414, 391, 368, 344, 321, 297, 273, 248, 224, 199, 175,
			150, 125, 100, 75, 50, 25, 0, -25, -50, -75, -100, -125, -150, -175,
			-199, -224, -248, -273, -297, -321, -344, -368, -391, -414, -437,
			-460, -482, -504, -526, -547, -568, -589, -609, -629, -649, -668,
			-687, -706, -724, -741, -758, -775, -791, -807, -822, -837, -851,
			-865, -878, -890, -903, -914, -925, -936, -946, -955, -964, -972,
			-979, -986, -993, -999, -1004, -1008, -1012, -1016, -1019, -1021,
			-1022, -1023, -1024, -1023, -1022, -1021, -1019, -1016, -1012,
			-1008, -1004, -999, -993, -986, -979, -972, -964, -955, -946, -936,
			-925, -914, -903, -890, -878, -865, -851, -837, -822, -807, -791,
			-775, -758, -741, -724, -706, -687, -668, -649, -629, -609, -589,
			-568, -547, -526, -504, -482, -460, -437, -414, -391, -368, -344,
			-321, -297, -273, -248, -224, -199, -175, -150, -125, -100, -75,
			-50, -25, };

	/**
	 * Glyph layout as buildText reads it: byte 0 counts the x,y pairs that follow, byte 1 is the
	 * horizontal advance, and a -1,-1 pair among the counted pairs marks a pen-up.
	 */
	private static final byte[] glyphA = { 8, 18, 9, 21, 1, 0, -1, -1,
			9, 21, 17, 0, -1, -1, 4, 7, 14, 7, };

	private static final byte[] glyphB = { 23, 21, 4, 21, 4, 0, -1, -1,
			4, 21, 13, 21, 16, 20, 17, 19, 18, 17, 18, 15, 17, 13, 16, 12, 13,
			11, -1, -1, 4, 11, 13, 11, 16, 10, 17, 9, 18, 7, 18, 4, 17, 2, 16,
			1, 13, 0, 4, 0, };

	private static final byte[] glyphC = { 18, 21, 18, 16, 17, 18, 15,
			20, 13, 21, 9, 21, 7, 20, 5, 18, 4, 16, 3, 13, 3, 8, 4, 5, 5, 3, 7,
			1, 9, 0, 13, 0, 15, 1, 17, 3, 18, 5, };

	private static final byte[] glyphD = { 15, 21, 4, 21, 4, 0, -1, -1,
			4, 21, 11, 21, 14, 20, 16, 18, 17, 16, 18, 13, 18, 8, 17, 5, 16, 3,
			14, 1, 11, 0, 4, 0, };

	private static final byte[] glyphE = { 11, 19, 4, 21, 4, 0, -1, -1,
			4, 21, 17, 21, -1, -1, 4, 11, 12, 11, -1, -1, 4, 0, 17, 0, };

	private static final byte[] glyphF = { 8, 18, 4, 21, 4, 0, -1, -1,
			4, 21, 17, 21, -1, -1, 4, 11, 12, 11, };

	private static final byte[] glyphG = { 22, 21, 18, 16, 17, 18, 15,
			20, 13, 21, 9, 21, 7, 20, 5, 18, 4, 16, 3, 13, 3, 8, 4, 5, 5, 3, 7,
			1, 9, 0, 13, 0, 15, 1, 17, 3, 18, 5, 18, 8, -1, -1, 13, 8, 18, 8, };

	private static final byte[] glyphH = { 8, 22, 4, 21, 4, 0, -1, -1,
			18, 21, 18, 0, -1, -1, 4, 11, 18, 11, };

	private static final byte[] glyphI = { 2, 8, 4, 21, 4, 0, };

	private static final byte[] glyphJ = { 10, 16, 12, 21, 12, 5, 11,
			2, 10, 1, 8, 0, 6, 0, 4, 1, 3, 2, 2, 5, 2, 7, };

	private static final byte[] glyphK = { 8, 21, 4, 21, 4, 0, -1, -1,
			18, 21, 4, 7, -1, -1, 9, 12, 18, 0, };

	private static final byte[] glyphL = { 5, 17, 4, 21, 4, 0, -1, -1,
			4, 0, 16, 0, };

	private static final byte[] glyphM = { 11, 24, 4, 21, 4, 0, -1, -1,
			4, 21, 12, 0, -1, -1, 20, 21, 12, 0, -1, -1, 20, 21, 20, 0, };

	private static final byte[] glyphN = { 8, 22, 4, 21, 4, 0, -1, -1,
			4, 21, 18, 0, -1, -1, 18, 21, 18, 0, };

	private static final byte[] glyphO = { 21, 22, 9, 21, 7, 20, 5, 18,
			4, 16, 3, 13, 3, 8, 4, 5, 5, 3, 7, 1, 9, 0, 13, 0, 15, 1, 17, 3, 18,
			5, 19, 8, 19, 13, 18, 16, 17, 18, 15, 20, 13, 21, 9, 21, };

	private static final byte[] glyphP = { 13, 21, 4, 21, 4, 0, -1, -1,
			4, 21, 13, 21, 16, 20, 17, 19, 18, 17, 18, 14, 17, 12, 16, 11, 13,
			10, 4, 10, };

	private static final byte[] glyphQ = { 23, 22, 9, 21, 7, 20, 5, 18,
			4, 16, 3, 13, 3, 8, 5, 3, 7, 1, 9, 0, 13, 0, 15, 1, 17, 3, 18, 5,
			19, 8, 19, 13, 18, 16, 17, 18, 15, 20, 13, 21, 9, 21, -1, -1, 12, 4,
			18, -2, };

	private static final byte[] glyphR = { 16, 21, 4, 21, 4, 0, -1, -1,
			4, 21, 13, 21, 16, 20, 17, 19, 18, 17, 18, 15, 17, 13, 16, 12, 13,
			11, 4, 11, -1, -1, 11, 11, 18, 0, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };

	private static final byte[] glyphS = { 20, 20, 17, 18, 15, 20, 12,
			21, 8, 21, 5, 20, 3, 18, 3, 16, 4, 14, 5, 13, 7, 12, 13, 10, 15, 9,
			16, 8, 17, 6, 17, 3, 15, 1, 12, 0, 8, 0, 5, 1, 3, 3, };

	private static final byte[] glyphT = { 5, 16, 8, 21, 8, 0, -1, -1,
			1, 21, 15, 21, };

	private static final byte[] glyphU = { 10, 22, 4, 21, 4, 6, 5, 3,
			7, 1, 10, 0, 12, 0, 15, 1, 17, 3, 18, 6, 18, 21, };

	private static final byte[] glyphV = { 5, 18, 1, 21, 9, 0, -1, -1,
			17, 21, 9, 0, };

	private static final byte[] glyphW = { 11, 24, 2, 21, 7, 0, -1, -1,
			12, 21, 7, 0, -1, -1, 12, 21, 17, 0, -1, -1, 22, 21, 17, 0, };

	private static final byte[] glyphX = { 5, 20, 3, 21, 17, 0, -1, -1,
			17, 21, 3, 0, };

	private static final byte[] glyphY = { 6, 18, 1, 21, 9, 11, 9, 0,
			-1, -1, 17, 21, 9, 11, };

	private static final byte[] glyphZ = { 8, 20, 17, 21, 3, 0, -1, -1,
			3, 21, 17, 21, -1, -1, 3, 0, 17, 0, };

	private static final byte[] glyphComma = { 8, 10, 6, 1, 5, 0, 4, 1, 5,
			2, 6, 1, 6, -1, 5, -3, 4, -4, };

	private static final byte[] glyphPeriod = { 5, 10, 5, 2, 4, 1, 5, 0, 6,
			1, 5, 2, };

	private static final byte[] glyphAsterisk = { 14, 20, 16, 0, 13, 1, 12, 4,
			11, 10, 10, 21, -1, -1, 8, 0, 8, 21, -1, -1, 0, 0, 3, 1, 4, 4, 5,
			10, 6, 21, };

	private static final byte[] glyph0 = { 17, 20, 9, 21, 6, 20, 4, 17,
			3, 12, 3, 9, 4, 4, 6, 1, 9, 0, 11, 0, 14, 1, 16, 4, 17, 9, 17, 12,
			16, 17, 14, 20, 11, 21, 9, 21, };

	private static final byte[] glyph1 = { 4, 20, 6, 17, 8, 18, 11, 21,
			11, 0, };

	private static final byte[] glyph2 = { 14, 20, 4, 16, 4, 17, 5, 19,
			6, 20, 8, 21, 12, 21, 14, 20, 15, 19, 16, 17, 16, 15, 15, 13, 13,
			10, 3, 0, 17, 0, };

	private static final byte[] glyph3 = { 15, 20, 5, 21, 16, 21, 10,
			13, 13, 13, 15, 12, 16, 11, 17, 8, 17, 6, 16, 3, 14, 1, 11, 0, 8,
			0, 5, 1, 4, 2, 3, 4, };

	private static final byte[] glyph4 = { 6, 20, 13, 21, 3, 7, 18, 7,
			-1, -1, 13, 21, 13, 0, };

	private static final byte[] glyph5 = { 17, 20, 15, 21, 5, 21, 4,
			12, 5, 13, 8, 14, 11, 14, 14, 13, 16, 11, 17, 8, 17, 6, 16, 3, 14,
			1, 11, 0, 8, 0, 5, 1, 4, 2, 3, 4, };

	private static final byte[] glyph6 = { 23, 20, 16, 18, 15, 20, 12,
			21, 10, 21, 7, 20, 5, 17, 4, 12, 4, 7, 5, 3, 7, 1, 10, 0, 11, 0,
			14, 1, 16, 3, 17, 6, 17, 7, 16, 10, 14, 12, 11, 13, 10, 13, 7, 12,
			5, 10, 4, 7, };

	private static final byte[] glyph7 = { 5, 20, 17, 21, 7, 0, -1, -1,
			3, 21, 17, 21, };

	private static final byte[] glyph8 = { 29, 20, 8, 21, 5, 20, 4, 18,
			4, 16, 5, 14, 7, 13, 11, 12, 14, 11, 16, 9, 17, 7, 17, 4, 16, 2, 15,
			1, 12, 0, 8, 0, 5, 1, 4, 2, 3, 4, 3, 7, 4, 9, 6, 11, 9, 12, 13, 13,
			15, 14, 16, 16, 16, 18, 15, 20, 12, 21, 8, 21, };

	private static final byte[] glyph9 = { 23, 20, 16, 14, 15, 11, 13,
			9, 10, 8, 9, 8, 6, 9, 4, 11, 3, 14, 3, 15, 4, 18, 6, 20, 9, 21, 10,
			21, 13, 20, 15, 18, 16, 14, 16, 9, 15, 4, 13, 1, 10, 0, 8, 0, 5, 1,
			4, 3, };

	/**
	 * A zero pair count draws nothing and adds no pen-up; only the advance of 16 applies.
	 */
	private static final byte[] glyphSpace = { 0, 16, };

	/**
	 * Indexed by character code minus 32, so index 0 is the space and 33 is 'A'; symbols without
	 * their own glyph reuse glyphSpace, and codes outside 32..95 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final byte[][] glyphTable = { glyphSpace, glyphSpace,
			glyphSpace, glyphSpace, glyphSpace, glyphSpace, glyphSpace,
			glyphSpace, glyphSpace, glyphSpace, glyphAsterisk, glyphSpace,
			glyphComma, glyphSpace, glyphPeriod, glyphSpace,
			glyph0, glyph1, glyph2, glyph3,
			glyph4, glyph5, glyph6, glyph7,
			glyph8, glyph9, glyphSpace, glyphSpace, glyphSpace,
			glyphSpace, glyphSpace, glyphSpace, glyphSpace, glyphA,
			glyphB, glyphC, glyphD, glyphE,
			glyphF, glyphG, glyphH, glyphI,
			glyphJ, glyphK, glyphL, glyphM,
			glyphN, glyphO, glyphP, glyphQ,
			glyphR, glyphS, glyphT, glyphU,
			glyphV, glyphW, glyphX, glyphY,
			glyphZ, glyphSpace, glyphSpace, glyphSpace, glyphSpace,
			glyphSpace, };

	StarfieldScroller(GameCanvas game) {
		this.game = game;
	}

	/**
	 * Repeating the current state does nothing; otherwise stop releases the current arrays first,
	 * because both init methods allocate only when pointX is null, and values other than 1 and 2
	 * leave no effect running.
	 */
	public void setState(short state) {

		if (StarfieldScroller.state == state)
			return;

		stop();

		StarfieldScroller.state = state;

		switch (StarfieldScroller.state) {
		case 1:
			initStars();
			break;
		case 2:
			initScroller();
			break;
		}
	}

	public void update() {
		switch (state) {
		case 1:
			updateStars();
			break;
		case 2:
			updateScroller();
			break;
		}
	}

	public void render(Graphics graphics) {
		switch (state) {
		case 1:
			renderStars(graphics);
			break;
		case 2:
			renderScroller(graphics);
			break;
		}
	}

	/**
	 * Ends in state 0 so a later setState to the same effect builds it again.
	 */
	public void stop() {
		switch (state) {
		case 1:
			releaseStars();
			break;
		case 2:
			releaseScroller();
			break;
		}
		state = 0;
	}

	/**
	 * Scatters 300 stars over a square twice the screen height on a side, with depths 0..510, and
	 * puts the camera at its center; it does nothing while pointX is non-null.
	 */
	public void initStars() {

		final int sizeX = game.screenHeight * 2;
		final int sizeY = game.screenHeight * 2;
		final int depthRange = 511;

		if (pointX == null) {

			System.gc();

			frameCounts[0] = frameCounts[1] = frameCounts[2] = 0;
			frameIndex = 0;

			screenX = new int[3][300];
			screenY = new int[3][300];
			screenDepth = new int[3][300];

			cameraX = toFixed(sizeX / 2);
			cameraY = toFixed(sizeY / 2);
			travel = 0;
			rollAngle = 0;

			pointX = new int[300];
			pointY = new int[300];
			pointZ = new int[300];

			for (int i = 0; i < 300; i++) {
				pointX[i] = randomRange(0, sizeX);
				pointY[i] = randomRange(0, sizeY);
				pointZ[i] = randomRange(0, depthRange);
			}
		}
	}

	/**
	 * Advances travel and roll, then rotates each star about the camera and divides by its depth;
	 * stars too near or off screen are left out, so a slot may hold fewer than 300.
	 */
	public void updateStars() {
		if (pointX == null)
			return;

		int pointIndex = 0;
		// Moves to the next of three slots, wrapping 2 back to 0.
		if (++frameIndex > 2)
			frameIndex = 0;

		frameCounts[frameIndex] = 0;

		// travel wraps within 512 depth units and rollAngle within one 256-step turn.
		travel = (travel + travelStep) & (toFixed(512) - 1);
		rollAngle = (rollAngle + rollStep) & (toFixed(256) - 1);

		final int camX = fromFixed(cameraX);
		final int camY = fromFixed(cameraY);

		int depthOffset = fromFixed(travel);
		int cosRoll = cos((short) fromFixed(rollAngle));
		int sinRoll = sin((short) fromFixed(rollAngle));

		int width = game.screenWidth;
		int height = game.screenHeight;

		int halfWidth = width >> 1;
		int halfHeight = height >> 1;

		for (int idx = 299; idx >= 0; --idx) {

			// A growing depthOffset brings stars closer, and the mask sends stars that pass the
			// camera back to the far end.
			int depth = (pointZ[idx] - depthOffset) & 511;

			// Depths under 24 are dropped, which also keeps depth 0 out of the divide below.
			if (depth > 512 || depth < 24)
				continue;

			int dx = pointX[idx] - camX;
			int dy = pointY[idx] - camY;

			// Rotates (dx, dy) by the roll, removes the table's 1024 scale and scales by 64/depth:
			// dx = 100, dy = 0, roll 0 and depth 64 give sx = halfWidth + (100 << 6) / 64 =
			// halfWidth + 100.
			int sx = halfWidth
					+ ((fromFixed(dx * cosRoll - dy * sinRoll) << 6) / depth);
			if (sx >= width || sx < 0)
				continue;
			// Written before the y test; if y is rejected pointIndex does not advance, so the next
			// star overwrites this entry.
			screenX[frameIndex][pointIndex] = sx;

			int sy = halfHeight
					+ ((fromFixed(dx * sinRoll + dy * cosRoll) << 6) / depth);
			if (sy >= height || sy < 0)
				continue;
			screenY[frameIndex][pointIndex] = sy;

			screenDepth[frameIndex][pointIndex++] = depth;
		}

		frameCounts[frameIndex] = pointIndex;
	}

	public void renderStars(Graphics graphics) {

		int color = lineColor;
		int lastColor = 0;
		int size, shade;

		if (pointX == null)
			return;

		int frame = frameIndex;

		for (int i = frameCounts[frame] - 1; i >= 0; i--) {

			// Nearer stars are brighter: depth 256 gives size 8 and color 0x888888, while depth 24
			// gives 15, capped to 12.
			size = (512 - screenDepth[frame][i]) >> 5;

			if (size > 12) {
				size = 12;
			}

			shade = (color * size);
			// setColor is called only when the shade changes.
			if (lastColor != shade) {
				graphics.setColor(shade);
				lastColor = shade;
			}

			graphics.drawLine(screenX[frame][i], screenY[frame][i],
					screenX[frame][i], screenY[frame][i]);

		}
	}

	/**
	 * Nulls every star array, so the next init sees pointX null and allocates again.
	 */
	public void releaseStars() {

		pointX = null;
		pointY = null;
		pointZ = null;

		screenX = null;
		screenY = null;
		screenDepth = null;

		System.gc();
	}

	/**
	 * Allocates 295 points and three slots of 295 projected points, starts with the high-score
	 * name rather than the fixed string, and builds it; no depth array is kept here.
	 */
	public void initScroller() {

		if (pointX == null) {

			System.gc();

			frameCounts[0] = frameCounts[1] = frameCounts[2] = 0;
			frameIndex = 0;

			screenX = new int[3][295];
			screenY = new int[3][295];

			pitchAngle = yawAngle = 0;
			rollAngle = 0;

			pointX = new int[295];
			pointY = new int[295];

			showLogo = false;
			buildText();
		}
	}

	/**
	 * Turns the chosen string into outline points with pen-up markers, centered on the origin, and
	 * restarts the fly-in from -scrollLimit.
	 */
	public void buildText() {

		String text;
		// The text starts far away at -scrollLimit. A negative scrollStep makes updateScroller move
		// it toward -scrollEnd.
		timer = 5000;
		travel = -scrollLimit;
		scrollStep = -scrollSpeed;

		if (showLogo) {
			text = "AT*RI";
		} else {
			// With selectedScore -1 the first name in the subState and modeIndex list is used.
			if (game.menuScreen.selectedScore == -1)
				text = game.menuScreen.hiscoreNames[game.subState][game.menuScreen.modeIndex][0];
			else
				text = game.menuScreen.hiscoreNames[game.subState][game.menuScreen.modeIndex][game.menuScreen.selectedScore];
		}

		pointCount = 0;
		int baseX = 0;
		int maxY = 0;

		for (int ci = 0; ci < text.length(); ci++) {
			int code;
			if (text.charAt(ci) == '\u00d1') {
				code = 46;
			} else {
				code = text.charAt(ci) - 32;
			}
			final byte[] strokes = glyphTable[code];
			// p walks the x,y pairs; a -1 pair adds a marker and the pair after it is read in the
			// same pass, so one pass can use two pairs.
			for (int p = 2; p < 2 + (strokes[0] << 1);) {

				if (strokes[p] == -1) {
					p += 2;
					// 134217727 marks a pen-up between strokes
					pointX[pointCount++] = 134217727;
				}

				// Each glyph is shifted right by the advances of all earlier glyphs.
				pointX[pointCount] = strokes[p++] + baseX;
				pointY[pointCount] = strokes[p++];

				if (pointY[pointCount] > maxY)
					maxY = pointY[pointCount];

				pointCount++;
			}

			// A marker after each drawn glyph keeps its last point from joining the next glyph;
			// empty glyphs only advance.
			if (strokes[0] != 0) {
				pointX[pointCount++] = 134217727;
			}

			baseX += strokes[1];
		}

		// The closing marker is where renderScroller's backward walk starts.
		pointX[pointCount++] = 134217727;

		// Half the tallest y and half the total advance are subtracted to center the text, and y
		// is negated: with maxY 21, half is 10, so y = 21 becomes -11 and y = 0 becomes 10.
		maxY = maxY >> 1;

		baseX = baseX >> 1;

		for (int idx = 0; idx < pointCount; idx++) {

			if (pointX[idx] != 134217727) {
				pointX[idx] -= baseX;

				pointY[idx] = -(pointY[idx] - maxY);

			}

		}

	}

	/**
	 * Steps the fly-in, hold and fly-out cycle, then rotates and projects every text point into
	 * the next slot.
	 */
	public void updateScroller() {

		if (pointX == null)
			return;

		if (scrollStep != 0) {

			// Fly-in raises travel from -scrollLimit and stops exactly at -scrollEnd after 11
			// ticks; fly-out lowers it back to -scrollLimit, where the other string is built and
			// the fly-in starts again.
			travel -= scrollStep;

			if (travel == -scrollEnd) {

				scrollStep = 0;

			} else if (travel == -scrollLimit) {

				showLogo = !showLogo;

				buildText();
			}

		} else {

			// From 5000, 75 ticks of 67 reach -25, the first value below zero, and then the
			// fly-out begins.
			timer -= 67;

			if (timer < 0)
				scrollStep = scrollSpeed;
		}

		int pointIndex = 0;

		if (++frameIndex > 2)
			frameIndex = 0;

		frameCounts[frameIndex] = 0;

		pitchAngle = (pitchAngle + pitchStep) & (toFixed(256) - 1);
		yawAngle = (yawAngle + yawStep) & (toFixed(256) - 1);
		rollAngle = (rollAngle + tiltStep) & (toFixed(256) - 1);

		// zOffset goes from 1640448 >> 10 = 1602 at the far end down to 131072 >> 10 = 128 when
		// the text rests.
		int zOffset = -fromFixed(travel);

		int cosPitch = cos((short) fromFixed(pitchAngle));
		int sinPitch = sin((short) fromFixed(pitchAngle));
		int cosYaw = cos((short) fromFixed(yawAngle));
		int sinYaw = sin((short) fromFixed(yawAngle));
		int cosRoll = cos((short) fromFixed(rollAngle));
		int sinRoll = sin((short) fromFixed(rollAngle));

		int centerX = game.screenWidth >> 1;
		int centerY = game.screenHeight >> 1;

		for (int i = 0; i < pointCount; i++) {

			// A pen-up still takes a slot, so renderScroller finds the break at the same position;
			// its screenY entry is left unset.
			if (pointX[i] == 134217727) {
				screenX[frameIndex][pointIndex++] = Integer.MAX_VALUE;
				continue;
			}
			final int px = pointX[i];
			final int py = pointY[i];
			final int pz = 0; // text points lie in the z = 0 plane

			// Pitch turns the point about the x axis, then yaw about the y axis, then roll in the
			// view plane; with pz zero its terms add nothing.
			int y1 = fromFixed(py * cosPitch - pz * sinPitch);
			int z1 = fromFixed(py * sinPitch + pz * cosPitch);

			int x1 = fromFixed(px * cosYaw - z1 * sinYaw);
			int z2 = fromFixed(px * sinYaw + z1 * cosYaw);

			int x2 = x1;
			int x3 = fromFixed(x2 * cosRoll - y1 * sinRoll);

			int depth = z2 + zOffset;

			// Perspective divide with a factor of 128: a point 64 units right of center at depth
			// 128 lands 64 pixels right.
			int sx = centerX + ((x3 << 7) / depth);
			screenX[frameIndex][pointIndex] = sx;

			int sy = centerY + ((fromFixed(x2 * sinRoll + y1 * cosRoll) << 7) / depth);
			screenY[frameIndex][pointIndex++] = sy;

		}

		frameCounts[frameIndex] = pointIndex;
	}

	/**
	 * Draws a line between each pair of neighboring points in the slot, walking back from the end.
	 */
	public void renderScroller(Graphics graphics) {


		if (pointX == null)
			return;

		int frame = frameIndex;

		graphics.setColor((204 << 16) | (204 << 8) | 204);

		for (int i = (frameCounts[frame] - 1); i >= 1;) {

			// A pen-up before i means no line is drawn across it; i moves two back to the point
			// before the marker, and a glyph marker followed by the closing marker is skipped as a
			// pair.
			if (screenX[frame][i - 1] == Integer.MAX_VALUE) {
				i -= 2;
				continue;
			}

			// Arguments are evaluated left to right, so the first point uses i and the second uses
			// i - 1 after the decrement.
			graphics.drawLine(screenX[frame][i], screenY[frame][i--],
					screenX[frame][i], screenY[frame][i]);
		}

	}

	public void releaseScroller() {
		screenX = null;
		screenY = null;
		pointX = null;
		pointY = null;
		System.gc();
	}

	/**
	 * Drops the 10 fraction bits; the arithmetic shift rounds toward negative infinity, so -1
	 * gives -1 and -1024 gives -1.
	 */
	public static int fromFixed(int value) {
		return value >> 10;
	}

	private static int toFixed(int value) {
		return value << 10;
	}

	/**
	 * Returns min up to max - 1, because the remainder's absolute value is below max - min; equal
	 * bounds divide by zero.
	 */
	private static int randomRange(int min, int max) {
		return (min + (Math.abs(random.nextInt() % (max - min))));
	}

	/**
	 * The low 8 bits pick the entry, so every angle wraps to one turn, and results run from -1024
	 * to 1024.
	 */
	public static int sin(short a) {
		return sineTable[a & 255];
	}

	/**
	 * Reads 64 entries, a quarter turn, ahead of sin.
	 */
	public static int cos(short a) {
		return sineTable[(a + 64) & 255];
	}
}
