package com.iflytek.voiceplatform.interfaces;

import com.iflytek.voiceplatform.entities.TrainTask;

import java.util.List;

/** Events of one training page, on the main thread. */
public interface ITrainListener {
    /** The page submitted these training tasks. */
    void onTrainFinish(List<TrainTask> trainTasks);

    void onTrainError(String errorCode, String errorDescription);

    /** The page asks to be closed. */
    void onPageFinish();
}
