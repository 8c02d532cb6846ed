package com.iflytek.voiceplatform.train;

/** Recording, playback and upload for the training page; answers go to the JsPageController. */
interface AudioController {
    void reset();

    void setListener(JsPageController listener);

    void startRecord(String id);

    void stopRecord(String id);

    void playAudio(String id, String filePath);

    void stopPlay(String id);

    void uploadFile(String id, String token, String filePath, String compressCode);

    String getRecordDir();
}
