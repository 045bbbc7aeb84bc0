/*
 * Loads the native audio engine when the class is loaded and exposes it to Java as static native
 * entry points, most of which return a status code. The code 1 (UM_SUCCESS) means success and the
 * other UM_* error codes are 0 or negative. The static initializer picks a library name from the
 * CPU and OS architecture; if linking fails it switches the application's model off and shows an
 * error dialog. Per-channel listener maps and the demo runnables are static state that the Java
 * side fills in and the callback methods read. The callback methods are NotificationCallback,
 * updateBeatList and the two methods marked as called by name. A listener map must be created by
 * its add method before its dispatch method runs, and initAudioEngine must succeed before the
 * channel calls are used.
 */
package model;

import com.bley.java.lang.SystemProperties_HC;
import com.solvato.main.view.swingcomponents.UMJOptionPane;
import com.solvato.model.Player_IF;
import com.solvato.model.pn.BeatEvent;
import com.solvato.model.pn.BeatTrackListener;
import com.solvato.model.pn.Frequency;
import com.solvato.model.pn.MixerQuality;
import com.solvato.model.pn.NativeSwingSetter;
import com.solvato.model.pn.NotificationListener;
import com.solvato.model.pn.NotificationType;
import com.solvato.model.pn.ScratchingQuality;
import com.solvato.model.pn.TimeStretchingQuality;
import com.solvato.model.pn.WaveAnalyzerOptions;
import com.solvato.model.pn.WaveAnalyzerResult;
import com.solvato.util.HC_OS;

import java.awt.Frame;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import model.playernative.gotcha.Gotcha;

public class PlayerNative extends Gotcha
{
	/**
	 * Status codes returned by the native calls. Wrappers such as initAudioEngine, setDumpFolder
	 * and setScratchingQuality compare the result only against UM_SUCCESS, so any other value,
	 * including 0, counts as failure.
	 */
	public static final int UM_SUCCESS = 1;
	public static final int UM_UNSPECIFIED_ERROR = 0;
	public static final int UM_NOINIT = -1;
	public static final int UM_NOPLAYER = -2;
	public static final int UM_WRONGFILENAME = -3;
	public static final int UM_WRONGPARAM = -4;
	public static final int UM_INTERNALERROR = -5;
	public static final int UM_RECORDER = -6;
	public static final int UM_FRAMESEARCHING = -7;
	public static final int UM_NOCHANNELAVAIL = -8;
	public static final int UM_WRONG_LICENCE = -9;
	public static final int UM_HACKERATTACK = -10;
	public static final int UM_PUID_INVALID = -11;
	public static final int UM_NOVALIDEQOBJECT = -12;
	public static final int UM_NOTENOUGHMEMORY = -13;
	public static final int UM_WRONGFMODVERSION = -14;
	public static final int UM_UM_UMREMIX_PLUGIN_NOT_FOUND = -15;
	public static final int UM_UNSUPPORTED_FILE_FORMAT = -16;
	public static final int UM_UMTIMESTRECH_PLUGIN_NOT_FOUND = -17;
	public static final int UM_UMREMIX_PLUGIN_WRONG_VERSION = -18;
	public static final int UM_UMTIMESTRECH_PLUGIN_WRONG_VERSION = -19;
	public static final int UM_NOCDFOUND = -20;
	public static final int UM_WRONG_BUFFER_SIZES = -21;
	public static final int UM_BPMINVALID = -22;
	public static final int UM_NOTENOUGHSAMPLERSLOTS = -23;
	public static final int UM_NOSUCHSAMPLESLOT = -24;
	public static final int UM_NOTIMPLEMENTED = -25;
	public static final int UM_NOREADERATTACHED = -26;
	public static final int UM_POSSIBLE_DROPOUT = -27;
	public static final int UM_NULLPOINTER = -28;
	public static final int UM_CANTOPENFILE = -29;
	public static final int UM_NOSUCHSYSTEM = -30;
	public static final int UM_ACCELERATION_DISABLED = -31;
	public static final int UM_QUICKTIME_MISSING = -32;
	public static final int UM_WRONG_QUICKTIME = -33;
	public static final int UM_QTIMAGEBUFFER_MISSING = -34;
	public static final int UM_QTIMAGEBUFFER_SIZE = -35;
	public static final int UM_WAVEACCESSDEACTIVATED = -36;
	public static final int UM_VERSION_NOT_VALID_OLD_LICENSE = -37;

	/**
	 * Sound-system selector passed unchanged as the first argument of initAudioEngine to
	 * InitPlayer4.
	 */
	public static final int UM_AUDIO_EVERYTHING = 0;
	public static final int UM_AUDIO_NATIVE = 1;
	public static final int UM_AUDIO_ALSA_ASIO = 2;

