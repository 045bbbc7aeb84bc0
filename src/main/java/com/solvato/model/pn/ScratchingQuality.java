package com.solvato.model.pn;

import model.PlayerNative;

/**
 * Scratch quality of the engine; the id is the UM_SCRATCHQUALITY_* code.
 */
public enum ScratchingQuality {
	SCRATCHING_QUALITY_LINEAR(PlayerNative.UM_SCRATCHQUALITY_LINEAR),
	SCRATCHING_QUALITY_LOW(PlayerNative.UM_SCRATCHQUALITY_LOW),
	SCRATCHING_QUALITY_NORMAL(PlayerNative.UM_SCRATCHQUALITY_NORMAL),
	SCRATCHING_QUALITY_HIGH(PlayerNative.UM_SCRATCHQUALITY_HIGH),
	SCRATCHING_QUALITY_HIGHEST(PlayerNative.UM_SCRATCHQUALITY_HIGHEST);

	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	private ScratchingQuality(int id) {
		this.id = id;
	}
}
