/*
 * Plain holder of one account's contribution value and satisfaction rate within an enterprise.
 */
package cn.melrevio.enerprise.model;

public class CurrentMonthStatistics {

	public Integer AccountId;
	public Integer EnterpriseId;
	public float ContributionValue;
	public float SatisfactionRate;
	
}
