package cn.melrevio.enerprise.model;

/**
 * 手机通讯录里的联系人
 */
public class PhoneContact {

	private String Name;
	private String Number;
	private String LetterIndex;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getLetterIndex() {
		return LetterIndex;
	}

	public void setLetterIndex(String letterIndex) {
		LetterIndex = letterIndex;
	}
}
