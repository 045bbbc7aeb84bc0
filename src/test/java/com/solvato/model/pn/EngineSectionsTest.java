/*
 * Drives the engine sections beyond single-file analysis through PlayerFmod4 and PlayerNative,
 * each test with its own temporary folder and a fresh 2 s tone at amplitude 0.8: the sampler,
 * master volume and EQ, mixdown recording of all decks and of one deck, notification and
 * beat-track listeners including concurrent registration, CD drives simulated by a folder, GIF
 * frames read as video, and the recorder input. Settings that belong to the whole engine, such as
 * master volume and system properties, are put back in finally blocks so later tests start clean.
 */
package com.solvato.model.pn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvato.id3.CDDrive;
import com.solvato.id3.CDInfo;
import com.solvato.util.UMBufferUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.PlayerNative;
import model.VideoFrameInfo;

/**
 * Sampler, master section, mixdown recording, notifications, CD, video and recorder input of the
 * stand-in engine, through PlayerFmod4.
 */
public class EngineSectionsTest {
	/**
	 * A per-test rule, unlike AnalysisTest's class rule, so each test gets an empty folder.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private File song;

	@Before
	public void setUp() throws Exception {
		TestAudio.start();
		// Amplitude 0.8 is the peak the level and mixdown checks below expect, as 0.8 · 32767 or
		// 0.8.
		song = TestAudio.wav(dir.getRoot(), "song.wav", TestAudio.tone(440, 2, 0.8));
	}

	@Test
	public void sampleLoadsPlaysAndLoopsOverRegion() throws Exception {
		// Loading a sample before SetupSampler is refused with UM_NOINIT, so the sampler must be
		// set up first.
		assertEquals(PlayerNative.UM_NOINIT, PlayerFmod4.LoadSample(0, song.getPath()));
		assertEquals(1, PlayerFmod4.SetupSampler(0));
		// Slot 16 is rejected as not a sample slot; slot 1 exists but holds nothing, so setting
		// its volume is rejected the same way.
		assertEquals(PlayerNative.UM_NOSUCHSAMPLESLOT, PlayerFmod4.LoadSample(16, song.getPath()));
		assertEquals(PlayerNative.UM_WRONGFILENAME, PlayerFmod4.LoadSample(0, song.getPath() + ".gone"));
		assertEquals(PlayerNative.UM_NOSUCHSAMPLESLOT, PlayerFmod4.SetSampleVolume(1, 50));
		assertEquals(1, PlayerFmod4.LoadSample(0, song.getPath()));
		assertEquals(2000, PlayerFmod4.GetSampleLength(0));
		// Loops the region 200..400 ms; after 500 ms of play the position can only lie inside it
		// if playback wrapped back to 200.
		assertEquals(1, PlayerFmod4.SetSampleModeEx(0, true, 200, 400));
		assertEquals(1, PlayerFmod4.PlaySample(0, false));
		Thread.sleep(500);
		int position = PlayerFmod4.GetSamplePosition(0);
		assertTrue("position " + position, position >= 200 && position <= 400);
		// With true the sample stops moving: two readings 50 ms apart must be equal.
		PlayerFmod4.PlaySample(0, true);
		position = PlayerFmod4.GetSamplePosition(0);
		Thread.sleep(50);
		assertEquals(position, PlayerFmod4.GetSamplePosition(0));
		assertEquals(1, PlayerFmod4.UnloadSample(0));
		// An unloaded slot reports position -1.
		assertEquals(-1, PlayerFmod4.GetSamplePosition(0));
	}

	@Test
	public void masterVolumeScalesLevelsAndUnknownEqBandIsRefused() throws Exception {
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER1_ID, song.getPath());
		player.play();
		Thread.sleep(100);
		// Master volume is engine-wide, so the finally block restores 100 and stops the deck even
		// if an assertion fails.
		try {
			// Worked value: 0.8 · 32767 ≈ 26214, then half of that, ≈ 13107, at master volume 50.
			assertEquals(0.8 * 32767, PlayerFmod4.getMasterLevels().get(0), 100);
			PlayerFmod4.setMasterVolume(50);
			assertEquals(0.4 * 32767, PlayerFmod4.getMasterLevels().get(1), 100);
		} finally {
			PlayerFmod4.setMasterVolume(100);
			player.stop();
		}
		// Setting a band before createMasterEqualizer is refused with UM_NOVALIDEQOBJECT.
		assertEquals(PlayerNative.UM_NOVALIDEQOBJECT, PlayerFmod4.setMasterEQBand(1000, 6000, true));
		assertEquals(1, PlayerFmod4.createMasterEqualizer());
		assertEquals(1, PlayerFmod4.setMasterEQBand(30, 6000, true));
	}

	@Test
	public void mixdownRecordsPlayingDeckIntoWav() throws Exception {
		assertEquals("WAV", PlayerFmod4.getMixdownFormatById(PlayerNative.MIXDOWN_MODE_WAV, false).getName());
		// An empty file name with server arguments is answered UM_NOTIMPLEMENTED, and an MP3
		// target UM_WRONGPARAM.
		assertEquals(PlayerNative.UM_NOTIMPLEMENTED,
				PlayerFmod4.MixDown_openFileURL("", PlayerNative.MIXDOWN_MODE_WAV, 128, "u", "p", 0, 8000, "/", "s", "", "", false));
		assertEquals(PlayerNative.UM_WRONGPARAM, PlayerFmod4.MixDown_openFileURL(new File(dir.getRoot(), "mix.mp3").getPath(),
				PlayerNative.MIXDOWN_MODE_MP3, 128, null, null, 0, 0, null, null, null, null, false));
		File mix = new File(dir.getRoot(), "mix.wav");
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER2_ID, song.getPath());
		// Bitrate -1 is accepted for WAV.
		assertEquals(1, PlayerFmod4.MixDown_openFileURL(mix.getPath(), PlayerNative.MIXDOWN_MODE_WAV, -1, null, null, 0, 0, null, null,
				null, null, false));
		// With gain 10000 on both sides the recorded peak must equal the deck's 0.8, so this value
		// leaves the level unchanged.
		assertEquals(1, PlayerFmod4.MixDown_setGain(10000, 10000));
		player.play();
		assertEquals(1, PlayerFmod4.MixDown_start());
		Thread.sleep(400);
		assertEquals(0.8 * 32767, PlayerFmod4.MixDown_getLevels().get(0), 200);
		// Closed before the file is read back by peak, so the recording is finished when read.
		assertEquals(1, PlayerFmod4.MixDown_close());
		player.stop();
		assertEquals(0.8, peak(mix, 2), 0.01);
	}

	@Test
	public void deckMixdownRecordsThatDeckAlone() throws Exception {
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER3_ID, song.getPath());
		File take = new File(dir.getRoot(), "take.wav");
		// Only this deck is recorded, and after its own volume: main volume 50 turns the 0.8 tone
		// into a 0.4 peak.
		assertTrue(player.PlayerMixDownopenFile(take.getPath(), PlayerNative.MIXDOWN_MODE_WAV, 0));
		player.setMainVolume(50);
		player.play();
		assertTrue(player.PlayerMixDownstart());
		Thread.sleep(300);
		assertTrue(player.PlayerMixDownclose());
		player.stop();
		assertEquals(0.4, peak(take, 2), 0.01);
	}

	/**
	 * @return the peak sample of a recorded WAV, -1..1, after checking its format
	 */
	private static double peak(File wav, int channels) throws Exception {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
			assertEquals(channels, in.getFormat().getChannels());
			assertEquals(TestAudio.RATE, in.getFormat().getSampleRate(), 0);
			// At least a tenth of a second must have been recorded.
			assertTrue(in.getFrameLength() > TestAudio.RATE / 10);
			byte[] b = in.readAllBytes();
			int peak = 0;
			// Reads each 16-bit little-endian sample: the low byte is masked to 0..255 and the
			// high byte keeps its sign, so the short is correctly signed; all channels are scanned
			// together.
			for (int i = 0; i < b.length; i += 2) {
				peak = Math.max(peak, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
			}
			return peak / 32767.0;
		}
	}

