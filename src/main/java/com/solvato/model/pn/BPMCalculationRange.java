package com.solvato.model.pn;

/**
 * Tempo range a detected BPM is folded into by halving or doubling.
 */
public enum BPMCalculationRange {
	BPM_SLOW(50, 100),
	BPM_STANDARD(70, 140),
	BPM_FAST(100, 200);

	public final float from;
	public final float to;

	private BPMCalculationRange(float from, float to) {
		this.from = from;
		this.to = to;
	}
}
