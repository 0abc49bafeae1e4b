package com.zendania.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class HandsetFeedback {

	private static void playTone(int tone, int duration) {
		try {
			ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			tg.startTone(tone, duration);
		} catch (Exception e) {
			Logger.log("OHandset", "play tone error." + e.getMessage());
		}
	}

	public static void playErrorBeep() {
		playTone(ToneGenerator.TONE_PROP_NACK, 300);
	}

	public static void playBarcodeErrorBeep() {
		playTone(ToneGenerator.TONE_SUP_ERROR, 300);
	}

	public static void playInfoBeep() {
		playTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}

	public static void playAlarmBeep() {
		playTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
	}

	public static void warnScan() {
		playTone(ToneGenerator.TONE_PROP_BEEP2, 300);
	}

	public static void rejectScan() {
		playTone(ToneGenerator.TONE_CDMA_ABBR_REORDER, 500);
	}

	public static void vibrate() {
		vibrate2(200);
	}

	public static void vibrate2(long duration) {
		Vibrator vibrator = (Vibrator) mainApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(duration);
	}

	public static void showFlashingText(FlashingTextScreenStub screen) {
	}

	public static Activity getCurrentScreen() {
		return mainApp.getInstance().getCurrentActivity();
	}
}
