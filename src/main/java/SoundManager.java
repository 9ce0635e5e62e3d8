/*
 * Loads one MMAPI Player per sound id from the /sfx resources and plays one sound at a time.
 * playSound needs loadPlayers to have run, soundOn to be set, the manager to be unmuted and the
 * cooldown to have run out. updateCooldown counts that cooldown down each frame. A sound already
 * playing is replaced only by one of equal or higher priority.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager {

	private GameCanvas game;

	/**
	 * Starts silenced, so nothing plays until unmute is called.
	 */
	private volatile boolean silenced = true;
	/**
	 * Static, so the current sound id is shared by all managers; -1 means none.
	 */
	private static int currentSound = -1;
	private static final String[] soundPaths;
	private static final byte[] soundPriorities;

	private Player[] players = null;
	/**
	 * Time left before another sound may start, reduced by game.frameDelta in updateCooldown.
	 */
	private int cooldown = 0;

	private volatile int currentPriority = 0;

	/**
	 * Ignores the sound id. Effects are allowed only while game.soundOn is set.
	 */
	private final boolean isSfxEnabled(int sound) {
		return game.soundOn;
	}

	SoundManager(GameCanvas game) {
		this.game = game;
	}

	public void updateCooldown() {
		if (cooldown > 0) {
			cooldown -= game.frameDelta;
		}
	}

	private synchronized void setSilenced(boolean silenced) {
		this.silenced = silenced;
	}

	void mute() {
		setSilenced(true);
		stopSound();
		onStop();
	}

	void unmute() {
		setSilenced(false);
	}

	public boolean isAvailable() {
		return true;
	}

	/**
	 * Each path's extension picks its MIME type; a path with none of the three extensions gets
	 * .mid appended and is played as MIDI. The loading runs only while players is still null.
	 */
	public void loadPlayers() {
		if (players == null) {
			players = new Player[SOUND_COUNT];
			for (int i = 0; i < SOUND_COUNT; ++i) {
				if (soundPaths[i] != null) {
					if (soundPaths[i].indexOf(".wav") != -1) {
						players[i] = createPlayer(soundPaths[i], "audio/x-wav");
					} else if (soundPaths[i].indexOf(".amr") != -1) {
						players[i] = createPlayer(soundPaths[i], "audio/amr");
					} else if (soundPaths[i].indexOf(".mid") != -1) {
						players[i] = createPlayer(soundPaths[i], "audio/midi");
					} else {
						players[i] = createPlayer(soundPaths[i] + ".mid",
								"audio/midi");
					}
				}
			}
		}
	}

	/**
	 * Any failure, including a missing resource, leaves a null Player, which playSound then skips.
	 */
	private Player createPlayer(String path, String mimeType) {
		Player player;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path),
					mimeType);
			player.realize();
		} catch (Exception ex) {
			player = null;
		}
		return player;
	}

	public void playSound(byte sound, int volume, int loopCount) {
		// skip when sound effects are disabled
		if (!isSfxEnabled(sound)) {
			return;
		}

		if (cooldown <= 0 && players != null && players[sound] != null
				&& !silenced) {
			try {
				if (currentSound != -1
						&& players[currentSound].getState() == Player.STARTED) {
					// a lower-priority sound does not interrupt the current one
					if (soundPriorities[sound] < currentPriority) {
						return;
					}

					stopSound();
				}

				currentSound = sound;
				try {
					players[sound].prefetch();
				} catch (Exception ex) {
				}
				// In MMAPI a loop count of -1 repeats until stopped, so 0 is turned into endless
				// looping.
				if (loopCount == 0) {
					loopCount = -1;
				}
				try {
					players[sound].setLoopCount(loopCount);
				} catch (Exception ex) {
				}
				players[sound].start();
				// Starting any sound blocks every other sound for 500 frameDelta units.
				cooldown = 500;

				currentPriority = soundPriorities[sound];
			} catch (Exception ex) {
				// After a failed start, nothing counts as playing.
				currentSound = -1;
				currentPriority = 0;
			}
		}
	}

	public void stopSound() {
		if (players != null && currentSound != -1
				&& players[currentSound] != null) {
			try {
				players[currentSound].stop();
				// stop only pauses, so the next start replays from the beginning.
				players[currentSound].setMediaTime(0);
			} catch (MediaException ex) {
			}
			currentSound = -1;
		}
	}

	public boolean isPlaying() {
		if (players != null && currentSound != -1
				&& players[currentSound] != null
				&& players[currentSound].getState() == Player.STARTED) {
			return true;
		}

		return false;
	}

	public boolean hasVibration() {
		return false;
	}

	public void vibrate(int strength, int duration) {
	}

	public void onStop() {
	}

	/**
	 * Ids are assigned from this counter in declaration order, so it must be declared first.
	 * soundPriorities and soundPaths must list their entries in the same order, and SOUND_COUNT
	 * ends at 11.
	 */
	private static byte soundCount = 0;
	public static final byte SFX_ASTEROIDS_DEAD = soundCount++;
	public static final byte SFX_ASTEROIDS_ENEMY_EXPLODE = soundCount++;
	public static final byte SFX_ASTEROIDS_SHOOT = soundCount++;
	public static final byte SFX_BREAKOUT_BALL_HIT_BAT = soundCount++;
	public static final byte SFX_BREAKOUT_BALL_HIT_BRICK = soundCount++;
	public static final byte SFX_BREAKOUT_BALL_HIT_WALL = soundCount++;
	public static final byte SFX_BREAKOUT_BALL_LOST = soundCount++;
	public static final byte SFX_PONG_BALL_HIT_BAT = soundCount++;
	public static final byte SFX_PONG_BALL_HIT_WALL = soundCount++;
	public static final byte SFX_PONG_BALL_LOST = soundCount++;
	public static final byte SFX_TITLE_TUNE = soundCount++;

	private static byte SOUND_COUNT = soundCount;

	static {
		soundPriorities = new byte[] { 10, // SFX_ASTEROIDS_DEAD
				10, // SFX_ASTEROIDS_ENEMY_EXPLODE
				10, // SFX_ASTEROIDS_SHOOT
				10, // SFX_BREAKOUT_BALL_HIT_BAT
				10, // SFX_BREAKOUT_BALL_HIT_BRICK
				10, // SFX_BREAKOUT_BALL_HIT_WALL
				10, // SFX_BREAKOUT_BALL_LOST
				10, // SFX_PONG_BALL_HIT_BAT
				10, // SFX_PONG_BALL_HIT_WALL
				10, // SFX_PONG_BALL_LOST
				50, // SFX_TITLE_TUNE
		};

		soundPaths = new String[] { "/sfx/Asteroids_Dead", // SFX_ASTEROIDS_DEAD
				"/sfx/Asteroids_EnemyExplode", // SFX_ASTEROIDS_ENEMY_EXPLODE
				"/sfx/Asteroids_Shoot", // SFX_ASTEROIDS_SHOOT
				"/sfx/Breakout_BallHitBat", // SFX_BREAKOUT_BALL_HIT_BAT
				"/sfx/Breakout_BallHitBrick", // SFX_BREAKOUT_BALL_HIT_BRICK
				"/sfx/Breakout_BallHitWall", // SFX_BREAKOUT_BALL_HIT_WALL
				"/sfx/Breakout_BallLost", // SFX_BREAKOUT_BALL_LOST
				"/sfx/Pong_BallHitBat", // SFX_PONG_BALL_HIT_BAT
				"/sfx/Pong_BallHitWall", // SFX_PONG_BALL_HIT_WALL
				"/sfx/Pong_BallLost", // SFX_PONG_BALL_LOST
				"/sfx/title_tune", // SFX_TITLE_TUNE
		};
	};
}
