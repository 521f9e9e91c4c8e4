/*
 * Vibrates the device for a given number of milliseconds. It fetches the system Vibrator once and
 * caches it in a static field. On API 26 and later it uses a one-shot effect with amplitude 100;
 * on older versions it uses the plain duration call. release cancels any vibration and clears the
 * cache.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorUtils {

	/**
	 * Cached across calls; release sets it back to null.
	 */
	private static Vibrator mVibrator;

	private static final float RATE = 1.0f;
	private static final int MAX_STREAMS = 2;
	private static final int LEFT_VOLUME = 1;
	private static final int RIGHT_VOLUME = 1;
	private static final int LOOP = 0 ;
	private static final int DEFAULT_PRIORITY = 1;
	private static final int DEFAULT_QUALITY = 0;

	/**
	 * Vibrator
	 *
	 * @param ms
	 */
	public static void startVibrator(Context context, long ms) {
		if (VibratorUtils.mVibrator == null) {
			VibratorUtils.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		//震动时长为设置的参数，振幅为100
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Amplitude 100 on the 1–255 scale VibrationEffect accepts.
			VibratorUtils.mVibrator.vibrate(VibrationEffect.createOneShot(ms, 100));
		} else {
			VibratorUtils.mVibrator.vibrate(ms);
		}
	}

	/**
	 * 释放资源，防止内存泄漏
	 */
	public static void release() {
		if (VibratorUtils.mVibrator != null) {
			// Stops any vibration still running before the reference is dropped; the next
			// startVibrator fetches the service again.
			VibratorUtils.mVibrator.cancel();
			VibratorUtils.mVibrator = null;
		}
	}

}
