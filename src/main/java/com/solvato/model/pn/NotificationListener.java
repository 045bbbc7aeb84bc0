package com.solvato.model.pn;

/**
 * Receives the engine's notifications for one channel, see PlayerNative.addNotifyCallbackListener.
 */
public interface NotificationListener {
	void notifyPlayerNativeEvent(NotificationType type, long posMs);
}
