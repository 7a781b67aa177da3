/*
 * Wraps a boolean as a cell value of type BOOLEAN, which IDataValue serializes with type name
 * "boolean".
 */
package net.ralsania.datatable.values;

public record DataValueBoolean(boolean value) implements IDataValue {

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		// Gives "true" or "false", and toString returns the same text.
		return String.valueOf(value);
	}

	@Override
	public DataValueType getType() {
		return DataValueType.BOOLEAN;
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
