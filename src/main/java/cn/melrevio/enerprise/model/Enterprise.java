/*
 * Maps an enterprise to the ORMLite table "Enterprises"; each field with @DatabaseField is a
 * column and EnterpriseId is the primary key.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Enterprises")
public class Enterprise {

	@DatabaseField
	public String Address;
	@DatabaseField
	public Integer AdminId;
	public List<Industry> Industrys;
	@DatabaseField
	public String Avatar;
	@DatabaseField
	public String AdminName;
	@DatabaseField
	public String BusinessScope;
	@DatabaseField
	public String CityName;
	@DatabaseField
	public Integer CityId;
	@DatabaseField
	public String ContactPhone;
	@DatabaseField
	public Date CreateTime;
	@DatabaseField
	public Date ExpireDate;
	@DatabaseField
	public String JoinPassword;
	@DatabaseField
	public Integer MaxEmployees;
	/**
	 * Declared NOT NULL, the only such column here, so inserting an enterprise whose Name is null
	 * fails.
	 */
	@DatabaseField(canBeNull = false)
	public String Name;
	@DatabaseField
	public String Website;
	@DatabaseField
	public String CountryName;
	@DatabaseField
	public Integer CountryId;
	@DatabaseField
	public String ProvinceName;
	@DatabaseField
	public Integer ProvinceId;

	/**
	 * Primitive boolean, so a new instance starts false rather than null.
	 */
	@DatabaseField
	public boolean IsWorking;
	@DatabaseField
	public String OrganizationCode;
	@DatabaseField
	public Integer CurrentEmployees;
	@DatabaseField(id = true)
	public Integer EnterpriseId;
}
