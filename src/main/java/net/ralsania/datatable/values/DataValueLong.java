/*
 * Holds a long cell value of type LONG, which IDataValueNumber also lets callers read as a double.
 */
package net.ralsania.datatable.values;

public record DataValueLong(long value) implements IDataValueNumber {

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Widening to double rounds above 2^53, so 9007199254740993 comes back as 9007199254740992.0.
	 */
	@Override
	public double getValueAsDouble() {
		return value;
	}

	@Override
	public String getValueAsString() {
		return Long.toString(value);
	}

	@Override
	public DataValueType getType() {
		return DataValueType.LONG;
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
