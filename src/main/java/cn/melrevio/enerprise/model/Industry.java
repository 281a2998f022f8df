/*
 * Maps an industry to the ORMLite table "Industrys", keyed by IndustryId, with a non-null
 * EnterpriseId and an optional ParentId.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Industrys")
public class Industry {

	@DatabaseField(canBeNull = false)
	public Integer EnterpriseId;
	@DatabaseField(canBeNull = false, id = true)
	public Integer IndustryId;
	@DatabaseField
	public String IndustryName;
	@DatabaseField
	public Integer ParentId;

}
