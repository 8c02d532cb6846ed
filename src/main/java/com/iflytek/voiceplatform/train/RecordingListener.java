package com.iflytek.voiceplatform.train;

/** Phone call changes during a recording session. */
interface RecordingListener {
    void onCallIdle(String incomingNumber);

    void onCallRinging(String incomingNumber);

    void onCallOffhook(String incomingNumber);
}
