package com.solvato.model.pn;

/**
 * Says which analyses AnalyzeData runs on an open file.
 */
public class WaveAnalyzerOptions {
	public boolean calcBPM = true;
	public boolean calcReplayGain = true;
	public boolean calcSilence = true;
	/**
	 * Level in dB a sample must rise above to end the silence.
	 */
	public float silenceThresholdDB = -60;
}
