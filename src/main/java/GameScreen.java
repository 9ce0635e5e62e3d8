/*
 * Runs the front end of a three-game collection: the splash sequence, the language picker, a title
 * carousel of game logos, nested menus, help text, high-score tables with three-letter name entry,
 * and RMS persistence of settings, scores and saved games. advancePhase and paintPhase step and
 * draw the splashes until showTitle hands over to updateScreen, which reads the canvas key flags
 * each frame and moves between numbered screens, and paint, which draws the current one. Menus are
 * arrays of string IDs in menuItems. Bit 0x2000 hides a row and bit 0x4000 marks a heading that
 * can't be selected, and setScreen, nextSelectable, ensureVisible and drawList all honour both
 * bits. Each store is written in the same field order its loader reads back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Menu UI, high scores, and game transitions.
 */
public class GameScreen {

	/**
	 * Number of rows in each high-score table. recordScore, drawHiscores and the score store loops
	 * all index up to it, so every default and live table must hold at least this many entries.
	 */
	private static final int MAX_HISCORES = 5;
	/**
	 * Milliseconds. advancePhase pauses a tenth of it (200 ms) between splashes and shows each
	 * splash for twice it (4000 ms). The menu marquee waits half of it before scrolling and the
	 * full value at each end.
	 */
	private static final int TRANSITION_DELAY = 2000;
	/**
	 * Divisor for the slide animation: each frame an item moves a third of its remaining distance,
	 * for example 90 px left gives a 30 px step.
	 */
	private static final int TRANSITION_SPEED = 3;

	// Characters available for high score name entry
	private static final String NAME_CHARS = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ0123456789,. ";

	// Background colors of the three splash screens
	private static final int[] splashColors = {0xFFFFFF, 0x2A10E8, 0x0};

	// Language flags: x, y, w, h, color (-1 keeps the previous one), type (0 = rect, 1 = line), line thickness
	private int[][] flagData = {
		// United Kingdom
		{-100, -75, 200, 150, 255, 0, 0,  -24, -75,  48, 150, 0x00FFFFFF, 0, 0,  -100, -24, 200,  48, -1, 0, 0,
			-12, -75,  24, 150, 0x00FF0000, 0, 0,  -100, -12, 200,  24, -1, 0, 0,
			-114, -75, -64, -24, 0x00FFFFFF, 1, 41,  74, -75, 24, -24, -1, 1, 41,  -66, 24, -116, 75, -1, 1, 41,
			24, 24, 74, 75, -1, 1, 41,  -106, -77, -56, -26, 0x00FF0000, 1, 10,  86, -77, 36, -26, -1, 1, 10,
			-46, 24, -96, 75, -1, 1, 10,  44, 24, 94, 75, -1, 1, 10},
		// France
		{  -36, -75,  72, 150, 0x00FFFFFF, 0, 0,  -100,  -75,  67, 150,      255, 0, 0,   33,  -75,  67, 150, 0x00FF0000, 0, 0},
		// Germany
		{-100, -27, 200,  54, 0x00FF0000, 0, 0,  -100,  -75, 200,  50,        0, 0, 0, -100,   25,  200,  50, 0x00FFFF00, 0, 0},
		// Spain
		{-100, -36, 200,  72, 0x00FFFF00, 0, 0,  -100,  -74, 200,  40, 0x00FF0000, 0, 0, -100,   35,  200,  40, 0x00FF0000, 0, 0},
		// Italy
		{  -36, -75,  72, 150, 0x00FFFFFF, 0, 0,  -100,  -75,  67, 150,    43520, 0, 0,   33,  -75,  67, 150, 0x00FF0000, 0, 0}
	};

	private final GameCanvas canvas;
	/**
	 * Index of the chosen sub-mode. It selects the second dimension of hiscoreValues/hiscoreNames
	 * in recordScore and drawHiscores, and it is saved with the settings.
	 */
	public int modeIndex = 0;
	/**
	 * Set when fewer than 8 font lines fit above the footer. Such screens then use rows exactly
	 * one font line high.
	 */
	public boolean compactRows;
	public int rowHeight; // menu item line height
	/**
	 * -1 before the first splash, 0..2 while a splash shows (also the index into splashColors),
	 * and 3 once the sequence has ended.
	 */
	private int screenPhase = -1;
	/**
	 * While screenPhase is -1 this counts frames. After that it counts milliseconds, decremented
	 * by canvas.frameDelta.
	 */
	private int phaseTimer = 0;
	private Image splashImage = null;

	// Logo graphics
	private Image[] logoImages = {
		null,null,null        };
	/**
	 * Taken from the first logo only and used to place and frame all three logos. It stays 0 if
	 * loading fails.
	 */
	private int logoWidth;
	private int logoHeight;

	// Selection animation
	private boolean animating = false;
	/**
	 * Two-slot slide state. Slot 0 is the item leaving the centre and slot 1 the item arriving,
	 * with the index of what is drawn (flag or logo), its current x, its target x and its fade
	 * level.
	 */
	private int[] animFrom = {0, 0};
	private int[] animPos = {0, 0};
	private int[] animTarget = {0, 0};
	private int[] animAlpha = {0, 0};

	// Text/scroll
	private StringBuffer[] wrappedLines = null;
	/**
	 * Index of the first wrapped line shown on the text screens. updateScreen keeps it within
	 * 0..lineCount-visibleRows.
	 */
	public int lineScroll;
	/**
	 * Number of filled entries in wrappedLines, capped at 90 by wrapText.
	 */
	public int lineCount;

	// Visible lines
	public int firstVisible;
	public int visibleRows; // max visible lines
	/**
	 * Vertical bounds of the list area, set only by setListBounds and clamped to 0..footerY.
	 */
	public int listTop;
	public int listBottom;

	/**
	 * Pixel width of the selected label, measured in drawListItem. While it exceeds textLimit,
	 * updateScreen keeps requesting repaints so the marquee keeps moving.
	 */
	private int textWidth = 0;
	private int textLimit;

	/**
	 * The sentinel -2147483647 means the marquee has not started. Any change of selection or
	 * screen resets it, so the scroll restarts from the left edge.
	 */
	private int scrollPos = -2147483647;
	private int scrollDir = -1;
	private int scrollPause = 0;

	/**
	 * Percentage applied to the 200x150 flag design in drawFlag and to the flag layout in paint.
	 * It is fixed at construction from the screen width.
	 */
	private final int scalePercent;
	private final int scaledWidth;
	private final int scaledHeight;

	/**
	 * Indexed by screenId, so it needs one entry for each of the 22 screens. The value goes to
	 * background.setState every frame, and any non-zero entry makes updateScreen and paint update
	 * and render the background.
	 */
	private static final short[] screenKinds = {
		0, 0, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1,1
	}; // background mode per screen, 0 = none

	// Menu strings (IDs mapped via LocalizedStrings)
	private static final short[][] menuItems = {
		{-1},
		{LocalizedStrings.STR_SETTINGS, LocalizedStrings.STR_SETTINGS, LocalizedStrings.STR_ABOUT},
		// 2: options
		{(short)(LocalizedStrings.STR_VIBRATION|0x4000), LocalizedStrings.STR_ON,
			(short)(LocalizedStrings.STR_SOUND|0x4000), LocalizedStrings.STR_ON},
		{-1},
		// 4: game menu
		{LocalizedStrings.STR_CONTINUE,
			LocalizedStrings.STR_NEW_GAME, LocalizedStrings.STR_GAME_OPTIONS,
			LocalizedStrings.STR_INSTRUCTIONS, LocalizedStrings.STR_HIGH_SCORES},
		{-1},
		{LocalizedStrings.STR_NO, LocalizedStrings.STR_YES},
		{LocalizedStrings.STR_HOW_TO_PLAY, LocalizedStrings.STR_CONTROLS},
		{-1},
		{-1},
		{-1},
		{LocalizedStrings.STR_NO, LocalizedStrings.STR_YES},
		{-1},
		// 13: breakout options
		{(short)(LocalizedStrings.STR_VIBRATION|0x4000), LocalizedStrings.STR_ON,
			(short)(LocalizedStrings.STR_SOUND|0x4000), LocalizedStrings.STR_ON},
		// 14: breakout game modes
		{LocalizedStrings.STR_MODE_DOUBLE, LocalizedStrings.STR_MODE_CAVITY,
			LocalizedStrings.STR_MODE_PROGRESSIVE, LocalizedStrings.STR_MODE_CLASSIC},
		// 15: breakout high scores
		{LocalizedStrings.STR_MODE_DOUBLE, LocalizedStrings.STR_MODE_CAVITY,
			LocalizedStrings.STR_MODE_PROGRESSIVE, LocalizedStrings.STR_MODE_CLASSIC,
			LocalizedStrings.STR_CLEAR_HIGH_SCORES},
		// 16: asteroids options
		{(short)(LocalizedStrings.STR_VIBRATION|0x4000), LocalizedStrings.STR_ON,
			(short)(LocalizedStrings.STR_SOUND|0x4000), LocalizedStrings.STR_ON},
		// 17: asteroids game modes
		{},
		// 18: asteroids high scores
		{LocalizedStrings.STR_VIEW_HIGH_SCORES, LocalizedStrings.STR_CLEAR_HIGH_SCORES},
		// 19: pong options
		{(short)(LocalizedStrings.STR_VIBRATION|0x4000), LocalizedStrings.STR_ON,
			(short)(LocalizedStrings.STR_SOUND|0x4000), LocalizedStrings.STR_ON},
		// 20: pong game modes
		{},
		// 21: pong high scores
		{LocalizedStrings.STR_VIEW_HIGH_SCORES, LocalizedStrings.STR_CLEAR_HIGH_SCORES}
	};

	/**
	 * Screen numbers used here: 0 language, 1 title, 2 options, 3 about, 4 game menu, 5 score
	 * table, 6 clear confirm, 7 instructions menu, 8/9 instruction texts, 10 name entry, 11 quit
	 * confirm, 12 saving, then per game (first, second, third) options 13/16/19, modes 14/17/20
	 * and score lists 15/18/21.
	 */
	public int screenId;
	/**
	 * Index into menuItems[screenId] that counts hidden rows and headings too, so it matches the
	 * array position, not the on-screen row.
	 */
	public int cursor;

