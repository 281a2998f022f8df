/*
 * Static helpers used across screens that share no state. They read the saved access token, sort
 * reminder day counts, format month/day labels, convert dp to pixels and scroll a ScrollView to
 * its end. They also pick the swipe action codes for a task row, round bitmap corners and render
 * fixed-size QR code bitmaps.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ScrollView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共工具类
 */
public class CommonUtil {
	/**二维码图片的宽高**/
	private static final int QR_SIZE = 400;

	/**取登录时保存的token(头里的值前面带一个空格，去掉)**/
	public static String getAccesstoken(Context context) {
		// Reads the private "AccessToken" preferences file. A missing key yields the empty
		// default, so the result is "" before login rather than null.
		return context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE)
				.getString("accesstoken", "").trim();
	}

	/**把提醒规则中的天数从小到大排序**/
	public static int[] sort(List<Integer> list) {
		// A null list gives an empty array. A null element in the list would throw when unboxed
		// below.
		if (list == null) {
			return new int[0];
		}
		int[] days = new int[list.size()];
		for (int i = 0; i < days.length; i++) {
			days[i] = list.get(i);
		}
		// Ascending, with duplicates kept: [7, 1, 3] becomes [1, 3, 7].
		Arrays.sort(days);
		return days;
	}

	/**日期标签，如"2月1日"**/
	public static String displayDate(Calendar c) {
		// Calendar.MONTH counts from zero, hence the +1: February is 1 and prints as 2.
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/**dp转px**/
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. 3dp at
		// density 1.5 is 4.5 + 0.5 = 5.0, which gives 5; 10dp gives 15.5, which gives 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**滚动到底部**/
	public static void scrollToBottom(final ScrollView scroll, final View inner) {
		// Posted so the work runs after pending layout, when inner's measured height includes
		// content that was just added.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				// Content shorter than the ScrollView gives a negative difference, which is
				// clamped so the view stays at the top.
				scroll.scrollTo(0, offset < 0 ? 0 : offset);
			}
		});
	}

	/**
	 * 任务列表滑动按钮的操作码(1接受 2拒绝 3完成 4撤销 5恢复为待接收 7重新激活 8通过 9退回 10重新发出 11取消关注并删除)
	 * 待接收：执行人接受/拒绝，创建人撤销，自己的任务完成/撤销；进行中：执行人完成，创建人撤销；
	 * 待审核：创建人通过/退回/撤销，执行人撤回(重新激活)；已拒绝：创建人重新发出/撤销；
	 * 已完成：创建人重新激活/撤销；已撤销：创建人取消关注/恢复；其余(只是参与或关注)取消关注
	 */
	public static int[] getProcess(int status, String creatorId, String executorId, String myId) {
		// myId must be non-null or equals throws. A null creatorId or executorId just compares
		// false.
		boolean isCreator = myId.equals(creatorId);
		boolean isExecutor = myId.equals(executorId);
		// Roles are tested in a fixed order. A user who is both creator and executor gets {3, 4}
		// for statuses 0 and 10, and the creator's {8, 9, 4} for status 90.
		switch (status) {
		case 0:// 待接收
			if (isCreator && isExecutor) {
				return new int[] { 3, 4 };
			} else if (isExecutor) {
				return new int[] { 1, 2 };
			} else if (isCreator) {
				return new int[] { 4 };
			}
			break;
		case 10:// 进行中
			if (isCreator && isExecutor) {
				return new int[] { 3, 4 };
			} else if (isExecutor) {
				return new int[] { 3 };
			} else if (isCreator) {
				return new int[] { 4 };
			}
			break;
		case 90:// 待审核
			if (isCreator) {
				return new int[] { 8, 9, 4 };
			} else if (isExecutor) {
				return new int[] { 7 };
			}
			break;
		case 5:// 已拒绝
			if (isCreator) {
				return new int[] { 10, 4 };
			}
			break;
		case 100:// 已完成
			if (isCreator) {
				return new int[] { 7, 4 };
			}
			break;
		case 101:// 已撤销
			if (isCreator) {
				return new int[] { 11, 5 };
			}
			break;
		}
		// Reached by unknown statuses and by roles that no branch accepts. For example, the
		// executor of a status 100 task gets {11}.
		return new int[] { 11 };
	}

	/**圆角图片**/
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the output to fully transparent, so pixels outside the rounded rectangle stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source only where the rounded rectangle is already drawn, which cuts
		// off the corners. The mask must therefore be drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**生成二维码图片，内容为空或生成失败返回null**/
	public static Bitmap createQRImage(String content) {
		if (content == null || "".equals(content)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// The content is encoded as UTF-8 bytes, so Chinese text survives scanning.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Row-major packing puts the module at (x, y) at index y * 400 + x. Set
					// modules are opaque black and all others opaque white.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