	/**
	 * Phase codes tested by fgj4i94p05. Only UM_DEMO_PHASE1 is checked explicitly; any other
	 * value, not just UM_DEMO_PHASE2, selects the phase-2 runnable.
	 */
	public static final int UM_DEMO_PHASE1 = 1;
	public static final int UM_DEMO_PHASE2 = 2;

	/**
	 * Edition identifiers. The sequence jumps from 10 to 13, so code must not treat these as a
	 * contiguous range or use them as array indices.
	 */
	public static final int UM_BASIC = 1;
	public static final int UM_PRO = 2;
	public static final int UM_FREE = 3;
	public static final int UM_PRO_DEMO = 4;
	public static final int UM_HOME = 5;
	public static final int UM_SERIALKEY = 6;
	public static final int UM_PRO_VJ = 7;
	public static final int UM_PRO_VJ_DEMO = 8;
	public static final int UM_BASICDEMO = 9;
	public static final int UM_HOME_DEMO = 10;
	public static final int UM_BUSINESS_CLIENT_DEMO = 13;
	public static final int UM_BUSINESS_CLIENT = 14;
	public static final int UM_BUSINESS_SERVER_DEMO = 15;
	public static final int UM_BUSINESS_SERVER = 16;

	/**
	 * Precision codes meant for the precisionMode argument of setupBeatOptions, setupBeatOptionsEx
	 * and CalcBPMUnicode. They run from 0 to 5 with no gaps.
	 */
	public static final int UM_BPM_PRECISION_ULTRA_HIGH = 0;
	public static final int UM_BPM_PRECISION_VERY_HIGH = 1;
	public static final int UM_BPM_PRECISION_HIGH = 2;
	public static final int UM_BPM_PRECISION_MEDIUM = 3;
	public static final int UM_BPM_PRECISION_LOW = 4;
	public static final int UM_BPM_PRECISION_LOWEST = 5;

	public static final int UM_MIXER_QUALITY_LOW = 0;
	public static final int UM_MIXER_QUALITY_NORMAL = 1;
	public static final int UM_MIXER_QUALITY_HIGH = 2;
	public static final int UM_MIXER_QUALITY_HIGHEST = 3;
	/**
	 * The default is an alias, so it equals 1 and cannot be told apart from NORMAL once passed on.
	 */
	public static final int UM_MIXER_QUALITY_DEFAULT = UM_MIXER_QUALITY_NORMAL;

	public static final int UM_TIMESTRETCHING_QUALITY_CRIPS_BEATS = 0;
	public static final int UM_TIMESTRETCHING_QUALITY_COMPROMISE = 1;
	public static final int UM_TIMESTRETCHING_QUALITY_CLEAR_SOUND = 2;

	/**
	 * Scratch quality codes from 0 to 4; setScratchingQuality passes ScratchingQuality.getId() to
	 * SetScratchQuality rather than using these fields directly.
	 */
	public static final int UM_SCRATCHQUALITY_LINEAR = 0;
	public static final int UM_SCRATCHQUALITY_LOW = 1;
	public static final int UM_SCRATCHQUALITY_NORMAL = 2;
	public static final int UM_SCRATCHQUALITY_HIGH = 3;
	public static final int UM_SCRATCHQUALITY_HIGHEST = 4;

	/**
	 * Notification category codes. NotificationCallback converts its raw type integer with
	 * NotificationType.valueOf rather than comparing against these fields.
	 */
	public static final int UM_NOTIFY_SYSTEM = 0;
	public static final int UM_NOTIFY_BEAT = 1;
	public static final int UM_NOTIFY_USER = 2;

	/**
	 * Root selectors for getReg and getRegSubKey. As Java int literals these hex values are
	 * negative, for example 0x80000000 is -2147483648, so they must stay int and not be widened
	 * through an unsigned conversion.
	 */
	public static final int MHKEY_CLASSES_ROOT = 0x80000000;
	public static final int MHKEY_CURRENT_USER = 0x80000001;
	public static final int MHKEY_LOCAL_MACHINE = 0x80000002;
	public static final int MHKEY_USERS = 0x80000003;

	/**
	 * These mode and protocol codes are not final, so any code can reassign them at runtime;
	 * callers that read them get whatever value was last stored.
	 */
	public static int MIXDOWN_MODE_WAV = 1;
	public static int MIXDOWN_MODE_MP3 = 2;
	public static int MIXDOWN_MODE_OGG = 3;
	public static int MIXDOWN_MODE_STREAMING = 4;
	public static int UM_SERVERPROTOCOL_HTTP = 0;
	public static int UM_SERVERPROTOCOL_XAUDIOCAST = 1;
	public static int UM_SERVERPROTOCOL_ICY = 2;

