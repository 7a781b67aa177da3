/*
 * Wraps a MissingValue as a cell value of type MISSING, written in its dotted notation such as
 * ".E".
 */
package net.ralsania.datatable.values;

public record DataValueMissing(MissingValue value) implements IDataValue {

	/**
	 * Because this returns a MissingValue, the inherited isMissingOrInvalid is true whenever the
	 * value is non-null.
	 */
	@Override
	public MissingValue getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		return value.toString();
	}

	@Override
	public DataValueType getType() {
		return DataValueType.MISSING;
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
