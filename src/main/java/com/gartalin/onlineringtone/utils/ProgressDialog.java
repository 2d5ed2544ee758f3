/*
 * Untitled dialog showing the dialog_progress layout over a transparent window background. It
 * cannot be cancelled, so the code that shows it must also dismiss it.
 */
package com.gartalin.onlineringtone.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.gartalin.onlineringtone.R;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context mContext) {
		super(mContext);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		setCancelable(false);// cannot be dismissed with the back button
	}
}
