/*
 * Writes small WAV files into a temporary folder once, then checks the engine's static analyses
 * against values that follow from how those files were made: length, replay gain, tempo with beat
 * positions, silence bounds, waveform bytes, full analysis of an open file, stop flags, key
 * detection, beat tracking and conversion. All tests share the files and the engine-wide beat
 * options, which writeFiles sets to the standard range; any test that changes them restores them
 * in a finally block.
 */
package com.solvato.model.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvato.util.UMBufferUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.PlayerNative;

/**
 * The engine's file analyses, a deck's tempo and key, beat tracking and file conversion, on files
 * the test writes.
 */
public class AnalysisTest {
	/**
	 * A class rule, so the folder and its files outlive each test and are removed only after the
	 * last one.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	private static String clicks, silent, padded, quiet, loud;

	@BeforeClass
	public static void writeFiles() throws Exception {
		// Called before any file is written or any engine call is made.
		TestAudio.start();
		// The 70..140 range leaves a 120 BPM click track at 120 instead of folding it.
		PlayerFmod4.setupBeatOptions(BPMCalculationRange.BPM_STANDARD, null, BPMCalculationMethod.BPM_STANDARD);
		// 120 clicks per minute for 10 s gives 20 beats, 500 ms apart, which is what
		// bpmOfClickTrackWithBeatEvents counts.
		clicks = TestAudio.wav(dir.getRoot(), "clicks.wav", TestAudio.clicks(120, 10)).getPath();
		// RATE samples of zero make one second of digital silence.
		silent = TestAudio.wav(dir.getRoot(), "silent.wav", new float[TestAudio.RATE]).getPath();
		// 0.5 s of silence, 1 s of tone at amplitude 0.5, then 0.7 s of silence, so sound runs
		// from 500 to 1500 ms.
		padded = TestAudio.wav(dir.getRoot(), "padded.wav", TestAudio.padded(0.5, TestAudio.tone(440, 1, 0.5), 0.7)).getPath();
		// Amplitudes 0.1 and 0.8 differ by a factor of 8, which is 20·log10(8) ≈ 18.06 dB.
		quiet = TestAudio.wav(dir.getRoot(), "quiet.wav", TestAudio.tone(440, 2, 0.1)).getPath();
		loud = TestAudio.wav(dir.getRoot(), "loud.wav", TestAudio.tone(440, 2, 0.8)).getPath();
	}

	@Test
	public void lengthAndReplayGain() {
		assertEquals(2000, PlayerFmod4.calcSongLength(quiet));
		// A file that does not exist gives length 0, not an exception.
		assertEquals(0, PlayerFmod4.calcSongLength(new File(dir.getRoot(), "gone.wav").getPath()));
		float quietGain = PlayerFmod4.calcReplayGain(quiet, null, null);
		float loudGain = PlayerFmod4.calcReplayGain(loud, null, null);
		assertEquals(20 * Math.log10(8), quietGain - loudGain, 0.1);
		// Worked value: -14 + 3.01 + 20·log10(1.25) ≈ -14 + 3.01 + 1.94 ≈ -9.05 dB for the 0.8
		// tone.
		assertEquals(-14 + 3.01 + 20 * Math.log10(1 / 0.8), loudGain, 0.1);
	}

	@Test
	public void bpmOfClickTrackWithBeatEvents() throws Exception {
		assertEquals(120, PlayerFmod4.calcBPM(clicks, null, null), 1);
		ArrayList<BeatEvent> beats = new ArrayList<BeatEvent>();
		assertEquals(120, PlayerFmod4.calcBPM2(clicks, null, null, beats), 1);
		assertEquals(20, beats.size());
		for (int i = 0; i < beats.size(); i++) {
			// The first beat is expected at 0 ms, then every 500 ms, each within 15 ms.
			assertEquals(i * 500, beats.get(i).getPositionMs(), 15);
		}
	}

	/**
	 * Both assertions must hold first, since calcBPM2 reports no beat as -1; only the final
	 * calcBPM call may end the test, by throwing for the silent file.
	 */
	@Test(expected = PlayerNativeException.class)
	public void silentFileAndSteadyToneHaveNoBeat() throws Exception {
		assertEquals(-1, PlayerFmod4.calcBPM2(quiet, null, null, null), 0);
		assertEquals(-1, PlayerFmod4.calcBPM2(silent, null, null, null), 0);
		PlayerFmod4.calcBPM(silent, null, null);
	}

