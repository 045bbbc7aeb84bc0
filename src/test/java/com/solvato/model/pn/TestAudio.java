package com.solvato.model.pn;

import static org.junit.Assert.assertEquals;

import com.solvato.model.Player_IF;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import model.PlayerNative;

/**
 * Test input written by the tests themselves, and the engine start they share.
 */
public class TestAudio {
	public static final int RATE = 44100;

	/**
	 * Cleans the engine up and starts it anew as the program does, so that each test finds empty
	 * decks.
	 */
	public static void start() {
		PlayerFmod4.cleanUpStatic();
		Player_IF.MODEL_OFF = false;
		PlayerFmod4.hasCleanUped = false;
		PlayerNative.setInitialized(false);
		assertEquals(1, PlayerFmod4.initAudioEngine(SoundSystem.AUTODETECT, null, null, null, 0, -1, -1));
	}

	/**
	 * Writes mono samples, -1..1, as a 16-bit WAV file.
	 */
	public static File wav(File dir, String name, float[] samples) throws IOException {
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			short s = (short) Math.round(samples[i] * 32767);
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		File f = new File(dir, name);
		AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, samples.length), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/**
	 * @return a sine tone
	 */
	public static float[] tone(double hz, double seconds, double amplitude) {
		float[] s = new float[(int) (seconds * RATE)];
		for (int i = 0; i < s.length; i++) {
			s[i] = (float) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE));
		}
		return s;
	}

	/**
	 * @return a click (20 ms of a decaying 1 kHz tone) on every beat, the first at 0
	 */
	public static float[] clicks(double bpm, double seconds) {
		float[] s = new float[(int) (seconds * RATE)];
		for (double beat = 0; beat < seconds; beat += 60 / bpm) {
			for (int i = 0; i < RATE / 50 && (int) (beat * RATE) + i < s.length; i++) {
				s[(int) (beat * RATE) + i] = (float) (0.9 * Math.exp(-i / 200.0) * Math.sin(2 * Math.PI * 1000 * i / RATE));
			}
		}
		return s;
	}

	/**
	 * @return the samples with silence of the given seconds before and after
	 */
	public static float[] padded(double leadSeconds, float[] body, double tailSeconds) {
		float[] s = new float[(int) (leadSeconds * RATE) + body.length + (int) (tailSeconds * RATE)];
		System.arraycopy(body, 0, s, (int) (leadSeconds * RATE), body.length);
		return s;
	}
}
