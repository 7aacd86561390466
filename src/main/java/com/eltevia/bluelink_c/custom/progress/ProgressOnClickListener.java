/*
 * Adapts the platform click callback to the abstract progressOnClick method, passing the dialog
 * and the pressed button's which value through unchanged.
 */
package com.eltevia.bluelink_c.custom.progress;

import android.content.DialogInterface;

public abstract class ProgressOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        progressOnClick(dialog, which);
    }

    public abstract void progressOnClick(DialogInterface dialog, int which);
}