	@Test
	public void silenceStartAndEnd() {
		// At -30 dB the 0.5 tone (about -6 dB) counts as sound and the zero padding as silence.
		IntBuffer silence = PlayerFmod4.calcSilenceDB(padded, -30);
		assertEquals(500, silence.get(0), 2);
		assertEquals(1500, silence.get(1), 2);
		// With no sample above the threshold both bounds stay -1.
		silence = PlayerFmod4.calcSilenceDB(silent, -30);
		assertEquals(-1, silence.get(0));
		assertEquals(-1, silence.get(1));
		assertEquals(500, PlayerFmod4.calcSilenceOld(padded, 0.25f).get(0), 2);
	}

	@Test
	public void waveformAndAnalyzeDataOfAnOpenFile() throws Exception {
		// First second at 0.2 and second second at 0.8, giving two distinct levels in the
		// waveform.
		float[] samples = TestAudio.tone(440, 2, 0.8);
		for (int i = 0; i < TestAudio.RATE; i++) {
			samples[i] /= 4;
		}
		long handle = PlayerFmod4.openFileUnicode(TestAudio.wav(dir.getRoot(), "steps.wav", samples).getPath());
		assertTrue(handle > 0);
		assertEquals(2000, PlayerFmod4.getSongLength(handle));
		ByteBuffer wave = UMBufferUtils.newByteBuffer(20);
		// The expected bytes 25 and 102 match peak × 127: 0.2·127 ≈ 25 for the quiet first half
		// and 0.8·127 ≈ 102 for the loud end.
		assertEquals(1, PlayerFmod4.calcWaveform(handle, 0, wave, 20, 100));
		assertEquals(25, wave.get(0), 1);
		assertEquals(102, wave.get(19), 1);
		WaveAnalyzerResult result = new WaveAnalyzerResult();
		List<Integer> progress = new ArrayList<Integer>();
		// The progress callback is a method reference to the list; the one-int stop buffer starts
		// at 0, which lets the analysis run to the end.
		assertEquals(1, PlayerFmod4.analyzeData(progress::add, UMBufferUtils.newIntBuffer(1), handle, new WaveAnalyzerOptions(), result, false));
		assertEquals(100, (int) progress.get(progress.size() - 1));
		// The tone starts and ends at the file edges, so the sound spans the whole 2000 ms.
		assertEquals(0, result.silenceStartMs);
		assertEquals(2000, result.silenceEndMs);
		assertTrue(result.replayGain < 0);
		assertEquals(1, PlayerFmod4.closeFileUnicode(handle));
		// Opening a file that does not exist gives handle 0, so callers test for > 0.
		assertEquals(0, PlayerFmod4.openFileUnicode(silent + ".missing"));
	}

	@Test
	public void stopBufferAbortsWithNothingWritten() {
		IntBuffer stop = UMBufferUtils.newIntBuffer(1);
		// A stop value of 1 set before the call makes each call give up at once.
		stop.put(0, 1);
		FloatBuffer gain = UMBufferUtils.newFloatBuffer(1);
		// 7 is a marker: it must still be there afterwards, showing that an aborted call writes no
		// result.
		gain.put(0, 7);
		assertEquals(PlayerNative.UM_UNSPECIFIED_ERROR, PlayerNative.CalcReplayGainUnicode(loud, gain, 1, null, stop));
		assertEquals(7, gain.get(0), 0);
		File dest = new File(dir.getRoot(), "aborted.wav");
		assertEquals(PlayerNative.UM_UNSPECIFIED_ERROR, PlayerNative.ConvertFile(loud, dest.getPath(), null, stop, 22050, 2));
		assertFalse(dest.exists());
	}

