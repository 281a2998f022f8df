/*
 * Holds a reminder frequency with lists of day and week numbers. Its getters and setters return
 * and assign the list references directly.
 */
package cn.melrevio.enerprise.model;

import java.util.List;

public class RemindRule {

	public Integer Frequency;
	public List<Integer> Days;
	public List<Integer> Weeks;

	public Integer getFrequency() {
		return Frequency;
	}

	public void setFrequency(Integer frequency) {
		Frequency = frequency;
	}

	public List<Integer> getDays() {
		return Days;
	}

	public void setDays(List<Integer> days) {
		Days = days;
	}

	public List<Integer> getWeeks() {
		return Weeks;
	}

	public void setWeeks(List<Integer> weeks) {
		Weeks = weeks;
	}
}
