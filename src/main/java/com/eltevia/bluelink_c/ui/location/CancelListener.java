/*
 * Dialog cancel handler that re-enables the send button and phone text through the activity's
 * setEnableBtn(true).
 */
package com.eltevia.bluelink_c.ui.location;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{
	SearchDetailActivity activity;

	public CancelListener()
	{
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.setEnableBtn(true);
	}
}
