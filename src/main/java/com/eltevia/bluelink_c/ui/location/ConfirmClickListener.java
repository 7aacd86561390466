/*
 * Dialog button handler that re-enables the activity's send button and phone text through
 * setEnableBtn(true).
 */
package com.eltevia.bluelink_c.ui.location;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
	SearchDetailActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.setEnableBtn(true);
	}
}
