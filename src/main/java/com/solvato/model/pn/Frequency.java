package com.solvato.model.pn;

/**
 * Highest mixing frequency of the engine in Hz.
 */
public enum Frequency {
	FREQUENCY_44100(44100),
	FREQUENCY_48000(48000),
	FREQUENCY_96000(96000);

	private int frequency;

	/**
	 * @return the frequency in Hz
	 */
	public int getFrequency() {
		return frequency;
	}

	private Frequency(int frequency) {
		this.frequency = frequency;
	}
}
