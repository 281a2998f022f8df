/*
 * Plain holder of an order with its creator, team, enterprise, status, subject and fee.
 */
package cn.melrevio.enerprise.model;

import java.util.Date;

public class Order {
	public Date CreateTime;
	public Integer AppId;
	public Date StatusTime;
	public String Subject;
	public String OrderData;
	
	public long OrderId; 
	public Integer CreatorId;
	public Integer StatusCode;
	public Integer TeamId;
	public Integer EnterpriseId;
	public String Note; 
	public double Fee; 
	
	/**
	 * Separate type with Persons and Months; the OrderData field above is a String, not this type.
	 */
	public class OrderData {
		public Integer Persons;
		public Integer Months;
	}
}
