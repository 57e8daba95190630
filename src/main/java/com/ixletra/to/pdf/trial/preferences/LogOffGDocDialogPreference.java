/*
 * When the dialog is confirmed, blanks the username and password of account row 1 through the
 * content resolver. It then starts SettingActivity with clear-top.
 */
package com.ixletra.to.pdf.trial.preferences;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.ixletra.to.pdf.trial.SettingActivity;
import com.ixletra.to.pdf.trial.providers.Documents;

public class LogOffGDocDialogPreference extends DialogPreference {

	/**
	 * Kept from the constructor for the resolver update and the activity start in onClick.
	 */
	Context mContext;
	public LogOffGDocDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public LogOffGDocDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Any other button gets only the base handling.
		if(which == DialogInterface.BUTTON_POSITIVE){
			ContentValues values = new ContentValues();
			values.put("username", "");
			values.put("password", "");
			// Appends id 1 to the account content URI, so only that single row is updated.
			Uri uri = ContentUris.withAppendedId(Documents.Account.CONTENT_URI, 1L);
			mContext.getContentResolver().update(uri, values, null, null);
			Intent intent = new Intent(mContext, SettingActivity.class);
			//Clear Stack
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			
		}
		
	}
}
