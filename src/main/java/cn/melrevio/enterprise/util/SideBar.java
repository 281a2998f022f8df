/*
 * A vertical A–Z plus # index strip. onDraw splits the height evenly among the 27 labels and
 * colors the held one. onTouchEvent maps the finger's Y to a label index, and when that index
 * changes it calls the listener and shows the letter in the optional TextView. Lifting or
 * cancelling resets the shared choose field, the background and the TextView.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z(#)字母索引条：按住字母时回调并在中间的TextView显示该字母，松手隐藏。
 */
public class SideBar extends View {

	// 字母须与适配器设置的分组首字母一致
	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1; // 当前按住的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		// 12sp converted to pixels, so the labels follow the user's font-size setting.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** 显示当前字母的TextView */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		this.onTouchingLetterChangedListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each label gets an equal slot, for example 540px / 27 = 20px.
		float singleHeight = (float) getHeight() / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : Color.rgb(0x66, 0x66, 0x66));
			float x = width / 2f - paint.measureText(b[i]) / 2;
			// The baseline sits three quarters down the slot so the text looks vertically
			// centered, and x centers it horizontally.
			canvas.drawText(b[i], x, singleHeight * i + singleHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps Y to a slot: with a 540px height, y = 100 gives 100 / 540 * 27 = 5, which is "F".
		// Values outside 0..26, from touches well above or below the bar, are dropped by the range
		// check.
		int c = (int) (event.getY() / getHeight() * b.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// -1 means no letter is held, so the next press always counts as a change.
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// A translucent dark background shows while the strip is pressed.
			setBackgroundColor(Color.argb(0x33, 0, 0, 0));
			// Fires only when the slot changes, so sliding within one letter does not repeat the
			// callback or the redraw.
			if (c != choose && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consumes every event so the strip keeps getting the rest of the gesture, including the
		// release.
		return true;
	}

	/**
	 * 按住的字母变化时回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
