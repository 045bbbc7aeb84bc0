package model.playernative.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Part of the stand-in for the native engine: an audio file decoded into memory with
 * javax.sound.sampled, and the analyses the engine runs on it (levels, loudness, silence, tempo and
 * beats, key).
 */
public class Audio {
	private static final String[] PITCH_CLASSES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

	/** Samples per channel, -1..1. */
	final float[][] data;
	final float rate;
	private double[] grid;

	Audio(float[][] data, float rate) {
		this.data = data;
		this.rate = rate;
	}

	/**
	 * @return the decoded file, or null when it is missing or cannot be decoded
	 */
	static Audio decode(String path) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path))) {
			AudioFormat src = in.getFormat();
			AudioFormat pcm = new AudioFormat(src.getSampleRate(), 16, src.getChannels(), true, false);
			byte[] b = AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
			int channels = pcm.getChannels();
			int n = b.length / (2 * channels);
			float[][] data = new float[channels][n];
			for (int i = 0; i < n; i++) {
				for (int c = 0; c < channels; c++) {
					int k = 2 * (i * channels + c);
					data[c][i] = (short) ((b[k] & 0xff) | (b[k + 1] << 8)) / 32768f;
				}
			}
			return new Audio(data, src.getSampleRate());
		} catch (Exception e) {
			return null;
		}
	}

	int frames() {
		return data[0].length;
	}

	long lengthMs() {
		return (long) (frames() * 1000.0 / rate);
	}

	int frameAt(double ms) {
		return (int) (ms * rate / 1000);
	}

	/**
	 * @return channel c's sample at ms (the last channel for a higher c), 0 outside the file
	 */
	float sampleAt(int c, double ms) {
		int i = frameAt(ms);
		float[] d = data[Math.min(c, data.length - 1)];
		return i >= 0 && i < d.length ? d[i] : 0;
	}

	/**
	 * @return the peak of channel c from fromMs to toMs, 0..1
	 */
	float peak(int c, double fromMs, double toMs) {
		float[] d = data[Math.min(c, data.length - 1)];
		float p = 0;
		for (int i = Math.max(0, frameAt(fromMs)); i < Math.min(d.length, frameAt(toMs)); i++) {
			p = Math.max(p, Math.abs(d[i]));
		}
		return p;
	}

	/**
	 * @return the RMS level of all samples in dBFS
	 */
	double rmsDb() {
		double sum = 0;
		for (float[] d : data) {
			for (float s : d) {
				sum += s * s;
			}
		}
		return 10 * Math.log10(Math.max(sum / Math.max(1, frames() * data.length), 1e-12));
	}

	/**
	 * @return ms of the first sample above the linear level and ms just after the last one, or
	 *         null when no sample rises above it
	 */
	long[] above(double level) {
		int first = Integer.MAX_VALUE, last = -1;
		for (float[] d : data) {
			for (int i = 0; i < d.length; i++) {
				if (Math.abs(d[i]) > level) {
					first = Math.min(first, i);
					last = Math.max(last, i);
				}
			}
		}
		if (last < 0) {
			return null;
		}
		return new long[] { (long) (first * 1000.0 / rate), (long) Math.ceil((last + 1) * 1000.0 / rate) };
	}

	/**
	 * Finds the beat grid: energy onsets every 5 ms, their strongest period (40..240 BPM) by
	 * autocorrelation (unnormalised, so a multiple of the period does not win), then the phase,
	 * and last a least-squares fit of the onsets nearest to each beat. Done once per file.
	 *
	 * @return {ms between beats, ms of the first beat}, or null when no beat is found
	 */
	synchronized double[] beatGrid() {
		if (grid != null) {
			return grid.length == 0 ? null : grid;
		}
		grid = new double[0];
		int hop = Math.max(1, Math.round(rate / 200));
		double hopMs = hop * 1000.0 / rate;
		int n = frames() / hop;
		double[] energy = new double[n];
		for (float[] d : data) {
			for (int i = 0; i < n * hop; i++) {
				energy[i / hop] += d[i] * d[i];
			}
		}
		double[] onset = new double[n];
		double maxOnset = 0;
		for (int k = 0; k < n; k++) {
			onset[k] = Math.max(0, energy[k] - (k > 0 ? energy[k - 1] : 0));
			maxOnset = Math.max(maxOnset, onset[k]);
		}
		int lag = 0;
		double best = 0;
		for (int l = (int) (250 / hopMs); l <= Math.min(n - 1, 1500 / hopMs); l++) {
			double r = 0;
			for (int k = 0; k + l < n; k++) {
				r += onset[k] * onset[k + l];
			}
			if (r > best * 1.0001) {
				best = r;
				lag = l;
			}
		}
		if (lag == 0 || maxOnset == 0) {
			return null;
		}
		int phase = 0;
		best = -1;
		for (int p = 0; p < lag; p++) {
			double s = 0;
			for (int k = p; k < n; k += lag) {
				s += onset[k];
			}
			if (s > best) {
				best = s;
				phase = p;
			}
		}
		// Least squares over the strongest onset near each predicted beat: t = first + j * interval.
		// An onset confirms a beat only where the energy at least doubles, which the ripple of a
		// steady tone does not; a grid needs two of them.
		double sj = 0, st = 0, sjj = 0, sjt = 0;
		int count = 0;
		for (int j = 0; phase + j * lag < n; j++) {
			int at = -1;
			for (int k = Math.max(0, phase + j * lag - lag / 4); k < Math.min(n, phase + j * lag + lag / 4); k++) {
				if (onset[k] > maxOnset * 0.1 && onset[k] * 2 > energy[k] && (at < 0 || onset[k] > onset[at])) {
					at = k;
				}
			}
			if (at >= 0) {
				sj += j;
				st += at;
				sjj += (double) j * j;
				sjt += (double) j * at;
				count++;
			}
		}
		if (count < 2) {
			return null;
		}
		double interval = (count * sjt - sj * st) / (count * sjj - sj * sj);
		double first = (st - interval * sj) / count;
		// The phase may lie after the first beats; go back to the earliest.
		first -= Math.floor((first + interval / 4) / interval) * interval;
		grid = new double[] { interval * hopMs, Math.max(0, first * hopMs) };
		return grid;
	}

	/**
	 * @return the tempo halved or doubled into min..max, or 0 when no beat is found
	 */
	double bpm(double min, double max) {
		double[] g = beatGrid();
		if (g == null) {
			return 0;
		}
		double bpm = 60000 / g[0];
		while (bpm > max) {
			bpm /= 2;
		}
		while (bpm < min) {
			bpm *= 2;
		}
		return bpm;
	}

	/**
	 * @return the beat positions in ms at the given tempo, from the first beat to the end
	 */
	List<Long> beats(double bpm) {
		List<Long> beats = new ArrayList<Long>();
		double[] g = beatGrid();
		for (double t = g[1]; t < lengthMs(); t += 60000 / bpm) {
			beats.add(Math.round(t));
		}
		return beats;
	}

	/**
	 * @return the name of the pitch class with the most energy over the file (notes C2 to B6,
	 *         Goertzel filters on blocks of the mono mix)
	 */
	String tone() {
		double[] energy = new double[12];
		int block = 8192;
		for (int start = 0; start + block <= frames(); start += block) {
			for (int note = 36; note < 96; note++) {
				double w = 2 * Math.PI * 440 * Math.pow(2, (note - 69) / 12.0) / rate;
				double coeff = 2 * Math.cos(w), s1 = 0, s2 = 0;
				for (int i = start; i < start + block; i++) {
					double x = 0;
					for (float[] d : data) {
						x += d[i];
					}
					double s0 = x + coeff * s1 - s2;
					s2 = s1;
					s1 = s0;
				}
				energy[note % 12] += s1 * s1 + s2 * s2 - coeff * s1 * s2;
			}
		}
		int best = 0;
		for (int i = 1; i < 12; i++) {
			if (energy[i] > energy[best]) {
				best = i;
			}
		}
		return PITCH_CLASSES[best];
	}
}
