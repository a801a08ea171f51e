// Stand-in for SpeechSynthesizer of the Baidu speech synthesis SDK (com.baidu.tts.client), which no registry here
// serves: it hands the text on to Android's TextToSpeech, speaking Chinese.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeechSynthesizer {
    private static SpeechSynthesizer sInstance;

    private TextToSpeech mTextToSpeech;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    /**
     * Binds a new engine to the given context, in place of the one bound before.
     */
    public void setContext(Context context) {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTextToSpeech.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    public int speak(String text) {
        return mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public int stop() {
        return mTextToSpeech.stop();
    }
}
