package com.solvato.model.pn;

import model.PlayerNative;

/**
 * Mixer quality of the engine; the id is the UM_MIXER_QUALITY_* code.
 */
public enum MixerQuality {
	MIXER_QUALITY_LOW(PlayerNative.UM_MIXER_QUALITY_LOW),
	MIXER_QUALITY_NORMAL(PlayerNative.UM_MIXER_QUALITY_NORMAL),
	MIXER_QUALITY_HIGH(PlayerNative.UM_MIXER_QUALITY_HIGH),
	MIXER_QUALITY_HIGHEST(PlayerNative.UM_MIXER_QUALITY_HIGHEST);

	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	private MixerQuality(int id) {
		this.id = id;
	}
}
