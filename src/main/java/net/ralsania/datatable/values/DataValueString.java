/*
 * Holds text as a cell value of type STRING.
 */
package net.ralsania.datatable.values;

public record DataValueString(String value) implements IDataValue {

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		return value;
	}

	@Override
	public DataValueType getType() {
		return DataValueType.STRING;
	}

	/**
	 * Only toString adds single quotes, so abc prints as 'abc' and a null value as 'null'.
	 */
	@Override
	public String toString() {
		return "'" + value + "'";
	}
}
