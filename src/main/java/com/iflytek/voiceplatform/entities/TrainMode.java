package com.iflytek.voiceplatform.entities;

/** How the training page trains a voice; the page gets the mode's value with its init params. */
public enum TrainMode {
    /** The page's standard training (read the given sentences). */
    NORMAL(0);

    private final int value;

    TrainMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
