/*
 * A DatePickerDialog whose onStop is overridden with an empty body, so the parent's stop handling
 * never runs.
 */
package cn.melrevio.enterprise.util;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog {
	public MyDatePickerDialog(Context context, OnDateSetListener theme, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, year, monthOfYear, dayOfMonth);
	}
	@Override
	protected void onStop() {
	}
}