	/**
	 * Set true only after a successful System.loadLibrary call. The iOS branches load a library
	 * without setting it, and a failed load leaves it false.
	 */
	public static boolean libraryLoaded = false;

	private static Logger logger = Logger.getLogger(PlayerNative.class.getName());
	/**
	 * Guards initAudioEngine and initPlayerOld against a second native initialization. It is
	 * written without synchronization by those methods and by setInitialized.
	 */
	private static boolean isInitialized = false;

	private static boolean debug = false;

	/**
	 * Maps a channel id to its notification listeners. It stays null until the first
	 * addNotifyCallbackListener call creates it, and NotificationCallback and removeNotifyListener
	 * dereference it directly.
	 */
	private static Map<Integer, Set<NotificationListener>> notifyCallbackListener = null;
	/**
	 * Run by rgjkh454dsg; it has no setter in this class.
	 */
	private static Runnable secondSplashRunnable;
	private static Runnable demoPhase2Runnable;
	private static Runnable demoPhase1Runnable;
	/**
	 * Maps a channel id to its beat-tracking listeners. It is lazily created by
	 * addBeatTrackQueueListener and must exist before updateBeatList or
	 * removeBeatTrackQueueListener runs.
	 */
	private static Map<Integer, Set<BeatTrackListener>> beatTrackListener = null;

	/**
	 * Runs once, when the class is first initialized, so the library is loaded before any native
	 * method in this class can be invoked.
	 */
	static
	{
		try
		{
			// Boolean.valueOf yields true only for the text "true" in any letter case; any other
			// property value, or the default, gives false.
			debug = Boolean.valueOf(System.getProperty("solvato.pn.debug", "false"));
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "", e);
		}

