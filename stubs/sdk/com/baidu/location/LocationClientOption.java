/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location). Coordinates are
 * handed on as Android's LocationManager holds them, whatever the coordinate type.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
