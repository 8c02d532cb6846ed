package com.iflytek.voiceplatform.train;

/** The calls the training page makes, each with its JSON parameters. */
interface JsHandler {
    void getInitParam(String jsonParams);

    void pageFinish(String jsonParams);

    void playAudio(String jsonParams);

    void startRecord(String jsonParams);

    void stopPlay(String jsonParams);

    void stopRecord(String jsonParams);

    void trainError(String jsonParams);

    void trainFinish(String jsonParams);

    void uploadFile(String jsonParams);
}
