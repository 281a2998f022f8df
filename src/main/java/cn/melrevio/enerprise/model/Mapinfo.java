package cn.melrevio.enerprise.model;

/**
 * 地图上选择的位置("无"表示不设位置)
 */
public class Mapinfo {

	public String name;
	public String address;
	// 1:选中
	public int isok;
}
