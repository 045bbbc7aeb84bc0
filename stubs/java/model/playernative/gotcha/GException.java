package model.playernative.gotcha;

/**
 * Stand-in for the native engine's generated Java binding: an error of an engine call.
 */
public class GException extends Exception {
	public GException(String message) {
		super(message);
	}

	public String what() {
		return getMessage();
	}
}
