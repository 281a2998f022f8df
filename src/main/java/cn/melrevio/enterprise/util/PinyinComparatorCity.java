/*
 * Orders City objects by flag: "@" comes first, "#" comes last, and other flags use
 * String.compareTo, e.g. "@", "A", "Z", "#".
 */
package cn.melrevio.enterprise.util;

import cn.melrevio.enerprise.model.City;

import java.util.Comparator;

public class PinyinComparatorCity implements Comparator<City>	{

	public int compare(City o1, City o2) {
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