	@Test
	public void deckBpmFollowsPitchAndRangeAndToneIsFound() throws Exception {
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER2_ID, clicks);
		player.pitch(110);
		// 120 BPM at 110 % pitch is 132.
		assertEquals(132, player.getBPM(), 1.5);
		try {
			// In the 50..100 range 132 is halved to 66; the finally block restores the range
			// because the beat options are shared by every test.
			PlayerFmod4.setupBeatOptions(BPMCalculationRange.BPM_SLOW, BPMAnalysisPrecision.MEDIUM, null);
			assertEquals(66, player.getBPM(), 1);
		} finally {
			PlayerFmod4.setupBeatOptions(BPMCalculationRange.BPM_STANDARD, null, null);
		}
		assertEquals(PlayerNative.UM_WRONGPARAM, PlayerNative.setupBeatOptionsEx(3, 140, 70, false));
		player.loadFile(TestAudio.wav(dir.getRoot(), "c-sharp.wav", TestAudio.tone(277.18, 2, 0.5)));
		// 277.18 Hz is detected as C# and the 440 Hz tone as A; after unload there is no key.
		assertEquals("C#", PlayerFmod4.GetTone(PlayerFmod4.PLAYER2_ID));
		player.loadFile(loud);
		assertEquals("A", PlayerFmod4.GetTone(PlayerFmod4.PLAYER2_ID));
		player.unload();
		assertNull(PlayerFmod4.GetTone(PlayerFmod4.PLAYER2_ID));
	}

	@Test
	public void beatTrackingReachesListener() {
		// The player is created only to load the clicks onto channel 3; listeners are registered
		// by channel id, not by player.
		new PlayerFmod4(PlayerFmod4.PLAYER3_ID, clicks);
		List<Object[]> heard = new ArrayList<Object[]>();
		PlayerNative.addBeatTrackQueueListener(PlayerFmod4.PLAYER3_ID,
				(events, percent, finished, interval, phase) -> heard.add(new Object[] { events, finished, interval }));
		// The listener has been called exactly once when this returns, with the finished result,
		// so delivery happens within the call.
		assertEquals(1, PlayerNative.startBeatTracking(PlayerFmod4.PLAYER3_ID, true));
		assertEquals(1, heard.size());
		assertEquals(20, ((List<?>) heard.get(0)[0]).size());
		assertEquals(true, heard.get(0)[1]);
		// 500 ms between beats is 60000 / 120.
		assertEquals(500, (double) heard.get(0)[2], 5);
		// Beat tracking on a channel this test loads nothing into is refused with
		// UM_WRONGFILENAME.
		assertEquals(PlayerNative.UM_WRONGFILENAME, PlayerNative.startBeatTracking(PlayerFmod4.PLAYER4_ID, true));
	}

	@Test
	public void convertedFileReadsBackAtNewRate() throws Exception {
		File dest = new File(dir.getRoot(), "converted.wav");
		List<Integer> progress = new ArrayList<Integer>();
		// The stop buffer may be null; the file is converted to 22050 Hz, two channels.
		assertEquals(1, PlayerNative.ConvertFile(loud, dest.getPath(), progress::add, null, 22050, 2));
		AudioFileFormat format = AudioSystem.getAudioFileFormat(dest);
		assertEquals(22050, format.getFormat().getSampleRate(), 0);
		assertEquals(2, format.getFormat().getChannels());
		assertEquals(16, format.getFormat().getSampleSizeInBits());
		// Resampling keeps the 2000 ms duration, within 20 ms.
		assertEquals(2000, PlayerFmod4.calcSongLength(dest.getPath()), 20);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		// A destination inside a folder that does not exist gives UM_CANTOPENFILE.
		assertEquals(PlayerNative.UM_CANTOPENFILE, PlayerNative.ConvertFile(loud, new File(dir.getRoot(), "no/such.wav").getPath(), null, null, 22050, 2));
	}
}
