/*
 * Lets subclasses build and fill rows with the row index as well as the cursor. The final
 * two-argument overrides read the cursor's current position, which CursorAdapter has already moved
 * to the row being drawn, and pass it on to the abstract four-argument versions that subclasses
 * implement.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * CursorAdapter that hands each row's position to newView and bindView.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

	public BaseCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, cursor, parent, cursor.getPosition());
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		bindView(view, context, cursor, cursor.getPosition());
	}

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent, int position);

	public abstract void bindView(View view, Context context, Cursor cursor, int position);
}
