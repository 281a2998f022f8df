/*
 * Plain holder of an application to an enterprise, with applicant, type, status code and
 * timestamps.
 */
package cn.melrevio.enerprise.model;

import java.util.Date;

public class EnterpriseApply {

	public byte ApplyType;
	public Integer ApplyId;
	public String Note;
	public Integer EnterpriseId;
	public String EnterpriseName;
	public Date ApplyTime;
	public Integer ApplyerId;
	public String ApplyerName;
	public byte StatusCode;
	public Date StatusTime;

}
