package model.playernative.gotcha;

import model.playernative.standin.Deck;
import model.playernative.standin.Engine;

/**
 * Stand-in for the native engine's generated Java binding: one channel's player, acting on the
 * stand-in engine's deck. Every call throws GException for a channel outside 1..9 or with no file
 * loaded.
 */
public class GPlayer {
	private final int channel;

	GPlayer(int channel) {
		this.channel = channel;
	}

	private Deck deck() throws GException {
		Deck deck = Engine.loadedDeck(channel);
		if (deck == null) {
			throw new GException("No file loaded on channel " + channel);
		}
		return deck;
	}

	public void setPosition(long position, GPositionGranularity granularity, boolean flush) throws GException {
		synchronized (Engine.class) {
			deck().setPosition(position);
		}
	}

	public long getPosition(GPositionGranularity granularity, boolean exact) throws GException {
		synchronized (Engine.class) {
			return (long) deck().position();
		}
	}

	/**
	 * Moves the position to positionMicroSeconds / 1000 ms.
	 */
	public void setVirtualVelocity(long positionMicroSeconds, double timeMs) throws GException {
		synchronized (Engine.class) {
			deck().setPosition(positionMicroSeconds / 1000.0);
		}
	}

	/**
	 * @param factor the time-pitch factor: the tempo becomes 1 / factor, so 0.8 plays at 125 %
	 */
	public void setTimePitch(float factor) throws GException {
		synchronized (Engine.class) {
			deck().setTimePitch(factor);
		}
	}
}
