package com.eltevia.bluelink_c.bluetooth;

/**
 * Receives what {@link StepDetector} finds in the accelerometer samples.
 */
public interface StepListener {

    /** A step was taken at {@code timeNs} (the sensor event's timestamp, in nanoseconds). */
    void step(long timeNs);

    /** The phone moved strongly (a shake), which spoils a running calibration. */
    void calibrationMove();
}
