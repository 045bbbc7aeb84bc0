/*
 * Drives one PlayerFmod4 on channel PLAYER1_ID, and the static PlayerNative entry points, against
 * the in-process engine. It checks return codes, times in ms and the settings the engine records.
 * Before each test, setUp restarts the engine through TestAudio.start so no deck keeps an earlier
 * file. It then writes a 3 s, 440 Hz tone at amplitude 0.8 and loads it. Tests that change a
 * system property or the default locale restore it in finally, because both are JVM-wide and would
 * leak into later tests. Timing tests sleep and then accept a window of values rather than an
 * exact time.
 */
package com.solvato.model.pn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvato.model.Player_IF;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.PlayerNative;
import model.playernative.standin.Engine;

/**
 * Engine start, outputs, licence and one deck's playback, through PlayerFmod4 as the program uses
 * it, on the stand-in engine.
 */
public class EngineTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Recreated for every test by setUp, with the song already loaded.
	 */
	private PlayerFmod4 player;
	private File song;

	@Before
	public void setUp() throws Exception {
		TestAudio.start();
		song = TestAudio.wav(dir.getRoot(), "song.wav", TestAudio.tone(440, 3, 0.8));
		player = new PlayerFmod4(PlayerFmod4.PLAYER1_ID);
		// loadFile answers 1 on success and a PlayerNative UM_ code otherwise; the tone has 3 ×
		// 44100 = 132300 frames.
		assertEquals(1, player.loadFile(song));
	}

	@Test
	public void engineStartsAndCleansUp() {
		assertTrue(PlayerNative.isInitialized());
		// 7 names no sound system, so the call is answered with UM_NOSUCHSYSTEM.
		assertEquals(PlayerNative.UM_NOSUCHSYSTEM, PlayerNative.InitPlayer2(7));
		PlayerFmod4.cleanUpStatic();
		assertTrue(Player_IF.MODEL_OFF);
		// After cleanUpStatic the engine is down, so calls report UM_NOINIT rather than a file
		// error.
		assertEquals(PlayerNative.UM_NOINIT, PlayerNative.Play(PlayerFmod4.PLAYER1_ID, true));
		TestAudio.start();
		// Restarting empties the decks, so the file loaded in setUp is gone and Play now fails on
		// the file instead.
		assertEquals(PlayerNative.UM_WRONGFILENAME, PlayerNative.Play(PlayerFmod4.PLAYER1_ID, true));
	}

	@Test
	public void soundcardsAreListedIndexedAndAllowed() {
		// Without the property the engine lists two outputs of one card; getOutputs gives the same
		// names without the card.
		assertArrayEquals(new String[] { "[Out 1/2] Stand-in card", "[Out 3/4] Stand-in card" }, PlayerFmod4.getSoundcardsStatic());
		assertArrayEquals(new String[] { "Out 1/2", "Out 3/4" }, player.getOutputs());
		// A backslash before a comma keeps that comma inside a card name, so this lists three
		// outputs: two on card "A, Inc" and one on card B.
		System.setProperty("playernative.soundcards", "[Out 1] A\\, Inc,[Out 2] A\\, Inc,[Main] B");
		try {
			assertArrayEquals(new String[] { "[Out 1] A, Inc", "[Out 2] A, Inc", "[Main] B" }, PlayerFmod4.getSoundcardsStatic());
			// Only the first output of each card is returned, in the raw form with its escape
			// kept.
			assertEquals("[Out 1] A\\, Inc,[Main] B", PlayerNative.GetFirstOutputSoundcards());
			// Keys are output ids and values the card each belongs to: outputs 0 and 1 sit on the
			// first card, output 2 on the second.
			Map<Integer, Integer> index = new HashMap<Integer, Integer>();
			index.put(0, 0);
			index.put(1, 0);
			index.put(2, 1);
			assertEquals(index, PlayerFmod4.getSoundcardsIndexStatic());
			assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(PlayerFmod4.getAllowedSoundcardIDsStatic()));
			// The third argument, 3, lies outside the allowed ids 0..2, and Load answers
			// UM_WRONGPARAM.
			assertEquals(PlayerNative.UM_WRONGPARAM, PlayerNative.Load(2, song.getPath(), 3, 0));
		} finally {
			// The property is JVM-wide; clearing it keeps later tests on the two default outputs.
			System.clearProperty("playernative.soundcards");
		}
	}

	@Test
	public void loadsGoodFileAndRefusesMissingAndNonAudio() throws Exception {
		assertTrue(player.isFileLoaded());
		// 3 s of audio is 3000 ms, while the raw length counts frames: 3 × 44100 = 132300.
		assertEquals(3000, player.getLength());
		assertEquals(3 * TestAudio.RATE, player.calcSongLengthRaw());
		// A failed load leaves the deck empty, so the earlier file no longer counts and play
		// reports the missing file.
		assertEquals(PlayerNative.UM_WRONGFILENAME, player.loadFile(new File(dir.getRoot(), "gone.wav")));
		assertFalse(player.isFileLoaded());
		assertEquals(PlayerNative.UM_WRONGFILENAME, player.play());
		// A file with a .wav name but text inside cannot be decoded, which gives a format error
		// rather than a filename error.
		File text = dir.newFile("notes.wav");
		Files.write(text.toPath(), "not audio".getBytes());
		assertEquals(PlayerNative.UM_UNSUPPORTED_FILE_FORMAT, player.loadFile(text));
		// Channel 12 has no player, so Load answers UM_NOPLAYER.
		assertEquals(PlayerNative.UM_NOPLAYER, PlayerNative.Load(12, song.getPath(), 0, 0));
	}

	@Test
	public void playAdvancesTimeAndPauseAndStopHoldIt() throws Exception {
		player.play();
		Thread.sleep(300);
		assertTrue(player.isPlaying());
		long t = player.getTime();
		// After 300 ms of sleep the time should be near 300; the window 250..999 allows for
		// start-up and scheduling delays.
		assertTrue("time " + t, t >= 250 && t < 1000);
		player.pause(true);
		long paused = player.getTime();
		// While paused the time must not move, so it must read the same after 100 ms.
		Thread.sleep(100);
		assertEquals(paused, player.getTime());
		assertFalse(player.isPlaying());
		player.stop();
		// Unlike pause, stop returns the deck to 0.
		assertEquals(0, player.getTime());
	}

	@Test
	public void timeAndPositionAreSetThroughGotcha() {
		// Times are in ms and positions in percent of the 3000 ms song: 1500 ms is 50 %, and 25 %
		// is 750 ms.
		player.setTime(1500);
		assertEquals(1500, player.getTime());
		assertEquals(50f, player.getPosition(), 0.01f);
		player.setPosition(25f);
		assertEquals(750, player.getTime());
		// The position arrives in microseconds: 2,100,000 / 1000 gives 2100 ms.
		assertTrue(player.setVirtualVelocityMicroseconds(2_100_000, 1));
		assertEquals(2100, player.getTime());
		// With no file loaded the engine call fails and the method reports false.
		player.unload();
		assertFalse(player.setVirtualVelocityMicroseconds(1000, 1));
	}

	@Test
	public void scratchingMovesToPositionsSentAndAddsRelativeOffsets() throws Exception {
		player.setTime(1000);
		// An absolute virtual velocity moves straight to the position sent, here from 1000 to
		// 1500.
		assertTrue(player.setVirtualVelocity(1500, 10));
		assertEquals(1500, player.getTime());
		// Outside virtual vinyl in VT mode 0, relative offsets throw VirtualVelocityException and
		// leave the time at 1500.
		try {
			player.setVirtualVelocity_relativeMicroSeconds(-500_000, 10);
			fail("relative scratching outside VT mode 0");
		} catch (VirtualVelocityException e) {
			assertEquals(1500, player.getTime());
		}
		// Both of these steps come before relative scratching is accepted.
		assertTrue(player.enableVirtualVinyl(true));
		assertTrue(player.setVirtualVTMode(0));
		assertTrue(player.setVirtualVelocity_relative(100, 10));
		assertEquals(1600, player.getTime());
		// The two microsecond offsets net -300 ms, and the test expects 1200 ms after them.
		assertTrue(player.setVirtualVelocity_relativeMicroSeconds(-500_000, 10));
		assertTrue(player.setVirtualVelocity_relativeMicroSeconds(200_000, 10));
		assertEquals(1200, player.getTime());
	}

	@Test
	public void frameSearchStartsTheDeckStepsFineOrCoarseAndSetsCuePoints() {
		// Frame search starts at 1000 ms with 500, and the cue point taken from it is expected at
		// 1500 within 15 ms.
		player.setTime(1000);
		player.frameSearch(500);
		assertTrue(player.isPlaying());
		assertTrue(player.isFrameSearching());
		player.setCuePointFromFrameSearch();
		assertEquals(1500, player.getCuePoint(), 15);
		// Indexes 1 and 3 pass true for a fine 10 ms step and the others false for a coarse 100 ms
		// step; the deck keeps playing, so a move may exceed its step by under 15 ms.
		long[] steps = { -100, -10, 100, 10 };
		for (int i = 0; i < steps.length; i++) {
			long before = player.getTime();
			if (steps[i] < 0) {
				player.frameSearchBackward(i == 1);
			} else {
				player.frameSearchForward(i == 3);
			}
			long moved = player.getTime() - before;
			assertTrue("step " + steps[i] + " moved " + moved, moved >= steps[i] && moved < steps[i] + 15);
		}
		player.frameSearchOff();
		assertFalse(player.isFrameSearching());
		// Pausing first gives setTime a fixed time for the cue point to copy.
		player.pause(true);
		player.setTime(2000);
		player.setCuePointFromCurrentTime();
		assertEquals(2000, player.getCuePoint());
	}

	@Test
	public void effectSettingsReachTheEngine() {
		// The settings map the engine keeps for deck 1; each effect call below is checked through
		// the keys it writes.
		Map<String, Object> deck = Engine.loadedDeck(PlayerFmod4.PLAYER1_ID).settings;
		player.setCutOffOnOff(true, 2000);
		assertEquals(Arrays.asList(true, true, 1600, 0, 0),
				Arrays.asList(deck.get("lowPass"), deck.get("highPass"), deck.get("cutOff"), deck.get("resonance"), deck.get("highPassResonance")));
		player.setCutOff(8000);
		assertEquals(1800, deck.get("highPassCutOff"));
		// 5000 is the value at which both filters switch off.
		player.setCutOff(5000);
		assertEquals(Arrays.asList(false, false), Arrays.asList(deck.get("lowPass"), deck.get("highPass")));
		player.setCutOff(1000);
		assertEquals(Arrays.asList(true, true, 400), Arrays.asList(deck.get("lowPass"), deck.get("highPass"), deck.get("cutOff")));
		player.setResonanceOnOff(true, 5000);
		assertEquals(Arrays.asList(2500, 2500), Arrays.asList(deck.get("resonance"), deck.get("highPassResonance")));
		player.setFlangerOnOff(true, 5000);
		// Flanger and echo are stored as lists of the values the engine received, and the
		// compressor as an array of strings.
		assertEquals(Arrays.asList(true, 1f, 0.5f, 0.91f, 0.44f), deck.get("flanger"));
		player.setEcho(true, 250, 0.4, 0.3);
		assertEquals(Arrays.asList(true, 250.0, 0.4, 0.3, 0.7), deck.get("echo"));
		// setDelay replaces all five echo values, not only the delay.
		player.setDelay(5000);
		assertEquals(Arrays.asList(true, 150.0, 0.5, 0.5, 0.5), deck.get("echo"));
		player.setCompressor(true, 2f, 10f, 100f, -20f, 4f, 5f);
		assertArrayEquals(new String[] { "true", "2.0", "10.0", "100.0", "-20.0", "4.0", "5.0" }, (String[]) deck.get("compressor"));
		// Channel 10 has no deck; this call only has to return without throwing.
		new PlayerFmod4(10).setCutOffOnOff(true, 2000);
	}

	@Test
	public void loopWrapsPlaybackFromOutToIn() throws Exception {
		// The out point must lie after the in point, so 500..100 is refused.
		assertFalse(player.setLoopPoints(500, 100));
		assertTrue(player.setLoopPoints(200, 400));
		// Turning the loop on here also jumps to the in point, 200 ms.
		assertTrue(player.setLoopOn(true, true));
		assertEquals(200, player.getTime());
		player.play();
		// 500 ms of play would pass 400 without the loop, yet the time must stay inside 200..400.
		Thread.sleep(500);
		long t = player.getTime();
		assertTrue("time " + t, t >= 200 && t <= 400);
		assertTrue(player.isLooping());
		assertTrue(player.isPlaying());
	}

	@Test
	public void pitchAndTimeStretchingSpeedUpTime() throws Exception {
		player.pitch(150);
		player.setTimeStretching(200);
		assertEquals(150, player.getPitchLevel(), 0);
		long start = System.nanoTime();
		player.play();
		Thread.sleep(400);
		long t = player.getTime();
		// This gives song ms per wall-clock ms; the test expects about 3, within 0.4.
		double wall = (System.nanoTime() - start) / 1e6;
		assertEquals(3.0, t / wall, 0.4);
		// The default locale is JVM-wide, so it is put back in finally; GERMANY selects the German
		// quality name.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("Kompromiss", TimeStretchingQuality.TIMESTRETCHING_QUALITY_COMPROMISE.toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void volumeAndMuteShowInTheLevels() throws Exception {
		player.play();
		Thread.sleep(100);
		int full = player.getLevels().get(0);
		// The tone peaks at 0.8 of full scale: 0.8 × 32767 ≈ 26214, within 100.
		assertEquals(0.8 * 32767, full, 100);
		player.setMainVolume(50);
		assertEquals(50, player.getMainVolume());
		// Volume 50 halves the second level, to about 13107.
		assertEquals(full / 2, player.getLevels().get(1), 100);
		player.mute(true);
		assertEquals(0, player.getLevels().get(0));
		// 101 lies above the volume range and is refused.
		assertEquals(PlayerNative.UM_WRONGPARAM, PlayerNative.SetVolume(PlayerFmod4.PLAYER1_ID, 101));
		player.stop();
		// After stop the level stays 0 even when unmuted, since nothing plays.
		player.mute(false);
		assertEquals(0, player.getLevels().get(0));
	}

	@Test
	public void licenceKeysAreRefusedAndEditionIsFree() {
		// Each key form is refused, so the edition stays Free.
		assertEquals(PlayerNative.UM_WRONG_LICENCE, PlayerFmod4.skf("ABCD-EFGH", "1"));
		assertEquals(PlayerNative.UM_WRONG_LICENCE, PlayerFmod4.skfu("ABCD-EFGH", 1));
		assertEquals(PlayerNative.UM_WRONG_LICENCE, PlayerFmod4.tkf("ABCD-EFGH", "1"));
		assertEquals(PlayerNative.UM_WRONG_LICENCE, PlayerFmod4.tkfu("ABCD-EFGH", 1));
		assertEquals(PlayerNative.UM_WRONG_LICENCE, PlayerFmod4.skk(PlayerFmod4.getSKKACID("AB-12"), PlayerFmod4.getSKKPUID("1")));
		assertTrue(PlayerFmod4.isUMFree());
		assertFalse(PlayerFmod4.isUMProfessional());
		assertEquals("SolvaTo Free", PlayerFmod4.getVersionString());
		assertEquals("Free", PlayerFmod4.getProperty("edition"));
		// The UUID is expected in upper case.
		assertEquals(PlayerFmod4.getUUID(), PlayerFmod4.getUUID().toUpperCase());
	}
}
