/*
 * Holds two training counts set through setters and returned unchanged. Both start at zero, so an
 * authority whose setters never ran reads as no trainings.
 */
package com.iflytek.voiceplatform.entities;

/** The user's training rights: trainings allowed in all and left. */
public class TrainAuthority {
    private int trainTotalTimes;
    private int trainLeftTimes;

    public int getTrainTotalTimes() {
        return trainTotalTimes;
    }

    public void setTrainTotalTimes(int trainTotalTimes) {
        this.trainTotalTimes = trainTotalTimes;
    }

    public int getTrainLeftTimes() {
        return trainLeftTimes;
    }

    public void setTrainLeftTimes(int trainLeftTimes) {
        this.trainLeftTimes = trainLeftTimes;
    }
}
