package net.ralsania.datatable;

/**
 * Exception messages.
 */
public final class ExMsgs {

	private ExMsgs() {
	}

	/**
	 * @param aMax the exclusive upper bound
	 */
	public static String indexOutOfBounds(String aName, int aValue, int aMin, int aMax) {
		return "%s %d is out of bounds [%d, %d)".formatted(aName, aValue, aMin, aMax);
	}
}
