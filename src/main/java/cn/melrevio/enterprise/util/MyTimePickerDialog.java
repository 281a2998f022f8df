/*
 * Time picker that rounds minutes down to a multiple of minuteInterval, both for the minute first
 * shown and for the time passed back. The superclass only ever receives the wrapping listener, so
 * the caller's callBack sees only rounded minutes.
 */
package cn.melrevio.enterprise.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * 分钟按间隔(如5分钟)取整的时间选择框
 */
public class MyTimePickerDialog extends TimePickerDialog {
	public MyTimePickerDialog(Context context, final OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView, final int minuteInterval) {
		// Wraps callBack so each chosen minute is rounded down: with interval 5, minute 37 becomes
		// 37 - 2 = 35. The same rounding is applied to the starting minute. An interval of 0 makes
		// the modulo throw ArithmeticException.
		super(context, new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// 选中的分钟向下取整到间隔
				callBack.onTimeSet(view, hourOfDay, minute - minute % minuteInterval);
			}
		}, hourOfDay, minute - minute % minuteInterval, is24HourView);
	}
	/**
	 * Overridden without calling super, so the base dialog's stop-time handling never runs.
	 */
	@Override
	protected void onStop() {
	}
}
