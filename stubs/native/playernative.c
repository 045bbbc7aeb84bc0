/*
 * Stand-in for the native audio engine (libPlayerNative64), which cannot be had here. Every JNI
 * entry point of model.PlayerNative boxes its arguments and forwards them to the static method of
 * the same name in the Java stand-in engine model.playernative.standin.Engine, through
 * Engine.dispatch, and returns that method's result.
 */
#include <jni.h>

static jclass engine, objectClass;
static jmethodID dispatch, longValue, intValue, booleanValue;
static jclass boxClass[5];
static jmethodID boxValueOf[5];
static const char *boxNames[5][2] = {
	{"java/lang/Integer", "(I)Ljava/lang/Integer;"}, {"java/lang/Long", "(J)Ljava/lang/Long;"},
	{"java/lang/Boolean", "(Z)Ljava/lang/Boolean;"}, {"java/lang/Float", "(F)Ljava/lang/Float;"},
	{"java/lang/Double", "(D)Ljava/lang/Double;"}};

static jclass globalClass(JNIEnv *e, const char *name)
{
	return (jclass) (*e)->NewGlobalRef(e, (*e)->FindClass(e, name));
}

static void init(JNIEnv *e)
{
	int i;
	if (engine)
		return;
	for (i = 0; i < 5; i++) {
		boxClass[i] = globalClass(e, boxNames[i][0]);
		boxValueOf[i] = (*e)->GetStaticMethodID(e, boxClass[i], "valueOf", boxNames[i][1]);
	}
	objectClass = globalClass(e, "java/lang/Object");
	longValue = (*e)->GetMethodID(e, globalClass(e, "java/lang/Number"), "longValue", "()J");
	intValue = (*e)->GetMethodID(e, globalClass(e, "java/lang/Number"), "intValue", "()I");
	booleanValue = (*e)->GetMethodID(e, boxClass[2], "booleanValue", "()Z");
	dispatch = (*e)->GetStaticMethodID(e, globalClass(e, "model/playernative/standin/Engine"), "dispatch",
			"(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
	engine = globalClass(e, "model/playernative/standin/Engine");
}

static jobject call(JNIEnv *e, const char *name, int n, jobject *args)
{
	int i;
	jobjectArray array;
	init(e);
	array = (*e)->NewObjectArray(e, n, objectClass, NULL);
	for (i = 0; i < n; i++)
		(*e)->SetObjectArrayElement(e, array, i, args[i]);
	return (*e)->CallStaticObjectMethod(e, engine, dispatch, (*e)->NewStringUTF(e, name), array);
}

#define BOX(i, v) (init(e), (*e)->CallStaticObjectMethod(e, boxClass[i], boxValueOf[i], v))
#define I(v) BOX(0, v)
#define J(v) BOX(1, v)
#define Z(v) BOX(2, v)
#define F(v) BOX(3, v)
#define D(v) BOX(4, v)
#define O(v) (v)
#define EXPAND(...) __VA_ARGS__
#define ENTRY(R, name, params, ...) \
	JNIEXPORT R JNICALL Java_model_PlayerNative_##name(JNIEnv *e, jclass c EXPAND params) \
	{ \
		jobject args[] = { __VA_ARGS__ }; \
		jobject r = call(e, #name, sizeof args / sizeof *args, args);
#define FJ(name, params, ...) ENTRY(jlong, name, params, __VA_ARGS__) \
		return r ? (*e)->CallLongMethod(e, r, longValue) : 0; }
#define FI(name, params, ...) ENTRY(jint, name, params, __VA_ARGS__) \
		return r ? (*e)->CallIntMethod(e, r, intValue) : 0; }
#define FZ(name, params, ...) ENTRY(jboolean, name, params, __VA_ARGS__) \
		return r ? (*e)->CallBooleanMethod(e, r, booleanValue) : JNI_FALSE; }
#define FO(name, params, ...) ENTRY(jobject, name, params, __VA_ARGS__) \
		return r; }

