/*
 * Adapts the platform cancel callback to the abstract progressOnCancel method, passing the dialog
 * through unchanged, so subclasses implement only that method.
 */
package com.eltevia.bluelink_c.custom.progress;

import android.content.DialogInterface;

public abstract class ProgressOnCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        progressOnCancel(dialog);
    }

    public abstract void progressOnCancel(DialogInterface dialog);
}