		// When the model is already switched off, no library is loaded and every native method
		// here would fail with UnsatisfiedLinkError.
		if (!Player_IF.MODEL_OFF)
		{
			try
			{
				// Only architecture codes 0 and 1 are handled. Any other code loads nothing, sets
				// no flag and shows no message.
				if (SystemProperties_HC.getCPUArchitecture() == 0)
				{
					if (HC_OS.isMacOSX())
					{
						String libraryName = "PlayerNativeIntel";
						// The initial name is overwritten in every branch. OS architecture 1 picks
						// the video variant on 10.8 or higher and the plain Intel variant
						// otherwise; any other OS architecture falls back to "PlayerNative".
						if (SystemProperties_HC.getOSArchitecture() == 1)
						{
							if (HC_OS.isMacOSX108OrHigher())
								libraryName = "PlayerNativeVideoIntel";
							else
								libraryName = "PlayerNativeIntel";
						}
						else
							libraryName = "PlayerNative";
						logger.info(String.format("Loading lib %s", libraryName));
						// System.loadLibrary turns the short name into the platform file name and
						// searches java.library.path, so the file must be present there for this
						// to succeed.
						System.loadLibrary(libraryName);
						libraryLoaded = true;
					}
					else if (HC_OS.isIOS())
					{
						System.out.println("iOS: libPlayerNative (32bit) laden...");
						// Loads by file name through System.load and, unlike the other branches,
						// leaves libraryLoaded false.
						System.load("libPlayerNative.a");
					}
					else
					{
						logger.info("load lib PlayerNative");
						System.loadLibrary("PlayerNative");
						libraryLoaded = true;
					}
				}
				else if (SystemProperties_HC.getCPUArchitecture() == 1)
				{
					if (HC_OS.isMacOSX())
					{
						String libraryName = "PlayerNativeIntel64";
						// Same selection as the 32-bit macOS case, using the 64-bit names.
						if (SystemProperties_HC.getOSArchitecture() == 1)
						{
							if (HC_OS.isMacOSX108OrHigher())
								libraryName = "PlayerNativeVideoIntel64";
							else
								libraryName = "PlayerNativeIntel64";
						}
						else
							libraryName = "PlayerNative";

						logger.info(String.format("Loading lib %s", libraryName));

						System.loadLibrary(libraryName);
						libraryLoaded = true;
					}
					else if (HC_OS.isWindows() || HC_OS.isLinux())
					{
						// Windows and Linux share the single 64-bit name, with no OS-version
						// check.
						System.loadLibrary("PlayerNative64");
						logger.info("PlayerNative64 lib loaded.");
						libraryLoaded = true;
					}
					else if (HC_OS.isIOS())
					{
						System.out.println("iOS lib laden...");
						System.load("libPlayerNative.a");
					}
					else
					{
						// An unknown OS on a 64-bit CPU only shows the dialog. No
						// UnsatisfiedLinkError is raised, so MODEL_OFF is left unchanged and
						// libraryLoaded stays false.
						showUnsupportedArchitectureMessage(null);
					}
				}
			}
			catch (UnsatisfiedLinkError e)
			{
				// Switching MODEL_OFF to true lets the rest of the application detect that the
				// backend is unavailable. The dialog then appends the linker message.
				logger.log(Level.WARNING, "Couldn't load native library! Switch off backend (MODEL_OFF=true)", e);
				Player_IF.MODEL_OFF = true;
				showUnsupportedArchitectureMessage(e);
			}
		}
	}

	/**
	 * Delivers one notification to every listener registered for channelId and always returns
	 * UM_SUCCESS, even when no listener exists. Being static synchronized, it shares the class
	 * lock with the add and remove methods and with Command, so registrations cannot change during
	 * a dispatch.
	 */
	public static synchronized int NotificationCallback(int channelId, int notificationTyp, long posMs)
	{
		// The int channel id is boxed to an Integer key. A channel with no entry yields null and
		// nothing is delivered.
		Set<NotificationListener> listeners = notifyCallbackListener.get(channelId);
		if (listeners != null)
		{
			for (NotificationListener listener : listeners)
			{
				// The raw type is converted for each listener in turn, so the conversion runs once
				// per listener rather than once per call.
				listener.notifyPlayerNativeEvent(NotificationType.valueOf(notificationTyp), posMs);
			}
		}
		return UM_SUCCESS;

	}

	/**
	 * Creates the map and the channel's set on first use and then adds the listener. Because the
	 * set is a HashSet, adding the same listener twice keeps one entry, so it is notified once per
	 * event. Always returns UM_SUCCESS.
	 */
	public static synchronized long addNotifyCallbackListener(int channel, NotificationListener targetObject)
	{
		if (notifyCallbackListener == null)
		{
			notifyCallbackListener = new HashMap<Integer, Set<NotificationListener>>(2);
		}

		if (notifyCallbackListener.get(channel) == null)
		{
			notifyCallbackListener.put(channel, new HashSet<NotificationListener>(3));
		}

		notifyCallbackListener.get(channel).add(targetObject);

		return UM_SUCCESS;
	}

	/**
	 * Returns true only when the listener was registered for that channel and has now been
	 * removed. Removing the last listener leaves an empty set in the map.
	 */
	public static synchronized boolean removeNotifyListener(int playerID, NotificationListener targetObject)
	{
		Set<NotificationListener> listeners = notifyCallbackListener.get(playerID);
		return listeners != null && listeners.remove(targetObject);
	}

	/**
	 * Builds an HTML error text and shows it as a modal dialog. A null error gives the base
	 * message alone.
	 */
	private static void showUnsupportedArchitectureMessage(UnsatisfiedLinkError e)
	{
		String title = "Error";
		String msg = "Couldn't initialising audio engine...";
		if (e != null)
		{
			msg += "<br><br>" + e.getMessage();
		}
		Frame f = null;
		try
		{
			// getFrames()[0] throws when no frame exists yet; the catch swallows that and leaves f
			// null, so a fresh frame is created below.
			f = JFrame.getFrames()[0];
		}
		catch (Exception e1)
		{
		}
		if (f == null)
		{
			// A frame created here exits the JVM when closed, because no other application window
			// exists at this point.
			f = new JFrame("");
			((JFrame) f).setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		}
		UMJOptionPane.showHTMLMessageDialog(f, 300, msg, title);
	}

	public static boolean isInitialized()
	{
		return isInitialized;
	}

	/**
	 * Forwards one batch of beat-tracking progress to every listener of channelId and always
	 * returns UM_SUCCESS. The listener receives percent before finished, so the argument order
	 * differs from this method's own signature.
	 */
	public static synchronized int updateBeatList(int channelId, boolean finished, ArrayList<BeatEvent> beatevents,
			double percent, double beatInterval, double beatPhaseShift)
	{

		Set<BeatTrackListener> listeners = beatTrackListener.get(channelId);
		if (listeners != null)
		{
			for (BeatTrackListener listener : listeners)
			{
				listener.setBeatEvents(beatevents, percent, finished, beatInterval, beatPhaseShift);
			}
		}
		return UM_SUCCESS;
	}

	/**
	 * Same lazy creation as addNotifyCallbackListener, built with raw HashMap and HashSet types.
	 * Duplicate listeners collapse to one entry.
	 */
	public static synchronized long addBeatTrackQueueListener(int channel, BeatTrackListener targetObject)
	{
		if (beatTrackListener == null)
		{
			beatTrackListener = new HashMap(2);
		}

		if (beatTrackListener.get(channel) == null)
		{
			beatTrackListener.put(channel, new HashSet(3));
		}

		beatTrackListener.get(channel).add(targetObject);

		return UM_SUCCESS;
	}

	/**
	 * Returns false when the channel has no set or the listener was not in it.
	 */
	public static synchronized boolean removeBeatTrackQueueListener(int playerID, BeatTrackListener targetObject)
	{
		Set<BeatTrackListener> listeners = beatTrackListener.get(playerID);
		return listeners != null && listeners.remove(targetObject);

	}

	public static native long setupBeatOptions(int precisionMode, float minBPM, float maxBPM);

	public static native long setupBeatOptionsEx(int precisionMode, float minBPM, float maxBPM, boolean straightBPM);

	public static native long startBeatTracking(int Channel, boolean startType);

	/**
	 * Only the first successful call reaches InitPlayer4. Once isInitialized is true, later calls
	 * return UM_SUCCESS immediately, even with different parameters, until setInitialized(false)
	 * resets the flag. Null quality or frequency objects throw before the native call, because
	 * their getters are called first.
	 */
	public static long initAudioEngine(int soundSystem, MixerQuality mixerQuality,
			TimeStretchingQuality timeStretchingQuality, Frequency freq)
	{
		if (!isInitialized)
		{
			logger.info(String.format("Init AudioEngine: SoundSystem:%s, Mixer-Quality:%s, Frequency:%s TimeStretchingQuality:%s", soundSystem,
					mixerQuality, freq, timeStretchingQuality));
			// If the native call throws NoClassDefFoundError, ret keeps this value 0. The method
			// then returns 0 and leaves the flag false, so a later call tries again.
			long ret = UM_UNSPECIFIED_ERROR;
			try
			{
				ret = InitPlayer4(soundSystem, mixerQuality.getId(), freq.getFrequency(), timeStretchingQuality.getId());
			}
			catch (NoClassDefFoundError e)
			{
				e.printStackTrace();
			}


			if (ret == UM_SUCCESS)
			{
				isInitialized = true;
			}
			return ret;
		}

		return UM_SUCCESS;
	}

	/**
	 * Lets callers clear the flag so the next initAudioEngine runs InitPlayer4 again.
	 * cleanupPlayer itself does not touch the flag.
	 */
	public static void setInitialized(boolean initialized)
	{
		isInitialized = initialized;
	}

	public static native long InitPlayer4(int soundSystem, int quality, int maxFrequency, int timeStretchingQuality);

	public static native long InitPlayer3(int soundSystem, int quality, int maxFrequency);

	/**
	 * Boolean variant of initialization. It reports the current flag, so after an earlier success
	 * it returns true without calling InitPlayer, and a failed attempt leaves the flag false.
	 */
	@Deprecated
	public static boolean initPlayerOld()
	{
		long succInt = 0;
		if (!isInitialized)
		{
			succInt = InitPlayer();
			if (succInt == UM_SUCCESS)
			{
				logger.config("PlayerNative Library initialized.");
				isInitialized = true;
			}
			else
			{
				logger.warning("PlayerNative Library couldn't be initialized. ERROR-CODE=" + succInt);
				isInitialized = false;
			}
		}
		return isInitialized;
	}

	public static native long SetDebug(boolean flag);

	/**
	 * Returns true only when SetDumpFolder returns exactly UM_SUCCESS. A missing native symbol is
	 * caught and logged, and the method reports false instead of throwing.
	 */
	public static boolean setDumpFolder(String dumpFolderName)
	{
		try
		{
			final long l = SetDumpFolder(dumpFolderName);
			if (l != UM_SUCCESS) return false;
			return true;
		}
		catch (UnsatisfiedLinkError ex)
		{
			logger.info("setDumpFolder = " + ex);
			return false;
		}
	}

	private static native long InitPlayer();

	private static native long SetDumpFolder(String dumpFolderName);

	/**
	 * The native result is discarded and isInitialized is not reset, so callers must use
	 * setInitialized(false) themselves before initializing again.
	 */
	public static void cleanupPlayer()
	{
		CleanupPlayer();
		logger.info("CleanUp Player...");
	}

	private static native long CleanupPlayer();

	public static native long InitPlayer2(int sndSystem);

	/**
	 * The byte[] overload is private; callers go through the String overload, which routes to the
	 * Unicode native entry.
	 */
	private static native long CalcSongLength(byte[] Filename, IntBuffer Length, int size);

	public static long CalcSongLength(String Filename, IntBuffer Length, int size)
	{
		return CalcSongLengthUnicode(Filename, Length, size);
	}

	private static native long CalcSongLengthUnicode(String Filename, IntBuffer Length, int size);

	@Deprecated
	public static native long CalcReplayGain(byte[] Filename, FloatBuffer Gain, int size, NativeSwingSetter setter);

	@Deprecated
	public static native long CalcReplayGainUnicode(String Filename, FloatBuffer Gain, int size, NativeSwingSetter setter,
			IntBuffer stopIt);

	@Deprecated
	public static native long CalcBPM(byte[] Filename, FloatBuffer BPM, int size, NativeSwingSetter setter);

	@Deprecated
	public static native long CalcBPMUnicode(String Filename, FloatBuffer BPM, int size, NativeSwingSetter setter,
			IntBuffer stopIt, int precisionMode, java.util.ArrayList<BeatEvent> beatEvents);

	@Deprecated
	public static native long CalcSilenceDBUnicode(String Filename, IntBuffer SilenceSec, int size, float overDecibel);

	public static native String[] getCDTracks(String cdroms, boolean currTrackLength);

	public static native long CalcSongLengthRaw(int handle, IntBuffer buffer, int bufferSize);

	@Deprecated
	public static native long CalcWaveForm(long FileHandle, long startMs, ByteBuffer buffer, int bufferSize, double msPerPixel);

	/**
	 * Returns a long file handle used by CloseFile, GetSongLength, AnalyzeData and CalcWaveForm.
	 * This is separate from the int channel handles used by the playback calls.
	 */
	public static native long OpenFileUnicode(String FileNameUnicode);

	public static native long CloseFile(long FileHandle);

	public static native long GetSongLength(long FileHandle, IntBuffer Length);

	public static native long AnalyzeData(NativeSwingSetter setter, IntBuffer stopIt, long FileHandle, WaveAnalyzerOptions options,
			WaveAnalyzerResult result, boolean pauseBetweenCalculations);

	public static native long GetLength(int ChannelHandle, IntBuffer Length, int size);

	public static native long GetLevels(int ChannelHandle, IntBuffer buffer, int size);

	public static native long GetBPM(int ChannelHandle, FloatBuffer BPM, int size);

	public static native long GetPosition(int ChannelHandle, IntBuffer Position, int size);

	public static native long SetPosition(int ChannelHandle, int Position);

	public static native long SetGain(int ChannelHandle, int gain);

	public static native long SetPan(int ChannelHandle, int pan);

	@Deprecated
	public static native long SetFrequencyPitch(int ChannelHandle, int PlusMinus);

	public static native long SetFrequencyPitchEx(int ChannelHandle, double PlusMinus);

	public static native long SetScratchMode(int ChannelHandle, boolean sw);

	/**
	 * The public String overload delegates to LoadUnicode. The byte[] overload below is private
	 * and not reached through this method.
	 */
	public static long Load(int ChannelHandle, String Filename, int Mainsoundcard, int Monitorsoundcard)
	{
		return LoadUnicode(ChannelHandle, Filename, Mainsoundcard, Monitorsoundcard);
	}

	public static native long LoadUnicode(int ChannelHandle, String Filename, int Mainsoundcard, int Monitorsoundcard);

	private static native long Load(int ChannelHandle, byte[] Filename, int Mainsoundcard, int Monitorsoundcard);

	public static native long SetLoopPoints(int ChannelHandle, long LoopPoint1, long LoopPoint2);

	public static native long SetLoop(int ChannelHandle, boolean looping, boolean playing);

	public static native long GetCDInfo(byte[] CDDrive, IntBuffer trackCount, int size, ByteBuffer discID, int discIDSize, ByteBuffer cddbQuery,
			int cddbQuerySize);

	public static native long SetPitchShifter(int ChannelHandle, float PitchShifter);

	public static native String GetVersion();

	public static native long SetMute(int ChannelHandle, boolean Mute);

	public static native long SetMuteMonitor(int ChannelHandle, boolean Mute);

	public static native long SetVolume(int ChannelHandle, int volume);

	public static native long FrameSearchForward(int ChannelHandle, int data);

	public static native long FrameSearchBackward(int ChannelHandle, int data);

	public static native long Play(int ChannelHandle, boolean loop);

	public static native long Stop(int ChannelHandle);

	public static native boolean IsPlaying(int ChannelHandle);

	public static native long SetEqHigh(int ChannelHandle, int gain);

	public static native long SetEqMid(int ChannelHandle, int gain);

	public static native long SetEqLow(int ChannelHandle, int gain);

	public static native long SetVolumeMonitor(int ChannelHandle, int volume);

	public static native long SetReverse(int ChannelHandle, boolean Mode);

	public static native long GetVolume(int ChannelHandle, IntBuffer buffer, int size);

	public static native long SetCutOff(int ChannelHandle, int frequency);

	public static native long SetResonance(int ChannelHandle, int resonance);

	public static native long SetFrameSearchLength(int playerId, int frames);

	public static native long GetVolumeMonitor(int ChannelHandle, IntBuffer buffer, int size);

	public static native long SetMasterVolume(int volume);

	public static native long SetMasterGain(int gain);

	public static native String GD();

	public static native boolean ISFA(int ChannelHandle);


	public static native long SKF(byte[] aa, byte[] bb);

	public static native long SKFU(String aaa, long bb);

	public static native long TKF(byte[] aaa, byte[] bb);

	public static native long TKFU(String aaa, long bb);


	public static native long SetFlanger(int ChannelHandle, boolean active, float dryMix, float wetMix, float depth, float rate);

	public static native long SetMasterEq(int band, int gain, boolean enabled);

	public static native long AddMasterEq(float frequency, float p2);


	public static native long SetBufferSizesMS(int streamBufferSizeMS, int latencyMS);

	public static native long SetRecordBufferSizesMS(int sizeMS);

	public static native long SetTimeStretcher(int ChannelHandle, int value);

	public static native long ASIOControlPanel();

	/**
	 * Maps the enum to its id and reports success as a boolean. A non-success code is logged with
	 * its value, a missing native symbol is logged as a warning, and both cases return false.
	 */
	public static boolean setScratchingQuality(final ScratchingQuality scratchingQuality)
	{
		try
		{
			final long l = PlayerNative.SetScratchQuality(scratchingQuality.getId());
			if (l == UM_SUCCESS)
			{
				return true;
			}
			else
			{
				logger.warning("SetScratchQuality failed: " + l);
				return false;
			}
		}
		catch (UnsatisfiedLinkError ex)
		{
			logger.log(Level.WARNING, "", ex);
			return false;
		}
	}

	public static native boolean IsLooping(int ChannelHandle);

	/**
	 * These device queries are text commands sent through Command, so they all take the class lock
	 * and are serialized with each other and with the synchronized listener methods.
	 */
	public static String GetSoundcards()
	{
		return Command("GetSoundcards()");
	}

	public static String GetFirstOutputSoundcards()
	{
		return Command("GetFirstOutputSoundcards()");
	}

	public static String GetSoundcardsIndex()
	{
		return Command("GetSoundcardsIndex()");
	}

	public static String GetASIODrivers()
	{
		return Command("GetASIODrivers()");
	}

	/**
	 * Static synchronized, so each call holds the class monitor for its whole native duration,
	 * blocking NotificationCallback, updateBeatList and the listener add and remove methods
	 * meanwhile.
	 */
	public static synchronized native String Command(String Command);

	public static native long EnableLowPass(int ChannelHandle, boolean State);

	public static native long EnableHighPass(int ChannelHandle, boolean State);

	public static native long SetHighPassCutOff(int ChannelHandle, int cutOff);

	public static native long SetHighPassResonance(int ChannelHandle, int resonance);

	public static native long Unload(int ChannelHandle);

	public static native long SetupSampler(int ChannelHandle);

	public static native long LoadSample(int ChannelHandle, byte[] FileNameAscii);

	public static native long LoadSampleUnicode(int ChannelHandle, String FileNameUnicode);

	public static native long LoadSampleAdvanced(int ChannelHandle, String FileNameUnicode, boolean SamplerLock);

	public static native long PlaySample(int ChannelHandle, boolean Loop);

	public static native long UnloadSample(int ChannelHandle);

	public static native long SetSampleVolume(int ChannelHandle, int Volume);

	public static native long SetSampleMode(int ChannelHandle, boolean Loop);

	public static native long SetSampleModeEx(int ChannelHandle, boolean Loop, int StartPos, int EndPos);

	public static native long SetSamplePosition(int ChannelHandle, int Position);

	public static native long GetSamplePosition(int ChannelHandle, IntBuffer Position, int size);

	public static native long GetSampleLength(int ChannelHandle, IntBuffer Length);

	public static native int SetEcho(int ChannelHandle, boolean enable, double delay, double decay, double dryMix, double wetMix);

	public static native long SetMemDumpDirectory(byte[] directory);

	public static native long DFN(String name);

	public static native long DDN(String name);

	// Called by name from the native library; the name must not change.
	public static int rgjkh454dsg(int stage)
	{
		secondSplashRunnable.run();
		return UM_SUCCESS;
	}

	public static Runnable getDemoPhase1Runnable()
	{
		return demoPhase1Runnable;
	}

	public static void setDemoPhase1Runnable(Runnable _demoPhase1Runnable)
	{
		PlayerNative.demoPhase1Runnable = _demoPhase1Runnable;
	}

	public static Runnable getDemoPhase2Runnable()
	{
		return demoPhase2Runnable;
	}

	public static void setDemoPhase2Runnable(Runnable _demoPhase2Runnable)
	{
		PlayerNative.demoPhase2Runnable = _demoPhase2Runnable;
	}

	// Called by name from the native library; the name must not change.
	public static int fgj4i94p05(int dp)
	{
		if (dp == UM_DEMO_PHASE1)
		{
			demoPhase1Runnable.run();
		}
		else
		{
			demoPhase2Runnable.run();
		}
		return UM_SUCCESS;
	}

	public static native long SetJava(String Path);

	public static native String GetTone(int ChannelHandle);

	public static native long MixDownsetup(int MixDownQualityInt, int MixDownBitrateInt);

	public static native String MixDownqueryFormats();

	public static native String MixDownqueryBitrates();

	public static native String MixDownqueryXMLDescription();

	public static native long MixDownopenFileURL(String FileName, int MixdownFormatID, int Bitrate, String Login, String Password,
			int ServerProtocol, int ServerPort, String MountPoint, String ServerName, String StationURL, String Genre, boolean Public);

	public static native long MixDownsetGain(float MainGain, float ChannelGain);

	public static native long MixDownstart();

	public static native long MixDownpause();

	public static native long MixDownclose();

	public static native long MixDowngetLevels(IntBuffer buffer, int size);

	public static native long PlayerMixDownopenFile(int ChannelHandle, String FileName, int Mode, int Bitrate);

	public static native long PlayerMixDownstart(int ChannelHandle);

	public static native long PlayerMixDownclose(int ChannelHandle);

	public static native long AGCenable(int ChannelHandle, boolean AGCEnabled);

	public static native long AGCsetOutputLevel(int ChannelHandle, float OutputLevel);

	public static native long AGCsetAttackDelay(int ChannelHandle, int Attack, int Delay);

	public static native long SetPitch(int ChannelHandle, float ToneUpOrDowner);

	public static native long GetChannelHandle(int ChannelHandle);

	public static native long SKK(byte[] aa, byte[] bb);

	public static native String getReg(int Root, String RegSubKey, String RegName);

	public static native String getRegSubKey(int Root, String RegSubkey, int RegNumber);

	public static native long EnableNormalizer(boolean enable);

	public static native long SetNormalizerCompressor(float attack, float release, float threshold, float gainMakeup);

	public static native long SetNormalizer(float fadeTime, float threshold, float maxAmp);

	public static native long SetNormalizerGain(float NormalizerGainValue);

	public static native long GetMasterLevels(IntBuffer buffer, int size);


	public static native long getVideoFrame(int ChannelHandle, VideoFrameInfo frameInfo);

	public static native long setImageBuffer(int ChannelHandle, int imageNumber, ByteBuffer pixelBuffer);

	public static native long enterVideoFrame(int ChannelHandle);

	public static native long leaveVideoFrame(int ChannelHandle);

	public static native String getUUID();

	public static native String GetSupportedAudioFiles();

	public static native String GetSupportedVideoFiles();

	public static native long enableVirtualVinyl(int Channel, boolean Enable);

	public static native long setVirtualVelocity(int Channel, long positionMs, double timeMs);

	public static native long setVirtualVTMode(int Channel, double VTMode);

	public static native long SetEqBandWidth(int Channel, float bandWidth);

	public static native long SetSampleFrequencyPitch(int Channel, float PlusMinus);

	public static native long setVirtualVTIntertia(int Channel, double VTIntertia);

	public static native long addVSTMasterEffect(String vstPath, int channel, long param);

	public static native long enableVSTMasterEffect(boolean enable);

	/**
	 * The only instance method; it delegates to the static Command and therefore takes the same
	 * class lock.
	 */
	public String command(String Command)
	{
		return Command(Command);
	}

	public static native long AddPlaybackSnippet(int Channel, long start, long end);

	public static native long isVideoFileDecoderWorking();

	/**
	 * Converts a missing native symbol into false, so callers can probe VST support without
	 * catching UnsatisfiedLinkError themselves.
	 */
	public static boolean isVSTSupported()
	{
		try
		{
			return isVSTNativeSupported();
		}
		catch (final UnsatisfiedLinkError ex)
		{
			return false;
		}
	}

	public static native boolean isVSTNativeSupported();

	public static native long SetPreferredASIODriver(int Driver);

	public static native boolean IsASIOSupported();

	public static native long ConvertFile(String SourceFile, String DestFile, NativeSwingSetter setSwingHandler, IntBuffer isTerminated,
			int DestSampleRate, int DestChannels);

	public static native long SetScratchQuality(int quality);
}
