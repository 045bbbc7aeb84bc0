/*
 * Keeps all engine state in static fields guarded by the Engine class monitor, which each call
 * takes through onDeck, onSample or a synchronized method. Calls that go through onDeck answer
 * UM_NOINIT until an InitPlayer variant succeeds, and sampler calls do the same until SetupSampler
 * has made its 16 slots; file analyses and open-file handles need neither. The first successful
 * init starts a daemon thread that runs tick about every 20 ms. Each tick advances the loaded
 * decks and writes the elapsed frames into any open deck or mixdown WAV. Then, outside the lock,
 * it reports beats and ends of file to PlayerNative when its notifyCallbackListener map exists.
 */
package model.playernative.standin;

import static model.PlayerNative.*;

import com.solvato.model.pn.BeatEvent;
import com.solvato.model.pn.NativeSwingSetter;
import com.solvato.model.pn.WaveAnalyzerOptions;
import com.solvato.model.pn.WaveAnalyzerResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToLongFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import model.PlayerNative;
import model.VideoFrameInfo;

/**
 * Stand-in for the native audio engine, which cannot be had here. stubs/native/playernative.c
 * forwards every native method of model.PlayerNative to the static method of the same name below,
 * through dispatch. No sound reaches a device: decks, sampler, mixdown, analyses and video are
 * computed from the calls and from the files given, decoded with javax.sound.sampled and
 * javax.imageio. It is a Free edition and refuses every licence key.
 */
public class Engine {
	private static final Logger logger = Logger.getLogger(Engine.class.getName());
	private static final Map<String, Method> METHODS = new HashMap<String, Method>();
	private static final String AUDIO_TYPES = "wav|aif|aiff|au";
	private static final String WAV_FORMAT = "<mixdownformats><mixdownformat id=\"%d\" default=\"true\"><name>WAV</name>"
			+ "<bitrates/><defaultbitrate>-1</defaultbitrate></mixdownformat></mixdownformats>";
	private static final int TICK_MS = 20;

	private static boolean debug;
	private static boolean initialized;
	private static int rate = 44100;
	private static final Deck[] decks = new Deck[10];
	private static Deck[] samples;
	private static final Map<String, Object> settings = new HashMap<String, Object>();
	private static final Map<Long, Audio> openFiles = new HashMap<Long, Audio>();
	private static long nextHandle = 1;
	private static float minBPM = 70, maxBPM = 140;
	private static boolean straightBPM;
	private static int masterVolume = 100, masterGain = 100;
	private static final List<float[]> masterEq = new ArrayList<float[]>();
	private static Wav mixdown;
	private static boolean capturing;
	private static float mixMainGain = 1;
	private static int[] mixLevels = new int[2];
	private static Thread tick;
	private static long lastTick;

