/*
 * Maps a contact to the ORMLite table "Contacts", keyed by a UUID, with private fields behind
 * getters and setters. LetterIndex has no @DatabaseField, so it is kept only in memory. equals
 * treats two contacts as the same person when they share an email or a phone, not when they share
 * an Id.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "Contacts")
public class MyContact {

	@DatabaseField(id = true)
	private UUID Id;
	@DatabaseField
	public int LinkAccountId;
	@DatabaseField
	private String FullName;
	private String LetterIndex;
	@DatabaseField
	private String Phone;
	@DatabaseField
	private String Email;
	@DatabaseField
	private String City;
	@DatabaseField
	private String Address;
	@DatabaseField
	private String Organization;
	@DatabaseField
	private String Position;
	@DatabaseField
	private String Note;
	@DatabaseField(canBeNull = false)
	private Integer AccountId;
	/**
	 * IsDeleted and RowVersion are primitives, so an unsaved contact holds false and 0 rather than
	 * null.
	 */
	@DatabaseField(canBeNull = false)
	private boolean IsDeleted;
	@DatabaseField(canBeNull = false)
	private long RowVersion;

	public UUID getId() {
		return Id;
	}

	/**
	 * Unboxes the Integer field, so it throws NullPointerException while AccountId is unset.
	 */
	public int getAccountId() {
		return AccountId;
	}

	public void setAccountId(int accountId) {
		AccountId = accountId;
	}

	public int getLinkAccountId() {
		return LinkAccountId;
	}

	public void setLinkAccountId(int linkAccountId) {
		LinkAccountId = linkAccountId;
	}

	public void setId(UUID id) {
		Id = id;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getLetterIndex() {
		return LetterIndex;
	}

	public void setLetterIndex(String letterIndex) {
		LetterIndex = letterIndex;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getOrganization() {
		return Organization;
	}

	public void setOrganization(String organization) {
		Organization = organization;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public boolean getIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public long getRowVersion() {
		return RowVersion;
	}

	public void setRowVersion(long rowVersion) {
		RowVersion = rowVersion;
	}

	/**
	 * Returns true in three cases: Email and Phone are the same references on both sides, or both
	 * emails are non-null and equal, or both phones are non-null and equal. For example, two
	 * contacts with different phones but the same non-null email are equal. Two contacts with
	 * different emails and one null phone are not.
	 */
	@Override
	public boolean equals(Object obj) {
		// Needs an exact class match, so an instance of a subclass never equals a MyContact.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		MyContact c = (MyContact) obj;

		// Reference comparison, which is also true when both emails and both phones are null, so
		// two contacts with neither channel set are equal.
		if (c.getEmail() == getEmail() && c.getPhone() == getPhone())
			return true;

		if (getEmail() != null && c.getEmail() != null
				&& getEmail().equals(c.getEmail())) {
			return true;
		}

		if (getPhone() != null && c.getPhone() != null
				&& getPhone().equals(c.getPhone())) {
			return true;
		} else {
			return false;
		}
	}
}
