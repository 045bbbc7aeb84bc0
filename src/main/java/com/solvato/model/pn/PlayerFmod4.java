/*
 * Wraps a native audio engine, reached through PlayerNative and a per-slot Gotcha player, behind
 * Player_IF. Each instance drives one engine player slot, chosen by playerID, through load, play,
 * seek, pitch, loop and effects calls. Static methods hold engine-wide state: engine setup, master
 * EQ, the sampler, mixdown recording, file analysis and soundcard lists. Most methods check
 * MODEL_OFF first and return a fixed neutral value without calling native code. Each instance
 * built with the model on starts a scheduled task that publishes playback time to a JavaFX
 * property; cleanUp cancels it and, the first time, shuts the engine down and sets MODEL_OFF.
 */
package com.solvato.model.pn;

import com.solvato.id3.CDDrive;
import com.solvato.id3.CDInfo;
import com.solvato.id3.CDTrack;
import com.solvato.model.Player_IF;
import com.solvato.model.pn.mixdownformat.MixdownFormat;
import com.solvato.model.pn.mixdownformat.MixdownFormats;
import com.solvato.util.UMBufferUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.property.SimpleLongProperty;

import model.PlayerNative;
import model.VideoFrameInfo;
import model.playernative.gotcha.GException;
import model.playernative.gotcha.GFeature;
import model.playernative.gotcha.GPlayer;
import model.playernative.gotcha.GPositionGranularity;
import model.playernative.gotcha.Gotcha;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Also a NotificationListener: loadFile registers the instance for native notifications only when
 * the system property solvato.beatbuttons is "true", and notifyPlayerNativeEvent forwards BEAT
 * events to the beat observer.
 */
public class PlayerFmod4 extends Player_IF implements NotificationListener {
	/**
	 * Engine player slot IDs that callers pass as channelID. The constructor stores the value as
	 * playerID, and it becomes the first argument of every per-player native call and the key of
	 * the static scratching maps.
	 */
	public static final int PLAYER1_ID = 1;
	public static final int PLAYER2_ID = 2;
	public static final int PLAYER3_ID = 3;
	public static final int PLAYER4_ID = 4;
	public static final int PLAYER3_ID_PREVIEWPLAYER = 5;
	public static final int PLAYER4_ID_MICROPHONE = 6;
	public static final int PLAYER5_ID_INPUT_1 = 7;
	public static final int PLAYER6_ID_INPUT_2 = 8;
	public static final int PLAYER = 9;
	/**
	 * Defaults in milliseconds. initAudioEngine substitutes them when it is passed -1 for
	 * outputLatency or inputLatency.
	 */
	public static final int DEFAULT_OUTPUT_LATENCY = 20;
	public static final int DEFAULT_INPUT_LATENCY = 60;
	/**
	 * Milliseconds between the end of one polling run and the start of the next, because
	 * startTimePolling uses scheduleWithFixedDelay rather than a fixed rate.
	 */
	private static final long TIME_POLLING_RATE = 55;

	// This is a property so we can bind properties to it
	public SimpleLongProperty timeViewProperty() {
		return timeView;
	}

	// This skips the property and gives you the actual value directly
	public long getTimeView() {
		return timeView.get();
	}

	// This sets the actual value in the property
	public void setTimeView(long timeView) {
		this.timeView.set(timeView);
	}

	/**
	 * Single-thread scheduler created by the constructor only when the model is on, so it and
	 * timePollingFuture stay null for players built with MODEL_OFF set. Its thread factory also
	 * stores the created thread in timePollingThread.
	 */
	private ScheduledExecutorService executor;
	
	/**
	 * Backing value for timeViewProperty. TimePollingService writes it on the JavaFX thread, so
	 * bindings to it update there. It holds 0 until the first poll runs.
	 */
	private SimpleLongProperty timeView = new SimpleLongProperty(0);

	private Thread timePollingThread;

	/**
	 * Handle returned by scheduleWithFixedDelay. stopTimePolling cancels it, which ends the
	 * repeating schedule.
	 */
	private ScheduledFuture<?> timePollingFuture;

	/**
	 * Set by cleanUpStatic. cleanUp checks it so that the native engine cleanup runs only through
	 * the first player cleaned up.
	 */
	public static boolean hasCleanUped = false;
	/**
	 * One-int result buffer shared by calcSongLength and getSongLength. Both are static
	 * synchronized on the class, so their native writes and reads of this buffer do not
	 * interleave.
	 */
	private static IntBuffer _songLength = UMBufferUtils.newIntBuffer(1);
	/**
	 * Result slot for calcReplayGain only. It is reset to 0 before each native call.
	 */
	private static FloatBuffer _replayGain = UMBufferUtils
			.newFloatBuffer(1);
	/**
	 * Created on first use by calcBPM or calcBPM2 and reused afterwards. Both methods are static
	 * synchronized.
	 */
	private static FloatBuffer _bpmValue = null;

	/**
	 * Passed with the output latency to SetBufferSizesMS. That call happens only inside
	 * initAudioEngine while the engine is not yet initialized, so changing this later does not
	 * resize a running engine.
	 */
	private static int audioStreamBufferSizeInMS = 10000;
	/**
	 * These statics record the settings of the last initAudioEngine call, after its null and -1
	 * defaults have been applied.
	 */
	private static int outputLatency = DEFAULT_OUTPUT_LATENCY;
	private static int inputLatency = DEFAULT_INPUT_LATENCY;
	private static MixerQuality mixerQuality = MixerQuality.MIXER_QUALITY_NORMAL;
	private static TimeStretchingQuality timestretchingQuality = TimeStretchingQuality.TIMESTRETCHING_QUALITY_COMPROMISE;
	private static Frequency frequency = Frequency.FREQUENCY_44100;
	private static ScratchingQuality scratchingQuality = ScratchingQuality.SCRATCHING_QUALITY_NORMAL;
	private static BPMCalculationMethod bpmmethod = BPMCalculationMethod.BPM_STANDARD;
	private static int preferredASIODriver = 0;

	/**
	 * Per-player running scratch positions, keyed by playerID and shared by all instances. This
	 * map holds milliseconds for setVirtualVelocity_relative; the next holds microseconds for
	 * setVirtualVelocity_relativeMicroSeconds. setVirtualVTMode(0) reseeds both from the current
	 * time.
	 */
	private static Map<Integer, Long> scratchingPositionMap = new HashMap<Integer, Long>();
	private static Map<Integer, Long> scratchingPositionMapMicroSeconds = new HashMap<Integer, Long>();
	/**
	 * Wall-clock millisecond time of each player's last setVirtualVTMode call. It is used to skip
	 * reseeding the scratch positions when mode changes come less than 10 ms apart.
	 */
	private static Map<Integer, Long> vtModeChangeTimeMap = new HashMap<Integer, Long>();

	/**
	 * Centre frequencies in Hz, 31 entries. createMasterEqualizer adds one master EQ band per
	 * entry in this order, so array index i is band i for setMasterEQBand.
	 */
	private static int[] masterEQFrequencies = { 20, 25, 32, 40, 50, 63, 80,
			100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600,
			2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000,
			20000, };
	private static boolean masterEffectsEqualizerEnabled = true;

	/**
	 * Created on first use by GetSamplePosition. The next field is likewise created on first use
	 * by GetSampleLength.
	 */
	private static IntBuffer _samplePosition;
	private static IntBuffer sampleLength;
	/**
	 * Left and right mixdown recording levels. MixDown_getLevels returns this same buffer on every
	 * call, so a caller's reference shows the latest values.
	 */
	private static IntBuffer _mixrecording_levels = UMBufferUtils.newIntBuffer(2);
	/**
	 * Left and right master output levels, filled in place and returned by getMasterLevels.
	 */
	private static IntBuffer _masterLevels = UMBufferUtils.newIntBuffer(2);

	/**
	 * -1 means the soundcards have not been counted yet. loadFile counts them once, and
	 * getSoundcards and getSoundcardsStatic overwrite the count with the size of their own result.
	 */
	private static int soundcardsCount = -1;


	private static SoundSystem soundSystem = SoundSystem.AUTODETECT;
	/**
	 * Range used to fold values in getBPM and passed to the native beat setup. The precision is
	 * stored as its id rather than as the enum.
	 */
	private static BPMCalculationRange bpmRange = BPMCalculationRange.BPM_STANDARD;
	private static int bpmPrecisionMode = BPMAnalysisPrecision.MEDIUM.id;
	/**
	 * Both extension sets are filled on first request and kept for the rest of the process.
	 */
	private static TreeSet<String> supportedVideoFileTypes;
	private static TreeSet<String> supportedAudioFileTypes;
	/**
	 * Looked up from the Gotcha system by playerID in the constructor. It stays null when that
	 * lookup throws or the model is off. setTime, getPosition, setTimeStretching and the
	 * microsecond velocity calls go through it.
	 */
	private GPlayer gotchaPlayer;
	/**
	 * Changed only by setReverse, and only after playReverse reports success.
	 */
	private boolean reverse = false;

	/**
	 * The single beat observer. addBeatCallbackListener replaces it, and beatDetected calls it
	 * with this player and its playerID.
	 */
	private Observer beatCallbackListener = null;
	/**
	 * Path of the loaded file, or null. Only a successful loadFile sets it, and a failed loadFile
	 * or a successful unload clears it. isFileLoaded, pitch and pitchEx depend on it.
	 */
	private String file;
	private int playerID;
	private PlayerGroups playerGroups;
	private VideoFrameInfo videoFrameInfo;
	private boolean isPitchActive = true;
	/**
	 * Together with playingStartedTime this drives getPlayDuration. play and pause(false) reset
	 * the start time, while stop and pause(true) set isPausing and zero the start time.
	 */
	private boolean isPausing = false;
	private long playingStartedTime;
	/**
	 * Last mode accepted by setVirtualVTMode. Relative microsecond scratching requires it to be 0.
	 */
	private double virtualVTMode = 1;

	/**
	 * Pitch in percent, starting at 100. pitchBendUp and pitchBendDown add to or subtract from it,
	 * and pitch updates it only after a successful native call.
	 */
	private double pitchLevel = 100;
	private double timeStretchingLevel = 100;
	private int frameSearchLength = 100;
	private long cuePoint = 0;
	/**
	 * Output indices passed to PlayerNative.Load. loadFile resets either one to 0 when it is not
	 * below the soundcard count.
	 */
	private int mainsoundcard = 1;
	private int monitorsoundcard = 1;
	private int recordingDevice = 0;
	/**
	 * Last requested EQ values. They are kept while a band is killed so that un-killing can send
	 * them again.
	 */
	private int eqHigh = 5000;
	private int eqMid = 5000;
	private int eqLow = 5000;
	/**
	 * Track length in milliseconds, as getPosition and setPosition use it. It is read once after a
	 * successful load, 0 after a failed load or an unload, and -1 if the native length query
	 * failed.
	 */
	private long length;
	/**
	 * While true, setMainVolume skips the native volume call.
	 */
	private boolean muteOn = false;
	private boolean isFrameSearching;
	/**
	 * Per-instance buffers that native getters fill in place. getMainVolume and getMonitorVolume
	 * share _intBuffer.
	 */
	private IntBuffer _levels;
	private FloatBuffer _bpm;
	private IntBuffer _position;
	private IntBuffer _length;
	private IntBuffer _intBuffer = UMBufferUtils.newIntBuffer(1);
	/**
	 * Playback time read right after the last frameSearch. setCuePointFromFrameSearch uses it as
	 * the cue point.
	 */
	private long frameSearchPoint;
	private boolean delayOn = true;
	private boolean flangerOn = false;
	private boolean cutOffOn = false;
	private boolean resonanceOn = false;
	private int cutOffValue = 10000;
	private int resonanceValue = 0;
	/**
	 * These mirror the last successful enableHighPass and enableLowPass calls. setCutOff reads
	 * them to decide whether it must enable the filters first.
	 */
	private boolean highPassEnabled = false;
	private boolean lowPassEnabled = false;

	/**
	 * Same as the two-argument constructor with the player group left unset.
	 */
	public PlayerFmod4(int channelID) {
		this(channelID, PlayerGroups.PLAYER_GROUP_UNSET);
	}

	/**
	 * The native buffers are allocated before startTimePolling because the first poll is scheduled
	 * with zero delay and reads _position through getTime.
	 */
	public PlayerFmod4(final int channelID, final PlayerGroups playerGroups) {
		this.playerID = channelID;
		this.playerGroups = playerGroups;

		logger.info("Creating new player " + channelID);
		if (!MODEL_OFF) {
			this._createCommands();
		}

		this._levels = UMBufferUtils.newIntBuffer(2);
		this._length = UMBufferUtils.newIntBuffer(1);
		this._position = UMBufferUtils.newIntBuffer(1);
		this._bpm = UMBufferUtils.newFloatBuffer(1);

		if (!MODEL_OFF) {
			try {
				// A failed lookup is only logged, so the player is still built with gotchaPlayer
				// null.
				gotchaPlayer = Gotcha.GetGotchaSystemInstance().retrievePlayerByID(this.playerID);
			} catch (GException e) {
				logger.log(Level.WARNING, "", e);
			}
			// Daemon thread, so the polling thread does not keep the JVM alive. It is named after
			// the channel.
			executor = Executors.newSingleThreadScheduledExecutor(r -> {
				timePollingThread = new Thread(r, "Time polling " + channelID);
				timePollingThread.setDaemon(true);
				return timePollingThread;
			});
			startTimePolling();
		}
	}
	
