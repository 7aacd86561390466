package com.eltevia.bluelink_c.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;

/**
 * Progress popup: a spinner and one line of text. It cannot be cancelled unless the caller asks
 * for it; the text can change while it is showing.
 */
public class LoadingDialog extends Dialog {

    private final TextView txtProgress;

    public LoadingDialog(Context context, String progressText) {
        this(context, progressText, false);
    }

    public LoadingDialog(Context context, String progressText, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_util_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        txtProgress = findViewById(R.id.txt_DialogUtil_Loading);
        setProgressText(progressText);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /** Replaces the text; null or empty shows the spinner alone. */
    public void setProgressText(String progressText) {
        if (progressText == null || progressText.isEmpty()) {
            txtProgress.setVisibility(View.GONE);
        } else {
            txtProgress.setText(progressText);
            txtProgress.setVisibility(View.VISIBLE);
        }
    }
}
