package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 当前登录的账号(本地表和服务器的Json共用)
 */
@DatabaseTable(tableName = "Users")
public class Account {

	@DatabaseField(id = true)
	private Integer AccountId;
	@DatabaseField
	private String FullName;
	@DatabaseField
	private String Email;
	@DatabaseField
	private String Phone;
	@DatabaseField
	private String Avatar;
	@DatabaseField
	private String Address;
	@DatabaseField
	private String City;
	@DatabaseField
	private String Organization;
	@DatabaseField
	private String Position;

	public int getAccountId() {
		return AccountId;
	}

	public void setAccountId(int accountId) {
		AccountId = accountId;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getAvatar() {
		return Avatar;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getOrganization() {
		return Organization;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}
}
