package com.solvato.model.pn;

/**
 * Group a deck player belongs to.
 */
public enum PlayerGroups {
	PLAYER_GROUP_UNSET,
	PLAYER_GROUP_DECKS,
	PLAYER_GROUP_PREVIEW
}
