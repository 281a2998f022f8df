/*
 * Plain holder of one account's ranking position, contribution value and satisfaction rate.
 */
package cn.melrevio.enerprise.model;

public class RanKingInfo {
	
	public String FullName;
	public Integer AccountId;
	public String Avatar;
	public Integer rankingId;
	public float SatisfactionRate;
	public float ContributionValue;
}
