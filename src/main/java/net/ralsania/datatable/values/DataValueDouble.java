/*
 * Holds a double cell value of type DOUBLE, which IDataValueNumber also lets callers read as a
 * double.
 */
package net.ralsania.datatable.values;

public record DataValueDouble(double value) implements IDataValueNumber {

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public double getValueAsDouble() {
		return value;
	}

	/**
	 * For example, 3.0 gives "3" and 2.5 gives "2.5"; -0.0 gives "0", and NaN, which never equals
	 * its cast 0, gives "NaN".
	 */
	@Override
	public String getValueAsString() {
		// a whole number without ".0", as ComplexValue writes it
		return value == (long) value ? Long.toString((long) value) : Double.toString(value);
	}

	@Override
	public DataValueType getType() {
		return DataValueType.DOUBLE;
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
