/*
 * Maps one row of the ORMLite table "Actors" to public fields, where each annotated field becomes
 * a column and Id is the primary key.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Actors")
public class Actor {

	@DatabaseField
	public Integer ActorId;
	@DatabaseField
	public String ActorName;
	@DatabaseField
	public Date JoinTime;
	/**
	 * Primary key of the row, separate from ActorId and TaskId, which are plain columns.
	 */
	@DatabaseField(id = true)
	public Integer Id;
	@DatabaseField
	public Byte RemindMode;
	@DatabaseField
	public String RemindRule;
	@DatabaseField
	public Date RemindTime;
	@DatabaseField
	public Integer TaskId;
	@DatabaseField
	public String PersonalNote;
}
