/*
 * Maps an enterprise member to the ORMLite table "EnterpriseMembers", keyed by AccountId, with
 * EnterpriseId declared non-null.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "EnterpriseMembers")
public class EnterpriseMember {

	@DatabaseField(id = true)
	public Integer AccountId;
	@DatabaseField
	public String Avatar;
	@DatabaseField
	public String Email;
	@DatabaseField(canBeNull = false)
	public Integer EnterpriseId;
	@DatabaseField
	public String Position;

	@DatabaseField
	public String Address;
	@DatabaseField
	public String City;
	@DatabaseField
	public Date CreateTime;
	@DatabaseField
	public String FullName;
	@DatabaseField
	public String JobNumber;
	@DatabaseField
	public String Phone;
	@DatabaseField
	public Integer DepartmentId;
	@DatabaseField
	public String DepartmentName;

	/**
	 * Primitive boolean, so a new member starts with Working false.
	 */
	@DatabaseField
	public boolean Working;

	public String flag;
	public String ReceiverId;

	public String getReceiverId() {
		return ReceiverId;
	}

	public void setReceiverId(String receiverId) {
		ReceiverId = receiverId;
	}
}
