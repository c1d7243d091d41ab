package de.galvevel.ixvinix.modules;

/**
 * One statistics entry of a module run, with exactly the JSON fields of a statistics block (see
 * {@link IxvinixStdoutParser}). Private fields with getters, so a default ObjectMapper reads it.
 */
public class ixvinixStatistic {

	private long nominator;
	private long before;
	private long denominator;
	private long after;
	private String text;
	private String detail;
	private String state;

	public ixvinixStatistic() {
	}

	public long getNominator() {
		return nominator;
	}

	public long getBefore() {
		return before;
	}

	public long getDenominator() {
		return denominator;
	}

	public long getAfter() {
		return after;
	}

	public String getText() {
		return text;
	}

	public String getDetail() {
		return detail;
	}

	public String getState() {
		return state;
	}
}
