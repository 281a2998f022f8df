/*
 * Holds at most one process-wide CPU wake lock for an alarm. Acquiring while a lock is held does
 * nothing, so a single release ends it. Release clears the field so that the next acquire creates
 * a fresh lock.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 闹钟提醒时保持CPU唤醒
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "melrevio:alarm");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
