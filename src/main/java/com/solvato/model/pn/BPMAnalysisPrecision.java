package com.solvato.model.pn;

import model.PlayerNative;

/**
 * Precision of the tempo analysis; id is the UM_BPM_PRECISION_* code.
 */
public enum BPMAnalysisPrecision {
	ULTRA_HIGH(PlayerNative.UM_BPM_PRECISION_ULTRA_HIGH),
	VERY_HIGH(PlayerNative.UM_BPM_PRECISION_VERY_HIGH),
	HIGH(PlayerNative.UM_BPM_PRECISION_HIGH),
	MEDIUM(PlayerNative.UM_BPM_PRECISION_MEDIUM),
	LOW(PlayerNative.UM_BPM_PRECISION_LOW),
	LOWEST(PlayerNative.UM_BPM_PRECISION_LOWEST);

	public final int id;

	private BPMAnalysisPrecision(int id) {
		this.id = id;
	}
}
