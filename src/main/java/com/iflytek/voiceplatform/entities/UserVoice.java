package com.iflytek.voiceplatform.entities;

/** A user's voice: the training task that makes it and the task's state. */
public class UserVoice {
    /** train_state values. */
    public static final int STATE_TRAINING = 1, STATE_SUCCESS = 2, STATE_FAILED = 3;

    public String voiceId;
    public String voiceName;
    public String taskId;
    public int trainState;
}
