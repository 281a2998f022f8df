/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the state of one MapView. It
 * keeps the status (centre and zoom), the markers, the shown info window, the location layer and
 * the listeners. A status that really changes, by the app or by a drag on the view, is reported
 * to the status listener; a tap on the view goes to the marker under it, else to the click
 * listener. It starts over Beijing at zoom 12 and holds no points of interest.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView view;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.applyTo(status);
		if (next.zoom == status.zoom && next.target.latitude == status.target.latitude
				&& next.target.longitude == status.target.longitude) {
			return;
		}
		moved(next, true, true);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	// A drag of the view: the first step starts the change, the last one finishes it.
	void moved(MapStatus next, boolean first, boolean last) {
		if (first && statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
		status = next;
		view.requestLayout();
		view.invalidate();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
			if (last) {
				statusChangeListener.onMapStatusChangeFinish(status);
			}
		}
	}

	void tapped(LatLng point, Marker marker) {
		if (marker != null && markerClickListener != null
				&& markerClickListener.onMarkerClick(marker)) {
			return;
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newOverlay();
		marker.map = this;
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	void removeOverlay(Marker marker) {
		markers.remove(marker);
		view.invalidate();
	}

	// null hides the info window that is shown.
	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.showInfoWindow(infoWindow);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {

		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}
}
