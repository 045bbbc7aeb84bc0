/*
 * Declares what every deck player must offer: loading files, CD tracks, recorder input or video,
 * transport and position, pitch and virtual-vinyl scratching, loops, EQ and effects, per-deck
 * mixdown recording and level readout. Subclasses implement all of it; this class holds only a
 * static flag and logger, a few protected fields for loop bounds, monitor volume and EQ kill
 * state, and a static CD-drive lookup that finds nothing. Because it extends Observable, observers
 * can register on any player, but only subclasses can call the protected setChanged that
 * notifyObservers needs.
 */
package com.solvato.model;

import com.solvato.id3.CDDrive;
import com.solvato.id3.CDInfo;
import com.solvato.model.pn.VirtualVelocityException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Observable;
import java.util.Vector;
import java.util.logging.Logger;

import model.VideoFrameInfo;

/**
 * Base of the deck players. MODEL_OFF switches the audio back end off: every player call then
 * takes its no-native branch. A player is the Observable its beat observers are updated from.
 */
public abstract class Player_IF extends Observable {
	/**
	 * A single mutable static shared by every player in the JVM. It is not volatile, so a change
	 * made on one thread is only sure to be seen on another through some other synchronization.
	 */
	public static boolean MODEL_OFF = false;

	/**
	 * One logger for the whole hierarchy, named after this base class rather than after each
	 * subclass.
	 */
	protected static Logger logger = Logger.getLogger(Player_IF.class.getName());

	/**
	 * Loop bounds for subclasses to keep; PlayerExample passes setLoopPoints values in ms (500 and
	 * 1500), and the parameters of setLoopPoints share these names.
	 */
	protected long loopIn;
	protected long loopOut;
	protected int monitorVolume;
	/**
	 * These three flags start false; nothing in this class reads or writes them.
	 */
	protected boolean eqHighKilled;
	protected boolean eqMidKilled;
	protected boolean eqLowKilled;

	/**
	 * The CD drives when the engine names none: an empty list.
	 */
	public static Vector<CDDrive> getCDDrives() {
		// A new Vector on each call, so a caller may add to it without affecting later calls.
		// Being static, it can only be hidden, not overridden: the class named at the call site
		// picks which version runs.
		return new Vector<CDDrive>();
	}

	public abstract boolean isFileLoaded();

	public abstract void initPlayer();

	public abstract CDInfo getCDInfo(CDInfo cdInfo, String cdDrive);

	/**
	 * Returns an engine code rather than a boolean; the tests expect 1 on success and UM_* error
	 * codes such as UM_NOCDFOUND or UM_RECORDER otherwise.
	 */
	public abstract long loadFile(String fileStr);

	public abstract String[] getSoundcards();

	public abstract long play();

	/**
	 * Takes 100 as the unchanged rate: in AnalysisTest, pitch(110) on a 120 BPM file makes getBPM
	 * report about 132.
	 */
	public abstract void pitch(double pitchInPercent);

	public abstract void cleanUp();

	/**
	 * The three mixdown calls go in order open, start, close; EngineSectionsTest opens, sets the
	 * volume, plays, starts, waits and then closes before reading the file.
	 */
	public abstract boolean PlayerMixDownopenFile(String filename, int mixdownFormatID, int bitrate);

	public abstract boolean PlayerMixDownstart();

	public abstract boolean PlayerMixDownclose();

	public abstract long getCuePoint();

	public abstract void setCuePoint(long cuePoint);

	public abstract int getPlayerID();

	public abstract void setRecordingDevice(int id);

	public abstract boolean isCutOffOn();

	public abstract boolean isResonanceOn();

	public abstract VideoFrameInfo getVideoFrame();

	/**
	 * bufferIndex selects which slot the buffer fills; getVideoFrame later reports that index, and
	 * a buffer too small for a whole frame is refused.
	 */
	public abstract long setImageBuffer(int bufferIndex, ByteBuffer buffer);

	/**
	 * Brackets a getVideoFrame call together with leaveVideoFrame.
	 */
	public abstract void enterVideoFrame();

	public abstract void leaveVideoFrame();

	public abstract void frameSearchBackward(boolean fineTuned);

	public abstract void frameSearchForward(boolean fineTuned);

	public abstract void frameSearch(int jumpForwardOrBackwardMs);

	public abstract boolean isFrameSearching();

	public abstract boolean isPlaying();

