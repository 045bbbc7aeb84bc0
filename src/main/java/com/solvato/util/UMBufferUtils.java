package com.solvato.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Direct buffers in native byte order, as the native calls need them.
 */
public class UMBufferUtils {
	public static ByteBuffer newByteBuffer(int size) {
		return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
	}

	public static IntBuffer newIntBuffer(int size) {
		return newByteBuffer(size * 4).asIntBuffer();
	}

	public static FloatBuffer newFloatBuffer(int size) {
		return newByteBuffer(size * 4).asFloatBuffer();
	}
}
