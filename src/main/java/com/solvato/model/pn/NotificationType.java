package com.solvato.model.pn;

import model.PlayerNative;

/**
 * Kind of an engine notification; the id is the UM_NOTIFY_* code.
 */
public enum NotificationType {
	SYSTEM(PlayerNative.UM_NOTIFY_SYSTEM),
	BEAT(PlayerNative.UM_NOTIFY_BEAT),
	USER(PlayerNative.UM_NOTIFY_USER);

	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	private NotificationType(int id) {
		this.id = id;
	}

	/**
	 * @return the type with this UM_NOTIFY_* code, or null for an unknown code
	 */
	public static NotificationType valueOf(int id) {
		for (NotificationType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
