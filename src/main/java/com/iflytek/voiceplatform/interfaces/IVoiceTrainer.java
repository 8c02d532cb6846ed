/*
 * Declares the training API. The two queries answer through IActionResultListener, while
 * startTrain drives a page in a WebView and reports through ITrainListener until stopTrain.
 */
package com.iflytek.voiceplatform.interfaces;

import android.webkit.WebView;

import com.iflytek.voiceplatform.entities.TrainAuthority;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

import java.util.List;

public interface IVoiceTrainer {
    void queryTrainAuth(String userId, String token, IActionResultListener<TrainAuthority> resultListener);

    /**
     * trainIds are the task ids of earlier trainings. The answer has one UserVoice per task with
     * its train_state.
     */
    void queryTrainStates(String userId, String token, List<String> trainIds,
                          IActionResultListener<List<UserVoice>> resultListener);

    /** Opens the training page in webView and serves its calls. */
    void startTrain(WebView webView, String userId, String accessToken, TrainMode trainMode, ITrainListener listener);

    void stopTrain();
}
