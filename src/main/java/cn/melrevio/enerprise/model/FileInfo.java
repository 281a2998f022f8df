/*
 * Maps a file's metadata to the ORMLite table "Files"; FileId is the primary key and every other
 * column is declared non-null, so all must be set before inserting.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Files")
public class FileInfo {

	@DatabaseField(canBeNull = false)
	public Integer ContentLength;
	@DatabaseField(canBeNull = false)
	public String ContentType;
	@DatabaseField(id = true)
	public Integer FileId;
	@DatabaseField(canBeNull = false)
	public String FileName;
	@DatabaseField(canBeNull = false)
	public String FilePath;

}