	/**
	 * Time in ms from the start of the loaded file.
	 */
	public abstract long getTime();

	public abstract void setTime(long positionInMS);

	public abstract void setTime(long positionInMS, boolean flushBuffer);

	public abstract long getPlayDuration();

	public abstract boolean enableVirtualVinyl(boolean enable);

	public abstract boolean setVirtualVelocity(long positionMs, double timems);

	public abstract boolean setVirtualVelocityMicroseconds(long positionInMicroseconds, double timems);

	/**
	 * The only method here that declares a checked exception; VirtualVelocityException is raised
	 * when relative scratching is asked for while the VT mode is not 0.
	 */
	public abstract boolean setVirtualVelocity_relativeMicroSeconds(long diffPositionMicroSeconds, double timems)
			throws VirtualVelocityException;

	public abstract boolean setVirtualVelocity_relative(long diffPositionMs, double timems);

	public abstract double getVirtualVTMode();

	public abstract boolean setVirtualVTMode(double mode);

	public abstract boolean setLoopPoints(long loopIn, long loopOut);

	public abstract boolean setLoopOn(boolean loopOn, boolean jumpToLoopIn);

	public abstract long getLength();

	public abstract void frameSearchOff();

	public abstract File getFile();

	public abstract String getFilename();

	public abstract IntBuffer getLevels();

	public abstract int getMainVolume();

	public abstract void setMainVolume(int volume);

	public abstract int getMonitorVolume();

	public abstract void setMonitorVolume(int volume);

	public abstract double getPitchLevel();

	public abstract void setPitchLevel(double pitchLevel);

	/**
	 * Position as a percentage of the file, printed by PlayerExample with a % sign.
	 */
	public abstract float getPosition();

	public abstract void setPosition(float percent);

	public abstract void setPosition(float percent, boolean flushBuffers);

	public abstract double getTimeStretchingLevel();

	public abstract String getWrapperVersion();

	public abstract boolean isHascuepoint();

	public abstract boolean isLooping();

	public abstract void killEqHigh(boolean kill);

	public abstract void setEqHigh(int value);

	public abstract void killEqLow(boolean kill);

	public abstract void setEqLow(int value);

	public abstract void killEqMid(boolean kill);

	public abstract void setEqMid(int value);

	public abstract long loadFile(File file);

	public abstract void mute(boolean mute);

	public abstract void muteMonitor(boolean muteOn);

	public abstract void pause();

	public abstract boolean isPausing();

	public abstract void pause(boolean pauseOn);

	public abstract void pitchBendDown(double value);

	public abstract void pitchBendUp(double value);

	public abstract void pitchEx(double pitchInPercent);

	public abstract boolean playReverse(boolean reverse);

	public abstract void reinitPlayer();

	/**
	 * PlayerExample calls stop before cleanUp when it is done with a deck.
	 */
	public abstract void stop();

	public abstract void setCompressor(boolean enabled, float gain, float attack, float release,
			float threshold, float ratio, float predelay);

	public abstract void setConfiguration();

	public abstract void setCuePointFromFrameSearch();

	public abstract void setCutOffOnOff(boolean on, int value);

	public abstract long enableHighPass(boolean enable);

	public abstract long enableLowPass(boolean enable);

	public abstract void setCutOff(int _cutOffValue);

	public abstract void setDelay(int delayValue);

	public abstract void setEcho(boolean enable, double delay, double decay, double dryWetMix);

	public abstract void setFlangerOnOff(boolean on, int value);

	public abstract void setFlanger(int flangerValue);

	public abstract void setGain(int gain);

	public abstract long setHighPassCutOff(int cutoff);

	public abstract long setHighPassResonance(int resonance);

	public abstract void setMainVolumeMIDI(int valueMidi);

	public abstract void setPan(int pan);

	public abstract void setPitchOn(boolean mode);

	public abstract void setPitchShifter(double pitchShiftInPercent);

	public abstract void setResonanceOnOff(boolean on, int value);

	public abstract void setResonance(int resonanceValue);

	public abstract void setTimeStretching(double percent);

	public abstract void setPitchShifter2(float valuePercent);

	public abstract long unload();

	/**
	 * Reflects the current pitch and the beat options: the tests expect 132 at pitch 110 and 66
	 * once the range is set to 50..100.
	 */
	public abstract double getBPM();

	public abstract void setMainSoundcard(int id);

	public abstract void setMonitorSoundcard(int id);

	public abstract String[] getOutputs();
}
