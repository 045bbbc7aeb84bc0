package model.playernative.gotcha;

/**
 * Stand-in for the native engine's generated Java binding, which cannot be had here: the system
 * object that hands out the engine's players. It acts on the decks of the stand-in engine
 * model.playernative.standin.Engine.
 */
public class Gotcha {
	private static Gotcha system;

	public static synchronized Gotcha GetGotchaSystemInstance() {
		if (system == null) {
			system = new Gotcha();
		}
		return system;
	}

	public GPlayer retrievePlayerByID(int channel) throws GException {
		return new GPlayer(channel);
	}
}
