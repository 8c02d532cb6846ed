package com.iflytek.voiceplatform.entities;

/** A training task the page submitted, by its id on the voice platform. */
public class TrainTask {
    private final String taskId;

    public TrainTask(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
