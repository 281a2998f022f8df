/*
 * Sorts PhoneContact objects by getLetterIndex, with "@" at the front and "#" at the end.
 */
package cn.melrevio.enterprise.util;

import cn.melrevio.enerprise.model.PhoneContact;

import java.util.Comparator;

public class PinyinComparatorPhone implements Comparator<PhoneContact>{

	public int compare(PhoneContact o1, PhoneContact o2) {
		// A null letter index on o1 throws NullPointerException here. A null on o2 is only reached
		// if o1 is neither "@" nor "#".
		if (o1.getLetterIndex().equals(o2.getLetterIndex())) {
			return 0;
		} else if (o1.getLetterIndex().equals("@")|| o2.getLetterIndex().equals("#")) {
			return -1;
		}else if (o1.getLetterIndex().equals("#") || o2.getLetterIndex().equals("@")) {
			return 1;
		}else {
			return o1.getLetterIndex().compareTo(o2.getLetterIndex());
		}
	}

}
