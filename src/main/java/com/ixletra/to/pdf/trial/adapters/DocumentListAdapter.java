/*
 * Binds document rows from a cursor to list item views. The base SimpleCursorAdapter first fills
 * the views given by the from/to mapping. bindView then sets the icon from the "doc_thum" blob, or
 * from a bundled default drawable when that blob is null, and shows "date_modified" as a local
 * date and time.
 */
package com.ixletra.to.pdf.trial.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.R;

import java.text.DateFormat;
import java.util.Date;

public class DocumentListAdapter extends SimpleCursorAdapter{

	public DocumentListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	/**
	 * Passes the call straight through; the base call swaps in the new cursor and closes the old
	 * one.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}
	@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The base binding runs first, so the icon and date set below replace anything it put
			// in those two views.
			super.bindView(view, context, cursor);
			// Use the stored thumbnail, or the default one if none is stored.
			ImageView imageView = (ImageView) view.findViewById(R.id.document_icon);
			Bitmap bm = null;
			byte[] data = cursor.getBlob(cursor.getColumnIndex("doc_thum"));
			if(data != null){
				// decodeByteArray returns null for bytes it cannot decode, which leaves the icon
				// empty.
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);					
			}else{
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_doc_thumb);
			}
			
			imageView.setImageBitmap(bm);
			TextView tv_date = (TextView)view.findViewById(R.id.update_time);
			// getColumnIndexOrThrow throws IllegalArgumentException if the column is missing, and
			// the value is taken as milliseconds since the epoch.
			long modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
			Date date = new Date(modifiedDate);
			// The format follows the default locale and the default date and time styles.
			tv_date.setText(DateFormat.getDateTimeInstance().format(date));
		}
}
