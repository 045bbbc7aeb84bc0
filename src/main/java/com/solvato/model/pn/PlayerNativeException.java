package com.solvato.model.pn;

/**
 * A native call returned an error code.
 */
public class PlayerNativeException extends Exception {
	public PlayerNativeException(long errorCode) {
		super("PlayerNative error-code " + errorCode);
	}
}
