package com.eltevia.bluelink_c.ui_new;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * AnimationDrawable that reports the end of a one-shot run through onAnimationFinish. It copies
 * the frames and durations of the given animation. start() schedules the report after the summed
 * frame durations; stop() cancels it.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    private final Handler finishHandler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    public CustomAnimationDrawable(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
        }
        setOneShot(source.isOneShot());
    }

    /**
     * Sum of all frame durations in milliseconds.
     */
    private int sumFrameDurations() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    @Override
    public void start() {
        boolean wasRunning = isRunning();
        super.start();
        if (!wasRunning && isOneShot()) {
            finishHandler.removeCallbacks(finishRunnable);
            finishHandler.postDelayed(finishRunnable, sumFrameDurations());
        }
    }

    @Override
    public void stop() {
        finishHandler.removeCallbacks(finishRunnable);
        super.stop();
    }

    /**
     * Called on the main thread when a one-shot run has shown its last frame for its duration.
     */
    public abstract void onAnimationFinish();
}
