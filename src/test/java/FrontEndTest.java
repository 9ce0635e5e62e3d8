/*
 * Walks the front end through key presses on the canvas: language, splash screens, the title
 * menu's game choice, settings, the about text and its key sequence, instructions, high score
 * tables, quitting, and the store that keeps settings, scores and a paused game across a restart.
 * Screen ids are read from the menu: 0 language, 1 title, 2 settings, 3 about, 4 game menu, 11 and
 * 12 the quit question and the saving screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrontEndTest extends MidletTestCase {

	@Test
	public void languageScreenChoosesTheStringTable() throws Exception {
		assertEquals(0, menu().screenId);
		slide(KEY_RIGHT);
		slide(KEY_RIGHT);
		// Two steps right reach index 2, whose language name is Deutsch; three steps left from
		// there wrap past 0 to 4.
		assertEquals("Deutsch", LocalizedStrings.getString(LocalizedStrings.STR_ENGLISH + GameCanvas.language));
		slide(KEY_LEFT);
		slide(KEY_LEFT);
		slide(KEY_LEFT);
		assertEquals(4, GameCanvas.language);
		press(SOFT_LEFT);
		// Confirming switches the string table, so the settings label now comes from table 4.
		assertEquals("Impostazioni", LocalizedStrings.getString(LocalizedStrings.STR_SETTINGS));
		assertEquals(0, canvas.screenState);
	}

	@Test
	public void splashScreensEndByTimeOrKeyInTheTitleMenu() throws Exception {
		press(SOFT_LEFT);
		frame();
		assertEquals(0, canvas.screenState);
		// A press with one frame, and then 66 frames with a second press, still leave screenState
		// 0; only the third press reaches the title menu.
		frames(66);
		press(SOFT_LEFT);
		assertEquals(0, canvas.screenState);
		press(SOFT_LEFT);
		assertEquals(1, canvas.screenState);
		assertEquals(1, menu().screenId);
	}

	@Test
	public void titleMenuSwitchesTheGameBothWays() throws Exception {
		toTitle();
		assertEquals(0, canvas.subState);
		slide(KEY_RIGHT);
		assertEquals(1, canvas.subState);
		slide(KEY_LEFT);
		// From subState 1, two steps left wrap past 0 to 2.
		slide(KEY_LEFT);
		assertEquals(2, canvas.subState);
		press(SOFT_LEFT);
		assertEquals(4, menu().screenId);
		press(SOFT_RIGHT);
		assertEquals(1, menu().screenId);
	}

	@Test
	public void settingsTurnSoundOffAndOn() throws Exception {
		toTitle();
		press(KEY_DOWN);
		press(SOFT_LEFT);
		assertEquals(2, menu().screenId);
		// The settings cursor opens on 3, the sound entry, and each soft-left press flips soundOn.
		assertEquals(3, menu().cursor);
		assertTrue(canvas.soundOn);
		press(SOFT_LEFT);
		assertFalse(canvas.soundOn);
		press(SOFT_LEFT);
		assertTrue(canvas.soundOn);
		press(SOFT_RIGHT);
		assertEquals(1, menu().screenId);
	}

	@Test
	public void aboutScrollsAndTheKeySequenceTogglesTheNotice() throws Exception {
		toTitle();
		press(KEY_DOWN, 2);
		press(SOFT_LEFT);
		assertEquals(3, menu().screenId);
		assertTrue(shownText().startsWith("Published by"));
		assertTrue(menu().lineCount > menu().visibleRows);
		press(KEY_DOWN, 3);
		assertEquals(3, menu().lineScroll);
		press(KEY_UP);
		assertEquals(2, menu().lineScroll);

		// Entering DOWN DOWN RIGHT UP DOWN sets GameScreen.flipped; after a stray KEY_LEFT the
		// whole sequence must be entered again, and that entry clears the flag.
		int[] sequence = { KEY_DOWN, KEY_DOWN, KEY_RIGHT, KEY_UP, KEY_DOWN };
		for (int i = 0; i < sequence.length; i++) {
			press(sequence[i]);
		}
		assertTrue(GameScreen.flipped);
		// a wrong key restarts the sequence
		press(KEY_DOWN);
		press(KEY_DOWN);
		press(KEY_LEFT);
		for (int i = 0; i < sequence.length; i++) {
			press(sequence[i]);
		}
		assertFalse(GameScreen.flipped);
		press(SOFT_RIGHT);
		assertEquals(1, menu().screenId);
	}

	@Test
	public void instructionsShowHowToPlayAndControlsOfTheChosenGame() throws Exception {
		toGameMenu(1);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		assertEquals(7, menu().screenId);
		press(SOFT_LEFT);
		assertEquals(8, menu().screenId);
		assertTrue(shownText().startsWith("Shoot the asteroids"));
		press(SOFT_RIGHT);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		// Screen 7 lists game 1's instruction pages: its first entry opens screen 8, how to play,
		// its second screen 9, the controls.
		assertEquals(9, menu().screenId);
		assertTrue(shownText().startsWith("4 = Rotate Left"));
		press(SOFT_RIGHT);
		assertEquals(7, menu().screenId);
	}

	@Test
	public void highScoreTableShowsItsNameAndClearsOnlyOnYes() throws Exception {
		toGameMenu(0);
		press(KEY_DOWN, 2);
		press(SOFT_LEFT);
		assertEquals(15, menu().screenId);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		frame();
		assertEquals(5, menu().screenId);
		assertEquals(1, menu().modeIndex);
		assertEquals(2, StarfieldScroller.state);
		press(SOFT_RIGHT);
		assertEquals(15, menu().screenId);

		// Screen 6 asks before clearing: soft left returns to 15 with 9999 kept, while KEY_DOWN
		// then soft left resets mode 1's top score to 2000.
		menu().hiscoreValues[0][1][0] = 9999;
		press(KEY_UP, 2);
		press(SOFT_LEFT);
		assertEquals(6, menu().screenId);
		press(SOFT_LEFT);
		assertEquals(15, menu().screenId);
		assertEquals(9999, menu().hiscoreValues[0][1][0]);
		press(SOFT_LEFT);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		assertEquals(2000, menu().hiscoreValues[0][1][0]);
	}

	@Test
	public void quitAsksThenShowsTheSavingScreenAndExits() throws Exception {
		toTitle();
		press(SOFT_RIGHT);
		assertEquals(11, menu().screenId);
		press(SOFT_LEFT);
		assertEquals(1, menu().screenId);
		press(SOFT_RIGHT);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		assertEquals(12, menu().screenId);
		assertTrue(shownText().contains("Saving data..."));
		// The saving screen holds for 14 frames with the MIDlet still current; within 3 more it
		// has exited.
		frames(14);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		frames(3);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void settingsHighScoresAndAGameAreReadBackOnTheNextStart() throws Exception {
		slide(KEY_RIGHT);
		toTitle();
		press(KEY_DOWN);
		press(SOFT_LEFT);
		press(SOFT_LEFT);
		press(SOFT_RIGHT);
		// Changes language, sound, a high score and a running game of game 1, then quits through
		// the saving screen so restart() must read all of them back.
		menu().hiscoreNames[0][2][0] = "XYZ";
		menu().hiscoreValues[0][2][0] = 4321;

		press(KEY_UP);
		slide(KEY_RIGHT);
		press(SOFT_LEFT);
		press(SOFT_LEFT);
		frames(20);
		press(KEY_RIGHT);
		hold(KEY_UP, 5);
		HelpScreen game = canvas.helpScreen;
		int shipX = game.shipX, heading = game.heading, score = game.playerScore, rock = game.rockX[0];
		press(SOFT_LEFT);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		press(KEY_DOWN);
		press(SOFT_LEFT);
		frames(20);

		restart();
		assertEquals(1, GameCanvas.language);
		assertFalse(canvas.soundOn);
		assertEquals("XYZ", menu().hiscoreNames[0][2][0]);
		assertEquals(4321, menu().hiscoreValues[0][2][0]);
		assertEquals(1, canvas.subState);
		assertTrue(canvas.gameInProgress[1]);
		game = canvas.helpScreen;
		assertEquals(shipX, game.shipX);
		assertEquals(heading, game.heading);
		assertEquals(score, game.playerScore);
		assertEquals(rock, game.rockX[0]);

		toTitle();
		press(SOFT_LEFT);
		assertEquals(4, menu().screenId);
		assertEquals(0, menu().cursor);
		press(SOFT_LEFT);
		// Game 1's menu opens on cursor 0, which resumes the saved game straight into play.
		assertEquals(2, canvas.screenState);
		assertEquals(0, game.state);
	}
}
