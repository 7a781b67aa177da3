package net.ralsania.datatable.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/**
 * A SAS-style missing value in dotted notation: {@code ._}, {@code .} and {@code .A} to
 * {@code .Z}, ordered in that sequence by {@link #getValue()}.
 */
public final class MissingValue {

	private static final MissingValue[] VALUES = new MissingValue[28];

	static {
		VALUES[0] = new MissingValue("._", 0);
		VALUES[1] = new MissingValue(".", 1);
		for (char c = 'A'; c <= 'Z'; c++) {
			VALUES[c - 'A' + 2] = new MissingValue("." + c, c - 'A' + 2);
		}
	}

	/** The ordinary missing value {@code .}. */
	public static final MissingValue MIS = VALUES[1];

	/** Stands for an unknown (null) value: the ordinary {@code .}, as an empty cell reads. */
	public static final MissingValue MIS_UNKNOWN = MIS;

	/** Stands for an invalid value: {@code .E}. */
	public static final MissingValue MIS_ERROR = valueOf(".E");

	private final String name;
	private final int value;

	private MissingValue(String aName, int aValue) {
		name = aName;
		value = aValue;
	}

	/**
	 * Parse the dotted notation.
	 *
	 * @param aText {@code .}, {@code ._} or {@code .A} to {@code .Z} (any case)
	 * @return the missing value
	 * @throws IllegalArgumentException if the text is no missing value
	 */
	@JsonCreator
	public static MissingValue valueOf(String aText) {
		String text = aText.strip().toUpperCase(Locale.ROOT);
		for (MissingValue mv : VALUES) {
			if (mv.name.equals(text)) {
				return mv;
			}
		}
		throw new IllegalArgumentException("Not a missing value: " + aText);
	}

	/** @return the sort key: {@code ._} first, then {@code .}, then {@code .A} to {@code .Z} */
	public int getValue() {
		return value;
	}

	@JsonValue
	@Override
	public String toString() {
		return name;
	}
}
