package model.playernative.gotcha;

/**
 * Stand-in for the native engine's generated Java binding: the unit of a position.
 */
public enum GPositionGranularity {
	MILLISECONDS
}
