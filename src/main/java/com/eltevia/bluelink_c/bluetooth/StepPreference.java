package com.eltevia.bluelink_c.bluetooth;

import java.io.Serializable;

/**
 * The step counters StepService keeps per day; stored by Util.saveStepPreference and sent with
 * the STEP_ONSTEP broadcast.
 */
public class StepPreference implements Serializable {

    /** the day the counters belong to, yyyyMMdd */
    public String date;
    /** steps the step detector counted today */
    public int esdsStepDetect;
    /** the step counter sensor's total */
    public int stepCount;
    /** the step counter's total when the day began */
    public int stepCount_oldCount;
    /** steps the detector sensor reported today */
    public int stepDetect;
}
