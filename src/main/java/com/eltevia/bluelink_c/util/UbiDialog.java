/*
 * Shows Android alert dialogs and keeps no state. The shorthand overloads turn resource ids into
 * text if needed and give the platform "OK" label as the only button. They then pass everything to
 * the full overload, which builds and shows the dialog.
 */
package com.eltevia.bluelink_c.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog helper
 */
public class UbiDialog {
    
    public UbiDialog() {
        
    }

    /**
     * Each id is resolved with context.getString, which throws if the resource does not exist.
     */
    public void showDialog(Context context, int titleId, int messageId){
        showDialog(context, context.getString(titleId), context.getString(messageId), context.getString(android.R.string.ok), null, null, null, true);
    }

    public void showDialog(Context context, String title, String message){
        showDialog(context, title, message, context.getString(android.R.string.ok), null, null, null, true);
    }

    /**
     * The listener runs when "OK" is pressed. The other shorthand overloads pass null, and the
     * button then just dismisses the dialog.
     */
    public void showDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener positiveClickListener){
        showDialog(context, context.getString(titleId), context.getString(messageId), context.getString(android.R.string.ok), positiveClickListener, null, null, true);
    }

    /**
     * Nothing is shown when title or message is null. A null button label leaves that button out.
     */
    public void showDialog(Context context, String title, String message, String positiveStr, DialogInterface.OnClickListener positiveClickListener, String negativeStr, DialogInterface.OnClickListener negativeClickListener, boolean bCancelable){
        if (title != null && message != null){
            // Builds dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            if (positiveStr != null) {
                builder.setPositiveButton(positiveStr, positiveClickListener);
            }
            if (negativeStr != null) {
                builder.setNegativeButton(negativeStr, negativeClickListener);
            }
            // When false, the back key and touches outside the dialog do not dismiss it.
            builder.setCancelable(bCancelable);

            // Shows dialog
            builder.show();
        }
    }
    
}
