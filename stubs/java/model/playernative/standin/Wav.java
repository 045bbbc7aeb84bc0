package model.playernative.standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Part of the stand-in for the native engine: a 16-bit stereo PCM WAV file the engine records a
 * mix into; close writes the sizes into the header.
 */
class Wav {
	private final RandomAccessFile file;
	private final int rate;
	private int dataBytes;
	/** Left and right peak of the last block written, 0..32767. */
	final int[] levels = new int[2];

	Wav(String path, int rate) throws IOException {
		this.file = new RandomAccessFile(path, "rw");
		this.rate = rate;
		file.setLength(0);
		file.write(header());
	}

	private byte[] header() {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(rate).putInt(rate * 4).putShort((short) 4).putShort((short) 16)
				.put("data".getBytes()).putInt(dataBytes);
		return h.array();
	}

	/**
	 * Writes one block of samples, left and right in turn, -1..1.
	 */
	void write(float[] block) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(block.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		levels[0] = levels[1] = 0;
		for (int i = 0; i < block.length; i++) {
			short s = (short) Math.round(Math.max(-1, Math.min(1, block[i])) * 32767);
			levels[i % 2] = Math.max(levels[i % 2], Math.abs(s));
			b.putShort(s);
		}
		file.write(b.array());
		dataBytes += b.capacity();
	}

	void close() throws IOException {
		file.seek(0);
		file.write(header());
		file.close();
	}
}
