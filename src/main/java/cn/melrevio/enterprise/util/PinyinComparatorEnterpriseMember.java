/*
 * Sorts EnterpriseMember objects by flag, placing "@" before every other flag and "#" after every
 * other flag.
 */
package cn.melrevio.enterprise.util;

import cn.melrevio.enerprise.model.EnterpriseMember;

import java.util.Comparator;

public class PinyinComparatorEnterpriseMember implements Comparator<EnterpriseMember>{

	public int compare(EnterpriseMember o1, EnterpriseMember o2) {
		if (o1.flag.equals(o2.flag)) {
			return 0;
		} else if (o1.flag.equals("@")|| o2.flag.equals("#")) {
			return -1;
		}else if (o1.flag.equals("#") || o2.flag.equals("@")) {
			return 1;
		}else {
			// The remaining flags fall back to lexicographic String order, so "B" sorts before
			// "C".
			return o1.flag.compareTo(o2.flag);
		}
	}

}
