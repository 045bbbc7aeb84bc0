package model.playernative.standin;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the stand-in for the native engine: one deck or sampler slot. Its position in ms moves
 * with wall-clock time times its speed while it plays; no sound reaches a device.
 */
public class Deck {
	String file;
	/** The decoded file; null for a video. */
	Audio audio;
	/** A video's frames and the ms each one ends at. */
	List<BufferedImage> frames;
	long[] frameEnds;
	final Map<Integer, ByteBuffer> imageBuffers = new TreeMap<Integer, ByteBuffer>();
	final ReentrantLock videoLock = new ReentrantLock();
	int lastFrame = -1;

	/** Where playback stops: the length, or a sample region's end. */
	double end;
	double pos;
	private long anchor;
	boolean playing;
	boolean reverse;
	boolean looping;
	long loopIn;
	long loopOut;
	/** Set when playback ran to the end; the engine tick reports and clears it. */
	boolean endReached;
	/** The position at the last engine tick or jump. */
	double tickPos;

	double pitch = 100;
	double timePitch = 1;
	int volume = 100;
	int monitorVolume = 100;
	boolean mute;
	/** What the deck's setters were last given, by name. */
	public final Map<String, Object> settings = new HashMap<String, Object>();
	Wav recorder;
	boolean recording;

	void load(String file, Audio audio, double length) {
		this.file = file;
		this.audio = audio;
		this.frames = null;
		this.end = length;
		pos = tickPos = loopIn = loopOut = 0;
		playing = looping = endReached = false;
		lastFrame = -1;
	}

	boolean isLoaded() {
		return file != null;
	}

	double speed() {
		return pitch / 100 / timePitch;
	}

	/**
	 * @return the position moved by ms from the given one: wrapped from the loop end to its start
	 *         while looping forward, and held within 0..end
	 */
	double step(double from, double ms) {
		double p = reverse ? from - ms : from + ms;
		if (looping && !reverse && loopOut > loopIn && from <= loopOut && p >= loopOut) {
			p = loopIn + (p - loopIn) % (loopOut - loopIn);
		}
		return Math.max(0, Math.min(end, p));
	}

	/**
	 * Brings the position up to now, stopping at either end.
	 *
	 * @return the position in ms
	 */
	public double position() {
		long now = System.nanoTime();
		if (playing) {
			pos = step(pos, (now - anchor) / 1e6 * speed());
			if (pos >= end || (reverse && pos <= 0)) {
				playing = false;
				endReached = true;
			}
		}
		anchor = now;
		return pos;
	}

	public void setPosition(double ms) {
		position();
		pos = tickPos = Math.max(0, Math.min(end, ms));
	}

	public void setTimePitch(double factor) {
		position();
		timePitch = factor;
	}

	void play(boolean play) {
		position();
		if (play && pos >= end) {
			setPosition(looping ? loopIn : 0);
		}
		playing = play;
	}

	/**
	 * @return channel c's level 0..32767: the peak of the last 50 ms before the position, scaled
	 *         by the volume; 0 when stopped or muted
	 */
	int level(int c) {
		if (!playing || mute || audio == null) {
			return 0;
		}
		double p = position();
		return Math.round(audio.peak(c, p - 50, p) * volume / 100f * 32767);
	}

	/**
	 * @return channel c's sample at ms, scaled by the volume, 0 when muted
	 */
	float sampleAt(int c, double ms) {
		return audio == null || mute ? 0 : audio.sampleAt(c, ms) * volume / 100f;
	}
}
