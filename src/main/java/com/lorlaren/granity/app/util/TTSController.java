/*
 * Speaks navigation prompts through one process-wide controller bound to the application Context.
 * The TextToSpeech engine is created on the first prompt. Prompts that fail before the engine
 * reports success are kept in mPendingTexts and replayed in order from onInit. stopSpeaking
 * empties that list and stops the engine.
 */
package com.lorlaren.granity.app.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报导航文字：作为导航监听器，把 onGetNavigationText 的文字交给系统的 TextToSpeech 朗读。
 * 每个应用一个实例，朗读引擎在第一次需要朗读时用应用的 Context 创建。
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener
{
    private static TTSController ttsController;

    private final Context mContext;
    private TextToSpeech mTts;
    private boolean isReady;
    // 引擎还没准备好时没能读出的文字，初始化成功后再读
    private final List<String> mPendingTexts = new ArrayList<String>();

    private TTSController(Context context) {
        mContext = context;
    }

    public static synchronized TTSController getInstance(Context context) {
        // Holding the application Context rather than the caller's keeps the controller from
        // pinning an Activity in memory.
        Context application = context.getApplicationContext();
        // 同一进程里换了 Application 就重新创建，不再用旧应用的朗读引擎
        if (ttsController == null || ttsController.mContext != application) {
            ttsController = new TTSController(application);
        }
        return ttsController;
    }

    /**
     * 朗读一段文字。引擎未就绪时 speak 会失败，文字先记下，等 onInit 成功后再读。
     */
    private void speak(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (mTts == null) {
            mTts = new TextToSpeech(mContext, this);
        }
        // QUEUE_ADD appends after whatever is playing, so successive prompts are read in order.
        // This four-argument speak needs API 21 or newer.
        int result = mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "navi");
        // A non-success result before isReady is set means the engine is not initialised yet, so
        // the text is kept. After that, a failure is dropped.
        if (result != TextToSpeech.SUCCESS && !isReady) {
            mPendingTexts.add(text);
        }
    }

    /**
     * 停止当前的朗读，并丢掉还没读的文字
     */
    public void stopSpeaking() {
        mPendingTexts.clear();
        if (mTts != null) {
            mTts.stop();
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // On a failed init the kept prompts are discarded, and isReady stays false.
            mPendingTexts.clear();
            return;
        }
        isReady = true;
        // The language is set before the replay so the kept prompts are already read in Chinese.
        mTts.setLanguage(Locale.CHINA);
        for (String text : mPendingTexts) {
            mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "navi");
        }
        // The list is cleared after the loop, because clearing it inside the loop would break the
        // iteration.
        mPendingTexts.clear();
    }

    @Override
    public void onGetNavigationText(int i, String s) {
        speak(s);
    }
}
