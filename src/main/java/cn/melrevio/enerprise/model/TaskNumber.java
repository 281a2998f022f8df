/*
 * Maps per-category task counts to the ORMLite table "TaskNumbes", keyed by Id. Every column is a
 * primitive int, so counts that were never set read as 0.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TaskNumbes")
public class TaskNumber {

	@DatabaseField(id = true)
	public int Id;
	@DatabaseField
	public int DayToday;
	@DatabaseField
	public int DayTomorrow;
	@DatabaseField
	public int DayNext1;
	@DatabaseField
	public int DayNext2;
	@DatabaseField
	public int DayNext3;
	@DatabaseField
	public int DayPast;
	@DatabaseField
	public int DayFuture;
	@DatabaseField
	public int Inbox;
	@DatabaseField
	public int Location;
	@DatabaseField
	public int Priority;

}
