package com.solvato.model.pn;

import model.PlayerNative;

/**
 * Sound system the engine starts on; the id is the UM_AUDIO_* code.
 */
public enum SoundSystem {
	AUTODETECT(PlayerNative.UM_AUDIO_EVERYTHING),
	NATIVE(PlayerNative.UM_AUDIO_NATIVE),
	ALSA_ASIO(PlayerNative.UM_AUDIO_ALSA_ASIO);

	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	private SoundSystem(int id) {
		this.id = id;
	}
}
