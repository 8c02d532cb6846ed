/*
 * Delivers training outcomes to an ITrainListener on the main thread. Each method wraps its call
 * in a Runnable, and post sends it through the main handler, or drops it when the listener is
 * null. Calls therefore never run on the caller's thread, even when that is the main thread.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.entities.TrainTask;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.ys.core.thread.HandlerProvider;

import java.util.ArrayList;
import java.util.List;

/** Calls the ITrainListener (may be null) on the main thread. */
final class TrainNotifier {
    private TrainNotifier() {
    }

    static void notifyError(final ITrainListener listener, final String errorCode, final String errorDesc) {
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onTrainError(errorCode, errorDesc);
            }
        });
    }

    /** Each task id becomes a TrainTask; no ids, an empty list. */
    static void notifyFinish(final ITrainListener listener, List<String> taskIds) {
        // The list is built now, on the caller's thread, so the posted call sees this copy. For
        // example, ids ["a", "b"] give two TrainTasks, and null gives an empty list.
        final List<TrainTask> tasks = new ArrayList<TrainTask>();
        if (taskIds != null) {
            for (String id : taskIds) {
                tasks.add(new TrainTask(id));
            }
        }
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onTrainFinish(tasks);
            }
        });
    }

    static void notifyPageFinish(final ITrainListener listener) {
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onPageFinish();
            }
        });
    }

    /**
     * A null listener is checked before posting, so no Runnable that would call it is ever queued.
     */
    private static void post(ITrainListener listener, Runnable call) {
        if (listener != null) {
            HandlerProvider.getMainHandler().post(call);
        }
    }
}
