/*
 * Serializable group of industries under a ClassId and ClassName, each entry held by the inner
 * Industrys type.
 */
package cn.melrevio.enerprise.model;

import java.io.Serializable;
import java.util.List;

public class IndustryList implements Serializable {

	public Integer ClassId;
	public String ClassName;
	public List<Industrys> Industrys;
	public int flag;

	/**
	 * Non-static inner class, so each instance keeps a reference to an enclosing IndustryList.
	 */
	public class Industrys implements Serializable {

		public Integer IndustryId;
		public String IndustryName;
		public Integer ParentId;
		public int flag;

	}

}
