/*
 * Converts arbitrary objects into typed data values, with one method per target type and getAs
 * dispatching on a DataValueType. Null input yields the unknown-missing value, and input that
 * cannot be converted yields the error-missing value; both can be replaced through setters.
 * valuesEqual compares two data values by the objects they hold.
 */
package net.ralsania.datatable.values;

import lombok.Getter;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
public class DataValueHelper {

	/**
	 * These same instances are returned on every null or failed conversion rather than a new
	 * object each time.
	 */
	private DataValueMissing nullValueMissing = new DataValueMissing(MissingValue.MIS_UNKNOWN);
	private DataValueMissing valueInvalidMissing = new DataValueMissing(MissingValue.MIS_ERROR);


	public IDataValue getAsString(Object aValue) {
		if (aValue == null) {
			return nullValueMissing;
		} else if (aValue instanceof String string) {
			return new DataValueString(string);
		}
		return new DataValueString(aValue.toString());
	}


	public IDataValue getAsLong(Object aValue) {
		if (aValue == null) {
			return nullValueMissing;
		} else if (aValue instanceof Number number) {
			// A Number is narrowed with longValue, so 2.9 becomes 2. Only other objects go through
			// string parsing, where "2.9" fails and gives the error value.
			return new DataValueLong(number.longValue());
		}
		try {
			return new DataValueLong(Long.parseLong(aValue.toString()));
		} catch (Exception e) {
			return valueInvalidMissing;
		}
	}


	public IDataValue getAsDouble(Object aValue) {
		if (aValue == null) {
			return nullValueMissing;
		} else if (aValue instanceof Number number) {
			return new DataValueDouble(number.doubleValue());
		}
		try {
			return new DataValueDouble(Double.parseDouble(aValue.toString()));
		} catch (Exception e) {
			return valueInvalidMissing;
		}
	}


	public IDataValue getAsBoolean(Object aValue) {
		if (aValue == null) {
			return nullValueMissing;
		} else if (aValue instanceof Boolean bool) {
			return new DataValueBoolean(bool);
		}
		try {
			// Any exception thrown while parsing the string form is turned into the error value.
			return new DataValueBoolean(DataValueSupport.parseBoolean(aValue.toString()));
		} catch (Exception e) {
			return valueInvalidMissing;
		}
	}


	public IDataValue getAsComplex(Object aValue) {
		if (aValue == null) {
			return nullValueMissing;
		} else if (aValue instanceof ComplexValue cx) {
			return new DataValueComplex(cx);
		}
		// Only ComplexValue instances convert; a string such as "1+2i" is not parsed here and
		// yields the error value.
		return valueInvalidMissing;
	}


	public IDataValue getAsMissing(Object aValue) {
		if (aValue == null) {
			return nullValueMissing;
		} else if (aValue instanceof MissingValue mv) {
			return new DataValueMissing(mv);
		}
		return valueInvalidMissing;
	}


	public IDataValue getAs(Object aValue, DataValueType aType) {
		// Because this check runs before the switch, VARIABLE and unknown types also turn null
		// into the unknown-missing value instead of wrapping it.
		if (aValue == null) {
			return nullValueMissing;
		}
		switch (aType) {
        case STRING:
            return getAsString(aValue);
        case LONG:
            return getAsLong(aValue);
        case DOUBLE:
            return getAsDouble(aValue);
        case BOOLEAN:
            return getAsBoolean(aValue);
        case COMPLEX:
            return getAsComplex(aValue);
        case MISSING:
            return getAsMissing(aValue);
        case VARIABLE:
			return new DataValueVariable(aValue.toString());
		default:
			// for unknown value types
			return new DataValueOther(aValue);
		}
	}

	public static boolean valuesEqual(@Nullable IDataValue aValue1, @Nullable IDataValue aValue2) {
		// A null data value and a data value holding null count as equal to each other. Otherwise
		// the result is the equals of the two held objects.
		if ((aValue1 == null) || (aValue1.getValue() == null)) {
			return (aValue2 == null) || (aValue2.getValue() == null);
		} else if ((aValue2 == null) || (aValue2.getValue() == null)) {
			return false;
		} else {
			return aValue1.getValue().equals(aValue2.getValue());
		}
	}

}