FJ(setupBeatOptions, (, jint p0, jfloat p1, jfloat p2), I(p0), F(p1), F(p2))
FJ(setupBeatOptionsEx, (, jint p0, jfloat p1, jfloat p2, jboolean p3), I(p0), F(p1), F(p2), Z(p3))
FJ(startBeatTracking, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(InitPlayer4, (, jint p0, jint p1, jint p2, jint p3), I(p0), I(p1), I(p2), I(p3))
FJ(InitPlayer3, (, jint p0, jint p1, jint p2), I(p0), I(p1), I(p2))
FJ(SetDebug, (, jboolean p0), Z(p0))
FJ(InitPlayer, ())
FJ(SetDumpFolder, (, jobject p0), O(p0))
FJ(CleanupPlayer, ())
FJ(InitPlayer2, (, jint p0), I(p0))
FJ(CalcSongLength, (, jobject p0, jobject p1, jint p2), O(p0), O(p1), I(p2))
FJ(CalcSongLengthUnicode, (, jobject p0, jobject p1, jint p2), O(p0), O(p1), I(p2))
FJ(CalcReplayGain, (, jobject p0, jobject p1, jint p2, jobject p3), O(p0), O(p1), I(p2), O(p3))
FJ(CalcReplayGainUnicode, (, jobject p0, jobject p1, jint p2, jobject p3, jobject p4), O(p0), O(p1), I(p2), O(p3), O(p4))
FJ(CalcBPM, (, jobject p0, jobject p1, jint p2, jobject p3), O(p0), O(p1), I(p2), O(p3))
FJ(CalcBPMUnicode, (, jobject p0, jobject p1, jint p2, jobject p3, jobject p4, jint p5, jobject p6), O(p0), O(p1), I(p2), O(p3), O(p4), I(p5), O(p6))
FJ(CalcSilenceDBUnicode, (, jobject p0, jobject p1, jint p2, jfloat p3), O(p0), O(p1), I(p2), F(p3))
FO(getCDTracks, (, jobject p0, jboolean p1), O(p0), Z(p1))
FJ(CalcSongLengthRaw, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(CalcWaveForm, (, jlong p0, jlong p1, jobject p2, jint p3, jdouble p4), J(p0), J(p1), O(p2), I(p3), D(p4))
FJ(OpenFileUnicode, (, jobject p0), O(p0))
FJ(CloseFile, (, jlong p0), J(p0))
FJ(GetSongLength, (, jlong p0, jobject p1), J(p0), O(p1))
FJ(AnalyzeData, (, jobject p0, jobject p1, jlong p2, jobject p3, jobject p4, jboolean p5), O(p0), O(p1), J(p2), O(p3), O(p4), Z(p5))
FJ(GetLength, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(GetLevels, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(GetBPM, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(GetPosition, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(SetPosition, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetGain, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetPan, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetFrequencyPitch, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetFrequencyPitchEx, (, jint p0, jdouble p1), I(p0), D(p1))
FJ(SetScratchMode, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(LoadUnicode, (, jint p0, jobject p1, jint p2, jint p3), I(p0), O(p1), I(p2), I(p3))
FJ(Load, (, jint p0, jobject p1, jint p2, jint p3), I(p0), O(p1), I(p2), I(p3))
FJ(SetLoopPoints, (, jint p0, jlong p1, jlong p2), I(p0), J(p1), J(p2))
FJ(SetLoop, (, jint p0, jboolean p1, jboolean p2), I(p0), Z(p1), Z(p2))
FJ(GetCDInfo, (, jobject p0, jobject p1, jint p2, jobject p3, jint p4, jobject p5, jint p6), O(p0), O(p1), I(p2), O(p3), I(p4), O(p5), I(p6))
FJ(SetPitchShifter, (, jint p0, jfloat p1), I(p0), F(p1))
FO(GetVersion, ())
FJ(SetMute, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(SetMuteMonitor, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(SetVolume, (, jint p0, jint p1), I(p0), I(p1))
FJ(FrameSearchForward, (, jint p0, jint p1), I(p0), I(p1))
FJ(FrameSearchBackward, (, jint p0, jint p1), I(p0), I(p1))
FJ(Play, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(Stop, (, jint p0), I(p0))
FZ(IsPlaying, (, jint p0), I(p0))
FJ(SetEqHigh, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetEqMid, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetEqLow, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetVolumeMonitor, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetReverse, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(GetVolume, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(SetCutOff, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetResonance, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetFrameSearchLength, (, jint p0, jint p1), I(p0), I(p1))
FJ(GetVolumeMonitor, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(SetMasterVolume, (, jint p0), I(p0))
FJ(SetMasterGain, (, jint p0), I(p0))
FO(GD, ())
FZ(ISFA, (, jint p0), I(p0))
FJ(SKF, (, jobject p0, jobject p1), O(p0), O(p1))
FJ(SKFU, (, jobject p0, jlong p1), O(p0), J(p1))
FJ(TKF, (, jobject p0, jobject p1), O(p0), O(p1))
FJ(TKFU, (, jobject p0, jlong p1), O(p0), J(p1))
FJ(SetFlanger, (, jint p0, jboolean p1, jfloat p2, jfloat p3, jfloat p4, jfloat p5), I(p0), Z(p1), F(p2), F(p3), F(p4), F(p5))
FJ(SetMasterEq, (, jint p0, jint p1, jboolean p2), I(p0), I(p1), Z(p2))
FJ(AddMasterEq, (, jfloat p0, jfloat p1), F(p0), F(p1))
FJ(SetBufferSizesMS, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetRecordBufferSizesMS, (, jint p0), I(p0))
FJ(SetTimeStretcher, (, jint p0, jint p1), I(p0), I(p1))
FJ(ASIOControlPanel, ())
FZ(IsLooping, (, jint p0), I(p0))
FO(Command, (, jobject p0), O(p0))
FJ(EnableLowPass, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(EnableHighPass, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(SetHighPassCutOff, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetHighPassResonance, (, jint p0, jint p1), I(p0), I(p1))
FJ(Unload, (, jint p0), I(p0))
FJ(SetupSampler, (, jint p0), I(p0))
FJ(LoadSample, (, jint p0, jobject p1), I(p0), O(p1))
FJ(LoadSampleUnicode, (, jint p0, jobject p1), I(p0), O(p1))
FJ(LoadSampleAdvanced, (, jint p0, jobject p1, jboolean p2), I(p0), O(p1), Z(p2))
FJ(PlaySample, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(UnloadSample, (, jint p0), I(p0))
FJ(SetSampleVolume, (, jint p0, jint p1), I(p0), I(p1))
FJ(SetSampleMode, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(SetSampleModeEx, (, jint p0, jboolean p1, jint p2, jint p3), I(p0), Z(p1), I(p2), I(p3))
FJ(SetSamplePosition, (, jint p0, jint p1), I(p0), I(p1))
FJ(GetSamplePosition, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(GetSampleLength, (, jint p0, jobject p1), I(p0), O(p1))
FI(SetEcho, (, jint p0, jboolean p1, jdouble p2, jdouble p3, jdouble p4, jdouble p5), I(p0), Z(p1), D(p2), D(p3), D(p4), D(p5))
FJ(SetMemDumpDirectory, (, jobject p0), O(p0))
FJ(DFN, (, jobject p0), O(p0))
FJ(DDN, (, jobject p0), O(p0))
FJ(SetJava, (, jobject p0), O(p0))
FO(GetTone, (, jint p0), I(p0))
FJ(MixDownsetup, (, jint p0, jint p1), I(p0), I(p1))
FO(MixDownqueryFormats, ())
FO(MixDownqueryBitrates, ())
FO(MixDownqueryXMLDescription, ())
FJ(MixDownopenFileURL, (, jobject p0, jint p1, jint p2, jobject p3, jobject p4, jint p5, jint p6, jobject p7, jobject p8, jobject p9, jobject p10, jboolean p11), O(p0), I(p1), I(p2), O(p3), O(p4), I(p5), I(p6), O(p7), O(p8), O(p9), O(p10), Z(p11))
FJ(MixDownsetGain, (, jfloat p0, jfloat p1), F(p0), F(p1))
FJ(MixDownstart, ())
FJ(MixDownpause, ())
FJ(MixDownclose, ())
FJ(MixDowngetLevels, (, jobject p0, jint p1), O(p0), I(p1))
FJ(PlayerMixDownopenFile, (, jint p0, jobject p1, jint p2, jint p3), I(p0), O(p1), I(p2), I(p3))
FJ(PlayerMixDownstart, (, jint p0), I(p0))
FJ(PlayerMixDownclose, (, jint p0), I(p0))
FJ(AGCenable, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(AGCsetOutputLevel, (, jint p0, jfloat p1), I(p0), F(p1))
FJ(AGCsetAttackDelay, (, jint p0, jint p1, jint p2), I(p0), I(p1), I(p2))
FJ(SetPitch, (, jint p0, jfloat p1), I(p0), F(p1))
FJ(GetChannelHandle, (, jint p0), I(p0))
FJ(SKK, (, jobject p0, jobject p1), O(p0), O(p1))
FO(getReg, (, jint p0, jobject p1, jobject p2), I(p0), O(p1), O(p2))
FO(getRegSubKey, (, jint p0, jobject p1, jint p2), I(p0), O(p1), I(p2))
FJ(EnableNormalizer, (, jboolean p0), Z(p0))
FJ(SetNormalizerCompressor, (, jfloat p0, jfloat p1, jfloat p2, jfloat p3), F(p0), F(p1), F(p2), F(p3))
FJ(SetNormalizer, (, jfloat p0, jfloat p1, jfloat p2), F(p0), F(p1), F(p2))
FJ(SetNormalizerGain, (, jfloat p0), F(p0))
FJ(GetMasterLevels, (, jobject p0, jint p1), O(p0), I(p1))
FJ(getVideoFrame, (, jint p0, jobject p1), I(p0), O(p1))
FJ(setImageBuffer, (, jint p0, jint p1, jobject p2), I(p0), I(p1), O(p2))
FJ(enterVideoFrame, (, jint p0), I(p0))
FJ(leaveVideoFrame, (, jint p0), I(p0))
FO(getUUID, ())
FO(GetSupportedAudioFiles, ())
FO(GetSupportedVideoFiles, ())
FJ(enableVirtualVinyl, (, jint p0, jboolean p1), I(p0), Z(p1))
FJ(setVirtualVelocity, (, jint p0, jlong p1, jdouble p2), I(p0), J(p1), D(p2))
FJ(setVirtualVTMode, (, jint p0, jdouble p1), I(p0), D(p1))
FJ(SetEqBandWidth, (, jint p0, jfloat p1), I(p0), F(p1))
FJ(SetSampleFrequencyPitch, (, jint p0, jfloat p1), I(p0), F(p1))
FJ(setVirtualVTIntertia, (, jint p0, jdouble p1), I(p0), D(p1))
FJ(addVSTMasterEffect, (, jobject p0, jint p1, jlong p2), O(p0), I(p1), J(p2))
FJ(enableVSTMasterEffect, (, jboolean p0), Z(p0))
FJ(AddPlaybackSnippet, (, jint p0, jlong p1, jlong p2), I(p0), J(p1), J(p2))
FJ(isVideoFileDecoderWorking, ())
FZ(isVSTNativeSupported, ())
FJ(SetPreferredASIODriver, (, jint p0), I(p0))
FZ(IsASIOSupported, ())
FJ(ConvertFile, (, jobject p0, jobject p1, jobject p2, jobject p3, jint p4, jint p5), O(p0), O(p1), O(p2), O(p3), I(p4), I(p5))
FJ(SetScratchQuality, (, jint p0), I(p0))
