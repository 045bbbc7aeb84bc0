package com.solvato.model.pn;

/**
 * One beat found by the engine.
 */
public class BeatEvent {
	private final long positionMs;

	public BeatEvent(long positionMs) {
		this.positionMs = positionMs;
	}

	/**
	 * @return the beat's position in ms
	 */
	public long getPositionMs() {
		return positionMs;
	}
}