	/**
	 * Schedules TimePollingService with no initial delay. Each run only queues work on the JavaFX
	 * thread, so the delay covers the queuing, not the time read.
	 */
	private void startTimePolling() {
		timePollingFuture = executor.scheduleWithFixedDelay(
				new TimePollingService(), 0L, TIME_POLLING_RATE, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * cancel(true) stops further runs and interrupts a run in progress. Time updates already
	 * queued with Platform.runLater still execute.
	 */
	private void stopTimePolling() {
		timePollingFuture.cancel(true);
	}

	/**
	 * Builds the player and then loads the file. A failed load does not throw; the player is
	 * simply left without a file.
	 */
	public PlayerFmod4(final int channelID, final String filename,
			final PlayerGroups playerGroups) {
		this(channelID, playerGroups);
		loadFile(filename);

	}

	public PlayerFmod4(final int channelID, final String filename) {
		this(channelID, filename, PlayerGroups.PLAYER_GROUP_UNSET);
	}

	public static int getAudioStreamBufferSizeInMS() {
		return audioStreamBufferSizeInMS;
	}

	/**
	 * The new size is used only by a later initAudioEngine call that actually performs native
	 * setup.
	 */
	public static void setAudioStreamBufferSizeInMS(
			int audioStreamBufferSizeInMS) {
		PlayerFmod4.audioStreamBufferSizeInMS = audioStreamBufferSizeInMS;
	}

	public static SoundSystem getSoundSystem() {
		return soundSystem;
	}

	public static int getOutputLatency() {
		return outputLatency;
	}

	/**
	 * Latency in MS for microphone, input[1], input[2]
	 * @return
     */
	public static int getInputLatency() {
		return inputLatency;
	}

	/**
	 * Returns an array of length 2 containing the min and max possible volume (from - to)
	 * @return
     */
	private static int[] getMainVolumeRange() {
		if (!MODEL_OFF) {
			// Expects the native reply as two comma-separated integers, for example "0,100". A
			// reply with no comma or with non-numeric parts makes the indexing or parseInt throw.
			String[] rangeStr = PlayerNative.Command("GetVolumeRange()").split(
					",");
			int[] range = new int[2];
			range[0] = Integer.parseInt(rangeStr[0]);
			range[1] = Integer.parseInt(rangeStr[1]);
			return range;
		} else {
			return new int[] { 0, 100 };
		}
	}

	/**
	 * SetupBeatOptions
	 */
	public static boolean setupBeatOptions(BPMCalculationRange bpmRange,
			BPMAnalysisPrecision precision, BPMCalculationMethod method) {
		// A null argument keeps the previously stored value, so a caller can change one option and
		// keep the other two.
		if (MODEL_OFF) {
			return true;
		}

		if (bpmRange != null) {
			PlayerFmod4.bpmRange = bpmRange;
		}

		if (precision != null) {
			PlayerFmod4.bpmPrecisionMode = precision.id;
		}
		
		if (method != null) {
			PlayerFmod4.bpmmethod  = method;
		}

		try {
			// The last argument is true only for BPM_STRAIGHT. If the loaded native library lacks
			// this newer call, the catch falls back to setupBeatOptions, which takes no method
			// flag.
			long ret = PlayerNative.setupBeatOptionsEx(bpmPrecisionMode,
					PlayerFmod4.bpmRange.from, PlayerFmod4.bpmRange.to, bpmmethod==BPMCalculationMethod.BPM_STRAIGHT);
			
			if (ret == PlayerNative.UM_SUCCESS) {
				return true;
			} else {
				logger.warning("Can't set beat options -> ERROR-CODE: " + ret);
				return false;
			}
		} catch (UnsatisfiedLinkError ex) {
			try {
				long ret = PlayerNative.setupBeatOptions(bpmPrecisionMode,
						PlayerFmod4.bpmRange.from, PlayerFmod4.bpmRange.to);

				if (ret != PlayerNative.UM_SUCCESS) {
					logger.warning("Can't set beat options -> ERROR-CODE: "
							+ ret);
				// This failure return covers any non-success code from the older call.
				return false;
				}
			} catch (UnsatisfiedLinkError ex2) {
				logger.warning("PlayerNative without setupBeatOptions");
				return false;
			}
			// Reaching this point means the older call succeeded, so the result is true even
			// though the calculation method could not be passed.
			logger.warning("PlayerNative without setupBeatOptionsEx");
			return true;
		}
	}

	/**
	 * Returns 0 both on native failure and with the model off, so callers cannot tell either case
	 * apart from a zero length.
	 */
	public static synchronized long calcSongLength(final String file) {
		if (MODEL_OFF) {
			return 0;
		}
		long ret = PlayerNative.CalcSongLength(file, _songLength, 1);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.info("Couldn't calc song length for " + file
					+ " -> ERROR-CODE: " + ret);
			return 0;
		}
		return _songLength.get(0);
	}

	public static synchronized float calcReplayGain(final String file,
			NativeSwingSetter nativeSwingSetter, final IntBuffer stopIt) {
		if (MODEL_OFF) {
			return 0.0f;
		}
		logger.info("CalcReplayGain for " + file);
		// Cleared before the call so the slot does not still hold the previous file's gain.
		// Failure returns 0 rather than the slot value.
		_replayGain.put(0, 0.0f);
		long ret = PlayerNative.CalcReplayGainUnicode(file, _replayGain, 1,
				nativeSwingSetter, stopIt);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't calc ReplayGain for " + file
					+ " -> ERROR-CODE: " + ret);
			return 0;
		}
		