	// Name entry
	private int nameCursor = 0;
	/**
	 * Always three characters. It is not reset after entry, so the last name entered is the
	 * starting point for the next one.
	 */
	private StringBuffer playerName = new StringBuffer("AAA");

	// High score tables
	public final int[][][] defaultScores = {
		// Paddle mode (4 sub-modes)
		{
			{2000, 1500, 1000, 750, 500},
			{2000, 1500, 1000, 750, 500},
			{2000, 1500, 1000, 750, 500},
			{2000, 1500, 1000, 750, 500}
		},
		// Asteroids mode
		{
			{20000, 15000, 10000, 5000, 2000}
		},
		// Pong mode
		{
			{0, 0, 0, 0, 0}
		}
	};

	/**
	 * Live scores indexed [game][mode][rank] with rank 0 the highest. The first game has four mode
	 * tables and the other two have one each. restoreDefaultScores copies defaultScores back into
	 * it.
	 */
	public int[][][] hiscoreValues = {
		// Paddle mode (4 sub-modes)
		{
			{2000, 1500, 1000, 750, 500},
			{2000, 1500, 1000, 750, 500},
			{2000, 1500, 1000, 750, 500},
			{2000, 1500, 1000, 750, 500}
		},
		// Asteroids mode
		{
			{20000, 15000, 10000, 5000, 2000}
		},
		// Pong mode
		{
			{0, 0, 0, 0, 0}
		}
	};

	public final String[][][] defaultNames = {
		{
			{"ACE", "SKY", "DOT", "FOX", "ZIP"},
			{"ACE", "SKY", "DOT", "FOX", "ZIP"},
			{"ACE", "SKY", "DOT", "FOX", "ZIP"},
			{"ACE", "SKY", "DOT", "FOX", "ZIP"}
		},
		{
			{"ACE", "SKY", "DOT", "FOX", "ZIP"}
		},
		{
			{"ACE", "SKY", "DOT", "FOX", "ZIP"}
		}
	};

	/**
	 * Names parallel to hiscoreValues, slot for slot. recordScore swaps both arrays together so
	 * each name stays with its score.
	 */
	public String[][][] hiscoreNames = {
		{
			{"ACE", "SKY", "DOT", "FOX", "ZIP"},
			{"ACE", "SKY", "DOT", "FOX", "ZIP"},
			{"ACE", "SKY", "DOT", "FOX", "ZIP"},
			{"ACE", "SKY", "DOT", "FOX", "ZIP"}
		},
		{
			{"ACE", "SKY", "DOT", "FOX", "ZIP"}
		},
		{
			{"ACE", "SKY", "DOT", "FOX", "ZIP"}
		}
	};

	/**
	 * Index of the first score row shown. drawHiscores clamps it to MAX_HISCORES minus the rows
	 * that fit.
	 */
	public int scoreScroll;
	/**
	 * Rank drawn in yellow on the score screen. -1 means none, and it also decides which soft key
	 * drawHiscores enables.
	 */
	public int selectedScore;

	/**
	 * One flag per game. It is set by startNameEntry and cleared once a name is confirmed, and it
	 * is saved with the settings so a pending entry survives a restart.
	 */
	public static boolean[] awaitingName = {false, false, false};
	public static boolean flipped = false;
	/**
	 * Milliseconds left for the on/off notice box that paint draws. It is counted down by
	 * frameDelta in updateScreen.
	 */
	private int messageTimer = 0;
	private int[] toggleKeys = {8, 8, 6, 2, 8}; // key sequence on the about screen that toggles flipped
	private int toggleKeyIndex = 0;

	private final boolean[] unlocked = {false, false, false};
	// Countdown on the saving screen before exit
	private int countdown; 

	/**
	 * Row height grows with the number of font lines that fit above the footer. For example,
	 * footerY 200 with a 16 px font gives 12 lines, so rowHeight is 16+4=20, while footerY 140
	 * gives 8 lines and 16+2=18.
	 */
	public GameScreen(GameCanvas canvas) {
		this.canvas = canvas;
		textLimit = canvas.screenWidth;
		compactRows = false;

		// Choose row height based on screen size
		if (this.canvas.footerY / this.canvas.fontLineHeight < 8) {
			compactRows = true;
			rowHeight = this.canvas.fontLineHeight;
		} else {
			if (this.canvas.footerY / this.canvas.fontLineHeight < 10) {
				rowHeight = this.canvas.fontLineHeight + (this.canvas.fontLineHeight >> 3);
			} else {
				rowHeight = this.canvas.fontLineHeight + (this.canvas.fontLineHeight >> 2);
			}
		}

		// Load logos
		try {
			logoImages[0] = Image.createImage("/gfx/SuperBreakoutLogo.png");
			logoImages[1] = Image.createImage("/gfx/AsteroidsDeluxeLogo.png");
			logoImages[2] = Image.createImage("/gfx/PongLogo.png");
			logoWidth = logoImages[0].getWidth();
			logoHeight = logoImages[0].getHeight();
		} catch (IOException e) {
		}

		// Sprite scaling
		scalePercent = 100 / (200 / (this.canvas.screenWidth >> 1));
		scaledWidth = 200 * scalePercent / 100;
		scaledHeight = 150 * scalePercent / 100;

		visibleRows = this.canvas.footerY / rowHeight;

		// Hides the vibration and sound rows on the three per-game option screens, since those
		// toggles are set on screen 2. Per-game rows from index 4 on are still passed to each
		// game's changeOption. menuItems is static and OR is idempotent, so building another
		// instance changes nothing.
		menuItems[13][0] |= 0x2000;
		menuItems[13][1] |= 0x2000;
		menuItems[13][2] |= 0x2000;
		menuItems[13][3] |= 0x2000;
		menuItems[16][0] |= 0x2000;
		menuItems[16][1] |= 0x2000;
		menuItems[16][2] |= 0x2000;
		menuItems[16][3] |= 0x2000;
		menuItems[19][0] |= 0x2000;
		menuItems[19][1] |= 0x2000;
		menuItems[19][2] |= 0x2000;
		menuItems[19][3] |= 0x2000;

		// Hide options depending on device capabilities
		if (!this.canvas.audioManager.hasVibration()) {
			menuItems[2][0] |= 0x2000;
			menuItems[2][1] |= 0x2000;
		}

		if (!this.canvas.audioManager.isAvailable()) {
			menuItems[2][2] |= 0x2000;
			menuItems[2][3] |= 0x2000;
		}

		// With neither feature, the Settings entry on the title screen (index 1) is hidden.
		// paint's title case checks the same two conditions before drawing that row.
		if (!this.canvas.audioManager.hasVibration() && !this.canvas.audioManager.isAvailable()) {
			menuItems[1][1] |= 0x2000;
		}
	}

	// Splash screens (iFone / Game / Atari)
	void advancePhase() {
		// The timer starts at 0, so the first call drops it to -1 and loads splash 0 straight
		// away. Later phases count real milliseconds, and the left soft key can skip them.
		if (screenPhase < 0) {
			phaseTimer--;
		} else {
			phaseTimer = (int)(phaseTimer - canvas.frameDelta);
		}
		if (phaseTimer <= 0 || (screenPhase >= 0 && canvas.softLeftPressed)) {
			canvas.clearKeys();
			splashImage = null;
			System.gc();

			// Brief pause between splash screens
			synchronized(canvas) {
				try {
					canvas.wait(TRANSITION_DELAY / 10);
				} catch(Exception e) {
				}
			}

			phaseTimer = TRANSITION_DELAY * 2;
			screenPhase++;
			// Phases 0..2 load the next splash image. Reaching 3 ends the sequence: the three game
			// objects get their entry/update calls, then showTitle switches to screen 1.
			if (screenPhase < 3) {
				// Load next splash image
				try {
					if (screenPhase == 0) {
						splashImage = Image.createImage("/gfx/iFone_176x186.png");
					} else if (screenPhase == 1) {
						splashImage = Image.createImage("/gfx/Game_176x186.png");
					} else if (screenPhase == 2) {
						splashImage = Image.createImage("/gfx/Atari_176x186.png");
					}
				} catch(Exception e) {
					// If image fails to load, continue without it
					splashImage = null;
					System.gc();
				}
			} else {
				// Done with splash screens - go to menu
				canvas.brickGame.onEnter();
				canvas.helpScreen.onEnter();
				canvas.pongGame.onUpdate();
				showTitle();
			}
			canvas.repaintRequested = true;
		}
	}

