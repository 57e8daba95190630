package com.ixletra.to.pdf.trial.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.ixletra.to.pdf.trial.R;

/**
 * Dialog preference whose layout and button text are set each time the dialog view is created.
 */
public class AboutDialogPreference extends DialogPreference {
	Context mContext;

	public AboutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public AboutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected View onCreateDialogView() {
		setLayoutResource(R.layout.google_client_login);
		setPositiveButtonText(R.string.button_tittle_google_sign_in);
		setNegativeButtonText(R.string.account_set_cancel);
		// The layout set is the settings row's, not the dialog's, so the dialog shows the settings'
		// message; the dialog's buttons already took their text, so the button texts show from the
		// next opening.
		return super.onCreateDialogView();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
	}
	
}
