/*
 * Plain holder of a city with its name, a ProvinceId and a flag string.
 */
package cn.melrevio.enerprise.model;

public class City {
	
	public int CityId;
	public String CityName;
	public int ProvinceId;
	public String flag;

}
