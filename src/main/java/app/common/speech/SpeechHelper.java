/*
 * Opens the platform recognizer with request code 4321, so the activity's result handling must
 * check for that code. match maps the heard phrase to a numeric command code.
 */
package app.common.speech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.zendania.log.Logger;

import java.util.Locale;

/**
 * Starts the platform speech recognizer and maps what was heard to a voice command code:
 * -1 none, 0 "main menu", 10 "yes", (N+1)*10 "stop N".
 */
public class SpeechHelper {

	private final Activity activity;

	public SpeechHelper(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			activity.startActivityForResult(intent, 4321);
		} catch (ActivityNotFoundException e) {
			// With no recognizer installed, the attempt is only logged and no result will arrive.
			Logger.info("SpeechHelper", "No speech recognizer installed.");
		}
	}

	public int match(String phrase) {
		// Case and surrounding spaces are ignored; Locale.US makes the lower-casing independent of
		// the device language.
		String text = phrase.toLowerCase(Locale.US).trim();
		if (text.equals("main menu")) {
			return 0;
		}
		if (text.equals("yes")) {
			return 10;
		}
		if (text.startsWith("stop ")) {
			try {
				// "Stop 3" gives (3 + 1) * 10 = 40; "stop x" fails to parse and falls through to
				// -1.
				return (Integer.parseInt(text.substring(5).trim()) + 1) * 10;
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}
}
