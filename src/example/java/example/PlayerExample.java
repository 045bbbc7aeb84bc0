package example;

import com.solvato.model.pn.PlayerFmod4;
import com.solvato.model.pn.SoundSystem;

import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Starts the engine, analyses the WAV file given on the command line, plays it on a deck for a
 * while with a loop and a pitch, and cleans up.
 */
public class PlayerExample {
	public static void main(String[] args) throws Exception {
		String file = args[0];
		long ret = PlayerFmod4.initAudioEngine(SoundSystem.AUTODETECT, null, null, null, 0, -1, -1);
		System.out.println("Engine started: " + ret + ", " + PlayerFmod4.getVersion() + ", " + PlayerFmod4.getVersionString());
		System.out.println("Outputs: " + Arrays.toString(PlayerFmod4.getSoundcardsStatic()));

		IntBuffer silence = PlayerFmod4.calcSilenceDB(file, -60);
		System.out.printf("%s: %d ms, %.1f BPM, replay gain %.1f dB, sound from %d to %d ms%n", file,
				PlayerFmod4.calcSongLength(file), PlayerFmod4.calcBPM2(file, null, null, null),
				PlayerFmod4.calcReplayGain(file, null, null), silence.get(0), silence.get(1));

		PlayerFmod4 deck = new PlayerFmod4(PlayerFmod4.PLAYER1_ID);
		System.out.println("Load: " + deck.loadFile(file));
		deck.play();
		for (int i = 0; i < 8; i++) {
			Thread.sleep(250);
			// setLoopPoints and setLoopOn have no branch for a missing engine library.
			if (i == 4 && ret == 1) {
				deck.setLoopPoints(500, 1500);
				deck.setLoopOn(true, true);
				deck.pitch(110);
				System.out.println("Loop 500..1500 ms, pitch 110 %");
			}
			IntBuffer levels = deck.getLevels();
			System.out.printf("time %d ms, position %.1f %%, %.1f BPM, levels %d/%d%n", deck.getTime(), deck.getPosition(),
					deck.getBPM(), levels.get(0), levels.get(1));
		}
		deck.stop();
		deck.cleanUp();
		System.out.println("Stopped and cleaned up.");
		// Without the engine library, PlayerNative's error dialog leaves a frame that keeps the JVM alive.
		System.exit(0);
	}
}