		logger.fine("ReplayGain = "+_replayGain.get(0));
		return _replayGain.get(0);
	}

	/**
	 * On native failure this throws PlayerNativeException carrying the error code, whereas
	 * calcBPM2 returns -1. It passes null where calcBPM2 passes its beat event list.
	 */
	public static synchronized float calcBPM(final String file,
			NativeSwingSetter nativeSwingSetter, final IntBuffer stopIt)
			throws PlayerNativeException {
		if (MODEL_OFF) {
			return 0.0f;
		}
		logger.info("CalcBPM for " + file);
		if (_bpmValue == null) {
			_bpmValue = UMBufferUtils.newFloatBuffer(1);
		}
		_bpmValue.put(0, 0.0f);

		long ret = PlayerNative.CalcBPMUnicode(file, _bpmValue, 1,
				nativeSwingSetter, stopIt, bpmPrecisionMode, null);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't calc bpm value for file " + file
					+ " -> ERROR-CODE: " + ret);
			throw new PlayerNativeException(ret);
		}
		return _bpmValue.get(0);
	}

	/**
	 * The caller's beatevents list is handed to the native analysis together with the shared BPM
	 * slot. It returns -1 on native failure and 0 with the model off.
	 */
	public static synchronized float calcBPM2(final String file,
			NativeSwingSetter nativeSwingSetter, final IntBuffer stopIt, ArrayList<BeatEvent> beatevents) {
		if (MODEL_OFF) {
			return 0.0f;
		}
		logger.info("CalcBPM for " + file);
		if (_bpmValue == null) {
			_bpmValue = UMBufferUtils.newFloatBuffer(1);
		}
		_bpmValue.put(0, 0.0f);

		long ret = PlayerNative.CalcBPMUnicode(file, _bpmValue, 1,
				nativeSwingSetter, stopIt, bpmPrecisionMode, beatevents);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't calc bpm value for file " + file
					+ " -> ERROR-CODE: " + ret);
			return -1;
		}
		return _bpmValue.get(0);
	}

	/**
	 *
	 * @param file
	 * @param thresholdInPercent	0..1
	 * @return
     */
	public static synchronized IntBuffer calcSilenceOld(final String file, final float thresholdInPercent) {
		// Only entry 0 is ever filled, from the integer reply of the CalcSilence command; entry 1
		// stays -1. A non-integer reply leaves entry 0 at -1 and is logged. With the model off,
		// the buffer is returned before either entry is set.
		IntBuffer _silenceBuffer = UMBufferUtils.newIntBuffer(2);
		if (MODEL_OFF) {
			return _silenceBuffer;
		}
		logger.info("CalcSilence for " + file);
		_silenceBuffer.put(0, -1);
		_silenceBuffer.put(1, -1);
		String ms = PlayerNative.Command("CalcSilence(" + file + ","
				+ thresholdInPercent + ")");
		try {
			_silenceBuffer.put(0, Integer.valueOf(ms));
		} catch (NumberFormatException e) {
			logger.log(Level.WARNING, "Couldn't calc silence. silence=" + ms
					+ " - file=" + file, e);
		}
		return _silenceBuffer;
	}

	/**
	 * Builds a new sorted union on each call, so extensions in both lists, such as "lnk", appear
	 * once. Changes to the result do not reach the cached sets.
	 */
	public static AbstractSet<String> getSupportedFileTypes() {
		AbstractSet<String> fileTypes = new TreeSet<String>(getSupportedAudioFileTypes());
		fileTypes.addAll(getSupportedVideoFileTypes());
		return fileTypes;
	}

	/**
	 * The native reply is a "|"-separated extension list, for example "mp3|wav". "lnk" and "m3u"
	 * are added only when that reply is non-empty. A first call made with the model off caches an
	 * empty set for good.
	 */
	public static AbstractSet<String> getSupportedAudioFileTypes() {
		if (supportedAudioFileTypes == null) {
			supportedAudioFileTypes = new TreeSet<String>();
			if (!MODEL_OFF) {
				String files = PlayerNative.GetSupportedAudioFiles();
				if (files != null && files.length() > 0) {
					supportedAudioFileTypes.addAll(Arrays.asList(files
							.split("\\|")));
					supportedAudioFileTypes.add("lnk");
					supportedAudioFileTypes.add("m3u");
				}
			}
		}
		return supportedAudioFileTypes;
	}

	/**
	 * Same caching as the audio list, with "lnk" as the only extra entry.
	 */
	public static AbstractSet<String> getSupportedVideoFileTypes() {
		if (supportedVideoFileTypes == null) {
			supportedVideoFileTypes = new TreeSet<String>();
			if (!MODEL_OFF) {
				String files = PlayerNative.GetSupportedVideoFiles();
				if (files != null && files.length() > 0) {
					supportedVideoFileTypes.addAll(Arrays.asList(files
							.split("\\|")));
					supportedVideoFileTypes.add("lnk");
				}
			}
		}
		return supportedVideoFileTypes;
	}

	public static boolean isSupportedVideoFileType(String extension) {
		return getSupportedVideoFileTypes().contains(extension);
	}

	public static boolean setDebug(boolean debug) {
		return !MODEL_OFF && PlayerNative.SetDebug(debug) == PlayerNative.UM_SUCCESS;
	}

	public static String debug(String debug) {
		if (!MODEL_OFF) {
			return PlayerNative.Command(debug);
		} else {
			return "MODEL OFF!";
		}
	}

	/**
	 * Copies length bytes starting offset bytes past the buffer's current position, then restores
	 * that position. The bytes are decoded with the platform default charset.
	 */
	public static String toString(ByteBuffer buffer, int offset, int length) {
		byte[] bytes = new byte[length];
		int position = buffer.position();
		buffer.position(position + offset);
		buffer.get(bytes, 0, length);
		buffer.rewind();
		buffer.position(position);
		return new String(bytes);
	}

	/**
	 * A null reply falls back to the inherited Player_IF.getCDDrives. Otherwise each
	 * comma-separated entry becomes a CDDrive with an empty second argument.
	 */
	public static Vector<CDDrive> getCDDrives() {
		Vector<CDDrive> cdDrives = new Vector<CDDrive>(2);
		String cds = PlayerNative.Command("GetCDDrives()");
		if (cds == null) {
			return Player_IF.getCDDrives();
		}
		String a_cds[] = cds.split(",");
		for (String cdDrive : a_cds) {
			cdDrives.add(new CDDrive(cdDrive, ""));
		}

		return cdDrives;
	}

	public static String[] getASIODrivers() {
		if (MODEL_OFF) {
			return new String[] { "AutoDetect - No ASIO Drivers" };
		}
		String soundcardsStr = PlayerNative.GetASIODrivers();
		logger.info("Soundcards " + soundcardsStr);
		return soundcardsStr.split(",");
	}

	/**
	 * An UnsatisfiedLinkError means the loaded native library lacks this method. The next method
	 * handles it the same way, by logging, and this one also reports false.
	 */
	public static boolean isASIOSupported() {
		try {
			return PlayerNative.IsASIOSupported();
		} catch (UnsatisfiedLinkError e) {
			logger.log(Level.WARNING, "", e);
			return false;
		}
	}

	public static void setPreferredASIODriver(int driver) {
		try {
			PlayerNative.SetPreferredASIODriver(driver);
		} catch (UnsatisfiedLinkError e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	/**
	 * Splits the native list on commas that are not escaped by a backslash, then removes the
	 * escapes. For example, A\,B,C gives "A,B" and "C". Empty fields are dropped because each
	 * match needs at least one character.
	 */
	public static String[] getSoundcardsStatic() {
		if (MODEL_OFF) {
			return new String[] { "AutoDetect - No Sound" };
		}
		String soundcardsStr = PlayerNative.GetSoundcards();
		List<String> sl=new ArrayList<String>();
		Pattern csvPattern = Pattern.compile("([^,\\\\]|\\\\.)+");
		Pattern unescapePattern = Pattern.compile("\\\\(.)");
		Matcher matcher = csvPattern.matcher(soundcardsStr);
		while (matcher.find()) {
			String match = matcher.group();
			match = unescapePattern.matcher(match).replaceAll("$1");
			sl.add(match);
		}
		String[] s = new String[sl.size()];
		for (int i=0;i<sl.size();i++){
			s[i]=sl.get(i);
		}
		// Records the count so a later loadFile can range-check soundcard indices without another
		// query.
		soundcardsCount = s.length;
		return s;

	}


	/**
	 * Parses comma-separated "id|card" pairs, for example "3|1,4|1", into 3→1 and 4→1. An entry
	 * without "|" makes substring throw and is skipped with a warning; a non-numeric part is
	 * skipped likewise. A repeated id keeps its last card.
	 */
	public static Map<Integer, Integer> getSoundcardsIndexStatic() {
		Map<Integer, Integer> sCardsIndex = new HashMap<Integer, Integer>();
		if (MODEL_OFF) {
			return sCardsIndex;
		}
		String soundcardsStr = PlayerNative.GetSoundcardsIndex();
		logger.info("Soundcards " + soundcardsStr);
		if (soundcardsStr != null && soundcardsStr.length() > 0) {
			String[] sCards = soundcardsStr.split(",");
			for (String s : sCards) {
				int index = s.indexOf("|");
				try {
					String id = s.substring(0, index);
					String card = s.substring(index + 1);
					try {
						sCardsIndex.put(Integer.valueOf(id),
								Integer.valueOf(card));
					} catch (NumberFormatException e) {
						logger.log(Level.WARNING, "", e);
					}
				} catch (StringIndexOutOfBoundsException e) {
					logger.log(Level.WARNING, "", e);
				}
			}
			return sCardsIndex;
		} else {
			return sCardsIndex;
		}
	}

	/**
	 * Filters all soundcards and returns IDs of found Soundcards
	 *
	 * @return
	 */
	public static Integer[] getAllowedSoundcardIDsStatic() {

		if (MODEL_OFF) { // If model was loaded in view mode
			return new Integer[] { 0 };
		}

		// Keys are visited in HashMap iteration order. For the editions tested first, only the
		// last channel seen before each change of soundcard ID is kept, plus the final one. Every
		// other edition keeps every channel ID.
		Map<Integer, Integer> soundcardIDs = getSoundcardsIndexStatic();
		List<Integer> allowedChannelIDs = new ArrayList<Integer>();

		int lastSoundcardID = 0;
		int lastChannelID = -1;
		for (int channelID : soundcardIDs.keySet()) {
			int currentSoundcardID = soundcardIDs.get(channelID);
			if (isUMBasic() || isUMBasicDemo()) {
				// Example: {1→0, 2→0, 3→1}, visited as 1, 2, 3. At channel 3 the soundcard
				// changes, so 2 is added, and after the loop 3 is added, giving [2, 3]. The other
				// branch gives [1, 2, 3].
				if (lastSoundcardID != currentSoundcardID && lastChannelID != -1) {
					allowedChannelIDs.add(lastChannelID);
				}

			} else {
				if (lastChannelID != -1) {
					allowedChannelIDs.add(lastChannelID);
				}
			}
			lastSoundcardID = currentSoundcardID;
			lastChannelID = channelID;
		}

		if (lastChannelID != -1) {
			allowedChannelIDs.add(lastChannelID);
		}

		return allowedChannelIDs.toArray(new Integer[0]);
	}

	/**
	 * Shuts the native engine down and then sets MODEL_OFF, so every later call on any instance
	 * takes the model-off path. An UnsatisfiedLinkError is logged and the flags are still set.
	 */
	public static void cleanUpStatic() {
		if (!MODEL_OFF) {
			try {
				PlayerNative.cleanupPlayer();
			} catch (UnsatisfiedLinkError e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		hasCleanUped = true;
		MODEL_OFF = true;
	}

	/**
	 * Fetches and parses the whole description on each call, and returns an empty string for a
	 * missing key.
	 */
	public static String getProperty(String prop) {
		Properties p = gd();
		return p.getProperty(prop, "");
	}

	/**
	 * The native description uses ";" between entries. Replacing it with newlines lets
	 * Properties.load read one key=value per line. The text is encoded as windows-1252 before
	 * loading, or with the default charset if that encoding is unavailable.
	 */
	public static Properties gd() {
		if (MODEL_OFF) {
			return new Properties();
		}
		try {
			String description = PlayerNative.GD();
			description = description.replaceAll(";", "\n");
			ByteArrayInputStream bin;
			try {
				bin = new ByteArrayInputStream(
						description.getBytes("windows-1252"));
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.WARNING, "", e);
				bin = new ByteArrayInputStream(description.getBytes());
			}
			Properties props = new Properties();
			try {
				props.load(bin);
			} catch (IOException e) {
				logger.log(Level.WARNING, "", e);
			}
			return props;
		} catch (UnsatisfiedLinkError e) {
			logger.log(Level.WARNING, "", e);
			// An empty Properties when the native method is missing, as with the model off.
			return new Properties();
		}
	}

	/**
	 * Branch order matters, because each isUM… test is a separate native query and the first match
	 * wins. The business checks come first and rely on feature queries to choose between client
	 * and server.
	 */
	public static String getVersionString() {
		if (MODEL_OFF) {
			return "?";
		}

		if (isUMBusiness()) {
			if (isfa(GFeature.FEATUREAVAILABLE_PRIVATE_CLOUD_CLIENT.swigValue())) {
				return "SolvaTo Private Cloud Client";
			} else if (isfa(GFeature.FEATUREAVAILABLE_PRIVATE_CLOUD_SERVER.swigValue())) {
				return "SolvaTo Private Cloud Server";
			} else {
				return "ERROR ?";
			}
		} else if (isUMBusinessDemo()) {
			if (isfa(GFeature.FEATUREAVAILABLE_PRIVATE_CLOUD_CLIENT.swigValue())) {
				return "SolvaTo Private Cloud Client Demo";
			} else if (isfa(GFeature.FEATUREAVAILABLE_PRIVATE_CLOUD_SERVER.swigValue())) {
				return "SolvaTo Private Cloud Server Demo";
			} else {
				return "ERROR ?";
			}
		} else if (isUMBasic()) {
			return "SolvaTo Basic";
		} else if (isUMBasicDemo()) {
			return "SolvaTo Basic Demo";
		} else if (isUMProfessional()) {
			return "SolvaTo Professional";
		} else if (isUMProEntertain()) {
			return "SolvaTo Pro Entertain";
		} else if (isUMProfessionalDemo() || isUMProEntertainDemo()) {
			if (isfa(31)) {
				return "SolvaTo Pro Entertain Demo";
			} else {
				return "SolvaTo Pro Demo";
			}
		} else if (isUMHome()) {
			return "SolvaTo Home";
		} else if (isUMHomeDemo()) {
			return "SolvaTo Home Demo";
		} else if (isUMFree()) {
			return "SolvaTo Free";
		} else {
			return "?";
		}
	}

	public static boolean isUMBasic() {
		return SetJava("1.3", 1);
	}

	public static boolean isUMBasicDemo() {
		return SetJava("1.3", 9);
	}
	
	/**
	 * True when the native SetJava result for the given version string equals n. With the model
	 * off, every edition test therefore reports false.
	 */
	public static boolean SetJava(String version, int n) {
		if (MODEL_OFF) {
			return false;
		}
		return PlayerNative.SetJava(version) == n;
	}

	public static boolean isUMProfessional() {
		return SetJava("1.3", 2);
	}

	public static boolean isUMProEntertain() {
		return SetJava("1.3", 7);
	}
	
	public static boolean isUMProEntertainDemo() {
		return SetJava("1.3", 8);
	}

	public static boolean isUMProfessionalDemo() {
		return SetJava("1.3", 4);
	}

	public static boolean isUMHome() {
		return SetJava("1.3", 5);
	}

	public static boolean isUMHomeDemo() {
		return SetJava("1.3", 10);
	}

	/**
	 * True if either the server or the client variant matches. The demo method below follows the
	 * same rule.
	 */
	public static boolean isUMBusiness() {
		return isUMBusinessServer() || isUMBusinessClient();
	}

	public static boolean isUMBusinessDemo() {
		return isUMBusinessServerDemo() || isUMBusinessClientDemo();
	}

	public static boolean isUMBusinessServer() {
		return SetJava("1.3", 16);
	}

	public static boolean isUMBusinessClient() {
		return SetJava("1.3", 14);
	}

	public static boolean isUMBusinessServerDemo() {
		return SetJava("1.3", 15);
	}

	public static boolean isUMBusinessClientDemo() {
		return SetJava("1.3", 13);
	}

	public static boolean isUMFree() {
		return SetJava("1.3", 3);
	}

	/**
	 * band indexes the bands in the order createMasterEqualizer added them, which is the order of
	 * masterEQFrequencies. A failure is logged and the native code is still returned.
	 */
	public static long setMasterEQBand(int band, int gain, boolean enabled) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long ret = PlayerNative.SetMasterEq(band, gain, enabled);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't set master gain to " + gain
					+ ". error-code=" + ret);
		}
		return ret;

	}

	public static void setMasterVolume(int volume) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetMasterVolume(volume);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't set master gain to " + volume
					+ ". error-code=" + ret);
		}
	}

	public static void setMasterGain(int gain) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetMasterGain(gain);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't set master gain to " + gain
					+ ". error-code=" + ret);
		}
	}

	public static boolean isMasterEffectsEqualizerEnabled() {
		return masterEffectsEqualizerEnabled;
	}

	/**
	 * Creates the master equalizer only when the feature query for id 11 succeeds. Otherwise
	 * UM_SUCCESS is returned without native work.
	 */
	public static long initMaster() {
		long retCode = PlayerNative.UM_SUCCESS;
		if (MODEL_OFF) {
			return retCode;
		}
		if (isfa(11)) {
			retCode *= createMasterEqualizer();
		}
		return retCode;
	}
	
	/**
	 * Id 18 is answered true before any check, even with the model off. A native library without
	 * ISFA makes every other id report false.
	 */
	public static boolean isfa(int faID) {
		if (faID == 18) {
			return true;
		}
		if (MODEL_OFF) {
			return false;
		}
		try {
			return PlayerNative.ISFA(faID);
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}

	/**
	 * For each of the 31 frequencies, adds a band with 0.15f as its second argument, then sets
	 * that band to 5000 and disabled. Each native code is multiplied into ret, which starts at
	 * UM_SUCCESS, and ret is what is returned.
	 */
	public static long createMasterEqualizer() {
		long ret = PlayerNative.UM_SUCCESS;
		if (Player_IF.MODEL_OFF) {
			return ret;
		}
		for (int i = 0; i < 31; i++) {
			ret *= PlayerNative.AddMasterEq(masterEQFrequencies[i], 0.15f);
			if (ret != PlayerNative.UM_SUCCESS) {
				logger.warning("Couldn't add master eq. freq="
						+ masterEQFrequencies[i] + ". error-code=" + ret);
			}
			ret *= PlayerNative.SetMasterEq(i, 5000, false);
			if (ret != PlayerNative.UM_SUCCESS) {
				logger.warning("Couldn't set master eq. band " + i
						+ ". error-code=" + ret);
			}
		}
		return ret;
	}

	public static void ASIOControlPanel() {
		if (MODEL_OFF)
			return;
		long ret = PlayerNative.ASIOControlPanel();
		if (ret != PlayerNative.UM_SUCCESS)
			logger.warning("Error while opening ASIOControlPanel...errorCode="
					+ ret);
	}

	public static synchronized IntBuffer calcSilenceDB(final String file,
			double thresholdIDB) {
		// The dB threshold is clamped before the model check. On native failure both entries are
		// reset to -1, so a caller can test entry 0 against -1.
		IntBuffer _silenceBuffer = UMBufferUtils.newIntBuffer(2);

		thresholdIDB = checkRangeOfSilcenceThreshold(thresholdIDB);

		if (MODEL_OFF) {
			return _silenceBuffer;
		}
		logger.info("CalcSilence for " + file);
		_silenceBuffer.put(0, -1);
		_silenceBuffer.put(1, -1);
		long ret = PlayerNative.CalcSilenceDBUnicode(file, _silenceBuffer,
				_silenceBuffer.capacity(), (float) thresholdIDB);
		if (ret == PlayerNative.UM_SUCCESS) {
			logger.fine("SilencePoint start= " + _silenceBuffer.get(0)
					+ " end=" + _silenceBuffer.get(1));
		} else {
			logger.warning("Couldn't calc silence of file " + file
					+ " ERROR-CODE: " + ret);
			_silenceBuffer.put(0, -1);
			_silenceBuffer.put(1, -1);
		}
		return _silenceBuffer;
	}

	/**
	 * Clamps the threshold to the range -95 to -10 dB. For example, -120 becomes -95.0, -5 becomes
	 * -10.0, and -40 passes through unchanged.
	 */
	public static double checkRangeOfSilcenceThreshold(double thresholdIDB) {
		if (thresholdIDB < -95) {
			thresholdIDB = -95.0;
		} else if (thresholdIDB > -10) {
			thresholdIDB = -10.0;
		}
		return thresholdIDB;
	}

	/**
	 * Initializes Samplerengine on soundcard with soundcarddeviceID
	 * 
	 * @param deviceid
	 *            soundcarddeviceid or 0 for autodetection mode
	 */
	public static long SetupSampler(int deviceid) {
		// With the model off this reports success without setting up the sampler.
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retCode = PlayerNative.SetupSampler(deviceid);
		if (retCode != PlayerNative.UM_SUCCESS) {
			logger.warning("Error while setting up sampler. Error-Code="
					+ retCode);
		} else {
			logger.info("SetupSampler: deviceID=" + deviceid);
		}
		return retCode;
	}

	public static long LoadSample(int slotnr, String filePath) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retCode = PlayerNative.LoadSampleUnicode(slotnr, filePath);
		// UM_WRONGFILENAME is logged like a success and UM_NOSUCHSAMPLESLOT at info level. Every code
		// is returned unchanged.
		if (retCode == PlayerNative.UM_SUCCESS || retCode == PlayerNative.UM_WRONGFILENAME) {
			logger.info("slotNr=" + slotnr + " - file=" + filePath);
			return retCode;
		} else if (retCode == PlayerNative.UM_NOSUCHSAMPLESLOT) {
			logger.info("Error while load sample. slotNr=" + slotnr + ", file="
					+ filePath + ". Error-Code=" + retCode);
			return retCode;
		} else {
			logger.warning("Error while load sample. slotNr=" + slotnr
					+ ", file=" + filePath + ". Error-Code=" + retCode);
			return retCode;
		}
	}
	
	/**
	 * Same outcome handling as LoadSample: a wrong file name is logged like a success, a missing
	 * slot at info level, and the native code is returned unchanged in every case.
	 */
	public static long LoadSampleAdvanced(int slotnr, String filePath, boolean streaming) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retCode = PlayerNative.LoadSampleAdvanced(slotnr, filePath, streaming);
		if (retCode == PlayerNative.UM_SUCCESS || retCode == PlayerNative.UM_WRONGFILENAME) {
			logger.info("slotNr=" + slotnr + " - file=" + filePath);
			return retCode;
		} else if (retCode == PlayerNative.UM_NOSUCHSAMPLESLOT) {
			logger.info("Error while load sample. slotNr=" + slotnr + ", file="
					+ filePath + ". Error-Code=" + retCode);
			return retCode;
		} else {
			logger.warning("Error while load sample. slotNr=" + slotnr
					+ ", file=" + filePath + ". Error-Code=" + retCode);
			return retCode;
		}
	}

	public static long PlaySample(int slotnr, boolean pause) {
		long retCode = PlayerNative.PlaySample(slotnr, pause);
		if (retCode == PlayerNative.UM_SUCCESS) {
			logger.info("slotNr=" + slotnr + " - pause=" + pause);
		} else {
			logger.warning("Error while playing sample. slotNr=" + slotnr
					+ ", pause=" + pause + ". Error-Code=" + retCode);
		}
		return retCode;
	}

	/**
	 * UnloadSamplerSlot
	 * 
	 * @param slotnr
	 *            index (0 = first slot)
	 */
	public static long UnloadSample(int slotnr) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retCode = PlayerNative.UnloadSample(slotnr);
		// UM_NOSUCHSAMPLESLOT is logged at info level, like a success.
		if (retCode == PlayerNative.UM_SUCCESS || retCode == PlayerNative.UM_NOSUCHSAMPLESLOT) {
			logger.info("slotNr=" + slotnr);
		} else {
			logger.warning("Error while unloading sample " + slotnr
					+ ". error-code=" + retCode);
		}
		return retCode;
	}

	public static long SetSampleVolume(int slotnr, int volume) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retcode = PlayerNative.SetSampleVolume(slotnr, volume);
		if (retcode == PlayerNative.UM_SUCCESS) {
			logger.fine("slotNr=" + slotnr + ", volume=" + volume);
		} else {
			logger.warning("Error while setting sample volume. slotNr=" + slotnr
					+ ", volume=" + volume + ". error-code=" + retcode);
		}
		return retcode;
	}

	public static long SetSamplePosition(int slotnr, int position) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retcode = PlayerNative.SetSamplePosition(slotnr, position);
		if (retcode == PlayerNative.UM_SUCCESS) {
			logger.info("slotNr=" + slotnr + ", position=" + position);
		} else {
			logger.warning("Error while setting sample position. error-code="
					+ retcode);
		}
		return retcode;
	}

	public static long SetSampleMode(int slotnr, boolean loop) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retcode = PlayerNative.SetSampleMode(slotnr, loop);
		if (retcode == PlayerNative.UM_SUCCESS) {
			logger.info("slotNr=" + slotnr + ", loop=" + loop);
		} else {
			logger.warning("Error while setting sample mode. error-code="
					+ retcode);
		}
		return retcode;
	}
	
	/**
	 * If the native library lacks SetSampleModeEx, the error is logged at info level and 0L is
	 * returned.
	 */
	public static long SetSampleModeEx(int slotnr, boolean loop, int startPos, int endPos) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long retcode = 0L;
		try {
			retcode = PlayerNative.SetSampleModeEx(slotnr, loop, startPos, endPos);
			if (retcode == PlayerNative.UM_SUCCESS) {
				logger.info("slotNr=" + slotnr + ", loop=" + loop);
			} else {
				logger.warning("Error while setting sample mode. error-code="
						+ retcode);
			}
		} catch(UnsatisfiedLinkError e) {
			logger.log(Level.INFO, e.toString());
		}
		return retcode;
	}


	/**
	 * Returns the slot position from the shared buffer, or -1 on native failure or with the model
	 * off.
	 */
	public static int GetSamplePosition(int slotNr) {
		if (MODEL_OFF)
			return -1;

		if (_samplePosition == null) {
			_samplePosition = UMBufferUtils.newIntBuffer(1);
		}
		long ret = PlayerNative.GetSamplePosition(slotNr, _samplePosition, 1);
		if (ret == PlayerNative.UM_SUCCESS) {
			return _samplePosition.get(0);
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns -1 with the model off or on native failure, and logs a warning on failure.
	 */
	public static long GetSampleLength(int slotNr) {
		if (MODEL_OFF)
			return -1;
		
		if (sampleLength == null) {
			sampleLength = UMBufferUtils.newIntBuffer(1);
		}
		long ret = PlayerNative.GetSampleLength(slotNr, sampleLength);
		if (ret == PlayerNative.UM_SUCCESS) {
			return sampleLength.get(0);
		} else {
			logger.warning("Error while getting sample length. error-code=" + ret);
		}
		return -1L;
	}

	
	/**
	 * True when the native layer reports any known edition, and always true with the model off.
	 */
	public static boolean checkForCorrectVersion() {
		if (MODEL_OFF) {
			return true;
		}
		return (isUMFree() || isUMHome() || isUMHomeDemo() || isUMBasic()
				|| isUMBasicDemo() || isUMProfessional()
				|| isUMProfessionalDemo() || isUMProEntertain() || isUMProEntertainDemo()
				|| isUMBusiness() || isUMBusinessDemo());
	}

	/**
	 * Registers the runnable with the native layer and returns the result of a follow-up native
	 * call. With the model off it returns 1 without registering anything. The phase 2 method below
	 * behaves the same way.
	 */
	public static long setDemoPhase1Runnable(Runnable demoPhase1Runnable) {
		if (MODEL_OFF) {
			return 1;
		}
		PlayerNative.setDemoPhase1Runnable(demoPhase1Runnable);
		return PlayerNative.DDN("fgj4i94p05");
	}

	public static long setDemoPhase2Runnable(Runnable demoPhase2Runnable) {
		if (MODEL_OFF) {
			return 1;
		}
		PlayerNative.setDemoPhase2Runnable(demoPhase2Runnable);
		return PlayerNative.DDN("fgj4i94p05");
	}

	public static String GetTone(int channel) {
		return PlayerNative.GetTone(channel);
	}

	public static long MixDown_setup(int quality, int bitrate) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		return PlayerNative.MixDownsetup(quality, bitrate);
	}

	/**
	 * @return MixdownFormats
	 */
	public static MixdownFormats MixDown_queryFormats() {
		// With the model off, a fixed document with a single format, id 1, stands in for the
		// native description. Both sources are parsed with the Simple XML Persister, and any parse
		// exception is logged and yields null.
		String xml = null;
		if (MODEL_OFF) {
			xml = "<mixdownformats><mixdownformat id=\"1\" default=\"false\"><name>wavs</name><bitrates/><defaultbitrate>-1</defaultbitrate></mixdownformat></mixdownformats>";
		} else {
			xml = PlayerNative.MixDownqueryXMLDescription();
		}
		MixdownFormats formats = null;
		try {
			Serializer serializer = new Persister();
			formats = serializer.read(MixdownFormats.class, xml);
		} catch (Exception e) {
			logger.log(Level.WARNING, "", e);			
		}
		return formats;
	}

	/**
	 * IF YOU WANT TO WRITE TO FILE: leave serverProtocol and serverPort empty
	 * IF YOU WANT TO WRITE TO NETWORK FEED: leave filename empty
	 * 
	 * @param filename
	 * @param mixdownFormatID
	 * @param bitrate
	 * @param login
	 * @param password
	 * @param serverProtocol
	 * @param serverPort
	 * @param mount
	 * @param servername
	 * @param stationURL
	 * @param genre
	 * @param publicBroadcast
	 * @return native result code, 1 on success
	 */
	public static long MixDown_openFileURL(String filename, int mixdownFormatID, int bitrate, 
			String login, String password, int serverProtocol, 
			int serverPort, String mount, String servername, 
			String stationURL, String genre, boolean publicBroadcast) {
		return PlayerNative.MixDownopenFileURL(filename, mixdownFormatID, bitrate, login, password, 
				serverProtocol, 
				serverPort, mount, servername, 
				stationURL, genre, publicBroadcast);
	}

	/**
	 * Sets the main gain and channelGain for the recorder. Values go from 0 to
	 * 10000. <br>
	 * - MainGain represents the gain that applies to the mixdown output device.
	 * This gain is applied with the player volume settings.<br>
	 * - ChannelGain represents the gain that applies to the liveInput that gets
	 * recorded. This gain is applied after the mixdown signal got mixed.
	 * 
	 * @param mainGain main gain
	 * @param channelGain channel gain
	 */
	public static long MixDown_setGain(float mainGain, float channelGain) {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		return PlayerNative.MixDownsetGain(mainGain, channelGain);
	}

	public static long MixDown_start() {
		return PlayerNative.MixDownstart();
	}

	public static long MixDown_pause() {
		return PlayerNative.MixDownpause();
	}

	public static long MixDown_close() {
		return PlayerNative.MixDownclose();
	}

	/**
	 * @return [0] leftlevel<br>
	 *         [1] rightlevel<br>
	 *         Transient! Values aren't averaged. Use a timer with 50ms per tick
	 *         to play back the side-level-meter.
	 */
	public static IntBuffer MixDown_getLevels() {
		// Levels are reset to 0 on native failure or with the model off, so callers always read
		// numbers from the shared buffer rather than a stale pair.
		if (MODEL_OFF) {
			_mixrecording_levels.put(0, 0);
			_mixrecording_levels.put(1, 0);
			return _mixrecording_levels;
		}

		long ret = PlayerNative.MixDowngetLevels(_mixrecording_levels, 2);
		if (ret != PlayerNative.UM_SUCCESS) {
			_mixrecording_levels.put(0, 0);
			_mixrecording_levels.put(1, 0);
		}
		return _mixrecording_levels;
	}

	public static BPMAnalysisPrecision[] getBPMAnalysisModes() {
		return BPMAnalysisPrecision.values();
	}

	public static long openFileUnicode(String file){
		return PlayerNative.OpenFileUnicode(file);
	}

	public static long closeFileUnicode(long filepointer){
		return PlayerNative.CloseFile(filepointer);
	}

	/**
	 * Shares _songLength with calcSongLength under the same class lock. It returns 0 on failure or
	 * with the model off.
	 */
	public static synchronized long getSongLength(long filepointer){
		if(!MODEL_OFF){
			if ( PlayerNative.GetSongLength(filepointer, _songLength) == PlayerNative.UM_SUCCESS){
				return _songLength.get(0);
			}
		}
		return 0;
	}

	/**
	 * With the model off this reports success and leaves the buffer untouched. analyzeData below
	 * treats the model-off case the same way.
	 */
	public static long calcWaveform(long filepointer, long startpointMs, ByteBuffer buffer, int bufferSize, double msPerPixel){
		if(!MODEL_OFF){
			return PlayerNative.CalcWaveForm(filepointer, startpointMs, buffer, bufferSize, msPerPixel);
		}
		return PlayerNative.UM_SUCCESS;
	}

	public static long analyzeData(NativeSwingSetter nativeSwingSetter, IntBuffer stopIt,
								   long filepointer, WaveAnalyzerOptions options, WaveAnalyzerResult results, boolean pauseBetweenCalculations){
		if(!MODEL_OFF){
			return PlayerNative.AnalyzeData(nativeSwingSetter, stopIt, filepointer, options, results, pauseBetweenCalculations);
		}
		return PlayerNative.UM_SUCCESS;
	}

	/**
	 * Each normalizer setter returns true only when the native code is UM_SUCCESS, and it logs the
	 * code and its arguments otherwise.
	 */
	public static boolean enableNormalizer(boolean enable) {
		long ret = PlayerNative.EnableNormalizer(enable);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Failed enabling normalizer. error-code:" + ret);
		}
		return ret == PlayerNative.UM_SUCCESS;
	}

	public static boolean setNormalizerCompressor(float attack, float release, float threshold, float gainMakeup) {
		long ret = PlayerNative.SetNormalizerCompressor(attack, release, threshold, gainMakeup);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Failed setting normalizer compressor. error-code:" + ret + " => attack:" + attack + " - release:" + release +  " - threshold:" + threshold + " - gainMakeup:" + gainMakeup);
		}
		return ret == PlayerNative.UM_SUCCESS;
	}

	public static boolean setNormalizer(float fadetime, float threshold, float maxAmp) {
		long ret = PlayerNative.SetNormalizer(fadetime, threshold, maxAmp);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Failed setting normalizer. error-code:" + ret + " => fadeTime:" + fadetime + " - threshold:" + threshold +  " - maxamp:" + maxAmp);
		}
		return ret == PlayerNative.UM_SUCCESS;
	}

	public static boolean setNormalizerVolume(float gain) {
		long ret = PlayerNative.SetNormalizerGain(gain);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Failed setting normalizer gain. error-code:" + ret + " => target:" + gain);
		}
		return ret == PlayerNative.UM_SUCCESS;
	}

	/**
	 * The native return code is ignored, so after a failed call the buffer still holds the
	 * previous values.
	 */
	public static IntBuffer getMasterLevels() {
		if (!MODEL_OFF) {
			PlayerNative.GetMasterLevels(_masterLevels, 2);
		}
		return _masterLevels;
	}

	/**
	 * Sends the "GetRecorderDevices" command and splits its reply on commas. With the model off it
	 * returns an empty array.
	 */
	public static String[] getRecorderDevices() {
		if (!MODEL_OFF) {
			String recDevicesStr = PlayerNative.Command("GetRecorderDevices");
			return recDevicesStr.split(",");
		}
		return new String[0];
	}

	public static String getVersion() {
		if (MODEL_OFF) {
			return "Model off";
		}
		return "PN " + PlayerNative.GetVersion();
	}

	/**
	 * f is encoded as ISO-8859-1 and puid with the default charset. The result is 1 with the model
	 * off, and -9 if encoding throws.
	 */
	public static int skf(String f, String puid) {
		if (MODEL_OFF)
			return 1;
		try {
			return (int) PlayerNative.SKF(f.getBytes("ISO-8859-1"),
					puid.getBytes());
		} catch (UnsupportedEncodingException e) {
			return -9;
		}
	}

	/**
	 * Any exception from the native call is reported as -9.
	 */
	public static int skfu(String f, long puid) {
		if (MODEL_OFF)
			return 1;
		try {
			return (int) PlayerNative.SKFU(f, puid);
		} catch (Exception e) {
			return -9;
		}
	}

	public static int tkf(String f, String puid) {
		if (MODEL_OFF)
			return 1;
		try {
			return (int) PlayerNative.TKF(f.getBytes("ISO-8859-1"),
					puid.getBytes());
		} catch (UnsupportedEncodingException e) {
			return -9;
		}
	}
	
	public static int tkfu(String f, long puid) {
		if (MODEL_OFF)
			return 1;
		return (int) PlayerNative.TKFU(f, puid);
	}

	/**
	 * InitAudioEngine
	 * 
	 * @param soundSystem
	 * @param mixerQuality
	 * @param frequency
	 * @param outputLatency
	 *            pass -1 to use default value
	 * @return
	 */
	public static long initAudioEngine(final SoundSystem soundSystem,
			MixerQuality mixerQuality, TimeStretchingQuality timestretchingQuality, Frequency frequency, final int preferredASIODriver, int outputLatency,
			int inputLatency) {
		// A null quality or frequency setting, or -1 for a latency, is replaced by its default
		// before the values are stored.
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		if (mixerQuality == null) {
			mixerQuality = MixerQuality.MIXER_QUALITY_NORMAL;
		}
		if (frequency == null) {
			frequency = Frequency.FREQUENCY_44100;
		}
		if (timestretchingQuality == null) {
			timestretchingQuality = TimeStretchingQuality.TIMESTRETCHING_QUALITY_COMPROMISE;
		}
		if (outputLatency == -1) {
			outputLatency = DEFAULT_OUTPUT_LATENCY;
		}
		if (inputLatency == -1) {
			inputLatency = DEFAULT_INPUT_LATENCY;
		}

		// The static settings are recorded even when the engine is already initialized. In that
		// case no native call is made and UM_SUCCESS is returned.
		PlayerFmod4.soundSystem = soundSystem;
		PlayerFmod4.mixerQuality = mixerQuality;
		PlayerFmod4.timestretchingQuality = timestretchingQuality;
		PlayerFmod4.frequency = frequency;
		PlayerFmod4.outputLatency = outputLatency;
		PlayerFmod4.inputLatency = inputLatency;
		PlayerFmod4.preferredASIODriver = preferredASIODriver;
		long errorCode = PlayerNative.UM_SUCCESS;
		if (!PlayerNative.isInitialized()) {

			// The four setup steps run in order: output buffers, input buffers, preferred driver,
			// engine start. A failing step is only logged, and the next step still runs. The
			// returned code is the one from the engine start.
			try {
				errorCode = PlayerNative.SetBufferSizesMS(
						audioStreamBufferSizeInMS, outputLatency);
            } catch (UnsatisfiedLinkError e) {
				// UM_NOTIMPLEMENTED is used here when the loaded native library lacks the method.
				errorCode = PlayerNative.UM_NOTIMPLEMENTED;
			}

			if (errorCode == PlayerNative.UM_SUCCESS) {
				logger.info("Setting latency to: " + outputLatency);
			} else {
				logger.warning("Couldn't set latency. error-code=" + errorCode
						+ ". Latency=" + outputLatency);
			}

			try {
				errorCode = PlayerNative.SetRecordBufferSizesMS(inputLatency);
			} catch (UnsatisfiedLinkError e) {
				errorCode = PlayerNative.UM_NOTIMPLEMENTED;
			}
			if (errorCode == PlayerNative.UM_SUCCESS) {
				logger.info("Setting latency_oudio_in to: " + PlayerFmod4.inputLatency);
			} else {
				logger.warning("Couldn't set latency_audio_in. error-code="
						+ errorCode + ". Latency=" + inputLatency);
			}

			try {
				errorCode = PlayerNative.SetPreferredASIODriver(preferredASIODriver);
			} catch (UnsatisfiedLinkError e) {
				errorCode = PlayerNative.UM_NOTIMPLEMENTED;
			}
			if (errorCode == PlayerNative.UM_SUCCESS) {
				logger.info(String
						.format("Setting prefered ASIO device to %d", PlayerFmod4.preferredASIODriver));
			} else {
				logger.warning(String
						.format("Couldn't set prefered ASIO device to %d. Error-code=%d", PlayerFmod4.preferredASIODriver, errorCode));
			}

			try {
				errorCode = PlayerNative.initAudioEngine(PlayerFmod4.soundSystem.getId(),
						PlayerFmod4.mixerQuality, PlayerFmod4.timestretchingQuality,
						PlayerFmod4.frequency);
			} catch (UnsatisfiedLinkError e) {
				errorCode = PlayerNative.UM_NOTIMPLEMENTED;
			}
			if (errorCode == PlayerNative.UM_SUCCESS) {
				logger.info(String
						.format("AudioEngine successfully initialized. SoundSystem:%s - MixerQuality:%s - Frequency: %s - ouputLatecy: %d ms - inputLatency: %d ms",
								"" + soundSystem, mixerQuality, frequency,
								outputLatency, inputLatency));
				logger.info("Soundcards=" + PlayerNative.GetSoundcards());
			} else {
				logger.warning("AudioEngine couldn't be initialized. error-code="
						+ errorCode);
			}
		}
		return errorCode;
	}

	/**
	 * Returns 1 with the model off, and -9 when the native method is missing.
	 */
	public static int skk(byte[] activationID, byte[] puid) {
		if (MODEL_OFF) {
			return 1;
		}
		try {
			return (int) PlayerNative.SKK(activationID, puid);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return -9;
		}
	}

	/**
	 * Removes dashes and lowercases the text before taking its default-charset bytes. For example,
	 * "AB-CD" becomes the bytes of "abcd".
	 */
	public static byte[] getSKKACID(String acid) {
		String k = acid.replace("-", "");
		k = k.toLowerCase();
		return k.getBytes();
	}

	public static byte[] getSKKPUID(String puid) {
		return ("PURCHASE_ID=" + puid).getBytes();
	}

	/**
	 * Sets the pitch/frequency of the Slot in percent.
	 * 
	 * @param slotnr
	 *            Number of the slot
	 * @param frequencyPitch
	 *            in percent
	 */
	public static void SetSampleFrequencyPitch(int slotnr, double frequencyPitch) {
		// Converts percent to a factor: 150 becomes 1.5f and 100 becomes 1.0f.
		if (MODEL_OFF) {
			return;
		}

		float f = (float) (frequencyPitch / 100.);
		long retcode = PlayerNative.SetSampleFrequencyPitch(slotnr, f);
		if (retcode != PlayerNative.UM_SUCCESS) {
			logger.warning("Error while setting sample frequency pitch. error-code="
					+ retcode);
		}
	}

	/**
	 * Searches by id in list order. If nothing matches and the flag is set, the first format is
	 * returned, so an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public static MixdownFormat getMixdownFormatById(int id, boolean getFirstWhenNothingFound) {
		List <MixdownFormat> formats = MixDown_queryFormats().getMixdownFormats();
		if (formats == null) {
			return null;
		}
		for (MixdownFormat format : formats) {
			if (format.getId() == id) {
				return format;
			}
			
		}
		if (!getFirstWhenNothingFound) return null;
		return formats.get(0);
	}

	/**
	 * Returns 0 when the native library lacks this check, and UM_SUCCESS with the model off.
	 */
	public static long isVideoFileDecoderWorking() {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		try {
			return PlayerNative.isVideoFileDecoderWorking();
		} catch (UnsatisfiedLinkError e) {
			return 0;
		}
	}

	/**
	 * Upper-cases the native UUID when it is not null, and passes null through.
	 */
	public static String getUUID() {
		String uuid = PlayerNative.getUUID();
		if (uuid != null) {
			uuid = uuid.toUpperCase();
		}
		return uuid;
	}

	public PlayerGroups getPlayerGroups() {
		return playerGroups;
	}

	public void setPlayerGroups(PlayerGroups playerGroups) {
		this.playerGroups = playerGroups;
	}
	
	/**
	 * Depends only on the file field, which only a successful load sets.
	 */
	@Override
	public boolean isFileLoaded() {
		return getFilename()!= null;
	}
	
	
	
	@Override
	@Deprecated 
	public void initPlayer() {}
	
	@Override
	public CDInfo getCDInfo(CDInfo cdInfo, String cdDrive) {
		IntBuffer trackCount = UMBufferUtils.newIntBuffer(1);
		ByteBuffer discID = UMBufferUtils.newByteBuffer(256);
		ByteBuffer cddbQuery = UMBufferUtils.newByteBuffer(256);
		long ret = PlayerNative.GetCDInfo(cdDrive.getBytes(), trackCount, 1, discID, 1, cddbQuery, 1);
		
		if (ret != PlayerNative.UM_SUCCESS) {
			return null;
		} else {
			// String.trim removes characters up to U+0020, including NUL, so the unused tail of
			// each 256-byte buffer is dropped.
			String discIDStr = toString(discID, 0,256).trim();
			String cddbQueryStr = toString(cddbQuery, 0,256).trim();
			cdInfo.setCdID(discIDStr);
			cdInfo.setCddbQuery(cddbQueryStr);
			
			int totaltracks = trackCount.get(0);
			List<CDTrack> list = new ArrayList<CDTrack>();
			for (int i = 1; i <= totaltracks; i++) {
				CDTrack cdTrack = new CDTrack();
				cdTrack.setTrackNo(i);
				cdTrack.setTracksTotal(totaltracks);
				cdTrack.setTitle("Track " + i);
				cdTrack.setArtist("Unknown CD");
				cdTrack.setLength(cdInfo.getTrackLength(i - 1));
				String pathAsID = "cd://" + cdDrive+ "/" + cdInfo.getCdID() + "/" + i;
				cdTrack.setPathStr(pathAsID);
				list.add(cdTrack);				
			}
			cdInfo.setTracks(list);
	
			return cdInfo;
		}
	}
	
	
	/**
	 * With one soundcard, a main index of 1 fails the range check (1 >= 1) and is reset to 0. A
	 * null or empty path returns UM_SUCCESS without loading anything or changing state.
	 */
	@Override
	public long loadFile(final String fileStr) {
		long ret = PlayerNative.UM_SUCCESS;
		
		if (Player_IF.MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}

		if (soundcardsCount == -1) {
			soundcardsCount = getSoundcards().length;
		}

		if (this.mainsoundcard >= soundcardsCount) {
			mainsoundcard = 0;
		}

		if (this.monitorsoundcard >= soundcardsCount) {
			monitorsoundcard = 0;
		}

		if (fileStr != null && fileStr.length() > 0) {
			logger.info(String.format("Loading file %s", fileStr));
			ret = PlayerNative.Load(this.playerID,
					fileStr,
					this.mainsoundcard,
					this.monitorsoundcard);
			// Only success sets file and length. Any failure clears both, so isFileLoaded turns
			// false even if another file was loaded before.
			if (ret == PlayerNative.UM_SUCCESS) {
				this.file = fileStr;
				length = _getLength();
				logger.info("Player " + this.playerID + ": File " + fileStr
						+ " loaded. Length=" + length);
				
				if (System.getProperty("solvato.beatbuttons", "false").equals("true")) { 
					PlayerNative.addNotifyCallbackListener(playerID, this);
				}
			} else {
				if (ret == PlayerNative.UM_WRONGFILENAME) {
					logger.info("Player " + this.playerID + ": File " + fileStr
							+ " couldn't be loaded because it doesn't exist -> Error-Code: " + ret);
				} else {
					logger.warning("Player " + this.playerID + ": File " + fileStr
						+ " couldn't be loaded -> Error-Code: " + ret);
				}
				this.file = null;
				length = 0;
			}
			
		}
		return ret;
	}

	public String[] getSoundcardsOld() {
		if (MODEL_OFF)
			return new String[] { "AutoDetect - No Sound" };
		String soundcardsStr = PlayerNative.GetSoundcards();
		logger.info("Soundcards " + soundcardsStr);
		String[] s = soundcardsStr.split(",");
		soundcardsCount = s.length;
		return s;
	}

	/**
	 * Splits on every comma, unlike getSoundcardsStatic, and also updates the shared soundcard
	 * count.
	 */
	@Override
	public String[] getSoundcards() {
		if (MODEL_OFF) {
			return new String[] { "AutoDetect - No Sound" };
		} else {
			String soundcardsStr = PlayerNative.GetSoundcards();
			logger.info("Soundcards " + soundcardsStr);
			String[] s = soundcardsStr.split(",");
			soundcardsCount = s.length;
			return s;
		}
	}
	
	/**
	 * Returns -1 when the native length query fails. getPosition and getLength then treat the
	 * track as having no usable length.
	 */
	private long _getLength() {
		if (!MODEL_OFF
				&& PlayerNative.GetLength(this.playerID, _length, 1) == PlayerNative.UM_SUCCESS) {
			return _length.get(0);
		} else {
			return -1;
		}
	}

	/**
	 * The pause flag and start time are updated only on success. With the model off, ret stays
	 * UM_SUCCESS, so they are updated anyway.
	 */
	@Override
	public long play() {
		long ret = PlayerNative.UM_SUCCESS;
		if (!MODEL_OFF) {
			ret = PlayerNative.Play(this.playerID, true);
			logger.info("Player " + this.playerID + ": Play. ERROR-CODE="
					+ ret);
		}

				
		if (ret == PlayerNative.UM_SUCCESS) {
			isPausing = false;
			playingStartedTime = System.currentTimeMillis();
		}
		return ret;
	}

	/**
	 * Does nothing until the engine is initialized and a file is loaded. The value is clamped to
	 * 0–200, so 250 becomes 200, and pitchLevel changes only when the native call succeeds.
	 */
	@Override
	public void pitch(double pitchInPercent) {
		if (!MODEL_OFF) {
			if (!PlayerNative.isInitialized() || file == null) {
				return;
			}
			pitchInPercent = Math.max(0, Math.min(200, pitchInPercent));
			long ret = PlayerNative.SetFrequencyPitchEx(this.playerID,
					pitchInPercent);
			if (ret == PlayerNative.UM_SUCCESS) {
				pitchLevel = pitchInPercent;
			} else {
				logger.warning("Player " + this.playerID
						+ ": Couldn't pitch to " + pitchInPercent
						+ "%, ERROR-CODE: " + ret);
			}
		}
	}

	/**
	 * Stops this player's time polling, then runs the engine-wide cleanup only while hasCleanUped
	 * is still false.
	 */
	@Override
	public void cleanUp() {
		if (MODEL_OFF) {
			return;
		}
		stopTimePolling();
		if (!hasCleanUped) {
			cleanUpStatic();
		}
	}

	
	/**
	 * Each per-player mixdown wrapper reports true only for UM_SUCCESS.
	 */
	@Override
	public boolean PlayerMixDownopenFile(String filename, int mixdownFormatID, int bitrate) {
		if (PlayerNative.PlayerMixDownopenFile(playerID, filename, mixdownFormatID, bitrate) == PlayerNative.UM_SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean PlayerMixDownstart() {
		if (PlayerNative.PlayerMixDownstart(playerID) == PlayerNative.UM_SUCCESS) {
			return true;
		} else {
			return false;
		}		
	}
	
	@Override
	public boolean PlayerMixDownclose() {
		if (PlayerNative.PlayerMixDownclose(playerID) == PlayerNative.UM_SUCCESS) {
			return true;
		} else {
			return false;
		}
	
	}
	
	private void _createCommands() {
	}

	@Override
	public long getCuePoint() {
		return cuePoint;
	}

	@Override
	public void setCuePoint(final long cuePoint) {
		this.cuePoint = cuePoint;
	}

	public int getMainsoundcard() {
		return mainsoundcard;
	}

	@Override
	public int getPlayerID() {
		return playerID;
	}

	public int getRecordingDevice() {
		return recordingDevice;
	}

	@Override
	public void setRecordingDevice(int id) {
		this.recordingDevice = id;
	}

	@Override
	public boolean isCutOffOn() {
		return cutOffOn;
	}

	@Override
	public boolean isResonanceOn() {
		return resonanceOn;
	}

	/**
	 * Reuses one VideoFrameInfo per player and marks it as having no video when the native call
	 * fails. Callers therefore get the same object back, overwritten on each call.
	 */
	@Override
	public VideoFrameInfo getVideoFrame() {
		if (videoFrameInfo == null) {
			videoFrameInfo = new VideoFrameInfo();
		}
		if (PlayerNative.getVideoFrame(playerID, videoFrameInfo) != PlayerNative.UM_SUCCESS) {
			videoFrameInfo.setNoVideo();
		}
		return videoFrameInfo;
	}

	@Override
	public long setImageBuffer(int bufferIndex, ByteBuffer buffer) {
		return PlayerNative.setImageBuffer(playerID, bufferIndex, buffer);
	}

	@Override
	public void enterVideoFrame() {
		PlayerNative.enterVideoFrame(playerID);
	}

	@Override
	public void leaveVideoFrame() {
		PlayerNative.leaveVideoFrame(playerID);
	}

	public void addBeatCallbackListener(Observer observer) {
		this.beatCallbackListener = observer;
	}

	/**
	 * Only BEAT notifications are acted on; other types are ignored.
	 */
	@Override
	public void notifyPlayerNativeEvent(NotificationType type, long posMs) {
		if (type == NotificationType.BEAT) {
			beatDetected();
		}
	}

	/**
	 * Requires an observer to have been set through addBeatCallbackListener before the first beat
	 * arrives. The observer receives this player and its playerID.
	 */
	public void beatDetected() {
		System.out.println("Beat detected on channel " + playerID);
		beatCallbackListener.update(this, playerID);
	}
	
	/**
	 * Uses a fresh buffer on each call and returns 0 on native failure or with the model off.
	 */
	public int calcSongLengthRaw() {
		if (MODEL_OFF) {
			return 0;
		}
		IntBuffer songLengthRaw = UMBufferUtils.newIntBuffer(1);
		long ret = PlayerNative.CalcSongLengthRaw(playerID, songLengthRaw, 1);
		if (ret == PlayerNative.UM_SUCCESS) {
			return songLengthRaw.get(0);
		}
		return 0;
	}


	/**
	 * Fine-tuned steps are 10 ms and normal steps 100 ms. The sign selects the direction in
	 * frameSearch.
	 */
	@Override
	public void frameSearchBackward(boolean fineTuned) {
		frameSearch(fineTuned ? -10 : -100);
	}

	@Override
	public void frameSearchForward(boolean fineTuned) {
		frameSearch(fineTuned ? 10 : 100);
	}
	
	/**
	 * Starts playback if needed, then sends the magnitude to the backward or forward native call
	 * according to the sign, so -100 becomes FrameSearchBackward(100). It sets isFrameSearching,
	 * which stays set until frameSearchOff, and records the resulting time as frameSearchPoint.
	 */
	@Override
	public void frameSearch(int jumpForwardOrBackwardMs) {
		if (!isFileLoaded()) {
			return;
		}
		
		isFrameSearching = true;

		if (!isPlaying())
			play();

		long ret = jumpForwardOrBackwardMs < 0 ? PlayerNative
				.FrameSearchBackward(playerID, -jumpForwardOrBackwardMs)
				: PlayerNative
						.FrameSearchForward(playerID, jumpForwardOrBackwardMs);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Error while doing frame search. playerID="
					+ playerID + ", stepsize=" + jumpForwardOrBackwardMs);

		}
		frameSearchPoint = getTime();
	}

	@Override
	public boolean isFrameSearching() {
		return isFrameSearching;
	}

	@Override
	public boolean isPlaying() {
		return !MODEL_OFF && PlayerNative.IsPlaying(this.playerID);
	}
	
	/**
	 * The native return code is ignored, so a failed query returns whatever the buffer last held.
	 * With the model off it returns -1.
	 */
	@Override
	public long getTime() {
		if (!MODEL_OFF) {
			PlayerNative.GetPosition(playerID, _position, 1);
			return _position.get(0);
		} else {
			return -1;
		}

	}

	@Override
	public void setTime(long positionInMS) {
		setTime(positionInMS, false);
	}
	
	/**
	 * Seeks in milliseconds through the Gotcha player and forwards the buffer-flush flag. A
	 * GException is only logged.
	 */
	@Override
	public void setTime(long positionInMS, boolean flushBuffer) {
		if (!MODEL_OFF) {
				try {
					gotchaPlayer.setPosition(positionInMS, GPositionGranularity.MILLISECONDS, flushBuffer);
				} catch (GException e) {
					logger.log(Level.WARNING, "Player " + playerID + ": Couldn't set time to " + positionInMS);
				}
			
		}
	}

	/**
	 * Milliseconds since the last play or resume. It is 0 while paused or stopped, because both
	 * set isPausing.
	 */
	@Override
	public long getPlayDuration() {
		if (isPausing) {
			return 0;
		}
		return  System.currentTimeMillis() - playingStartedTime;
	}

	@Override
	public boolean enableVirtualVinyl(boolean enable) {
		if (MODEL_OFF) {
			return false;
		}
		if (PlayerNative.enableVirtualVinyl(playerID, enable) != PlayerNative.UM_SUCCESS) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Returns false when the native library lacks setVirtualVelocity, the call fails, or the model
	 * is off.
	 */
	@Override
	public boolean setVirtualVelocity(long positionMs, double timems) {
		if (!MODEL_OFF) {
			try {
				if (PlayerNative.setVirtualVelocity(playerID, positionMs,timems) != PlayerNative.UM_SUCCESS) {
					return false;
				} else {
					return true;
				}
			} catch (UnsatisfiedLinkError ex) {
				logger.warning("PlayerNative without setVirtualVelocity");
				return false;
			}
		}
		return false;
	}

	/**
	 * Passes the absolute microsecond position to the Gotcha player and reports false on a
	 * GException.
	 */
	@Override
	public boolean setVirtualVelocityMicroseconds(long positionInMicroseconds, double timems) {
		if (!MODEL_OFF) {
			
			try {
				try {
					gotchaPlayer.setVirtualVelocity(positionInMicroseconds, timems);
					return true;
				} catch (GException e) {
					logger.log(Level.WARNING, "", e);
					return false;
				}
			} catch (UnsatisfiedLinkError ex) {
				logger.warning("PlayerNative without setVirtualVelocity");
				return false;
			}
		}
		return false;
	}

	
	@Override
	public boolean setVirtualVelocity_relativeMicroSeconds(
			long diffPositionMicroSeconds, double timems) throws VirtualVelocityException {
		if (!MODEL_OFF) {
			try {
				// Relative scratching only works in virtual mode 0. In any other mode the
				// requested offset is thrown as a VirtualVelocityException.
				if (getVirtualVTMode() != 0) {
					throw new VirtualVelocityException(diffPositionMicroSeconds);
				}
								
				// The first call for a player seeds the running position from the current time
				// converted to microseconds. Example: at 2000 ms the seed is 2,000,000 µs, and a
				// diff of -500,000 makes 1,500,000.
				if (scratchingPositionMapMicroSeconds.get(playerID) == null) {
					scratchingPositionMapMicroSeconds.put(playerID, getTime()*1000L);
				} 
				scratchingPositionMapMicroSeconds.put(playerID, scratchingPositionMapMicroSeconds.get(playerID) + diffPositionMicroSeconds);				
				try {
					// The position sent is clamped at 0, while the stored running value may go
					// below 0 and is carried into the next call.
					gotchaPlayer.setVirtualVelocity(Math.max(0,scratchingPositionMapMicroSeconds.get(playerID)),timems);
					return true;
				} catch (GException e) {
					logger.log(Level.WARNING, String.format("VirtualVelocity: %d - Exception: %s",scratchingPositionMapMicroSeconds.get(playerID), e.what()), e);
					return false;
				}
			} catch (UnsatisfiedLinkError ex) {
				logger.warning("PlayerNative without setVirtualVelocity");
				return false;
			}
		} 
		return false;
	}
	
	/**
	 * The millisecond counterpart of the method above. It has no mode check and no clamp at 0, and
	 * it sends the absolute position through PlayerNative.
	 */
	@Override
	@Deprecated
	public boolean setVirtualVelocity_relative(long diffPositionMs, double timems) {
		if (!MODEL_OFF) {
			try {
				if (scratchingPositionMap.get(playerID) == null) {
					scratchingPositionMap.put(playerID, getTime());
				} 
				scratchingPositionMap.put(playerID, scratchingPositionMap.get(playerID) + diffPositionMs);
				if (PlayerNative.setVirtualVelocity(playerID, scratchingPositionMap.get(playerID), timems) != PlayerNative.UM_SUCCESS) {
					return false;
				} else {
					return true;
				}
			} catch (UnsatisfiedLinkError ex) {
				logger.warning("PlayerNative without setVirtualVelocity");
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public double getVirtualVTMode() {
		return virtualVTMode;
	}

	/**
	 * Switching to mode 0 reseeds both scratch positions from the current time, unless this
	 * player's previous mode change came less than 10 ms ago. The change time is recorded before
	 * the native call, and virtualVTMode is stored only on success.
	 */
	@Override
	public boolean setVirtualVTMode(double mode) {
		if (!MODEL_OFF) {
			try {
				boolean saveTime = true;
				if (vtModeChangeTimeMap.get(playerID) != null 
						&& System.currentTimeMillis()-vtModeChangeTimeMap.get(playerID) < 10) {
					
					saveTime = false;				
				}

				if (mode == 0 && saveTime) {
					scratchingPositionMap.put(playerID, getTime());
					scratchingPositionMapMicroSeconds.put(playerID, getTime()*1000L);
				}
				vtModeChangeTimeMap.put(playerID, System.currentTimeMillis());
				
				if (PlayerNative.setVirtualVTMode(playerID, mode) != PlayerNative.UM_SUCCESS) {
					return false;
				} else {
					virtualVTMode = mode;
					return true;
				}
			} catch (UnsatisfiedLinkError ex) {
				logger.warning("PlayerNative without setVirtualVelocity");
				return false;
			}
		} else {
			return false;
		}
	}

	
	
	/**
	 * Returns false when the native library lacks setVirtualVTIntertia, the call fails, or the
	 * model is off.
	 */
	public boolean setVirtualVTIntertia(final double inertiaMs) {
		if (!MODEL_OFF) {
			try {
				if (PlayerNative.setVirtualVTIntertia(playerID, inertiaMs) != PlayerNative.UM_SUCCESS) {
					return false;
				} else {
					return true;
				}
			} catch (UnsatisfiedLinkError ex) {
				logger.warning("PlayerNative without setVirtualVelocity");
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * The inherited loopIn and loopOut are updated only after the native call succeeds.
	 */
	@Override
	public boolean setLoopPoints(final long loopIn, final long loopOut) {
		long ret = PlayerNative.SetLoopPoints(this.playerID, loopIn, loopOut);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Player " + this.playerID
					+ ": Couldn't set loop points to " + loopIn + "-" + loopOut
					+ " -> Error-Code=" + ret);
			return false;
			
		} else {
			this.loopIn = loopIn;
			this.loopOut = loopOut;
			return true;
		}	
	}

	@Override
	public boolean setLoopOn(final boolean loopOn, final boolean jumpToLoopIn) {
		// A loopOut of 0 counts as unset, so the loop end becomes the track length. Example:
		// loopIn 5000 with length 180000 sets the loop to 5000–180000 before looping is switched
		// on.
		if (loopOn && loopOut == 0) {
			setLoopPoints(loopIn, getLength());
		}
		return _setLoopOn(loopOn, jumpToLoopIn);
	}

	public boolean _setLoopOn(final boolean loopOn, final boolean jumpToLoopIN) {
		long ret = PlayerNative.SetLoop(this.playerID, loopOn, jumpToLoopIN);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Player " + this.playerID
					+ ": Couldn't switch loop to " + loopOn + " -> ERROR_CODE="
					+ ret);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the length cached at load time rather than asking the native layer.
	 */
	@Override
	public long getLength() {
		if (!MODEL_OFF) {
			return length;
		} else {
			return 0;
		}
	}

	@Override
	public void frameSearchOff() {
		isFrameSearching = false;
	}

	@Override
	public File getFile() {
		if (file != null)
			return new File(file);
		else
			return null;
	}

	@Override
	public String getFilename() {
		return file;
	}

	/**
	 * The native return code is ignored, so the buffer keeps its previous levels if the call
	 * fails.
	 */
	@Override
	public IntBuffer getLevels() {
		if (!MODEL_OFF) {
			PlayerNative.GetLevels(this.playerID, _levels, 2);
		}
		return _levels;
	}

	/**
	 * Returns -1 on failure or with the model off.
	 */
	@Override
	public int getMainVolume() {
		if (!MODEL_OFF) {
			long ret = PlayerNative.GetVolume(this.playerID, _intBuffer, 1);
			if (ret == PlayerNative.UM_SUCCESS) {
				return _intBuffer.get(0);
			}
		}
		return -1;
	}

	@Override
	public void setMainVolume(final int volume) {
		if (MODEL_OFF) {
			return;
		}

		if (!muteOn) {
			long ret = PlayerNative.SetVolume(this.playerID, volume);
			logger.fine("Player " + this.playerID + ": volume=" + volume
					+ " ERROR-CODE=" + ret);
		}
	}

	@Override
	public int getMonitorVolume() {
		if (!MODEL_OFF) {
			long ret = PlayerNative
					.GetVolumeMonitor(this.playerID, _intBuffer, 1);
			if (ret == PlayerNative.UM_SUCCESS) {
				return _intBuffer.get(0);
			}
		}
		return -1;
	}

	/**
	 * The inherited monitorVolume is updated even when the native call reports an error.
	 */
	@Override
	public void setMonitorVolume(final int volume) {
		if (!MODEL_OFF) {
			long ret = PlayerNative.SetVolumeMonitor(this.playerID, volume);
			logger.fine("Player " + this.playerID + ": SetVolumeMonitor="
					+ volume + ". ERROR-CODE=" + ret);
			this.monitorVolume = volume;
		}
	}

	@Override
	public double getPitchLevel() {
		if (!MODEL_OFF) {
			return pitchLevel;
		}
		return 0;
	}

	@Override
	public void setPitchLevel(double pitchLevel) {
		this.pitchLevel = pitchLevel;
	}


	/**
	 * Converts the Gotcha position to percent of the cached length; 45000 ms of 180000 gives 25.0.
	 * It returns 0 when no positive length is known, for example the -1 left by a failed length
	 * query.
	 */
	@Override
	public float getPosition() {
		if (!MODEL_OFF && getLength() > 0) {
			try {
				long pos = gotchaPlayer.getPosition(GPositionGranularity.MILLISECONDS, true);
				return (pos * 100f / getLength());
			} catch (GException e) {
				logger.log(Level.WARNING, "", e);
				return 0;
			}
		}
		return 0;
	}

	@Override
	public void setPosition(final float percent) {
		setPosition(percent, false);
	}

	/**
	 * Converts percent to milliseconds of the cached length; 25% of 180000 gives 45000 ms.
	 */
	@Override
	public void setPosition(float percent, boolean flushBuffers) {
		if (MODEL_OFF) {
			return;
		}
		
		long positionInMS = (long) (percent * getLength() / 100.);
		setTime(positionInMS, flushBuffers);
	}

	@Override
	public double getTimeStretchingLevel() {
		if (!MODEL_OFF) {
			return timeStretchingLevel;
		}
		return 0;
	}

	@Override
	public String getWrapperVersion() {
		return PlayerFmod4.getVersion();
	}

	@Override
	public boolean isHascuepoint() {
		return false;
	}

	@Override
	public boolean isLooping() {
		return !MODEL_OFF && PlayerNative.IsLooping(this.playerID);
	}

	/**
	 * Killing sends 0 but keeps eqHigh, so un-killing passes the stored value back through
	 * setEqHigh. Low and mid follow the same pattern below.
	 */
	@Override
	public void killEqHigh(boolean kill) {
		if (MODEL_OFF) {
			return;
		}
		this.eqHighKilled = kill;
		if (kill) {
			_setEqHigh(0);
		} else {
			setEqHigh(this.eqHigh);
		}
	}

	private boolean _setEqHigh(int value) {
		return PlayerNative.SetEqHigh(this.playerID, value) == PlayerNative.UM_SUCCESS;
	}

	/**
	 * The value is stored even while the band is killed, and it is sent to the native layer only
	 * once the band is un-killed.
	 */
	@Override
	public void setEqHigh(int value) {
		if (!MODEL_OFF) {
			this.eqHigh = value;
			if (!this.eqHighKilled) {
				_setEqHigh(value);
			}
		}
	}

	@Override
	public void killEqLow(boolean kill) {
		if (MODEL_OFF) {
			return;
		}
		this.eqLowKilled = kill;
		if (kill) {
			_setEqLow(0);
		} else {
			setEqLow(this.eqLow);
		}
	}

	private boolean _setEqLow(int value) {
		return PlayerNative.SetEqLow(this.playerID, value) == PlayerNative.UM_SUCCESS;
	}

	@Override
	public void setEqLow(int value) {
		if (!MODEL_OFF) {
			this.eqLow = value;
			if (!this.eqLowKilled) {
				_setEqLow(value);
			}
		}
	}

	@Override
	public void killEqMid(boolean kill) {
		if (MODEL_OFF) {
			return;
		}
		this.eqMidKilled = kill;
		if (kill) {
			_setEqMid(0);
		} else {
			setEqMid(this.eqMid);			
		}
	}

	private boolean _setEqMid(int value) {
		return PlayerNative.SetEqMid(this.playerID, value) == PlayerNative.UM_SUCCESS;
	}

	@Override
	public void setEqMid(int value) {
		if (!MODEL_OFF) {
			this.eqMid = value;
			if (!this.eqMidKilled) {
				_setEqMid(value);
			}
		}
	}

	/**
	 * A null File becomes a null path, which loadFile treats as a no-op returning UM_SUCCESS.
	 */
	@Override
	public long loadFile(File file) {
		return loadFile(file!=null?file.getAbsolutePath():null);
	}

	/**
	 * Mutes through the native layer only. It does not change muteOn, which setMainVolume checks.
	 */
	@Override
	public void mute(boolean mute) {
		if (!MODEL_OFF) {
			long ret = PlayerNative.SetMute(this.playerID, mute);
			if (ret != PlayerNative.UM_SUCCESS) {
				logger.warning("Error while muting player " + this.playerID
						+ " - ERROR-CODE:" + ret);
			}
		}
	}

	@Override
	public void muteMonitor(final boolean muteOn) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetMuteMonitor(this.playerID, muteOn);
		if (ret == PlayerNative.UM_SUCCESS) {
			logger.info("Player " + this.playerID + ": muteMonitor: " + muteOn
					+ "" + " -> = " + ret);
		}
	}

	/**
	 * Toggles pause based on the local flag. Unlike pause(boolean), it does nothing at all with
	 * the model off.
	 */
	@Override
	public void pause() {
		if (!MODEL_OFF) {
			pause(!isPausing());
		}
	}
	
	@Override
	public boolean isPausing() {
		return isPausing;
	}
	
	public void setReverse(boolean reverse) {
		if (playReverse(reverse)) {
			this.reverse = reverse;	
		}
		
	}

	/**
	 * The local flags follow the request even when the native call fails, and also with the model
	 * off.
	 */
	@Override
	public void pause(boolean pauseOn) {
		if (!MODEL_OFF) {
			long ret = PlayerNative.Play(this.playerID, !pauseOn);
			if (ret != PlayerNative.UM_SUCCESS) {
				logger.warning("Error whiling pausing(" + pauseOn
						+ ") player " + this.playerID + ". Error-Code=" + ret);
			}
		}
		isPausing = pauseOn;
		playingStartedTime = pauseOn ? 0 : System.currentTimeMillis();
	}

	/**
	 * Bends relative to the stored pitchLevel, going through pitch and its 0–200 clamp. It is
	 * ignored after setPitchOn(false). pitchBendUp below works the same way upward.
	 */
	@Override
	public void pitchBendDown(double value) {
		if (!MODEL_OFF) {
			if (isPitchActive) {
				pitch(pitchLevel - value);
			}
		}
	}

	@Override
	public void pitchBendUp(double value) {
		if (!MODEL_OFF) {
			if (isPitchActive) {
				pitch(pitchLevel + value);
			}
		}
	}

	/**
	 * Like pitch, but without the 0–200 clamp.
	 */
	@Deprecated
	@Override
	public void pitchEx(double pitchInPercent) {
		if (!MODEL_OFF) {
			if (!PlayerNative.isInitialized() || file == null) {
				return;
			}
			long ret = PlayerNative.SetFrequencyPitchEx(this.playerID,
					pitchInPercent);
			if (ret == PlayerNative.UM_SUCCESS) {
				pitchLevel = pitchInPercent;
			} else {
				logger.warning("Player " + this.playerID
						+ ": Couldn't pitchex to " + pitchInPercent + "% ("
						+ pitchLevel + ") -> ERROR-CODE: " + ret);
			}
		}
	}

	/**
	 * Reports true with the model off, so setReverse then records the requested direction.
	 */
	@Override
	public boolean playReverse(boolean reverse) {
		if (!MODEL_OFF) {
			long ret = PlayerNative.SetReverse(playerID, reverse);
			if (ret != PlayerNative.UM_SUCCESS) {
				logger.warning("Player " + this.playerID + ": Play reverse "
						+ reverse + " -> " + ret);
				return false;
			}
		}
		return true;
	}

	/**
	 * The order matters: time and playing state are captured before stop and reload, because
	 * reloading resets them. The old time is then restored, and playback resumes only if it was
	 * running.
	 */
	@Override
	public void reinitPlayer() {
		long time = getTime();
		boolean isPlaying = isPlaying();
		stop();
		logger.info("Player " + this.playerID + ": Actual Time = " + time);
		loadFile(file);
		setTime(time);
		if (isPlaying) {
			play();
		}
	}

	/**
	 * Sets isPausing so getPlayDuration reports 0 until the next play.
	 */
	@Override
	public void stop() {
		if (!MODEL_OFF) {
			long ret = PlayerNative.Stop(this.playerID);
			logger.info("Player " + this.playerID + ": stop. ERROR-CODE="
					+ ret);
		}
		isPausing = true;
		playingStartedTime = 0;		
	}

	/**
	 * Builds a textual native command with Java's default number formatting, for example
	 * SetCompressor(1,true,0.5,10.0,...). The float overload below builds the same command format
	 * with a StringBuffer.
	 */
	public void setCompressor(boolean active, float fGain, double fAttack,
			int fRelease, int fThreshold, int fRatio, int fPredelay) {
		if (!MODEL_OFF) {
			String cmd = "SetCompressor(";
			cmd += this.playerID + ",";
			cmd += active + ",";
			cmd += fGain + ",";
			cmd += fAttack + ",";
			cmd += fRelease + ",";
			cmd += fThreshold + ",";
			cmd += fRatio + ",";
			cmd += fPredelay + ")";			
			PlayerNative.Command(cmd);
		}
	}
	
	@Override
	public void setCompressor(boolean enabled, float gain, float attack,
	        float release, float threshold, float ratio, float predelay) {
		if (!MODEL_OFF) {
			StringBuffer cmd = new StringBuffer();
			cmd.append("SetCompressor(");
			cmd.append(this.playerID);
			cmd.append(",");
			cmd.append(enabled);
			cmd.append(",");
			cmd.append(gain);
			cmd.append(",");
			cmd.append(attack);
			cmd.append(",");
			cmd.append(release);
			cmd.append(",");
			cmd.append(threshold);
			cmd.append(",");
			cmd.append(ratio);
			cmd.append(",");
			cmd.append(predelay);
			cmd.append(")");
			PlayerNative.Command(cmd.toString());
		}
	}

	@Deprecated
	@Override
	public void setConfiguration() {
		if (!MODEL_OFF) {
		}
	}

	@Override
	public void setCuePointFromFrameSearch() {
		setCuePoint(frameSearchPoint);
	}

	public void setCuePointFromCurrentTime() {
		setCuePoint(getTime());
	}

	public void startRecorder(boolean playbackRecording) {
		if (MODEL_OFF) {
			return;
		}
		loadFile("record://" + getRecordingDevice());
		if (playbackRecording) {
			play();
		}
	}
	
	/**
	 * Stops before unloading, and clears the file, cue point and length when the unload succeeds.
	 */
	public void stopRecorder() {
		if (MODEL_OFF) {
			return;
		}
		stop();
		unload();
	}

	/**
	 * @param cutOffValue 0..10000
	 */
	public void setCutOffOld(final int cutOffValue) {
		// Cut-off is sent inverted as 10000 minus the value; 3000 becomes 7000. When cut-off is
		// off but resonance is on, the resonance value drives the cut-off instead.
		if (MODEL_OFF) {
			return;
		}
		this.cutOffValue  = cutOffValue;
		if (cutOffOn) {
			_setCutOff(10000 - cutOffValue);
			if (resonanceOn) {
				_setResonance(resonanceValue);
			} else {
				_setResonance(0);
			}
		} else {
			if (resonanceOn) {
				_setResonance(resonanceValue);
				_setCutOff(10000 - resonanceValue);
			} else {
				_setResonance(0);
				_setCutOff(10000);
			}
		}
	}
	
	/**
	 * Both native filter helpers log their return code at fine level only and do not report
	 * failure to the caller.
	 */
	private void _setResonance(int resonanceValue) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetResonance(playerID, resonanceValue);
		logger.fine("setResonance=" + resonanceValue + ". ERROR-CODE:" + ret);
	}
	
	private void _setCutOff(int cutOffValue) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetCutOff(playerID, cutOffValue);
		logger.fine("cut off =" + cutOffValue + ". ERROR-CODE:" + ret);
	}

	@Override
	public void setCutOffOnOff(boolean on, int value) {
		this.cutOffOn  = on;

		// FIXME: activating these two functions switches on both filters at once.
		enableHighPass(cutOffOn);
		enableLowPass(cutOffOn);

		// The value is applied only when the filters are switched on. setCutOff itself returns
		// early while cut-off is off.
		if (cutOffOn) {
			setCutOff(value);
		}

	}

	/**
	 * highPassEnabled changes only on success, and setCutOff relies on it to know whether enabling
	 * worked. enableLowPass below follows the same rule.
	 */
	@Override
	public long enableHighPass(final boolean enable) {
		long retCode = PlayerNative.EnableHighPass(playerID, enable);
		if (retCode != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't enable high pass! error-code=" + retCode);
		} else {
			highPassEnabled = enable;
		}
		return retCode;
	}

	@Override
	public long enableLowPass(final boolean enable) {
		long retCode = PlayerNative.EnableLowPass(playerID, enable);
		if (retCode != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't enable low pass! error-code="+retCode);
		} else {
			lowPassEnabled = enable;
		}
		return retCode;
	}

	/**
	 * Maps 0–10000 to a step v = value / 50, with 100 as the neutral centre. Because of integer
	 * division, values from 5000 to 5049 switch both filters off. When resonance is off, both
	 * resonances are zeroed first.
	 */
	@Override
	public void setCutOff(final int _cutOffValue) {
		if (MODEL_OFF) {
			return;
		}
		if (!cutOffOn) {
			return;
		}
		if (!resonanceOn) {
			_setResonance(0);
			_setHighPassResonance(0);
		}

		cutOffValue  = _cutOffValue;

		int v = _cutOffValue / 50;

		System.out.println("v = " + v);

		// disable all
		if(v == 100) {
			enableHighPass(false);
			enableLowPass(false);
		}
		else {
			// check both high-pass and low-pass are enabled
			if ((!highPassEnabled) || (!lowPassEnabled)) {
			if (!highPassEnabled) {
				enableHighPass(true);
				}
			if (!lowPassEnabled) {
				enableLowPass(true);
			}

				// Once both filters are on, the method runs again so the branch below applies the
				// cutoff. If either could not be enabled, no cutoff is applied. This call then returns.
				if (highPassEnabled && lowPassEnabled) {
					setCutOff(_cutOffValue);
				}
			return;
		}

		if (v < 100) { // enable low-pass
			// The low-pass cut-off is v squared. Example: value 2500 gives v 50, and 2500 is sent
			// to SetCutOff.
			int v2 = (int) Math.pow(v, 2);
			PlayerNative.SetCutOff(getPlayerID(), v2);
		} else if (v > 100) { // enable high-pass
			// Above the centre, v is mirrored and then squared and halved. Example: value 7500
			// gives v 150, mirrored to 50, then (50-100)² × 0.5 = 1250 is sent to
			// SetHighPassCutOff.
			v = 200 - v;
			int v2 = (int) (Math.pow(v - 100, 2) * 0.5);
			PlayerNative.SetHighPassCutOff(getPlayerID(), v2);
		} else { // disable all
			PlayerNative.SetCutOff(getPlayerID(), 10000);
			PlayerNative.SetHighPassCutOff(getPlayerID(), 0);
		}
		}
	}

	private void _setHighPassResonance(int resonanceValue) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetHighPassResonance(playerID, resonanceValue);
		logger.fine("setHighPassResonance=" + resonanceValue + ". ERROR-CODE:" + ret);
	}

	/**
	 * Uses delayOn, which starts true, so delay changes are applied as active unless that flag
	 * changes.
	 */
	@Override
	public void setDelay(final int delayValue) {
		if (MODEL_OFF) {
			return;
		}
		_setDelay(delayOn, delayValue);
		
	}

	private void _setDelay(final boolean active, final int delayValue) {
		if (MODEL_OFF) {
			return;
		}
		float dryMix = 0.5f;
		float wetMix = 0.5f;
		// The integer product is divided before conversion to float, so the delay moves in whole
		// milliseconds up to 300. Example: 5000 gives 150, and 33 gives 0.
		float fEchoDelay = 300 * delayValue / 10000;
		float fDecayRatio = 0.5f;
		
		int ret = PlayerNative.SetEcho(playerID, active, fEchoDelay, fDecayRatio, dryMix, wetMix);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't set delay. ERROR-CODE=" + ret);
		} else {
			logger.fine("delayValue-value =" + delayValue + ". ERROR-CODE:" + ret);
		}
	}
	
	/**
	 * 
	 * @param enable
	 * @param delay in ms..up to 5000
	 * @param decay 0..1
	 * @param dryWetMix 0..1
	 */
	@Override
	public void setEcho(boolean enable, double delay, double decay, double dryWetMix) {
		if (MODEL_OFF) {
			return;
		}
		// Example: dryWetMix 0.3 gives dry 0.3 and wet 0.7. Delay and decay are passed through
		// unchanged.
		double wet = 1f-dryWetMix;
		PlayerNative.SetEcho(playerID, enable, delay, decay, dryWetMix, wet);
	}
	
	/**
	 * The value is applied even when switching off; _setFlanger then passes active as false.
	 */
	@Override
	public void setFlangerOnOff(boolean on, int value) {
		this.flangerOn  = on;
		setFlanger(value);
		
	}

	@Override
	public void setFlanger(int flangerValue) {
		if (MODEL_OFF) {
			return;
		}
		_setFlanger(flangerOn, flangerValue);
		
	}

	private void _setFlanger(final boolean active, int flangerValue) {
		if (MODEL_OFF) {
			return;
		}
		float dryMix = 1f;
		// Example: 2500 gives wet 0.25. The dry level, depth and rate are fixed.
		float wetMix = flangerValue / 10000.0f;
		float fDepth = 0.91f;
		float fRate = 0.44f;
		
		long ret = PlayerNative.SetFlanger(playerID, active, dryMix, wetMix, fDepth, fRate);
		logger.fine("flanger-value =" + flangerValue + ". ERROR-CODE:" + ret);
	}

	public int getFrameSearchLength() {
		return frameSearchLength;
	}

	/**
	 * With the model off, neither the field nor the native setting changes.
	 */
	public void setFrameSearchLength(final int lengthInMs) {
		if (!MODEL_OFF) {
			this.frameSearchLength = lengthInMs;
			PlayerNative.SetFrameSearchLength(this.playerID, frameSearchLength);
		}
	}

	@Override
	public void setGain(int gain) {
		if (!MODEL_OFF) {
			long ret = PlayerNative.SetGain(this.playerID, gain);
			if (ret == PlayerNative.UM_SUCCESS) {
				logger.fine("Player " + this.playerID + ": set gain =" + gain
						+ " -> " + ret);
			} else {
				logger.warning("Player " + this.playerID
						+ ": Couldn't set gain =" + gain + " -> Error-Code="
						+ ret);
			}
		}
	}

	@Override
	public long setHighPassCutOff(int cutoff) {
		long retCode = PlayerNative.SetHighPassCutOff(this.playerID, cutoff);
		if (retCode != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't set high pass cut off! error-code="
					+ retCode);
		}
		return retCode;
	}

	@Override
	public long setHighPassResonance(int resonance) {
		long retCode = PlayerNative.SetHighPassResonance(this.playerID,
				resonance);
		if (retCode != PlayerNative.UM_SUCCESS) {
			logger.warning("Couldn't set high pass resonance! error-code="
					+ retCode);
		}
		return retCode;
	}
	
	@Deprecated
	public boolean setIsLooping(boolean mode) {
		return _setLoopOn(mode,true);
	}

	@Override
	public void setMainVolumeMIDI(final int valueMidi) {
		if (!MODEL_OFF && testState()) {
			// MIDI 0–127 is scaled to 0–100 with integer division: 64 gives 50 and 127 gives 100.
			// This only happens when the loaded file exists on disk.
			int valuePercent = valueMidi * 100 / 127;
			setMainVolume(valuePercent);
		}
	}

	public boolean testState() {
		return !MODEL_OFF && file != null && new File(file).exists();
	}

	@Override
	public void setPan(int pan) {
		if (MODEL_OFF) {
			return;
		}
		long ret = PlayerNative.SetPan(this.playerID, pan);
		if (ret == PlayerNative.UM_SUCCESS) {
			logger.info("Player " + this.playerID + ": set pan =" + pan);
		} else {
			logger.warning("Player " + this.playerID + ": Couldn't set pan ="
					+ pan + " -> Error-Code=" + ret);
		}
	}

	@Override
	public void setPitchOn(boolean mode) {
		if (!MODEL_OFF) {
			isPitchActive = mode;
		}
	}

	@Override
	public void setPitchShifter(double pitchShiftInPercent) {
		if (MODEL_OFF) {
			return;
		}
		float pitchShiftValue;
		// At 100 and above the factor is percent / 100, so 150 gives 1.5. Below 100 the range is
		// compressed into 0.5–1.0, so 50 gives 0.75 and 0 gives 0.5.
		if (pitchShiftInPercent >= 100) {
			pitchShiftValue = (float) pitchShiftInPercent / 100.0f;
		} else {
			pitchShiftValue = (float) ( (pitchShiftInPercent / 2) / 100.0 ) + 0.5f;
		}
		
		long ret = PlayerNative.SetPitchShifter(playerID, pitchShiftValue);
		if (ret == PlayerNative.UM_SUCCESS) {
			logger.finest("Player " + playerID + ": shift pitch to  "
					+ pitchShiftInPercent + "% (" + pitchShiftValue + ")");
		} else {
			logger.warning("Player " + playerID + ": Couldn't shift pitch to "
					+ pitchShiftInPercent + "% (" + pitchShiftValue
					+ ") -> ERROR-CODE: " + ret);
		}
	}
	
	public void setPitch(final float value) {
		PlayerNative.SetPitch(playerID, value);
	}
	
	public void setResonance2(int resonanceValue) {
		if (MODEL_OFF) {
			return;
		}
		this.resonanceValue = resonanceValue;
		
		if (!resonanceOn) {
			return;
		}

		// Example for the low-pass branch: value 2500 gives v 50, then 1250, then 10000 - 2500 =
		// 7500 as resonance. The cut-off is 2500 when cut-off is on, otherwise 7500.
		int v = this.resonanceValue / 50;

		if (v <= 100) { // low-pass
			int v2 = (int) (Math.pow(v, 2) * 0.5);
			v2 = 10000 - (v2 * 2);
			_setResonance(v2);
			enableLowPass(true);
			enableHighPass(false);

			// check also cut off
			if (cutOffOn) {
				_setCutOff(10000 - v2);
			} else { // check high-pass and low-pass cut off levels
				PlayerNative.SetCutOff(getPlayerID(), v2);
			}
		} else { // resonance higher than 10000 -> use high-pass
				// Example: value 7500 gives v 150, then 50² × 0.5 = 1250, doubled to 2500 as
				// high-pass resonance.
				int v2 = (int) (Math.pow(v - 100, 2) * 0.5);
				v2 *= 2;
			_setHighPassResonance(v2);
			}

	}

	/**
	 * The resonance value goes to the native call as given. The cut-off is derived from the stored
	 * cut-off value when cut-off is on, and from the resonance value otherwise.
	 */
	public void setResonanceOld(int resonanceValue) {
		if (MODEL_OFF) {
			return;
		}
		this.resonanceValue = resonanceValue;
		if (resonanceOn) {
			_setResonance(resonanceValue);
			//if cutoff on, additionally set cutoff value
			if (cutOffOn) {
				_setCutOff(10000-cutOffValue);
			} else { //otherwise regulate cut off
				_setCutOff(10000 - resonanceValue);
			}
		} else {
			if (cutOffOn) {
				_setCutOff(10000 - cutOffValue);
				_setResonance(0);
			} else {
				_setCutOff(10000);
				_setResonance(0);
			}
		}
	}

	/**
	 * The flag is set before calling setResonance, because setResonance returns early while
	 * resonance is off.
	 */
	@Override
	public void setResonanceOnOff(boolean on, int value) {
		resonanceOn = on;
		if (on) {
			setResonance(value);
		} else {
			_setResonance(0);
		}
	}

	@Override
	public void setResonance(int resonanceValue) {
		if (MODEL_OFF) {
			return;
		}
		this.resonanceValue = resonanceValue;

		if (!resonanceOn) {
			return;
		}

		int v = this.resonanceValue / 50;

		// Both filters get v² × 0.25 with v = value / 50. Example: 5000 gives 2500, and 10000
		// gives 10000.
		int v2 = (int) (Math.pow(v, 2) * 0.25);
		_setResonance(v2);
		_setHighPassResonance(v2);
	}

	public void setScratchMode(final boolean set) {
		long ret = PlayerNative.SetScratchMode(this.playerID, set);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.warning("Failed to set scratch mode to " + set
					+ " - error-code:" + ret);
		}
	}

	@Override
	public void setTimeStretching(final double percent) {
		if (MODEL_OFF) {
			return;
		}

		long ret = 0;

		// falls back to the deprecated SetTimeStretcher when Gotcha fails
		try {
			// The Gotcha call takes the inverse ratio: 125 percent gives 0.8.
			float pitchValue = (float)(100 / percent);
			gotchaPlayer.setTimePitch(pitchValue);
			ret = PlayerNative.UM_SUCCESS;

		} catch (GException e) {
			logger.warning("Fallback path for setTimeStrechting. Think about upgrading PN.");
			// The fallback scale is 10000 - percent × 50, so 125 percent gives 3750 and 100 gives
			// 5000.
			int v = 10000 - (int) Math.round(percent * 50);
			ret = PlayerNative.SetTimeStretcher(this.playerID, v);

		}
		
		// UM_UMTIMESTRECH_PLUGIN_NOT_FOUND counts as success too, so the level is stored for it.
		if (ret == PlayerNative.UM_SUCCESS || ret == PlayerNative.UM_UMTIMESTRECH_PLUGIN_NOT_FOUND) {
			timeStretchingLevel = percent;
		} else {
			logger.warning("Error while setting time stretching...error-code="
					+ ret);
		}
	}
	
	/**
	 * Time Stretching: Pitch with tempo compensation
	 */
	public void setTimeStretching2(double percent) { 
		double semitone = 0;
		
			semitone = ((percent - 100.0) * 12.0 / 100.0) + 1;
		
		semitone *= -1;
		double pitch = Math.pow(2, ((float) semitone / 12.0f));
		int p = (int) (pitch * 5000);
		
		// Sends percent × 50 to the time stretcher; 100 percent gives 5000.
		PlayerNative.SetTimeStretcher(this.playerID, (int) (percent * 50));

}
	
	/**
	 * FMOD Pitchshifting => not perfect solution
	 */
	public void setTimeStretchingFmod(double percent) {

		double semitone = 0;
		if (percent == 100.0) {
			setPitchShifter2(1.0f);
			this.pitch(100.0);
		} else {

				// Example: 125 percent gives 3 semitones, negated to -3, giving a shift factor of
				// 2^(-0.25), about 0.841. After the shift, playback frequency is set to the same
				// percent through pitch.
				semitone = ((percent - 100.0) * 12.0 / 100.0) + 0;

			
			semitone *= -1;
			double pitch = Math.pow(2, ((float) semitone / 12.0f));
			 setPitchShifter2((float) pitch);
			
		}

		this.pitch(percent);
		
		}

	@Override
	public void setPitchShifter2(float valuePercent) {
		PlayerNative.SetPitchShifter(this.playerID, valuePercent);
	}

	/**
	 * On failure the file, cue point and length are kept. Success clears all three.
	 */
	@Override
	public long unload() {
		if (MODEL_OFF) {
			return PlayerNative.UM_SUCCESS;
		}
		long ret = PlayerNative.Unload(this.playerID);
		if (ret != PlayerNative.UM_SUCCESS) {
			logger.info("Couldn't unload song " + file + " => error-code: "
					+ ret);
		} else {
			logger.info("Unload track " + file);
			this.file = null;
			setCuePoint(0);
			length = 0;
		}
		return ret;
	}

	/**
	 * A non-zero value is halved while it is above bpmRange.to and doubled while it is below
	 * bpmRange.from. With a range of 75 to 150, 320 becomes 160 and then 80. 0 is returned
	 * unchanged, and the native return code is ignored.
	 */
	@Override
	public double getBPM() {
		if (!MODEL_OFF) {
			PlayerNative.GetBPM(this.playerID, _bpm, 1);
			double _bpmD =  _bpm.get(0);
			if (_bpmD != 0) {
				while (_bpmD > bpmRange.to) {
					_bpmD /= 2.0;
				}
				while (_bpmD < bpmRange.from) {
				    _bpmD *= 2.0;
				}
			}
			return _bpmD;  
		} 
		return -1;
	}

	/**
	 * The new index takes effect at the next loadFile, which also range-checks it.
	 * setMonitorSoundcard below does the same.
	 */
	@Override
	public void setMainSoundcard(int id) {
		this.mainsoundcard = id;
	}

	@Override
	public void setMonitorSoundcard(int id) {
		this.monitorsoundcard = id;
	}
	
	@Override
	public String[] getOutputs() {
		List<String> outputs = new ArrayList<String>();
		// Takes the text inside the leading brackets of each soundcard name, so "[Out] Speakers"
		// gives "Out". Duplicates are dropped in first-seen order, and names without brackets are
		// skipped.
		Pattern p = Pattern.compile("\\[(.*)\\].*");
		for (String s : getSoundcards()) {
			Matcher m = p.matcher(s);
			if (m.matches()) {
				String output = m.group(1);
				if (!outputs.contains(output)) {
					outputs.add(output);
				}
			}
		}
		return outputs.toArray(new String[0]);
	}

	public long getFrameSearchPoint() {
		return frameSearchPoint;
	}

	public void setFrameSearchPoint(long frameSearchPoint) {
		this.frameSearchPoint = frameSearchPoint;
	}
	
	public long getChannelHandle() {
		if (!MODEL_OFF) {
			return PlayerNative.GetChannelHandle(playerID);
		}
		return 0;
	}
	
	public void setEqBandWidth(final float octave) {
		if (MODEL_OFF) {
			return;
		}
		PlayerNative.SetEqBandWidth(playerID, octave);
	}
	
	


	public long addPlaybackSnippet(long start, long end) {
		if (MODEL_OFF)
			return PlayerNative.UM_SUCCESS;
		return PlayerNative.AddPlaybackSnippet(playerID, start, end);
	}

	// Pushes the current playback time into the time view property on the FX thread
	class TimePollingService implements Runnable {
		@Override
		public void run() {
			// The time is read and written inside the deferred task, so both the native position
			// query and the property update run on the JavaFX thread. The polling thread only
			// queues the task.
			Platform.runLater(()->{
				setTimeView(getTime());
			});
		}
	}
	
}
