package net.ralsania.datatable.values;

import java.util.Locale;

import net.ralsania.datatable.help.CDT;

import org.jspecify.annotations.Nullable;

public final class DataValueSupport {

	private DataValueSupport() {
	}

	/**
	 * Convert a raw value into a data value of the given type. Strings are parsed; a number that
	 * is no whole long comes back as a {@link DataValueDouble} for LONG, another string that can
	 * not be parsed for a non-STRING type as a {@link DataValueString}.
	 *
	 * @param aValue the raw value; {@code null} gives the missing value {@link MissingValue#MIS_UNKNOWN}
	 * @param aType the target type
	 * @return the data value
	 */
	public static IDataValue getAsDataValue(@Nullable Object aValue, DataValueType aType) {
		if (aValue == null) {
			return new DataValueMissing(MissingValue.MIS_UNKNOWN);
		}
		// A MissingValue passed as the raw value stays missing, whatever the target type.
		if (aValue instanceof MissingValue mv) {
			return new DataValueMissing(mv);
		}
		String str = aValue.toString();
		try {
			// Long.parseLong and Double.parseDouble throw NumberFormatException, a subtype of
			// IllegalArgumentException, so the catch below handles them along with enum valueOf
			// failures.
			return switch (aType) {
			case STRING -> new DataValueString(str);
			case LONG -> new DataValueLong(aValue instanceof Number n ? n.longValue() : Long.parseLong(str.strip()));
			case DOUBLE -> new DataValueDouble(aValue instanceof Number n ? n.doubleValue() : Double.parseDouble(str.strip()));
			case BOOLEAN -> new DataValueBoolean(aValue instanceof Boolean b ? b : parseBoolean(str));
			case COMPLEX -> new DataValueComplex(aValue instanceof ComplexValue cv ? cv : ComplexValue.valueOf(str));
			case MISSING -> new DataValueMissing(MissingValue.valueOf(str));
			case VARIABLE -> new DataValueVariable(str);
			default -> new DataValueOther(aValue);
			};
		} catch (IllegalArgumentException ex) {
			// A failed LONG parse retries as DOUBLE, so "45.0" becomes a double 45.0. If that also
			// fails, the DOUBLE attempt falls back to a string. Every other type falls back to a
			// string at once.
			return aType == DataValueType.LONG ? getAsDataValue(str, DataValueType.DOUBLE) : new DataValueString(str);
		}
	}

	static boolean parseBoolean(String aText) {
		// Only "true" and "false" are accepted, ignoring case and surrounding white space.
		// Locale.ROOT keeps lower-casing independent of the default locale.
		return switch (aText.strip().toLowerCase(Locale.ROOT)) {
		case "true" -> true;
		case "false" -> false;
		default -> throw new IllegalArgumentException("Not a boolean: " + aText);
		};
	}

	/**
	 * The plain value behind a data value: a formatted value's native value, a string without
	 * its trailing blanks.
	 *
	 * @param aValue the value or {@code null}
	 * @return the cleaned value, {@code null} for {@code null}
	 */
	public static @Nullable IDataValue getCleanedValue(@Nullable IDataValue aValue) {
		if (aValue instanceof DataValueFormatted dvf) {
			// Recurses, so nested formatted values unwrap all the way to their native value before
			// strings are trimmed.
			return getCleanedValue(dvf.getNativeValue());
		}
		if (aValue instanceof DataValueString dvs) {
			return new DataValueString(CDT.trimRight(dvs.value()));
		}
		return aValue;
	}
}
