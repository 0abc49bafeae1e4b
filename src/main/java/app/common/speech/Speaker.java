/*
 * Wraps a TextToSpeech engine whose init result arrives later in onInit; status starts as SUCCESS,
 * so isAvailable is true before that callback.
 */
package app.common.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads prompts aloud with the platform text-to-speech engine.
 */
public class Speaker implements TextToSpeech.OnInitListener {

	private final TextToSpeech tts;
	private int status = TextToSpeech.SUCCESS;

	public Speaker(Context context) {
		tts = new TextToSpeech(context, this);
	}

	public void onInit(int status) {
		this.status = status;
	}

	public boolean isAvailable() {
		return status == TextToSpeech.SUCCESS;
	}

	public void speak(String text) {
		// QUEUE_FLUSH drops anything still being spoken, so only the latest prompt is heard.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	public void shutdown() {
		tts.shutdown();
	}
}
