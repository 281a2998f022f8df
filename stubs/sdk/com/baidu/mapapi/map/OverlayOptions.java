/*
 * Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): what BaiduMap.addOverlay
 * builds an overlay from. Markers are the only overlays here.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Marker newOverlay();
}
