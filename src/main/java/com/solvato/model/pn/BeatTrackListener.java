package com.solvato.model.pn;

import java.util.ArrayList;

/**
 * Receives beat-tracking results for one channel, see PlayerNative.addBeatTrackQueueListener.
 */
public interface BeatTrackListener {
	/**
	 * @param beatInterval ms between two beats
	 * @param beatPhaseShift ms of the first beat
	 */
	void setBeatEvents(ArrayList<BeatEvent> beatEvents, double percent, boolean finished, double beatInterval,
			double beatPhaseShift);
}
