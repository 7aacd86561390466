/*
 * Callback that UiProgress calls with one of its PROGRESS_*_LISTENER codes when a dialog button is
 * pressed or the dialog is cancelled.
 */
package com.eltevia.bluelink_c.custom.progress;

public interface CustomProgressListener {
    void onProgress(int id);
}