	/**
	 * Draw splash / logo screens.
	 */
	void paintPhase(Graphics g) {
		// The clip is reset first because earlier drawing may have narrowed it. screenPhase picks
		// the fill colour, and the image is centred on the full screen height.
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		if (screenPhase >= 0) {
			g.setColor(splashColors[screenPhase]);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);

			// Draw logo image centered
			if (splashImage != null) {
				g.drawImage(splashImage, canvas.centerX, canvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			canvas.setHighlight(GameCanvas.cmdOk, -1);
		}
	}

	/**
	 * Returns to the language selection screen.
	 */
	public void resetToMenu() {
		// Sends the canvas to state 1, the same state showTitle and showGameMenu use for menus,
		// with the language screen selected.
		canvas.repaintRequested = true;
		canvas.screenState = 1;
		screenId = 0;
		cursor = 0;
		canvas.resumeAfterHide = false;
	}

	public void stopBackground() {
		canvas.background.stop();
	}

	/**
	 * Shows the game menu; Continue is hidden unless the current game is in progress.
	 */
	public void showGameMenu() {
		// Continue's hidden bit is rewritten each time because menuItems is shared static state
		// that other screens also edit.
		canvas.repaintRequested = true;
		canvas.screenState = 1;

		// Continue is hidden unless the current game is in progress; the cursor then starts on
		// New game.
		if (!canvas.gameInProgress[canvas.subState]) {
			menuItems[4][0] |= 0x2000;
			cursor = 1;
		} else {
			menuItems[4][0] &= ~0x2000;
			cursor = 0;
		}

		setScreen(4, cursor);
		ensureVisible(screenId, cursor);
		// Only stops the current sound. updateScreen restarts the title tune on the next frame
		// whenever nothing is playing, except on screens 0 and 12.
		canvas.audioManager.stopSound();
	}

	/**
	 * Only raises the canvas flag, and the canvas acts on it. It is reached from the saving screen
	 * once its countdown ends.
	 */
	private void requestExit() {
		canvas.audioManager.stopSound();
		canvas.exitRequested = true;
	}

	/**
	 * Handle options toggles (sound/vibration).
	 * Returns true if handled.
	 */
	private final boolean handleItemAction(int screenIndex, int cursorPos) {

		// Rows 0 and 2 are headings and rows from 4 on belong to the game, so only rows 1
		// (vibration) and 3 (sound) are toggled here. A false return tells the per-game option
		// screens to pass the row to the game's changeOption.
		if (cursorPos >= 4) {
			return false;
		}

		switch (cursorPos) {
			// If audio is unavailable the row is left unchanged, but the method still returns
			// true, so the game's changeOption is not asked either.
			case 3:
				if (canvas.audioManager.isAvailable()) {
					if (menuItems[screenIndex][3] == LocalizedStrings.STR_ON) {
						canvas.audioManager.stopSound();
						canvas.soundOn = false;
						menuItems[screenIndex][3] = LocalizedStrings.STR_OFF;
					} else {
						canvas.soundOn = true;
						// Turning sound on plays the title tune at once as an audible
						// confirmation.
						canvas.audioManager.playSound(SoundManager.SFX_TITLE_TUNE, 64, 0);
						menuItems[screenIndex][3] = LocalizedStrings.STR_ON;
					}
				}
				break;
			case 1:
				// The vibration value is only toggled where hasVibration() reports support.
				if (!canvas.audioManager.hasVibration()) {
					break;
				}
				if (menuItems[screenIndex][1] == LocalizedStrings.STR_ON) {
					canvas.vibrationOn = false;
					menuItems[screenIndex][1] = LocalizedStrings.STR_OFF;
				} else {
					canvas.vibrationOn = true;
					// Turning vibration on gives a short buzz as a check.
					canvas.audioManager.vibrate(75, 200);
					menuItems[screenIndex][1] = LocalizedStrings.STR_ON;
				}
				break;
			default:
				return false;
		}
		canvas.repaintRequested = true;
		return true;
	}

	public void updateScreen() {

		// The old values are snapshots. The comparison at the end of the method requests a repaint
		// only if one of them changed.
		boolean wasAnimating = false;
		int oldScreenId = screenId;
		int oldCursor = cursor;
		int oldSubState = canvas.subState;
		int oldLineScroll = lineScroll;
		int oldFirstVisible = firstVisible;
		int oldScoreScroll = scoreScroll;
		canvas.background.setState(screenKinds[screenId]);
		// When the notice expires, one more repaint is forced so the box is erased.
		if (messageTimer > 0) {
			messageTimer = (int)(messageTimer - canvas.frameDelta);
			if (messageTimer <= 0) {
				canvas.repaintRequested = true;
			}
		}
		// Screens 0 (language) and 12 (saving) stay silent. Every other screen restarts the title
		// tune as soon as it stops.
		if (!canvas.audioManager.isPlaying() && screenId != 12 && screenId != 0) {
			canvas.resumeAfterHide = false;
			canvas.audioManager.playSound(SoundManager.SFX_TITLE_TUNE, 64, 0);
		}
		if (screenKinds[screenId] != 0) {
			canvas.background.update();
			canvas.repaintRequested = true;
		}
		// Here "axis" means the two slots, outgoing and incoming, not x and y. Each slot moves a
		// third of its remaining gap, or 1 px once that rounds to 0. For example, from 88 toward
		// 264 the steps are 58, 39, 26 and so on.
		if ((screenId == 1 || screenId == 0) && animating) {
			for (int axis = 0; axis < 2; ++axis) {
				int delta = (animTarget[axis] - animPos[axis]) / TRANSITION_SPEED;

				if (delta == 0) {
					if (animTarget[axis] > animPos[axis]) {
						animPos[axis]++;
					} else {
						animPos[axis]--;
					}
				} else {
					animPos[axis] = animPos[axis] + delta;
				}
			}
			// Stops as soon as either slot lands, since both travel the same distance when centerX
			// is half the screen width. Slot 0 fades 24 per frame and slot 1 brightens 24 per
			// frame, so a full fade takes about 11 frames.
			if (animPos[0] == animTarget[0] || animPos[1] == animTarget[1]) {
				animating = false;
			}
			canvas.repaintRequested = true;
			animAlpha[0] -= 24;
			if (animAlpha[0] < 0) {
				animAlpha[0] = 0;
			}
			animAlpha[1] += 24;
			if (animAlpha[1] > 256) {
				animAlpha[1] = 256;
			}
		}
		// Cursor moves are ignored while a slide runs, so up/down can't change selection
		// mid-animation.
		if ((screenId == 1 || screenId == 0) && animating) {
			wasAnimating = true;
		}
		// Placeholder screens have a single {-1} entry and the mode lists for the second and third
		// games are empty, so they skip cursor movement. nextSelectable needs a non-empty list.
		if (!wasAnimating && menuItems[screenId].length > 1) {
			if (canvas.upHeld) {
				cursor = nextSelectable(screenId, cursor, true);
				scrollPos = -2147483647;
			} else if (canvas.downHeld) {
				cursor = nextSelectable(screenId, cursor, false);
				scrollPos = -2147483647;
			}
		}
		switch (screenId) {
			case 0:
				// Repaints every fourth frame so the blinking arrows, driven by frameCount & 4,
				// keep changing.
				if ((GameCanvas.frameCount & 3) == 0) {
					canvas.repaintRequested = true;
				}
				if (!animating) {
					if (canvas.softLeftPressed) {
						canvas.screenState = 0;
					}
					// Left slides the current flag out to the right and brings the previous
					// language in from the left, with 0 wrapping to 4. Right mirrors this.
					if (canvas.leftHeld) {
						animating = true;
						animFrom[0] = GameCanvas.language;
						animPos[0] = canvas.centerX;
						animTarget[0] = canvas.screenWidth + (scaledWidth >> 1);
						animAlpha[0] = 256;
						// The language index wraps over the five flags. paint adds it to
						// STR_ENGLISH, so the five language strings need consecutive IDs.
						if (--GameCanvas.language < 0) {
							GameCanvas.language = 4;
						}
						animFrom[1] = GameCanvas.language;
						animPos[1] = -(scaledWidth >> 1);
						animTarget[1] = canvas.centerX;
						animAlpha[1] = 0;
					} else if (canvas.rightHeld) {
						animating = true;
						animFrom[0] = GameCanvas.language;
						animPos[0] = canvas.centerX;
						animTarget[0] = -(scaledWidth >> 1);
						animAlpha[0] = 256;
						if (++GameCanvas.language >= 5) {
							GameCanvas.language = 0;
						}
						animFrom[1] = GameCanvas.language;
						animPos[1] = canvas.screenWidth + (scaledWidth >> 1);
						animTarget[1] = canvas.centerX;
						animAlpha[1] = 0;
					}
				}

				
				break;
			case 1:
				// Item 0 of the title list is the logo carousel, not text. paint draws the logo
				// for it, and its string ID only keeps the row selectable.
				if ((GameCanvas.frameCount & 3) == 0) {
					canvas.repaintRequested = true;
				}
				if (!animating) {
					if (canvas.softLeftPressed) {
						switch (cursor) {
							case 0:
								// Opening a game's menu recomputes Continue, High scores and Game
								// options visibility, because all three games share menuItems[4].
								if (canvas.gameInProgress[canvas.subState]) {
									menuItems[4][0] &= ~0x2000;
									setScreen(4, 0);
								} else {
									menuItems[4][0] |= 0x2000;
									setScreen(4, 1);
								}
								updateHighScoresItem();
								if (unlocked[canvas.subState]) {
									menuItems[4][2] &= ~0x2000;
								} else {
									menuItems[4][2] |= 0x2000;
								}
								break;
							case 1:
								// Enters options on the first selectable row after 0. That is row
								// 1, or row 3 when vibration is hidden, or -1 if both toggles are
								// hidden.
								setScreen(2, nextSelectable(2, 0, false));
								break;
							case 2:
								setScreen(3, 0);
								wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CREDITS), canvas.screenWidth);
								break;
						}
					} else if (canvas.leftHeld && cursor == 0) {
						// Left/right on the logo cycles the game index through 0..2 with
						// wraparound, sliding logos the same way the language flags slide.
						animating = true;
						animFrom[0] = canvas.subState;
						animPos[0] = canvas.centerX;
						animTarget[0] = canvas.screenWidth + (logoWidth >> 1);
						if (--canvas.subState < 0) {
							canvas.subState = 3 - 1;
						}
						animFrom[1] = canvas.subState;
						animPos[1] = -(logoWidth >> 1);
						animTarget[1] = canvas.centerX;
					} else if (canvas.rightHeld && cursor == 0) {
						animating = true;
						animFrom[0] = canvas.subState;
						animPos[0] = canvas.centerX;
						animTarget[0] = -(logoWidth >> 1);
						if (++canvas.subState >= 3) {
							canvas.subState = 0;
						}
						animFrom[1] = canvas.subState;
						animPos[1] = canvas.screenWidth + (logoWidth >> 1);
						animTarget[1] = canvas.centerX;
					}
				}

				// The right soft key on the title screen always opens the quit confirmation,
				// whether or not a slide is running.
				if (canvas.softRightPressed) {
					setScreen(11, 0);
					ensureVisible(screenId, cursor);
				}
				break;
			case 2:
				if (canvas.softLeftPressed) {
					handleItemAction(2, cursor);
				} else if (canvas.softRightPressed) {
					setScreen(1, 1);
				}
				break;
			case 3: 
			case 8:
			case 9:
				// Back from 8 returns to the instructions menu on How to play and from 9 on
				// Controls. Back from 3 returns to the title on About. clearText then frees the
				// wrapped lines.
				if (canvas.softRightPressed) {
					if (screenId == 8) {
						setScreen(7, 0);
					}
					if (screenId == 9) {
						setScreen(7, 1);
					}
					if (screenId == 3) {
						setScreen(1, 2);
					}
					clearText();
				} else if (canvas.upHeld) {
					if (lineScroll > 0) {
						lineScroll--;
					}
				} else if (canvas.downHeld && lineScroll < (lineCount - visibleRows)) {
					lineScroll++;
				}
				if (screenId == 3) {
					// toggleKeys is a key sequence: each matching key advances it, and any other
					// key restarts it. Completing it toggles flipped and shows the on/off notice
					// for 4000 ms.
					int n = toggleKeys[toggleKeyIndex];
					// A digit key in the sequence is cleared as soon as it is consumed, so one
					// held key can't advance the sequence on consecutive frames.
					if (canvas.digitHeld[n] == true) {
						canvas.clearKeys();
						toggleKeyIndex++;
						if (toggleKeyIndex >= toggleKeys.length) {
							flipped = !flipped;
							messageTimer = 4000;
							toggleKeyIndex = 0;
						}
					} else if (canvas.keyAnyPressed) {
						canvas.clearKeys();
						toggleKeyIndex = 0;
					}
				}
				break;
			case 4:
				if (canvas.softLeftPressed) {
					switch (cursor) {
						case 2:
							// Game options opens only for games whose unlocked flag is set. Each
							// game has its own option screen, and the cursor starts on its first
							// selectable row.
							if (unlocked[canvas.subState]) {
								if (canvas.subState == 0) {
									setScreen(13, nextSelectable(13, 0, false));
								} else if (canvas.subState == 1) {
									setScreen(16, nextSelectable(16, 0, false));
								} else if (canvas.subState == 2) {
									setScreen(19, nextSelectable(19, 0, false));
								}
							}
							break;
						case 0:
							// awaitingName marks a finished game whose score still awaits a name;
							// Continue then reopens name entry instead of the game.
							if (awaitingName[canvas.subState]) {
								startNameEntry();
							} else {
								canvas.audioManager.stopSound();
								canvas.continueGame();
							}
							break;
						case 1:
							// A mode list with more than one entry is shown first. The second and
							// third games' lists are empty, so New game starts those games
							// directly in mode 0.
							int n = 0;
							if (canvas.subState == 0) {
								n = menuItems[14].length;
							} else if (canvas.subState == 1) {
								n = menuItems[17].length;
							} else if (canvas.subState == 2) {
								n = menuItems[20].length;
							}
							if (n > 1) {
								if (canvas.subState == 0) {
									setScreen(14, 0);
								} else if (canvas.subState == 1) {
									setScreen(17, 0);
								} else if (canvas.subState == 2) {
									setScreen(20, 0);
								}
							} else {
								canvas.audioManager.stopSound();
								modeIndex = 0;
								canvas.enterSubScreen(0);
							}
							break;
						case 3:
							setScreen(7, 0);
							break;
						case 4:
							// Each game has its own list of score tables: 15 for the first game,
							// 18 for the second, 21 for the third.
							if (canvas.subState == 0) {
								setScreen(15, 0);
							} else if (canvas.subState == 1) {
								setScreen(18, 0);
							} else if (canvas.subState == 2) {
								setScreen(21, 0);
							}
							break;
					}
				} else if (canvas.softRightPressed) {
					setScreen(1, 0);
				}
				break;
			case 5:
				if (canvas.softLeftPressed) {
					// Leaving the score table with the left key goes to the game menu on New game.
					// The right key returns to the score list on the table that was shown.
					setScreen(4, 1);
					updateHighScoresItem();
				} else if (canvas.softRightPressed) {
					if (canvas.subState == 0) {
						setScreen(15, modeIndex);
					} else if (canvas.subState == 1) {
						setScreen(18, modeIndex);
					} else if (canvas.subState == 2) {
						setScreen(21, modeIndex);
					}
				} else if (canvas.upHeld) {
					if (scoreScroll > 0) {
						scoreScroll--;
					}
				} else if (canvas.downHeld) {
					// Same layout as drawHiscores: five rows centred on centerY, or from y=4 when
					// that would go off the top. For example, with centerY 100, rowHeight 20 and
					// footerY 190, top is 50 and seven rows fit, so there is nothing to scroll.
					int top = canvas.centerY - ((MAX_HISCORES * rowHeight) >> 1);
					if (top < 0) {
						top = 4;
					}
					int lines = (canvas.footerY - top) / rowHeight;
					if (scoreScroll < (MAX_HISCORES - lines)) {
						scoreScroll++;
					}
				}
				break;
			case 6: {
				boolean leave = false;
				if (canvas.softLeftPressed) {
					// menuItems[6] is {No, Yes}, so cursor 1 confirms the reset. Either key
					// returns to the score list.
					if (cursor == 1) {
						restoreDefaultScores();
					}
					leave = true;
				} else if (canvas.softRightPressed) {
					leave = true;
				}
				if (leave) {
					if (canvas.subState == 0) {
						// Moving up from row 0 wraps to the last row, so the list reopens on Clear
						// high scores. For menuItems[15] that is index 4.
						setScreen(15, nextSelectable(15, 0, true));
					} else if (canvas.subState == 1) {
						setScreen(18, nextSelectable(18, 0, true));
					} else if (canvas.subState == 2) {
						setScreen(21, nextSelectable(21, 0, true));
					}
				}
				break;
			}
			case 7:
				if (canvas.softLeftPressed) {
					// The text is wrapped after setScreen, since setScreen's default branch clears
					// any wrapped text.
					if (cursor == 0) {
						setScreen(8, 0);
						if (canvas.subState == 0) {
							wrapText(LocalizedStrings.getString(LocalizedStrings.STR_HOW_TO_PLAY_PADDLE), canvas.screenWidth);
						} else if (canvas.subState == 1) {
							wrapText(LocalizedStrings.getString(LocalizedStrings.STR_HOW_TO_PLAY_ASTEROIDS), canvas.screenWidth);
						} else if (canvas.subState == 2) {
							wrapText(LocalizedStrings.getString(LocalizedStrings.STR_HOW_TO_PLAY_PONG), canvas.screenWidth);
						}
					} else {
						setScreen(9, 0);
						if (canvas.subState == 0) {
							wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CONTROLS_PADDLE_KEYS), canvas.screenWidth);
						} else if (canvas.subState == 1) {
							wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CONTROLS_ASTEROIDS_KEYS), canvas.screenWidth);
						} else if (canvas.subState == 2) {
							wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CONTROLS_PONG_KEYS), canvas.screenWidth);
						}
					}
				} else if (canvas.softRightPressed) {
					setScreen(4, 3);
					updateHighScoresItem();
				}
				break;
			case 10:
				if (canvas.softLeftPressed) {
					// The left key confirms one letter at a time. The third press commits the
					// entry, hides Continue and clears both the in-progress and awaiting flags for
					// this game.
					if (nameCursor < 2) {
						nameCursor++;
						canvas.repaintRequested = true;
						break;
					} else {
						canvas.gameInProgress[canvas.subState] = false;
						menuItems[4][0] |= 0x2000;
						awaitingName[canvas.subState] = false;
						if (canvas.subState == 0) {
							// Each game's score is read from its own source. recordScore stores it
							// in the table chosen by modeIndex and sets selectedScore to the new
							// rank, which setScreen(5, 0) leaves untouched.
							recordScore(BrickGame.score);
						} else if (canvas.subState == 1) {
							recordScore(canvas.helpScreen.playerScore);
						} else if (canvas.subState == 2) {
							recordScore(PongGame.playerScore);
						}
						setScreen(5, 0);
						nameCursor = 0;
					}
				} else {
					int n = NAME_CHARS.indexOf(playerName.charAt(nameCursor));
					if (canvas.leftHeld) {
						if (nameCursor > 0) {
							--nameCursor;
						}
					} else if (canvas.rightHeld) {
						// rightHeld is cleared here so a held key moves only one slot, while
						// leftHeld is left to clearKeys.
						canvas.rightHeld = false;
						if (nameCursor < 2) {
							nameCursor++;
						}
					}

					// Up/down cycle through NAME_CHARS with wraparound: down from 'A' (index 0)
					// gives the last character, a space. The character at nameCursor is rewritten
					// every frame even with no key pressed.
					if (canvas.upHeld) {
						if (++n > NAME_CHARS.length() - 1) {
							n = 0;
						}
					} else if (canvas.downHeld) {
						if (--n < 0) {
							n = NAME_CHARS.length() - 1;
						}
					}
					char c = NAME_CHARS.charAt(n);
					playerName.setCharAt(nameCursor, c);
					canvas.repaintRequested = true;
				}

				break;
			case 11:
				if (canvas.softRightPressed) {
					setScreen(1, 0);
					break;
				}
				if (canvas.softLeftPressed) {
					// menuItems[11] is {No, Yes}. Yes opens the saving screen with a 16-frame
					// countdown.
					if (cursor == 0) {
						setScreen(1, 0);
					} else {
						setScreen(12, 0);
						countdown = 16;
					}
				}
				break;
			case 12:
				canvas.repaintRequested = true;
				// Counts frames, not milliseconds, then asks the canvas to exit.
				if (--countdown <= 0) {
					requestExit();
				}
				break;
			case 13:
				// Rows 1 and 3 are handled by handleItemAction. Any other row is passed to the
				// game's changeOption with a zero-based option index (cursor-4) and its current
				// label ID, and the returned ID replaces the label.
				if (canvas.softLeftPressed && !handleItemAction(screenId, cursor)) {
					menuItems[screenId][cursor] = canvas.brickGame.changeOption(cursor - 4, menuItems[screenId][cursor], false);
					canvas.repaintRequested = true;
				}
				if (canvas.softRightPressed) {
					setScreen(4, 2);
					updateHighScoresItem();
					canvas.repaintRequested = true;
				}
				break;
			case 16:
				if (canvas.softLeftPressed && !handleItemAction(screenId, cursor)) {
					menuItems[screenId][cursor] = canvas.helpScreen.changeOption(cursor - 4, menuItems[screenId][cursor], false);
					canvas.repaintRequested = true;
				}
				if (canvas.softRightPressed) {
					setScreen(4, 2);
					updateHighScoresItem();
					canvas.repaintRequested = true;
				}
				break;
			case 19:
				if (canvas.softLeftPressed && !handleItemAction(screenId, cursor)) {
					menuItems[screenId][cursor] = canvas.pongGame.changeOption(cursor - 4, menuItems[screenId][cursor], false);
					canvas.repaintRequested = true;
				}
				if (canvas.softRightPressed) {
					setScreen(4, 2);
					updateHighScoresItem();
					canvas.repaintRequested = true;
				}
				break;
			case 14:
			case 17:
			case 20:
				if (canvas.softLeftPressed) {
					canvas.audioManager.stopSound();
					// The key is cleared before enterSubScreen so the same press isn't seen again
					// by the game it starts.
					canvas.softLeftPressed = false;
					// modeIndex is the chosen mode and also selects the high score table that
					// recordScore writes to.
					modeIndex = cursor;
					canvas.enterSubScreen(cursor);
				} else if (canvas.softRightPressed) {
					canvas.softRightPressed = false;
					setScreen(4, 1);
					updateHighScoresItem();
					canvas.repaintRequested = true;
				}
				break;
			case 15:
			case 18:
			case 21:
				if (canvas.softLeftPressed) {
					// The last row of each score list is Clear high scores. Any earlier row opens
					// the score table with that index, with no highlighted rank.
					if (cursor == (menuItems[screenId].length - 1)) {
						setScreen(6, 0);
					} else {
						modeIndex = cursor;
						setScreen(5, 0);
						scoreScroll = 0;
						selectedScore = -1;
					}
				} else if (canvas.softRightPressed) {
					setScreen(4, 4);
					updateHighScoresItem();
				}
				break;
		}
		// Every key flag is cleared at the end of the frame, so each press is acted on in at most
		// one frame.
		canvas.clearKeys();
		// A repaint is also forced while the selected label is wider than the space for it, so the
		// marquee keeps scrolling, and whenever the canvas has left menu state.
		if (oldScreenId != screenId || oldCursor != cursor || oldSubState != canvas.subState || oldLineScroll != lineScroll || oldScoreScroll != scoreScroll || oldFirstVisible != firstVisible || textWidth > textLimit || canvas.screenState != 1) {
			canvas.repaintRequested = true;
		}
	}

	/**
	 * Switches to a screen and selects the given item.
	 */
	public void setScreen(int screenIndex, int cursorPos) {
		// Clears the marquee and the measured label width so the new selection starts fresh.
		// Screens 6, 10 and 11 wrap a prompt and start the list one row below it. For example, two
		// prompt lines with rowHeight 20 put the list top at 60.
		int listHeight;
		screenId = screenIndex;
		cursor = cursorPos;
		scrollPos = -2147483647;
		textWidth = 0;
		textLimit = canvas.screenWidth;

		switch (screenId) {

			case 6:
				wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CLEAR_HIGH_SCORES) + "\n"
					+ LocalizedStrings.getString(LocalizedStrings.STR_ARE_YOU_SURE), canvas.screenWidth);
				listHeight = (lineCount + 1) * rowHeight;
				break;
			case 10:
				wrapText(LocalizedStrings.getString(LocalizedStrings.STR_ENTER_NAME), canvas.screenWidth);
				listHeight = (lineCount + 1) * rowHeight;
				break;
			case 11:
				wrapText(LocalizedStrings.getString(LocalizedStrings.STR_QUIT) + "\n"
					+ LocalizedStrings.getString(LocalizedStrings.STR_ARE_YOU_SURE), canvas.screenWidth);
				listHeight = (lineCount + 1) * rowHeight;
				break;
			case 12:
				wrapText(LocalizedStrings.getString(LocalizedStrings.STR_PLEASE_WAIT) + "\n\n"
					+ LocalizedStrings.getString(LocalizedStrings.STR_SAVING_DATA), canvas.screenWidth);
				// The saving screen keeps its wrapped text but uses the whole area above the
				// footer, so drawWrapped centres the text vertically.
				listHeight = 0;
				break;
			default:
				clearText();
				listHeight = 0;
		}

		setListBounds(listHeight, canvas.footerY);
		ensureVisible(screenId, cursor);
	}

	/**
	 * Sets the vertical bounds for the scrolling list.
	 */
	public final void setListBounds(int top, int bottom) {
		// If the bounds arrive reversed, they are swapped by sum and difference. For example, top
		// 50 and bottom 30 give tmp 80, then bottom 50 and top 30.
		if (top > bottom) {
			int tmp = top + bottom;
			bottom = tmp - bottom;
			top = tmp - bottom;
		}

		if (top < 0) {
			top = 0;
		}
		if (top > canvas.footerY) {
			top = canvas.footerY;
		}

		if (bottom < 0) {
			bottom = 0;
		} else if (bottom > canvas.footerY) {
			bottom = canvas.footerY;
		}
		listTop = top;
		listBottom = bottom;
		// The height is inclusive of both ends. For example, 60..190 is 131 px, which gives 6 rows
		// of 20.
		visibleRows = (listBottom - listTop + 1) / rowHeight;
	}

	/**
	 * Adjust firstVisible so cursor stays in view.
	 */
	private void ensureVisible(int screenIndex, int cursorPos) {

		// Counts only rows without the hidden bit. If they all fit, the list stays at the top and
		// nothing scrolls.
		int count = 0;
		for (int q = 0; q < menuItems[screenIndex].length; ++q) {
			if ((menuItems[screenIndex][q] & 0x2000) == 0) {
				++count;
			}
		}
		if (count <= visibleRows) {
			firstVisible = 0;
			return;
		}
		// Scrolling up puts the cursor on the first row, and one row more when the row before it
		// is a heading, so a value never shows without its heading.
		if (cursorPos <= firstVisible) {
			firstVisible = cursorPos;
			if (cursorPos > 0 && (menuItems[screenIndex][cursorPos - 1] & 0x4000) != 0) {
				--firstVisible;
			}
		} else if (cursorPos >= firstVisible + visibleRows) {
			firstVisible = cursorPos - visibleRows + 1;
			for (int n = firstVisible; n < menuItems[screenIndex].length; ++n) {
				if ((menuItems[screenIndex][n] & 0x2000) != 0) {
					--firstVisible;
				}
			}
		}
	}

	/**
	 * Find next selectable option (skip hidden/category entries).
	 */
	private int nextSelectable(int screenIndex, int cursorPos, boolean up) {
		// Moves one step at a time with wraparound, skipping hidden rows and headings (0x6000).
		// limit allows one pass over the array and then returns -1 if nothing is selectable.
		// Example on options: down from 1 skips heading 2 and stops at 3, while up from 1 skips
		// heading 0 and wraps to 3.
		int n = menuItems[screenIndex].length;
		int limit = n;
		while (up) {
			if (cursorPos > 0) {
				cursorPos--;
			} else {
				cursorPos = n - 1;
			}
			if ((menuItems[screenIndex][cursorPos] & 0x6000) != 0) {
				if (--limit == 0) {
					cursorPos = -1;
					break;
				}
			} else {
				break;
			}
		}
		while (!up) {
			if (cursorPos < n - 1) {
				cursorPos++;
			} else {
				cursorPos = 0;
			}
			if ((menuItems[screenIndex][cursorPos] & 0x6000) != 0) {
				if (--limit == 0) {
					cursorPos = -1;
					break;
				}
			} else {
				break;
			}
		}
		if (cursorPos != -1) {
			ensureVisible(screenIndex, cursorPos);
		}
		return cursorPos;
	}

	/**
	 * Draws nothing when every line fits. Otherwise it draws a 3 px grey track ending at x with a
	 * red thumb on top.
	 */
	void drawScrollbar(Graphics graphics, int totalLines, int visibleLines, int firstLine, int x, int top, int height) {
		if (visibleLines < totalLines) {
			graphics.setColor(0xC0C0C0);
			graphics.fillRect(x - 3, top, 3, height);
			int offset;
			if (firstLine <= 0) {
				offset = 0;
			} else {
				// Ratios are taken in 1/16 units to keep some precision in integer maths. For
				// example, total 10, visible 4, first 3 and height 100 give an offset of
				// 1600/53=30 and a length of 1600/40=40.
				offset = (height << 4) / ((totalLines << 4) / firstLine);
			}
			int len = (height << 4) / ((totalLines << 4) / visibleLines);
			if ((top + offset + len) > (top + height)) {
				len = (top + height) - (top + offset);
			}
			// Once the last line is visible, the thumb snaps to the bottom so rounding can't leave
			// a gap.
			if ((firstLine + visibleLines) >= totalLines) {
				offset = height - len;
			}

			graphics.setColor(0xFF0000);
			graphics.fillRect(x - 3, top + offset, 3, len);
		}
	}

	/**
	 * Draws the menu list.
	 */
	private void drawList(Graphics g) {
		// count is the number of shown rows, and visibleCount the number of shown rows above
		// firstVisible. drawScrollbar uses visibleCount as its position.
		int count = 0;
		int visibleCount = 0;
		for (int p = 0; p < menuItems[screenId].length; ++p) {
			if ((menuItems[screenId][p] & 0x2000) == 0) {
				if (p < firstVisible) {
					++visibleCount;
				}
				++count;
			}
		}

		int height = listBottom - listTop + 1;
		// Shift binds looser than minus, so this is (height - rows*rowHeight)/2, which centres the
		// drawn block vertically in the list area.
		int y = listTop + (height - (rowHeight * Math.min(count, visibleRows)) >> 1);
		int drawn = 0;
		// Walks from firstVisible, skipping hidden entries, until the visible rows are filled or
		// all shown rows are drawn. Only non-hidden rows count toward the drawn rows.
		for (int n = firstVisible; drawn < Math.min(count, visibleRows); ++n) {
			if ((menuItems[screenId][n] & 0x2000) == 0) {
				drawListItem(g, menuItems[screenId][n], y, cursor == n, visibleRows < count);
				y += rowHeight;
				++drawn;
			}
		}
		drawScrollbar(g, count, visibleRows, visibleCount, canvas.screenWidth, listTop, height);
	}

	void drawListItem(Graphics graphics, int itemId, int y, boolean selected, boolean showScrollbar) {
		// The flag bits are removed before the string lookup. Heading rows are drawn in orange-red
		// and other rows in white.
		String label = LocalizedStrings.getString(itemId & ~0x6000);
		int color;
		if ((itemId & 0x4000) != 0) {
			color = 0xDD4420;
		} else {
			color = 0xffffff;
		}

		int x = canvas.centerX - (canvas.stringWidth(label) >> 1);
		if (x < 2) {
			x = 2;
		}
		// The selected row gets a full-width dark red bar, and its label width is recorded for the
		// marquee test.
		if (selected) {
			textWidth = canvas.stringWidth(label);
			graphics.setColor(0xA00000);
			graphics.fillRect(0, y, canvas.screenWidth, canvas.fontLineHeight + 1);
		}

		// The 2 px margins are subtracted, plus 3 px when a scrollbar takes the right edge.
		textLimit = canvas.screenWidth - 4 - ((showScrollbar ? 3 : 0));
		boolean scrolling = (selected && textWidth > textLimit);

		if (scrolling) {
			// The marquee starts at the centred x, waits 1000 ms, then slides 1 px per frame left
			// until the label's end reaches the limit. It then waits 2000 ms and slides back. For
			// example, width 200, limit 172 and x 2 give a range of 2 down to -26.
			if (scrollPos == -2147483647) {
				scrollPos = x;
				scrollDir = -1;
				scrollPause = TRANSITION_DELAY / 2;
			} else if (scrollPause > 0) {
				scrollPause = (int)(scrollPause - canvas.frameDelta);
			} else {
				scrollPos += scrollDir;
				if (scrollDir < 0) {
					if (scrollPos <= x - (textWidth - textLimit)) {
						scrollPos = x - (textWidth - textLimit);
						scrollPause = TRANSITION_DELAY;
						scrollDir = 1;
					}
				} else if (scrollPos >= x) {
					scrollPos = x;
					scrollPause = TRANSITION_DELAY;
					scrollDir = -1;
				}
			}
			canvas.repaintRequested = true;
		}
		canvas.drawText(graphics, label,
			scrolling ? scrollPos : x, y, Graphics.TOP | Graphics.LEFT,
			color, false, x, x + textLimit, scrolling == false);
		// The clip is restored because drawText receives x..x+textLimit as bounds for the label.
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
	}

	/**
	 * Rebuilds wrappedLines from text for the given pixel width, less a 6 px margin. Null or empty
	 * text leaves zero lines. The 90-entry pool is allocated on first use, and each finished line
	 * is stored as a new buffer.
	 */
	void wrapText(String text, int width) {
		int end;
		lineCount = 0;
		lineScroll = 0;
		if (text == null || text.length() == 0) {
			return;
		}
		if (wrappedLines == null) {
			wrappedLines = new StringBuffer[90];
			for (int n = 0; n < 90; ++n) {
				wrappedLines[n] = new StringBuffer();
			}
		}

		int margin = 6;
		int start = 0;
		while (true) {
			end = 0;
			StringBuffer wrapped = new StringBuffer();
			char c = text.charAt(start);
			// One leading space or newline is skipped at the start of each line, because words
			// carry their separator in front.
			if (c == ' ' || c == '\n') {
				++start;
			}

			int words = 0;
			while (true) {
				StringBuffer word = new StringBuffer();
				int m = start;
				c = text.charAt(start);
				// A word runs from the current character up to the next '/', space, newline or end
				// of text, so it starts with the separator that ended the previous word. A space
				// followed by '!' does not end a word, which keeps "!" on the same line.
				while (c != '\n') {
					word.append(c);
					++start;
					++end;
					try {
						c = text.charAt(start);
					} catch (IndexOutOfBoundsException iex) {
						c = 0;
					}
					if (c == ' ' && start + 1 < text.length() && text.charAt(start + 1) == '!') {
						continue;
					}
					if (c != '/' && c != ' ' && c != 0 && c != '\n') {
						continue;
					}
					break;
				}

				int n = canvas.stringWidth(wrapped.toString() + word.toString());
				// The word is appended while the line stays narrower than width minus the margin.
				// Otherwise the position rewinds to the word's start so it begins the next line.
				if (n < width - margin) {
					wrapped.append(word.toString());
					++words;
				} else {
					start = m;
					c = text.charAt(start);
					// A single word too wide for an empty line is cut character by character. The
					// loop stops after the first character that overflows, and that character is
					// dropped again and left for the next line.
					if (words == 0) {
						StringBuffer tmp = new StringBuffer();
						do {
							tmp.append(c);
							++start;
							++end;
							c = text.charAt(start);
							n = canvas.stringWidth(wrapped.toString()) + canvas.stringWidth(tmp.toString());
						} while (n < width - margin);
						tmp.deleteCharAt(tmp.length() - 1);
						wrapped.append(tmp.toString());
						--start;
						--end;
						c = text.charAt(start);
					}
				}
				// A line is stored when it overflowed, the text ended (c is 0) or a newline came.
				// Wrapping stops at the end of the text, at a trailing newline, or after 90 lines.
				if (n >= width - margin || c == 0 || c == '\n') {
					wrappedLines[lineCount] = wrapped;
					++lineCount;
					if (c == '\n' && start + 1 >= text.length() || lineCount >= 90 || c == 0) {
						return;
					}
					break;
				}
			}
		}
	}

	/** Render wrapped text lines. */
	void drawWrapped(Graphics g, int line, int color, boolean centered, int x, int y) {
		int extraY;
		int textX;
		int startY;
		// Draws at most the rows that fit. A negative y centres the block in the list area, and a
		// negative x centres the text on centerX. A color of -1 keeps the current colour.
		int rows = Math.min(visibleRows, lineCount);
		int height = listBottom - listTop + 1;
		if (y < 0) {
			extraY = height - (rowHeight * rows) >> 1;
			startY = listTop + extraY;
		} else {
			startY = y;
		}
		textX = x < 0 ? canvas.centerX : x;

		if (color != -1) {
			g.setColor(color);
		}
		
		// A start line past the end is pulled back to the last line, so the first drawn line
		// always exists when lineCount is positive.
		if (line >= lineCount) {
			line = lineCount - 1;
		}

		if (lineCount > 0) {
			for (int lineIdx = 0; lineIdx < Math.min(rows, lineCount); ++lineIdx) {
				
				canvas.drawText(g, wrappedLines[line].toString(), textX - 1, startY,
					Graphics.TOP | Graphics.HCENTER,
					-1,
					centered, -1, -1, false);
				startY += rowHeight;
				++line;
			}
		}

		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		drawScrollbar(g, lineCount, visibleRows, lineScroll, canvas.screenWidth, listTop, height);
	}

	/**
	 * Buffers are released only when some lines exist. The next wrapText allocates a fresh pool of
	 * 90.
	 */
	void clearText() {
		if (lineCount > 0) {
			for (int n = 0; n < 90; ++n) {
				wrappedLines[n] = null;
			}
			wrappedLines = null;
			lineCount = 0;
		}
	}

	/**
	 * Each 7-int record is x, y, w, h in a 200x150 design centred on the flag's middle, then
	 * colour, type and line thickness. All values are scaled by scalePercent, and the clip stops
	 * thick lines spilling past the flag.
	 */
	void drawFlag(Graphics g, int flagIndex, int x, int y, int alpha) {

		int w = 200 * scalePercent / 100;
		int h = 150 * scalePercent / 100;

		g.setClip(x - (w >> 1), y - (h >> 1), w, h);
		for (int elementIdx = 0; elementIdx < flagData[flagIndex].length; elementIdx += 7) {
			if (flagData[flagIndex][elementIdx + 4] != -1) {
				if (alpha == 256) {
					g.setColor(flagData[flagIndex][elementIdx + 4]);
				} else {
					// Blend color
					g.setColor(
						((((flagData[flagIndex][elementIdx + 4] & 0xff0000) >> 16) * alpha) >> 8) << 16
						| ((((flagData[flagIndex][elementIdx + 4] & 0xff00) >> 8) * alpha) >> 8) << 8
						| (((flagData[flagIndex][elementIdx + 4] & 0xff) * alpha) >> 8));
				}
			}

			if (flagData[flagIndex][elementIdx + 5] == 0) {
				g.fillRect(x + ((flagData[flagIndex][elementIdx + 0] * scalePercent) / 100),
					y + ((flagData[flagIndex][elementIdx + 1] * scalePercent) / 100),
					(flagData[flagIndex][elementIdx + 2] * scalePercent) / 100,
					(flagData[flagIndex][elementIdx + 3] * scalePercent) / 100);
			} else {
				int startX = (flagData[flagIndex][elementIdx + 0] * scalePercent) / 100;
				int startY = (flagData[flagIndex][elementIdx + 1] * scalePercent) / 100;
				int endX = (flagData[flagIndex][elementIdx + 2] * scalePercent) / 100;
				int endY = (flagData[flagIndex][elementIdx + 3] * scalePercent) / 100;
				int drawX = x + startX;
				int drawY = y + startY;
				int dX = x + endX;
				int dY = y + endY;
				// For non-diagonal lines the start point is nudged 1 px sideways, toward the end
				// point when the line is mostly horizontal.
				if (Math.abs(startX - endX) != Math.abs(startY - endY)) {
					if (Math.abs(startX - endX) > Math.abs(startY - endY)) {
						if (startX - endX < 0) {
							drawX++;
						} else {
							drawX--;
						}
					} else if (startX - endX < 0) {
						drawX -= 1;
					} else {
						drawX += 1;
					}
				}
				int len = (flagData[flagIndex][elementIdx + 6] * scalePercent) / 100;
				// A thick line is drawn as len parallel 1 px lines, each shifted 1 px right. For
				// example, thickness 41 at 50 percent gives 20 lines.
				for (int n = 0; n < len; n++) {
					g.drawLine(drawX, drawY, dX, dY);
					++drawX;
					++dX;
				}
			}
		}

		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
	}

	private final void drawHiscores(Graphics g, int mode) {
		// The five rows are centred on centerY, or placed at y=4 when they would start above the
		// screen. Only the rows that fit above the footer are drawn.
		int textAreaY = canvas.centerY - (MAX_HISCORES * rowHeight >> 1);
		if (textAreaY < 0) {
			textAreaY = 4;
		}
		int rows = (canvas.footerY - textAreaY) / rowHeight;
		if (rows > MAX_HISCORES) {
			rows = MAX_HISCORES;
		}
		if (scoreScroll > (MAX_HISCORES - rows)) {
			scoreScroll = (MAX_HISCORES - rows);
		}
		drawScrollbar(g, MAX_HISCORES, rows, scoreScroll, canvas.screenWidth, textAreaY, canvas.footerY - textAreaY - 4);
		for (int n = scoreScroll; n < scoreScroll + rows; ++n) {
			if (n == selectedScore) {
				g.setColor((255 << 16) + (255 << 8) + 0);
			} else {
				g.setColor((255 << 16) + (255 << 8) + 255);
			}

			canvas.drawText(g, hiscoreNames[canvas.subState][mode][n], 8, textAreaY, Graphics.TOP | Graphics.LEFT, -1, false, -1, -1, false);
			canvas.drawText(g, GameCanvas.intToString((hiscoreValues[canvas.subState][mode][n])), canvas.screenWidth - 8,
				textAreaY, Graphics.TOP | Graphics.RIGHT, -1, false, -1, -1, false);
			textAreaY += rowHeight;
		}

		// With no new score highlighted, only Back is offered. After name entry only Next is
		// offered, and the left key then goes to the game menu.
		if (selectedScore == -1) {
			canvas.setHighlight(-1, GameCanvas.cmdBack);
		} else {
			canvas.setHighlight(GameCanvas.cmdNext, -1);
		}
	}

	void paint(Graphics g) {
		int color;
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		// The language screen uses a dark blue fill and all others black. The colour is set back
		// to white before the background renders.
		if (screenId == 0) {
			g.setColor(0x000050);
		} else {
			g.setColor(0);
		}
		g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		g.setColor((255 << 16) + (255 << 8) + 255);
		if (screenKinds[screenId] != 0) {
			canvas.background.render(g);
		}

		switch (screenId) {
			case 0: {
				int x;
				// Centres the flag plus two font lines of label below it. y is the flag's vertical
				// centre.
				int y = ((canvas.centerY - ((scaledHeight + (canvas.fontLineHeight << 1)) >> 1)) + (scaledHeight >> 1));
				if (animating) {
					for (x = 0; x < 2; ++x) {
						drawFlag(g, animFrom[x], animPos[x], y, animAlpha[x]);
					}
				} else {
					drawFlag(g, GameCanvas.language, canvas.centerX, y, 256);
					g.setFont(canvas.largeFont);
					if ((GameCanvas.frameCount & 4) == 0) {
						canvas.drawText(g, "<", (canvas.centerX - (scaledWidth >> 1)) >> 1,
							y - (canvas.fontLineHeight >> 1), Graphics.TOP | Graphics.HCENTER, 0xffffff, false, -1, -1, false);
						canvas.drawText(g, ">", canvas.screenWidth - ((canvas.centerX - (scaledWidth >> 1)) >> 1),
							y - (canvas.fontLineHeight >> 1), Graphics.TOP | Graphics.HCENTER, 0xffffff, false, -1, -1, false);
					}

					y += (scaledHeight >> 1) + canvas.fontLineHeight;
					// The label ID is STR_ENGLISH plus the language index, which relies on
					// consecutive string IDs.
					canvas.drawText(g, LocalizedStrings.getString(LocalizedStrings.STR_ENGLISH + GameCanvas.language), canvas.centerX, y,
						Graphics.TOP | Graphics.HCENTER,
						0xffffff,
						false, -1, -1, false);
					g.setFont(canvas.smallFont);
				}
				canvas.setHighlight(GameCanvas.cmdOk, -1);
				break;
			}
			case 1: {
				// Centres the logo plus two rows. The Settings and About rows follow 8 px below
				// the logo.
				int y = canvas.centerY - ((logoHeight + (rowHeight << 1)) >> 1);
				if (animating) {
					for (int x = 0; x < 2; ++x) {
						if (logoImages[animFrom[x]] != null) {
							g.drawImage(logoImages[animFrom[x]], animPos[x], y, Graphics.TOP | Graphics.HCENTER);
						}
					}
				} else {
					if (logoImages[canvas.subState] != null) {
						g.drawImage(logoImages[canvas.subState], canvas.centerX, y, Graphics.TOP | Graphics.HCENTER);
					}

					if (cursor == 0) {
						canvas.drawFrame(g, canvas.centerX - (logoWidth >> 1) - 3, y - 3,
							logoWidth + 5, logoHeight + 5, (255 << 16));
						if ((GameCanvas.frameCount & 4) == 0) {
							g.setFont(canvas.largeFont);
							int ly = y + (logoHeight >> 1) - (canvas.largeFont.getHeight() >> 1);
							canvas.drawText(g, "<", (canvas.centerX - (logoWidth >> 1)) >> 1,
								ly, Graphics.TOP | Graphics.HCENTER, 0xffffff, false, -1, -1, false);
							canvas.drawText(g, ">", canvas.screenWidth - ((canvas.centerX - (logoWidth >> 1)) >> 1),
								ly, Graphics.TOP | Graphics.HCENTER, 0xffffff, false, -1, -1, false);
							g.setFont(canvas.smallFont);
						}
					}
				}
				int ly = y + (logoHeight + 8);
				// The Settings row is drawn only when sound or vibration exists, matching the
				// hidden bit the constructor sets on menuItems[1][1].
				if (canvas.audioManager.isAvailable() || canvas.audioManager.hasVibration()) {
					drawListItem(g, menuItems[screenId][1], ly, cursor == 1, false);
					ly += rowHeight;
				}
				drawListItem(g, menuItems[screenId][2], ly, cursor == 2, false);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdQuit);
				break;
			}
			case 2:
				drawList(g);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 3:
				drawWrapped(g, lineScroll, 0xffffff, false, -1, -1);
				canvas.setHighlight(-1, GameCanvas.cmdBack);
				break; 
			case 4:
				drawList(g); 
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 5:
				drawHiscores(g, modeIndex);
				break;
			case 6:
				drawList(g);
				// The prompt is drawn from y=rowHeight, above the list that setScreen started
				// below it.
				drawWrapped(g, 0, 0xDD4420, false, -1, rowHeight);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 7:
				drawList(g);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 8:
			case 9:
				drawWrapped(g, lineScroll, 0xffffff, false, -1, -1);
				canvas.setHighlight(-1, GameCanvas.cmdBack);
				break;
			case 10: {
				drawWrapped(g, 0, 0xDD4420, false, -1, rowHeight);
				// Each cell is a 'W' width wide and spaced 1.5 widths apart, starting two widths
				// left of centre. With a width of 10 and centre 88, the glyphs land at 73, 88 and
				// 103, so the middle letter is centred.
				int cw = canvas.charWidth('W');
				int cx = canvas.centerX - (cw << 1);
				int cyi = listTop + (listBottom - listTop - rowHeight >> 1);
				for (int i = 0; i < 3; ++i) {
					if (i == nameCursor) {
						if ((GameCanvas.frameCount & 4) == 0) {
							g.setColor(0x777777);
							g.fillRect(cx - 1, cyi - 1, cw + 1, canvas.fontLineHeight + 1);
						}
					}
					g.setColor(0xffffff);
					char c = playerName.charAt(i);
					String glyph = "" + c;
					canvas.drawText(g, glyph, cx + (cw >> 1),
						cyi, Graphics.TOP | Graphics.HCENTER, -1, false, -1, -1, false);
					cx += cw + (cw >> 1);
					g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
				}
				canvas.setHighlight(GameCanvas.cmdOk, -1);
				break;
			}
			case 11:
				drawList(g);
				drawWrapped(g, 0, 0xDD4420, false, -1, rowHeight);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 12:
				drawWrapped(g, 0, (255 << 16) + (255 << 8) + 255, false, -1, -1);
				canvas.setHighlight(-1, -1);
				break;
			case 13:
			case 16:
			case 19:
				drawList(g);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 14:
			case 17: 
			case 20:
				drawList(g);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
			case 15:
			case 18:
			case 21:
				drawList(g);
				canvas.setHighlight(GameCanvas.cmdOk, GameCanvas.cmdBack);
				break;
		}
		// The notice drawn over any screen shows the ON or OFF string for the current flipped
		// value.
		if (messageTimer > 0) {
			String msg = LocalizedStrings.getString(flipped ? LocalizedStrings.STR_ON : LocalizedStrings.STR_OFF);
			int msgWidth = canvas.stringWidth(msg) + 16;
			int msgHeight = canvas.fontLineHeight + 16;
			g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
			g.setColor(0);
			g.fillRect(canvas.centerX - (msgWidth >> 1), canvas.centerY - (msgHeight >> 1), msgWidth, msgHeight);
			g.setColor((255 << 16) + (255 << 8) + 255);
			g.drawRect(canvas.centerX - (msgWidth >> 1), canvas.centerY - (msgHeight >> 1), msgWidth, msgHeight);
			canvas.drawText(g, msg, canvas.centerX, canvas.centerY - (canvas.fontLineHeight >> 1),
				Graphics.TOP | Graphics.HCENTER, -1, false, -1, -1, false);
		}
	}

	/**
	 * Reset the current game's high scores.
	 */
	void restoreDefaultScores() {
		// Only the current game's tables are reset, every mode of that game. Other games keep
		// their scores.
		for (int dIdx = 0; dIdx < hiscoreNames[canvas.subState].length; ++dIdx) {
			for (int idx = 0; idx < MAX_HISCORES; ++idx) {
				hiscoreNames[canvas.subState][dIdx][idx] = defaultNames[canvas.subState][dIdx][idx];
				hiscoreValues[canvas.subState][dIdx][idx] = defaultScores[canvas.subState][dIdx][idx];
			}
		}
	}

	/** Start high score name entry. */
	public final void startNameEntry() {
		// Marking the game as in progress keeps Continue visible. Its awaiting flag makes Continue
		// reopen name entry instead of resuming play.
		setScreen(10, 0);
		canvas.gameInProgress[canvas.subState] = true;
		awaitingName[canvas.subState] = true;
	}

	/**
	 * Save and sort a new high score.
	 */
	void recordScore(int score) {
		// The new score overwrites the lowest rank and is bubbled up, with names swapped in step.
		// For example, adding 1200 to 2000, 1500, 1000, 750, 500 gives 2000, 1500, 1200, 1000,
		// 750.
		int subState = canvas.subState;
		String[] names = hiscoreNames[subState][modeIndex];
		int[] scores = hiscoreValues[subState][modeIndex];
		scores[MAX_HISCORES - 1] = score;
		names[MAX_HISCORES - 1] = playerName.toString();
		boolean changed;
		do {
			changed = false;
			for (int idx2 = 0; idx2 < MAX_HISCORES - 1; ++idx2) {
				if (scores[idx2] < scores[idx2 + 1]) {
					int n = scores[idx2];
					scores[idx2] = scores[idx2 + 1];
					scores[idx2 + 1] = n;
					String s = names[idx2];
					names[idx2] = names[idx2 + 1];
					names[idx2 + 1] = s;
					changed = true;
				}
			}
		} while (changed == true);

		// The new rank is found by scanning up from the bottom for the first equal value, so on a
		// tie it is the lowest-placed equal entry. In the example above that is index 2, and
		// scoreScroll starts there before drawHiscores clamps it.
		selectedScore = MAX_HISCORES - 1;
		while (scores[selectedScore] != score) {
			--selectedScore;
		}
		scoreScroll = selectedScore;
	}
	
	/**
	 * Show the High Scores item for every game except the third.
	 */
	private final void updateHighScoresItem() {
		if (canvas.subState == 0) {
			menuItems[4][4] &= ~0x2000;
		} else if (canvas.subState == 1) {
			menuItems[4][4] &= ~0x2000;
		} else if (canvas.subState == 2) {
			menuItems[4][4] |= 0x2000;
		}
	}

	void showTitle() {
		setScreen(1, 0);
		canvas.screenState = 1;
	}

	// Save settings in RMS
	void saveSettings() {
		// The store is deleted first so the new one holds a single record, written with addRecord
		// and read back as record 1. Any failure is ignored, and the store is always closed.
		RecordStore store = null;
		try {
			RecordStore.deleteRecordStore("Settings");
		} catch (Exception e) {
		}
		try {

			store = RecordStore.openRecordStore("Settings", true);

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream das = new DataOutputStream(bas);
			// Record layout, which loadSettings reads back in the same order: three in-progress
			// bytes, then the bytes toggled by the sound and vibration items. Next come the
			// language, game and mode ints, flipped, and the three awaitingName flags (21 bytes so
			// far). Each game's settings block follows.
			for (int n = 0; n < 3; ++n) {
				das.writeByte((canvas.gameInProgress[n] ? 1 : 0));
			}
			das.writeByte(canvas.soundOn ? 1 : 0);
			das.writeByte(canvas.vibrationOn ? 1 : 0);
			das.writeInt(GameCanvas.language);
			das.writeInt(canvas.subState);
			das.writeInt(modeIndex);
			das.writeBoolean(flipped);
			for (int n = 0; n < awaitingName.length; ++n) {
				das.writeBoolean(awaitingName[n]);
			}
			// Each game appends its settings block, passing true for the settings data.
			// loadSettings reads the blocks back in the same game order.
			canvas.brickGame.serialize(null, das, true);
			canvas.helpScreen.serialize(null, das, true);
			canvas.pongGame.serialize(null, das, true);

			das.close();
			das = null;
			byte data[] = bas.toByteArray();
			bas = null;

			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {

				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	// Load settings from RMS
	void loadSettings() {
		// On any failure, including a missing store, in-progress flags are cleared, sound is on
		// only if audio is available, and vibration is off. Fields read before the failure keep
		// their loaded values.
		RecordStore store = null;
		byte[] data;
		try {

			store = RecordStore.openRecordStore("Settings", false);

			data = store.getRecord(1);

			DataInputStream di = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
			for (int n = 0; n < 3; ++n) {
				canvas.gameInProgress[n] = (di.readByte() != 0);
			}
			canvas.soundOn = (di.readByte() != 0);
			canvas.vibrationOn = (di.readByte() != 0);
			GameCanvas.language = di.readInt();
			canvas.subState = di.readInt();
			modeIndex = di.readInt();
			flipped = di.readBoolean();
			for (int n = 0; n < awaitingName.length; ++n) {
				awaitingName[n] = di.readBoolean();
			}
			canvas.brickGame.serialize(di, null, true);
			canvas.helpScreen.serialize(di, null, true);
			canvas.pongGame.serialize(di, null, true);
			di.close();
			di = null;
		} catch (Exception e) {
			canvas.gameInProgress[0] = false;
			canvas.gameInProgress[1] = false;
			canvas.gameInProgress[2] = false;
			if (canvas.audioManager.isAvailable()) {
				canvas.soundOn = true;
			} else {
				canvas.soundOn = false;
			}
			canvas.vibrationOn = false;
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
		// The option labels are rebuilt from the loaded flags, but only for features the device
		// has. Unsupported rows keep their labels and stay hidden.
		if (canvas.audioManager.hasVibration()) {
			menuItems[2][1] = canvas.vibrationOn ? LocalizedStrings.STR_ON : LocalizedStrings.STR_OFF;
		}
		if (canvas.audioManager.isAvailable()) {
			menuItems[2][3] = canvas.soundOn ? LocalizedStrings.STR_ON : LocalizedStrings.STR_OFF;
		}
		// Per-game rows from index 4 on that are neither hidden nor headings take their labels
		// from each game's changeOption in load mode, with the last argument true.
		for (int n = 4; n < menuItems[13].length; ++n) {
			if ((menuItems[13][n] & 0x6000) == 0) {
				menuItems[13][n] = canvas.brickGame.changeOption(n - 4, (short)0, true);
			}
		}
		for (int n = 4; n < menuItems[16].length; ++n) {
			if ((menuItems[16][n] & 0x6000) == 0) {
				menuItems[16][n] = canvas.helpScreen.changeOption(n - 4, (short)0, true);
			}
		}
		for (int n = 4; n < menuItems[19].length; ++n) {
			if ((menuItems[19][n] & 0x6000) == 0) {
				menuItems[19][n] = canvas.pongGame.changeOption(n - 4, (short)0, true);
			}
		}
	}

	// Save hi-scores
	void saveHiscores() {
		// Writes every table in game, mode, rank order as a UTF name followed by an int score: six
		// tables of five entries each.
		RecordStore store = null;
		try {
			RecordStore.deleteRecordStore("Hiscores");
		} catch (Exception e) {
		}
		try {

			store = RecordStore.openRecordStore("Hiscores", true);

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream das = new DataOutputStream(bas);
			try {
				for (int n = 0; n < 3; ++n) {
					for (int n2 = 0; n2 < hiscoreValues[n].length; ++n2) {
						for (int n3 = 0; n3 < MAX_HISCORES; ++n3) {
							das.writeUTF(hiscoreNames[n][n2][n3]);
							das.writeInt(hiscoreValues[n][n2][n3]);
						}
					}
				}
			} catch (IOException ioex) {
			}

			das.close();
			das = null;
			byte data[] = bas.toByteArray();
			bas = null;

			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {

				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	// Load hi-scores
	void loadHiscores() {
		// A missing store leaves the built-in tables. A read that fails partway keeps the entries
		// already replaced and the defaults for the rest.
		RecordStore store = null;
		byte[] data;
		try {

			store = RecordStore.openRecordStore("Hiscores", false);

			data = store.getRecord(1);

			DataInputStream di = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
			for (int n = 0; n < 3; ++n) {
				for (int n2 = 0; n2 < hiscoreValues[n].length; ++n2) {
					for (int n3 = 0; n3 < MAX_HISCORES; ++n3) {
						hiscoreNames[n][n2][n3] = di.readUTF();
						hiscoreValues[n][n2][n3] = di.readInt();
					}
				}
			}
			di.close();
			di = null;
		} catch (RecordStoreNotFoundException rnfex) {

		} catch (Exception e) {
		} finally {
			try {

				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stores each game's state with the settings flag false, in the same game order loadGame reads
	 * back. Failures are ignored.
	 */
	void saveGame() {
		RecordStore store = null;
		try {
			RecordStore.deleteRecordStore("SaveGame");
		} catch (Exception e) {
		}
		try {

			store = RecordStore.openRecordStore("SaveGame", true);

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream das = new DataOutputStream(bas);
			canvas.brickGame.serialize(null, das, false);
			canvas.helpScreen.serialize(null, das, false);
			canvas.pongGame.serialize(null, das, false);

			byte data[] = bas.toByteArray();
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}

			das.close();
			das = null;
		} catch (Exception e) {
		} finally {
			try {

				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Any failure clears all three in-progress flags, so Continue is hidden on the game menus.
	 */
	void loadGame() {
		RecordStore store = null;
		byte[] data;
		try {

			store = RecordStore.openRecordStore("SaveGame", false);

			DataInputStream di = null;
			int retries = 8;
			System.gc();
			data = store.getRecord(1);
			while (di == null && --retries > 0) {
				di = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
				continue;
			}
			if (di != null) {
				canvas.brickGame.serialize(di, null, false);
				canvas.helpScreen.serialize(di, null, false);
				canvas.pongGame.serialize(di, null, false);
				di.close();
				di = null;
			} else {
				canvas.gameInProgress[0] = false;
				canvas.gameInProgress[1] = false;
				canvas.gameInProgress[2] = false;
			}
		} 

		catch (Exception e) {
			canvas.gameInProgress[0] = false;
			canvas.gameInProgress[1] = false;
			canvas.gameInProgress[2] = false;
		} finally {
			try {

				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
	}

}
