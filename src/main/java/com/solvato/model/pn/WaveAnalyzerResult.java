package com.solvato.model.pn;

/**
 * What AnalyzeData found; silence points are -1 until found.
 */
public class WaveAnalyzerResult {
	public float bpm;
	public float replayGain;
	public long silenceStartMs = -1;
	public long silenceEndMs = -1;
}
