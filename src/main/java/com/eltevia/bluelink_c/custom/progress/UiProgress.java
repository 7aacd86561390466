/*
 * Keeps one indeterminate progress dialog in static state. Each showProgress overload does nothing
 * while mProgressDialog is set; otherwise it stores the caller's CustomProgressListener (or null)
 * and builds and shows a dialog through createProgress. Button presses and cancellations go
 * through shared default listeners, which turn them into PROGRESS_*_LISTENER codes for the current
 * listener. The dialog's dismiss listener and hideProgress both clear mProgressDialog, so the next
 * showProgress call can create a new dialog.
 */
package com.eltevia.bluelink_c.custom.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class UiProgress {
    /**
     * The dialog currently held, or null. While it is non-null, every showProgress call is a no-op
     * until the dismiss listener or hideProgress clears it.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Codes passed to onProgress to say which default listener fired. These are this class's own
     * values, not the platform's BUTTON_* constants.
     */
    public static final int PROGRESS_NEUTRAL_LISTENER = 0;
    public static final int PROGRESS_POSITIVE_LISTENER = 1;
    public static final int PROGRESS_NEGATIVE_LISTENER = 2;
    public static final int PROGRESS_CANCEL_LISTENER = 3;
    /**
     * Receiver for those codes, replaced whenever showProgress creates a dialog. Every overload
     * except the one taking a CustomProgressListener sets it to null, and the default listeners
     * then report nothing.
     */
    private static CustomProgressListener mCustomProgressListener;
    /**
     * Each default click listener ignores dialog and which and reports only its fixed code, so one
     * shared instance can serve every dialog.
     */
    private static ProgressOnClickListener mDefaultNeutralListener = new ProgressOnClickListener() {
        public void progressOnClick(DialogInterface dialog, int which) {
            if (mCustomProgressListener != null) {
                mCustomProgressListener.onProgress(PROGRESS_NEUTRAL_LISTENER);
            }
        }
    };
    private static ProgressOnClickListener mDefaultPositiveListener = new ProgressOnClickListener() {
        public void progressOnClick(DialogInterface dialog, int which) {
            if (mCustomProgressListener != null) {
                mCustomProgressListener.onProgress(PROGRESS_POSITIVE_LISTENER);
            }
        }
    };
    private static ProgressOnClickListener mDefaultNegativeListener = new ProgressOnClickListener() {
        public void progressOnClick(DialogInterface dialog, int which) {
            if (mCustomProgressListener != null) {
                mCustomProgressListener.onProgress(PROGRESS_NEGATIVE_LISTENER);
            }
        }
    };
    /**
     * This listener fires only when no caller cancel listener replaced it. Such a dialog is
     * non-cancelable, so the back key cannot trigger it; only an explicit cancel() can.
     */
    private static ProgressOnCancelListener mDefaultCancelListener = new ProgressOnCancelListener() {
        public void progressOnCancel(DialogInterface dialog) {
            if (mCustomProgressListener != null) {
                mCustomProgressListener.onProgress(PROGRESS_CANCEL_LISTENER);
            }
        }
    };

    // Swallows the menu and search keys while the dialog is shown
    private static DialogInterface.OnKeyListener mDefaultOnKeyListener = new DialogInterface.OnKeyListener() {
        // Returning true consumes the key event; returning false leaves all other keys, back
        // included, to the dialog.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode){
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_SEARCH:
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Shorthand for the six-argument form with no cancel listener, which gives a non-cancelable
     * dialog.
     */
    private static synchronized ProgressDialog createProgress(Context context, String msg,
                                                              String naturalBtn, String positiveBtn, String negativeBtn) {
        return createProgress(context, msg, naturalBtn, positiveBtn, negativeBtn, null);
    }

    /**
     * Configures and shows the dialog, then returns it for the caller to store. A null message or
     * button label skips that part. A non-null cancel listener replaces the default cancel
     * listener and makes the dialog cancelable.
     */
    private static synchronized ProgressDialog createProgress(Context context, String msg,
                                                              String naturalBtn, String positiveBtn, String negativeBtn, ProgressOnCancelListener onCancelListener2) {
        ProgressDialog pd = new ProgressDialog(context);
        if (msg != null) {
            pd.setMessage(msg);
        }

        pd.setIndeterminate(true);
        if (naturalBtn != null) {
            pd.setButton(ProgressDialog.BUTTON_NEUTRAL, naturalBtn, mDefaultNeutralListener);
        }
        if (positiveBtn != null) {
            pd.setButton(ProgressDialog.BUTTON_POSITIVE, positiveBtn, mDefaultPositiveListener);
        }
        if (negativeBtn != null) {
            pd.setButton(ProgressDialog.BUTTON_NEGATIVE, negativeBtn, mDefaultNegativeListener);

        }
        pd.setOnCancelListener(mDefaultCancelListener);
        pd.setOnKeyListener(mDefaultOnKeyListener);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check stops a dismissed older dialog from clearing the reference to
                // a newer one.
                if (mProgressDialog == dialog) {
                    mProgressDialog = null;
                }
            }
        });
        // Non-cancelable by default so the back key cannot close a plain progress dialog; passing
        // a cancel listener turns this back on.
        pd.setCancelable(false);

        if (onCancelListener2 != null) {
            pd.setCancelable(true);
            pd.setOnCancelListener(onCancelListener2);
        }

        pd.show();

        return pd;
    }

    public static void showProgress(Context context) {
        // The existing dialog keeps its message and listeners, and this call's arguments are
        // dropped.
        if (mProgressDialog == null) {
            mCustomProgressListener = null;
            mProgressDialog = createProgress(context, null, null, null, null);
        }
    }

    public static void showProgress(Context context, String msg) {
        if (mProgressDialog == null) {
            mCustomProgressListener = null;
            mProgressDialog = createProgress(context, msg, null, null, null);
        }
    }

    public static void showProgress(Context context, int id) {
        if (mProgressDialog == null) {
            mCustomProgressListener = null;
            // id is a string resource id, resolved through the context's resources into the
            // message text.
            String msg = context.getResources().getString(id);
            mProgressDialog = createProgress(context, msg, null, null, null);
        }
    }

    /**
     * The only overload that gives a cancelable dialog. listener receives the cancel itself, and
     * no code is reported.
     */
    public static void showProgress(Context context, int id, ProgressOnCancelListener listener) {
        if (mProgressDialog == null) {
            mCustomProgressListener = null;
            String msg = context.getResources().getString(id);
            mProgressDialog = createProgress(context, msg, null, null, null, listener);
        }
    }

    /**
     * id1 names the message string and id2 the negative button's label. Pressing that button
     * reports PROGRESS_NEGATIVE_LISTENER to customProgressListener.
     */
    public static void showProgress(Context context, int id1, int id2,
                                    CustomProgressListener customProgressListener) {
        if (mProgressDialog == null) {
            mCustomProgressListener = customProgressListener;
            String msg = context.getResources().getString(id1);
            String negativeBtn = context.getResources().getString(id2);
            mProgressDialog = createProgress(context, msg, null, null, negativeBtn);
        }
    }

    /**
     * Dismisses the dialog if still showing; the reference is also cleared whenever the dialog is
     * dismissed.
     */
    public static synchronized void hideProgress() {
        // The isShowing check skips dismissing a dialog that is no longer visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
