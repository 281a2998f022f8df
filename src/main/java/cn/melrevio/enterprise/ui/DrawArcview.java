/*
 * Paints a filled half-disc in the top-left corner of the view, over whatever image the ImageView
 * has already drawn.
 */
package cn.melrevio.enterprise.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.CommonUtil;

public class DrawArcview extends ImageView {

	Context context = null;

	public DrawArcview(Context context) {
		super(context);
		this.context = context;
	}


	@SuppressLint("ResourceAsColor") @Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the arc lands on top of it.
		super.onDraw(canvas);


		Paint p = new Paint();
		p.setColor(getResources().getColor(R.color.transparent_background));
		p.setAntiAlias(true);
		int mR = CommonUtil.dip2px(context, 40);
		RectF oval2 = new RectF(0, 0, mR, mR);
		// Angles run clockwise from the 3 o'clock point, so a sweep from 0 to 180 fills the lower
		// half of the mR by mR oval, and useCenter true closes it through the centre.
		canvas.drawArc(oval2, 0, 180, true, p);
	}
}