	@Test
	public void beatAndEndNotificationsReachListener() throws Exception {
		// A 1.2 s click track at 120 BPM has beats at 0, 500 and 1000 ms and ends at 1200.
		File clicks = TestAudio.wav(dir.getRoot(), "clicks.wav", TestAudio.clicks(120, 1.2));
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER4_ID, clicks.getPath());
		// Synchronized because the listeners are called off the test thread.
		List<Object[]> heard = Collections.synchronizedList(new ArrayList<Object[]>());
		PlayerNative.addNotifyCallbackListener(PlayerFmod4.PLAYER4_ID, (type, posMs) -> heard.add(new Object[] { type, posMs }));
		List<Long> failing = Collections.synchronizedList(new ArrayList<Long>());
		// This listener throws on every call; the expected 3 calls (beats at 500 and 1000, end at
		// 1200) show that a throwing listener keeps receiving.
		PlayerNative.addNotifyCallbackListener(PlayerFmod4.PLAYER3_ID_PREVIEWPLAYER, (type, posMs) -> {
			failing.add(posMs);
			throw new IllegalStateException("listener fails");
		});
		new PlayerFmod4(PlayerFmod4.PLAYER3_ID_PREVIEWPLAYER, clicks.getPath()).play();
		player.play();
		Thread.sleep(100);
		// Jumping to 700 ms skips the beat at 500, so only the beat at 1000 and the end at 1200
		// reach the first listener.
		player.setTime(700);
		Thread.sleep(1500);
		assertEquals(2, heard.size());
		long[] at = { 1000, 1200 };
		for (int i = 0; i < 2; i++) {
			// The beat comes as BEAT and the end of the file as SYSTEM, each within 10 ms.
			assertEquals(i < 1 ? NotificationType.BEAT : NotificationType.SYSTEM, heard.get(i)[0]);
			assertEquals(at[i], (long) heard.get(i)[1], 10);
		}
		assertEquals(3, failing.size());
	}

	@Test
	public void listenersAddedDuringDeliveryWaitForIt() throws Exception {
		int ch = 7;
		// Released by the first listener call so the main thread knows delivery is under way.
		Semaphore inside = new Semaphore(0);
		AtomicInteger calls = new AtomicInteger();
		Runnable listen = () -> {
			// Only the first call of each delivery sleeps, holding delivery in the middle of the
			// listener list for 300 ms.
			if (calls.getAndIncrement() == 0) {
				inside.release();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			}
		};
		// Two of each listener on channel 7, so a complete delivery counts 2 calls.
		for (int i = 0; i < 2; i++) {
			PlayerNative.addNotifyCallbackListener(ch, (type, posMs) -> listen.run());
			PlayerNative.addBeatTrackQueueListener(ch, (events, percent, finished, interval, phase) -> listen.run());
		}
		List<Throwable> failed = Collections.synchronizedList(new ArrayList<Throwable>());
		// Each pair delivers on its own thread, then adds a new no-op listener from the main
		// thread while the first listener is still asleep.
		Runnable[][] deliverAndAdd = {
				{ () -> PlayerNative.NotificationCallback(ch, PlayerNative.UM_NOTIFY_BEAT, 500),
						() -> PlayerNative.addNotifyCallbackListener(ch, (type, posMs) -> { }) },
				{ () -> PlayerNative.updateBeatList(ch, true, new ArrayList<BeatEvent>(), 1, 500, 0),
						() -> PlayerNative.addBeatTrackQueueListener(ch, (events, percent, finished, interval, phase) -> { }) } };
		for (Runnable[] job : deliverAndAdd) {
			// Reset per job so only the first call of each delivery sleeps and releases the
			// semaphore.
			calls.set(0);
			Thread engine = new Thread(job[0]);
			// Any exception in the delivery thread, such as one from the list changing under
			// iteration, is collected and fails the final check.
			engine.setUncaughtExceptionHandler((t, e) -> failed.add(e));
			engine.start();
			inside.acquire();
			job[1].run();
			engine.join();
			// Both original listeners ran; the no-op added mid-delivery does not count.
			assertEquals(2, calls.get());
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}

	@Test
	public void cdFolderGivesTracksLengthsAndLoads() throws Exception {
		// A folder of WAV files serves as the drive; each file becomes one track.
		File drive = dir.newFolder("cd");
		TestAudio.wav(drive, "01.wav", TestAudio.tone(440, 1, 0.5));
		TestAudio.wav(drive, "02.wav", TestAudio.tone(440, 2, 0.5));
		assertEquals(new Vector<CDDrive>(), PlayerFmod4.getCDDrives());
		// System properties are JVM-wide, so the finally block clears this one for other tests.
		System.setProperty("playernative.cddrives", drive.getPath());
		try {
			assertEquals(drive.getPath(), PlayerFmod4.getCDDrives().get(0).getPath());
			PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER1_ID);
			CDInfo info = player.getCDInfo(new CDInfo(), drive.getPath());
			assertEquals("05000302", info.getCdID());
			assertEquals(2, info.getTracks().size());
			// Track lengths follow the tones: 1 s and 2 s.
			assertEquals(1000, info.getTracks().get(0).getLength());
			assertEquals(2000, info.getTracks().get(1).getLength());
			assertEquals(1, player.loadFile(info.getTracks().get(1).getPathStr()));
			assertEquals(2000, player.getLength());
			assertArrayEquals(new String[] { "01.wav (1000 ms)", "02.wav (2000 ms)" }, PlayerNative.getCDTracks(drive.getPath(), true));
			// A path not named in the property gives null instead of a CDInfo.
			assertNull(player.getCDInfo(new CDInfo(), dir.getRoot().getPath()));
			assertEquals(PlayerNative.UM_NOCDFOUND, player.loadFile("cd://" + drive.getPath() + "/00000000/1"));
		} finally {
			System.clearProperty("playernative.cddrives");
		}
	}

	@Test
	public void gifFramesComeThroughGetVideoFrame() throws Exception {
		File gif = new File(dir.getRoot(), "clip.gif");
		// Writes two frames of 4×2 pixels, red then blue, as an animated GIF.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (Color c : new Color[] { Color.RED, Color.BLUE }) {
				BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.setColor(c);
				g.fillRect(0, 0, 4, 2);
				writer.writeToSequence(new IIOImage(image, null, null), null);
			}
			writer.endWriteSequence();
		}
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER2_ID, gif.getPath());
		// The two frames give a length of 200 ms.
		assertEquals(200, player.getLength());
		VideoFrameInfo info = new VideoFrameInfo();
		// Without a buffer the call returns UM_QTIMAGEBUFFER_MISSING; a 4-byte buffer is too
		// small, since a frame needs 4·2·4 = 32 bytes.
		assertEquals(PlayerNative.UM_QTIMAGEBUFFER_MISSING, PlayerNative.getVideoFrame(PlayerFmod4.PLAYER2_ID, info));
		player.setImageBuffer(0, UMBufferUtils.newByteBuffer(4));
		assertEquals(PlayerNative.UM_QTIMAGEBUFFER_SIZE, PlayerNative.getVideoFrame(PlayerFmod4.PLAYER2_ID, info));
		ByteBuffer frame = UMBufferUtils.newByteBuffer(32);
		// Slot 1 with 32 bytes; the frame info names slot 1 as the one filled.
		player.setImageBuffer(1, frame);
		player.enterVideoFrame();
		info = player.getVideoFrame();
		player.leaveVideoFrame();
		assertTrue(info.isVideoLoaded() && info.isNewImage());
		assertEquals(1, info.getBufferIndex());
		assertEquals(4, info.getWidth());
		assertEquals(2, info.getHeight());
		// order() changes this buffer itself, so the big-endian order set here also applies to the
		// read at offset 28. The first pixel reads as bytes ff 00 00 ff, red with full alpha.
		assertEquals(0xff0000ff, frame.order(ByteOrder.BIG_ENDIAN).getInt(0));
		// No new image without a change of position.
		assertFalse(player.getVideoFrame().isNewImage());
		player.setTime(150);
		assertTrue(player.getVideoFrame().isNewImage());
		// Offset 28 is the last of the eight 4-byte pixels, now blue, after moving to 150 ms.
		assertEquals(0x0000ffff, frame.getInt(28));
		player.loadFile(song);
		// Loading a WAV clears the video state.
		assertFalse(player.getVideoFrame().isVideoLoaded());
	}

	@Test
	public void recorderStartsStopsAndRefusesUnknownDevice() {
		// Exactly one recorder device is listed, so device 3 does not exist.
		assertArrayEquals(new String[] { "Stand-in line input" }, PlayerFmod4.getRecorderDevices());
		PlayerFmod4 player = new PlayerFmod4(PlayerFmod4.PLAYER5_ID_INPUT_1);
		player.startRecorder(true);
		assertTrue(player.isPlaying());
		assertEquals("record://0", player.getFilename());
		player.stopRecorder();
		assertFalse(player.isFileLoaded());
		player.setRecordingDevice(3);
		// Loading the address of the unknown device gives UM_RECORDER.
		assertEquals(PlayerNative.UM_RECORDER, player.loadFile("record://3"));
	}
}
