/*
 * Plain holder of a department with its parent and leader ids and names.
 */
package cn.melrevio.enerprise.model;

public class Department {

	public String Description;
	public Integer DepartmentId;
	public Integer EnterpriseId;
	public String Name;
	public Integer ParentId;
	public String ParentName;
	public Integer LeaderId;
	public String LeaderName;
	
	public Integer value;

	/**
	 * Starts as true on every new instance, while the other fields start null.
	 */
	public boolean isExpanded = true;
}
