/*
 * Plain holder of an account's id, name and join time, not mapped to any table.
 */
package cn.melrevio.enerprise.model;

import java.util.Date;

public class AccountInfo {
	
	public Date JoinTime;
	public String accountName;
	public Integer accountId;
	
}
