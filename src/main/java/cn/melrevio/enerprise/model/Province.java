/*
 * Plain holder of a province with its name and CountryId.
 */
package cn.melrevio.enerprise.model;

public class Province {
	
	public Integer ProvinceId;
	public Integer CountryId;
	public String ProvinceName;
	public String flag;

}