	static {
		for (Method m : Engine.class.getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())) {
				METHODS.put(m.getName(), m);
			}
		}
		for (int ch = 1; ch < decks.length; ch++) {
			decks[ch] = new Deck();
		}
	}

	/**
	 * Called by the C forwarder for every native method: runs the method of that name.
	 */
	public static Object dispatch(String name, Object[] args) throws Throwable {
		if (debug) {
			System.err.println("PlayerNative." + name + Arrays.deepToString(args));
		}
		try {
			return METHODS.get(name).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// ---- engine ----

	public static synchronized long InitPlayer4(int soundSystem, int quality, int maxFrequency, int timeStretchingQuality) {
		if (soundSystem < UM_AUDIO_EVERYTHING || soundSystem > UM_AUDIO_ALSA_ASIO) {
			return UM_NOSUCHSYSTEM;
		}
		rate = maxFrequency > 0 ? maxFrequency : rate;
		settings.put("quality", quality);
		settings.put("timeStretchingQuality", timeStretchingQuality);
		initialized = true;
		if (tick == null) {
			lastTick = System.nanoTime();
			tick = new Thread(Engine::tickLoop, "PlayerNative stand-in tick");
			tick.setDaemon(true);
			tick.start();
		}
		return UM_SUCCESS;
	}

	public static long InitPlayer3(int soundSystem, int quality, int maxFrequency) {
		return InitPlayer4(soundSystem, quality, maxFrequency, UM_TIMESTRETCHING_QUALITY_COMPROMISE);
	}

	public static long InitPlayer2(int soundSystem) {
		return InitPlayer3(soundSystem, UM_MIXER_QUALITY_DEFAULT, rate);
	}

	public static long InitPlayer() {
		return InitPlayer2(UM_AUDIO_EVERYTHING);
	}

	public static synchronized long CleanupPlayer() {
		for (int ch = 1; ch < decks.length; ch++) {
			PlayerMixDownclose(ch);
			decks[ch] = new Deck();
		}
		MixDownclose();
		samples = null;
		initialized = false;
		return UM_SUCCESS;
	}

	/**
	 * Stores a valid engine setting.
	 */
	private static long store(String key, Object value, boolean valid) {
		if (!valid) {
			return UM_WRONGPARAM;
		}
		synchronized (Engine.class) {
			settings.put(key, value);
		}
		return UM_SUCCESS;
	}

	public static long SetBufferSizesMS(int bufferMS, int latencyMS) {
		return store("bufferSizes", new int[] { bufferMS, latencyMS }, bufferMS > 0 && latencyMS > 0);
	}

	public static long SetRecordBufferSizesMS(int sizeMS) {
		return store("recordBufferSize", sizeMS, sizeMS > 0);
	}

	public static long SetPreferredASIODriver(int driver) {
		return store("asioDriver", driver, driver >= 0);
	}

	public static long SetScratchQuality(int quality) {
		return store("scratchQuality", quality, quality >= UM_SCRATCHQUALITY_LINEAR && quality <= UM_SCRATCHQUALITY_HIGHEST);
	}

	public static long SetDumpFolder(String folder) {
		return store("dumpFolder", folder, folder != null);
	}

	public static long SetMemDumpDirectory(byte[] directory) {
		return store("memDumpDirectory", directory, directory != null);
	}

	public static boolean IsASIOSupported() {
		return false;
	}

	public static long ASIOControlPanel() {
		return UM_NOTIMPLEMENTED;
	}

	public static boolean isVSTNativeSupported() {
		return false;
	}

	public static long addVSTMasterEffect(String vstPath, int channel, long param) {
		return UM_NOTIMPLEMENTED;
	}

	public static long enableVSTMasterEffect(boolean enable) {
		return UM_NOTIMPLEMENTED;
	}

	/** There is no registry here. */
	public static String getReg(int root, String subKey, String name) {
		return null;
	}

	public static String getRegSubKey(int root, String subKey, int number) {
		return null;
	}

	public static long SetDebug(boolean flag) {
		debug = flag;
		return UM_SUCCESS;
	}

	public static String GetVersion() {
		return "4.0-standin";
	}

	public static String GD() {
		return "version=" + GetVersion() + ";edition=Free";
	}

	/**
	 * @return a UUID made from this machine's id (or host name), the same on every call
	 */
	public static String getUUID() {
		String id;
		try {
			id = new String(Files.readAllBytes(Paths.get("/etc/machine-id"))).trim();
		} catch (IOException e) {
			id = System.getenv().getOrDefault("HOSTNAME", System.getProperty("user.name"));
		}
		return UUID.nameUUIDFromBytes(id.getBytes()).toString();
	}

	// ---- edition and licence: a Free edition that refuses every key ----

	public static long SetJava(String path) {
		return UM_FREE;
	}

	public static boolean ISFA(int feature) {
		return false;
	}

	public static long SKF(byte[] key, byte[] id) {
		return UM_WRONG_LICENCE;
	}

	public static long SKFU(String key, long id) {
		return UM_WRONG_LICENCE;
	}

	public static long TKF(byte[] key, byte[] id) {
		return UM_WRONG_LICENCE;
	}

	public static long TKFU(String key, long id) {
		return UM_WRONG_LICENCE;
	}

	public static long SKK(byte[] key, byte[] id) {
		return UM_WRONG_LICENCE;
	}

	/** Notes the callback name; a Free edition has no demo phases, so it is never called. */
	public static long DDN(String name) {
		return store("DDN", name, true);
	}

	public static long DFN(String name) {
		return store("DFN", name, true);
	}

	// ---- commands ----

	/**
	 * Splits on commas that no backslash escapes and drops the escapes.
	 */
	private static List<String> list(String escaped) {
		List<String> l = new ArrayList<String>();
		for (String s : escaped.split("(?<!\\\\),")) {
			if (!s.isEmpty()) {
				l.add(s.replaceAll("\\\\(.)", "$1"));
			}
		}
		return l;
	}

	private static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l) {
			b.append(b.length() > 0 ? "," : "").append(s.replace(",", "\\,"));
		}
		return b.toString();
	}

	private static List<String> soundcards() {
		return list(System.getProperty("playernative.soundcards", "[Out 1/2] Stand-in card,[Out 3/4] Stand-in card"));
	}

	/**
	 * @return the card's name: the output's name after its leading bracket
	 */
	private static String card(String output) {
		return output.replaceFirst("^\\[[^\\]]*\\]\\s*", "");
	}

	private static List<String> cdDrives() {
		String drives = System.getProperty("playernative.cddrives");
		return drives == null ? null : Arrays.asList(drives.split(","));
	}

	private static List<String> recorders() {
		return Arrays.asList(System.getProperty("playernative.recorders", "Stand-in line input").split(","));
	}

	public static String Command(String command) {
		int open = command.indexOf('(');
		String name = open < 0 ? command : command.substring(0, open);
		String args = open < 0 ? "" : command.substring(open + 1, command.lastIndexOf(')'));
		List<String> outputs = soundcards();
		switch (name) {
		case "GetSoundcards":
			return join(outputs);
		case "GetFirstOutputSoundcards":
		case "GetSoundcardsIndex":
			List<String> cards = new ArrayList<String>(), first = new ArrayList<String>(), index = new ArrayList<String>();
			for (int i = 0; i < outputs.size(); i++) {
				if (!cards.contains(card(outputs.get(i)))) {
					cards.add(card(outputs.get(i)));
					first.add(outputs.get(i));
				}
				index.add(i + "|" + cards.indexOf(card(outputs.get(i))));
			}
			return join(name.equals("GetSoundcardsIndex") ? index : first);
		case "GetASIODrivers":
			return "";
		case "GetVolumeRange":
			return "0,100";
		case "SetCompressor":
			String[] a = args.split(",");
			return "" + onDeck(Integer.parseInt(a[0].trim()), false, d -> {
				d.settings.put("compressor", Arrays.copyOfRange(a, 1, a.length));
				return UM_SUCCESS;
			});
		case "CalcSilence":
			int comma = args.lastIndexOf(',');
			Audio audio = Audio.decode(args.substring(0, comma));
			long[] above = audio == null ? null : audio.above(Float.parseFloat(args.substring(comma + 1)));
			return above == null ? "-1" : "" + above[0];
		case "GetCDDrives":
			return cdDrives() == null ? null : String.join(",", cdDrives());
		case "GetRecorderDevices":
			return String.join(",", recorders());
		default:
			return null;
		}
	}

	public static String GetSupportedAudioFiles() {
		return AUDIO_TYPES;
	}

	public static String GetSupportedVideoFiles() {
		return "gif";
	}

	public static long isVideoFileDecoderWorking() {
		return UM_SUCCESS;
	}

	// ---- decks ----

	/**
	 * Runs f on deck ch under the engine lock, after the checks every deck call makes.
	 *
	 * @param loaded whether f needs a file on the deck
	 */
	private static long onDeck(int ch, boolean loaded, ToLongFunction<Deck> f) {
		synchronized (Engine.class) {
			if (!initialized) {
				return UM_NOINIT;
			}
			if (ch < 1 || ch >= decks.length) {
				return UM_NOPLAYER;
			}
			if (loaded && !decks[ch].isLoaded()) {
				return UM_WRONGFILENAME;
			}
			return f.applyAsLong(decks[ch]);
		}
	}

	private static long set(int ch, String key, Object value) {
		return onDeck(ch, false, d -> {
			d.settings.put(key, value);
			return UM_SUCCESS;
		});
	}

	/**
	 * @return the deck the Gotcha binding acts on, or null for a channel outside 1..9 or with no
	 *         file loaded
	 */
	public static synchronized Deck loadedDeck(int ch) {
		return ch >= 1 && ch < decks.length && decks[ch].isLoaded() ? decks[ch] : null;
	}

	private static long missing(String file) {
		return new File(file).isFile() ? UM_UNSUPPORTED_FILE_FORMAT : UM_WRONGFILENAME;
	}

	public static long LoadUnicode(int ch, String file, int mainOutput, int monitorOutput) {
		int outputs = soundcards().size();
		if (mainOutput < 0 || mainOutput >= outputs || monitorOutput < 0 || monitorOutput >= outputs) {
			return failed(ch, UM_WRONGPARAM);
		}
		if (file.startsWith("record://")) {
			int device = Integer.parseInt(file.substring(9));
			boolean known = device >= 0 && device < recorders().size();
			return !known ? failed(ch, UM_RECORDER) : onDeck(ch, false, d -> {
				d.load(file, new Audio(new float[1][0], rate), Integer.MAX_VALUE);
				return UM_SUCCESS;
			});
		}
		String path = file;
		if (file.startsWith("cd://")) {
			path = cdTrack(file.substring(5));
			if (path == null) {
				return failed(ch, UM_NOCDFOUND);
			}
		}
		if (path.toLowerCase().endsWith(".gif")) {
			return loadVideo(ch, file, path);
		}
		Audio audio = Audio.decode(path);
		return audio == null ? failed(ch, missing(path)) : onDeck(ch, false, d -> {
			d.load(file, audio, audio.lengthMs());
			return UM_SUCCESS;
		});
	}

	/**
	 * A failed load leaves the deck empty.
	 */
	private static long failed(int ch, long error) {
		return onDeck(ch, false, d -> {
			d.load(null, null, 0);
			return error;
		});
	}

	public static long Load(int ch, byte[] file, int mainOutput, int monitorOutput) {
		return LoadUnicode(ch, new String(file), mainOutput, monitorOutput);
	}

	public static long Unload(int ch) {
		return onDeck(ch, false, d -> {
			d.load(null, null, 0);
			return UM_SUCCESS;
		});
	}

	public static long GetLength(int ch, IntBuffer buffer, int size) {
		return onDeck(ch, true, d -> put(buffer, (long) d.end));
	}

	public static long CalcSongLengthRaw(int ch, IntBuffer buffer, int size) {
		return onDeck(ch, true, d -> put(buffer, d.audio == null ? 0 : d.audio.frames()));
	}

	public static long GetChannelHandle(int ch) {
		return onDeck(ch, true, d -> ch);
	}

	private static long put(IntBuffer buffer, long... values) {
		for (int i = 0; i < values.length; i++) {
			buffer.put(i, (int) Math.min(Integer.MAX_VALUE, values[i]));
		}
		return UM_SUCCESS;
	}

	public static long Play(int ch, boolean play) {
		return onDeck(ch, true, d -> {
			d.play(play);
			return UM_SUCCESS;
		});
	}

	public static long Stop(int ch) {
		return onDeck(ch, true, d -> {
			d.play(false);
			d.setPosition(0);
			return UM_SUCCESS;
		});
	}

	public static boolean IsPlaying(int ch) {
		return onDeck(ch, true, d -> {
			d.position();
			return d.playing ? 1 : 0;
		}) == 1;
	}

	public static long GetPosition(int ch, IntBuffer buffer, int size) {
		return onDeck(ch, true, d -> put(buffer, (long) d.position()));
	}

	public static long SetPosition(int ch, int ms) {
		return onDeck(ch, true, d -> {
			d.setPosition(ms);
			return UM_SUCCESS;
		});
	}

	public static long SetReverse(int ch, boolean reverse) {
		return onDeck(ch, false, d -> {
			d.position();
			d.reverse = reverse;
			return UM_SUCCESS;
		});
	}

	public static long FrameSearchForward(int ch, int ms) {
		return onDeck(ch, true, d -> {
			d.setPosition(d.position() + ms);
			return UM_SUCCESS;
		});
	}

	public static long FrameSearchBackward(int ch, int ms) {
		return FrameSearchForward(ch, -ms);
	}

	public static long SetFrameSearchLength(int ch, int ms) {
		return set(ch, "frameSearchLength", ms);
	}

	public static long SetLoopPoints(int ch, long loopIn, long loopOut) {
		return onDeck(ch, true, d -> {
			if (loopIn < 0 || loopIn >= loopOut || loopOut > d.end) {
				return UM_WRONGPARAM;
			}
			d.position();
			d.loopIn = loopIn;
			d.loopOut = loopOut;
			return UM_SUCCESS;
		});
	}

	/**
	 * @param jump moves to the loop start (PlayerFmod4 passes jumpToLoopIn here)
	 */
	public static long SetLoop(int ch, boolean on, boolean jump) {
		return onDeck(ch, true, d -> {
			if (on && d.loopOut <= d.loopIn) {
				return UM_WRONGPARAM;
			}
			d.position();
			d.looping = on;
			if (on && jump) {
				d.setPosition(d.loopIn);
			}
			return UM_SUCCESS;
		});
	}

	public static boolean IsLooping(int ch) {
		return onDeck(ch, true, d -> d.looping ? 1 : 0) == 1;
	}

	public static long SetFrequencyPitchEx(int ch, double percent) {
		return onDeck(ch, false, d -> {
			if (percent < 0 || percent > 200) {
				return UM_WRONGPARAM;
			}
			d.position();
			d.pitch = percent;
			return UM_SUCCESS;
		});
	}

	public static long SetFrequencyPitch(int ch, int percent) {
		return SetFrequencyPitchEx(ch, percent);
	}

	public static long SetTimeStretcher(int ch, int mode) {
		return set(ch, "timeStretcher", mode);
	}

	public static long SetPitchShifter(int ch, float factor) {
		return set(ch, "pitchShifter", factor);
	}

	public static long SetPitch(int ch, float value) {
		return set(ch, "pitch", value);
	}

	public static long enableVirtualVinyl(int ch, boolean enable) {
		return set(ch, "virtualVinyl", enable);
	}

	public static long setVirtualVTMode(int ch, double mode) {
		return set(ch, "virtualVTMode", mode);
	}

	public static long setVirtualVTIntertia(int ch, double inertia) {
		return set(ch, "virtualVTInertia", inertia);
	}

	/**
	 * Moves to positionMs, as PlayerFmod4 sends it.
	 */
	public static long setVirtualVelocity(int ch, long positionMs, double timeMs) {
		return onDeck(ch, true, d -> {
			d.setPosition(positionMs);
			return UM_SUCCESS;
		});
	}

	public static long SetScratchMode(int ch, boolean on) {
		return set(ch, "scratchMode", on);
	}

	public static long AddPlaybackSnippet(int ch, long start, long end) {
		return set(ch, "playbackSnippet", new long[] { start, end });
	}

	/**
	 * Sets a volume of 0..100.
	 */
	private static long volume(int volume, Runnable set) {
		if (volume < 0 || volume > 100) {
			return UM_WRONGPARAM;
		}
		set.run();
		return UM_SUCCESS;
	}

	public static long SetVolume(int ch, int volume) {
		return onDeck(ch, false, d -> volume(volume, () -> d.volume = volume));
	}

	public static long GetVolume(int ch, IntBuffer buffer, int size) {
		return onDeck(ch, false, d -> put(buffer, d.volume));
	}

	public static long SetVolumeMonitor(int ch, int volume) {
		return onDeck(ch, false, d -> volume(volume, () -> d.monitorVolume = volume));
	}

	public static long GetVolumeMonitor(int ch, IntBuffer buffer, int size) {
		return onDeck(ch, false, d -> put(buffer, d.monitorVolume));
	}

	public static long SetMute(int ch, boolean mute) {
		return onDeck(ch, false, d -> {
			d.mute = mute;
			return UM_SUCCESS;
		});
	}

	public static long SetMuteMonitor(int ch, boolean mute) {
		return set(ch, "muteMonitor", mute);
	}

	public static long SetGain(int ch, int gain) {
		return set(ch, "gain", gain);
	}

	public static long SetPan(int ch, int pan) {
		return set(ch, "pan", pan);
	}

	public static long SetEqHigh(int ch, int gain) {
		return set(ch, "eqHigh", gain);
	}

	public static long SetEqMid(int ch, int gain) {
		return set(ch, "eqMid", gain);
	}

	public static long SetEqLow(int ch, int gain) {
		return set(ch, "eqLow", gain);
	}

	public static long SetEqBandWidth(int ch, float octaves) {
		return set(ch, "eqBandWidth", octaves);
	}

	public static long GetLevels(int ch, IntBuffer buffer, int size) {
		return onDeck(ch, false, d -> put(buffer, d.level(0), d.level(1)));
	}

	public static long SetCutOff(int ch, int frequency) {
		return set(ch, "cutOff", frequency);
	}

	public static long SetResonance(int ch, int resonance) {
		return set(ch, "resonance", resonance);
	}

	public static long EnableLowPass(int ch, boolean on) {
		return set(ch, "lowPass", on);
	}

	public static long EnableHighPass(int ch, boolean on) {
		return set(ch, "highPass", on);
	}

	public static long SetHighPassCutOff(int ch, int cutOff) {
		return set(ch, "highPassCutOff", cutOff);
	}

	public static long SetHighPassResonance(int ch, int resonance) {
		return set(ch, "highPassResonance", resonance);
	}

	public static long SetFlanger(int ch, boolean on, float dry, float wet, float depth, float rate) {
		return set(ch, "flanger", Arrays.asList(on, dry, wet, depth, rate));
	}

	public static int SetEcho(int ch, boolean on, double delay, double decay, double dry, double wet) {
		return (int) set(ch, "echo", Arrays.asList(on, delay, decay, dry, wet));
	}

	public static long AGCenable(int ch, boolean on) {
		return set(ch, "agc", on);
	}

	public static long AGCsetOutputLevel(int ch, float level) {
		return set(ch, "agcOutputLevel", level);
	}

	public static long AGCsetAttackDelay(int ch, int attack, int delay) {
		return set(ch, "agcAttackDelay", new int[] { attack, delay });
	}

	// ---- file analyses (no deck, no init needed) ----

	private static boolean stopped(IntBuffer stopIt) {
		return stopIt != null && stopIt.get(0) != 0;
	}

	private static void progress(NativeSwingSetter setter, int percent) {
		if (setter != null) {
			setter.setProgress(percent);
		}
	}

	/**
	 * Decodes the file, reporting progress and honouring the stop buffer, then runs the analysis.
	 */
	private static long analyse(String file, NativeSwingSetter setter, IntBuffer stopIt, ToLongFunction<Audio> analysis) {
		progress(setter, 0);
		Audio audio = stopped(stopIt) ? null : Audio.decode(file);
		if (audio == null) {
			return stopped(stopIt) ? UM_UNSPECIFIED_ERROR : missing(file);
		}
		progress(setter, 50);
		if (stopped(stopIt)) {
			return UM_UNSPECIFIED_ERROR;
		}
		long ret = analysis.applyAsLong(audio);
		progress(setter, 100);
		return ret;
	}

	public static long CalcSongLengthUnicode(String file, IntBuffer length, int size) {
		return analyse(file, null, null, a -> put(length, a.lengthMs()));
	}

	public static long CalcSongLength(byte[] file, IntBuffer length, int size) {
		return CalcSongLengthUnicode(new String(file), length, size);
	}

	/**
	 * The gain in dB that brings the file's RMS level to -14 dBFS.
	 */
	public static long CalcReplayGainUnicode(String file, FloatBuffer gain, int size, NativeSwingSetter setter, IntBuffer stopIt) {
		return analyse(file, setter, stopIt, a -> {
			gain.put(0, (float) (-14 - a.rmsDb()));
			return UM_SUCCESS;
		});
	}

	public static long CalcReplayGain(byte[] file, FloatBuffer gain, int size, NativeSwingSetter setter) {
		return CalcReplayGainUnicode(new String(file), gain, size, setter, null);
	}

	/**
	 * Arguments as PlayerFmod4 passes them: precision, tempo range, straight tempo. The range must
	 * span an octave (max at least twice min), so that every tempo folds into it.
	 */
	public static synchronized long setupBeatOptionsEx(int precision, float min, float max, boolean straight) {
		if (min <= 0 || max < min * 2) {
			return UM_WRONGPARAM;
		}
		minBPM = min;
		maxBPM = max;
		straightBPM = straight;
		return UM_SUCCESS;
	}

	public static long setupBeatOptions(int precision, float min, float max) {
		return setupBeatOptionsEx(precision, min, max, false);
	}

	/**
	 * @return the file's tempo folded into the range of setupBeatOptions, 0 when no beat is found
	 */
	private static double bpm(Audio audio) {
		float min, max;
		boolean straight;
		synchronized (Engine.class) {
			min = minBPM;
			max = maxBPM;
			straight = straightBPM;
		}
		double bpm = audio.bpm(min, max);
		return straight ? Math.round(bpm) : bpm;
	}

	public static long CalcBPMUnicode(String file, FloatBuffer bpm, int size, NativeSwingSetter setter, IntBuffer stopIt,
			int precision, ArrayList<BeatEvent> beatEvents) {
		return analyse(file, setter, stopIt, a -> {
			double tempo = bpm(a);
			if (tempo == 0) {
				return UM_BPMINVALID;
			}
			bpm.put(0, (float) tempo);
			if (beatEvents != null) {
				for (long beat : a.beats(tempo)) {
					beatEvents.add(new BeatEvent(beat));
				}
			}
			return UM_SUCCESS;
		});
	}

	public static long CalcBPM(byte[] file, FloatBuffer bpm, int size, NativeSwingSetter setter) {
		return CalcBPMUnicode(new String(file), bpm, size, setter, null, UM_BPM_PRECISION_MEDIUM, null);
	}

	public static long CalcSilenceDBUnicode(String file, IntBuffer silence, int size, float thresholdDB) {
		return analyse(file, null, null, a -> {
			long[] above = a.above(Math.pow(10, thresholdDB / 20));
			return above == null ? UM_UNSPECIFIED_ERROR : put(silence, above);
		});
	}

	public static synchronized long OpenFileUnicode(String file) {
		Audio audio = Audio.decode(file);
		if (audio == null) {
			return 0;
		}
		openFiles.put(nextHandle, audio);
		return nextHandle++;
	}

	public static synchronized long CloseFile(long handle) {
		return openFiles.remove(handle) != null ? UM_SUCCESS : UM_WRONGPARAM;
	}

	private static synchronized Audio openFile(long handle) {
		return openFiles.get(handle);
	}

	public static long GetSongLength(long handle, IntBuffer length) {
		Audio audio = openFile(handle);
		return audio == null ? UM_WRONGPARAM : put(length, audio.lengthMs());
	}

	/**
	 * Writes one byte per pixel from startMs: the peak of that pixel's samples, 0..127.
	 */
	public static long CalcWaveForm(long handle, long startMs, ByteBuffer buffer, int size, double msPerPixel) {
		Audio audio = openFile(handle);
		if (audio == null || msPerPixel <= 0) {
			return UM_WRONGPARAM;
		}
		for (int i = 0; i < size; i++) {
			double from = startMs + i * msPerPixel;
			float peak = 0;
			for (int c = 0; c < audio.data.length; c++) {
				peak = Math.max(peak, audio.peak(c, from, from + msPerPixel));
			}
			buffer.put(i, (byte) Math.round(peak * 127));
		}
		return UM_SUCCESS;
	}

	/**
	 * Arguments as PlayerFmod4.analyzeData passes them: setter, stop buffer, file handle, options,
	 * result, pause.
	 */
	public static long AnalyzeData(NativeSwingSetter setter, IntBuffer stopIt, long handle, WaveAnalyzerOptions options,
			WaveAnalyzerResult result, boolean pause) {
		Audio audio = openFile(handle);
		if (audio == null) {
			return UM_WRONGPARAM;
		}
		progress(setter, 0);
		if (stopped(stopIt)) {
			return UM_UNSPECIFIED_ERROR;
		}
		double tempo = options.calcBPM ? bpm(audio) : 0;
		long[] silence = options.calcSilence ? audio.above(Math.pow(10, options.silenceThresholdDB / 20)) : null;
		if (stopped(stopIt)) {
			return UM_UNSPECIFIED_ERROR;
		}
		result.bpm = (float) tempo;
		if (options.calcReplayGain) {
			result.replayGain = (float) (-14 - audio.rmsDb());
		}
		if (silence != null) {
			result.silenceStartMs = silence[0];
			result.silenceEndMs = silence[1];
		}
		progress(setter, 100);
		return UM_SUCCESS;
	}

	/**
	 * The deck's tempo times its speed.
	 */
	public static long GetBPM(int ch, FloatBuffer bpm, int size) {
		Audio audio = deckAudio(ch);
		double tempo = audio == null ? 0 : bpm(audio);
		return onDeck(ch, true, d -> {
			bpm.put(0, (float) (tempo * d.speed()));
			return tempo == 0 ? UM_BPMINVALID : UM_SUCCESS;
		});
	}

	private static synchronized Audio deckAudio(int ch) {
		Deck d = loadedDeck(ch);
		return d == null || d.audio == null || d.audio.frames() == 0 ? null : d.audio;
	}

	public static String GetTone(int ch) {
		Audio audio = deckAudio(ch);
		return audio == null ? null : audio.tone();
	}

	/**
	 * Reports the deck's beats to PlayerNative.updateBeatList.
	 */
	public static long startBeatTracking(int ch, boolean start) {
		Audio audio = deckAudio(ch);
		long ret = onDeck(ch, true, d -> audio == null ? UM_WRONGFILENAME : UM_SUCCESS);
		if (ret != UM_SUCCESS || !start) {
			return ret;
		}
		double tempo = bpm(audio);
		if (tempo == 0) {
			return UM_BPMINVALID;
		}
		ArrayList<BeatEvent> events = new ArrayList<BeatEvent>();
		for (long beat : audio.beats(tempo)) {
			events.add(new BeatEvent(beat));
		}
		if (hasListeners("beatTrackListener")) {
			PlayerNative.updateBeatList(ch, true, events, 100, 60000 / tempo, audio.beatGrid()[1]);
		}
		return UM_SUCCESS;
	}

	/**
	 * Writes src as a 16-bit PCM WAV at the given rate and channel count.
	 */
	public static long ConvertFile(String src, String dest, NativeSwingSetter setter, IntBuffer stopIt, int destRate,
			int destChannels) {
		progress(setter, 0);
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(src))) {
			AudioFormat f = in.getFormat();
			AudioInputStream pcm = AudioSystem.getAudioInputStream(
					new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in);
			AudioFormat target = new AudioFormat(destRate, 16, destChannels, true, false);
			AudioInputStream out = AudioSystem.getAudioInputStream(target, pcm);
			byte[] all = new byte[0];
			byte[] chunk = new byte[65536];
			long total = Math.max(1, in.getFrameLength() * target.getFrameSize() * (long) destRate / (long) f.getSampleRate());
			for (int n; (n = out.read(chunk)) > 0;) {
				if (stopped(stopIt)) {
					return UM_UNSPECIFIED_ERROR;
				}
				all = Arrays.copyOf(all, all.length + n);
				System.arraycopy(chunk, 0, all, all.length - n, n);
				progress(setter, (int) Math.min(99, all.length * 100 / total));
			}
			try {
				AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(all), target, all.length / target.getFrameSize()),
						AudioFileFormat.Type.WAVE, new File(dest));
			} catch (IOException e) {
				return UM_CANTOPENFILE;
			}
		} catch (Exception e) {
			return missing(src);
		}
		progress(setter, 100);
		return UM_SUCCESS;
	}

	// ---- sampler ----

	private static long onSample(int slot, boolean loaded, ToLongFunction<Deck> f) {
		synchronized (Engine.class) {
			if (samples == null) {
				return UM_NOINIT;
			}
			if (slot < 0 || slot >= samples.length || (loaded && !samples[slot].isLoaded())) {
				return UM_NOSUCHSAMPLESLOT;
			}
			return f.applyAsLong(samples[slot]);
		}
	}

	public static synchronized long SetupSampler(int device) {
		if (device < 0) {
			return UM_WRONGPARAM;
		}
		samples = new Deck[16];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = new Deck();
		}
		return UM_SUCCESS;
	}

	public static long LoadSampleUnicode(int slot, String file) {
		long ret = onSample(slot, false, s -> UM_SUCCESS);
		Audio audio = ret == UM_SUCCESS ? Audio.decode(file) : null;
		return ret != UM_SUCCESS ? ret : audio == null ? missing(file) : onSample(slot, false, s -> {
			s.load(file, audio, audio.lengthMs());
			return UM_SUCCESS;
		});
	}

	public static long LoadSample(int slot, byte[] file) {
		return LoadSampleUnicode(slot, new String(file));
	}

	public static long LoadSampleAdvanced(int slot, String file, boolean lock) {
		return LoadSampleUnicode(slot, file);
	}

	/**
	 * @param pause pauses the slot when true, otherwise plays it from its position
	 */
	public static long PlaySample(int slot, boolean pause) {
		return onSample(slot, true, s -> {
			s.play(!pause);
			return UM_SUCCESS;
		});
	}

	public static long UnloadSample(int slot) {
		return onSample(slot, true, s -> {
			s.load(null, null, 0);
			return UM_SUCCESS;
		});
	}

	public static long SetSampleVolume(int slot, int volume) {
		return onSample(slot, true, s -> volume(volume, () -> s.volume = volume));
	}

	public static long SetSamplePosition(int slot, int ms) {
		return onSample(slot, true, s -> {
			s.setPosition(ms);
			return UM_SUCCESS;
		});
	}

	public static long GetSamplePosition(int slot, IntBuffer position, int size) {
		return onSample(slot, true, s -> put(position, (long) s.position()));
	}

	public static long GetSampleLength(int slot, IntBuffer length) {
		return onSample(slot, true, s -> put(length, s.audio.lengthMs()));
	}

	public static long SetSampleMode(int slot, boolean loop) {
		return onSample(slot, true, s -> SetSampleModeEx(slot, loop, 0, (int) s.audio.lengthMs()));
	}

	/**
	 * Plays, and loops when asked, only startMs..endMs of the slot.
	 */
	public static long SetSampleModeEx(int slot, boolean loop, int startMs, int endMs) {
		return onSample(slot, true, s -> {
			if (startMs < 0 || startMs >= endMs || endMs > s.audio.lengthMs()) {
				return UM_WRONGPARAM;
			}
			double p = s.position();
			s.loopIn = startMs;
			s.loopOut = endMs;
			s.end = endMs;
			s.looping = loop;
			s.pos = p < startMs || p >= endMs ? startMs : p;
			return UM_SUCCESS;
		});
	}

	public static long SetSampleFrequencyPitch(int slot, float factor) {
		return onSample(slot, true, s -> {
			s.position();
			s.pitch = factor * 100;
			return UM_SUCCESS;
		});
	}

	// ---- master section ----

	public static synchronized long SetMasterVolume(int volume) {
		return volume(volume, () -> masterVolume = volume);
	}

	/**
	 * @param gain in percent of the mix level, 100 leaves it as it is
	 */
	public static synchronized long SetMasterGain(int gain) {
		if (gain < 0) {
			return UM_WRONGPARAM;
		}
		masterGain = gain;
		return UM_SUCCESS;
	}

	public static synchronized long AddMasterEq(float frequency, float bandwidth) {
		masterEq.add(new float[] { frequency, bandwidth, 5000, 0 });
		return UM_SUCCESS;
	}

	public static synchronized long SetMasterEq(int band, int gain, boolean on) {
		if (band < 0 || band >= masterEq.size()) {
			return UM_NOVALIDEQOBJECT;
		}
		masterEq.get(band)[2] = gain;
		masterEq.get(band)[3] = on ? 1 : 0;
		return UM_SUCCESS;
	}

	public static long EnableNormalizer(boolean on) {
		return store("normalizer", on, true);
	}

	public static long SetNormalizerCompressor(float attack, float release, float threshold, float gainMakeup) {
		return store("normalizerCompressor", new float[] { attack, release, threshold, gainMakeup }, true);
	}

	public static long SetNormalizer(float fadeTime, float threshold, float maxAmp) {
		return store("normalizerSettings", new float[] { fadeTime, threshold, maxAmp }, true);
	}

	public static long SetNormalizerGain(float gain) {
		return store("normalizerGain", gain, true);
	}

	/**
	 * Left and right peak of the playing decks' mix over the last 50 ms, after master volume and
	 * gain.
	 */
	public static synchronized long GetMasterLevels(IntBuffer buffer, int size) {
		long[] levels = new long[2];
		for (int c = 0; c < 2; c++) {
			double peak = 0;
			for (int j = 0; j < rate / 20; j++) {
				double mix = 0;
				for (int ch = 1; ch < decks.length; ch++) {
					Deck d = decks[ch];
					if (d.isLoaded() && d.playing) {
						mix += d.sampleAt(c, d.position() - 50 + j * 1000.0 / rate);
					}
				}
				peak = Math.max(peak, Math.abs(mix));
			}
			levels[c] = Math.min(32767, Math.round(peak * masterVolume / 100 * masterGain / 100 * 32767));
		}
		return put(buffer, levels);
	}

	// ---- mixdown recording ----

	public static String MixDownqueryXMLDescription() {
		return String.format(WAV_FORMAT, MIXDOWN_MODE_WAV);
	}

	public static String MixDownqueryFormats() {
		return "WAV";
	}

	public static String MixDownqueryBitrates() {
		return "";
	}

	public static long MixDownsetup(int format, int bitrate) {
		return store("mixdownSetup", new int[] { format, bitrate }, format == MIXDOWN_MODE_WAV);
	}

	/**
	 * Arguments as PlayerFmod4.MixDown_openFileURL passes them: file name, format id, bitrate, then
	 * the network feed's, which the stand-in cannot send.
	 */
	public static synchronized long MixDownopenFileURL(String file, int format, int bitrate, String login, String password,
			int protocol, int port, String mount, String server, String url, String genre, boolean publicFeed) {
		if (file == null || file.isEmpty()) {
			return UM_NOTIMPLEMENTED;
		}
		if (format != MIXDOWN_MODE_WAV) {
			return UM_WRONGPARAM;
		}
		MixDownclose();
		try {
			mixdown = new Wav(file, rate);
		} catch (IOException e) {
			return UM_CANTOPENFILE;
		}
		return UM_SUCCESS;
	}

	/**
	 * @param main 0..10000, the share of the decks in the recording
	 */
	public static synchronized long MixDownsetGain(float main, float channel) {
		if (main < 0 || main > 10000 || channel < 0 || channel > 10000) {
			return UM_WRONGPARAM;
		}
		mixMainGain = main / 10000;
		return UM_SUCCESS;
	}

	public static synchronized long MixDownstart() {
		capturing = mixdown != null;
		return capturing ? UM_SUCCESS : UM_NOINIT;
	}

	public static synchronized long MixDownpause() {
		capturing = false;
		return mixdown != null ? UM_SUCCESS : UM_NOINIT;
	}

	public static synchronized long MixDownclose() {
		capturing = false;
		if (mixdown == null) {
			return UM_NOINIT;
		}
		try {
			mixdown.close();
		} catch (IOException e) {
			return UM_INTERNALERROR;
		} finally {
			mixdown = null;
		}
		return UM_SUCCESS;
	}

	public static synchronized long MixDowngetLevels(IntBuffer buffer, int size) {
		return put(buffer, mixLevels[0], mixLevels[1]);
	}

	/**
	 * Arguments as PlayerFmod4.PlayerMixDownopenFile passes them: channel, file, format id, bitrate.
	 */
	public static long PlayerMixDownopenFile(int ch, String file, int format, int bitrate) {
		return onDeck(ch, false, d -> {
			if (format != MIXDOWN_MODE_WAV) {
				return UM_WRONGPARAM;
			}
			PlayerMixDownclose(ch);
			try {
				d.recorder = new Wav(file, rate);
			} catch (IOException e) {
				return UM_CANTOPENFILE;
			}
			return UM_SUCCESS;
		});
	}

	public static long PlayerMixDownstart(int ch) {
		return onDeck(ch, false, d -> {
			d.recording = d.recorder != null;
			return d.recording ? UM_SUCCESS : UM_NOINIT;
		});
	}

	public static long PlayerMixDownclose(int ch) {
		return onDeck(ch, false, d -> {
			d.recording = false;
			if (d.recorder == null) {
				return UM_NOINIT;
			}
			try {
				d.recorder.close();
			} catch (IOException e) {
				return UM_INTERNALERROR;
			} finally {
				d.recorder = null;
			}
			return UM_SUCCESS;
		});
	}

	// ---- engine tick: mixdown, notifications ----

	private static void tickLoop() {
		while (true) {
			try {
				Thread.sleep(TICK_MS);
				tick();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Engine tick", e);
			}
		}
	}

	/**
	 * Whether PlayerNative's listener map of that name exists, as its callbacks need it.
	 */
	private static boolean hasListeners(String field) {
		try {
			Field f = PlayerNative.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null) != null;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	/**
	 * Brings every deck up to now, writes the mix of the time since the last tick into the open
	 * recordings and then, holding no lock of its own, reports passed beats and ends of file.
	 */
	static void tick() throws IOException {
		List<Object[]> moves = new ArrayList<Object[]>();
		List<Integer> ended = new ArrayList<Integer>();
		synchronized (Engine.class) {
			long now = System.nanoTime();
			int frames = (int) ((now - lastTick) / 1e9 * rate);
			lastTick += (long) (frames * 1e9 / rate);
			float[] mix = new float[frames * 2];
			for (int ch = 1; ch < decks.length; ch++) {
				Deck d = decks[ch];
				if (!d.isLoaded()) {
					continue;
				}
				boolean wasPlaying = d.playing;
				double prev = d.tickPos, cur = d.position();
				d.tickPos = cur;
				double moved = d.reverse ? prev - cur : cur - prev;
				if (moved < 0) {
					moved = d.looping ? moved + d.loopOut - d.loopIn : 0;
				}
				float[] own = new float[frames * 2];
				if (wasPlaying) {
					for (int j = 0; j < frames; j++) {
						double at = d.step(prev, moved * j / frames);
						for (int c = 0; c < 2; c++) {
							own[2 * j + c] = d.sampleAt(c, at);
							mix[2 * j + c] += own[2 * j + c] * mixMainGain;
						}
					}
					if (!d.reverse && d.audio != null) {
						moves.add(new Object[] { ch, d.audio, prev, cur });
					}
				}
				if (d.recording) {
					d.recorder.write(own);
				}
				if (d.endReached) {
					d.endReached = false;
					ended.add(ch);
				}
			}
			if (capturing) {
				mixdown.write(mix);
				mixLevels = mixdown.levels.clone();
			}
		}
		if (!hasListeners("notifyCallbackListener")) {
			return;
		}
		for (Object[] m : moves) {
			Audio audio = (Audio) m[1];
			double tempo = audio.frames() > 0 ? bpm(audio) : 0;
			for (long beat : tempo == 0 ? new ArrayList<Long>() : audio.beats(tempo)) {
				if (beat > (double) m[2] && beat <= (double) m[3]) {
					notify((int) m[0], UM_NOTIFY_BEAT, beat);
				}
			}
		}
		for (int ch : ended) {
			notify(ch, UM_NOTIFY_SYSTEM, (long) decks[ch].end);
		}
	}

	private static void notify(int ch, int type, long posMs) {
		try {
			PlayerNative.NotificationCallback(ch, type, posMs);
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "Notification listener failed", e);
		}
	}

	// ---- CD: a drive is a folder of audio files ----

	/**
	 * @return the drive's audio files in name order, or null when it is not a configured drive or
	 *         holds no audio
	 */
	private static File[] cdFiles(String drive) {
		if (cdDrives() == null || !cdDrives().contains(drive)) {
			return null;
		}
		File[] files = new File(drive).listFiles(f -> f.isFile()
				&& Arrays.asList(AUDIO_TYPES.split("\\|")).contains(f.getName().replaceAll(".*\\.", "").toLowerCase()));
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		return files;
	}

	private static long lengthMs(File f) {
		try {
			AudioFileFormat a = AudioSystem.getAudioFileFormat(f);
			return (long) (a.getFrameLength() * 1000.0 / a.getFormat().getFrameRate());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @return the freedb disc id and the cddb query of the tracks, with a lead-in of 150 frames
	 */
	private static String[] cddb(File[] files) {
		StringBuilder offsets = new StringBuilder();
		long frame = 150;
		int checksum = 0;
		for (File f : files) {
			offsets.append(' ').append(frame);
			for (long s = frame / 75; s > 0; s /= 10) {
				checksum += s % 10;
			}
			frame += lengthMs(f) * 75 / 1000;
		}
		long seconds = frame / 75;
		String id = String.format("%08x", ((checksum % 0xff) << 24) | ((seconds - 2) << 8) | files.length);
		return new String[] { id, "cddb query " + id + " " + files.length + offsets + " " + seconds };
	}

	public static long GetCDInfo(byte[] drive, IntBuffer trackCount, int size, ByteBuffer discID, int size2, ByteBuffer cddbQuery,
			int size3) {
		File[] files = cdFiles(new String(drive));
		if (files == null) {
			return UM_NOCDFOUND;
		}
		String[] cddb = cddb(files);
		trackCount.put(0, files.length);
		discID.put(0, cddb[0].getBytes());
		cddbQuery.put(0, cddb[1].getBytes());
		return UM_SUCCESS;
	}

	public static String[] getCDTracks(String drive, boolean withLength) {
		File[] files = cdFiles(drive);
		if (files == null) {
			return null;
		}
		String[] tracks = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			tracks[i] = files[i].getName() + (withLength ? " (" + lengthMs(files[i]) + " ms)" : "");
		}
		return tracks;
	}

	/**
	 * @param address drive/discid/track number, the track counted from 1
	 * @return the track's file, or null when no such disc is in a drive
	 */
	private static String cdTrack(String address) {
		String[] parts = address.split("/");
		int n = Integer.parseInt(parts[parts.length - 1]);
		File[] files = cdFiles(address.substring(0, address.lastIndexOf('/', address.lastIndexOf('/') - 1)));
		if (files == null || n < 1 || n > files.length || !cddb(files)[0].equals(parts[parts.length - 2])) {
			return null;
		}
		return files[n - 1].getPath();
	}

	// ---- video: GIF files ----

	private static long loadVideo(int ch, String file, String path) {
		List<BufferedImage> frames = new ArrayList<BufferedImage>();
		List<Long> ends = new ArrayList<Long>();
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(in);
			BufferedImage canvas = null;
			long t = 0;
			for (int i = 0; i < reader.getNumImages(true); i++) {
				BufferedImage frame = reader.read(i);
				IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode at = (IIOMetadataNode) meta.getElementsByTagName("ImageDescriptor").item(0);
				IIOMetadataNode control = (IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0);
				int x = Integer.parseInt(at.getAttribute("imageLeftPosition"));
				int y = Integer.parseInt(at.getAttribute("imageTopPosition"));
				if (canvas == null) {
					canvas = new BufferedImage(x + frame.getWidth(), y + frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
				}
				BufferedImage shown = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
				canvas.createGraphics().drawImage(frame, x, y, null);
				shown.createGraphics().drawImage(canvas, 0, 0, null);
				frames.add(shown);
				int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
				t += delay > 0 ? delay : 100;
				ends.add(t);
			}
		} catch (Exception e) {
			return failed(ch, missing(path));
		}
		return frames.isEmpty() ? failed(ch, UM_UNSUPPORTED_FILE_FORMAT) : onDeck(ch, false, d -> {
			d.load(file, null, ends.get(ends.size() - 1));
			d.frames = frames;
			d.frameEnds = ends.stream().mapToLong(Long::longValue).toArray();
			return UM_SUCCESS;
		});
	}

	public static long setImageBuffer(int ch, int index, ByteBuffer buffer) {
		return onDeck(ch, false, d -> {
			d.imageBuffers.put(index, buffer);
			return UM_SUCCESS;
		});
	}

	/**
	 * Writes the frame at the deck's position as RGBA into the first registered buffer that holds
	 * it.
	 */
	public static long getVideoFrame(int ch, VideoFrameInfo info) {
		return onDeck(ch, true, d -> {
			if (d.frames == null) {
				return UM_UNSPECIFIED_ERROR;
			}
			if (d.imageBuffers.isEmpty()) {
				return UM_QTIMAGEBUFFER_MISSING;
			}
			int i = 0;
			double p = d.position();
			while (i < d.frameEnds.length - 1 && d.frameEnds[i] <= p) {
				i++;
			}
			BufferedImage frame = d.frames.get(i);
			int w = frame.getWidth(), h = frame.getHeight();
			for (Map.Entry<Integer, ByteBuffer> e : d.imageBuffers.entrySet()) {
				ByteBuffer b = e.getValue();
				if (b.capacity() >= w * h * 4) {
					if (!d.videoLock.tryLock()) {
						// Another thread holds the frame buffers (enterVideoFrame): leave them as they are.
						info.setNewImage(false);
						return UM_SUCCESS;
					}
					try {
						for (int k = 0; k < w * h; k++) {
							int argb = frame.getRGB(k % w, k / w);
							for (int shift = 0; shift < 4; shift++) {
								b.put(k * 4 + shift, (byte) (argb >>> (shift == 3 ? 24 : 16 - 8 * shift)));
							}
						}
					} finally {
						d.videoLock.unlock();
					}
					info.setBufferIndex(e.getKey());
					info.setWidth(w);
					info.setHeight(h);
					info.setNewImage(i != d.lastFrame);
					d.lastFrame = i;
					return UM_SUCCESS;
				}
			}
			return UM_QTIMAGEBUFFER_SIZE;
		});
	}

	/**
	 * Holds the deck's frame buffers: getVideoFrame of another thread leaves them alone until
	 * leaveVideoFrame.
	 */
	public static long enterVideoFrame(int ch) {
		long ret = onDeck(ch, false, d -> UM_SUCCESS);
		if (ret == UM_SUCCESS) {
			decks[ch].videoLock.lock();
		}
		return ret;
	}

	public static long leaveVideoFrame(int ch) {
		long ret = onDeck(ch, false, d -> UM_SUCCESS);
		if (ret == UM_SUCCESS && decks[ch].videoLock.isHeldByCurrentThread()) {
			decks[ch].videoLock.unlock();
		}
		return ret;
	}
}
