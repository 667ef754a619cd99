/*
 * Dialog button handler that finishes the settings activity when the dialog button it is attached
 * to is pressed.
 */
package com.caltatec.bluezime;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener
{
	final BluezIMESettings settings;
	
	FinishClickListener(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		settings.finish();
	}
}
