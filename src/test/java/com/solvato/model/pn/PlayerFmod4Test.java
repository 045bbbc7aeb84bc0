/*
 * Builds PlayerFmod4 instances straight from a file path on different channels and checks what
 * they show over time. The checks cover the time view, beat callbacks, the file-type sets and MIDI
 * volume. setUp restarts the engine via TestAudio.start and writes a 3 s, 440 Hz tone at amplitude
 * 0.5.
 */
package com.solvato.model.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The player's time view, beat observer, supported file types and MIDI volume.
 */
public class PlayerFmod4Test {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private File song;

	@Before
	public void setUp() throws Exception {
		TestAudio.start();
		song = TestAudio.wav(dir.getRoot(), "song.wav", TestAudio.tone(440, 3, 0.5));
	}

	@Test
	public void timeViewMovesWhileDeckPlays() throws Exception {
		// The JavaFX platform starts only once per JVM; a second start throws
		// IllegalStateException, which is ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyRunning) {
		}
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER1_ID, song.getPath());
		player.play();
		Thread.sleep(400);
		long shown = player.getTimeView();
		// After 400 ms the view must show at least 200 ms and never run ahead of getTime.
		assertTrue("time view " + shown, shown >= 200 && shown <= player.getTime());
		Thread.sleep(200);
		// The view must keep advancing while the deck plays.
		assertTrue(player.getTimeView() > shown);
		player.cleanUp();
	}

	@Test
	public void observerHearsBeatsWithBeatButtons() throws Exception {
		// 1.2 s of clicks at 120 BPM: one every 500 ms, at 0, 500 and 1000 ms.
		File clicks = TestAudio.wav(dir.getRoot(), "clicks.wav", TestAudio.clicks(120, 1.2));
		// The property turns beat buttons on; it is cleared in finally because it is JVM-wide.
		System.setProperty("solvato.beatbuttons", "true");
		try {
			PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER2_ID, clicks.getPath());
			player.loadFile(clicks);
			AtomicInteger beats = new AtomicInteger();
			player.addBeatCallbackListener((player2, channel) -> {
				// The callback receives the deck's channel, here PLAYER2_ID.
				assertEquals(PlayerFmod4.PLAYER2_ID, channel);
				beats.incrementAndGet();
			});
			player.play();
			Thread.sleep(1400);
			assertEquals(2, beats.get());
		} finally {
			System.clearProperty("solvato.beatbuttons");
		}
	}

	@Test
	public void audioTypesStayAudioAfterAllTypesAreAsked() {
		assertTrue(PlayerFmod4.getSupportedFileTypes().contains("gif"));
		// The audio set must not take in other types, such as gif, once the full set has been
		// asked for.
		assertEquals(new TreeSet<String>(Arrays.asList("aif", "aiff", "au", "lnk", "m3u", "wav")), PlayerFmod4.getSupportedAudioFileTypes());
		assertFalse(PlayerFmod4.getSupportedAudioFileTypes().contains("gif"));
	}

	@Test
	public void midiVolumeSpansTheVolumeRange() {
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER3_ID, song.getPath());
		// Setting 30 first means each MIDI call has to change the volume visibly.
		player.setMainVolume(30);
		player.setMainVolumeMIDI(127);
		// MIDI 0..127 maps onto volume 0..100: 127 gives 100, and 64 gives 64 × 100 / 127 ≈ 50.4,
		// read back as 50.
		assertEquals(100, player.getMainVolume());
		player.setMainVolumeMIDI(64);
		assertEquals(50, player.getMainVolume());
	}
}
