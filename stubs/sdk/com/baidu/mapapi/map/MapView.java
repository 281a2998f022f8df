/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map). It draws no map tiles: a plain
 * background, the markers' images and the location point, placed by a Web Mercator projection of
 * the map's status (256 dp per world at zoom 0). A drag moves the centre, a tap goes to the marker
 * under it or to the map, and the shown info window is a child view above its point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private View infoView;
	private boolean resumed;
	private boolean destroyed;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		destroyed = true;
		map.markers.clear();
		map.showInfoWindow(null);
	}

	void showInfoWindow(InfoWindow infoWindow) {
		if (infoView != null) {
			removeView(infoView);
		}
		infoView = infoWindow == null ? null : infoWindow.view;
		if (infoView != null) {
			addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	// Web Mercator world coordinates, in pixels, of a point at the current zoom.
	private double[] world(double latitude, double longitude) {
		double size = 256 * density * Math.pow(2, map.getMapStatus().zoom);
		double lat = Math.toRadians(latitude);
		return new double[] { (longitude + 180) / 360 * size,
				(1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size, size };
	}

	private float[] toScreen(LatLng point) {
		LatLng target = map.getMapStatus().target;
		double[] c = world(target.latitude, target.longitude);
		double[] p = world(point.latitude, point.longitude);
		return new float[] { (float) (p[0] - c[0] + getWidth() / 2.0), (float) (p[1] - c[1] + getHeight() / 2.0) };
	}

	private LatLng fromScreen(float x, float y) {
		LatLng target = map.getMapStatus().target;
		double[] c = world(target.latitude, target.longitude);
		double wx = c[0] + x - getWidth() / 2.0, wy = c[1] + y - getHeight() / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / c[2])))),
				wx / c[2] * 360 - 180);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoView != null && map.infoWindow != null) {
			float[] p = toScreen(map.infoWindow.position);
			int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
			int l = Math.round(p[0]) - w / 2, b = Math.round(p[1]) + map.infoWindow.yOffset;
			infoView.layout(l, b - h, l + w, b);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		if (destroyed) {
			return;
		}
		int pin = Math.round(32 * density);
		for (Marker marker : map.markers) {
			float[] p = toScreen(marker.position);
			if (marker.icon != null) {
				Drawable d = getContext().getDrawable(marker.icon.resourceId);
				// Each icon is squeezed into a 32 dp square that stands on its point, whatever its
				// own size; the SDK draws the bitmap at its own size, anchored at its bottom
				// centre.
				d.setBounds(Math.round(p[0]) - pin / 2, Math.round(p[1]) - pin, Math.round(p[0]) + pin / 2, Math.round(p[1]));
				d.draw(canvas);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(p[0], p[1] - pin / 2f, pin / 4f, paint);
			}
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			float[] p = toScreen(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p[0], p[1], 9 * density, paint);
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawCircle(p[0], p[1], 7 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// Only one-finger drags and taps are handled; a pinch or double tap does not zoom here,
		// unlike the SDK's MapView, which zooms on both by default.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			boolean first = !dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging || first) {
				dragging = true;
				LatLng target = fromScreen(getWidth() / 2f + lastX - x, getHeight() / 2f + lastY - y);
				map.moved(new MapStatus(target, map.getMapStatus().zoom), first, up);
			} else if (up) {
				map.tapped(fromScreen(x, y), markerAt(x, y));
			}
			lastX = x;
			lastY = y;
			return true;
		}
		return super.onTouchEvent(event);
	}

	// The top marker whose image (pin-sized, standing on its point) holds the spot.
	private Marker markerAt(float x, float y) {
		int pin = Math.round(32 * density);
		Marker found = null;
		for (Marker marker : map.markers) {
			float[] p = toScreen(marker.position);
			if (Math.abs(x - p[0]) <= pin / 2f && y <= p[1] && y >= p[1] - pin
					&& (found == null || marker.zIndex >= found.zIndex)) {
				found = marker;
			}
		}
		return found;
	}
}
