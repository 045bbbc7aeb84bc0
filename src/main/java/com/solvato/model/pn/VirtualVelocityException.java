package com.solvato.model.pn;

/**
 * Relative scratching was asked for outside virtual vinyl mode 0.
 */
public class VirtualVelocityException extends Exception {
	public VirtualVelocityException(long diffPositionMicroSeconds) {
		super("Relative scratching needs VT mode 0, offset " + diffPositionMicroSeconds + " µs");
	}
}
