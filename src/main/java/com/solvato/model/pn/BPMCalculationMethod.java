package com.solvato.model.pn;

/**
 * BPM_STRAIGHT asks the engine for a whole-number tempo.
 */
public enum BPMCalculationMethod {
	BPM_STANDARD,
	BPM_STRAIGHT
}
