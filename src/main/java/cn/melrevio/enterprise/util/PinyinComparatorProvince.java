/*
 * Sorts Province objects by flag, placing "@" first and "#" last. Any other pair of flags falls
 * back to String.compareTo, e.g. "A" before "B".
 */
package cn.melrevio.enterprise.util;

import cn.melrevio.enerprise.model.Province;

import java.util.Comparator;

public class PinyinComparatorProvince implements Comparator<Province>{

	public int compare(Province o1, Province o2) {
		if (o1.flag.equals(o2.flag)) {
			return 0;
		} else if (o1.flag.equals("@")|| o2.flag.equals("#")) {
			return -1;
		}else if (o1.flag.equals("#") || o2.flag.equals("@")) {
			return 1;
		}else {
			return o1.flag.compareTo(o2.flag);
		}
	}

}
