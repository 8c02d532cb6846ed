package com.iflytek.voiceplatform.train;

/** A ringing or answered call drops the recording under way (the page gets recordReset). */
class RecordingListenerAdapter implements RecordingListener {
    private final TrainAudioController owner;

    RecordingListenerAdapter(TrainAudioController owner) {
        this.owner = owner;
    }

    @Override
    public void onCallIdle(String incomingNumber) {
    }

    @Override
    public void onCallRinging(String incomingNumber) {
        dropRecording();
    }

    @Override
    public void onCallOffhook(String incomingNumber) {
        dropRecording();
    }

    private void dropRecording() {
        if (owner.recorder.isRecording()) {
            owner.recorder.resetRecord();
        }
    }
}
