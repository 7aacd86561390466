package com.eltevia.bluelink_c.bluetooth;

/**
 * Finds steps and strong moves in raw accelerometer samples. A step is a rise of the acceleration's
 * magnitude through {@link #STEP_THRESHOLD} at least {@link #STEP_DELAY_NS} after the last step; a
 * strong move is a magnitude beyond {@link #SHAKE_THRESHOLD}.
 */
public class StepDetector {

    /** m/s² above gravity that counts as the push of a step */
    private static final float STEP_THRESHOLD = 11.5f;
    /** m/s² that counts as a shake rather than walking */
    private static final float SHAKE_THRESHOLD = 25f;
    /** the shortest time between two steps: 250 ms */
    private static final long STEP_DELAY_NS = 250_000_000L;
    /** the shortest time between two shake reports: 1 s */
    private static final long SHAKE_DELAY_NS = 1_000_000_000L;

    private StepListener listener;
    private float lastMagnitude;
    private long lastStepTimeNs = Long.MIN_VALUE;
    private long lastShakeTimeNs = Long.MIN_VALUE;

    public void registerListener(StepListener listener) {
        this.listener = listener;
    }

    public void updateAccel(long timeNs, float x, float y, float z) {
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (listener != null) {
            if (magnitude > SHAKE_THRESHOLD) {
                if (lastShakeTimeNs == Long.MIN_VALUE || timeNs - lastShakeTimeNs >= SHAKE_DELAY_NS) {
                    lastShakeTimeNs = timeNs;
                    listener.calibrationMove();
                }
            } else if (magnitude > STEP_THRESHOLD && lastMagnitude <= STEP_THRESHOLD
                    && (lastStepTimeNs == Long.MIN_VALUE || timeNs - lastStepTimeNs >= STEP_DELAY_NS)) {
                lastStepTimeNs = timeNs;
                listener.step(timeNs);
            }
        }
        lastMagnitude = magnitude;
    }
}
